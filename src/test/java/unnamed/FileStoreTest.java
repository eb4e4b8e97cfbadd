package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;

/**
 * The file store job: on a phone with a file system, registered as the README's start
 * commands register it, the program keeps its records as files there, which a restart reads.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class FileStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /**
     * The help data and the last search are files in the program's folder on the phone's card
     * (its preferences stay in the record store); after the menu's exit, the next start shows
     * the search again.
     */
    @Test
    public void recordsAreFilesThatTheNextStartReads() throws Exception {
        File card = folder.newFolder("card");
        emu = EmulatorHarness.startWithFiles(folder.getRoot());
        emu.toMap();
        emu.typeQuery("pizza");
        emu.waitFor("the results", () -> emu.results().cursor != null);
        emu.chooseFromMenu(DurationPalette.tempoType.name);
        emu.waitFor("the exit", emu::exited);
        File[] programFolder = card.listFiles();
        assertEquals(1, programFolder.length);
        List<String> files = Arrays.asList(programFolder[0].list());
        assertTrue(files.toString(), files.contains("dsPROTO_SAVED_SEARCH_DB")
                && files.stream().anyMatch(name -> name.startsWith("dshelp")));

        emu.relaunch();
        emu.toMapWithoutNews();
        SearchResultsView results = emu.results();
        emu.waitFor("the search again", () -> results.cursor != null);
        assertEquals("pizza 1", ((Codec) results.cursor.getBufferAt(0)).getName());
    }

    /**
     * A search kept in the record store is still there when the phone, started again, has a card
     * but grants only reading files, not writing them: the program stays with its record store.
     */
    @Test
    public void recordsStayWhenWritingFilesIsNotGranted() throws Exception {
        // No file system on the first start: the search is kept in the record store.
        emu = EmulatorHarness.start();
        emu.toMap();
        emu.typeQuery("pizza");
        emu.waitFor("the results", () -> emu.results().cursor != null);
        emu.chooseFromMenu(DurationPalette.tempoType.name);
        emu.waitFor("the exit", emu::exited);

        EmulatorHarness first = emu;
        emu = null;
        first.stop();
        assertEquals("pizza 1", first.restart(FileStoreTest.class, "startWithReadOnlyFiles"));
    }

    /** The start with a card whose files may be read only: returns the search shown again. */
    static String startWithReadOnlyFiles() throws Exception {
        TemporaryFolder folder = new TemporaryFolder();
        folder.create();
        folder.newFolder("card");
        // The emulator's file system, registered before the phone starts, and of the file
        // permissions only reading granted; writing stays "may ask" (-1).
        new FileSystem().registerImplementation(
                Collections.singletonMap("fsRoot", folder.getRoot().getPath()));
        MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
        EmulatorHarness emu = EmulatorHarness.start();
        try {
            emu.toMapWithoutNews();
            SearchResultsView results = emu.results();
            emu.waitFor("the search again", () -> results.cursor != null);
            return ((Codec) results.cursor.getBufferAt(0)).getName();
        } finally {
            emu.stop();
            folder.delete();
        }
    }
}
