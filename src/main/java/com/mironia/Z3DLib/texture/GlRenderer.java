/*
 * Keeps render state in plain fields that subclasses read when they issue GL calls. That state
 * includes a 32-slot matrix stack backed by one float array, a color stack of RGBA quadruples,
 * draw mode and layer stacks, light parameters, a vertex layout, and view, projection and world
 * matrices. The final methods here only record or restore values. All GL work sits in the abstract
 * methods. Every stack depends on callers pairing each push with a pop.
 */
package com.mironia.Z3DLib.texture;

import android.graphics.Bitmap;

import com.mironia.Z3DLib.Matrix;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Base for GL back ends. It holds the matrix, color, draw mode and layer stacks plus pending
 * render state, and subclasses issue the GL calls. No stack checks bounds, so an unmatched push or
 * pop throws ArrayIndexOutOfBoundsException.
 */
public abstract class GlRenderer
{
  protected int alphaMode;
  protected int blendMode;
  protected int normalOffset;
  protected int pointSizeOffset;
  protected int secondTexOffset;
  protected GL11 gl;
  protected int indexBuffer;
  protected int texOffset;
  protected int drawMode;
  protected int layer;
  protected float red = 1.0F;
  protected float green = 1.0F;
  protected float blue = 1.0F;
  protected float alpha = 1.0F;
  /**
   * 512 floats, which is 32 slots of 16. Matrix i is built over this array at offset 16*i, and
   * pushMatrix copies slots directly within the array.
   */
  private float[] matrixData = new float[512];
  protected Matrix[] matrices = new Matrix[32];
  /**
   * Index of the current slot. loadMatrix and resetMatrix set it back to 0.
   */
  protected int matrixDepth = 0;
  /**
   * Each multiplyColor call stores four floats, so the 128 floats allow 32 nested calls.
   */
  private float[] colorStack;
  private int colorStackTop;
  private int[] drawModeStack = new int[32];
  private int drawModeStackTop = 0;
  private int[] layerStack = new int[32];
  private int layerStackTop = 0;
  /**
   * Origin for every pushLayer offset. Only setBaseLayer sets it.
   */
  private int baseLayer;
  protected boolean dirty = true;
  protected float[] lightPosition = new float[4];
  protected float[] lightDiffuse = new float[4];
  protected float[] lightAmbient = new float[4];
  protected Matrix viewMatrix = new Matrix();
  protected Matrix projectionMatrix = new Matrix();
  protected Matrix worldMatrix = new Matrix();
  protected int elementCount;
  protected int stride;
  protected int vertexBuffer;
  protected int colorOffset;

  public GlRenderer()
  {
    for (int matrixIndex = 0; matrixIndex < 32; matrixIndex++) {
      this.matrices[matrixIndex] = new Matrix(this.matrixData, matrixIndex * 16);
    }
    // Only slot 0 needs a starting value, because pushMatrix fills each higher slot from the one
    // below.
    this.matrices[0].setIdentity();
    this.colorStack = new float[128];
    this.colorStackTop = 0;
    // Default light at (100, 100, 100) with w = 1, white diffuse light and 0.2 grey ambient light.
    this.lightPosition[0] = 100.0F; this.lightPosition[1] = 100.0F; this.lightPosition[2] = 100.0F; this.lightPosition[3] = 1.0F;
    this.lightDiffuse[0] = 1.0F; this.lightDiffuse[1] = 1.0F; this.lightDiffuse[2] = 1.0F; this.lightDiffuse[3] = 1.0F;
    this.lightAmbient[0] = 0.2F; this.lightAmbient[1] = 0.2F; this.lightAmbient[2] = 0.2F; this.lightAmbient[3] = 1.0F;
    this.worldMatrix.setIdentity();
  }

  public abstract int uploadBitmap(Bitmap bitmap);

  public abstract int uploadVertices(FloatBuffer vertices);

  public abstract int uploadIndices(ShortBuffer indices);

  public abstract void init();

  /**
   * Sets red and resets green and blue to 1, leaving alpha as it was. For example, 0.5 gives a
   * diffuse color of (0.5, 1, 1, previous alpha).
   */
  public final void setLightDiffuseRed(float red)
  {
    this.lightDiffuse[0] = red;
    this.lightDiffuse[1] = 1.0F; this.lightDiffuse[2] = 1.0F;
  }

  public abstract void setClearColor(float r, float g, float b, float a);

  /**
   * This also drops any pushed layers, so call it before pushLayer and never between a push and
   * its pop.
   */
  public final void setBaseLayer(int baseLayer)
  {
    this.layer = baseLayer;
    this.baseLayer = baseLayer;
    this.layerStackTop = 0;
  }

  public abstract void setFog(int name, float value);

  public abstract void drawElements(int mode, int count, int byteOffset);

  public abstract void beginFrame();

  /**
   * Records one interleaved layout over vertexBuffer. Each call also resets elementCount to 0.
   */
  public final void setVertexLayout(int vertexBuffer, int stride, int normalOffset, int texOffset, int secondTexOffset, int colorOffset, int pointSizeOffset)
  {
    this.vertexBuffer = vertexBuffer;
    this.stride = stride;
    this.elementCount = 0;
    this.normalOffset = normalOffset;
    this.texOffset = texOffset;
    this.secondTexOffset = secondTexOffset;
    this.colorOffset = colorOffset;
    this.pointSizeOffset = pointSizeOffset;
  }

