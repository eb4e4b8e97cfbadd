package unnamed;

/**
 * Paints and handles keys for the shared score. The byte read from it selects the mode: 1 paints
 * the current item and opens its detail on select, and 2 goes back to the map.
 */
public final class PhotoField extends PlaceResultsBuilder
{

    private static final String label = LocationReporter.getLocalizedString(84);
    
    public void onCursorChanged(ByteCursor image)
    {
    	if (image == null) {
            // Only a null image has any effect. It sets the offset to -1, the same value
            // selectCurrent passes to setSelected when nothing matches.
            this.cursor.setOffset(-1);
        }
    }

    public void savePending() {}

    public void paintCurrent(PaintContext context) {
        Codec pendingScore = (Codec)this.cursor.getBuffer();
        // The current item is drawn only while the score byte reads 1. Its place is drawn as well
        // only when its icon kind is nonzero.
        if (pendingScore != null && this.cursor.readByte() == 1) {
            this.projector.project(pendingScore.getLocation(), this.screenPoint);
            paintItem(context, pendingScore,screenPoint.x,screenPoint.y,cursor.getOffset());
            if (pendingScore.kind != 0) {
                paintMarker(context, pendingScore);
            }
        }
    }
    
    public void paintAll(final PaintContext context) {
        for (int n = 0; n < this.cursor.size(); ++n) {
            // The value for slot n is both the buffer index and the position passed to drawItem.
            final int count = this.cursor.readBits(n);
            final Codec camera = (Codec)this.cursor.getBufferAt(count);
            if (camera != null) {
            	this.projector.project(camera.getLocation(), this.screenPoint);
                paintItem(context, camera,screenPoint.x,screenPoint.y,count);
            }
        }
    }

    public final void paintSoftKeys(final PaintContext paintContext) {
    }

    public boolean acceptKey(final KeyEvent keyEvent) {
        // Key code 8 or '#' goes back to the map only while the cursor byte reads 2, and key 7
        // opens the detail only while it reads 1. Both refresh the view afterwards.
        if ((keyEvent.code == 8 || keyEvent.keyChar() == '#') && this.cursor.readByte() == 2) {
            startNavigation();
            refreshView();
            return true;
        }
        // Any key other than code 7, or any byte other than 1, is returned unhandled so the caller
        // can process it.
        if (this.cursor.readByte() == 0 || keyEvent.code != 7 || this.cursor.readByte() != 1) {
            return false;
        }
        stopNavigation();
        refreshView();
        return true;
    }

    public final int offsetY(final PositionSource point) {
        return 2 - this.pixelY(point);
    }

    public final int offsetX(final PositionSource point) {
        return 1;
    }

    public boolean isReversedDirection() {
        return true;
    }

    public String getFavoriteKey() {
        return PhotoField.label;
    }

    public void resetRoute() {
        this.cursor.writeByte((byte)0);
    }

    public ScrollPane createScrollPane() {
        // Turns the zero-based offset into a digit character: offset 0 gives '1' and offset 2
        // gives '3'.
        final char c = (char)(49 + this.cursor.getOffset());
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
        final int index = this.getNearestIndex(this.projector.getCenter());
        if (index >= 0) {
            this.setPosition(index);
            return true;
        }
        return false;
    }

    public void selectCurrent() {
        final int index = this.getNearestIndex(this.projector.getCenter());
        // The selection is kept only when the place under the projector matches the stored offset.
        if (index != this.cursor.getOffset()) {
            this.setPosition(-1);
        }
        else {
            this.setPosition(index);
        }
    }

    @Override
    public final void paintItem(final PaintContext paintContext, final PositionSource point, final int n, final int n2, final int position) {
        this.metrics.drawSlot(paintContext, point.getSignal(), n, n2, position);
    }

    public PhotoField(final MainController eventBus, final Renderer context, final LocationReporter strings) {
        super(eventBus, context, strings, null);
        this.cursor = ScoreElement.sharedInstance();
    }
}
