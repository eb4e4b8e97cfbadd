package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The map jobs, from the start on the headless phone: the tiles, moving and zooming the
 * map, my location and its providers, and what's here. The location stand-in reads its fix from
 * system properties, which each test sets and clears.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class MapTest {

    private static final String[] PROPERTIES = {"location.latitude", "location.longitude",
        "location.accuracy", "location.course", "location.speed", "com.lge.net.cellid",
        "com.lge.net.lac"};

    /** Colour of the stand-in's blank tiles (mapserver.Images); the map's own grey is E0E0E0. */
    private static final int TILE_COLOR = 0xE8E8E8;

    private static final GeoPoint FIX = new GeoPoint(37422000, -122084100);

    private EmulatorHarness emu;
    private MainController controller;
    private Renderer map;
    private LocationReporter reporter;

    @After
    public void stop() {
        for (String name : PROPERTIES) {
            System.clearProperty(name);
        }
        if (emu != null) {
            emu.stop();
        }
    }

    /** Sets the stand-in's fix: latitude, longitude, then accuracy, course, speed if given. */
    private static void setFix(String... values) {
        for (int i = 0; i < values.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
    }

    /** Starts the program and waits for its main canvas. */
    private void start(String... jadLines) throws Exception {
        emu = EmulatorHarness.start(jadLines);
        controller = emu.toCanvas();
        map = (Renderer) EmulatorHarness.field(controller, "map");
        reporter = (LocationReporter) EmulatorHarness.field(controller, "reporter");
    }

    private void waitForLevelAt(int level, GeoPoint center) {
        emu.waitFor("level " + level + " at " + center, () -> map.getZoom().level == level
                && map.getCenter().equals(center));
    }

    /** The tile under the map's centre, once the server's bytes for it are in memory. */
    private TileKey waitForCenterTile() {
        TileKey key = new TileKey(TileKey.defaultLayer(), map.getCenter(), map.getZoom());
        emu.waitFor("the tile " + key, () -> {
            TileEntry entry = TileCache.getInstance().get(key);
            return entry != null && entry.hasData();
        });
        return key;
    }

    private static int rgb(EmulatorHarness.Shot shot, int x, int y) {
        return shot.image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * A fix that comes while the terms are up is still the first one the map shows: it zooms to
     * level 15 there, and the tiles of that view are asked of the server, kept in memory and in
     * the flash cache, and drawn.
     */
    @Test
    public void firstFixZoomsToItsTilesFromTheServer() throws Exception {
        setFix("37.4220", "-122.0841");
        start();
        emu.waitFor("a fix", () -> reporter.hasFix());
        emu.toMap();
        waitForLevelAt(15, FIX);
        TileKey key = waitForCenterTile();
        emu.waitFor("the tile in the flash cache", () -> TileCache.getInstance().store.open(key)
                != null);
        assertEquals(TILE_COLOR, rgb(emu.paint(), 4, map.viewHeight / 2));
    }

    /**
     * The marker at the fix: the see-through accuracy disc and the heading triangle (east). An
     * arrow key and a drag pan the map, which then stays put when the fix moves, until '0'
     * centres it on the fix again.
     */
    @Test
    public void markerShowsTheFixAndZeroCentresOnIt() throws Exception {
        setFix("37.4220", "-122.0841", "120", "90", "5");
        start();
        emu.toMap();
        waitForLevelAt(15, FIX);
        // Any key first puts away the GPS hint of the first fix.
        emu.press('5');
        ScreenPoint p = map.project(FIX);
        EmulatorHarness.Shot shot = emu.paint();
        // The 120 m disc is 25 pixels wide at level 15; the arrow icon covers 8 pixels around p.
        int disc = rgb(shot, p.x - 10, p.y);
        assertTrue(Integer.toHexString(disc), (disc & 0xFF) > (disc >> 16) + 20
                && (disc >> 16) > 0x80);
        assertEquals(0x006BAF, rgb(shot, p.x + 12, p.y));
        assertEquals(TILE_COLOR, rgb(shot, p.x - 30, p.y));

        emu.pressAction(Canvas.RIGHT);
        ZoomLevel level = map.getZoom();
        assertEquals(FIX.pixelX(level) + map.viewWidth / 4, map.getCenter().pixelX(level), 1);
        // A drag moves the map with the pointer: 40 pixels to the left shows 40 pixels more east.
        int x = map.getCenter().pixelX(level);
        emu.drag(100, 60, 60, 60);
        assertEquals(x + 40, map.getCenter().pixelX(level), 1);
        GeoPoint panned = map.getCenter();
        setFix("37.4320", "-122.0841");
        GeoPoint moved = new GeoPoint(37432000, -122084100);
        emu.waitFor("the moved fix", () -> moved.equals(reporter.getLocation()));
        Thread.sleep(500);
        assertEquals(panned, map.getCenter());
        emu.press('0');
        assertEquals(moved, map.getCenter());
    }

    /**
     * '3' and '1' zoom in and out, as the touch screen's buttons at the bottom left do, and the
     * tiles of the new level come; zooming out to a level not yet loaded shows the old view
     * shrunk until they do.
     */
    @Test
    public void zoomKeysAndButtonsStepTheLevel() throws Exception {
        setFix("37.4220", "-122.0841");
        start();
        emu.toMap();
        waitForLevelAt(15, FIX);
        emu.press('5');
        emu.press('3');
        emu.waitFor("level 16", () -> map.getZoom().level == 16);
        waitForCenterTile();
        emu.press('1');
        emu.waitFor("level 15", () -> map.getZoom().level == 15);

        TileRenderer zoom = (TileRenderer) EmulatorHarness.field(controller, "zoom");
        emu.waitFor("the zoom to end", () -> !(Boolean) EmulatorHarness.field(zoom, "zooming"));
        Widget out = (Widget) EmulatorHarness.field(zoom, "yAnim");
        emu.tap(out.x + out.width / 2, out.y + out.height / 2);
        assertEquals(14, map.getZoom().level);
        assertNotNull("the zoom-out preview", EmulatorHarness.field(zoom, "overlayBitmap"));
        Widget in = (Widget) EmulatorHarness.field(zoom, "xAnim");
        assertTrue("zoom-in button on the screen", in.getRight() <= emu.canvas().getWidth());
        emu.tap(in.x + in.width / 2, in.y + in.height / 2);
        assertEquals(15, map.getZoom().level);
    }

    /** Without a fix the status line says so. */
    @Test
    public void withoutAFixTheStatusLineSaysSo() throws Exception {
        start();
        emu.toMap();
        emu.waitForText(LocationReporter.getLocalizedString(265));
    }

    /** Select on the bare map asks the server what is at the map's centre and shows its name. */
    @Test
    public void selectShowsWhatIsAtTheCenter() throws Exception {
        start();
        emu.toMap();
        emu.pressAction(Canvas.RIGHT);
        GeoPoint center = map.getCenter();
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the actions here", () -> controller.getCurrentScreen() instanceof SetupScreen);
        emu.waitForText("Placeholder address");
        VectorPath reply = (VectorPath) EmulatorHarness.field(controller.getCurrentScreen(), "model");
        String[] texts = (String[]) EmulatorHarness.field(reply.getEntry(0), "texts");
        assertEquals(GeoPoint.format(center.x, center.y), texts[1]);
    }

    /** With a known cell, the cell provider reports it to the server, which answers a key. */
    @Test
    public void cellIsReportedToTheServer() throws Exception {
        System.setProperty("com.lge.net.cellid", "1a2b");
        System.setProperty("com.lge.net.lac", "3c");
        start();
        emu.waitFor("the server's platform key", () -> PlatformKeyStore.getPlatformKey().length() > 0);
    }

    /**
     * A fixed location's fix, which comes while the terms are up, zooms the map as soon as the
     * what's-new page is left, not when the provider tells it again a minute later.
     */
    @Test
    public void fixedLocationZoomsOnceThePagesClose() throws Exception {
        start("FixedLocation: 37.4220,-122.0841");
        emu.waitFor("a fix", () -> reporter.hasFix());
        emu.toMap();
        waitForLevelAt(15, FIX);
    }

    /**
     * Pause stops the GPS, and resume starts it again: a fix that its first try missed comes
     * after the phone resumes the program, and the map zooms to it.
     */
    @Test
    public void resumeStartsTheGpsAgain() throws Exception {
        start();
        emu.toMap();
        emu.waitForText(LocationReporter.getLocalizedString(265));
        setFix("37.4220", "-122.0841");
        // As the phone does when its window is put away and brought back.
        MIDletAccess access = MIDletBridge.getMIDletAccess(emu.midlet);
        access.pauseApp();
        assertTrue(reporter.getGpsProvider().isStopped());
        access.startApp();
        waitForLevelAt(15, FIX);
    }

    /**
     * The cell reported before any fix goes to the server without a position, and again with the
     * first fix (here the GPS's after a resume), which the server then takes as the phone's.
     */
    @Test
    public void cellIsReportedAgainWithTheFirstFix() throws Exception {
        System.setProperty("com.lge.net.cellid", "1a2b");
        System.setProperty("com.lge.net.lac", "3c");
        start();
        emu.waitFor("the first report", () -> PlatformKeyStore.getPlatformKey().length() > 0);
        setFix("37.4220", "-122.0841");
        MIDletBridge.getMIDletAccess(emu.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(emu.midlet).startApp();
        Method phone = Class.forName("mapserver.State").getDeclaredMethod("of", String.class);
        phone.setAccessible(true);
        Object state = phone.invoke(null, emu.midlet.getPlatformId());
        emu.waitFor("the fix at the server",
                () -> FIX.equals(EmulatorHarness.field(state, "position")));
    }

    /**
     * A phone with the location API starts the providers in order, fixed location, the GPS (the
     * carrier's on Sprint) and cell id; the fix with the best accuracy is the one used.
     */
    @Test
    public void providersAreStartedAndTheMostAccurateUsed() throws Exception {
        setFix("37.4220", "-122.0841", "20");
        start("FixedLocation: 40.7128,-74.0060,500", "Carrier: sprint");
        Object[] providers = (Object[]) EmulatorHarness.field(reporter, "providers");
        assertEquals(3, providers.length);
        assertTrue(providers[0] instanceof FixedLocationProvider);
        assertTrue(providers[1] instanceof SprintGpsLocator);
        assertTrue(providers[2] instanceof CellIdLocationProvider);
        emu.waitFor("the GPS fix", () -> FIX.equals(reporter.getLocation()));
        assertEquals("sprint", reporter.getProviderName());
        assertEquals(20, reporter.getAccuracy());
    }
}
