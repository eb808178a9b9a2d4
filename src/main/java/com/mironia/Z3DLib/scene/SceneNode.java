/*
 * Models one node of a scene tree: its transform, color, draw layer and child list, plus optional
 * vertex and index data held in native-order direct buffers. Drawing runs bindState, then the
 * subclass's geometry calls and drawChildren, then unbindState. bindState pushes the renderer
 * matrix, applies this node's transform, color and optional layer, and unbindState pops them in
 * reverse, so children inherit the parent's state. Geometry is uploaded to renderer buffers lazily
 * in bindVertices and drawIndices and stamped with the generation read from the shared static
 * graphics. It is uploaded again when a subclass marks it dirty or the stamp is older, and release
 * deletes those buffers.
 */
package com.mironia.Z3DLib.scene;

import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.PickQuery;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.Rotation;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

public class SceneNode {
	protected final static ByteOrder	byteOrder = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * Shared by every node; bindVertices and drawIndices read the current generation from it, so
	 * it must be set before the first geometry draw.
	 */
	public static Renderer	graphics;
	public 	boolean		visible = true;
	
	/**
	 * Created by the first addChild or addChildFirst; while null, the node is a leaf and the child
	 * methods treat it as empty.
	 */
	protected LinkedList	children = null;
	protected int			tag = 0;
	private ByteBuffer	vertexBytes, indexBytes;	//顶点索引
	protected FloatBuffer	vertexBuffer;			//顶点数据
	protected ShortBuffer	indexBuffer;			//索引数据
	/**
	 * Applied about Z, then Y, then X in applyTransform; zero entries are skipped.
	 */
	protected float[]	rotation			= new float[3];		//可旋转角度
	protected float[]	scale				= new float[3];		//可扩展尺度
	protected float[] 	color				= new float[4];		//色彩
	protected Vector3	position			= new Vector3();	//当前坐标
	
	
	/**
	 * Applied last in applyTransform with translateLocal, after the rotations and the scale.
	 */
	protected Vector3	translation			= new Vector3();	//any local offset.
	/**
	 * Set by setOrientation; only then is matrix multiplied into the transform.
	 */
	private boolean		hasCustomMatrix		= false;
	protected Matrix	matrix				= new Matrix();
	
	
	/**
	 * Selects which of the two ids in indexBufferIds is drawn from; it toggles only when
	 * indexMultiBuffered is set.
	 */
	private int				indexSlot = 0;
	private int[]			indexBufferIds	= new int[2];
	/**
	 * Renderer generation at the last upload; -1 means never uploaded or released, which forces a
	 * fresh upload.
	 */
	private int				indexGeneration	= -1;
	/**
	 * Subclasses set this after editing indexBuffer so that the next drawIndices uploads the
	 * edited data again.
	 */
	protected boolean		indexDirty		= false;
	protected boolean		indexMultiBuffered = false;
	
	private int				vertexSlot	= 0;
	private int[]			vertexBufferIds = new int[2];
	/**
	 * Same role as indexGeneration, for the vertex buffers.
	 */
	private int				vertexGeneration	= -1;
	protected boolean		vertexDirty 	= false;
	public boolean			vertexMultiBuffered = false;
	
	/**
	 * A negative value means bindState and unbindState push and pop no layer.
	 */
	protected int			layer		= -1;
	
	public SceneNode() {
		resetTransform();
	}
	
	/**
	 * Gives an identity node that holds node as its first child.
	 */
	public SceneNode(SceneNode node) {
		resetTransform();
		addChild(node);
	}
	
	private void resetTransform() {
		position.set(0, 0, 0);
		// Neutral state: scale 1, no rotation, opaque white, so multiplyColor leaves the inherited
		// color as it is, and an identity matrix.
		scale[2] 		= scale[1]		= scale[0] 		= 1.0f;
		rotation[2] 	= rotation[1]	= rotation[0]	= 0.0f;
		color[0] 		= color[1]		= color[2]		= 1.0f;
		color[3]		= 1.0f;
		translation.set(0, 0, 0);
		matrix.setIdentity(); 
	}
	
