package unnamed;

import java.util.Vector;

/**
 * A box of a page, laid out from the computed styles of the page's elements.
 *
 * <p>A block box flows its items in lines: runs of text (WrappedLabel), images and form controls
 * go side by side and wrap at the content width, while a block item (a nested Cell, a table)
 * takes lines of its own. Margins (codes 38 to 41), border widths (43 to 46) and padding (24 to
 * 27) frame the content; a width (52) fixes the content width, and with both side margins auto
 * the box is centred. Borders are drawn in the text colour. A list item draws a bullet in front of
 * its content.
 *
 * <p>An inline box (made with inline set) is an image: it takes the size of its picture, or of
 * its width and height attributes, and shows the picture through an ImageWidget child; until the
 * picture comes it draws a placeholder frame with the alternative text.
 *
 * <p>The box made for a page's body is the page itself (HtmlPage): it holds the page's focusable
 * widgets (focusables), finds one under a tap (focusAt), and decides when to lay out again
 * (requestLayout): at once, or at the next paint for a page standing alone in its scroll stack
 * (detached).
 *
 * <p>Measuring (setIndex) works out, for an offered width, the width the content would take
 * (kept in minWidth) and the narrowest the content can get (kept in minHeight); tables use these
 * to share the width among their columns.
 */
public class Cell extends ComponentGroup {
    /** Colour of an image's placeholder frame. */
    private static final int PLACEHOLDER_COLOR = 0xFFB3B3B3;

    /** The element whose content this box lays out; null for a page not yet built. */
    public HtmlElement body;
    /** Layout items in document order. */
    public final Vector items = new Vector();
    /** Set when a measuring pass has run since the last layout, so the next one must run. */
    public boolean dirty;
    /** False until laid out, and again once something inside asks for a new layout. */
    public boolean layoutValid;
    /** Width of the last layout. */
    public int currentWidth;
    /** Height of the box as laid out, margins included. */
    public int extent;
    /** Corner of the content area inside the box. */
    public int contentX;
    public int contentY;
    /** Width of the box as laid out, margins included. */
    public int contentWidth;
    /** Side margins as laid out. */
    public int leftInset;
    public int rightInset;
    /** Results of the last measuring pass (see setIndex). */
    public int minWidth;
    public int minHeight;
    /** Picture of an image box. */
    public ImageBuffer image;
    /** The page's focusable widgets in document order; set on a page only. */
    public Vector focusables;
    /** Set on a page that stands alone in its scroll stack: it lays out when next painted. */
    public boolean detached;

    private final boolean inline;
    /** True for an image inside a link. */
    private boolean interactive;
    /** One-slot holder an image of fixed size is delivered into. */
    private ImageBuffer[] holder;
    /** On a page while it is built: anchor names waiting for the next widget made. */
    Vector pendingNames;

    /**
     * A box with no content of its own yet: an image when inline is set, otherwise a block
     * (a table, a table row, a page).
     */
    public Cell(HtmlElement body, boolean inline) {
        this.body = body;
        this.inline = inline;
        if (body != null) {
            body.layoutBox = this;
        }
    }

    /**
     * A block box holding body's content. state carries the flow state across boxes: state[0]
     * is set inside a link, state[1] while a following space would be dropped (at the start of a
     * line, or after a space).
     */
    public Cell(HtmlElement body, boolean[] state) {
        this(body, false);
        state[1] = true;
        addContent(body, state);
        trimTrailingSpace();
        state[1] = true;
    }

    public boolean isInteractive() {
        return interactive;
    }

    // ---- building ----

    /** The page this box belongs to. */
    private HtmlPage page() {
        return body.page;
    }

    private void addContent(HtmlElement node, boolean[] state) {
        for (int i = 0; i < node.childCount(); i++) {
            if (node.nodeType(i) == 2) {
                addText(node, node.getChildText(i), false, state);
            } else {
                addElement(node.childAt(i), state);
            }
        }
    }

