package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main menu's map jobs, from the start on the headless phone: the satellite and traffic
 * items switch the map's tiles and the menu offers the pair's other item; the status line lies
 * under the menu and under pages.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class MapModesTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Waits for the tile at the map's centre in the given layer; returns its colour. */
    private int centerTile(Renderer map, int layer) throws Exception {
        TileKey key = new TileKey((byte) layer, map.getCenter(), map.getZoom());
        emu.waitFor("the tile of layer " + layer, () -> TileCache.getInstance().get(key) != null
                && TileCache.getInstance().get(key).hasData());
        byte[] png = TileCache.getInstance().get(key).getData();
        return ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xFFFFFF;
    }

    /**
     * On a keypad phone the menu's '2' shows satellite tiles, which the stand-in sends for the
     * satellite layer and the map draws; the menu then offers the map, whose '2' brings it back.
     */
    @Test
    public void satelliteShortcutSwitchesTheMapAndBack() throws Exception {
        emu = EmulatorHarness.startKeypad();
        MainController controller = emu.toCanvas();
        emu.waitForText(LocationReporter.getLocalizedString(1));
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        DurationPalette menu = (DurationPalette) EmulatorHarness.field(controller, "menu");

        emu.press(LocationReporter.leftSoftKey);
        emu.waitForText(DurationPalette.tripletType.name);
        emu.press('2');
        assertTrue(map.isDark());
        int satellite = centerTile(map, TileKey.defaultLayer() | 0x10);
        assertEquals(0x304830, satellite);
        emu.waitFor("the satellite map", () -> (emu.paint().image.getRGB(4, map.viewHeight / 2)
                & 0xFFFFFF) == satellite);

        emu.press(LocationReporter.leftSoftKey);
        assertTrue(menu.isShowing());
        emu.waitForText(DurationPalette.tieType.name);
        emu.press('2');
        assertFalse(map.isDark());
        emu.waitFor("the map", () -> (emu.paint().image.getRGB(4, map.viewHeight / 2)
                & 0xFFFFFF) == 0xE8E8E8);
    }

    /**
     * The traffic item (listed with the full menu, which this start leaves out, so its token is
     * posted as the menu posts it) asks for traffic tiles; its pair asks for the map's again.
     */
    @Test
    public void trafficItemSwitchesTheTiles() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toMap();
        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        emu.onUiThread(() -> {
            controller.post(DurationPalette.eighthType);
            return null;
        });
        assertTrue(controller.isCursorActive());
        assertEquals(0xF0C890, centerTile(map, TileKey.defaultLayer() | 0x20));
        emu.onUiThread(() -> {
            controller.post(DurationPalette.sixteenthType);
            return null;
        });
        assertFalse(controller.isCursorActive());
        assertEquals(0xE8E8E8, centerTile(map, TileKey.defaultLayer()));
    }

    /**
     * The no-fix status line is not drawn over the what's-new page; on the map it is, and the
     * open menu is drawn over it, so the help item shows.
     */
    @Test
    public void statusLineLiesUnderPagesAndTheMenu() throws Exception {
        emu = EmulatorHarness.start();
        MainController controller = emu.toCanvas();
        emu.acceptTerms();
        emu.waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        String status = LocationReporter.getLocalizedString(265);
        LocationReporter resources = (LocationReporter) EmulatorHarness.field(controller,
                "resources");
        emu.waitFor("the no-fix status", () -> status.equals(EmulatorHarness.field(resources,
                "url")));
        assertNull(emu.paint().find(status));

        emu.press(LocationReporter.rightSoftKey);
        emu.waitForText(status);
        emu.press(LocationReporter.leftSoftKey);
        EmulatorHarness.Shot shot = emu.paint();
        int line = shot.texts.indexOf(shot.find(status));
        assertTrue(line >= 0 && line < shot.texts.indexOf(shot.find(DurationPalette.dynamicType
                .name)));
    }
}
