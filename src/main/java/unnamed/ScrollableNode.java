/*
 * Bounds node that attaches children only while enabled and records a content path.
 */
package unnamed;

public final class ScrollableNode extends Bounds {
    public final void attachChild(Bounds node)
    {
        if(enabled)
            super.attachChild(node);
    }
    public final void setContentSource(VectorPath vector)
    {
        contentSource = vector;
    }
}
