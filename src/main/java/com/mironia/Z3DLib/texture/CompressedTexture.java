/*
 * Reads a DDS header and its block-compressed mip levels from an Android raw resource into one
 * heap buffer per level, then passes those buffers to glCompressedTexImage2D. load fills in the
 * format, size, level count and buffers, and sets loaded only when every check passes. upload
 * returns 0 until that has happened, and release clears both the buffers and the flag. upload can
 * drop the largest levels, so the GL level numbers it uses can be lower than the mipData indices.
 */
package com.mironia.Z3DLib.texture;

import android.content.Context;
import android.opengl.GLES11Ext;

import com.mironia.Z3DLib.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads a block-compressed DDS raw resource into per-level buffers and uploads them. load must
 * succeed before upload does anything, and release drops what it loaded.
 */
public final class CompressedTexture
{
  private static final ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
  private int internalFormat;
  private int height;
  private int width;
  private int mipCount;
  /**
   * One buffer per level, with index 0 the full-size image. Each buffer is sized to exactly that
   * level's compressed bytes.
   */
  private ByteBuffer[] mipData;
  /**
   * Set only at the end of a successful load. upload checks it, so a texture that failed to load
   * or was released uploads nothing.
   */
  private boolean loaded = false;
  private Context context;
  private int resourceId;

  public CompressedTexture(Context context, int id)
  {
    this.context = context;
    this.resourceId = id;
  }

  // Compares a little-endian four-character code with the given four-letter string
  private static boolean matchesFourCC(int fourCC, String format)
  {
    return (format.codePointAt(0) | format.codePointAt(1) << 8 | format.codePointAt(2) << 16 | format.codePointAt(3) << 24) == fourCC;
  }

  /**
   * Uploads only the levels whose width and height are both strictly below maxDimension, and skip
   * also drops the first level whatever its size. GL levels are counted over the uploaded levels
   * only. For a 256x256 texture with maxDimension 256, the full-size data is not sent and the
   * 128x128 data becomes GL level 0. Returns the sum of the uploaded buffer sizes.
   */
  public final int upload(GL10 gl, int textureId, int maxDimension, boolean skip)
  {
    int totalBytes = 0;

    if (!this.loaded) return 0;
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    int level = 0; int levelWidth = this.width; int levelHeight = this.height; int skipRemaining = skip ? 1 : 0;
    for (int i = 0; i < this.mipCount; i++) {
      // True only on the first pass when skip is set, because the counter starts at 1 or 0 and is
      // negative from then on.
      boolean skipThis = skipRemaining-- > 0;
      if ((!skipThis) && (levelWidth < maxDimension) && (levelHeight < maxDimension)) {
        gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, level, this.internalFormat, levelWidth, levelHeight, 0, this.mipData[i].capacity(), this.mipData[i]);
        totalBytes += this.mipData[i].capacity();
        level++;

        int error = gl.glGetError();
        if (error != 0) Log.message("GL Error: " + error);
      }
      // Halving stops at 1, in the same way load sized the levels, so each size matches its
      // buffer.
      if (levelWidth > 1) levelWidth /= 2; if (levelHeight > 1) levelHeight /= 2;
    }

