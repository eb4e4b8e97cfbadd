package unnamed;

/**
 * Wraps a list item and draws a marker glyph beside it, on the right and centred in height. The
 * item keeps the rest of the width; focus, keys and taps go to the item.
 */
public final class IconWidget extends ComponentGroup {
    private final GlyphRenderer glyphs;
    private final char glyph;
    private final Widget item;
    /** Set while this group resizes its item, so the item's change does not loop back. */
    private boolean relayouting;

    public IconWidget(GlyphRenderer glyphs, char glyph, Widget item) {
        super(item.x, item.y, 0, 0);
        this.glyphs = glyphs;
        this.glyph = glyph;
        this.item = item;
        item.setPosition(0, 0);
        add(item);
        setSize(item.width + glyphSpace(), item.height);
    }

    /** The glyph's width plus 4 pixels of gap on its left. */
    private int glyphSpace() {
        return glyphs.getCharWidth(glyph) + 4;
    }

    /**
     * A new width is passed on to the item, less the room the glyph takes.
     */
    public final void onPositionChanged(int x, int previousWidth) {
        if (previousWidth != width) {
            relayouting = true;
            item.setWidth(Math.max(0, width - glyphSpace()));
            relayouting = false;
            setHeight(item.height);
        }
    }

    public final void onChildAdded(Widget child) {
        if (!relayouting) {
            setHeight(item.height);
        }
    }

    public final void onSizeChanged(int maxWidth, int maxHeight) {
        item.onSizeChanged(Math.max(0, maxWidth - glyphSpace()), maxHeight);
        setSize(item.width + glyphSpace(), item.height);
    }

    public final void paint(PaintContext context, int x, int y) {
        super.paint(context, x, y);
        int glyphY = y + (height - glyphs.getCharHeight(glyph)) / 2;
        glyphs.drawGlyph(glyph, context, x + width - glyphs.getCharWidth(glyph) - 2, glyphY);
    }
}
