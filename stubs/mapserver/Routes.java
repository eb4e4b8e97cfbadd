// Part of the map server's stand-in (see MapServer): directions. The real server routes along
// roads and transit lines; the stand-in goes in a straight line between the two ends asked for,
// cut into a few steps whose distances and durations follow from the geometry and a speed per
// travel mode. An end given only as text is put a little way from the other end. Requests 28 (a
// route) and 29 (the definitions of the transit options).
package mapserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.CellBuffer;
import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;

final class Routes {

    /** Route types of the request's field 1 and the reply's field 2. */
    static final int DRIVE = 0;
    static final int TRANSIT = 1;
    static final int WALK = 2;

    /** Speeds in metres per second: driving, walking, riding a transit line. */
    private static final double DRIVE_SPEED = 12.0;
    private static final double WALK_SPEED = 1.4;
    private static final double RIDE_SPEED = 8.0;

    /** Steps of a drive or walk route, before the arrival. */
    private static final int STEPS = 4;

    /** Minutes between the transit trips offered, and how far earlier or later moves them. */
    private static final int TRIP_INTERVAL = 10 * 60;
    private static final int SHIFT = 30 * 60;

    /** Distance in metres of an end given only as text from the other end. */
    private static final int GEOCODE_DISTANCE = 1500;

    /** Key of the icon of a ride (sent in the reply's field 10). */
    private static final long RIDE_ICON = 1;

    /** An end asked for by this text is a place the stand-in does not know (status 3). */
    static final String UNKNOWN_PLACE = "Nowhere";

    /**
     * An end asked for by this text matches three places, offered to choose from: alone (status 2),
     * or with the trips to the first for transit.
     */
    static final String AMBIGUOUS_PLACE = "Somewhere";

    /** Ids of the transit options the stand-in offers. */
    static final int[] OPTION_IDS = {1, 2};

    /**
     * An end of the request (Schema.waypointDescriptor, whose field 2 the program fills with a
     * point message): 1 query, 2 point, 3 fingerprint.
     */
    private static final CellBuffer END = new CellBuffer()
            .set(540, 1, null).set(539, 2, Schema.pointDescriptor).set(540, 3, null);

    /** The request (Schema.tripDescriptor) with its ends read as END. */
    private static final CellBuffer REQUEST = new CellBuffer()
            .set(1045, 1, null).set(1051, 2, END).set(539, 3, Schema.headingDescriptor)
            .set(533, 4, new Long(0L)).set(533, 5, new Long(3)).set(533, 7, new Long(0L))
            .set(545, 8, new Long(0L)).set(539, 9, Schema.styleDescriptor)
            .set(1051, 10, Schema.numericRangeDescriptor);

    private Routes() {
    }

