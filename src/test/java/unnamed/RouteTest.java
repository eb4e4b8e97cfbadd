package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the directions jobs rest on: the route request each travel mode writes (type 28),
 * how a reply becomes trips and steps, the failed ends the form points at, and the saved route.
 * The program is started only for its string table, which routes read their texts from.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class RouteTest {

    private EmulatorHarness emu;

    @Before
    public void start() throws IOException {
        emu = EmulatorHarness.start();
        emu.toCanvas();
    }

    @After
    public void stop() {
        emu.stop();
    }

    private static final GeoPoint HERE = new GeoPoint(37422000, -122084100);
    private static final GeoPoint THERE = new GeoPoint(37432000, -122074100);

    private static DateEntryScreen request() {
        return new DateEntryScreen(Waypoint.ofLocation(HERE), Waypoint.ofQueryText("Work"), null);
    }

    /** What a route writes as its request: an int length and the trip message. */
    private static MessageWriter written(Route route) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        route.writeTo(new DataOutputStream(bytes));
        return MessageWriter.readMessage(Schema.tripDescriptor,
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** Field 1 the route type, 2 the two ends in order, 5 the most trips, 7 a refresh. */
    @Test
    public void requestLayoutPerTravelMode() throws IOException {
        MessageWriter drive = written(new Directions(request()));
        assertEquals(0, drive.getIntAt(1, 0));
        assertEquals(2, drive.count(2));
        assertEquals("Work", drive.getMessageAt(2, 1).getString(1));
        assertEquals(1, drive.getInt(5));
        assertEquals(0, drive.getInt(7));
        assertFalse(drive.has(3));

        MessageWriter walk = written(new RouteSummary(request()));
        assertEquals(2, walk.getIntAt(1, 0));
        assertEquals(1, walk.getInt(5));

        Route transit = new TimedEntry(request(), null);
        transit.timestamp = new Date(1700000000000L);
        transit.timestampKind = 1;
        MessageWriter trips = written(transit);
        assertEquals(1, trips.getIntAt(1, 0));
        assertEquals(3, trips.getInt(5));
        assertEquals(1700000000L, trips.getMessage(3).getLong(1));
        assertEquals(1, trips.getInt(4));

        // A drive route brought back from storage asks again as a refresh.
        Route loaded = new Directions(request());
        loaded.markLoaded();
        assertEquals(1, written(loaded).getInt(7));
    }

    /** A trip: 1 distance, 2 duration, 3 traffic delay, a polyline of two points, two steps. */
    private static MessageWriter trip(MessageWriter reply, int metres, int seconds) {
        MessageWriter trip = new MessageWriter(Schema.offsetPolylineDescriptor);
        trip.setInt(1, metres);
        trip.setInt(2, seconds);
        trip.setInt(3, 120);
        trip.set(6, "Summary");
        MessageWriter polyline = trip.createMessage(7);
        MessageWriter first = polyline.createMessage(8);
        first.setInt(1, 1);
        first.set(2, HERE.encode());
        polyline.set(8, first);
        polyline.set(9, new byte[] {0x03, (byte) 0xe8, 0x03, (byte) 0xe8});
        trip.set(7, polyline);
        for (int i = 0; i < 2; i++) {
            MessageWriter step = trip.createMessage(10);
            step.set(2, "Step " + i);
            step.setInt(3, i);
            step.setInt(4, metres / 2);
            trip.add(10, step);
        }
        MessageWriter group = reply.createMessage(8);
        group.add(9, trip);
        return group;
    }

    /** An end of a reply: 6 how it was found (0 found, 1 with alternates, 3 not), 7 places. */
    private static MessageWriter end(MessageWriter reply, int found, String... names) {
        MessageWriter end = reply.createMessage(5);
        end.setInt(6, found);
        for (int i = 0; i < names.length; i++) {
            MessageWriter place = end.createMessage(7);
            place.set(1, names[i]);
            place.set(2, (i == 0 ? THERE : HERE).encode());
            end.add(7, place);
        }
        return end;
    }

    private static void read(Route route, MessageWriter reply) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(reply.size());
            reply.writeTo(out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertTrue(route.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    }

    /** A reply: 1 status, 2 the route type asked for. */
    private static MessageWriter reply(int status, int type) {
        MessageWriter reply = new MessageWriter(Schema.waypointFeedbackDescriptor);
        reply.setInt(1, status);
        reply.add(2, type);
        return reply;
    }

    /**
     * A reply's trips become the route's trips and each trip's instructions its steps; a drive
     * route keeps one trip (more mark it status 4). The trip's distance, duration and traffic
     * delay are what the list's distance, time and delay rows show.
     */
    @Test
    public void replyBecomesTripsAndSteps() {
        MessageWriter reply = reply(0, 0);
        reply.add(5, end(reply, 0, "Here"));
        reply.add(5, end(reply, 0, "Work"));
        reply.add(8, trip(reply, 3000, 600));
        reply.add(8, trip(reply, 4000, 700));
        Directions drive = new Directions(request());
        read(drive, reply);

        assertEquals(4, drive.status);
        assertEquals(1, drive.stepCount);
        assertEquals(2, drive.size());
        assertEquals(3000, drive.getStepDistance());
        assertEquals(600, drive.getDuration());
        assertTrue(drive.hasNextStep());
        assertEquals(120, drive.getLength());
        assertEquals(1500, ((VectorPath) drive.getBufferAt(0)).distance);
        assertEquals(new GeoPoint(37432000, -122074100), drive.getStep().points[1]);
        // A typed end takes the place the server found for it.
        assertEquals(THERE, drive.destination.coordinates);

        TimedEntry transit = new TimedEntry(request(), null);
        read(transit, reply);
        assertEquals(0, transit.status);
        assertEquals(2, transit.stepCount);
        assertEquals(-1, transit.currentStep);
    }

    /**
     * Status 3 tells which end the server did not find, which the form then points at; an end
     * with several places offers them as alternates instead.
     */
    @Test
    public void failedEndsAndAlternates() {
        MessageWriter reply = reply(3, 0);
        reply.add(5, end(reply, 0, "Here"));
        reply.add(5, end(reply, 3, "Nowhere"));
        Route route = new Directions(request());
        read(route, reply);
        assertTrue(route.needsDestination());
        assertFalse(route.needsOrigin());
        assertFalse(route.hasAlternates());
        assertEquals("Work", route.destination.query);

        reply = reply(3, 0);
        reply.add(5, end(reply, 0, "Here"));
        reply.add(5, end(reply, 1, "Work A", "Work B"));
        route = new Directions(request());
        read(route, reply);
        assertFalse(route.needsDestination());
        assertTrue(route.hasAlternates());
        assertNull(route.originChoices);
        assertEquals(2, route.destinationChoices.length);
    }

    /** The saved route reads back as the same kind, ends, trip and step. */
    @Test
    public void savedRouteReadsBack() throws IOException {
        MessageWriter reply = reply(0, 2);
        reply.add(5, end(reply, 0, "Here"));
        reply.add(5, end(reply, 0, "Work"));
        reply.add(8, trip(reply, 3000, 600));
        Route route = new RouteSummary(request());
        read(route, reply);
        route.setOffset(1);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        route.writeTo2(new DataOutputStream(bytes));
        Route back = Route.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
                null);
        assertTrue(back instanceof RouteSummary);
        assertEquals(THERE, back.destination.coordinates);
        assertNotNull(back.getStep());
        assertEquals(2, back.size());
        assertEquals(3000, back.getStepDistance());
        assertEquals(1, back.flags);
    }
}
