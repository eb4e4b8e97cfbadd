package unnamed;

import java.util.Vector;

/**
 * A pixel rectangle from (left, top) up to, not including, (right, bottom), with how to paint it:
 * filled or only outlined, the transform that maps a raster position to paint coordinates
 * (painter) and the one for fine detail. Bounds also nest: a node holds child nodes, which it
 * takes only while enabled, and the path its content comes from.
 * <p>
 * Made from a failed saved-ids request (RecordSync), it is instead the task that tells that
 * request's screen of the failure on the UI thread.
 */
public class Bounds implements Runnable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public boolean filled;
    public ChildList painter;
    public ChildList detail;
    public int fillColor;
    public int strokeColor;

    public boolean enabled = true;
    public VectorPath contentSource;
    private final Vector children = new Vector();
    private RecordSync failed;

    public Bounds() {
    }

    public Bounds(RecordSync failed) {
        this.failed = failed;
    }

    public void run() {
        RecordSync.getTarget(failed).showError();
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The colour that fills the rectangle at paint position (x, y). */
    public int fillAt(int x, int y) {
        return this.fillColor;
    }

    /** The colour of the outline at paint position (x, y). */
    public int strokeAt(int x, int y) {
        return this.strokeColor;
    }

    public void attachChild(Bounds node) {
        this.children.addElement(node);
    }
}
