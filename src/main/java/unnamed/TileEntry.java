package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One map tile in memory: its key, the image bytes the server sent (none yet while data is null,
 * none at all when empty) and the image decoded from them on first use. Equal by key, so a request
 * holds each tile once.
 */
public final class TileEntry {
    public final TileKey key;

    /** Recency: the memory cache drops the entries with the lowest stamps first. */
    public int stamp;

    /** Set while a request for this tile is out, since requestedAt (ms). */
    public boolean requested;
    public long requestedAt;

    private byte[] data;
    private ImageBuffer image;

    public TileEntry(TileKey key) {
        this.key = key;
        touch();
    }

    /**
     * Takes the bytes the server or the flash cache gave; an empty array means there is no tile
     * here. New server data is written to the flash cache.
     */
    public void setData(byte[] bytes) {
        boolean fromServer = this.requested;
        synchronized (this) {
            this.data = bytes == null ? new byte[0] : bytes;
            this.image = null;
            this.requested = false;
        }
        TileCache cache = TileCache.getInstance();
        if (cache != null) {
            cache.added(this);
            if (fromServer && this.data.length > 0 && cache.store instanceof RecordOwner) {
                ((RecordOwner) cache.store).write(new TileData(this.key, System.currentTimeMillis(),
                        this.data));
            }
        }
    }

    public synchronized byte[] getData() {
        return this.data;
    }

    public synchronized boolean hasData() {
        return this.data != null && this.data.length > 0;
    }

    /** True when the server answered that there is no tile here. */
    public synchronized boolean isEmpty() {
        return this.data != null && this.data.length == 0;
    }

    /** The decoded tile, or null while there is none or the bytes do not decode. */
    public ImageBuffer getImage() {
        touch();
        synchronized (this) {
            if (this.image != null || !hasData()) {
                return this.image;
            }
            try {
                this.image = new ImageBuffer(Image.createImage(this.data, 0, this.data.length));
                return this.image;
            } catch (IllegalArgumentException e) {
                this.data = new byte[0];
                return null;
            } catch (OutOfMemoryError e) {
                // The other images are released below, outside this entry's lock.
            }
        }
        TileCache cache = TileCache.getInstance();
        if (cache != null) {
            cache.releaseImages();
        }
        return null;
    }

    /** Drops the decoded image; the bytes stay. */
    public synchronized void releaseImage() {
        this.image = null;
    }

    private void touch() {
        this.stamp = TileCache.nextStamp();
    }

    public boolean equals(Object other) {
        return other instanceof TileEntry && this.key.equals(((TileEntry) other).key);
    }

    public int hashCode() {
        return this.key.hashCode();
    }
}
