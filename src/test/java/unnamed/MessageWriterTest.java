package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

/** Wire bytes of the protocol-buffer encoding, checked against hand-computed arrays. */
public class MessageWriterTest {

    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static MessageWriter parse(CellBuffer type, byte[] bytes) throws IOException {
        MessageWriter m = new MessageWriter(type);
        m.parse(bytes);
        return m;
    }

    @Test
    public void varintsIncludingNegativeInt32AsTenBytes() throws IOException {
        CellBuffer type = new CellBuffer().set(0x215, 1, null).set(0x213, 2, null).set(0x218, 3, null);
        MessageWriter m = new MessageWriter(type);
        m.setInt(1, 150);
        m.setInt(2, 1L << 35);
        m.setBoolean(3, true);
        assertArrayEquals(hex("08 9601  10 8080808080 01  18 01"), m.toBytes());
        assertEquals(m.toBytes().length, m.size());

        m.setInt(1, -1);
        byte[] negative = hex("08 FFFFFFFFFFFFFFFFFF01  10 8080808080 01  18 01");
        assertArrayEquals(negative, m.toBytes());
        MessageWriter back = parse(type, negative);
        assertEquals(-1, back.getInt(1));
        assertEquals(1L << 35, back.getLong(2));
        assertTrue(back.getBool(3));
    }

    @Test
    public void sintFieldsUseZigzag() throws IOException {
        CellBuffer type = new CellBuffer().set(0x221, 1, null).set(0x222, 2, null);
        int[] ints = {0, -1, 1, -2, Integer.MIN_VALUE};
        String[] wire = {"00", "01", "02", "03", "FFFFFFFF0F"};
        for (int i = 0; i < ints.length; i++) {
            MessageWriter m = new MessageWriter(type);
            m.setInt(1, ints[i]);
            assertArrayEquals(hex("08" + wire[i]), m.toBytes());
            assertEquals(ints[i], parse(type, m.toBytes()).getInt(1));
        }
        MessageWriter m = new MessageWriter(type);
        m.setInt(2, Long.MIN_VALUE);
        assertArrayEquals(hex("10 FFFFFFFFFFFFFFFFFF01"), m.toBytes());
        assertEquals(Long.MIN_VALUE, parse(type, m.toBytes()).getLong(2));
        // headingDescriptor 2 is the signed minute offset of a time.
        MessageWriter time = new MessageWriter(Schema.headingDescriptor);
        time.setInt(1, 3);
        time.setInt(2, -60);
        assertArrayEquals(hex("08 03 10 77"), time.toBytes());
    }

    @Test
    public void fixedFieldsAreLittleEndian() throws IOException {
        CellBuffer type = new CellBuffer().set(0x117, 1, null).set(0x216, 2, null);
        MessageWriter m = new MessageWriter(type);
        m.setInt(1, 0x01020304);
        m.setInt(2, 0x0102030405060708L);
        assertArrayEquals(hex("0D 04030201  11 0807060504030201"), m.toBytes());

        m.setInt(1, -2);
        m.setInt(2, -2L);
        MessageWriter back = parse(type, m.toBytes());
        assertArrayEquals(hex("0D FEFFFFFF  11 FEFFFFFFFFFFFFFF"), m.toBytes());
        assertEquals(-2, back.getInt(1));
        assertEquals(-2L, back.getLong(2));
    }

    @Test
    public void repeatedGroupsAndRepeatedFields() throws IOException {
        CellBuffer item = new CellBuffer("ITEM").set(0x115, 2, null);
        CellBuffer type = new CellBuffer().set(0x41A, 1, item).set(0x41C, 3, null).set(0x215, 4, null);
        MessageWriter m = new MessageWriter(type);
        for (int i = 5; i <= 6; i++) {
            MessageWriter child = m.createMessage(1);
            assertEquals(i - 5, m.count(1)); // created but not attached
            child.setInt(2, i);
            m.set(1, child);
        }
        m.add(3, "a");
        m.add(3, "bc");
        byte[] bytes = hex("0B 1005 0C  0B 1006 0C  1A 0161  1A 026263");
        assertArrayEquals(bytes, m.toBytes());

        MessageWriter back = parse(type, hex("0B 1005 0C  0B 1006 0C  1A 0161  1A 026263  2001 2002"));
        assertEquals(2, back.count(1));
        assertEquals(6, back.getMessageAt(1, 1).getInt(2));
        assertEquals("bc", MessageWriter.readString(3, 1, back));
        assertNull(MessageWriter.readString(3, 2, back));
        // singular field: the last value on the wire wins
        assertEquals(1, back.count(4));
        assertEquals(2, back.getInt(4));

        back.removeAt(1, 0);
        back.add(3, "d");
        back.setCount(3, 1);
        assertArrayEquals(hex("0B 1006 0C  1A 0161  2002"), back.toBytes());
    }

