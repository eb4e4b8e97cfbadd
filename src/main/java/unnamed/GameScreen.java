/*
 * Hosts a playfield (a TrackNavigator in timed mode, otherwise a TileRenderer) and turns keys and
 * pointer events into playfield moves and integer result codes. One of startWith, startNamed or
 * startTimed first stores the mode and its pending data; onShow2 then builds the playfield, lays
 * out the board and hands it that data, and onHide2 stops it and clears everything. The playfield
 * reports back through onDataLoaded, onImageLoaded, onError and onWarning, which set the shared
 * flags finished, hasContent and ended and request a repaint. paint reads those flags to choose a
 * windowed or full-screen layout and draws the image, the label and the marker.
 */
package unnamed;

public final class GameScreen extends Screen implements UpdateListener {

    /**
     * Replaced on each onShow2 and set to null in onHide2, so the getters that dereference it
     * assume the screen is showing.
     */
    public TileRenderer playfield;
    public ScrollPane popup;
    /**
     * Set when onDataLoaded gets null or onError runs, and cleared in onShow2; while set,
     * handleKey and handleAction return 1 and paint only deactivates.
     */
    public boolean finished;
    /**
     * Set by requestRepaint and cleared at the end of every paint; handleFocus reports it.
     */
    public boolean repaintNeeded;
    /**
     * True only after onDataLoaded has received a renderer; until then soft keys, drags and
     * movement keys are ignored.
     */
    public boolean hasContent;
    public ImageBuffer titleImage;
    /**
     * Angle copied from the playfield when an image arrives; paint uses it for the frame and the
     * marker.
     */
    public int lastState;
    public boolean paused;
    /**
     * Copy of playfield.ready, taken in onShow2 and onImageLoaded; when true, paint fills the
     * whole display instead of drawing inside the popup.
     */
    public boolean ended;
    /**
     * Static, so isActive reports whether any instance sits between onShow2 and onHide2.
     */
    private static volatile boolean running;
    /**
     * Null when the platform has no soft keys; handleAction checks for null, while paint,
     * layoutBoard and releaseSoftKeys test usesSoftKeys instead.
     */
    private final KeyButton leftSoftKey;
    private final KeyButton centerSoftKey;
    private final KeyButton rightSoftKey;
    private final Renderer stateManager;
    private final MainController keyHandler;
    private final LocationReporter platform;
    private final Renderer2 font;
    private final int fontHeight;
    private final NetState inputManager;
    /**
     * Previous pointer event of a drag; each new drag event is measured against it.
     */
    private RenderInfo lastPointer;
    /**
     * 0 from startWith, 1 from startNamed, 2 from startTimed; onShow2 uses it to choose the
     * playfield type and what data to pass.
     */
    private int mode;
    private GeoPoint pendingImage;
    private String pendingName;
    private int pendingIndex;
    private StartupScreen[] items;
    /**
     * lastText and lastTextWidth hold the inputs of the last truncation, so paint re-measures the
     * label only when the text or the space changes.
     */
    private String lastText;
    private int lastTextWidth;
    private String displayedText;
    private int textWidth;
    private int frameCount;
    /**
     * Text line for the full-screen layout, two pixels below the title bar.
     */
    private static final int topPadding = CharStrings.titleHeight + 2;

    public static boolean isActive() {
        return running;
    }

    public final boolean isTitled() {
        return !finished && ended;
    }

    private boolean isTimedMode() {
        return mode == 2;
    }

    private static boolean isSelect(KeyEvent key) {
        return key.keyCode == 4;
    }

    private static boolean isFire(KeyEvent key) {
        return key.keyCode == 3;
    }

