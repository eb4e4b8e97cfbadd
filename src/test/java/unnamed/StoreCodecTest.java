package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Values written by StoreCodec.writeInfo come back equal from readInfo. */
public class StoreCodecTest {

    private static Object roundTrip(Object value) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        StoreCodec.writeInfo(value, new DataOutputStream(buffer));
        return StoreCodec.readInfo(new DataInputStream(new ByteArrayInputStream(buffer.toByteArray())));
    }

    @Test
    public void keepsScalars() throws IOException {
        assertNull(roundTrip(null));
        assertEquals("pizza near me", roundTrip("pizza near me"));
        assertEquals(new Integer(-7), roundTrip(new Integer(-7)));
        assertEquals(new Long(1L << 40), roundTrip(new Long(1L << 40)));
        assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE));
        assertEquals(new GeoPoint(37422000, -122084000), roundTrip(new GeoPoint(37422000, -122084000)));
        byte[] bytes = (byte[]) roundTrip(new byte[] {1, 2, 3});
        assertEquals(3, bytes.length);
        assertEquals(3, bytes[2]);
    }

    @Test
    public void keepsNestedLists() throws IOException {
        Vector list = new Vector();
        list.addElement("a");
        list.addElement(null);
        list.addElement(new Object[] {new Integer(2), "b"});
        Hashtable table = new Hashtable();
        table.put("query", "cafe");
        table.put("kind", new Integer(2));
        list.addElement(table);

        Vector back = (Vector) roundTrip(list);
        assertEquals(4, back.size());
        assertEquals("a", back.elementAt(0));
        assertNull(back.elementAt(1));
        Object[] array = (Object[]) back.elementAt(2);
        assertEquals(new Integer(2), array[0]);
        assertEquals("b", array[1]);
        assertEquals(table, back.elementAt(3));
    }

    @Test
    public void refusesOtherTypes() {
        try {
            roundTrip(new StringBuffer("x"));
            assertTrue("no IOException", false);
        } catch (IOException expected) {
            // an unknown type cannot be stored
        }
    }
}
