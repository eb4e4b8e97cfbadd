package unnamed;

/**
 * A row of the friends' list: the person's lines of text as a TextBlock2, the person's photo in
 * front of the first line once it has arrived, and the age of the person's location at the right
 * of the first line in the view's index style.
 */
public final class Marker extends TextBlock2 {

    private final LocationHistoryView owner;
    private final Callback entry;
    private final String age;

    public Marker(LocationHistoryView owner, int x, int y, int width, int paddingX, int paddingY,
            Renderer2 font, String caption, boolean badge, GlyphRenderer glyph, int lineLimit,
            int highlightLine, Renderer2[] lineFonts, ImageBuffer photo, Callback entry, String age) {
        super(x, y, width, paddingX, paddingY, font, caption, badge, glyph, lineLimit, highlightLine,
                lineFonts, photo);
        this.owner = owner;
        this.entry = entry;
        this.age = age;
    }

    private int ageWidth() {
        return age == null ? 0 : owner.indexStyle.stringWidth(age) + 4;
    }

    /** The first line leaves room for the age. */
    public int getWidthFor(int line) {
        return line == 0 ? super.getWidthFor(line) - ageWidth() : super.getWidthFor(line);
    }

    public void paint(PaintContext g, int x, int y) {
        IconSet photos = (IconSet) LocationHistoryView.getEntryMap(owner).get(entry.getIconKey());
        if (photos != null && menu.shouldReload(photos.imageNarrow)) {
            onCaptionChanged(caption);
        }
        super.paint(g, x, y);
        if (age != null) {
            Renderer2 style = owner.indexStyle;
            style.drawString(g, age, x + width - paddingRight - ageWidth(), y + defaultPadding());
        }
    }
}