    /**
     * Hit-tests the soft keys in the order centerSoftKey, leftSoftKey, rightSoftKey, then handles
     * presses and drags inside the popup, or anywhere once the title layout is on.
     */
    public final int handleAction(RenderInfo renderInfo) {
        if (!finished) {
            if (hasContent) {
                int softKeyResult;
                if (centerSoftKey != null && leftSoftKey != null && rightSoftKey != null) {
                    // The button in centerSoftKey loads with flipped false, the one in leftSoftKey
                    // with true, and rightSoftKey returns 12 without touching the playfield.
                    if (centerSoftKey.actionState(renderInfo) != 3) {
                        if (leftSoftKey.actionState(renderInfo) != 3) {
                            if (rightSoftKey.actionState(renderInfo) != 3) {
                                softKeyResult = 4;
                            } else {
                                softKeyResult = 12;
                            }
                        } else {
                            setFlipped(true);
                            softKeyResult = 3;
                        }
                    } else {
                        setFlipped(false);
                        softKeyResult = 3;
                    }
                } else {
                    softKeyResult = 4;
                }

                if (softKeyResult != 4) {
                    return softKeyResult;
                }

                boolean insidePopup;
                if (!isTitled()) {
                    // The event's width and height values are shifted by the popup origin before
                    // the hit test.
                    insidePopup = this.popup.containsPoint(renderInfo.width - this.popup.x, renderInfo.height - this.popup.y);
                } else {
                    insidePopup = true;
                }

                if (insidePopup) {
                    if (renderInfo.isKindNone()) {
                        lastPointer = renderInfo;
                        return 3;
                    }

                    if (renderInfo.isKindTwo()) {
                        if (lastPointer != null) {
                            // A drag scrolls by its distance scaled so that a full view equals
                            // 16384: a 40-pixel move over a view 320 wide gives 40 * 16384 / 320 =
                            // 2048.
                            int dx = lastPointer.width - renderInfo.width;
                            int viewSize;
                            if (ended) {
                                viewSize = playfield.viewH;
                            } else {
                                viewSize = playfield.viewW;
                            }

                            int offset = dx * 16384 / viewSize;
                            playfield.addOffset(offset);
                        }

                        lastPointer = renderInfo;
                        return 4;
                    }

                    if (renderInfo.isModeTwo()) {
                        setFlipped(true);
                        return 3;
                    }

                    // Dropping the stored pointer makes the next drag start without a jump from an
                    // old position.
                    if (renderInfo.isActive()) {
                        lastPointer = null;
                    }
                }
            }

            return 4;
        } else {
            return 1;
        }
    }

    public final int handleKey(KeyEvent keyEvent) {
        // The lock is cleared on every key and set again only on the music path, which returns
        // 14. The ratio path (back while not ready) returns 1, which closes the screen.
        CharStrings.setLocked(false);
        if (!finished) {
            // Key code 12 is checked first and returns 9 even without content.
            if (keyEvent.keyCode == 12) {
                return 9;
            }

            boolean ratioPressed = SettingsRegistry.ratioSetting.equals(getMode()) && keyEvent.keyCode == 8;
            if (!ratioPressed) {
                boolean musicPressed = SettingsRegistry.musicSetting.equals(getCursorHint()) && keyEvent.keyCode == 6;
                if (!musicPressed) {
                    // Held keys (repeats) fall through to 4, so each step and velocity change
                    // comes from a fresh press.
                    if (!keyEvent.held) {
                        if (keyEvent.getChar() == '#') {
                            return 12;
                        }

                        if (hasContent) {
                            boolean volumeTransition;
                            // Each token pairs with one key code: the mode token with 8 and the
                            // cursor hint with 6, as also used for the ratio and music cases
                            // above.
                            if (SettingsRegistry.volumeSetting.equals(getMode()) && keyEvent.keyCode == 8) {
                                volumeTransition = true;
                            } else if (SettingsRegistry.pauseSetting.equals(getCursorHint()) && keyEvent.keyCode == 6) {
                                volumeTransition = true;
                            } else {
                                volumeTransition = false;
                            }

                            if (volumeTransition) {
                                // Turns smoothing on when the playfield isn't ready and off when
                                // it is.
                                playfield.setSmoothing(!playfield.ready);
                                return 3;
                            }

                            if (isFire(keyEvent)) {
                                // keyPriority sets the velocity back to 0 for these two keys.
                                this.playfield.setVelocity(-1);
                                return 3;
                            }

                            if (isSelect(keyEvent)) {
                                this.playfield.setVelocity(1);
                                return 3;
                            }

                            // The digit keys '6' and '4' step only while the playfield is ready;
                            // key codes 1 and 2 step at any time.
                            if (keyEvent.keyCode == 1 || (playfield.isReady() && keyEvent.getChar() == '6')) {
                                setFlipped(true);
                                return 3;
                            }

                            if (keyEvent.keyCode == 2 || (playfield.isReady() && keyEvent.getChar() == '4')) {
                                setFlipped(false);
                                return 3;
                            }
                        }

                        // In the windowed layout an unused press returns 11; in the full-screen
                        // layout it returns 4.
                        if (!ended) {
                            return 11;
                        }
                    }

                    return 4;
                }

                CharStrings.setLocked(true);
                return 14;
            }
        }

        return 1;
    }

