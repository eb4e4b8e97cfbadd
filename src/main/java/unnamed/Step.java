package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One class for every caller that names a Step:
 * <ul>
 * <li>a <b>trip</b> of a directions reply (Route.steps): its polyline, distance, duration,
 * traffic delay, departure and arrival time, and its instructions;</li>
 * <li>an <b>instruction</b> of a trip, which is also a <b>transit leg</b>: the row texts, the
 * distance and duration, the times, the icon, the agency and the notices it points to
 * (VectorPath.descriptor, Route.getStepByIndex);</li>
 * <li>the <b>route overlay</b> drawn on the map for a drive or walk route (RouteData);</li>
 * <li>a <b>panorama link</b>: the id of the neighbouring panorama in a heading (name);</li>
 * <li>the <b>directions service</b>: which travel modes this build offers, the saved-directions
 * flag, the registry of transit option definitions, and the Street View usage events.</li>
 * </ul>
 *
 * <p>A trip is the reply's TRIP entry (Schema.offsetPolylineDescriptor):
 * <pre>
 * 1 distance m, 2 duration s, 3 traffic delay s (absent: not known),
 * 4 departure time, 5 arrival time ({1 seconds, 2 time zone minutes}),
 * 6 summary text, 7 polyline {8 geometry whose field 2 is the first point,
 *   9 four bytes per further point: signed 16-bit latitude and longitude steps of 10 microdegrees},
 * 10 instructions, 11 deepest zoom level for the overview (0: any)
 * </pre>
 * An instruction (Schema.alternateModeDescriptor):
 * <pre>
 * 1 kind (2: a walk or transfer), 2 main text, 3 polyline index of its point, 4 distance m,
 * 5 duration s, 6 secondary text, 7 note, 8 departure time, 9 arrival time, 11 title,
 * 12 icon key (IconCache), 13 summary, 14 has Street View imagery, 15 agency index (Route.stops),
 * 16 line name, 17 notice indices (Route.waypoints), 19 departure in s from now,
 * 20 arrival in s from now, 21 row kind (VectorPath.mode, 0 to 4), 22 intermediate stops,
 * 100 panorama id at its point
 * </pre>
 */
public class Step implements RouteData {

    /** Colour of a drawn route unless markerColor is set: translucent blue. */
    private static final int ROUTE_COLOR = 0xA80050FF;

    /** Record holding the transit option definitions the registry learned. */
    private static final String OPTIONS_RECORD = "TRANSIT_OPTIONS";

    /** Request type that asks the server for transit option definitions. */
    public static final int OPTIONS_REQUEST = 29;

    private static Step instance;
    private static Step registry;

    // ---- panorama link

    /** Id of the linked panorama. */
    public String name;

    // ---- trip

    private Route route;
    public boolean valid;
    /** The trip's summary text; blank when it has none. */
    public String instruction;
    /** The polyline. */
    public GeoPoint[] points = new GeoPoint[0];
    /** The point of each instruction. */
    public GeoPoint[] stepPoints = new GeoPoint[0];
    /** Departure time {1 seconds, 2 time zone minutes}, or null. */
    public MessageWriter detail;
    /** Arrival time, as detail. */
    public MessageWriter arrival;
    public int distance;
    public int durationSeconds;
    /** Traffic delay in seconds; -1 while not known. */
    public int delaySeconds = -1;
    /** The duration is known. */
    public boolean timed;
    /** Polyline and instructions both arrived. */
    public boolean complete;
    public GeoPoint boundsMin;
    public GeoPoint boundsMax;
    private int zoom;
    private MessageWriter polyline;
    private Step[] children = new Step[0];
    private VectorPath[] rows = new VectorPath[0];
    private boolean[] highlighted = new boolean[0];

    // ---- instruction

    /** The instruction's message; notices are its field 17. */
    public MessageWriter attributes;

    // ---- route overlay

    /** Line kind: 0 solid, 1 a walk. */
    public int kind;
    public int markerColor = ROUTE_COLOR;

    // ---- option registry

    private Hashtable definitions;
    private int[] asked;

    // ------------------------------------------------------------------ constructors

    /**
     * A panorama link.
     */
    public Step(String name) {
        this.name = name;
    }

    /**
     * A trip of a directions reply; valid when it has a polyline and at least one instruction.
     */
    public Step(Route route, MessageWriter trip) {
        this.route = route;
        if (trip != null) {
            parse(trip);
        }
    }

