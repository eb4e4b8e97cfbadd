package unnamed;

/**
 * Small integer helpers for the path builder, and the arc tangent that CLDC's Math lacks.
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

    /**
     * Arc tangent in radians. Two halvings, atan(v) = 2 atan(v / (1 + sqrt(1 + v^2))), bring a
     * value of at most 1 under 0.2, where the series converges fast.
     */
    public static double atan(double value) {
        if (value < 0.0) {
            return -atan(-value);
        }
        if (value > 1.0) {
            return Math.PI / 2.0 - atan(1.0 / value);
        }
        double reduced = value / (1.0 + Math.sqrt(1.0 + value * value));
        reduced = reduced / (1.0 + Math.sqrt(1.0 + reduced * reduced));
        double square = reduced * reduced;
        double term = reduced;
        double sum = 0.0;
        for (int n = 1; n < 20; n += 2) {
            sum += term / n;
            term *= -square;
        }
        return 4.0 * sum;
    }
}