    /**
     * A route (unnamed.Route: Directions, TimedEntry, RouteSummary): an int length and a
     * Schema.tripDescriptor message: 1 type (0 drive, 1 transit, 2 walk), 2 origin and
     * destination {1 query, 2 point, 3 fingerprint}, 3 time {1 s, 2 zone minutes} and 4 its kind
     * (0 depart, 1 arrive) for transit, 5 most trips wanted, 8 earlier (-1) or later (1), 10
     * chosen transit options {1 id, 2 value}.
     *
     * <p>The answer is an int length and a Schema.waypointFeedbackDescriptor message: 1 status 0
     * (3 with no trips when an end's text is UNKNOWN_PLACE, whose 6 is then 3),
     * 2 the type, 3 and 4 the time and kind (transit), 5 per end {6 0 (found), 7 the end {1 name,
     * 2 point}, 15 panorama id}, 8 the trips {9 trip}, 10 icons {17 version, 1 {2 key, 3 PNG}},
     * 12 the transit agency {1 name}, 13 units (0 metric, 1 imperial for a US locale), 14 the
     * transit options {1 id, 2 value}. A trip (the layout unnamed.Step reads): 1 distance m,
     * 2 duration s, 4 and 5 departure and arrival, 6 summary, 7 polyline {8 {1 1, 2 first point},
     * 9 per further point two signed shorts, the latitude and longitude steps in tens of
     * microdegrees}, 10 instructions (Schema.alternateModeDescriptor: 1 kind, 2 text, 3 polyline
     * index, 4 distance, 5 duration, 14 Street View there, 100 its panorama; transit legs also
     * 8 and 9 times, 11 title, 12 icon key, 15 agency, 16 line name, 19 and 20 s from now,
     * 22 stops; a ride also 6 the destination's name). Drive and walk get one trip of STEPS
     * steps and an arrival; transit gets up to three trips of a walk, a ride and a walk.
     */
    static void route(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(REQUEST, in);
        int type = request.count(1) > 0 ? request.getIntAt(1, 0) : DRIVE;
        State state = session.state();
        MessageWriter from = request.count(2) > 0 ? request.getMessageAt(2, 0) : null;
        MessageWriter to = request.count(2) > 1 ? request.getMessageAt(2, 1) : null;
        GeoPoint mapCenter = viewCenter(request);
        GeoPoint fallback = state.positionOr(mapCenter != null ? mapCenter : new GeoPoint(0, 0));
        GeoPoint start = pointOf(from);
        GeoPoint end = pointOf(to);
        if (start == null) {
            start = end != null ? near(end, queryOf(from, "")) : fallback;
        }
        if (end == null) {
            end = near(start, queryOf(to, "destination"));
        }

        MessageWriter reply = new MessageWriter(Schema.waypointFeedbackDescriptor);
        reply.setInt(1, 0);
        reply.add(2, type);
        MessageWriter origin = endpoint(reply, from, start);
        MessageWriter destination = endpoint(reply, to, end);
        reply.add(5, origin);
        reply.add(5, destination);
        if (isUnknown(from) || isUnknown(to)) {
            // Status 3: an end was not found (6 3), and no trip is sent.
            reply.setInt(1, 3);
            origin.setInt(6, isUnknown(from) ? 3 : 0);
            destination.setInt(6, isUnknown(to) ? 3 : 0);
            MapServer.writeFramed(reply, out);
            return;
        }
        if ((isAmbiguous(from) || isAmbiguous(to)) && type != TRANSIT) {
            // Status 2: an end has candidates (see endpoint), and no trip is sent; transit trips
            // are sent with the candidates.
            reply.setInt(1, 2);
            MapServer.writeFramed(reply, out);
            return;
        }
        // Units: imperial for a phone set to the United States, metric elsewhere.
        reply.setInt(13, session.locale.toUpperCase().endsWith("US") ? 1 : 0);

        if (type == TRANSIT) {
            MessageWriter asked = request.getMessage(3);
            long when = asked != null && asked.has(1) ? asked.getLong(1)
                    : System.currentTimeMillis() / 1000;
            int zone = asked != null ? asked.getInt(2) : 0;
            int kind = request.getInt(4);
            when += request.getInt(8) * SHIFT;
            MessageWriter time = reply.createMessage(3);
            time.setInt(1, when);
            time.setInt(2, zone);
            reply.set(3, time);
            reply.setInt(4, kind);

            int trips = Math.max(1, Math.min(3, request.getInt(5)));
            int duration = transitDuration(start, end);
            for (int k = 0; k < trips; k++) {
                long leave = kind == 1 ? when - duration - (trips - 1 - k) * TRIP_INTERVAL
                        : when + k * TRIP_INTERVAL;
                addTrip(reply, transitTrip(start, end, queryOf(to, GeoPoint.format(end.x, end.y)),
                        leave, zone, k + 1));
            }
            MessageWriter icons = reply.createMessage(10);
            icons.setInt(17, 1);
            MessageWriter icon = icons.createMessage(1);
            icon.setInt(2, RIDE_ICON);
            icon.set(3, Images.blankPng(16, 16, Images.PHOTO_COLOR));
            icons.add(1, icon);
            reply.set(10, icons);
            MessageWriter agency = reply.createMessage(12);
            agency.set(1, "Placeholder transit agency");
            agency.set(2, "https://agency.example.com/");
            agency.set(3, "Placeholder agency notice.");
            reply.add(12, agency);
            // One notice, which the ride of each trip points at (its field 17), with a link.
            MessageWriter notice = reply.createMessage(16);
            notice.set(1, "Placeholder notice");
            notice.set(2, "Placeholder notice text.");
            notice.set(3, "https://notices.example.com/1");
            reply.add(16, notice);
            for (int i = 0; i < OPTION_IDS.length; i++) {
                MessageWriter option = reply.createMessage(14);
                option.setInt(1, OPTION_IDS[i]);
                option.setInt(2, chosen(request, OPTION_IDS[i]));
                reply.add(14, option);
            }
        } else {
            addTrip(reply, straightTrip(start, end, type == WALK ? WALK_SPEED : DRIVE_SPEED));
        }
        MapServer.writeFramed(reply, out);
    }