    /**
     * An empty trip that a reply is loaded into later (load).
     */
    public Step(Route route, boolean valid) {
        this.route = route;
        this.valid = valid;
    }

    /**
     * The overlay drawing a route's current trip.
     */
    public Step(Route route) {
        this.route = route;
    }

    /**
     * An instruction, or a transit leg, of a trip.
     */
    public Step(MessageWriter attributes) {
        this.attributes = attributes;
    }

    private Step() {
        this.definitions = new Hashtable();
        load();
    }

    // ------------------------------------------------------------------ trip

    private void parse(MessageWriter trip) {
        this.distance = trip.getInt(1);
        this.timed = trip.has(2);
        this.durationSeconds = trip.getInt(2);
        this.delaySeconds = trip.has(3) ? trip.getInt(3) : -1;
        this.detail = trip.getMessage(4);
        this.arrival = trip.getMessage(5);
        this.instruction = trip.getString(6);
        this.polyline = trip.getMessage(7);
        this.points = decodePolyline(this.polyline);
        this.zoom = trip.getInt(11);
        int count = trip.count(10);
        this.children = new Step[count];
        for (int i = 0; i < count; i++) {
            this.children[i] = new Step(trip.getMessageAt(10, i));
        }
        this.highlighted = new boolean[count];
        this.complete = trip.has(7) && count > 0;
        this.valid = this.points.length > 0 && count > 0;
        buildRows();
        computeBounds();
    }

    /**
     * One row per instruction, at its point of the polyline; each row links to the next.
     */
    private void buildRows() {
        int count = this.children.length;
        this.rows = new VectorPath[count];
        this.stepPoints = new GeoPoint[count];
        for (int i = count - 1; i >= 0; i--) {
            Step leg = this.children[i];
            int index = findIndex(leg.attributes.getInt(3));
            int end = i + 1 < count ? findIndex(this.children[i + 1].attributes.getInt(3)) : index;
            GeoPoint at = this.points.length > 0 ? this.points[index] : null;
            VectorPath row = new VectorPath(leg, end - index, VectorPath.stateOf(leg), index, at,
                    leg.attributes.getString(100));
            row.version = VectorPath.versionOf(leg);
            row.distance = leg.getDistanceMeters();
            row.duration = leg.getDuration();
            row.next = i + 1 < count ? this.rows[i + 1] : null;
            this.rows[i] = row;
            this.stepPoints[i] = at;
        }
    }

    private void computeBounds() {
        if (this.points.length == 0) {
            this.boundsMin = null;
            this.boundsMax = null;
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < this.points.length; i++) {
            GeoPoint p = this.points[i];
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        this.boundsMin = new GeoPoint(minX, minY);
        this.boundsMax = new GeoPoint(maxX, maxY);
    }

    /**
     * The polyline of a trip's field 7. A missing or broken one gives no points.
     */
    private static GeoPoint[] decodePolyline(MessageWriter polyline) {
        if (polyline == null || polyline.getMessage(8) == null) {
            return new GeoPoint[0];
        }
        GeoPoint first = GeoPoint.decode(polyline.getMessage(8).getMessage(2));
        if (first == null) {
            return new GeoPoint[0];
        }
        byte[] steps = polyline.getBytes(9);
        int count = steps == null ? 0 : steps.length / 4;
        GeoPoint[] result = new GeoPoint[count + 1];
        result[0] = first;
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(steps == null ? new byte[0] : steps));
        try {
            for (int i = 1; i <= count; i++) {
                int x = result[i - 1].x + in.readShort() * 10;
                int y = result[i - 1].y + in.readShort() * 10;
                result[i] = new GeoPoint(x, y);
            }
        } catch (IOException e) {
            return new GeoPoint[0];
        }
        return result;
    }

    /**
     * The polyline index nearest to a point index given by an instruction: the index itself, kept
     * within the polyline.
     */
    public final int findIndex(int pointIndex) {
        if (pointIndex < 0 || this.points.length == 0) {
            return 0;
        }
        return Math.min(pointIndex, this.points.length - 1);
    }

    /** Number of legs (instructions seen as transit legs). */
    public final int getChildCount() {
        return this.children.length;
    }

    /** Number of instructions. */
    public final int size() {
        return this.children.length;
    }

    public final Step getChild(int index) {
        return this.children[index];
    }

    /** The row of instruction index. */
    public final VectorPath getInstruction(int index) {
        return this.rows[index];
    }

    public final boolean isMarked(int index) {
        return this.highlighted[index];
    }

