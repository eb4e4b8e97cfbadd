/*
 * A header row with a round marker on the left and a TextBlock laid out to its right; it registers
 * itself with a KeyBinder when constructed. While enabled, a key event with gameAction 7 or an
 * active pointer hit goes through detachItems. detachItems calls the binder's select and sets
 * expandPending, and it skips the call while the flag stays set until resetExpandFlag clears it.
 * paint draws a dot inside the marker while the flag is set. Sizing keeps a 4-pixel margin around
 * the marker and the text, and passes Integer.MAX_VALUE through unchanged as an unbounded size.
 */
package unnamed;

public class CollapsibleSection extends ComponentGroup {
	private final TextBlock headerWidget;
	private boolean expandPending = false;
	private boolean enabled = true;
	private final KeyBinder expandListener;
	public int headerColor;

	public final boolean isInteractive() {
		return this.enabled;
	}

	/**
	 * Font height minus 4 is both the marker's side and the amount the text is pushed right past
	 * the marker.
	 */
	public final int getLabelWidth() {
		return this.headerWidget.font.getFontHeight() - 4;
	}

	public final void onPositionChanged(int x, int y) {
		int right = this.width - 4;
		int labelWidth = this.getLabelWidth();
		// Centres the text on the marker: a font height of 20 gives labelWidth 16, so top = 4 + 8
		// - 10 = 2.
		int top = 4 + labelWidth / 2 - this.headerWidget.font.getFontHeight() / 2;
		int left = 4 + labelWidth + 4;
		this.headerWidget.setBounds(left, top, right - left, this.headerWidget.height);
		// The section is as tall as the lower of two edges: the marker with its top and bottom
		// margins, or the text's bottom.
		this.setHeight(Math.max(4 + labelWidth + 4, this.headerWidget.y + this.headerWidget.height));
	}

	public final void onSizeChanged(int maxWidth, int maxHeight) {
		int labelWidth = this.getLabelWidth();
		int left = 4 + labelWidth + 4;
		// Clamped at zero so a narrow maxWidth never hands the TextBlock a negative width.
		int availableWidth = Math.max(0, maxWidth - 4 - left);
		int availableHeight = Math.max(0, maxHeight - (4 + 4));
		this.headerWidget.setPosition(left, 4);
		this.headerWidget.onSizeChanged(availableWidth, availableHeight);
		// The extra 8 is the 4-pixel margin above and below whichever is taller, the marker or the
		// text.
		int height = Math.max(availableHeight, labelWidth) + 8;
		this.setSize(this.headerWidget.getRight() + 4, height);
	}

	public final void paint(PaintContext g, int x, int y) {
		int size = this.getLabelWidth();
		int boxY = y + 4;
		int boxX = x + 4;
		boolean pending = this.expandPending;
		boolean active = this.enabled;
		boolean focused = this.isActiveInParent();
		g.setColor(-1);
		g.fillRoundRect(boxX, boxY, size, size, size, size);
		g.setColor(-5000269);
		// Three arcs, two of them offset by one pixel, thicken the half-ring on the marker's edge.
		g.drawArc(boxX, boxY, size, size, 45, 180);
		g.drawArc(boxX - 1, boxY, size + 2, size, 45, 180);
		g.drawArc(boxX, boxY - 1, size, size + 2, 45, 180);
		if(focused) {
			UiUtil.drawFocusRing(g, boxX, boxY, size, size, 1, -11103760, -8278800, -2759427);
		}

		if(pending) {
			g.setColor(!active?-7566196:-16777216);
			// The dot is half the marker less one pixel, inset by a quarter plus one; size 16
			// gives a 7-pixel dot at offset 5.
			int dotSize = size / 2 - 1;
			int dotOffset = size / 4 + 1;
			g.fillRoundRect(boxX + dotOffset, boxY + dotOffset, dotSize, dotSize, dotSize, dotSize);
		}

		// The text colour is set before super.paint so the child TextBlock draws with it in this
		// same pass.
		this.headerWidget.color = this.isActiveInParent()?-11103760:this.headerColor;
		super.paint(g, x, y);
	}

	public final int getItemHeight(KeyEvent event) {
		if(this.enabled && event.gameAction == 7) {
			this.detachItems();
			return -2;
		} else {
			return super.getItemHeight(event);
		}
	}

	public final int hitTest(RenderInfo info, int x, int y) {
		if(this.enabled && info.isActive()) {
			this.detachItems();
			return -2;
		} else {
			return -1;
		}
	}

	public final int getHeight() {
		int headerHeight = this.headerWidget.getHeight();
		// An unbounded header height is returned as is, because adding 8 to Integer.MAX_VALUE
		// would wrap to a negative value.
		if(headerHeight != Integer.MAX_VALUE) {
			return Math.max(this.getLabelWidth(), headerHeight) + 8;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public final int getWidth() {
		int headerWidth = this.headerWidget.getWidth();
		if(headerWidth != Integer.MAX_VALUE) {
			// Left margin, marker, gap, text and right margin; MAX_VALUE is passed through for the
			// same overflow reason as in getHeight.
			return 4 + this.getLabelWidth() + 4 + headerWidth + 4;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public final void detachItems() {
		// select reaches the binder only once until resetExpandFlag runs, but refreshBounds runs
		// on every call.
		if(!this.expandPending) {
			this.expandListener.select(this);
			this.expandPending = true;
		}

		this.refreshBounds();
	}

	public CollapsibleSection(Renderer2 font, String text, KeyBinder action) {
		super();
		this.headerWidget = new TextBlock(font, text);
		this.add(this.headerWidget);
		this.headerColor = -16777216;
		this.expandListener = action;
		// Registration comes last, so the binder sees a section whose header, colour and listener
		// are already set.
		action.register(this);
	}

	/**
	 * This is the only place the flag is cleared; until it runs, paint keeps the dot and
	 * detachItems skips select.
	 */
	public final void resetExpandFlag() {
		this.expandPending = false;
	}
}
