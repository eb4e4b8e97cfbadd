package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A protocol buffer message (proto2 binary encoding, groups included) described by a CellBuffer.
 * Entry f of the descriptor holds the field's code: the low byte is the protobuf field type
 * number + 16 (16 = unset), and the bits above it are the label (0x100 required, 0x200 optional,
 * 0x400 repeated). The entry's value is the default, or the sub-descriptor of a message or group.
 * Where the descriptor is null or a field's type is unset, the type follows the Java value:
 * Boolean is a bool, Long an int64, MessageWriter a message, String and byte[] are bytes.
 *
 * <p>Values are held as Long (every integer type), Boolean, String, byte[] or MessageWriter.
 * Parsed length-delimited fields stay raw bytes until a getter asks for a string or a message,
 * so nested messages parse lazily with the sub-descriptor, or with none.
 *
 * <p>Callers frame a message with a 4-byte big-endian length: {@code out.writeInt(m.size());
 * m.writeTo(out)}, read back by {@link #readMessage(CellBuffer, DataInput)}.
 */
public final class MessageWriter {

    /** Default of a bool field that reads as false. */
    public static final Boolean EMPTY = Booleans.FALSE;

    private static final int INT64 = 19;
    private static final int FIXED64 = 22;
    private static final int FIXED32 = 23;
    private static final int BOOL = 24;
    private static final int BYTES = 25;
    private static final int GROUP = 26;
    private static final int MESSAGE = 27;
    private static final int STRING = 28;
    private static final int SINT32 = 33;
    private static final int SINT64 = 34;
    private static final int REPEATED = 0x400;

    private final CellBuffer type;
    /** Values of field f in fields[f], or null when the field was never set. */
    private Vector[] fields = new Vector[0];

    public MessageWriter(CellBuffer type) {
        this.type = type;
    }

    // ---- encoding ----

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode(out);
        return out.toByteArray();
    }

    public int size() {
        return toBytes().length;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(toBytes());
    }

    private void encode(ByteArrayOutputStream out) {
        for (int f = 0; f < fields.length; f++) {
            for (int i = 0; i < count(f); i++) {
                Object v = fields[f].elementAt(i);
                int t = type == null ? 16 : type.charAt(f);
                if (t < INT64 || t > SINT64) {
                    t = v instanceof Boolean ? BOOL : v instanceof Long ? INT64
                            : v instanceof MessageWriter ? MESSAGE : BYTES;
                }
                encodeField(out, f, t, v);
            }
        }
    }

    private static void encodeField(ByteArrayOutputStream out, int f, int t, Object v) {
        switch (t) {
            case FIXED64:
                varint(out, f << 3 | 1);
                fixed(out, toLong(v), 8);
                return;
            case FIXED32:
                varint(out, f << 3 | 5);
                fixed(out, toLong(v), 4);
                return;
            case GROUP:
                varint(out, f << 3 | 3);
                ((MessageWriter) v).encode(out);
                varint(out, f << 3 | 4);
                return;
            case BYTES:
            case MESSAGE:
            case STRING:
                byte[] b = v instanceof MessageWriter ? ((MessageWriter) v).toBytes()
                        : v instanceof String ? (byte[]) utf8(v) : (byte[]) v;
                varint(out, f << 3 | 2);
                varint(out, b.length);
                out.write(b, 0, b.length);
                return;
            default:
                long n = toLong(v);
                varint(out, f << 3);
                // zigzag: 0, -1, 1, -2 become 0, 1, 2, 3
                varint(out, t == SINT32 || t == SINT64 ? (n << 1) ^ (n >> 63) : n);
        }
    }

    private static long toLong(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        return ((Long) v).longValue();
    }

    private static void varint(ByteArrayOutputStream out, long n) {
        while ((n & ~0x7FL) != 0) {
            out.write((int) (n & 0x7F) | 0x80);
            n >>>= 7;
        }
        out.write((int) n);
    }

    /** Writes the low bytes of n, least significant first. */
    private static void fixed(ByteArrayOutputStream out, long n, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (n >> (8 * i)) & 0xFF);
        }
    }

    /** Converts a String to its UTF-8 bytes, or UTF-8 bytes to a String. */
    private static Object utf8(Object v) {
        try {
            return v instanceof String ? (Object) ((String) v).getBytes("UTF-8")
                    : new String((byte[]) v, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // ---- decoding ----

    /** Reads len bytes of encoded fields from in and merges them into this message. */
    public void readFrom(InputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        new DataInputStream(in).readFully(b);
        parse(b);
    }

    public void parse(byte[] b) throws IOException {
        readFields(new ByteArrayInputStream(b), -1);
    }

    /**
     * Reads fields until the end of in, or for group &gt;= 0 until that group's END_GROUP tag. A
     * field that is not repeated keeps its last value; fields the descriptor lacks keep them all.
     */
    private void readFields(ByteArrayInputStream in, int group) throws IOException {
        while (group >= 0 || in.available() > 0) {
            int tag = (int) readVarint(in);
            int f = tag >>> 3;
            int t = type == null ? 16 : type.charAt(f);
            Object v;
            switch (tag & 7) {
                case 0:
                    long n = readVarint(in);
                    v = t == BOOL ? (Object) (n != 0 ? Booleans.TRUE : Booleans.FALSE)
                            : new Long(t == SINT32 || t == SINT64 ? (n >>> 1) ^ -(n & 1) : n);
                    break;
                case 1:
                    v = new Long(readFixed(in, 8));
                    break;
                case 2:
                    v = new byte[(int) readVarint(in)];
                    new DataInputStream(in).readFully((byte[]) v);
                    break;
                case 3:
                    MessageWriter m = new MessageWriter(subType(f));
                    m.readFields(in, f);
                    v = m;
                    break;
                case 4:
                    return;
                case 5:
                    v = new Long((int) readFixed(in, 4));
                    break;
                default:
                    throw new IOException("wire type " + (tag & 7));
            }
            if (type == null || type.codeAt(f) == 16) {
                add(f, v);
            } else {
                set(f, v);
            }
        }
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static long readVarint(InputStream in) throws IOException {
        long n = 0;
        for (int shift = 0; ; shift += 7) {
            int b = read(in);
            n |= (long) (b & 0x7F) << shift;
            if (b < 0x80) {
                return n;
            }
        }
    }

    private static long readFixed(InputStream in, int bytes) throws IOException {
        long n = 0;
        for (int i = 0; i < bytes; i++) {
            n |= (long) read(in) << (8 * i);
        }
        return n;
    }

    // ---- static helpers over framed streams and possibly absent messages ----

    /** Reads a 4-byte big-endian length, then a message of that length. */
    public static MessageWriter readMessage(CellBuffer type, DataInput in) {
        try {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            MessageWriter m = new MessageWriter(type);
            m.parse(b);
            return m;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Field f of m, or def when m is null or lacks the field. */
    public static int readInt(MessageWriter m, int f, int def) {
        return m != null && m.has(f) ? m.getInt(f) : def;
    }

    public static int readInt(MessageWriter m, int f) { return (int) readLong(m, f); }

    /** Field f of m, its default or 0; 0 when m is null. */
    public static long readLong(MessageWriter m, int f) {
        return m == null ? 0 : m.getLong(f);
    }

    public static String stringValue(MessageWriter m, int f) {
        return m == null ? null : m.getString(f);
    }

    /** Entry index of repeated string field f, or null when m is null or has fewer entries. */
    public static String readString(int f, int index, MessageWriter m) {
        return m == null || index >= m.count(f) ? null : m.stringAt(f, index);
    }

    public static byte[] readBytes(MessageWriter m, int f) {
        return m == null ? null : m.getBytes(f);
    }

    /** Reads in to its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- setters ----

    /**
     * Sets field f to value. A repeated field gets value appended instead, as callers fill one
     * with createMessage and set in a loop. A null value clears the field.
     */
    public void set(int f, Object value) {
        if (f < fields.length
                && (value == null || type == null || (type.codeAt(f) & REPEATED) == 0)) {
            fields[f] = null;
        }
        if (value != null) {
            add(f, value);
        }
    }

    public void setInt(int f, long value) { set(f, new Long(value)); }
    public void setBoolean(int f, boolean value) { set(f, value ? Booleans.TRUE : Booleans.FALSE); }

    /** Appends value to field f. */
    public void add(int f, Object value) {
        if (f >= fields.length) {
            Vector[] grown = new Vector[f + 1];
            System.arraycopy(fields, 0, grown, 0, fields.length);
            fields = grown;
        }
        if (fields[f] == null) {
            fields[f] = new Vector();
        }
        fields[f].addElement(value);
    }

    public void add(int f, long value) { add(f, new Long(value)); }
    public void add(int f, boolean value) { add(f, value ? Booleans.TRUE : Booleans.FALSE); }

    /** A new, unattached message for field f, built with the field's sub-descriptor. */
    public MessageWriter createMessage(int f) {
        return new MessageWriter(subType(f));
    }

    public void removeAt(int f, int index) {
        fields[f].removeElementAt(index);
    }

    /** Keeps the first n entries of repeated field f. */
    public void setCount(int f, int n) {
        fields[f].setSize(n);
    }

    // ---- getters ----

    public boolean has(int f) {
        return count(f) > 0;
    }

    public int count(int f) {
        return f < fields.length && fields[f] != null ? fields[f].size() : 0;
    }

    /** Entry index of field f; an absent field gives the descriptor's default, or null. */
    private Object value(int f, int index) {
        if (has(f)) {
            return fields[f].elementAt(index);
        }
        Object d = type == null ? null : type.getValue(f);
        return d instanceof CellBuffer ? null : d;
    }

    private CellBuffer subType(int f) {
        Object d = type == null ? null : type.getValue(f);
        return d instanceof CellBuffer ? (CellBuffer) d : null;
    }

    /** Integer field f, its default, or 0. */
    private long longAt(int f, int index) {
        Object v = value(f, index);
        return v == null ? 0 : ((Long) v).longValue();
    }

    public long getLong(int f) { return longAt(f, 0); }
    public long getValue(int f) { return longAt(f, 0); }
    public int getIntAt(int f, int index) { return (int) longAt(f, index); }
    public int getInt(int f) { return getIntAt(f, 0); }
    public int getCode(int f) { return getIntAt(f, 0); }
    public int readInt(int f) { return getIntAt(f, 0); }

    public boolean getBool(int f) {
        Object v = value(f, 0);
        return v instanceof Long ? ((Long) v).longValue() != 0
                : v != null && ((Boolean) v).booleanValue();
    }

    private String stringAt(int f, int index) {
        Object v = value(f, index);
        if (v instanceof byte[]) {
            v = utf8(v);
            fields[f].setElementAt(v, index);
        }
        return (String) v;
    }

    public String getString(int f) { return stringAt(f, 0); }

    public byte[] getDataAt(int f, int index) {
        return (byte[]) value(f, index);
    }

    public byte[] getBytes(int f) { return getDataAt(f, 0); }
    public byte[] readBytes(int f) { return getDataAt(f, 0); }
    public byte[] getData(int f) { return getDataAt(f, 0); }

    /**
     * Entry index of message or group field f, or null when absent. Raw bytes are parsed here,
     * with the field's sub-descriptor; bytes that are no message throw IllegalArgumentException.
     */
    public MessageWriter getMessageAt(int f, int index) {
        Object v = value(f, index);
        if (v instanceof byte[]) {
            MessageWriter m = new MessageWriter(subType(f));
            try {
                m.parse((byte[]) v);
            } catch (IOException e) {
                throw new IllegalArgumentException(e.toString());
            }
            fields[f].setElementAt(m, index);
            v = m;
        }
        return (MessageWriter) v;
    }

    public MessageWriter getMessage(int f) { return getMessageAt(f, 0); }
    public MessageWriter getField(int f) { return getMessageAt(f, 0); }
    public MessageWriter getSubMessage(int f) { return getMessageAt(f, 0); }
}
