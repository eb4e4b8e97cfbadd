package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Static string helpers: emptiness tests, placeholder formatting, splitting, URL encoding and
 * decoding, whitespace clean-up. Some files call this class TextUtil.
 */
public final class StringUtil {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private StringUtil() {
    }

    /**
     * True for null or "". Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, "" or a string made only of whitespace as defined by isWhitespace.
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Space, tab, line feed and carriage return. Other control characters are not whitespace,
     * since text uses some of them as markers (for example '\u0001' before a glyph).
     */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /**
     * Fills the single placeholder {0} with arg.
     */
    public static String format(String pattern, String arg) {
        return format(pattern, new String[] { arg });
    }

    /**
     * Fills {0} with first and {1} with second.
     */
    public static String format(String pattern, String first, String second) {
        return format(pattern, new String[] { first, second });
    }

    /**
     * Replaces each placeholder {n} (one digit, 0 to 9) with args[n]. A placeholder may appear
     * any number of times or not at all. One whose index has no argument, and any other brace,
     * is copied unchanged. For example "{1} of {0}" with "3", "1" gives "1 of 3".
     */
    public static String format(String pattern, String[] args) {
        int length = pattern.length();
        StringBuffer out = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            char c = pattern.charAt(i);
            if (c == '{' && i + 2 < length && pattern.charAt(i + 2) == '}') {
                int index = pattern.charAt(i + 1) - '0';
                if (index >= 0 && index <= 9 && index < args.length) {
                    out.append(args[index]);
                    i += 3;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * Splits at every separator and keeps empty fields, so n separators always give n + 1
     * fields and each field stays at its index. For example "a,,b," gives "a", "", "b", "", and
     * "" gives one empty field.
     */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end = text.indexOf(separator);
        while (end != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
            end = text.indexOf(separator, start);
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * URL-encodes text: letters, digits and "-_.~" stay as they are, and every other character
     * becomes %XX for each byte of its UTF-8 form (a space becomes "%20"). The result holds no
     * control characters, so it can sit between '\u0003' or '\u0004' separators. Null gives "",
     * the value StartupScreen.parse reads back for a missing text field.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append(c);
            } else if (c < 0x80) {
                appendEscaped(out, c);
            } else if (c < 0x800) {
                appendEscaped(out, 0xC0 | (c >> 6));
                appendEscaped(out, 0x80 | (c & 0x3F));
            } else {
                appendEscaped(out, 0xE0 | (c >> 12));
                appendEscaped(out, 0x80 | ((c >> 6) & 0x3F));
                appendEscaped(out, 0x80 | (c & 0x3F));
            }
        }
        return out.toString();
    }

    /**
     * Reads back what encode wrote: each %XX is a byte of the UTF-8 form, for example "a%20b"
     * gives "a b".
     */
    public static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        try {
            return new String(out.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Appends one byte as '%' and two upper-case hex digits.
     */
    private static void appendEscaped(StringBuffer out, int value) {
        out.append('%');
        out.append(HEX_DIGITS.charAt((value >> 4) & 0xF));
        out.append(HEX_DIGITS.charAt(value & 0xF));
    }

    /**
     * Joins two strings, for example a label and a glyph suffix.
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Removes whitespace (as defined by isWhitespace) from both ends. Unlike String.trim, other
     * control characters such as glyph markers are kept.
     */
    public static String trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    /**
     * Cleans text for a one-line display. joinLines turns each '\n' and '\r' into a space;
     * collapseSpaces turns each run of spaces and tabs into one space; trimEnds then trims as
     * trim does. For example "a \r\n  b" with true, true, false gives "a b".
     */
    public static String normalize(String text, boolean joinLines, boolean collapseSpaces,
            boolean trimEnds) {
        StringBuffer out = new StringBuffer(text.length());
        boolean inRun = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (joinLines && (c == '\n' || c == '\r')) {
                c = ' ';
            }
            if (collapseSpaces && (c == ' ' || c == '\t')) {
                if (!inRun) {
                    out.append(' ');
                }
                inRun = true;
            } else {
                out.append(c);
                inRun = false;
            }
        }
        String result = out.toString();
        return trimEnds ? trim(result) : result;
    }
}