    /**
     * The centre of the view the request may carry in field 9 ({1 centre, ...}), or null when it
     * has none or field 9 holds something else.
     */
    private static GeoPoint viewCenter(MessageWriter request) {
        try {
            MessageWriter view = request.getMessage(9);
            return view != null ? GeoPoint.decode(view.getMessage(1)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The value the request chose for option id, or 0. */
    private static int chosen(MessageWriter request, int id) {
        for (int i = 0; i < request.count(10); i++) {
            MessageWriter option = request.getMessageAt(10, i);
            if (option.getInt(1) == id) {
                return option.getInt(2);
            }
        }
        return 0;
    }

    private static boolean isUnknown(MessageWriter end) {
        return UNKNOWN_PLACE.equalsIgnoreCase(queryOf(end, ""));
    }

    private static boolean isAmbiguous(MessageWriter end) {
        return AMBIGUOUS_PLACE.equalsIgnoreCase(queryOf(end, ""));
    }

    private static GeoPoint pointOf(MessageWriter end) {
        return end == null ? null : GeoPoint.decode(end.getMessage(2));
    }

    private static String queryOf(MessageWriter end, String fallback) {
        String query = end != null ? end.getString(1) : null;
        return query != null ? query : fallback;
    }

    /** A point GEOCODE_DISTANCE from point, in a direction that follows from the text. */
    private static GeoPoint near(GeoPoint point, String text) {
        double bearing = Math.toRadians((text.hashCode() & 0x7fffffff) % 360);
        double metres = GEOCODE_DISTANCE;
        double dLat = metres * Math.cos(bearing) / 111320.0;
        double dLng = metres * Math.sin(bearing)
                / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(point.x / 1e6))));
        return new GeoPoint(point.x + (int) Math.round(dLat * 1e6),
                point.y + (int) Math.round(dLng * 1e6));
    }

    /**
     * An end of the answer: WAYPOINT_FEEDBACK {6 0, 7 {1 name, 2 point}, 15 panorama id}; an
     * ambiguous end has 6 2 and three candidates around the point instead.
     */
    private static MessageWriter endpoint(MessageWriter reply, MessageWriter asked,
            GeoPoint point) {
        MessageWriter feedback = reply.createMessage(5);
        if (isAmbiguous(asked)) {
            feedback.setInt(6, 2);
            for (int i = 1; i <= 3; i++) {
                MessageWriter candidate = feedback.createMessage(7);
                candidate.set(1, AMBIGUOUS_PLACE + " " + i);
                candidate.set(2, near(point, AMBIGUOUS_PLACE + i).encode());
                feedback.add(7, candidate);
            }
            return feedback;
        }
        feedback.setInt(6, 0);
        MessageWriter candidate = feedback.createMessage(7);
        String query = queryOf(asked, null);
        candidate.set(1, query != null ? query : GeoPoint.format(point.x, point.y));
        candidate.set(2, point.encode());
        if (asked != null && asked.getString(3) != null) {
            candidate.set(3, asked.getString(3));
        }
        feedback.add(7, candidate);
        feedback.set(15, StreetView.idOf(point));
        return feedback;
    }

    private static void addTrip(MessageWriter reply, MessageWriter trip) {
        MessageWriter group = reply.createMessage(8);
        group.add(9, trip);
        reply.add(8, group);
    }

    /** Points evenly spaced on the straight line from a to b, both included. */
    private static GeoPoint[] line(GeoPoint a, GeoPoint b, int parts) {
        GeoPoint[] points = new GeoPoint[parts + 1];
        for (int i = 0; i <= parts; i++) {
            points[i] = between(a, b, (double) i / parts);
        }
        return points;
    }

