/*
 * Holds one child inside a border PADDING pixels thick. Unless created to fill, it fits its height
 * to the child on each paint, capped at the initial height. Children are shifted down by PADDING
 * through getOffsetY. The superclass paints them after the background, border and optional marker
 * arrow are drawn.
 */
package unnamed;

/**
 * A bordered container holding a single child. When a height limit is set,
 * the pane adjusts its height to the child, up to that limit. It can also
 * draw a marker arrow from its bottom edge towards a given point.
 */
public final class ScrollPane extends OutlinedPanel {

	/** Defined size in pixels. */
	private final int limit;

	private int markerX;
	private int markerY;

	/**
	 * Inserts the specified child into this container. This removes all the
	 * registered children before proceeding with the insertion of the new one.
	 *
	 * @param child the single element housed
	 */
	public final void setChild(Widget child) {
		// make sure the former widgets are removed
		removeAllChildren();
		// Removal clears the old child's parent, so passing the current child again re-inserts it
		// instead of being rejected.
		add(child);
	}

	public final void setMarker(int x, int y) {
		markerX = x;
		markerY = y;
	}

	/** Gives the processable size - offset-based computation. */
	public static int innerSize(int value) {
		// Subtracts the border on both sides, so a 100-pixel side leaves 100 - 2 * PADDING.
		return value - OutlinedPanel.PADDING * 2;
	}

	/** Get the inner width. */
	public final int getInnerWidth() {
		return innerSize(width);
	}

	/** Gets the inner processable height. */
	public final int computeHeight() {
		return innerSize(height);
	}

	/** A vertical offset must be properly considered. */
	public final int getOffsetY() {
		// Only the vertical offset is set, which pushes content below the top border for painting,
		// hit testing and scrolling.
		return OutlinedPanel.PADDING;
	}

	/** Retrieves the contained widget. */
	public final Widget getContent() {
		return childCount() > 0 ? getChild(0) : null;
	}

	/** Fits the height to the child, up to the limit. */
	public final void fitToChild() {
		if (limit == 0 || childCount() == 0) {
			return;
		}
		int height = getChild(0).height;
		// Compares against the current inner height; an equal value means the pane is already
		// fitted.
		if (height == computeHeight()) {
			return;
		}

		// Example: a 100-pixel child with a limit of 80 gives min(100 + 2 * PADDING, 80), which is
		// 80 for any non-negative PADDING.
		height = Math.min(height + OutlinedPanel.PADDING * 2, limit);
		setHeight(height);
	}

	/**
	 * Mode 1 keeps the content inside the pane: the child gets the pane's inner size, so a child
	 * that scrolls shows the rest by scrolling instead of making the pane grow. Other modes leave
	 * the child's size alone.
	 */
	public final void setScrollMode(int mode) {
		if (mode == 1 && childCount() > 0) {
			getChild(0).setSize(getInnerWidth(), computeHeight());
		}
	}

	/**
	 * Creates a custom render wrapper.
	 *
	 * @param width  the width of the panel
	 * @param height the height of the panel; unless filling, also the
	 *               maximum height when fitting to the child
	 * @param fill   when true, no height limit is kept and the height is
	 *               not fitted to the child
	 */
	public ScrollPane(int x, int y, int width, int height, boolean fill) {
		super(x, y, width, height);
		// A limit of 0 marks fill mode, which fitToChild checks first.
		this.limit = fill ? 0 : height;
		// -1 on either coordinate means no marker.
		markerX = markerY = -1;
	}

	public final void paint(PaintContext g, int xOrg, int yOrg) {
		// painting background and borders
		fitToChild();
		// The entry after the PADDING border colors fills the background, and each border ring i
		// is inset by i pixels on every side.
		g.setColor(outlineColors[OutlinedPanel.PADDING]);
		g.fillRect(xOrg, yOrg, width, height);
		for (int i = 0; i < OutlinedPanel.PADDING; i++) {
			g.setColor(outlineColors[i]);
			g.drawRect(xOrg + i, yOrg + i, width - (i << 1), height - (i << 1));

		}
		// marker arrow from the bottom edge to the marker point
		if (markerX != -1 && markerY != -1 && markerY > getBottom()) {
			// Example: an inner width of 160 gives an arrowWidth of 20 and xEnd of xOrg + 140, so
			// the arrow base spans xEnd - 20 to xEnd on the bottom edge.
			int arrowWidth = getInnerWidth() / 8;
			int xEnd = getInnerWidth() - arrowWidth + xOrg;
			g.setColor(-1);

			// Fills the bottom border strip above the base so the arrow opens into the interior.
			g.fillRect(xEnd - arrowWidth + PADDING, getBottom() - PADDING,
					arrowWidth - 2 * PADDING, PADDING);
			g.setColor(-1);

			g.fillTriangle(markerX, markerY, xEnd, getBottom(), xEnd
					- arrowWidth, getBottom());

			// Draws the arrow's two sides once per border ring, each shifted by i, so the outline
			// uses the pane's border colors.
			for (int i = PADDING - 1; i >= 0; i--) {
				g.setColor(outlineColors[i]);
				int x1 = markerX + i;
				int y1 = markerY - i;
				g.drawLine(x1, y1, xEnd - i, getBottom() - i);
				g.drawLine(x1, y1, xEnd - arrowWidth + i, getBottom() - i);
			}
		}
		// Children paint last, over the background and the arrow.
		super.paint(g, xOrg, yOrg);
	}
}
