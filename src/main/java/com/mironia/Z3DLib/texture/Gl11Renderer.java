/*
 * Implements GlRenderer on an OpenGL ES 1.1 context given by setGL. Uploads, texture loads and
 * global state such as blending act on GL at once, while drawArrays and drawElements only record a
 * DrawCall with copies of the current matrix, projection, colour, buffer layout, textures, layer
 * and draw mode. flush sorts the calls, sets the light through the view matrix and issues each
 * one, setting the per-draw state from its own record. A frame runs beginFrame, the queued draws,
 * then flush, and init must run again for each new context.
 */
package com.mironia.Z3DLib.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.mironia.Z3DLib.IntIntMap;
import com.mironia.Z3DLib.Log;
import com.mironia.Z3DLib.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * The OpenGL ES 1.1 back end. Buffers and textures go to GL at once; draws are queued with the
 * matrix, colour, layout, texture and draw mode current at the call, and issued in flush() sorted
 * by layer, depth, texture and order.
 */
public class Gl11Renderer extends GlRenderer
{
  private final Context context;
  private final DrawQueue queue = new DrawQueue();
  // Resource id to GL texture name, for the current GL context only.
  private IntIntMap textures = new IntIntMap(6);
  /**
   * The texture names that later queued draws capture for units 0 and 1; 0 means none and turns
   * the unit off in issue.
   */
  private int boundTexture;
  private int secondTexture;
  /**
   * One-element scratch for the glGen and glDelete calls.
   */
  private final int[] names = new int[1];
  /**
   * The projection last loaded into GL during flush, so that issue reloads it only when a draw's
   * projection differs.
   */
  private final float[] loadedProjection = new float[16];

  public Gl11Renderer(Context context)
  {
    this.context = context;
  }

