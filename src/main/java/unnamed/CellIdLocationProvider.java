package unnamed;

/**
 * Location provider from the serving cell. It makes itself the source of the current cell
 * (CellInfo.getCurrent), read from the handset's cell properties, and while started checks the
 * cell every CHECK_INTERVAL; each time the cell changes it sends the cell to the location server
 * (request type 3, fetch) with the position of the fix, or with no position while there is none,
 * and then again once the first fix comes.
 */
public final class CellIdLocationProvider extends HttpRequest implements PageEventListener {
    /** Milliseconds between two looks at the cell. */
    private static final long CHECK_INTERVAL = 30000L;

    private final LocationReporter owner;
    private CellInfo lastCell;
    /** Whether the last report carried a position. */
    private boolean located;

    public CellIdLocationProvider(LocationReporter reporter) {
        super(reporter, true, false);
        this.owner = reporter;
        CellInfo.setProvider(this);
        reporter.addListener(this);
    }

    public String getEncoding() {
        return "cellid";
    }

    public void doRequest() {
        while (!this.stopped) {
            CellInfo cell = CellInfo.getCurrent();
            if (!cell.isKnown()) {
                this.enabled = false;
                notifyListener(5);
            } else if (!cell.equals(this.lastCell)) {
                this.lastCell = cell;
                GeoPoint known = this.owner.hasFix() ? this.owner.getLocation() : null;
                this.located = known != null;
                Dispatcher dispatcher = Dispatcher.getInstance();
                if (dispatcher != null) {
                    dispatcher.submit(new HttpRequest(known, 0, 3,
                            cell, ReportRecord.getEmpty(), this.owner, null, 0, false, null));
                }
            }
            // stop() wakes this wait through lock; a fix that cleared lastCell is reported at once.
            synchronized (this.lock) {
                try {
                    if (!this.stopped && (!cell.isKnown() || cell.equals(this.lastCell))) {
                        this.lock.wait(CHECK_INTERVAL);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * A fix: after a report without a position the cell is reported again, at once.
     */
    public void onPageEvent(GeoPoint point, LocationReporter reporter) {
        if (this.lastCell != null && !this.located) {
            synchronized (this.lock) {
                this.lastCell = null;
                this.lock.notifyAll();
            }
        }
    }

    public void onIndexedEvent(int status, LocationReporter reporter) {
    }
}
