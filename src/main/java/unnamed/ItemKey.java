/*
 * Immutable record keyed by groupId and slot that also carries a count, a GeoPoint and a time in
 * milliseconds. Equality and hashing look only at the key pair, so records with different counts
 * or positions are equal. write and read use the same field order.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ItemKey {
    public final int groupId;
    public final int slot;
    public final int count;
    public final GeoPoint item;
    private final long expiry;

    public final int hashCode() {
        int hash = this.groupId;
        // Built from the same two fields that equals compares, so equal keys always hash alike.
        return 31 * hash + this.slot;
    }

    // Stale once more than four hours have passed
    public final boolean isExpired() {
        long ts = System.currentTimeMillis();
        long when = 14400000L;
        // expiry holds the starting time; a key made at time t reports expired once the clock
        // passes t + 14,400,000 ms.
        return this.expiry + when < ts;
    }

    public final boolean hasCount() {
        // Placeholders from of() carry -1, so they report false here.
        return this.count > 0;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && this.getClass() == obj.getClass()) {
                ItemKey other = (ItemKey)obj;
                if (this.groupId == other.groupId && this.slot == other.slot) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public final void write(DataOutput out) throws IOException {
        out.writeInt(this.groupId);
        out.writeInt(this.slot);
        out.writeInt(this.count);
        GeoPoint.write(this.item, out);
        out.writeLong(this.expiry);
    }

    public ItemKey(int groupId, int slot, int count, GeoPoint item, long expiry) {
        this.groupId = groupId;
        this.slot = slot;
        this.count = count;
        this.expiry = expiry;
        this.item = item;
    }

    /**
     * Fields must be read in exactly the order write emits them: three ints, the point, then the
     * long.
     */
    public static ItemKey read(DataInput in) throws IOException {
        int groupId = in.readInt();
        int slot = in.readInt();
        int count = in.readInt();
        GeoPoint item = GeoPoint.read(in);
        long expiry = in.readLong();
        return new ItemKey(groupId, slot, count, item, expiry);
    }

    public static ItemKey of(int groupId, int slot) {
        GeoPoint item = new GeoPoint(0, 0);
        long expiry = System.currentTimeMillis();
        // A placeholder with count -1, position (0, 0) and the current time as its expiry base.
        return new ItemKey(groupId, slot, -1, item, expiry);
    }
}
