/*
 * Mutable integer rectangle with public fields, field-by-field equality and an in-place union that
 * grows it to cover another rectangle.
 */
package unnamed;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getBottom() {
        return this.y + this.height;
    }

    public final int getRight() {
        return this.x + this.width;
    }

    /**
     * Sum of all four fields: equal rectangles hash alike, and different ones may collide, e.g.
     * (1,0,0,0) and (0,1,0,0).
     */
    public final int hashCode() {
        return this.x + this.y + this.width + this.height;
    }

    /**
     * Only an object of exactly this class can be equal.
     */
    public final boolean equals(Object obj) {
        if(obj != null && obj.getClass().equals(this.getClass())) {
            Rect that = (Rect)obj;
            return this.x == that.x && this.y == that.y && this.width == that.width && this.height == that.height;
        } else {
            return false;
        }
    }

    public final String toString() {
        return new StringBuffer().append(this.getClass().getName()).append("[").append(this.x).append(",").append(this.y).append(",").append(this.width).append(",").append(this.height).append("]").toString();
    }

    /**
     * Keeps the old right and bottom edges before moving x and y, since the new width and height
     * are measured from the moved origin. Example: (0,0,10,10) with (5,5,10,10) gives (0,0,15,15);
     * a new Rect() still counts its origin, so its union with (5,5,2,2) is (0,0,7,7).
     */
    public final void union(int x, int y, int width, int height) {
        int r = this.x + this.width;
        int b = this.y + this.height;
        this.x = Math.min(this.x, x);
        this.y = Math.min(this.y, y);
        this.width = Math.max(r, x + width) - this.x;
        this.height = Math.max(b, y + height) - this.y;
    }

    public final void copyFrom(Rect srcRect) {
        this.x = srcRect.x;
        this.y = srcRect.y;
        this.width = srcRect.width;
        this.height = srcRect.height;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