    /**
     * Draws in a fixed order: background or frame, title image, soft keys, shadowed label, marker,
     * then the loading icon, so later items overlap earlier ones.
     */
    public final void paint(PaintContext paintContext) {
        if (finished) {
            deactivate();
        } else {
            ++this.frameCount;

            try {
                CharStrings display = CharStrings.getInstance();
                int viewWidth;
                int viewHeight;
                int destX;
                int destY;
                int textY;

                if (!ended) {
                    viewWidth = playfield.viewW;
                    viewHeight = playfield.bufferHeight;
                    // Centres the view in the popup: a popup 300 wide and a view 280 wide give an
                    // offset of (300 - 280) >> 1 = 10.
                    destX = popup.x + (popup.width - viewWidth >> 1);
                    destY = popup.y + (popup.height - viewHeight >> 1);
                    textY = destY + 1;
                    int centerX = display.width >> 1;
                    int centerY = display.height >> 1;
                    resources.drawFrame(paintContext, centerX, centerY, ChildList.toAngle(lastState));
                    popup.paintRegion(paintContext, 0, 0);
                } else {
                    destY = 0;
                    viewWidth = playfield.viewH;
                    // Full-screen mode uses the playfield's viewH and shift as width and height
                    // and starts the view at the origin.
                    viewHeight = playfield.shift;
                    textY = topPadding;
                    destX = 0;
                    paintContext.setColor(0);
                    paintContext.fillRect(0, 0, display.width, display.height);
                }

                if (titleImage != null) {
                    paintContext.drawImage(titleImage, destX, destY);
                }

                if (playfield.isReady() && LocationReporter.usesSoftKeys()) {
                    leftSoftKey.draw(paintContext, 0, 0);
                    centerSoftKey.draw(paintContext, 0, 0);
                    rightSoftKey.draw(paintContext, 0, 0);
                }

                // Two pixels of inset on each side of the label.
                int availableWidth = viewWidth - 2 - 2;
                String label = playfield.getLabel();
                int textX = destX + 2;

                if (!StringUtil.isBlank(label)) {
                    if (!label.equals(lastText) || availableWidth != lastTextWidth) {
                        // Labels wider than the space are cut and end in "...".
                        displayedText = TextWrapper.truncateWithSuffix(label, font, availableWidth, "...");
                        textWidth = font.stringWidth(displayedText);
                        lastText = label;
                        lastTextWidth = availableWidth;
                    }

                    // The shift binds looser than the minus: 200 pixels of space and a 120-pixel
                    // label move the text right by 40.
                    textX += availableWidth - textWidth >> 1;
                    paintContext.setRenderer(font);
                    paintContext.setColor(0);
                    // A black copy one pixel down and right, then the white text on top, gives a
                    // drop shadow.
                    paintContext.drawText(displayedText, textX + 1, textY + 1);
                    paintContext.setColor(16777215);
                    paintContext.drawText(displayedText, textX, textY);
                }

                playfield.drawMarker(paintContext, destX, destY, viewWidth, viewHeight, ended, lastState, paused);
                if (playfield.isLoading()) {
                    int iconCenterX = display.width / 2;
                    int iconY = textY + fontHeight + 2;
                    int iconX = iconCenterX - resources.getIconSpan() / 2;
                    resources.drawIcon(paintContext, iconX, iconY);
                }

                // Passes the playfield's alternate label on to the platform on each frame; onHide2
                // clears it with null.
                platform.setNextUrl(playfield.getAltLabel());
            } finally {
                // In finally, so the playfield is marked dirty and the repaint flag cleared even
                // when drawing throws.
                playfield.markDirty();
                repaintNeeded = false;
            }
        }
    }

