package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas the user sees once the program has started, and the queue of tasks that run on the
 * UI thread.
 * <ul>
 * <li>Keys become KeyEvents and pointer events RenderInfos, which go to the top controller; it
 * hands them to the screen over the map (MapController) or to the map. The controller paints the
 * map, the screen and the menu; this canvas adds the labels of the soft keys.</li>
 * <li>Tokens become native commands: the ones the main menu selects (select/unselect) and, when
 * the phone's own soft keys are used (UseNativeCommands), the current screen's soft keys. A
 * chosen command goes back as its soft key or as the menu token.</li>
 * <li>post and its other names queue a Runnable to run on the UI thread, in order, after the
 * pending repaints; the canvas is repainted once the queue is empty.</li>
 * </ul>
 */
public final class CommandTable extends Canvas implements CommandListener, Runnable {

    /** Action codes of KeyEvent that this canvas makes. */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_DOWN = 2;
    private static final int ACTION_LEFT = 3;
    private static final int ACTION_RIGHT = 4;
    private static final int ACTION_RIGHT_SOFT = 5;
    private static final int ACTION_LEFT_SOFT = 6;
    private static final int ACTION_SELECT = 7;
    private static final int ACTION_BACK = 8;
    private static final int ACTION_TALK = 12;
    private static final int ACTION_SWAP = 20;

    /** Kinds and modes of RenderInfo that this canvas makes. */
    private static final int POINTER_PRESS = 0;
    private static final int POINTER_RELEASE = 1;
    private static final int POINTER_DRAG = 2;
    private static final int POINTER_FLICK = 3;
    private static final int MODE_NONE = 0;
    private static final int MODE_TAP = 1;
    private static final int MODE_LONG_TAP = 2;
    private static final int MODE_FLICK_UP = 3;
    private static final int MODE_FLICK_DOWN = 4;
    private static final int MODE_FLICK_LEFT = 5;
    private static final int MODE_FLICK_RIGHT = 6;

    /** A pointer that moves less than this many pixels from where it went down taps. */
    private static final int TAP_SLOP = 6;

    /** A tap held at least this long is a long tap, in ms. */
    private static final int LONG_TAP_MS = 600;

    /** A drag let go within this time after going down is a flick, in ms. */
    private static final int FLICK_MS = 300;

    /** A flick moves at least this many pixels. */
    private static final int FLICK_DISTANCE = 20;

    /** Gap around a soft key's label, in pixels. */
    private static final int LABEL_PAD = 2;

    /** The native command of each token, and the token of each command. */
    private static final Hashtable commandsByToken = new Hashtable();
    private static final Hashtable tokensByCommand = new Hashtable();

    private final Display display;
    private MainController controller;

    /** Tasks waiting for the UI thread. */
    private final Vector tasks = new Vector();
    private boolean taskRunScheduled;

    /** Tokens the main menu selected as native commands. */
    private final Vector menuTokens = new Vector();

    /** The soft keys shown now: tokens of the screen over the map or of the map's layer. */
    private Token leftKey;
    private Token rightKey;

    /** Where and when the pointer went down, and whether it has moved away since. */
    private int pressX;
    private int pressY;
    private long pressTime;
    private boolean dragging;

    public CommandTable(AppHost host) {
        this.display = Display.getDisplay((MIDlet) host);
        // The program draws its own soft keys unless it uses the phone's commands.
        setFullScreenMode(!LocationReporter.useNativeCommands);
        setCommandListener(this);
    }

    /**
     * The controller that takes this canvas's input and paints it.
     */
    public void setController(MainController controller) {
        this.controller = controller;
        updateSoftKeys();
        repaint();
    }

    // ---- native commands

    /**
     * The token of a command made here, or null for a command made elsewhere.
     */
    public static Token lookup(Command command) {
        synchronized (commandsByToken) {
            return (Token) tokensByCommand.get(command);
        }
    }

    /**
     * The native command of a token, made once: its label is the token's name, its type the
     * token's start value (a Command type) and its priority the token's end value.
     */
    private static Command commandFor(Token token) {
        synchronized (commandsByToken) {
            Command command = (Command) commandsByToken.get(token);
            if (command == null) {
                command = new Command(token.name, token.start, token.end);
                commandsByToken.put(token, command);
                tokensByCommand.put(command, token);
            }
            return command;
        }
    }

    /**
     * The main menu lists the token as a native command.
     */
    public void select(Token token) {
        if (token == null) {
            return;
        }
        synchronized (menuTokens) {
            if (!menuTokens.contains(token)) {
                menuTokens.addElement(token);
            }
        }
        addCommand(commandFor(token));
    }

    /**
     * The main menu no longer lists the token. It stays shown if it is a soft key now.
     */
    public void unselect(Token token) {
        if (token == null) {
            return;
        }
        synchronized (menuTokens) {
            menuTokens.removeElement(token);
        }
        if (!isSoftKeyCommand(token)) {
            removeCommand(commandFor(token));
        }
    }