  /**
   * Sets the state every draw relies on. Called once per new GL context, which also forgets the
   * textures of the previous context.
   */
  @Override
  public void init()
  {
    // Names from the old context mean nothing in the new one, so the map and the bound names are
    // reset.
    textures = new IntIntMap(6);
    boundTexture = 0;
    secondTexture = 0;
    gl.glEnable(GL11.GL_DEPTH_TEST);
    gl.glDepthFunc(GL11.GL_LEQUAL);
    // 0 selects ordinary alpha blending.
    setBlendFunc(0);
    gl.glShadeModel(GL11.GL_SMOOTH);
    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glEnable(GL11.GL_LIGHT0);
    gl.glEnable(GL11.GL_COLOR_MATERIAL);
    // Lit nodes are scaled (the saucer, block groups, the world); normals must stay unit length.
    gl.glEnable(GL11.GL_NORMALIZE);
    // The ambient light is set once per context; position and diffuse are set in every flush.
    gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_AMBIENT, lightAmbient, 0);
    gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
  }

  /**
   * The texture of a resource, loaded on first use in this context: a DDS resource through
   * CompressedTexture, anything else decoded as a bitmap.
   */
  private int texture(int resourceId)
  {
    int name = textures.get(resourceId);
    // -1 marks a resource not yet loaded here; otherwise the name cached for this context is
    // returned.
    if (name != -1) return name;
    gl.glGenTextures(1, names, 0);
    name = names[0];
    CompressedTexture compressed = new CompressedTexture(context, resourceId);
    // When load() returns false, the resource takes the bitmap path.
    if (compressed.load()) {
      compressed.upload(gl, name, Integer.MAX_VALUE, false);
      compressed.release();
    } else {
      InputStream stream = context.getResources().openRawResource(resourceId);
      Bitmap bitmap = BitmapFactory.decodeStream(stream);
      try {
        stream.close();
      } catch (IOException e) {
        Log.exception(e);
      }
      // The bitmap is recycled after texImage2D has copied it into GL.
      texImage(name, bitmap);
      bitmap.recycle();
    }
    textures.put(resourceId, name);
    return name;
  }

  private void texImage(int name, Bitmap bitmap)
  {
    gl.glBindTexture(GL11.GL_TEXTURE_2D, name);
    gl.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
    gl.glTexParameterx(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
  }

  @Override
  public int uploadBitmap(Bitmap bitmap)
  {
    gl.glGenTextures(1, names, 0);
    texImage(names[0], bitmap);
    return names[0];
  }

  private void bufferData(int target, int id, Buffer data, int bytes, int usage)
  {
    // glBufferData reads from the buffer position, so it is rewound; the whole capacity is sent,
    // at 4 bytes per float or 2 per short.
    data.position(0);
    gl.glBindBuffer(target, id);
    gl.glBufferData(target, bytes, data, usage);
    // Unbinds once the data is sent; issue binds each draw's own buffers.
    gl.glBindBuffer(target, 0);
  }

  @Override
  public int uploadVertices(FloatBuffer vertices)
  {
    gl.glGenBuffers(1, names, 0);
    bufferData(GL11.GL_ARRAY_BUFFER, names[0], vertices, vertices.capacity() * 4, GL11.GL_STATIC_DRAW);
    return names[0];
  }

  @Override
  public int uploadIndices(ShortBuffer indices)
  {
    gl.glGenBuffers(1, names, 0);
    bufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, names[0], indices, indices.capacity() * 2, GL11.GL_STATIC_DRAW);
    return names[0];
  }

  /** Uploads the vertices again into the existing buffer id. */
  @Override
  public void updateVertices(FloatBuffer buffer, int id)
  {
    // GL_DYNAMIC_DRAW, unlike the static uploads, since this buffer is rewritten.
    bufferData(GL11.GL_ARRAY_BUFFER, id, buffer, buffer.capacity() * 4, GL11.GL_DYNAMIC_DRAW);
  }

  /** Makes a pair of vertex buffers, both holding the vertices. */
  @Override
  public void uploadVertexPair(FloatBuffer buffer, int[] ids)
  {
    // Both ids get the same contents, so either one can be drawn or rewritten next.
    gl.glGenBuffers(2, ids, 0);
    updateVertices(buffer, ids[0]);
    updateVertices(buffer, ids[1]);
  }

  @Override
  public void updateIndices(ShortBuffer buffer, int id)
  {
    bufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, id, buffer, buffer.capacity() * 2, GL11.GL_DYNAMIC_DRAW);
  }

  @Override
  public void uploadIndexPair(ShortBuffer buffer, int[] ids)
  {
    gl.glGenBuffers(2, ids, 0);
    updateIndices(buffer, ids[0]);
    updateIndices(buffer, ids[1]);
  }

  @Override
  public void deleteBuffers(int[] buffers)
  {
    gl.glDeleteBuffers(buffers.length, buffers, 0);
  }

  @Override
  public void deleteBuffer(int buffer)
  {
    // glDeleteBuffers takes an array, so the scratch holds the single id.
    names[0] = buffer;
    gl.glDeleteBuffers(1, names, 0);
  }

  @Override
  public void deleteTextures(int[] textures)
  {
    gl.glDeleteTextures(textures.length, textures, 0);
  }

  /** Binds a texture resource for the draws that follow. */
  @Override
  public void bindTexture(int resourceId)
  {
    boundTexture = texture(resourceId);
  }

  /** Loads a texture resource ahead of its first draw. */
  @Override
  public void loadTexture(int resourceId)
  {
    texture(resourceId);
  }

  @Override
  public void setSecondaryTexture(int resourceId)
  {
    secondTexture = texture(resourceId);
  }

  /** Binds a texture name that uploadBitmap returned. */
  @Override
  public void setActiveTexture(int name)
  {
    boundTexture = name;
  }

  @Override
  public void bindTextureArray(int[] names)
  {
    boundTexture = names[0];
    // A single name clears the second unit.
    secondTexture = names.length > 1 ? names[1] : 0;
  }

  /** Queues glDrawArrays(mode, first, count) with the current layout. */
  @Override
  public void drawArrays(int mode, int first, int count)
  {
    queue(false, mode, first, count);
  }

  /** Queues glDrawElements from the element buffer that bindIndexBuffer named; offset is in bytes. */
  @Override
  public void drawElements(int mode, int count, int byteOffset)
  {
    // The byte offset travels in the first field; issue passes it to glDrawElements as the offset
    // into the bound element buffer.
    queue(true, mode, byteOffset, count);
  }

  private void queue(boolean indexed, int primitive, int first, int count)
  {
    DrawCall call = queue.add();
    Matrix matrix = currentMatrix();
    System.arraycopy(matrix.data, matrix.offset, call.modelView, 0, 16);
    // Copies, not references: the stack and projection keep changing after this call, as when
    // drawOverlay restores the camera.
    System.arraycopy(projectionMatrix.data, projectionMatrix.offset, call.projection, 0, 16);
    call.layer = getLayer();
    // The z of the translation column, the eye-space depth of the model's origin: an object 50
    // units ahead of the camera has depth -50.
    call.depth = call.modelView[14];
    call.texture = boundTexture;
    call.secondTexture = secondTexture;
    call.drawMode = drawMode;
    call.indexed = indexed;
    call.primitive = primitive;
    call.first = first;
    call.count = count;
    call.elementBuffer = indexBuffer;
    call.vertexBuffer = vertexBuffer;
    call.stride = stride;
    call.normalOffset = normalOffset;
    call.texOffset = texOffset;
    call.secondTexOffset = secondTexOffset;
    call.colorOffset = colorOffset;
    call.color[0] = red; call.color[1] = green; call.color[2] = blue; call.color[3] = alpha;
  }

  @Override
  public void beginFrame()
  {
    queue.clear();
    // Each frame's stack starts at the view matrix times worldMatrix.
    loadMatrix(viewMatrix);
    currentMatrix().multiply(worldMatrix);
    setAlphaScale(1.0F);
    // Forces the first draw issued to load its projection, whatever GL held before.
    dirty = true;
  }

  /** Issues the queued draws in DrawOrderComparator order and empties the queue. */
  @Override
  public void flush()
  {
    queue.sort();
    // The light position is taken through the model-view at this call: the view puts it in world space.
    gl.glMatrixMode(GL11.GL_MODELVIEW);
    gl.glLoadMatrixf(viewMatrix.data, viewMatrix.offset);
    gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0);
    gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, lightDiffuse, 0);
    for (int i = 0; i < queue.size(); i++) {
      issue(queue.get(i));
    }
    queue.clear();
  }

  private void issue(DrawCall call)
  {
    boolean same = !dirty;
    // Compares the projection with the loaded one float by float; an equal projection skips the
    // reload.
    for (int i = 0; same && i < 16; i++) same = loadedProjection[i] == call.projection[i];
    if (!same) {
      System.arraycopy(call.projection, 0, loadedProjection, 0, 16);
      gl.glMatrixMode(GL11.GL_PROJECTION);
      gl.glLoadMatrixf(loadedProjection, 0);
      dirty = false;
    }
    gl.glMatrixMode(GL11.GL_MODELVIEW);
    // Each draw loads its own captured model-view; nothing carries over from the previous draw.
    gl.glLoadMatrixf(call.modelView, 0);
    // With GL_COLOR_MATERIAL on, this colour also sets the material of lit draws.
    gl.glColor4f(call.color[0], call.color[1], call.color[2], call.color[3]);
    // The HUD pass (layers above 10000) is drawn over the scene, whatever the scene's depth.
    if (call.layer > 10000) gl.glDisable(GL11.GL_DEPTH_TEST);
    else gl.glEnable(GL11.GL_DEPTH_TEST);
    // Draw modes 3 (the saucer) and 4 (two textures) are lit; 7 is untextured colour.
    if (call.drawMode == 3 || call.drawMode == 4) gl.glEnable(GL11.GL_LIGHTING);
    else gl.glDisable(GL11.GL_LIGHTING);

    gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, call.vertexBuffer);
    // Positions are always 3 floats at offset 0 of each vertex in the bound buffer.
    gl.glVertexPointer(3, GL11.GL_FLOAT, call.stride, 0);
    // A negative offset means the vertices lack that attribute, and its array is switched off.
    clientState(GL11.GL_NORMAL_ARRAY, call.normalOffset);
    if (call.normalOffset >= 0) gl.glNormalPointer(GL11.GL_FLOAT, call.stride, call.normalOffset);
    clientState(GL11.GL_COLOR_ARRAY, call.colorOffset);
    if (call.colorOffset >= 0) gl.glColorPointer(4, GL11.GL_FLOAT, call.stride, call.colorOffset);
    // Unit 1 is set first so that unit 0 is left active, and later glBindTexture calls, such as
    // the one in texImage, act on unit 0.
    textureUnit(GL11.GL_TEXTURE1, call.secondTexOffset, call.secondTexture, call.stride);
    // Mode 7 turns the texture off, whatever layout and binding the draw has.
    textureUnit(GL11.GL_TEXTURE0, call.drawMode == 7 ? -1 : call.texOffset, call.texture, call.stride);

    if (call.indexed) {
      gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, call.elementBuffer);
      // Indices are unsigned shorts, matching uploadIndices.
      gl.glDrawElements(call.primitive, call.count, GL11.GL_UNSIGNED_SHORT, call.first);
    } else {
      gl.glDrawArrays(call.primitive, call.first, call.count);
    }
  }

  private void clientState(int array, int offset)
  {
    if (offset >= 0) gl.glEnableClientState(array);
    else gl.glDisableClientState(array);
  }

  private void textureUnit(int unit, int texOffset, int name, int stride)
  {
    // Name 0 is GL's default texture and is treated as none.
    boolean on = texOffset >= 0 && name != 0;
    gl.glActiveTexture(unit);
    // Both selectors are set: glActiveTexture for enable and bind, glClientActiveTexture for the
    // coordinate array.
    gl.glClientActiveTexture(unit);
    clientState(GL11.GL_TEXTURE_COORD_ARRAY, on ? texOffset : -1);
    if (on) {
      gl.glEnable(GL11.GL_TEXTURE_2D);
      gl.glBindTexture(GL11.GL_TEXTURE_2D, name);
      gl.glTexCoordPointer(2, GL11.GL_FLOAT, stride, texOffset);
    } else {
      gl.glDisable(GL11.GL_TEXTURE_2D);
    }
  }

  @Override
  public void setClearColor(float r, float g, float b, float a)
  {
    gl.glClearColor(r, g, b, a);
  }

  @Override
  public void clearBuffers()
  {
    gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
  }

  @Override
  public void setDepthTest(boolean enabled)
  {
    // issue sets GL_DEPTH_TEST for each queued draw from its layer, so this setting holds only
    // until the next flush.
    if (enabled) gl.glEnable(GL11.GL_DEPTH_TEST);
    else gl.glDisable(GL11.GL_DEPTH_TEST);
  }

  @Override
  public void setShadeModel(int mode)
  {
    gl.glShadeModel(mode);
  }

  @Override
  public void setAlphaFunc(int func)
  {
    // With a reference of 0, GL_GREATER for example drops fully transparent fragments.
    gl.glEnable(GL11.GL_ALPHA_TEST);
    gl.glAlphaFunc(func, 0.0F);
  }

  /** 0 blends by alpha, any other mode adds. */
  @Override
  public void setBlendFunc(int blendMode)
  {
    gl.glEnable(GL11.GL_BLEND);
    // Blending is immediate GL state, not recorded per draw, so the mode in effect when flush runs
    // applies to every draw it issues.
    gl.glBlendFunc(GL11.GL_SRC_ALPHA, blendMode == 0 ? GL11.GL_ONE_MINUS_SRC_ALPHA : GL11.GL_ONE);
  }

  @Override
  public void setFog(int name, float value)
  {
    gl.glFogf(name, value);
  }

  @Override
  public void setColorPointer(int size, int type, int stride)
  {
    // Uses offset 0 in whatever buffer is bound now; issue sets its own colour pointer for each
    // draw that has a colour offset.
    gl.glColorPointer(size, type, stride, 0);
  }

  /** OpenGL ES 1.1 has no labels for its state, so nothing is issued. */
  @Override
  public void setStateLabel(int state, int value, String label)
  {
  }

  @Override
  public String getRendererName()
  {
    return gl.glGetString(GL11.GL_RENDERER);
  }
}
