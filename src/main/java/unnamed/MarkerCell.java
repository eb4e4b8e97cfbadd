package unnamed;

/**
 * A one-line text set next to a text in a larger font: its lines are drawn margin pixels lower,
 * so both texts share their baseline.
 */
public final class MarkerCell extends TextBlock {

    private final int margin;

    public MarkerCell(LocationHistoryView owner, int x, int y, int width, Renderer2 font,
            String text, int margin) {
        super(x, y, width, font, text);
        this.margin = margin;
    }

    public void drawLine(PaintContext renderer, String line, int x, int y) {
        super.drawLine(renderer, line, x, y + margin);
    }
}
