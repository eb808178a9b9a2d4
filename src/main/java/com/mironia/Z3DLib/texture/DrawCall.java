/*
 * Holds one draw as Gl11Renderer.queue captured it, matrices copied, until issue runs it after
 * sorting.
 */
package com.mironia.Z3DLib.texture;

/**
 * One queued draw with the state that was current when it was made: the layer (from the layer
 * stack), eye-space depth, texture, and the order it was queued in are the sort keys.
 */
final class DrawCall
{
  int layer;
  float depth;
  int texture;
  int index;

  int secondTexture;
  int drawMode;
  boolean indexed;
  int primitive;
  /**
   * For an indexed draw this is the byte offset into the element buffer; otherwise it is the first
   * vertex.
   */
  int first;
  int count;
  int elementBuffer;
  int vertexBuffer;
  int stride;
  int normalOffset;
  int texOffset;
  int secondTexOffset;
  int colorOffset;
  final float[] color = new float[4];
  final float[] modelView = new float[16];
  final float[] projection = new float[16];
}
