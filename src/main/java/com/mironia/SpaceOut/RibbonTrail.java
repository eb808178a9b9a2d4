/*
 * Builds and draws a closed, walled ribbon along a loop of up to 60 points, cut into up to 60
 * weighted pieces; while pieces exist, only the fixed ones get geometry. Points and pieces are
 * added first. draw then calls rebuild, which on its first call measures the segments and sizes
 * the buffers. Whenever a setter has marked the node dirty, rebuild lays the piece boundaries
 * around the loop starting at phase, using tailRatio to shrink the share of the non-fixed pieces.
 * For each segment it writes a mitred 16-vertex block into shared static scratch arrays:
 * emitStripIndices covers a segment drawn whole, and buildSegment adds cut corners and side walls
 * for spans that start or end inside it. Each block is appended to the node's buffers at a running
 * baseVertex, and draw issues triangleCount triangles with the wall texture.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Native;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Geometry lies in the xy plane, with walls rising in z from 0 to wallHeight. The inner edge of
 * each segment sits halfWidth along the right-hand normal (dy, -dx)/length, and the path line
 * itself is the outer edge.
 */
public class RibbonTrail extends SceneNode
{
  /**
   * Set by rebuild when there are no pieces or tailRatio is 0; every segment is then drawn whole,
   * and setPhase leaves dirty alone because phase cannot change that geometry.
   */
  protected boolean collapsed;
  /**
   * Once set by stop, draw neither rebuilds nor draws this node's own triangles, though its
   * children are still drawn.
   */
  protected boolean stopped;
  /**
   * Share multiplier for the non-fixed pieces: at 1 the weights are used as given, and at 0 the
   * trail collapses. With one fixed and one free piece of weight 1 and a ratio of 0.5, the free
   * piece gets a quarter of the loop instead of half.
   */
  private float tailRatio = 1.0F;
  /**
   * Added to phase when locating the start cursor; each rebuild that rescales the weights sets it
   * back to 0.
   */
  private float phaseOffset = 0.0F;
  /**
   * Set after the first rebuild has measured the segments and allocated the buffers from the
   * counts at that moment; that work is never repeated, so points and pieces belong before the
   * first draw.
   */
  private boolean built = false;
  /**
   * Triangles emitted by the last rebuild, summed by emitStripIndices and buildSegment; draw
   * issues three indices per triangle.
   */
  private int triangleCount = 0;
  /**
   * Loop vertices, at most 60; the loop closes from the last point back to point 0.
   */
  protected float[] pointX = new float[60];
  protected float[] pointY = new float[60];
  /**
   * segmentLengths[i] is the length of the segment from point i-1 to point i, so index 0 holds the
   * closing segment from the last point.
   */
  protected float[] segmentLengths = new float[60];
  /**
   * Per segment, the piece that covers the segment's start point, or -1 until the layout pass
   * assigns one.
   */
  protected int[] segmentStart = new int[60];
  /**
   * Per segment, how many piece boundaries fall inside it; a segment with n boundaries is split
   * into n+1 spans.
   */
  protected int[] segmentPieces = new int[60];
  protected int pointCount = 0;
  private float[] weights = new float[60];
  /**
   * Weights converted to path length; after a rescale they sum to totalLength, so the pieces wrap
   * the loop exactly once.
   */
  private float[] scaledWeights = new float[60];
  /**
   * Fixed pieces keep their own weight when tailRatio rescales, and while the trail is not
   * collapsed only they are built.
   */
  protected boolean[] fixedFlags = new boolean[60];// piece visibility
  /**
   * Fraction along its segment, from 0 to 1, at which each piece ends and the next begins.
   */
  protected float[] fractions = new float[60];
  protected int pieceCount = 0;
  /**
   * Start of the piece boundaries as a fraction of totalLength; setPhase keeps it in [0, 1).
   */
  protected float phase = 0.0F;
  /**
   * Sum of all raw weights; when it is 0 or less, rebuild leaves scaledWeights as they were.
   */
  private float totalWeight = 0.0F;
  /**
   * Loop perimeter, summed once on the first rebuild.
   */
  private float totalLength = 0.0F;
  /**
   * Offset of the inner edge from the path along the segment normal, before mitring.
   */
  private float halfWidth = 1;
  /**
   * Wall height in z, and also the v range of the wall texture.
   */
  private float wallHeight = 1;
  /**
   * Factor applied to every texture coordinate.
   */
  private float textureScale = 1;
  /**
   * Set by any change to points, pieces, phase or appearance; rebuild recomputes geometry only
   * while it is set, and draw clears it afterwards.
   */
  private boolean dirty = true;

  /**
   * Texture handle bound before the triangles are drawn.
   */
  private int wallTexture;
  /**
   * These scratch values are static, so every RibbonTrail shares them; rebuild sets them per
   * segment and buildSegment reads them, so two trails must never rebuild at the same time on
   * different threads.
   */
  private static float segStartX;
  private static float segStartY;
  private static float segEndX;
  private static float segEndY;
  /**
   * segDirX/Y first hold the path segment vector and are later overwritten with the inner edge
   * vector.
   */
  private static float segDirX;
  private static float segDirY;
  private static float segLength;
  /**
   * Unit right-hand normal of the current segment; for a segment heading along +x it is (0, -1).
   */
  private static float normalX;
  private static float normalY;
  /**
   * Inner edge endpoints after mitring, or the single crossing point of both mitre lines when they
   * cross.
   */
  private static float innerStartX;
  private static float innerStartY;
  private static float innerEndX;
  private static float innerEndY;
  private static float innerLength;
  /**
   * Index in the node's vertex buffer of the first vertex of the current segment's block; every
   * index written adds it.
   */
  private static int baseVertex;
  /**
   * Floats written into vertexData for the current segment; divided by 8 it gives the next local
   * vertex number.
   */
  private static int vertexFloatIndex;
  /**
   * Next free slot in indexData for the current segment.
   */
  private static int indexCursor;
  // interleaved vertices: position (3), texture coordinates (2), normal (3)
  private static float[] vertexData = new float[6400];
  /**
   * Scratch for one segment at a time: vertexData holds 6400 floats, or 800 vertices of 8, and
   * indexData 1200 indices, which bounds the geometry that one segment's spans can add.
   */
  private static short[] indexData = new short[1200];
  /**
   * Largest vertex and index counts seen by any trail; being static, they are kept across
   * instances.
   */
  private static int maxVertexCount = 0;
  private static int maxBufferIndexPos = 0;
  private static int maxVertexFloatCount = 0;
  private static int maxIndexCountPerFrame = 0;

