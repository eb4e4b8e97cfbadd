package unnamed;

/**
 * Readies text for the fonts of Japanese handsets, which draw a few characters only under the
 * code points their Shift_JIS tables map them to: wave dash, double vertical line, minus sign,
 * cent, pound and not signs become their full-width forms.
 */
public final class TextConverter {
    private static final String FROM = "\u301c\u2016\u2212\u00a2\u00a3\u00ac";
    private static final String TO = "\uff5e\u2225\uff0d\uffe0\uffe1\uffe2";

    private TextConverter() {
    }

    /** A null text stays null; a text with none of those characters is returned as it is. */
    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = null;
        for (int i = 0; i < text.length(); i++) {
            int index = FROM.indexOf(text.charAt(i));
            if (index >= 0) {
                if (chars == null) {
                    chars = text.toCharArray();
                }
                chars[i] = TO.charAt(index);
            }
        }
        return chars == null ? text : new String(chars);
    }
}
