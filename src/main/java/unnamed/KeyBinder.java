package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One class fills several roles; each constructor sets only the fields its role reads.
 * <ul>
 * <li>The native text entry: a TextBox with an OK and a Cancel command, made by
 * LocationReporter.createAltView and shown over the canvas. The chosen command's token goes to
 * the handler, as DateEntryScreen does for dates.</li>
 * <li>A radio group: the CollapsibleSection buttons built with it register themselves, and the
 * one the user checks tells the group, which unchecks the others.</li>
 * <li>The friends list update request (type TYPE): up to eight lists of ids and names, sent
 * through the Dispatcher; a failure reaches the result sink on the UI thread.</li>
 * <li>The support of Motorola phones, made from the family's two flags.</li>
 * </ul>
 */
public final class KeyBinder implements CommandListener, Storable, Runnable, PlatformSupport {

    /** Request type of the friends list update. */
    public static final int TYPE = 57;

    /** Length limit of the text entry until setLimit changes it. */
    private static final int DEFAULT_LIMIT = 256;

    // ---- text entry role

    private Display display;
    private ActionHandler handler;
    private String title;
    private Token okToken;
    private Token cancelToken;
    private Command okCommand;
    private Command cancelCommand;
    private TextBox box;
    private Displayable previous;
    private String text = "";
    private int mode;
    private int limit = DEFAULT_LIMIT;

    // ---- radio group role

    private Vector buttons;
    private int selected = -1;
    private boolean groupFlag;

    // ---- request role

    /** Id lists for message fields 1 and 4 to 8; index 0 is field 1, index 1 field 4, ... */
    private LongList[] idLists;
    /** Name lists for message fields 2 and 3. */
    private Vector firstNames;
    private Vector secondNames;
    private CommandTable table;
    private TextSink sink;
    private int failure;

    // ---- Motorola role

    private boolean firstExtra;
    private boolean secondExtra;

    /**
     * The text entry. ok and cancel are the tokens the handler gets back; each token's end value
     * is its command's priority.
     */
    public KeyBinder(Display display, ActionHandler handler, String title, Token ok,
            Token cancel) {
        this.display = display;
        this.handler = handler;
        this.title = title;
        this.okToken = ok;
        this.cancelToken = cancel;
        // Command type 4 is OK and 3 is CANCEL.
        this.okCommand = new Command(ok.name, 4, ok.end);
        this.cancelCommand = new Command(cancel.name, 3, cancel.end);
    }

    /**
     * A radio group with no button checked yet. The flag is kept for the group's owner; every
     * caller passes false.
     */
    public KeyBinder(boolean flag) {
        this.buttons = new Vector();
        this.groupFlag = flag;
    }

    /**
     * Support for Motorola phones, made from the family's two flags for its optional extras.
     */
    public KeyBinder(boolean firstExtra, boolean secondExtra) {
        this.firstExtra = firstExtra;
        this.secondExtra = secondExtra;
    }

    /**
     * The friends list update: ids go to message fields 1 and 4 to 8 and names to fields 2 and 3,
     * in argument order; null lists add nothing. Failures are reported through the table and to
     * sink, which may be null.
     */
    public KeyBinder(LongList ids1, Vector names2, Vector names3, LongList ids4, LongList ids5,
            LongList ids6, LongList ids7, LongList ids8, CommandTable table, TextSink sink) {
        this.idLists = new LongList[] {ids1, ids4, ids5, ids6, ids7, ids8};
        this.firstNames = names2;
        this.secondNames = names3;
        this.table = table;
        this.sink = sink;
    }

    // ---- text entry

    /**
     * Shows the entry over what the display shows now, filled with the current text; that screen
     * comes back when a command is chosen.
     */
    public synchronized void show() {
        Displayable current = display.getCurrent();
        if (box == null) {
            box = new TextBox(title, null, Math.max(limit, text.length()), toConstraints(mode));
            box.addCommand(okCommand);
            box.addCommand(cancelCommand);
            box.setCommandListener(this);
        } else {
            box.setConstraints(toConstraints(mode));
            box.setMaxSize(Math.max(limit, text.length()));
        }
        try {
            box.setString(text);
        } catch (IllegalArgumentException e) {
            // Text the expected kind does not allow (such as letters for a phone number) is not
            // offered for editing.
            box.setString(null);
        }
        // Showing again while the entry is up must not make it its own return target.
        if (current != box) {
            previous = current;
        }
        display.setCurrent(box);
    }

