/*
 * Connects GLSurfaceView's callbacks to the GL 1.1 back end. Surface creation starts a new context
 * generation and reinitialises the back end, a size change sets the perspective and overlay
 * projections, and each frame clears, runs the game callback and flushes the queued draws. The
 * camera from lookAt and the projections are passed to the back end whenever they change, and
 * drawOverlay swaps in the overlay projection for one node, then restores the camera.
 */
package com.mironia.Z3DLib;

import android.content.Context;
import android.os.Vibrator;

import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.Gl11Renderer;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The game's GLSurfaceView renderer: it owns the GL back end, the camera and projection, and runs
 * the frame callback between the back end's beginFrame and flush. getGeneration counts GL
 * contexts.
 */
public class Renderer implements android.opengl.GLSurfaceView.Renderer
{
  /** The scene light; its intensity scales the red of the diffuse colour. */
  public final class Light
  {
    public void setIntensity(float intensity)
    {
      backend.setLightDiffuseRed(intensity);
    }
  }

  /** Draw layers above 10000 are the HUD pass (Saucer checks it); the overlay draws there. */
  public static final int OVERLAY_LAYER = 20000;

  private final Context context;
  private final Gl11Renderer backend;
  private final Light light = new Light();
  private final Matrix view = new Matrix();
  private final Matrix projection = new Matrix();
  private final Matrix identity = new Matrix();
  private final Matrix overlayProjection = new Matrix();
  private Runnable frameCallback;
  private int generation;

  public Renderer(Context context)
  {
    this.context = context;
    backend = new Gl11Renderer(context);
    view.setIdentity();
    projection.setIdentity();
    identity.setIdentity();
    overlayProjection.setIdentity();
    // Static, so the Renderer built most recently is the one scene nodes reach.
    SceneNode.graphics = this;
  }

  /** The GL context generation: it changes when a surface is created, never per frame. */
  public int getGeneration()
  {
    return generation;
  }

  public GlRenderer getRenderer()
  {
    return backend;
  }

  public Light getLight()
  {
    return light;
  }

  /** Runs every frame after beginFrame and before flush: the game steps and draws there. */
  public void setFrameCallback(Runnable callback)
  {
    frameCallback = callback;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    // Bumped before init, so code comparing generations can tell that GL names from the previous
    // context no longer apply.
    generation++;
    backend.setGL((GL11) gl);
    backend.init();
  }

  /**
   * The view keeps a 2:1 box at the camera distance in sight: half a distance each side across,
   * or a quarter up and down on screens wider than 2:1.
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    gl.glViewport(0, 0, width, height);
    float aspect = (float) width / height;
    // At 16:9 the aspect is 1.78 and halfWidth 0.5: the frustum spans x ±5 and y ±2.81 at the near
    // plane 10, so at distance D the view is D wide. At 2.5:1 halfWidth is 0.625, and the height
    // is D / 2.
    float halfWidth = aspect < 2.0F ? 0.5F : 0.25F * aspect;
    float near = 10.0F;
    android.opengl.Matrix.frustumM(projection.data, projection.offset,
        -halfWidth * near, halfWidth * near, -halfWidth / aspect * near, halfWidth / aspect * near, near, 10000.0F);
    // The overlay keeps the same 2:1 box, x from -1 to 1 and y from -0.5 to 0.5, in sight.
    android.opengl.Matrix.orthoM(overlayProjection.data, overlayProjection.offset,
        -2.0F * halfWidth, 2.0F * halfWidth, -2.0F * halfWidth / aspect, 2.0F * halfWidth / aspect, -100.0F, 100.0F);
    backend.setViewProjection(view, projection);
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    // beginFrame empties the queue and resets the matrix stack, and clearBuffers clears at once;
    // the callback only queues draws, which flush issues.
    backend.beginFrame();
    backend.clearBuffers();
    if (frameCallback != null) frameCallback.run();
    backend.flush();
  }

  /**
   * Draws node over the scene, in the layers above OVERLAY_LAYER with an orthographic projection
   * where x runs from -1 to 1 across the view; the camera is restored afterwards.
   */
  public void drawOverlay(SceneNode node)
  {
    backend.setViewProjection(identity, overlayProjection);
    backend.loadMatrix(identity);
    backend.setBaseLayer(OVERLAY_LAYER);
    // Draws made here are queued with the overlay projection and layer already captured, so
    // restoring the camera below does not change them.
    node.draw(backend);
    backend.setBaseLayer(0);
    backend.setViewProjection(view, projection);
    backend.loadMatrix(view);
  }

  /** Sets the camera; the matrix stack starts from it. */
  public void lookAt(Vector3 eye, Vector3 center, Vector3 up)
  {
    android.opengl.Matrix.setLookAtM(view.data, view.offset, eye.getX(), eye.getY(), eye.getZ(),
        center.getX(), center.getY(), center.getZ(), up.getX(), up.getY(), up.getZ());
    backend.setViewProjection(view, projection);
    backend.loadMatrix(view);
  }

  /**
   * Tests an eye-space sphere against the six planes of the projection; true unless it lies wholly
   * outside one of them.
   */
  public boolean isSphereVisible(Vector3 center, float radius)
  {
    float[] p = projection.data;
    int o = projection.offset;
    for (int plane = 0; plane < 6; plane++) {
      // Planes come in pairs, row 3 plus and minus rows 0, 1 and 2: left and right, bottom and
      // top, near and far. Only the projection is applied, so the center must be in eye space.
      int row = plane / 2;
      float sign = plane % 2 == 0 ? 1.0F : -1.0F;
      float a = p[o + 3] + sign * p[o + row];
      float b = p[o + 7] + sign * p[o + 4 + row];
      float c = p[o + 11] + sign * p[o + 8 + row];
      float d = p[o + 15] + sign * p[o + 12 + row];
      // Dividing by the normal's length gives a true distance: with near 10 and far 10000, a
      // center at z -5 is about -5 from the near plane, so a sphere of radius 1 fails.
      float distance = (a * center.getX() + b * center.getY() + c * center.getZ() + d)
          / (float) Math.sqrt(a * a + b * b + c * c);
      if (distance < -radius) return false;
    }
    return true;
  }

  public void vibrate(int ms)
  {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    // Nothing happens when the service is not available.
    if (vibrator != null) vibrator.vibrate(ms);
  }
}
