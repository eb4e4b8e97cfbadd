package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 5's start job, through the program's own start on the headless phone. */
@RunWith(EmulatorHarness.Isolated.class)
public class StartTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    @Test
    public void startShowsTermsThenMapAndMenu() throws Exception {
        emu = EmulatorHarness.start();
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        System.out.println("painted " + emu.painted);
        MainController controller = emu.controller();
        emu.waitFor("the terms page", () -> controller.getCurrentScreen() instanceof HelpScreen);
        Thread.sleep(3000);
        EmulatorHarness.Shot shot = emu.paint();
        System.out.println("texts " + shot.texts);
        javax.imageio.ImageIO.write(shot.image, "png", new java.io.File("/tmp/shot1.png"));
        EmulatorHarness.Text accept = shot.find(LocationReporter.getLocalizedString(1));
        emu.tap(accept.x + accept.width / 2, accept.y + accept.height / 2);
        emu.waitFor("the map", () -> controller.isReady());
        Thread.sleep(1000);
        shot = emu.paint();
        System.out.println("texts " + shot.texts);
        javax.imageio.ImageIO.write(shot.image, "png", new java.io.File("/tmp/shot2.png"));
        System.out.println("screen " + controller.getCurrentScreen());
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("no screen", () -> controller.getCurrentScreen() == null);
        shot = emu.paint();
        System.out.println("texts " + shot.texts);
        javax.imageio.ImageIO.write(shot.image, "png", new java.io.File("/tmp/shot2b.png"));
        emu.press(LocationReporter.leftSoftKey);
        DurationPalette menu = (DurationPalette) EmulatorHarness.field(controller, "menu");
        Thread.sleep(500);
        System.out.println("layout " + EmulatorHarness.field(menu, "layout") + " mode " + MainController.mode
            + " active " + ((StartupScreen) EmulatorHarness.field(controller, "layers")).activeScreen()
            + " softkey " + LocationReporter.leftSoftKey);
        emu.waitFor("the main menu", () -> menu.isShowing());
        shot = emu.paint();
        System.out.println("texts " + shot.texts);
        javax.imageio.ImageIO.write(shot.image, "png", new java.io.File("/tmp/shot3.png"));
    }
}
