package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One name for two things.
 *
 * <p>The shared instance (getInstance, and the same object under get, getCurrent, current and
 * instance) is the UI resource set every screen reaches as Screen.resources or
 * ScreenController.metrics: the screen metrics, the glyph font, the panel and bubble factories
 * and the drawing helpers for map markers, the status line and the spinner. Metrics are fixed
 * when the class loads, so they are static and can be read through the class or the instance.
 * The built-in glyphs are the private-use characters; their images are not shipped, so they
 * keep their place in the text but draw blank. Server icons come from the IconCache units and
 * draw as received.
 *
 * <p>An instance made with a constructor is a page of search results: the places, the paging
 * counters, the texts of the reply and the cursor state the map and list views move (state is
 * the byte read by readByte, selectedIndex the offset). Pages are stored with write and read back
 * with read.
 */
public class CharStrings implements ByteCursor, GlyphRenderer {

    // ---------------------------------------------------------------- metrics

    private static final int screenWidth;
    private static final int screenHeight;

    static {
        // A canvas that is never shown tells the size of the main canvas, which is full-screen
        // unless the phone's own commands are used.
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        probe.setFullScreenMode(!LocationReporter.useNativeCommands);
        screenWidth = probe.getWidth();
        screenHeight = probe.getHeight();
    }

    /** The shorter side is at least 320 pixels; server icons are then asked in three sizes. */
    public static final boolean largeScreen = Math.min(screenWidth, screenHeight) >= 320;
    public static final boolean largeIcons = largeScreen;

    /** Side of a built-in glyph: the height of the default font. */
    private static final int glyphSize = Font.getDefaultFont().getHeight();

    /** Side of a glyph key (soft keys and map buttons). */
    private static final int keySize = glyphSize + (largeScreen ? 16 : 8);

    /** Height of a title or tab row. */
    public static final int titleHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight() + 4;
    public static final int headerHeight = titleHeight;

    /** Horizontal margin kept free at each side of a centred board. */
    public static final int sideMargin = 4;

    /** Origin of the full-screen panels. */
    public static final int LEFT = 0;
    public static final int TOP = 0;
    public static final int listX = LEFT;
    public static final int listY = TOP;
    public static final int originX = LEFT;
    public static final int originY = TOP;

    public static final int width = screenWidth;
    public static final int height = screenHeight;

    /** Gap between the screen edge and the keys drawn along it. */
    public static final int margin = 2;
    public static final int bottomMargin = margin;

    /** Height taken by the row of soft keys the program draws itself. */
    public static final int gapHeight = keySize + 2 * margin;

    /** Map chrome: the title row above the map and the margin under the bottom keys. */
    public static final int topOffset = titleHeight;
    public static final int bottomInset = margin;

    /** Entries kept in the saved-items list. */
    public static final int listCapacity = 100;

    // ---------------------------------------------------------------- shared resources

    private static CharStrings instance;

    /** Icons received from the server, drawn as glyphs from U+EC00 on. */
    public static IconCache units;

    /** The glyph font: the built-in glyphs first, then the server icons. */
    public static GlyphRenderer glyphRenderer;
    public static GlyphRenderer keyGlyphs;
    public static GlyphRenderer textGlyphs;
    public static GlyphRenderer glyphs;
    public static GlyphRenderer palette;
    public static GlyphRenderer border;
    public static GlyphRenderer textFont;
    public static GlyphRenderer linkEnabled;
    public static GlyphRenderer labelStyle;
    public static GlyphRenderer defaultStyle;
    public static GlyphRenderer textStyle;
    public static GlyphRenderer bodyStyle;
    public static GlyphRenderer linkStyle;
    public static GlyphRenderer lineFont;
    public static GlyphRenderer buttonStyle;
    public static GlyphRenderer triggerStyle;

    /**
     * The icon tables: icon index or type key to the glyph of its icon, looked up in the icons
     * received from the server (get). Both are the shared instance.
     */
    public static CharStrings iconChars;
    public static CharStrings typeTable;

    /** Frames of the heading arrow around the own position; empty when the image is missing. */
    public static ImageBuffer[] arrowImages;

    /** Plain text with glyphs. */
    public static VectorPath font;

    /** Formats the times shown in transit steps. */
    public static final TimeUtil clock = new TimeUtil();

    /** Key of the route to reopen when the program comes back; null when there is none. */
    public static String savedRoute;

    // Street View session: the last panorama shown and the view angle, kept for a later visit.
    private static boolean locked;
    private static String panoramaKey;
    private static GeoPoint panoramaLocation;
    private static String panoramaLabel;
    private static int panoramaAngle;

