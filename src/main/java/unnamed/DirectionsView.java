/*
 * Shows a route as a scrollable screen and turns key and pointer input into mode changes, step
 * selections and route branches. setRoute installs a route and parses its legs. setMode stores the
 * mode and calls rebuildScreen, which fills the screen for mode 1 (origin, destination, progress
 * time and one row per step) or mode 2 (a check box or option group per leg) and then restores the
 * focus saved in routeStep or overviewStep. handleKey maps the focused row's offset back to a
 * step, a branch or the options editor, and submitChanges writes edited options into
 * route.stepDetails. saveRoute and loadRoute keep the route in the platform store under one record
 * name between runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class DirectionsView extends Screen {
    /**
     * Focused row offset in mode 1, counting the alternates row; handleKey records it before
     * acting and rebuildScreen scrolls back to it.
     */
    private int routeStep;
    /**
     * Focused row offset in mode 2, saved and restored the same way as routeStep.
     */
    private int overviewStep;
    private static final String proximityLabel;
    private static final String headingLabel;
    private static final String offRouteMessage;
    private static final String rerouteMessage;
    public static final String stepsTitle;
    public static final String overviewTitle;
    public static final String optionLabelA;
    public static String detailOverview;
    private static final String loadingLabel;
    public static final String optionLabelB;
    public static final String endLabel;
    public static final String advancedMode;
    /**
     * Route on screen; branchRoute swaps in a copy and keeps the previous one in pendingRoute
     * until setRoute receives a status 6 result.
     */
    public Route route;
    /**
     * Leg messages parsed from route.stepIndices by setRoute; mode 2 builds one row group per
     * element, and a nonempty vector adds the stepsTitle row to mode 1.
     */
    private Vector routeLegs = new Vector(0);
    private Route pendingRoute;
    /**
     * Screen state: rebuildScreen draws rows only for 1 and 2. branchRoute sets 3, selectStep sets
     * 4, the alternates row sets 5 and going back from 1 sets 0; isEditing and isBusy classify
     * these values.
     */
    public int mode;
    private final MainController callback;
    private ScrollStack screen;
    private ScrollPane navState;
    private TextBlock progressLabel;
    /**
     * Key characters are read from platform settings once, defaulting to 54 and 52; either one
     * branches the route when it has details.
     */
    private final int nextKeyCode;
    private final int prevKeyCode;
    private final LocationReporter notifier;
    private final DirectionsListPanel storage;
    /**
     * One slot per element of routeLegs, filled in mode 2; legs of kinds other than 0 and 1 leave
     * a null slot, which submitChanges skips.
     */
    private PaintContext[] items = null;
    /**
     * Count of focusable option rows in mode 2: one per check box plus one per option of each
     * group, so the end row sits at offset itemCount.
     */
    private int itemCount = 0;
    /**
     * Time of the last progress label refresh, which handleFocus uses to limit refreshes to one
     * per ten seconds.
     */
    private long lastTick;
    private final Renderer2 labelStyle;
    private final Renderer2 titleStyle;
    private final Renderer2 detailStyle;
    private static LocationReporter platform = LocationReporter.getInstance();

    /**
     * Returns the viewport width, which rebuildScreen uses minus 12 as the wrap width of step
     * text.
     */
    private int getHeight() {
        return this.screen.getViewportWidth();
    }

    /**
     * Index of the focused widget within the screen; handleKey matches this offset against rows.
     */
    private int getCursorOffset() {
        Widget widget = this.screen.getFocusable();
        return CharStrings.indexOf(this.screen, widget);
    }

    /**
     * Drops the pane and list, so reloadContent finds no list to restore a selection from until
     * the next rebuild.
     */
    public final void onHide2() {
        this.navState = null;
        this.screen = null;
    }

    /**
     * Every mode change rebuilds the screen, so route must already be set.
     */
    private int setMode(int mode) {
        this.mode = mode;
        this.rebuildScreen();
        return mode;
    }

    /**
     * Moves the route's cursor to the given step and tells the list panel the route changed; in
     * mode 4 rebuildScreen adds no rows.
     */
    private void selectStep(int index) {
        this.setMode(4);
        this.route.resetToStep(index);
        this.storage.onModelChanged(this.route);
    }

    /**
     * Draws the pane at the origin, then hands the same context to the notifier.
     */
    public final void paint(PaintContext context) {
        this.navState.paint(context, 0, 0);
        this.notifier.openLink(context);
    }

    private TextBlock2 createLabel(String text, boolean bold) {
        return SelectionPage.createLabel(this.screen, text, bold, this.resources.font);
    }

    /**
     * Fills the advancedMode pattern with the current time for the progress row of mode 1.
     */
    private static String getProgressText() {
        return StringUtil.format(advancedMode, TimeUtil.formatNow());
    }

    private static void logWarning(String message) {
        Logger.log((short)56, "ir", message);
    }

    private static void logEvent(String message) {
        Logger.log((short)4, "sa", message);
    }

    /**
     * Logs three fields prefixed a=, o= and v=; submitChanges uses it to log each changed option
     * id and value.
     */
    private static void logDetails(String a, String o, String v) {
        Logger.log((short)4, "o", Logger.format(new String[]{new StringBuffer().append("a=").append(a).toString(), new StringBuffer().append("o=").append(o).toString(), new StringBuffer().append("v=").append(v).toString()}));
    }

    /**
     * Starts in mode 1; the key codes are read here into final fields, so later setting changes
     * take effect only in a new view.
     */
    public DirectionsView(MapController mapController, DirectionsListPanel storage, LocationReporter notifier, MainController callback) {
        super(mapController, null);
        this.notifier = notifier;
        this.callback = callback;
        this.nextKeyCode = platform.getIntSetting("NextKey", 54);
        this.prevKeyCode = platform.getIntSetting("PrevKey", 52);
        this.storage = storage;
        this.labelStyle = StyleFactory.getPlainStyle(false);
        this.titleStyle = StyleFactory.getTitleStyle();
        this.detailStyle = StyleFactory.getBoldStyle(false);
        this.mode = 1;
    }

    /**
     * Keeps the current route in pendingRoute and shows a copy carrying its departureInfo and
     * offset, with legCount set to the direction, +1 or -1.
     */
    private void branchRoute(int direction) {
        this.pendingRoute = this.route;
        this.route = ((TimedEntry)this.pendingRoute).copy();
        this.route.departureInfo = this.pendingRoute.departureInfo;
        this.route.offset = this.pendingRoute.offset;
        this.route.legCount = direction;
        this.setMode(3);
    }

    /**
     * A route already on a step reopens on it, a drive route opens on step 0, and any other route
     * shows the summary. routeStep counts the extra alternates row.
     */
    public final void onShow2() {
        // -1 means the route has no current step.
        int index = this.route.currentStep;
        if(index != -1) {
            // Step 2 on a route with alternates is saved as row 3.
            this.routeStep = this.adjustIndex(index);
            this.deactivate();
            this.selectStep(index);
        } else if(this.route instanceof Directions) {
            this.deactivate();
            this.selectStep(0);
        } else {
            this.setMode(1);
        }
    }

    /**
     * Rebuilds while active and reselects the child at the same index, so focus survives a refresh
     * when the row order stays the same.
     */
    public final void reloadContent() {
        if(super.active) {
            // Stays -1 when no screen exists yet, and then no selection is restored.
            int selectedIndex = -1;
            if(this.screen != null) {
                selectedIndex = this.screen.indexOfChild(this.screen.getSelectedChild());
            }

            this.rebuildScreen();
            if(selectedIndex != -1) {
                this.screen.setSelectedChild(this.screen.getChild(selectedIndex));
            }

        }
    }

    /**
     * Offset 0 scrolls to the last child instead of selecting a row; any other offset selects that
     * selectable row.
     */
    private void scrollTo(int index) {
        if(index != 0) {
            this.screen.setSelectedChild(SelectionPage.getNthSelectable((ComponentGroup)this.screen, index));
        } else {
            this.screen.scrollToLastChild();
        }

    }

    /**
     * In mode 1 refreshes the progress time at most every ten seconds; Math.abs also triggers a
     * refresh if the clock moved back by over ten seconds. Returns the animation tick's result.
     */
    public final boolean handleFocus(boolean event) {
        if(this.mode == 1 && this.progressLabel != null && Math.abs(System.currentTimeMillis() - this.lastTick) > 10000L) {
            this.lastTick = System.currentTimeMillis();
            this.progressLabel.setText(getProgressText());
        }

        return super.tickAnimation(this.navState);
    }

    /**
     * -3 from the pane is handled as a key event of type 7, -2 returns 3, and every other result
     * returns 4.
     */
    public final int handleAction(RenderInfo action) {
        switch(this.navState.dispatchInput(action)) {
        case -3:
            return this.handleKey(KeyEvent.create(7));
        case -2:
            return 3;
        default:
            return 4;
        }
    }

    /**
     * Limits for merging a run of kind-2 steps in rebuildScreen: over 480 steps or a duration over
     * 666 ends the run, e.g. durations 400 and 300 sum to 700 and stop it.
     */
    private static boolean isTooLarge(int stepCount, int duration) {
        return stepCount > 480 || duration > 666;
    }

    public final boolean isEditing() {
        return this.mode == 2 || this.mode == 3;
    }

    public final boolean isBusy() {
        return this.mode == 0 || this.mode == 3 || this.mode == 4 || this.mode == 5;
    }

    /**
     * Adds one when the route has alternates, since that row sits before the first step row; step
     * 0 becomes offset 1.
     */
    private int adjustIndex(int index) {
        return index + (this.route.hasAlternates()?1:0);
    }

    /**
     * Modes 1 and 2 both give rateSetting; all other modes give null.
     */
    public final Token getMode() {
        switch(this.mode) {
        case 1:
            return SettingsRegistry.rateSetting;
        case 2:
            return SettingsRegistry.rateSetting;
        default:
            return null;
        }
    }

    /**
     * Mode 2 gives cancelSetting; other modes give sizeSetting, except on touch devices, which get
     * null.
     */
    public final Token getCursorHint() {
        switch(this.mode) {
        case 2:
            return SettingsRegistry.cancelSetting;
        default:
            return !LocationReporter.isTouchDevice()?SettingsRegistry.sizeSetting:null;
        }
    }

    /**
     * Deletes the saved record when the view is inactive and the panel has no navigator; otherwise
     * serializes the route with writeTo2 into a byte array and stores it. An IOException ends the
     * save with nothing logged, while an OutOfMemoryError is logged.
     */
    public final void saveRoute() {
        Store store = platform.getStore();
        if(!super.active && !this.storage.hasNavigator()) {
            store.deleteEntryQuietly("PROTO_SAVED_DIRECTIONS_DB");
        } else {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(stream);
                this.route.writeTo2(dataStream);
                store.writeRecordQuietly(stream.toByteArray(), "PROTO_SAVED_DIRECTIONS_DB");
            } catch (IOException e) {
            } catch (OutOfMemoryError e) {
                Logger.logError("UI-DL save", e);
            }

        }
    }

    /**
     * Removes the older saved-directions entries when Step reports them available, then reads the
     * newer record. Returns null when there is no record or reading throws; a loaded Directions
     * route is marked loaded.
     */
    public static Route loadRoute(IconCache source) {
        Store store = platform.getStore();
        if(Step.getInstance().isSavedDirectionsAvailable()) {
            store.save("SAVED_DIRECTIONS", null);
            store.deleteEntryQuietly("SAVED_DIRECTIONS_DB");
        }

        DataInput input = RecordRegistry.open(store, "PROTO_SAVED_DIRECTIONS_DB");
        if(input != null) {
            try {
                Route route = Route.load(input, source);
                if(route instanceof Directions) {
                    route.markLoaded();
                }

                return route;
            } catch (IOException e) {
                Logger.logException("UI-TDW", e);
            }
        }

        return null;
    }

    /**
     * A dirty route first dispatches null to the controller. A status 6 result arriving while a
     * branch is pending is merged into the route kept by branchRoute, which is shown instead, and
     * the notifier gets rerouteMessage when legCount is zero or more and offRouteMessage
     * otherwise.
     */
    public final void setRoute(Route route) {
        if(route.dirty) {
            this.callback.dispatch(null);
        }

        if(route.status == 6) {
            if(this.pendingRoute != null) {
                route.mergeWith(this.pendingRoute);
                route = this.pendingRoute;
            }

            if(route.legCount >= 0) {
                this.notifier.setNextUrl(rerouteMessage);
            } else {
                this.notifier.setNextUrl(offRouteMessage);
            }
        }

        // Cleared on every call, so a pending branch is merged at most once.
        this.pendingRoute = null;
        this.route = route;
        if(route.hasWaypoints()) {
            DirectionsListPanel.logAction("ha");
        }

        if(route.originChoices != null) {
            logWarning("sa");
        }

        if(route.destinationChoices != null) {
            logWarning("ea");
        }

        if(route.stepIndices.length > 0) {
            logDetails("a", "", "");
        }

        this.routeLegs = Step.getRegistry().parseSteps(route.stepIndices);
        // Runs after route is assigned, since adjustIndex reads the new route's alternates flag.
        this.routeStep = this.adjustIndex(0);
        this.overviewStep = 0;
    }

    /**
     * Gathers the values of built option items, logs each id whose value is new or differs from
     * route.stepDetails, or logs no change, then replaces stepDetails and marks the route idle.
     * Needs items from a mode 2 rebuild.
     */
    private void submitChanges() {
        // Legs of another kind have no item and give no value.
        int built = 0;
        for(int index = 0; index < this.items.length; ++index) {
            if(this.items[index] != null) {
                ++built;
            }
        }

        MessageWriter[] steps = new MessageWriter[built];
        for(int index = 0, next = 0; index < this.items.length; ++index) {
            if(this.items[index] != null) {
                steps[next++] = this.items[index].buildMessage();
            }
        }

        boolean changed = false;
        MessageWriter[] storedSteps = this.route.stepDetails;
        // Stored id (field 1) to value (field 2); a repeated id keeps the later entry's value.
        Hashtable map = new Hashtable();

        int index;
        MessageWriter item;
        for(index = 0; index < storedSteps.length; ++index) {
            item = storedSteps[index];
            map.put(new Integer(item.getInt(1)), new Integer(item.getInt(2)));
        }

        // Example: stored {5:1} and built {5:0, 7:2} logs c for 5 and for 7, since 5 changed and 7
        // is new.
        for(index = 0; index < steps.length; ++index) {
            item = steps[index];
            Integer key = new Integer(item.getInt(1));
            Integer val = new Integer(item.getInt(2));
            if(!map.containsKey(key) || !map.get(key).equals(val)) {
                changed = true;
                logDetails("c", key.toString(), val.toString());
            }
        }

        if(!changed) {
            logDetails("nc", "", "");
        }

        // Built messages replace the stored ones entirely, so ids no longer among the legs are
        // dropped.
        this.route.stepDetails = steps;
        this.route.markIdle();
    }

    /**
     * Clears the notifier's next URL and saves the focused offset for the current mode before
     * acting. Returns 1 when it handled the event and 3 otherwise.
     */
    public final int handleKey(KeyEvent event) {
        this.notifier.setNextUrl(null);
        int focusIndex = CharStrings.indexOf(this.screen, this.screen.getFocusable());
        int eventType;
        switch(this.mode) {
        case 1:
            this.routeStep = focusIndex;
            break;
        case 2:
            this.overviewStep = focusIndex;
        }

        // Event type 8 leaves the current mode: mode 1 goes to 0 and returns 1, and every other
        // mode goes to 1 while processing continues with the same event.
        if(event.type == 8) {
            if(this.mode != 2) {
                logEvent("b");
            } else {
                logDetails("nc", "", "");
            }

            switch(this.mode) {
            case 1:
                eventType = 0;
                break;
            // Case 2 falls through to the default, so both give mode 1.
            case 2:
                eventType = 1;
            default:
                eventType = 1;
            }

            this.setMode(eventType);
            if(this.mode == 0) {
                return 1;
            }
        }

        // Type 6 in the options editor commits the edits.
        if(event.type == 6 && this.mode == 2) {
            this.submitChanges();
            return 1;
        }

        eventType = event.getChar();
        // The next key branches with +1 and the previous key with -1, but only when the route has
        // details.
        if((eventType == this.nextKeyCode || eventType == this.prevKeyCode) && this.route.hasAnyDetail()) {
            String label;
            if(eventType == this.nextKeyCode) {
                label = "l";
            } else {
                label = "e";
            }

            logEvent(label);
            this.branchRoute(eventType == this.nextKeyCode?1:-1);
            return 1;
        } else if(this.screen.getItemHeight(event) == -3) {
            eventType = this.getCursorOffset();
            switch(this.mode) {
            case 1:
                int offset = eventType;
                int stepCount = this.route.stepCount;
                int altOffset = this.route.hasAlternates()?1:0;
                // Example with alternates, 3 steps and details: 0 opens alternates (mode 5), 1 to
                // 3 select steps 0 to 2, 4 branches -1, 5 branches +1 and 6 opens the options
                // editor; without details the editor row is at stepCount plus altOffset.
                if(this.route.hasAlternates() && offset == 0) {
                    logWarning("o");
                    this.setMode(5);
                    return 1;
                } else if(offset - altOffset < stepCount) {
                    logEvent(String.valueOf(offset - altOffset));
                    this.selectStep(offset - altOffset);
                    return 1;
                } else if(this.route.hasAnyDetail() && offset == altOffset + stepCount + 0) {
                    this.branchRoute(-1);
                    return 1;
                } else if(this.route.hasAnyDetail() && offset == stepCount + altOffset + 1) {
                    this.branchRoute(1);
                    return 1;
                } else {
                    // Opening the editor still returns 3, as does any unmatched offset.
                    if(offset == stepCount + altOffset + (this.route.hasAnyDetail() ? 2 : 0)) {
                        logDetails("od", "", "");
                        this.setMode(2);
                    }

                    return 3;
                }
            case 2:
                // The row after the last option, at offset itemCount, commits the edits like event
                // type 6.
                if(this.getCursorOffset() == this.itemCount) {
                    this.submitChanges();
                    return 1;
                }
            }

            return 3;
        } else {
            return 3;
        }
    }

    /**
     * Builds a new pane, fills it for mode 1 or 2, then scrolls to the saved offset; an inactive
     * view keeps its old pane, and other modes get a pane with no rows.
     */
    private void rebuildScreen() {
        if(super.active) {
            this.navState = this.resources.createScrollPane(false, true);
            this.screen = (ScrollStack)this.navState.getContent();
            switch(this.mode) {
            case 1:
                SelectionPage.addLabel(this.screen, overviewTitle, -16777216, this.titleStyle);
                SelectionPage.addTextRow(this.screen, StringUtil.format(proximityLabel, DirectionsWizard.describeLocation(this.route.origin)), -16777216, this.labelStyle, true);
                SelectionPage.addTextRow(this.screen, StringUtil.format(headingLabel, DirectionsWizard.describeLocation(this.route.destination)), -16777216, this.labelStyle, true);
                if(this.route.hasAlternates()) {
                    this.createLabel(loadingLabel, false);
                }

                // Kept so handleFocus can refresh the time in place.
                this.progressLabel = SelectionPage.addLabel(this.screen, getProgressText(), -7566196, this.labelStyle);
                this.lastTick = System.currentTimeMillis();
                String summary = this.route.summary;
                if(!StringUtil.isEmpty(summary)) {
                    SelectionPage.addLabel(this.screen, summary, -65536, this.labelStyle);
                }

                // Step rows appear only when status is 0.
                if(this.route.status == 0) {
                    for(int stepIndex = 0; stepIndex < this.route.stepCount; ++stepIndex) {
                        // resetToStep moves the route's own cursor, so the current step is saved
                        // here and restored after the row is built.
                        int savedStep = this.route.currentStep;
                        LinearLayout row = new LinearLayout(false, 4);
                        this.route.resetToStep(stepIndex);
                        String text = this.route.getDisplayText();
                        if(this.route.getStep().hasTransitSteps()) {
                            text = new StringBuffer().append(CharStrings.fromChar('\ued3f')).append(" ").append(text).toString();
                        }

                        TextBlock label = new TextBlock(0, 0, this.getHeight() - 12, this.detailStyle, text);
                        label.color = -14006936;
                        if(!StringUtil.isEmpty(label.text)) {
                            row.add(label);
                        }

                        StringBuffer buffer = new StringBuffer();
                        this.route.resetToStep(stepIndex);
                        long timeAccum = 0L;
                        int stepCount = 0;
                        // The last step index is excluded; with a step count of 1 or less the loop
                        // runs once, emits nothing and the line is empty.
                        int total = this.route.getStepCount() - 1;
                        int i = 0;
                        boolean shown = false;
                        int duration = 0;

                        // Join step times into one line; runs of kind-2 steps are merged until isTooLarge
                        do {
                            // Loops while indices remain or a run's time is pending. Example:
                            // kinds 1, 2, 2, 1 with a small run show the times of steps 0 and 3;
                            // if steps 1 and 2 have durations 400 and 300, the line shows the
                            // times of steps 0, 1 and 3.
                            long time = 0L;
                            String name = null;
                            if(i < total) {
                                Step step = this.route.getStepByIndex(i);
                                // A step of another kind ends any pending run: a run within the
                                // limits has its time dropped and this step is shown, while a run
                                // that grew too large is shown and i stays, so this step is shown
                                // on the next pass with the counters cleared.
                                if(step.getKind() != 2) {
                                    if(!isTooLarge(stepCount, duration)) {
                                        time = step.getTime();
                                        name = step.getName();
                                        ++i;
                                    } else {
                                        time = timeAccum;
                                    }

                                    timeAccum = 0L;
                                    stepCount = 0;
                                    duration = 0;
                                } else {
                                    // Only the first kind-2 step's time of a run is kept.
                                    if(timeAccum == 0L) {
                                        timeAccum = step.getTime();
                                    }

                                    ++i;
                                    duration += step.getDuration();
                                    stepCount += step.getStepCount();
                                }
                            } else {
                                // After the last index, a pending run's time is emitted.
                                time = timeAccum;
                                timeAccum = 0L;
                                duration = 0;
                                stepCount = 0;
                            }

                            // A zero time adds nothing; separators go only between shown times.
                            if(time != 0L) {
                                if(shown) {
                                    buffer.append(" ");
                                    buffer.append(CharStrings.fromChar('\ued17'));
                                    buffer.append(" ");
                                } else {
                                    shown = true;
                                }

                                buffer.append(CharStrings.text(this.resources.clock.format(time)));
                                if(!StringUtil.isEmpty(name)) {
                                    buffer.append(" ");
                                    buffer.append(name);
                                }
                            }
                        } while(i < total || timeAccum != 0L);

                        text = buffer.toString();
                        Renderer2 style = ImageLoader.loadFont(this.labelStyle, text, 1, 1);
                        TextBlock detailLabel = new TextBlock(0, 0, this.getHeight() - 12, style, text);
                        detailLabel.color = -13599807;
                        row.add(detailLabel);
                        SelectionPage.addSelectable(this.screen, row);
                        SelectionPage.addDivider(this.screen);
                        // Puts the route's cursor back where it was before this row.
                        this.route.resetToStep(savedStep);
                    }
                }

                // These two rows sit at the offsets handleKey maps to branching -1 and +1.
                if(this.route.hasAnyDetail()) {
                    this.createLabel(optionLabelA, false);
                    this.createLabel(optionLabelB, false);
                }

                // The stepsTitle row is the one from which handleKey opens the options editor.
                if(!this.routeLegs.isEmpty()) {
                    this.createLabel(stepsTitle, false);
                }

                this.screen.layout();
                break;
            case 2:
                // Recounted on every rebuild because handleKey compares it with the cursor to find
                // the end row.
                this.itemCount = 0;
                int needsSpacer = 0;
                int legIndex = 0;
                SelectionPage.addLabel(this.screen, stepsTitle, -16777216, this.titleStyle);
                MessageWriter[] storedSteps = this.route.stepDetails;
                this.items = new PaintContext[this.routeLegs.size()];

                for(legIndex = 0; legIndex < this.routeLegs.size(); ++legIndex) {
                    MessageWriter leg = (MessageWriter)this.routeLegs.elementAt(legIndex);
                    int kind = leg.getInt(3);
                    int id = leg.getInt(1);
                    String name = leg.getString(2);
                    int defaultSelected = leg.getInt(7);
                    int selected = defaultSelected;

                    // A stored value for the same id overrides the leg's default selection.
                    for(int j = 0; j < storedSteps.length; ++j) {
                        if(storedSteps[j].getInt(1) == id) {
                            selected = storedSteps[j].getInt(2);
                            break;
                        }
                    }

                    switch(kind) {
                    case 0:
                        // A spacer separates a check box from a preceding option group.
                        if(needsSpacer != 0) {
                            SelectionPage.addSpacer(this.screen, 4);
                        }

                        CheckBox checkBox = SelectionPage.createCheckBox(this.screen, name);
                        needsSpacer = 0;
                        checkBox.setChecked(selected != 0);
                        ++this.itemCount;
                        this.items[legIndex] = PaintContext.create(id, checkBox);
                        break;
                    case 1:
                        SelectionPage.addSpacer(this.screen, 4);
                        SelectionPage.addLabel(this.screen, name, -16777216, this.detailStyle);
                        KeyBinder binder = new KeyBinder(false);
                        this.items[legIndex] = PaintContext.create(id, binder);
                        int optionCount = leg.count(4);
                        needsSpacer = 1;

                        for(int k = 0; k < optionCount; ++k) {
                            ++this.itemCount;
                            MessageWriter option = leg.getMessageAt(4, k);
                            String optionName = option.getString(6);
                            SelectionPage.addCollapsible(this.screen, optionName, binder, this.labelStyle);
                        }

                        // A value outside 0 to optionCount - 1 falls back to the default, e.g. 3
                        // with two options.
                        if(selected >= optionCount || selected < 0) {
                            selected = defaultSelected;
                        }

                        binder.bindAction(selected).detachItems();
                    }
                }

                SelectionPage.addSpacer(this.screen, 4);
                SelectionPage.addText(this.screen, endLabel);
                this.screen.layout();
            }

            // Restores focus to the offset saved for this mode.
            switch(this.mode) {
            case 1:
                this.scrollTo(this.routeStep);
                break;
            case 2:
                this.scrollTo(this.overviewStep);
            }
        }

    }

    static {
        // Labels resolve once at class load; the two option labels use other string ids on touch
        // devices.
        stepsTitle = LocationReporter.getLocalizedString(306);
        overviewTitle = LocationReporter.getLocalizedString(35);
        String optionA;
        if(!LocationReporter.isTouchDevice()) {
            optionA = LocationReporter.getLocalizedString(537);
        } else {
            optionA = LocationReporter.getLocalizedString(549);
        }

        optionLabelA = optionA;
        String optionB;
        if(!LocationReporter.isTouchDevice()) {
            optionB = LocationReporter.getLocalizedString(538);
        } else {
            optionB = LocationReporter.getLocalizedString(550);
        }

        optionLabelB = optionB;
        endLabel = LocationReporter.getLocalizedString(560);
        advancedMode = LocationReporter.getLocalizedString(38);
        proximityLabel = LocationReporter.getLocalizedString(479);
        headingLabel = LocationReporter.getLocalizedString(90);
        offRouteMessage = LocationReporter.getLocalizedString(328);
        rerouteMessage = LocationReporter.getLocalizedString(331);
        loadingLabel = LocationReporter.getLocalizedString(391);
    }
}
