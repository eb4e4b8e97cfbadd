package unnamed;

/**
 * Shared UI resources and screen metrics, and the page of search results.
 */
public class CharStrings implements ByteCursor {
    public void setOffset(int offset) {}
    public int getOffset() { return 0; }
    public int size() { return 0; }
    public byte readByte() { return 0; }
    public int readBits(int count) { return count; }
    public PositionSource getBuffer() { return null; }
    public PositionSource getBufferAt(int offset) { return null; }
    public void writeByte(byte value) {}
}
