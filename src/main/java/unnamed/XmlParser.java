package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The page markup's reader and the page's style sheets, under one name.
 *
 * <p>Made with no argument it reads markup: a kXML pull parser (parser) that the page's
 * elements read their events from, with the HTML entity table (getEntityPairs). Errors come out
 * as PositionException, which tells how many characters were read (getPosition).
 *
 * <p>Made with a boolean it is a page's style sheets: the built-in one for HTML elements when the
 * argument is set, and those the page brings (applyResource, addStyleElement). computeStyle gives
 * an element its Style: the parent's inherited values, then the built-in rules, the HTML
 * attributes that set presentation (align, valign, width, border, cellpadding, font color and
 * size), the page's rules, and the element's style attribute, later ones winning and more
 * specific rules winning within a sheet group.
 *
 * <p>Supported: selectors made of type, class and id parts (":link" and ":visited" match links),
 * joined by descendant or child combinators; @media blocks; the properties color, display,
 * text-align, font-weight, font-style, font-size, font, white-space, vertical-align, margin,
 * padding, border and border-width (with their sides) and width. Anything else is skipped.
 */
public final class XmlParser implements Source {
    // Style codes
    public static final int COLOR = 4;
    public static final int DISPLAY = 5;
    public static final int TEXT_ALIGN = 6;
    public static final int FONT_WEIGHT = 7;
    public static final int FONT_STYLE = 8;
    public static final int FONT_SIZE = 9;
    public static final int WHITE_SPACE = 10;
    public static final int VERTICAL_ALIGN = 11;
    /** Padding top, right, bottom, left. */
    public static final int PADDING = 24;
    /** Margin top, right, bottom, left. */
    public static final int MARGIN = 38;
    /** Border width top, right, bottom, left. */
    public static final int BORDER = 43;
    public static final int WIDTH = 52;

    // Keywords
    public static final int ALIGN_LEFT = 1101;
    public static final int ALIGN_CENTER = 1102;
    public static final int ALIGN_RIGHT = 1103;
    public static final int DISPLAY_INLINE = 1201;
    public static final int DISPLAY_BLOCK = 1202;
    public static final int DISPLAY_LIST_ITEM = 1203;
    public static final int DISPLAY_NONE = 1204;
    public static final int DISPLAY_TABLE = 1207;
    public static final int DISPLAY_TABLE_ROW = 1208;
    public static final int DISPLAY_ROW_GROUP = 1209;
    public static final int DISPLAY_CAPTION = 1213;
    public static final int DISPLAY_TABLE_CELL = 1214;
    public static final int WEIGHT_NORMAL = 1301;
    public static final int WEIGHT_BOLD = 1302;
    public static final int STYLE_NORMAL = 1303;
    public static final int STYLE_ITALIC = 1304;
    public static final int SIZE_SMALL = 1311;
    public static final int SIZE_MEDIUM = 1312;
    public static final int SIZE_LARGE = 1313;
    private static final int SIZE_LARGER = 1314;
    private static final int SIZE_SMALLER = 1315;
    public static final int WHITE_SPACE_NORMAL = 1401;
    public static final int WHITE_SPACE_PRE = 1402;
    public static final int VALIGN_TOP = 1501;
    public static final int VALIGN_MIDDLE = 1502;
    public static final int VALIGN_BOTTOM = 1503;

    /** How a declared value is stored, as Style takes it. */
    private static final int PIXELS = 1;
    private static final int PERCENT = 2;
    private static final int EM_TENTHS = 3;
    private static final int KEYWORD = 4;
    private static final int RGB = 5;

    /** Codes not passed from parent to child. */
    private static final int[] NOT_INHERITED = {DISPLAY, VERTICAL_ALIGN, 24, 25, 26, 27, 38, 39, 40, 41,
            43, 44, 45, 46, WIDTH};

    /** The built-in rules for HTML elements. */
    private static final String DEFAULT_SHEET =
            "head,script,style,title,meta,link,base{display:none}"
            + "html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,dl,dt,dd,form,hr,pre,blockquote,center,"
            + "address,fieldset,legend,option,menu,dir,noscript{display:block}"
            + "li{display:list-item}"
            + "table{display:table}"
            + "tr{display:table-row}"
            + "thead,tbody,tfoot{display:table-row-group}"
            + "td,th{display:table-cell;padding:1px;vertical-align:middle}"
            + "caption{display:table-caption}"
            + "b,strong,th,h1,h2,h3,h4,h5,h6,dt{font-weight:bold}"
            + "i,em,cite,var,dfn{font-style:italic}"
            + "h1,h2,big{font-size:larger}"
            + "small,sub,sup{font-size:smaller}"
            + "body{margin:2px}"
            + "p,h1,h2,h3,h4,h5,h6,pre,blockquote,ul,ol,dl,hr{margin-top:4px;margin-bottom:4px}"
            + "ul,ol,dd,blockquote{margin-left:12px}"
            + "hr{border-top-width:1px}"
            + "center,th{text-align:center}"
            + "pre{white-space:pre}"
            + "a:link{color:#0000cc}";

