package unnamed;

/**
 * A bar twice barWidth thick that draws one line through its middle. Its length is set only by the
 * fill flags or by the bounds the second constructor gives.
 */
public final class SplitBar extends Widget {
	private final boolean vertical;
	private final int color;
	private final int barWidth;

	/**
	 * Creates a split bar.
	 * @param vertical When set, the bar is twice barWidth tall and draws a horizontal line;
	 * otherwise it is twice barWidth wide and draws a vertical line.
	 * @param color Color of the split line.
	 * @param barWidth Margin around the line; the bar is twice this thick.
	 */
	public SplitBar(boolean vertical, int color, int barWidth) {
		this.vertical = vertical;
		this.color = color;
		this.barWidth = barWidth;
	}

	private int twiceBarWidth() {
		return barWidth * 2;
	}

	/**
	 * The offered size is clamped to the size the getters report, so without the fill flag the
	 * long side becomes 0.
	 */
	public final void onSizeChanged(int w, int h) {
		int newWidth, newHeight;
		newWidth = Math.min(w, getWidth());
		newHeight = Math.min(h, getHeight());
		setSize(newWidth, newHeight);
	}

	/**
	 * Computes the size along the bar's long side.
	 * @return {@link Integer#MAX_VALUE} if the matching fill flag is set, 0 otherwise.
	 */
	private int computeSize() {
		// Non-vertical bars stretch in height and test flag 512; vertical bars stretch in width
		// and test 256.
		int fillFlag = !vertical ? 512 : 256;
		return hasFlag(fillFlag) ? Integer.MAX_VALUE : 0;
	}

	public SplitBar(int x, int y, int size, boolean vertical, int color, int barWidth) {
		this.vertical = vertical;
		this.color = color;
		this.barWidth = barWidth;
		
		if (vertical)
			setBounds(x, y, size, twiceBarWidth());
		else
			setBounds(x, y, twiceBarWidth(), size);
	}

	/**
	 * On a non-vertical bar with barWidth 3 and height 40, the line runs at x = width / 2 from y 3
	 * to 37, stopping barWidth short of each end.
	 */
	public final void paint(PaintContext paintcontext, int xOrigin, int yOrigin) {
        int startX, startY, lineX, lineY;
		paintcontext.setColor(color);
		if(!vertical) {
            startX = (width / 2);
            startY = barWidth;
            lineX = startX;
            lineY = (height - barWidth);
        } else {
            startX = barWidth;
            startY = (height / 2);
            lineX = (width - barWidth);
            lineY = startY;
        }
		paintcontext.drawLine((xOrigin + startX), (yOrigin + startY), (xOrigin + lineX), (yOrigin + lineY));
	}

	public final int getHeight() {
		if(!vertical)
			return computeSize();
		else
			return twiceBarWidth();
	}

	public final int getWidth() {
		if(!vertical)
			return twiceBarWidth();
		else
			return computeSize();
	}
}
