package unnamed;

/**
 * Paints and handles keys for the shared score. The byte read from it selects the mode: 1 paints
 * the current item and allows cancel, and 2 allows confirm.
 */
public final class PhotoField extends PlaceResultsBuilder
{

    private static final String label = LocationReporter.getLocalizedString(84);
    
    public void setModel(ByteCursor image)
    {
    	if (image == null) {
            // Only a null image has any effect. It sets the offset to -1, the same value
            // selectCurrent passes to setSelected when nothing matches.
            this.score.setOffset(-1);
        }
    }

    public void savePending() {}

    public void paintCurrent(PaintContext context) {
        Codec pendingScore = (Codec)this.score.getBuffer();
        // The current item is drawn only while the score byte reads 1. Its place is drawn as well
        // only when its icon kind is nonzero.
        if (pendingScore != null && this.score.readByte() == 1) {
            this.projector.project(pendingScore.getLocation(), this.point);
            drawItem(context, pendingScore,point.x,point.y,score.getOffset());
            if (pendingScore.kind != 0) {
                drawPlace(context, pendingScore);
            }
        }
    }
    
    public void paintAll(final PaintContext context) {
        for (int n = 0; n < this.score.size(); ++n) {
            // The value for slot n is both the buffer index and the position passed to drawItem.
            final int count = this.score.readBits(n);
            final Codec camera = (Codec)this.score.getBufferAt(count);
            if (camera != null) {
            	this.projector.project(camera.getLocation(), this.point);
                drawItem(context, camera,point.x,point.y,count);
            }
        }
    }

    public final void paintSoftKeys(final PaintContext paintContext) {
    }

    public boolean handleKey(final KeyEvent keyEvent) {
        // Key code 8 or '#' confirms only while the score byte reads 2. Both confirm and cancel
        // refresh the display afterwards.
        if ((keyEvent.code == 8 || keyEvent.keyChar() == '#') && this.score.readByte() == 2) {
            confirmSelection();
            refreshDisplay();
            return true;
        }
        // Any key other than code 7, or any byte other than 1, is returned unhandled so the caller
        // can process it.
        if (this.score.readByte() == 0 || keyEvent.code != 7 || this.score.readByte() != 1) {
            return false;
        }
        cancelRoute();
        refreshDisplay();
        return true;
    }

    public final int heightFor(final PositionSource point) {
        return 2 - this.pixelY(point);
    }

    public final int getColumnSpan(final PositionSource point) {
        return 1;
    }

    public boolean isReversedDirection() {
        return true;
    }

    public String getFavoriteKey() {
        return PhotoField.label;
    }

    public void resetRoute() {
        this.score.writeByte((byte)0);
    }

    public ScrollPane makePrompt() {
        // Turns the zero-based offset into a digit character: offset 0 gives '1' and offset 2
        // gives '3'.
        final char c = (char)(49 + this.score.getOffset());
        String text;
        if (LocationReporter.hasExtendedFont()) {
            text = LocationReporter.getLocalizedString(540);
        }
        else {
            text = LocationReporter.getLocalizedString(108);
        }
        return buildMenu(text.replace('?', c));
    }

    public String getTooltip() {
        return null;
    }

    public boolean clearSelection() {
        final int index = this.findIndex(this.projector.getCenter());
        if (index >= 0) {
            this.setSelected(index);
            return true;
        }
        return false;
    }

    public void selectCurrent() {
        final int index = this.findIndex(this.projector.getCenter());
        // The selection is kept only when the place under the projector matches the stored offset.
        if (index != this.score.getOffset()) {
            this.setSelected(-1);
        }
        else {
            this.setSelected(index);
        }
    }

    @Override
    public final void drawItem(final PaintContext paintContext, final PositionSource point, final int n, final int n2, final int position) {
        this.metrics.drawSignal(paintContext, point.getSignal(), n, n2, position);
    }

    public PhotoField(final MainController eventBus, final Renderer context, final LocationReporter strings) {
        super(eventBus, context, strings, null);
        this.score = Overlay.sharedInstance();
    }
}
