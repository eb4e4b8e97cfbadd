// Stand-in for the phone's JSR-179 location API: the GPS. The fix is read
// afresh from system properties each time one is needed:
//   location.latitude, location.longitude  decimal degrees; unset or bad = no fix
//   location.accuracy  horizontal accuracy in metres (optional)
//   location.course    degrees clockwise from north (optional)
//   location.speed     ground speed in m/s (optional)
//   location.method    "cellid" marks the fix as a cell id fix (optional)
// With no fix the state is TEMPORARILY_UNAVAILABLE, getLocation throws
// LocationException and a listener receives invalid Locations.
package javax.microedition.location;

public class LocationProvider {
    public static final int OUT_OF_SERVICE = 3;
    private static final int AVAILABLE = 1;
    private static final int TEMPORARILY_UNAVAILABLE = 2;
    private static final int MTE_SATELLITE = 0x00000001;
    /** Seconds between listener updates when the interval is -1. */
    private static final int DEFAULT_INTERVAL = 1;

    private static LocationProvider instance;

    private LocationListener listener;
    private int interval;
    private Thread updater;

    private LocationProvider() {
    }

    /** Returns the one provider; the criteria are ignored. */
    public static synchronized LocationProvider getInstance(Criteria criteria)
            throws LocationException {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    public int getState() {
        return readFix() != null ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
    }

    /** Nothing to cancel: getLocation never waits. */
    public void reset() {
    }

    /** Returns the current fix at once, or throws when there is none. */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        if (timeout == 0 || timeout < -1) {
            throw new IllegalArgumentException("timeout " + timeout);
        }
        Location fix = readFix();
        if (fix == null) {
            throw new LocationException("no fix");
        }
        return fix;
    }

    /**
     * Replaces the listener (null removes it). While set, a daemon thread
     * sends it the current fix every interval seconds (-1 = default, 0 =
     * state changes only) and reports state changes. Timeout and maxAge are
     * ignored.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval,
            int timeout, int maxAge) {
        if (interval < -1) {
            throw new IllegalArgumentException("interval " + interval);
        }
        this.listener = listener;
        this.interval = interval == -1 ? DEFAULT_INTERVAL : interval;
        updater = null;
        if (listener != null) {
            updater = new Updater(getState());
            updater.setDaemon(true);
            updater.start();
        }
    }

    private final class Updater extends Thread {
        private int state;

        Updater(int state) {
            this.state = state;
        }

        public void run() {
            while (true) {
                LocationListener target;
                int seconds;
                synchronized (LocationProvider.this) {
                    if (updater != this) {
                        return;
                    }
                    target = listener;
                    seconds = interval;
                }
                Location fix = readFix();
                int now = fix != null ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
                if (now != state) {
                    state = now;
                    target.providerStateChanged(LocationProvider.this, now);
                }
                if (seconds > 0) {
                    target.locationUpdated(LocationProvider.this,
                            fix != null ? fix : new Location(null, Float.NaN, Float.NaN, 0));
                }
                try {
                    Thread.sleep(seconds > 0 ? seconds * 1000L : 1000L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Builds the fix from the system properties, or null when there is none. */
    private static Location readFix() {
        double latitude = readNumber("location.latitude");
        double longitude = readNumber("location.longitude");
        if (Double.isNaN(latitude) || Double.isNaN(longitude)
                || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return null;
        }
        float accuracy = (float) readNumber("location.accuracy");
        float course = (float) readNumber("location.course");
        float speed = (float) readNumber("location.speed");
        int method = "cellid".equals(System.getProperty("location.method"))
                ? Location.MTE_CELLID : MTE_SATELLITE;
        return new Location(new QualifiedCoordinates(latitude, longitude, accuracy),
                speed, course, method);
    }

    /** Reads a number property; NaN when unset or not a number. */
    private static double readNumber(String name) {
        String value = System.getProperty(name);
        if (value == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
