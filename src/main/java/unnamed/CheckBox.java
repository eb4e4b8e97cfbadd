/*
 * A checkbox widget: a ComponentGroup holding one TextBlock label to the right of a drawn check
 * square. The square's side comes from getTextWidth, and every layout edge uses a fixed 4 px
 * padding. setChecked and setColor store state and call refreshBounds. When enabled, key code 7 or
 * an active hit toggles the state and returns -2; otherwise the key goes to the superclass and the
 * hit returns -1.
 */
package unnamed;

public class CheckBox extends ComponentGroup {
    private final TextBlock label;
    private int color;
    public boolean checked = false;
    public boolean enabled = true;

    public final void setColor(int color) {
        this.color = color;
        this.refreshBounds();
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        this.refreshBounds();
    }

    /**
     * The label child draws in super.paint, so its color must be set before that call to take
     * effect this frame. Enabled and unfocused uses the set color, focused uses a fixed highlight,
     * and disabled uses a fixed grey.
     */
    public final void paint(PaintContext context, int x, int y) {
        int checkSize = this.getTextWidth();
        FormControl.drawCheck(context, x + 4, y + 4, checkSize, this.checked, this.enabled);
        if (this.isActiveInParent()) {
            FormControl.drawFocus(context, x + 4, y + 4, checkSize, checkSize);
        }

        TextBlock label = this.label;
        int labelColor;
        if (this.enabled) {
            if (!this.isActiveInParent()) {
                labelColor = this.color;
            } else {
                labelColor = -11103760;
            }
        } else {
            labelColor = -7566196;
        }

        label.color = labelColor;
        super.paint(context, x, y);
    }

    public final void toggle() {
        boolean newState;
        if (this.checked) {
            newState = false;
        } else {
            newState = true;
        }

        this.setChecked(newState);
    }

    public final int getItemHeight(KeyEvent keyEvent) {
        if (this.enabled && keyEvent.code == 7) {
            this.toggle();
            return -2;
        } else {
            return super.getItemHeight(keyEvent);
        }
    }

    public final int hitTest(RenderInfo renderInfo, int x, int y) {
        if (this.enabled && renderInfo.isActive()) {
            this.toggle();
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * The square and label share the row, so the taller of the two plus 4 above and 4 below gives
     * the height. With font height 20 the square is 16, so a 20-high label gives 28. An unbounded
     * label height passes through as MAX_VALUE.
     */
    public final int getHeight() {
        int labelHeight = this.label.getHeight();
        return labelHeight != Integer.MAX_VALUE ? Math.max(this.getTextWidth(), labelHeight) + 8 : Integer.MAX_VALUE;
    }

    public final int getWidth() {
        int labelWidth = this.label.getWidth();
        // Adds the padding, square, gap, label and right padding: with a 16 px square and a 60 px
        // label this is 4+16+4+60+4 = 88.
        return labelWidth != Integer.MAX_VALUE ? 4 + this.getTextWidth() + 4 + labelWidth + 4 : Integer.MAX_VALUE;
    }

    /**
     * Places the label after the square at y 4 and gives it what remains after a 4 px right
     * padding, clamped at 0. With width 100 and a 16 px square the label starts at x 24 and gets
     * 72 px.
     */
    private void fitWidth(int width) {
        int remainingWidth = 4 + this.getTextWidth() + 4;
        int initialWidth = Math.max(0, width - 4 - remainingWidth);
        this.label.setPosition(remainingWidth, 4);
        this.label.setWidth(initialWidth);
        this.setSize(width, Math.max(this.getTextWidth(), this.label.height) + 8);
    }

    public CheckBox(Renderer2 font, String text) {
        this.label = new TextBlock(font, text);
        this.add(this.label);
        this.color = -16777216;
    }

    /**
     * The check square's side: font height minus 4, so 20 gives 16.
     */
    public final int getTextWidth() {
        return label.font.getFontHeight() - 4;
    }

    public final boolean isInteractive() {
        return this.enabled;
    }

    /**
     * Refits using the current width field, because moving changes no size but the label layout is
     * still reapplied.
     */
    public final void onPositionChanged(int x, int y) {
        this.fitWidth(width);
    }

    public final void onSizeChanged(int width, int height) {
        this.fitWidth(width);
    }
}
