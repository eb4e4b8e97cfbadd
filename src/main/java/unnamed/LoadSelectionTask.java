package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Asks the server for the people that the given source options offer, at most limits[i] for
 * options[i], and hands the reply to the page on the UI thread. The request message repeats the
 * options in field 1 and the limits in field 2. The reply has the envelope ReloadTask describes;
 * field 3 repeats the candidates, each with 4 its id, 5 its name, 6 its text, 8 a flag shown as
 * an icon, and 9 the options that offer it.
 */
public final class LoadSelectionTask extends ReloadTask {

    /** Type code of the request, written by the dispatcher before the payload. */
    public static final int TYPE = 61;

    private static final CellBuffer REQUEST = new CellBuffer()
            .set(1051, 1, ReloadTask.OPTION).set(1045, 2, null);

    private static final CellBuffer CANDIDATE = new CellBuffer()
            .set(531, 4, null).set(540, 5, null).set(540, 6, null)
            .set(536, 8, Booleans.FALSE).set(1051, 9, ReloadTask.OPTION);

    private static final CellBuffer REPLY = new CellBuffer()
            .set(533, 1, null).set(539, 2, ReloadTask.STATUS).set(1051, 3, CANDIDATE);

    private final Vector options;
    private final LongList limits;

    public LoadSelectionTask(CommandTable commands, SelectionPage page, Vector options, LongList limits) {
        super(commands, page);
        this.options = options;
        this.limits = limits;
    }

    public int getIndex() {
        return TYPE;
    }

    public void writeTo(DataOutput output) throws IOException {
        MessageWriter request = new MessageWriter(REQUEST);
        for (int i = 0; i < this.options.size(); i++) {
            request.add(1, this.options.elementAt(i));
            request.add(2, this.limits.get(i));
        }
        output.writeInt(request.size());
        request.writeTo((OutputStream) output);
    }

    CellBuffer replyLayout() {
        return REPLY;
    }

    public void run() {
        this.page.setPendingModel(this.model);
    }
}
