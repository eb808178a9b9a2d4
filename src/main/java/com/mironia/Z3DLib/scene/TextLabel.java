/*
 * Scene node that draws its own copy of a text through a FontAtlas. Setting the text recomputes
 * width and height in glyph units; draw scales those units to textSize, shifts by the alignment
 * and hands the text to drawText. Width and height are kept unscaled, so changing the size or the
 * alignment needs no new measurement.
 */
package com.mironia.Z3DLib.scene;

import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.TextBuffer;
import com.mironia.Z3DLib.texture.GlRenderer;

public final class TextLabel extends SceneNode
{
    private FontAtlas font;
    private StringBuilder text;
    private float textSize;
    /**
     * 0 leaves the left edge at the origin, 1 centers the text on it, and 2 puts the right edge
     * there.
     */
    private int horizontalAlign;
    /**
     * 0 puts the last line's bottom at the origin, 1 centers the block, and 2 puts the first
     * line's top there.
     */
    private int verticalAlign;
    private boolean outlined;
    private float spacing;
    private float textWidth;
    /**
     * Number of line breaks times the font's lineHeight; 0 for single-line text.
     */
    private float textHeight;

    public TextLabel(FontAtlas fontatlas)
    {
        text = new StringBuilder(100);
        textSize = 10F;
        horizontalAlign = 0;
        verticalAlign = 0;
        outlined = false;
        spacing = 0.0F;
        textWidth = 0.0F;
        textHeight = 0.0F;
        font = fontatlas;
    }

    private void refreshMetrics()
    {
        // With no font, both metrics keep their earlier values.
        if(font != null)
        {
            // spacing is the extra per-glyph gap, and the same value is passed to drawText so
            // measurement and drawing agree.
            textWidth = font.measureWidth(text, spacing);
            textHeight = font.countLines(text);
        }
    }

    public final float getSpacing()
    {
        return spacing;
    }

    public final void setTextSize(float size)
    {
        textSize = size;
    }

    public final void setAlignment(int horizontal, int vertical)
    {
        horizontalAlign = horizontal;
        verticalAlign = vertical;
    }

    public final void setText(String s)
    {
        text.setLength(0);
        text.append(s);
        refreshMetrics();
    }

    /**
     * Copies char by char into this label's own builder, so later edits to the source show only
     * after another copy.
     */
    public final void copyText(StringBuilder stringbuilder)
    {
        text.setLength(0);
        int length = stringbuilder.length();
        for(int j = 0; j < length; j++)
            text.append(stringbuilder.charAt(j));

        refreshMetrics();
    }

    public final void setTextFrom(TextBuffer buffer)
    {
        copyText(buffer.getBuilder());
    }

    @Override
    public final void draw(GlRenderer glrenderer)
    {
        bindState(glrenderer);
        // Scales x and y so that one glyph-height unit becomes textSize.
        Matrix matrix = glrenderer.currentMatrix().scale(textSize, textSize, 1.0F);
        if(horizontalAlign == 1)
            matrix.translate(-textWidth / 2.0F, 0.0F, 0.0F);
        else
        if(horizontalAlign == 2)
            matrix.translate(-textWidth, 0.0F, 0.0F);
        // Glyph quads run from y 0 to 1 and each line break moves down lineHeight, so the block
        // spans from shift + 1 down to shift - textHeight. Example: "a\nb" with lineHeight 1 gives
        // textHeight 1, and align 1 shifts by 0, putting the lines at 0 to 1 and -1 to 0, centered
        // on the origin.
        if(verticalAlign == 0)
            matrix.translate(0.0F, textHeight, 0.0F);
        else
        if(verticalAlign == 1)
            matrix.translate(0.0F, textHeight * 0.5F - 0.5F, 0.0F);
        else
        if(verticalAlign == 2)
            matrix.translate(0.0F, -1F, 0.0F);
        if(outlined)
            glrenderer.pushDrawMode(2);
        font.drawText(glrenderer, text, spacing);
        if(outlined)
            glrenderer.popDrawMode();
        drawChildren(glrenderer);
        unbindState(glrenderer);
    }

    @Override
    public final void release(Renderer engine, boolean recursive)
    {
        // Frees this node's own buffers and forwards to the font. Children are only released when
        // recursive is true.
        releaseVertices(engine);
        releaseIndices(engine);
        font.release(engine, recursive);
        if(recursive && children != null)
        {
            int count = children.size();
            for(int j = 0; j < count; j++)
                ((SceneNode)children.get(j)).release(engine, true);

        }
    }
}
