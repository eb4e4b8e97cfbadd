package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes a value to a record and reads it back: a tag byte, then the value. Values may be null,
 * String, Integer, Long, Boolean, byte[], GeoPoint, Object[], Vector or Hashtable, the last three
 * holding such values in turn; a search page keeps its search info this way.
 */
public final class StoreCodec {

    private static final int NULL = 0;
    private static final int STRING = 1;
    private static final int INTEGER = 2;
    private static final int LONG = 3;
    private static final int BOOLEAN = 4;
    private static final int BYTES = 5;
    private static final int POINT = 6;
    private static final int ARRAY = 7;
    private static final int VECTOR = 8;
    private static final int TABLE = 9;

    private StoreCodec() {
    }

    /**
     * Writes info as readInfo reads it. A value of any other type throws IOException.
     */
    public static void writeInfo(Object info, DataOutput out) throws IOException {
        if (info == null) {
            out.writeByte(NULL);
        } else if (info instanceof String) {
            out.writeByte(STRING);
            out.writeUTF((String) info);
        } else if (info instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) info).intValue());
        } else if (info instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) info).longValue());
        } else if (info instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) info).booleanValue());
        } else if (info instanceof byte[]) {
            byte[] bytes = (byte[]) info;
            out.writeByte(BYTES);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (info instanceof GeoPoint) {
            out.writeByte(POINT);
            GeoPoint.write((GeoPoint) info, out);
        } else if (info instanceof Object[]) {
            Object[] items = (Object[]) info;
            out.writeByte(ARRAY);
            out.writeInt(items.length);
            for (int i = 0; i < items.length; i++) {
                writeInfo(items[i], out);
            }
        } else if (info instanceof Vector) {
            Vector items = (Vector) info;
            out.writeByte(VECTOR);
            out.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                writeInfo(items.elementAt(i), out);
            }
        } else if (info instanceof Hashtable) {
            Hashtable table = (Hashtable) info;
            out.writeByte(TABLE);
            out.writeInt(table.size());
            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                writeInfo(key, out);
                writeInfo(table.get(key), out);
            }
        } else {
            throw new IOException("StoreCodec: " + info.getClass().getName());
        }
    }

    /**
     * Reads a value written by writeInfo. An unknown tag throws IOException.
     */
    public static Object readInfo(DataInput in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case STRING:
                return in.readUTF();
            case INTEGER:
                return new Integer(in.readInt());
            case LONG:
                return new Long(in.readLong());
            case BOOLEAN:
                return in.readBoolean() ? Booleans.TRUE : Booleans.FALSE;
            case BYTES: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            case POINT:
                return GeoPoint.read(in);
            case ARRAY: {
                Object[] items = new Object[in.readInt()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = readInfo(in);
                }
                return items;
            }
            case VECTOR: {
                int n = in.readInt();
                Vector items = new Vector(n);
                for (int i = 0; i < n; i++) {
                    items.addElement(readInfo(in));
                }
                return items;
            }
            case TABLE: {
                int n = in.readInt();
                Hashtable table = new Hashtable();
                for (int i = 0; i < n; i++) {
                    Object key = readInfo(in);
                    table.put(key, readInfo(in));
                }
                return table;
            }
            default:
                throw new IOException("StoreCodec tag " + tag);
        }
    }
}
