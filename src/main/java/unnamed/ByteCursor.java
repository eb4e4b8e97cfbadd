/*
 * Declares a cursor over a sized byte buffer with a movable offset, byte and bit reads, byte
 * writes and PositionSource views.
 */
package unnamed;

public interface ByteCursor {
    public abstract void setOffset(int offset);

    public abstract int getOffset();

    public abstract int size();

    public abstract byte readByte();

    public abstract int readBits(int count);

    public abstract PositionSource getBuffer();

    public abstract PositionSource getBufferAt(int offset);

    public abstract void writeByte(byte value);
}
