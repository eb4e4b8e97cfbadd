/*
 * A text widget that splits its text into lines: either one line that can end in "...", or wrapped
 * lines up to maxLines. Its height is the line count times lineHeight. Padding, colour and
 * alignment are applied when painting, and each setter that affects layout reruns layoutText at
 * once.
 */
package unnamed;

public class TextBlock extends Widget {
    /**
     * 1 means a single line, where truncation can apply; Integer.MAX_VALUE means there is no
     * limit.
     */
    private int maxLines;
    public int lineHeight;
    public boolean truncate;
    /** Space kept free on the left and on the right of the text. */
    private int padding;

    public Renderer2 font;
    public String text;
    public String[] lines;

    /**
     * Opaque black in ARGB.
     */
    public int color = 0xFF000000;
    /**
     * 1 centres, 2 right-aligns, and any other value draws from the left padding.
     */
    public int align;

    public String toString() {
        return super.toString();
    }

    /**
     * Width becomes the widest laid-out line plus padding on both sides.
     */
    public final void pack() {
        setWidth(measureLines());
    }

    /**
     * Wrapping text is never cut short with "...": the same as setTruncate(!wrap).
     */
    public final void setWrap(boolean wrap) {
        setTruncate(!wrap);
    }

    public final void setPadding(int padding) {
        this.padding = padding;
        layoutText();
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        layoutText();
    }

    public final void setTruncate(boolean truncate) {
        this.truncate = truncate;
        layoutText();
    }

    /**
     * drawLine changes the colour and the renderer, so both are put back after painting.
     */
    public final void paint(PaintContext renderer, int clipX, int clipY) {
        int oldColor = renderer.getColor();
        Renderer2 oldFont = renderer.getRenderer();

        paintLines(renderer, clipX, clipY);

        renderer.setColor(oldColor);
        renderer.setRenderer(oldFont);
    }

    public void drawLine(PaintContext renderer, String line, int clipX, int clipY) {
        renderer.setColor(color);
        renderer.setRenderer(font);

        int flags = font.getSize();
        // The font's size value is replaced by the colour for the draw and restored right after,
        // which leaves the shared font as it was.
        font.setSize(color);
        renderer.drawText(line, clipX, clipY);
        font.setSize(flags);
    }

    /**
     * Layout is skipped only for unchanged non-null text; null text always runs layout again.
     */
    public final void setText(String text) {
        String oldText = this.text;
        this.text = text;
        
        if(this.text != null && this.text.equals(oldText)) {
            return;
        }
        layoutText();
    }

    /**
     * The width becomes the smaller of deltaW and the raw text width that getWidth measures.
     */
    public final void onSizeChanged(int deltaW, int deltaH) {
        if(deltaW != this.width) {
            setWidth(Math.min(deltaW, getWidth()));
        }
    }

    /**
     * Widget.onBoundsChanged passes the previous width as deltaY, so this runs layout again after
     * a width change, and only when the text can wrap or truncate.
     */
    public final void onPositionChanged(int deltaX, int deltaY) {
        if(deltaY != this.width && (this.maxLines > 1 || this.truncate)) {
            layoutText();
        }
    }

    public final int measureLines() {
        int width = 0;
        for(int i = 0; i < lines.length; i++) {
            int length = padding * 2 + TextWrapper.measureChars(font, lines[i], null)[0];

            if(length > width) {
                width = length;
            }
        }
        return width;
    }

