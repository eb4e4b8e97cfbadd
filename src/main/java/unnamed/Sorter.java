package unnamed;

import java.util.Vector;

/**
 * Sorts a Vector in place. The sort is stable: elements that compare equal keep their order.
 */
public final class Sorter {

    private Sorter() {
    }

    /**
     * Sorts items so that comparator.compare gives no positive result for neighbours.
     */
    public static void sort(Vector items, PairComparator comparator) {
        for (int i = 1; i < items.size(); i++) {
            Object item = items.elementAt(i);
            int j = i;
            while (j > 0 && comparator.compare(items.elementAt(j - 1), item) > 0) {
                items.setElementAt(items.elementAt(j - 1), j);
                j--;
            }
            items.setElementAt(item, j);
        }
    }

    /**
     * Sorts items by ascending key, where keys holds one key per item at the same index. The keys
     * are reordered along with the items.
     */
    public static void sort(Vector items, LongList keys) {
        for (int i = 1; i < items.size(); i++) {
            Object item = items.elementAt(i);
            long key = keys.get(i);
            int j = i;
            while (j > 0 && keys.get(j - 1) > key) {
                items.setElementAt(items.elementAt(j - 1), j);
                keys.setAt(keys.get(j - 1), j);
                j--;
            }
            items.setElementAt(item, j);
            keys.setAt(key, j);
        }
    }
}