  public abstract void setStateLabel(int state, int value, String label);

  public final void setWorldMatrix(Matrix worldMatrix)
  {
    this.worldMatrix.set(worldMatrix);
  }

  public final void setViewProjection(Matrix viewMatrix, Matrix projectionMatrix)
  {
    this.viewMatrix.set(viewMatrix);
    this.projectionMatrix.set(projectionMatrix);
  }

  public abstract void updateVertices(FloatBuffer buffer, int id);

  public abstract void uploadVertexPair(FloatBuffer buffer, int[] ids);

  public abstract void updateIndices(ShortBuffer buffer, int id);

  public abstract void uploadIndexPair(ShortBuffer buffer, int[] ids);

  public void setGL(GL11 gl)
  {
    this.gl = gl;
  }

  public abstract void setDepthTest(boolean enabled);

  public abstract void deleteTextures(int[] textures);

  public abstract void deleteBuffers(int[] buffers);

  public abstract void deleteBuffer(int buffer);

  /**
   * Binds a texture resource on the second texture unit, for the layout with two texture
   * coordinate sets.
   */
  public abstract void setSecondaryTexture(int resourceId);

  public abstract void flush();

  /**
   * Replaces the bottom slot and discards every pushed level, so any pending popMatrix would move
   * the index below 0.
   */
  public final void loadMatrix(Matrix matrix)
  {
    this.matrices[0].set(matrix);
    this.matrixDepth = 0;
  }

  /**
   * Overwrites the color instead of multiplying it, and does not touch the color stack, so a later
   * popColor still brings back the last saved value.
   */
  public final void setAlphaScale(float alpha)
  {
    this.red = 1.0F; this.green = 1.0F; this.blue = 1.0F; this.alpha = alpha;
  }

  /**
   * Saves the current RGBA before scaling, so each call needs a matching popColor. Nested calls
   * compound: alpha 1 scaled by 0.5 and then by 0.5 gives 0.25.
   */
  public final void multiplyColor(float r, float g, float b, float a)
  {
    this.colorStack[(this.colorStackTop++)] = this.red;
    this.colorStack[(this.colorStackTop++)] = this.green;
    this.colorStack[(this.colorStackTop++)] = this.blue;
    this.colorStack[(this.colorStackTop++)] = this.alpha;
    this.red *= r;
    this.green *= g;
    this.blue *= b;
    this.alpha *= a;
  }

  public abstract void setActiveTexture(int texture);

  public abstract void drawArrays(int mode, int first, int count);

  public abstract void bindTextureArray(int[] textures);

  public abstract void bindTexture(int resourceId);

  public abstract void setColorPointer(int size, int type, int stride);

  public abstract String getRendererName();

  public abstract void setShadeModel(int mode);

  public abstract void clearBuffers();

  public final void bindIndexBuffer(int indexBuffer)
  {
    this.indexBuffer = indexBuffer;
  }

  public final void resetMatrix()
  {
    this.matrices[0].setIdentity();
    this.matrixDepth = 0;
  }

  public abstract void loadTexture(int resourceId);

  public final void pushMatrix()
  {
    // Copies the current 16 floats into the next slot, so the new top starts equal to the matrix
    // it was pushed from.
    System.arraycopy(this.matrixData, this.matrixDepth * 16, this.matrixData, (this.matrixDepth + 1) * 16, 16);
    this.matrixDepth += 1;
  }

  public abstract void setAlphaFunc(int func);

  public final void popMatrix()
  {
    // Only moves the index. The slot above keeps its values until the next push overwrites it.
    this.matrixDepth -= 1;
  }

  public abstract void setBlendFunc(int blendMode);

  public final Matrix currentMatrix()
  {
    return this.matrices[this.matrixDepth];
  }

  public final void pushDrawMode(int mode)
  {
    this.drawModeStack[(this.drawModeStackTop++)] = this.drawMode;
    this.drawMode = mode;
  }

  public final Matrix parentMatrix()
  {
    // Returns the slot two below the current one, so it needs a matrixDepth of at least 2.
    return this.matrices[(this.matrixDepth - 2)];
  }

  /**
   * The new layer is relative to baseLayer, not to the current layer. With base 100,
   * pushLayer(8) then pushLayer(4) gives 104, not 112.
   */
  public final void pushLayer(int layer)
  {
    this.layerStack[(this.layerStackTop++)] = this.layer;
    this.layer = (this.baseLayer + layer);
  }

  public final void popColor()
  {
    // Steps back to the last quadruple saved by multiplyColor and restores all four channels from
    // it.
    this.colorStackTop -= 4;
    this.red = this.colorStack[(this.colorStackTop + 0)];
    this.green = this.colorStack[(this.colorStackTop + 1)];
    this.blue = this.colorStack[(this.colorStackTop + 2)];
    this.alpha = this.colorStack[(this.colorStackTop + 3)];
  }

  public final void popDrawMode()
  {
    this.drawMode = this.drawModeStack[(--this.drawModeStackTop)];
  }

  public final void popLayer()
  {
    // Restores exactly the layer in effect before the matching push, including a layer set by
    // setBaseLayer.
    this.layer = this.layerStack[(--this.layerStackTop)];
  }

  public final int getLayer()
  {
    return this.layer;
  }
}
