package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Callback as a person of the friends' list (read from the place and its FRIEND field), as the
 * answer of the review, as the map from ids to list rows and as the cache of region outlines.
 */
public class CallbackTest {

    private static Codec friend(long id, String name, GeoPoint at, MessageWriter data) {
        Codec place = new Codec(at, name, (byte) 0);
        place.message.setLong(32, id);
        if (data != null) {
            place.message.set(Callback.FRIEND, data);
        }
        return new Codec(place.message);
    }

    @Test
    public void personReadsTheFriendField() {
        MessageWriter data = new MessageWriter(null);
        data.setString(1, "ann");
        data.setString(2, "Annie");
        data.setInt(3, 0);
        data.setLong(4, 5000L);
        data.setInt(5, 30);
        data.setBoolean(6, true);
        data.setBoolean(7, true);
        data.setBoolean(8, true);
        data.setString(12, "v2");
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
        assertSame(entry, entry.info);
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
        assertTrue(entry.isIconItem());
        assertFalse(entry.isSelectedItem());

        entry.setLabel("Robert");
        entry.setTitle("Rob");
        entry.setSaved(true);
        entry.setRank(2);
        assertEquals("Robert", entry.getName());
        assertEquals("Rob", entry.place.getTitle());
        assertTrue(entry.isSaved());
        assertTrue(entry.isHighlighted());
        entry.setIndex(0);
        assertFalse(entry.isHighlighted());

        entry.setUpdatedAt(System.currentTimeMillis() - 1000L);
        entry.setAge(500L);
        assertTrue(entry.getAge() >= 1500L);
    }

    @Test
    public void answerKeepsThePlace() {
        Callback entry = new Callback(false, friend(9L, "Cy", null, null));
        Callback answer = new Callback(entry, 2);
        assertSame(entry.place, answer.record);
        assertEquals(2, answer.answerType);
    }

    @Test
    public void rowsMapBothWays() {
        Callback rows = new Callback(false, false);
        Widget row = new SplitBar(0, 0, 10, true, 0, 2);
        rows.bind(new Long(3L), row, false);
        assertEquals(new Long(3L), rows.keyOf(row));
        assertSame(row, rows.widgetFor(new Long(3L)));
        assertNull(rows.keyOf(null));
        assertNull(rows.widgetFor(new Long(4L)));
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
