/*
 * Contract for a font that reports per-character support and size and draws single glyphs.
 */
package unnamed;

 public interface GlyphRenderer{
    public abstract String getFontName();

    public abstract boolean drawGlyph(char c, PaintContext g, int i, int j);

    public abstract boolean isSupported(char c);

    public abstract int getCharWidth(char c);

    public abstract int getCharHeight(char c);
}
