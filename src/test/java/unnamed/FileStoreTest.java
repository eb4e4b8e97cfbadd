package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Issue 18's file store job: on a phone with a file system, registered as the README's start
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
}
