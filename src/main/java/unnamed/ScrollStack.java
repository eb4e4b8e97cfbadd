/*
 * Stacks child widgets vertically inside a scrollable viewport whose geometry lives in the
 * StartupScreen field layout: layout.bounds is the content box and layout.scrollRect the visible
 * window, both in content coordinates. Inserting, detaching and reflowing put each child at x =
 * gap and at the previous child's bottom plus spacing. updateContentBounds then recomputes the
 * content box, and updateScrollBars shrinks the viewport by scrollbarWidth on the side where
 * content overflows. paint clips children to the viewport and draws the bars. scrollX and scrollY
 * trail the viewport position, and onWheel moves them toward it. Key and pointer input drag the
 * viewport, scroll it by arrow steps or move focus, and keepActiveChildAnchored shifts the
 * viewport when focus changes.
 */
package unnamed;

public final class ScrollStack extends ComponentGroup {
	private int maxWidth;
	private int gap;
	// vertical space between stacked children
	private int spacing;
	/**
	 * Set while reflowChildrenFrom or detachChildAt moves children, so that onChildAdded does not
	 * start its own reflow and bounds update for those moves.
	 */
	private boolean relayouting;
	private int maxHeight;
	/**
	 * Set by hitTest when a press lands in the right-hand bar strip; dragToPoint then maps the
	 * pointer's y to the viewport's y.
	 */
	private boolean horizontalScroll;
	/**
	 * Set by hitTest when a press lands in the bottom bar strip; dragToPoint then maps the
	 * pointer's x to the viewport's x.
	 */
	private boolean verticalScroll;
	/**
	 * Set by resolveHit on blank input; while set, hitTest moves the viewport to
	 * dragStartX/dragStartY plus the pointer's offset.
	 */
	private boolean dragActive;
	public final StartupScreen layout;
	private boolean draggable;
	/**
	 * 40 when constructed with padEdges, otherwise 0; it is the margin added or removed around
	 * bounds in computeHandleBounds.
	 */
	private int edgePadding;
	private int dragStartX;
	private int dragStartY;
	/** current scroll offset in 8.8 fixed point. */
	public int scrollX;
	public int scrollY;
	public int borderColor;
	public int thumbColor;
	public int trackColor;
	public int thumbHighlight;
	public int scrollbarWidth;
	/**
	 * Scratch rectangles reused across calls. Each method overwrites the one it uses before
	 * reading it, so no contents carry over between calls.
	 */
	private final Rect probeRect;
	private final Rect scrollRect;
	private final Rect clipRect;
	private final Rect childRect;
	private final Rect leftRect;
	private final Rect rightRect;
	private final Rect topRect;
	private final Rect dragRect;
	private final Rect selectRect;
	private final Rect anchorRect;

	private void moveFocusToward(int direction) {
		this.scrollByKey(direction);
	}

	/**
	 * add may move the child horizontally; with keepX the x it had before is restored.
	 */
	public final void releaseChild(Widget child, boolean keepX) {
		int oldX = child.x;
		super.add(child);
		if(keepX) {
			child.setX(oldX);
		}

	}

	/**
	 * Records the space below the viewport, the space above it and the viewport's y, in that
	 * order, for keepActiveChildAnchored to restore after focus moves.
	 */
	private int[] saveScrollState() {
		StartupScreen layout = this.layout;
		int belowViewport = layout.bounds.getBottom() - layout.scrollRect.getBottom();
		int aboveViewport = layout.scrollRect.getY() - layout.bounds.getY();
		int viewportY = layout.scrollRect.getY();
		return new int[]{belowViewport, aboveViewport, viewportY};
	}

	public final void syncScrollOffsets() {
		Rect viewport = this.layout.scrollRect;
		// Shifting left by 8 puts the viewport position into the fixed-point offsets, leaving
		// onWheel nothing to animate.
		this.scrollX = viewport.getX() << 8;
		this.scrollY = viewport.getY() << 8;
	}

	public final int getPriority() {
		return 750;
	}

	/**
	 * Gives value * (start - pos) / (end - start). paint calls it only when end exceeds start, so
	 * the divisor is positive. With viewY 100, viewHeight 200, contentHeight 400 and thumb 100,
	 * the thumb sits 100 * 100 / 200 = 50 pixels down.
	 */
	private static int scaleProportion(int value, int start, int end, int pos) {
		return value * (start - pos) / (end - start);
	}

