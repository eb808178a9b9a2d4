/*
 * Orders DrawCall objects by layer, then depth, then texture, then index, all ascending, and the
 * first field that differs decides. Because the Comparator is raw, any argument that is not a
 * DrawCall throws ClassCastException.
 */
package com.mironia.Z3DLib.texture;

import java.util.Comparator;

final class DrawOrderComparator
  implements Comparator
{
  private DrawQueue queue;

  DrawOrderComparator(DrawQueue queue)
  {
    this.queue = queue;
  }

  @Override
  public final int compare(Object first, Object second) { DrawCall left = (DrawCall)first;
    DrawCall right = (DrawCall)second;
    // The same object gives 0 at once. Two distinct calls that match in all four fields also give
    // 0.
    if (left == right) return 0;
    if (left.layer != right.layer) return left.layer < right.layer ? -1 : 1;
    if (left.depth != right.depth) return left.depth < right.depth ? -1 : 1;
    if (left.texture != right.texture) return left.texture < right.texture ? -1 : 1;
    if (left.index != right.index) return left.index < right.index ? -1 : 1;
    return 0;
  }
}
