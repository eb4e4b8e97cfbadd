package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The storage job: what the program keeps in its record store survives a restart. */
@RunWith(EmulatorHarness.Isolated.class)
public class StorageTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** From the map, the main menu's first line opens the search box with its history. */
    private static MemoryQuery openSearch(EmulatorHarness emu, MainController controller) {
        emu.press(LocationReporter.leftSoftKey);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the search box", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        return (MemoryQuery) controller.getCurrentScreen();
    }

    /**
     * A query typed in the search box and a place put in the recent places are there after the
     * program exits and starts again, and the what's-new page is not shown again.
     */
    @Test
    public void recentQueriesAndPlacesSurviveRestart() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        openSearch(emu, controller);
        emu.pressAction(Canvas.FIRE);
        emu.type(" Pizza Place");
        emu.onUiThread(() -> RecentList.getInstance("locationMemory")
                .addItem(Waypoint.ofCoordinates(new GeoPoint(37422000, -122084000))));
        String place = RecentList.getInstance("locationMemory").toStringArray()[0];

        EmulatorHarness first = emu;
        emu = null;
        first.stop();
        assertEquals(place, first.restart(StorageTest.class, "afterRestart"));
    }

    /** After the restart: returns the newest recent place. */
    static String afterRestart() throws Exception {
        EmulatorHarness emu = EmulatorHarness.start();
        try {
            // Each start shows the terms; the what's-new page was seen already.
            MainController controller = emu.toMapWithoutNews();
            openSearch(emu, controller);
            assertNotNull(emu.waitForText("pizza place"));
            String[] places = emu.onUiThread(() ->
                    RecentList.getInstance("locationMemory").toStringArray());
            assertEquals(1, places.length);
            return places[0];
        } finally {
            emu.stop();
        }
    }
}
