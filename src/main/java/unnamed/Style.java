package unnamed;

/**
 * The computed style of one page element, as the style engine leaves it: for each property code
 * a length, a keyword or a colour, plus the font the element's text is drawn in. Codes seen in
 * use: 4 text colour, 5 display (keyword 1208 table row, 1214 table cell), 24 to 27 padding,
 * 38 to 41 margins, 43 to 46 border widths (each top, right, bottom, left) and 52 width. Keyword
 * 1001 is auto.
 */
public final class Style {
    /** Keyword of a property whose value is left to the layout. */
    public static final int AUTO = 1001;

    // How a property's value is stored
    private static final int UNSET = 0;
    private static final int PIXELS = 1;
    private static final int PERCENT = 2;
    /** Tenths of the font's line height. */
    private static final int EM_TENTHS = 3;
    private static final int KEYWORD = 4;
    private static final int COLOR = 5;

    private int[] kinds = new int[64];
    private int[] values = new int[64];
    private Renderer2 font;
    /** Widths of the characters below 128 in font, filled on first use. */
    private int[] charWidths;

    public Style(Renderer2 font) {
        this.font = font;
    }

    /**
     * A copy of parent with the same values and font, for a child element to change.
     */
    public Style(Style parent) {
        this.font = parent.font;
        this.charWidths = parent.charWidths;
        this.kinds = copy(parent.kinds);
        this.values = copy(parent.values);
    }

    private static int[] copy(int[] source) {
        int[] result = new int[source.length];
        System.arraycopy(source, 0, result, 0, source.length);
        return result;
    }

    private void put(int code, int kind, int value) {
        if (code >= kinds.length) {
            int[] newKinds = new int[code + 16];
            int[] newValues = new int[code + 16];
            System.arraycopy(kinds, 0, newKinds, 0, kinds.length);
            System.arraycopy(values, 0, newValues, 0, values.length);
            kinds = newKinds;
            values = newValues;
        }
        kinds[code] = kind;
        values[code] = value;
    }

    private int kindOf(int code) {
        return code >= 0 && code < kinds.length ? kinds[code] : UNSET;
    }

    public void setPixels(int code, int pixels) {
        put(code, PIXELS, pixels);
    }

    public void setPercent(int code, int percent) {
        put(code, PERCENT, percent);
    }

    /** A length in tenths of the line height: 15 is 1.5em. */
    public void setEmTenths(int code, int tenths) {
        put(code, EM_TENTHS, tenths);
    }

    public void setKeyword(int code, int keyword) {
        put(code, KEYWORD, keyword);
    }

    public void setColor(int code, int color) {
        put(code, COLOR, color);
    }

    /** Drops the value of code, so it reads as unset again. */
    public void clear(int code) {
        if (code >= 0 && code < kinds.length) {
            kinds[code] = UNSET;
            values[code] = 0;
        }
    }

    public void setFont(Renderer2 font) {
        if (font != this.font) {
            this.font = font;
            this.charWidths = null;
        }
    }

    public Renderer2 getFont() {
        return font;
    }

    /**
     * The property as pixels inside a box width wide: a percentage is taken of width, an em length
     * of the line height; keywords (auto among them), colours and unset properties give 0.
     * Example: 50 percent of 300 gives 150.
     */
    public int getLength(int code, int width) {
        switch (kindOf(code)) {
            case PIXELS:
                return values[code];
            case PERCENT:
                return width == Integer.MAX_VALUE ? 0 : values[code] * width / 100;
            case EM_TENTHS:
                return font == null ? 0 : values[code] * font.getFontHeight() / 10;
            default:
                return 0;
        }
    }

    /**
     * True when the property holds a length; a percentage counts only with percentOk, since it
     * fixes nothing until the box width is known.
     */
    public boolean hasValue(int code, boolean percentOk) {
        int kind = kindOf(code);
        return kind == PIXELS || kind == EM_TENTHS || kind == PERCENT && percentOk;
    }

    /** The keyword of the property, or 0 when it holds none. */
    public int getKeyword(int code) {
        return kindOf(code) == KEYWORD ? values[code] : 0;
    }

    /** The colour of the property; 0xFF000000 (opaque black) when it holds none. */
    public int getColor(int code) {
        return kindOf(code) == COLOR ? values[code] : 0xFF000000;
    }

    /**
     * Widths of the characters 0 to 127 in the font, measured once and shared with copies made
     * before the font changes.
     */
    public int[] getCharWidths() {
        if (charWidths == null) {
            int[] widths = new int[128];
            if (font != null) {
                for (int c = 32; c < widths.length; c++) {
                    widths[c] = font.charWidth((char) c);
                }
            }
            charWidths = widths;
        }
        return charWidths;
    }
}