    /**
     * The current screen changed its soft keys: they are read again. token is a command of the
     * screen's previous state, which no longer applies and is taken away.
     */
    public void applySetting(Token token) {
        unselect(token);
        updateSoftKeys();
        repaint();
    }

    private boolean isSoftKeyCommand(Token token) {
        return LocationReporter.useNativeCommands && (token == leftKey || token == rightKey);
    }

    /**
     * A chosen command: a soft key's token goes to the controller as the soft key, any other
     * token (a menu item) as itself.
     */
    public void commandAction(Command command, Displayable displayable) {
        Token token = lookup(command);
        if (token == null || controller == null) {
            return;
        }
        if (token == leftKey) {
            controller.post(new KeyEvent(0, 0, ACTION_LEFT_SOFT, false));
        } else if (token == rightKey) {
            controller.post(new KeyEvent(0, 0, rightAction(), false));
        } else {
            controller.post(token);
        }
        afterInput();
    }

    /**
     * Reads the soft keys of the screen over the map, or else of the layer that owns the map, or
     * else the main menu's. With the phone's own commands they are shown as native commands.
     */
    private void updateSoftKeys() {
        Token left = null;
        Token right = null;
        if (controller != null) {
            Screen screen = controller.getCurrentScreen();
            if (screen != null) {
                left = screen.getCursorHint();
                right = screen.getMode();
            } else {
                // A layer that has let go of its items (a chooser closed) labels nothing.
                ScreenController layer = controller.getCurrent();
                if (layer != null && layer.hasNavigator()) {
                    left = layer.getLeftSoftKey();
                    right = layer.getRightSoftKey();
                } else {
                    // The bare map: its soft keys open the main menu.
                    left = SettingsRegistry.localeSetting;
                }
            }
        }
        Token oldLeft = leftKey;
        Token oldRight = rightKey;
        leftKey = left;
        rightKey = right;
        if (LocationReporter.useNativeCommands) {
            dropSoftKeyCommand(oldLeft);
            dropSoftKeyCommand(oldRight);
            if (left != null) {
                addCommand(commandFor(left));
            }
            if (right != null) {
                addCommand(commandFor(right));
            }
        }
    }

    private void dropSoftKeyCommand(Token token) {
        if (token != null && token != leftKey && token != rightKey) {
            boolean menuItem;
            synchronized (menuTokens) {
                menuItem = menuTokens.contains(token);
            }
            if (!menuItem) {
                removeCommand(commandFor(token));
            }
        }
    }

    // ---- keys

    protected void keyPressed(int keyCode) {
        if (controller != null) {
            controller.post(toKeyEvent(keyCode, false));
            afterInput();
        }
    }

    protected void keyRepeated(int keyCode) {
        if (controller != null) {
            controller.post(toKeyEvent(keyCode, true));
            afterInput();
        }
    }

    protected void keyReleased(int keyCode) {
        if (controller != null) {
            controller.releaseKey(toKeyEvent(keyCode, false));
            afterInput();
        }
    }

    /**
     * The key's event. The number keys are first mapped through AltNumberKeys. Action codes: the
     * soft keys give 6 (left) and 5 (right; 8, back, over a screen, which labels it with its way
     * back or not at all, and where a layer labels it back), the menu key 6 as well, the middle
     * soft key and select key 7, the back and clear keys 8 (back), the talk key 12; otherwise the
     * key's game action gives 1 to 4 for the arrows and 7 for fire, '#' gives 20 (the directions
     * form swaps its ends), and keys without an action (digits, '*', letters) give 0. The
     * character is the one the key types, if any.
     */
    private KeyEvent toKeyEvent(int rawCode, boolean held) {
        int keyCode = LocationReporter.mapKey(rawCode);
        int action;
        if (keyCode == LocationReporter.leftSoftKey || keyCode == LocationReporter.menuKey) {
            action = ACTION_LEFT_SOFT;
        } else if (keyCode == LocationReporter.rightSoftKey) {
            action = rightAction();
        } else if (keyCode == LocationReporter.middleSoftKey) {
            action = ACTION_SELECT;
        } else if (keyCode == LocationReporter.backKey || keyCode == LocationReporter.clearKey) {
            action = ACTION_BACK;
        } else if (keyCode == LocationReporter.talkKey) {
            action = ACTION_TALK;
        } else if (keyCode == LocationReporter.hashKey) {
            action = ACTION_SWAP;
        } else {
            action = toAction(LocationReporter.getInstance().getKeyAction(this, keyCode));
        }
        int keyChar = keyCode > 0 ? keyCode : 0;
        return new KeyEvent(keyCode, keyChar, action, held);
    }

    /**
     * Over a screen the right soft key is the way back (most screens close on back only, such as
     * WhatsNewScreen), for phones without a back key; so it is where a layer labels it back (a
     * result's details or the results list).
     */
    private int rightAction() {
        Screen screen = controller != null ? controller.getCurrentScreen() : null;
        return screen != null || rightKey == SettingsRegistry.volumeSetting ? ACTION_BACK
                : ACTION_RIGHT_SOFT;
    }