	/**
	 * Both methods rotate the position vector, which moves the node around the origin; rotation[]
	 * is not touched.
	 */
	public final void rotate(final Rotation rot) {position.rotate(rot);}
	public final void applyRotation(final Rotation rot) {position.rotate(rot);}
	public final void setOrientation(final Vector3 direction, final Vector3 forward) {
		// The temporaries come from Vector3's pool and are released after compose.
		Vector3		toOrigin = Vector3.obtain();
		Vector3		rotateAround = Vector3.obtain();
		
		//变换到原点
		toOrigin.translate(direction.getX(), -direction.getY());	
		//合成矩阵
		rotateAround.setCross(toOrigin, forward);
		matrix.compose(rotateAround, toOrigin, forward);
		rotateAround.release();
		toOrigin.release();
		// From now on applyTransform multiplies matrix in after the Euler rotations.
		hasCustomMatrix = true;
	}
	public final void translateXY(float dx, float dy)	{ position.translate(dx, dy); }
	public final void translate(Vector3 t) 	{ position.add(t); 	   }
	public final void setPosition(Vector3 t) 		{ position.copyFrom(t); 	   }
	/**
	 * The result is a new node with this one as its only child, so it shares this node's state and
	 * geometry by reference.
	 */
	public final SceneNode copy() 						{ return new SceneNode(this);  }
	/**
	 * Adds 2 to z on each call.
	 */
	public final void moveBack() 						{ position.translate(0, 0, 2);}
	/**
	 * Returns the live vector, so editing it moves the node.
	 */
	public final Vector3 getPosition()				{ return position; }
	protected final void setIndexData(ShortBuffer buffer) {
		// Two bytes per short, in native order so the renderer can read the buffer directly.
		indexBytes = ByteBuffer.allocateDirect(buffer.capacity() * 2);
		indexBytes.order(ByteOrder.nativeOrder());
		indexBuffer = indexBytes.asShortBuffer();
		((Buffer) buffer).position(0);
		// The source is rewound first, so it is copied from its start up to its limit.
		indexBuffer.put(buffer);
		((Buffer) indexBuffer).position(0);
	}
	
