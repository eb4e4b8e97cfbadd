package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.util.Vector;

// Opens whole records of a store and keeps the objects that show stored data.
public final class RecordRegistry {

    // UpdateListeners to be told that the stored data changed; nothing sends that yet.
    private static final Vector listeners = new Vector();

    private RecordRegistry() {
    }

    public static void register(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public static void remove(UpdateListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Returns a stream over the record written under key through writeRecord or
     * writeRecordQuietly, or null when there is none.
     */
    public static DataInput open(Store store, String key) {
        byte[] data = store.load(key);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
