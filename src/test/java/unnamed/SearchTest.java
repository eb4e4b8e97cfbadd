package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 8's search jobs, from the start on the headless phone. */
@RunWith(EmulatorHarness.Isolated.class)
public class SearchTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    @Test
    public void searchTwoQueries() throws Exception {
        emu = EmulatorHarness.start();
        emu.waitFor("the main canvas", () -> emu.canvas() != null);
        MainController controller = emu.controller();
        emu.tap(emu.waitForText(LocationReporter.getLocalizedString(1)));
        emu.waitFor("the what's-new page", () -> controller.getCurrentScreen()
                instanceof WhatsNewScreen);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        emu.press(LocationReporter.leftSoftKey);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the query screen", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the text entry", () -> emu.current() instanceof TextBox);
        emu.onUiThread(() -> { ((TextBox) emu.current()).setString("pizza"); return null; });
        emu.press(LocationReporter.rightSoftKey);
        System.err.println("CURRENT " + emu.current() + " screen " + controller.getCurrentScreen());
        Thread.sleep(3000);
        System.err.println("CURRENT " + emu.current() + " screen " + controller.getCurrentScreen());
        System.err.println("pending " + EmulatorHarness.field(controller, "pendingSearch"));
        Object layers = EmulatorHarness.field(controller, "layers");
        SearchResultsView srv = (SearchResultsView) EmulatorHarness.field(layers, "searchView");
        System.err.println("srv " + srv.cursor + " mode " + (srv.cursor == null ? -9 : srv.cursor.readByte()) + " pageIndex " + EmulatorHarness.field(srv, "pageIndex") );
        javax.imageio.ImageIO.write(emu.paint().image, "png", new java.io.File("/tmp/h8-t1.png"));
        System.err.println(emu.paint().texts);
        CharStrings pg = (CharStrings) srv.cursor;
        System.err.println("page size " + pg.size() + " kind " + pg.kind + " single " + pg.isSingle() + " more " + pg.hasMore() + " flag " + pg.flag + " flowing " + pg.isFlowing());
        for (int i = 0; i < pg.size(); i++) { Codec c = (Codec) pg.itemAt(i); System.err.println("item " + c.getName() + " type " + c.type + " loc " + c.getLocation() + " place " + c.isPlace()); }
        Object loc = EmulatorHarness.field(layers, "locationScreen");
        System.err.println("locscreen " + loc + " mode " + EmulatorHarness.field(loc, "mode"));
    }
}
