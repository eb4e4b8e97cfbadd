package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The flash cache of map tiles, in the application store. Each tile is one store entry; an index
 * entry lists them as FlashRecords, with the version it was written for. When the cache grows
 * past its size the tiles fetched longest ago are dropped. An index of another version is thrown
 * away with its tiles.
 * <p>
 * Index entry: UTF version, int record count, then the records as FlashRecord.write writes them.
 */
public final class RecordOwner implements Recorder {
    private final String name;
    private final String version;
    private final int maxBytes;
    private final Hashtable records = new Hashtable();
    private int bytes;
    private boolean active = true;
    private boolean dirty;
    private boolean loaded;

    public RecordOwner(String name, String version, int maxBytes) {
        this.name = name;
        this.version = version == null ? "" : version;
        this.maxBytes = maxBytes;
    }

    private static Store store() {
        LocationReporter reporter = LocationReporter.getInstance();
        return reporter == null ? null : reporter.getStore();
    }

    private String indexName() {
        return this.name + "_idx";
    }

    private String tileName(TileKey key) {
        return this.name + "_" + key.layer + "_" + key.tileX + "_" + key.tileY + "_" + key.zoom.level;
    }

    /**
     * Writes the bytes as the entry's own record store, which load reads back, or deletes the
     * entry for null; false when the store fails.
     */
    private static boolean put(Store store, String name, byte[] data) {
        try {
            if (data == null) {
                store.deleteEntry(name);
            } else {
                store.writeRecord(data, name);
            }
            return true;
        } catch (ErrorCodeException e) {
            return false;
        }
    }

    /** Reads the index once; an unreadable index or one of another version empties the cache. */
    private void load() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        Store store = store();
        byte[] index = store == null ? null : store.load(indexName());
        if (index == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(index));
            if (!this.version.equals(in.readUTF())) {
                clearStored(in);
                return;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                FlashRecord record = FlashRecord.read(in);
                record.setOwner(this);
                this.records.put(record.header, record);
                this.bytes += record.getSize();
            }
        } catch (IOException e) {
            this.records.clear();
            this.bytes = 0;
            put(store, indexName(), null);
        }
    }

    /** Deletes the tiles an index of another version lists, then the index. */
    private void clearStored(DataInputStream in) throws IOException {
        Store store = store();
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                put(store, tileName(FlashRecord.read(in).header), null);
            }
        } finally {
            put(store, indexName(), null);
        }
    }

    public synchronized TileData open(TileKey key) {
        if (!this.active) {
            return null;
        }
        load();
        FlashRecord record = (FlashRecord) this.records.get(key);
        if (record == null) {
            return null;
        }
        Store store = store();
        byte[] data = store == null ? null : store.load(tileName(key));
        if (data == null) {
            remove(record);
            return null;
        }
        return new TileData(key, record.getTime(), data);
    }

    /**
     * Keeps a tile, dropping the oldest ones while the cache is over its size, and rewrites the
     * index.
     */
    public synchronized void write(TileData tile) {
        if (!isReady(tile.getLength())) {
            return;
        }
        load();
        Store store = store();
        if (store == null) {
            return;
        }
        FlashRecord old = (FlashRecord) this.records.get(tile.header);
        if (old != null) {
            remove(old);
        }
        if (!put(store, tileName(tile.header), tile.data)) {
            return;
        }
        FlashRecord record = new FlashRecord(tile);
        record.setOwner(this);
        this.records.put(tile.header, record);
        this.bytes += record.getSize();
        this.dirty = true;
        while (this.bytes > this.maxBytes && !this.records.isEmpty()) {
            remove(oldest());
        }
        flush();
    }

    private FlashRecord oldest() {
        FlashRecord oldest = null;
        for (Enumeration e = this.records.elements(); e.hasMoreElements();) {
            FlashRecord record = (FlashRecord) e.nextElement();
            if (oldest == null || record.getTime() < oldest.getTime()) {
                oldest = record;
            }
        }
        return oldest;
    }

    private void remove(FlashRecord record) {
        this.records.remove(record.header);
        this.bytes -= record.getSize();
        this.dirty = true;
        Store store = store();
        if (store != null) {
            put(store, tileName(record.header), null);
        }
    }

    /** Whether a tile of length bytes can be kept: the cache is on and the tile fits. */
    public boolean isReady(int length) {
        return this.active && length > 0 && length <= 0xffff && length + 16 <= this.maxBytes;
    }

    /** While inactive the cache neither reads nor keeps tiles. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Bytes the cached tiles take, their index records included. */
    public synchronized int size() {
        load();
        return this.bytes;
    }

    /** Deletes every cached tile and the index. */
    public synchronized void reset() {
        load();
        Store store = store();
        for (Enumeration e = this.records.keys(); e.hasMoreElements();) {
            TileKey key = (TileKey) e.nextElement();
            if (store != null) {
                put(store, tileName(key), null);
            }
        }
        this.records.clear();
        this.bytes = 0;
        this.dirty = false;
        if (store != null) {
            put(store, indexName(), null);
        }
    }

    /** Writes the index when tiles were added or dropped since the last flush. */
    public synchronized void flush() {
        Store store = store();
        if (!this.dirty || store == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.version);
            out.writeInt(this.records.size());
            for (Enumeration e = this.records.elements(); e.hasMoreElements();) {
                ((FlashRecord) e.nextElement()).write(out);
            }
            put(store, indexName(), bytes.toByteArray());
            this.dirty = false;
        } catch (IOException e) {
            Logger.logException("TileCache", e);
        }
    }

    public void close() throws IOException {
        flush();
    }
}
