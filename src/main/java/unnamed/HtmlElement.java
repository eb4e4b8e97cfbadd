package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One element of a parsed page. Its children are elements and text strings, kept in document
 * order. After the page is styled, style holds the element's computed style, and after the page
 * is built, layoutBox holds the widget made for it (a Cell, a FormInput), if any.
 *
 * The element also owns the text labels made from its own text: while one of them has focus the
 * element is highlighted, and all of its labels draw the highlight (isDirty, invalidate).
 */
public final class HtmlElement {
    /** Element names that never have content, so their end tag may be left out. */
    private static final String VOID_TAGS = " area base br col hr img input link meta param ";

    /** Lower-case tag name; "" for the container a page is parsed into. */
    public final String tag;
    public HtmlElement parent;
    public final HtmlPage page;
    /** Computed style, set by applyStyles. */
    public Style style;
    /** The widget built for this element, or null. */
    public Widget layoutBox;

    /** Attribute names (lower case) to values. */
    private final Hashtable attributes = new Hashtable();
    /** HtmlElement and String children. */
    private final Vector children = new Vector();
    /** Set while a label of this element has focus. */
    private boolean highlighted;

    public HtmlElement(HtmlPage page, String tag) {
        this.page = page;
        this.tag = tag;
    }

    /**
     * Reads the parser's events into this element until its own end tag, or the end of the
     * document for the container element. The parser must run in relaxed mode, which closes
     * elements left open. Void elements (br, img, input, ...) get no content, and the end tags
     * the parser reports for them are skipped. Comments, processing instructions and the
     * document type are dropped. A style element's text goes to the page's style sheets at once;
     * its text may sit inside a comment, as pages hide it from old browsers.
     */
    public final void parse(XmlParser source) throws PositionException, IOException {
        XmlPullParser parser = source.parser;
        try {
            while (true) {
                int type = parser.nextToken();
                switch (type) {
                    case XmlPullParser.END_DOCUMENT:
                        return;
                    case XmlPullParser.START_TAG: {
                        HtmlElement child = new HtmlElement(page, parser.getName().toLowerCase());
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            child.attributes.put(parser.getAttributeName(i).toLowerCase(),
                                    parser.getAttributeValue(i));
                        }
                        append(child);
                        if (!isVoid(child.tag)) {
                            child.parse(source);
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        // End tags of void elements belong to no open element here.
                        if (!isVoid(parser.getName().toLowerCase())) {
                            if ("style".equals(tag)) {
                                addStyleSheet();
                            }
                            return;
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                    case XmlPullParser.IGNORABLE_WHITESPACE:
                        append(parser.getText());
                        break;
                    case XmlPullParser.ENTITY_REF: {
                        // An entity the table does not define is kept as written.
                        String text = parser.getText();
                        append(text != null ? text : "&" + parser.getName() + ";");
                        break;
                    }
                    case XmlPullParser.COMMENT:
                        // In relaxed mode the parser reports its errors as comments too, so
                        // comments count only inside a style element.
                        if ("style".equals(tag)) {
                            String text = parser.getText();
                            if (text != null && !text.startsWith("ERR:")) {
                                append(text);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new PositionException(e.getMessage(), source, e);
        }
    }

    private static boolean isVoid(String name) {
        return VOID_TAGS.indexOf(" " + name + " ") != -1;
    }

    /**
     * Hands the text of this style element to the page's style sheets when its media attribute
     * fits the page.
     */
    private void addStyleSheet() {
        if (page != null && page.matchesMedia(getAttribute("media"))) {
            synchronized (page.xmlParser) {
                page.xmlParser.addStyleElement(page, getText());
            }
        }
    }

    /**
     * The first child element with the given tag, searched depth first; null if there is none.
     */
    public final HtmlElement findChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof HtmlElement) {
                HtmlElement element = (HtmlElement) child;
                if (element.tag.equals(name)) {
                    return element;
                }
                element = element.findChild(name);
                if (element != null) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Adds element as the last child and makes this its parent. A former parent keeps it in its
     * own list, so a page can move the parsed elements out of the parse container while walking
     * its children.
     */
    public final void append(HtmlElement element) {
        element.parent = this;
        children.addElement(element);
    }

    /** Adds text as the last child, joined to a text child already last. */
    public final void append(String text) {
        int last = children.size() - 1;
        if (last >= 0 && children.elementAt(last) instanceof String) {
            children.setElementAt((String) children.elementAt(last) + text, last);
        } else {
            children.addElement(text);
        }
    }

    public final int childCount() {
        return children.size();
    }

    /** 1 for an element child, 2 for a text child. */
    public final int nodeType(int index) {
        return children.elementAt(index) instanceof HtmlElement ? 1 : 2;
    }

    /** The element child at index; throws ClassCastException for a text child. */
    public final HtmlElement childAt(int index) {
        return (HtmlElement) children.elementAt(index);
    }

    /** The text child at index; throws ClassCastException for an element child. */
    public final String getChildText(int index) {
        return (String) children.elementAt(index);
    }

    public final void removeChildAt(int index) {
        Object child = children.elementAt(index);
        if (child instanceof HtmlElement) {
            ((HtmlElement) child).parent = null;
        }
        children.removeElementAt(index);
    }

    public final String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public final boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    /** A null value removes the attribute. */
    public final void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * The attribute as a whole number; the leading digits count ("50%" gives 50), and a missing
     * attribute or one that starts with no digit gives defaultValue.
     */
    public final int getIntAttribute(String name, int defaultValue) {
        String value = getAttribute(name);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        int end = 0;
        while (end < value.length() && value.charAt(end) >= '0' && value.charAt(end) <= '9') {
            end++;
        }
        return end == 0 ? defaultValue : Integer.parseInt(value.substring(0, end));
    }

    /** The text of all text children and descendants, in document order. */
    public final String getText() {
        StringBuffer buffer = new StringBuffer();
        appendText(buffer);
        return buffer.toString();
    }

    private void appendText(StringBuffer buffer) {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof HtmlElement) {
                ((HtmlElement) child).appendText(buffer);
            } else {
                buffer.append((String) child);
            }
        }
    }

    /** Replaces all children with the one text. */
    public final void setText(String text) {
        while (!children.isEmpty()) {
            removeChildAt(children.size() - 1);
        }
        append(text);
    }

    /**
     * Computes the style of this element and its descendants. ancestors holds the elements above
     * this one that are styled in the same pass, outermost first, for selectors that look at
     * ancestors; it is given back as it came.
     */
    public final void applyStyles(XmlParser styleSheet, Vector ancestors) {
        Style parentStyle = parent != null ? parent.style : null;
        style = styleSheet.computeStyle(this, parentStyle, ancestors);
        ancestors.addElement(this);
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof HtmlElement) {
                ((HtmlElement) child).applyStyles(styleSheet, ancestors);
            }
        }
        ancestors.removeElementAt(ancestors.size() - 1);
    }

    /**
     * True while this element is highlighted and the page's focus is on one of its widgets. The
     * highlight is dropped once the focus has moved elsewhere.
     */
    public final boolean isDirty() {
        if (highlighted) {
            Widget focused = page != null ? page.getFocusedWidget() : null;
            if (focused instanceof ElementWidget && ((ElementWidget) focused).element == this) {
                return true;
            }
            highlighted = false;
        }
        return false;
    }

    /** Highlights this element and repaints the page, so all of its labels redraw. */
    public final void invalidate() {
        highlighted = true;
        if (page != null) {
            page.refreshBounds();
        }
    }
}