    private void addElement(HtmlElement element, boolean[] state) {
        Style style = element.style;
        int display = style.getKeyword(XmlParser.DISPLAY);
        if (display == XmlParser.DISPLAY_NONE) {
            return;
        }
        HtmlPage page = page();
        String name = element.getAttribute("id");
        if (name == null && "a".equals(element.tag)) {
            name = element.getAttribute("name");
        }
        if (name != null && page.pendingNames != null) {
            page.pendingNames.addElement(name);
        }
        String key = element.getAttribute("accesskey");
        if (key != null && key.length() > 0) {
            page.accessKeys.put(new Character(key.charAt(0)), element);
        }
        String tag = element.tag;
        if (tag.equals("br")) {
            addText(element.parent, "\n", true, state);
        } else if (tag.equals("img")) {
            Cell box = new Cell(element, true);
            box.interactive = state[0];
            box.requestImage();
            addItem(box);
            state[1] = false;
        } else if (tag.equals("input") || tag.equals("textarea") || tag.equals("button")) {
            if (!"hidden".equals(element.getAttribute("type"))) {
                addItem(new FormInput(element));
                state[1] = false;
            }
        } else if (tag.equals("select")) {
            if (element.hasAttribute("multiple")) {
                // Each option is a line that toggles on its own.
                for (int i = 0; i < element.childCount(); i++) {
                    if (element.nodeType(i) == 1 && "option".equals(element.childAt(i).tag)) {
                        addItem(new FormInput(element.childAt(i)));
                    }
                }
                state[1] = true;
            } else {
                addItem(new FormInput(element));
                state[1] = false;
            }
        } else if (display == XmlParser.DISPLAY_TABLE) {
            addItem(new SpannedTable(element));
            state[1] = true;
        } else if (display != 0 && display != XmlParser.DISPLAY_INLINE) {
            // Every other display but inline makes a block of its own.
            addItem(new Cell(element, state));
        } else {
            boolean inLink = state[0];
            if (element.getAttribute("href") != null) {
                state[0] = true;
            }
            addContent(element, state);
            state[0] = inLink;
        }
    }

