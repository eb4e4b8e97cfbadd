/*
 * Contract for a store that opens TileData by key, reports readiness by index, and can reset,
 * flush and close.
 */
package unnamed;

import java.io.IOException;

public interface Recorder {
    TileData open(TileKey key);

    boolean isReady(int index);

    void setActive(boolean active);

    int size();

    void reset();

    void flush();

    void close() throws IOException;
}
