package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A request that MainController sends through the Dispatcher and whose reply it must see: a route
 * (the Route writes and reads itself) or a search page. readFrom runs on the dispatcher's thread,
 * so once the reply is read the request posts itself to the UI queue, and run hands it back to
 * the controller there.
 * <p>
 * Search request, type SEARCH_TYPE, big-endian as DataOutput writes it:
 * <pre>
 * UTF query, byte kind, byte source, int level, UTF mode, int first result index,
 * map centre (GeoPoint.write), byte zoom level, short view width, short view height
 * </pre>
 * The reply is one results page in the layout CharStrings.read reads, the same layout the saved
 * search is kept in.
 */
public final class PendingRequest implements Storable, Runnable {

    /** Request type of a search page. */
    public static final int SEARCH_TYPE = 2;

    private final MainController bus;

    /** The route asked for, or null for a search. */
    public final Route route;
    /** For a route: whether its answer is shown as it comes, or handed back to the wizard. */
    public final boolean show;

    public final String query;
    public final int kind;
    public final int source;
    public final int level;
    public final String mode;
    public final int start;
    public final LocationHandler flow;
    /** True for a later page of a search already shown, false for a new search. */
    public final boolean further;
    /** For a later page: the flag SearchResultsView.showPage gets with it. */
    public final boolean preserve;
    private final GeoPoint center;
    private final int zoom;
    private final int width;
    private final int height;

    /** The page read from the reply; null until it arrived. */
    public CharStrings page;

    public PendingRequest(MainController bus, Route route, boolean show) {
        this.bus = bus;
        this.route = route;
        this.show = show;
        this.query = null;
        this.kind = 0;
        this.source = 0;
        this.level = 0;
        this.mode = null;
        this.start = 0;
        this.flow = null;
        this.preserve = false;
        this.further = false;
        this.center = null;
        this.zoom = 0;
        this.width = 0;
        this.height = 0;
    }

    /**
     * A search for query. further marks a later page of an earlier search, which is shown with
     * preserve instead of going through the layers' page handling.
     */
    public PendingRequest(MainController bus, String query, int kind, int source, int level,
            String mode, LocationHandler flow, int start, boolean further, boolean preserve,
            GeoPoint center, int zoom, int width, int height) {
        this.bus = bus;
        this.route = null;
        this.show = false;
        this.query = query;
        this.kind = kind;
        this.source = source;
        this.level = level;
        this.mode = mode;
        this.flow = flow;
        this.start = start;
        this.further = further;
        this.preserve = preserve;
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public int getIndex() {
        return route != null ? route.getIndex() : SEARCH_TYPE;
    }

    public boolean isEnabled() {
        return route != null ? route.isEnabled() : true;
    }

    public boolean isVisible2() {
        return true;
    }

    public boolean isSelected() {
        return false;
    }

    public void writeTo(DataOutput out) throws IOException {
        if (route != null) {
            route.writeTo(out);
            return;
        }
        out.writeUTF(query != null ? query : "");
        out.writeByte(kind);
        out.writeByte(source);
        out.writeInt(level);
        out.writeUTF(mode != null ? mode : "");
        out.writeInt(start);
        GeoPoint.write(center != null ? center : new GeoPoint(0, 0), out);
        out.writeByte(zoom);
        out.writeShort(width);
        out.writeShort(height);
    }

    /**
     * Reads the reply, then queues this request on the UI thread, where the controller takes it.
     */
    public boolean readFrom(DataInput in) throws IOException {
        boolean result;
        if (route != null) {
            result = route.readFrom(in);
        } else {
            page = CharStrings.read(in);
            // The result sink travels with the request, not through the server.
            page.flow = flow;
            result = true;
        }
        bus.eventQueue.handle(this);
        return result;
    }

    public void run() {
        bus.onReply(this);
    }
}