    public final void highlight(int index) {
        this.highlighted[index] = true;
    }

    public final void clearHighlight(int index) {
        this.highlighted[index] = false;
    }

    /** Polyline index of instruction index. */
    public final int getPointIndex(int index) {
        return this.rows[index].width;
    }

    /** Icon key of instruction index. */
    public final long getPointId(int index) {
        return this.children[index].getTypeKey();
    }

    /** The trip has a departure time. */
    public final boolean hasDetails() {
        return this.detail != null;
    }

    /** Some instruction points to notices. */
    public final boolean hasTransitSteps() {
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i].attributes.has(17)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the trip into message, in the layout the constructor reads.
     */
    public final void writeTo(MessageWriter message) {
        message.setInt(1, this.distance);
        if (this.timed) {
            message.setInt(2, this.durationSeconds);
        }
        if (this.delaySeconds >= 0) {
            message.setInt(3, this.delaySeconds);
        }
        if (this.detail != null) {
            message.set(4, this.detail);
        }
        if (this.arrival != null) {
            message.set(5, this.arrival);
        }
        if (this.instruction != null) {
            message.set(6, this.instruction);
        }
        if (this.polyline != null) {
            message.set(7, this.polyline);
        }
        for (int i = 0; i < this.children.length; i++) {
            message.add(10, this.children[i].attributes);
        }
        if (this.zoom != 0) {
            message.setInt(11, this.zoom);
        }
    }

    /** The deepest zoom level for a trip's overview; 0 for any. */
    public static int getZoom(Step step) {
        return step.zoom;
    }

    /**
     * Loads a reply's trip into step. A step that was just made (reset) takes the whole trip;
     * otherwise only the distance and times are refreshed and the polyline stays.
     */
    public static void load(Step step, MessageWriter trip, boolean reset) {
        if (trip == null) {
            return;
        }
        if (reset) {
            step.parse(trip);
            return;
        }
        step.distance = trip.getInt(1);
        step.timed = trip.has(2);
        step.durationSeconds = trip.getInt(2);
        step.delaySeconds = trip.has(3) ? trip.getInt(3) : -1;
        step.detail = trip.getMessage(4);
        step.arrival = trip.getMessage(5);
    }

    /**
     * A refresh that brought no trip: the traffic delay becomes delay, so it is no longer shown as
     * being fetched.
     */
    public static void reset(Step step, int delay) {
        step.delaySeconds = delay;
    }

    /**
     * An endpoint of a request (Schema.waypointDescriptor): {1 query, 2 point, 3 fingerprint}, the
     * layout Waypoint.fromProtoWithPlace reads.
     */
    public static MessageWriter encodePoint(Waypoint waypoint) {
        MessageWriter message = new MessageWriter(Schema.waypointDescriptor);
        if (waypoint == null) {
            return message;
        }
        if (waypoint.query != null) {
            message.set(1, waypoint.query);
        }
        if (waypoint.coordinates != null) {
            message.set(2, waypoint.coordinates.encode());
        }
        if (waypoint.fingerprint != null) {
            message.set(3, waypoint.fingerprint);
        }
        return message;
    }

    /**
     * A point as Schema.areaDescriptor {1 latitude, 2 longitude, 3 0}.
     */
    public static MessageWriter encodePoint(GeoPoint point) {
        MessageWriter message = new MessageWriter(Schema.areaDescriptor);
        message.setInt(1, point.x);
        message.setInt(2, point.y);
        message.setInt(3, 0);
        return message;
    }

    /**
     * A point as a geometry (Schema.pathDescriptor) of type 1 whose field 2 is the point.
     */
    public static MessageWriter decodePoint(GeoPoint point) {
        MessageWriter message = new MessageWriter(Schema.pathDescriptor);
        message.setInt(1, 1);
        message.set(2, point.encode());
        return message;
    }

    // ------------------------------------------------------------------ instruction and leg

    public final int getKind() {
        return this.attributes.getInt(1);
    }

    public final String getMainText() {
        return this.attributes.getString(2);
    }

    public final int getDistanceMeters() {
        return this.attributes.getInt(4);
    }

    /** The leg's distance, or -1 when it has none. */
    public final int getDistance() {
        return this.attributes.has(4) ? this.attributes.getInt(4) : -1;
    }

    public final int getDuration() {
        return this.attributes.getInt(5);
    }

    public final String getSecondaryText() {
        return this.attributes.getString(6);
    }

    public final String getNote() {
        return this.attributes.getString(7);
    }

