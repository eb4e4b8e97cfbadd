package unnamed;

/**
 * A push button in a list: its text centred in a framed box the width of the list. Only an
 * enabled button takes the focus; a disabled one draws its text in gray.
 */
public final class SoftButton extends Widget {
    private static final int FOCUS_COLOR = 0xfffff581;
    private static final int FILL_COLOR = 0xffffffff;
    private static final int FRAME_COLOR = 0xff7f7f7f;
    private static final int TEXT_COLOR = 0xff000000;
    private static final int DISABLED_COLOR = 0xff9f9f9f;

    private final String text;
    private final Renderer2 style;
    /** Width of the frame in pixels. */
    private final int frame;

    public boolean enabled = true;

    public SoftButton(int x, int y, String text, Renderer2 style, int frame, int width) {
        super(x, y, width, style.getFontHeight() + 2 * (frame + Spaced.defaultPadding()));
        this.text = text;
        this.style = style;
        this.frame = frame;
    }

    public boolean isInteractive() {
        return enabled;
    }

    /** Select on the focused, enabled button gives -3, as on a SelectableItem. */
    public int getItemHeight(KeyEvent keyEvent) {
        return enabled && isActiveInParent() && 7 == keyEvent.code ? -3 : -1;
    }

    public int resolveHit(RenderInfo info) {
        return enabled && info.isActive() ? -3 : -1;
    }

    public void paint(PaintContext g, int x, int y) {
        int oldColor = g.getColor();
        g.setColor(enabled && isActiveInParent() ? FOCUS_COLOR : FILL_COLOR);
        g.fillRect(x, y, width, height);
        g.setColor(FRAME_COLOR);
        for (int i = 0; i < frame; i++) {
            g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
        // The style draws in the colour held by its size only while the text is drawn.
        int color = style.getSize();
        style.setSize(enabled ? TEXT_COLOR : DISABLED_COLOR);
        style.drawString(g, text, x + (width - style.stringWidth(text)) / 2,
                y + (height - style.getFontHeight()) / 2);
        style.setSize(color);
        g.setColor(oldColor);
    }
}
