package unnamed;

/**
 * A list item that stands for a web address: it shows title and keeps url for the screen to open
 * when the item is selected. Focus, truncation and the select result -3 are those of TextBlock2.
 */
public final class LinkItem extends TextBlock2 {
    public final String title;
    public final String url;

    /**
     * paddingRight is kept free after the text; the text starts at the left padding links get
     * for this font.
     */
    public LinkItem(int x, int y, int width, Renderer2 font, String title, String url, int paddingRight) {
        super(x, y, width, of(font), paddingRight, font, title, false, CharStrings.getInstance().glyphRenderer);
        this.title = title;
        this.url = url;
    }

    /**
     * The left padding of a link item in this font: a quarter of the line height, and never less
     * than the 4 pixels plain items use, so larger fonts get a wider margin.
     */
    public static int of(Renderer2 font) {
        return Math.max(4, font.getFontHeight() / 4);
    }
}
