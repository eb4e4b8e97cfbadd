package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start job, through the program's own start on the headless phone. */
@RunWith(EmulatorHarness.Isolated.class)
public class StartTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /**
     * The splash, then the main canvas with the terms fetched from the stand-in; accepting them
     * (after the first start's what's-new page) leaves the map, where the left soft key opens the
     * main menu.
     */
    @Test
    public void startAcceptTermsAndOpenMenu() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toCanvas();
        assertEquals(MainCanvas.class, emu.painted.get(0));
        assertTrue(controller.getCurrentScreen() instanceof HelpScreen);

        // The stand-in's placeholder terms page, with the two answer links under it.
        emu.waitForText("terms of service");
        assertNotNull(emu.paint().find(LocationReporter.getLocalizedString(53)));
        emu.acceptTerms();

        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);

        DurationPalette menu = (DurationPalette) EmulatorHarness.field(controller, "menu");
        emu.press(LocationReporter.leftSoftKey);
        emu.waitFor("the main menu", menu::isShowing);
        EmulatorHarness.Shot shot = emu.paint();
        assertNotNull(shot.find(DurationPalette.tempoType.name));
        // A caption's marked glyph ('\u0001' and a glyph) is drawn as the glyph, not as text.
        assertNotNull(shot.find(LocationReporter.getLocalizedString(120)));
        assertNull(shot.find("\u0001"));
        assertTrue(emu.platformRequests.isEmpty());

        // The right soft key, the way back on phones without a back key, closes the open menu.
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the menu closed", () -> !menu.isShowing());
    }

    /**
     * With no server the terms page gets its fallback text and the two answer links, and
     * accepting them leaves the map.
     */
    @Test
    public void termsAnsweredWithoutTheServer() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        emu = EmulatorHarness.start("ServerAddress: http://127.0.0.1:" + port + "/mapserver");
        emu.toCanvas();
        emu.waitForText(LocationReporter.getLocalizedString(270));
        assertNotNull(emu.paint().find(LocationReporter.getLocalizedString(53)));
        emu.toMap();
    }
}
