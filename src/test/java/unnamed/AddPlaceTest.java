package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 10's place form (LocationEditScreen, request 49) on the headless phone. Nothing in the
 * program opens the form yet, so the test opens it with MapController.refreshSearchBar, the
 * program's own opener; from there on it is used with keys and taps as a user does.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class AddPlaceTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    private void type(String text) {
        emu.waitFor("the text entry", () -> emu.current() instanceof TextBox);
        emu.onUiThread(() -> {
            ((TextBox) emu.current()).setString(text);
            return null;
        });
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the canvas back", () -> emu.canvas() != null);
    }

    /** Moves the focus with the key until the item has it, or the key has moved it 5 times. */
    private void focus(LocationEditScreen form, Widget item, int gameAction) {
        for (int i = 0; i < 5 && form.menu.getFocusedChild() != item; i++) {
            emu.pressAction(gameAction);
        }
    }

    /**
     * The form comes with the server's challenge image; with an empty name Save stays disabled
     * and does nothing, and once every field is filled Save sends the place, which the stand-in
     * accepts, and the form closes with its message.
     */
    @Test
    public void addPlace() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        MainController controller = emu.controller();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);

        MapController screens = (MapController) EmulatorHarness.field(controller, "screens");
        emu.onUiThread(() -> {
            screens.refreshSearchBar();
            return null;
        });
        emu.waitForText(LocationReporter.getLocalizedString(508));
        LocationEditScreen form = (LocationEditScreen) controller.getCurrentScreen();
        assertNotNull(form.geo);

        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(553)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(394)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(58)));
        type("");
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(85)));
        type("555 0100");
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(27)));
        type("xyz");
        // Save is disabled: the focus does not reach it, so it cannot be chosen.
        assertFalse(form.saveButton.enabled);
        focus(form, form.saveButton, Canvas.DOWN);
        assertNotSame(form.saveButton, form.menu.getFocusedChild());
        assertNull(form.pendingRequest);

        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(58)));
        type("Corner Cafe");
        assertTrue(form.saveButton.enabled);
        focus(form, form.saveButton, Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the form to close", () -> controller.getCurrentScreen() == null);
        emu.waitForText(LocationReporter.getLocalizedString(452));
    }
}
