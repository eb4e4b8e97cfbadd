package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The map tiles held in memory, with the flash cache (store) behind them. When the tile bytes in
 * memory pass the limit, the least recently used tiles are dropped, but never below the minimum
 * count and never one whose request is still out.
 */
public final class TileCache {
    private static TileCache instance;
    private static int stampCounter;

    private static int flashBytes = 4194304;
    private static String flashName = "TileCache";
    private static String flashVersion = "";
    private static int memoryKb = 400;

    /** The flash cache. */
    public final Recorder store;

    private final Hashtable entries = new Hashtable();
    private final int maxBytes;
    private final int minTiles;
    private int bytes;

    /**
     * Sets the sizes, name and version a TileCache made later uses where it is given 0.
     */
    public static synchronized void configure(int flash, String name, String version, int memory) {
        if (flash > 0) {
            flashBytes = flash;
        }
        if (name != null) {
            flashName = name;
        }
        if (version != null) {
            flashVersion = version;
        }
        if (memory > 0) {
            memoryKb = memory;
        }
    }

    /**
     * memory is the limit of tile bytes in memory in kilobytes and flash the size of the flash
     * cache in bytes, each as configured when 0; at least minTiles tiles stay in memory.
     */
    public TileCache(int memory, int flash, int minTiles) {
        this.maxBytes = (memory > 0 ? memory : memoryKb) * 1024;
        this.minTiles = minTiles;
        this.store = new RecordOwner(flashName, flashVersion, flash > 0 ? flash : flashBytes);
    }

    public static synchronized void setInstance(TileCache cache) {
        instance = cache;
    }

    public static synchronized TileCache getInstance() {
        return instance;
    }

    static synchronized int nextStamp() {
        return ++stampCounter;
    }

    public synchronized TileEntry get(TileKey key) {
        return (TileEntry) this.entries.get(key);
    }

    public synchronized void put(TileEntry entry) {
        TileEntry old = (TileEntry) this.entries.put(entry.key, entry);
        if (old != null && old.getData() != null) {
            this.bytes -= old.getData().length;
        }
        if (entry.getData() != null) {
            this.bytes += entry.getData().length;
        }
        trim();
    }

    /** Counts the bytes an entry of this cache has just been given. */
    synchronized void added(TileEntry entry) {
        if (this.entries.get(entry.key) == entry) {
            this.bytes = 0;
            for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
                byte[] data = ((TileEntry) e.nextElement()).getData();
                if (data != null) {
                    this.bytes += data.length;
                }
            }
            trim();
        }
    }

    /** Takes a tile from the flash cache into memory; null when the flash cache lacks it. */
    public TileEntry readStored(TileKey key) {
        TileData data = this.store.open(key);
        if (data == null) {
            return null;
        }
        TileEntry entry = new TileEntry(key);
        put(entry);
        entry.setData(data.data);
        return entry;
    }

    /** Tile bytes held in memory. */
    public synchronized int getBytes() {
        return this.bytes;
    }

    /** Drops every tile held in memory. */
    public synchronized void clear() {
        this.entries.clear();
        this.bytes = 0;
    }

    /** Drops the decoded images, keeping the bytes, to free memory. */
    public synchronized void releaseImages() {
        for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
            ((TileEntry) e.nextElement()).releaseImage();
        }
        System.gc();
    }

    private void trim() {
        while (this.bytes > this.maxBytes && this.entries.size() > this.minTiles) {
            TileEntry oldest = null;
            for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
                TileEntry entry = (TileEntry) e.nextElement();
                if (!entry.requested && (oldest == null || entry.stamp < oldest.stamp)) {
                    oldest = entry;
                }
            }
            if (oldest == null) {
                return;
            }
            this.entries.remove(oldest.key);
            if (oldest.getData() != null) {
                this.bytes -= oldest.getData().length;
            }
        }
    }
}
