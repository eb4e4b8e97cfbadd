package unnamed;

/**
 * Supplies a GeoPoint through getImage together with a size.
 */
public interface Provider {

    public abstract GeoPoint getImage();

    public abstract int getSize();

    /** Kind of region: 2 a line, 3 a polygon, other values a point. */
    public abstract int getType();
}