    /**
     * Measures the widest of the raw lines split at '\n', ignoring wrapping and padding: "ab\ncde"
     * measures "ab" and "cde". Null text gives 0.
     */
    public final int getWidth() {
        if(text != null) {
            int startOffset = 0;
            int width = 0;

            while(true) {
                int length;
                int offset = text.indexOf("\n", startOffset);

                if(offset == -1) {
                    length = text.length() - startOffset;
                } else {
                    length = offset - startOffset;
                }

                String line = text.substring(startOffset, length + startOffset);
                width = Math.max(width, TextWrapper.measureChars(font, line, null)[0]);

                if(offset == -1) {
                    return width;
                }
                startOffset = offset + 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Comes from maxLines, not from the laid-out height: 3 lines of a 12-pixel font give 36.
     */
    public final int getHeight() {
        if(maxLines != Integer.MAX_VALUE) {
            return maxLines * font.getFontHeight();
        }
        return 2147483647;
    }

    /**
     * Draws lines downward from clipY until they run out or the next one would start at or below
     * clipY plus height.
     */
    public void paintLines(PaintContext renderer, int clipX, int clipY) {
        int y = clipY;
        int maxY = clipY + height;
        int index = 0;

        while (index < lines.length && y < maxY) {
            int x;
            switch (align) {
                case 1:
                    // Centre example: a width of 100, padding of 4 and a 30-pixel line give x =
                    // clipX + 4 + 46 - 15 = clipX + 35.
                    x = clipX + padding + (this.width - padding * 2 >> 1)
                            - (font.stringWidth(lines[index]) >> 1);
                    break;
                case 2:
                    x = clipX + (this.width - padding) - font.stringWidth(lines[index]);
                    break;
                default:
                    x = clipX + padding;
                    break;
            }

            if (index == 0) {
                switch (align) {
                    case 0:
                        drawLine(renderer, lines[index++], x + 0 + 0, y);
                        break;
                    default:
                        drawLine(renderer, lines[index++], x + 0, y);
                        break;
                }
            } else {
                drawLine(renderer, lines[index++], x, y);
            }
            y += lineHeight;
        }
    }

    /**
     * Null text is laid out as empty. Height is then set from the line count, and the widget's
     * area is marked for repaint.
     */
    public final void layoutText() {
        String text = null;
        if(this.text != null) {
            text = this.text;
        } else {
            text = "";
        }

        if(maxLines == 1) {
            if(this.truncate) {
                // Width 60 with "..." at 12 leaves 48; if "abcdef" is the first prefix wider than
                // 48, the line becomes "abcde...".
                int width = this.width - padding * 2;
                if(font.stringWidth(text) > width) {
                    int space = font.stringWidth("...");
                    width -= space;
                    // Starting at 2 keeps at least one character. The full length is never tested,
                    // so text that only overflows at its last character gets no ellipsis.
                    for(int index = 2; index < text.length(); index++) {
                        if(font.substringWidth(text, 0, index) > width) {
                            text = text.substring(0, index - 1) + "...";
                            break;
                        }
                    }
                }
            }
            lines = new String[]{text};
        } else {
            // The wrapping width excludes padding on both sides.
            lines = TextWrapper.wrapToLines((width - padding * 2), maxLines, font, text, 0, true);
        }
        setHeight(lines.length * lineHeight);
        refreshBounds();
    }

    /**
     * A single-line block; setText runs the first layout because the text field starts out null.
     */
    public TextBlock(int x, int y, int width, Renderer2 font, String text, boolean truncate) {
        super(x, y, width, font.getFontHeight());
        this.font = font;
        this.maxLines = 1;
        this.truncate = truncate;
        this.lineHeight = font.getFontHeight();
        setText(text);
    }

    /**
     * Sets no position or size and does no layout; the whole text is one line.
     */
    public TextBlock(Renderer2 font, String text) {
        this.text = text;
        this.lines = new String[]{text};
        this.font = font;
        this.maxLines = Integer.MAX_VALUE;
        this.lineHeight = font.getFontHeight();
        this.align = 0;
    }

    public TextBlock(int x, int y, Renderer2 font, String text) {
        super(x, y, font.stringWidth(text), font.getFontHeight());
        this.text = text;
        this.lines = new String[]{text};
        this.font = font;
        this.maxLines = 1;
        this.lineHeight = font.getFontHeight();
        this.align = 0;
    }

    /**
     * Wraps at the full width with no padding, then sets the height from the resulting line count.
     */
    public TextBlock(int x, int y, int width, int maxLines, Renderer2 font, String text) {
        super(x, y, width, 0);
        this.text = text;
        this.lines = TextWrapper.wrapToLines(width, maxLines, font, text, 0, true);
        setHeight(this.lines.length * font.getFontHeight());
        this.font = font;
        this.maxLines = maxLines;
        this.lineHeight = font.getFontHeight();
        this.align = 0;
    }

    public TextBlock(int x, int y, int width, Renderer2 font, String text) {
        super(x, y, width, 0);
        this.text = text;
        this.lines = TextWrapper.wrapToLines(width, Integer.MAX_VALUE, font, text, 0, true);
        setHeight(this.lines.length * font.getFontHeight());
        this.font = font;
        this.maxLines = Integer.MAX_VALUE;
        this.lineHeight = font.getFontHeight();
        this.align = 0;
    }
}
