/*
 * Keeps an ordered list of child widgets plus one selected index, and routes focus, bounds, hit
 * testing, scrolling and painting through them. Insertion and removal go through insertChild and
 * detachChildAt, which set each child's parent field and shift the selected index so that it keeps
 * pointing at the same child or becomes -1. Most queries follow only the selected child
 * (getFocusable, fillBounds, findTargetAt), while painting, wheel events and scroll clamping visit
 * every child. Subclasses shift all children by overriding getOffsetX and getOffsetY. When
 * isInteractive returns true, the group answers bounds and scroll queries as one element.
 */
package unnamed;

import java.util.Vector;

/**
 * A container for {@link Widget} objects. Child widgets are
 * stacked on top of each other. This class adds relocatability
 * and position aware event handling to child objects.
 * <br></br>
 */
public abstract class ComponentGroup extends Widget {
	/** The list of children this group has. */
	private final Vector children;

	/** Child selected for focus control. */
	private int selectedIndex;

	/** Appends the given child after all the others. */
	public final boolean add(Widget element) {
		// Inserting at the current count appends. insertChild returns false instead when the
		// widget is null or already a child of this group.
		return insertChild(element, childCount());
	}

	/** Same as {@link #add(Widget)}. */
	public final boolean addChild(Widget element) {
		return add(element);
	}

	/** Same as {@link #removeAllChildren()}. */
	public final boolean clearChildren() {
		return removeAllChildren();
	}

	/** Same as {@link #detachChildAt(int)}. */
	public final boolean removeChildAt(int index) {
		return detachChildAt(index);
	}

	/**
	 * Gets the index of the given child.
	 *
	 * @param child the widget for which the index is sought
	 * @return the index corresponding to widget
	 */
	public final int indexOfChild(Widget child) {
		return children.indexOf(child);
	}

	/**
	 * Gets the child for the given container index.
	 *
	 * @param childIndex index for which the child is needed
	 * @return child at index position
	 */
	public final Widget getChild(int childIndex) {
		return (Widget) children.elementAt(childIndex);
	}

	/** Gets the last inserted child. */
	public final Widget lastChild() {
		return (Widget) children.lastElement();
	}

	/**
	 * Gets the number of children within this object.
	 *
	 * @return child count
	 */
	public final int childCount() {
		return children.size();
	}

	/**
	 * Retrieves the horizontal translation applied.
	 *
	 * @return the amount moved horizontally
	 */
	public int getOffsetX() {
		return 0;
	}

	/**
	 * Retrieves the vertical translation applied.
	 *
	 * @return the amount moved vertically
	 */
	public int getOffsetY() {
		return 0;
	}

	/**
	 * Depicts whether this group handles bounds, priority and scrolling
	 * itself instead of delegating them to its children.
	 *
	 * @return <c>true</c> if handled by the group itself, otherwise <c>false</c>
	 */
	public boolean isInteractive() {
		return false;
	}

	/** Removes all the children this object hosts. */
	public final boolean removeAllChildren() {
		// Returns false only when the group is already empty. Children are detached from the end,
		// so no remaining child shifts position, and the selected index ends at -1.
		if (!hasChildren()) {
			return false;
		}
		while (hasChildren()) {
			detachChildAt(childCount() - 1);
		}
		return true;
	}

	/**
	 * Checks whether this group hosts any children elements.
	 *
	 * @return true when there is at least one child present; otherwise false
	 */
	public final boolean hasChildren() {
		if (0 != childCount()) {
			return true;
		}
		return false;
	}

	/**
	 * Implements the routine {@link Widget} specification of priorities.
	 * Interactive groups inherit their priority from the default
	 * super class behavior, while non-interactive ones hold a defined
	 * priority of 500.
	 *
	 * @return the priority of the object
	 */
	public int getPriority() {
		return this.isInteractive() ? super.getPriority() : 500;
	}

	public final boolean isChildOf(Widget widget) {
		// Checks the widget's parent field, not the list; insertChild and detachChildAt keep the
		// two in step.
		return widget != null && widget.parent == this;
	}

