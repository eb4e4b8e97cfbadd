package unnamed;

/**
 * Draws text in which '\u0001' marks the next character as a glyph of the glyph font, as in
 * "\u0001u " before a legend. Other characters go to the text style, which also gives the line
 * metrics and the colour.
 */
public final class IconRenderer implements Renderer2 {
    private static final char MARK = '\u0001';

    private final Renderer2 text;
    private final GlyphRenderer glyphs;

    public IconRenderer(Renderer2 text, GlyphRenderer glyphs) {
        this.text = text;
        this.glyphs = glyphs;
    }

    public int charWidth(char ch) {
        return text.charWidth(ch);
    }

    public void setSize(int size) {
        text.setSize(size);
    }

    public void drawString(PaintContext g, String s, int x, int y) {
        drawSubstring(g, s, 0, s.length(), x, y);
    }

    /**
     * Draws each run of plain text with the text style and each marked glyph with the glyph font.
     */
    public void drawSubstring(PaintContext g, String s, int offset, int length, int x, int y) {
        int end = offset + length;
        int start = offset;
        for (int i = offset; i < end; i++) {
            if (s.charAt(i) == MARK && i + 1 < end) {
                text.drawSubstring(g, s, start, i - start, x, y);
                x += text.substringWidth(s, start, i - start);
                char glyph = s.charAt(++i);
                glyphs.drawGlyph(glyph, g, x, y);
                x += glyphs.getCharWidth(glyph);
                start = i + 1;
            }
        }
        text.drawSubstring(g, s, start, end - start, x, y);
    }

    public int stringWidth(String s) {
        return substringWidth(s, 0, s.length());
    }

    public int substringWidth(String s, int offset, int length) {
        int end = offset + length;
        int start = offset;
        int width = 0;
        for (int i = offset; i < end; i++) {
            if (s.charAt(i) == MARK && i + 1 < end) {
                width += text.substringWidth(s, start, i - start);
                width += glyphs.getCharWidth(s.charAt(++i));
                start = i + 1;
            }
        }
        return width + text.substringWidth(s, start, end - start);
    }

    public int getFontHeight() {
        return text.getFontHeight();
    }

    public int getBaseline() {
        return text.getBaseline();
    }

    public int getDescent() {
        return text.getDescent();
    }

    public int getLeading() {
        return text.getLeading();
    }

    public int getSize() {
        return text.getSize();
    }
}
