package unnamed;

/**
 * Usage events and caught exceptions, written at once as plain lines. An event is a short code
 * with an optional type and value, printed to System.out as "event code/type/value". An exception
 * is printed to System.err as "level tag: exception". Some files call this class Log.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Logs an event that has only a code.
     */
    public static void log(short code) {
        log(code, null, null);
    }

    /**
     * Logs an event with a code and a type, for example (6, "a").
     */
    public static void log(short code, String type) {
        log(code, type, null);
    }

    /**
     * Same as log(code).
     */
    public static void logEvent(short code) {
        log(code, null, null);
    }

    /**
     * Prints "event code", then "/type" and "/value" for each part given. For example
     * (2, "", "|c=c|") prints "event 2//|c=c|".
     */
    public static void log(short code, String type, String value) {
        StringBuffer line = new StringBuffer("event ");
        line.append(code);
        if (type != null) {
            line.append('/').append(type);
        }
        if (value != null) {
            line.append('/').append(value);
        }
        System.out.println(line.toString());
    }

    /**
     * Logs an exception that was caught and handled, at level "info".
     */
    public static void log(String tag, Throwable t) {
        writeException("info", tag, t);
    }

    /**
     * Logs an exception at level "warn".
     */
    public static void warn(String tag, Throwable t) {
        writeException("warn", tag, t);
    }

    /**
     * Logs an exception at level "error".
     */
    public static void error(String tag, Throwable t) {
        writeException("error", tag, t);
    }

    /**
     * Same as error(tag, t).
     */
    public static void logError(String tag, Throwable t) {
        writeException("error", tag, t);
    }

    /**
     * Same as error(tag, t).
     */
    public static void logException(String tag, Throwable t) {
        writeException("error", tag, t);
    }

    /**
     * Prints "level tag: exception" to System.err, where exception is the Throwable's toString.
     */
    private static void writeException(String level, String tag, Throwable t) {
        System.err.println(level + " " + tag + ": " + t);
    }

    /**
     * Builds an event value from key=value parts: each part is followed by '|' and the whole
     * starts with '|'. For example {"a=c", "i="} gives "|a=c|i=|", and no parts give "|".
     */
    public static String format(String[] parts) {
        StringBuffer out = new StringBuffer("|");
        for (int i = 0; i < parts.length; i++) {
            out.append(parts[i]).append('|');
        }
        return out.toString();
    }

    /**
     * Returns the flags the MIDlet waits on before opening a URL and before ending. Every line is
     * written as it is logged, so no log output is ever pending: with flush true the streams are
     * flushed first, and both flags are already set on return. The lock is not used, since a
     * state that is done from the start never needs a later signal on it.
     */
    public static WaitState createWaitState(boolean flush, Object lock) {
        if (flush) {
            System.out.flush();
            System.err.flush();
        }
        WaitState state = new WaitState();
        state.taskDone = true;
        state.incomingDone = true;
        return state;
    }
}
