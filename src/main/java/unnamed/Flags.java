package unnamed;

import java.util.Hashtable;

/**
 * Named yes/no flags kept in the application store, one entry per flag, so they last across runs.
 * Values read once are remembered.
 */
public final class Flags {
    private static final String PREFIX = "FLAG_";
    private static final Hashtable known = new Hashtable();

    private Flags() {
    }

    /** The stored value of a flag, or defaultValue when it was never set or cannot be read. */
    public static boolean getFlag(String name, boolean defaultValue) {
        Boolean value = (Boolean) known.get(name);
        if (value == null) {
            Store store = store();
            byte[] stored = store == null ? null : store.read(PREFIX + name);
            if (stored == null || stored.length == 0) {
                return defaultValue;
            }
            value = stored[0] != 0 ? Boolean.TRUE : Boolean.FALSE;
            known.put(name, value);
        }
        return value.booleanValue();
    }

    public static void setFlag(String name, boolean value) {
        known.put(name, value ? Boolean.TRUE : Boolean.FALSE);
        Store store = store();
        if (store != null) {
            store.save(PREFIX + name, new byte[] { (byte) (value ? 1 : 0) });
        }
    }

    private static Store store() {
        LocationReporter reporter = LocationReporter.getInstance();
        return reporter == null ? null : reporter.getStore();
    }
}
