package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class LocationHistoryView extends PlaceResultsBuilder implements ActionHandler, ResultCallback {
    private static final String TITLE_TEXT = LocationReporter.getLocalizedString(420);
    private static final String NOTICE_TEXT = LocationReporter.getLocalizedString(158);

    private static final Token addCommand = Token.create(LocationReporter.getLocalizedString(346), Token.TYPE_4, 5);
    private static final Token gotoCommand = Token.create(LocationReporter.getLocalizedString(346), Token.TYPE_4, 5);

    private static final Hashtable knownKeys = new Hashtable();
    private static boolean debugEnabled = FileBrowser.hasRoots();


    private static void logEvent(String cmd) {
        Logger.log((short) 61, "a", cmd);
    }

    private final Callback placeholderEntry;
    private final PositionMarker cursorLayer;

    private LocationReporter settings2;
    private Callback defaultEntry;

    private final KeyBinder addField;
    private final KeyBinder gotoField;

    private static final String headerText =
            new StringBuffer().append(LocationReporter.getLocalizedString(414)).append("   ").append(LocationReporter.getLocalizedString(412)).toString();

    private static final String footerText = LocationReporter.getLocalizedString(133);

    static {
        new StringBuffer().append(headerText).append("\n").append(footerText).toString();
    }

    private byte lastState = 0;

    private final CommandTable taskQueue;
    private final Hashtable entryMap;
    private final Vector entryList;

    // Cache the entries and keep track of whether or not we've been loaded
    private boolean loaded;
    private boolean pendingRefresh;
    private CharStrings pendingPage;

    // Maps entry ids to their list widgets.
    private Callback itemIds;
    private Vector entries;
    private Vector visibleEntries;
    private Vector sortedIndices;
    private final TrackLoader buttons = new TrackLoader(null); // Buttons and labels of the current view.
    private TextBlock2 titleLabel;
    private final Renderer2[] barStyles;
    private final Renderer2[] selectedStyles;
    private final Renderer2[] unselectedStyles;
    private final Renderer2 textStyle;
    private final Renderer2 borderStyle;
    private SequenceItem removeButton, renameButton, exportButton;
    private final Renderer2[] buttonStyles;
    private TextBlock2 editButton;
    private TextBlock2 footerLabel;
    private TextBlock2 noticeLabel;
    private boolean dirty;
    private long pendingId;

    private int savedFocus;
    private int[] savedPositions;
    public final Renderer2 indexStyle;

    /** Opens the screens the view hands over to; MapController sets it. */
    public MapController navigator2;

    // Shapes drawn by paintBackground where the map draws scaled shapes (Step.hasVectorOverlay):
    // those of the page and the selected entry's accuracy circle, which replaces the marker.
    private Object[] shapes;
    private mi marker;


    public LocationHistoryView(MainController controller, DurationPalette store, Renderer ec,
                               LocationReporter settings, CommandTable taskQueue, Callback entry,
                               LocationReporter dockManager, Callback defaultEntry, PositionMarker marker) {
        super(controller, ec, settings, entry);

        pendingId = -1;
        entryMap = new Hashtable();
        entryList = new Vector();

        cacheStamp = -1;

        clusters = new Vector();
        clustersSnapshot = new Vector();
        new LongList();
        lastSelected = -1;

        this.settings2 = dockManager;
        this.defaultEntry = defaultEntry;
        this.taskQueue = taskQueue;
        cursorLayer = marker;

        loaded = false;

        final Renderer2 greenText =
                StyleFactory.createStyle(false, true, 0xff000000);
        final Renderer2 greenBtnSelected =
                StyleFactory.createStyle(false, false, 0xff000000);
        final Renderer2 greenBtnUnselected =
                StyleFactory.createStyle(false, true, 0xff8c8c8c);
        final Renderer2 dimGray =
                StyleFactory.createStyle(false, false, 0xff8c8c8c);

        borderStyle = StyleFactory.getLinkStyle();


        textStyle = new VectorPath(
                StyleFactory.getTitleStyle(),
                CharStrings.getInstance().palette
        );

        indexStyle = StyleFactory.createStyle(false, false, 0xff737373);

        selectedStyles = new Renderer2[]{
                new VectorPath(greenText, CharStrings.getInstance().palette),
                greenBtnSelected,
                greenBtnSelected
        };

        unselectedStyles = new Renderer2[]{
                greenBtnUnselected,
                dimGray,
                dimGray
        };

        // Set up the buttons
        Renderer2 greenBtnHybrid =
                StyleFactory.createStyle(false, true, 0xff3b63a3);
        Renderer2 d = StyleFactory.getGrayStyle(false);
        buttonStyles = new Renderer2[]{
                greenBtnHybrid,
                d
        };
        barStyles = new Renderer2[]{
                StyleFactory.getPlainStyle(true),
        };

        // Set up the text inputs
        addField =
                LocationReporter.getInstance().getInputs().createAltView(
                        this,
                        LocationReporter.getLocalizedString(144),
                        addCommand,
                        SettingsRegistry.rateSetting
                );
        gotoField =
                LocationReporter.getInstance().getInputs().createAltView(
                        this,
                        LocationReporter.getLocalizedString(145),
                        gotoCommand,
                        SettingsRegistry.rateSetting);
        gotoField.setMode(4);

        // Sort orders
        commands = new RecordSync[]{
                new NameComparator(LocationReporter.getLocalizedString(226), this),
                new EntryComparator(LocationReporter.getLocalizedString(223), this),
                new RecordSync(LocationReporter.getLocalizedString(224), this),
        };


        placeholderEntry = new Callback(this, (Marker) null);

        settings2.addListener(placeholderEntry);
    }


    public final void addEntry(IconSet item) {
        entryMap.put(item.key, item);
        entryList.addElement(item);
    }

    /**
     * Adds a highlighted label in its own row to the given stack.
     *
     * @param text
     * @param parent
     * @return TextBlock2
     */
    private TextBlock2 createTitleLabel(String text, ScrollStack parent) {
        TextBlock2 widget = new TextBlock2(0, 0,
                SelectionPage.getPanelWidth(parent), 4, 0, plainStyle, text, false,
                metrics.palette);

        widget.setColors(0xffaa0000, 0xffff0000);
        widget.pressed = true;

        LinearLayout row = newRow();
        row.pressed = true;
        row.add(widget);
        parent.add(row);

        return widget;
    }

    private TextBlock2 createLabel2(String text, ScrollStack parent) {
        TextBlock2 widget = new TextBlock2(4, 0,
                SelectionPage.getPanelWidth(parent), LinkItem.of(plainStyle),
                0, plainStyle, text,
                false, metrics.palette);
        widget.pressed = true;
        widget.setAlignment(4);

        parent.add(widget);
        return widget;
    }

    private SequenceItem createButton(ScrollStack parent, String label, KeyBinder cs, Renderer2[] styles) {

        final InputWrapper actions = new InputWrapper(styles[0], cs);

        final SequenceItem item = new SequenceItem(
                0, 0, SelectionPage.getPanelWidth(parent),
                styles[0], label,
                metrics.palette, styles, actions, 0
        );

        item.pressed = true;
        item.setCheckable(true);
        parent.add(item);

        return item;
    }

    private int measureText(ScrollStack stack, String text, int w) {
        TextBlock calculator = new TextBlock(0, 0, stack.getWidth(), plainStyle, text);
        calculator.setWrap(true);
        calculator.setMaxLines(1);

        calculator.lineHeight = plainStyle.getFontHeight();

        stack.add(calculator);
        calculator.setPadding(2);

        return Math.max(w, calculator.measureLines());
    }

    private static TextBlock createTextCell(int w, String text, Renderer2 style) {
        TextBlock item = new TextBlock(0, 0, w, style, text);
        item.lineHeight = style.getFontHeight();
        item.pack();
        item.pressed = true;
        return item;
    }

    private LinearLayout newRow() {
        return new LinearLayout(false, 1);
    }

    public final String getFavoriteKey() {
        return TITLE_TEXT;
    }

    public final Callback refreshRoute() {
        return childAt(0);
    }

    public static void applyChange(LocationHistoryView view, boolean changes) {
        view.rebuildClusters(changes);
    }

    public static void applyDirty(LocationHistoryView view, boolean changes) {
        view.refreshSelection(changes);
    }

    public final boolean isDirty() {
        boolean refresh = pendingRefresh;
        pendingRefresh = false;
        return refresh;
    }

    public final boolean stopAndRefresh() {
        logStateEvent();
        return super.stopAndRefresh();
    }

    public static void reloadEntries(LocationHistoryView view) {
        view.resetAndRefresh();
    }

    public static void saveState(LocationHistoryView view) {
        view.clearCaches();
    }

    public static int getTextColor(LocationHistoryView view) {
        return view.getFillColor();
    }

    public static int getBackColor(LocationHistoryView view) {
        return view.getBorderColor();
    }

    public static boolean isDirty(LocationHistoryView view) {
        return view.dirty;
    }

    public final boolean isDirtyFlag() {
        return dirty;
    }

    public static LocationReporter getSettings(LocationHistoryView v) {
        return v.settings2;
    }

    public static CommandTable getTaskQueue(LocationHistoryView v) {
        return v.taskQueue;
    }

    public static Vector getEntriesList(LocationHistoryView v) {
        return v.visibleEntries;
    }

    public static TrackLoader getButtons(LocationHistoryView v) {
        return v.buttons;
    }

    public static Hashtable getEntryMap(LocationHistoryView v) {
        return v.entryMap;
    }

    private void pushNavigation() {
        navigator2.attachCallback(new Callback(this, false, false, false));
    }


    private static void logPvEvent() {
        logEvent("pv");
    }

    private static void logFmvEvent() {
        logEvent("fmv");
    }

    private static void logMvEvent() {
        logEvent("mv");
    }

    private static void logLvEvent() {
        logEvent("lv");
    }

    private void clearCaches() {
        savedLayer = null;
        savedGroup = null;
    }

    public final void clearLayers() {
        saveFocusIndex(0);
        super.clearLayers();
    }

    public final void onDestroy() {
        super.onDestroy();
        dirty = false;
    }

    public final void clearSelection() {
        resetRoute();
        pendingPage = null;
        setMarker(cursorLayer);
        dirty = false;
    }

    public final void resetRoute() {
        super.resetRoute();
        loaded = false;
        setMarker(cursorLayer);
    }

    /**
     * Draw the circle of accuracy
     *
     * @param g the graphics context
     */
    public final void paintBackground(PaintContext g) {
        // is one selected
        if (!Step.hasVectorOverlay() && canEdit()) {
            Callback selectedItem = getSelectedEntry();
            final int diameterInMeters = selectedItem.getAccuracy() * 2;

            if (diameterInMeters > 0) {
                final ZoomLevel zoomLevel = projector.getZoom();
                final ScreenPoint point = projector.project(selectedItem.place.getLocation());
                final int w = zoomLevel.metersToPixels(diameterInMeters);
                final int h = zoomLevel.metersToPixels(diameterInMeters);

                point.x -= w / 2;
                point.y -= h / 2;

                CharStrings.drawAccuracyDisc(g, point, w, h, getFillColor(), getBorderColor());
            }
        }

        if (Step.hasVectorOverlay() && marker == null && shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i] instanceof mi) {
                    drawShape(g, (mi) shapes[i]);
                }
            }
        }
    }

    private void drawShape(PaintContext g, mi shape) {
        GeoPoint position = shape.getPosition();
        if (position != null) {
            final ZoomLevel zoomLevel = projector.getZoom();
            final ScreenPoint point = projector.project(position);
            final int w = zoomLevel.metersToPixels(shape.getArrowWidth());
            final int h = zoomLevel.metersToPixels(shape.getArrowHeight());

            point.x -= w / 2;
            point.y -= h / 2;

            CharStrings.drawAccuracyDisc(g, point, w, h, shape.getFillColor(), shape.getStrokeColor());
        }
    }

    private void setShapes(Object[] shapes) {
        this.shapes = shapes;
    }

    private void setMarker(mi marker) {
        this.marker = marker;
    }


    private void addNoticeLabel(ScrollStack stack) {
        if (isTelephonyEnabled()) {
            noticeLabel = createLabel(NOTICE_TEXT, stack, 4);
            noticeLabel.setColors(0xffaa0000, 0xffaa0000);
        }
    }


    // Descends to the innermost focused widget.
    private static Widget findFocused(Widget item) {
        if (item != null && item.isContainer()) {
            Widget prev;
            do {
                prev = item;
                item = prev.getFocusable();
            } while (item != prev);
            return prev;
        }
        return null;
    }

    private void updateEntryStyle(Callback p) {
        final boolean selectable = isEntrySelectable(p);

        if (selectable) {
            p.place.kind = 14;
        } else {
            p.place.kind = 0;

        }
    }

    private void cacheEntryKey(Callback channel) {
        if (channel != null) {
            boolean wasActionable = isEntrySelectable(channel);
            knownKeys.put(channel.getId(), channel.getId());

            if (wasActionable != isEntrySelectable(channel)) {
                rebuildClusters(true);
            }
        }
    }

    public final boolean activateItem(int index, boolean replace) {
        if (replace) {
            logStateEvent();
        }
        return super.activateItem(index, replace);
    }

    private boolean removeWidgetEntry(Widget item) {
        Long key = (Long) itemIds.keyOf(item);

        if (key != null) {
            long id = key.longValue();

            int count = entries.size();

            for (int index = 0; index < count; index++) {
                Callback element = childAt(index);
                if (element.getId().longValue() == id) {
                    setPosition(index);
                    return true;
                }
            }
        }

        return false;
    }

    private String formatElapsed(long start, boolean isCurrent) {
        if (start < 0 || (isCurrent && settings2.isPrivacyDisabled())) {
            return null;
        }
        final long DAY = 86400000L;
        final long HOUR = DAY / 24;
        final long MINUTE = HOUR / 60;
        long numDays = start / DAY;

        if (numDays > 0) {
            String format = LocationReporter.getLocalizedString(139);
            String suffix = Long.toString(numDays);
            return StringUtil.format(format, suffix);

        } else {
            long numHours = start / HOUR;

            if (numHours > 0) {
                String format = LocationReporter.getLocalizedString(167);
                String suffix = Long.toString(numHours);
                return StringUtil.format(format, suffix);

            } else {
                long numMins = start / MINUTE;
                String format = LocationReporter.getLocalizedString(181);
                String suffix = Long.toString(numMins);
                return StringUtil.format(format, suffix);
            }
        }
    }

    // Find an entry based on its key.
    public final Callback findEntryById(long key) {
        int numEntries = cursor.size();

        for (int i = 0; i < numEntries; i++) {
            Callback element = childAt(i);
            long id = element.getId().longValue();
            if (key == id) {
                return element;
            }
        }

        return null;
    }

    public final Callback findEntryByName(String name) {
        int numEntries = cursor.size();

        for (int i = 0; i < numEntries; i++) {
            Callback element = childAt(i);
            if (name.equals(element.getName())) {
                return element;
            }
        }

        return null;
    }

    private int getBorderColor() {
        int selY = cursor.getOffset();
        if (selY != 0) {
            if (projector.isDark()) {
                return 0x20800080;
            } else {
                return 0x10800080;
            }
        } else {
            if (projector.isDark()) {
                return 0x180000ff;
            } else {
                return 0x100000ff;
            }
        }
    }

    private int getFillColor() {
        int selY = cursor.getOffset();
        if (selY == 0) {
            if (projector.isDark()) {
                return 0x400000ff;
            } else {
                return 0x200000ff;
            }
        } else {
            if (projector.isDark()) {
                return 0x40800080;
            } else {
                return 0x20800080;
            }
        }
    }


    /**
     * Moves the map to the location of the selected entry.
     *
     * @param velocity true to pan the map, false to jump to the location
     */
    private void refreshSelection(boolean velocity) {
        dirty = false;

        Callback entry = getSelectedEntry();

        if (isEntrySelectable(entry)) {
            Codec place = entry.place;

            if (place != null) {
                GeoPoint point = place.getLocation();
                if (point != null) {
                    dirty = true;

                    if (velocity) {
                        eventBus.publishPosition(point, false);
                    } else {
                        eventBus.stop();

                        projector.centerOn(point);
                    }
                }
            }
        }
    }


    public final void requestData() {
        loaded = true;
        savedFocus = 0;
        savedPositions = new int[2];

        // If there's a pending page, it should be loaded now.
        if (pendingPage != null) {
            loadPage(pendingPage, true);
        }

        // Ask for the friends' page as it is now; StartupScreen hands it to loadPage.
        eventBus.openPage(null, 7, 0, -1, null, null, null);

        navigator2.resumeActive();
    }

    // Remembers the selected tab and the focused item of each tab.
    private void saveFocusIndex(int click) {
        if (currentLayer != null) {

            if (currentLayer instanceof ItemListBox) {
                click = ((ItemListBox) currentLayer).selectedIndex;

                Vector list = ((ItemListBox) currentLayer).getItems();

                for (int i = 0; i < list.size(); i++) {
                    PaintContext cursorLink = (PaintContext) list.elementAt(i);

                    ComponentGroup stack = (ComponentGroup) cursorLink.screenItem;
                    Widget it = stack.getFocusable();
                    savedPositions[i] = stack.indexOfChild(it);
                }
            }
        }

        savedFocus = click;
    }

    private void restoreFocusIndex(ItemListBox component) {
        for (int i = 0; i < savedPositions.length; i++) {
            PaintContext cursorLink = (PaintContext) component.getItems().elementAt(i);

            ScrollStack heightBox = (ScrollStack) cursorLink.screenItem;
            int index = savedPositions[i];

            if (index >= 0 && index < heightBox.childCount()) {
                Widget it = heightBox.getChild(index);
                heightBox.selectChild(it);
                heightBox.invalidate();
            }
        }

        component.setSelectedIndex(savedFocus);
    }


    private static char spaceChar = ' ';
    private static char lowerTChar = 't';
    private static char upperTChar = 'T';
    private static char zeroChar = '0';
    private static char twoChar = '2';

    /*
     * Space scrolls the list down, 't' or 'T' scrolls it up.
     * Without a QWERTY keyboard '0' and '2' are used instead.
     */
    public static boolean handleKey(KeyEvent evt, ScrollStack help) {
        char spaceKey = LocationHistoryView.spaceChar;
        char tKey = LocationHistoryView.lowerTChar;
        char TKey = LocationHistoryView.upperTChar;

        // if there isn't a QWERTY keyboard
        if (!LocationReporter.qwertyKeyboard) {
            spaceKey = zeroChar;
            tKey = twoChar;
        }

        if (evt.getChar() == spaceKey) {
            help.scrollDown(2);
            return true;
        } else if (evt.getChar() == tKey || evt.getChar() == TKey) {
            help.scrollUp(2);
            help.invalidate();
            return true;
        }

        return false;
    }

    public final Widget createOverlay(Codec point, ScrollStack screen, int y) {
        String error = point.getAddress();


        if (!StringUtil.isEmpty(error) && point.hasDetails()) {
            return createLabel(overlayKey, screen, y);
        }

        return null;
    }


    public final Callback childAt(int index) {
        return entries != null ? (Callback) entries.elementAt(index) : null;
    }

    public final int offsetX(PositionSource ms) {
        return ms.getSignal() != 0
                ? (widthOf(ms) / 4)
                : 0;
    }

    public final int offsetY(PositionSource ms) {
        return ms.getSignal() != 0
                ? 1 - heightOf(ms)
                : 0;
    }

    public final boolean isNavigable() {
        return !canEdit() ? true : false;
    }

    public final boolean hasNavigator() {
        return !(!super.hasNavigator() || !loaded);
    }

    private boolean canEdit() {
        Callback selectedItem = getSelectedEntry();
        return (selectedItem != null
                && isEntrySelectable(selectedItem) && (!selectedItem.current || settings2.isLocationShared()));
    }

    private static boolean isEntrySelectable(Callback entry) {
        return (entry != null
                && entry.place.getLocation() != null && entry.isResolved() &&
                (entry.current || entry.isPinned() || knownKeys.containsKey(entry.getId())));
    }

    private static String entryMarker(Callback i) {
        if (i.isResolved()) {
            if (!i.isSaved()) {
                return " \u0001h";
            } else if (i.isFavorite()) {
                return " \u0001f";
            }
        }
        return null;
    }

    public final String getDetailText() {
        if (LocationReporter.isCompact() || cursor == null || isInDialog()) {
            return null;
        }

        rebuildClusters(false);

        // If we only have one cluster & it has only one location, return nothing.
        if (clusters.size() == 0 || (clusters.size() <= 1 && ((LongList) clusters.elementAt(0)).size <= 1)) {
            return null;
        }

        return headerText;
    }

    private Callback getSelectedEntry() {
        return ((cursor != null) && (cursor.readByte() != 0) && (cursor.getOffset() != -1)
                ? childAt(cursor.getOffset())
                : null);
    }

    public final void paintCurrent(PaintContext g) {
        Codec pointToDrawOn
                = (Codec) cursor.getBuffer();

        if (pointToDrawOn != null) {
            GeoPoint point = pointToDrawOn.getLocation();
            if ((cursor.readByte() == 1) && (point != null)) {
                paintMarker(g, pointToDrawOn);
            }

        }
    }

    public final void onCursorChanged(ByteCursor di) {
        setShapes((SizeSpec[]) null);
        cursor = di;

        rebuildClusters(true);

        if (di != null) {
            eventBus.setController(this);

            handleCommand(di.readByte());
            refreshView();
            layoutSoftKeys();

            setShapes(((CharStrings) di).getOverlays());
        }

    }

    public final boolean setLayer(OutlinedPanel tl, ScrollStack style) {
        if (tl != null && style != null && cursor.readByte() == 3) {
            restoreFocusIndex((ItemListBox) tl);
        }

        return super.setLayer(tl, style);
    }

    public final void commitSelection() {
        int selection = cursor.getOffset();

        if (cursor.readByte() != 3 || selection == -1 || pendingId == -1) {
            return;
        }

        Widget item = (Widget) itemIds.widgetFor(new Long(pendingId));

        if (item != null) {
            currentGroup.selectChild(item);
            currentGroup.invalidate();
        }

        pendingId = -1;
    }

    public final void refreshView() {
        super.refreshView();

        // Don't continue unless a model has been set
        if (cursor == null) {
            return;
        }

        if (Step.hasVectorOverlay()) {
            rebuildClusters(false);
            if (canEdit()) {
                Callback entry = getSelectedEntry();

                setMarker((PositionMarker) null);

                int diameterInMeters = entry.getAccuracy() * 2;

                if (diameterInMeters > 0) {
                    // a scaled accuracy marker
                    setShapes(new mi[]{new ElementRef(this, diameterInMeters, entry)});
                } else {
                    setShapes((SizeSpec[]) null);
                }
            } else {
                setMarker(cursorLayer);
                setShapes((SizeSpec[]) null);
            }
        }
    }

    public final void startNavigation() {
        Callback entry = getSelectedEntry();

        if (entry == null || isEntrySelectable(entry)) {
            refreshSelection(false);
        } else {
            cursor.setOffset(-1);
            selectAndFocus();
        }

        super.startNavigation();
    }

    public final void selectAndFocus() {
        final int selection = getNearestIndex(projector.getCenter());
        if (selection != -1) {

            if (!isEntrySelectable(childAt(selection))) {
                cursor.writeByte((byte) 0);
            } else {
                cursor.setOffset(selection);
            }
        } else {
            cursor.writeByte((byte) 0);
        }

        refreshView();
    }

    public final void resumeNavigation() {
        if (cursor != null) {
            sortedIndices = new Vector();
            for (int i = 0; i < cursor.size(); i++) {
                sortedIndices.addElement(new Integer(i));
            }

            Sorter.sort(sortedIndices, commands[0]);

            super.resumeNavigation();
        }

    }

    public final void centerY() {
        if (cursor != null && cursor.size() > 0) {

            if (!settings2.isLocationShared()) {
                setPosition(0);
            } else {
                setPosition(-1);
            }

        }
    }

    public final void reloadRoute() {
        if (cursor.readByte() == 2) {
            handleCommand(lastState);

        } else {
            startNavigation();
            refreshView();
        }
    }

    public final void stopNavigation() {
        if (cursor.readByte() != 2) {
            lastState = cursor.readByte();
        }
        super.stopNavigation();
    }

    private void resetAndRefresh() {
        clearCaches();
        savedRouteLayer = null;
        savedRouteGroup = null;

        if (cursor.readByte() == 3) {
            resumeNavigation();
        } else if (cursor.readByte() != 2) {
            if (cursor.readByte() == 1) {
                startNavigation();
            }
        } else {
            stopNavigation();
        }
    }

    public final void setVisible(boolean b) {
        if (cursor != null) {
            Callback home = childAt(0);
            placeholderEntry.reset();
            home.refresh();
            if (hasNavigator()) {
                clearCaches();

                if (cursor.readByte() == 3) {
                    resumeNavigation();
                }
            }
        }
    }

    public final void setBusy(boolean busy) {
        if (cursor != null) {
            Callback home = childAt(0);
            placeholderEntry.reset();
            home.refresh();
            if (hasNavigator()) {
                clearCaches();

                if (cursor.readByte() == 3) {
                    resumeNavigation();
                }
            }
        }
    }

    public final void onResult(GeoPoint mc,
                               Long mvcText, boolean updated) {
        if (cursor != null) {
            Callback home = childAt(0);

            if (mc != null) {
                home.location = mc;
                home.place.setLocation(mc);
                home.setUpdatedAt(System.currentTimeMillis());

                if (mvcText == null) {
                    home.setAge(-1);
                }
            }

            if (mvcText != null) {
                home.setAge(mvcText.longValue());
            }

            home.refresh();

            rebuildClusters(true);
            selectAndFocus();
            if (mc != null) {
                dirty = true;
            }

            if (hasNavigator()) {
                clearCaches();

                if (cursor.readByte() == 3) {
                    resumeNavigation();
                }
            }
        }
    }


    /**
     * Logs the current state and whether the first entry is selected.
     */
    private void logStateEvent() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("|");
        buffer.append("s");
        buffer.append("=");

        switch (cursor.readByte()) {
            case 3:
                buffer.append("l");
                break;

            case 2:
                buffer.append("p");
                break;

            case 1:
                buffer.append("m");
                break;

            default:
                return;
        }

        buffer.append("|");
        buffer.append("t");
        buffer.append("=");

        if (cursor.getOffset() != 0) {
            buffer.append("f");
        } else {
            buffer.append("o");
        }
        buffer.append("|");

        Logger.log((short) 61, "p", buffer.toString());
    }

    // Clusters of entries that share a position on the map.

    private int cacheStamp;
    private Vector clusters;
    private Vector clustersSnapshot;

    private RecordSync[] commands;

    private int lastSelected;

    private Widget buildEntryRow(Callback entry, int cardWidth) {
        ItemCell panel = new ItemCell(entry, entryMap, 2, metrics);

        int locBlockY = metrics.getWidth(2);

        int indent = locBlockY + 6 + 8;

        MarkerCell indexCell = null;

        int indexCellWidth = 0;

        cardWidth = cardWidth - 12;

        String index = formatElapsed(entry.getAge(), entry.current);
        if (!StringUtil.isEmpty(index)) {
            int trailingMargin = textStyle.getBaseline() - indexStyle.getBaseline();
            indexCell =
                    new MarkerCell(this, 0, 0, Integer.MAX_VALUE, indexStyle, index, trailingMargin);
            indexCell.lineHeight = indexStyle.getFontHeight();
            indexCell.pack();
            indexCellWidth = indexCell.width;
        }

        String text = entry.place.getName().trim();

        String name = entryMarker(entry);
        if (name != null) {
            text = new StringBuffer().append(text).append(name).toString();
        }

        TextBlock subTitle = new TextBlock(0, 0, cardWidth - indent - indexCellWidth, textStyle, text);
        subTitle.lineHeight = textStyle.getFontHeight();
        subTitle.pack();

        String address = entry.getName();

        TextBlock addressText = null;

        if (!StringUtil.isEmpty(address)) {
            addressText = new TextBlock(0, 0, cardWidth - indent, plainStyle, address);
            addressText.lineHeight = textStyle.getFontHeight();
            addressText.pack();
        }

        TextBlock secondBlock = null;

        if (entry.isResolved()) {
            StringBuffer secondBlockText = new StringBuffer();

            if (entry.isResolved()) {
                String description = entry.getDescription(true);
                if (!StringUtil.isEmpty(description)) {
                    secondBlockText.append(description);
                }

                String disambiguation = entry.getDetails();
                if (!StringUtil.isEmpty(disambiguation)) {
                    if (secondBlockText.length() > 0) {
                        secondBlockText.append("\n");
                    }
                    secondBlockText.append(disambiguation);
                }
            } else if (entry.isPending()) {
                secondBlockText.append(LocationReporter.getLocalizedString(166));
            }

            String text2 = secondBlockText.toString();
            secondBlock = new TextBlock(0, 0, cardWidth - indent, plainStyle, text2);
            secondBlock.pressed = true;
            secondBlock.lineHeight = plainStyle.getFontHeight();
            secondBlock.pack();
        }

        LinearLayout subContent = new LinearLayout(false, 0);
        if (indexCell != null) {
            LinearLayout subTitleRow = new LinearLayout(true, 4);
            subTitleRow.add(subTitle);
            subTitleRow.add(indexCell);
            subContent.add(subTitleRow);
        } else {
            subContent.add(subTitle);
        }
        if (addressText != null) {
            subContent.add(addressText);
        }
        if (secondBlock != null) {
            subContent.add(secondBlock);
        }

        LinearLayout row = new LinearLayout(true, 4);
        row.add(panel);
        row.add(subContent);
        row.setPadding(4);

        return row;
    }


    /**
     * Rebuild the entire cache of clustered items.
     */
    private void rebuildClusters(boolean force) {
        if (force || clusters == null ||
                cacheStamp != projector.getZoom().level) {
            int index, index2;

            cacheStamp = projector.getZoom().level;
            clusters.setSize(0);
            clustersSnapshot.setSize(0);

            lastSelected = -1;

            ScreenPoint point = new ScreenPoint();
            final long r = metrics.getWidth((byte) 14) / 2;
            final long rr = r * r;

            int count = (cursor != null) ? cursor.size() : 0;

            boolean dirty = false;
            if (count > 0) {
                dirty = getNearestIndex(projector.getCenter()) == cursor.getOffset();
            }

            // Go through all the items to see where there are ungrouped items.
            for (index = 0; index < count; index++) {
                // update the icons

                Callback entry = childAt(index);
                updateEntryStyle(entry);

                if (entry.place.kind == 0) {
                    continue;
                }

                entry.place.setLocation(entry.location);

                // without a location it can't be placed
                GeoPoint mc = entry.place.getLocation();
                if (mc == null) {
                    continue;
                }

                // convert the location into screen coordinates
                boolean built = false;
                projector.project(mc, screenPoint);

                int size = clusters.size();

                for (index2 = 0; index2 < size; index2++) {
                    LongList group = (LongList) clusters.elementAt(index2);

                    // Get the location of the first entry in the group
                    Callback first = childAt((int) group.get(0));
                    GeoPoint llRef = first.place.getLocation();
                    projector.project(llRef, point);

                    final long dx = point.x - screenPoint.x;
                    final long dy = point.y - screenPoint.y;
                    final long len = dx * dx + dy * dy;

                    if (len <= rr) {
                        built = true;
                        entry.place.setLocation(first.location);
                        group.add((long) index);
                        break;
                    }
                }

                // ok, it's included. onto the next item
                if (built) {
                    continue;
                }

                // Build a new group
                LongList builder = new LongList();
                builder.add((long) index);
                clusters.addElement(builder);
            }


            // Copy the clusters, then sort the copy by distance from the first located entry.
            int size = clusters.size();
            for (index = 0; index < size; index++) {
                LongList origCluster = (LongList) clusters.elementAt(index);
                clustersSnapshot.addElement(origCluster);
            }

            LongList zreferences = new LongList();

            for (index = 0; index < count; index++) {
                Callback entry = childAt(index);
                if (entry.place.getLocation() == null) {
                    continue;
                }

                GeoPoint ll = entry.place.getLocation();

                zreferences.setSize(0);

                size = clustersSnapshot.size();

                for (index2 = 0; index2 < size; index2++) {
                    LongList list = (LongList) clustersSnapshot.elementAt(index2);

                    Callback refEntry = childAt((int) list.get(0));

                    final long distance = refEntry.place.getLocation().distanceTo(ll);
                    zreferences.add(distance);
                }

                Sorter.sort(clustersSnapshot, zreferences);

                break;
            }

            if (!this.dirty && !dirty) {
                return;
            }

            refreshSelection(true);
        }
    }

    public final void paintAll(PaintContext g) {
        if (cursor == null) {
            return;
        }

        rebuildClusters(false);

        // Re-sort the clusters by screen position when the selection changed,
        // keeping the selected cluster last so it is drawn on top.
        if (lastSelected != cursor.getOffset()) {
            lastSelected = cursor.getOffset();

            LongList builder = new LongList();

            int clusterCount = clusters.size();

            int index2;

            for (index2 = 0; index2 < clusterCount; index2++) {
                LongList cluster = (LongList) clusters.elementAt(index2);

                Callback entry = childAt((int) cluster.get(0));
                GeoPoint mc = entry.place.getLocation();

                projector.project(mc, screenPoint);

                builder.add((long) screenPoint.y);
            }

            Sorter.sort(clusters, builder);

            clusterCount = clusters.size();
            for (index2 = 0; index2 < clusterCount; index2++) {
                LongList group = (LongList) clusters.elementAt(index2);

                if (group.containsValue((long) cursor.getOffset())) {
                    clusters.removeElementAt(index2);
                    clusters.addElement(group);

                    break;
                }

            }
        }


        int homeImgWidth = metrics.getWidth((byte) 14);
        int homeImgHeight = metrics.getIconHeight((byte) 14);

        final int size = clusters.size();
        for (int containerIndex = 0; containerIndex < size; containerIndex++) {
            LongList plexedGroup = (LongList) clusters.elementAt(containerIndex);

            // Get the position
            Callback base = childAt((int) plexedGroup.get(0));
            GeoPoint ll = base.place.getLocation();
            projector.project(ll, screenPoint);

            // Nudge it to the top
            screenPoint.x -= homeImgWidth / 2;
            screenPoint.y -= homeImgHeight;

            // Draw it if it's in range
            if (TextWrapper.intersects(g, screenPoint.x, screenPoint.y, homeImgWidth, homeImgHeight)) {
                Callback entry;
                int m;

                // A group shows the selected entry if it contains it, else its first entry.
                if (plexedGroup.size == 1) {
                    entry = childAt((int) plexedGroup.get(0));
                } else {
                    int selectedIndex = (int) plexedGroup.get(0);
                    int swap = cursor.getOffset();

                    if (plexedGroup.containsValue((long) swap)) {
                        selectedIndex = swap;
                    }

                    entry = childAt(selectedIndex);
                }

                boolean multiple = plexedGroup.size > 1;

                if (!multiple) {
                    if (entry.isHighlighted()) {
                        if (!entry.hasSiblings()) {
                            if (entry.isRecent()) {
                                m = 60738;
                            } else {
                                m = 60736;
                            }
                        } else {
                            m = 60741;
                        }

                    } else {
                        if (entry.hasSiblings()) {
                            m = 60742;
                        } else {
                            m = 60737;
                        }

                    }

                } else {
                    if (!entry.isHighlighted()) {
                        if (entry.hasSiblings()) {
                            m = 60744;
                        } else {
                            m = 60740;
                        }

                    } else {
                        if (entry.hasSiblings()) {
                            m = 60743;
                        } else {
                            m = 60739;
                        }

                    }

                }

                metrics.drawGlyph((char) m, g, screenPoint.x, screenPoint.y);

                // Render the thumbnail
                int xx = screenPoint.x + IconSet.iconOffsetX;
                int yy = screenPoint.y + IconSet.iconOffsetY;

                IconSet entryMarker = (IconSet) entryMap.get(entry.getId());

                if (!entry.isResolved() || entryMarker == null) {
                    metrics.drawIcon(entry.isResolved(), 0, g, xx, yy);
                } else {
                    g.drawImage(entryMarker.getActiveImage(), xx, yy);
                }
            }
        }
    }

    public final boolean acceptKey(KeyEvent arg0) {
        if (arg0.command == 21) {
            pushNavigation();

            return true;
        } else if (arg0.command == 22) {
            defaultEntry.open(null);

            return true;
        }

        // inspect the "list" key events
        if (cursor.readByte() == 3) {
            boolean didConsume = handleKey(arg0, currentGroup);
            if (didConsume) {
                return true;
            }
        }

        eventBus.showMessage("");

        if (arg0.getChar() == '#') {
            if (cursor.readByte() == 3) {
                final Widget menuItem = findFocused(currentLayer);
                removeWidgetEntry(menuItem);

                Callback home = getSelectedEntry();
                cacheEntryKey(home);

                refreshSelection(false);
                logMvEvent();
                startNavigation();
                refreshView();

                return true;
            } else if (cursor.readByte() == 2) {
                Callback home = getSelectedEntry();
                cacheEntryKey(home);

                refreshSelection(false);
                logFmvEvent();
                startNavigation();
                refreshView();

                return true;
            } else {
                logLvEvent();
                resumeNavigation();
                int selection = cursor.getOffset();

                if (selection != -1) {
                    Callback p = childAt(selection);
                    Widget item = (Widget) itemIds.widgetFor(p.getId());
                    currentGroup.selectChild(item);
                    currentGroup.invalidate();
                }

                return true;
            }

        }

        boolean didCommand = false;

        Codec point = getCurrentPlace();

        if (cursor != null && point != null) {
            if (arg0.command == 8 && cursor.readByte() == 2) {
                startNavigation();
                refreshView();
                didCommand = true;
            } else if (arg0.command == 7 && cursor.readByte() == 1) {
                didCommand = true;
                logStateEvent();
                stopNavigation();
                refreshView();
            }
        }

        // If it wasn't a command, try stepping through the entries.

        if (!didCommand) {
            int index = cursor.getOffset();
            byte state = cursor.readByte();

            char key = arg0.getChar();

            if (state == 3) {
                didCommand = true;

            } else if (key == prevKey || key == nextKey) {
                String kc = key != prevKey ? "nf" : "pf";
                Logger.log((short) 61, "a", kc);

                if (state == 0 && index != -1) {

                    setPosition(index);
                    didCommand = true;
                    refreshSelection(true);
                } else if (cursor.size() > 1) {
                    rebuildClusters(false);

                    // Step within the current cluster, moving on to the
                    // neighbouring cluster at its ends.
                    final int size = clustersSnapshot.size();

                    if (size != 0) {
                        // Find the currently selected cluster
                        int cluster;
                        LongList currentGroup;
                        int slotIndex = 0;

                        searchChildren:
                        for (cluster = 0; cluster < size; cluster++) {
                            currentGroup = (LongList) clustersSnapshot.elementAt(cluster);

                            for (slotIndex = 0; slotIndex < currentGroup.size; slotIndex++) {
                                if (currentGroup.get(slotIndex) == index) {
                                    break searchChildren;
                                }
                            }
                        }

                        if (cluster >= size) {
                            cluster = 0;
                            slotIndex = 0;
                        }

                        // Pick the amount to move
                        int delta = 1;
                        if (key == prevKey) {
                            delta = -1;
                        }

                        int newIndex;

                        // Keep going until a selectable entry or the current one is reached.
                        do {
                            currentGroup = (LongList) clustersSnapshot.elementAt(cluster);

                            slotIndex += delta;

                            if (slotIndex < 0) {
                                cluster = (size + cluster + delta) % size;

                                currentGroup = (LongList) clustersSnapshot.elementAt(cluster);
                                slotIndex = currentGroup.size - 1;
                            } else if (slotIndex >= currentGroup.size) {
                                cluster = (size + cluster + delta) % size;
                                slotIndex = 0;

                                currentGroup = (LongList) clustersSnapshot.elementAt(cluster);
                            }

                            newIndex = (int) currentGroup.get(slotIndex);

                            Callback ent = childAt(newIndex);

                            if (newIndex == index || isEntrySelectable(ent)) {
                                break;
                            }

                        } while (true);

                        if (newIndex != index) {
                            setPosition(newIndex);

                            refreshSelection(true);

                            if (cursor.readByte() == 2) {
                                logStateEvent();
                            }
                            didCommand = true;
                        }
                    }
                }
            }
        }

        if (!didCommand) {
            if (arg0.command == 12 && isInDialog()) {
                openLink();
                return true;
            }

        }

        return didCommand;
    }


    public final void loadPage(CharStrings pd, boolean update) {
        if (pd.isExpired()) {
            AuthManager.notifyResume();
            return;
        }

        pendingPage = pd;
        pendingRefresh = true;


        if (!loaded) {
            return;
        }

        long selectedId = -1;

        saveFocusIndex(0);
        pendingId = -1;


        if (cursor != null) {
            Callback currentSelectedEntry = getSelectedEntry();

            if (currentSelectedEntry != null) {
                selectedId = currentSelectedEntry.getId().longValue();
            }

            if (cursor.readByte() == 3) {
                Widget selectedWidget = findFocused(currentLayer);

                Long key = (Long) itemIds.keyOf(selectedWidget);

                if (key != null) {
                    pendingId = key.longValue();
                    selectedId = pendingId;

                    update = false;
                }
            }

            pd.state = cursor.readByte();
        } else {
            pd.state = 3;
        }

        Hashtable orphans = new Hashtable();

        if (cursor != null) {
            for (int index = 0; index < cursor.size(); index++)
                orphans.put(childAt(index).getId(),
                        childAt(index));
        }

        LongList deletions = new LongList();


        visibleEntries = new Vector();
        entries = new Vector(pd.size());

        for (int index = 0; index < pd.size(); index++) {
            Codec codec = pd.itemAt(index);

            boolean isHome = index == 0;
            Callback entry = new Callback(isHome, codec);

            entries.addElement(entry);

            if (entry.current && !settings2.isLocationShared()) {
                placeholderEntry.setEntry(entry);
            }

            if (cursor == null && (entry.current) && selectedId == -1) {
                pd.setOffset(index);
                pendingId = entry.getId().longValue();
            } else if (selectedId == entry.getId().longValue()) {
                pd.setOffset(index);
            }


            if (entry.isShared()) {
                visibleEntries.addElement(entry);
            }


            final Callback old = (Callback) orphans.get(entry.getId());

            if (old != null) {
                if (entry.getSignature().equals(old.getSignature())) {
                    IconSet detail = (IconSet) entryMap.get(entry.getId());
                    if (detail != null) {
                        detail.marked = true;
                    }
                } else {
                    deletions.add(entry.getId().longValue());
                }
            } else {
                IconSet detail = (IconSet) entryMap.get(entry.getId());

                if (detail != null) {
                    detail.marked = true;
                } else {
                    deletions.add(entry.getId().longValue());
                }
            }

            updateEntryStyle(entry);
        }

        // Prune markers that no longer belong to an entry.
        for (int i = 0; i < entryList.size(); i++) {
            IconSet item = (IconSet) entryList.elementAt(i);

            if (!item.marked) {
                entryMap.remove(item.key);
                entryList.removeElementAt(i);
                --i;
            }

            item.marked = false;
        }

        if (!deletions.isEmpty()) {
            Dispatcher.getInstance().submit(new TrackLoader(deletions,
                    this, taskQueue));
        }


        boolean doUpdateSelectedMark = false;

        if (update && (dirty || cursor == null)) {
            doUpdateSelectedMark = true;
        }

        setCursor(pd);

        if (doUpdateSelectedMark) {

            if (pd.selectedIndex < 0) {
                if (pd.size() > 0) {
                    setPosition(0);
                }
            } else {
                setPosition(pd.selectedIndex);
            }

            refreshSelection(true);
        } else {
            if (pd.state == 1 ||
                    pd.state == 0) {
                selectAndFocus();
            }
        }
    }


    private void submitAction(final Callback item,
                              final LongList deletions, final LongList markings) {
        final boolean dirty = item.isSaved();

        if (!dirty) {
            LongList loads = new LongList();
            loads.add(item.getId().longValue());
            Dispatcher.getInstance().submit(new RecordSync(loads, null, taskQueue, null));
            item.setSaved(true);
        }

        String msg = LocationReporter.getLocalizedString(177);
        eventBus.showMessage(msg, 2);
        Dispatcher.getInstance().submit(new KeyBinder(null, null, null, null, null, null, markings, deletions, taskQueue, new ScoreElement(this)));
    }

    public final void onAction(Token cmd, Object action) {

        // handle the adding
        if (cmd.equals(addCommand)) {

            String msg = LocationReporter.getLocalizedString(229);
            eventBus.showMessage(msg, 2);
            String requestText = addField.getText();

            addField.setText("");

            Dispatcher.getInstance().submit(new NetworkRequest(requestText, null, null, null,
                    null, taskQueue,
                    new ScoreElement(this, false)));
            buttons.addButton.refreshBounds();
        } else if (cmd.equals(gotoCommand)) {
            Callback home = childAt(0);

            String authToken = home.getUserName();

            Long requestTextId = null;

            try {
                requestTextId = new Long(Long.parseLong(gotoField.getText()));
            } catch (NumberFormatException e) {
            }

            gotoField.setText("");


            if (requestTextId != null) {
                Dispatcher.getInstance().submit(new NetworkRequest(null, authToken, requestTextId, null,
                        null, taskQueue,
                        new DateEntryScreen(this, home)));
            } else {
                String msgBLah = LocationReporter.getLocalizedString(152);
                eventBus.showMessage(msgBLah, 0);
            }

            buttons.gotoButton.refreshBounds();
        } else if (cmd.equals(SettingsRegistry.sizeSetting) && findFocused(currentLayer) == buttons.backButton) {
            pushNavigation();
        }
    }

    public final void openLink() {
        Widget item = findFocused(currentLayer);

        if (item == buttons.addButton) {
            addField.show();
        } else if (item == buttons.inviteButton) {
            navigator2.showPanel(new Callback(this, false));
        } else if (item == buttons.shareButton) {
            navigator2.showShare(new Callback(this, false, false));
        } else if (item == buttons.gotoButton) {
            // goto menu
            gotoField.show();
        } else if (item == buttons.backButton) {
            pushNavigation();
        } else if (item == titleLabel) {
            logPvEvent();

            resumeNavigation();
            ((ItemListBox) currentLayer).setSelectedIndex(1);

        } else if (item == footerLabel) {
            logLvEvent();

            resumeNavigation();

            ((ItemListBox) currentLayer).setSelectedIndex(0);
        } else if (item == noticeLabel) {

            if (cursor.readByte() != 2) {
                logMvEvent();
            } else {
                logFmvEvent();
            }

            cacheEntryKey(getSelectedEntry());

            startNavigation();
            refreshView();

        } else if (item == buttons.sortLabel) {
            logPvEvent();
            ((ItemListBox) currentLayer).setSelectedIndex(1);
        } else if (item == buttons.sharedLabel) {
            navigator2.showList(visibleEntries, new Callback(this, false, false, false, false, false));
        } else if (buttons.primarySortButton != null && item == buttons.primarySortButton) {
            if (!settings2.isPrivacyAll()) {
                settings2.setBusy(true);
                String msg = LocationReporter.getLocalizedString(177);
                eventBus.showMessage(msg, 2);
            }
        } else if (item == buttons.tertiarySortButton) {
            if (!settings2.isPrivacyDisabled()) {
                settings2.setVisible(true);
                String msg = LocationReporter.getLocalizedString(177);
                eventBus.showMessage(msg, 2);
            }
        } else if (item == buttons.secondarySortButton) {

            cursor.writeByte((byte) 0);
            navigator2.startLocation(
                    new Callback(this),
                    new Callback(this, false, false, false, false, false, false),
                    "typed Location history"
            );

        } else if (item == buttons.resumeButton) {

            AuthManager.notifyResume();
        } else if (removeButton != null && item == removeButton) {
            Callback home = getSelectedEntry();

            LongList markings = new LongList();
            markings.add(home.getId().longValue());

            submitAction(home, markings, null);
            home.setFavorite(false);

            resetAndRefresh();

            removeButton.check();
            removeButton.refreshBounds();
        } else if (renameButton != null && item == renameButton) {
            Callback home = getSelectedEntry();

            LongList markings = new LongList();
            markings.add(home.getId().longValue());
            submitAction(home, null, markings);

            home.setFavorite(true);

            resetAndRefresh();

            renameButton.check();
            renameButton.refreshBounds();
        } else if (exportButton != null && item == exportButton) {
            Callback home = getSelectedEntry();

            LongList markings = new LongList();
            markings.add(home.getId().longValue());
            LongList deletions = null;

            String msg = LocationReporter.getLocalizedString(177);
            eventBus.showMessage(msg, 2);
            Dispatcher.getInstance().submit(new RecordSync(deletions, markings,
                    taskQueue, new DateEntryScreen(this)));

            home.setSaved(false);

            resetAndRefresh();

            exportButton.check();
            exportButton.refreshBounds();

        } else if (editButton != null && item == editButton) {
            Callback entry = getSelectedEntry();

            String title = StringUtil.format(LocationReporter.getLocalizedString(211), entry.place.getName());
            String message = LocationReporter.getLocalizedString(210);

            navigator2.startSearch(
                    title,
                    message,
                    null,
                    null,
                    new Callback(this, entry)
            );
        } else if (!removeWidgetEntry(item)) {
            if (!rootKey.equals(currentTitle())) {
                super.openLink();
            } else {
                cacheEntryKey(getSelectedEntry());

                startNavigation();
                refreshView();
            }
        } else {
            logStateEvent();
            refreshSelection(false);
            stopNavigation();
            closed = true;
        }
    }

    public final void scheduleTimer() {
        Callback entry = getSelectedEntry();
        currentLayer = metrics.createLayer(false, true, LocationReporter.hasTitleBar());
        currentGroup = (ScrollStack) currentLayer.getContent();

        if (entry.current) {
            ScrollStack parent = currentGroup;
            parent.insertChild(buildEntryRow(entry, parent.getWidth()), 0);

            if (entry.place.getLocation() != null) {
                addNoticeLabel(parent);
            }

            String addText = LocationReporter.getLocalizedString(227);
            buttons.addButton = new TextBlock2(4, 0, SelectionPage.getPanelWidth(parent), LinkItem.of(plainStyle),
                    0, plainStyle, addText, false, metrics.palette);
            buttons.addButton.pressed = true;
            buttons.addButton.setAlignment(4);
            parent.add(buttons.addButton);

            if (debugEnabled) {
                String inviteText = LocationReporter.getLocalizedString(234);
                buttons.inviteButton = new TextBlock2(4, 0, SelectionPage.getPanelWidth(parent), LinkItem.of(plainStyle),
                        0, plainStyle, inviteText, false, metrics.palette);
                buttons.inviteButton.pressed = true;
                buttons.inviteButton.setAlignment(4);
                parent.add(buttons.inviteButton);
            }

            String owner = entry.getUserName();
            if (!StringUtil.isEmpty(owner)) {
                LinearLayout row = newRow();
                row.pressed = true;

                String shareText = StringUtil.format(LocationReporter.getLocalizedString(187), owner);
                buttons.shareButton = createLabel2(shareText, parent);
                buttons.shareButton.setColors(-16621882, -16621882);
                buttons.gotoButton = createLabel2(LocationReporter.getLocalizedString(188), parent);
                buttons.gotoButton.setColors(-16751053, -16751053);

                // move both labels into one row
                parent.removeChild(buttons.shareButton);
                row.add(buttons.shareButton);
                parent.removeChild(buttons.gotoButton);
                row.add(buttons.gotoButton);
                parent.add(row);
            } else {
                String address = entry.place.getAddress();
                if (!StringUtil.isEmpty(address)) {
                    String shareText = StringUtil.format(LocationReporter.getLocalizedString(184), address);
                    buttons.shareButton = createLabel2(shareText, parent);
                } else {
                    String shareText = LocationReporter.getLocalizedString(182);
                    buttons.shareButton = createLabel2(shareText, parent);
                }
            }

            titleLabel = createLabel(LocationReporter.getLocalizedString(159), parent, 4);
        } else {
            ScrollStack parent = currentGroup;
            parent.insertChild(buildEntryRow(entry, parent.getWidth()), 0);

            if (entry.isResolved()) {
                super.buildPlaceOverlays(entry.place, parent);
                SelectionPage.addSpacer(currentGroup, 2);
                SelectionPage.addLabel(parent, LocationReporter.getLocalizedString(236), StyleFactory.getBoldStyle(false));

                KeyBinder group = new KeyBinder(false);
                removeButton = createButton(parent, LocationReporter.getLocalizedString(242), group, barStyles);
                renameButton = createButton(parent, LocationReporter.getLocalizedString(233), group, barStyles);
                exportButton = createButton(parent, LocationReporter.getLocalizedString(237), group, barStyles);
                SelectionPage.addSpacer(currentGroup, 2);

                // check the option that matches the entry's state
                if (entry.isSaved()) {
                    if (!entry.isFavorite()) {
                        removeButton.check();
                    } else {
                        renameButton.check();
                    }
                } else {
                    exportButton.check();
                }
            }

            editButton = SelectionPage.createItem(parent, LocationReporter.getLocalizedString(240), false, 4, metrics.palette);
        }

        footerLabel = createLabel(LocationReporter.getLocalizedString(156), currentGroup, 4);
        currentGroup.layout();
    }

    public final ScrollPane createScrollPane() {
        // Create the page
        Callback entry = childAt(cursor.getOffset());

        ScrollPane page = new ScrollPane(
                CharStrings.LEFT,
                CharStrings.TOP,
                metrics.getScreenWidth(),
                metrics.getHeight(), false);

        ScrollStack baseStack = CharStrings.createScrollStack(page);
        page.setChild(baseStack);

        // Add the title

        LinearLayout row = new LinearLayout(true, 4);

        String title = entry.place.getName();

        String f = entryMarker(entry);
        if (f != null) {
            title = new StringBuffer().append(title).append(f).toString();
        }

        TextBlock label0 = createTextCell(
                baseStack.getWidth(),
                title,
                new VectorPath(boldStyle, CharStrings.getInstance().palette));

        label0.setPadding(2);
        label0.setWrap(true);
        label0.setMaxLines(1);

        row.add(label0);

        String dates = formatElapsed(entry.getAge(), entry.current);
        if (dates != null) {

            TextBlock label = createTextCell(
                    baseStack.getWidth(),
                    dates, indexStyle);
            label.setWrap(true);
            label.setMaxLines(1);
            row.add(label);
        }

        baseStack.add(row);
        // A name too long for the bubble is cut, so the age stays in it and the bubble does not
        // scroll sideways (the row keeps the stack's gap on its right as on its left).
        int over = row.getRight() + row.x - baseStack.width;
        if (over > 0) {
            label0.setTruncate(true);
            label0.setWidth(label0.width - over);
        }

        int maxWidth = Math.max(0, row.width);

        String content = entry.place.getSubtitle();
        if (!StringUtil.isEmpty(content)) {
            maxWidth = measureText(baseStack, content, maxWidth);
        }

        String details = entry.getDetails();
        if (!StringUtil.isEmpty(details)) {
            maxWidth = measureText(baseStack, details, maxWidth);
        }

        String inputText;
        if (!LocationReporter.isCompact()) {
            inputText = LocationReporter.getLocalizedString(123);
        } else {
            inputText = LocationReporter.getLocalizedString(541);
        }

        if (LocationReporter.isTablet()) {
            inputText = LocationReporter.getLocalizedString(124);
        }

        // Shrink the page to the widest text plus its margins.
        int width = measureText(baseStack, inputText, maxWidth) + (page.width - page.getInnerWidth()) + 4;

        if (width < page.width) {
            page.setWidth(width);
        }

        baseStack.finishLayout();

        // Trigger an update to resize the fields
        page.fitToChild();

        if (page.height > metrics.getHeight() - metrics.getIconHeight((byte) 14) + IconSet.iconOffsetY) {
            page.setScrollMode(1);
        }
        return page;
    }

    public final void notifyResume() {
        // Build the entries and their styles
        itemIds = new Callback(false, false);

        int stackWidth = metrics.getContentHeight(false);

        if (LocationReporter.hasTitleBar()) {
            stackWidth -= metrics.getTitleBarHeight();
        }

        final int requestMaxWidth = metrics.getScreenWidth();

        ItemListBox
                navStack = new ItemListBox(
                CharStrings.LEFT, CharStrings.TOP,
                requestMaxWidth,
                stackWidth,
                borderStyle, false);

        ScrollStack stack1 = CharStrings.createScrollStack((OutlinedPanel) navStack);
        SelectionPage.addSpacer(stack1, 1);

        if (CharStrings.isTouch()) {
            String extractText = new StringBuffer().append(LocationReporter.getLocalizedString(512)).append(" ").append('\u00bb').toString();
            titleLabel = createLabel(extractText, stack1, 4);
        }

        ScrollStack stack = CharStrings.createScrollStack((OutlinedPanel) navStack);


        if (CharStrings.isTouch()) {
            String extractText = new StringBuffer().append("\u00ab ").append(LocationReporter.getLocalizedString(512)).toString();

            footerLabel = createLabel(extractText, stack, 4);
        }

        LinearLayout recordsHome = new LinearLayout(true, 4);

        String rLabel = LocationReporter.getLocalizedString(173);
        createTextBlockIn(textStyle, rLabel, recordsHome, stack.getWidth());

        stack.add(recordsHome);

        KeyBinder commandSet = new KeyBinder(false);

        buttons.primarySortButton = createButton(stack, LocationReporter.getLocalizedString(218), commandSet, buttonStyles);
        buttons.secondarySortButton = createButton(stack, LocationReporter.getLocalizedString(180), commandSet, buttonStyles);
        buttons.tertiarySortButton = createButton(stack, LocationReporter.getLocalizedString(142), commandSet, buttonStyles);

        SelectionPage.addSpacer(stack, 4);

        buttons.resumeButton =
                SelectionPage.createItem(stack,
                        LocationReporter.getLocalizedString(221),
                        false, 4, metrics.palette);

        // Check the option of the current sort order.
        switch (settings2.privacySetting) {
            case 0: {
                buttons.primarySortButton.check();
                buttons.primarySortButton.refreshBounds();
                break;
            }

            case 1: {
                buttons.secondarySortButton.check();
                buttons.secondarySortButton.refreshBounds();
                break;
            }

            default: {
                buttons.tertiarySortButton.check();
                buttons.tertiarySortButton.refreshBounds();
                break;
            }
        }


        PaintContext[] cursorLabels = new PaintContext[]{
                new PaintContext(stack1,
                        LocationReporter.getLocalizedString(230), borderStyle),
                new PaintContext(stack,
                        LocationReporter.getLocalizedString(206), borderStyle)
        };


        Vector tabs = new Vector();
        for (int i = 0; i < cursorLabels.length; i++) {
            tabs.addElement(cursorLabels[i]);
        }


        navStack.setItems(tabs);
        currentLayer = navStack;
        currentGroup = stack1;

        String text = null;

        switch (settings2.privacySetting) {
            case 1: {
                text = LocationReporter.getLocalizedString(175);
                break;
            }

            case 2: {
                text = LocationReporter.getLocalizedString(174);
                break;
            }

            default: {
                break;
            }
        }

        buttons.sortLabel = null;

        if (text != null) {
            buttons.sortLabel = createTitleLabel(text, currentGroup);
        }


        buttons.sharedLabel = null;
        if (visibleEntries.size() == 1) {
            text = LocationReporter.getLocalizedString(194);
            buttons.sharedLabel =
                    createTitleLabel(text, currentGroup);
        } else {
            if (visibleEntries.size() > 1) {
                String countText = new StringBuffer().append("").append(visibleEntries.size()).toString();
                String logFmt = LocationReporter.getLocalizedString(190);
                text = StringUtil.format(logFmt, countText);
                buttons.sharedLabel =
                        createTitleLabel(text, currentGroup);

            }
        }

        addNoticeLabel(currentGroup);

        // Build all the existing items
        for (int i = 0; i < this.cursor.size(); i++) {

            int index = ((Integer) sortedIndices.elementAt(i)).intValue();

            Callback entry = childAt(index);

            if (entry.isResolved() || entry.isPending()) {
                ScrollStack parent = currentGroup;

                Renderer2[] styles =
                        entry.isResolved() ? selectedStyles : unselectedStyles;


                StringBuffer buffer = new StringBuffer();
                buffer.append(entry.place.getName());

                String f = entryMarker(entry);
                if (f != null) {
                    buffer.append(f);
                }

                String SEPARATOR_AS_LATIN = "\n";
                buffer.append(SEPARATOR_AS_LATIN);

                if (entry.isResolved()) {
                    String configuration = entry.getDescription(false);
                    if (!StringUtil.isEmpty(configuration)) {
                        buffer.append(configuration);
                    }

                    String details = entry.getDetails();
                    if (!StringUtil.isEmpty(details)) {
                        if (!StringUtil.isEmpty(configuration)) {
                            buffer.append(SEPARATOR_AS_LATIN);
                        }
                        buffer.append(details);
                    }
                } else if (entry.isPending()) {
                    String desc = LocationReporter.getLocalizedString(166);
                    buffer.append(desc);
                }

                String Z3 = buffer.toString();

                String extra = formatElapsed(entry.getAge(), entry.current);

                Widget eItem1 = new Marker(this,
                        0, 0, SelectionPage.getPanelWidth(parent),
                        4, 0, plainStyle, Z3,
                        false, CharStrings.getInstance().palette, 0, 0,
                        styles, null,
                        entry, extra);

                eItem1.pressed = true;

                parent.add(eItem1);

                itemIds.bind(entry.getId(), eItem1, false);

            }
        }


        String formatedText = LocationReporter.getLocalizedString(232);

        buttons.backButton =
                createLabel(formatedText, currentGroup, 4);

        restoreFocusIndex((ItemListBox) currentLayer);
    }

}