    /** Latin-1 entity names, for the characters 160 to 255 in order. */
    private static final String LATIN1_ENTITIES =
            "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
            + "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 "
            + "frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute "
            + "Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml "
            + "times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc "
            + "atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
            + "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml "
            + "yacute thorn yuml";

    /** Other common entities, each name followed by its character. */
    private static final String[] OTHER_ENTITIES = {
            "ndash", "\u2013", "mdash", "\u2014", "lsquo", "\u2018", "rsquo", "\u2019",
            "sbquo", "\u201a", "ldquo", "\u201c", "rdquo", "\u201d", "bdquo", "\u201e",
            "bull", "\u2022", "hellip", "\u2026", "prime", "\u2032", "lsaquo", "\u2039",
            "rsaquo", "\u203a", "euro", "\u20ac", "trade", "\u2122", "larr", "\u2190",
            "uarr", "\u2191", "rarr", "\u2192", "darr", "\u2193", "minus", "\u2212",
            "ensp", "\u2002", "emsp", "\u2003", "thinsp", "\u2009", "OElig", "\u0152",
            "oelig", "\u0153", "Scaron", "\u0160", "scaron", "\u0161", "Yuml", "\u0178",
            "dagger", "\u2020", "Dagger", "\u2021", "permil", "\u2030"};

    // ---- markup reader ----

    /** The pull parser; null for a style sheet object. */
    public final XmlPullParser parser;
    private int position;

    // ---- style sheets ----

    /** The built-in rules, read once and shared by every page. */
    private static Vector builtInRules;
    /** Built-in rules this object uses, in order. */
    private final Vector defaultRules;
    /** The page's sheets: key to rules, and the keys in the order the sheets came. */
    private final Hashtable sheets = new Hashtable();
    private final Vector sheetKeys = new Vector();
    /** All the page's rules, most important last; rebuilt after a sheet changes. */
    private Rule[] pageRules;
    /** Count of rules read, which orders rules of equal specificity. */
    private int ruleCount;
    /** Count of style elements read, which names their sheets. */
    private int styleElements;
    /** Linked sheets already asked for. */
    private final Hashtable requested = new Hashtable();
    /** Fonts by size (1 to 3), bold and italic. */
    private final Renderer2[] fonts = new Renderer2[12];

    public XmlParser() {
        parser = new KXmlParser();
        defaultRules = null;
    }

    /** Page style sheets, starting from the built-in one when withDefaults is set. */
    public XmlParser(boolean withDefaults) {
        parser = null;
        if (withDefaults) {
            if (builtInRules == null) {
                Vector rules = new Vector();
                parseSheet(DEFAULT_SHEET, null, rules);
                builtInRules = rules;
            }
            defaultRules = builtInRules;
        } else {
            defaultRules = new Vector();
        }
    }

    // ---- markup reader ----

    /** Reads markup from input in charset. */
    public void setInput(InputStream input, String charset) throws IOException, PositionException {
        try {
            parser.setInput(new CountingReader(new InputStreamReader(input, charset)));
        } catch (XmlPullParserException e) {
            throw new PositionException("input", this, e);
        }
    }

    public void setFeature(String name, boolean value) throws PositionException {
        try {
            parser.setFeature(name, value);
        } catch (XmlPullParserException e) {
            throw new PositionException(name, this, e);
        }
    }

    /** Makes "&amp;name;" read as value; the input must be set first. */
    public void defineEntity(String name, String value) throws PositionException {
        try {
            parser.defineEntityReplacementText(name, value);
        } catch (XmlPullParserException e) {
            throw new PositionException(name, this, e);
        }
    }

    /** Characters read from the input so far. */
    public int getPosition() {
        return position;
    }

    /** The HTML entities as name, value pairs. */
    public static String[] getEntityPairs() {
        Vector names = new Vector();
        int start = 0;
        while (start < LATIN1_ENTITIES.length()) {
            int end = LATIN1_ENTITIES.indexOf(' ', start);
            if (end == -1) {
                end = LATIN1_ENTITIES.length();
            }
            names.addElement(LATIN1_ENTITIES.substring(start, end));
            start = end + 1;
        }
        String[] pairs = new String[names.size() * 2 + OTHER_ENTITIES.length];
        for (int i = 0; i < names.size(); i++) {
            pairs[2 * i] = (String) names.elementAt(i);
            pairs[2 * i + 1] = String.valueOf((char) (160 + i));
        }
        System.arraycopy(OTHER_ENTITIES, 0, pairs, names.size() * 2, OTHER_ENTITIES.length);
        return pairs;
    }

    /** Counts the characters the parser takes. */
    private final class CountingReader extends Reader {
        private final Reader reader;

        CountingReader(Reader reader) {
            this.reader = reader;
        }

        public int read(char[] buffer, int offset, int length) throws IOException {
            int count = reader.read(buffer, offset, length);
            if (count > 0) {
                position += count;
            }
            return count;
        }

