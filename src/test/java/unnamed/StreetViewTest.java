package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Street View job, from the start on the headless phone with a fixed position: the
 * panorama at the map's centre from the point's actions (request 40), turned with the arrow keys,
 * stepped along its link and left with back; and the rule that puts a heading on a column of the
 * panorama.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class StreetViewTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    @Test
    public void openTurnAndStep() throws Exception {
        emu = EmulatorHarness.start("FixedLocation: 37.4220,-122.0841");
        MainController controller = emu.toMap();
        emu.closeFixHint();

        // Select on the map offers the point's actions; Street View (503) is there once the
        // server said it has a panorama at the point.
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(503)));
        emu.waitFor("the panorama viewer", () -> controller.getCurrentScreen()
                instanceof GameScreen);
        emu.waitForText("Placeholder panora");
        TileRenderer panorama = ((GameScreen) controller.getCurrentScreen()).playfield;
        String first = panorama.currentKey;
        assertEquals("pano_37422000_-122084100", first);

        int heading = panorama.angle;
        emu.hold(Canvas.RIGHT, 500);
        emu.waitFor("the turn", () -> panorama.angle != heading);

        emu.pressAction(Canvas.UP);
        emu.waitFor("the next panorama", () -> !first.equals(panorama.currentKey));
        assertTrue(panorama.currentLabel.startsWith("Placeholder panorama at 37.42"));

        // Back (the right soft key over a screen) leaves for the map.
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.getCurrentScreen() == null);
    }

    /**
     * A heading (16-bit turn) minus the panorama's north offset, plus half a turn, falls on the
     * column of the panorama image at the same fraction of its width; the tiles there are the
     * ones asked for.
     */
    @Test
    public void headingFallsOnItsColumn() {
        assertEquals(8, firstWantedColumn(0, 0));
        assertEquals(12, firstWantedColumn(16384, 0));
        assertEquals(0, firstWantedColumn(32768, 0));
        assertEquals(8, firstWantedColumn(16384, 90000000));
    }

    /** The first tile column a 64-pixel view of a 1024-pixel panorama wants at a heading. */
    private static int firstWantedColumn(int heading, int northMicrodegrees) {
        MessageWriter properties = new MessageWriter(Schema.dataPropertiesDescriptor);
        MessageWriter data = properties.createMessage(1);
        data.setBoolean(2, false);
        data.setInt(4, 1024);
        data.setInt(5, 512);
        data.set(8, "pano");
        data.setInt(9, 3);
        properties.set(1, data);
        MessageWriter projection = properties.createMessage(33);
        projection.setInt(35, northMicrodegrees);
        properties.set(33, projection);
        Renderer panorama = new Renderer(properties);
        TileRenderer.drawTiles(null, panorama, 0, 0, 64, 64, 2, heading, false);
        Vector wanted = (Vector) EmulatorHarness.field(panorama.callback, "wanted");
        return ((Integer) wanted.elementAt(0)).intValue() >> 12 & 0xfff;
    }
}