    return totalBytes;
  }

  /**
   * Returns false for a file shorter than 128 bytes, a wrong magic, rejected header flags, an
   * unknown format, or a level chain that does not reach 1. The finally block closes the stream on
   * every one of these paths.
   */
  public final boolean load()
  {
    ByteBuffer buffer = ByteBuffer.allocate(128);
    buffer.order(littleEndian);
    DataInputStream stream = new DataInputStream(this.context.getResources().openRawResource(this.resourceId));
    try
    {
      try
      {
        stream.readFully(buffer.array()); } catch (EOFException e) {
        // shorter than a DDS header, so not a DDS file
        return false; } catch (IOException e) {
        Log.exception(e); return false;
      }

      // DDS file magic "DDS "
      if ((buffer.get(0) != 68) || (buffer.get(1) != 68) || (buffer.get(2) != 83) || (buffer.get(3) != 32)) {
        return false;
      }
      // The view takes the little-endian order set on buffer, so int n covers header bytes 4n to
      // 4n+3. For example, int 21 is bytes 84 to 87 and int 28 is bytes 112 to 115.
      IntBuffer intBuffer = buffer.asIntBuffer();
      int flags = intBuffer.get(28);
      int depth = intBuffer.get(6);
      // Rejects the file when int 28 has bit 0x2000 or 0x1 set, or has bit 0x200000 set while the
      // depth at int 6 is positive.
      if (((flags & 0x2001) != 0) || (((flags & 0x200001) != 0) && (depth > 0))) {
        return false;
      }
      boolean ok = false;
      // The four-character code is read only when bit 0x4 of int 2 is set. Otherwise ok stays
      // false and load fails.
      if ((intBuffer.get(2) & 0x4) != 0) {
        int fourCC = intBuffer.get(21);
        if (matchesFourCC(fourCC, "ATC "))
        {
          this.internalFormat = GLES11Ext.GL_ATC_RGB_AMD; ok = true;
        }
        else if (matchesFourCC(fourCC, "ATCA"))
        {
          this.internalFormat = GLES11Ext.GL_ATC_RGBA_EXPLICIT_ALPHA_AMD; ok = true;
        }
        else if (matchesFourCC(fourCC, "ATCI"))
        {
          this.internalFormat = GLES11Ext.GL_ATC_RGBA_INTERPOLATED_ALPHA_AMD; ok = true;
        }
        else if (matchesFourCC(fourCC, "ETC "))
        {
          this.internalFormat = GLES11Ext.GL_ETC1_RGB8_OES; ok = true;
        }
      }
      if (!ok) return false;
      this.height = intBuffer.get(3);
      this.width = intBuffer.get(4);
      this.mipCount = intBuffer.get(7);
      // A level count of 0 is treated as a single level.
      if (this.mipCount == 0) this.mipCount = 1;

      int levelWidth = this.width; int levelHeight = this.height;
      this.mipData = new ByteBuffer[this.mipCount];
      for (int i = 0; i < this.mipCount; i++) {
        // Sizes are computed over 4x4 pixel blocks
        int dataSize = 0;
        switch (this.internalFormat) {
        case GLES11Ext.GL_ATC_RGB_AMD:
          // The mask rounds each side up to a multiple of 4. A 10x6 level gives 12*8/2 = 48 bytes
          // here, and 12*8 = 96 bytes for the two alpha formats below.
          dataSize = (levelWidth + 3 & 0xFFFFFFFC) * (levelHeight + 3 & 0xFFFFFFFC) / 2;
          break;
        case GLES11Ext.GL_ATC_RGBA_EXPLICIT_ALPHA_AMD:
        case GLES11Ext.GL_ATC_RGBA_INTERPOLATED_ALPHA_AMD:
          dataSize = (levelWidth + 3 & 0xFFFFFFFC) * (levelHeight + 3 & 0xFFFFFFFC);
          break;
        case GLES11Ext.GL_ETC1_RGB8_OES:
          dataSize = (levelWidth + 3 & 0xFFFFFFFC) * (levelHeight + 3 & 0xFFFFFFFC) / 2;
        }

        this.mipData[i] = ByteBuffer.allocate(dataSize);
        this.mipData[i].order(littleEndian);
        try {
          // readFully either fills the whole level or throws. A failed read is only logged, and
          // the loop goes on to the next level.
          stream.readFully(this.mipData[i].array());
        } catch (IOException e) {
          Log.exception(e);
        }
        if (levelWidth > 1) levelWidth /= 2; if (levelHeight > 1) levelHeight /= 2;
      }
      // Passes when at least one side has reached 1 after the final halving. A 64x16 texture with
      // 7 levels ends at 1x1 and passes, while with 3 levels it ends at 8x2 and fails.
      if ((levelWidth != 1) && (levelHeight != 1)) {
        return false;
      }
      this.loaded = true;
      return true;
    }
    finally
    {
      try {
        stream.close();
      } catch (IOException e) {
        Log.exception(e);
      }
    }
  }

  public final void release()
  {
    // After this, upload returns 0 until load succeeds again.
    this.mipData = null;
    this.loaded = false;
  }
}
