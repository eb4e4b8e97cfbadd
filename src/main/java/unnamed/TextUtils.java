package unnamed;

// Joins the fields that StringUtil.split makes.
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Puts the separator between the parts, so joining StringUtil.split(s, c) with c gives s
     * back; e.g. {"a", "", "b"} with '_' gives "a__b".
     */
    public static String join(String[] parts, char separator) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(parts[i]);
        }
        return out.toString();
    }
}
