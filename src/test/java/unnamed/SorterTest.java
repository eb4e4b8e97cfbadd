package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.Test;

/** Sorter orders a Vector by a comparator or by parallel long keys, keeping ties in order. */
public class SorterTest {

    private static Vector of(String[] items) {
        Vector v = new Vector();
        for (int i = 0; i < items.length; i++) {
            v.addElement(items[i]);
        }
        return v;
    }

    @Test
    public void sortsByComparatorStably() {
        Vector v = of(new String[] {"bb", "a", "cc", "d", "aa"});
        // by length only, so equal lengths keep their order
        Sorter.sort(v, new PairComparator() {
            public int compare(Object one, Object another) {
                return ((String) one).length() - ((String) another).length();
            }
        });
        assertEquals(of(new String[] {"a", "d", "bb", "cc", "aa"}), v);
    }

    @Test
    public void sortsByKeysAndMovesThem() {
        Vector v = of(new String[] {"far", "near", "middle"});
        LongList keys = new LongList();
        keys.add(900L);
        keys.add(10L);
        keys.add(300L);
        Sorter.sort(v, keys);
        assertEquals(of(new String[] {"near", "middle", "far"}), v);
        assertEquals(10L, keys.get(0));
        assertEquals(300L, keys.get(1));
        assertEquals(900L, keys.get(2));
    }
}
