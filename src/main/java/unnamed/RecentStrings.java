/*
 * A recent list that holds trimmed, lowercased strings instead of waypoints and stores them as a
 * count followed by UTF strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecentStrings extends RecentList {
    public final void removeString(String value) {
        if (value == null)
            return;
        load();
        // Normalised the same way as in addString, so removal matches the stored entries.
        value = value.trim().toLowerCase();
        if (this.items.removeElement(value))
            save();
    }

    public final String itemToString(int index) {
        return (String)this.items.elementAt(index);
    }

    /**
     * Null, empty and all-blank input is rejected, and "  Foo " is stored as "foo". Otherwise the
     * same move-to-end and evict-oldest rules as addItem apply.
     */
    public final boolean addString(String string) {
        if (StringUtil.isEmpty(string))
            return false;
        if (StringUtil.isEmpty(string.trim()))
            return false;
        string = string.trim().toLowerCase();
        load();
        if (this.items.size() > 0 && this.items.lastElement().equals(string))
            return true;
        this.items.removeElement(string);
        if (this.items.size() >= this.maxSize)
            this.items.removeElementAt(0);
        this.items.addElement(string);
        save();
        return true;
    }

    /**
     * Keeps only the last maxSize entries and skips duplicates: a count of 25 with maxSize 20
     * keeps i from 5 to 24. Items already in memory are not cleared first.
     */
    public final void readFrom(DataInputStream dataInputStream) throws IOException {
        int count = dataInputStream.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            String string = dataInputStream.readUTF();
            if (i >= count - this.maxSize && !this.items.contains(string))
                this.items.addElement(string);
        }
    }

    /**
     * Writes the count as a short, then each string, oldest first.
     */
    public final void writeTo(DataOutputStream dataOutputStream) throws IOException {
        int i = 0;
        int size = this.items.size();
        dataOutputStream.writeShort(size);
        for (; i < size; i++)
            dataOutputStream.writeUTF((String)this.items.elementAt(i));
    }

    public static RecentStrings getInstance(String name) {
        RecentStrings recentStrings = (RecentStrings)find(name);
        if (recentStrings == null)
            recentStrings = new RecentStrings(name, 20);
        return recentStrings;
    }

    private RecentStrings(String name, int maxSize) {
        super(name, maxSize);
    }
}
