package unnamed;

/**
 * A key press handed from the canvas to the screens and widgets. The action code is what the
 * widgets react to: 1 up, 2 down, 3 left, 4 right, 7 select, 8 back, 9 and 10 page up and down,
 * 15 to 18 scroll only; 20 the '#' key; 13 marks a key with no action of its own, such as a
 * digit.
 */
public final class KeyEvent {
    /** The key code the canvas reported. */
    public final int rawCode;

    /** The action code. */
    public final int code;

    // The same action code under the names callers read it by.
    public final int keyCode;
    public final int action;
    public final int gameAction;
    public final int softKey;
    public final int type;
    public final int command;
    public final int kind;

    /** True for a repeat while the key is held down. */
    public final boolean held;

    /** The character the key types, or 0. */
    private final char keyChar;

    /**
     * keyChar is the character the key types (the digit keys give '0' to '9', the star and pound
     * keys '*' and '#'), or 0 when it types none.
     */
    public KeyEvent(int rawCode, int keyChar, int code, boolean held) {
        this.rawCode = rawCode;
        this.keyChar = (char) keyChar;
        this.code = code;
        this.keyCode = code;
        this.action = code;
        this.gameAction = code;
        this.softKey = code;
        this.type = code;
        this.command = code;
        this.kind = code;
        this.held = held;
    }

    /**
     * An event carrying only an action code, as screens make when a tap stands for a key.
     */
    public static KeyEvent create(int code) {
        return new KeyEvent(0, 0, code, false);
    }

    public char getChar() {
        return keyChar;
    }

    public char getKeyChar() {
        return keyChar;
    }

    public char keyChar() {
        return keyChar;
    }

    /**
     * The digit of a number key, 0 to 9, taken from the key code (the number keys report '0' to
     * '9' as their codes even where they type letters), or -1 for any other key.
     */
    public int getNumber() {
        if (rawCode >= '0' && rawCode <= '9') {
            return rawCode - '0';
        }
        return -1;
    }
}
