package unnamed;

/**
 * Base of the form controls of a page, and the drawing helpers they share with the toolkit's
 * check box. A control's box (boxWidth by boxHeight, margins included) sits innerX, innerY from
 * the widget's corner: the line a control is placed on may give its widget more height than the
 * box needs.
 */
public abstract class FormControl extends ElementWidget {
    /** Width the control was last laid out for; -1 before the first layout. */
    public int cachedWidth = -1;
    /** Set once the control has been laid out; cleared when its size must be worked out again. */
    public boolean laidOut;
    public int boxWidth;
    public int boxHeight;
    public int innerX;
    public int innerY;
    /** Widest and preferred width, as computeWidth found them. */
    public int maxWidth;
    public int prefWidth;

    private final boolean focusable;

    public FormControl(HtmlElement element, boolean focusable) {
        super(element);
        this.focusable = focusable;
    }

    /** Sets maxWidth and prefWidth for a box at most maxWidth wide. */
    public abstract void computeWidth(int maxWidth);

    /** Sizes the box for the width offered. */
    public abstract void layout(int width, LayoutListener listener, boolean recursive);

    /** Draws the control with its widget's corner at x, y. */
    public abstract void paintControl(PaintContext context, int x, int y);

    public boolean isInteractive() {
        return focusable;
    }

    public final void paint(PaintContext context, int x, int y) {
        paintControl(context, x, y);
        paintOverlay(context, x, y);
    }

    /** Draws over the control: a focus ring around the box while it has focus. */
    public void paintOverlay(PaintContext context, int x, int y) {
        if (focusable && isActiveInParent()) {
            drawFocus(context, x + innerX, y + innerY, boxWidth, boxHeight);
        }
    }

    /** The preferred width of the box when width is offered. */
    public int measureWidth(int width) {
        computeWidth(width);
        return prefWidth;
    }

    /** The width the style sets (a percentage taken of width), with the side margins. */
    public int fixedWidth(int width) {
        Style style = element.style;
        return style.getLength(41, width) + style.getLength(52, width) + style.getLength(39, width);
    }

    /** Same as {@link UiUtil#fillVerticalGradient}: colours top to bottom down the box. */
    public static void drawFrame(PaintContext context, int top, int bottom, int x, int y, int width, int height) {
        UiUtil.fillVerticalGradient(context, top, bottom, x, y, width, height);
    }

    /** The box of a focused field: white inside a blue double outline. */
    public static void drawFlatBorder(PaintContext context, int x, int y, int width, int height) {
        context.setColor(0xFFFFFFFF);
        context.fillRect(x + 2, y + 2, width - 4, height - 4);
        context.setColor(0xFF5691F0);
        context.drawRect(x + 1, y + 1, width - 3, height - 3);
        context.setColor(0xFFC3D7F8);
        context.drawRect(x, y, width - 1, height - 1);
    }

    /** A focused button: a pale blue face shading down, in a blue outline. */
    public static void drawRaisedBorder(PaintContext context, int x, int y, int width, int height) {
        drawFrame(context, 0xFFFFFFFF, 0xFFBED5F9, x + 2, y + 2, width - 4, height - 4);
        context.setColor(0xFF5691F0);
        context.drawRect(x + 1, y + 1, width - 3, height - 3);
        context.setColor(0xFFC3D7F8);
        context.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * A check square size pixels wide: white in a grey outline, holding a tick when checked.
     * A disabled square is grey inside and its tick grey.
     */
    public static void drawCheck(PaintContext context, int x, int y, int size, boolean checked, boolean enabled) {
        context.setColor(enabled ? 0xFFFFFFFF : 0xFFE7E7E7);
        context.fillRect(x, y, size, size);
        context.setColor(0xFF808080);
        context.drawRect(x, y, size - 1, size - 1);
        if (checked) {
            context.setColor(enabled ? 0xFF000000 : 0xFF8C8C8C);
            // The tick runs down from the left third and up to the top right corner, two
            // pixels thick.
            int left = x + 2;
            int bottom = y + size - 3;
            int middle = x + size / 3 + 1;
            int right = x + size - 3;
            int top = y + 2;
            for (int i = 0; i < 2; i++) {
                context.drawLine(left, bottom - (middle - left) - i, middle, bottom - i);
                context.drawLine(middle, bottom - i, right, top - i + 1);
            }
        }
    }

    /** A blue ring just outside the box. */
    public static void drawFocus(PaintContext context, int x, int y, int width, int height) {
        context.setColor(0xFF5691F0);
        context.drawRect(x - 1, y - 1, width + 1, height + 1);
        context.setColor(0xFFC3D7F8);
        context.drawRect(x - 2, y - 2, width + 3, height + 3);
    }

    /**
     * The text cut to fit width, with "..." where it was cut: at the end, or at the start when
     * tail is set, so the end of the text stays in view.
     */
    public static String truncateText(String text, Renderer2 font, int width, boolean tail) {
        if (!tail) {
            return TextWrapper.truncateWithSuffix(text, font, width, "...");
        }
        if (font.stringWidth(text) <= width) {
            return text;
        }
        int room = width - font.stringWidth("...");
        int start = text.length();
        while (start > 0 && font.substringWidth(text, start - 1, text.length() - start + 1) <= room) {
            start--;
        }
        return "..." + text.substring(start);
    }
}