    public final MessageWriter getDepartureTime() {
        return this.attributes.getMessage(8);
    }

    public final MessageWriter getArrivalTime() {
        return this.attributes.getMessage(9);
    }

    /**
     * The departure time on the clock of its own time zone, in ms as TimeUtil.format takes it;
     * 0 when there is none.
     */
    public final long getTime() {
        MessageWriter time = getDepartureTime();
        if (time == null || !time.has(1)) {
            return 0L;
        }
        return time.getLong(1) * 1000 + time.getInt(2) * 60000L;
    }

    public final String getTitle() {
        return this.attributes.getString(11);
    }

    /** Key of the instruction's icon in the IconCache. */
    public final long getTypeKey() {
        return this.attributes.getLong(12);
    }

    public final int getIconIndex() {
        return (int) getTypeKey();
    }

    public final String getSummary() {
        return this.attributes.getString(13);
    }

    public final boolean hasImagery() {
        return this.attributes.getBool(14);
    }

    /** Index of the leg's agency in Route.stops, or -1. */
    public final int getTypeIndex() {
        return this.attributes.has(15) ? this.attributes.getInt(15) : -1;
    }

    /** The line's name. */
    public final String getName() {
        return this.attributes.getString(16);
    }

    public final boolean hasDepartureTime() {
        return this.attributes.has(19);
    }

    public final int getDepartureValue() {
        return this.attributes.getInt(19);
    }

    public final boolean hasArrivalTime() {
        return this.attributes.has(20);
    }

    public final int getArrivalValue() {
        return this.attributes.getInt(20);
    }

    /** Row kind, 0 to 4. */
    public final int getMode() {
        return this.attributes.getInt(21);
    }

    /** Number of intermediate stops. */
    public final int getStepCount() {
        return this.attributes.count(22);
    }

    // ------------------------------------------------------------------ route overlay (RouteData)

    /** The trip drawn: this trip, or the overlay's route's current trip. */
    private Step trip() {
        return this.route != null && this.attributes == null && this.rows.length == 0
                && this.points.length == 0 ? this.route.getStep() : this;
    }

    /** Points of the instructions. */
    public GeoPoint[] getSteps() {
        Step trip = trip();
        return trip != null ? trip.stepPoints : new GeoPoint[0];
    }

    /** The polyline. */
    public GeoPoint[] getWaypoints() {
        Step trip = trip();
        return trip != null ? trip.points : new GeoPoint[0];
    }

    /** Colour of the marker of instruction index: the start green, the end red, others amber. */
    public int getCostAt(int index) {
        if (index == 0) {
            return 0xFF00FF00;
        }
        return index == getSteps().length - 1 ? 0xFFFF0000 : 0xFFFFC000;
    }

    public GeoPoint[][] getGroups() {
        return null;
    }

    /** Number of instructions. */
    public int getCount() {
        Step trip = trip();
        return trip != null ? trip.size() : 0;
    }

    /** Colour of the line. */
    public int getSize() {
        return this.markerColor;
    }

    /** Width of the line in pixels: thinner for a walk and when zoomed out. */
    public int getSlotIndex(ZoomLevel zoomLevel) {
        int width = zoomLevel != null && zoomLevel.level > 11 ? 5 : 4;
        return this.kind == 1 ? width - 1 : width;
    }

    /** The instruction markers are drawn. */
    public boolean isVisible() {
        return true;
    }

    public boolean isFocusable() {
        return false;
    }

    public int getWidth() {
        return getSlotIndex(null);
    }

    public int getHeight() {
        return getSlotIndex(null);
    }

    public int getPadding() {
        return 0;
    }

    // ------------------------------------------------------------------ directions service

    public static synchronized Step getInstance() {
        if (instance == null) {
            instance = new Step((String) null);
        }
        return instance;
    }

    /**
     * The saved state can be kept: the store is there. Callers then drop the records an older
     * format left.
     */
    public boolean isSavedDirectionsAvailable() {
        LocationReporter reporter = LocationReporter.getInstance();
        return reporter != null && reporter.getStore() != null;
    }

    /** Directions can be asked for. */
    public static boolean isEnabled() {
        return ChildList.isDirectionsEnabled();
    }

    /**
     * The map overlay draws shapes that scale with the zoom level (such as an accuracy circle)
     * itself: the screen is large enough for them.
     */
    public static boolean hasVectorOverlay() {
        return LocationReporter.isLargeScreen();
    }

    // ---- Street View usage events

