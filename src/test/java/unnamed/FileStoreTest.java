package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.midlet.MIDlet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.file.FileSystem;

/** Records saved as files survive a restart; list, exists and select work on the same files. */
public class FileStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MicroEmulator's JSR-75 files below the folder (root "card/"), every permission granted. */
    private MIDlet startFileSystem() {
        assertTrue(new File(folder.getRoot(), "card").mkdir());
        Map config = new HashMap();
        config.put("fsRoot", folder.getRoot().getPath());
        new FileSystem().registerImplementation(config);
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("checkPermission") ? Integer.valueOf(1) : null;
                    }
                }));
        return new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
    }

    @Test
    public void savedRecordsAreReadBackAfterRestart() throws Exception {
        MIDlet midlet = startFileSystem();
        assertTrue(FileStore.isFileConnectionSupported(midlet));
        String dir = FileStore.findWritableDirectory(midlet, "AppData");
        assertEquals("file:///card/AppData/", dir);

        FileStore first = new FileStore(dir, null);
        assertEquals(3, first.writeRecord(new byte[] {1, 2, 3}, "MRUMemory_a"));
        assertEquals(2, first.appendRecord(new byte[] {4, 5}, "tabs/flag"));
        assertEquals(2, first.writeRecord(new byte[] {6, 7}, "MRUMemory_a"));
        assertTrue(new File(folder.getRoot(), "card/AppData/dstabs_flag").isFile());

        // a new store over the directory found again, as after a restart
        FileStore second = new FileStore(FileStore.findWritableDirectory(midlet, "AppData"), null);
        assertArrayEquals(new byte[] {6, 7}, second.load("MRUMemory_a"));
        assertArrayEquals(new byte[] {4, 5}, second.load("tabs/flag"));
        assertEquals(2, second.getRecordSize("tabs/flag"));
        assertNull(second.load("missing"));
        String[] names = second.list("");
        Arrays.sort(names);
        // MicroEmulator 2.0.4 ignores the name filter of FileConnection.list, so only "" is tried
        assertArrayEquals(new String[] {"MRUMemory_a", "tabs_flag"}, names);

        // exists(name) deletes the record, select(prefix) every record under the prefix
        assertTrue(second.exists("tabs/flag"));
        assertNull(second.load("tabs/flag"));
        second.select("");
        assertEquals(0, second.list("").length);

        try {
            new FileStore("file://nocard", null).writeRecord(new byte[] {1}, "x");
            fail("a write whose open fails must fail");
        } catch (ErrorCodeException e) {
            assertEquals(-1, e.code);
        }
        assertEquals(-1, new FileStore("file://nocard", null).appendRecord(new byte[] {1}, "x"));
    }
}
