package unnamed;

/**
 * Small integer helpers for the path builder.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * How many slots to add to an array that needs room for need more: need rounded up to a whole
     * number of chunks, so grow(1, 16) is 16 and grow(17, 16) is 32.
     */
    public static int grow(int need, int chunk) {
        return (need + chunk - 1) / chunk * chunk;
    }

    /**
     * A corner radius limited to [0, limit], so a rounded corner never reaches past half the side
     * it sits on.
     */
    public static int clampCorner(int radius, int limit) {
        return Math.max(0, Math.min(radius, limit));
    }

    /**
     * Product of two 16.16 fixed-point numbers, or of a 16.16 factor and a plain int: 32768 (0.5)
     * times 10 gives 5. The long product keeps the high bits before the shift.
     */
    public static int fixedMultiply(int a, int b) {
        return (int) ((long) a * b >> 16);
    }
}
