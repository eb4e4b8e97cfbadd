/*
 * Request and response record: a metadata message is built at construction from a name or an
 * encoded position, writeTo sends it with a length prefix, and readFrom parses the response into
 * recordBody. dispatch submits directly to the Dispatcher, or, when pendingCount is positive and
 * metadata field 17 is set, starts a TimeoutGuard whose onResult cancels it and then submits.
 * Timestamps from creation, write and read feed a timing log when the response contains tiles.
 * After a read, applyTo passes each tile's zoom, row, column and bytes to the renderer's callback,
 * and createSession updates the shared pendingCount.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A record that is written as a request message and restored from the
 * response read back from storage.
 */
public final class SavedRecord implements Storable, ResultListener {
    private final int instanceId;
    private final CompletionListener store;
    private final MessageWriter metadata;
    private final long createdAt;

    private MessageWriter recordBody;
    private long writtenAt;
    private long readStart;
    private long readEnd;
    public boolean enabled = true;
    public boolean failed;
    /**
     * Shared by all instances and overwritten by each createSession call.
     */
    public static int pendingCount = 0;
    /**
     * Supplies the sequential id shown by toString as "SVR[n]".
     */
    private static int instanceCounter = 0;

    public SavedRecord(CompletionListener store, String name) {
        this(store, name, (GeoPoint) null);
    }

    public SavedRecord(CompletionListener store, GeoPoint location) {
        this(store, (String) null, location);
    }

    private void scheduleSync() {
        Dispatcher.getInstance().submit(this);
    }

    public final void resetFlag() {
        // Stores a new message in field 17, which dispatch checks before it delays.
        metadata.set(17, metadata.createMessage(17));
    }

    public final void dispatch() {
        if (pendingCount > 0 && metadata.has(17)) {
            new TimeoutGuard(this).start(pendingCount);
        } else {
            this.scheduleSync();
        }
    }

    public final boolean readFrom(DataInput input) throws IOException {
        if (failed) {
            // After a failure, the response is skipped using its int length prefix instead of
            // being parsed.
            input.skipBytes(Math.abs(input.readInt()));
        } else {
            try {
                readStart = System.currentTimeMillis();
                recordBody = MessageWriter.readMessage(Schema.tilesDescriptor, input);
                readEnd = System.currentTimeMillis();

                // Counts the tiles in field 22 of submessage 17 and sums the byte lengths of their
                // field 25.
                int tileCount = 0;
                int totalBytes = 0;
                if (recordBody.has(17)) {
                    MessageWriter inner = recordBody.getMessage(17);
                    tileCount = inner.count(22);
                    for (int i = 0; i < tileCount; i++) {
                        MessageWriter tile = inner.getMessageAt(22, i);
                        totalBytes += tile.getBytes(25).length;
                    }
                }
                if (tileCount != 0) {
                    // Times are relative to creation; for example, created at 1000, written at
                    // 1200 and read from 1500 to 1600 gives 200, 500 and 600.
                    ChildList.logTiming("sv", (int) (writtenAt - createdAt), (int) (readStart - createdAt), (int) (readEnd - createdAt), tileCount, totalBytes, null);
                }
            } catch (OutOfMemoryError e) {
                // Drops the first field-33 entry and marks the record failed, so the next read
                // skips its data, then rethrows the error.
                metadata.removeAt(33, 0);
                failed = true;
                throw e;
            }
        }
        // The store is notified after both a parse and a skip, and the method returns true unless
        // an error is thrown.
        if (store != null) {
            store.onComplete(this);
        }
        return true;
    }

    public final void applyTo(Renderer renderer) {
        Callback callback = renderer.callback;
        // Requires a response with field 17, so it is only meaningful after readFrom and when
        // isComplete is true.
        MessageWriter inner = recordBody.getMessage(17);
        int zoom = inner.getInt(19);
        int count = inner.count(22);
        for (int i = 0; i < count; i++) {
            MessageWriter tile = inner.getMessageAt(22, i);
            int row = tile.getInt(23);
            int col = tile.getInt(24);
            callback.onTile(zoom, row, col, tile.getBytes(25));
        }
    }

    private SavedRecord(CompletionListener store, String name, GeoPoint position) {
        this.createdAt = System.currentTimeMillis();
        this.store = store;
        this.instanceId = SavedRecord.instanceCounter++;
        this.metadata = new MessageWriter(Schema.metadataDescriptor);
        // A name takes precedence over a position; giving neither throws IllegalArgumentException.
        if (name == null) {
            if (position != null) {
                metadata.set(2, position.encode());
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            metadata.set(1, name);
        }
        metadata.setBoolean(51, true);
    }

    public final void onResult(TimeoutGuard guard) {
        guard.cancel();
        scheduleSync();
    }

    public final void writeTo(DataOutput output) throws IOException {
        output.writeInt(metadata.size());
        metadata.writeTo((OutputStream) output);
        // writtenAt is recorded only after the message has been written.
        writtenAt = System.currentTimeMillis();
    }

    public final void setStyle(int style) {
        MessageWriter styleMessage = new MessageWriter(Schema.positionDescriptor);
        styleMessage.setInt(16, 2);
        // Replaces any field-33 message with one holding the style message, 64 and the given
        // style; setBounds depends on this having run first.
        MessageWriter bbox = metadata.createMessage(33);
        metadata.set(33, bbox);
        bbox.set(34, styleMessage);
        bbox.setInt(35, 64);
        bbox.setInt(36, style);
    }

    public final void setBounds(int width, int height) {
        MessageWriter map2 = metadata.getMessage(33);
        // Reads field 33, so setStyle must have been called earlier.
        MessageWriter positionMsg = map2.createMessage(37);
        map2.set(37, positionMsg);
        positionMsg.setInt(39, width);
        positionMsg.setInt(40, height);
    }

    public final Renderer createSession() {
        Renderer session = new Renderer(this.recordBody.getMessage(3));
        pendingCount = session.getPendingCount();
        return session;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SVR[");
        sb.append(this.instanceId);
        sb.append("]");
        return sb.toString();
    }

    public final String getName() {
        return recordBody.getString(2);
    }

    public final boolean isValid() {
        String name = MessageWriter.stringValue(recordBody, 2);
        // Valid only when the response has a non-empty string in field 2.
        return !StringUtil.isEmpty(name);
    }

    public final boolean isComplete() {
        return recordBody.has(17);
    }

    public final boolean isVisible2() {
        // Visibility follows the public enabled flag, while isEnabled always reports true.
        return enabled;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final boolean isSelected() {
        return false;
    }

    public final int getIndex() {
        return 40;
    }
}
