package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The help and page jobs, each from the start on the headless phone: the about page's figures, the
 * static message, the upgrade notice, the actions for the point under the map's centre, the terms
 * by keys, the confirm dialog, refine search and the recent queries; then the rules they rest on:
 * the upgrade check's reply kinds, the help data's pages and tags, the help's my-location switch
 * and the what's-new page's locale.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class HelpScreensTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Opens the main menu's help item. */
    private void openHelp(MainController controller) {
        emu.chooseFromMenu(DurationPalette.dynamicType.name);
        emu.waitFor("the help", () -> controller.getCurrentScreen() instanceof HelpScreen);
    }

    /**
     * The about page (the help's first link) shows its figures on the first paint and refreshes
     * them while it is shown: the controller's ticks repaint it once they are five seconds old, so
     * a map moved under it shows its new centre.
     */
    @Test
    public void aboutPageRefreshesItsFigures() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        openHelp(controller);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(0)));
        emu.waitFor("the about page", () -> controller.getCurrentScreen() instanceof StatusPanel);
        Screen about = controller.getCurrentScreen();
        emu.waitForText(StringUtil.format(LocationReporter.getLocalizedString(296), "en"));
        assertNull(emu.paint().find("XXXX"));

        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        for (int i = 0; i < 12; i++) {
            emu.pressAction(Canvas.DOWN);
        }
        emu.waitForText(GeoPoint.format(map.getLatitude(), map.getLongitude()));
        emu.onUiThread(() -> {
            controller.publishPosition(new GeoPoint(48858000, 2294000), true);
            return null;
        });
        emu.waitForText(GeoPoint.format(48858000, 2294000));
        assertTrue(controller.getCurrentScreen() == about);
    }

    /**
     * The help opened at its location status section shows the location source's link, which
     * closes the help for the static message; back leaves that for the map.
     */
    @Test
    public void locationStatusLinkShowsTheStaticMessage() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        MapController screens = (MapController) EmulatorHarness.field(controller, "screens");
        emu.onUiThread(() -> {
            screens.setRouteQuery("Location status");
            return null;
        });
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(396)));
        emu.waitFor("the message", () -> controller.getCurrentScreen() instanceof DialogScreen);
        emu.waitForText(LocationReporter.getLocalizedString(398));
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);
    }

    /**
     * A newer version on the server: the upgrade check's answer (request 4) shows a notice with
     * Upgrade and Cancel; Upgrade hands the new version's address to the phone and the program
     * goes on to its terms.
     */
    @Test
    public void upgradeNoticeOpensTheNewVersion() throws Exception {
        System.setProperty("mapserver.latestVersion", "9.9");
        try {
            emu = EmulatorHarness.start();
            emu.waitFor("the upgrade notice", () -> emu.current() instanceof Alert);
        } finally {
            System.clearProperty("mapserver.latestVersion");
        }
        assertEquals(LocationReporter.getLocalizedString(572), ((Alert) emu.current()).getTitle());
        MainController controller = emu.controller();
        assertEquals(2, ((Command[]) EmulatorHarness.field(controller, "dialogCommands")).length);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the address on the phone", () -> !emu.platformRequests.isEmpty());
        assertEquals("http://127.0.0.1/" + emu.midlet.getPlatformId(), emu.platformRequests.get(0));
        emu.waitFor("the terms", () -> emu.canvas() != null);
        emu.waitForText(LocationReporter.getLocalizedString(53));
    }

    /** The upgrade check's reply, as the dispatcher hands it over. */
    private static DataInputStream reply(int kind, long expiry, String... texts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(kind);
        if (kind == 2) {
            out.writeLong(expiry);
        }
        for (String text : texts) {
            out.writeUTF(text);
        }
        if (kind == 3) {
            out.writeBoolean(false);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * The reply kinds: a server message without text shows nothing; one with text is a notice
     * with Cancel; a version that expired is a notice that stays until its only button, Upgrade,
     * is chosen, and before its expiry it also offers Cancel.
     */
    @Test
    public void upgradeReplyKinds() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toCanvas();
        StartupScreen check = (StartupScreen) EmulatorHarness.field(controller, "upgrade");

        check.readFrom(reply(3, 0, "Title", ""));
        emu.settle();
        assertNotNull(emu.canvas());
        check.readFrom(reply(3, 0, "Title", "Text"));
        emu.waitFor("the server's message", () -> emu.current() instanceof Alert);
        assertEquals(1, ((Command[]) EmulatorHarness.field(controller, "dialogCommands")).length);

        long now = System.currentTimeMillis();
        check.readFrom(reply(2, now - 1000, "Message", "9.9", "http://127.0.0.1/new"));
        Command[] buttons = (Command[]) EmulatorHarness.field(controller, "dialogCommands");
        assertEquals(1, buttons.length);
        assertEquals(LocationReporter.getLocalizedString(571), buttons[0].getLabel());
        assertEquals(Alert.FOREVER, ((Alert) emu.current()).getTimeout());

        check.readFrom(reply(2, now + 3600000, "Message", "9.9", "http://127.0.0.1/new"));
        assertEquals(2, ((Command[]) EmulatorHarness.field(controller, "dialogCommands")).length);
    }

    /**
     * Select on the bare map opens the actions for the point under its centre: the point's name
     * (what's here, request 50) heads them, and "directions from here" opens the directions
     * wizard.
     */
    @Test
    public void pointActionsNameThePointAndStartDirections() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the actions", () -> controller.getCurrentScreen() instanceof SetupScreen);
        emu.waitForText("Placeholder address");
        emu.tap(emu.waitForText(SetupScreen.KEY_MODE_1));
        emu.waitFor("the directions wizard",
                () -> controller.getCurrentScreen() instanceof DirectionsWizard);
    }

    /**
     * The terms by keys: the right soft key (back) declines them, which ends the program; on the
     * next start down and select on the accept link accept them, and the what's-new page follows.
     */
    @Test
    public void termsAnsweredByKeys() throws Exception {
        emu = EmulatorHarness.start();
        emu.waitForText("terms of service");
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the exit", emu::exited);

        emu.relaunch();
        MainController controller = emu.toCanvas();
        emu.waitForText("terms of service");
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
    }

    /** Help data: count, then per entry a kind character and a text. */
    private static byte[] helpData(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(entries.length / 2);
        for (int i = 0; i < entries.length; i += 2) {
            out.writeChar(entries[i].charAt(0));
            out.writeUTF(entries[i + 1]);
        }
        return bytes.toByteArray();
    }

    /**
     * The help data's pages as the help builds them from the stored data, with the help tags of
     * the descriptor: '?' keeps the next entry only for a listed feature, '!' only for one not
     * listed, and a section it drops goes whole; GPS counts as listed while there is a position
     * provider; 'I' indents.
     */
    @Test
    public void helpPagesFollowTheTags() throws Exception {
        emu = EmulatorHarness.start("HelpTags: BETA", "FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        MapController screens = (MapController) EmulatorHarness.field(controller, "screens");
        byte[] data = helpData("H", "First", "P", "plain", "I", "indented",
                "?", "BETA", "P", "beta only", "?", "NOPE", "P", "nope only",
                "!", "BETA", "P", "not beta", "!", "NOPE", "P", "not nope",
                "?", "GPS", "P", "gps only",
                "?", "NOPE", "H", "Dropped", "P", "dropped text",
                "H", "Last", "P", "last text");
        emu.onUiThread(() -> {
            LocationReporter.getInstance().getStore().writeRecordQuietly(data,
                    "help13.dat_" + LocationReporter.getLocaleTag());
            screens.routeSaveView = new HelpScreen(screens,
                    (String) EmulatorHarness.field(screens, "baseUrl"),
                    (LocationReporter) EmulatorHarness.field(screens, "configProvider"));
            screens.routeSaveView.activate();
            return null;
        });
        emu.waitForText("Last");
        assertNull(emu.paint().find("Dropped"));
        emu.tap(emu.waitForText("First"));
        emu.waitForText("plain");
        EmulatorHarness.Shot page = emu.paint();
        assertEquals("     indented", page.find("indented").text);
        assertNotNull(page.find("beta only"));
        assertNull(page.find("nope only"));
        assertNull(page.find("not beta"));
        assertNotNull(page.find("not nope"));
        assertNotNull(page.find("gps only"));
    }

    /**
     * The help's my-location page switches the feature: its link turns it off (the stored
     * "EnableMyLocation" record) and the page, built again, offers to turn it back on.
     */
    @Test
    public void helpMyLocationSwitch() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        openHelp(controller);
        emu.tap(emu.waitForText("My location"));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(66)));
        emu.waitForText(LocationReporter.getLocalizedString(87));
        assertTrue(!HelpScreen.isLocationEnabled());
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(87)));
        emu.waitForText(LocationReporter.getLocalizedString(66));
        assertTrue(HelpScreen.isLocationEnabled());
        assertTrue(controller.getCurrentScreen() instanceof HelpScreen);
    }

    /** No what's-new page for a Japanese download locale: the terms lead to the map. */
    @Test
    public void noWhatsNewInJapanese() throws Exception {
        emu = EmulatorHarness.start("DownloadLocale: ja");
        MainController controller = emu.toMapWithoutNews();
        emu.settle();
        assertNull(controller.getCurrentScreen());
        assertTrue(!WhatsNewScreen.shouldShowWhatsNew());
    }

    /**
     * The confirm dialog, from a friend's page (signed in from the main menu's friends item): its
     * link opens the dialog; the second button closes it and nothing happens, the first one
     * removes the friend, which the status line tells.
     */
    @Test
    public void confirmDialogFromAFriendsPage() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.signInToFriends();
        emu.tap(emu.waitForText("Placeh..."));
        String remove = LocationReporter.getLocalizedString(240);
        emu.tap(emu.scrollTo(remove));
        emu.waitFor("the dialog", () -> controller.getCurrentScreen() instanceof SettingsPanel);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(23)));
        emu.waitFor("the friend's page", () -> controller.getCurrentScreen() == null);
        assertNull(emu.paint().find(LocationReporter.getLocalizedString(177)));

        emu.tap(emu.waitForText(remove));
        emu.waitFor("the dialog", () -> controller.getCurrentScreen() instanceof SettingsPanel);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(345)));
        emu.waitForText(LocationReporter.getLocalizedString(177));
        assertNull(controller.getCurrentScreen());
    }

    /** The details of the first result of the search's list, where '9' refines the search. */
    private void refine() {
        emu.openFirstDetails("pizza 1");
        emu.press(Canvas.KEY_NUM9);
    }

    /**
     * Refine search, from a result's details: one way of searching the same query again brings
     * a new page of that kind; the new-search entry opens the query screen.
     */
    @Test
    public void refineSearchFromTheDetails() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.typeQuery("pizza");
        SearchResultsView results = emu.results();
        emu.waitFor("the results", () -> results.cursor != null);

        refine();
        emu.waitFor("refine search", () -> controller.getCurrentScreen() instanceof ConfigForm);
        Object first = results.cursor;
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(422)));
        emu.waitFor("the new results", () -> results.cursor != first && results.cursor != null);
        assertEquals(1, ((CharStrings) results.cursor).kind);
        assertEquals("pizza", ((CharStrings) results.cursor).getQuery());

        refine();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(95)));
        emu.waitFor("the query screen", () -> controller.getCurrentScreen() instanceof MemoryQuery);
    }

    /**
     * Recent queries: a query typed in the query screen is kept (trimmed, in lower case) and
     * listed the next time the screen opens; choosing it searches for it again.
     */
    @Test
    public void recentQueryIsListedAndSearchedAgain() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.typeQuery(" Pizza ");
        SearchResultsView results = emu.results();
        emu.waitFor("the results", () -> results.cursor != null);
        Object first = results.cursor;

        emu.chooseFromMenu(DurationPalette.restType.name);
        emu.waitFor("the query screen", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        emu.tap(emu.waitForText("pizza"));
        emu.waitFor("the results again", () -> results.cursor != first && results.cursor != null);
        assertEquals("pizza", ((CharStrings) results.cursor).getQuery());
        assertNull(controller.getCurrentScreen());
    }
}
