/*
 * Base for widgets with an icon, a caption, and left and right padding that narrow the width left
 * for content. Subclasses react to layout changes through onCaptionChanged.
 */
package unnamed;

public abstract class Spaced extends Widget {
    public final Renderer2 icon;
    public String caption;
    public int paddingLeft;
	public int paddingRight;

    /**
     * The hook fires only when the value actually changes, so that subclasses can lay out the
     * caption again.
     */
    public final void setPaddingLeft(final int paddingLeft) {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            this.onCaptionChanged(this.caption);
        }
    }
    
    /**
     * 8 pixels on high-density screens, otherwise 2.
     */
    public static int defaultPadding() {
    	if (LocationReporter.isHighDensity()) {
	        return 8;
	    }
	    return 2;
    }
    
    public void onCaptionChanged(final String s) {
    }
    
    public String getCaption() {
        return this.caption;
    }
    
    public int getWidthFor(final int n) {
        return this.getInnerWidth();
    }
    
    public int getInnerWidth() {
        // Example: width 100 with padding 2 and 2 leaves 100 - 2 - 2 - 2 = 94.
        return this.width - this.paddingLeft - this.paddingRight - 2;
    }
    
    public Spaced(final int n, final int n2, final int n3, final int n4, final int paddingLeft, final int paddingRight, final Renderer2 icon) {
        super(n, n2, n3, n4);
        this.icon = icon;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }
}
