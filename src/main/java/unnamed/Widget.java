/*
 * Base for positioned widgets whose x and y are relative to a parent group. Geometry setters mark
 * both the old and the new area as dirty, translating each rectangle up the parent chain until the
 * root unions it into its bounds, which detachBounds hands out. Selection is the parent's selected
 * child: a widget is active when it is that child or has no parent, and activating an interactive
 * widget makes it that child. Hidden widgets and those outside the clip are not painted.
 */
package unnamed;

public abstract class Widget {
    /**
     * The dirty area, kept only on the root; it is null until something is marked.
     */
    private Rect bounds;

    public int x;
    public int y;
    public int width;
    public int height;

    public boolean visible = true;
    /**
     * Set by the stack factories before a widget is added: a ScrollStack cuts such a child to its
     * viewport width.
     */
    public boolean pressed;

    /**
     * Null for a root; used for offsets, selection and dirty propagation.
     */
    public ComponentGroup parent;

    public abstract void paint(PaintContext renderInfo, int clipX, int clipY);

    /**
     * The render info's width and height are used as the point to hit-test.
     */
    public final int dispatchInput(RenderInfo renderInfo) {
        return findTargetAt(renderInfo, renderInfo.width, renderInfo.height);
    }

    /**
     * Only interactive widgets accept. With scroll false every request is accepted, with it true
     * only one without overshoot, and an accepted request selects the widget.
     */
    public final boolean scrollBy(int offsetX, int offsetY, boolean scroll) {
        int[] result = new int[2];
        return clampScroll(offsetX, offsetY, result, true, scroll);
    }

    /**
     * Fills clip with the widget's extent without activating it.
     */
    public final boolean scrollIntoView(int index, Rect clip) {
        return scrollToRect(index, clip, false);
    }

    /**
     * Activates the widget when it takes the step.
     */
    public final boolean scrollByKey(int i) {
        return scrollToRect(i, null, true);
    }

    public void onStateChanged(boolean dirty) {
        refreshBounds();
    }

    public final Rect detachBounds() {
        Rect rect = this.bounds;
        this.bounds = null;
        return rect;
    }

    public void fillBounds(Rect rect) {
        rect.x = 0;
        rect.y = 0;
        rect.width = this.width;
        rect.height = this.height;
    }

    /**
     * -1 means no hit; findTargetAt then tries resolveHit.
     */
    public int hitTest(RenderInfo renderInfo, int localX, int localY) {
        return -1;
    }

    public int resolveHit(RenderInfo renderInfo) {
        return -1;
    }

    public int getItemHeight(KeyEvent keyEvent) {
        return -1;
    }

    public boolean isHoverable() {
        return false;
    }

    public boolean isInteractive() {
        return false;
    }

    public void onWheel(int direction) {
    }

    public void onPositionChanged(int deltaX, int deltaY) {
    }

    public void onSizeChanged(int deltaW, int deltaH) {
    }

    public void hide() {
        onStateChanged(false);
    }

    public final void refreshBounds() {
        updateBounds(0, 0, width, height);
    }

    /**
     * True for a widget that holds children.
     */
    public final boolean isContainer() {
        return this instanceof ComponentGroup;
    }

    public Widget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Widget() {
    }

    public final int getBottom() {
        return this.y + this.height;
    }

    public final int getRight() {
        return this.x + this.width;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Interactive widgets rank 1000 and others 0.
     */
    public int getPriority() {
        return isInteractive() ? 1000 : 0;
    }

    /**
     * Only interactive widgets can be activated; requestRepaint makes this the parent's selected
     * child.
     */
    public final boolean activate() {
        if (isInteractive()) {
            this.requestRepaint();
            return true;
        } else {
            return false;
        }
    }

    public boolean isActiveInParent() {
        return parent == null || this == parent.getSelectedChild();
    }

    /**
     * Computes 0 & flag, so it is false for every flag, and alignInRect leaves posX and posY
     * unchanged.
     */
    public final boolean hasFlag(int flag) {
        return 0 != (0 & flag);
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            this.refreshBounds();
        }
    }