	protected final void setVertexData(FloatBuffer buffer) {
		vertexBytes = ByteBuffer.allocateDirect(buffer.capacity() * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
		// Copies what remains from the source's current position.
		vertexBuffer.put(buffer);
		((Buffer) vertexBuffer).position(0);
	}
	
	protected final void setVertexArray(float[] data) {
		int length = data.length;
		// Four bytes per float; the buffer is left at position 0, ready for upload.
		vertexBytes = ByteBuffer.allocateDirect(length * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
		vertexBuffer.put(data, 0, length);
		((Buffer) vertexBuffer).position(0);
	}
	
	protected final void setIndexArray(short[] indices) {
		indexBytes = ByteBuffer.allocateDirect(indices.length * 2);
		indexBytes.order(ByteOrder.nativeOrder());
		indexBuffer = indexBytes.asShortBuffer();
		
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
	}
	
	/**
	 * Alpha is left unchanged.
	 */
	public final void setColor(float r, float g, float b) {
		color[0] = r;
		color[1] = g;
		color[2] = b;
	}
	
	public void update() {}
	/**
	 * A hidden node skips its children too; subclasses that override draw put their geometry
	 * between bindState and drawChildren.
	 */
	public void draw(GlRenderer renderer) {
		if(visible) {
			bindState(renderer);
			drawChildren(renderer);
			unbindState(renderer);
		}
	}
	
	/**
	 * Appends the local transform to target in this order: position, Z, Y and X rotations, the
	 * custom matrix, scale, then the local translation. Each step whose values are neutral is
	 * skipped, which leaves the product unchanged.
	 */
	public final void applyTransform(Matrix target) {
		// Vector3 keeps its components in values starting at offset.
		int offset = position.offset;
		// zero translations are skipped
		if(position.values[offset] == 0.0f && position.values[offset + 1] == 0.0f) {
			if(position.values[offset + 2] != 0.0f)
				target.translate(position);
		} else {
			target.translate(position);
		}
		if(rotation[2] != 0.0f)
			target.rotate(rotation[2], 0.0f, 0.0f, 1.0f);
		if(rotation[1] != 0.0f)
			target.rotate(rotation[1], 0.0f, 1.0f, 0.0f);
		if(rotation[0] != 0.0f)
			target.rotate(rotation[0], 1.0f, 0.0f, 0.0f);
		if(hasCustomMatrix)
			target.multiply(matrix);
		if(scale[0] != 1.0f || scale[1] != 1.0f || scale[2] != 1.0f)
			target.scale(scale[0], scale[1], scale[2]);
		offset = translation.offset;
		// When all three offset components are zero, the method returns before translateLocal.
		if(translation.values[offset] == 0.0f && translation.values[offset + 1] == 0.0f
				&& translation.values[offset + 2] == 0.0f)
			return;
		target.translateLocal(translation);
	}
	
	/**
	 * Passes the picking inputs down while this node's transform is pushed; a node with no
	 * children does nothing here, and a hidden node prunes its whole subtree.
	 */
	public void traverse(Renderer renderer, PickQuery query, Matrix projection, int[] viewport) {
		if(children != null && visible) {
			bindState(renderer.getRenderer());
			int size = children.size();
			for(int i=0; i<size; ++i) {
				((SceneNode) children.get(i)).traverse(renderer, query, projection, viewport);
			}
			unbindState(renderer.getRenderer());
		}
	}
	
	/**
	 * Frees this node's renderer buffers and, when recursive is true, each descendant's; the
	 * direct buffers keep their data, so a later draw can upload them again.
	 */
	public void release(Renderer renderer, boolean recursive) {
		releaseVertices(renderer);
		releaseIndices(renderer);
		if(recursive && children != null) {
			int size = children.size();
			for(int i=0; i<size; ++i) {
				((SceneNode) children.get(i)).release(renderer, recursive);
			}
		}
	}
	
	/**
	 * Must pair with unbindState, and layer must not change in between, or the layer stack is
	 * left unbalanced.
	 */
	public final void bindState(GlRenderer renderer) {
		// The matrix is pushed first, so applyTransform edits a copy that popMatrix discards.
		renderer.pushMatrix();
		applyTransform(renderer.currentMatrix());
		if(layer >= 0) {
			renderer.pushLayer(layer);
		}
		// popColor in unbindState undoes this.
		renderer.multiplyColor(color[0],color[1],color[2],color[3]);
	}
	
	public final void unbindState(GlRenderer renderer) {
		// Pops in the reverse order of bindState: color, then layer, then matrix.
		renderer.popColor();
		if(layer >= 0) {
			renderer.popLayer();
		}
		renderer.popMatrix();
	}
	
	protected final void drawChildren(GlRenderer renderer) {
		int i;
		if(children != null) {
			int size = children.size();
			for(i=0; i<size; ++i) {
				SceneNode scene = (SceneNode) children.get(i);
				// A hidden child is skipped here, and draw checks visible again.
				if (scene.visible) {
					scene.draw(renderer);
				}
			}
		}
	}
	
	// Vertex layouts: stride and attribute byte offsets, -1 for an absent attribute.
	public final void bindPlainVertices(GlRenderer renderer) {
		// Stride 12 holds the three position floats only.
		bindVertices(renderer, 12, -1, -1, -1, -1, -1);
	}
	
	public final void bindColoredVertices(GlRenderer renderer) {
		// 12 position bytes plus four color floats at offset 12, 28 bytes per vertex.
		bindVertices(renderer, 28, -1, -1, -1, 12, -1);
	}
	
	public final void bindColoredSizedVertices(GlRenderer renderer) {
		// Adds a point-size float at offset 28, for 32 bytes per vertex.
		bindVertices(renderer, 32, -1, -1, -1, 12, 28);
	}
	
	public final void bindTexturedVertices(GlRenderer renderer) {
		// Matches setInterleavedData: position, UV at 12, normal at 20, 32 bytes per vertex.
		bindVertices(renderer, 32, 20, 12, -1, -1, -1);
	}
	
	public final void bindMultiTexturedVertices(GlRenderer renderer) {
		// Two UV pairs at 12 and 20 and a normal at 28, 40 bytes per vertex.
		bindVertices(renderer, 40, 28, 12, 20, -1, -1);
	}
	
	private void bindVertices(
			GlRenderer	renderer,
			int		stride,
			int		normalOffset,
			int 	texOffset,
			int 	secondTexOffset,
			int 	colorOffset,
			int 	pointSizeOffset) {
		int		generation;
		int		nextSlot;
		
		// A node never drawn has vertexGeneration -1, so with any generation of 0 or more it takes
		// the upload branch.
		generation = graphics.getGeneration();
		// Uploaded in the current generation and unchanged: reuse the bound slot.
		if(	(vertexGeneration >= generation)&&
			(vertexDirty == false)) {
			renderer.setVertexLayout(vertexBufferIds[vertexSlot], stride, normalOffset, 
								   texOffset, secondTexOffset, colorOffset, pointSizeOffset);
		} else if(vertexGeneration >= generation) {
			// Uploaded but edited: write the other slot of the pair and switch to it, leaving the
			// slot last drawn from untouched; a single buffer is written again in place.
			nextSlot = vertexMultiBuffered ? (vertexSlot +1)%2 : vertexSlot;
			// Without multi-buffering, nextSlot equals vertexSlot, so the same buffer is
			// overwritten.
			renderer.updateVertices(vertexBuffer, vertexBufferIds[nextSlot]);
			vertexDirty 			= false;
			vertexSlot				= nextSlot;
			renderer.setVertexLayout(vertexBufferIds[vertexSlot], stride, normalOffset, 
					   	texOffset, secondTexOffset, colorOffset, pointSizeOffset);
		} else {
			// Never uploaded, released (-1) or stamped in an earlier generation: upload
			// fresh into the pair or slot 0.
			if(vertexMultiBuffered == true)
				renderer.uploadVertexPair(vertexBuffer, vertexBufferIds);
			else
				vertexBufferIds[0] = renderer.uploadVertices(vertexBuffer);	
			// The stamp is taken after uploading, so the next bind in the same generation reuses
			// the buffer.
			vertexGeneration = graphics.getGeneration();
			vertexDirty = false;
			renderer.setVertexLayout(vertexBufferIds[0], stride, normalOffset, 
					texOffset, secondTexOffset, colorOffset, pointSizeOffset);
		}
	}
	
	/**
	 * mode is a GL primitive such as GL_TRIANGLE_STRIP; indexCount and indexOffset count shorts,
	 * not bytes.
	 */
	protected final void drawIndices(GlRenderer renderer, int mode, int indexCount, int indexOffset) {
		int		generation;
		int		nextSlot;
			
		
		generation = graphics.getGeneration();
		// The same three cases as bindVertices, for the index buffers.
		if(	(indexGeneration >= generation) &&
			(indexDirty == false)) {
			renderer.bindIndexBuffer(indexBufferIds[indexSlot]);
			// The offset is turned into bytes at two per short, so an indexOffset of 10 starts at
			// byte 20.
			renderer.drawElements(mode, indexCount, indexOffset *2);
		} else if(indexGeneration >= generation) {
			nextSlot	= indexMultiBuffered ? (indexSlot+1)%2 : indexSlot;
			renderer.updateIndices(indexBuffer, indexBufferIds[nextSlot]);
			indexDirty 					= false;
			indexSlot					= nextSlot;
			renderer.bindIndexBuffer(indexBufferIds[indexSlot]);
			renderer.drawElements(mode, indexCount, indexOffset*2);
		} else {		
			if(indexMultiBuffered == true)
				renderer.uploadIndexPair(indexBuffer, indexBufferIds);
			else
				indexBufferIds[0] = renderer.uploadIndices(indexBuffer);
			indexGeneration = graphics.getGeneration();
			indexDirty = false;
			renderer.bindIndexBuffer(indexBufferIds[0]);
			renderer.drawElements(mode, indexCount, indexOffset*2);			
		}
	}
	
	protected final void releaseVertices(Renderer renderer) {
		int generation = renderer.getGeneration();
		
		// Only buffers stamped at or after the renderer's current generation are deleted.
		if(vertexGeneration >= generation) {
			if(vertexMultiBuffered == true) {
				renderer.getRenderer().deleteBuffers(vertexBufferIds); 
			} else {
				renderer.getRenderer().deleteBuffer(vertexBufferIds[0]);
			}
			// -1 sends the next bindVertices down its upload branch.
			vertexGeneration = -1;
		
		}
	}
	
	protected final void releaseIndices(Renderer renderer) {
		int generation = renderer.getGeneration();
		
		if(indexGeneration >= generation) {
			if(indexMultiBuffered == true) {
				renderer.getRenderer().deleteBuffers(indexBufferIds);
			} else {
				renderer.getRenderer().deleteBuffer(indexBufferIds[0]);
			}
			indexGeneration = -1;
		}
	}
	
	protected final void allocIndexBuffer(int capacity) {
		// capacity counts shorts; position stays at 0 so subclasses can fill the buffer with
		// relative puts.
		indexBytes = ByteBuffer.allocateDirect(capacity * 2);
		indexBytes.order(ByteOrder.nativeOrder());
		indexBuffer = indexBytes.asShortBuffer();
	}
	
	protected final void allocVertexBuffer(int capacity) {
		// capacity counts floats, at four bytes each.
		vertexBytes = ByteBuffer.allocateDirect(capacity * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
	}
	
	protected final void allocInterleavedBuffer(int capacity) {
		// capacity counts vertices of 8 floats (position, UV, normal), so 4 vertices take 128
		// bytes.
		vertexBytes = ByteBuffer.allocateDirect((capacity * 8) * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
	}
	
	protected final void setInterleavedData(float[] vertices, float[] uvs, float[] normals) {
		int		i;
		int		limit;
		
		// The vertex count comes from the position triples; uvs needs 2 and normals 3 floats per
		// vertex. Example: 12 position floats give 4 vertices, 128 bytes.
		limit = vertices.length / 3;
		vertexBytes = ByteBuffer.allocateDirect((limit * 4) * 8);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertexBuffer = vertexBytes.asFloatBuffer();
		
		for(i=0; i<limit; ++i) {
			// Each vertex gets 3 position floats, then 2 UV, then 3 normal floats, the order
			// bindTexturedVertices expects.
			vertexBuffer.put(vertices, i * 3, 3);
			vertexBuffer.put(uvs, i * 2, 2);
			vertexBuffer.put(normals, i * 3, 3);
		}
		((Buffer) vertexBuffer).position(0);		
	}
	
	public final boolean removeChild(SceneNode scene) {
		// false when the node has no children.
		return ((children == null)?false:children.remove(scene));
	}
	
	public final SceneNode getChild(int index) {
		// Null when the node has no children; otherwise LinkedList.get throws for an index out of
		// range.
		return ((children == null)?null:(SceneNode)children.get(index));
	}
	
	public final int addChild(SceneNode scene) {
		if(children == null) {
			children = new LinkedList();
		}
		children.add(scene);
		// Returns the new child's index, which is the last position.
		return ((children.size()-1));
	}
	
	public final int addChildFirst(SceneNode scene) {
		if(children == null) {
			children = new LinkedList();
		}
		// Existing children shift up by one and the new child takes index 0.
		children.addFirst(scene);
		return 0;		
	}
	
	public final void setVisible(boolean val) {visible = val;}
	public final void setPosition(float x, float y, float z) 		{ position.set(x, y, z);}
	public final void setPosition(float x, float y) 				{ position.set(x, y, position.getZ());}
	public final void setPositionXY(Vector2 v) 						{ position.set(v.getX(), v.getY(), position.getZ());}
	public final void setTranslation(float x, float y, float z) 	{ translation.set(x, y, z);}
	public final void setOffset(float dx, float dy) 				{ translation.translate(dx, dy);}
	public final void translateOffset(float dx, float dy) 			{ translation.translate(dx, dy, 0.0f);}
	public final void setRotation(float x, float y, float z) 	{ rotation[0] = x;rotation[1] = y;rotation[2] = z;}
	public final void setPitch(float angle) 						{ rotation[0] = angle;}
	public final void setRotationZ(float angle) 					{ rotation[2] = angle;}
	public final void rotateZ(float angle) 							{ rotation[2] += angle;}
	public final void setRotationY(float angle) 					{ rotation[1] = angle;}
	public final void rotateY(float angle) 							{ rotation[1] += angle;}
	/**
	 * The z scale is reset to 1.
	 */
	public final void setScale(float sx, float sy) 					{ scale[0] = sx;scale[1] = sy;scale[2] = 1.0f;}
	public final void setUniformScale(float s) 							{ scale[0] = s;scale[1] = s;scale[2] = s;}
	public final void setScale(float sx, float sy, float sz) 		{ scale[0] = sx;scale[1] = sy;scale[2] = sz;}
	public final void setColor(float r, float g, float b, float a) 	{ color[0] = r;color[1] = g;color[2] = b;color[3] = a;}
	public void setAlpha(float a) 									{ color[3] = a;}
	public final void setLayer(int layer) 							{ this.layer = layer;}
	public final void setTag(int value)								{ tag = value;}
	public final float getAlpha() {  return color[3];}
}
