package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The saved places, from the start on the headless phone: a place found by a search is
 * saved from its details (the "favorite:" link) and is then in the saved places of the main menu,
 * where choosing it shows it on the map; a point is saved from the map's actions. The saved
 * places, renamed, are back after a restart.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class SavedPlacesTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    @Test
    public void saveAPlaceAndFindItInTheList() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        emu.closeFixHint();

        emu.saveFirstResult("pizza");
        ScoreElement saved = ScoreElement.sharedInstance();
        assertEquals(1, saved.children.count());
        assertTrue(saved.children.get(0) instanceof Codec);

        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        GeoPoint place = ((Codec) saved.children.get(0)).getLocation();
        // '0' takes the map back to the phone's position.
        emu.press('0');
        emu.waitFor("the map away from the place", () -> !place.equals(map.getCenter()));

        emu.chooseFromMenu(DurationPalette.accentType.name);
        emu.waitFor("the saved places", () -> controller.getCurrentScreen()
                instanceof PlaceListScreen);
        // Chosen, the place is shown on the map.
        emu.tap(emu.waitForText("pizza 1"));
        emu.waitFor("the place on the map", () -> controller.getCurrentScreen() == null
                && place.equals(map.getCenter()));
    }

    /** With a search's results on the map, a saved place chosen is selected in its own layer. */
    @Test
    public void chosenPlaceTakesTheMapFromASearch() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.saveFirstResult("coffee");
        emu.typeQuery("pizza");
        SearchResultsView results = emu.results();
        emu.waitFor("the results", () -> results.cursor instanceof CharStrings
                && "pizza".equals(((CharStrings) results.cursor).getQuery()));
        emu.press('*');
        emu.tap(emu.waitForText("coffee 1"));
        emu.waitFor("the place's bubble", () -> controller.getCurrentScreen() == null
                && emu.paint().find("coffee 1") != null);
    }

    /** The actions for the point at the map's centre save that point among the saved places. */
    @Test
    public void saveThePointFromItsActions() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        GeoPoint centre = ((Renderer) EmulatorHarness.field(controller, "map")).getCenter();
        emu.chooseAction(SetupScreen.KEY_MODE_3);
        emu.waitFor("the saved point", () -> ScoreElement.sharedInstance().hasPlaceholder());
        assertEquals(centre, ((Codec) ScoreElement.sharedInstance().children.get(0)).getLocation());
    }

    /** A place saved and renamed is in My places under its name after a restart, and shows. */
    @Test
    public void renamedPlaceBackAfterRestart() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        emu.saveFirstResult("pizza");
        GeoPoint place = ((Codec) ScoreElement.sharedInstance().children.get(0)).getLocation();
        emu.press('*');
        emu.waitForText("pizza 1");
        emu.pressAction(Canvas.RIGHT);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(117)));
        emu.type("Lunch");
        emu.waitFor("My places closed", () -> controller.getCurrentScreen() == null);
        EmulatorHarness first = emu;
        emu = null;
        first.stop();
        assertEquals(place.toString(), first.restart(SavedPlacesTest.class, "chooseAfterRestart"));
    }

    /** After the restart: the map moved, "Lunch" chosen in My places; returns its place. */
    static String chooseAfterRestart() throws Exception {
        EmulatorHarness emu = EmulatorHarness.start();
        try {
            MainController controller = emu.toMapWithoutNews();
            Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
            GeoPoint place = ((Codec) ScoreElement.sharedInstance().children.get(0)).getLocation();
            emu.drag(20, 20, 150, 150);
            emu.waitFor("the map away from the place", () -> !place.equals(map.getCenter()));
            emu.settle();
            emu.press('*');
            emu.tap(emu.waitForText("Lunch"));
            emu.waitFor("the place on the map", () -> controller.getCurrentScreen() == null
                    && place.equals(map.getCenter()));
            return place.toString();
        } finally {
            emu.stop();
        }
    }
}
