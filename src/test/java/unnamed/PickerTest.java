package unnamed;

import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 8's pickers, from the start on the headless phone, where the friends' page offers them:
 * the photo picker (the phone's files, JSR-75) and the invitation picker (people from the
 * server's sources, ticked and confirmed).
 */
@RunWith(EmulatorHarness.Isolated.class)
public class PickerTest {

    private EmulatorHarness emu;
    private MainController controller;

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

    /** From the start, signed in, to the friends' page. */
    private void openFriends() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        controller = emu.controller();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        PositionMarker marker = (PositionMarker) EmulatorHarness.field(controller, "marker");
        emu.waitFor("the first fix", () -> EmulatorHarness.field(marker, "hint") != null);
        emu.press('1');
        emu.press(LocationReporter.leftSoftKey);
        emu.tap(emu.waitForText(DurationPalette.halfType.name));
        emu.waitFor("the sign-in form", () -> controller.getCurrentScreen()
                instanceof DirectionsFormScreen);
        emu.waitForText(LocationReporter.getLocalizedString(97));
        emu.pressAction(Canvas.FIRE);
        type("me@example.com");
        emu.pressAction(Canvas.FIRE);
        type("secret");
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the sign-in", () -> ScreenController.termsAccepted()
                && controller.getCurrentScreen() == null);
        emu.press(LocationReporter.leftSoftKey);
        emu.tap(emu.waitForText(DurationPalette.halfType.name));
        emu.waitForText("me@exa");
    }

    /** Moves down the friends' page until the text shows, and taps it once it stands still. */
    private void scrollToAndTap(String text) {
        for (int i = 0; i < 12 && emu.paint().find(text) == null; i++) {
            emu.pressAction(Canvas.DOWN);
        }
        emu.waitFor(text + " in place", () -> {
            EmulatorHarness.Text before = emu.paint().find(text);
            EmulatorHarness.Text after = emu.paint().find(text);
            return before != null && after != null && before.y == after.y;
        });
        emu.tap(emu.paint().find(text));
    }

    /**
     * The own entry's share link opens the photo picker on the phone's first file root, which
     * lists a photo there; choosing it goes back to the friends' page with the photo sent.
     */
    @Test
    public void choosePhoto() throws Exception {
        File photo = new File(System.getProperty("user.home"),
                ".microemulator/filesystem/c/picker-test.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        try {
            openFriends();
            emu.tap(emu.waitForText("me@exa"));
            scrollToAndTap(LocationReporter.getLocalizedString(187));
            emu.waitFor("the photo picker", () -> controller.getCurrentScreen()
                    instanceof PlaceNavigator);
            emu.tap(emu.waitForText("picker-test.jpg"));
            emu.waitFor("the friends' page", () -> controller.getCurrentScreen() == null);
            assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(228)));
        } finally {
            photo.delete();
        }
    }

    /**
     * The friends' page's last link opens the invitation picker: a source from the server lists
     * its people, one is ticked and confirmed, and sending the invitation brings the sources
     * back with the message that it went out.
     */
    @Test
    public void invitePeople() throws Exception {
        openFriends();
        scrollToAndTap(LocationReporter.getLocalizedString(232));
        emu.waitFor("the picker", () -> controller.getCurrentScreen() instanceof SelectionPage);
        emu.waitForText(LocationReporter.getLocalizedString(165));
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText("Placeholder person 1"));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(130)));
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(345)));
        emu.pressAction(Canvas.FIRE);
        assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(177)));
    }
}
