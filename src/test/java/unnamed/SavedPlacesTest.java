package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 10's saved places, from the start on the headless phone: a place found by a search is
 * saved from its details (the "favorite:" link) and is then in the saved places of the main menu.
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
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        MainController controller = emu.controller();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        PositionMarker marker = (PositionMarker) EmulatorHarness.field(controller, "marker");
        emu.waitFor("the first fix", () -> EmulatorHarness.field(marker, "hint") != null);
        emu.press('1');

        emu.press(LocationReporter.leftSoftKey);
        emu.tap(emu.waitForText(DurationPalette.restType.name));
        emu.waitFor("the query screen", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the text entry", () -> emu.current() instanceof TextBox);
        emu.onUiThread(() -> {
            ((TextBox) emu.current()).setString("pizza");
            return null;
        });
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the canvas back", () -> emu.canvas() != null);
        emu.press(Canvas.KEY_POUND);
        emu.waitForText("pizza 1");
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(420)));
        ScoreElement saved = ScoreElement.sharedInstance();
        emu.waitFor("the saved place", () -> saved.hasPlaceholder());
        assertEquals(1, saved.children.count());
        assertTrue(saved.children.get(0) instanceof Codec);

        emu.press(LocationReporter.leftSoftKey);
        emu.tap(emu.waitForText(DurationPalette.accentType.name));
        emu.waitFor("the saved places", () -> controller.getCurrentScreen()
                instanceof PlaceListScreen);
        emu.waitForText("pizza 1");
    }
}
