package unnamed;

/**
 * The colours of the main canvas: the background behind the map and screens, and the accent of
 * the soft-key bar. GoogleNav sets them once at start-up.
 */
public final class Theme {

    private static int background = 0xFFFFFFFF;
    private static int accent = 0xFFB5D5F9;

    private Theme() {
    }

    /** Colours are 0xAARRGGBB; the alpha byte is ignored when painting. */
    public static synchronized void setColors(int backgroundColor, int accentColor) {
        background = backgroundColor;
        accent = accentColor;
    }

    public static synchronized int getBackground() {
        return background;
    }

    public static synchronized int getAccent() {
        return accent;
    }
}
