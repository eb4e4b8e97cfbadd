/*
 * Keeps a most-recently-used list of waypoints for each name, with the oldest at index 0 and the
 * newest last. The list is read from a store under "MRUMemory_" plus the name on first access, and
 * each change is written back at once as a length-prefixed message. Each instance registers itself
 * by name in a static table, which getInstance checks before it creates a 20-entry list. onUpdate
 * drops the in-memory copy so that the next access reads the store again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RecentList implements UpdateListener {
    /**
     * Maps each name to its list; the constructor always puts, so a second list with the same name
     * replaces the first.
     */
    private static final Hashtable instances;

    private final String storeKey;

    public final int maxSize;

    public final Vector items;

    /**
     * Set when a load is attempted, even one that fails, so the store is read at most once until
     * onUpdate clears the flag.
     */
    private boolean loaded;

    private RecentList(String name, int maxSize, boolean flag) {
        this(name, maxSize);
    }

    /**
     * Newest first: with three items, position 0 reads vector index 2.
     */
    public final String[] toStringArray() {
        int size = size();
        String[] array = new String[size];
        for (int i = 0; i < array.length; i++)
            array[i] = itemToString(reverseIndex(i));
        return array;
    }

    public static RecentList getInstance(String name) {
        RecentList recentList = find(name);
        if (recentList == null)
            recentList = new RecentList(name, 20, false);
        return recentList;
    }

    public static RecentList find(String name) {
        return (RecentList)instances.get(name);
    }

    public final void onUpdate() {
        this.loaded = false;
        this.items.removeAllElements();
    }

    public final int size() {
        load();
        return this.items.size();
    }

    /**
     * Maps a newest-first position to a vector index, so with size 5, position 0 becomes 4;
     * calling size also triggers the load.
     */
    public final int reverseIndex(int index) {
        return size() - index - 1;
    }

    public String itemToString(int index) {
        return DirectionsWizard.describeLocation((Waypoint)this.items.elementAt(index));
    }

    /**
     * Does not load, so before any load the list is empty and every index gives null.
     */
    public Waypoint getItem(int index) {
        if (index < 0 || index >= this.items.size())
            return null;
        return (Waypoint)this.items.elementAt(index);
    }

    public void removeItem(Waypoint waypoint) {
        load();
        if (this.items.removeElement(waypoint))
            save();
    }

    /**
     * Re-adding the newest entry returns true without saving. An earlier equal entry is removed so
     * the waypoint moves to the end, and at capacity the oldest goes: with 20 of 20, index 0 is
     * dropped and the new one appended, which keeps 20.
     */
    public boolean addItem(Waypoint waypoint) {
        if (waypoint == null)
            return false;
        load();
        if (this.items.size() > 0 && this.items.lastElement().equals(waypoint))
            return true;
        this.items.removeElement(waypoint);
        if (this.items.size() >= this.maxSize)
            this.items.removeElementAt(0);
        this.items.addElement(waypoint);
        save();
        return true;
    }

    /**
     * An IOException while serialising is logged and nothing is handed to the store.
     */
    public final void save() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            writeTo(dataOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            LocationReporter.getInstance().getStore().save(this.storeKey, bytes);
        } catch (IOException e) {
            Logger.log("MEMORY", e);
        }
    }

    public final void load() {
        if (!this.loaded) {
            DataInputStream dataInputStream = null;
            this.loaded = true;
            try {
                dataInputStream = (DataInputStream)IoUtil.readData(this.storeKey);
                if (dataInputStream != null)
                    readFrom(dataInputStream);
            } catch (IOException e) {
                Logger.log("MEMORY", e);
                // On a read failure null is saved under the key and the list is left empty, so the
                // same data is not parsed again.
                this.loaded = true;
                LocationReporter.getInstance().getStore().save(this.storeKey, null);
                this.items.removeAllElements();
            }
        }
    }

    static {
        instances = new Hashtable();
    }

    /**
     * A maxSize below 1 is rejected before anything is registered.
     */
    public RecentList(String name, int maxSize) {
        if (maxSize < 1)
            throw new IllegalArgumentException(new StringBuffer().append("maxSize < 1: ").append(maxSize).toString());
        this.storeKey = new StringBuffer().append("MRUMemory_").append(name).toString();
        this.maxSize = maxSize;
        this.items = new Vector();
        RecordRegistry.register(this);
        instances.put(name, this);
    }

    /**
     * Each waypoint becomes one repeated field-1 entry carrying fields 2 and 3; the stream gets
     * the message size as an int, then the message.
     */
    public void writeTo(DataOutputStream stream) throws IOException {
        MessageWriter message = new MessageWriter(Schema.waypointItemDescriptor);
        for (int i = 0; i < size(); i++) {
            MessageWriter entry = message.createMessage(1);
            Waypoint waypoint = (Waypoint)this.items.elementAt(i);
            entry.set(2, ChildList.toProto(waypoint));
            entry.set(3, waypoint.toProtoBuffer());
            message.set(1, entry);
        }
        stream.writeInt(message.size());
        message.writeTo(stream);
    }

    /**
     * The inverse of writeTo: reads the int length, parses that many bytes and replaces the items
     * in their stored order.
     */
    public void readFrom(DataInputStream stream) throws IOException {
        int length = stream.readInt();
        MessageWriter message = new MessageWriter(Schema.waypointItemDescriptor);
        message.readFrom(stream, length);
        int count = message.count(1);
        this.items.removeAllElements();
        for (int i = 0; i < count; i++) {
            MessageWriter entry = message.getMessageAt(1, i);
            Waypoint waypoint = Waypoint.fromProto(entry.getField(3), entry.getField(2));
            this.items.addElement(waypoint);
        }
    }
}