    public synchronized void setText(String value) {
        this.text = value != null ? value : "";
    }

    /**
     * The text the user entered, or the text last set when the entry was not used since.
     */
    public synchronized String getText() {
        return text;
    }

    /**
     * The kind of text expected. Values: 2 e-mail address, 4 URL, 8 phone number, anything else
     * free text; 65536 added makes it a password. The 16777216 the callers pass for long texts
     * adds nothing, since a TextBox takes several lines anyway.
     */
    public synchronized void setMode(int value) {
        this.mode = value;
        if (box != null) {
            box.setConstraints(toConstraints(value));
        }
    }

    /** The most characters the user may enter. */
    public synchronized void setLimit(int value) {
        this.limit = value;
    }

    /** The handler that gets the next chosen command's token. */
    public synchronized void setHandler(ActionHandler value) {
        this.handler = value;
    }

    private static int toConstraints(int value) {
        int constraints;
        switch (value & TextField.CONSTRAINT_MASK) {
        case 2:
            constraints = TextField.EMAILADDR;
            break;
        case 4:
            constraints = TextField.URL;
            break;
        case 8:
            constraints = TextField.PHONENUMBER;
            break;
        default:
            constraints = TextField.ANY;
            break;
        }
        if ((value & TextField.PASSWORD) != 0) {
            constraints |= TextField.PASSWORD;
        }
        return constraints;
    }

    /**
     * Keeps the entered text, gives the handler the token of the chosen command (Cancel gives the
     * cancel token, any other command the OK token) and then brings the earlier screen back, so
     * that the screen has taken the entry when the canvas shows again.
     */
    public void commandAction(Command command, Displayable displayable) {
        ActionHandler target;
        Token token;
        synchronized (this) {
            text = box.getString();
            target = handler;
            token = command == cancelCommand ? cancelToken : okToken;
        }
        if (target != null) {
            target.onAction(token, this);
        }
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

    // ---- radio group

    public void register(CollapsibleSection button) {
        buttons.addElement(button);
    }

    /**
     * The button was checked: it becomes the group's choice and the other buttons are unchecked.
     */
    public void select(CollapsibleSection button) {
        selected = buttons.indexOf(button);
        for (int i = 0; i < buttons.size(); i++) {
            CollapsibleSection other = (CollapsibleSection) buttons.elementAt(i);
            if (other != button) {
                other.resetExpandFlag();
            }
        }
    }

    /** Index of the checked button in the order the buttons were built, or -1. */
    public int getSelectedIndex() {
        return selected;
    }

    /** The button at index, in the order the buttons were built. */
    public CollapsibleSection bindAction(int index) {
        return (CollapsibleSection) buttons.elementAt(index);
    }

    /** Forgets the buttons, before the group is built again. */
    public void clear() {
        buttons.removeAllElements();
        selected = -1;
    }

    // ---- friends list update request

    public int getIndex() {
        return TYPE;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isVisible2() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    /**
     * Writes the message length and then the message.
     */
    public void writeTo(DataOutput out) throws IOException {
        MessageWriter message = new MessageWriter(Schema.statsDescriptor);
        int[] idFields = {1, 4, 5, 6, 7, 8};
        for (int i = 0; i < idFields.length; i++) {
            LongList ids = idLists[i];
            if (ids != null) {
                for (int j = 0; j < ids.size; j++) {
                    message.add(idFields[i], ids.get(j));
                }
            }
        }
        addNames(message, 2, firstNames);
        addNames(message, 3, secondNames);
        out.writeInt(message.size());
        message.writeTo((OutputStream) out);
    }

    private static void addNames(MessageWriter message, int field, Vector names) {
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                message.add(field, (String) names.elementAt(i));
            }
        }
    }

    /**
     * The reply gives its type in field 1 and a status in field 1 of field 2; both read -1 when
     * missing. Type 0 is success. Otherwise the status goes to the sink on the UI thread and is
     * reported as a failed request.
     */
    public boolean readFrom(DataInput in) {
        MessageWriter reply = MessageWriter.readMessage(Schema.nodeDescriptor, in);
        int type = MessageWriter.readInt(reply, 1, -1);
        int status = MessageWriter.readInt(reply.getMessage(2), 1, -1);
        if (type != 0) {
            if (sink != null && table != null) {
                failure = status;
                table.handle(this);
            }
            AuthManager.reportResult(status, table);
        }
        return true;
    }

    /** Tells the sink of the failure, on the UI thread. */
    public void run() {
        sink.writeCode(failure);
    }
}
