/*
 * Builds one shared CellBuffer at class load with fixed entries, one holding a nested buffer named
 * "TOKENS".
 */
package unnamed;

public final class TokenTable {
    public static final CellBuffer table;

    static {
        table = new CellBuffer();

        table.set(537, 1, null).
                set(1050, 2, new CellBuffer("TOKENS").set(281, 3, null).
                        set(281, 4, null));
    }

}