    @Test
    public void absentFieldsReadAsDefaults() {
        MessageWriter m = new MessageWriter(Schema.labelDescriptor);
        assertFalse(m.has(5));
        assertEquals(9, m.getInt(5));
        assertEquals(128, m.getInt(22));
        assertTrue(m.getBool(6));
        assertFalse(m.getBool(7));
        assertEquals(0, m.getInt(1));
        assertNull(m.getString(2));
        assertNull(m.getMessage(3));
        assertNull(m.getBytes(9));
        assertEquals("", new MessageWriter(Schema.filterDescriptor).createMessage(6).getString(63));
        assertEquals(0, m.size());

        assertEquals(-1, MessageWriter.readInt(null, 1, -1));
        assertEquals(-1, MessageWriter.readInt(m, 1, -1));
        assertEquals(9, MessageWriter.readInt(m, 5));
        assertNull(MessageWriter.stringValue(null, 2));
        m.setInt(5, 3);
        assertEquals(3, MessageWriter.readInt(m, 5, -1));
        m.set(10, "x");
        m.set(10, null);
        assertFalse(m.has(10));
    }

    @Test
    public void nullDescriptorTakesTypesFromValues() throws IOException {
        MessageWriter inner = new MessageWriter(null);
        inner.setInt(1, 7);
        MessageWriter m = new MessageWriter(null);
        m.setInt(1, 300);
        m.setBoolean(2, true);
        m.set(3, "h\u00e9");
        m.set(4, new byte[] {9});
        m.set(5, inner);
        m.add(6, new byte[0]);
        m.add(6, new byte[] {1, 2});
        byte[] bytes = hex("08 AC02  10 01  1A 03 68C3A9  22 01 09  2A 02 0807  32 00  32 02 0102");
        assertArrayEquals(bytes, m.toBytes());

        MessageWriter back = parse(null, bytes);
        assertEquals(300, back.getInt(1));
        assertTrue(back.getBool(2));
        assertEquals("h\u00e9", back.getString(3));
        assertArrayEquals(new byte[] {9}, back.getData(4));
        assertEquals(7, back.getMessage(5).getInt(1));
        assertEquals(2, back.count(6));
        assertArrayEquals(new byte[] {1, 2}, back.getDataAt(6, 1));
        assertArrayEquals(bytes, back.toBytes());

        // A null descriptor in the parent leaves the nested bytes raw until a getter asks.
        try {
            parse(null, hex("0A 01 FF")).getMessage(1);
            fail();
        } catch (IllegalArgumentException expected) { // truncated varint inside field 1
        }
    }

    @Test
    public void framedReadConsumesItsLengthPrefix() throws IOException {
        MessageWriter m = new MessageWriter(Schema.ratioDescriptor);
        m.add(1, 5);
        m.add(1, 300);
        m.add(2, 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(m.size());
        m.writeTo(out);
        out.writeInt(42);
        assertArrayEquals(hex("00000007 0805 08AC02 1001 0000002A"), bytes.toByteArray());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        MessageWriter back = MessageWriter.readMessage(Schema.ratioDescriptor, in);
        assertEquals(2, back.count(1));
        assertEquals(300, back.getIntAt(1, 1));
        assertEquals(42, in.readInt());

        MessageWriter again = new MessageWriter(Schema.ratioDescriptor);
        in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        again.readFrom(in, in.readInt());
        assertArrayEquals(m.toBytes(), again.toBytes());
        try {
            MessageWriter.readMessage(Schema.ratioDescriptor,
                    new DataInputStream(new ByteArrayInputStream(hex("00000005 0805"))));
            fail();
        } catch (RuntimeException expected) { // the stream ends before the announced length
        }
    }

    @Test
    public void roundTripThroughSchemaDescriptor() throws IOException {
        // tilesDescriptor: 2 string, 3 dataProperties message, 17 TILES group holding the
        // repeated TILES_TILE group 22 {23, 24, 25 bytes}, 34 bool.
        MessageWriter reply = new MessageWriter(Schema.tilesDescriptor);
        reply.set(2, "pano");
        MessageWriter props = reply.createMessage(3);
        MessageWriter data = props.createMessage(1);
        data.setInt(3, 4);
        props.set(1, data);
        reply.set(3, props);
        MessageWriter tiles = reply.createMessage(17);
        tiles.setInt(19, 2);
        tiles.setInt(20, 0);
        tiles.setInt(21, 1);
        MessageWriter tile = tiles.createMessage(22);
        tile.setInt(23, 1);
        tile.setInt(24, 0);
        tile.set(25, new byte[] {(byte) 0xFF, (byte) 0xD8});
        tiles.add(22, tile);
        reply.set(17, tiles);
        reply.setBoolean(34, true);
        assertArrayEquals(hex("12 0470616E6F  1A 04 0B1804 0C"
                + "  8B01 9801 02 A001 00 A801 01  B301 B801 01 C001 00 CA01 02 FFD8 B401  8C01"
                + "  9002 01"), reply.toBytes());

        MessageWriter back = parse(Schema.tilesDescriptor, reply.toBytes());
        assertEquals("pano", back.getString(2));
        MessageWriter backData = back.getMessage(3).getMessage(1);
        assertEquals(4, backData.getInt(3));
        assertEquals(2000, backData.getInt(17));
        assertEquals(512, backData.getInt(6));
        MessageWriter backTile = back.getMessage(17).getMessageAt(22, 0);
        assertEquals(1, backTile.getInt(23));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, backTile.getBytes(25));
        assertTrue(back.getBool(34));
        assertArrayEquals(reply.toBytes(), back.toBytes());
    }
}
