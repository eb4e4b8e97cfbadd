package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The friends' jobs, from the start on the headless phone with a fixed position: sign in
 * from the friends item, the friends' page from the stand-in on the list and on the map, the own
 * sharing mode and the location chooser, the invitation by phone number, and a choice on a
 * friend's details.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class FriendsTest {

    private static final String FIX = "37.4220,-122.0841";

    private EmulatorHarness emu;
    private MainController controller;
    private LocationHistoryView friends;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** The sharing mode the stand-in keeps for the phone (mapserver.State, by reflection). */
    private static int serverSharingMode() throws Exception {
        Class<?> state = Class.forName("mapserver.State");
        Method of = state.getDeclaredMethod("of", String.class);
        of.setAccessible(true);
        return ((Integer) EmulatorHarness.field(of.invoke(null, "MicroEmulator-2.0"),
                "sharingMode")).intValue();
    }

    private GeoPoint serverPosition() throws Exception {
        Class<?> state = Class.forName("mapserver.State");
        Method of = state.getDeclaredMethod("of", String.class);
        of.setAccessible(true);
        return (GeoPoint) EmulatorHarness.field(of.invoke(null, "MicroEmulator-2.0"), "position");
    }

    /**
     * From the start to the friends' list: the friends item of the main menu first opens the
     * sign-in form (any e-mail and password will do), then, signed in, the friends' page.
     */
    private void openFriends() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: " + FIX);
        controller = emu.toMap();
        friends = (LocationHistoryView) EmulatorHarness.field(
                EmulatorHarness.field(controller, "layers"), "historyView");
        // The first fix is announced on the map; a key puts the announcement away.
        emu.closeFixHint();
        emu.signInToFriends();
    }

    /**
     * The friends' page lists the user and the two friends with what the stand-in sends in each
     * place's person field; '#' on the first friend shows them on the map, each apart at the start level and all in
     * one cluster when the map is zoomed far out. The ages read as minutes, hours or days.
     */
    @Test
    public void signInAndSeeFriends() throws Exception {
        openFriends();
        EmulatorHarness.Shot list = emu.paint();
        int described = 0;
        for (EmulatorHarness.Text text : list.texts) {
            if (text.text.equals("Placeholder status")) {
                described++;
            }
        }
        assertEquals(3, described);
        assertEquals(3, friends.cursor.size());

        // Down from the review line at the top to the first friend.
        emu.pressAction(Canvas.DOWN);
        emu.press('#');
        emu.waitForText("Placeholder fri");
        // The bubble of the selected friend fits its two lines, leaving the map free.
        ScrollPane bubble = (ScrollPane) EmulatorHarness.field(friends, "routeLayer");
        assertTrue(bubble.height < CharStrings.height / 4);
        Vector clusters = (Vector) EmulatorHarness.field(friends, "clusters");
        assertEquals(3, clusters.size());
        emu.onUiThread(() -> {
            Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
            map.setZoomLevel(ZoomLevel.forLevel(2));
            Method rebuild = LocationHistoryView.class.getDeclaredMethod("rebuildClusters",
                    boolean.class);
            rebuild.setAccessible(true);
            rebuild.invoke(friends, Boolean.FALSE);
            return null;
        });
        assertEquals(1, clusters.size());

        Method elapsed = LocationHistoryView.class.getDeclaredMethod("formatElapsed", long.class,
                boolean.class);
        elapsed.setAccessible(true);
        long minute = 60000L;
        assertEquals(StringUtil.format(LocationReporter.getLocalizedString(181), "59"),
                elapsed.invoke(friends, new Long(59 * minute), Boolean.FALSE));
        assertEquals(StringUtil.format(LocationReporter.getLocalizedString(167), "1"),
                elapsed.invoke(friends, new Long(60 * minute), Boolean.FALSE));
        assertEquals(StringUtil.format(LocationReporter.getLocalizedString(139), "1"),
                elapsed.invoke(friends, new Long(24 * 60 * minute), Boolean.FALSE));
        assertNull(elapsed.invoke(friends, new Long(-1L), Boolean.FALSE));
    }

    /**
     * The friend whose sharing awaits a review is offered on the list; the review's answer goes
     * to the server and the friend no longer waits.
     */
    @Test
    public void reviewASharingFriend() throws Exception {
        openFriends();
        Callback waiting = friends.findEntryById(((Codec) friends.cursor.getBufferAt(2)).getId());
        assertTrue(waiting.isShared());
        emu.tap(emu.scrollTo(LocationReporter.getLocalizedString(194)));
        emu.waitFor("the review", () -> controller.getCurrentScreen() instanceof ReviewFlowScreen);
        emu.tap(emu.scrollTo(LocationReporter.getLocalizedString(141)));
        emu.waitFor("the answer taken", () -> controller.getCurrentScreen() == null
                && !waiting.isShared());
    }

    /**
     * The own sharing mode, on the list's second tab: hiding sends mode 2, which the stand-in
     * keeps, and the own age is no longer shown; then each way of the location chooser sends mode
     * 1 with the place chosen: my location, a typed address (one of the places found, on the
     * map), a point on the map moved with the keys, a recent choice and a saved place.
     */
    @Test
    public void sharingModeAndChooser() throws Exception {
        openFriends();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(206)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(142)));
        emu.waitFor("mode 2 on the server", () -> serverSharingModeOr(-1) == 2);
        LocationReporter own = (LocationReporter) EmulatorHarness.field(controller, "friends");
        assertTrue(own.isPrivacyDisabled());

        openChooser();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(574)));
        emu.waitFor("mode 1 on the server", () -> serverSharingModeOr(-1) == 1);
        assertTrue(own.isManual());
        assertTrue(friends.childAt(0).getAge() < 60000L);

        openChooser();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(94)));
        emu.type("Main Street");
        emu.waitForText("Main Street 1");
        GeoPoint found = ((Codec) ((ByteCursor) EmulatorHarness.field(EmulatorHarness.field(
                EmulatorHarness.field(controller, "layers"), "locationScreen"), "cursor"))
                .getBufferAt(0)).getLocation();
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the place found on the server", () -> found.equals(serverPositionOrNull()));

        openChooser();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(446)));
        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        GeoPoint before = map.getCenter();
        emu.pressAction(Canvas.RIGHT);
        GeoPoint pointed = map.getCenter();
        assertTrue(pointed.y > before.y);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the point on the server", () -> pointed.equals(serverPositionOrNull()));

        openChooser();
        emu.tap(emu.waitForText("Main Street 1"));
        emu.waitFor("the recent place on the server", () -> found.equals(serverPositionOrNull()));

        // A saved place: one found by a search and saved from its details.
        emu.saveFirstResult("pizza");
        GeoPoint saved = ((Codec) ScoreElement.sharedInstance().children.get(0)).getLocation();
        emu.openFriends();
        openChooser();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(441)));
        emu.waitForText("pizza 1");
        emu.pressAction(Canvas.FIRE);
        // The server has heard of the place already (its details), so the own entry tells.
        emu.waitFor("the saved place as the own location",
                () -> saved.equals(friends.childAt(0).location));
    }

    private int serverSharingModeOr(int fallback) {
        try {
            return serverSharingMode();
        } catch (Exception e) {
            return fallback;
        }
    }

    private GeoPoint serverPositionOrNull() {
        try {
            return serverPosition();
        } catch (Exception e) {
            return null;
        }
    }

    /** From the friends' map or list to the location chooser (the list's second tab). */
    private void openChooser() {
        emu.waitFor("no screen over the map", () -> controller.getCurrentScreen() == null);
        if (emu.paint().find(LocationReporter.getLocalizedString(206)) == null) {
            emu.press('#');
        }
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(206)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(180)));
        emu.waitFor("the chooser", () -> controller.getCurrentScreen() instanceof GameStateScreen);
    }

    /**
     * A tap on a place of the chooser's saved places picks that place: the chooser closes and the
     * own location becomes the saved place, not the phone's fix.
     */
    @Test
    public void tapASavedPlaceInTheChooser() throws Exception {
        openFriends();
        // Back from the list to the map, whose menu searches for a place to save.
        emu.press(LocationReporter.rightSoftKey);
        emu.saveFirstResult("pizza");
        GeoPoint saved = ((Codec) ScoreElement.sharedInstance().children.get(0)).getLocation();
        emu.openFriends();
        openChooser();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(441)));
        emu.tap(emu.waitForText("pizza 1"));
        emu.waitFor("the chooser closed", () -> controller.getCurrentScreen() == null);
        emu.waitFor("the saved place as the own location",
                () -> saved.equals(friends.childAt(0).location));
    }

    /**
     * A person added by e-mail from the own entry (227) is on the friends' page shown again,
     * invited and not yet answering.
     */
    @Test
    public void addAFriendByEmail() throws Exception {
        openFriends();
        emu.tap(emu.waitForText("me@ex"));
        emu.tap(emu.scrollTo(LocationReporter.getLocalizedString(227)));
        emu.type("new@example.com");
        emu.waitForText(LocationReporter.getLocalizedString(228));
        // Back to the list, then to the map, whose menu shows the page again.
        emu.press(LocationReporter.rightSoftKey);
        emu.press(LocationReporter.rightSoftKey);
        emu.openFriends();
        emu.waitFor("the person invited", () -> friends.findEntryByName("new@example.com") != null
                && friends.findEntryByName("new@example.com").isPending());
    }

    /** A friend removed from their page (240, then 345) leaves the friends' list. */
    @Test
    public void removeAFriend() throws Exception {
        openFriends();
        emu.tap(emu.waitForText("Placeh..."));
        emu.tap(emu.scrollTo(LocationReporter.getLocalizedString(240)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(345)));
        emu.waitFor("a friend fewer", () -> friends.cursor.size() == 2);
    }

    /**
     * The own entry's invitation (234) asks for a phone number, the trigger fills in "+1", and
     * the number typed goes to the server, which confirms it.
     */
    @Test
    public void inviteByPhoneNumber() throws Exception {
        openFriends();
        emu.tap(emu.waitForText("me@ex"));
        emu.pressAction(Canvas.DOWN);
        // The list scrolls over a few frames; the invitation is tapped once it stands still.
        String invite = LocationReporter.getLocalizedString(234);
        emu.waitFor("the invitation in place", () -> {
            EmulatorHarness.Text before = emu.paint().find(invite);
            EmulatorHarness.Text after = emu.paint().find(invite);
            return before != null && after != null && before.y == after.y
                    && after.y + after.height < CharStrings.height - CharStrings.gapHeight;
        });
        emu.tap(emu.paint().find(invite));
        emu.waitFor("the number pane", () -> controller.getCurrentScreen()
                instanceof PlaybackInputPane);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the text entry", () -> emu.current() instanceof TextBox);
        assertEquals("+1", emu.onUiThread(() -> ((TextBox) emu.current()).getString()));
        emu.type("(650) 555-0100");
        assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(228)));
    }

    /**
     * A friend's details offer three choices for the friend; one not yet chosen sends the saved
     * ids (request 54) to the server, and the request reads the server's answer.
     */
    @Test
    public void chooseForAFriend() throws Exception {
        openFriends();
        Callback friend = friends.findEntryById(((Codec) friends.cursor.getBufferAt(1)).getId());
        // The first friend's row, by its age of five minutes.
        emu.tap(emu.waitForText(StringUtil.format(LocationReporter.getLocalizedString(181), "5")));
        String choice = LocationReporter.getLocalizedString(friend.isSaved() ? 237 : 242);
        // The details, which show the friend's name in full.
        emu.waitForText("friend 1");
        List<Watched> sent = watch(54);
        emu.tap(emu.scrollTo(choice));
        emu.waitFor("the saved ids answered",
                () -> !sent.isEmpty() && sent.get(0).taken == Boolean.TRUE);
    }

    /** A request of the kind watched on its way out; taken is what its readFrom returned. */
    static final class Watched implements Storable {
        final Storable request;
        volatile Boolean taken;

        Watched(Storable request) {
            this.request = request;
        }

        public boolean readFrom(DataInput in) throws IOException {
            taken = Boolean.valueOf(request.readFrom(in));
            return taken.booleanValue();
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
    }

    /** From now on, the requests of the kind that the program queues go out watched. */
    private static List<Watched> watch(int kind) throws Exception {
        List<Watched> watched = new CopyOnWriteArrayList<Watched>();
        Dispatcher dispatcher = Dispatcher.getInstance();
        Field queue = Dispatcher.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Vector<Object> spy = new Vector<Object>() {
            public synchronized void addElement(Object request) {
                if (((Storable) request).getIndex() == kind) {
                    Watched w = new Watched((Storable) request);
                    watched.add(w);
                    request = w;
                }
                super.addElement(request);
            }
        };
        synchronized (dispatcher) {
            spy.addAll((Vector<?>) queue.get(dispatcher));
            queue.set(dispatcher, spy);
        }
        return watched;
    }
}
