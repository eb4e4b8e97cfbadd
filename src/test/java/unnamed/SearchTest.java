package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The search jobs, each from the start on the headless phone: searches typed in the query screen
 * (through the phone's text entry) and their results on the map and the list, the next page, a
 * result's details and the links there (a call, a text message, a page of the page browser,
 * directions, a search nearby, My places), and the last search after a restart.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class SearchTest {

    /** Fill colour of a result's marker on the map (CharStrings.drawIcon). */
    private static final int MARKER = 0xD6402E;

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Searches for query from the map and waits for its first page. */
    private SearchResultsView search(String query) {
        emu.typeQuery(query);
        SearchResultsView results = emu.results();
        emu.waitFor("the results of " + query, () -> results.cursor instanceof CharStrings
                && query.equals(((CharStrings) results.cursor).getQuery()));
        return results;
    }

    private static boolean hasColor(EmulatorHarness.Shot shot, int rgb) {
        for (int y = 0; y < shot.image.getHeight(); y++) {
            for (int x = 0; x < shot.image.getWidth(); x++) {
                if ((shot.image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty query is refused and leaves the query screen taking keys; a query closes it, and
     * its results show on the map as markers and, with '#', as the list; a second query, typed
     * after the first, replaces them.
     */
    @Test
    public void emptyQueryRefusedThenTwoSearches() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        MemoryQuery query = emu.openQuery();
        emu.type("");
        assertSame(query, controller.getCurrentScreen());
        assertNull(emu.results().cursor);
        assertNull(EmulatorHarness.field(controller, "pendingSearch"));

        emu.pressAction(Canvas.FIRE);
        emu.type("pizza");
        SearchResultsView results = emu.results();
        emu.waitFor("the results", () -> results.cursor != null);
        assertNull(controller.getCurrentScreen());
        assertEquals(5, results.cursor.size());
        assertTrue("markers on the map", hasColor(emu.paint(), MARKER));
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("pizza 1");
        assertEquals(3, results.cursor.readByte());

        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> results.cursor.readByte() != 3);
        search("coffee");
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("coffee 1");
    }

    /**
     * In the list the next-page key asks for the second page; select opens a result's details,
     * whose more-info tab links to a text message: its screen takes the text and hands the
     * message to the phone (sms:). Back leaves the details for the list it was opened from.
     */
    @Test
    public void nextPageDetailsAndTextMessage() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        SearchResultsView results = search("pizza");
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("1-5/12");
        emu.press(Canvas.KEY_NUM6);
        emu.waitFor("the second page", () -> ((CharStrings) results.cursor).startIndex == 5);
        emu.openFirstDetails("6-10/12");
        assertEquals("pizza 6", ((Codec) results.currentItem()).getName());
        emu.pressAction(Canvas.RIGHT);
        emu.tap(emu.waitForText("Placeholder message"));
        emu.waitFor("the message screen", () -> controller.getCurrentScreen() instanceof UrlScreen);
        emu.waitForText("pizza 6");
        emu.pressAction(Canvas.FIRE);
        emu.type("See you there");
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the message sent", () -> emu.platformRequests.contains(
                "sms:555-0106?body=See%20you%20there"));
        emu.waitFor("the details again", () -> controller.getCurrentScreen() == null);

        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the list", () -> results.cursor.readByte() == 3);
    }

    /**
     * On a later page of the list, where no result is chosen yet, the previous-result key
     * chooses the page's first result; the list still opens with '#' afterwards.
     */
    @Test
    public void previousKeyOnLaterPageWithNoneChosen() throws Exception {
        emu = EmulatorHarness.start();
        emu.toMap();
        SearchResultsView results = search("pizza");
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("1-5/12");
        emu.press(Canvas.KEY_NUM6);
        emu.waitFor("the second page", () -> ((CharStrings) results.cursor).startIndex == 5);
        emu.press(Canvas.KEY_NUM4);
        assertEquals("pizza 6", ((Codec) results.currentItem()).getName());
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("6-10/12");
    }

    /**
     * A result's details: the number on the details tab and on the more-info tab goes to the
     * phone as a call (tel:), and the more-info tab's page opens in the page browser (fetched from
     * the server), whose link leads to a second page; Back goes back through them and closes the
     * browser. The details tab's entries open directions to the place and the query screen for a
     * search near it.
     */
    @Test
    public void detailsLinksAndPageBrowser() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        SearchResultsView results = search("pizza");
        emu.openFirstDetails("1-5/12");
        emu.tap(emu.waitForText(StringUtil.format(LocationReporter.getLocalizedString(22),
                "555-0101")));
        emu.waitFor("the call", () -> emu.platformRequests.contains("tel:5550101"));
        emu.platformRequests.clear();

        emu.pressAction(Canvas.RIGHT);
        emu.tap(emu.waitForText("555-0101"));
        emu.waitFor("the call", () -> emu.platformRequests.contains("tel:5550101"));
        emu.tap(emu.waitForText("Placeholder page"));
        emu.waitFor("the page browser",
                () -> controller.getCurrentScreen() instanceof PageBrowserScreen);
        // The page's image and style sheet come after it and may move the link: tap it again
        // where it is then, as a user would.
        emu.waitFor("the reviews page", () -> {
            EmulatorHarness.Shot shot = emu.paint();
            if (shot.find("Placeholder review 1") != null) {
                return true;
            }
            if (shot.find("Placeholder reviews") != null) {
                emu.tap(shot.find("Placeholder reviews"));
            }
            return false;
        });
        emu.press(LocationReporter.rightSoftKey);
        emu.waitForText("Placeholder text about this place");
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the details again", () -> controller.getCurrentScreen() == null);

        emu.pressAction(Canvas.LEFT);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(253)));
        emu.waitFor("directions to the place",
                () -> controller.getCurrentScreen() instanceof DirectionsWizard);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the place on the map", () -> controller.getCurrentScreen() == null
                && results.cursor.readByte() == 1);
        emu.openFirstDetails("1-5/12");
        String nearby = LocationReporter.getLocalizedString(431);
        emu.tap(emu.scrollTo(nearby));
        emu.waitFor("the nearby query", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        emu.pressAction(Canvas.FIRE);
        emu.type("tea");
        emu.waitFor("the results nearby", () -> "tea".equals(
                ((CharStrings) results.cursor).getQuery()));
    }

    /** The reviews tab's link, relative to the server's pages, opens in the page browser. */
    @Test
    public void reviewsLinkOpensThePage() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        search("pizza");
        emu.openFirstDetails("1-5/12");
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.RIGHT);
        String link = LocationReporter.getLocalizedString(383);
        emu.tap(emu.scrollTo(link.substring(0, link.indexOf('{'))));
        emu.waitFor("the page browser",
                () -> controller.getCurrentScreen() instanceof PageBrowserScreen);
        emu.waitForText("Placeholder review 1");
    }

    /**
     * A result whose map layer (KML) has a number of features but no name offers the layer in
     * its details, under that number, as the last entry; selecting it loads the layer, as a
     * search of its url.
     */
    @Test
    public void unnamedMapLayerLinkLoadsTheLayer() throws Exception {
        emu = EmulatorHarness.start();
        emu.toMap();
        SearchResultsView results = search("pizza");
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("pizza 2");
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the details", () -> results.cursor.readByte() == 2);
        assertEquals("pizza 2", ((Codec) results.currentItem()).getName());
        emu.waitForText(StringUtil.format(PlaceResultsBuilder.numberedLabel, "3"));
        // From the number to call, past directions, Street View and My places.
        for (int i = 0; i < 4; i++) {
            emu.pressAction(Canvas.DOWN);
        }
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the layer loaded", () -> "gmm://localhost/place.kml?cid=2".equals(
                ((CharStrings) results.cursor).getQuery()));
    }

    /**
     * A result's favourite entry keeps it in My places, which '*' opens on the map; the item's
     * actions rename it through the text entry, and My places then lists the new name.
     */
    @Test
    public void keepResultInMyPlacesAndRenameIt() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        SearchResultsView results = search("pizza");
        emu.openFirstDetails("1-5/12");
        emu.tap(emu.waitForText(results.getFavoriteKey()));
        emu.waitFor("the place kept", () -> ScoreElement.sharedInstance().size() == 1);
        emu.waitFor("the map", () -> results.cursor.readByte() == 1);

        emu.press(Canvas.KEY_STAR);
        emu.waitFor("My places", () -> controller.getCurrentScreen() instanceof PlaceListScreen);
        emu.waitForText("pizza 1");
        emu.pressAction(Canvas.RIGHT);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(117)));
        emu.type("Lunch");
        emu.waitFor("My places closed", () -> controller.getCurrentScreen() == null);
        emu.press(Canvas.KEY_STAR);
        emu.waitForText("Lunch");
    }

    /**
     * A place at my location asked for after a search and before the first fix waits for it, and
     * is shown as the single result once the fix comes (here the GPS's, after the phone resumes
     * the program).
     */
    @Test
    public void placeAtMyLocationWaitsForTheFix() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        search("pizza");
        StartupScreen search = (StartupScreen) EmulatorHarness.field(controller, "search");
        assertTrue(emu.onUiThread(() ->
                search.tryStart(new ChildList(2, false), "Home", "", null, 0, 0)));
        System.setProperty("location.latitude", "37.4220");
        System.setProperty("location.longitude", "-122.0841");
        try {
            MIDletAccess access = MIDletBridge.getMIDletAccess(emu.midlet);
            access.pauseApp();
            access.startApp();
            SearchResultsView results = emu.results();
            emu.waitFor("the place", () -> results.cursor != null
                    && "Home".equals(((Codec) results.cursor.getBufferAt(0)).getName()));
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }
    }

    /** Keeps the search shown when the program exits; a restart shows it again. */
    @Test
    public void lastSearchBackAfterRestart() throws Exception {
        emu = EmulatorHarness.start();
        emu.toMap();
        search("pizza");
        emu.stop();
        assertEquals("pizza 1", emu.restart(SearchTest.class, "restoredResult"));
        emu = null;
    }

    /** After a restart: the first result of the search the program shows again. */
    private static String restoredResult() throws Exception {
        SearchTest test = new SearchTest();
        test.emu = EmulatorHarness.start();
        try {
            EmulatorHarness emu = test.emu;
            emu.toMapWithoutNews();
            SearchResultsView results = emu.results();
            emu.waitFor("the search", () -> results.cursor != null);
            return ((Codec) results.cursor.getBufferAt(0)).getName();
        } finally {
            test.emu.stop();
        }
    }
}
