package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

/** Mercator world pixels, their inverse, the "lat,lng" text form, distances and the wire forms. */
public class GeoPointTest {

    private static final GeoPoint HQ = new GeoPoint(37422000, -122084000);
    private static final int[] LEVELS = {1, 8, 15, 22};

    /** Reference Mercator from the desktop Math library, which the phone build lacks. */
    private static double mercatorRow(GeoPoint p, int width) {
        double lat = Math.toRadians(p.x / 1e6);
        return width * (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI));
    }

    private static void assertNear(String what, double expected, int actual, double slack) {
        assertTrue(what + ": expected " + expected + " got " + actual, Math.abs(expected - actual) <= slack);
    }

    @Test
    public void projectsToMercatorWorldPixels() {
        for (int i = 0; i < LEVELS.length; ++i) {
            ZoomLevel zoom = ZoomLevel.forLevel(LEVELS[i]);
            int w = zoom.worldWidth;
            assertEquals(w / 2, new GeoPoint(0, 0).pixelX(zoom));
            assertEquals(w / 2, new GeoPoint(0, 0).pixelY(zoom));
            assertEquals(0, new GeoPoint(0, -180000000).pixelX(zoom));
            assertNear("x", (HQ.y / 1e6 + 180) / 360 * w, HQ.pixelX(zoom), 1);
            assertNear("y", mercatorRow(HQ, w), HQ.pixelY(zoom), 1);
        }
        // Beyond about 85.05 degrees the point sits on the world edge.
        ZoomLevel three = ZoomLevel.forLevel(3);
        assertEquals(0, new GeoPoint(89000000, 0).pixelY(three));
        assertEquals(three.worldWidth, new GeoPoint(-90000000, 0).pixelY(three));
    }

    @Test
    public void offsetByInvertsTheProjectionWithinAPixel() {
        int[] levels = {3, 10, 17, 22};
        int[][] moves = {{0, 0}, {100, -250}, {-37, 61}, {300, 300}};
        for (int i = 0; i < levels.length; ++i) {
            ZoomLevel zoom = ZoomLevel.forLevel(levels[i]);
            for (int m = 0; m < moves.length; ++m) {
                GeoPoint moved = HQ.offsetBy(moves[m][0], moves[m][1], zoom);
                assertNear("x at " + levels[i], HQ.pixelX(zoom) + moves[m][0], moved.pixelX(zoom), 1);
                assertNear("y at " + levels[i], HQ.pixelY(zoom) + moves[m][1], moved.pixelY(zoom), 1);
            }
        }
        assertEquals(HQ, HQ.offsetBy(0, 0, ZoomLevel.forLevel(12)));
        // A quarter world east of 179.9 E wraps to 90.1 W; far north stops at the Mercator edge.
        ZoomLevel five = ZoomLevel.forLevel(5);
        GeoPoint east = new GeoPoint(0, 179900000).offsetBy(five.worldWidth / 4, 0, five);
        assertEquals(-90100000, east.y, 1);
        assertEquals(85051129, new GeoPoint(0, 0).offsetBy(0, -five.worldWidth, five).x, 1);
    }

    @Test
    public void parsesAndFormatsLatLngText() {
        assertEquals("37.422000,-122.084000", HQ.toString());
        assertEquals("-0.000500,0.000005", GeoPoint.format(-500, 5));
        assertEquals(HQ, GeoPoint.parse(" 37.422 , -122.084"));
        assertEquals(new GeoPoint(-500, 5), GeoPoint.parse(GeoPoint.format(-500, 5)));
        assertEquals(new GeoPoint(48000000, 2000000), GeoPoint.parse("48,2"));
        assertNull(GeoPoint.parse(""));
        assertNull(GeoPoint.parse("48.1"));
        assertNull(GeoPoint.parse("north,2"));
    }

    @Test
    public void measuresGreatCircleMetres() {
        // One degree on the equator is R * pi / 180 with the equatorial radius.
        assertEquals(111319, new GeoPoint(0, 0).distanceTo(new GeoPoint(0, 1000000)));
        assertEquals(111319, new GeoPoint(0, 179500000).distanceTo(new GeoPoint(0, -179500000)));
        assertEquals(10018754, new GeoPoint(0, 0).distanceTo(new GeoPoint(90000000, 0)));
        assertEquals(20037508, new GeoPoint(0, 0).distanceTo(new GeoPoint(0, 180000000)));
        // Paris to London, about 344 km on this sphere.
        long d = new GeoPoint(48856600, 2352200).distanceTo(new GeoPoint(51507400, -127800));
        assertTrue(String.valueOf(d), d > 343000 && d < 345000);
        long squared = new GeoPoint(0, 0).distanceSquared(new GeoPoint(0, 1000000));
        assertEquals(111319.49 * 111319.49, squared, 111319);
    }

    @Test
    public void roundTripsBinaryAndMessageForms() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GeoPoint.write(HQ, new DataOutputStream(bytes));
        assertEquals(8, bytes.size());
        assertEquals(HQ, GeoPoint.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

        MessageWriter message = HQ.encode();
        assertEquals(37422000, message.getInt(1));
        assertEquals(-122084000, message.getInt(2));
        assertEquals(HQ, GeoPoint.decode(message));
        assertNull(GeoPoint.decode(null));
    }

    @Test
    public void pathHelpersRoundUpAndScale() {
        assertEquals(16, MathUtil.grow(1, 16));
        assertEquals(128, MathUtil.grow(65, 64));
        assertEquals(5, MathUtil.fixedMultiply(32768, 10));
        assertEquals(0, MathUtil.clampCorner(-3, 10));
        assertEquals(10, MathUtil.clampCorner(12, 10));
    }

    /**
     * Points put into a path's full last contour grow its arrays and count, so a point appended
     * after them goes behind them.
     */
    @Test
    public void pointsInsertedIntoAContourStayBeforeAppendedOnes() {
        VectorPath path = new VectorPath(true, true);
        path.addContour(new int[1024], new int[1024], 1024);
        path.insertPoints(0, new int[] {7}, new int[] {8}, 1);
        path.appendPoint(9, 10);
        assertEquals(1026, path.pointCount);
        assertEquals(7, path.pixels[1]);
        assertEquals(8, path.auxValues[1]);
        assertEquals(9, path.pixels[1025]);
    }
}
