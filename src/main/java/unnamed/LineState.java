package unnamed;

/**
 * The line being filled while a Cell flows its inline items (text labels, images, form
 * controls). Positions are relative to the cell's content box: x runs from 0 to the content
 * width, y is the top of the current line.
 *
 * A line that a text label ends by breaking holds items placed before the label. Their final
 * place is known only when the label asks for the offset of its own segment: Cell.adjust records
 * them here, and horizontalOffset moves them with the same offset, so the whole line is aligned
 * together.
 */
public final class LineState {
    private final Cell owner;
    private final int width;
    /** Text alignment: XmlParser.ALIGN_CENTER, XmlParser.ALIGN_RIGHT, or anything else for left. */
    private final int align;

    /** Top of the current line. */
    public int y;
    /** Height of the current line so far (the name is the one text labels use). */
    public int maxLineWidth;
    /** Left edge given to the box placed last. */
    public int lineEnd;
    /** Where the next box on the line goes. */
    private int x;

    /** Items of a line closed inside a text label, still to be moved: [first, end). */
    private int pendingFirst = -1;
    private int pendingEnd;
    private int pendingTop;
    private int pendingHeight;

    public LineState(Cell owner, int width, int align) {
        this.owner = owner;
        this.width = width;
        this.align = align;
    }

    /** Room left on the current line for a box height tall. */
    public int remainingWidth(int height) {
        return width - x;
    }

    /** True while nothing has been placed on the current line. */
    public boolean isLineEmpty() {
        return x == 0 && maxLineWidth == 0;
    }

    /**
     * How far down a box goes inside a line that is extra pixels taller than the box: boxes sit
     * on the bottom of the line, so a small word beside a large one shares its foot.
     */
    public int verticalOffset(int extra) {
        return extra;
    }

    /**
     * How far right the contents of a line with free pixels left over go for the alignment:
     * none for left, half for centre, all for right. Items of the line recorded by Cell.adjust
     * are moved by the same amount here.
     */
    public int horizontalOffset(int free) {
        int offset;
        if (free <= 0) {
            offset = 0;
        } else if (align == XmlParser.ALIGN_CENTER) {
            offset = free / 2;
        } else if (align == XmlParser.ALIGN_RIGHT) {
            offset = free;
        } else {
            offset = 0;
        }
        if (pendingFirst != -1) {
            int first = pendingFirst;
            pendingFirst = -1;
            owner.placeLine(first, pendingEnd, pendingTop, pendingHeight, offset, this);
        }
        return offset;
    }

    /** Records items [first, end) of the line being closed; see horizontalOffset. */
    public void holdLine(int first, int end, int top) {
        pendingFirst = first;
        pendingEnd = end;
        pendingTop = top;
        pendingHeight = maxLineWidth;
    }

    /**
     * Puts a box boxWidth wide at the end of the line: lineEnd tells where it went. The line
     * grows to the box's height, or to lineHeight if that is more; extra pixels are left empty
     * after the box.
     */
    public void placeBox(int boxWidth, int height, int lineHeight, int extra) {
        lineEnd = x;
        x += boxWidth + extra;
        maxLineWidth = Math.max(maxLineWidth, Math.max(height, lineHeight));
    }

    /** Starts a new line below the current one, which is height tall. */
    public void advanceLine(int height) {
        y += height;
        x = 0;
        maxLineWidth = 0;
    }
}
