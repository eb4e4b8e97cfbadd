package unnamed;

/**
 * A tile's image bytes as the flash cache keeps them: the key, the time the tile was fetched in
 * milliseconds, and the bytes.
 */
public final class TileData {
    public final TileKey header;
    public final long timeStamp;
    public final byte[] data;

    public TileData(TileKey header, long timeStamp, byte[] data) {
        this.header = header;
        this.timeStamp = timeStamp;
        this.data = data;
    }

    public int getLength() {
        return this.data.length;
    }
}