    private CharStrings() {
        units = new IconCache(MAX_ICONS);
        glyphRenderer = new VectorPath(this, units);
        keyGlyphs = glyphRenderer;
        textGlyphs = glyphRenderer;
        glyphs = glyphRenderer;
        palette = glyphRenderer;
        border = glyphRenderer;
        textFont = glyphRenderer;
        linkEnabled = glyphRenderer;
        labelStyle = glyphRenderer;
        defaultStyle = glyphRenderer;
        textStyle = glyphRenderer;
        bodyStyle = glyphRenderer;
        linkStyle = glyphRenderer;
        lineFont = glyphRenderer;
        buttonStyle = glyphRenderer;
        triggerStyle = glyphRenderer;
        font = new VectorPath(StyleFactory.getPlainStyle(false), glyphRenderer);
        iconChars = this;
        typeTable = this;
    }

    private static final int MAX_ICONS = 50;

    /**
     * The shared resource set, made on first use.
     */
    public static synchronized CharStrings getInstance() {
        if (instance == null) {
            instance = new CharStrings();
        }
        return instance;
    }

    public static GlyphRenderer renderer() {
        return glyphRenderer;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getTitleBarHeight() { return titleHeight; }

    public static int getHeight() {
        return screenHeight;
    }

    /**
     * Height left for a screen's panel: the screen less the soft key row when the program draws
     * it, and less the title row unless full is set.
     */
    public static int getContentHeight(boolean full) {
        int h = screenHeight;
        if (!full) {
            h -= titleHeight;
        }
        if (LocationReporter.usesSoftKeys()) {
            h -= gapHeight;
        }
        return h;
    }

    /** Height of the tab row of a tabbed panel. */
    public static int getTabHeight(boolean full) {
        return full ? titleHeight + 2 * margin : titleHeight;
    }

    /** Width of the text in a map bubble: four fifths of the screen less the frame. */
    public static int getBubbleTextWidth() {
        return screenWidth * 4 / 5 - OutlinedPanel.leftInset - OutlinedPanel.rightInset;
    }

    /** Tallest a map bubble may grow: a third of the screen. */
    public static int getBubbleMaxHeight() {
        return screenHeight / 3;
    }

    public static int getKeyWidth() {
        return keySize;
    }

    public static int getKeyHeight() {
        return keySize;
    }

    /** Offset of a key's glyph from the key's corner, so the glyph sits centred. */
    public static int getLabelX() {
        return (keySize - glyphSize) / 2;
    }

    public static int getLabelY() {
        return (keySize - glyphSize) / 2;
    }

    /** Size of the crosshair glyph drawn at the centre of the map. */
    public static int markerWidth() {
        return glyphSize;
    }

    public static int markerHeight() {
        return glyphSize;
    }

    /**
     * Offset from the screen centre to the point the crosshair marks: its top, half a glyph up.
     */
    public static int getOffsetX() {
        return 0;
    }

    public static int getOffsetY() {
        return -glyphSize / 2;
    }

    public static boolean isTouch() {
        return LocationReporter.hasTouch();
    }

    /**
     * Size of a map icon of the given kind: kind 0 is the small dot, 1 and 2 the larger icon
     * sizes asked of the server, any other kind the usual marker.
     */
    public static int getWidth(int kind) {
        switch (kind) {
        case 0:
            return glyphSize;
        case 1:
            return glyphSize * 3 / 2;
        case 2:
            return glyphSize * 2;
        default:
            return glyphSize + 4;
        }
    }

    public static int getIconHeight(int kind) {
        return kind == 0 || kind == 1 || kind == 2 ? getWidth(kind) : getWidth(kind) + glyphSize / 2;
    }

    /** Size of the loading spinner. */
    public static int getIconSpan() {
        return glyphSize * 2;
    }

    // ---------------------------------------------------------------- panels

    /**
     * A panel as wide as the screen holding an empty ScrollStack, getContentHeight(full) high.
     * fill keeps that height; otherwise the panel shrinks to its content.
     */
    public static ScrollPane createScrollPane(boolean full, boolean fill) {
        ScrollPane pane = new ScrollPane(LEFT, TOP, getScreenWidth(), getContentHeight(full), fill);
        pane.setChild(createScrollStack(pane));
        return pane;
    }

    /**
     * A panel over the map; with buttons set it leaves room for the row of touch buttons below.
     */
    public static ScrollPane createLayer(boolean full, boolean fill, boolean buttons) {
        ScrollPane pane = createScrollPane(full, fill);
        if (buttons) {
            pane.setHeight(pane.height - getKeyHeight() - bottomMargin);
            pane.setChild(createScrollStack(pane));
        }
        return pane;
    }

    /**
     * An empty ScrollStack that fills the inside of the panel. It is not added to the panel.
     */
    public static ScrollStack createScrollStack(OutlinedPanel panel) {
        return new ScrollStack(0, 0, panel.getInnerWidth(), panel.computeHeight(), false);
    }

    /**
     * A bubble holding the content, as wide as the content and at most getBubbleMaxHeight() high.
     */
    public static ScrollPane createScrollPane(Widget content) {
        int frame = OutlinedPanel.leftInset + OutlinedPanel.rightInset;
        ScrollPane pane = new ScrollPane(0, 0, Math.min(content.width + frame, getScreenWidth()),
                Math.min(content.height + frame, getBubbleMaxHeight()), false);
        pane.setChild(content);
        return pane;
    }

    /**
     * A bubble of paragraphs, paragraph i in style i (the last style for the rest), with its
     * arrow pointing at x, y. Empty paragraphs are left out.
     */
    public static ScrollPane createTextPane(String[] texts, Renderer2[] styles, int x, int y) {
        LinearLayout column = new LinearLayout(false);
        for (int i = 0; i < texts.length; i++) {
            if (!StringUtil.isEmpty(texts[i])) {
                Renderer2 style = styles[Math.min(i, styles.length - 1)];
                column.add(new TextBlock(0, 0, getBubbleTextWidth(), style, texts[i]));
            }
        }
        ScrollPane pane = createScrollPane(column);
        pane.setMarker(x, y);
        return pane;
    }

    /**
     * A bubble of title lines, without an arrow, placed at the given height.
     */
    public static ScrollPane layoutTitle(String[] texts, Renderer2[] styles, int top) {
        ScrollPane pane = createTextPane(texts, styles, -1, -1);
        pane.setPosition(0, top);
        return pane;
    }

    /**
     * A bubble of the menu lines in their styles. The selected line may take two lines, the
     * others are cut to one; -1 selects none.
     */
    public static ScrollPane createMenu(ChildList lines, int selection) {
        LinearLayout column = new LinearLayout(false);
        for (int i = 0; i < lines.count(); i++) {
            String text = lines.getLabel(i);
            if (!StringUtil.isEmpty(text)) {
                column.add(new TextBlock(0, 0, getBubbleTextWidth(), i == selection ? 2 : 1,
                        lines.getStyle(i), text));
            }
        }
        return createScrollPane(column);
    }

    /**
     * Position of the widget among the interactive children of the group, as
     * SelectionPage.getNthSelectable counts them; -1 when it is not one of them.
     */
    public static int indexOf(ComponentGroup group, Widget widget) {
        int found = 0;
        for (int i = 0; i < group.childCount(); i++) {
            Widget child = group.getChild(i);
            if (child == widget) {
                return child.isInteractive() ? found : -1;
            }
            if (child.isInteractive()) {
                found++;
            }
        }
        return -1;
    }

    /**
     * Whether the tabs of the box are wider than the box, so its tab row scrolls.
     */
    public static boolean isScrollable(ItemListBox box) {
        Vector tabs = box.getItems();
        int total = 0;
        for (int i = 0; i < tabs.size(); i++) {
            total += ((PaintContext) tabs.elementAt(i)).getTextWidth() + OutlinedPanel.lastColorIndex * 2 + 4 + 4;
        }
        return total - 4 >= box.width;
    }

    /**
     * The glyph of the server icon with the key, as a Character; the missing-icon glyph when the
     * icon has not arrived.
     */
    public Object get(long key) {
        return new Character(units.getCharFor(key));
    }

    /**
     * Whether the heading arrow is there; its image is loaded on the first call.
     */
    public static synchronized boolean hasArrowImages() {
        if (arrowImages == null) {
            try {
                arrowImages = new ImageBuffer[] {
                    LocationReporter.getInstance().getSettings().loadImage(getResourceName("location_arrow"))
                };
            } catch (IOException e) {
                arrowImages = new ImageBuffer[0];
            }
        }
        return arrowImages.length > 0;
    }

    // ---------------------------------------------------------------- glyph strings

    /**
     * The glyph c as text: the glyph marker U+0001 followed by c.
     */
    public static String fromChar(char c) {
        return new StringBuffer(2).append('\u0001').append(c).toString();
    }

    /**
     * The glyph held in an icon table entry (a Character) as text; an empty string when there is
     * no entry.
     */
    public static String textOf(Object entry) {
        return entry instanceof Character ? fromChar(((Character) entry).charValue()) : "";
    }

    /**
     * The text with every character the glyph font has turned into that glyph.
     */
    public static String text(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (glyphRenderer.isSupported(c)) {
                out.append('\u0001');
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * The crosshair glyph for the map: the light one over satellite imagery, else the dark one.
     */
    public static char cursorChar(Renderer map) {
        return map.isDark() ? '\ued1b' : '\ued1a';
    }

    /**
     * The path of a packaged image.
     */
    public static String getResourceName(String name) {
        return "/" + name + ".png";
    }

    // ---------------------------------------------------------------- built-in glyph font

    public String getFontName() {
        return "glyphs";
    }

    /** The private-use characters except the block the server icons use. */
    public boolean isSupported(char c) {
        return c >= '\ue000' && c <= '\uf8ff' && (c < '\uec00' || c > '\uecff');
    }

    public int getCharWidth(char c) {
        return isSupported(c) ? glyphSize : 0;
    }

    public int getCharHeight(char c) {
        return isSupported(c) ? glyphSize : 0;
    }

    /** The glyph images are not shipped: a glyph keeps its place and draws blank. */
    public boolean drawGlyph(char c, PaintContext g, int x, int y) {
        return isSupported(c);
    }

    // ---------------------------------------------------------------- drawing

    /**
     * Draws glyph c centred on x, y.
     */
    public static void drawChar(PaintContext g, int x, int y, char c) {
        glyphRenderer.drawGlyph(c, g, x - glyphRenderer.getCharWidth(c) / 2, y - glyphRenderer.getCharHeight(c) / 2);
    }

    /** Draws the crosshair centred on x, y. */
    public static void drawAt(PaintContext g, int x, int y) {
        drawChar(g, x, y, '\ued1a');
    }

    /**
     * Draws a map marker of the kind. Its tip is at x, y and its body above and to the left of
     * it, as the hit tests expect. The index of the item is not shown.
     */
    public static void drawSlot(PaintContext g, int kind, int x, int y, int index) {
        int w = getWidth(kind);
        int h = getIconHeight(kind);
        if (kind == 0) {
            // The small dot fills its box.
            g.setColor(0xFF4D4D4D);
            g.fillArc(x - w, y - h, w, h, 0, 360);
            g.setColor(0xFFFFFFFF);
            g.drawArc(x - w, y - h, w - 1, h - 1, 0, 360);
            return;
        }
        int body = h - h / 4;
        int left = x - w;
        int top = y - h;
        // Kind 3 marks a route, 4 and 5 the start and the end of one.
        g.setColor(kind == 3 ? 0xFF2A6ED8 : kind == 4 ? 0xFF3C9A2E : 0xFFD6402E);
        g.fillRoundRect(left, top, w, body, 6, 6);
        g.fillTriangle(x - w / 3, top + body - 1, x - 1, top + body / 2, x, y);
        g.setColor(0xFF5C1A12);
        g.drawRoundRect(left, top, w - 1, body - 1, 6, 6);
    }

    /**
     * Draws the marker of the slot in the box whose top left corner is x, y, brighter for an
     * icon item.
     */
    public static void drawIcon(boolean iconItem, int slot, PaintContext g, int x, int y) {
        int w = getWidth(slot);
        int h = getIconHeight(slot);
        g.setColor(iconItem ? 0xFFFFFFFF : 0xFFBDBDBD);
        g.fillRect(x, y, w, h);
        drawSlot(g, slot, x + w, y + h, 0);
    }

    /**
     * Draws the shadow under a marker of the kind whose tip is at x, y.
     */
    public static void drawIconBase(PaintContext g, int kind, int x, int y) {
        int w = getWidth(kind);
        int h = Math.max(2, getIconHeight(kind) / 4);
        g.setColor(0xFF8C8C8C);
        g.fillArc(x - w + w / 4, y - h / 2, w, h, 0, 360);
    }

    /**
     * Draws the text of a marker to the right of its point, on a white label.
     */
    public static void drawText(PaintContext g, String text, int x, int y) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        Renderer2 style = StyleFactory.getSmallStyle();
        int[] size = new int[2];
        TextWrapper.drawText(null, style, text, 0, 0, size, glyphRenderer);
        int top = y - size[1];
        g.setColor(0xFFFFFFFF);
        g.fillRect(x + 2, top, size[0] + 4, size[1]);
        g.setColor(0xFF737373);
        g.drawRect(x + 2, top, size[0] + 4, size[1]);
        g.setColor(0xFF000000);
        TextWrapper.drawText(g, style, text, x + 4, top, null, glyphRenderer);
    }

    /**
     * Draws the accuracy disc whose box has its top left corner at the point. The phone draws
     * colours without their alpha, so a see-through fill (alpha neither 0 nor 0xFF) is laid on as
     * an image with alpha, made only for the part of the box inside the clip.
     */
    public static void drawAccuracyDisc(PaintContext g, ScreenPoint point, int w, int h, int fill, int stroke) {
        int alpha = fill >>> 24;
        if (alpha == 0 || alpha == 0xFF) {
            g.setColor(fill);
            g.fillArc(point.x, point.y, w, h, 0, 360);
        } else {
            int left = Math.max(point.x, g.getClipX());
            int top = Math.max(point.y, g.getClipY());
            int right = Math.min(point.x + w, g.getClipX() + g.getClipWidth());
            int bottom = Math.min(point.y + h, g.getClipY() + g.getClipHeight());
            if (left < right && top < bottom) {
                int[] pixels = new int[(right - left) * (bottom - top)];
                double rx = w / 2.0;
                double ry = h / 2.0;
                for (int y = top, i = 0; y < bottom; y++) {
                    double dy = (y + 0.5 - point.y - ry) / ry;
                    for (int x = left; x < right; x++, i++) {
                        double dx = (x + 0.5 - point.x - rx) / rx;
                        if (dx * dx + dy * dy <= 1.0) {
                            pixels[i] = fill;
                        }
                    }
                }
                g.drawImage(LocationReporter.getInstance().getSettings().createImage(pixels,
                        right - left, bottom - top, true), left, top);
            }
        }
        g.setColor(stroke);
        g.drawArc(point.x, point.y, w, h, 0, 360);
    }

    /**
     * Draws an arrow centred on x, y pointing towards heading (degrees clockwise from up), white
     * with a dark outline, or yellow when highlighted.
     */
    public static void drawArrow(PaintContext g, int x, int y, int heading, boolean highlighted) {
        int r = glyphSize;
        int tipX = x + Renderer.sin(heading) * r / 256;
        int tipY = y - Renderer.cos(heading) * r / 256;
        int leftX = x + Renderer.sin(heading + 140) * r / 256;
        int leftY = y - Renderer.cos(heading + 140) * r / 256;
        int rightX = x + Renderer.sin(heading - 140) * r / 256;
        int rightY = y - Renderer.cos(heading - 140) * r / 256;
        g.setColor(highlighted ? 0xFFFFF581 : 0xFFFFFFFF);
        g.fillTriangle(tipX, tipY, leftX, leftY, x, y);
        g.fillTriangle(tipX, tipY, rightX, rightY, x, y);
        g.setColor(0xFF2A4568);
        g.drawLine(tipX, tipY, leftX, leftY);
        g.drawLine(leftX, leftY, x, y);
        g.drawLine(x, y, rightX, rightY);
        g.drawLine(rightX, rightY, tipX, tipY);
    }

    private static final int[] SPIN_X = {0, 7, 10, 7, 0, -7, -10, -7};
    private static final int[] SPIN_Y = {-10, -7, 0, 7, 10, 7, 0, -7};

    /**
     * Draws the loading spinner in the box of getIconSpan() whose top left corner is x, y: eight
     * dots, the dark one moving on every tenth of a second.
     */
    public static void drawIcon(PaintContext g, int x, int y) {
        int radius = getIconSpan() / 2;
        int dot = Math.max(2, radius / 3);
        int lit = (int) (System.currentTimeMillis() / 100 % 8);
        for (int i = 0; i < 8; i++) {
            g.setColor(i == lit ? 0xFF2A4568 : 0xFFBDBDBD);
            int cx = x + radius + SPIN_X[i] * (radius - dot / 2) / 10;
            int cy = y + radius + SPIN_Y[i] * (radius - dot / 2) / 10;
            g.fillArc(cx - dot / 2, cy - dot / 2, dot, dot, 0, 360);
        }
    }

    /**
     * Draws the focus of a selected list entry over its whole box: a pale face with a yellow
     * edge, in the entry's colours.
     */
    public static void drawFrame(PaintContext g, int x, int y, TextBlock2 entry) {
        g.setColor(entry.focusStyle);
        g.fillRoundRect(x, y, entry.width, entry.height, 6, 6);
        g.setColor(entry.focusColor);
        g.drawRoundRect(x, y, entry.width - 1, entry.height - 1, 6, 6);
    }

    /**
     * Draws the focus of a selectable item over its whole box.
     */
    public static void paintFocus(PaintContext g, int x, int y, SelectableItem item) {
        g.setColor(0xFFFFF9DD);
        g.fillRoundRect(x, y, item.width, item.height, 6, 6);
        g.setColor(0xFFFFF581);
        g.drawRoundRect(x, y, item.width - 1, item.height - 1, 6, 6);
    }

    /**
     * Draws a ring of two lines inside the box: the outer one in outer, the inner one in inner.
     */
    public static void drawFocusRing(PaintContext g, int outer, int inner, int x, int y, int w, int h) {
        g.setColor(outer);
        g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
        g.setColor(inner);
        g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
    }

    /**
     * Paints a framed panel from its colour tables. The face is three bands from top to bottom,
     * band i being fill[i][0] at the left edge, fill[i][1] across and fill[i][2] at the right edge.
     * Under the top edge run the two shade lines of each band's shade[i]. The frame is three
     * rings from the outside in; ring i has border[i][0] on top, border[i][1] at the sides and
     * border[i][2] at the bottom, and edge[i] on its four corners. line[0..2] are the colours of
     * the line that closes the face above the bottom rings.
     */
    public static void drawFrameTiles(PaintContext g, int x, int y, int w, int h, int[][] fill, int[] edge,
            int[][] shade, int[][] border, int[] line) {
        int rings = border.length;
        int top = y + rings;
        int faceHeight = h - 2 * rings;
        for (int band = 0; band < fill.length; band++) {
            int bandTop = top + faceHeight * band / fill.length;
            int bandHeight = top + faceHeight * (band + 1) / fill.length - bandTop;
            g.setColor(fill[band][0]);
            g.fillRect(x + rings, bandTop, 1, bandHeight);
            g.setColor(fill[band][1]);
            g.fillRect(x + rings + 1, bandTop, w - 2 * rings - 2, bandHeight);
            g.setColor(fill[band][2]);
            g.fillRect(x + w - rings - 1, bandTop, 1, bandHeight);
        }
        for (int i = 0; i < shade.length; i++) {
            for (int j = 0; j < shade[i].length; j++) {
                g.setColor(shade[i][j]);
                g.drawLine(x + rings, top + i * shade[i].length + j, x + w - rings - 1, top + i * shade[i].length + j);
            }
        }
        for (int i = 0; i < line.length; i++) {
            g.setColor(line[i]);
            g.drawLine(x + rings + i, y + h - rings - 1, x + w - rings - 1 - i, y + h - rings - 1);
        }
        for (int i = 0; i < rings; i++) {
            int right = x + w - 1 - i;
            int bottom = y + h - 1 - i;
            g.setColor(border[i][0]);
            g.drawLine(x + i, y + i, right, y + i);
            g.setColor(border[i][1]);
            g.drawLine(x + i, y + i, x + i, bottom);
            g.drawLine(right, y + i, right, bottom);
            g.setColor(border[i][2]);
            g.drawLine(x + i, bottom, right, bottom);
            g.setColor(edge[i]);
            g.fillRect(x + i, y + i, 1, 1);
            g.fillRect(right, y + i, 1, 1);
            g.fillRect(x + i, bottom, 1, 1);
            g.fillRect(right, bottom, 1, 1);
        }
    }

    /**
     * Draws the Street View position at the centre x, y: a wedge looking towards heading
     * (degrees clockwise from north) over a dot.
     */
    public static void drawFrame(PaintContext g, int x, int y, int heading) {
        int r = glyphSize;
        g.setColor(0xFF6BAFFF);
        // fillArc counts degrees counter-clockwise from three o'clock.
        g.fillArc(x - r, y - r, 2 * r, 2 * r, 90 - heading - 30, 60);
        g.setColor(0xFF2A4568);
        g.fillArc(x - r / 3, y - r / 3, 2 * (r / 3), 2 * (r / 3), 0, 360);
    }

    /**
     * Draws the status line over the bottom of the screen, above the soft keys. withLocation
     * adds the current position on a line of its own.
     */
    public static void openUrl(PaintContext g, String text, boolean withLocation) {
        GeoPoint location = withLocation ? getClientId() : null;
        if (location != null) {
            text = text + "\n" + location.toString();
        }
        Renderer2 style = StyleFactory.getPlainStyle(false);
        String[] lines = TextWrapper.wrapLines(style, text, screenWidth - 12, 3, glyphRenderer,
                true);
        int boxHeight = lines.length * style.getFontHeight() + 6;
        int top = screenHeight - boxHeight - (LocationReporter.usesSoftKeys() ? gapHeight : margin);
        g.setColor(0xFFFFFFCC);
        g.fillRect(2, top, screenWidth - 4, boxHeight);
        g.setColor(0xFF737373);
        g.drawRect(2, top, screenWidth - 5, boxHeight - 1);
        g.setColor(0xFF000000);
        TextWrapper.drawLines(g, style, lines, 6, top + 3, glyphRenderer);
    }

    // ---------------------------------------------------------------- device and session

    public static int toKilobytes(long bytes) {
        return (int) (bytes / 1024);
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /** Name of the program, from the application descriptor. */
    public static String getAppTitle() {
        return LocationReporter.getInstance().getAppProperty("MIDlet-Name");
    }

    /** Whether a location provider is there, so the help shows the location entry. */
    public static boolean needsDialog() {
        LocationReporter position = Reporters.first();
        return position != null && position.hasProvider();
    }

    /** The name of the location provider in use. */
    public static String getDialogText() {
        LocationReporter position = Reporters.first();
        return position != null ? position.getProviderName() : "none";
    }

    /** The current position of the phone's location reporter, or null without a fix. */
    public static GeoPoint getClientId() {
        LocationReporter position = Reporters.first();
        return position != null ? position.getLocation() : null;
    }

    /** The speed of the phone's location reporter's fix, or -1 without one. */
    public static int getSpeed() {
        LocationReporter position = Reporters.first();
        return position != null ? position.getSpeed() : -1;
    }

    public static void setLocked(boolean lock) {
        locked = lock;
    }

    /** Forgets the Street View session. */
    public static void reset() {
        panoramaKey = null;
        panoramaLocation = null;
        panoramaLabel = null;
        panoramaAngle = 0;
    }

    public static void saveLocation(String key, GeoPoint location, String label) {
        panoramaKey = key;
        panoramaLocation = location;
        panoramaLabel = label;
    }

    public static void setLastAngle(int angle) {
        panoramaAngle = angle;
    }

    // ---------------------------------------------------------------- the page

    /** The places of the page, in the order the server gave them. */
    private Codec[] places;

    /** Where the search was made; passed on with the requests for the next pages. */
    public Renderer resolver;
    /** The map view to restore with the page: what StartupScreen and SearchResultsView keep. */
    public int extra;
    public int value;

    /** The query as sent: search text, or the address of a loaded file. */
    public String url;
    /** What was searched for, without the location part. */
    public String sourceInfo;
    public String title;
    public String label;
    public String subtitle;
    public String summaryText;
    private String link;
    /** Suggested refinements of the query. */
    public String[] items = new String[0];
    private short[] flags = new short[0];
    public SizeSpec[] overlays;
    /** What the search view keeps with a stored page (StoreCodec writes and reads it). */
    public Object searchInfo;

    /** 7 is a page of friends' locations, 2 a search kept across restarts. */
    public int kind;
    public int layoutMode;
    public byte defaultMode;
    public LocationHandler flow;
    public boolean flag;
    private boolean single;
    private boolean more;
    private boolean flowing;
    private boolean compact;
    private Provider provider;
    private boolean expired;
    public boolean debugEnabled;
    private boolean loaded;

    public int startIndex;
    private int pageSize = 10;
    public boolean hasTotal;
    public int totalCount = -1;

    /** The cursor: 0 nothing shown, 1 an item on the map, 2 its details, 3 the list. */
    public byte state;
    public int selectedIndex = -1;
    private int[] order;

    /**
     * A page of the places for the map view extra, value.
     */
    public CharStrings(Codec[] places, Renderer resolver, int extra, int value) {
        this.places = places;
        this.resolver = resolver;
        this.extra = extra;
        this.value = value;
    }

    /**
     * A page of the places found for the query.
     */
    public CharStrings(Codec[] places, Renderer resolver, String query, int kind) {
        this.places = places;
        this.resolver = resolver;
        this.url = query;
        this.kind = kind;
    }

    public int size() {
        return places.length;
    }

    /** Place i, or null outside the page. */
    public PositionSource getBufferAt(int i) {
        return itemAt(i);
    }

    public Codec itemAt(int i) {
        return i >= 0 && i < places.length ? places[i] : null;
    }

    public PositionSource getBuffer() {
        return itemAt(selectedIndex);
    }

    public int getOffset() {
        return selectedIndex;
    }

    /**
     * Selects place i. A place selected with nothing shown is shown on the map; -1 clears the
     * selection and shows nothing.
     */
    public void setOffset(int i) {
        selectedIndex = i;
        if (i >= 0) {
            if (state == 0) {
                state = 1;
            }
        } else {
            state = 0;
        }
    }

    public byte readByte() {
        return state;
    }

    public void writeByte(byte b) {
        state = b;
    }

    /**
     * The place to draw in turn n: from north to south, so nearer markers cover the ones behind
     * them. Places without a location come last.
     */
    public int readBits(int n) {
        if (order == null || order.length != places.length) {
            int[] sorted = new int[places.length];
            for (int i = 0; i < sorted.length; i++) {
                int j = i;
                while (j > 0 && isNorthOf(i, sorted[j - 1])) {
                    sorted[j] = sorted[j - 1];
                    j--;
                }
                sorted[j] = i;
            }
            order = sorted;
        }
        return order[n];
    }

    private boolean isNorthOf(int a, int b) {
        GeoPoint pa = places[a].getLocation();
        GeoPoint pb = places[b].getLocation();
        if (pa == null) {
            return false;
        }
        return pb == null || pa.x > pb.x;
    }

    public String getTitle() {
        return title;
    }

    public String getQuery() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public boolean hasItems() {
        return items.length > 0;
    }

    public boolean hasFlag(short f) {
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == f) {
                return true;
            }
        }
        return false;
    }

    public SizeSpec[] getOverlays() {
        return overlays;
    }

    /** The places are location candidates for the query, one of which is to be chosen. */
    public boolean isSingle() {
        return single;
    }

    /** The query has other readings the user may choose from. */
    public boolean hasMore() {
        return more;
    }

    /** More results of this page are still to come. */
    public boolean isFlowing() {
        return flowing;
    }

    /** The page stands for one area rather than a list of places. */
    public boolean isCompact() {
        return compact;
    }

    public boolean hasProvider() {
        return provider != null;
    }

    /** The server no longer accepts the session the page was asked with. */
    public boolean isExpired() {
        return expired;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Index of the page in the results, counted from 0. */
    public int getPageIndex() {
        return pageSize > 0 ? startIndex / pageSize : 0;
    }

    /** Number of the page as shown, counted from 1. */
    public int getPageNumber() {
        return getPageIndex() + 1;
    }

    /**
     * The page of the same search starting at result offset; it holds no places until its reply
     * fills it.
     */
    public CharStrings subPage(int offset) {
        CharStrings page = new CharStrings(new Codec[0], resolver, extra, value);
        page.url = url;
        page.sourceInfo = sourceInfo;
        page.title = title;
        page.label = label;
        page.kind = kind;
        page.layoutMode = layoutMode;
        page.defaultMode = defaultMode;
        page.pageSize = pageSize;
        page.startIndex = offset;
        page.searchInfo = searchInfo;
        return page;
    }

    public void setLoaded(boolean restored) {
        loaded = restored;
    }

    /** A page read back from the store is shown only if it came back whole, with places. */
    public boolean isValid() {
        return loaded && url != null && places.length > 0;
    }

    /**
     * Writes the page for the store; read gives it back. The map view it belongs to is not kept.
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(kind);
        writeText(out, url);
        writeText(out, sourceInfo);
        writeText(out, title);
        writeText(out, label);
        writeText(out, subtitle);
        writeText(out, summaryText);
        writeText(out, link);
        out.writeInt(extra);
        out.writeInt(value);
        out.writeInt(layoutMode);
        out.writeByte(defaultMode);
        out.writeInt(startIndex);
        out.writeInt(pageSize);
        out.writeBoolean(hasTotal);
        out.writeInt(totalCount);
        out.writeBoolean(single);
        out.writeBoolean(more);
        out.writeBoolean(compact);
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            out.writeUTF(items[i]);
        }
        out.writeInt(flags.length);
        for (int i = 0; i < flags.length; i++) {
            out.writeShort(flags[i]);
        }
        out.writeInt(places.length);
        for (int i = 0; i < places.length; i++) {
            byte[] data = places[i].message.toBytes();
            out.writeInt(data.length);
            out.write(data);
        }
    }

    public static CharStrings read(DataInput in) throws IOException {
        CharStrings page = new CharStrings(null, null, 0, 0);
        page.kind = in.readInt();
        page.url = readText(in);
        page.sourceInfo = readText(in);
        page.title = readText(in);
        page.label = readText(in);
        page.subtitle = readText(in);
        page.summaryText = readText(in);
        page.link = readText(in);
        page.extra = in.readInt();
        page.value = in.readInt();
        page.layoutMode = in.readInt();
        page.defaultMode = in.readByte();
        page.startIndex = in.readInt();
        page.pageSize = in.readInt();
        page.hasTotal = in.readBoolean();
        page.totalCount = in.readInt();
        page.single = in.readBoolean();
        page.more = in.readBoolean();
        page.compact = in.readBoolean();
        page.items = new String[in.readInt()];
        for (int i = 0; i < page.items.length; i++) {
            page.items[i] = in.readUTF();
        }
        page.flags = new short[in.readInt()];
        for (int i = 0; i < page.flags.length; i++) {
            page.flags[i] = in.readShort();
        }
        page.places = new Codec[in.readInt()];
        for (int i = 0; i < page.places.length; i++) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            MessageWriter message = new MessageWriter(Codec.LAYOUT);
            message.parse(data);
            page.places[i] = new Codec(message);
        }
        return page;
    }

    private static void writeText(DataOutput out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readText(DataInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
