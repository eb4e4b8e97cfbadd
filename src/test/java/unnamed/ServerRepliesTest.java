package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 11: each kind of request the program sends, as its own request class builds it, goes out
 * through the program's Dispatcher to the map server's stand-in, and the stand-in's reply is one
 * that the request's readFrom accepts.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class ServerRepliesTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Sends the request's own bytes and hands it the reply; records what its readFrom did. */
    static final class Sent implements Storable {
        final Storable request;
        volatile Object outcome;

        Sent(Storable request) {
            this.request = request;
        }

        public boolean readFrom(DataInput in) throws IOException {
            try {
                boolean accepted = request.readFrom(in);
                outcome = accepted;
                return accepted;
            } catch (IOException | RuntimeException e) {
                outcome = e;
                throw e;
            }
        }

        public void writeTo(DataOutput out) throws IOException {
            request.writeTo(out);
        }

        public int getIndex() {
            return request.getIndex();
        }

        public boolean isEnabled() {
            return request.isEnabled();
        }

        public boolean isVisible2() {
            return request.isVisible2();
        }

        public boolean isSelected() {
            return request.isSelected();
        }

        public String toString() {
            return request.getIndex() + " " + request.getClass().getName() + ": " + outcome;
        }
    }

    /** A request the program builds with a constructor that only its own class calls. */
    private static Storable made(String type, Object... args) throws Exception {
        search:
        for (Constructor<?> c : Class.forName(type).getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !types[i].isInstance(args[i])) {
                    continue search;
                }
            }
            c.setAccessible(true);
            return (Storable) c.newInstance(args);
        }
        throw new AssertionError("no constructor of " + type);
    }

    @Test
    public void everyRequestKindIsAnsweredInTheLayoutItsReaderTakes() throws Exception {
        emu = EmulatorHarness.start();
        emu.toCanvas();
        CommandTable table = emu.canvas();
        MainController controller = emu.controller();
        MapController screens = (MapController) EmulatorHarness.field(controller, "screens");
        LocationReporter reporter =
                (LocationReporter) EmulatorHarness.field(emu.midlet, "reporter");
        LocationReporter friends = (LocationReporter) EmulatorHarness.field(controller, "friends");
        LocationHistoryView people = ((StartupScreen) EmulatorHarness.field(controller, "layers"))
                .historyView;
        GeoPoint here = new GeoPoint(37422000, -122084000);
        GeoPoint there = new GeoPoint(37432000, -122064000);
        LongList ids = new LongList(2);
        ids.add(7L);

        TileEntry tile = new TileEntry(new TileKey((byte) 0, here, ZoomLevel.forLevel(10)));
        List<Storable> requests = emu.onUiThread(() -> {
            List<Storable> r = new ArrayList<Storable>();
            r.add((Storable) EmulatorHarness.field(controller, "upgrade"));
            Hashtable<String, String> properties = new Hashtable<String, String>();
            properties.put("key", "value");
            r.add(new DelayedPropertyStore(properties));
            r.add(new PendingRequest(controller, "pizza", 0, 0, -1, "o", null, 0, false, false,
                    here, 15, 176, 208));
            TileQueue tiles = new TileQueue(new Renderer(-1, -1, 0, "c", "1", 10));
            tiles.addTile(tile, 1);
            r.add(tiles);
            r.add(new PendingRequest(controller, new Directions(new DateEntryScreen(
                    Waypoint.ofCoordinates(here), Waypoint.ofCoordinates(there))), false));
            r.add(made("unnamed.Step$OptionsRequest", Step.getRegistry(), new int[] {1}));
            r.add(new NetworkRequest("friend@example.com", null, null, null, null, table,
                    new ScoreElement(people, false)));
            r.add(new LocationReporter("help13.dat", (url, data) -> { }));
            SavedRecord pano = new SavedRecord(null, here);
            pano.resetFlag();
            pano.setStyle(0);
            r.add(pano);
            r.add(new HttpRequest(here, 0, 3, CellInfo.getCurrent(), ReportRecord.getEmpty(),
                    reporter, null, 0, false, null));
            r.add(made("unnamed.MessageTask", "pano", here));
            r.add(new TrackLoader(ids, people, table));
            r.add(DateEntryScreen.create(new LocationEditScreen(screens, reporter,
                    LocationReporter.getInstance().getSecondary()), "Place", here, 1, 0, "", "",
                    "", "nonce", "signature"));
            r.add(new VectorPath(here, 176, 208, 15));
            r.add(new PaintContext(0, table, new RecordSync(table, friends)));
            r.add(new LocationHandler(friends, table, false));
            r.add(new LocationRequest(here, "gps", 20, false, false, true, friends, table, null));
            r.add(new RecordSync(ids, null, table, null));
            r.add(made("unnamed.ChildList", "a@example.com", "pw", "svc", "local",
                    new AuthManager(), "type", null, null));
            r.add(new FormSetupTask(new DirectionsFormScreen(screens, null, table,
                    LocationReporter.getInstance().getSecondary())));
            r.add(new KeyBinder(ids, null, null, null, null, null, null, null, table, null));
            r.add(new ReloadTask(table, screens.getListView()));
            Vector<Object> options = new Vector<Object>();
            MessageWriter option = new MessageWriter(ReloadTask.OPTION);
            option.setInt(1, 0);
            options.addElement(option);
            LongList limits = new LongList(1);
            limits.add(5L);
            r.add(new LoadSelectionTask(table, screens.getListView(), options, limits));
            // Signed in, the friends service asks for the sharing state (and reads the reply).
            ScreenController friendsService =
                    (ScreenController) EmulatorHarness.field(controller, "friendsService");
            friendsService.onSignedIn();
            r.add(friendsService);
            return r;
        });

        List<Sent> sent = new ArrayList<Sent>();
        for (Storable request : requests) {
            Sent s = new Sent(request);
            sent.add(s);
            Dispatcher.getInstance().submit(s);
        }
        // A reply that the stand-in could not make ends its batch: the rest stay unanswered.
        long end = System.currentTimeMillis() + 10000;
        while (sent.stream().anyMatch(s -> s.outcome == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        StringBuffer refused = new StringBuffer();
        for (Sent s : sent) {
            // A tile batch tells by false that it had tiles to take; the tile has its image.
            if (s.outcome != Boolean.TRUE && !(s.request instanceof TileQueue
                    && s.outcome == Boolean.FALSE && tile.hasData() && !tile.isEmpty())) {
                refused.append(s).append('\n');
            }
        }
        assertEquals("", refused.toString());
    }
}