	private void positionHandle(Rect bounds, Rect out) {
		computeHandleBounds(bounds, out, this.edgePadding);
	}

	private void positionOppositeHandle(Rect bounds, Rect out) {
		computeHandleBounds(bounds, out, -this.edgePadding);
	}

	public final void onPositionChanged(int x, int y) {
		this.updateScrollBars();
	}

	public String toString() {
		return super.toString();
	}

	/** The width a child can take: the viewport's, as getViewportWidth gives it. */
	public final int getWidth() {
		return this.getViewportWidth();
	}

	public final int getHeight() {
		return this.maxHeight;
	}

	public final int getViewportWidth() {
		// Bar width and one gap on each side come off the viewport width: 240 - 14 - 2 = 224 with
		// the defaults and gap 1. The result can be negative when the viewport is narrower than
		// two gaps.
		int width = Math.max(0, this.layout.scrollRect.getWidth() - this.scrollbarWidth);
		return width - this.gap * 2;
	}

	public final int getOffsetX() {
		// Dropping the 8 fraction bits and negating gives the pixel shift that children are drawn
		// with.
		return -(this.scrollX >> 8);
	}

	public final int getOffsetY() {
		return -(this.scrollY >> 8);
	}

	public final boolean containsRect(Rect rect) {
		return this.layout.isInView(rect);
	}

	public final boolean isChildInView(Widget child) {
		Rect rect = this.probeRect;
		this.fillChildBounds(child, rect);
		return this.containsRect(rect);
	}

	public final void scrollChildIntoView(Widget child) {
		Rect rect = this.dragRect;
		this.fillChildBounds(child, rect);
		// The child's rectangle in content coordinates goes to setViewport, which moves the window
		// to show it.
		this.layout.setViewport(rect);
	}

