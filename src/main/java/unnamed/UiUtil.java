package unnamed;

/**
 * Drawing and easing helpers shared by the widgets: colour gradients, outlines and focus rings,
 * and the easing of scroll positions kept in 8.8 fixed point.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * Moves current toward target by the part of the distance that elapsed milliseconds cover,
     * a whole distance taking 128 ms, and snaps onto the target once less than one pixel (256 in
     * 8.8 fixed point) is left. Example: current 0, target 25600 and 32 ms give 6400.
     */
    public static int approach(int current, int target, int elapsed) {
        long distance = (long) target - current;
        if (elapsed <= 0) {
            return current;
        }
        long step = distance * Math.min(elapsed, 128) / 128;
        long next = current + step;
        long left = target - next;
        if (left < 256 && left > -256) {
            return target;
        }
        return (int) next;
    }

    /**
     * Whole pixels of an 8.8 fixed point position: 2560 gives 10, -2560 gives -10.
     */
    public static int getInset(int fixed) {
        return fixed >> 8;
    }

    /**
     * A pixel position in 8.8 fixed point: 10 gives 2560.
     */
    public static int clampOffset(int pixels) {
        return pixels << 8;
    }

    /**
     * Fills the box with colours running from top (top) to bottom (bottom), one line at a time.
     * Nothing is drawn for an empty box.
     */
    public static void fillVerticalGradient(PaintContext g, int top, int bottom, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int i = 0; i < h; i++) {
            g.setColor(blend(top, bottom, i, h - 1));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /**
     * Fills the box with colours running from left (left) to right (right), one column at a time.
     */
    public static void fillHorizontalGradient(PaintContext g, int left, int right, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int i = 0; i < w; i++) {
            g.setColor(blend(left, right, i, w - 1));
            g.drawLine(x + i, y, x + i, y + h - 1);
        }
    }

    /**
     * A 1 pixel outline in the current colour whose four corner pixels are left out, so the box
     * looks rounded.
     */
    public static void drawBorder(PaintContext g, int x, int y, int w, int h) {
        if (w < 3 || h < 3) {
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }
        g.drawLine(x + 1, y, x + w - 2, y);
        g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
    }

    /**
     * A plain 1 pixel outline in the current colour covering exactly w by h pixels.
     */
    public static void drawInset(PaintContext g, int x, int y, int w, int h) {
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Three rings around the box, inner to outer in the colours given, each 1 pixel further out
     * than the last, starting gap pixels from the box. Round boxes (gap 1 is used for the round
     * radio box) get round rings, any other gap rectangular ones.
     */
    public static void drawFocusRing(PaintContext g, int x, int y, int w, int h, int gap, int inner, int middle, int outer) {
        int[] colors = {inner, middle, outer};
        for (int i = 0; i < colors.length; i++) {
            int d = gap + i;
            g.setColor(colors[i]);
            if (gap == 1) {
                g.drawArc(x - d, y - d, w + 2 * d - 1, h + 2 * d - 1, 0, 360);
            } else {
                g.drawRect(x - d, y - d, w + 2 * d - 1, h + 2 * d - 1);
            }
        }
    }

    /**
     * Mixes two ARGB colours, step 0 giving from and step of steps giving to.
     */
    private static int blend(int from, int to, int step, int steps) {
        if (steps <= 0) {
            return from;
        }
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            int c = a + (b - a) * step / steps;
            result |= (c & 0xFF) << shift;
        }
        return result;
    }
}