  /**
   * Adds geometry for the span of the current segment from startFrac to endFrac, where 0 is
   * segStart and 1 is segEnd. Each interior end is cut straight across along the normal. The cut's
   * inner point is tagged 1 when it lands on the start mitre line from innerStart to segStart, 2
   * on the inner edge, 3 on the end mitre line from segEnd to innerEnd, and 0 when no cut is made.
   * Cut corners add 8 vertices each, the flag pair picks the triangles, and side walls close each
   * cut.
   */
  private void buildSegment(float startFrac, float endFrac, boolean innerCrossed)
  {
    int startClipFlag = 0;
    // A is the point on the path line at startFrac, and B starts one unit along the normal, fixing
    // the cut's direction until B is moved onto the inner side. startFrac 0 is the segment start
    // itself, so no cut is made there and the base block's start corners are used.
    float posAx = segStartX + (segEndX - segStartX) * startFrac;
    float posAy = segStartY + (segEndY - segStartY) * startFrac;
    float posBx = posAx + normalX;
    float posBy = posAy + normalY;

    // cut across the segment at startFrac: meet the inner edge, or an end edge when the cut misses it
    if(startFrac != 0.0f)
    {
      float extPosAx = innerStartX;
      float extPosAy = innerStartY;
      float extPosBx = innerEndX + 1.0E-09F;
      float extPosBy = innerEndY + 1.0E-09F;
      // Two-line intersection: innerT is the cut's position along the inner edge, 0 at innerStart
      // and 1 at innerEnd.
      float innerDenom = (extPosBy - extPosAy) * (posBx - posAx) - (extPosBx - extPosAx) * (posBy - posAy);
      // When the cut runs parallel to the inner edge, innerDenom is 0 and the flag stays 0, so the piece
      // is drawn as if it began at the segment start.
      if (innerDenom != 0.0F)
      {
        float innerT = ((posBx - posAx) * (posAy - extPosAy) - (posBy - posAy) * (posAx - extPosAx)) / innerDenom;
        // A negative innerT means the cut passes before innerStart, so B is placed on the start
        // mitre line instead.
        if (innerT < 0.0F)
        {
          float edgeX = segStartX;
          float edgeY = segStartY;
          float spokeDenom = (edgeY - extPosAy) * (posBx - posAx) - (edgeX - extPosAx) * (posBy - posAy);
          if (spokeDenom != 0.0F)
          {
            // spokeT runs along the start mitre line, from innerStart at 0 toward segStart at 1.
            float spokeT = ((posBx - posAx) * (posAy - extPosAy) - (posBy - posAy) * (posAx - extPosAx)) / spokeDenom;

            posBx = extPosAx + (edgeX - extPosAx) * spokeT;
            posBy = extPosAy + spokeT * (edgeY - extPosAy);
            startClipFlag = 1;
          }
        } 
        else if (innerT > 1.0F)
        {
          // Past innerEnd, B is placed on the end mitre line, where spokeT runs from segEnd at 0
          // toward innerEnd at 1.
          float edgeX = segEndX;
          float edgeY = segEndY;
          float spokeDenom = (extPosBy - edgeY) * (posBx - posAx) - (extPosBx - edgeX) * (posBy - posAy);
          if (spokeDenom != 0.0F)
          {
            float spokeT = ((posBx - posAx) * (posAy - edgeY) - (posBy - posAy) * (posAx - edgeX)) / spokeDenom;

            posBx = edgeX + (extPosBx - edgeX) * spokeT;
            posBy = edgeY + spokeT * (extPosBy - edgeY);
            startClipFlag = 3;
          }
        }
        else
        {
          // Within the inner edge B lies on it at innerT; for example, innerT 0.5 puts B midway
          // between innerStart and innerEnd.
          posBx = extPosAx + (extPosBx - extPosAx) * innerT;
          posBy = extPosAy + (extPosBy - extPosAy) * innerT;
          startClipFlag = 2;
        }

      }

    }

    // The distance from innerStart to B becomes B's u on the inner wall, matching the base block,
    // where innerStart has u 0 and innerEnd u innerLength, so the wall texture runs on across the
    // cut.
    float startLength = (float)Math.sqrt((posBx - innerStartX) * (posBx - innerStartX) + (posBy - innerStartY) * (posBy - innerStartY));

    // Local vertex number of the start corners: 16, right after the base block.
    int startCornerIndex = vertexFloatIndex / 8;

    // The 8 corners come in pairs matching the base block's faces: bottom at A and B (normal -z),
    // outer wall at A top and bottom, top at A and B (normal +z), and inner wall at B bottom and
    // top.
    if(startClipFlag != 0)
    {
      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (posAx * textureScale);
      vertexData[(vertexFloatIndex++)] = (posAy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = -1F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (posBx * textureScale);
      vertexData[(vertexFloatIndex++)] = (posBy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = -1F;

      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      // u along the outer wall is the distance from segStart, as at base vertices 4 to 7;
      // segLength 5 and startFrac 0.4 give u 2 times textureScale.
      vertexData[(vertexFloatIndex++)] = (segLength * startFrac * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (segLength * startFrac * textureScale);
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      // The top face uses negated planar coordinates, as base vertices 8 to 11 do.
      vertexData[(vertexFloatIndex++)] = (-posAx * textureScale);
      vertexData[(vertexFloatIndex++)] = (-posAy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 1F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (-posBx * textureScale);
      vertexData[(vertexFloatIndex++)] = (-posBy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 1F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (startLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (startLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = 0.0F;
     }

    // Same construction at the end: C lies on the path at endFrac and D is moved onto the inner
    // side. endFrac 1 is the segment end itself, so the base block's end corners are used and no
    // cut is made.
    int endClipFlag = 0;
    float posCx = segStartX + (segEndX - segStartX) * endFrac;
    float posCy = segStartY + (segEndY - segStartY) * endFrac;
    float posDx = posCx + normalX;
    float posDy = posCy + normalY;

    // same cut at endFrac
    if(endFrac != 1.0f)
    {
      float extPosAx = innerStartX;
      float extPosAy = innerStartY;
      float extPosBx = innerEndX + 1.0E-09F;
      float extPosBy = innerEndY + 1.0E-09F;
      // An innerDenom of 0 leaves endClipFlag at 0, so the span is drawn as if it ran to segEnd.
      float innerDenom = (extPosBy - extPosAy) * (posDx - posCx) - (extPosBx - extPosAx) * (posDy - posCy);
      if (innerDenom != 0.0F)
      {
        float innerT = ((posDx - posCx) * (posCy - extPosAy)  - (posDy - posCy) * (posCx - extPosAx)) / innerDenom;
        // The same three outcomes as at the start: 1 on the start mitre line, 3 on the end mitre
        // line, 2 on the inner edge.
        if (innerT < 0.0F)
        {
          float edgeX = segStartX;
          float edgeY = segStartY;
          float spokeDenom = (edgeY - extPosAy) * (posDx - posCx) - (edgeX - extPosAx) * (posDy - posCy);
          if (spokeDenom != 0.0F)
          {
            float spokeT = ((posDx - posCx) * (posCy - extPosAy) - (posDy - posCy) * (posCx - extPosAx)) / spokeDenom;

            posDx = extPosAx + (edgeX - extPosAx) * spokeT;
            posDy = extPosAy + spokeT * (edgeY - extPosAy);

            endClipFlag = 1; 
          }
        } 
        else if (innerT > 1.0F)
        {
          float edgeX = segEndX;
          float edgeY = segEndY;
          float spokeDenom = (extPosBy - edgeY) * (posDx - posCx) - (extPosBx - edgeX) * (posDy - posCy);
          if (spokeDenom != 0.0F)
          {
            float spokeT = ((posDx - posCx) * (posCy - edgeY) - (posDy - posCy) * (posCx - edgeX)) / spokeDenom;

            posDx = edgeX + (extPosBx - edgeX) * spokeT;
            posDy = edgeY + spokeT * (extPosBy - edgeY);

            endClipFlag = 3;
          }
        }
        else {
          posDx = extPosAx + (extPosBx - extPosAx) * innerT;
          posDy = extPosAy + (extPosBy - extPosAy) * innerT;
          endClipFlag = 2;
        }
      }
    }

    float endLength = (float)Math.sqrt((posDx - innerStartX) * (posDx - innerStartX) + (posDy - innerStartY) * (posDy - innerStartY));
    // End corners follow the start corners, so endCornerIndex is 16 when no start corners were
    // written and 24 otherwise; the index cases below depend on this order and on the base block
    // filling 0 to 15.
    int endCornerIndex = vertexFloatIndex / 8;
    if (endClipFlag != 0)
    {
      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (posCx * textureScale);
      vertexData[(vertexFloatIndex++)] = (posCy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = -1F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (posDx * textureScale);
      vertexData[(vertexFloatIndex++)] = (posDy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = -1F;

      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (segLength * endFrac * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (segLength * endFrac * textureScale);
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (-posCx * textureScale);
      vertexData[(vertexFloatIndex++)] = (-posCy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 1F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (-posDx * textureScale);
      vertexData[(vertexFloatIndex++)] = (-posDy * textureScale);
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = 1F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (endLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (endLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = 0.0F;
    }

    // With neither end cut, the span is the whole segment and the base block's faces are used as
    // they stand.
    if ((startClipFlag == 0) && (endClipFlag == 0))
    {
      emitStripIndices(innerCrossed);
    }
    else if (startClipFlag == endClipFlag)
    {
      // Both cuts land on the same boundary, so each face is a quad between the start pair and the
      // end pair: two triangles each for bottom, outer wall, top and inner wall.
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 3);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 6);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 6);
      indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 7);
      indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 6);
      indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 7);
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 7);

      this.triangleCount = (this.triangleCount + 8);
    }
    else if (startClipFlag == 0)
    {
      if (endClipFlag == 1)
      {
        // The end cut meets the start mitre line: bottom and top shrink to the triangle segStart,
        // C, D, the outer wall stays a quad from segStart to C, and no inner wall is left.
        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + 7);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 9);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 5);

        this.triangleCount = (this.triangleCount + 4);
      }
      else if (endClipFlag == 2)
      {
        // The end cut meets the inner edge: quads run from the segment start's base corners (0, 3,
        // 4, 7, 9, 10, 12, 15) to the end corners.
        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + 7);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 9);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 7);
        
        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 7);
        indexData[(indexCursor++)] = (short)(baseVertex + 15);

        this.triangleCount = (this.triangleCount + 8);
      }
      else if (endClipFlag == 3)
      {
        // The end cut meets the end mitre line: bottom and top become pentagons through innerEnd
        // and innerStart, fanned from C; the outer wall is a quad and the inner wall is whole.
        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);

        indexData[(indexCursor++)] = (short)(baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + 7);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 9);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 13);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);
        indexData[(indexCursor++)] = (short)(baseVertex + 15);

        this.triangleCount = (this.triangleCount + 10);
      }
    }
    else if (startClipFlag == 1)
    {
      // The start cut lies on the start mitre line, so bottom and top run A, C, D, innerStart, B.
      // With the end cut on the inner edge that is three triangles each, plus quads for the outer
      // wall and for the inner wall from innerStart to D.
      if (endClipFlag == 2)
      {
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 7);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 7);
        indexData[(indexCursor++)] = (short)(baseVertex + 15);

        this.triangleCount = (this.triangleCount + 10);
      }
      else if (endClipFlag == 3)
      {
        // With the end cut on the end mitre line, bottom and top also pass innerEnd, four
        // triangles each, and the inner wall is whole.
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 13);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);
        indexData[(indexCursor++)] = (short)(baseVertex + 15);

        this.triangleCount = (this.triangleCount + 12);
      }
      else if (endClipFlag == 0)
      {
        // With no end cut, bottom and top run from A through segEnd, innerEnd and innerStart to B;
        // the outer wall runs from A to segEnd and the inner wall is whole.
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 3);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 6);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 6);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 8);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 8);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);

        indexData[(indexCursor++)] = (short)(baseVertex + 8);
        indexData[(indexCursor++)] = (short)(baseVertex + 10);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 13);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);

        indexData[(indexCursor++)] = (short)(baseVertex + 12);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);
        indexData[(indexCursor++)] = (short)(baseVertex + 15);

        this.triangleCount = (this.triangleCount + 10);
      }

    }
    else if (startClipFlag == 2)
    {
      if (endClipFlag == 3)
      {
        // The start cut is on the inner edge and the end cut on the end mitre line: bottom and top
        // run A, C, D, innerEnd, B, and the inner wall runs from B to innerEnd.
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 3);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + startCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);

        indexData[(indexCursor++)] = (short)(baseVertex + endCornerIndex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);
        indexData[(indexCursor++)] = (short)(endCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + 13);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 7);

        this.triangleCount = (this.triangleCount + 10);
      }
      else if (endClipFlag == 0)
      {
        // The start cut is on the inner edge with no end cut: bottom and top are quads A, segEnd,
        // innerEnd, B, and the inner wall runs from B to innerEnd.
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
        indexData[(indexCursor++)] = (short)(baseVertex + 2);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 6);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
        indexData[(indexCursor++)] = (short)(baseVertex + 6);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 3);

        indexData[(indexCursor++)] = (short)(baseVertex + 8);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 4);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

        indexData[(indexCursor++)] = (short)(baseVertex + 8);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + 11);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + 13);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);

        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 6);
        indexData[(indexCursor++)] = (short)(baseVertex + 14);
        indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 7);

        this.triangleCount = (this.triangleCount + 8);
      }

    }
    else if ((startClipFlag == 3) &&
      (endClipFlag == 0)) {

      // The start cut is on the end mitre line: only the triangle A, segEnd, B remains on bottom
      // and top, plus the outer wall from A, with no inner wall. Any flag pair not matched by
      // these branches adds no band triangles.
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + 1);
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 1);

      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);

      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 3);

      indexData[(indexCursor++)] = (short)(baseVertex + 8);
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 4);
      indexData[(indexCursor++)] = (short)(startCornerIndex + baseVertex + 5);

      this.triangleCount = (this.triangleCount + 4);
    }

    // side face along the start cut
    if (startClipFlag != 0)
    {
      // This closes the band at the start cut with a wall from A to B, 0 to wallHeight high.
      // Its normal (normalY, -normalX) equals minus the segment direction, so it faces back toward
      // segStart.
      int bottomStartVertex = vertexFloatIndex / 8;
      // The side wall's v runs across the cut from A at 0 to B at bottomStartLength, and its u
      // runs down the height, so its texture is turned a quarter against the band walls.
      float bottomStartLength = (float)Math.sqrt((posBx - posAx) * (posBx - posAx) + (posBy - posAy) * (posBy - posAy));

      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (bottomStartLength * textureScale);
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posBx;
      vertexData[(vertexFloatIndex++)] = posBy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (bottomStartLength * textureScale);
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posAx;
      vertexData[(vertexFloatIndex++)] = posAy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = normalY;
      vertexData[(vertexFloatIndex++)] = (-normalX);
      vertexData[(vertexFloatIndex++)] = 0.0F;

      indexData[(indexCursor++)] = (short)(bottomStartVertex + 0 + baseVertex);
      indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 2);

      indexData[(indexCursor++)] = (short)(bottomStartVertex + 0 + baseVertex);
      indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 3);

      this.triangleCount = (this.triangleCount + 2);

      // A start cut on the start mitre line leaves a gap from B to the inner corner, so a further
      // wall runs along that line: to D when the end cut is also on it, otherwise to innerStart.
      if (startClipFlag == 1)
      {
        if (endClipFlag == 1)
        {
          vertexData[(vertexFloatIndex++)] = posDx;
          vertexData[(vertexFloatIndex++)] = posDy;
        }
        else
        {
          vertexData[(vertexFloatIndex++)] = innerStartX;
          vertexData[(vertexFloatIndex++)] = innerStartY;
        }

        // The far point's x and y were just written, so they are read back from vertexData to
        // measure it; v continues from bottomStartLength by that stretch, e.g. 0.6 plus 0.4 gives
        // 1.0.
        float endStretchX = vertexData[(vertexFloatIndex - 2)] - posBx;
        float endStretchY = vertexData[(vertexFloatIndex - 1)] - posBy;
        float cornerLength = (float)Math.sqrt(endStretchX * endStretchX + endStretchY * endStretchY);
        vertexData[(vertexFloatIndex++)] = wallHeight;
        vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
        vertexData[(vertexFloatIndex++)] = ((bottomStartLength + cornerLength) * textureScale);
        vertexData[(vertexFloatIndex++)] = normalX;
        vertexData[(vertexFloatIndex++)] = normalY;
        vertexData[(vertexFloatIndex++)] = 0.0F;

        if (endClipFlag == 1)
        {
          vertexData[(vertexFloatIndex++)] = posDx;
          vertexData[(vertexFloatIndex++)] = posDy;
        }
        else
        {
          vertexData[(vertexFloatIndex++)] = innerStartX;
          vertexData[(vertexFloatIndex++)] = innerStartY;
        }

        vertexData[(vertexFloatIndex++)] = 0.0F;
        vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
        vertexData[(vertexFloatIndex++)] = ((cornerLength + bottomStartLength) * textureScale);
        vertexData[(vertexFloatIndex++)] = normalX;
        vertexData[(vertexFloatIndex++)] = normalY;
        vertexData[(vertexFloatIndex++)] = 0.0F;

        // Quad from B bottom, the far point's bottom and top, and B top, using vertices 1, 2, 4
        // and 5 of this side group.
        indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 2);

        indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + bottomStartVertex + 5);
        indexData[(indexCursor++)] = (short)(bottomStartVertex + baseVertex + 4);

        this.triangleCount = (this.triangleCount + 2);
      }
    }

    // side face along the end cut
    if (endClipFlag != 0)
    {
      // The end side wall mirrors the start one with normal (-normalY, normalX), the segment
      // direction, so it faces toward segEnd; for a segment along +x that normal is (1, 0).
      int topEndVertex = vertexFloatIndex / 8;
      float topEndLength = (float)Math.sqrt((posDx - posCx) * (posDx - posCx) + (posDy - posCy) * (posDy - posCy));

      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = wallHeight;
      vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
      vertexData[(vertexFloatIndex++)] = (topEndLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posDx;
      vertexData[(vertexFloatIndex++)] = posDy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (topEndLength * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      vertexData[(vertexFloatIndex++)] = posCx;
      vertexData[(vertexFloatIndex++)] = posCy;
      vertexData[(vertexFloatIndex++)] = 0.0F;
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
      vertexData[(vertexFloatIndex++)] = (-normalY);
      vertexData[(vertexFloatIndex++)] = normalX;
      vertexData[(vertexFloatIndex++)] = 0.0F;

      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 2);

      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 3);

      this.triangleCount = (this.triangleCount + 2);

      // An end cut on the end mitre line gets a second wall from D along that line: to B when the
      // start cut is on it too, otherwise to innerEnd.
      if (endClipFlag == 3)
      {
        if (startClipFlag == 3)
        {
          vertexData[(vertexFloatIndex++)] = posBx;
          vertexData[(vertexFloatIndex++)] = posBy;
        }
        else
        {
          vertexData[(vertexFloatIndex++)] = innerEndX;
          vertexData[(vertexFloatIndex++)] = innerEndY;
        }

        float endStretchX = vertexData[(vertexFloatIndex - 2)] - posDx;
        float endStretchY = vertexData[(vertexFloatIndex - 1)] - posDy;
        float endInnerLength = (float)Math.sqrt(endStretchX * endStretchX + endStretchY * endStretchY);
        vertexData[(vertexFloatIndex++)] = 0.0F;
        vertexData[(vertexFloatIndex++)] = (0.0F * textureScale);
        vertexData[(vertexFloatIndex++)] = ((topEndLength + endInnerLength) * textureScale);
        vertexData[(vertexFloatIndex++)] = normalX;
        vertexData[(vertexFloatIndex++)] = normalY;
        vertexData[(vertexFloatIndex++)] = 0.0F;
        if (startClipFlag == 3)
        {
          vertexData[(vertexFloatIndex++)] = posBx;
          vertexData[(vertexFloatIndex++)] = posBy;
        }
        else
        {
          vertexData[(vertexFloatIndex++)] = innerEndX;
          vertexData[(vertexFloatIndex++)] = innerEndY;
        }

        vertexData[(vertexFloatIndex++)] = wallHeight;
        vertexData[(vertexFloatIndex++)] = (wallHeight * textureScale);
        vertexData[(vertexFloatIndex++)] = ((endInnerLength + topEndLength) * textureScale);
        vertexData[(vertexFloatIndex++)] = normalX;
        vertexData[(vertexFloatIndex++)] = normalY;
        vertexData[(vertexFloatIndex++)] = 0.0F;

        // Quad from D top, D bottom, the far point's bottom and top, using vertices 1, 2, 4 and 5
        // of this side group.
        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 4);
        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 2);

        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 1);
        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 5);
        indexData[(indexCursor++)] = (short)(baseVertex + topEndVertex + 4);

        this.triangleCount = (this.triangleCount + 2);
      }
    }
  }

  /**
   * Indexes the current segment's 16-vertex base block with two triangles per face. When the mitre
   * lines cross, the inner corners coincide: bottom and top become the single triangles (0,1,2)
   * and (8,9,10), the outer wall stays a quad and the inner wall is skipped, giving 4 triangles
   * instead of 8.
   */
  private void emitStripIndices(boolean innerCrossed)
  {
    if (innerCrossed)
    {
      indexData[(indexCursor++)] = (short)(baseVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + 2);

      indexData[(indexCursor++)] = (short)(baseVertex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);

      indexData[(indexCursor++)] = (short)(baseVertex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);
      indexData[(indexCursor++)] = (short)(baseVertex + 7);

      indexData[(indexCursor++)] = (short)(baseVertex + 8);
      indexData[(indexCursor++)] = (short)(baseVertex + 9);
      indexData[(indexCursor++)] = (short)(baseVertex + 10);

      this.triangleCount = (this.triangleCount + 4);
    }
    else
    {
      indexData[(indexCursor++)] = (short)(baseVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + 1);
      indexData[(indexCursor++)] = (short)(baseVertex + 2);

      indexData[(indexCursor++)] = (short)(baseVertex + 0);
      indexData[(indexCursor++)] = (short)(baseVertex + 2);
      indexData[(indexCursor++)] = (short)(baseVertex + 3);

      indexData[(indexCursor++)] = (short)(baseVertex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + 5);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);

      indexData[(indexCursor++)] = (short)(baseVertex + 4);
      indexData[(indexCursor++)] = (short)(baseVertex + 6);
      indexData[(indexCursor++)] = (short)(baseVertex + 7);

      indexData[(indexCursor++)] = (short)(baseVertex + 8);
      indexData[(indexCursor++)] = (short)(baseVertex + 9);
      indexData[(indexCursor++)] = (short)(baseVertex + 10);

      indexData[(indexCursor++)] = (short)(baseVertex + 8);
      indexData[(indexCursor++)] = (short)(baseVertex + 10);
      indexData[(indexCursor++)] = (short)(baseVertex + 11);

      indexData[(indexCursor++)] = (short)(baseVertex + 12);
      indexData[(indexCursor++)] = (short)(baseVertex + 13);
      indexData[(indexCursor++)] = (short)(baseVertex + 14);

      indexData[(indexCursor++)] = (short)(baseVertex + 12);
      indexData[(indexCursor++)] = (short)(baseVertex + 14);
      indexData[(indexCursor++)] = (short)(baseVertex + 15);

      this.triangleCount = (this.triangleCount + 8);
    }
  }

  /**
   * Recomputes the trail's geometry into the node's vertex and index buffers. The first call
   * measures the segments and allocates; each call while dirty rescales the weights, lays the
   * piece boundaries around the loop from phase, then for each segment with visible geometry
   * builds the mitred base block and emits either the whole segment or its fixed spans. It leaves
   * both buffers rewound to 0 and flagged as changed.
   */
  protected final void rebuild()
  {
    if (!this.built)
    {
      // Segment i runs from point i-1 to point i, wrapping at i = 0; points (0,0), (3,0), (3,4)
      // give lengths 5, 3, 4 and a totalLength of 12.
      for (int i = 0; i < this.pointCount; ++i)
      {
        int j = i - 1;
        if (i == 0) {
          j = this.pointCount - 1;
        }
        float prevX = this.pointX[j];
        float prevY = this.pointY[j];
        float curX = this.pointX[i];
        float curY = this.pointY[i];
        float dx = (curX - prevX);
        float dy = (curY - prevY);
        float length = (float)Math.sqrt(dy * dy + dx * dx);
        segmentLengths[i] = length;

        totalLength = length + totalLength;
      }

      // Both buffers are sized from points plus pieces, using the counts at this first call.
      allocInterleavedBuffer((this.pointCount + this.pieceCount) * 32);
      allocIndexBuffer((this.pointCount + this.pieceCount) * 16 * 3);
      this.built = true;
    }

    if (this.dirty)
    {
      // With no pieces, or a tailRatio of 0, the trail is collapsed and every segment is drawn
      // whole.
      if ((this.pieceCount != 0) && (this.tailRatio != 0.0F))
      {
        this.collapsed = false;
        // scale the piece weights so that they span the whole path
        if (this.totalWeight > 0.0F)
        {
          if (this.tailRatio != 1.0F)
          {
            float fixedSum = 0.0F;
            float freeSum = 0.0F;

            for (int i = 0; i < this.pieceCount; ++i) {
              if (this.fixedFlags[i])
                fixedSum += this.weights[i];
              else {
                freeSum += this.weights[i];
              }
            }
            // freeScale = r*F / (F + S - S*r) leaves the free pieces with r times their usual
            // share of the loop. With fixed sum F 1, free sum S 1 and r 0.5, freeScale is 1/3 and
            // scaledSum 4/3; with totalLength 12, lengthScale is 9, so the fixed piece spans 9 and
            // the free one 3.
            float freeScale = this.tailRatio * fixedSum / (fixedSum + freeSum - freeSum * this.tailRatio);
            float scaledSum = 0.0F;

            for (int j = 0; j < this.pieceCount; ++j) {
              if (this.fixedFlags[j])
                scaledSum += this.weights[j];
              else {
                scaledSum += this.weights[j] * freeScale;
              }
            }

            float lengthScale = this.totalLength / scaledSum;

            for (int k = 0; k < this.pieceCount; ++k) {
              if (this.fixedFlags[k])
                this.scaledWeights[k] = (this.weights[k] * lengthScale);
              else {
                this.scaledWeights[k] = (this.weights[k] * freeScale * lengthScale);
              }
            }

            this.phaseOffset = 0.0F;
          }
          else
          {
            // A ratio of 1 needs no share change: the weights are only scaled to sum to
            // totalLength, so weights 1 and 3 on a loop of 12 become 3 and 9.
            float lengthScale = this.totalLength / this.totalWeight;

            for (int j = 0; j < this.pieceCount; ++j)
            {
              this.scaledWeights[j] = (this.weights[j] * lengthScale);
            }
            this.phaseOffset = 0.0F;
          }
        }

        // Clear the per-segment layout before the pieces are laid out again.
        for (int i = 0; i < this.pointCount; ++i)
        {
          this.segmentStart[i] = -1;
          this.segmentPieces[i] = 0;
        }

        // find the segment holding the current phase, then lay the pieces along the path from there
        boolean found = false;

        int segment = 0;
        float segmentOffset = 0.0F;
        // cursor is the first boundary in path length; phase 0.25 on a totalLength of 12 puts it
        // at 3.
        float shifted = this.phase + this.phaseOffset;
        float cursor = (shifted - (float)Math.floor(shifted)) * this.totalLength;
        // Walk segments from 0 until one holds cursor; with lengths 5, 3, 4 and cursor 3 that is
        // segment 0 at segmentOffset 0.
        while (!found)
        {
          float length = this.segmentLengths[segment];
          if ((cursor >= segmentOffset) && (cursor < segmentOffset + length))
            found = true;
          else {
            segmentOffset += length;
            if (++segment >= this.pointCount) {
              segment -= this.pointCount;
            }
          }
        }
        // Walks the pieces in order and records where each one ends. fractions[k] is the fraction
        // along its segment where piece k ends and piece k+1 begins. segmentPieces counts those
        // boundaries per segment, and segmentStart is the piece covering a segment's start. The
        // extra pass with piece == pieceCount wraps once past totalLength, so segments after the
        // last boundary still get a start piece.
        for (int piece = 0; piece <= this.pieceCount; ++piece)
        {
          // Example with lengths 5, 3, 4, cursor 3 and scaled weights 3 and 9: piece 0 sets
          // fractions[1] = 0.6 in segment 0, piece 1 sets fractions[0] = 1/3 in segment 1, and the
          // final pass gives segment 2 start piece 1. So segment 0 is piece 1 then piece 0,
          // segment 1 is piece 0 then piece 1, and segment 2 is all piece 1.
          int prevPiece = piece - 1;
          if (prevPiece < 0) {
            prevPiece += this.pieceCount;
          }
          // Advance past the segments the cursor has left; a segment passed with no start piece
          // yet lies wholly inside prevPiece. segmentOffset keeps growing past totalLength as the
          // walk wraps, so it stays comparable with cursor.
          while (cursor > this.segmentLengths[segment] + segmentOffset) {
            if (this.segmentStart[segment] == -1) {
              this.segmentStart[segment] = prevPiece;
            }
            segmentOffset += this.segmentLengths[segment];
            if (++segment >= this.pointCount) {
              segment = 0;
            }
          }
          if (piece == this.pieceCount)
          {
            if (this.segmentStart[segment] == -1)
              this.segmentStart[segment] = prevPiece;
          }
          else
          {
            float fraction = (cursor - segmentOffset) / this.segmentLengths[segment];
            // When the walk wraps back to a segment it has already visited, a boundary lying
            // before that segment's first recorded boundary makes the earlier piece the one
            // covering the segment start.
            if ((this.segmentStart[segment] == -1) || (fraction < this.fractions[this.segmentStart[segment]])) {
              this.segmentStart[segment] = prevPiece;
            }
            this.fractions[prevPiece] = fraction;
            ++this.segmentPieces[segment];

            // Step to the next boundary by this piece's scaled length.
            cursor += this.scaledWeights[piece];
          }
        }
      }
      else
      {
        this.collapsed = true;
      }

      // Per-segment geometry pass: each block lands in the buffers at baseVertex, which then grows
      // by that block's vertex count.
      this.triangleCount = 0;

      this.baseVertex = 0;

      for (int point = 0; point < this.pointCount; ++point)
      {
        // Skip a segment with no boundary whose covering piece is not fixed; it lies inside a
        // hidden piece. collapsed is tested first, so segmentStart is never read when no layout
        // ran.
        if ((!this.collapsed) && (this.segmentPieces[point] == 0) && (!this.fixedFlags[this.segmentStart[point]]))
          continue;
        // Neighbour indices wrap around the loop: the segment runs from point-1 to point, point-2
        // starts the previous segment, and point+1 ends the next one.
        int pointIndexBeforeStart = point - 2;
        if (pointIndexBeforeStart < 0) {
          pointIndexBeforeStart += this.pointCount;
        }
        int pointIndexEnd = point + 1;
        if (point == this.pointCount - 1) {
          pointIndexEnd = 0;
        }
        int pointIndexStart = point - 1;
        if (point == 0) {
          pointIndexStart = this.pointCount - 1;
        }
        this.segStartX = this.pointX[pointIndexStart];
        this.segStartY = this.pointY[pointIndexStart];
        this.segEndX = this.pointX[point];
        this.segEndY = this.pointY[point];
        this.segDirX = (this.segEndX - this.segStartX);
        this.segDirY = (this.segEndY - this.segStartY);
        this.segLength = this.segmentLengths[point];
        // Unit normal pointing right of travel; the inner edge is the path shifted halfWidth along
        // it.
        this.normalX = (this.segDirY / this.segLength);
        this.normalY = (-this.segDirX / this.segLength);
        this.innerStartX = (this.segStartX + this.normalX * this.halfWidth);
        this.innerStartY = (this.segStartY + this.normalY * this.halfWidth);
        this.innerEndX = (this.segEndX + this.normalX * this.halfWidth);
        this.innerEndY = (this.segEndY + this.normalY * this.halfWidth);
        float offsetStartX = this.innerStartX;
        float offsetStartY = this.innerStartY;
        float offsetEndX = this.innerEndX;
        float offsetEndY = this.innerEndY;

        // miter the inner edge against the bisector at the start point
        float ux = this.segDirX / this.segLength;
        float uy = this.segDirY / this.segLength;
        float prevEdgeDirX = this.pointX[pointIndexBeforeStart] - this.segStartX;
        float prevEdgeDirY = this.pointY[pointIndexBeforeStart] - this.segStartY;
        float prevEdgeLength = this.segmentLengths[pointIndexStart];
        float r0x = this.segStartX;
        float r0y = this.segStartY;
        // r0 to r1 is the bisector of the corner at segStart, the average of the unit direction
        // forward and the unit direction back along the previous segment. Where the inner edge
        // line meets it becomes innerStart. For example, a segment leaving (0,0) along +x after
        // one arriving from (0,1) has bisector (0.5, 0.5) and inner line y = -1, giving innerStart
        // (-1, -1). Collinear points cancel the two directions, so det is 0 and the plain offset
        // is kept.
        float r1x = (ux + prevEdgeDirX / prevEdgeLength) / 2.0F + this.segStartX;
        float r1y = (prevEdgeDirY / prevEdgeLength + uy) / 2.0F + this.segStartY;
        float det = (r1y - r0y) * (offsetEndX - offsetStartX) - (r1x - r0x) * (offsetEndY - offsetStartY);
        float t0;
        if (det != 0.0F) {
          t0 = ((r1x - r0x) * (offsetStartY - r0y) - (r1y - r0y) * (offsetStartX - r0x)) / det;

          this.innerStartX = ((offsetEndX - offsetStartX) * t0 + offsetStartX);
          this.innerStartY = (t0 * (offsetEndY - offsetStartY) + offsetStartY);
        }

        // and against the bisector at the end point
        ux = -this.segDirX / this.segLength;
        uy = -this.segDirY / this.segLength;

        // The same at segEnd, using the backward unit direction and the next segment's direction,
        // gives innerEnd.
        float nextEdgeDirX = this.pointX[pointIndexEnd] - this.segEndX;
        float nextEdgeDirY = this.pointY[pointIndexEnd] - this.segEndY;
        float nextEdgeLength = this.segmentLengths[pointIndexEnd];
        r0x = this.segEndX;
        r0y = this.segEndY;
        r1x = (ux + nextEdgeDirX / nextEdgeLength) / 2.0F + this.segEndX;
        r1y = (nextEdgeDirY / nextEdgeLength + uy) / 2.0F + this.segEndY;
        float endDet = (r1y - r0y) * (offsetEndX - offsetStartX) - (r1x - r0x) * (offsetEndY - offsetStartY);
        if (endDet != 0.0F) {
          t0 = ((r1x - r0x) * (offsetStartY - r0y) - (r1y - r0y) * (offsetStartX - r0x)) / endDet;

          this.innerEndX = ((offsetEndX - offsetStartX) * t0 + offsetStartX);
          this.innerEndY = (t0 * (offsetEndY - offsetStartY) + offsetStartY);
        }

        // the two mitre edges cross: collapse the inner edge to their crossing point
        boolean innerCrossed = false;
        r0x = this.segStartX;
        r0y = this.segStartY;
        r1x = this.innerStartX;
        r1y = this.innerStartY;
        float s0x = this.segEndX;
        float s0y = this.segEndY;
        float s1x = this.innerEndX;
        float s1y = this.innerEndY;

        // crossing is the position along segStart to innerStart where that line meets segEnd to
        // innerEnd; strictly between 0 and 1, the band turns into a triangle with one inner point.
        float denom = (s1y - s0y) * (r1x - r0x) - (s1x - s0x) * (r1y - r0y);
        if (denom != 0.0F) {
          float crossing = ((s1x - s0x) * (r0y - s0y) - (s1y - s0y) * (r0x - s0x)) / denom;

          if ((crossing > 0.0F) && (crossing < 1.0F)) {
            innerCrossed = true;

            this.innerStartX = (this.innerEndX = r0x + crossing * (r1x - r0x));
            this.innerStartY = (this.innerEndY = r0y + crossing * (r1y - r0y));
          }
        }

        // segDirX/Y now describe the inner edge; innerLength is its length, 0 when crossed, and
        // becomes innerEnd's u on the inner wall.
        this.segDirX = (this.innerEndX - this.innerStartX);
        this.segDirY = (this.innerEndY - this.innerStartY);
        this.innerLength = (float)Math.sqrt(this.segDirX * this.segDirX + this.segDirY * this.segDirY);

        // Each segment restarts its local block at vertex 0; the indices add baseVertex.
        this.vertexFloatIndex = 0;
        // The base block is 16 vertices of 8 floats each (position, uv, normal). 0..3 are the
        // bottom at z 0, 4..7 the outer wall on the path line, 8..11 the top at z =
        // wallHeight, and 12..15 the inner wall.
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        // Bottom and top take planar u,v from x,y times textureScale, negated on the top.
        this.vertexData[(this.vertexFloatIndex++)] = (this.segStartX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.segStartY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = -1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segEndY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (this.segEndX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.segEndY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = -1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerEndX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerEndY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = -1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerStartX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerStartY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = -1F;

        // wallHeight sets both the wall height in z and the wall's v range.
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalX);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalY);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segEndY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (this.segLength * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalX);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalY);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segEndY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (this.segLength * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.wallHeight * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalX);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalY);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.wallHeight * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalX);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.normalY);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segEndY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (-this.segEndX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.segEndY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.segStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.segStartY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (-this.segStartX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.segStartY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (-this.innerStartX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.innerStartY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (-this.innerEndX * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (-this.innerEndY * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = 1F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = this.normalX;
        this.vertexData[(this.vertexFloatIndex++)] = this.normalY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerLength * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = this.normalX;
        this.vertexData[(this.vertexFloatIndex++)] = this.normalY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerEndY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (this.innerLength * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.wallHeight * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = this.normalX;
        this.vertexData[(this.vertexFloatIndex++)] = this.normalY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartX;
        this.vertexData[(this.vertexFloatIndex++)] = this.innerStartY;
        this.vertexData[(this.vertexFloatIndex++)] = this.wallHeight;
        this.vertexData[(this.vertexFloatIndex++)] = (0.0F * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = (this.wallHeight * this.textureScale);
        this.vertexData[(this.vertexFloatIndex++)] = this.normalX;
        this.vertexData[(this.vertexFloatIndex++)] = this.normalY;
        this.vertexData[(this.vertexFloatIndex++)] = 0.0F;

        this.indexCursor = 0;
        // Draw the whole segment when collapsed, or when no boundary falls in it and its covering
        // piece is fixed; collapsed is tested first, so segmentStart is not read without a layout.
        if ((this.collapsed) || ((this.segmentPieces[point] == 0) && (this.fixedFlags[this.segmentStart[point]])))
        {
          emitStripIndices(innerCrossed);
        }
        else
        {
          // Otherwise walk the segment's segmentPieces+1 spans from its start piece, each ending
          // at that piece's fraction and the last at 1, and build only the fixed pieces; in the
          // example above, segment 0 spans piece 1 from 0 to 0.6 and piece 0 from 0.6 to 1.
          int firstPiece = this.segmentStart[point];
          float pieceStart = 0.0F;
          int pieceIndex = 0;
          while (pieceIndex <= this.segmentPieces[point])
          {
            int weightIndex = firstPiece + pieceIndex;
            if (weightIndex >= this.pieceCount) {
              weightIndex -= this.pieceCount;
            }
            // The last piece in a segment runs to the segment end, and the piece number wraps past
            // pieceCount.
            float pieceEnd = pieceIndex == this.segmentPieces[point] ? 1.0F : this.fractions[weightIndex];

            if (this.fixedFlags[weightIndex])
            {
              buildSegment(pieceStart, pieceEnd, innerCrossed);
            }
            ++pieceIndex;
            pieceStart = pieceEnd;
          }
        }

        // A segment that produced no indices uploads nothing and leaves baseVertex unchanged.
        if (this.indexCursor <= 0)
          continue;
        // This segment's indices already include the old baseVertex; advancing it here places the
        // next segment's block after this one, as both buffers are appended in order.
        this.baseVertex += this.vertexFloatIndex / 8;
        Native.put(this.vertexBuffer, this.vertexData, this.vertexFloatIndex);
        this.indexBuffer.put(this.indexData, 0, this.indexCursor);
        // Track the largest per-segment float and index counts seen by any trail.
        if (this.vertexFloatIndex > maxVertexFloatCount) {
          maxVertexFloatCount = this.vertexFloatIndex;
        }
        if (this.indexCursor > maxIndexCountPerFrame) {
          maxIndexCountPerFrame = this.indexCursor;
        }

      }

      // Record the peak totals, then rewind both buffers so that drawing reads from the start, and
      // flag them as changed.
      int vertexCount = this.vertexBuffer.position() / 8;
      int indexPosition = this.indexBuffer.position();
      if (vertexCount > maxVertexCount) {
        maxVertexCount = vertexCount;
      }
      if (indexPosition > maxBufferIndexPos) {
        maxBufferIndexPos = indexPosition;
      }
      ((Buffer) this.vertexBuffer).position(0);
      ((Buffer) this.indexBuffer).position(0);
      this.vertexDirty = true;
      this.indexDirty = true;
    }
  }

  /**
   * Appends a piece; calls beyond 60 pieces are ignored. The weight joins totalWeight, and the
   * fixed flag decides whether the piece is built.
   */
  public final void addPiece(float weight, boolean fixed)
  {
    if (this.pieceCount < 60) {
      this.weights[this.pieceCount] = weight;
      this.fixedFlags[this.pieceCount] = fixed;
      this.pieceCount += 1;
      this.totalWeight += weight;
      this.dirty = true;
    }
  }

  /**
   * group is stored and passed to bindTexture on every draw.
   */
  public RibbonTrail(int wallTexture)
  {
    // dirty starts true, so the first draw builds geometry; width, wall height and texture scale
    // all start at 1.
    this.vertexMultiBuffered = true;
    this.indexMultiBuffered = true;
    this.halfWidth = 1.0F;
    this.wallHeight = 1.0F;
    this.textureScale = 1.0F;
    this.dirty = true;

    this.wallTexture = wallTexture;
  }

  /**
   * Rebuilds when dirty and draws the node's triangles with the wall texture unless stopped; the
   * children are drawn either way, between bindState and unbindState.
   */
  @Override
  public final void draw(GlRenderer renderer)
  {
    bindState(renderer);

    if (!this.stopped)
    {
      rebuild();
      // Cleared after rebuild, so later draws reuse the buffers until a setter marks the trail
      // dirty again.
      this.dirty = false;
      if (this.triangleCount > 0) {
        bindTexturedVertices(renderer);
        renderer.bindTexture(wallTexture);
        // Three indices per triangle, starting at index 0.
        drawIndices(renderer, GL11.GL_TRIANGLES, this.triangleCount * 3, 0);
      }
    }

    drawChildren(renderer);

    unbindState(renderer);
  }

  /**
   * Appends a loop point; beyond 60 the call is ignored. Segment lengths are measured only on the
   * first rebuild, so points belong before the first draw.
   */
  public final void addPoint(float x, float y)
  {
    if (this.pointCount < 60) {
      this.pointX[this.pointCount] = x;
      this.pointY[this.pointCount] = y;
      this.pointCount += 1;
      this.dirty = true;
    }
  }

  /**
   * Keeps only the fractional part, so 2.25 becomes 0.25 and -0.25 becomes 0.75. A collapsed trail
   * draws every segment whole, so its geometry does not depend on phase and dirty is left alone.
   */
  public final void setPhase(float phase)
  {
    this.phase = phase;
    this.phase -= (float)Math.floor(this.phase);
    if (!this.collapsed)
      this.dirty = true;
  }

  /**
   * Any ratio marks the trail dirty; 0 collapses it on the next rebuild and 1 keeps the plain
   * weight proportions.
   */
  public final void setTailRatio(float ratio)
  {
    this.tailRatio = ratio;
    this.dirty = true;
  }

  /**
   * Nothing shown here clears stopped once it is set.
   */
  public void stop()
  {
    this.stopped = true;
  }

  /**
   * Restores the inner edge offset to 1 and forces a rebuild.
   */
  public final void resetHalfWidth()
  {
    this.halfWidth = 1.0F;
    this.dirty = true;
  }

  /**
   * Walls become 4 high, which also stretches the wall v range to 4.
   */
  public final void setTallWalls()
  {
    this.wallHeight = 4.0F;
    this.dirty = true;
  }

  /**
   * All texture coordinates shrink to a tenth, so the texture repeats every 10 units instead of
   * every 1.
   */
  public final void setNarrowScale()
  {
    this.textureScale = 0.1F;
    this.dirty = true;
  }

  /**
   * Sums the loop's segment lengths, closing segment included, on each call, as the first rebuild
   * does for totalLength; a square of four points with side 2 gives 8, and a single point gives 0.
   */
  public final float getPathLength()
  {
    float length = 0.0F;
    for (int i = 0; i < this.pointCount; ++i)
    {
      int j = i - 1;
      if (i == 0) {
        j = this.pointCount - 1;
      }
      float prevX = this.pointX[j];
      float prevY = this.pointY[j];
      float curX = this.pointX[i];
      float curY = this.pointY[i];
      float dx = (curX - prevX);
      float dy = (curY - prevY);
      length += (float)Math.sqrt(dy * dy + dx * dx);
    }
    return length;
  }

}