	private void drawFrame(PaintContext graphics, int x, int y, int width, int height) {
		graphics.setColor(this.borderColor);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * gap and spacing become 1 only here; the six-argument constructor alone leaves both at 0.
	 */
	public ScrollStack(int x, int y, int width, int height, boolean padEdges) {
		this(x, y, width, height, padEdges, false);
		this.gap = 1;
		this.spacing = 1;
	}

	public ScrollStack(int x, int y, int width, int height, boolean padEdges, boolean unusedFlag) {
		super(x, y, width, height);
		this.maxWidth = Integer.MAX_VALUE;
		this.maxHeight = Integer.MAX_VALUE;
		this.borderColor = -16777216;
		this.thumbColor = -1184275;
		this.trackColor = -3618616;
		this.thumbHighlight = -3618616;
		this.scrollbarWidth = 14;
		this.horizontalScroll = false;
		this.verticalScroll = false;
		this.dragActive = false;
		this.draggable = true;
		this.probeRect = new Rect();
		this.scrollRect = new Rect();
		this.clipRect = new Rect();
		this.childRect = new Rect();
		this.leftRect = new Rect();
		this.rightRect = new Rect();
		this.topRect = new Rect();
		this.dragRect = new Rect();
		this.selectRect = new Rect();
		this.anchorRect = new Rect();
		this.layout = new StartupScreen(1, 2, 3, 4);
		// The viewport starts at the full widget size; updateScrollBars narrows it later if
		// content overflows.
		this.layout.resizeViewport(width, height);
		int padding;
		if(padEdges) {
			padding = 40;
		} else {
			padding = 0;
		}

		this.edgePadding = padding;
	}

	/**
	 * Lays out each child against maxWidth minus the child's own x with an unbounded height
	 * (Integer.MAX_VALUE), and returns the lowest child bottom.
	 */
	private int layoutChildrenUpTo(int maxWidth) {
		int bottom = 0;
		int index = 0;

		for(int count = this.childCount(); index < count; ++index) {
			Widget child = this.getChild(index);
			child.onSizeChanged(Math.max(0, maxWidth - child.x), 2147483647);
			bottom = Math.max(bottom, child.getBottom());
		}

		return bottom;
	}

	public final void scrollToLastChild() {
		// Only shrinks the stack to the last child's bottom plus spacing, and never grows it.
		if(this.lastChild().getBottom() + this.spacing < this.height) {
			this.setHeight(this.lastChild().getBottom() + this.spacing);
		}

	}

	private void updateActiveChild() {
		Widget focused = this.getFocusable();
		if(focused != null && focused != this) {
			this.scrollChildIntoView(focused);
		}

	}

	/**
	 * Back to the top, focusing the first interactive child that is in view.
	 */
	public final void resetScroll() {
		this.resetLayout(2);
	}

	/**
	 * Scrolls down by steps arrow-key steps, stopping at the bottom edge.
	 */
	public final void scrollDown(int steps) {
		int done = 0;
		// handleArrowKey returns -2 while it can move and -1 at an edge, so the loop ends early at
		// the bottom.
		while(done < steps && this.handleArrowKey(2) == -2) {
			++done;
		}

	}

	/**
	 * Scrolls up by steps arrow-key steps, stopping at the top edge.
	 */
	public final void scrollUp(int steps) {
		int done = 0;
		while(done < steps && this.handleArrowKey(1) == -2) {
			++done;
		}

	}

	/**
	 * Brings the stack up to date once its children are in place: restacks them from the first,
	 * refits the content box and scrollbars and scrolls the focused child into view.
	 */
	public final void layout() {
		// reflowChildrenFrom reads child 0 unconditionally, so it is skipped for an empty stack.
		if(this.hasChildren()) {
			this.reflowChildrenFrom(0);
		}

		this.updateContentBounds();
		this.updateActiveChild();
		this.refreshBounds();
	}

	/** {@link #layout()}, then the height shrinks to the children as scrollToLastChild does. */
	public final void finishLayout() {
		this.layout();
		this.scrollToLastChild();
	}

	/** Same as {@link #refreshBounds()}. */
	public final void refresh() {
		this.refreshBounds();
	}

	/** Same as {@link #refreshBounds()}. */
	public final void invalidate() {
		this.refreshBounds();
	}

	public final boolean selectChild(Widget child) {
		this.scrollChildIntoView(child);
		// If the child refuses activation, the view recentres on the current selection and false
		// is returned.
		if(!child.activate()) {
			this.scrollSelectionIntoView();
			return false;
		} else {
			return true;
		}
	}

	public final int resolveHit(RenderInfo info) {
		if(info.isBlank() && this.draggable) {
			// The drag start is the viewport origin at press time; hitTest adds the pointer offset
			// to it on later moves.
			Rect viewport = this.layout.scrollRect;
			this.dragStartX = viewport.getX();
			this.dragStartY = viewport.getY();
			this.dragActive = true;
			return -2;
		} else {
			return -1;
		}
	}

	public final boolean fitsInParent(int x, int y, int w, int h) {
		Rect viewport = this.layout.scrollRect;
		// x and y are relative to the viewport, so its origin is added to test them in content
		// coordinates before asking the parent.
		int absX = x + viewport.getX();
		int absY = y + viewport.getY();
		if(this.layout.isInView(absX, absY, w, h)) {
			return super.fitsInParent(x, y, w, h);
		} else {
			return false;
		}
	}

	/**
	 * Grows source by margin on every side, or shrinks it when margin is negative, but the result
	 * always covers the source's centre. With x 10, width 20 and margin -15, left 25 and right 15
	 * collapse to left 20 and width 0 at the centre instead of going negative.
	 */
	private static void computeHandleBounds(Rect source, Rect out, int margin) {
		int centerX = source.getX() + source.getWidth() / 2;
		int centerY = source.getY() + source.getHeight() / 2;
		int left = source.getX() - margin;
		int top = source.getY() - margin;
		int right = source.getRight() + margin;
		int bottom = source.getBottom() + margin;
		left = Math.min(left, centerX);
		int width = Math.max(right, centerX) - left;
		int minTop = Math.min(top, centerY);
		int height = Math.max(bottom, centerY) - minTop;
		out.setBounds(left, minTop, width, height);
	}

	private void fillChildBounds(Widget child, Rect out) {
		// Offsets relative to this stack, then moved into content coordinates by undoing the
		// current scroll.
		out.x = child.getOffsetX(this);
		out.y = child.getOffsetY(this);
		out.width = child.width;
		out.height = child.height;
		this.offsetBoundsByScroll(out);
	}

	private void offsetBoundsByScroll(Rect bounds) {
		// getOffsetX is the negated scroll, so subtracting it adds the scroll position and turns
		// widget coordinates into content coordinates.
		bounds.x -= this.getOffsetX();
		bounds.y -= this.getOffsetY();
	}

	public final void scrollSelectionIntoView() {
		Rect anchor = this.anchorRect;
		// The viewport plus the negated scroll gives the viewport in widget coordinates, which is
		// the origin when scrollX and scrollY are synced. scrollBy is then aimed at its centre.
		anchor.copyFrom(this.layout.scrollRect);
		Rect bounds = anchor;
		bounds.x += this.getOffsetX();
		bounds.y += this.getOffsetY();
		int left = bounds.x;
		int halfWidth = bounds.width / 2;
		int top = bounds.y;
		int halfHeight = bounds.height / 2;
		if(!this.scrollBy(left + halfWidth, top + halfHeight, false)) {
			this.requestRepaint();
		}

	}

	/**
	 * Offsets are synced right after the viewport jumps to the origin, so nothing animates back.
	 * The first scrollToRect only probes into target; focus moves only if that target is already
	 * visible.
	 */
	public final void resetLayout(int direction) {
		this.requestRepaint();
		this.layout.setScrollOffset(0, 0);
		this.syncScrollOffsets();
		// A fresh Rect is made here rather than a scratch one, and it is only read through
		// containsRect.
		Rect target = new Rect();
		if(this.scrollToRect(direction, target, false) && this.containsRect(target)) {
			this.scrollToRect(direction, (Rect) null, true);
		}

	}

	public final void onWheel(int step) {
		Rect viewport = this.layout.scrollRect;
		int targetX = viewport.getX() << 8;
		int targetY = viewport.getY() << 8;
		// Each call moves the fixed-point offsets step units toward the viewport position, and
		// repaints bounds only while they are still apart.
		if(this.scrollX != targetX || this.scrollY != targetY) {
			this.scrollX = UiUtil.approach(this.scrollX, targetX, step);
			this.scrollY = UiUtil.approach(this.scrollY, targetY, step);
			this.refreshBounds();
		}

		super.onWheel(step);
	}

	public final int handleArrowKey(int direction) {
		if(!this.layout.isAtEdge(direction)) {
			// The period is forced to 20 for this one scroll; the finally restores the caller's
			// value even if scroll throws.
			int savedStep = this.layout.periodMs;
			this.layout.periodMs = 20;

			try {
				this.layout.scroll(direction);
			} finally {
				this.layout.periodMs = savedStep;
			}

			Rect bounds = this.scrollRect;
			this.fillBounds(bounds);
			this.offsetBoundsByScroll(bounds);
			computeHandleBounds(bounds, this.clipRect, -this.edgePadding);
			// If the stack's own bounds in content coordinates are no longer inside the viewport
			// after the step, the selection is recentred.
			if(!this.containsRect(bounds)) {
				this.scrollSelectionIntoView();
			}

			return -2;
		} else {
			return -1;
		}
	}

	public final void onSizeChanged(int width, int height) {
		if(false && this.layoutChildrenUpTo(width) > height && this.scrollbarWidth != 0) {
			this.layoutChildrenUpTo(width - this.scrollbarWidth);
		}

		// maxWidth and maxHeight start at Integer.MAX_VALUE, so by default the size is taken as
		// given.
		this.setSize(Math.min(width, this.maxWidth), Math.min(height, this.maxHeight));
		this.updateContentBounds();
		this.updateScrollBars();
	}

	public final void selectFirstVisibleChild() {
		int index = 0;

		// Selects the first child whose isInteractive is true, whether or not it is in view; if
		// there is none, nothing happens.
		for(int count = this.childCount(); index < count; ++index) {
			Widget child = this.getChild(index);
			if(child.isInteractive()) {
				this.selectChild(child);
				return;
			}
		}

	}

	private void reflowChildrenFrom(int index) {
		// The flag stays up for the whole pass so setBounds calls on children do not re-enter
		// through onChildAdded.
		this.relayouting = true;
		Widget current = this.getChild(index);
		// The starting child keeps its y and only its x is reset. With gap 1 and spacing 1, a
		// first child at y 0 with height 20 puts the next child at y 21.
		current.setX(this.gap);
		int next = index + 1;

		for(int count = this.childCount(); next < count; ++next) {
			Widget previous = current;
			current = this.getChild(next);
			current.setBounds(this.gap, previous.getBottom() + this.spacing, current.width, current.height);
		}

		this.relayouting = false;
	}

	public final void onChildAdded(Widget child) {
		if(!this.relayouting) {
			int index = this.indexOfChild(child);
			// The following child is restacked only when it does not sit exactly spacing below
			// this child; the last child has no follower to check.
			if(index < this.childCount() - 1) {
				Widget next = this.getChild(index + 1);
				if(child.getBottom() + this.spacing - next.y != 0) {
					this.reflowChildrenFrom(index);
				}
			}

			this.updateActiveChild();
			this.updateContentBounds();
		}

	}

	public final boolean insertChild(Widget child, int index) {
		// index may equal childCount to append; anything outside 0..childCount throws, and a
		// widget already in the stack returns false.
		if(index >= 0 && index <= this.childCount()) {
			if(!this.isChildOf(child)) {
				if(index > 0) {
					child.setY(this.getChild(index - 1).getBottom() + this.spacing);
				} else {
					child.setY(0);
				}

				child.setX(this.gap);
				if(index < this.childCount()) {
					// The child now at index is moved below the new child before the reflow, so it
					// and every later child restack under the newcomer. super.insertChild runs
					// after, which places the newcomer at that index.
					this.getChild(index).setY(child.getBottom() + this.spacing);
					this.reflowChildrenFrom(index);
				}

				this.updateActiveChild();
				if(super.insertChild(child, index)) {
					this.updateContentBounds();
				}

				// A newly inserted child takes focus only if the stack is active, nothing is
				// focused and the child is in view.
				if(this.isActiveInParent() && this.getFocusable() == null && this.isChildInView(child)) {
					this.selectChild(child);
				}

				return true;
			} else {
				return false;
			}
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final boolean detachChildAt(int index) {
		Widget removed = this.getChild(index);
		if(index >= 0) {
			int current = index;
			this.relayouting = true;
			int count = this.childCount();

			// Every child from index on moves up by the removed child's height plus spacing, the
			// removed one included, before it is taken out.
			for(; current < count; ++current) {
				Widget child = this.getChild(current);
				child.setY(child.y - (removed.height + this.spacing));
			}

			this.relayouting = false;
			Widget focused = this.getFocusable();
			if(super.detachChildAt(index)) {
				this.updateContentBounds();
			}

			// When the removed child had focus, the child that now fills its slot is selected, or
			// the last one if it was at the end: index 3 with 3 children left selects index 2.
			if(focused == removed) {
				if(this.hasChildren()) {
					this.selectChild(this.getChild(Math.min(index, this.childCount() - 1)));
					return true;
				}
			} else if(focused != null && focused != this) {
				this.scrollChildIntoView(focused);
			}

			return true;
		} else {
			return false;
		}
	}

	private void updateScrollBars() {
		Rect content = this.layout.bounds;
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		// Overflow is judged against the full widget size. A vertical overflow takes
		// scrollbarWidth off the viewport width, and a horizontal one takes it off the height.
		boolean tooWide = contentWidth > this.width;
		boolean tooTall = contentHeight > this.height;
		int viewWidth = this.width;
		int viewHeight = this.height;
		int showBar;
		if(tooTall && this.scrollbarWidth != 0) {
			showBar = 1;
		} else {
			showBar = 0;
		}

		if(showBar != 0 && this.scrollbarWidth != 0) {
			viewWidth = Math.max(0, this.width - this.scrollbarWidth);
		}

		if(tooWide && this.scrollbarWidth != 0) {
			showBar = 1;
		} else {
			showBar = 0;
		}

		if(showBar != 0 && this.scrollbarWidth != 0) {
			viewHeight = Math.max(0, this.height - this.scrollbarWidth);
		}

		// Children are narrowed only when resizeViewport returns true. Stretchable children (those
		// with pressed set) wider than getViewportWidth are cut to it, never widened.
		if(this.layout.resizeViewport(viewWidth, viewHeight)) {
			int viewportWidth = this.layout.scrollRect.getWidth();
			int index = 0;

			for(int count = this.childCount(); index < count; ++index) {
				Widget child = this.getChild(index);
				if(true) {
					if(child.pressed && child.width > this.getViewportWidth()) {
						child.setWidth(this.getViewportWidth());
					}
				} else {
					child.setWidth(viewportWidth - child.x);
				}
			}
		}

	}

	public final void updateContentBounds() {
		// Starting from 0 keeps the origin inside the content box, so an empty stack gives 0, 0,
		// 0, 0.
		int minX = 0;
		int minY = 0;
		int maxRight = 0;
		int maxBottom = 0;

		for(int index = 0; index < this.childCount(); ++index) {
			Widget child = this.getChild(index);
			minX = Math.min(minX, child.x);
			minY = Math.min(minY, child.y);
			maxRight = Math.max(maxRight, child.getRight());
			maxBottom = Math.max(maxBottom, child.getBottom());
		}

		Rect content = this.layout.bounds;
		int contentWidth = maxRight - minX;
		int contentHeight = maxBottom - minY;
		// setBounds and updateScrollBars run only on a real change, so an unchanged layout does
		// not resize the viewport again.
		if(content.getX() != minX || content.getY() != minY || content.getWidth() != contentWidth || content.getHeight() != contentHeight) {
			this.layout.setBounds(minX, minY, contentWidth, contentHeight);
			this.updateScrollBars();
		}

	}

	private void drawSeparator(PaintContext g, int x, int y, int w, int h, boolean vertical) {
		// The gradient is inset one pixel inside the outline; when the cross size is 2 or less it
		// is drawn one pixel thick at the edge instead.
		if(vertical) {
			int innerY = y + 1;
			int innerHeight = Math.max(1, h - 2);
			int innerX;
			int innerWidth;
			if(w <= 2) {
				innerX = x;
				innerWidth = 1;
			} else {
				innerX = x + 1;
				innerWidth = w - 2;
			}

			UiUtil.fillVerticalGradient(g, this.thumbColor, this.trackColor, innerX, innerY, innerWidth, innerHeight);
		} else {
			int innerX = x + 1;
			int innerWidth = Math.max(1, w - 2);
			int innerY;
			int innerHeight;
			if(h <= 2) {
				innerY = y;
				innerHeight = 1;
			} else {
				innerY = y + 1;
				innerHeight = h - 2;
			}

			UiUtil.fillHorizontalGradient(g, this.thumbColor, this.trackColor, innerX, innerY, innerWidth, innerHeight);
		}

		g.setColor(this.thumbHighlight);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Restores the viewport after focus has moved. Moving down keeps the old space above the
	 * viewport; moving up keeps the old space below it. The result is clamped to the content.
	 */
	private void keepActiveChildAnchored(Widget previous, int[] saved) {
		StartupScreen layout = this.layout;
		int belowViewport = saved[0];
		int aboveViewport = saved[1];
		int oldY = saved[2];
		Widget focused = this.getFocusable();
		if(previous != null && focused != null) {
			boolean movedUp;
			if(focused.getOffsetY(this) >= previous.getOffsetY(this)) {
				movedUp = false;
			} else {
				movedUp = true;
			}

			int viewX = layout.scrollRect.getX();
			int viewWidth = layout.scrollRect.getWidth();
			int viewHeight = layout.scrollRect.getHeight();
			int newY;
			if(!movedUp) {
				newY = layout.bounds.getY() + aboveViewport;
			} else {
				newY = layout.bounds.getBottom() - belowViewport - viewHeight;
			}

			// The bottom limit is applied first, so content shorter than the viewport ends at
			// layout.bounds.getY().
			newY = Math.max(Math.min(newY, layout.bounds.getBottom() - viewHeight), layout.bounds.getY());
			layout.updateViewport(viewX, newY, viewWidth, viewHeight);
			newY -= oldY;
			// scrollY is shifted by the same delta as the viewport, so offsets that were in step
			// stay in step and nothing animates back.
			this.scrollY = (newY << 8) + this.scrollY;
			this.scrollChildIntoView(focused);
		}

	}

	private void dragToPoint(ScreenPoint point) {
		Rect target = this.childRect;
		Rect viewport = this.layout.scrollRect;
		Rect content = this.layout.bounds;
		int viewWidth = viewport.getWidth();
		int viewHeight = viewport.getHeight();
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		target.x = viewport.getX();
		target.y = viewport.getY();
		target.width = viewWidth;
		target.height = viewHeight;
		if(this.horizontalScroll) {
			// The pointer's share of the bar is applied to the scrollable range. For y 50,
			// viewHeight 200 and contentHeight 600: (50 << 8) / 200 = 64, times 400 is 25600,
			// shifted right by 8 is 100.
			target.y = (point.y << 8) / viewHeight * (contentHeight - viewHeight) >> 8;
		}

		if(this.verticalScroll) {
			target.x = (point.x << 8) / viewWidth * (contentWidth - viewWidth) >> 8;
		}

		this.layout.setViewport(target);
	}

	public final void paint(PaintContext g, int x, int y) {
		Rect viewport = this.layout.scrollRect;
		Rect content = this.layout.bounds;
		int viewX = viewport.getX();
		int viewY = viewport.getY();
		int viewWidth = viewport.getWidth();
		int viewHeight = viewport.getHeight();
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The caller's clip is saved and restored around the children, so the bars are drawn
		// outside the viewport clip.
		g.setClipRect(x, y, viewWidth, viewHeight);
		super.paint(g, x, y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if(this.scrollbarWidth != 0) {
			int barPos;
			int thumbSize;
			if(contentHeight > viewHeight) {
				barPos = x + this.width - this.scrollbarWidth;
				this.drawFrame(g, barPos, y, this.scrollbarWidth, this.height);
				// The thumb is as long as the viewport's share of the content: a 200-pixel view on
				// 400 pixels of content gives a 100-pixel thumb.
				thumbSize = viewHeight * viewHeight / contentHeight;
				int thumbY = y + scaleProportion(viewY, viewHeight, contentHeight, thumbSize);
				this.drawSeparator(g, barPos, thumbY, this.scrollbarWidth, thumbSize, false);
			}

			if(contentWidth > viewWidth) {
				barPos = y + this.height - this.scrollbarWidth;
				this.drawFrame(g, x, barPos, this.width, this.scrollbarWidth);
				thumbSize = viewWidth * viewWidth / contentWidth;
				int thumbX = x + scaleProportion(viewX, viewWidth, contentWidth, thumbSize);
				this.drawSeparator(g, thumbX, barPos, thumbSize, this.scrollbarWidth, true);
			}
		}

	}

	public final int hitTest(RenderInfo info, int x, int y) {
		ScreenPoint point = new ScreenPoint(x, y);
		// Blank input clears all drag flags and starts a bar drag only when it lands in a bar
		// strip. Kind-two input continues a bar drag or a content drag. Modes four and three step
		// up or down. Single input ends any drag.
		if(!info.isBlank()) {
			if(info.isKindTwo()) {
				if(this.hasChildren()) {
					if(this.scrollbarWidth != 0 && (this.verticalScroll || this.horizontalScroll)) {
						this.dragToPoint(point);
						return -2;
					}

					if(this.dragActive) {
						ScreenPoint offset = info.target;
						Rect viewport = this.layout.scrollRect;
						Rect target = this.selectRect;
						target.x = this.dragStartX + offset.x;
						target.y = this.dragStartY + offset.y;
						target.width = viewport.getWidth();
						target.height = viewport.getHeight();
						this.layout.setViewport(target);
					}
				}
			} else if(!info.isSingle()) {
				if(info.isModeFour()) {
					return this.handleArrowKey(1);
				}

				if(info.isModeThree()) {
					return this.handleArrowKey(2);
				}
			} else {
				this.horizontalScroll = false;
				this.verticalScroll = false;
				this.dragActive = false;
			}
		} else {
			this.horizontalScroll = false;
			this.verticalScroll = false;
			this.dragActive = false;
			if(this.hasChildren() && this.scrollbarWidth != 0) {
				if(x > this.width - this.scrollbarWidth && this.layout.isDirtyRight()) {
					this.horizontalScroll = true;
				} else if(y > this.height - this.scrollbarWidth && this.layout.isDirtyBottom()) {
					this.verticalScroll = true;
				}

				if(this.verticalScroll || this.horizontalScroll) {
					this.dragToPoint(point);
					return -2;
				}
			}
		}

		if(info.isIdle()) {
			Widget previous = this.getFocusable();
			int[] saved = this.saveScrollState();
			// On idle input the point goes to scrollBy; if focus changed, the viewport is
			// re-anchored from the state saved just before.
			this.scrollBy(x, y, true);
			if(previous != this.getFocusable()) {
				this.keepActiveChildAnchored(previous, saved);
			}
		}

		return -1;
	}

	public final int getItemHeight(KeyEvent event) {
		Widget previous = this.getFocusable();
		int[] saved = this.saveScrollState();
		// The superclass handles the key first; the stack steps in only when that returns -1.
		int result = super.getItemHeight(event);
		keyHandling: {
			if(result == -1) {
				int direction;
				boolean scrollOnly;
				if(true) {
					direction = event.gameAction;
					scrollOnly = false;
				} else {
					direction = event.softKey;
					scrollOnly = false;
				}

				switch(direction) {
				// 9 scrolls in direction 3 unless the view is already at that edge, and then falls
				// back to 1. 10 mirrors this with 4 and 2. 15 to 18 scroll only, in directions 1
				// to 4. Any other key leaves the result unchanged.
				case 9:
					if(this.layout.isAtEdge(3)) {
						direction = 1;
					} else {
						direction = 3;
					}
					break;
				case 10:
					if(!this.layout.isAtEdge(4)) {
						direction = 4;
					} else {
						direction = 2;
					}
					break;
				case 15:
					scrollOnly = true;
					direction = 1;
					break;
				case 16:
					scrollOnly = true;
					direction = 2;
					break;
				case 17:
					scrollOnly = true;
					direction = 3;
					break;
				case 18:
					scrollOnly = true;
					direction = 4;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					scrollOnly = false;
					break;
				default:
					break keyHandling;
				}

				if(scrollOnly) {
					result = this.handleArrowKey(direction);
				} else {
					// leftRect is the stack's own bounds in content coordinates; if it is out of
					// view, the selection is recentred and the bounds are taken again.
					this.fillBounds(this.leftRect);
					this.offsetBoundsByScroll(this.leftRect);
					if(!this.layout.isInView(this.leftRect)) {
						this.scrollSelectionIntoView();
						this.fillBounds(this.leftRect);
						this.offsetBoundsByScroll(this.leftRect);
					}

					this.positionOppositeHandle(this.leftRect, this.topRect);
					// Three fallbacks follow in order: the viewport adjusts around the padded
					// bounds, scrollIntoView moves focus, or the view scrolls one step. If none of
					// them applies, the result stays -1.
					if(this.layout.canScrollTo(this.topRect, direction)) {
						result = -2;
						this.positionHandle(this.leftRect, this.rightRect);
						this.layout.adjustScroll(direction, this.rightRect);
					} else if(this.scrollIntoView(direction, this.leftRect)) {
						result = -2;
						this.positionOppositeHandle(this.leftRect, this.topRect);
						this.positionHandle(this.leftRect, this.rightRect);
						if(!this.layout.isInView(this.topRect)) {
							if(this.layout.canScrollTo(this.topRect, direction)) {
								this.layout.adjustScroll(direction, this.rightRect);
								if(!this.layout.canScrollTo(this.topRect, direction)) {
									this.moveFocusToward(direction);
								}
							} else {
								this.layout.setViewport(this.rightRect);
								this.moveFocusToward(direction);
							}
						} else {
							this.layout.adjustScroll(direction, this.rightRect);
							this.moveFocusToward(direction);
						}
					} else if(!this.layout.isAtEdge(direction)) {
						result = -2;
						this.layout.scroll(direction);
					} else {
						result = -1;
					}
				}
			}
		}

		// This runs after every key path, so a focus change from the superclass or from
		// scrollIntoView keeps the viewport anchored the same way as a pointer focus change.
		if(previous != this.getFocusable()) {
			this.keepActiveChildAnchored(previous, saved);
		}

		return result;
	}
}