    /** Street View opened from the map. */
    public static void start() {
        Logger.log((short) 4, "sv", "o");
    }

    /** Street View opened along a route's steps. */
    public static void prepareExport() {
        Logger.log((short) 4, "sv", "d");
    }

    /** The panorama quality switched to smooth or back. */
    public static void setSmoothing(boolean smooth) {
        Logger.log((short) 4, "sv", smooth ? "q=1" : "q=0");
    }

    /** A move of count panoramas forward or back. */
    public static void setActive(boolean forward, int count) {
        Logger.log((short) 4, "sv", (forward ? "f=" : "b=") + count);
    }

    /** A zoom into a panorama ended. */
    public static void release() {
        Logger.log((short) 4, "sv", "z");
    }

    // ------------------------------------------------------------------ option registry

    /**
     * The registry of transit option definitions (Schema.allowableValuesDescriptor: {1 id, 2 name,
     * 3 kind (0 a check box, 1 a choice), 4 choices {6 label}, 7 default}).
     */
    public static synchronized Step getRegistry() {
        if (registry == null) {
            registry = new Step();
        }
        return registry;
    }

    /**
     * The definitions of the options with the given ids, in that order, as a Vector of messages.
     * Ids without a known definition are left out, and the server is asked for them; its answer
     * serves the routes that come after it.
     */
    public synchronized Vector parseSteps(int[] ids) {
        Vector result = new Vector(ids.length);
        int missing = 0;
        for (int i = 0; i < ids.length; i++) {
            Object definition = this.definitions.get(new Integer(ids[i]));
            if (definition != null) {
                result.addElement(definition);
            } else {
                missing++;
            }
        }
        if (missing > 0 && this.asked == null) {
            this.asked = new int[missing];
            for (int i = 0, j = 0; i < ids.length; i++) {
                if (!this.definitions.containsKey(new Integer(ids[i]))) {
                    this.asked[j++] = ids[i];
                }
            }
            Dispatcher dispatcher = Dispatcher.getInstance();
            if (dispatcher != null) {
                dispatcher.submit(new OptionsRequest(this, this.asked));
            } else {
                this.asked = null;
            }
        }
        return result;
    }

    /** Learns the definitions of a list (Schema.layerListDescriptor). */
    private void learn(MessageWriter list) {
        for (int i = 0; i < list.count(1); i++) {
            MessageWriter definition = list.getMessageAt(1, i);
            this.definitions.put(new Integer(definition.getInt(1)), definition);
        }
    }

    private void load() {
        Store store = LocationReporter.getInstance().getStore();
        byte[] data = store == null ? null : store.read(OPTIONS_RECORD);
        if (data != null) {
            MessageWriter list = new MessageWriter(Schema.layerListDescriptor);
            try {
                list.parse(data);
                learn(list);
            } catch (IOException e) {
                Logger.warn(OPTIONS_RECORD, e);
            } catch (RuntimeException e) {
                Logger.warn(OPTIONS_RECORD, e);
            }
        }
    }

    private void save() {
        Store store = LocationReporter.getInstance().getStore();
        if (store == null) {
            return;
        }
        MessageWriter list = new MessageWriter(Schema.layerListDescriptor);
        for (java.util.Enumeration e = this.definitions.elements(); e.hasMoreElements();) {
            list.add(1, e.nextElement());
        }
        store.save(OPTIONS_RECORD, list.toBytes());
    }

    /**
     * The request for definitions: the ids asked for as an int count and the ids; the answer is
     * an int length and a Schema.layerListDescriptor message, which the registry learns and keeps
     * in the store.
     */
    private static final class OptionsRequest implements Storable {
        private final Step registry;
        private final int[] ids;

        OptionsRequest(Step registry, int[] ids) {
            this.registry = registry;
            this.ids = ids;
        }

        public int getIndex() {
            return OPTIONS_REQUEST;
        }

        public boolean isEnabled() {
            return true;
        }

        public boolean isVisible2() {
            return true;
        }

        public boolean isSelected() {
            return false;
        }

        public void writeTo(DataOutput out) throws IOException {
            out.writeInt(this.ids.length);
            for (int i = 0; i < this.ids.length; i++) {
                out.writeInt(this.ids[i]);
            }
        }

        public boolean readFrom(DataInput in) throws IOException {
            MessageWriter list = MessageWriter.readMessage(Schema.layerListDescriptor, in);
            synchronized (this.registry) {
                this.registry.learn(list);
                this.registry.asked = null;
                this.registry.save();
            }
            return true;
        }
    }
}
