package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pickers, from the start on the headless phone, where the friends' page offers them:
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

    /** From the start, signed in, to the friends' page. */
    private void openFriends() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        controller = emu.toMap();
        emu.closeFixHint();
        emu.signInToFriends();
    }

    /**
     * The own entry's share link opens the photo picker on the phone's first file root, which
     * lists a photo there; choosing it goes back to the friends' page with the photo sent.
     */
    @Test
    public void choosePhoto() throws Exception {
        File photo = writePhoto();
        try {
            openPhotoPicker();
            emu.tap(emu.waitForText("picker-test.jpg"));
            emu.waitFor("the friends' page", () -> controller.getCurrentScreen() == null);
            assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(228)));
        } finally {
            photo.delete();
        }
    }

    /**
     * The photo picker reloaded while the photo is selected lists the folder again and selects
     * the photo once its row is back; choosing it still sends it.
     */
    @Test
    public void reloadKeepsPhotoSelected() throws Exception {
        File photo = writePhoto();
        try {
            PlaceNavigator picker = openPhotoPicker();
            emu.waitForText("picker-test.jpg");
            for (int i = 0; i < 4 && !photoSelected(picker); i++) {
                emu.pressAction(Canvas.DOWN);
            }
            assertTrue(photoSelected(picker));
            emu.onUiThread(() -> {
                picker.reloadContent();
                return null;
            });
            emu.waitForText("picker-test.jpg");
            emu.waitFor("the photo selected again", () -> photoSelected(picker));
            emu.pressAction(Canvas.FIRE);
            emu.waitFor("the friends' page", () -> controller.getCurrentScreen() == null);
            assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(228)));
        } finally {
            photo.delete();
        }
    }

    /** A photo on the phone's first file root, which the photo picker lists. */
    private static File writePhoto() throws Exception {
        File photo = new File(System.getProperty("user.home"),
                ".microemulator/filesystem/c/picker-test.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /** Opens the photo picker from the own entry's share link on the friends' page. */
    private PlaceNavigator openPhotoPicker() throws Exception {
        openFriends();
        emu.tap(emu.waitForText("me@ex"));
        emu.tap(emu.scrollTo(StringUtil.format(LocationReporter.getLocalizedString(187),
                "me@example.com")));
        emu.waitFor("the photo picker", () -> controller.getCurrentScreen()
                instanceof PlaceNavigator);
        return (PlaceNavigator) controller.getCurrentScreen();
    }

    /** Whether the picker's focused row is the photo's. */
    private static boolean photoSelected(PlaceNavigator picker) {
        Object focused = ((ScrollStack) EmulatorHarness.field(picker, "currentPage"))
                .getFocusable();
        return focused instanceof ConnectionUtil
                && "picker-test.jpg".equals(((ConnectionUtil) focused).getName());
    }

    /**
     * The friends' page's last link opens the invitation picker: a source from the server lists
     * its people, one is ticked and confirmed, and sending the invitation brings the sources
     * back; the message that it went out shows once Back leaves that page for the friends' page.
     */
    @Test
    public void invitePeople() throws Exception {
        openFriends();
        emu.tap(emu.scrollTo(LocationReporter.getLocalizedString(232)));
        emu.waitFor("the picker", () -> controller.getCurrentScreen() instanceof SelectionPage);
        emu.waitForText(LocationReporter.getLocalizedString(165));
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText("Placeholder person 1"));
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(130)));
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(345)));
        emu.pressAction(Canvas.FIRE);
        emu.waitForText(LocationReporter.getLocalizedString(165));
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the friends' page", () -> controller.getCurrentScreen() == null);
        assertNotNull(emu.waitForText(LocationReporter.getLocalizedString(177)));
    }
}