    /**
     * Each setter acts only on a real change and reports the previous values to onBoundsChanged.
     */
    public final void setHeight(int height) {
        if (this.height != height) {
            int old_height = this.height;
            this.height = height;
            this.onBoundsChanged(this.x, this.y, this.width, old_height);
        }
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            int old_width = this.width;
            this.width = width;
            this.onBoundsChanged(this.x, this.y, old_width, this.height);
        }
    }

    public final void setX(int x) {
        if (this.x != x) {
            int old_x = this.x;
            this.x = x;
            this.onBoundsChanged(old_x, this.y, this.width, this.height);
        }
    }

    public final void setY(int y) {
        if (this.y != y) {
            int old_y = this.y;
            this.y = y;
            this.onBoundsChanged(this.x, old_y, this.width, this.height);
        }
    }

    /**
     * Takes local coordinates: a width of 10 accepts x from 0 to 9.
     */
    public final boolean containsPoint(int x, int y) {
        return x >= 0 && y >= 0 && x < this.width && y < this.height;
    }

    /**
     * Sums y and the parent's offset at each level up to widget, which must be this or an
     * ancestor, since the walk needs a parent at every step.
     */
    public final int getOffsetY(Widget widget) {
        if (widget != this) {
            return parent.getOffsetY(widget) + this.y + parent.getOffsetY();
        } else {
            return 0;
        }
    }

    public final int getOffsetX(Widget widget) {
        if (widget != this) {
            return parent.getOffsetX(widget) + this.x + parent.getOffsetX();
        } else {
            return 0;
        }
    }

    /**
     * Succeeds only for an interactive widget that is not yet selected: it reports its own extent
     * in clip and selects itself when scroll is set.
     */
    public boolean scrollToRect(int direction, Rect clip, boolean scroll) {
        if (!isActiveInParent() && isInteractive()) {
            if (clip != null) {
                clip.x = 0;
                clip.y = 0;
                clip.width = this.width;
                clip.height = this.height;
            }

            if (scroll) {
                activate();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overshoot per axis: with a width of 50, offsetX 70 gives 20, -5 gives 5 and 30 gives 0. It
     * succeeds when both are 0 or activate is false.
     */
    public boolean clampScroll(int offsetX, int offsetY, int[] result,
                                  boolean scroll, boolean activate) {
        if (!this.isInteractive()) {
            return false;
        }
        int w = width;
        int h = height;
        int x, y;

        if (offsetX >= 0) {
            if (offsetX <= w) {
                x = 0;
            } else {
                x = offsetX - w;
            }
        } else {
            x = -offsetX;
        }

        if (offsetY >= 0) {
            if (offsetY <= h) {
                y = 0;
            } else {
                y = offsetY - h;
            }
        } else {
            y = -offsetY;
        }

        result[0] = x;
        result[1] = y;

        if((x == 0) && (y == 0) || !activate) {
            if (scroll) {
                requestRepaint();
            }
            return true;
        }

        return false;
    }

    /**
     * Coordinates become absolute by adding x and y. paint runs only when the widget overlaps the
     * clip, so a widget spanning y 0 to 20 is skipped for a clip that starts at 20.
     */
    public final void paintRegion(PaintContext renderInfo, int clipX, int clipY) {
        int posX = clipX + this.x;
        int posY = clipY + this.y;

        if (this.visible) {
            boolean shouldPaint = false;
            int top = renderInfo.getClipY();
            if (top < posY + this.height && posY < top + renderInfo.getClipHeight()) {
                int left = renderInfo.getClipX();
                shouldPaint = left < posX + this.width && posX < left + renderInfo.getClipWidth();
            }
            if (shouldPaint) {
                paint(renderInfo, posX, posY);
            }
        }
    }

    /**
     * Input arrives in the parent's coordinates and is made local before testing; a miss in
     * hitTest falls back to resolveHit. Only the selected child or a root is tested.
     */
    public int findTargetAt(RenderInfo renderInfo, int localX, int localY) {
        if (isActiveInParent()) {
            localX -= x;
            localY -= y;
            if (containsPoint(localX, localY)) {
                int index = hitTest(renderInfo, localX, localY);
                if (index == -1) {
                    index = resolveHit(renderInfo);
                    if (index == -1) {
                        return -1;
                    }
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Hoverable widgets count as on screen regardless of selection or fit.
     */
    public final boolean isOnScreen() {
        if (isActiveInParent() && fitsInParent(0, 0, width, height) || isHoverable()) {
            return true;
        }
        return false;
    }

    public Widget getFocusable() {
        if (!isActiveInParent()) {
            return null;
        }
        return this;
    }

    public final Widget getRoot() {
        return parent != null ? parent.getRoot() : this;
    }

    /**
     * Marks this as the parent's selected child; a root does nothing.
     */
    public void requestRepaint() {
        if (parent != null) {
            parent.setSelectedChild(this);
        }
    }

    /**
     * The old area is posted relative to the new position, then the new area: a move from x 10 to
     * 30 posts the old rectangle at x -20. onPositionChanged receives prevX and prevWidth, and the
     * parent is told through onChildAdded.
     */
    public void onBoundsChanged(int prevX, int prevY, int prevWidth, int prevHeight) {
        updateBounds(prevX - this.x, prevY - this.y, prevWidth, prevHeight);
        updateBounds(0, 0, this.width, this.height);
        onPositionChanged(prevX, prevWidth);

        if (parent != null) {
            parent.onChildAdded(this);
        }
    }

    /**
     * Translates the rectangle into each parent's space in turn; at the root this version accepts
     * it.
     */
    public boolean fitsInParent(int posX, int posY, int width, int height) {
        if (parent != null) {
            posX += x;
            posY += y;

            int pX;
            int pY;

            pX = posX + parent.getOffsetX();
            pY = posY + parent.getOffsetY();

            return parent.fitsInParent(pX, pY, width, height);
        }
        return true;
    }

    /**
     * Adds this widget's position and its parent's offset at each level; the root unions the
     * rectangle into bounds, creating it on first use.
     */
    public final void updateBounds(int posX, int posY, int width, int height) {
        if (parent == null) {
            if (bounds == null) {
                bounds = new Rect(posX, posY, width, height);
            } else {
                bounds.union(posX, posY, width, height);
            }
            return;
        }

        posX += this.x;
        posY += this.y;

        int pX;
        int pY;

        pX = posX + parent.getOffsetX();
        pY = posY + parent.getOffsetY();

        parent.updateBounds(pX, pY, width, height);
    }

    public final void alignInRect(int posX, int posY, int width, int height) {
        if (!hasFlag(1)) {
            if (!hasFlag(2)) {
                if (hasFlag(4)) {
                    posX += (width - this.width) / 2;
                }
            } else {
                posX += width - this.width;
            }
        }

        if (!hasFlag(8)) {
            if (!hasFlag(16)) {
                if (hasFlag(32)) {
                    posY += (height - this.height) / 2;
                }
            } else {
                posY += height - this.height;
            }
        }
        setPosition(posX, posY);
    }

    /**
     * Unlike the single-value setters, changes to several fields are reported in one
     * onBoundsChanged call.
     */
    public final void setBounds(int x, int y, int width, int height) {
        if (this.x != x || this.y != y || this.width != width || this.height != height) {
            int old_x = this.x;
            int old_y = this.y;
            int old_width = this.width;
            int old_height = this.height;

            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            onBoundsChanged(old_x, old_y, old_width, old_height);
        }
    }

    public final void setPosition(int x, int y) {
        if (this.x != x || this.y != y) {
            int old_x = this.x;
            int old_y = this.y;
            this.x = x;
            this.y = y;
            onBoundsChanged(old_x, old_y, width, height);
        }
    }

    public final void setSize(int w, int h) {
        if (this.width != w || this.height != h) {
            int old_width = this.width;
            int old_height = this.height;
            this.width = w;
            this.height = h;
            onBoundsChanged(this.x, this.y, old_width, old_height);
        }
    }
}
