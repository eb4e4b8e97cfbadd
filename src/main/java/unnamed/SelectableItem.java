/*
 * Wraps one widget in a group 8 pixels taller and places it at (4,4). It draws the focus frame
 * when the group is active in its parent. It turns an active hit, or an unhandled key 7, into -3,
 * the value that LinkListScreen.handleAction treats as a press of key 7.
 */
package unnamed;

public final class SelectableItem extends ComponentGroup {
    /** The skin that draws the focus frame. */
    private final CharStrings focusPainter = CharStrings.getInstance();

    public final int resolveHit(RenderInfo info) {
        return info.isActive() ? -3 : -1;
    }

    public final boolean isInteractive() {
        return true;
    }
    public SelectableItem(int x, int y, int slotIndex, Widget widget) {
        super(x, y, slotIndex, widget.height + 8);
        widget.setX(4);
        widget.setY(4);
        add(widget);
    }

    public final void paint(PaintContext ctx, int x, int y) {
        if (isActiveInParent()) {
            focusPainter.paintFocus(ctx, x, y, this);
        }
        super.paint(ctx, x, y);
    }

    public final int getItemHeight(KeyEvent keyEvent) {
        int result = super.getItemHeight(keyEvent);
        // Results other than -1 from super pass through unchanged.
        return result == -1 ? (isActiveInParent() && 7 == keyEvent.code) ? -3 : -1 : result;
    }
}