    /**
     * Adds text of owner to the flow. Outside preformatted text and line breaks (raw set), each
     * run of white space counts as one space, dropped at the start of a line; a no-break space
     * counts as a plain space that is never dropped. Text next to a label of the same owner and
     * link state joins it.
     */
    private void addText(HtmlElement owner, String text, boolean raw, boolean[] state) {
        StringBuffer buffer = new StringBuffer(text.length());
        if (raw || owner.style.getKeyword(XmlParser.WHITE_SPACE) == XmlParser.WHITE_SPACE_PRE) {
            buffer.append(text);
            if (text.length() > 0) {
                state[1] = text.charAt(text.length() - 1) == '\n';
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\u00a0') {
                    buffer.append(' ');
                    state[1] = false;
                } else if (c <= ' ') {
                    if (!state[1]) {
                        buffer.append(' ');
                        state[1] = true;
                    }
                } else {
                    buffer.append(c);
                    state[1] = false;
                }
            }
        }
        if (buffer.length() == 0) {
            return;
        }
        int last = items.size() - 1;
        if (last >= 0 && items.elementAt(last) instanceof WrappedLabel) {
            WrappedLabel label = (WrappedLabel) items.elementAt(last);
            if (label.owner == owner && label.wrapped == state[0]) {
                label.text = label.text + buffer.toString();
                return;
            }
        }
        addItem(new WrappedLabel(owner, buffer.toString(), state[0]));
    }

    /**
     * Adds a layout item: it becomes a child, takes the anchor names waiting, and joins the
     * page's focusables when it can take focus.
     */
    private void addItem(Widget item) {
        items.addElement(item);
        add(item);
        if (item instanceof FormControl) {
            ((FormControl) item).element.layoutBox = item;
        }
        HtmlPage page = page();
        if (page.pendingNames != null) {
            for (int i = 0; i < page.pendingNames.size(); i++) {
                page.namedElements.put(page.pendingNames.elementAt(i), item);
            }
            page.pendingNames.removeAllElements();
        }
        if (item.isInteractive() && page.focusables != null) {
            page.focusables.addElement(item);
        }
    }

    /** Drops spaces and line breaks that end the content, with labels left empty by that. */
    private void trimTrailingSpace() {
        while (!items.isEmpty() && items.lastElement() instanceof WrappedLabel) {
            WrappedLabel label = (WrappedLabel) items.lastElement();
            String text = label.text;
            int end = text.length();
            while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\n')) {
                end--;
            }
            if (end > 0) {
                label.text = text.substring(0, end);
                return;
            }
            items.removeElementAt(items.size() - 1);
            removeChild(label);
            if (page().focusables != null) {
                page().focusables.removeElement(label);
            }
        }
    }

    /**
     * Asks the page for this image's picture. An image with both width and height attributes
     * keeps its size, so its picture is delivered into a holder and only repainted; any other
     * waits as this box, which lays out again when the picture comes.
     */
    private void requestImage() {
        String source = body.getAttribute("src");
        HtmlPage page = page();
        if (source == null || page.eventSink == null) {
            return;
        }
        Object found;
        if (body.hasAttribute("width") && body.hasAttribute("height")) {
            holder = new ImageBuffer[1];
            found = page.requestAttribute(source, 2, holder);
            if (holder[0] != null) {
                found = holder[0];
            }
        } else {
            found = page.requestAttribute(source, 2, this);
        }
        if (found instanceof ImageBuffer) {
            image = (ImageBuffer) found;
        }
    }

    /**
     * Builds the page's boxes from root (the body element), making this box root's box, and
     * gathers the widgets that take focus into focusables. Style sheets the page links to are
     * asked for once the boxes stand.
     */
    public final void collectFocusables(HtmlElement root, boolean[] state) {
        removeAllChildren();
        items.removeAllElements();
        if (focusables == null) {
            focusables = new Vector();
        }
        body = root;
        layoutValid = false;
        if (root == null) {
            return;
        }
        HtmlPage page = root.page;
        page.namedElements.clear();
        page.accessKeys.clear();
        pendingNames = new Vector();
        addContent(root, state);
        trimTrailingSpace();
        // Names at the very end of the page point at the page.
        for (int i = 0; i < pendingNames.size(); i++) {
            page.namedElements.put(pendingNames.elementAt(i), this);
        }
        pendingNames = null;
        root.layoutBox = this;
        if (page.eventSink != null) {
            HtmlElement top = root;
            while (top.parent != null) {
                top = top.parent;
            }
            requestStyleSheets(page, top);
        }
    }

    /** Asks once for each style sheet that a link element below node names for this medium. */
    private static void requestStyleSheets(HtmlPage page, HtmlElement node) {
        for (int i = 0; i < node.childCount(); i++) {
            if (node.nodeType(i) == 1) {
                HtmlElement child = node.childAt(i);
                String rel = child.getAttribute("rel");
                String href = child.getAttribute("href");
                if ("link".equals(child.tag) && href != null && rel != null
                        && rel.toLowerCase().indexOf("stylesheet") != -1
                        && page.matchesMedia(child.getAttribute("media"))
                        && page.xmlParser.markRequested(page.resolveUrl(href))) {
                    page.requestAttribute(href, 3, page.xmlParser);
                }
                requestStyleSheets(page, child);
            }
        }
    }

    // ---- layout ----

    /**
     * Lays the box out width wide (margins included), unless it already is and nothing changed.
     * With shrink, a block takes only the width its content needs. A listener is always laid out
     * for, and told the resulting extent.
     */
    public void select(int width, LayoutListener listener, boolean shrink) {
        if (!layoutValid || dirty || width != currentWidth || listener != null) {
            layoutValid = true;
            dirty = false;
            currentWidth = width;
            if (inline) {
                layoutImage(width);
            } else {
                layoutBlock(width, shrink);
            }
            if (listener != null) {
                listener.onLayout(extent);
            }
        }
    }

    /** Sets the width the page lays out in; the next layout uses it. */
    public final void setMaxWidth(int width) {
        currentWidth = width;
        layoutValid = false;
    }

    /**
     * Marks this box and the boxes around it for a new layout. The outermost box lays out at
     * once, so whatever holds it learns its new size even while it is out of view, unless it is
     * a detached page, which lays out when next painted, or a page still being built.
     */
    public final void requestLayout() {
        Cell root = this;
        for (Widget widget = this; widget instanceof Cell; widget = widget.parent) {
            root = (Cell) widget;
            root.layoutValid = false;
        }
        if (!root.detached && root.body != null && root.body.layoutBox == root) {
            root.select(root.currentWidth, null, false);
        }
        refreshBounds();
    }

    private int length(int code, int width) {
        Style style = body != null ? body.style : null;
        return style == null ? 0 : style.getLength(code, width);
    }

    /** Margin, border and padding of both sides. */
    private int horizontalFrame(int width) {
        return length(41, width) + length(46, width) + length(27, width)
                + length(39, width) + length(44, width) + length(25, width);
    }

    private void layoutBlock(int width, boolean shrink) {
        Style style = body != null ? body.style : null;
        int marginTop = length(38, width);
        int marginBottom = length(40, width);
        int borderPaddingLeft = length(46, width) + length(27, width);
        int borderPaddingRight = length(44, width) + length(25, width);
        leftInset = length(41, width);
        rightInset = length(39, width);
        int inner;
        if (style != null && style.hasValue(52, true)) {
            inner = style.getLength(52, width);
            if (style.getKeyword(41) == Style.AUTO && style.getKeyword(39) == Style.AUTO) {
                leftInset = rightInset = Math.max(0, (width - inner - borderPaddingLeft - borderPaddingRight) / 2);
            }
        } else {
            inner = width - leftInset - rightInset - borderPaddingLeft - borderPaddingRight;
        }
        if (shrink) {
            inner = Math.min(inner, measureContent(inner)[0]);
        }
        inner = Math.max(inner, 0);
        contentX = leftInset + borderPaddingLeft;
        contentY = marginTop + length(43, width) + length(24, width);
        int height = layoutItems(inner, style != null ? style.getKeyword(XmlParser.TEXT_ALIGN) : 0);
        contentWidth = contentX + inner + borderPaddingRight + rightInset;
        extent = contentY + height + length(26, width) + length(45, width) + marginBottom;
        setSize(contentWidth, extent);
    }

    /** True for an item that takes lines of its own. */
    private static boolean isBlock(Object item) {
        if (item instanceof Cell) {
            return !((Cell) item).inline;
        }
        if (item instanceof FormControl) {
            int display = ((FormControl) item).element.style.getKeyword(XmlParser.DISPLAY);
            return display == XmlParser.DISPLAY_BLOCK || display == XmlParser.DISPLAY_LIST_ITEM;
        }
        return false;
    }

    /** Flows the items in lines inner wide; returns the height they take. */
    private int layoutItems(int inner, int align) {
        LineState line = new LineState(this, inner, align);
        int first = 0;
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget) items.elementAt(i);
            if (item instanceof WrappedLabel) {
                WrappedLabel label = (WrappedLabel) item;
                label.setBounds(contentX, contentY + line.y, inner, label.height);
                int rest = label.layout(i, line, pos, first, i);
                if (label.segments != null) {
                    first = i;
                }
                // A break found beyond this label's text lies in the next label.
                pos = i + 1 < items.size() && items.elementAt(i + 1) instanceof WrappedLabel ? rest : -1;
                continue;
            }
            pos = -1;
            if (isBlock(item)) {
                closeLine(first, i, line);
                int height;
                if (item instanceof Cell) {
                    Cell block = (Cell) item;
                    block.select(inner, null, false);
                    height = block.extent;
                } else {
                    FormControl control = (FormControl) item;
                    control.layout(inner, null, false);
                    control.laidOut = true;
                    control.innerX = line.horizontalOffset(inner - control.boxWidth);
                    control.innerY = 0;
                    item.setBounds(contentX, contentY + line.y, inner, control.boxHeight);
                    height = control.boxHeight;
                }
                item.setPosition(contentX, contentY + line.y);
                line.advanceLine(height);
                first = i + 1;
                continue;
            }
            int boxWidth;
            int boxHeight;
            if (item instanceof Cell) {
                Cell box = (Cell) item;
                box.select(inner, null, false);
                boxWidth = box.contentWidth;
                boxHeight = box.extent;
            } else {
                FormControl control = (FormControl) item;
                control.layout(inner, null, false);
                control.laidOut = true;
                control.innerX = 0;
                control.innerY = 0;
                boxWidth = control.boxWidth;
                boxHeight = control.boxHeight;
                item.setSize(boxWidth, boxHeight);
            }
            if (!line.isLineEmpty() && boxWidth > line.remainingWidth(boxHeight)) {
                closeLine(first, i, line);
                first = i;
            }
            line.placeBox(boxWidth, boxHeight, 0, 0);
            item.setPosition(contentX + line.lineEnd, contentY + line.y);
        }
        closeLine(first, items.size(), line);
        return line.y;
    }

    /** Ends the current line, holding items [first, end), unless nothing is on it. */
    private void closeLine(int first, int end, LineState line) {
        if (!line.isLineEmpty()) {
            int free = line.remainingWidth(0);
            adjust(first, end, line);
            line.horizontalOffset(free);
            line.advanceLine(line.maxLineWidth);
        }
    }

    /**
     * A text label is ending the current line, which holds items [first, end) before it. They
     * are placed in the line once the label's own offset for the alignment is known
     * (LineState.horizontalOffset).
     */
    public final void adjust(int first, int end, LineState line) {
        line.holdLine(first, end, contentY + line.y);
    }

    /**
     * Places items [first, end) of a finished line whose top is top and height lineHeight,
     * moving them right by offset for the alignment. A label whose last segment is on the line
     * adjusts that segment itself.
     */
    final void placeLine(int first, int end, int top, int lineHeight, int offset, LineState line) {
        for (int i = first; i < end; i++) {
            Widget item = (Widget) items.elementAt(i);
            if (item instanceof WrappedLabel && ((WrappedLabel) item).segments != null) {
                ((WrappedLabel) item).adjust(offset, lineHeight, line);
            } else if (item instanceof FormControl) {
                // The control's widget spans the line; its box sits on the line's foot.
                FormControl control = (FormControl) item;
                control.innerY = line.verticalOffset(lineHeight - control.boxHeight);
                item.setBounds(item.x + offset, top, control.boxWidth, lineHeight);
            } else {
                item.setPosition(item.x + offset, top + line.verticalOffset(lineHeight - item.height));
            }
        }
    }

    /**
     * A table made this cell delta pixels taller than its content: the content moves down by
     * all of it, half of it, or none, for a bottom, middle (the default) or top alignment.
     */
    public final void adjustHeight(int delta) {
        int align = body != null && body.style != null ? body.style.getKeyword(XmlParser.VERTICAL_ALIGN) : 0;
        int offset;
        if (align == XmlParser.VALIGN_TOP) {
            offset = 0;
        } else if (align == XmlParser.VALIGN_BOTTOM) {
            offset = delta;
        } else {
            offset = delta / 2;
        }
        if (offset != 0) {
            for (int i = 0; i < childCount(); i++) {
                Widget child = getChild(i);
                child.setY(child.y + offset);
            }
        }
    }

    /** Puts a row box in front of the table's cells. */
    public final void insertCell(Cell cell, int index) {
        insertChild(cell, index);
    }

    /** Sizes an image box; see the class comment. */
    private void layoutImage(int width) {
        int boxWidth;
        int boxHeight;
        int fixedWidth = body.getIntAttribute("width", -1);
        int fixedHeight = body.getIntAttribute("height", -1);
        if (fixedWidth >= 0 && fixedHeight >= 0) {
            boxWidth = fixedWidth;
            boxHeight = fixedHeight;
        } else if (image != null) {
            boxWidth = image.getWidth();
            boxHeight = image.getHeight();
        } else {
            Renderer2 font = body.style.getFont();
            String alt = body.getAttribute("alt");
            boxHeight = font.getFontHeight() + 4;
            boxWidth = alt != null && alt.length() > 0 ? font.stringWidth(alt) + 4 : boxHeight;
        }
        showImage();
        contentX = 0;
        contentY = 0;
        leftInset = 0;
        rightInset = 0;
        contentWidth = Math.min(boxWidth, width);
        extent = boxHeight;
        setSize(contentWidth, extent);
    }

    /** Shows image through the ImageWidget child, made on first use. */
    private void showImage() {
        if (image == null) {
            return;
        }
        if (childCount() == 0) {
            add(new ImageWidget(image));
        } else {
            ImageWidget widget = (ImageWidget) getChild(0);
            if (widget.shouldReload(image)) {
                widget.setSize(image.getWidth(), image.getHeight());
                widget.invalidate();
            }
        }
    }

    // ---- measuring ----

    /**
     * Measures the box for an offered width (margins included, Integer.MAX_VALUE for no limit):
     * minWidth gets the content width it would take, minHeight the narrowest its content can
     * get. Both leave out the box's own margins, borders and padding.
     */
    public void setIndex(int width) {
        if (inline) {
            int boxWidth = body.getIntAttribute("width", -1);
            if (boxWidth < 0) {
                boxWidth = image != null ? image.getWidth() : 0;
            }
            minWidth = minHeight = boxWidth;
            return;
        }
        Style style = body != null ? body.style : null;
        if (style != null && style.hasValue(52, true)) {
            minWidth = minHeight = style.getLength(52, width);
            return;
        }
        int inner = width == Integer.MAX_VALUE ? width : width - horizontalFrame(width);
        int[] measured = measureContent(inner);
        minWidth = Math.min(Math.max(measured[1], inner), measured[0]);
        minHeight = measured[1];
    }

    /** The width the box takes when width is offered, frame included. */
    public final int getPreferredWidth(int width) {
        setIndex(width);
        return minWidth + frameOf(width);
    }

    /** The width the box takes when nothing limits it, frame included. */
    public final int getMaxWidth(int width) {
        setIndex(Integer.MAX_VALUE);
        return minWidth + frameOf(width);
    }

    /** The narrowest the box can get, frame included. */
    public final int getMinWidth(int width) {
        setIndex(width);
        return minHeight + frameOf(width);
    }

    private int frameOf(int width) {
        return inline ? 0 : horizontalFrame(width);
    }

    /**
     * For content laid out inner wide: the widest line it has when nothing wraps, and the widest
     * thing it cannot break (a word, an image, a control, a block's narrowest).
     */
    private int[] measureContent(int inner) {
        int widest = 0;
        int narrowest = 0;
        int line = 0;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof WrappedLabel) {
                WrappedLabel label = (WrappedLabel) item;
                Renderer2 font = label.getMetrics();
                String text = label.text;
                int start = 0;
                int wordStart = 0;
                for (int j = 0; j <= text.length(); j++) {
                    char c = j < text.length() ? text.charAt(j) : '\n';
                    boolean breakHere = c == ' ' || c == '\n'
                            || j > wordStart && VectorPath.canBreakBetween(text.charAt(j - 1), c);
                    if (breakHere) {
                        narrowest = Math.max(narrowest, font.substringWidth(text, wordStart, j - wordStart));
                        wordStart = c == ' ' || c == '\n' ? j + 1 : j;
                    }
                    if (c == '\n') {
                        line += font.substringWidth(text, start, j - start);
                        start = j + 1;
                        if (j < text.length()) {
                            widest = Math.max(widest, line);
                            line = 0;
                        }
                    }
                }
            } else if (isBlock(item)) {
                widest = Math.max(widest, line);
                line = 0;
                int blockWidest;
                int blockNarrowest;
                if (item instanceof Cell) {
                    Cell block = (Cell) item;
                    blockWidest = block.getMaxWidth(inner);
                    blockNarrowest = block.getMinWidth(inner);
                } else {
                    blockWidest = blockNarrowest = controlWidth((FormControl) item, inner);
                }
                widest = Math.max(widest, blockWidest);
                narrowest = Math.max(narrowest, blockNarrowest);
            } else {
                int boxWidth = item instanceof Cell ? ((Cell) item).getPreferredWidth(inner)
                        : controlWidth((FormControl) item, inner);
                line += boxWidth;
                narrowest = Math.max(narrowest, boxWidth);
            }
        }
        return new int[] {Math.max(widest, line), narrowest};
    }

    private static int controlWidth(FormControl control, int inner) {
        return control.element.style.hasValue(52, true) ? control.fixedWidth(inner) : control.measureWidth(inner);
    }

    // ---- painting and input ----

    public void paint(PaintContext context, int x, int y) {
        paintPage(context, x, y);
    }

    /** Draws the box's borders (or an image's placeholder), its bullet, then its children. */
    public void paintPage(PaintContext context, int x, int y) {
        if (inline) {
            paintImage(context, x, y);
            return;
        }
        if (body != null && body.style != null) {
            Style style = body.style;
            int top = length(43, currentWidth);
            int right = length(44, currentWidth);
            int bottom = length(45, currentWidth);
            int left = length(46, currentWidth);
            int x0 = x + leftInset;
            int y0 = y + length(38, currentWidth);
            int w = contentWidth - leftInset - rightInset;
            int h = extent - length(38, currentWidth) - length(40, currentWidth);
            context.setColor(style.getColor(4));
            if (top > 0) {
                context.fillRect(x0, y0, w, top);
            }
            if (bottom > 0) {
                context.fillRect(x0, y0 + h - bottom, w, bottom);
            }
            if (left > 0) {
                context.fillRect(x0, y0, left, h);
            }
            if (right > 0) {
                context.fillRect(x0 + w - right, y0, right, h);
            }
            if (style.getKeyword(XmlParser.DISPLAY) == XmlParser.DISPLAY_LIST_ITEM) {
                int size = Math.max(3, style.getFont().getFontHeight() / 3);
                context.fillRect(x + contentX - 2 * size - 2,
                        y + contentY + (style.getFont().getFontHeight() - size) / 2, size, size);
            }
        }
        super.paint(context, x, y);
    }

    private void paintImage(PaintContext context, int x, int y) {
        if (holder != null && holder[0] != null && holder[0] != image) {
            image = holder[0];
            showImage();
        }
        int clipX = context.getClipX();
        int clipY = context.getClipY();
        int clipWidth = context.getClipWidth();
        int clipHeight = context.getClipHeight();
        context.setClipRect(x, y, width, height);
        if (image == null) {
            context.setColor(PLACEHOLDER_COLOR);
            context.drawRect(x, y, width - 1, height - 1);
            String alt = body.getAttribute("alt");
            if (alt != null) {
                context.setColor(body.style.getColor(4));
                body.style.getFont().drawString(context, alt, x + 2, y + 2);
            }
        } else {
            super.paint(context, x, y);
        }
        context.setClip(clipX, clipY, clipWidth, clipHeight);
        if (interactive && getFocusable() == this) {
            FormControl.drawFocus(context, x, y, width, height);
        }
    }

    /** Keys go to the focused child first. */
    public int getItemHeight(KeyEvent event) {
        return handleKeyEvent(event);
    }

    /** Passes the key to the focused child; -1 when none takes it. */
    public int handleKeyEvent(KeyEvent event) {
        return super.getItemHeight(event);
    }

    /** The focused widget of this box's subtree, or null while the box has no focus. */
    public final Widget getFocusedWidget() {
        return getFocusable();
    }

    /**
     * Focuses the first focusable widget whose area holds the point (in this box's
     * coordinates). When none does, a set clear takes the focus off every widget inside.
     */
    public final void focusAt(int x, int y, boolean clear) {
        if (focusables != null) {
            for (int i = 0; i < focusables.size(); i++) {
                Widget widget = (Widget) focusables.elementAt(i);
                if (isInside(widget)) {
                    int left = widget.getOffsetX(this);
                    int top = widget.getOffsetY(this);
                    if (x >= left && y >= top && x < left + widget.width && y < top + widget.height) {
                        widget.activate();
                        return;
                    }
                }
            }
        }
        if (clear) {
            requestRepaint();
        }
    }

    private boolean isInside(Widget widget) {
        for (Widget w = widget; w != null; w = w.parent) {
            if (w == this) {
                return true;
            }
        }
        return false;
    }

    /** How far the box's top is scrolled above the top of what holds it. */
    public final int getScrollPosition() {
        return parent == null ? 0 : -(y + parent.getOffsetY());
    }
}
