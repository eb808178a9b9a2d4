/*
 * Draws each character of a given string with an Android Paint into an alpha-only bitmap and
 * builds one textured quad per glyph, plus quad 0, which shows the whole atlas. All quads are
 * scaled so that one unit equals the font's line spacing in pixels. charIndex maps a code point to
 * its quad number, which drawText turns into a vertex offset of four per quad, while measureWidth
 * and countLines compute the size of the same layout without drawing. The bitmap is uploaded on
 * the first draw and again whenever the graphics generation moves past the stored stamp. drawText
 * sets no node state itself, so callers such as TextLabel.draw bind state around it.
 */
package com.mironia.Z3DLib.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mironia.Z3DLib.IntIntMap;
import com.mironia.Z3DLib.TextBuffer;
import com.mironia.Z3DLib.texture.GlRenderer;

import javax.microedition.khronos.opengles.GL11;

public class FontAtlas extends SceneNode
{

    /**
     * Extra advance per glyph in pixels; glyphAdvance divides it by lineSpacing to get quad units.
     */
    private float tracking;
    /**
     * Paint font spacing in pixels; one quad unit equals this many pixels, so every pixel quantity
     * is divided by it.
     */
    protected float lineSpacing;
    /**
     * Vertical step per CR or LF, in quad units, used by both countLines and drawText.
     */
    private float lineHeight;
    /**
     * Maps a code point to its quad number; glyph n is stored as n + 1 so that quad 0 stays
     * reserved for the whole atlas.
     */
    protected IntIntMap charIndex;
    protected float fontSize;
    protected Bitmap atlas;
    /**
     * Graphics generation at the last upload of the atlas.
     */
    private int stamp;
    protected int atlasTexture;
    protected int atlasWidth;
    protected int atlasHeight;
    /**
     * Advance width of each glyph divided by the line spacing, indexed by quad number minus one.
     */
    protected float glyphWidths[];

    /**
     * Sets only the shared defaults and builds no bitmap, texture or vertex data.
     */
    protected FontAtlas()
    {
        stamp = 0;
        charIndex = new IntIntMap(6);
        tracking = 0.0F;
        lineHeight = 1.0F;
    }

    public FontAtlas(Typeface typeface, String s)
    {
        this(typeface, 32, s);
    }

