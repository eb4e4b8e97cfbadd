package unnamed;

import java.util.Vector;

/**
 * The location reporters started by the MIDlet, kept so they are reachable after start-up.
 */
public final class Reporters {

    private static final Vector reporters = new Vector(1);

    private Reporters() {
    }

    /** The reporter registered first (the phone's position), or null before any. */
    public static LocationReporter first() {
        synchronized (reporters) {
            return reporters.isEmpty() ? null : (LocationReporter) reporters.elementAt(0);
        }
    }

    /** Adds the reporter once; a second registration of the same reporter is ignored. */
    public static void register(LocationReporter reporter) {
        synchronized (reporters) {
            if (!reporters.contains(reporter)) {
                reporters.addElement(reporter);
            }
        }
    }
}
