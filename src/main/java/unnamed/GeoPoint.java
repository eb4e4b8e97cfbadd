package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An immutable point on the earth in microdegrees. Field x is the latitude and y the longitude,
 * so (37422000, -122084000) is 37.422 N, 122.084 W.
 *
 * World pixels use spherical Mercator on a square world ZoomLevel.worldWidth pixels wide: x grows
 * east from longitude -180, y grows south from the top edge. The top and bottom edges lie at about
 * 85.05 degrees, where the Mercator y reaches the world width; points nearer the poles are drawn
 * on the edge.
 */
public final class GeoPoint {
    /** Earth radius in metres, the equatorial radius that ZoomLevel's metre scale also uses. */
    private static final double EARTH_RADIUS = 6378137.0;

    private static final double LN2 = 0.6931471805599453;

    /** Latitude in microdegrees. */
    public final int x;

    /** Longitude in microdegrees. */
    public final int y;

    public GeoPoint(int latitude, int longitude) {
        this.x = latitude;
        this.y = longitude;
    }

    /**
     * World pixel column at the given level. Longitude -180 is column 0 and 0 is the middle.
     */
    public final int pixelX(ZoomLevel zoom) {
        return (int) Math.floor(worldX(zoom.worldWidth));
    }

    /**
     * World pixel row at the given level. The equator is the middle row; row 0 is the north edge.
     */
    public final int pixelY(ZoomLevel zoom) {
        return (int) Math.floor(worldY(zoom.worldWidth));
    }

    /**
     * The point dx pixels east and dy pixels south of this one at the given level. The longitude
     * wraps around the world; the latitude stops at the Mercator edges.
     */
    public final GeoPoint offsetBy(int dx, int dy, ZoomLevel zoom) {
        double width = zoom.worldWidth;
        double column = worldX(width) + dx;
        double row = worldY(width) + dy;

        double longitude = column * 360000000.0 / width - 180000000.0;
        longitude -= 360000000.0 * Math.floor((longitude + 180000000.0) / 360000000.0);

        // Mercator y from the row, kept inside the square world, then latitude = asin(tanh y).
        double mercator = Math.PI * (1.0 - 2.0 * row / width);
        mercator = Math.max(-Math.PI, Math.min(Math.PI, mercator));
        double e = exp(2.0 * mercator);
        double latitude = Math.toDegrees(asin((e - 1.0) / (e + 1.0))) * 1000000.0;

        return new GeoPoint(round(latitude), round(longitude));
    }

    /**
     * Great-circle distance in metres, rounded to the nearest metre.
     */
    public final long distanceTo(GeoPoint other) {
        return (long) Math.floor(metresTo(other) + 0.5);
    }

    /**
     * Square of the great-circle distance in square metres, for comparing against a radius
     * without a square root.
     */
    public final long distanceSquared(GeoPoint other) {
        double metres = metresTo(other);
        return (long) Math.floor(metres * metres + 0.5);
    }

