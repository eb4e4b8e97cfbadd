/*
 * Adapts one indexed entry of a LocationHistoryView for drawing. Position comes from the source
 * Callback's view, and fill and stroke colors come from the owner. The index serves as arrow
 * width, arrow height and the low half of the cache key.
 */
package unnamed;

public final class ElementRef extends mi {
    private final int index;
    private final Callback source;
    private final LocationHistoryView owner;

    public ElementRef(LocationHistoryView owner, int index, Callback source) {
        this.owner = owner;
        this.index = index;
        this.source = source;
    }

    public final GeoPoint getPosition() {
        return this.source.view.getPosition();
    }

    public final int getFillColor() {
        return LocationHistoryView.getTextColor(owner);
    }

    public final int getStrokeColor() {
        return LocationHistoryView.getBackColor(owner);
    }

    /**
     * Owner's current index sits in the high bits and this index in the low 16. For example, 3 and
     * 5 give 0x30005; the index must stay below 65536 to keep keys apart.
     */
    public final int getCacheKey() {
        return owner.currentIndex() << 16 | index;
    }

    public final int getArrowWidth() {
        return index;
    }

    public final int getArrowHeight() {
        return index;
    }
}
