package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 3's storage job: what the program keeps in its record store survives a restart. */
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
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        MainController controller = emu.controller();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        openSearch(emu, controller);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the text entry", () -> emu.current() instanceof TextBox);
        emu.onUiThread(() -> {
            ((TextBox) emu.current()).setString(" Pizza Place");
            return null;
        });
        emu.press(LocationReporter.rightSoftKey);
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
            emu.waitFor("the main canvas", () -> emu.canvas() != null);
            MainController controller = emu.controller();
            // Each start shows the terms; the what's-new page was seen already.
            emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
            emu.waitFor("the map", () -> controller.isReady()
                    && controller.getCurrentScreen() == null);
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