	/**
	 * Removes the given child from this object's children.
	 *
	 * @param element the child to be removed
	 * @return <c>true</c> if the child got detached, otherwise <c>false</c>
	 */
	public final boolean removeChild(Widget element) {
		// The parent check makes a widget owned by another group return false without searching
		// this list.
		if (element != null && element.parent == this) {
			int index = indexOfChild(element);

			if (index != -1) {
				return detachChildAt(index);
			}
		}
		return false;
	}

	/**
	 * Retrieves the item right before (direction 1) or after (direction 2)
	 * the given item. Any other direction gives no item.
	 *
	 * @param direction indication of where to seek for an item
	 * @param index     index of the item used as base
	 * @return index of the found item; -1 if not found
	 */
	public int getNextIndex(int direction, int index) {
		int next;
		if (direction == 1) {
			next = index - 1;
		} else if (direction == 2) {
			next = index + 1;
		} else {
			next = -1;
		}
		// Example: direction 1 from index 0 gives -1, and direction 2 from the last index also
		// gives -1, so callers stepping through children stop at either end.
		if (next >= 0 && next < childCount()) {
			return next;
		}
		return -1;
	}

	/**
	 * Retrieves the selected child's bounds, moved by its position, unless
	 * the group is interactive or has no selected child.
	 *
	 * @param bounds bounds object to be updated
	 */
	public final void fillBounds(Rect bounds) {
		if (!isInteractive()) {
			Widget child = getSelectedChild();

			if (child != null) {
				// The child fills bounds in its own coordinates. Adding its position and this
				// group's offset moves them into this group's coordinates, so a chain of nested
				// groups adds each level's position.
				child.fillBounds(bounds);
				bounds.x += child.x + this.getOffsetX();
				bounds.y += child.y + this.getOffsetY();
				return;
			}
		}
		super.fillBounds(bounds);
	}

	/**
	 * Retrieves the focusable under - this can hold only the object itself if
	 * it is the focused element. Otherwise, it should go further down into the
	 * hierarchy of children which should be able to give a focusable reference.
	 * Only the selected child will be taken in consideration.
	 *
	 * @return the final-level focused object
	 */
	public final Widget getFocusable() {
		// Descends through selected children until a group without a selection, or a plain
		// widget's own getFocusable, ends the chain. An inactive group yields null, so nothing
		// under it gets focus.
		if (!isActiveInParent()) {
			return null;
		}
		final Widget selected = getSelectedChild();

		if (selected == null) {
			return this;
		}
		return selected.getFocusable();
	}

	/** Retrieves the selected child from {@link #children} container. */
	public final Widget getSelectedChild() {
		// Relies on selectedIndex being either -1 or a valid index into children.
		return selectedIndex != -1 ? getChild(selectedIndex) : null;
	}

	/**
	 * Hides this group and the currently selected child, then clears the
	 * selection.
	 */
	public final void hide() {
		super.hide();

		// Only the selected child needs hiding here, since insertChild and setSelectedChild hide
		// children that are not selected.
		if (selectedIndex != -1) {
			getChild(selectedIndex).hide();
			selectedIndex = -1;
		}
	}

	/**
	 * Instructs this container that some child gained focus. Unfocus the
	 * previously stored selection and apply the new one.
	 *
	 * @param child selected to be focused, if exists
	 */
	public final void setSelectedChild(Widget child) {
		// Calls the superclass version because this class's requestRepaint clears the selection by
		// calling back into this method, which would recurse without end.
		super.requestRepaint();

		// A null or foreign child gives -1, which clears the selection; the list never holds null
		// because insertChild rejects it.
		final int index = indexOfChild(child);

		if (index != selectedIndex) {

			if (index != -1) {
				// The new child is told it gained the selection before the old one is hidden.
				// Reselecting the current child does nothing beyond the repaint request.
				child.onStateChanged(true);
			}
			if (selectedIndex != -1) {
				getChild(selectedIndex).hide();
				this.selectedIndex = -1;
			}
			selectedIndex = index;
		}
	}

	/**
	 * Handles the given scroll action. This will affect all the children
	 * elements in the container.
	 */
	public void onWheel(int amount) {
		int count = childCount();

		for (int i = 0; i < count; i++) {
			// Every child gets the wheel amount, not just the selected one.
			getChild(i).onWheel(amount);
		}
	}

