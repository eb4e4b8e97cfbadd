package unnamed;

// A group of widgets painted clipped to an inner area, with a set of outline colors.
public abstract class OutlinedPanel extends ComponentGroup {
	
	// Default set of colors used by the component's outline border
	public final static int[] defaultOutlineColors = {-14006936, -4860423, 12973567, -1};
	
	// Index of the last color in the palette above
	public final static int lastColorIndex = defaultOutlineColors.length - 1;

	// The same value as the outline width: one ring per color but the last, which fills the inside
	public final static int PADDING = lastColorIndex;
	public final static int BORDER_WIDTH = lastColorIndex;

	// Left horizontal inset of the contained widgets
	public final static int leftInset = lastColorIndex + 2;

	// Right horizontal inset of the contained widgets
	public final static int rightInset = lastColorIndex;

	// The colors assigned to the outline of the component
	public int[] outlineColors;
	
	// Returns the inset applied on the left side of the component for laying out its content
	public final int getOffsetX() { return leftInset; }

	// Returns the height of the clipped content area, to be implemented by its subclasses.
	public abstract int computeHeight();

	// Returns the content widget of the panel, to be implemented by its subclasses.
	public abstract Widget getContent();

	// Paints the contained widgets clipped to the inner area, then restores the previous clip.
	public void paint(PaintContext context, int x, int y) {
		   // The clip is saved first and restored after the children paint, so painting after this
		   // method is not limited to the inner area.
		   int clipX = context.getClipX();
		   int clipY = context.getClipY();
		   int clipWidth = context.getClipWidth();
		   int clipHeight = context.getClipHeight();
		   // The inner area starts leftInset from the left. With the four default colors that is
		   // 5, and getInnerWidth takes 8 off the width, e.g. 100 gives 92.
		   context.setClipRect(x + leftInset, y + this.getOffsetY(), this.getInnerWidth(), this.computeHeight());
		   super.paint(context, x, y);
		   context.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// Sets the outline colors; the array must have the same number of elements as the default set.
	public final void setOutlineColors(int[] colors) {
		if (colors.length != defaultOutlineColors.length) {
			throw new IllegalArgumentException("Number of outline colors should be equal to "
					+ defaultOutlineColors.length);
		}
		// The array is stored as given, not copied; the constructor shares the static default
		// array.
		outlineColors = colors;
	}

	// Constructor. Invokes the superclass constructor passing the given bounds.
	public OutlinedPanel(int x, int y, int width, int height) {
		super(x, y, width, height);
		setOutlineColors(defaultOutlineColors);
	}

	// Returns the width of the component minus the right and left insets.
	public int getInnerWidth() { return width - rightInset - leftInset; }
}
