/*
 * Draws a one-line progress row: an optional left text in a labelWidth column, a filled bar and an
 * optional right text. Percent is clamped to 0..100 at construction. The widget's height is the
 * font height with offsetY above and below.
 */
package unnamed;

public final class ProgressBar extends Widget {
    private int offsetY;
    private int labelWidth;
    private int valueWidth;
    private Renderer2 font;
    private String leftText;
    private String rightText;
    private int percent;

    public final void paint(PaintContext context, int x, int y) {
        context.setRenderer(this.font);
        // x moves past a 4 px margin, the label column and a 4 px gap to the bar's start; the left
        // text is drawn back at the original x plus 4.
        x = x + 4 + this.labelWidth + 4;
        y = y + this.offsetY;
        // The bar gets what the two text columns and 16 px of gaps leave: width 200, label 40 and
        // value 30 give 114.
        int barWidth = this.width - this.labelWidth - this.valueWidth - 16;
        if (this.leftText != null) {
            context.setColor(-16777216);
            context.drawText(this.leftText, x - 4 - this.labelWidth,
                    y);
        }

        context.setColor(15199992);
        context.fillRect(x, y, barWidth, this.font.getFontHeight());
        context.setColor(4218283);
        // Integer division rounds the fill down: 50 percent of 114 fills 57 px.
        context.fillRect(x, y, barWidth * this.percent / 100,
                this.font.getFontHeight());
        if (this.rightText != null) {
            context.setColor(-16777216);
            context.drawText(this.rightText, x + barWidth + 4, y);
        }

    }

    public ProgressBar(int width, Renderer2 font, int offsetY, int labelWidth,
                       int valueWidth, String leftText, String rightText,
                       int percent) {
        super(0, 0, width, offsetY + font.getFontHeight() + offsetY);
        if (percent >= 0) {
            if (percent > 100)
                percent = 100;
        } else {
            percent = 0;
        }

        this.font = font;
        this.offsetY = offsetY;
        this.labelWidth = labelWidth;
        this.valueWidth = valueWidth;
        this.leftText = leftText;
        this.rightText = rightText;
        this.percent = percent;
    }
}
