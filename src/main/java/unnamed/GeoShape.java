package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A map region drawn from a list of points: a line (Shape) or a polygon (PolygonRegion). The
 * region's type is its dimension count, 2 or 3, and baseLevel the zoom level its points are meant
 * for.
 * <p>
 * Points in binary form: int count, then per point int latitude and int longitude, microdegrees.
 * Packed pixel points hold world pixel x in the high 32 bits of a long and y in the low 32.
 */
public abstract class GeoShape implements Provider {
    public final GeoPoint[] points;
    public final int baseLevel;
    public final int kind;

    protected GeoShape(GeoPoint[] points, int baseLevel, int kind) {
        this.points = points;
        this.baseLevel = baseLevel;
        this.kind = kind;
    }

    /** 2 for a line, 3 for a polygon. */
    public abstract int getDimensions();

    /** The first point of the outline. */
    public GeoPoint getImage() {
        return this.points.length > 0 ? this.points[0] : null;
    }

    public int getSize() {
        return getDimensions();
    }

    public int getType() {
        return getDimensions();
    }

    public static GeoPoint[] readPoints(DataInput input) throws IOException {
        int count = input.readInt();
        GeoPoint[] result = new GeoPoint[count];
        for (int i = 0; i < count; i++) {
            result[i] = GeoPoint.read(input);
        }
        return result;
    }

    /** Points from their binary form; null data gives no points. */
    public static GeoPoint[] decodePoints(byte[] data) {
        if (data == null) {
            return new GeoPoint[0];
        }
        try {
            return readPoints(new DataInputStream(new java.io.ByteArrayInputStream(data)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public static byte[] encodePoints(GeoPoint[] points) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(points.length);
            for (int i = 0; i < points.length; i++) {
                GeoPoint.write(points[i], out);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return bytes.toByteArray();
    }

    public static long pack(int x, int y) {
        return ((long) x << 32) | (y & 0xffffffffL);
    }

    public static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackY(long packed) {
        return (int) packed;
    }
}
