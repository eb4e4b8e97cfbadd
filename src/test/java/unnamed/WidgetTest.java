package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Graphics;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The widget toolkit as the screens use it, built with the program's own factories and
 * painted through PaintContext into an image of the headless phone.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class WidgetTest {

    private EmulatorHarness emu;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** Starts the program (fonts, strings, styles) and runs the task on its UI thread. */
    private <T> T run(Callable<T> task) throws Exception {
        if (emu == null) {
            emu = EmulatorHarness.start();
            emu.toCanvas();
        }
        return emu.onUiThread(task);
    }

    /** Paints the widget as a screen paints its root, into a phone-sized image; the texts drawn. */
    static EmulatorHarness.Shot paint(Widget root) {
        J2SEMutableImage image = new J2SEMutableImage(CharStrings.getScreenWidth(), 320);
        EmulatorHarness.Shot shot = new EmulatorHarness.Shot(
                (BufferedImage) image.getImage());
        Graphics2D awt = shot.image.createGraphics();
        awt.setClip(0, 0, image.getWidth(), image.getHeight());
        root.paint(new PaintContext(new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                super.drawString(s, x, y, anchor);
                if ((anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.BASELINE
                        | Graphics.BOTTOM)) == 0) {
                    shot.texts.add(new EmulatorHarness.Text(s, x + getTranslateX(),
                            y + getTranslateY(), getFont().stringWidth(s), getFont().getHeight()));
                }
            }
        }), 0, 0);
        return shot;
    }

    private static int key(Widget root, int action) {
        return root.getItemHeight(KeyEvent.create(action));
    }

    /** A tap, as the canvas sends it: the press, then the release. */
    private static int tap(Widget root, int x, int y) {
        root.dispatchInput(new RenderInfo(0, 0, x, y, 0, new ScreenPoint(0, 0)));
        return root.dispatchInput(new RenderInfo(1, 1, x, y, 0, new ScreenPoint(0, 0)));
    }

    /** Runs the screen's animation ticks until the list has eased to where it scrolls to. */
    private static void settle(Widget root) {
        for (int i = 0; i < 100; i++) {
            root.onWheel(100);
        }
    }

    /**
     * A list longer than its panel: the items are laid out one under the other and only those in
     * view are painted; the down key moves the focus item by item and scrolls the list along; a
     * tap on an item focuses it and activates it (-3).
     */
    @Test
    public void listLaysOutScrollsMovesFocusAndTakesTaps() throws Exception {
        run(() -> {
            ScrollPane view = CharStrings.createScrollPane(false, true);
            ScrollStack list = (ScrollStack) view.getContent();
            List<TextBlock2> items = new ArrayList<TextBlock2>();
            for (int i = 0; i < 30; i++) {
                items.add(SelectionPage.addItem(list, "item " + i));
            }
            list.selectChild(items.get(0));
            settle(view);
            EmulatorHarness.Shot shot = paint(view);
            EmulatorHarness.Text first = shot.find("item 0");
            EmulatorHarness.Text second = shot.find("item 1");
            assertNotNull(first);
            assertTrue(second.y >= first.y + first.height);
            assertEquals(first.x, second.x);
            assertNull(shot.find("item 29"));
            assertTrue(shot.texts.size() < 30);

            assertSame(items.get(0), view.getFocusable());
            for (int i = 1; i < 25; i++) {
                assertEquals(-2, key(view, 2));
                assertSame(items.get(i), view.getFocusable());
            }
            settle(view);
            shot = paint(view);
            assertNotNull(shot.find("item 24"));
            assertNull(shot.find("item 0"));
            assertTrue(shot.find("item 24").y + shot.find("item 24").height <= view.height);

            EmulatorHarness.Text target = shot.find("item 22");
            assertEquals(-3, tap(view, target.x + 2, target.y + 2));
            assertSame(items.get(22), view.getFocusable());
            return null;
        });
    }

    /**
     * The key rules the lists rest on: up and down move the focus to the next item that takes
     * it, over plain text; at the list's end the key is left for the screen (-1); select goes to
     * the focused widget alone (an item reports it activated, -3, and the box is left alone).
     */
    @Test
    public void focusSkipsPlainTextAndStopsAtTheEnds() throws Exception {
        run(() -> {
            ScrollPane view = CharStrings.createScrollPane(false, true);
            ScrollStack list = (ScrollStack) view.getContent();
            TextBlock2 top = SelectionPage.addItem(list, "top");
            SelectionPage.addLabel(list, "plain", StyleFactory.getPlainStyle(false));
            CheckBox box = SelectionPage.createCheckBox(list, "box");
            list.selectChild(top);
            assertEquals(-1, key(view, 1));
            assertSame(top, view.getFocusable());
            assertEquals(-3, key(view, 7));
            assertTrue(!box.checked);
            assertEquals(-2, key(view, 2));
            assertSame(box, view.getFocusable());
            assertEquals(-1, key(view, 2));
            assertSame(box, view.getFocusable());
            assertEquals(-2, key(view, 1));
            assertSame(top, view.getFocusable());
            return null;
        });
    }

    /**
     * A long text in a panel wraps into lines no wider than the panel, keeping every word; a
     * block made to truncate keeps one line, cut with "..." to the panel's width.
     */
    @Test
    public void textWrapsAndTruncates() throws Exception {
        run(() -> {
            String text = "the quick brown fox jumps over the lazy dog near the river bank again";
            ScrollPane view = CharStrings.createScrollPane(false, true);
            ScrollStack list = (ScrollStack) view.getContent();
            TextBlock wrapped = SelectionPage.addLabel(list, text,
                    StyleFactory.getPlainStyle(false));
            TextBlock cut = SelectionPage.addTextRow(list, "truncated " + text, 0,
                    StyleFactory.getPlainStyle(false), true);
            EmulatorHarness.Shot shot = paint(view);
            int right = list.getViewportWidth();
            StringBuffer words = new StringBuffer();
            int lines = 0;
            for (EmulatorHarness.Text t : shot.texts) {
                assertTrue(t + " within " + right, t.x + t.width <= view.x + right + 8);
                if (!t.text.startsWith("truncated")) {
                    words.append(lines++ > 0 ? " " : "").append(t.text);
                }
            }
            assertTrue(lines > 2);
            assertEquals(text, words.toString());
            assertEquals(lines * wrapped.lineHeight, wrapped.height);
            assertEquals(1, cut.lines.length);
            assertTrue(cut.lines[0].endsWith("..."));
            assertTrue(cut.lines[0].length() < text.length());
            assertNotNull(shot.find(cut.lines[0]));
            return null;
        });
    }

    /** The wrapping rules the text widgets rest on. */
    @Test
    public void wrapBreaksAtSpacesAndNewlinesAndSplitsLongWords() throws Exception {
        run(() -> {
            Renderer2 font = StyleFactory.getPlainStyle(false);
            int w = font.stringWidth("aaaa bbbb");
            assertEquals("[aaaa bbbb, cccc]",
                    Arrays.toString(TextWrapper.wrapToLines(w, 9, font,
                            "aaaa bbbb cccc", 0, true)));
            assertEquals("[aa, bb]", Arrays.toString(
                    TextWrapper.wrapToLines(w, 9, font, "aa\nbb", 0, true)));
            String[] split = TextWrapper.wrapToLines(w, 9, font, "abcdefghijklmnopqrstuvwxyz",
                    0, true);
            assertTrue(split.length > 1);
            assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", split));
            assertEquals(2, TextWrapper.wrapToLines(w, 2, font, "aaaa bbbb cccc dddd eeee", 0,
                    true).length);
            return null;
        });
    }

    /**
     * Tabs: the strip shows every tab's label and the chosen tab's page; the right key moves to
     * the next tab's page, and a tap on a label goes back to its page.
     */
    @Test
    public void tabsSwitchWithKeysAndTaps() throws Exception {
        run(() -> {
            Renderer2 font = StyleFactory.getBoldStyle(false);
            ItemListBox tabs = new ItemListBox(CharStrings.listX, CharStrings.listY,
                    CharStrings.getScreenWidth(), CharStrings.getContentHeight(false), font, false);
            Vector<PaintContext> items = new Vector<PaintContext>();
            String[] names = {"walk", "bus", "train"};
            for (String name : names) {
                ScrollStack page = CharStrings.createScrollStack(tabs);
                SelectionPage.addItem(page, name + " page");
                items.addElement(new PaintContext(page, name, font));
            }
            tabs.setItems(items);
            tabs.setSelectedIndex(0);
            EmulatorHarness.Shot shot = paint(tabs);
            for (String name : names) {
                assertNotNull(name, shot.find(name));
            }
            assertNotNull(shot.find("walk page"));
            assertNull(shot.find("bus page"));

            assertEquals(-2, key(tabs, 4));
            assertEquals(1, tabs.selectedIndex);
            shot = paint(tabs);
            assertNotNull(shot.find("bus page"));
            assertNull(shot.find("walk page"));

            EmulatorHarness.Text walk = shot.find("walk");
            assertEquals(-2, tap(tabs, walk.x + 1, walk.y + 1));
            assertEquals(0, tabs.selectedIndex);
            assertNotNull(paint(tabs).find("walk page"));
            return null;
        });
    }

    /**
     * A check box and a radio group in a list: select (7) on the focused check box ticks it and
     * again unticks it, leaving the other box alone; a tap on a radio button checks it and unchecks
     * the group's other one; the painted boxes follow.
     */
    @Test
    public void checkBoxesAndRadioButtonsChangeState() throws Exception {
        run(() -> {
            ScrollPane view = CharStrings.createScrollPane(false, true);
            ScrollStack list = (ScrollStack) view.getContent();
            CheckBox first = SelectionPage.createCheckBox(list, "first box");
            CheckBox second = SelectionPage.createCheckBox(list, "second box");
            KeyBinder group = new KeyBinder(false);
            Renderer2 style = StyleFactory.getPlainStyle(true);
            CollapsibleSection red = SelectionPage.addCollapsible(list, "red", group, style);
            CollapsibleSection blue = SelectionPage.addCollapsible(list, "blue", group, style);
            list.selectChild(first);
            BufferedImage before = paint(view).image;

            assertEquals(-2, key(view, 7));
            assertTrue(first.checked);
            assertTrue(!second.checked);
            EmulatorHarness.Shot shot = paint(view);
            assertTrue(differs(before, shot.image, shot.find("first box")));
            assertEquals(-2, key(view, 2));
            assertSame(second, view.getFocusable());
            key(view, 7);
            key(view, 7);
            assertTrue(first.checked && !second.checked);

            assertEquals(-1, group.getSelectedIndex());
            EmulatorHarness.Text blueText = shot.find("blue");
            assertEquals(-2, tap(view, blueText.x - 6, blueText.y + blueText.height / 2));
            assertEquals(1, group.getSelectedIndex());
            assertSame(blue, view.getFocusable());
            before = shot.image;
            shot = paint(view);
            assertTrue(differs(before, shot.image, shot.find("blue")));
            assertEquals(-2, key(view, 1));
            assertSame(red, view.getFocusable());
            assertEquals(-2, key(view, 7));
            assertEquals(0, group.getSelectedIndex());
            assertTrue(differs(shot.image, paint(view).image, shot.find("blue")));
            return null;
        });
    }

    /** Whether the pixels left of the label (where its box is drawn) differ between the images. */
    private static boolean differs(BufferedImage a, BufferedImage b,
            EmulatorHarness.Text label) {
        for (int x = Math.max(0, label.x - 20); x < label.x; x++) {
            for (int y = label.y; y < label.y + label.height; y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
