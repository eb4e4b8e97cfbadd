/*
 * Holds a parsed HTML document as a laid-out Cell and routes input and resources for it.
 * parseStream builds the element tree and makes sure an html element with a body exists.
 * rebuildDocument then applies styles, collects focusable widgets and requests layout, and
 * paintPage lays out lazily before painting. Resources are fetched through requestAttribute, which
 * caches by resolved URL and queues callbacks until setAttribute delivers the value. Keys and taps
 * resolve to an element whose nearest ancestor with an href either scrolls to a named anchor or is
 * reported to eventSink.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class HtmlPage extends Cell {
    /**
     * The starting width sets the width, the maximum width and layoutWidth alike. The last flag
     * becomes relaxedMode, which widens layout in paintPage and narrows matchesMedia.
     */
    public HtmlPage(int initialWidth, DataCallback messageHandler, String downloadLocale, ScrollStack scrollStack, boolean isSpecialDevice) {
        super(null, false);
        attributes = new Hashtable();
        pendingScripts = new Hashtable();
        namedElements = new Hashtable();
        accessKeys = new Hashtable();
        dirty = true;
        setWidth(initialWidth);
        setMaxWidth(initialWidth);
        layoutWidth = initialWidth;
        eventSink = messageHandler;
        listener = scrollStack;
        relaxedMode = isSpecialDevice;
        // When given, this location becomes both pageUrl and baseUrl, and resolveUrl and
        // requestAttribute resolve against pageUrl.
        if(downloadLocale != null)
        {
            pageUrl = downloadLocale;
            baseUrl = downloadLocale;
        }
        // headerPairs is static, so the first page built loads the entity pairs and every later
        // page shares them; parseStream depends on this having run.
        if(headerPairs == null)
            headerPairs = XmlParser.getEntityPairs();

    }

    /**
     * Returns -2 when the event is consumed and -1 otherwise. A tap (mode 1 or 2) focuses the
     * point and then replays it as key event type 7, which handleKeyEvent treats as activating the
     * focused element, so a tap on a link follows it.
     */
    public final int hitTest(RenderInfo renderInfo, int xOffset, int yOffset) {
        if(renderInfo.isActive())
        {
            focusAt(xOffset, yOffset, true);
            handleKeyEvent(KeyEvent.create(7));
            return -2;
        }
        // Kind 4 only moves focus, without activation.
        if(renderInfo.isKindFour())
        {
            focusAt(xOffset, yOffset, true);
            return -2;
        } else
        {
            return -1;
        }
    }

    /**
     * An absent or blank query matches. Otherwise the lowercased text must contain all or screen,
     * or handheld while relaxedMode is off; for example "print" gives false, and "handheld" gives
     * false in relaxed mode.
     */
    public final boolean matchesMedia(String mediaQuery)
    {
        if(mediaQuery != null && mediaQuery.trim().length() != 0)
        {
            String s1 = mediaQuery.toLowerCase();
            if(s1.indexOf("all") != -1 || s1.indexOf("screen") != -1 || s1.indexOf("handheld") != -1 && !relaxedMode)
                return true;
        } else
        {
            return true;
        }
        return false;
    }

    /**
     * Resources already delivered, keyed by resolved URL.
     */
    private Hashtable attributes;
    public ScrollStack listener;
    public DataCallback eventSink;
    public Hashtable namedElements;
    public Hashtable accessKeys;
    public boolean dirty;
    private int layoutWidth;
    private boolean relaxedMode;
    public static int defaultLayoutWidth;
    /**
     * Callbacks waiting for a resource, one Vector per resolved URL; requestAttribute fills them
     * and setAttribute drains them.
     */
    private Hashtable pendingScripts;
    public XmlParser xmlParser = new XmlParser(true);
    public HtmlElement rootElement;
    public String baseUrl;
    public String pageUrl;
    /**
     * Entity names and values alternating, with each name at an even index and its value at the
     * next.
     */
    private static String headerPairs[];

    public final String resolveUrl(String url)
    {
        return Codec.resolve(pageUrl, url);
    }

    public final void fireNamedAnchor(String s)
    {
        // An unknown name does nothing; a known widget is scrolled into view when a listener is
        // set, then activated.
        Object obj = (Widget)namedElements.get(((Object) (s)));
        if(obj != null)
        {
            if(listener != null)
            {
                listener.scrollChildIntoView(((Widget) (obj)));
            }
            ((Widget) (obj)).activate();
        }
    }

    public final void setLayoutWidth(int availableWidth, int availableHeight)
    {
        // Integer.MAX_VALUE is taken as an unbounded width and replaced by 960.
        if(availableWidth == 0x7fffffff)
            availableWidth = 960;
        layoutWidth = availableWidth;
        setWidth(layoutWidth);
        requestLayout();
    }

    public final void paintPage(PaintContext paintContext, int offsetX, int offsetY)
    {
        // Nothing is painted until parseStream has produced a body with a layout box.
        if(body == null || body.layoutBox == null)
        {
            return;
        }
        if(!layoutValid)
        {
            // In relaxed mode, a page wider than layoutWidth is widened to a fixed width: with
            // layoutWidth 320, content 700 wide lays out at 760 and content 900 wide at 960.
            int contentWidth = getPreferredWidth(960);
            if(contentWidth > layoutWidth && relaxedMode)
            {
                if(contentWidth <= 760)
                    layoutWidth = 760;
                else
                    layoutWidth = 960;
            }
            select(layoutWidth, null, false);
            refreshBounds();
        }
        super.paintPage(paintContext, offsetX, offsetY);
    }

    /**
     * A String is applied through xmlParser and the document is restyled. An ImageBuffer goes to
     * every callback queued under this key, and the queue is then dropped. Every value ends up in
     * the cache that requestAttribute reads, so the key must be the resolved URL for queued
     * callbacks to be found.
     */
    public final void setAttribute(String key, Object value)
    {
        if(!(value instanceof String))
        {
            if(value instanceof ImageBuffer)
            {
                Vector vector = (Vector)pendingScripts.get(key);
                if(vector != null)
                {
                    ImageBuffer imageData = (ImageBuffer)value;
                    pendingScripts.remove(key);
                    for(int i = 0; i < vector.size(); i++)
                    {
                        Object entry = vector.elementAt(i);
                        if(!(entry instanceof Cell))
                        {
                            // A one-slot ImageBuffer array is a holder filled in place. Only a
                            // repaint is needed because its size is not tied to layout, unlike a
                            // Cell.
                            if(entry instanceof ImageBuffer[])
                            {
                                ((ImageBuffer[])entry)[0] = imageData;
                                refreshBounds();
                            }
                        } else
                        {
                            // A Cell gets the image and a new layout, since the image can change
                            // its size.
                            Cell view = (Cell)entry;
                            view.image = imageData;
                            view.requestLayout();
                        }
                    }
                }
            }
        } else
        {
            // The xmlParser lock is shared with rebuildDocument, so applying a resource and
            // restyling never overlap.
            synchronized(xmlParser)
            {
                xmlParser.applyResource(this, key, (String)value);
            }
            rebuildDocument();
        }
        attributes.put(key, value);
    }

    /**
     * Without a parsed html element, a new one is made and the parsed top level becomes the
     * source. Without a body, the source's element children other than html, and its text
     * children, move into a new body. Position errors are printed and rethrown as IOException.
     * Returns this for chaining.
     */
    public final HtmlPage parseStream(InputStream inputStream, String charset) throws IOException {

        try {
            HtmlElement container = new HtmlElement(this, "");
            XmlParser pullParser = new XmlParser();
            pullParser.setInput(inputStream, charset);
            pullParser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            int j = 0;
            // Pairs are consumed two at a time, so headerPairs must have an even length.
            do {
                if (j >= headerPairs.length) {
                    break;
                }
                pullParser.defineEntity(headerPairs[j], headerPairs[j + 1]);
                j += 2;
            } while (true);
            container.parse(pullParser);
            HtmlElement htmlElement = container.findChild("html");
            HtmlElement source = htmlElement != null ? htmlElement : container;
            if (htmlElement == null) {
                // No html element, create one
                htmlElement = new HtmlElement(this, "html");
            }

            body = htmlElement.findChild("body");
            if (body == null) {
                body = new HtmlElement(this, "body");

                // Move content to body
                for (int i = 0; i < source.childCount(); i++) {
                    // Type 1 is an element child and type 2 a text child; other node types are not
                    // moved.
                    switch (source.nodeType(i)) {
                        case 1: {
                            if (!source.childAt(i).tag.equals("html")) { // Do not attach html tag
                                body.append(source.childAt(i));
                            }
                            break;
                        }
                        case 2: {
                            body.append(source.getChildText(i));
                            break;
                        }
                    }
                }
                htmlElement.append(body);
            }

            // Detach the html element from the parse container
            htmlElement.parent = null;

        } catch (PositionException ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
        // Styling, focus collection and layout run only once the tree is complete, and select then
        // lays out at the current width.
        rebuildDocument();
        select(currentWidth, null, false);
        return this;
    }
    /**
     * Under the page lock, dirty is cleared and the focusables list is rebuilt from scratch by
     * walking the body. Needs body to be set, so it can only follow parseStream.
     */
    private void rebuildDocument() {
        synchronized (xmlParser) {
            body.applyStyles(xmlParser, new Vector<>());
        }
        synchronized (this) {
            dirty = false;
            focusables = new Vector();
            collectFocusables(body, new boolean[] {false, true});
            requestLayout();
        }
    }
    /**
     * Returns the cached resource or null. On a miss with a callback, only the first queued
     * callback sends a request; two images with one source send a single message, and one
     * setAttribute for that URL serves both.
     */
    public final Object requestAttribute(String uri, int magic, Object callback) {
        String resolvedUri = Codec.resolve(pageUrl, uri);
        Object cachedResource = attributes.get(resolvedUri);
        if ((cachedResource == null) && (callback != null)) {
            // Queue the callback until the resource arrives
            Vector listeners = (Vector) pendingScripts.get(resolvedUri);
            if (listeners == null) {
                listeners = new Vector();
                pendingScripts.put(resolvedUri, listeners);
            }
            listeners.addElement(callback);
            if (listeners.size() == 1) {
                // First pending request, ask for the resource
                eventSink.onMessage(this, 1, resolvedUri, magic, null);
            }
        }
        return cachedResource;
    }

    /**
     * Any base result other than -1 is returned as is. Otherwise the nearest ancestor-or-self with
     * an href decides the result: -2 after following the link, and -1 when there is no element or
     * no href.
     */
    public final int handleKeyEvent(KeyEvent keyEvent) {
        int baseResult = super.handleKeyEvent(keyEvent);
        if (baseResult != -1) {
            return baseResult;  // Base handled, nothing to do
        }

        // Base ignored the event, so we're free to use it
        HtmlElement resolvedAnchor = null;
        if (keyEvent.type != 7) {
            // The typed character is tried first, then the digit: 48 is the code of '0', so number
            // 5 looks up '5'.
            resolvedAnchor = (HtmlElement) accessKeys.get(new Character(keyEvent.getChar()));
            if (resolvedAnchor == null) {
                // Fall back to the numeric key
                resolvedAnchor = (HtmlElement) accessKeys.get(new Character((char) (48 + keyEvent.getNumber())));
            }
        } else {
            // Select event, so we're handling activation
            Widget widget = getFocusedWidget();
            // An ElementWidget gives its element, and any other Cell gives its body.
            if (!(widget instanceof ElementWidget)) {
                if (widget instanceof Cell) {
                    resolvedAnchor = ((Cell) widget).body;
                }
            } else {
                resolvedAnchor = ((ElementWidget) widget).element;
            }
        }

        if (resolvedAnchor != null) {
            // had a successful lookup
            while (true) {
                String href = resolvedAnchor.getAttribute("href");
                if ((href == null) && (resolvedAnchor.parent != null)) {
                    resolvedAnchor = resolvedAnchor.parent;
                } else {
                    if (href != null) {
                        // A fragment link scrolls within this page. Any other href is trimmed,
                        // resolved against pageUrl and reported to eventSink.
                        if (href.startsWith("#")) {
                            fireNamedAnchor(href.substring(1));
                            return -2;
                        } else {
                            // Other link: ask for the resolved URL
                            eventSink.onMessage(this, 1, resolveUrl(href.trim()), 1, null);
                            return -2;
                        }
                    } else {
                        return -1;
                    }
                }
            }
        } else {
            return -1;
        }
    }
}