    /**
     * Sizes the popup at about a 16:9 ratio in the upper half of the screen, then sizes the
     * playfield and the soft keys to match; onShow2 calls it after the playfield exists, because
     * it calls playfield.setBounds.
     */
    private void layoutBoard() {
        if (!finished) {
            int screenWidth = resources.width;
            int screenHeight = resources.height;
            // In landscape the board starts at the top; in portrait it sits below the title bar.
            int headerOffset = screenWidth > screenHeight ? 0 : CharStrings.titleHeight;
            int horizontalMargin = CharStrings.sideMargin * 2;
            int availableWidth = screenWidth - horizontalMargin;
            int availableHeight = screenHeight / 2 - headerOffset + CharStrings.getOffsetY() - 2 - 2;
            // A height of 200 gives 200 * 1777777 / 1000000 = 355.
            int boardWidth = availableHeight * 1777777 / 1000000;	// aspect ratio

            if (boardWidth > availableWidth) {
                boardWidth = availableWidth;
                // When that width exceeds the space, the width is clamped and the height derived
                // back: 300 wide gives 300000000 / 1777777 = 168.
                availableHeight = boardWidth * 1000000 / 1777777;
            }

            // Clearing the low bit makes both sizes even, so 355 becomes 354.
            boardWidth &= -2;
            availableHeight &= -2;
            int boardX = (screenWidth - boardWidth) / 2;
            int boardY = headerOffset;
            popup = new ScrollPane(boardX, boardY, boardWidth, availableHeight, true);
            popup.setMarker(screenWidth / 2 + CharStrings.getOffsetX(), screenHeight / 2 + CharStrings.getOffsetY());
            playfield.setBounds(popup.getInnerWidth() - 2, popup.computeHeight() - 2, screenWidth, screenHeight);
            int softKeyWidth;
            int softKeyHeight;
            if (LocationReporter.usesSoftKeys()) {
                // Each button gets the same slot the constructor gave it, so a relayout keeps it
                // in its place.
                softKeyWidth = getCenterSoftX();
                softKeyHeight = getBottomY();
                this.leftSoftKey.setBounds(softKeyWidth, softKeyHeight, resources.getKeyWidth(), resources.getKeyHeight());
                softKeyWidth = getLeftSoftX();
                softKeyHeight = getBottomY();
                this.centerSoftKey.setBounds(softKeyWidth, softKeyHeight, resources.getKeyWidth(), resources.getKeyHeight());
                softKeyWidth = getRightSoftX();
                softKeyHeight = getBottomY();
                this.rightSoftKey.setBounds(softKeyWidth, softKeyHeight, resources.getKeyWidth(), resources.getKeyHeight());
            }
        }
    }