    /**
     * Reads "lat,lng" in decimal degrees, such as "37.422,-122.084". Spaces around each number are
     * allowed. Returns null for text without a comma, an empty field or a number that does not
     * parse, so an empty saved field reads back as no point.
     */
    public static GeoPoint parse(String text) {
        if (text == null) {
            return null;
        }
        int comma = text.indexOf(',');
        if (comma < 0) {
            return null;
        }
        try {
            return new GeoPoint(parseDegrees(text.substring(0, comma)),
                    parseDegrees(text.substring(comma + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes microdegrees as "lat,lng" with six decimals each, so (37422000, -122084000) gives
     * "37.422000,-122.084000". parse reads the result back exactly.
     */
    public static String format(int latitude, int longitude) {
        StringBuffer text = new StringBuffer();
        appendDegrees(text, latitude);
        text.append(',');
        appendDegrees(text, longitude);
        return text.toString();
    }

    /**
     * Eight bytes: the latitude int, then the longitude int.
     */
    public static GeoPoint read(DataInput input) throws IOException {
        int latitude = input.readInt();
        int longitude = input.readInt();
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Writes the point in the layout read expects.
     */
    public static void write(GeoPoint point, DataOutput output) throws IOException {
        output.writeInt(point.x);
        output.writeInt(point.y);
    }

    /**
     * The point as a Schema.pointDescriptor message: field 1 latitude, field 2 longitude, both in
     * microdegrees.
     */
    public final MessageWriter encode() {
        MessageWriter message = new MessageWriter(Schema.pointDescriptor);
        message.setInt(1, this.x);
        message.setInt(2, this.y);
        return message;
    }

    /**
     * Reads a point message written by encode. A null message gives null, so an absent
     * coordinates field gives no point.
     */
    public static GeoPoint decode(MessageWriter message) {
        if (message == null) {
            return null;
        }
        return new GeoPoint(message.getInt(1), message.getInt(2));
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) obj;
        return this.x == other.x && this.y == other.y;
    }

    public final int hashCode() {
        return this.x * 29 + this.y;
    }

    /**
     * The same text as format, which parse reads back.
     */
    public final String toString() {
        return format(this.x, this.y);
    }

    private double worldX(double width) {
        return (this.y + 180000000.0) * width / 360000000.0;
    }

    private double worldY(double width) {
        // Mercator y = ln((1 + sin lat) / (1 - sin lat)) / 2, from pi at the north edge to -pi at
        // the south edge. The sine is kept off +-1 so the logarithm stays finite.
        double sin = Math.sin(Math.toRadians(this.x / 1000000.0));
        sin = Math.max(-0.9999999, Math.min(0.9999999, sin));
        double mercator = ln((1.0 + sin) / (1.0 - sin)) / 2.0;
        mercator = Math.max(-Math.PI, Math.min(Math.PI, mercator));
        return width * (0.5 - mercator / (2.0 * Math.PI));
    }

    /**
     * Haversine: with h = sin^2(dlat/2) + cos lat1 cos lat2 sin^2(dlng/2), the central angle is
     * 2 asin(sqrt h).
     */
    private double metresTo(GeoPoint other) {
        double lat1 = Math.toRadians(this.x / 1000000.0);
        double lat2 = Math.toRadians(other.x / 1000000.0);
        double sinLat = Math.sin((lat2 - lat1) / 2.0);
        double sinLng = Math.sin(Math.toRadians((other.y - this.y) / 1000000.0) / 2.0);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return 2.0 * EARTH_RADIUS * asin(Math.sqrt(Math.min(1.0, h)));
    }

    private static int parseDegrees(String degrees) {
        return round(Double.parseDouble(degrees.trim()) * 1000000.0);
    }

    private static void appendDegrees(StringBuffer text, int micro) {
        long value = micro;
        if (value < 0) {
            text.append('-');
            value = -value;
        }
        text.append(value / 1000000).append('.');
        String fraction = String.valueOf(value % 1000000);
        for (int pad = fraction.length(); pad < 6; ++pad) {
            text.append('0');
        }
        text.append(fraction);
    }

    private static int round(double value) {
        return (int) Math.floor(value + 0.5);
    }

    /**
     * Natural logarithm of a positive number. The argument is scaled by powers of two into
     * [1/sqrt 2, sqrt 2], where ln m = 2 (u + u^3/3 + u^5/5 + ...) with u = (m - 1) / (m + 1) and
     * |u| below 0.18, so the series converges fast.
     */
    private static double ln(double value) {
        int exponent = 0;
        while (value > 1.4142135623730951) {
            value /= 2.0;
            ++exponent;
        }
        while (value < 0.7071067811865476) {
            value *= 2.0;
            --exponent;
        }
        double u = (value - 1.0) / (value + 1.0);
        double u2 = u * u;
        double power = u;
        double sum = 0.0;
        for (int n = 1; n < 60; n += 2) {
            sum += power / n;
            power *= u2;
        }
        return 2.0 * sum + exponent * LN2;
    }

    /**
     * e to the given power by its Taylor series. A negative power is computed as 1 / exp(-v) to
     * avoid cancellation; callers pass at most 2 pi in size.
     */
    private static double exp(double value) {
        if (value < 0.0) {
            return 1.0 / exp(-value);
        }
        double term = 1.0;
        double sum = 1.0;
        for (int n = 1; n < 100 && term > sum * 1e-17; ++n) {
            term *= value / n;
            sum += term;
        }
        return sum;
    }

    /** Arcsine in radians for a sine in [-1, 1]: asin s = atan(s / sqrt(1 - s^2)). */
    private static double asin(double sin) {
        double cos = Math.sqrt(Math.max(0.0, 1.0 - sin * sin));
        return cos == 0.0 ? (sin < 0.0 ? -Math.PI / 2.0 : Math.PI / 2.0) : MathUtil.atan(sin / cos);
    }
}