        public void close() throws IOException {
            reader.close();
        }
    }

    // ---- style sheets ----

    /**
     * Takes css as the page's sheet named key (its URL), replacing a sheet of that name. @media
     * blocks count when page matches their media.
     */
    public void applyResource(HtmlPage page, String key, String css) {
        Vector rules = new Vector();
        parseSheet(css, page, rules);
        if (sheets.put(key, rules) == null) {
            sheetKeys.addElement(key);
        }
        pageRules = null;
    }

    /** Takes the text of a style element as the page's next sheet. */
    public void addStyleElement(HtmlPage page, String css) {
        applyResource(page, "<style>" + styleElements++, css);
    }

    /** True the first time url is named: the sheet there is to be asked for. */
    public boolean markRequested(String url) {
        if (url == null || requested.containsKey(url)) {
            return false;
        }
        requested.put(url, url);
        return true;
    }

    /** The style of element, whose parent has parentStyle (null at the top). */
    public Style computeStyle(HtmlElement element, Style parentStyle, Vector ancestors) {
        Style style;
        int parentSize;
        if (parentStyle != null) {
            style = new Style(parentStyle);
            parentSize = parentStyle.getKeyword(FONT_SIZE);
            for (int i = 0; i < NOT_INHERITED.length; i++) {
                style.clear(NOT_INHERITED[i]);
            }
        } else {
            style = new Style((Renderer2) null);
            parentSize = SIZE_MEDIUM;
            style.setKeyword(FONT_SIZE, SIZE_MEDIUM);
        }
        style.setKeyword(DISPLAY, DISPLAY_INLINE);
        for (int i = 0; i < defaultRules.size(); i++) {
            Rule rule = (Rule) defaultRules.elementAt(i);
            if (rule.matches(element, ancestors)) {
                rule.applyTo(style);
            }
        }
        applyAttributes(element, style, ancestors);
        Rule[] rules = getPageRules();
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].matches(element, ancestors)) {
                rules[i].applyTo(style);
            }
        }
        String inline = element.getAttribute("style");
        if (inline != null) {
            int[] declarations = parseDeclarations(inline);
            Rule.apply(declarations, style);
        }
        int size = style.getKeyword(FONT_SIZE);
        if (size == SIZE_LARGER) {
            style.setKeyword(FONT_SIZE, Math.min(SIZE_LARGE, parentSize + 1));
        } else if (size == SIZE_SMALLER) {
            style.setKeyword(FONT_SIZE, Math.max(SIZE_SMALL, parentSize - 1));
        }
        style.setFont(getFont(style.getKeyword(FONT_SIZE),
                style.getKeyword(FONT_WEIGHT) == WEIGHT_BOLD,
                style.getKeyword(FONT_STYLE) == STYLE_ITALIC));
        return style;
    }

    /** The page's rules ordered by specificity, then by the order they came. */
    private Rule[] getPageRules() {
        if (pageRules == null) {
            Vector all = new Vector();
            for (int i = 0; i < sheetKeys.size(); i++) {
                Vector rules = (Vector) sheets.get(sheetKeys.elementAt(i));
                for (int j = 0; j < rules.size(); j++) {
                    all.addElement(rules.elementAt(j));
                }
            }
            Rule[] sorted = new Rule[all.size()];
            all.copyInto(sorted);
            // Insertion sort keeps rules of equal weight in order.
            for (int i = 1; i < sorted.length; i++) {
                Rule rule = sorted[i];
                int j = i - 1;
                while (j >= 0 && sorted[j].weight() > rule.weight()) {
                    sorted[j + 1] = sorted[j];
                    j--;
                }
                sorted[j + 1] = rule;
            }
            pageRules = sorted;
        }
        return pageRules;
    }

    /**
     * The font for a size keyword: medium is the size plain text has on this screen, small one
     * size less and large one more.
     */
    private Renderer2 getFont(int sizeKeyword, boolean bold, boolean italic) {
        int medium = LocationReporter.isLargeScreen() ? 2 : 1;
        int size = sizeKeyword == SIZE_SMALL ? medium - 1 : sizeKeyword == SIZE_LARGE ? medium + 1 : medium;
        size = Math.max(1, Math.min(3, size));
        int index = (size - 1) * 4 + (bold ? 2 : 0) + (italic ? 1 : 0);
        if (fonts[index] == null) {
            fonts[index] = LocationReporter.getInstance().getController().createRenderer(size, bold, italic, 0, false);
        }
        return fonts[index];
    }

    /** The HTML attributes that set presentation. */
    private static void applyAttributes(HtmlElement element, Style style, Vector ancestors) {
        String tag = element.tag;
        String align = element.getAttribute("align");
        if (align != null) {
            align = align.toLowerCase();
            if (tag.equals("table")) {
                if (align.equals("center")) {
                    style.setKeyword(MARGIN + 1, Style.AUTO);
                    style.setKeyword(MARGIN + 3, Style.AUTO);
                }
            } else if (!tag.equals("img") && !tag.equals("input")) {
                int keyword = keyword(align);
                if (keyword == ALIGN_LEFT || keyword == ALIGN_CENTER || keyword == ALIGN_RIGHT) {
                    style.setKeyword(TEXT_ALIGN, keyword);
                }
            }
        }
        String valign = element.getAttribute("valign");
        if (valign != null) {
            int keyword = keyword(valign.toLowerCase());
            if (keyword == VALIGN_TOP || keyword == VALIGN_MIDDLE || keyword == VALIGN_BOTTOM) {
                style.setKeyword(VERTICAL_ALIGN, keyword);
            }
        }
        boolean cell = tag.equals("td") || tag.equals("th");
        if (tag.equals("table") || cell) {
            String width = element.getAttribute("width");
            if (width != null) {
                int value = element.getIntAttribute("width", -1);
                if (value >= 0) {
                    if (width.trim().endsWith("%")) {
                        style.setPercent(WIDTH, value);
                    } else {
                        style.setPixels(WIDTH, value);
                    }
                }
            }
        }
        if (tag.equals("table")) {
            int border = element.getIntAttribute("border", 0);
            if (border > 0) {
                setSides(style, BORDER, PIXELS, border);
            }
        } else if (cell) {
            HtmlElement table = null;
            for (int i = ancestors.size() - 1; i >= 0 && table == null; i--) {
                HtmlElement ancestor = (HtmlElement) ancestors.elementAt(i);
                if (ancestor.tag.equals("table")) {
                    table = ancestor;
                }
            }
            if (table != null) {
                if (table.getIntAttribute("border", 0) > 0) {
                    setSides(style, BORDER, PIXELS, 1);
                }
                int padding = table.getIntAttribute("cellpadding", -1);
                if (padding >= 0) {
                    setSides(style, PADDING, PIXELS, padding);
                }
            }
        }
        if (tag.equals("font")) {
            String color = element.getAttribute("color");
            if (color != null) {
                int rgb = parseColor(color.trim().toLowerCase());
                if (rgb != 0) {
                    style.setColor(COLOR, rgb);
                }
            }
            String size = element.getAttribute("size");
            if (size != null && size.length() > 0) {
                size = size.trim();
                int keyword;
                if (size.startsWith("+")) {
                    keyword = SIZE_LARGER;
                } else if (size.startsWith("-")) {
                    keyword = SIZE_SMALLER;
                } else {
                    int value = element.getIntAttribute("size", 3);
                    keyword = value <= 2 ? SIZE_SMALL : value == 3 ? SIZE_MEDIUM : SIZE_LARGE;
                }
                style.setKeyword(FONT_SIZE, keyword);
            }
        }
    }

    private static void setSides(Style style, int firstCode, int kind, int value) {
        for (int i = 0; i < 4; i++) {
            set(style, firstCode + i, kind, value);
        }
    }

    private static void set(Style style, int code, int kind, int value) {
        switch (kind) {
            case PIXELS:
                style.setPixels(code, value);
                break;
            case PERCENT:
                style.setPercent(code, value);
                break;
            case EM_TENTHS:
                style.setEmTenths(code, value);
                break;
            case KEYWORD:
                style.setKeyword(code, value);
                break;
            default:
                style.setColor(code, value);
                break;
        }
    }

    // ---- reading CSS ----

    /**
     * Adds the rules of css to rules. Comments and the "&lt;!--", "--&gt;" markers are skipped,
     * as are at-rules other than @media.
     */
    private void parseSheet(String css, HtmlPage page, Vector rules) {
        StringBuffer text = new StringBuffer(css.length());
        int i = 0;
        while (i < css.length()) {
            if (css.startsWith("/*", i)) {
                int end = css.indexOf("*/", i + 2);
                i = end == -1 ? css.length() : end + 2;
                text.append(' ');
            } else if (css.startsWith("<!--", i)) {
                i += 4;
            } else if (css.startsWith("-->", i)) {
                i += 3;
            } else {
                text.append(css.charAt(i++));
            }
        }
        parseRules(text.toString(), 0, page, rules);
    }

    /** Reads rules from position start up to a closing brace or the end; returns where it ended. */
    private int parseRules(String css, int start, HtmlPage page, Vector rules) {
        int i = start;
        int length = css.length();
        while (i < length) {
            char c = css.charAt(i);
            if (c <= ' ' || c == ';') {
                i++;
            } else if (c == '}') {
                return i + 1;
            } else if (c == '@') {
                int brace = css.indexOf('{', i);
                int semicolon = css.indexOf(';', i);
                if (brace == -1 || semicolon != -1 && semicolon < brace) {
                    // @import, @charset and the like
                    i = semicolon == -1 ? length : semicolon + 1;
                } else if (css.startsWith("@media", i)) {
                    String media = css.substring(i + 6, brace).trim();
                    if (page == null || page.matchesMedia(media)) {
                        i = parseRules(css, brace + 1, page, rules);
                    } else {
                        i = skipBlock(css, brace);
                    }
                } else {
                    i = skipBlock(css, brace);
                }
            } else {
                int brace = css.indexOf('{', i);
                if (brace == -1) {
                    return length;
                }
                int close = css.indexOf('}', brace);
                if (close == -1) {
                    close = length;
                }
                int[] declarations = parseDeclarations(css.substring(brace + 1, close));
                String selectors = css.substring(i, brace);
                int from = 0;
                while (from <= selectors.length()) {
                    int comma = selectors.indexOf(',', from);
                    if (comma == -1) {
                        comma = selectors.length();
                    }
                    Rule rule = Rule.parse(selectors.substring(from, comma).trim(), declarations, ruleCount++);
                    if (rule != null) {
                        rules.addElement(rule);
                    }
                    from = comma + 1;
                }
                i = close + 1;
            }
        }
        return length;
    }

    /** The position after the block whose opening brace is at open. */
    private static int skipBlock(String css, int open) {
        int depth = 0;
        for (int i = open; i < css.length(); i++) {
            char c = css.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return css.length();
    }

    /**
     * Reads "name: value; ..." into triples of code, kind and value, in order. Unknown
     * properties and values are skipped.
     */
    private static int[] parseDeclarations(String text) {
        Vector out = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(';', start);
            if (end == -1) {
                end = text.length();
            }
            String declaration = text.substring(start, end);
            int colon = declaration.indexOf(':');
            if (colon != -1) {
                String name = declaration.substring(0, colon).trim().toLowerCase();
                String value = declaration.substring(colon + 1).trim().toLowerCase();
                int important = value.indexOf('!');
                if (important != -1) {
                    value = value.substring(0, important).trim();
                }
                parseProperty(name, value, out);
            }
            start = end + 1;
        }
        int[] result = new int[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) out.elementAt(i)).intValue();
        }
        return result;
    }

    private static void add(Vector out, int code, int kind, int value) {
        out.addElement(new Integer(code));
        out.addElement(new Integer(kind));
        out.addElement(new Integer(value));
    }

    private static void parseProperty(String name, String value, Vector out) {
        if (name.equals("color")) {
            int rgb = parseColor(value);
            if (rgb != 0) {
                add(out, COLOR, RGB, rgb);
            }
        } else if (name.equals("display") || name.equals("text-align") || name.equals("white-space")
                || name.equals("vertical-align")) {
            int keyword = keyword(value);
            int code = name.equals("display") ? DISPLAY : name.equals("text-align") ? TEXT_ALIGN
                    : name.equals("white-space") ? WHITE_SPACE : VERTICAL_ALIGN;
            if (keyword != 0 && keyword / 100 == (code == DISPLAY ? 12 : code == TEXT_ALIGN ? 11
                    : code == WHITE_SPACE ? 14 : 15)) {
                add(out, code, KEYWORD, keyword);
            }
        } else if (name.equals("font-weight")) {
            int weight = parseWeight(value);
            if (weight != 0) {
                add(out, FONT_WEIGHT, KEYWORD, weight);
            }
        } else if (name.equals("font-style")) {
            add(out, FONT_STYLE, KEYWORD, value.equals("italic") || value.equals("oblique") ? STYLE_ITALIC
                    : STYLE_NORMAL);
        } else if (name.equals("font-size")) {
            int size = parseFontSize(value);
            if (size != 0) {
                add(out, FONT_SIZE, KEYWORD, size);
            }
        } else if (name.equals("font")) {
            String[] words = split(value);
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                int slash = word.indexOf('/');
                if (slash > 0) {
                    word = word.substring(0, slash);
                }
                if (word.equals("italic") || word.equals("oblique")) {
                    add(out, FONT_STYLE, KEYWORD, STYLE_ITALIC);
                } else if (parseWeight(word) == WEIGHT_BOLD) {
                    add(out, FONT_WEIGHT, KEYWORD, WEIGHT_BOLD);
                } else if (parseFontSize(word) != 0) {
                    add(out, FONT_SIZE, KEYWORD, parseFontSize(word));
                }
            }
        } else if (name.equals("margin") || name.equals("padding") || name.equals("border-width")) {
            int first = name.equals("margin") ? MARGIN : name.equals("padding") ? PADDING : BORDER;
            String[] words = split(value);
            if (words.length >= 1 && words.length <= 4) {
                // One value for all sides; two for top-bottom and right-left; three for top,
                // right-left and bottom; four for top, right, bottom and left.
                int[] pick = words.length == 1 ? new int[] {0, 0, 0, 0} : words.length == 2
                        ? new int[] {0, 1, 0, 1} : words.length == 3 ? new int[] {0, 1, 2, 1}
                        : new int[] {0, 1, 2, 3};
                for (int side = 0; side < 4; side++) {
                    addLength(out, first + side, words[pick[side]], first == BORDER);
                }
            }
        } else if (name.startsWith("margin-") || name.startsWith("padding-")) {
            int side = side(name.substring(name.indexOf('-') + 1));
            if (side != -1) {
                addLength(out, (name.startsWith("margin") ? MARGIN : PADDING) + side, value, false);
            }
        } else if (name.equals("border") || name.startsWith("border-")) {
            String rest = name.length() > 6 ? name.substring(7) : "";
            boolean widthOnly = rest.endsWith("width");
            if (widthOnly) {
                rest = rest.length() > 5 ? rest.substring(0, rest.length() - 6) : "";
            }
            int side = rest.length() == 0 ? -1 : side(rest);
            if (rest.length() != 0 && side == -1) {
                return;
            }
            int width = widthOnly ? borderWidth(value) : borderShorthandWidth(value);
            if (width < 0) {
                return;
            }
            for (int i = 0; i < 4; i++) {
                if (side == -1 || side == i) {
                    add(out, BORDER + i, PIXELS, width);
                }
            }
        } else if (name.equals("width")) {
            addLength(out, WIDTH, value, false);
        }
    }

    /** 0 top, 1 right, 2 bottom, 3 left, -1 for anything else. */
    private static int side(String name) {
        return name.equals("top") ? 0 : name.equals("right") ? 1 : name.equals("bottom") ? 2
                : name.equals("left") ? 3 : -1;
    }

    private static void addLength(Vector out, int code, String value, boolean border) {
        if (border) {
            int width = borderWidth(value);
            if (width >= 0) {
                add(out, code, PIXELS, width);
            }
            return;
        }
        if (value.equals("auto")) {
            add(out, code, KEYWORD, Style.AUTO);
            return;
        }
        int[] length = parseLength(value);
        if (length != null) {
            add(out, code, length[0], length[1]);
        }
    }

    /**
     * A length as kind and value: pixels (points count four thirds), tenths of the line height
     * for em and ex, or a percentage. Null for anything else.
     */
    private static int[] parseLength(String value) {
        int end = 0;
        while (end < value.length() && (Character.isDigit(value.charAt(end)) || value.charAt(end) == '.'
                || end == 0 && value.charAt(0) == '-')) {
            end++;
        }
        if (end == 0 || end == 1 && value.charAt(0) == '-') {
            return null;
        }
        int tenths = parseTenths(value.substring(0, end));
        String unit = value.substring(end).trim();
        if (unit.equals("px") || unit.length() == 0 && tenths == 0) {
            return new int[] {PIXELS, tenths / 10};
        }
        if (unit.equals("pt")) {
            return new int[] {PIXELS, tenths * 4 / 30};
        }
        if (unit.equals("em")) {
            return new int[] {EM_TENTHS, tenths};
        }
        if (unit.equals("ex")) {
            return new int[] {EM_TENTHS, tenths / 2};
        }
        if (unit.equals("%")) {
            return new int[] {PERCENT, tenths / 10};
        }
        return null;
    }

    /** A decimal number in tenths: "1.5" gives 15, "-2" gives -20. */
    private static int parseTenths(String number) {
        boolean negative = number.startsWith("-");
        int value = 0;
        int fraction = -1;
        for (int i = negative ? 1 : 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c == '.') {
                fraction = 0;
            } else if (fraction == -1) {
                value = value * 10 + c - '0';
            } else if (fraction++ == 0) {
                value = value * 10 + c - '0';
            }
        }
        if (fraction <= 0) {
            value *= 10;
        }
        return negative ? -value : value;
    }

    /** A border width in pixels, or -1. */
    private static int borderWidth(String value) {
        if (value.equals("thin")) {
            return 1;
        }
        if (value.equals("medium")) {
            return 2;
        }
        if (value.equals("thick")) {
            return 3;
        }
        int[] length = parseLength(value);
        return length != null && length[0] == PIXELS ? Math.max(0, length[1]) : -1;
    }

    /**
     * The width part of a border shorthand: a given width, 0 for a style of none or hidden, and
     * otherwise 2 when a style is given; -1 when neither is.
     */
    private static int borderShorthandWidth(String value) {
        String[] words = split(value);
        int width = -1;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.equals("none") || word.equals("hidden")) {
                return 0;
            }
            int given = borderWidth(word);
            if (given >= 0) {
                width = given;
            } else if (width < 0 && (word.equals("solid") || word.equals("dashed") || word.equals("dotted")
                    || word.equals("double") || word.equals("groove") || word.equals("ridge")
                    || word.equals("inset") || word.equals("outset"))) {
                width = 2;
            }
        }
        return width;
    }

    private static int parseWeight(String value) {
        if (value.equals("bold") || value.equals("bolder")) {
            return WEIGHT_BOLD;
        }
        if (value.equals("normal") || value.equals("lighter")) {
            return WEIGHT_NORMAL;
        }
        if (value.length() == 3 && value.endsWith("00") && Character.isDigit(value.charAt(0))) {
            return value.charAt(0) >= '6' ? WEIGHT_BOLD : WEIGHT_NORMAL;
        }
        return 0;
    }

    /**
     * A font size as one of the three sizes, or larger or smaller than the parent's; 0 for
     * anything else. Lengths under 12 pixels are small, from 16 large; em and percentages above
     * 1.1 are larger, below 0.9 smaller.
     */
    private static int parseFontSize(String value) {
        if (value.equals("xx-small") || value.equals("x-small") || value.equals("small")) {
            return SIZE_SMALL;
        }
        if (value.equals("medium")) {
            return SIZE_MEDIUM;
        }
        if (value.equals("large") || value.equals("x-large") || value.equals("xx-large")) {
            return SIZE_LARGE;
        }
        if (value.equals("larger")) {
            return SIZE_LARGER;
        }
        if (value.equals("smaller")) {
            return SIZE_SMALLER;
        }
        int[] length = parseLength(value);
        if (length == null) {
            return 0;
        }
        if (length[0] == PIXELS) {
            return length[1] < 12 ? SIZE_SMALL : length[1] < 16 ? SIZE_MEDIUM : SIZE_LARGE;
        }
        int tenths = length[0] == PERCENT ? length[1] / 10 : length[1];
        return tenths > 11 ? SIZE_LARGER : tenths < 9 ? SIZE_SMALLER : SIZE_MEDIUM;
    }

    /** The keyword of a CSS word, or 0. */
    private static int keyword(String word) {
        String[] words = {"left", "center", "right", "justify", "inline", "block", "list-item", "none",
                "table", "table-row", "table-row-group", "table-header-group", "table-footer-group",
                "table-caption", "table-cell", "inline-block", "normal", "nowrap", "pre", "pre-wrap",
                "pre-line", "top", "middle", "bottom", "baseline", "text-top", "text-bottom"};
        int[] keywords = {ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, ALIGN_LEFT, DISPLAY_INLINE,
                DISPLAY_BLOCK, DISPLAY_LIST_ITEM, DISPLAY_NONE, DISPLAY_TABLE, DISPLAY_TABLE_ROW,
                DISPLAY_ROW_GROUP, DISPLAY_ROW_GROUP, DISPLAY_ROW_GROUP, DISPLAY_CAPTION,
                DISPLAY_TABLE_CELL, DISPLAY_INLINE, WHITE_SPACE_NORMAL, WHITE_SPACE_NORMAL,
                WHITE_SPACE_PRE, WHITE_SPACE_PRE, WHITE_SPACE_PRE, VALIGN_TOP, VALIGN_MIDDLE,
                VALIGN_BOTTOM, VALIGN_BOTTOM, VALIGN_TOP, VALIGN_BOTTOM};
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(word)) {
                return keywords[i];
            }
        }
        return 0;
    }

    /** An opaque colour, or 0 for a value that is none. */
    private static int parseColor(String value) {
        try {
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                if (hex.length() == 3) {
                    hex = new StringBuffer().append(hex.charAt(0)).append(hex.charAt(0))
                            .append(hex.charAt(1)).append(hex.charAt(1))
                            .append(hex.charAt(2)).append(hex.charAt(2)).toString();
                }
                if (hex.length() == 6) {
                    return 0xFF000000 | Integer.parseInt(hex, 16);
                }
                return 0;
            }
            if (value.startsWith("rgb(") && value.endsWith(")")) {
                String[] parts = split(value.substring(4, value.length() - 1).replace(',', ' '));
                if (parts.length == 3) {
                    int rgb = 0xFF000000;
                    for (int i = 0; i < 3; i++) {
                        int part;
                        if (parts[i].endsWith("%")) {
                            part = Integer.parseInt(parts[i].substring(0, parts[i].length() - 1)) * 255 / 100;
                        } else {
                            part = Integer.parseInt(parts[i]);
                        }
                        rgb |= Math.max(0, Math.min(255, part)) << (16 - 8 * i);
                    }
                    return rgb;
                }
                return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        String[] names = {"black", "white", "red", "green", "blue", "yellow", "gray", "grey", "silver",
                "maroon", "navy", "purple", "teal", "olive", "lime", "aqua", "fuchsia", "orange"};
        int[] colors = {0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080, 0x808080,
                0xC0C0C0, 0x800000, 0x000080, 0x800080, 0x008080, 0x808000, 0x00FF00, 0x00FFFF,
                0xFF00FF, 0xFFA500};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                return 0xFF000000 | colors[i];
            }
        }
        return 0;
    }

    /** The words of value, split at white space. */
    private static String[] split(String value) {
        Vector words = new Vector();
        int i = 0;
        while (i < value.length()) {
            while (i < value.length() && value.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < value.length() && value.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                words.addElement(value.substring(start, i));
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * One selector with its declarations. The selector is a chain of parts, each a tag (or any),
     * an id and classes, joined by descendant or child steps.
     */
    private static final class Rule {
        /** Per part, outermost first: tag or null, id or null, then classes. */
        private final String[][] parts;
        /** Per part after the first: true when it must be a child of the part before. */
        private final boolean[] child;
        /** Per part: true when it must be a link. */
        private final boolean[] link;
        private final int[] declarations;
        private final int specificity;
        private final int order;

        private Rule(String[][] parts, boolean[] child, boolean[] link, int[] declarations, int order) {
            this.parts = parts;
            this.child = child;
            this.link = link;
            this.declarations = declarations;
            this.order = order;
            int ids = 0;
            int others = 0;
            int tags = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i][0] != null) {
                    tags++;
                }
                if (parts[i][1] != null) {
                    ids++;
                }
                others += parts[i].length - 2 + (link[i] ? 1 : 0);
            }
            specificity = ids * 10000 + others * 100 + tags;
        }

        /** Specificity first, then the order the rule came in. */
        long weight() {
            return (long) specificity << 32 | order;
        }

        /**
         * Reads a selector; null when it uses anything unsupported (attribute selectors and
         * pseudo-classes other than :link and :visited), so it never matches by mistake.
         */
        static Rule parse(String selector, int[] declarations, int order) {
            if (selector.length() == 0) {
                return null;
            }
            Vector parts = new Vector();
            Vector childSteps = new Vector();
            Vector links = new Vector();
            boolean nextIsChild = false;
            int i = 0;
            int length = selector.length();
            while (i < length) {
                char c = selector.charAt(i);
                if (c <= ' ') {
                    i++;
                    continue;
                }
                if (c == '>') {
                    nextIsChild = true;
                    i++;
                    continue;
                }
                if (c == '+' || c == '~' || c == '[') {
                    return null;
                }
                int end = i;
                while (end < length && selector.charAt(end) > ' ' && selector.charAt(end) != '>') {
                    end++;
                }
                String compound = selector.substring(i, end);
                i = end;
                String tag = null;
                String id = null;
                Vector classes = new Vector();
                boolean isLink = false;
                int pos = 0;
                while (pos < compound.length()) {
                    char kind = compound.charAt(pos);
                    int next = pos + 1;
                    while (next < compound.length() && ".#:".indexOf(compound.charAt(next)) == -1) {
                        next++;
                    }
                    String name = compound.substring(kind == '.' || kind == '#' || kind == ':' ? pos + 1 : pos, next);
                    if (kind == '.') {
                        classes.addElement(name);
                    } else if (kind == '#') {
                        id = name;
                    } else if (kind == ':') {
                        if (!name.equals("link") && !name.equals("visited")) {
                            return null;
                        }
                        isLink = true;
                    } else if (!name.equals("*")) {
                        tag = name.toLowerCase();
                    }
                    pos = next;
                }
                String[] part = new String[2 + classes.size()];
                part[0] = tag;
                part[1] = id;
                for (int k = 0; k < classes.size(); k++) {
                    part[2 + k] = (String) classes.elementAt(k);
                }
                parts.addElement(part);
                childSteps.addElement(nextIsChild ? Boolean.TRUE : Boolean.FALSE);
                links.addElement(isLink ? Boolean.TRUE : Boolean.FALSE);
                nextIsChild = false;
            }
            if (parts.isEmpty()) {
                return null;
            }
            String[][] partArray = new String[parts.size()][];
            parts.copyInto(partArray);
            boolean[] childArray = new boolean[parts.size()];
            boolean[] linkArray = new boolean[parts.size()];
            for (int k = 0; k < childArray.length; k++) {
                childArray[k] = ((Boolean) childSteps.elementAt(k)).booleanValue();
                linkArray[k] = ((Boolean) links.elementAt(k)).booleanValue();
            }
            return new Rule(partArray, childArray, linkArray, declarations, order);
        }

        /** True when element (below ancestors, outermost first) is what the selector picks. */
        boolean matches(HtmlElement element, Vector ancestors) {
            int last = parts.length - 1;
            if (!matchesPart(last, element)) {
                return false;
            }
            int index = ancestors.size();
            for (int i = last - 1; i >= 0; i--) {
                boolean mustBeParent = child[i + 1];
                boolean found = false;
                while (--index >= 0) {
                    if (matchesPart(i, (HtmlElement) ancestors.elementAt(index))) {
                        found = true;
                        break;
                    }
                    if (mustBeParent) {
                        return false;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        private boolean matchesPart(int index, HtmlElement element) {
            String[] part = parts[index];
            if (part[0] != null && !part[0].equals(element.tag)) {
                return false;
            }
            if (part[1] != null && !part[1].equals(element.getAttribute("id"))) {
                return false;
            }
            if (link[index] && element.getAttribute("href") == null) {
                return false;
            }
            if (part.length > 2) {
                String classes = element.getAttribute("class");
                if (classes == null) {
                    return false;
                }
                classes = " " + classes.replace('\t', ' ') + " ";
                for (int i = 2; i < part.length; i++) {
                    if (classes.indexOf(" " + part[i] + " ") == -1) {
                        return false;
                    }
                }
            }
            return true;
        }

        void applyTo(Style style) {
            apply(declarations, style);
        }

        static void apply(int[] declarations, Style style) {
            for (int i = 0; i + 2 < declarations.length; i += 3) {
                set(style, declarations[i], declarations[i + 1], declarations[i + 2]);
            }
        }
    }
}