    public GameScreen(MapController controller, CommandTable commandTable, Renderer renderer, LocationReporter locationReporter, MainController keyHandler) {
        super(controller, commandTable);
        int fontStyle = 1;
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        inputManager = NetState.getInstance();
        pendingImage = null;
        pendingName = null;
        stateManager = renderer;
        platform = locationReporter;
        this.keyHandler = keyHandler;
        font = LocationReporter.getInstance().getController().createRenderer(fontStyle, bold, italic, 0, underline);
        fontHeight = font.getFontHeight();
        LocationReporter.getInstance().getController().createRenderer(fontStyle, bold, italic, 0, underline);
        // Registers this screen with RecordRegistry during construction.
        RecordRegistry.register(this);
        if (LocationReporter.usesSoftKeys()) {
            this.centerSoftKey = new KeyButton(this.getLeftSoftX(), this.getBottomY(), '\ued35', '\ued36');
            this.leftSoftKey = new KeyButton(this.getCenterSoftX(), this.getBottomY(), '\ued33', '\ued34');
            this.rightSoftKey = new KeyButton(this.getRightSoftX(), this.getBottomY(), '\ued37', '\ued38');
        } else {
            this.rightSoftKey = null;
            this.leftSoftKey = null;
            this.centerSoftKey = null;
        }
    }

    public final void onShow2() {
        running = true;
        inputManager.reset();
        CharStrings.reset();
        repaintNeeded = false;
        hasContent = false;
        finished = false;
        int timeout;
        // Timed mode needs a TrackNavigator, because case 2 below casts the playfield to it.
        if (isTimedMode()) {
            playfield = new TrackNavigator(this, 130);
        } else {
            playfield = new TileRenderer(this, 100);
        }

        layoutBoard();
        switch (mode) {
            case 0:
                playfield.setAngle(pendingImage, lastState);
                break;
            case 1:
                playfield.setSource(pendingName, pendingImage);
                break;
            case 2:
                ((TrackNavigator) playfield).setTracks(pendingIndex, items);
                break;
        }

        // Taken after the data is set, so the first paint already uses the layout the playfield
        // chose.
        ended = playfield.ready;
        // The zoom request is made only outside timed mode and only while inputManager reports a
        // zero max depth.
        if (!isTimedMode()) {
            ZoomLevel renderer2;
            if (inputManager.isZeroMaxDepth()) {
                if (!keyHandler.isPending()) {
                    // Asks the map for zoom level 18, or 15 while a key is pending, and only when
                    // the map's current level is lower.
                    timeout = 18;
                } else {
                    timeout = 15;
                }

                renderer2 = stateManager.getZoom();
                if (renderer2.level < timeout) {
                    keyHandler.requestTimeout(timeout);
                }
            }
        }
    }

    public final void onHide2() {
        inputManager.flush();
        running = false;
        if (playfield != null) {
            // The playfield's thread is stopped before the reference is dropped; the null lets
            // onUpdate, onAppPaused and onAppResumed skip it.
            playfield.stopThread();
            playfield = null;
        }

        titleImage = null;
        paused = false;
        pendingImage = null;
        pendingName = null;
        // Pending data is cleared so a later start can't reuse it; -1 marks no track index.
        pendingIndex = -1;
        items = null;
        platform.setNextUrl(null);
        ChildList.releaseAll();
    }

    public final void onDataLoaded(Renderer renderer) {
        // A null renderer means loading failed: a localized message is shown with code 2 and the
        // screen is marked finished.
        if (renderer != null) {
            hasContent = true;
            GeoPoint latLng = renderer.location;
            keyHandler.publishLocation(latLng);
            // The location is saved under the playfield's current key and label.
            CharStrings.saveLocation(playfield.currentKey, latLng, playfield.currentLabel);
        } else {
            String statusMessage = LocationReporter.getLocalizedString(506);
            platform.setUrl(statusMessage, 2);
            finished = true;
        }

        requestRepaint();
    }

    public final void onImageLoaded(ImageBuffer imageBuffer) {
        titleImage = imageBuffer;
        lastState = playfield.angle;
        // paused comes from the playfield's data check and is passed to drawMarker on each paint.
        paused = playfield.hasData(true);
        ended = playfield.ready;
        System.currentTimeMillis();
        CharStrings.setLastAngle(lastState);
        requestRepaint();
    }

