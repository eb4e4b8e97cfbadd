/*
 * A TextBlock2 row whose extra painting, height handling and checking are delegated to an
 * ItemHandler that is attached to the row when it is constructed.
 */
package unnamed;

 public final class SequenceItem extends TextBlock2{

    public final void paint(PaintContext g, int i, int j){
                 super.paint(g, i, j);
                 // The handler paints after the base text, so its region is drawn over it.
                 behavior.paintRegion(g, i, j);
    }
    /** Runs the leading handler's action, checking it. */
    public final void check(){
                 behavior.detachItems();
    }
    /** Whether the row can be focused and so checked. */
    public final void setCheckable(boolean checkable){
                 enabled = checkable;
                 refreshBounds();
    }
    public final int getItemHeight(KeyEvent key){
                 // The handler's return value is discarded and the call is made only for its
                 // effect; the height itself comes from the base class.
                 behavior.getItemHeight(key);
                 return super.getItemHeight(key);
    }


    public SequenceItem(int id, int key, int command, Renderer2 renderer, String name, GlyphRenderer glyphRenderer, Renderer2 peers[], ItemHandler handler, int rank){
                 // The count passed to the base class grows with handler.getCount(); the handler
                 // is attached only after super returns and behavior has been assigned.
                 super(id, key, command, 8 + handler.getCount(), 0, renderer, name, false, glyphRenderer, rank, peers, null);
                 behavior = handler;
                 behavior.attachItem(this);
    }
    private final ItemHandler behavior;
}
