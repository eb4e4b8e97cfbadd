/*
 * Contract for an item source that measures, paints, attaches and detaches items.
 */
package unnamed;

public interface ItemHandler {

    int getItemHeight(KeyEvent key);

    void paintRegion(PaintContext context, int w, int h);

    void attachItem(Widget sharedDraw);
    
    int getCount();

	void detachItems();

}
