/*
 * Lines up its children along one axis, left to right or top to bottom, with fixed spacing and
 * padding, and resizes itself to fit after each add, insert, removal or padding change. With
 * fillExtent set, each child is also stretched across to the layout's far edge when it is inserted
 * and whenever the layout moves. The relayouting flag is set for the length of each layout or
 * stretch, and onChildAdded does no layout while it is set.
 */
package unnamed;

public class LinearLayout extends ComponentGroup {

    private final boolean horizontal;
    private final int spacing;
    /**
     * When true, children are stretched across the layout: to its height when horizontal, to its
     * width when vertical.
     */
    public boolean fillExtent = false;
    /** Space kept free around the children on every side. */
    private int padding;
    /**
     * Guards onChildAdded during layoutChildren and positionChild.
     */
    private boolean relayouting = false;

    public LinearLayout(boolean horizontal) {
        this(horizontal, 0);
    }

    public LinearLayout(boolean horizontal, int spacing) {
        this.horizontal = horizontal;
        this.spacing = spacing;
    }

    public final void setPadding(int padding) {
        this.padding = padding;
        layoutChildren();
    }

    public final void onChildAdded(Widget widget) {
        if (!relayouting) {
            layoutChildren();
        }
    }

    public final boolean detachChildAt(int index) {
        if (super.detachChildAt(index)) {
            layoutChildren();
            return true;
        } else {
            return false;
        }
    }

    /**
     * With fillExtent, the layout runs first so positions are known, the new child is stretched,
     * and the layout runs again because the stretch can change the totals.
     */
    public final boolean insertChild(Widget widget, int index) {
        if (super.insertChild(widget, index)) {
            layoutChildren();
            if (fillExtent) {
                positionChild(widget);
                layoutChildren();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moving the layout changes nothing when fillExtent is false; otherwise every child is
     * stretched again and the totals recomputed.
     */
    public final void onPositionChanged(int dx, int dy) {
        if (fillExtent) {
            for (int i = 0; i < childCount(); i++) {
                positionChild(getChild(i));
            }
            layoutChildren();
        }
    }

    public final int getNextIndex(int dir, int index) {
        if (0 != 0) {
            int count = childCount();
            if (dir != 1) {
                if (dir == 2) {
                    return (index + 1) % count;
                }
                return -1;
            }
            return (index + count - 1) % count;
        }
        return super.getNextIndex(dir, index);
    }

    private void positionChild(Widget component) {
        relayouting = true;
        if (horizontal) {
            // Stretches the child from its own position to the far edge: a layout 50 high and a
            // child at y 4 give a height of 46.
            component.setHeight(height - component.y);
        } else {
            component.setWidth(width - component.x);
        }
        relayouting = false;
    }

    /**
     * Recomputes the positions along the axis and the layout's own size; the cross axis takes the
     * largest child extent.
     */
    private void layoutChildren() {
        int totalWidth = 0;
        int totalHeight = 0;
        relayouting = true;
        if (horizontal) {
            for (int i = 0; i < childCount(); i++) {
                if (i != 0) {
                    totalWidth += spacing;
                }

                Widget child = getChild(i);
                if (padding != 0) {
                    // Without padding only the coordinate along the axis is set, and the cross
                    // coordinate stays where it was.
                    child.setPosition(padding + totalWidth, padding);
                } else {
                    child.setX(totalWidth);
                }
                totalWidth += child.width;
                totalHeight = Math.max(totalHeight, child.getBottom());
            }

            // centering inside the parent is switched off
            if (0 == 1 && parent != null) {
                int offset = (parent.width - totalWidth) / 2;
                if (offset > 0) {
                    for (int i = 0; i < childCount(); i++) {
                        Widget child = getChild(i);
                        child.setX(child.x + offset);
                    }
                }

                totalWidth += offset;
            }
        } else {
            for (int i = 0; i < childCount(); i++) {
                if (i != 0) {
                    totalHeight += spacing;
                }

                Widget child = getChild(i);
                if (padding != 0) {
                    // Vertical example with padding 4, spacing 2 and heights 10 and 20: the
                    // children sit at y 4 and 16, totalHeight reaches 32, and the final height is
                    // 40.
                    child.setPosition(padding, padding + totalHeight);
                } else {
                    child.setY(totalHeight);
                }
                totalHeight += child.height;
                totalWidth = Math.max(totalWidth, child.getRight());
            }
        }

        // The padding before the first child is in the positions, the one after the last is added
        // here; across, the children's far edge already includes the near padding.
        if (horizontal) {
            totalWidth += padding * 2;
            totalHeight += padding;
        } else {
            totalWidth += padding;
            totalHeight += padding * 2;
        }

        // The position is kept; only the size changes.
        setBounds(x, y, totalWidth, totalHeight);
        relayouting = false;
    }
}
