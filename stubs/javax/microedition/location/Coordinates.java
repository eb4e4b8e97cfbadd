// Stand-in for the phone's JSR-179 location API: a point in decimal degrees
// (WGS84) with the distance between two points.
package javax.microedition.location;

public class Coordinates {
    private static final double EARTH_RADIUS = 6371008.8;

    private final double latitude;
    private final double longitude;

    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Distance in metres to another point. CLDC 1.1 has no asin/atan, so
     * this is the straight (chord) distance from the haversine formula; it
     * is within about 1 m of the great-circle distance up to 100 km.
     */
    public float distance(Coordinates to) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(to.longitude - longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return (float) (2 * EARTH_RADIUS * Math.sqrt(a));
    }
}