    /**
     * The action code of a MIDP game action; getKeyAction gives the select key as FIRE.
     */
    private static int toAction(int gameAction) {
        switch (gameAction) {
        case Canvas.UP:
            return ACTION_UP;
        case Canvas.DOWN:
            return ACTION_DOWN;
        case Canvas.LEFT:
            return ACTION_LEFT;
        case Canvas.RIGHT:
            return ACTION_RIGHT;
        case Canvas.FIRE:
            return ACTION_SELECT;
        default:
            return ACTION_NONE;
        }
    }

    // ---- pointer

    protected void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pressTime = System.currentTimeMillis();
        dragging = false;
        sendPointer(POINTER_PRESS, MODE_NONE, x, y, 0, 0);
    }

    /**
     * A move of more than TAP_SLOP pixels starts a drag; each drag event carries the offset from
     * the pointer back to where it went down.
     */
    protected void pointerDragged(int x, int y) {
        if (!dragging && (Math.abs(x - pressX) > TAP_SLOP || Math.abs(y - pressY) > TAP_SLOP)) {
            dragging = true;
        }
        if (dragging) {
            sendPointer(POINTER_DRAG, MODE_NONE, x, y, pressX - x, pressY - y);
        }
    }

    /**
     * A release without a drag is a tap (a long tap when held LONG_TAP_MS or more). A quick drag
     * of FLICK_DISTANCE pixels or more is also a flick, sent after the release in the direction
     * the pointer moved most.
     */
    protected void pointerReleased(int x, int y) {
        long held = System.currentTimeMillis() - pressTime;
        if (!dragging) {
            sendPointer(POINTER_RELEASE, held >= LONG_TAP_MS ? MODE_LONG_TAP : MODE_TAP, x, y,
                    0, 0);
            return;
        }
        dragging = false;
        sendPointer(POINTER_RELEASE, MODE_NONE, x, y, pressX - x, pressY - y);
        int dx = x - pressX;
        int dy = y - pressY;
        if (held < FLICK_MS && Math.max(Math.abs(dx), Math.abs(dy)) >= FLICK_DISTANCE) {
            int mode;
            if (Math.abs(dx) >= Math.abs(dy)) {
                mode = dx < 0 ? MODE_FLICK_LEFT : MODE_FLICK_RIGHT;
            } else {
                mode = dy < 0 ? MODE_FLICK_UP : MODE_FLICK_DOWN;
            }
            sendPointer(POINTER_FLICK, mode, x, y, pressX - x, pressY - y);
        }
    }

    private void sendPointer(int kind, int mode, int x, int y, int offsetX, int offsetY) {
        if (controller != null) {
            long duration = System.currentTimeMillis() - pressTime;
            controller.handlePointer(new RenderInfo(kind, mode, x, y, duration,
                    new ScreenPoint(offsetX, offsetY)));
            afterInput();
        }
    }

    private void afterInput() {
        updateSoftKeys();
        repaint();
    }

    // ---- painting

    protected void paint(Graphics g) {
        g.setColor(Theme.getBackground() & 0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (controller == null) {
            return;
        }
        controller.paint(new PaintContext(g));
        if (!LocationReporter.useNativeCommands) {
            paintSoftKeys(g);
        }
    }

    /**
     * Draws the soft keys' labels in the bottom corners, each on a box of the accent colour.
     */
    private void paintSoftKeys(Graphics g) {
        if (leftKey == null && rightKey == null) {
            return;
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        int top = getHeight() - font.getHeight() - 2 * LABEL_PAD;
        if (leftKey != null) {
            paintLabel(g, font, leftKey.name, 0, top);
        }
        if (rightKey != null) {
            int width = font.stringWidth(rightKey.name) + 2 * LABEL_PAD;
            paintLabel(g, font, rightKey.name, getWidth() - width, top);
        }
    }

    private static void paintLabel(Graphics g, Font font, String label, int x, int y) {
        int width = font.stringWidth(label) + 2 * LABEL_PAD;
        int height = font.getHeight() + 2 * LABEL_PAD;
        g.setColor(Theme.getAccent() & 0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0x000000);
        g.drawString(label, x + LABEL_PAD, y + LABEL_PAD, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shown again, such as after the native text entry: the controller takes what the screen over
     * the map made of the entry.
     */
    protected void showNotify() {
        if (controller != null) {
            controller.takeScreenResult();
        }
        updateSoftKeys();
    }

    // ---- tasks for the UI thread

    /**
     * Queues the task to run on the UI thread after the tasks queued before it.
     */
    public void handle(Runnable task) {
        synchronized (tasks) {
            tasks.addElement(task);
            if (taskRunScheduled) {
                return;
            }
            taskRunScheduled = true;
        }
        display.callSerially(this);
    }

    /**
     * Runs the queued tasks on the UI thread, then repaints. A task that throws is logged and the
     * rest still run.
     */
    public void run() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    taskRunScheduled = false;
                    break;
                }
                task = (Runnable) tasks.elementAt(0);
                tasks.removeElementAt(0);
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.logException("UI task", e);
            }
        }
        afterInput();
    }
}
