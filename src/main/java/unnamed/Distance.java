package unnamed;

/**
 * Distances as shown in directions. The unit system comes with the directions reply (its field
 * 13): 0 is metric, any other value imperial.
 */
public final class Distance {

    private static final int METERS_PER_MILE = 1609;

    private Distance() {
    }

    /**
     * The distance with its unit symbol: metres up to 999 m and then kilometres with one decimal
     * below 10 km ("850 m", "1.2 km", "14 km"); in imperial units feet below a tenth of a mile and
     * then miles the same way ("300 ft", "2.5 mi").
     */
    public static String format(int meters, int units) {
        if (units == 0) {
            if (meters < 1000) {
                return meters + " m";
            }
            return tenths(meters * 10 / 1000) + " km";
        }
        int tenthsOfMile = meters * 10 / METERS_PER_MILE;
        if (tenthsOfMile < 1) {
            return (meters * 3281 / 1000) + " ft";
        }
        return tenths(tenthsOfMile) + " mi";
    }

    /** A count of tenths as a number with one decimal below 10, whole above. */
    private static String tenths(int tenths) {
        if (tenths >= 100) {
            return String.valueOf(tenths / 10);
        }
        return (tenths / 10) + "." + (tenths % 10);
    }
}
