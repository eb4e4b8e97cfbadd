package unnamed;

/**
 * The place picker that other screens embed while they stay the active screen: it lists the
 * places of the shared result layer (ScoreElement.sharedInstance()) under a title, and the host
 * screen hands it its paint, keys and focus ticks. Picking a place makes it the layer's current
 * child.
 *
 * <p>handleKey and handleAction answer 1 when a place was picked, 2 when the picker was left, and
 * 3 otherwise.
 */
public final class PickerScreen {

    private static PickerScreen instance;

    private String title;
    private ScrollPane pane;
    private ScrollStack list;
    /** Layer index of each listed row, by row position; -1 for rows that are no place. */
    private int[] indices = new int[0];
    private boolean open;
    private long lastTick;

    private PickerScreen() {
    }

    public static synchronized PickerScreen getInstance() {
        if (instance == null) {
            instance = new PickerScreen();
        }
        return instance;
    }

    /**
     * Shows the layer's places under title, the layer's current place focused.
     */
    public final void open(String title) {
        this.title = title;
        this.open = true;
        build();
    }

    public final void close() {
        this.open = false;
        this.pane = null;
        this.list = null;
    }

    public final boolean isOpen() {
        return this.open;
    }

    private void build() {
        ScoreElement layer = ScoreElement.sharedInstance();
        this.pane = CharStrings.createScrollPane(false, true);
        this.list = (ScrollStack) this.pane.getContent();
        SelectionPage.addText(this.list, this.title);
        int count = layer.size();
        this.indices = new int[this.list.childCount() + count];
        for (int i = 0; i < this.indices.length; i++) {
            this.indices[i] = -1;
        }
        Widget focus = null;
        for (int i = 0; i < count; i++) {
            ScoreElement child = layer.childAt(i, false);
            if (child instanceof Codec) {
                int row = this.list.childCount();
                Widget item = SelectionPage.addItem(this.list, ((Codec) child).getName());
                this.indices[row] = i;
                if (i == layer.getOffset()) {
                    focus = item;
                }
            }
        }
        if (focus != null) {
            this.list.selectChild(focus);
        } else {
            this.list.selectFirstVisibleChild();
        }
    }

    /**
     * Rebuilds the list, for example after the screen size changed, keeping the focused row.
     */
    public final void reloadContent() {
        if (!this.open) {
            return;
        }
        int focused = this.list.indexOfChild(this.list.getFocusable());
        build();
        if (focused >= 0 && focused < this.list.childCount()) {
            this.list.selectChild(this.list.getChild(focused));
        }
    }

    public final void paint(PaintContext context) {
        if (this.pane != null) {
            this.pane.paint(context, 0, 0);
        }
    }

    /**
     * Advances the list's scrolling by the time since the last tick; true while it needs another
     * paint.
     */
    public final boolean handleFocus(boolean active) {
        long now = System.currentTimeMillis();
        if (this.pane == null) {
            this.lastTick = now;
            return false;
        }
        this.pane.onWheel((int) (now - this.lastTick));
        this.lastTick = now;
        return this.pane.detachBounds() != null;
    }

    public final int handleKey(KeyEvent event) {
        if (event.code == 8) {
            return 2;
        }
        return result(this.pane.getItemHeight(event));
    }

    public final int handleAction(RenderInfo action) {
        return result(this.pane.dispatchInput(action));
    }

    /**
     * A select (-3) on a place row picks that place.
     */
    private int result(int code) {
        if (code != -3) {
            return 3;
        }
        int row = this.list.indexOfChild(this.list.getFocusable());
        if (row < 0 || row >= this.indices.length || this.indices[row] < 0) {
            return 3;
        }
        ScoreElement.sharedInstance().setOffset(this.indices[row]);
        return 1;
    }
}
