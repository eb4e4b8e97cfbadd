package unnamed;

/**
 * A line region on the map, such as a road: a tap hits it within TOLERANCE pixels of a segment.
 */
public final class Shape extends GeoShape {
    /** Distance in pixels within which a point is on the line. */
    public static final int TOLERANCE = 8;

    public Shape(GeoPoint[] points, int baseLevel, int kind) {
        super(points, baseLevel, kind);
    }

    public final int getDimensions() {
        return 2;
    }

    /**
     * Whether a point lies within TOLERANCE pixels of the line through the packed pixel points, at
     * the given level. A null line contains nothing.
     */
    public static boolean contains(long[] packedPoints, GeoPoint point, ZoomLevel zoom) {
        if (packedPoints == null) {
            return false;
        }
        long px = point.pixelX(zoom);
        long py = point.pixelY(zoom);
        long limit = (long) TOLERANCE * TOLERANCE;
        for (int i = 0; i + 1 < packedPoints.length; i++) {
            long ax = unpackX(packedPoints[i]);
            long ay = unpackY(packedPoints[i]);
            long bx = unpackX(packedPoints[i + 1]) - ax;
            long by = unpackY(packedPoints[i + 1]) - ay;
            long dx = px - ax;
            long dy = py - ay;
            long length = bx * bx + by * by;
            long along = dx * bx + dy * by;
            if (length > 0 && along > 0) {
                if (along >= length) {
                    dx -= bx;
                    dy -= by;
                } else {
                    // Distance from the segment: |cross| squared over the length squared, in
                    // doubles since the products pass the long range at deep levels.
                    double cross = (double) dx * by - (double) dy * bx;
                    if (cross * cross <= (double) limit * length) {
                        return true;
                    }
                    continue;
                }
            }
            if (dx * dx + dy * dy <= limit) {
                return true;
            }
        }
        if (packedPoints.length == 1) {
            long dx = px - unpackX(packedPoints[0]);
            long dy = py - unpackY(packedPoints[0]);
            return dx * dx + dy * dy <= limit;
        }
        return false;
    }
}
