package unnamed;

/**
 * Shows one image at its own size. An image that is missing, or a buffer without an image, takes
 * no room and draws nothing.
 */
public class ImageWidget extends Widget {
    public ImageBuffer icon;

    public ImageWidget(ImageBuffer icon) {
        this(0, 0, icon);
    }

    public ImageWidget(int x, int y, ImageBuffer icon) {
        super(x, y, widthOf(icon), heightOf(icon));
        this.icon = icon;
    }

    private static int widthOf(ImageBuffer image) {
        return image == null || image.image == null ? 0 : image.getWidth();
    }

    private static int heightOf(ImageBuffer image) {
        return image == null || image.image == null ? 0 : image.getHeight();
    }

    public final boolean isEmpty() {
        return icon == null || icon.image == null;
    }

    public int getWidth() {
        return widthOf(icon);
    }

    public int getHeight() {
        return heightOf(icon);
    }

    public void paint(PaintContext context, int x, int y) {
        if (!isEmpty()) {
            context.drawImage(icon, x, y);
        }
    }

    /**
     * Takes image in place of the current one. Returns true when it is a different image, so the
     * caller knows to resize and repaint.
     */
    public final boolean shouldReload(ImageBuffer image) {
        if (image == icon) {
            return false;
        }
        icon = image;
        return true;
    }

    /** Same as {@link #refreshBounds()}. */
    public final void invalidate() {
        refreshBounds();
    }
}
