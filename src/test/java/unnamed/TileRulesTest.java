package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

/** The rules the map's tiles rest on: tile keys and their parents, zoom steps, tile requests. */
public class TileRulesTest {

    private static final byte LAYER = 6;

    private static ZoomLevel level(int n) {
        return ZoomLevel.forLevel(n);
    }

    private static TileKey key(int x, int y, int zoom) {
        return new TileKey(LAYER, x, y, level(zoom));
    }

    private static void assertKey(int x, int y, int zoom, TileKey key) {
        assertEquals(key(x, y, zoom), key);
    }

    @Test
    public void keysOfPointsWrapXAndBoundY() {
        // Level 3 has 8 tiles a side.
        assertEquals(7, key(-1, 2, 3).tileX);
        assertEquals(1, key(9, 2, 3).tileX);
        assertTrue(key(0, -1, 3).isOutOfBounds());
        assertTrue(key(0, 8, 3).isOutOfBounds());
        assertFalse(key(0, 7, 3).isOutOfBounds());
        assertKey(4, 4, 3, new TileKey(LAYER, new GeoPoint(0, 0), level(3)));
        GeoPoint hq = new GeoPoint(37422000, -122084100);
        assertKey(hq.pixelX(level(15)) / 128, hq.pixelY(level(15)) / 128, 15,
                new TileKey(LAYER, hq, level(15)));
        assertFalse(key(1, 2, 3).equals(new TileKey((byte) 3, 1, 2, level(3))));
        assertFalse(key(1, 2, 3).equals(key(1, 2, 4)));
    }

    @Test
    public void parentsAreTheCoarserTilesCoveringAKey() {
        assertKey(2, 3, 9, key(5, 7, 10).getParent(true));
        // Below level 8 zooming out skips a level, so the parent is a quarter of the key's x and y.
        assertKey(3, 2, 3, key(13, 9, 5).getParent(false));
        assertKey(6, 4, 7, key(13, 9, 8).getParent(false));
        // Rows above the world round down.
        assertKey(1, -1, 9, key(3, -1, 10).getParent(true));
        assertNull(key(0, 0, 1).getParent(true));
        assertNull(key(0, 0, 2).getParent(false));
    }

    @Test
    public void keysTravelInTenBytes() throws IOException {
        TileKey key = key(5271, 12706, 15);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        key.writeTo(new DataOutputStream(bytes));
        assertEquals(10, bytes.size());
        assertEquals(key, TileKey.readKey(new DataInputStream(
                new ByteArrayInputStream(bytes.toByteArray()))));
        byte[] noLevel = bytes.toByteArray();
        noLevel[9] = 0;
        try {
            TileKey.readKey(new DataInputStream(new ByteArrayInputStream(noLevel)));
            fail("level 0 read");
        } catch (IOException e) {
            // No such level.
        }
    }

    @Test
    public void zoomStepsTwoLevelsUpToSevenThenOne() {
        int[][] in = {{1, 3}, {5, 7}, {6, 8}, {7, 8}, {21, 22}};
        for (int i = 0; i < in.length; i++) {
            assertSame("in from " + in[i][0], level(in[i][1]), level(in[i][0]).zoomIn());
        }
        int[][] out = {{22, 21}, {8, 7}, {7, 5}, {3, 1}};
        for (int i = 0; i < out.length; i++) {
            assertSame("out from " + out[i][0], level(out[i][1]), level(out[i][0]).zoomOut());
        }
        assertNull(level(22).zoomIn());
        assertNull(level(2).zoomOut());
        assertNull(level(23));
        assertEquals(4, level(3).ratioTo(level(5)));
        assertEquals(256, level(1).metersToPixels(40076000));
        assertEquals(1, level(1).metersToPixels(1));
    }

    /**
     * A request holds each tile once, nearest the middle first, and is closed once written; the
     * reply's bytes go to the entry whose key they name.
     */
    @Test
    public void tileRequestsKeepPriorityOrderAndCloseWhenWritten() throws IOException {
        TileQueue queue = new TileQueue(new Renderer(176, 208, 0, null, null, 0));
        assertEquals(Renderer.TILE_REQUEST, queue.getIndex());
        TileEntry[] entries = {new TileEntry(key(1, 0, 3)), new TileEntry(key(2, 0, 3)),
            new TileEntry(key(3, 0, 3)), new TileEntry(key(4, 0, 3))};
        queue.addTile(entries[0], 2);
        queue.addTile(entries[1], 0);
        queue.addTile(entries[2], 2);
        queue.addTile(entries[3], 1);
        queue.addTile(new TileEntry(key(2, 0, 3)), 5);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        queue.writeTo(new DataOutputStream(bytes));
        DataInputStream sent = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(4, sent.readUnsignedShort());
        int[] order = {1, 3, 0, 2};
        for (int i = 0; i < order.length; i++) {
            assertEquals(entries[order[i]].key, TileKey.readKey(sent));
        }
        try {
            queue.addTile(new TileEntry(key(5, 0, 3)), 0);
            fail("added to a written request");
        } catch (RuntimeException e) {
            // Closed.
        }

        byte[] tile = {1, 2, 3};
        assertTrue(queue.updateTile(0, key(3, 0, 3), tile));
        assertNull(entries[1].getData());
        assertFalse(queue.updateTile(0, key(2, 0, 3), tile));
        assertArrayEquals(tile, entries[1].getData());
    }
}
