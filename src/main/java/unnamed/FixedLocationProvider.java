package unnamed;

/**
 * Location provider for a position given in the settings as "lat,lng" in decimal degrees,
 * optionally followed by ",accuracy" in metres. It reports that position when started and again
 * every minute, so it never goes stale, until stopped. Text that does not parse gives no fix.
 */
public final class FixedLocationProvider extends HttpRequest {
    /** Accuracy in metres when the text gives none. */
    private static final int DEFAULT_ACCURACY = 50;

    private final GeoPoint point;
    private final int accuracy;

    public FixedLocationProvider(LocationReporter reporter, String location) {
        super(reporter, true, true);
        int accuracy = DEFAULT_ACCURACY;
        String coordinates = location;
        int second = location == null ? -1 : location.indexOf(',', location.indexOf(',') + 1);
        if (second > 0) {
            coordinates = location.substring(0, second);
            try {
                accuracy = Integer.parseInt(location.substring(second + 1).trim());
            } catch (NumberFormatException e) {
                accuracy = DEFAULT_ACCURACY;
            }
        }
        this.point = GeoPoint.parse(coordinates);
        this.accuracy = accuracy;
    }

    public String getEncoding() {
        return "fixed";
    }

    public boolean isCached() {
        return true;
    }

    public void doRequest() {
        if (this.point == null) {
            this.enabled = false;
            notifyListener(5);
            return;
        }
        while (!this.stopped) {
            update(this.point, -1, 0, this.accuracy);
            // stop() wakes this wait through lock.
            synchronized (this.lock) {
                try {
                    if (!this.stopped) {
                        this.lock.wait(60000L);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
