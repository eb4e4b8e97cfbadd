package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Font;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the search jobs rest on: the pages of a search and how one is kept, the links that
 * results and pages build, and the markup engine on a small page.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class SearchRulesTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Starts the program, whose strings and canvas the classes under test read as they load. */
    private void start() throws Exception {
        emu = EmulatorHarness.start();
        emu.toCanvas();
    }

    private static CharStrings page(int start, String... names) {
        Codec[] places = new Codec[names.length];
        for (int i = 0; i < names.length; i++) {
            places[i] = new Codec(new GeoPoint(37422000 + i, -122084000), names[i], (byte) 1);
        }
        CharStrings page = new CharStrings(places, null, 4000, 5000);
        page.url = "pizza";
        page.kind = 2;
        page.startIndex = start;
        return page;
    }

    /**
     * A page's index counts whole pages from its first result; the next page of a search is
     * asked for by the offset of its first result, with the search's query and kind. A kept
     * page reads back with its places and paging, and only such a page counts as valid.
     */
    @Test
    public void pagesAndTheKeptPage() throws Exception {
        start();
        CharStrings first = page(0, "a", "b");
        CharStrings read = CharStrings.read(new DataInputStream(new ByteArrayInputStream(
                toBytes(page(20, "x", "y")))));
        int size = read.getPageSize();
        assertEquals(20 / size, read.getPageIndex());
        assertEquals(20 / size + 1, read.getPageNumber());
        assertEquals(0, first.getPageIndex());

        CharStrings next = first.subPage(size * 3);
        assertEquals(3, next.getPageIndex());
        assertEquals("pizza", next.getQuery());
        assertEquals(2, next.kind);
        assertEquals(0, next.size());

        assertEquals(2, read.size());
        assertEquals("y", ((Codec) read.getBufferAt(1)).getName());
        assertEquals("pizza", read.getQuery());
        assertTrue(!read.isValid());
        read.setLoaded(true);
        assertTrue(read.isValid());
        next.setLoaded(true);
        assertTrue("no places", !next.isValid());
    }

    private static byte[] toBytes(CharStrings page) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.write(new DataOutputStream(out));
        return out.toByteArray();
    }

    /**
     * Links of pages resolve against the page (relative, rooted, query and fragment links; a link
     * with a scheme, such as a text message, stays); a web address gets its scheme; a number is
     * dialled by its digits and shown grouped when it has ten; an http caption splits into url,
     * host and the rest.
     */
    @Test
    public void linksOfResultsAndPages() throws Exception {
        start();
        String base = "gmm://localhost/a/place.html?cid=1";
        assertEquals("gmm://localhost/a/reviews.html", Codec.resolve(base, "reviews.html"));
        assertEquals("gmm://localhost/reviews.html?cid=2", Codec.resolve(base, "/reviews.html?cid=2"));
        assertEquals("gmm://localhost/icon.png", Codec.resolve(base, "../icon.png"));
        assertEquals("gmm://localhost/a/place.html?cid=3", Codec.resolve(base, "?cid=3"));
        assertEquals("gmm://localhost/a/place.html?cid=1#top", Codec.resolve(base, "#top"));
        assertEquals("sendsms:555-0102[pizza 2]", Codec.resolve(base, "sendsms:555-0102[pizza 2]"));

        assertEquals("http://www.example.com", Codec.makeLink("www.example.com"));
        assertEquals("gmm://localhost/x", Codec.makeLink("gmm://localhost/x"));

        assertEquals("5550101", Codec.toPhoneNumber("555-0101"));
        assertEquals("+16505551234", Codec.toPhoneNumber("Call +1 (650) 555-1234"));
        assertEquals("(650) 555-1234", Codec.formatPhone("650.555.1234"));
        assertEquals("1 (650) 555-1234", Codec.formatPhone("16505551234"));
        assertEquals("555-0101", Codec.formatPhone("555-0101"));

        String[] parts = PlaceResultsBuilder.splitHttpUrl("see http://www.example.com/menu today");
        assertEquals("http://www.example.com/menu", parts[0]);
        assertEquals("www.example.com", parts[1]);
        assertEquals("today", parts[2]);
        assertNull(PlaceResultsBuilder.splitHttpUrl("no link")[0]);
    }

    /**
     * The markup engine on a small page: select on the first link, and a link's access key,
     * hand the page's callback the links resolved against the page.
     */
    @Test
    public void markupLinks() throws Exception {
        start();
        List<String> asked = new ArrayList<String>();
        String markup = "<?xml version=\"1.0\"?><html><head><title>T</title></head><body>"
                + "<p><a href=\"next.html\">Next</a></p>"
                + "<p><a accesskey=\"5\" href=\"/up.html\">Up</a></p></body></html>";
        HtmlPage page = layOut(markup, asked);
        int[] results = emu.onUiThread(() -> new int[] {page.handleKeyEvent(KeyEvent.create(7)),
                page.handleKeyEvent(new KeyEvent(53, '5', 13, false))});
        assertEquals(-2, results[0]);
        assertEquals(-2, results[1]);
        assertEquals("gmm://localhost/a/next.html", asked.get(0));
        assertEquals("gmm://localhost/up.html", asked.get(1));
        assertEquals(2, asked.size());
    }

    /**
     * The markup engine on a page with no body element: the html element's content shows (a
     * link's access key asks for it); fields whose size or rows is not a number still lay out;
     * select on a submit button outside any form does nothing; italic text gets an italic font
     * and white text keeps its colour.
     */
    @Test
    public void markupWithoutBodyFormsAndFonts() throws Exception {
        start();
        List<String> asked = new ArrayList<String>();
        String markup = "<html><head><title>T</title></head>"
                + "<p><input type=\"submit\" value=\"Go\"/> <a accesskey=\"5\" href=\"next.html\">"
                + "Next</a></p><p><input type=\"text\" size=\"abc\"/><textarea rows=\"abc\">t"
                + "</textarea></p><p><i>Slanted</i> <font color=\"white\">White</font></p></html>";
        HtmlPage page = layOut(markup, asked);
        int[] results = emu.onUiThread(() -> new int[] {
                page.handleKeyEvent(new KeyEvent(53, '5', 13, false)),
                page.handleKeyEvent(KeyEvent.create(7))});
        assertEquals(-2, results[0]);
        assertEquals("gmm://localhost/a/next.html", asked.get(0));
        assertEquals(-2, results[1]);
        assertEquals(1, asked.size());
        // The italic text's renderer wraps the one that holds its font.
        Object italic = EmulatorHarness.field(page.body.findChild("i").style.getFont(),
                "delegate");
        assertEquals(Font.STYLE_ITALIC, ((Font) EmulatorHarness.field(italic, "font")).getStyle());
        assertEquals(0xFFFFFFFF, page.body.findChild("font").style.getColor(XmlParser.COLOR));
    }

    /**
     * The markup parsed and laid out as a page on the UI thread; the links it asks for go to
     * asked.
     */
    private HtmlPage layOut(String markup, List<String> asked) {
        DataCallback callback = new DataCallback() {
            public void onMessage(HtmlPage page, int type, String url, int mode, byte[] data) {
                if (mode == 1) {
                    asked.add(url);
                }
            }
        };
        return emu.onUiThread(() -> {
            ScrollStack stack = CharStrings.createScrollStack(
                    CharStrings.getInstance().createScrollPane(false, false));
            HtmlPage page = new HtmlPage(stack.getViewportWidth(), callback,
                    "gmm://localhost/a/page.html", stack, false);
            page.parseStream(new ByteArrayInputStream(markup.getBytes("UTF-8")), "UTF-8");
            page.setLayoutWidth(stack.getViewportWidth(), Integer.MAX_VALUE);
            return page;
        });
    }
}
