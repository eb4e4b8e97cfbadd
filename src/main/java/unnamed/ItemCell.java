/*
 * Draws one item's icon on a coloured plate, taking the image from a shared Hashtable of IconSets
 * looked up by the item's icon key. The slot chooses which image of the set is used; when the
 * table has no set for the key, the size and the drawing come from the CharStrings metrics
 * instead. loadIcon runs at construction, on each size change and when paint finds no image, and
 * it resizes and invalidates the cell.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemCell extends ImageWidget {

    private Callback item;
    private Hashtable iconSets;
    private boolean loaded;
    private CharStrings metrics;
    private int slot;

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Slot 0 takes the default image, 1 the narrow one and 2 whichever the screen size selects;
     * any other slot, or a missing set, gives null.
     */
    private void loadIcon() {
        ImageBuffer image = null;
        IconSet iconSet = (IconSet) iconSets.get(item.getIconKey());

        if (iconSet != null) {
            switch (slot) {
                case 0:
                    image = iconSet.imageDefault;
                    break;
                case 1:
                    image = iconSet.imageNarrow;
                    break;
                case 2:
                    image = iconSet.getActiveImage();
                    break;
            }
        }

        // The first call always resizes, so the padded size from getWidth and getHeight is applied
        // at least once.
        if (shouldReload(image) || !loaded) {
            loaded = true;
            setSize(getWidth(), getHeight());
            invalidate();
        }
    }

    public final void paint(PaintContext paintContext, int x, int y) {
        // 1 when the table holds a set for this item, 0 when the metrics placeholder is drawn.
        int iconKey = iconSets.get(item.getIconKey()) == null ? 0 : 1;
        int iconWidth = iconKey != 0 ? super.getWidth() : metrics.getWidth(slot);
        int iconHeight = iconKey != 0 ? super.getHeight() : metrics.getIconHeight(slot);
        Callback callback = item;
        int color;
        // Icon items are blue when selected and grey otherwise, feature items light grey; any
        // other item throws, because the plate colour can't be chosen.
        if (callback.isIconItem()) {
            if (callback.isSelectedItem()) {
                color = 0xFF025EC6;
            } else {
                color = 0xFF8C8C8C;
            }
        } else if (callback.isFeatureItem()) {
            color = 0xFFEDEDED;
        } else {
            throw new IllegalStateException("Should not be drawing feature icon.");
        }

        x += 3;
        // The content starts 3 pixels in, plus 1 more vertically, inside the plate drawn at x - 3,
        // y - 3.
        y += 3 + 1;
        paintContext.setColor(color);
        paintContext.fillRect(x - 3, y - 3, iconWidth + 3 + 3, iconHeight + 3 + 3);
        if (0 != 0) {
            paintContext.setColor(0xFF000000);
            paintContext.drawRect(x - 3, y - 3, iconWidth + 3 + 3 - 1, iconHeight + 3 + 3 - 1);
        }

        if (iconKey != 0) {
            if (super.icon != null) {
                super.paint(paintContext, x, y);
            } else {
                // With a set but no image yet, this frame loads the image instead of drawing it.
                loadIcon();
            }
        } else {
            metrics.drawIcon(item.isIconItem(), slot, paintContext, x, y);
        }
    }

    public final int getWidth() {
        int width = iconSets.get(item.getIconKey()) != null ? super.getWidth() : metrics.getWidth(slot);
        // Sizes of zero or less are returned unchanged; otherwise 3 pixels of plate on each side
        // are added, so 20 becomes 26.
        return width <= 0 ? width : width + 3 + 3;
    }

    public final int getHeight() {
        int height = super.getHeight();
        if (iconSets.get(item.getIconKey()) == null) {
            height = metrics.getIconHeight(slot);
        }

        // Height adds 8, the 6 pixels of plate plus 2 more: a 20-pixel icon gives 28.
        return height <= 0 ? height : height + 3 + 3 + 1 + 1;
    }

    public ItemCell(Callback item, Hashtable iconSets, int slot, CharStrings metrics) {
        super(null);
        this.item = item;
        this.iconSets = iconSets;
        this.slot = slot;
        this.metrics = metrics;
        loadIcon();
    }

    public final void onSizeChanged(int width, int height) {
        loadIcon();
    }
}