	/** Renders the children of this group into the UI. */
	public void paint(PaintContext context, int originX, int originY) {
		final int offsetX = this.getOffsetX();
		final int offsetY = this.getOffsetY();

		if (offsetX != 0 || offsetY != 0) {
			// The translation is undone after the loop so the caller's context is left as it was;
			// zero offsets skip both calls.
			context.translate(offsetX, offsetY);
		}

		for (int i = 0, m = childCount(); i < m; i++) {
			getChild(i).paintRegion(context, originX, originY);
		}

		if (offsetX != 0 || offsetY != 0) {
			context.translate(-offsetX, -offsetY);
		}
	}

	/**
	 * Returns the first item height other than -1 given by a child that is
	 * on screen, or -1 if there is none.
	 */
	public int getItemHeight(KeyEvent pointer) {
		for (int i = 0, m = childCount(); i < m; i++) {
			Widget child = getChild(i);
			// Off-screen children are skipped, and the first on-screen answer in list order wins.
			if (child.isOnScreen()) {
				int height = child.getItemHeight(pointer);
				if (height != -1) {
					return height;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns -1 when the group is inactive or the point misses it. Otherwise it tries the group's
	 * own hitTest, then the selected child with the point moved past the offset, then resolveHit.
	 */
	public int findTargetAt(RenderInfo pointer, int globalX, int globalY) {
		if (!isActiveInParent()) {
			return -1;
		}

		// Example: a point at (50, 40) in a group at (10, 10) with offset (0, 5) reaches the
		// selected child as (40, 25), and the child subtracts its own position in turn.
		int x = globalX - this.x;
		int y = globalY - this.y;

		if (!containsPoint(x, y)) {
			return -1;
		}

		// Test whether the object itself is hit at this position
		int index = hitTest(pointer, x, y);

		if (index == -1) {
			int realX = x - this.getOffsetX();
			int realY = y - this.getOffsetY();

			if (this.selectedIndex != -1) {
				Widget child = this.getChild(this.selectedIndex);

				if (child.isActiveInParent()) {
					index = child.findTargetAt(pointer, realX, realY);

					if (index != -1) {
						return index;
					}
				}
			}
			index = resolveHit(pointer);

			return index == -1 ? -1 : index;
		}
		return index;
	}

	/** Removes the widget at the given index. */
	public boolean detachChildAt(int index) {
		// An index outside the list makes Vector.elementAt throw instead of returning false.
		Widget child = getChild(index);

		// only children of this group can be detached
		if (child == null || child.parent != this) {
			return false;
		}
		// refreshBounds runs once while the child still points at this group and once after the
		// parent is cleared.
		child.refreshBounds();
		child.parent = null;
		child.refreshBounds();
		children.removeElementAt(index);

		// Example: with child 3 selected, removing 1 moves the selection to 2, removing 3 clears
		// it, and removing 5 leaves it at 3.
		if (index != selectedIndex) {
			if (selectedIndex == -1 || index >= selectedIndex) {
				return true;
			}
			selectedIndex--;
		} else {
			selectedIndex = -1;
		}
		return true;
	}

	/**
	 * Adds a widget at the index, first detaching it from any other group. The widget becomes
	 * selected only when its focusable's priority is higher than that of the focus the root
	 * reports. Otherwise it is hidden, and the existing selection is shifted if the insertion
	 * lands at or before it.
	 */
	public boolean insertChild(Widget nimm, int index) {
		if (nimm == null || nimm.parent == this) {
			return false;
		}
		if (nimm.parent != null) {
			ComponentGroup parent = nimm.parent;
			nimm.parent.removeChild(nimm);
			parent.refreshBounds();
		}
		boolean active = getRoot().getFocusable().getPriority() < nimm
				.getFocusable().getPriority();

		if (!active) {
			nimm.hide();
		} else {
			// Clearing the selection hides the previously selected child before the new one takes
			// its place.
			setSelectedChild(null);
		}
		nimm.parent = this;
		children.insertElementAt(nimm, index);
		nimm.refreshBounds();

		if (!active) {
			// Example: with child 2 selected, a hidden insertion at index 1 or 2 moves the
			// selection to 3; inserting at 4 leaves it at 2.
			if (selectedIndex != -1 && index <= selectedIndex) {
				selectedIndex++;
			}
			return true;
		}
		selectedIndex = index;
		return true;
	}

	/**
	 * Lets the selected child, or the children starting from the first or
	 * last one in the given direction, handle the scroll until one accepts
	 * it; the accepting child's position is added to the target rectangle.
	 */
	public final boolean scrollToRect(int direction, Rect targetRect,
			boolean exact) {
		// Interactive groups scroll as a single element
		if (isInteractive()) {
			return super.scrollToRect(direction, targetRect, exact);
		}

		int index = this.selectedIndex;

		// If no component is selected start from the last one for
		// directions 1 and 3, otherwise from the first one
		if (index == -1) {
			int m = childCount();

			if (m > 0) {
				// Only directions 1 and 2 step through getNextIndex, so for any other direction
				// only the starting child is tried.
				index = (direction == 1 || direction == 3) ? m - 1
						: 0;
			} else {
				index = -1;
			}
		}

		for (; index != -1; index = getNextIndex(direction, index)) {
			Widget child = getChild(index);

			if (child.scrollToRect(direction, targetRect, exact)) {
				if (targetRect != null) {
					// The accepting child's position converts its rectangle into this group's
					// coordinates for the caller.
					targetRect.x += child.x;
					targetRect.y += child.y;
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Finds the child needing the smallest scroll correction and stores that
	 * correction in outParam.
	 */
	public final boolean clampScroll(int targetX, int targetY, int[] outParam,
			boolean isScrolling, boolean vertical) {
		// Interactive groups scroll as a single element
		if (isInteractive()) {
			return super.clampScroll(targetX, targetY, outParam, isScrolling,
					vertical);
		}

		int bestDelta = Integer.MAX_VALUE;
		int bestSquareDistance = Integer.MAX_VALUE;
		int bestIndex = -1;
		int dx = Integer.MAX_VALUE;
		// The target is moved into content coordinates once, then into each child's coordinates on
		// each call.
		targetX = targetX - getOffsetX();
		targetY = targetY - getOffsetY();

		for (int i = 0, m = childCount(); i < m; i++) {
			Widget child = getChild(i);
			// Children are measured with isScrolling false, so none of them actually scrolls
			// during the search.
			if (child.clampScroll(targetX - child.x, targetY - child.y,
					outParam, false, vertical)) {
				int deltaX = outParam[0];
				int deltaY = outParam[1];
				int squareDistance = deltaX * deltaX + deltaY * deltaY;

				// Example: corrections (3, 4) and (0, 6) give 25 and 36, so the first child is
				// kept; ties keep the earlier child. bestDelta holds the x correction and dx holds
				// the y correction.
				if (squareDistance < bestSquareDistance) {
					bestIndex = i;
					bestDelta = deltaX;
					bestSquareDistance = squareDistance;
					dx = deltaY;
				}

				// A zero correction cannot be beaten, so the search stops there.
				if (squareDistance == 0) {
					break;
				}
			}
		}
		if (bestIndex != -1) {
			outParam[0] = bestDelta;
			outParam[1] = dx;

			if (isScrolling) {
				Widget target = getChild(bestIndex);
				// Only the winning child is called again with isScrolling set, and it may
				// overwrite outParam with its final values.
				target.clampScroll(targetX - target.x, targetY - target.y,
						outParam, isScrolling, vertical);
			}
			return true;
		}

		return false;
	}

	public ComponentGroup(int x, int y, int width, int height) {
		super(x, y, width, height);
		// The initial capacity and the growth step are both 32 elements, and no child starts
		// selected.
		this.children = new Vector(32, 32);
		this.selectedIndex = -1;
	}

	public ComponentGroup() {
		this.children = new Vector(32, 32);
		this.selectedIndex = -1;
	}

	/** Hook for subclasses; does nothing here. */
	public void onChildAdded(Widget child) {

	}

	/** Clears the selected child. */
	public final void requestRepaint() {
		this.setSelectedChild(null);
	}
}
