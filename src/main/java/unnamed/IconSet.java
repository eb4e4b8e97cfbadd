/*
 * Groups three optional decoded images with a Long key, and marks the group as marked when it is
 * built. createFromData decodes each image from a MessageWriter only when that writer has field 4;
 * an absent field leaves that image null. getActiveImage chooses the wide or narrow image from
 * CharStrings.largeScreen.
 */
package unnamed;

public final class IconSet {

    public final ImageBuffer imageDefault;
    public final ImageBuffer imageNarrow;
    private final ImageBuffer imageWide;
    public final Long key;
    public boolean marked;

    /**
     * Where the photo sits inside the friends' marker glyph; fixed from CharStrings.largeScreen when
     * the class initializes.
     */
    public static final int iconOffsetX = CharStrings.largeScreen ? 10 : 6;
    public static final int iconOffsetY = CharStrings.largeScreen ? 8 : 6;

    public IconSet(ImageBuffer imageWide, ImageBuffer imageNarrow, ImageBuffer imageDefault, Long timestamp) {
        this.imageWide = imageWide;
        this.imageNarrow = imageNarrow;
        this.imageDefault = imageDefault;
        this.key = timestamp;
        marked = true;
    }

    public final ImageBuffer getActiveImage() {
        return !CharStrings.largeScreen ? imageNarrow : imageWide;
    }

    /**
     * wideData may be null, but narrowData and defaultData are dereferenced without a check; the
     * timestamp becomes the Long key.
     */
    public static IconSet createFromData(long timestamp, MessageWriter wideData, MessageWriter narrowData, MessageWriter defaultData) {
        ImageBuffer imageWide = null;
        byte[] buffer;
        if (wideData != null && wideData.has(4)) {
            buffer = wideData.readBytes(4);
            // Each decode goes through the platform settings and reads the whole byte array.
            imageWide = LocationReporter.getInstance().getSettings().decodeImage(buffer, 0, buffer.length);
        }

        ImageBuffer imageNarrow = null;
        if (narrowData.has(4)) {
            buffer = narrowData.readBytes(4);
            imageNarrow = LocationReporter.getInstance().getSettings().decodeImage(buffer, 0, buffer.length);
        }

        ImageBuffer imageDefault = null;
        if (defaultData.has(4)) {
            buffer = defaultData.readBytes(4);
            imageDefault = LocationReporter.getInstance().getSettings().decodeImage(buffer, 0, buffer.length);
        }

        return new IconSet(imageWide, imageNarrow, imageDefault, new Long(timestamp));
    }
}
