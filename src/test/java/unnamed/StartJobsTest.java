package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.googlenav.GoogleNav;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs after the start, each from the start on the headless phone: the main menu and
 * Back, pause and resume, the two ways out and what a restart finds after each, a link handed to
 * the phone, a start-up failure on the splash; then the rules the start rests on: the platform id
 * and help tags from the descriptor, and the keys of a phone that names its own.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class StartJobsTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Waits for the terms page that every start shows; returns the controller. */
    private MainController toTerms() {
        MainController controller = emu.toCanvas();
        emu.waitForText("terms of service");
        return controller;
    }

    /**
     * The bare map labels its left soft key with the menu; the menu's help item reaches
     * MapController.handleCommand, whose help shows the touch-only text (the help tags tell of
     * the touch screen). Back leaves the help page; the help's first link leaves the help through
     * MapController.advance for the about page, which Back leaves for the map.
     */
    @Test
    public void menuItemOpensHelpAndBackLeavesIt() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        EmulatorHarness.Text label = emu.waitForText(SettingsRegistry.localeSetting.name);
        assertTrue("bottom left: " + label, label.x < emu.canvas().getWidth() / 2
                && label.y > emu.canvas().getHeight() / 2);

        emu.chooseFromMenu(DurationPalette.dynamicType.name);
        emu.waitFor("the help", () -> controller.getCurrentScreen() instanceof HelpScreen);
        emu.tap(emu.waitForText("Help page 1"));
        emu.waitForText("touch screens only");
        emu.press(LocationReporter.rightSoftKey);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(0)));
        emu.waitFor("the about page", () -> controller.getCurrentScreen() instanceof StatusPanel);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);
    }

    /**
     * With the phone's own menus (UseNativeMenus) the menu's items are commands of the canvas;
     * the help's command opens the help.
     */
    @Test
    public void nativeMenuCommandOpensHelp() throws Exception {
        emu = EmulatorHarness.start("UseNativeMenus: true");
        MainController controller = emu.toCanvas();
        emu.acceptTerms();
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command help = null;
        for (Object command : (Vector<?>) commands.invoke(emu.canvas())) {
            if (CommandTable.lookup((Command) command) == DurationPalette.dynamicType) {
                help = (Command) command;
            }
        }
        assertNotNull(help);
        Command chosen = help;
        emu.onUiThread(() -> {
            emu.canvas().commandAction(chosen, emu.canvas());
            return null;
        });
        emu.waitFor("the help", () -> controller.getCurrentScreen() instanceof HelpScreen);
    }

    /** The help's legal link goes to the phone's browser (platformRequest); the program stays. */
    @Test
    public void helpLinkGoesToThePhone() throws Exception {
        emu = EmulatorHarness.start();
        emu.toMap();
        emu.chooseFromMenu(DurationPalette.dynamicType.name);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(292)));
        emu.waitFor("the link on the phone", () -> !emu.platformRequests.isEmpty());
        assertEquals("http://m.maps-vendor.example/legalnotices", emu.platformRequests.get(0));
        assertFalse(emu.exited());
    }

    /**
     * The phone pauses the program on the what's-new page and resumes it: the same page comes
     * back without a second start, the controller's ticks stop and start again, and keys work.
     */
    @Test
    public void pauseAndResumeKeepThePage() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = toTerms();
        emu.acceptTerms();
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        Screen page = controller.getCurrentScreen();

        MIDletAccess access = MIDletBridge.getMIDletAccess(emu.midlet);
        access.pauseApp();
        assertNull(EmulatorHarness.field(controller, "timer"));
        access.startApp();
        emu.settle();
        assertNotNull(EmulatorHarness.field(controller, "timer"));
        assertTrue(emu.canvas() != null && controller.getCurrentScreen() == page);
        assertEquals(1, emu.painted.stream().filter(c -> c == MainCanvas.class).count());

        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);
    }

    /**
     * The menu's exit item (finishApp) saves the state, which the next start reads back (the
     * traffic of the first run, the what's-new page seen); declining the terms (requestExit)
     * wipes it, so the start after shows the what's-new page again.
     */
    @Test
    public void exitKeepsTheStateAndDeclineWipesIt() throws Exception {
        emu = EmulatorHarness.start();
        emu.toMap();
        emu.chooseFromMenu(DurationPalette.tempoType.name);
        emu.waitFor("the exit", emu::exited);

        emu.relaunch();
        toTerms();
        assertTrue(AppState.getInstance().sentBytes > 0);
        assertFalse(WhatsNewScreen.shouldShowWhatsNew());
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(53)));
        emu.waitFor("the exit", emu::exited);

        emu.relaunch();
        MainController controller = toTerms();
        assertEquals(0, AppState.getInstance().sentBytes);
        emu.acceptTerms();
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
    }

    /**
     * A start that fails (a Sony Ericsson id to be completed from a profile property this phone
     * lacks) shows the error and the stage it reached on the splash, which stays.
     */
    @Test
    public void startupFailureShowsOnTheSplash() throws Exception {
        emu = EmulatorHarness.start("PlatformID: Sony_Ericsson-photomap");
        emu.waitForText("NullPointerException");
        assertNotNull(emu.paint().find("Init Stage: 2"));
        assertTrue(emu.current() instanceof MainCanvas);
    }

    /**
     * With no PlatformID the phone's microedition.platform is the id, and with neither a generic
     * one; the help tags are the descriptor's HelpTags, the touch screen's tag and FRIENDS.
     */
    @Test
    public void platformIdAndHelpTagsFromTheDescriptor() throws Exception {
        emu = EmulatorHarness.start("PlatformID: ", "HelpTags: BETA");
        MainController controller = toTerms();
        assertEquals(System.getProperty("microedition.platform"), emu.midlet.getPlatformId());
        MapController screens = (MapController) EmulatorHarness.field(controller, "screens");
        assertEquals("BETA,TOUCHSCREEN,FRIENDS", EmulatorHarness.field(screens, "baseUrl"));

        String platform = System.getProperty("microedition.platform");
        try {
            System.clearProperty("microedition.platform");
            java.lang.reflect.Field id = GoogleNav.class.getDeclaredField("platformId");
            id.setAccessible(true);
            id.set(emu.midlet, null);
            assertEquals("Generic-Advanced MIDP2", emu.midlet.getPlatformId());
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    /**
     * A keyboard phone that names its keys in the descriptor: the alternate arrows and select key
     * answer the terms, the back key leaves the what's-new page, the key named as '*' opens the
     * saved places and the menu key the main menu.
     */
    @Test
    public void keysNamedInTheDescriptor() throws Exception {
        emu = EmulatorHarness.start("MenuKey: 109", "BackKey: 98", "SelectKey: 101",
                "AltArrowKeys: 119,115,97,100",
                "AltNumberKeys: 122,120,99,118,114,116,121,117,105,111,113,112");
        MainController controller = toTerms();
        emu.press('s');
        emu.press('e');
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        emu.press('b');
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        emu.press('q');
        emu.waitFor("the saved places",
                () -> controller.getCurrentScreen() instanceof PlaceListScreen);
        emu.press('b');
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);
        DurationPalette menu = (DurationPalette) EmulatorHarness.field(controller, "menu");
        emu.press('m');
        assertTrue(menu.isShowing());
    }
}
