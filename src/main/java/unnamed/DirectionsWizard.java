package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DirectionsWizard extends BaseScreen implements ActionHandler
{
    private static final String tabName;
    private final Renderer context;
    private LocationReporter statusLabel;
    private final LocationReporter locationProvider;
    private static final String noOriginLabel;
    private static final String noDestinationLabel;
    private static final String searchLabel;
    private KeyBinder dateInput;
    private static final String dateLabel;
    private static final String timeLabel;
    private static final String timeHeading;
    private static final String arrivePrefix;
    private static final String departPrefix;
    private static final String nowLabel;
    private static final String lastPrefix;
    private static final String dateTimeFormat;
    private static final String currentLocation;
    private static final String timeFieldLabel;
    private static final String stopsTabId;
    private static final String routesTabId;
    private static final String pointOnMap;
    private static final String addViaLabel;
    private static final String reverseLabel;
    private static final String walkLabel;
    private static final String busLabel;
    private static final String trainLabel;
    private static final String originLabel;
    private static final String destinationLabel;
    private static final String settingsTitle;
    private static final String fullTitle;
    private static final String shortTitle;
    private static final String subtitle2;
    private static final String transitModeLabel;
    private static final String otherModeLabel;
    private static final String leaveAtLabel;
    private static final String arriveByLabel;
    private static final String optionsLabel;
    private static final Renderer2 labelFont;
    private static final Renderer2 valueFont;
    private static final Renderer2 smallFont;
    private static final String originFormat;
    private static final String defaultStatus;
    private static final String loadingStatus;
    private static final String errorStatus;
    private static final String viaMarker;
    private int firstModeIndex;
    private int secondModeIndex;
    private int thirdModeIndex;
    private ScrollStack form;
    private OutlinedPanel optionPanel;
    private int step;
    private Widget lastFocus;
    private SelectableItem originField;
    private SelectableItem destinationField;
    private SelectableItem optionField;
    private boolean cursorVisible;
    private boolean statusShown = false;
    private DateEntryScreen timePicker;
    private KeyBinder dateTimeInput;
    private GeoPoint savedState;
    private long deadline;
    private DateEntryScreen request;
    private TextBlock2 timeBox;
    private SelectableItem dateFieldView;
    private TextBlock dateText;
    private TextBlock timeText;
    private Date chosenDate;
    private int optionIndex;
    public static final String pendingHintA;
    public static final String pendingHintB;
    private ScoreElement pickedSource;
    private int availableModes;
    private int travelMode;
    public boolean destinationSet;
    public static final String originHint;
    public static final String destinationHint;
    public boolean useCurrentTime = true;
    public int state = -1;
    public int optionX;
    public int optionY;
    
    private static void logAction(final String s) {
        Logger.log((short)4, "q", s);
    }
    
    private void restoreState() {
        this.firstModeIndex = -1;
        this.secondModeIndex = -1;
        this.thirdModeIndex = -1;
        int index = 0;
        if (this.hasMode(1)) {
            this.firstModeIndex = index;
            ++index;
        }
        if (this.hasMode(2)) {
            this.secondModeIndex = index;
            ++index;
        }
        if (this.hasMode(4)) {
            this.thirdModeIndex = index;
        }
        int mode;
        if ("ja".equals(LocationReporter.getDownloadLocale())) {
            mode = 2;
        }
        else {
            mode = this.modeFromIndex(0);
        }
        this.travelMode = mode;
        final Store store = LocationReporter.getInstance().getStore();
        final DataInput input = RecordRegistry.open(store, "tabFlagMemory");
        if (input != null) {
            try {
                this.travelMode = input.readInt();
            }
            catch (IOException ex) {
                store.deleteEntryQuietly("tabFlagMemory");
            }
        }
        this.request = new DateEntryScreen();
        this.state = -1;
        this.optionIndex = 0;
        this.chosenDate = new Date();
        this.useCurrentTime = true;
        this.step = 0;
    }
    
    public final void onHide2() {
        super.onHide2();
        this.state = -1;
        this.pickedSource = null;
        final Store store = LocationReporter.getInstance().getStore();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutput dataOutput = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutput.writeInt(this.travelMode);
        }
        catch (IOException ex) {
            store.deleteEntryQuietly("tabFlagMemory");
        }
        store.writeRecordQuietly(byteArrayOutputStream.toByteArray(), "tabFlagMemory");
    }
    
    private void buildLayout() {
        int focusIndex = CharStrings.indexOf(this.list, this.list.getFocusable());
        this.list.removeAllChildren();
        final int labelWidth = Math.max(Math.max(DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('s')), DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('e'))), DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('C'))) + 4;
        if (CharStrings.isScrollable(this.modeList())) {
            this.createItem(this.list, new StringBuffer().append(DirectionsWizard.viaMarker).append(" ").append('\u00bb').toString(), false, labelWidth);
        }
        String originText;
        if (this.hasOrigin()) {
            originText = describeLocation(this.getOrigin());
        }
        else {
            originText = DirectionsWizard.noOriginLabel;
        }
        this.originField = this.createField(this.list, this.createLabeledRow(this.list, DirectionsWizard.originLabel, labelWidth - DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('s')) - 4, DirectionsWizard.labelFont, -16777216, originText, labelWidth, DirectionsWizard.smallFont, -16621882));
        String destinationText;
        if (this.hasDestination()) {
            destinationText = describeLocation(this.getDestination());
        }
        else {
            destinationText = DirectionsWizard.noDestinationLabel;
        }
        this.destinationField = this.createField(this.list, this.createLabeledRow(this.list, DirectionsWizard.destinationLabel, labelWidth - DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('e')) - 4, DirectionsWizard.labelFont, -16777216, destinationText, labelWidth, DirectionsWizard.smallFont, -16621882));
        this.optionField = null;
        if (this.travelMode == 2 && Route.isTimeSupported()) {
            this.optionX = labelWidth - DirectionsWizard.labelFont.stringWidth(CharStrings.fromChar('C')) - 4;
            this.optionY = labelWidth;
            String optionText;
            if (this.useCurrentTime) {
                optionText = DirectionsWizard.nowLabel;
            }
            else {
                String prefix = "";
                switch (this.optionIndex) {
                    case 0: {
                        prefix = DirectionsWizard.departPrefix;
                        break;
                    }
                    case 1: {
                        prefix = DirectionsWizard.arrivePrefix;
                        break;
                    }
                    case 2: {
                        prefix = DirectionsWizard.lastPrefix;
                        break;
                    }
                }
                optionText = StringUtil.format(prefix, this.formatDate(this.optionIndex == 2));
            }
            this.optionField = this.createField(this.list, this.createLabeledRow(this.list, DirectionsWizard.timeFieldLabel, this.optionX, DirectionsWizard.labelFont, -16777216, optionText, this.optionY, DirectionsWizard.smallFont, -16621882));
        }
        SelectionPage.addSpacer(this.list, 4);
        String modeButton;
        if (this.travelMode != 2) {
            modeButton = DirectionsWizard.otherModeLabel;
        }
        else {
            modeButton = DirectionsWizard.transitModeLabel;
        }
        this.lastFocus = SelectionPage.addButton(this.list, modeButton);
        if (focusIndex == -1) {
            focusIndex = 0;
        }
        this.list.selectChild(SelectionPage.getNthSelectable((ComponentGroup)this.list, focusIndex));
    }
    
    private void buildOptionPanel() {
        this.optionPanel = this.resources.createScrollPane(false, false);
        this.form = (ScrollStack)this.optionPanel.getContent();
        switch (this.state) {
            case 7: {
                SelectionPage.addLabel(this.form, new StringBuffer().append(CharStrings.fromChar('s')).append(" ").append(DirectionsWizard.noOriginLabel).toString(), DirectionsWizard.labelFont);
                // "my location" is not offered when the destination already uses it
                boolean offerMyLocation;
                if (this.hasDestination() && this.getDestination().isFromPlacemark()) {
                    offerMyLocation = false;
                }
                else {
                    offerMyLocation = true;
                }
                this.addButtons(offerMyLocation, this.form);
                this.form.selectFirstVisibleChild();
                return;
            }
            case 8: {
                SelectionPage.addLabel(this.form, new StringBuffer().append(CharStrings.fromChar('e')).append(" ").append(DirectionsWizard.noDestinationLabel).toString(), DirectionsWizard.labelFont);
                boolean offerMyLocation;
                if (this.hasOrigin() && this.getOrigin().isFromPlacemark()) {
                    offerMyLocation = false;
                }
                else {
                    offerMyLocation = true;
                }
                this.addButtons(offerMyLocation, this.form);
                this.form.selectFirstVisibleChild();
                return;
            }
            case 9: {
                SelectionPage.addLabel(this.form, DirectionsWizard.timeHeading, DirectionsWizard.labelFont);
                this.dateInput.clear();
                SelectionPage.addCollapsible(this.form, DirectionsWizard.leaveAtLabel, this.dateInput, DirectionsWizard.smallFont);
                SelectionPage.addCollapsible(this.form, DirectionsWizard.arriveByLabel, this.dateInput, DirectionsWizard.smallFont);
                SelectionPage.addCollapsible(this.form, DirectionsWizard.optionsLabel, this.dateInput, DirectionsWizard.smallFont);
                this.dateInput.bindAction(this.optionIndex).detachItems();
                SelectionPage.addSpacer(this.form, 4);
                if (!this.hasTimePicker()) {
                    if (this.useCurrentTime) {
                        this.chosenDate = new Date();
                    }
                    final Calendar instance = Calendar.getInstance();
                    instance.setTime(this.chosenDate);
                    final Calendar calendar = instance;
                    this.dateText = this.createLabel(this.form, TimeUtil.formatDateCompact(calendar), 0, DirectionsWizard.smallFont, -16621882);
                    this.dateFieldView = this.createField(this.form, this.createRow(this.form, DirectionsWizard.dateLabel, 0, DirectionsWizard.labelFont, -16777216, this.dateText));
                    this.timeText = this.createLabel(this.form, TimeUtil.formatTime(calendar), 0, DirectionsWizard.smallFont, -16621882);
                    this.createField(this.form, this.createRow(this.form, DirectionsWizard.timeLabel, 0, DirectionsWizard.labelFont, -16777216, this.timeText));
                }
                else {
                    this.timeBox = this.createItem(this.form, this.formatDate(false), false);
                }
                SelectionPage.addSpacer(this.form, 4);
                SelectionPage.addButton(this.form, DirectionsWizard.searchLabel);
                if (!this.hasTimePicker()) {
                    this.form.selectChild(this.dateFieldView);
                    return;
                }
                this.form.selectChild(this.timeBox);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private void enterStep(final int step) {
        this.step = step;
        switch (this.step) {
            case 0: {
                this.editor.setText("");
                this.setState(this.textEntryState());
                this.editor.show();
                return;
            }
            case 1: {
                this.setState(10);
                if (this.useCurrentTime) {
                    this.chosenDate = new Date();
                }
                this.timePicker.setDate(this.chosenDate);
                this.timePicker.setInputMode(3);
                this.timePicker.show();
                return;
            }
            case 2: {
                final Waypoint place = this.getWaypointAt(this.remainingCount(this.form));
                if (isFlagged(place)) {
                    this.editor.setText(place.query);
                    this.setState(this.textEntryState());
                    this.editor.show();
                }
                break;
            }
            case 3:
            case 4: {
                final Calendar instance = Calendar.getInstance();
                instance.setTime(this.chosenDate);
                String text;
                if (this.step == 3) {
                    text = TimeUtil.formatDateCompact(instance);
                    this.setState(13);
                }
                else {
                    text = TimeUtil.formatTime(instance);
                    this.setState(14);
                }
                this.dateTimeInput.setText(text);
                this.dateTimeInput.show();
                return;
            }
            default: {
                break;
            }
        }
    }
    
    public final void onAction(final Token command, final Object o) {
        if (SettingsRegistry.zoomSetting.equals(command)) {
            switch (this.step) {
                case 1: {
                    this.useCurrentTime = false;
                    this.chosenDate = this.timePicker.getDate();
                    this.timeBox.setText(this.formatDate(false));
                    this.state = 9;
                    break;
                }
                case 2: {
                    final String trim = this.editor.getText().trim();
                    final String captionOf = SelectionPage.getCaptionOf(this.form);
                    if (!trim.equals(captionOf)) {
                        this.removeRecent(Waypoint.ofQueryText(captionOf));
                        if (!StringUtil.isEmpty(trim)) {
                            this.addRecent(Waypoint.ofQueryText(trim));
                        }
                    }
                }
                // an edited entry is then stored like a typed one
                case 0: {
                    final String text = this.editor.getText().trim();
                    if (!StringUtil.isEmpty(text)) {
                        this.setLocation(Waypoint.ofQueryText(text));
                    }
                    this.setState(0);
                    break;
                }
                case 3:
                case 4: {
                    Date date;
                    if (this.step == 3) {
                        date = TimeUtil.parseDate(this.dateTimeInput.getText(), this.chosenDate);
                    }
                    else {
                        date = TimeUtil.parseTime(this.dateTimeInput.getText(), this.chosenDate);
                    }
                    if (date != null) {
                        this.useCurrentTime = false;
                        this.chosenDate = date;
                        final Calendar instance = Calendar.getInstance();
                        instance.setTime(this.chosenDate);
                        final Calendar calendar = instance;
                        this.dateText.setText(TimeUtil.formatDateCompact(calendar));
                        this.timeText.setText(TimeUtil.formatTime(calendar));
                    }
                    this.state = 9;
                    break;
                }
            }
            this.editor.setText("");
        }
        else if (SettingsRegistry.rateSetting.equals(command) || SettingsRegistry.cancelSetting.equals(command)) {
            this.advanceState();
        }
    }
    
    private int handleInput(final Object event) {
        this.statusShown = false;
        this.statusLabel.setNextUrl(null);
        switch (this.state) {
            case 0: {
                int result;
                if (event instanceof KeyEvent) {
                    // key 20 swaps origin and destination
                    if (((KeyEvent)event).code == 20) {
                        final Waypoint origin = this.request.baseLayer;
                        this.request.baseLayer = this.request.activeLayer;
                        this.request.activeLayer = origin;
                        this.buildLayout();
                        return 3;
                    }
                    result = this.view.getItemHeight((KeyEvent)event);
                }
                else {
                    result = this.view.dispatchInput((RenderInfo)event);
                }
                switch (result) {
                    case -3: {
                        final String captionOf = SelectionPage.getCaptionOf(this.list);
                        final Widget focused = this.list.getFocusable();
                        int target;
                        if (focused == this.originField) {
                            target = 0;
                        }
                        else if (focused == this.destinationField) {
                            target = 1;
                        }
                        else if (focused == this.optionField) {
                            target = 2;
                        }
                        else if (!StringUtil.isEmpty(captionOf)) {
                            if (captionOf.indexOf(DirectionsWizard.viaMarker) == -1) {
                                target = 3;
                            }
                            else {
                                target = 4;
                            }
                        }
                        else {
                            target = 3;
                        }
                        switch (target) {
                            case 0: {
                                logAction("s");
                                this.setState(7);
                                return 3;
                            }
                            case 1: {
                                logAction("e");
                                this.setState(8);
                                return 3;
                            }
                            case 2: {
                                logAction("t");
                                this.setState(9);
                                return 3;
                            }
                            case 3: {
                                int missing;
                                if (this.hasOrigin()) {
                                    if (this.hasDestination()) {
                                        if (this.lastFocus != null) {
                                            this.list.selectChild(this.lastFocus);
                                        }
                                        missing = 3;
                                    }
                                    else {
                                        missing = 1;
                                        this.focusDestination();
                                    }
                                }
                                else {
                                    missing = 0;
                                    this.focusOrigin();
                                }
                                switch (missing) {
                                    case 0:
                                    case 1: {
                                        this.statusShown = true;
                                        final LocationReporter statusLabel = this.statusLabel;
                                        String hint;
                                        if (missing != 0) {
                                            hint = DirectionsWizard.pendingHintB;
                                        }
                                        else {
                                            hint = DirectionsWizard.pendingHintA;
                                        }
                                        statusLabel.setNextUrl(hint);
                                        return 3;
                                    }
                                    default: {
                                        this.addRecent(this.getOrigin());
                                        this.addRecent(this.getDestination());
                                        return 1;
                                    }
                                }
                            }
                            case 4: {
                                this.setTravelMode(this.modeFromIndex((this.modeIndex(this.travelMode) + 1) % this.modeList().getItems().size()));
                                return 3;
                            }
                            default: {
                                return 3;
                            }
                        }
                    }
                    default: {
                        this.setTravelMode(this.modeFromIndex(this.modeList().selectedIndex));
                        return 3;
                    }
                }
            }
            case 1:
            case 2: {
                if (event instanceof KeyEvent && ((KeyEvent)event).code != 7) {
                    return 5;
                }
                this.setLocation(Waypoint.ofCoordinates(this.context.getCenter()));
                int next;
                if (this.state == 1) {
                    next = 3;
                }
                else {
                    next = 4;
                }
                this.setState(next);
                return 3;
            }
            case 5:
            case 6: {
                int result;
                if (event instanceof KeyEvent) {
                    result = PickerScreen.getInstance().handleKey((KeyEvent)event);
                }
                else {
                    result = PickerScreen.getInstance().handleAction((RenderInfo)event);
                }
                switch (result) {
                    case 1: {
                        this.pickedSource = ScoreElement.sharedInstance().getSelected();
                        ScoreElement.sharedInstance().state = 0;
                        if (this.pickedSource instanceof Codec) {
                            this.setLocation(Waypoint.fromPlace((Codec)this.pickedSource));
                        }
                        PickerScreen.getInstance().close();
                        this.setState(0);
                        return 3;
                    }
                    case 2: {
                        return this.advanceState();
                    }
                    default: {
                        return 3;
                    }
                }
            }
            case 7:
            case 8:
            case 9: {
                int result;
                if (!(event instanceof KeyEvent)) {
                    result = this.optionPanel.dispatchInput((RenderInfo)event);
                }
                else {
                    result = this.optionPanel.getItemHeight((KeyEvent)event);
                }
                switch (result) {
                    case -4: {
                        if (this.state != 8 && this.state != 7) {
                            break;
                        }
                        this.enterStep(2);
                        return 4;
                    }
                    case -3: {
                        break;
                    }
                    default: {
                        return 4;
                    }
                }
                int choice;
                if (this.state != 9) {
                    if (isDefault(this.form)) {
                        choice = 2;
                    }
                    else if (this.matchesTitle(this.form)) {
                        choice = 1;
                    }
                    else if (DirectionsWizard.reverseLabel.equals(SelectionPage.getCaptionOf(this.form))) {
                        choice = 3;
                    }
                    else if (DirectionsWizard.addViaLabel.equals(SelectionPage.getCaptionOf(this.form))) {
                        choice = 0;
                    }
                    else {
                        choice = 4;
                    }
                }
                else {
                    final int position = CharStrings.indexOf(this.form, this.form.getFocusable());
                    if (!this.hasTimePicker()) {
                        switch (position) {
                            case 3: {
                                choice = 7;
                                break;
                            }
                            case 4: {
                                choice = 8;
                                break;
                            }
                            default: {
                                choice = 6;
                                break;
                            }
                        }
                    }
                    else {
                        switch (position) {
                            case 3: {
                                choice = 5;
                                break;
                            }
                            default: {
                                choice = 6;
                                break;
                            }
                        }
                    }
                }
                if (choice <= 4) {
                    if (this.isInputState()) {
                        Logger.log((short)4, "s", String.valueOf(choice));
                    }
                    else {
                        final boolean destinationInput = this.state == 2 || this.state == 4 || this.state == 6 || this.state == 8 || this.state == 12;
                        if (destinationInput) {
                            Logger.log((short)4, "e", String.valueOf(choice));
                        }
                    }
                }
                switch (choice) {
                    case 0: {
                        this.setLocation(Waypoint.ofLocation(this.locationProvider.getLocation()));
                        this.setState(0);
                        return 3;
                    }
                    case 1: {
                        this.enterStep(0);
                        return 3;
                    }
                    case 2: {
                        int next;
                        if (this.state != 7) {
                            next = 6;
                        }
                        else {
                            next = 5;
                        }
                        this.setState(next);
                        return 3;
                    }
                    case 3: {
                        int next;
                        if (this.state == 7) {
                            next = 1;
                        }
                        else {
                            next = 2;
                        }
                        this.setState(next);
                        return 3;
                    }
                    case 4: {
                        this.setLocation(this.getWaypointAt(this.remainingCount(this.form)));
                        break;
                    }
                    case 5: {
                        this.enterStep(1);
                        return 3;
                    }
                    case 6: {
                        final int selected = this.dateInput.getSelectedIndex();
                        if (selected != this.optionIndex) {
                            this.useCurrentTime = false;
                            this.optionIndex = selected;
                        }
                        break;
                    }
                    case 7: {
                        this.enterStep(3);
                        return 3;
                    }
                    case 8: {
                        this.enterStep(4);
                        return 3;
                    }
                    default: {
                        return 3;
                    }
                }
                this.setState(0);
                return 3;
            }
            default: {
                break;
            }
        }
        return 4;
    }
    
    public final void onResponse(final Route route) {
        String message = null;
        this.applyRequest(route);
        switch (route.status) {
            case 3: {
                String query = null;
                if (!route.needsOrigin()) {
                    if (route.needsDestination()) {
                        query = route.destination.query;
                        this.focusDestination();
                    }
                }
                else {
                    this.focusOrigin();
                    query = route.origin.query;
                }
                if (!StringUtil.isEmpty(query)) {
                    message = StringUtil.format(DirectionsWizard.originFormat, query);
                }
                break;
            }
            case 5: {
                this.focusOrigin();
                message = DirectionsWizard.loadingStatus;
                break;
            }
            case 6: {
                if (this.optionField != null) {
                    this.list.selectChild(this.optionField);
                }
                message = DirectionsWizard.errorStatus;
                break;
            }
            default: {
                this.focusOrigin();
                message = DirectionsWizard.defaultStatus;
                break;
            }
        }
        if (!StringUtil.isEmpty(message)) {
            this.statusShown = true;
            this.statusLabel.setNextUrl(message);
        }
    }
    
    private void setState(final int state) {
        // leaving the map preview restores the previous map position
        if (this.state == 3 || this.state == 4) {
            this.context.centerOn(this.savedState);
        }
        this.state = state;
        switch (this.state) {
            case -1: {
                this.deactivate();
                break;
            }
            case 0: {
                this.buildLayout();
                break;
            }
            case 3:
            case 4: {
                this.savedState = this.context.getCenter();
                final Renderer context = this.context;
                Waypoint place;
                if (this.state == 3) {
                    place = this.getOrigin();
                }
                else {
                    place = this.getDestination();
                }
                context.centerOn(place.coordinates);
                this.deadline = System.currentTimeMillis() + 1000;
                break;
            }
            case 5: {
                PickerScreen.getInstance().open(DirectionsWizard.routesTabId);
                break;
            }
            case 6: {
                PickerScreen.getInstance().open(DirectionsWizard.stopsTabId);
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.buildOptionPanel();
                break;
            }
            default: {
                break;
            }
        }
        if (this.state == 1) {
            this.statusLabel.setNextUrl(DirectionsWizard.originHint);
            return;
        }
        if (this.state != 2) {
            this.statusLabel.setNextUrl(null);
            return;
        }
        this.statusLabel.setNextUrl(DirectionsWizard.destinationHint);
    }
    
    public final void refresh() {
        final ItemListBox listBox = new ItemListBox(CharStrings.listX, CharStrings.listY, this.resources.getScreenWidth(), this.resources.getContentHeight(false), DirectionsWizard.valueFont, false);
        final Vector<PaintContext> items = new Vector<PaintContext>();
        if (this.hasMode(1)) {
            items.addElement(new PaintContext(CharStrings.createScrollStack(listBox), DirectionsWizard.walkLabel, DirectionsWizard.valueFont));
        }
        if (this.hasMode(2)) {
            items.addElement(new PaintContext(CharStrings.createScrollStack(listBox), DirectionsWizard.busLabel, DirectionsWizard.valueFont));
        }
        if (this.hasMode(4)) {
            items.addElement(new PaintContext(CharStrings.createScrollStack(listBox), DirectionsWizard.trainLabel, DirectionsWizard.valueFont));
        }
        listBox.setItems(items);
        listBox.setSelectedIndex(this.modeIndex(this.travelMode));
        this.view = listBox;
        this.list = (ScrollStack)listBox.getSelectedCommand();
        this.buildLayout();
    }
    
    private void setTravelMode(final int travelMode) {
        if (this.travelMode != travelMode) {
            this.travelMode = travelMode;
            String s;
            switch (travelMode) {
                default: {
                    s = "md";
                    break;
                }
                case 2: {
                    s = "mt";
                    break;
                }
                case 4: {
                    s = "mw";
                    break;
                }
            }
            logAction(s);
            this.modeList().setSelectedIndex(this.modeIndex(travelMode));
            this.list = (ScrollStack)this.modeList().getSelectedCommand();
            this.buildLayout();
        }
    }
    
    private void drawMarkers(final PaintContext graphics, final boolean forOrigin, final boolean withBubble) {
        if (this.hasOrigin() && this.getOrigin().coordinates != null && (!forOrigin || this.state == 3)) {
            final ScreenPoint point = this.context.project(this.getOrigin().coordinates);
            this.resources.drawSlot(graphics, (byte)4, point.x, point.y, 0);
        }
        if (this.hasDestination() && this.getDestination().coordinates != null && (forOrigin || this.state == 4)) {
            final ScreenPoint point = this.context.project(this.getDestination().coordinates);
            this.resources.drawSlot(graphics, (byte)5, point.x, point.y, 0);
        }
        if (withBubble) {
            ScreenPoint point;
            if (!forOrigin) {
                point = this.context.project(this.getDestination().coordinates);
            }
            else {
                point = this.context.project(this.getOrigin().coordinates);
            }
            String text;
            if (!forOrigin) {
                text = LocationReporter.getLocalizedString(93);
            }
            else {
                text = LocationReporter.getLocalizedString(482);
            }
            final ScrollPane bubble = this.resources.createTextPane(new String[] { text }, new Renderer2[] { this.model }, point.x, point.y);
            bubble.paint(graphics, (this.resources.getScreenWidth() - bubble.width) / 2, 0);
        }
    }
    
    public final void paint(final PaintContext graphics) {
        switch (this.state) {
            case 0: {
                super.paint(graphics);
                if (this.statusShown) {
                    this.statusLabel.openLink(graphics);
                    return;
                }
                break;
            }
            case 1:
            case 2: {
                char glyph;
                if (!this.cursorVisible) {
                    if (this.state == 1) {
                        glyph = '\ued1b';
                    }
                    else {
                        glyph = '\ued1a';
                    }
                }
                else {
                    glyph = CharStrings.cursorChar(this.context);
                }
                this.resources.drawChar(graphics, this.resources.width / 2, this.resources.height / 2, glyph);
                final boolean forOrigin = this.state == 1;
                this.drawMarkers(graphics, forOrigin, false);
                return;
            }
            case 3:
            case 4: {
                final boolean forOrigin = this.state == 3;
                this.drawMarkers(graphics, forOrigin, true);
                break;
            }
            case 5:
            case 6: {
                PickerScreen.getInstance().paint(graphics);
                return;
            }
            case 7:
            case 8:
            case 9: {
                this.optionPanel.paint(graphics, 0, 0);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    public final boolean handleFocus(final boolean active) {
        switch (this.state) {
            case 0: {
                super.handleFocus(active);
                break;
            }
            case 1:
            case 2: {
                if (active) {
                    this.cursorVisible = !this.cursorVisible;
                    return true;
                }
                break;
            }
            case 3:
            case 4: {
                if (this.deadline < System.currentTimeMillis()) {
                    this.setState(0);
                    return true;
                }
                break;
            }
            case 5:
            case 6: {
                return PickerScreen.getInstance().handleFocus(active);
            }
            case 7:
            case 8:
            case 9: {
                return this.tickAnimation(this.optionPanel);
            }
            default: {
                return super.handleFocus(active);
            }
        }
        return false;
    }
    
    private int advanceState() {
        switch (this.state) {
            case 0: {
                logAction("b");
                this.setState(-1);
                return 2;
            }
            case 1:
            case 11: {
                this.state = 7;
                return 3;
            }
            case 2:
            case 12: {
                this.state = 8;
                return 3;
            }
            case 3:
            case 4: {
                break;
            }
            case 5:
            case 6: {
                PickerScreen.getInstance().close();
                int state;
                if (this.state == 5) {
                    state = 7;
                }
                else {
                    state = 8;
                }
                this.state = state;
                return 3;
            }
            case 10: {
                this.state = 9;
                break;
            }
            case 13:
            case 14: {
                this.state = 9;
                return 3;
            }
            default: {
                this.setState(0);
                return 3;
            }
        }
        return 3;
    }
    
    public final void reloadContent() {
        super.reloadContent();
        if (this.state != 5 && this.state != 6) {
            if (this.state == 7 || this.state == 8 || this.state == 9) {
                int selected = -1;
                int focusIndex = -1;
                if (this.form != null) {
                    focusIndex = this.form.indexOfChild(this.form.getFocusable());
                    if (this.state == 9) {
                        selected = this.dateInput.getSelectedIndex();
                    }
                }
                this.buildOptionPanel();
                if (focusIndex != -1) {
                    this.form.selectChild(this.form.getChild(focusIndex));
                    if (selected != -1) {
                        this.dateInput.bindAction(selected).detachItems();
                    }
                }
            }
            return;
        }
        PickerScreen.getInstance().reloadContent();
    }
    
    public final Route buildRequest() {
        if (this.hasOrigin() && this.hasDestination()) {
            if (this.travelMode == 2) {
                final Route route = new TimedEntry(this.request, this.resources.units);
                if (!this.useCurrentTime) {
                    route.timestamp = this.chosenDate;
                    route.timestampKind = this.optionIndex;
                }
                return route;
            }
            if (this.travelMode == 4) {
                return new RouteSummary(this.request);
            }
            return new Directions(this.request);
        }
        else {
            throw new IllegalStateException("DirectionsWizard.getRequest() called too early!");
        }
    }
    
    public final void loadFromContext(final DateEntryScreen request) {
        this.restoreState();
        this.request = request;
        if (this.locationProvider.isRunning() && this.locationProvider.hasFix() && !this.hasOrigin()) {
            this.request.baseLayer = Waypoint.ofLocation(this.locationProvider.getLocation());
        }
        this.activate();
    }
    
    private void addButtons(final boolean offerMyLocation, final ScrollStack form) {
        if (this.locationProvider.isRunning() && offerMyLocation && this.locationProvider.hasFix()) {
            this.createItem(form, DirectionsWizard.addViaLabel, false);
        }
        this.createItem(form, DirectionsWizard.settingsTitle, false);
        this.createItem(form, DirectionsWizard.reverseLabel, false);
        if (ScoreElement.sharedInstance().hasPlaceholder()) {
            this.buildEditorItem(form);
        }
        this.buildItems(form);
    }
    
    public final int handleAction(final RenderInfo pointer) {
        if (this.state == 1 || this.state == 2 || this.state == 3 || this.state == 4) {
            return 5;
        }
        if (!pointer.isModeFive()) {
            if (pointer.isModeSix()) {
                return this.handleInput(KeyEvent.create(3));
            }
            return this.handleInput(pointer);
        }
        else {
            return this.handleInput(KeyEvent.create(4));
        }
    }
    
    public final int handleKey(final KeyEvent key) {
        if (key.code == 8) {
            logAction("b");
            return this.advanceState();
        }
        return this.handleInput(key);
    }
    
    private void setLocation(final Waypoint place) {
        if (!this.isInputState()) {
            this.request.activeLayer = place;
            return;
        }
        this.request.baseLayer = place;
    }
    
    private int modeIndex(final int mode) {
        switch (mode) {
            case 1: {
                if (this.hasMode(1)) {
                    return this.firstModeIndex;
                }
                break;
            }
            case 2: {
                if (this.hasMode(2)) {
                    return this.secondModeIndex;
                }
                break;
            }
            case 4: {
                if (this.hasMode(4)) {
                    return this.thirdModeIndex;
                }
                break;
            }
        }
        return 0;
    }
    
    private int modeFromIndex(final int index) {
        if (index == this.secondModeIndex) {
            return 2;
        }
        if (index == this.thirdModeIndex) {
            return 4;
        }
        return 1;
    }
    
    public final boolean isScrollable() {
        return this.active && (this.state == 1 || this.state == 2);
    }
    
    // states in which the origin, not the destination, is being chosen
    private boolean isInputState() {
        return this.state == 1 || this.state == 7 || this.state == 5 || this.state == 11 || this.state == 3;
    }
    
    private boolean hasTimePicker() {
        return this.timePicker != null;
    }
    
    private boolean hasDestination() {
        return this.getDestination() != null;
    }
    
    private boolean hasOrigin() {
        return this.getOrigin() != null;
    }
    
    public final boolean isBusy() {
        return this.state == -1;
    }
    
    private boolean hasMode(final int mode) {
        return (this.availableModes & mode) != 0x0;
    }
    
    public static boolean isValid(final Waypoint place) {
        return place != null && !place.isFromCoordinates() && !place.isFromPlacemark();
    }

    public static int availableModeFlags() {
        int flags = 0;
        if (Step.isEnabled()) {
            flags = 0x0 | 0x1;
        }
        if (Step.isEnabled()) {
            flags |= 0x2;
        }
        if (Step.isEnabled()) {
            flags |= 0x4;
        }
        return flags;
    }
    
    private int textEntryState() {
        switch (this.state) {
            case 7: {
                return 11;
            }
            case 8: {
                return 12;
            }
            default: {
                return 10;
            }
        }
    }
    
    public final Token getMode() {
        switch (this.state) {
            case 0: {
                return SettingsRegistry.rateSetting;
            }
            case 3:
            case 4: {
                return null;
            }
            default: {
                return SettingsRegistry.cancelSetting;
            }
        }
    }
    
    public static String describeLocation(final Waypoint place) {
        if (place != null) {
            switch (place.source) {
                case 1: {
                    return DirectionsWizard.currentLocation;
                }
                case 2: {
                    return DirectionsWizard.pointOnMap;
                }
                default: {
                    return place.query;
                }
                case 4: {
                    return new StringBuffer().append(place.name).append(" ").append("\u0001\ued1f").toString();
                }
                case 3:
                case 5: {
                    if (StringUtil.isEmpty(place.name)) {
                        if (!StringUtil.isEmpty(place.query)) {
                            return place.query;
                        }
                        return DirectionsWizard.currentLocation;
                    }
                    else {
                        return place.name;
                    }
                }
            }
        }
        else {
            return "";
        }
    }
    
    public final void applyRequest(final Route route) {
        int mode;
        if (!(route instanceof TimedEntry)) {
            if (route instanceof RouteSummary && Step.isEnabled()) {
                mode = 4;
            }
            else {
                mode = 1;
            }
        }
        else {
            mode = 2;
        }
        this.loadRequestWithMode(route.makeQuery(), mode);
    }
    
    private String formatDate(final boolean timeOnly) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(this.chosenDate);
        if (!timeOnly) {
            return StringUtil.format(DirectionsWizard.dateTimeFormat, TimeUtil.formatDay(instance), TimeUtil.formatTimeOfDay(instance));
        }
        return TimeUtil.formatTimeOfDay(instance);
    }
    
    public final Token getCursorHint() {
        switch (this.state) {
            default: {
                if (!LocationReporter.isTouchUi()) {
                    return SettingsRegistry.sizeSetting;
                }
                return null;
            }
            case 3:
            case 4: {
                return null;
            }
        }
    }
    
    private Waypoint getOrigin() {
        return this.request.baseLayer;
    }
    
    private Waypoint getDestination() {
        return this.request.activeLayer;
    }
    
    private ItemListBox modeList() {
        return (ItemListBox)this.view;
    }
    
    private void focusDestination() {
        this.list.selectChild(this.destinationField);
    }
    
    private void focusOrigin() {
        this.list.selectChild(this.originField);
    }
    
    public final void onShow2() {
        this.device.dropPendingRoute();
        super.onShow2();
        this.reload();
        this.setState(0);
        this.destinationSet = this.hasDestination();
    }
    
    public final void loadRequestWithMode(final DateEntryScreen request, final int travelMode) {
        this.travelMode = travelMode;
        this.request = request;
        this.activate();
    }
    
    /**
     * Opens the wizard from a menu command: the endpoints are chosen here, and the command's
     * message becomes the request's options.
     */
    public final void loadFromMessage(final MessageWriter message) {
        final DateEntryScreen request = new DateEntryScreen();
        request.renderer = message;
        this.loadFromContext(request);
    }

    private SelectableItem createField(final ScrollStack form, final Widget content) {
        final SelectableItem field = new SelectableItem(0, 0, countItems(form), content);
        form.add(field);
        return field;
    }
    
    private TextBlock createLabel(final ScrollStack form, final String text, final int x, final Renderer2 font, final int color) {
        final TextBlock label = new TextBlock(x, 0, countItems(form) - x - 8, font, text);
        label.color = color;
        return label;
    }
    
    private LinearLayout createLabeledRow(final ScrollStack form, final String caption, final int captionX, final Renderer2 captionFont, final int captionColor, final String value, final int valueX, final Renderer2 valueFont, final int valueColor) {
        return this.createRow(form, caption, captionX, captionFont, captionColor, this.createLabel(form, value, valueX, valueFont, valueColor));
    }
    
    private LinearLayout createRow(final ScrollStack form, final String caption, final int captionX, final Renderer2 captionFont, final int captionColor, final TextBlock value) {
        final LinearLayout row = new LinearLayout(false);
        row.add(this.createLabel(form, caption, captionX, captionFont, captionColor));
        row.add(value);
        return row;
    }
    
    public DirectionsWizard(final MapController map, final Renderer context, final LocationReporter locationProvider, final CommandTable callback, final LocationReporter statusLabel, final DurationPalette palette, final int availableModes) {
        super(map, callback, DirectionsWizard.settingsTitle, DirectionsWizard.fullTitle, DirectionsWizard.shortTitle, DirectionsWizard.subtitle2, "locationMemory", palette);
        this.context = context;
        this.locationProvider = locationProvider;
        this.statusLabel = statusLabel;
        this.availableModes = availableModes;
        this.cursorVisible = false;
        this.dateInput = new KeyBinder(false);
        final LocationReporter instance = LocationReporter.getInstance();
        final HttpRequest defaultProvider = instance.defaultProvider;
        this.timePicker = LocationReporter.dialogs(instance).createDatePicker(this, DirectionsWizard.tabName, SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        this.dateTimeInput = LocationReporter.getInstance().getInputs().createAltView(this, "", SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        this.dateTimeInput.setMode(4);
        this.restoreState();
    }
    
    static {
        tabName = LocationReporter.getLocalizedString(278);
        noOriginLabel = LocationReporter.getLocalizedString(34);
        noDestinationLabel = LocationReporter.getLocalizedString(32);
        searchLabel = LocationReporter.getLocalizedString(43);
        dateLabel = LocationReporter.getLocalizedString(50);
        timeLabel = LocationReporter.getLocalizedString(518);
        timeHeading = LocationReporter.getLocalizedString(520);
        arrivePrefix = LocationReporter.getLocalizedString(10);
        departPrefix = LocationReporter.getLocalizedString(54);
        nowLabel = LocationReporter.getLocalizedString(55);
        lastPrefix = LocationReporter.getLocalizedString(290);
        dateTimeFormat = LocationReporter.getLocalizedString(519);
        pendingHintA = LocationReporter.getLocalizedString(369);
        pendingHintB = LocationReporter.getLocalizedString(368);
        currentLocation = LocationReporter.getLocalizedString(371);
        timeFieldLabel = LocationReporter.getLocalizedString(52);
        stopsTabId = LocationReporter.getLocalizedString(88);
        routesTabId = LocationReporter.getLocalizedString(477);
        pointOnMap = LocationReporter.getLocalizedString(266);
        addViaLabel = LocationReporter.getLocalizedString(574);
        reverseLabel = LocationReporter.getLocalizedString(446);
        walkLabel = LocationReporter.getLocalizedString(78);
        busLabel = LocationReporter.getLocalizedString(531);
        trainLabel = LocationReporter.getLocalizedString(581);
        originLabel = LocationReporter.getLocalizedString(481);
        destinationLabel = LocationReporter.getLocalizedString(92);
        settingsTitle = LocationReporter.getLocalizedString(94);
        fullTitle = new StringBuffer().append(LocationReporter.getLocalizedString(94)).append(" ").append(LocationReporter.getLocalizedString(3)).toString();
        shortTitle = LocationReporter.getLocalizedString(386);
        subtitle2 = LocationReporter.getLocalizedString(385);
        transitModeLabel = LocationReporter.getLocalizedString(457);
        otherModeLabel = LocationReporter.getLocalizedString(455);
        leaveAtLabel = LocationReporter.getLocalizedString(57);
        arriveByLabel = LocationReporter.getLocalizedString(9);
        optionsLabel = LocationReporter.getLocalizedString(289);
        originFormat = LocationReporter.getLocalizedString(26);
        defaultStatus = LocationReporter.getLocalizedString(334);
        loadingStatus = LocationReporter.getLocalizedString(341);
        errorStatus = LocationReporter.getLocalizedString(342);
        viaMarker = LocationReporter.getLocalizedString(512);
        originHint = LocationReporter.getLocalizedString(447);
        destinationHint = LocationReporter.getLocalizedString(445);
        smallFont = StyleFactory.getPlainStyle(false);
        labelFont = StyleFactory.getTitleStyle();
        valueFont = StyleFactory.getBoldStyle(false);
    }
}
