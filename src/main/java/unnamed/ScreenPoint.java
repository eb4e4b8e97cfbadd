package unnamed;

/**
 * A mutable pixel position on the screen. The map view fills one in when it projects a GeoPoint,
 * and painters shift it in place, for example to a marker's top-left corner.
 */
public final class ScreenPoint {
    public int x;
    public int y;

    public ScreenPoint() {
    }

    public ScreenPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
