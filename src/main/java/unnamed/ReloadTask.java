package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Asks the server for the picker's list of sources and hands it to the page on the UI thread.
 * The reply has the envelope of the friends requests: field 1 the type (0 = ok), field 2 holding
 * the status in its field 1; field 3 repeats the sources, each with 4 its option (1 type 0 to 5,
 * or 2 a value) and 5 its label. The whole reply becomes the page's model.
 */
public class ReloadTask implements Storable, Runnable {

    /** Type code of the request, written by the dispatcher before the payload. */
    public static final int TYPE = 60;

    /** A source option: 1 type, 2 value. */
    static final CellBuffer OPTION = new CellBuffer().set(533, 1, null).set(531, 2, null);

    /** The status part of a reply: 1 status. */
    static final CellBuffer STATUS = new CellBuffer().set(533, 1, null);

    private static final CellBuffer SOURCE = new CellBuffer().set(539, 4, OPTION).set(540, 5, null);

    private static final CellBuffer REPLY = new CellBuffer()
            .set(533, 1, null).set(539, 2, STATUS).set(1051, 3, SOURCE);

    final CommandTable commands;
    final SelectionPage page;
    MessageWriter model;

    public ReloadTask(CommandTable commands, SelectionPage page) {
        this.commands = commands;
        this.page = page;
    }

    public int getIndex() {
        return TYPE;
    }

    /** An empty message: the server knows the account from the session. */
    public void writeTo(DataOutput output) throws IOException {
        output.writeInt(0);
    }

    /**
     * Type 0 queues the reply for the page; any other type reports the status.
     */
    public boolean readFrom(DataInput input) throws IOException {
        MessageWriter reply = MessageWriter.readMessage(replyLayout(), input);
        if (MessageWriter.readInt(reply, 1, -1) == 0) {
            this.model = reply;
            this.commands.handle(this);
        } else {
            AuthManager.reportResult(MessageWriter.readInt(reply.getField(2), 1, -1), this.commands);
        }
        return true;
    }

    /** The layout of the reply that readFrom decodes. */
    CellBuffer replyLayout() {
        return REPLY;
    }

    public void run() {
        this.page.setModel(this.model);
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isVisible2() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }
}
