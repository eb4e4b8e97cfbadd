/*
 * A fixed-layout text panel that registers itself with an ItemHandler and passes painting and key
 * events on to that handler.
 */
package unnamed;

public final class PanelWidget extends FixedLayout {
    private final ItemHandler handler;

    public PanelWidget(int x, int y, int width, Renderer2 renderer,
                       String text, GlyphRenderer glyphs, Renderer2[] fonts,
                       ItemHandler handler, int maxLines) {
        // Height is 8 plus the handler's count, so a count of 12 gives 20.
        super(x, y, width, 8 + handler.getCount(), 0, renderer, text, glyphs,
                maxLines, fonts, null);
        this.handler = handler;
        handler.attachItem(this);
    }

    public final void paint(PaintContext renderInfo, int clipX, int clipY) {
        // The panel's own content is painted first, so the handler's region is drawn over it.
        super.paint(renderInfo, clipX, clipY);
        handler.paintRegion(renderInfo, clipX, clipY);
    }

    /**
     * The handler sees the key event first, but only the superclass result is returned.
     */
    public final int getItemHeight(KeyEvent keyEvent) {
        handler.getItemHeight(keyEvent);
        return super.getItemHeight(keyEvent);
    }
}
