/*
 * A TextBlock2 that recalculates its height from per-line fonts when it is built and whenever its
 * selected state changes.
 */
package unnamed;

public class FixedLayout extends TextBlock2 {
    public final void onStateChanged(boolean selected) {
        // The height is updated before the superclass reacts to the change, so the superclass sees
        // the new size.
        this.refreshHeight(selected);
        super.onStateChanged(selected);
    }

    public FixedLayout(int x, int y, int width, int height, int iconSize, Renderer2 font, String text, GlyphRenderer glyph, int minLines, int maxLines, Renderer2[] fonts, ImageBuffer cursor) {
        super(x, y, width, height, iconSize, font, text, false, glyph, minLines, maxLines, fonts, cursor);
        this.refreshHeight(true);
    }

    public FixedLayout(int x, int y, int width, int height, int iconSize, Renderer2 textStyle, String initialText, GlyphRenderer borderStyle, int lineCount, Renderer2[] lineFonts, ImageBuffer ellipsis) {
        this(x, y, width, height, iconSize, textStyle, initialText, borderStyle, lineCount, lineCount, lineFonts, ellipsis);
    }

    /**
     * Highlighted lines use the per-line font, falling back to icon past the end of lineFonts.
     * Other lines use the superclass font up to lineLimit and null beyond it.
     */
    public final Renderer2 getLineFont(int lineIndex, boolean highlighted) {
        if (highlighted) {
            Renderer2[] fonts = this.lineFonts;
            if (lineIndex < fonts.length) return fonts[lineIndex];
            return this.icon;
        }
        if (lineIndex <= this.lineLimit) {
            return super.getLineFont(lineIndex, highlighted);
        }
        return null;
    }

    /**
     * Example: padding 2 with three expanded lines of heights 10, 12 and 12 gives 4 + 34 = 38.
     * Collapsed, an icon height of 10 with lineLimit 1 gives 4 + 10 * 2 = 24.
     */
    public final void refreshHeight(boolean expanded) {
        int padding = defaultPadding();
        int total = padding + padding;
        if (expanded) {
            int i = 0;
            while (true) {
                int n = i;
                int n2 = this.lines.length;
                if (n >= n2) break;
                int n3 = i;
                Renderer2 font = this.getLineFont(n3, expanded);
                int fontHeight = font.getFontHeight();
                total += fontHeight;
                i = n + 1;
            }
        } else {
            Renderer2 fallback = this.icon;
            int lineHeight = fallback.getFontHeight();
            int extraLines = this.lineLimit + 1;
            total += lineHeight * extraLines;
        }
        this.setHeight(total);
    }
}
