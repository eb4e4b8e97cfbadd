package unnamed;

/**
 * A shape drawn on the map over a point: an ellipse of the given size in metres, filled and
 * outlined in ARGB colours. The cache key changes whenever the drawn shape would, and is 0 when
 * there is nothing to draw.
 */
public abstract class mi {

    public abstract GeoPoint getPosition();

    public abstract int getCacheKey();

    /** Width in metres. */
    public abstract int getArrowWidth();

    /** Height in metres. */
    public abstract int getArrowHeight();

    public abstract int getStrokeColor();

    public abstract int getFillColor();
}
