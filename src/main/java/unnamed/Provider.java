package unnamed;

/**
 * Supplies a LatLng through getImage together with a size.
 */
public interface Provider {

    public abstract LatLng getImage();

    public abstract int getSize();
}
