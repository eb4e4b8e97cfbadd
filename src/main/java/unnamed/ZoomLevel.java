/*
 * Fixed table of 22 zoom levels, where level 1 has a world width of 256 pixels and each higher
 * level doubles it. zoomIn moves two levels below 7 and one from 7 up. zoomOut moves one above 7
 * and two at 7 or below.
 */
package unnamed;

public final class ZoomLevel {
    private static final ZoomLevel[] LEVELS;
    public final int worldWidth;
    public final int level;

    public String toString() {
        return super.toString();
    }

    /**
     * Returns null outside 1 to 22, so zoomIn at 22 and zoomOut at 1 or 2 yield null.
     */
    public static ZoomLevel forLevel(final int n) {
        if (n < 1 || n > 22) {
            return null;
        }
        return ZoomLevel.LEVELS[n - 1];
    }

    public final ZoomLevel zoomOut() {
        if (this.level > 7) {
            return forLevel(this.level - 1);
        }
        return forLevel(this.level - 2);
    }

    public final ZoomLevel zoomIn() {
        if (this.level < 7) {
            return forLevel(this.level + 2);
        }
        return forLevel(this.level + 1);
    }

    /**
     * Example: at level 10 with n2 = 8, the value is shifted right by 2, and at level 6 it is
     * shifted left by 2.
     */
    public final int convertLevel(final int n, final int n2) {
        if (this.level >= n2) {
            return n >> this.level - n2;
        }
        return n << n2 - this.level;
    }

    public final boolean isFinerThan(final ZoomLevel other) {
        return this.level > other.level;
    }

    public final int ratioTo(final ZoomLevel other) {
        return other.worldWidth / this.worldWidth;
    }

    /**
     * Treats 40076000 meters as one world width and never returns less than 1. The long product
     * avoids int overflow: at level 17, 100 m gives 1677721600 / 40076000, which is 41 pixels.
     */
    public final int metersToPixels(final int n) {
        return Math.max((int)((long) n * this.worldWidth / 40076000L), 1);
    }

    private ZoomLevel(final int level, final int worldWidth) {
        this.level = level;
        this.worldWidth = worldWidth;
    }

    static {
        LEVELS = new ZoomLevel[22];
        int n = 256;
        // Level 22 reaches 536870912, which still fits in an int.
        for (int n2 = 1; n2 <= 22; ++n2, n *= 2) {
            ZoomLevel.LEVELS[n2 - 1] = new ZoomLevel(n2, n);
        }
    }
}
