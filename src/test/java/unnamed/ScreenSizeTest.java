package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The screen metrics follow the main canvas: with the phone's own commands the canvas is not
 * full-screen, and the main menu the program draws must still stand inside it.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class ScreenSizeTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    @Test
    public void menuFitsTheCanvasWithNativeCommands() throws Exception {
        emu = EmulatorHarness.start("UseNativeCommands: true");
        MainController controller = emu.toCanvas();
        int height = emu.canvas().getHeight();
        assertEquals(height, CharStrings.height);
        DurationPalette menu = (DurationPalette) EmulatorHarness.field(controller, "menu");
        emu.waitFor("the main menu built", () -> EmulatorHarness.field(menu, "layout") != null);
        ScoreLayout layout = (ScoreLayout) EmulatorHarness.field(menu, "layout");
        assertTrue(layout.y + layout.height <= height);
    }
}
