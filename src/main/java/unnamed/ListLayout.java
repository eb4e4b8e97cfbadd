/*
 * Lays out a sequence of text runs, each with its own font, flowing left to right and wrapping as
 * one paragraph, building one TextBlock child per wrapped line. Every line uses the largest font
 * height as line height and aligns to the largest baseline. Children are discarded and rebuilt on
 * each layout, rows are passed to alignRow as they close, and the height becomes the last line's y
 * plus one line height. With no labels there are no children and the height is 0.
 */
package unnamed;

public final class ListLayout extends ComponentGroup {
    private Renderer2[] items;
    private String[] labels;

    public ListLayout(int x, int y, int width, Renderer2[] items, String[] labels) {
        super(x, y, width, 0);
        this.items = items;
        this.labels = labels;
        this.layoutItems();
    }

    /**
     * Rebuilds only when the given width differs from the current one.
     */
    public final void onPositionChanged(int x, int width) {
        if (width != this.width)
            this.layoutItems();

    }

    private void layoutItems() {
        int availableWidth = width;
        removeAllChildren();
        if (labels != null) {
            int fontHeight = 0;
            int fontBaseline = 0;

            int y;
            int rowStart;
            int rowEnd;
            // Line height and baseline are the maxima across every font, so runs in different
            // fonts share one baseline. Labels must not be longer than items.
            for (rowStart = 0; rowStart < items.length; ++rowStart) {
                fontHeight = Math.max(fontHeight, items[rowStart].getFontHeight());
                fontBaseline = Math.max(fontBaseline, items[rowStart].getBaseline());
            }

            y = 0;
            rowStart = -1;
            rowEnd = 0;
            int currentX = 0;
            int x = 0;
            int itemIndex = 0;

            while (itemIndex < labels.length) {
                // Wrapping starts at the current x, so a run's first line continues the row where
                // the previous run ended.
                String wrappedLines[] = TextWrapper
                        .wrapToLines(availableWidth, Integer.MAX_VALUE, items[itemIndex], labels[itemIndex], x, true);

                for (int i = 0; i < wrappedLines.length; i++) {
                    // Lowers smaller fonts to the shared baseline: with a shared baseline of 14
                    // and a run baseline of 10, the line drops 4 px.
                    int textY = y + i * fontHeight + fontBaseline - items[itemIndex].getBaseline();
                    Widget line = new TextBlock(x, textY, items[itemIndex], wrappedLines[i]);
                    add(line);
                    // a line starting at the left edge closes the previous row
                    if (x == 0) {
                        if (rowStart != -1) {
                            alignRow(rowStart, rowEnd - 1);
                            rowStart = rowEnd;
                        } else {
                            rowStart = rowEnd;
                        }
                    }

                    ++rowEnd;
                    if (i == 0) {
                        // The next run starts 4 px after this line's end. Continuation lines begin
                        // at 0, so their end is just their width.
                        currentX = x + line.width + 4;
                    } else {
                        currentX = line.width + 4;
                    }

                    x = 0;
                }

                x = currentX;
                ++itemIndex;
                // Only the extra lines advance y; the next run continues on this run's last line.
                y += (wrappedLines.length - 1) * fontHeight;
            }

            this.alignRow(rowStart, rowEnd - 1);
            this.setHeight(y + fontHeight);
        } else {
            this.setHeight(0);
        }

    }

    /**
     * Shifts children startIndex..endIndex by an offset taken from the free space right of the
     * last child: none for 0, half for 1, all for 2. The loop runs only when the offset is
     * non-zero.
     */
    private void alignRow(int startIndex, int endIndex) {
        int alignmentOffset = 0;
        Widget lastWidget = this.getChild(endIndex);
        byte alignment = 0;
        switch (alignment) {
            case 1:
                alignmentOffset = width - lastWidget.x - lastWidget.width;
                alignmentOffset /= 2;
            case 0:
            default:
                break;
            case 2:
                alignmentOffset = width - lastWidget.x - lastWidget.width;
        }
        if (alignmentOffset != 0)
            for (int idx = startIndex; idx <= endIndex; ++idx) {
                Widget child = this.getChild(idx);
                child.setX(child.x + alignmentOffset);
            }

    }
}
