/*
 * Interface for an item's slot index per zoom level, its visibility, focusability, size and
 * padding.
 */
package unnamed;

public interface SizeSpec
{
    public abstract int getSlotIndex(ZoomLevel zoomLevel);

    public abstract boolean isVisible();

    public abstract boolean isFocusable();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getPadding();
}
