package unnamed;

/**
 * Shared Boolean objects for descriptor defaults and message values. CLDC has no Boolean.TRUE or
 * Boolean.FALSE.
 */
public final class Booleans {

    public static final Boolean TRUE = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);

    private Booleans() {
    }
}
