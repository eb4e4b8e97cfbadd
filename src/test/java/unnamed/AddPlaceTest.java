package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The place form (LocationEditScreen, request 49) on the headless phone, opened as a user
 * opens it: signed in, from the actions for the point at the map's centre.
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

    /** Moves the focus with the key until the item has it, or the key has moved it 5 times. */
    private void focus(LocationEditScreen form, Widget item, int gameAction) {
        for (int i = 0; i < 5 && form.menu.getFocusable() != item; i++) {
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
        MainController controller = emu.toMap();
        // The first fix's message would otherwise take the place of the form's own.
        emu.closeFixHint();

        emu.signIn();
        emu.chooseAction(SetupScreen.KEY_MODE_6);
        emu.waitForText(LocationReporter.getLocalizedString(508));
        LocationEditScreen form = (LocationEditScreen) controller.getCurrentScreen();
        assertNotNull(form.geo);

        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(553)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(394)));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(58)));
        emu.type("");
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(85)));
        emu.type("555 0100");
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(27)));
        emu.type("xyz");
        // Save is disabled: the focus does not reach it, so it cannot be chosen.
        assertFalse(form.saveButton.enabled);
        focus(form, form.saveButton, Canvas.DOWN);
        assertNotSame(form.saveButton, form.menu.getFocusable());
        assertNull(form.pendingRequest);

        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(58)));
        emu.type("Corner Cafe");
        assertTrue(form.saveButton.enabled);
        focus(form, form.saveButton, Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the form to close", () -> controller.getCurrentScreen() == null);
        emu.waitForText(LocationReporter.getLocalizedString(452));
    }

    /**
     * A phone number typed in the form is gone when the form is left with back and opened again:
     * the new form's phone entry shows its label, so the old number is not sent with the next
     * place.
     */
    @Test
    public void phoneNumberIsClearedWhenTheFormOpensAgain() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        emu.closeFixHint();

        emu.signIn();
        emu.chooseAction(SetupScreen.KEY_MODE_6);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(85)));
        emu.type("555 0100");
        emu.waitForText("555 0100");
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);

        emu.chooseAction(SetupScreen.KEY_MODE_6);
        emu.waitForText(LocationReporter.getLocalizedString(508));
        LocationEditScreen form = (LocationEditScreen) controller.getCurrentScreen();
        assertNull(form.phone);
        assertNotNull(emu.paint().find(LocationReporter.getLocalizedString(85)));
    }
}
