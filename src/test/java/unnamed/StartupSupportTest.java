package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start-up helpers that stand alone: the optional API probe, the canvas colours, options. */
public class StartupSupportTest {

    @Test
    public void findsTheLocationApiOfTheStandIns() {
        // The location stand-ins in stubs/ are on the class path, as on a phone with JSR-179.
        assertTrue(DeviceInfo.hasPlatformExtensions());
        assertTrue(DeviceInfo.hasPlatformExtensions());
    }

    @Test
    public void keepsTheColoursSet() {
        Theme.setColors(-1, -4860423);
        assertEquals(0xFFFFFFFF, Theme.getBackground());
        assertEquals(0xFFB5D5F9, Theme.getAccent());
    }

    @Test
    public void keepsTheOptionsInOrder() {
        ControllerOptions options = new ControllerOptions(true, false, true);
        assertTrue(options.simpleMarkers);
        assertFalse(options.fullMenu);
        assertTrue(options.offline);
    }
}
