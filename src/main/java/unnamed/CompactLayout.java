/*
 * Picks renderer styles for the screen height: a widget taller than 18 lines of the small system
 * font counts as compact, and then lower style codes are raised.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class CompactLayout extends PaintContext {
    private final boolean compact;

    public CompactLayout(int widgetHeight) {
        // Font.getFont(0, 0, 8) is the system face, plain style and small size, so the threshold
        // is 18 times its line height.
        int required = Font.getFont(0, 0, 8).getHeight() * 18;
        int used = widgetHeight;
        this.compact = used > required;
    }

    public final Renderer2 createRenderer(int color, boolean bold, boolean italic, int shadow, boolean underline) {
        // On tall screens styles 1 and 2 are shifted one step up
        if (this.compact) {
            // Codes 1 and 2 map to 2 and 3; every other code, and every code when not compact,
            // passes through unchanged.
            if (color != 1) {
                if (color == 2) {
                    color = 3;
                }
            } else {
                color = 2;
            }
        }
        return super.createRenderer(color, bold, italic, shadow, underline);
    }
}
