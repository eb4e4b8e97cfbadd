package unnamed;

/**
 * Lookup table that turns a flat panorama strip into a perspective view. For each pixel of the
 * bottom-right quarter of the view, counted from the view centre, indices holds the panorama pixel
 * to show, relative to the point looked at: x in the low 16 bits, y in the high 16, at the finest
 * level (FINEST_LEVEL). The other quarters are mirror images. width and height are the panorama
 * extent the quarter reaches at that level; rowCount is the pixels per row of the quarter and
 * colCount its number of rows.
 */
public final class Scaler {
    /** Finest panorama level the viewer draws from. */
    public static final int FINEST_LEVEL = 2;

    /** Horizontal field of view in degrees. */
    private final int fieldOfView;

    public int width;
    public int height;
    public int rowCount;
    public int colCount;
    public int[] indices;

    private int lastPanoWidth;

    public Scaler(int fieldOfView) {
        this.fieldOfView = fieldOfView;
        this.indices = new int[0];
    }

    /** How far to shift finest-level coordinates down to the given level's. */
    public static int shiftFor(int level) {
        return Math.max(0, FINEST_LEVEL - level);
    }

    /**
     * Builds the table for a view whose centre is at (centerX, centerY), that is a quarter of
     * centerX by centerY pixels, for the given panorama. The time taken goes into stats. An
     * unchanged size and panorama width keep the table.
     */
    public void render(int centerX, int centerY, Renderer panorama, TimingStats stats) {
        int finest = Math.min(panorama.maxLevel, FINEST_LEVEL);
        int panoWidth = panorama.getLevelWidth(finest) << (FINEST_LEVEL - finest);
        if (centerX == this.rowCount && centerY == this.colCount && panoWidth == this.lastPanoWidth) {
            return;
        }
        stats.start();
        int[] table = new int[centerX * centerY];
        // Focal length in view pixels, and panorama pixels per radian.
        double focal = centerX / Math.tan(Math.toRadians(this.fieldOfView) / 2.0);
        double perRadian = panoWidth / (2.0 * Math.PI);
        int maxX = 0;
        int maxY = 0;
        int index = 0;
        for (int row = 0; row < centerY; row++) {
            double dy = row + 0.5;
            for (int col = 0; col < centerX; col++) {
                double dx = col + 0.5;
                int x = (int) (MathUtil.atan(dx / focal) * perRadian);
                int y = (int) (MathUtil.atan(dy / Math.sqrt(focal * focal + dx * dx)) * perRadian);
                x = Math.min(x, 0xffff);
                y = Math.min(y, 0xffff);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                table[index++] = y << 16 | x;
            }
        }
        this.indices = table;
        this.rowCount = centerX;
        this.colCount = centerY;
        this.width = maxX + 1;
        this.height = maxY + 1;
        this.lastPanoWidth = panoWidth;
        stats.stop();
    }
}
