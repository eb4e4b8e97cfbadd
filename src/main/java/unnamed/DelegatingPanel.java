/*
 * A check box with an empty label that takes its active state from an attached widget once one is
 * set, and whose count is its text width.
 */
package unnamed;

public final class DelegatingPanel extends CheckBox
    implements ItemHandler
{
    private Widget delegate;

    public DelegatingPanel(Renderer2 font)
    {
        super(font, "");
    }

    public final void attachItem(Widget item)
    {
        delegate = item;
    }

    /**
     * The row's action on this box: toggles it.
     */
    public final void detachItems()
    {
        toggle();
    }

    public final boolean isActiveInParent()
    {
        // Stays null until attachItem runs.
        if(delegate == null)
            return super.isActiveInParent();
        else
            return delegate.isActiveInParent();
    }

    public final int getCount()
    {
        return getTextWidth();
    }
}