    private static GeoPoint between(GeoPoint a, GeoPoint b, double f) {
        return new GeoPoint(a.x + (int) Math.round((b.x - a.x) * f),
                a.y + (int) Math.round((b.y - a.y) * f));
    }

    /** A drive or walk trip: STEPS equal steps along the line, then the arrival. */
    private static MessageWriter straightTrip(GeoPoint start, GeoPoint end, double speed) {
        GeoPoint[] points = line(start, end, STEPS);
        MessageWriter trip = new MessageWriter(Schema.offsetPolylineDescriptor);
        int[] index = polyline(trip, points);
        int total = 0;
        int seconds = 0;
        for (int i = 0; i < STEPS; i++) {
            int metres = (int) points[i].distanceTo(points[i + 1]);
            int time = (int) Math.round(metres / speed);
            MessageWriter step = instruction(trip, 0,
                    "Placeholder step " + (i + 1) + ": head " + heading(points[i], points[i + 1]),
                    index[i], points[i], metres, time);
            trip.add(10, step);
            total += metres;
            seconds += time;
        }
        trip.add(10, instruction(trip, 0, "Placeholder arrival", index[STEPS], end, 0, 0));
        trip.setInt(1, total);
        trip.setInt(2, seconds);
        trip.set(6, "Placeholder route");
        return trip;
    }

    /** Seconds from start to end by transit: a walk to the line, the ride, a walk from it. */
    private static int transitDuration(GeoPoint start, GeoPoint end) {
        double metres = start.distanceTo(end);
        return (int) Math.round(metres * 0.2 / WALK_SPEED + metres * 0.8 / RIDE_SPEED);
    }

    /**
     * A transit trip leaving at the given time: walk a tenth, ride eight tenths, walk a tenth.
     * The ride heads toward the destination, named as the request names it (its field 6).
     */
    private static MessageWriter transitTrip(GeoPoint start, GeoPoint end, String toward,
            long leave, int zone, int line) {
        GeoPoint on = between(start, end, 0.1);
        GeoPoint off = between(start, end, 0.9);
        GeoPoint[] points = {start, on, between(start, end, 0.5), off, end};
        MessageWriter trip = new MessageWriter(Schema.offsetPolylineDescriptor);
        int[] index = polyline(trip, points);
        long now = System.currentTimeMillis() / 1000;

        int walk1 = (int) start.distanceTo(on);
        int ride = (int) on.distanceTo(off);
        int walk2 = (int) off.distanceTo(end);
        int walkTime1 = (int) Math.round(walk1 / WALK_SPEED);
        int rideTime = (int) Math.round(ride / RIDE_SPEED);
        int walkTime2 = (int) Math.round(walk2 / WALK_SPEED);
        long board = leave + walkTime1;
        long alight = board + rideTime;
        long arrive = alight + walkTime2;

        MessageWriter first = instruction(trip, 2, "Placeholder walk to the stop", index[0],
                start, walk1, walkTime1);
        first.set(8, time(first, 8, leave, zone));
        first.set(9, time(first, 9, board, zone));
        trip.add(10, first);

        MessageWriter rideStep = instruction(trip, 0, "Placeholder ride", index[1], on,
                ride, rideTime);
        rideStep.set(8, time(rideStep, 8, board, zone));
        rideStep.set(9, time(rideStep, 9, alight, zone));
        rideStep.set(6, toward);
        rideStep.set(11, "Placeholder line " + line);
        rideStep.setInt(12, RIDE_ICON);
        rideStep.setInt(15, 0);
        rideStep.set(16, "Line " + line);
        rideStep.add(17, 0);
        rideStep.setInt(19, (int) Math.max(0, board - now));
        rideStep.setInt(20, (int) Math.max(0, alight - now));
        for (int i = 1; i <= 2; i++) {
            MessageWriter stop = rideStep.createMessage(22);
            stop.setInt(1, i);
            stop.set(2, "Placeholder stop " + i);
            rideStep.add(22, stop);
        }
        trip.add(10, rideStep);

        MessageWriter last = instruction(trip, 2, "Placeholder walk to the destination",
                index[3], off, walk2, walkTime2);
        last.set(8, time(last, 8, alight, zone));
        last.set(9, time(last, 9, arrive, zone));
        trip.add(10, last);

        trip.setInt(1, walk1 + ride + walk2);
        trip.setInt(2, (int) (arrive - leave));
        trip.set(4, time(trip, 4, leave, zone));
        trip.set(5, time(trip, 5, arrive, zone));
        trip.set(6, "Placeholder line " + line);
        return trip;
    }

