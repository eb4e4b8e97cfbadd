/*
 * A clickable key drawn in one of two styles. The two-char constructor gives style 0, which paints
 * a glyph from the shared key glyph set. The text constructor gives style 1, a gradient box with a
 * centred label. Hit handling sets the pressed flag, and paint reads it to change the look;
 * findTargetAt and release clear it. Several public methods only forward to dispatchInput or
 * paintRegion.
 */
package unnamed;

public final class KeyButton extends Widget
{
    private Renderer2 labelFont;
    private String label;
    private char onChar;
    private char offChar;
    private GlyphRenderer font;
    /**
     * Set by resolveHit and cleared by release and findTargetAt; paint only shows the pressed look
     * while it is true.
     */
    private boolean pressed2;
    public boolean enabled;
    private int style;

    public KeyButton(int x, int y, int width, int height, String text)
    {
        super(x, y, width, height);
        label = text;
        labelFont = LocationReporter.getInstance().getController().createRenderer(1, true, false, -11842741, false);
        enabled = true;
        style = 1;
    }

    public KeyButton(int x, int y, char onChar, char offChar)
    {
        super(x, y, CharStrings.getInstance().getKeyWidth(), CharStrings.getInstance().getKeyHeight());
        pressed2 = false;
        this.onChar = onChar;
        this.offChar = offChar;
        font = CharStrings.getInstance().keyGlyphs;
        enabled = true;
        style = 0;
    }
    
    public final void release()
    {
        pressed2 = false;
    }

    /** Same as {@link #dispatchInput(RenderInfo)}. */
    public final int actionState(RenderInfo hit)
    {
        return dispatchInput(hit);
    }

    /** Same as {@link #dispatchInput(RenderInfo)}. */
    public final int resolveKey(RenderInfo hit)
    {
        return dispatchInput(hit);
    }

    /** Same as {@link #paintRegion(PaintContext, int, int)}. */
    public final void draw(PaintContext ht, int x, int y)
    {
        paintRegion(ht, x, y);
    }

    /** Same as {@link #paintRegion(PaintContext, int, int)}. */
    public final void drawAt(PaintContext ht, int x, int y)
    {
        paintRegion(ht, x, y);
    }
    
    public final int resolveHit(RenderInfo hit)
    {
        // Any hit that is neither kind one nor kind four marks the key pressed, even a hit that
        // then returns -2 below.
        if(!hit.isKindOne() && !hit.isKindFour())
            pressed2 = true;
        // Returns 3 only for a real, active hit on an enabled key, so a disabled key can still be
        // marked pressed.
        if(!hit.isKindNone() && hit.isActive() && enabled)
            return 3;
        return -2;
    }
    
    public final int findTargetAt(RenderInfo hit, int x, int y)
    {
        pressed2 = false;
        return super.findTargetAt(hit, x, y);
    }
    
    public final void paint(PaintContext ht, int x, int y)
    {
        switch(style)
        {
        case 0: // '\0'
            CharStrings charStrings = CharStrings.getInstance();
            if(pressed2 && enabled)
            {
                int shadowWidth = font.getCharWidth('\ued3d');
                int shadowHeight = font.getCharHeight('\ued3d');
                // Centres the larger pressed glyph on the key: a glyph 30 wide on a key 20 wide
                // starts at x - 5.
                int shadowX = x - (shadowWidth - charStrings.getKeyWidth()) / 2;
                int shadowY = y - (shadowHeight - charStrings.getKeyHeight()) / 2;
                font.drawGlyph('\ued3d', ht, shadowX, shadowY);
            }
            char labelChar = enabled ? onChar : offChar;
            font.drawGlyph(labelChar, ht, x + charStrings.getLabelX(), y + CharStrings.getLabelY());
            break;

        case 1: // '\001'
            if(!pressed2)
            {
                UiUtil.fillVerticalGradient(ht, 16382715, 13160156, x, y, width, height);
                ht.setColor(-11842741);
            } else
            {
                UiUtil.fillVerticalGradient(ht, 8104929, 155334, x, y, width, height);
                ht.setColor(-1);
            }
            ht.drawRect(x, y, width, height);
            // Centres the label: a width of 80 and a text width of 50 put it at x + 15, and text
            // wider than the box gives a negative offset.
            int textX = x + (width - labelFont.stringWidth(label)) / 2;
            int textY = y + (height - labelFont.getFontHeight()) / 2;
            TextWrapper.drawText(ht, labelFont, label, textX, textY, new int[2], CharStrings.getInstance().textGlyphs);
            break;

        default:
            break;
        }
    }
}
