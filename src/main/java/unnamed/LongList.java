package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A simple dynamic list of {@code long} values, backed by a resizing array.
 */
public final class LongList {
    private long[] values;
    public int size;

    public LongList(int initialCapacity) {
        this.values = new long[initialCapacity];
    }

    public LongList() {
        this.values = new long[16];
    }

    /**
     * Grows by 16 slots, or straight to minCapacity if that is larger. With 16 slots, needing 17
     * gives 32 and needing 40 gives 40. Only the first size values are copied.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > values.length) {
            int newCapacity = values.length + 16;
            if (newCapacity >= minCapacity) {
                minCapacity = newCapacity;
            }
            long[] newArray = new long[minCapacity];
            System.arraycopy(values, 0, newArray, 0, size);
            this.values = newArray;
        }
    }

    /**
     * Serializes this list to a byte array as consecutive big-endian longs.
     */
    public final byte[] toBytes() throws IOException {
        // Eight bytes per value, so three values give a 24-byte array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size * 8);
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i = 0; i < size; i++) {
            dos.writeLong(values[i]);
        }
        return baos.toByteArray();
    }

    /**
     * Returns a bracketed, comma-separated string representation, e.g. {@code [1, 2, 3]}.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (int i = 0; i < size; i++) {
            sb.append(values[i]);
            if (i < size - 1) {
                sb.append(", ");
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Deserializes a LongList from a byte array of consecutive big-endian longs.
     *
     * @throws IOException if the byte array length is not a multiple of 8
     */
    public static LongList fromBytes(byte[] data) throws IOException {
        // A 24-byte array yields three values, and an empty array yields an empty list.
        if (data.length % 8 != 0) {
            throw new IOException("Buffer length not divisible by 8.");
        }
        int count = data.length / 8;
        // The list is created at exact capacity, so the adds in the loop never grow the array.
        LongList longList = new LongList(count);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        for (int i = 0; i < count; i++) {
            longList.add(dis.readLong());
        }
        return longList;
    }

    /**
     * Sets the value at the given index.
     *
     * @throws ArrayIndexOutOfBoundsException if index >= size
     */
    public final void setAt(long value, int index) {
        // A negative index is rejected by the array access itself.
        if (index < size) {
            values[index] = value;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Returns the value at the given index.
     *
     * @throws ArrayIndexOutOfBoundsException if index >= size
     */
    public final long get(int index) {
        if (index < size) {
            return values[index];
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Sets the logical size of this list. If increasing, new slots are zero-filled.
     *
     * @param newSize the new size
     * @throws ArrayIndexOutOfBoundsException if newSize is negative
     */
    public final void setSize(int newSize) {
        if (newSize >= 0) {
            ensureCapacity(newSize);
            // Slots past size may still hold values from an earlier shrink, so growth clears them
            // explicitly.
            for (int i = size; i < newSize; i++) {
                values[i] = 0L;
            }
            size = newSize;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Removes the first occurrence of the given value, shifting subsequent elements left.
     *
     * @return true if the value was found and removed
     */
    public final boolean removeValue(long value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                // Size drops first so the copy moves exactly the values after i. With size 5 and i
                // 1, three values shift left.
                --size;
                System.arraycopy(values, i + 1, values, i, size - i);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this list contains the given value.
     */
    public final boolean containsValue(long value) {
        // Scans from the end, which gives the same answer as a forward scan.
        for (int i = size - 1; i >= 0; --i) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this list has no elements.
     */
    public final boolean isEmpty() {
        if (size == 0) {
            return true;
        }
        return false;
    }

    /**
     * Appends a value, growing the backing array if needed.
     */
    public final void add(long value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }
}