    /** A time message (Schema.headingDescriptor): 1 seconds, 2 time zone minutes. */
    private static MessageWriter time(MessageWriter parent, int field, long seconds, int zone) {
        MessageWriter time = parent.createMessage(field);
        time.setInt(1, seconds);
        time.setInt(2, zone);
        return time;
    }

    /**
     * An instruction at polyline index, whose point is at: 1 kind, 2 text, 3 index, 4 distance,
     * 5 duration, 14 true (Street View there), 100 the stand-in's panorama there.
     */
    private static MessageWriter instruction(MessageWriter trip, int kind, String text, int index,
            GeoPoint at, int metres, int seconds) {
        MessageWriter step = trip.createMessage(10);
        step.setInt(1, kind);
        step.set(2, text);
        step.setInt(3, index);
        step.setInt(4, metres);
        step.setInt(5, seconds);
        step.setBoolean(14, true);
        step.set(100, StreetView.idOf(at));
        return step;
    }

    /** Compass direction from a to b, one of eight. */
    private static String heading(GeoPoint a, GeoPoint b) {
        double north = b.x - a.x;
        double east = (b.y - a.y) * Math.cos(Math.toRadians(a.x / 1e6));
        if (north == 0 && east == 0) {
            return "on";
        }
        String[] names = {"north", "north-east", "east", "south-east", "south", "south-west",
            "west", "north-west"};
        double degrees = Math.toDegrees(Math.atan2(east, north));
        return names[(int) Math.round((degrees + 360) / 45) % 8];
    }

    /**
     * Sets the trip's polyline (field 7) to points and returns, per point, its index in the
     * polyline as the program decodes it: a step too long for a short is split in several, each
     * of which adds a point.
     */
    private static int[] polyline(MessageWriter trip, GeoPoint[] points) {
        MessageWriter polyline = trip.createMessage(7);
        MessageWriter geometry = polyline.createMessage(8);
        geometry.setInt(1, 1);
        geometry.set(2, points[0].encode());
        polyline.set(8, geometry);
        int[] index = new int[points.length];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int decoded = 0;
        try {
            int x = points[0].x / 10;
            int y = points[0].y / 10;
            for (int i = 1; i < points.length; i++) {
                int toX = points[i].x / 10;
                int toY = points[i].y / 10;
                do {
                    int dx = Math.max(-32768, Math.min(32767, toX - x));
                    int dy = Math.max(-32768, Math.min(32767, toY - y));
                    out.writeShort(dx);
                    out.writeShort(dy);
                    x += dx;
                    y += dy;
                    decoded++;
                } while (x != toX || y != toY);
                index[i] = decoded;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        polyline.set(9, bytes.toByteArray());
        trip.set(7, polyline);
        return index;
    }

    /**
     * The definitions of transit options (unnamed.Step's OptionsRequest): int count, then the
     * ids. The answer is an int length and a Schema.layerListDescriptor message: 1 per id asked
     * {1 id, 2 name, 3 kind, 4 choices {6 label}, 7 default}. Odd ids are check boxes (kind 0),
     * even ids a choice of two (kind 1).
     */
    static void options(DataInputStream in, DataOutputStream out) throws IOException {
        int count = in.readInt();
        MessageWriter reply = new MessageWriter(Schema.layerListDescriptor);
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            MessageWriter definition = reply.createMessage(1);
            definition.setInt(1, id);
            definition.set(2, "Placeholder option " + id);
            if (id % 2 != 0) {
                definition.setInt(3, 0);
            } else {
                definition.setInt(3, 1);
                for (int j = 1; j <= 2; j++) {
                    MessageWriter choice = definition.createMessage(4);
                    choice.set(6, "Placeholder choice " + j);
                    definition.add(4, choice);
                }
            }
            definition.setInt(7, 0);
            reply.add(1, definition);
        }
        MapServer.writeFramed(reply, out);
    }
}
