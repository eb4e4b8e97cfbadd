package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Callback as a person of the friends' list (read from the place and its FRIEND field) and as
 * the cache of region outlines.
 */
public class CallbackTest {

    private static Codec friend(long id, String name, GeoPoint at, MessageWriter data) {
        Codec place = new Codec(at, name, (byte) 0);
        place.message.setInt(32, id);
        if (data != null) {
            place.message.set(Callback.FRIEND, data);
        }
        return new Codec(place.message);
    }

    @Test
    public void personReadsTheFriendField() {
        MessageWriter data = new MessageWriter(null);
        data.set(1, "ann");
        data.set(2, "Annie");
        data.setInt(3, 0);
        data.setInt(4, 5000L);
        data.setInt(5, 30);
        data.setBoolean(6, true);
        data.setBoolean(7, true);
        data.setBoolean(8, true);
        data.set(12, "v2");
        Callback entry = new Callback(false, friend(7L, "Ann", new GeoPoint(1000, 2000), data));

        assertEquals(new Long(7L), entry.getId());
        assertEquals("ann", entry.getUserName());
        assertEquals("Annie", entry.getName());
        assertEquals("annie", entry.getKey());
        assertTrue(entry.isPending());
        assertFalse(entry.isResolved());
        assertTrue(entry.isSaved());
        assertTrue(entry.isFavorite());
        assertTrue(entry.isShared());
        assertEquals(30, entry.getAccuracy());
        assertEquals("v2", entry.getSignature());
        assertTrue(entry.getAge() >= 5000L);
        assertTrue(entry.isRecent());
        assertEquals(new GeoPoint(1000, 2000), entry.getPosition());
    }

    @Test
    public void personWithoutFriendFieldSharesItsPlace() {
        Callback entry = new Callback(false, friend(8L, "Bob", new GeoPoint(10, 20), null));
        assertTrue(entry.isResolved());
        assertFalse(entry.isPending());
        assertEquals(-1L, entry.getAge());
        assertFalse(entry.isRecent());
        assertEquals("bob", entry.getKey());

        // A given age grows with the time since the update that brought it.
        entry.setUpdatedAt(System.currentTimeMillis() - 1000L);
        entry.setAge(500L);
        assertTrue(entry.getAge() >= 1500L);
    }

    @Test
    public void outlineIsPackedAndCached() {
        Callback map = new Callback((Renderer) null);
        GeoPoint[] points = {new GeoPoint(0, 0), new GeoPoint(1000000, 0), new GeoPoint(0, 1000000)};
        Shape line = new Shape(points, 10, 0);
        ZoomLevel level = ZoomLevel.forLevel(10);
        long[] outline = map.resolveShape(line, level);
        assertEquals(3, outline.length);
        assertSame(outline, map.getCache().resolveShape(line, level));
        assertEquals(GeoShape.pack(points[1].pixelX(level), points[1].pixelY(level)), outline[1]);
    }
}
