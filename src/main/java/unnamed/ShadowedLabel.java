/*
 * A wrapped text block whose last line is drawn two pixels lower and followed by extra text in
 * another font.
 */
package unnamed;

public final class ShadowedLabel extends TextBlock {
    private final Renderer2 shadowFont;
    private final String shadowText;

    public ShadowedLabel(WhatsNewScreen owner, int x, int y, int width, Renderer2
            font, String text, Renderer2 shadowFont, String shadowText) {
        super(x, y, width, font, text);
        this.shadowFont = shadowFont;
        this.shadowText = shadowText;
    }

    public final void drawLine(PaintContext renderInfo, String line, int clipX, int clipY) {
        int size = lines.length - 1;
        // Matching is by text, so any line equal to the last one is drawn the same way.
        if(line.equals(lines[size])) {
            super.drawLine(renderInfo, line, clipX, clipY + 2);
            Renderer2 oldFont = renderInfo.getRenderer();
            renderInfo.setRenderer(shadowFont);
            // The extra text starts where the line ends and keeps the original y, and the block's
            // renderer is put back afterwards.
            renderInfo.drawText(shadowText, clipX + oldFont.stringWidth(line), clipY);
            renderInfo.setRenderer(oldFont);
        } else {
            super.drawLine(renderInfo, line, clipX, clipY);
        }
    }
}
