/*
 * Metadata for one stored tile record: a TileKey header, a payload length and a timestamp, plus an
 * owner that can be set once. read and write use the same layout: an int of offset seconds, an
 * unsigned short length, then the key. Time is kept in whole seconds from a fixed offset, so
 * sub-second parts of millisecond times are lost. Equality and hashing use only length and header;
 * time and owner play no part.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class FlashRecord {
    private final int length;
    public final TileKey header;
    // seconds relative to a fixed offset, see getTime/setTime
    private int timeStamp;
    public RecordOwner owner;

    public static FlashRecord read(DataInput input)
            throws IOException {
        // The stored int is converted to milliseconds the same way getTime does, so the
        // constructor's setTime restores the identical int.
        long timeStamp = input.readInt();
        int length = input.readUnsignedShort();
        TileKey header = TileKey.readKey(input);
        return new FlashRecord(header, (timeStamp + 1112219496L) * 1000L, length);
    }

    public FlashRecord(TileData source) {
        this(source.header, source.timeStamp, source.getLength());
    }

    public final void write(DataOutput output) throws IOException {
        output.writeInt(timeStamp);
        output.writeShort(length);
        header.writeTo(output);
    }

    private FlashRecord(TileKey header, long timestamp, int length) {
        this.header = header;
        this.setTime(timestamp);
        this.length = length;
    }

    public final String toString() {
        return this.header.toString() + "B" + this.getSize();
    }

    /**
     * The reported size is the payload length plus a fixed 16.
     */
    public final int getSize() {
        return 16 + this.length;
    }

    public final int hashCode() {
        // Combines header hash and length with the multiplier 29; a null header counts as 0,
        // matching equals, which treats two null headers as equal.
        return 29 * (this.header != null ? this.header.hash : 0) + this.length;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof FlashRecord) {
            FlashRecord record = (FlashRecord) other;
            if (this.length == record.length) {
                if (this.header != null) {
                    return this.header.equals(record.header);
                } else if (record.header == null) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public final long getTime() {
        return (this.timeStamp + 1112219496L) * 1000L;
    }

    public final void setTime(long time) {
        // Division truncates to seconds before the offset is removed. For example, 1112219500999
        // ms gives 4, and getTime then returns 1112219500000. Times whose offset seconds exceed
        // int range wrap when cast.
        this.timeStamp = (int) (time / 1000L - 1112219496L);
    }

    public final void setOwner(RecordOwner owner) {
        // Throws on any second call, even with the same owner, so ownership is assigned once.
        if (this.owner != null)
            throw new IllegalStateException("FlashRecord already set");
        this.owner = owner;
    }
}
