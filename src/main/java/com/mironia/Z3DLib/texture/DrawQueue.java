/*
 * A growable array of pooled draw calls for one frame; clear only resets the count, so the same
 * objects are refilled on the next frame.
 */
package com.mironia.Z3DLib.texture;

import java.util.Arrays;

/**
 * The draws of one frame. Calls are pooled and reused from frame to frame; sort puts them in
 * DrawOrderComparator order.
 */
final class DrawQueue
{
  private DrawCall[] calls = new DrawCall[64];
  private int size;
  private final DrawOrderComparator order = new DrawOrderComparator(this);

  DrawCall add()
  {
    if (size == calls.length) calls = Arrays.copyOf(calls, size * 2);
    if (calls[size] == null) calls[size] = new DrawCall();
    DrawCall call = calls[size];
    // index is the position in the queue, a stable tie-break for the sort.
    call.index = size++;
    return call;
  }

  int size()
  {
    return size;
  }

  DrawCall get(int i)
  {
    return calls[i];
  }

  void sort()
  {
    Arrays.sort(calls, 0, size, order);
  }

  void clear()
  {
    size = 0;
  }
}
