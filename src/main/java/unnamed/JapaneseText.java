package unnamed;

/**
 * Text typed on Japanese handsets: the full-width forms of the ASCII characters (U+FF01 to
 * U+FF5E) and the ideographic space become the plain characters, so numbers and addresses reach
 * the server in the form it reads.
 */
public final class JapaneseText {

    private JapaneseText() {
    }

    /** A null text stays null; a text with no full-width form is returned as it is. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char plain;
            if (c >= '\uff01' && c <= '\uff5e') {
                plain = (char) (c - 0xfee0);
            } else if (c == '\u3000') {
                plain = ' ';
            } else {
                continue;
            }
            if (chars == null) {
                chars = text.toCharArray();
            }
            chars[i] = plain;
        }
        return chars == null ? text : new String(chars);
    }
}
