/*
 * A single-line text widget whose reported width is capped at its text width. Each position change
 * builds a scrolling StartupScreen when the text is wider than the widget, and paint then uses it
 * instead of drawing the string. onWheel only counts while that cache exists.
 */
package unnamed;

public final class TextViewport extends Widget
{
    private StartupScreen textCache;
    private Renderer2 metrics;
    private String text;
    private int pendingChars;
    private static int flushThreshold = 200;

    public final int getWidth()
    {
        return Math.min(metrics.stringWidth(text), width);
    }

    public final int getHeight()
    {
        return metrics.getFontHeight();
    }

    public final void onWheel(int wheelRotation)
    {
        if(textCache != null)
        {
            pendingChars += wheelRotation;
            // Rotations add up: 150 then 60 reach 210, which is above 200, so the bounds refresh
            // and the count restarts at 0. Negative rotation counts down.
            if(pendingChars > flushThreshold)
            {
                refreshBounds();
                pendingChars = 0;
            }
        }
    }

    public final void onSizeChanged(int w, int h)
    {
        // A width change is stored capped at the text width.
        if(w != width)
            setWidth(Math.min(w, metrics.stringWidth(text)));
    }
    
    public TextViewport(Renderer2 metrics, String text)
    {
        this.metrics = metrics;
        this.text = text;
        setHeight(metrics.getFontHeight());
    }
    
    public final void paint(PaintContext ht, int x, int y)
    {
        if(textCache == null)
            metrics.drawString(ht, text, x, y);
        else
            textCache.paintScrollingText(ht, x, y);
    }
    
    public final void onPositionChanged(int prevX, int prevWidth)
    {
        if(metrics.stringWidth(text) > width)
        {
            textCache = new StartupScreen(metrics, text, width, metrics.getSize());
            return;
        } else
        {
            textCache = null;
            return;
        }
    }
}