    /**
     * Unlike onWarning, an error marks the screen finished and repaints, so the next paint
     * deactivates it.
     */
    public final void onError(String message) {
        finished = true;
        platform.setUrl(message, 0);
        requestRepaint();
    }

    public final void onWarning(String message) {
        platform.setUrl(message, 2);
    }

    private void setFlipped(boolean flipped) {
        playfield.startLoad(flipped);
    }

    /**
     * Stops the movement that handleKey started for the fire and select keys.
     */
    public final int keyPriority(KeyEvent keyEvent) {
        boolean fire = isFire(keyEvent) || isSelect(keyEvent);
        if (fire) {
            playfield.setVelocity(0);
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * The rightmost slot is one key width in from the edge, two when the platform has a right key:
     * a width of 240 and keys 40 wide give 160, then 120 and 80 for the next two slots.
     */
    private int getRightSoftX() {
        int sizeX = resources.width - (LocationReporter.hasRightKey() ? resources.getKeyWidth() : 0);
        return sizeX - resources.getKeyWidth();
    }

    private int getCenterSoftX() {
        return getRightSoftX() - resources.getKeyWidth();
    }

    private int getLeftSoftX() {
        return getCenterSoftX() - resources.getKeyWidth();
    }

    private void requestRepaint() {
        this.repaintNeeded = true;
        hostMidlet.repaint();
    }

    public final void onUpdate() {
        if (super.active && playfield != null) {
            playfield.finishIfRunning();
        }
    }

    public final void onAppPaused() {
        if (playfield != null) {
            playfield.pause();
        }
    }

    public final void onAppResumed() {
        if (playfield != null) {
            playfield.resume();
        }
    }

    public final void releaseSoftKeys() {
        if (LocationReporter.usesSoftKeys()) {
            centerSoftKey.release();
            leftSoftKey.release();
            rightSoftKey.release();
        }
    }

    /**
     * Returns pauseSetting only while the playfield isn't ready and inputManager reports shallow;
     * otherwise musicSetting, and null once finished.
     */
    public final Token getCursorHint() {
        if (!finished) {
            return !playfield.ready && inputManager.isShallow() ? SettingsRegistry.pauseSetting : SettingsRegistry.musicSetting;
        } else {
            return null;
        }
    }

    /**
     * Finished screens always report ratioSetting, so back with key code 8 then closes the screen
     * through handleKey.
     */
    public final Token getMode() {
        if (!finished) {
            return playfield.ready ? SettingsRegistry.volumeSetting : SettingsRegistry.ratioSetting;
        } else {
            return SettingsRegistry.ratioSetting;
        }
    }

    public final boolean handleFocus(boolean focused) {
        // Also true while the playfield is loading on a touch device, so the loading icon keeps
        // being redrawn.
        return repaintNeeded || playfield.isLoading() && resources.isTouch();
    }

    /**
     * Stores the track index and list that onShow2 later passes to the TrackNavigator.
     */
    public final void startTimed(int index, StartupScreen[] startupScreen) {
        mode = 2;
        pendingIndex = index;
        items = startupScreen;
        super.activate();
    }

    public final void startNamed(String name, GeoPoint latLng) {
        mode = 1;
        pendingImage = latLng;
        pendingName = name;
        super.activate();
    }

    public final void startWith(GeoPoint latLng) {
        mode = 0;
        pendingImage = latLng;
        super.activate();
    }

    public final void reloadContent() {
        layoutBoard();
    }

    public final boolean hasMenu() {
        return true;
    }

    /**
     * Top edge of the soft keys: one key height plus the margin above the bottom.
     */
    private int getBottomY() {
        return resources.height - (resources.margin + resources.getKeyHeight());
    }
}