    public FontAtlas(Typeface typeface, int size, String s)
    {
        stamp = 0;
        charIndex = new IntIntMap(6);
        tracking = 0.0F;
        lineHeight = 1.0F;
        fontSize = size;
        atlasTexture = 0;
        Paint paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        float fontSpacing = paint.getFontSpacing();
        float descent = paint.descent();
        float widths[] = new float[s.length()];
        glyphWidths = new float[s.length()];
        paint.getTextWidths(s, widths);
        // Estimated pixel area is each glyph's advance width times the line spacing, without the
        // 2-pixel gaps that are added while packing.
        float totalArea = 0;
        for(int l = 0; l < s.length(); l++) {
            float glyphArea = widths[l] * fontSpacing;
            totalArea += glyphArea;
        }

        // Grow the atlas in powers of two until it covers the estimated glyph area
        atlasHeight = 16;
        atlasWidth = 16;
        // Width doubles while it is not wider than the height, otherwise height doubles. Example:
        // a totalArea of 1000 needs 1200, so 16x16 grows to 32x16, then 32x32, and stops at 64x32
        // (2048).
        for(; atlasWidth * atlasHeight < totalArea * 1.2F; )
            if(atlasWidth > atlasHeight)
                atlasHeight *= 2;
            else
                atlasWidth *= 2;

        // Each side is capped at 512 after growing, so the result can be smaller than the estimate
        // asked for.
        if(atlasWidth > 512)
            atlasWidth = 512;
        if(atlasHeight > 512)
            atlasHeight = 512;
        atlas = Bitmap.createBitmap(atlasWidth, atlasHeight, android.graphics.Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(atlas);
        // Clears with alpha 0 so that unused space is transparent in the alpha-only bitmap.
        canvas.drawARGB(0, 255, 255, 255);
        // Quad 0 shows the whole atlas; quad n + 1 belongs to glyph n
        float uvs[] = new float[(1 + s.length()) * 8];
        // Quad 0's triangle-strip order is top right, top left, bottom right, bottom left, with v
        // = 0 at the bitmap's top row; glyph quads use the same order.
        uvs[0] = 1.0F;
        uvs[1] = 0.0F;
        uvs[2] = 0.0F;
        uvs[3] = 0.0F;
        uvs[4] = 1.0F;
        uvs[5] = 1.0F;
        uvs[6] = 0.0F;
        uvs[7] = 1.0F;
        float positions[] = new float[(1 + s.length()) * 12];
        positions[0] = 1.0F;
        positions[1] = 1.0F;
        positions[2] = 0.0F;
        positions[3] = 0.0F;
        positions[4] = 1.0F;
        positions[5] = 0.0F;
        positions[6] = 1.0F;
        positions[7] = 0.0F;
        positions[8] = 0.0F;
        positions[9] = 0.0F;
        positions[10] = 0.0F;
        positions[11] = 0.0F;
        float normals[] = new float[(1 + s.length()) * 12];
        normals[0] = 0.0F;
        normals[1] = 0.0F;
        normals[2] = 1.0F;
        normals[3] = 0.0F;
        normals[4] = 0.0F;
        normals[5] = 1.0F;
        normals[6] = 0.0F;
        normals[7] = 0.0F;
        normals[8] = 1.0F;
        normals[9] = 0.0F;
        normals[10] = 0.0F;
        normals[11] = 1.0F;
        lineSpacing = fontSpacing;
        int uvPos = 8;
        int positionPos = 12;
        int normalPos = 12;
        // The pen starts one pixel in and one line down; penY is the row's bottom edge, and text
        // is drawn at penY - descent so descenders stay inside the row.
        float penX = 1.0F;
        float penY = fontSpacing;
        for(int index = 0; index < s.length(); index++)
        {
            int codePoint = s.codePointAt(index);
            charIndex.put(codePoint, index + 1);
            // UVs cover the glyph's advance width and the full row height, from penY - fontSpacing
            // to penY.
            float uLeft = penX / atlasWidth;
            float uRight = (penX + widths[index]) / atlasWidth;
            float vBottom = penY / atlasHeight;
            float vTop = (penY - fontSpacing) / atlasHeight;
            uvs[uvPos++] = uRight;
            uvs[uvPos++] = vTop;
            uvs[uvPos++] = uLeft;
            uvs[uvPos++] = vTop;
            uvs[uvPos++] = uRight;
            uvs[uvPos++] = vBottom;
            uvs[uvPos++] = uLeft;
            uvs[uvPos++] = vBottom;
            // Quad width in line-spacing units: with a spacing of 32 px, a glyph 16 px wide gets a
            // 0.5 by 1 quad.
            float glyphWidth = widths[index] / fontSpacing;
            glyphWidths[index] = glyphWidth;
            positions[positionPos++] = glyphWidth;
            positions[positionPos++] = 1.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 1.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = glyphWidth;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 0.0F;
            positions[positionPos++] = 0.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 1.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 1.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 1.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 0.0F;
            normals[normalPos++] = 1.0F;
            canvas.drawText(s.substring(index, index + 1), penX, penY - descent, paint);
            // Leaves 2 pixels between glyphs and moves to a new row, 1 pixel lower, when the next
            // glyph would pass the right edge; the last glyph never causes a wrap.
            penX += widths[index] + 2.0F;
            if(index < s.length() - 1 && penX > atlasWidth - widths[index + 1])
            {
                penX = 1.0F;
                penY += 1.0F + fontSpacing;
            }
        }

        // Writes the atlas size as text at the pen position after the last glyph, to the right of
        // every glyph's UV rectangle, so it shows only through quad 0.
        canvas.drawText((new StringBuilder()).append(atlasWidth).append(" x ").append(atlasHeight).toString(), penX, penY - descent, paint);
        setInterleavedData(positions, uvs, normals);
    }

    /**
     * Advance in quad units for one code point, or 0 when charIndex gives -1 for it. Example:
     * tracking of 4 px with 32 px spacing adds 0.125.
     */
    private float glyphAdvance(int codePoint)
    {
        int slot = charIndex.get(codePoint);
        if(slot == -1)
            return 0.0F;
        else
            return glyphWidths[slot - 1] + tracking / lineSpacing;
    }

    // Uploads the atlas again when there is no texture yet or the context was reset since
    private void bindAtlas(GlRenderer glrenderer)
    {
        if(atlasTexture == 0 || stamp < graphics.getGeneration())
        {
            atlasTexture = glrenderer.uploadBitmap(atlas);
            stamp = graphics.getGeneration();
        }
        glrenderer.setActiveTexture(atlasTexture);
    }

    public final float measureWidth(TextBuffer buffer, float spacing)
    {
        return measureWidth(buffer.getBuilder(), spacing);
    }

    /**
     * Adds lineHeight for each CR and each LF, so a CRLF pair counts twice and text without a line
     * break gives 0; "ab\ncd" with lineHeight 1 gives 1.
     */
    public final float countLines(StringBuilder stringbuilder)
    {
        float lines = 0.0F;
        for(int i = 0; i < stringbuilder.length(); i++)
        {
            int codePoint = stringbuilder.codePointAt(i);
            if(codePoint == 10 || codePoint == 13)
                lines += lineHeight;
        }

        return lines;
    }

    /**
     * Returns the widest line in quad units; each known glyph adds its advance plus spacing /
     * lineSpacing, and code points that are neither known glyphs nor CR/LF add nothing. With
     * advances of 0.5 and spacing 0, "ab\nc" gives max(1.0, 0.5) = 1.0.
     */
    public final float measureWidth(StringBuilder stringbuilder, float spacing)
    {
        float extra = spacing / lineSpacing;
        float lineWidth = 0.0F;
        float maxWidth = 0.0F;
        for(int i = 0; i < stringbuilder.length(); i++)
        {
            int codePoint = stringbuilder.codePointAt(i);
            if(charIndex.containsKey(codePoint))
                lineWidth += glyphAdvance(codePoint) + extra;
            else
            if(codePoint == 13 || codePoint == 10)
            {
                // These three lines keep the larger of the finished line and the earlier maximum,
                // then start the next line at zero.
                if(!(lineWidth > maxWidth))
                    lineWidth = maxWidth;
                maxWidth = lineWidth;
                lineWidth = 0.0F;
            }
        }

        // The last line has no break after it, so it is compared here.
        if(lineWidth > maxWidth)
            maxWidth = lineWidth;
        return maxWidth;
    }

    public final void setTracking(float newTracking)
    {
        tracking = newTracking;
    }

    /**
     * Draws only quad 0, the whole atlas on a unit square, which shows the packed glyphs.
     */
    @Override
    public final void draw(GlRenderer glrenderer)
    {
        bindState(glrenderer);
        bindTexturedVertices(glrenderer);
        bindAtlas(glrenderer);
        glrenderer.drawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        unbindState(glrenderer);
    }

    /**
     * Draws one quad per known glyph at the current matrix, then moves right by its advance plus
     * spacing / lineSpacing. The push before the loop saves the line start; at CR or LF it pops
     * back there, moves that matrix down by lineHeight and pushes again, so each line starts at
     * the left edge below the previous one. Unknown code points draw nothing and do not move the
     * pen.
     */
    public final void drawText(GlRenderer glrenderer, StringBuilder stringbuilder, float spacing)
    {
        float extra = spacing / lineSpacing;
        bindTexturedVertices(glrenderer);
        bindAtlas(glrenderer);
        glrenderer.pushMatrix();
        for(int i = 0; i < stringbuilder.length(); i++)
        {
            int codePoint = stringbuilder.codePointAt(i);
            if(charIndex.containsKey(codePoint))
            {
                // Quad n starts at vertex 4n in the data built by the constructor.
                glrenderer.drawArrays(GL11.GL_TRIANGLE_STRIP, charIndex.get(codePoint) * 4, 4);
                glrenderer.currentMatrix().translate(extra + glyphAdvance(codePoint), 0.0F, 0.0F);
            } else
            if(codePoint == 13 || codePoint == 10)
            {
                glrenderer.popMatrix();
                glrenderer.currentMatrix().translate(0.0F, -lineHeight, 0.0F);
                glrenderer.pushMatrix();
            }
        }

        // The final pop returns to the saved line start, which keeps the downward move of every
        // line break that was passed.
        glrenderer.popMatrix();
    }

    public final void setLineHeight(float newLineHeight)
    {
        lineHeight = newLineHeight;
    }
}
