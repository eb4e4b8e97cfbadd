package unnamed;

public final class DirectionsListPanel extends ScreenController {
    private static final String bicycleFallback;
    private static final String routeFallback;
    private static final String moveAfterAction;
    private static final String moveBeforeAction;
    private static final String mapLabel;
    private static final String reverseLabel;
    private static final String notesPrefix;
    private static final String scorePrefix;
    private static final String tipPrefix;
    private static final String distPrefix;
    private static final String timePrefix;
    private static final String transitPrefix;
    private static final String streetPrefix;
    private static final String cyclingPrefix;
    private static final String nearPrefix;
    private static final String originLabel;
    private static final String destinationLabel;
    private static final String walkFallback;
    private static final String transitFallback;
    private static final String driveFallback;
    private static final String streetViewCommand;
    private static final String viaFormat;
    private static final String streetViewText;
    private static final String extraTimeLabel;
    private static final String delayLabel;
    private static final String delayPattern;
    private static final String combinedLabel;
    private static final String departTimePrefix;
    private static final String arriveTimePrefix;
    private static final String departureLabel;
    private static final String summaryLabel;
    private static final String emptyLabel;
    private static final String stepNumberFormat;
    private static final String middleSeparator;
    private static final String lastBicycleSeparator;
    private static final String lastSeparator;
    private static final String separatorText;
    private static final String trailingText;
    private static final String stepDistanceFormat;
    private static final String toggleKey;
    private int maxLabelWidth;
    private int savedValue;
    private boolean refreshPending;
    public TextBlock2 favoriteStore;
    public TextBlock titleLabel;
    
    public DirectionsListPanel(final MainController eventBus, final Renderer commandSystem, final LocationReporter strings, final Callback ctSelection) {
        super(eventBus, commandSystem, strings, ctSelection);
        this.refreshPending = false;
        this.maxLabelWidth = 0;
    }
    
    public final void paintOverlay(final PaintContext paintContext) {
        final PositionSource current = this.navigator.getBuffer();
        if (current != null && this.navigator.readByte() == 1 && current.getSignal() != 0) {
            this.drawMarker(paintContext, current);
        }
    }
    
    public final void paintCurrent(final PaintContext paintContext) {
    }
    
    public final void onEnter() {
    }
    
    public final void onExit() {
    }
    
    public final void reselectCurrent() {
        if (this.navigator != null) {
            final int index = this.indexOfStepAt(this.projector.getCenter());
            if (index >= 0) {
                this.selectStep(index, false, false);
                return;
            }
            this.navigator.writeByte((byte)0);
        }
    }
    
    public final void reloadRoute() {
        if (this.navigator instanceof DriveRoute) {
            ((Route)this.navigator).resetToStep(-1);
        }
        this.eventBus.stop((Route)this.navigator);
        this.eventBus.setController((ScreenController)null);
        this.navigator = null;
    }
    
    private static void appendSeparator(final StringBuffer sb) {
        sb.append("\n").append(DirectionsListPanel.trailingText);
    }
    
    private void appendStepPrefix(final StringBuffer sb, final int n) {
        final int n2 = n;
        final int size = this.navigator.size();
        boolean b;
        if (n2 == size - 1) {
            b = true;
        }
        else {
            b = false;
        }
        if (n > 0) {
            String s;
            if (b) {
                if (!this.isBicycleModel()) {
                    s = DirectionsListPanel.lastSeparator;
                }
                else {
                    s = DirectionsListPanel.lastBicycleSeparator;
                }
            }
            else {
                s = DirectionsListPanel.middleSeparator;
            }
            sb.append(s);
        }
        if (!b) {
            if (sb.length() > 0) {
                sb.append("   ");
                sb.append(DirectionsListPanel.separatorText);
                return;
            }
            String s2;
            if (this.isBicycleModel()) {
                s2 = DirectionsListPanel.bicycleFallback;
            }
            else {
                s2 = DirectionsListPanel.routeFallback;
            }
            sb.append(s2);
        }
    }
    
    public final boolean hasChanged() {
        if (this.navigator != null && this.favoriteStore != null) {
            final Overlay overlay = (Overlay)this.navigator;
            if (!overlay.getLabel().equals(this.favoriteStore.getText()) || !this.getCurrentTitle().equals(this.titleLabel.lines)) {
                this.favoriteStore.setText(overlay.getLabel());
                this.titleLabel.setText(this.getCurrentTitle());
            }
        }
        if (!this.refreshPending) {
            if (!(this.navigator instanceof WalkRoute) || this.getBicycleModel().getLength() == this.savedValue) {
                return false;
            }
        }
        else {
            this.refreshPending = false;
        }
        return true;
    }
    
    private Widget buildStepRow(final int n, final int n2, final boolean b) {
        if (this.navigator instanceof DriveRoute) {
            final DriveRoute driveRoute = this.getRouteModel();
            final VectorPath step = (VectorPath)driveRoute.getBufferAt(n);
            final String s = this.getRouteModel().getText(n, this.metrics.units, b);
            final int n4 = this.maxLabelWidth + 1;
            final LinearLayout row = new LinearLayout(true, 4);
            final LinearLayout column = new LinearLayout(false, 4);
            final TextBlock numberText = new TextBlock(0, 2, n4, this.font, s);
            numberText.align = 2;
            row.appendChild(numberText);
            boolean hasWaypoint = false;
            final int n5 = n2 - 16 - n4;
            if (step.isStateOne() && step.descriptor.features.hasFeature(17)) {
                hasWaypoint = true;
                final String s2 = new StringBuffer().append(CharStrings.glyph('\ued3f')).append(" ").toString();
                final MessageWriter waypoint = driveRoute.getWaypoint(step.descriptor.features.getFeatureValue(17, 0));
                String string;
                if (waypoint.hasField(1)) {
                    string = new StringBuffer().append(s2).append(waypoint.getString(1)).toString();
                }
                else {
                    string = new StringBuffer().append(s2).append(waypoint.getString(2)).toString();
                }
                final Renderer2 renderer = ImageLoader.loadFont(StyleFactory.getPlainStyle(false), string, 1, 1);
                final TextBlock waypointText = new TextBlock(0, 1, n5, renderer, string, true);
                waypointText.color = -5636096;
                column.appendChild(waypointText);
            }
            int n7 = 2;
            final TextBlock descriptionText = new TextBlock(0, 1, n5, this.font, this.getStepDescription(step, false));
            if (b) {
                int n6 = this.metrics.getWidth() / this.font.getFontHeight();
                n7 = this.getLabelPosition();
                if (n7 != 2) {
                    --n6;
                }
                if (hasWaypoint) {
                    --n6;
                }
                descriptionText.setMaxLines(n6);
            }
            descriptionText.setWidth(descriptionText.measureLines());
            if (!step.isStateTwo()) {
                descriptionText.color = -14006936;
            }
            else {
                descriptionText.color = -7566196;
            }
            column.appendChild(descriptionText);
            row.appendChild(column);
            if (n7 != 2) {
                return this.wrapWithMargin(row, n2, n7);
            }
            return row;
        }
        else {
            int labelPosition = 2;
            final VectorPath step = (VectorPath)this.navigator.getBufferAt(n);
            final int n8 = n2 - 12;
            final String s3 = this.getDirectionsModel().getTurnCode(n, this.metrics.units);
            final TextBlock stepText = new TextBlock(0, 0, n8, this.font, new StringBuffer().append(s3).append(" ").append(this.getStepText(step)).toString());
            if (b) {
                int n10 = this.metrics.getWidth() / this.font.getFontHeight();
                labelPosition = this.getLabelPosition();
                if (labelPosition != 2) {
                    --n10;
                }
                stepText.setMaxLines(n10);
            }
            stepText.setWidth(stepText.measureLines());
            stepText.color = -14006936;
            if (labelPosition != 2) {
                return this.wrapWithMargin(stepText, n8, labelPosition);
            }
            return stepText;
        }
    }
    
    private static String getTitleOrFallback(final Step step) {
        String s = TimeFormat.formatDate(step.getDepartureTime());
        if (StringUtil.isBlank(s) && step.hasDepartureTime()) {
            s = StringUtil.format(DirectionsListPanel.departTimePrefix, TimeFormat.formatDuration(step.getDepartureValue()));
        }
        return s;
    }
    
    private static String getSubtitle(final Step step) {
        String s = TimeFormat.formatDate(step.getArrivalTime());
        if (StringUtil.isBlank(s) && step.hasArrivalTime()) {
            s = StringUtil.format(DirectionsListPanel.arriveTimePrefix, TimeFormat.formatDuration(step.getArrivalValue()));
        }
        return s;
    }
    
    public final int getCenterX(final PositionSource signal) {
        return this.getWidthOf(signal) / 3;
    }
    
    public final int getStartX(final PositionSource signal) {
        return -this.getHeightOf(signal) / 2;
    }
    
    public final int getWidthOf(final PositionSource point) {
        return this.metrics.getWidth(point.getSignal());
    }
    
    public final int getHeightOf(final PositionSource point) {
        return this.metrics.getHeight(point.getSignal());
    }
    
    private GeoPoint childAt(final int n) {
        return this.navigator.getBufferAt(n).getPosition();
    }
    
    public final ScrollPane buildCurrentPath() {
        final String s = this.history.getState();
        this.history.setState(DirectionsListPanel.mapLabel);
        this.navigator.getBuffer();
        final ScrollPane pane = this.metrics.createScrollPane(this.buildStepRow(this.navigator.getOffset(), this.metrics.getTheme(), true));
        this.history.setState(s);
        return pane;
    }
    
    private boolean currentStepHasStreetView() {
        return ((VectorPath)this.navigator.getBuffer()).hasStreetView();
    }
    
    public final ByteCursor getNavigator() {
        return this.navigator;
    }
    
    private DriveRoute getRouteModel() {
        return (DriveRoute)this.navigator;
    }
    
    private Route getDirectionsModel() {
        return (Route)this.navigator;
    }
    
    private WalkRoute getBicycleModel() {
        return (WalkRoute)this.navigator;
    }
    
    private boolean isRouteModel() {
        return this.navigator instanceof DriveRoute;
    }
    
    private boolean isBicycleModel() {
        return this.navigator instanceof WalkRoute;
    }
    
    private boolean hasTransitFeature() {
        return ((Route)this.navigator).getCurrentStep().hasTransitSteps();
    }
    
    private int getLabelPosition() {
        if (((Route)this.navigator).hasText()) {
            if (!this.currentStepHasStreetView()) {
                return 1;
            }
            return 0;
        }
        return 2;
    }
    
    private int centerX() {
        int width = 0;
        for (int i = 0; i < this.navigator.size(); ++i) {
            final String s = ((Route)this.navigator).getTurnCode(i, this.metrics.units);
            final int measure = this.font.stringWidth(s);
            if (measure > width) {
                width = measure;
            }
        }
        return width;
    }
    
    private String getCurrentTitle() {
        if (this.navigator instanceof DriveRoute) {
            final DriveRoute driveRoute = this.getRouteModel();
            final String e = DirectionsListPanel.scorePrefix;
            String s;
            if (driveRoute.hasPlaceholder()) {
                s = new StringBuffer().append(driveRoute.getPlaceholderText()).append(" ").toString();
            }
            else {
                s = DirectionsListPanel.driveFallback;
            }
            return StringUtil.format(e, s, String.valueOf(this.getRouteModel().currentStep + 1)).trim();
        }
        if (!(this.navigator instanceof TransitRoute)) {
            final WalkRoute walkRoute = this.getBicycleModel();
            return walkRoute.hasPlaceholder() ? walkRoute.getPlaceholderText() : DirectionsListPanel.walkFallback;
        }
        final TransitRoute transitRoute = (TransitRoute)this.navigator;
        return transitRoute.hasPlaceholder() ? transitRoute.getPlaceholderText() : DirectionsListPanel.transitFallback;
    }
    
    private String getStepText(final VectorPath step) {
        final Step descriptor = step.descriptor;
        if (descriptor != null) {
            final StringBuffer sb = new StringBuffer();
            if (!step.isSecondary()) {
                if (descriptor.getDistanceMeters() > 0) {
                    final int travelMode = this.getDirectionsModel().travelMode;
                    sb.append(StringUtil.format(DirectionsListPanel.stepDistanceFormat, descriptor.getMainText(), Distance.format(descriptor.getDistanceMeters(), travelMode)));
                }
                else {
                    sb.append(descriptor.getMainText());
                }
            }
            else {
                sb.append(descriptor.getSecondaryText());
            }
            return sb.toString();
        }
        return "";
    }
    
    private String getStepDescription(final VectorPath step, final boolean b) {
        final Step descriptor = step.descriptor;
        if (descriptor != null) {
            String s;
            if (!step.dirty) {
                boolean b2 = false;
                if (this.isRouteModel() && LocationReporter.getLocale().startsWith("ja")) {
                    b2 = true;
                }
                if (b2 && (step.isStateOne() || step.isStateTwo())) {
                    final Step current = step.descriptor;
                    final StringBuffer sb = new StringBuffer();
                    if (step.isStateOne()) {
                        sb.append(current.getMainText());
                        if (!StringUtil.isBlank(current.getNote())) {
                            sb.append('\n');
                            sb.append(StringUtil.format(DirectionsListPanel.notesPrefix, current.getNote()));
                        }
                        sb.append('\n');
                        final String s2 = getTitleOrFallback(current);
                        if (!StringUtil.isBlank(s2)) {
                            sb.append(StringUtil.format(DirectionsListPanel.nearPrefix, s2, current.getSecondaryText()));
                        }
                        else {
                            sb.append(StringUtil.format(DirectionsListPanel.timePrefix, current.getSecondaryText()));
                        }
                    }
                    else if (step.isStateTwo()) {
                        final String s3 = getSubtitle(current);
                        if (StringUtil.isBlank(s3)) {
                            sb.append(StringUtil.format(DirectionsListPanel.cyclingPrefix, current.getSummary()));
                            if (current.getDistanceMeters() > 0) {
                                sb.append('\n');
                                sb.append(Distance.format(current.getDistanceMeters(), this.getRouteModel().travelMode));
                            }
                        }
                        else {
                            sb.append(StringUtil.format(DirectionsListPanel.distPrefix, s3, current.getSummary()));
                        }
                    }
                    s = sb.toString();
                }
                else {
                    final boolean b3 = !b;
                    final Step current = step.descriptor;
                    final StringBuffer sb2 = new StringBuffer();
                    if (step.isStateOne() || step.isStateZero() || step.isStateFour()) {
                        if (!StringUtil.isBlank(current.getSecondaryText()) && step.isStateOne()) {
                            sb2.append(StringUtil.format(DirectionsListPanel.tipPrefix, current.getMainText(), current.getSecondaryText()));
                        }
                        else {
                            sb2.append(current.getMainText());
                        }
                        if (!StringUtil.isBlank(current.getNote())) {
                            sb2.append('\n');
                            sb2.append(StringUtil.format(DirectionsListPanel.notesPrefix, current.getNote()));
                        }
                    }
                    switch (step.mode) {
                        case 1: {
                            final String s4 = getTitleOrFallback(current);
                            if (!StringUtil.isBlank(s4)) {
                                sb2.append('\n');
                                sb2.append(StringUtil.format(DirectionsListPanel.streetPrefix, s4));
                                break;
                            }
                            break;
                        }
                        case 2: {
                            final String s5 = getSubtitle(current);
                            if (!StringUtil.isBlank(s5)) {
                                sb2.append(StringUtil.format(DirectionsListPanel.transitPrefix, s5));
                            }
                            else if (current.getDistanceMeters() > 0 && b3) {
                                sb2.append(Distance.format(current.getDistanceMeters(), this.getRouteModel().travelMode));
                            }
                            if (sb2.length() > 0) {
                                sb2.append('\n');
                            }
                            sb2.append(current.getSummary());
                            break;
                        }
                        case 3: {
                            sb2.append(current.getSecondaryText());
                            break;
                        }
                        case 4: {
                            if (step.isStateThree() && current.getDistanceMeters() > 0 && b3) {
                                sb2.append(" - ");
                                sb2.append(Distance.format(current.getDistanceMeters(), this.getRouteModel().travelMode));
                                break;
                            }
                            break;
                        }
                        default: {
                            if (b3) {
                                if (!current.hasArrivalTime()) {
                                    if (current.getDistanceMeters() > 0) {
                                        sb2.append('\n');
                                        sb2.append(Distance.format(current.getDistanceMeters(), this.getRouteModel().travelMode));
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    sb2.append('\n');
                                    sb2.append(TimeFormat.formatDuration(current.getArrivalValue()));
                                }
                            }
                            break;
                        }
                    }
                    s = sb2.toString();
                }
                if (step.isStateThree() && !b) {
                    return StringUtil.format(DirectionsListPanel.stepNumberFormat, new StringBuffer().append("").append(step.version).toString(), s);
                }
            }
            else {
                s = StringUtil.format(DirectionsListPanel.viaFormat, descriptor.getSecondaryText());
                if (step.duration > 0) {
                    return new StringBuffer().append(s).append('\n').append(TimeFormat.formatDuration(step.duration)).toString();
                }
                if (step.distance > 0) {
                    return new StringBuffer().append(s).append('\n').append(Distance.format(step.distance, this.getRouteModel().travelMode)).toString();
                }
            }
            return s;
        }
        return "";
    }
    
    public final Token getLeftSoftKey() {
        if (LocationReporter.isTouchUi() && !LocationReporter.isRestricted()) {
            if (!this.hasSelection()) {
                return SettingsRegistry.touchSetting;
            }
            return SettingsRegistry.tapSetting;
        }
        return super.getLeftSoftKey();
    }
    
    public final Token getRightSoftKey() {
        if (this.navigator.readByte() == 3) {
            return SettingsRegistry.volumeSetting;
        }
        return null;
    }
    
    public final String getFavoriteKey() {
        final String selectedText = this.getSelectedText();
        final Overlay overlay = (Overlay)this.navigator;
        if (overlay != null && overlay.getLabel().equals(selectedText)) {
            return new StringBuffer().append("favorite:").append(overlay.getPlaceholderText()).toString();
        }
        return null;
    }
    
    public final String getDescription() {
        if (LocationReporter.isTouchUi()) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        if (this.navigator.readByte() == 0) {
            sb.append(DirectionsListPanel.emptyLabel);
        }
        else {
            if (this.navigator.readByte() == 3) {
                return null;
            }
            this.appendStepPrefix(sb, this.navigator.getOffset());
        }
        appendSeparator(sb);
        return sb.toString();
    }
    
    public final boolean dispatchTapEvent() {
        if (LocationReporter.isTouchUi()) {
            this.postKeyEvent(new KeyEvent(56, 56, 13, false));
            return true;
        }
        this.postKeyEvent(new KeyEvent(35, 35, 13, false));
        return true;
    }
    
    public final void onModelChanged(final ByteCursor navigator) {
        if (navigator == this.navigator && this.eventBus.getCurrent() != null) {
            this.refreshView();
            return;
        }
        this.eventBus.pendingUrl = null;
        final Route route = (Route)navigator;
        if (navigator.size() == 0) {
            return;
        }
        boolean started = true;
        if (this.navigator instanceof WalkRoute) {
            started = ((WalkRoute)this.navigator).isStarted();
        }
        this.bindModel(navigator);
        int n;
        if (!started) {
            n = this.indexOfStepAt(this.projector.getCenter());
        }
        else {
            n = 0;
        }
        final Route locatable = (Route)navigator;
        final ZoomLevel overlay = locatable.getOverlay(this.projector);
        final boolean b = this.projector.getZoom().level < 14;
        if (overlay.isCoarserThan(this.projector.getZoom()) || b) {
            this.projector.setZoom(overlay);
        }
        final int flags = ((Route)locatable).flags;
        if (flags != -1) {
            this.startNavigation();
            this.selectStep(flags, started, false);
        }
        else if (n >= 0) {
            this.selectStep(n, started, true);
        }
        route.flags = -1;
    }
    
    public final void setModel(final ByteCursor model) {
        this.navigator = model;
        if (model != null) {
            this.eventBus.setController(this);
            this.refreshView();
            this.layoutSoftKeys();
            this.maxLabelWidth = this.centerX();
            RouteData[] segments;
            if (this.isRouteModel()) {
                final DriveRoute driveRoute = (DriveRoute)this.navigator;
                if (driveRoute != null) {
                    final int stepCount = driveRoute.getStepCount();
                    segments = new RouteData[stepCount - 1];
                    for (int n = 0; n < stepCount - 1; n++) {
                        segments[n] = new VectorPath(driveRoute, VectorPath.stateOf(driveRoute.getStepAt(n)), n, n + 1);
                        ((VectorPath)segments[n]).version = VectorPath.versionOf(driveRoute.getStepAt(n));
                    }
                }
                else {
                    segments = null;
                }
            }
            else if (!(this.navigator instanceof TransitRoute)) {
                final WalkRoute walkRoute = (WalkRoute)this.navigator;
                segments = new RouteData[1];
                segments[0] = new Step(walkRoute);
            }
            else {
                final TransitRoute transitRoute = (TransitRoute)this.navigator;
                final Step step = new Step(transitRoute);
                step.kind = 1;
                step.markerColor = -1475408113;
                segments = new RouteData[1];
                segments[0] = step;
            }
            this.routeData.setSegments(segments);
            if (((Route)model).flags == -1) {
                this.resumeNavigation();
            }
        }
    }
    
    private Widget wrapWithMargin(final Widget widget, final int n, final int n2) {
        final ComponentGroup group = TileGrid.withSpacing(0);
        group.appendChild(widget);
        TextBlock tb;
        if (n2 == 0) {
            final Renderer2 font = this.font;
            String text;
            if (LocationReporter.isTouchUi()) {
                text = LocationReporter.get(542);
            }
            else {
                text = LocationReporter.get(125);
            }
            tb = new TextBlock(0, 0, n, font, text);
        }
        else {
            tb = new TextBlock(0, 0, n, StyleFactory.getGrayStyle(false), LocationReporter.get(506));
        }
        group.appendChild(tb);
        group.onSizeChanged(n, Integer.MAX_VALUE);
        return group;
    }
    
    public final void buildLayout() {
        this.maxLabelWidth = this.centerX();
        this.currentLayer = this.metrics.createLayer(false, true, LocationReporter.isRestricted());
        this.currentGroup = (ScrollStack)this.currentLayer.getContent();
        final Route route = (Route)this.navigator;
        this.titleLabel = this.addStyledText(StyleFactory.getTitleStyle(), this.getCurrentTitle(), this.currentGroup);
        this.addText(StringUtil.format(DirectionsListPanel.originLabel, DirectionsWizard.describeLocation(route.origin)), this.currentGroup);
        this.addText(StringUtil.format(DirectionsListPanel.destinationLabel, DirectionsWizard.describeLocation(route.destination)), this.currentGroup);
        final ScrollStack group = this.currentGroup;
        if (!this.isRouteModel()) {
            String s = null;
            final Route model = this.getDirectionsModel();
            if (model.isStepFlagged()) {
                s = Distance.format(model.getStepDuration(), model.travelMode);
            }
            String s2 = null;
            if (model.isTransitStep()) {
                s2 = StringUtil.format(DirectionsListPanel.extraTimeLabel, TimeFormat.formatDuration(model.getStepDistance()));
            }
            if (s != null) {
                if (s2 != null) {
                    this.addText(StringUtil.format(DirectionsListPanel.combinedLabel, s, s2), group);
                }
                else {
                    this.addText(s, group);
                }
            }
            else if (s2 != null) {
                this.addText(s2, group);
            }
            if (model.isTransitStep() && this.isBicycleModel()) {
                this.savedValue = this.getBicycleModel().getLength();
                if (this.savedValue != -1) {
                    if (this.savedValue >= 60) {
                        final int n = this.savedValue + model.getStepDistance();
                        this.addText(StringUtil.format(DirectionsListPanel.delayLabel, TimeFormat.formatDuration(n)), group);
                    }
                }
                else {
                    this.addText(StringUtil.format(DirectionsListPanel.delayLabel, StringUtil.format(DirectionsListPanel.delayPattern, "...")), group);
                }
            }
        }
        else {
            final DriveRoute driveRoute = this.getRouteModel();
            this.addText(driveRoute.getDisplayText(), group);
            final MessageWriter detail = driveRoute.getStepDetail();
            if (detail != null && TimeFormat.isDayChanged(detail)) {
                this.addStyledText(this.labelFont, StringUtil.format(DirectionsListPanel.departureLabel, TimeFormat.formatDateString(detail)), group);
            }
        }
        if (this.hasTransitFeature()) {
            final Renderer2 renderer = ImageLoader.loadFont(StyleFactory.getPlainStyle(true), DirectionsListPanel.streetViewCommand, 1, 1);
            final String command = DirectionsListPanel.streetViewCommand;
            final TextBlock2 link = SelectionPage.createLabel(this.currentGroup, command, false, renderer, this.metrics.linkStyle);
            link.pressed = true;
            link.setColors(-5636096, -5636096);
            link.setStyle(4);
        }
        if (this.hasTimeLine()) {
            final TextBlock2 toggle = this.addLabel(DirectionsListPanel.toggleKey, this.currentGroup);
            toggle.setColors(-5636096, -5636096);
            toggle.setStyle(4);
        }
        final ScrollStack stepGroup = this.currentGroup;
        final int n2 = this.maxLabelWidth + 8;
        for (int i = 0; i < this.navigator.size(); ++i) {
            final VectorPath step = (VectorPath)this.navigator.getBufferAt(i);
            if (i != 0) {
                this.navigator.getBufferAt(i - 1);
            }
            if (step.version == 1 && this.navigator instanceof DriveRoute) {
                // The collapsed row is built first, then the step's dirty state is restored.
                final boolean wasDirty = step.dirty;
                step.markDirty();
                this.addWidget(this.buildStepRow(i, SelectionPage.width(stepGroup), false), stepGroup);
                if (!wasDirty) {
                    step.clearDirty();
                }
                if (!step.dirty) {
                    this.addLabelAt(DirectionsListPanel.moveAfterAction, stepGroup, n2);
                    this.addWidget(this.buildStepRow(i, SelectionPage.width(stepGroup), false), stepGroup);
                }
                else {
                    this.addLabelAt(DirectionsListPanel.moveBeforeAction, stepGroup, n2);
                }
            }
            else {
                this.addWidget(this.buildStepRow(i, SelectionPage.width(stepGroup), false), stepGroup);
            }
        }
        if (route.hasSummary()) {
            this.addLabel(DirectionsListPanel.summaryLabel, this.currentGroup);
        }
        this.addLabel(DirectionsListPanel.reverseLabel, this.currentGroup);
        this.favoriteStore = this.addLabel(((Overlay)this.navigator).getLabel(), this.currentGroup);
        this.currentGroup.scrollToLastChild();
        this.currentGroup.updateContentBounds();
    }
    
    private boolean selectComputedStep(final boolean requireImagery) {
        final int index = this.computeIndex();
        if (this.navigator != null) {
            final int size = this.navigator.size();
            if (index >= 0 && index < size && (!requireImagery || ((VectorPath)this.navigator.getBufferAt(index)).descriptor.hasImagery())) {
                logValues("m", String.valueOf(index));
                this.selectStep(index, true, false);
                this.startNavigation();
                return true;
            }
        }
        return false;
    }
    
    public final boolean handleKey(final KeyEvent keyEvent) {
        if (keyEvent.getChar() == '#') {
            if (this.navigator.readByte() != 3) {
                logValues("l", "#");
                this.resumeNavigation();
                final int offset = this.navigator.getOffset();
                final ScrollStack group = this.currentGroup;
                final ScrollStack group2 = this.currentGroup;
                // Skip the header items and the extra rows of expanded steps.
                int n = offset + (this.hasTransitFeature() ? 1 : 0);
                n += this.hasTimeLine() ? 1 : 0;
                for (int i = 0; i <= offset; ++i) {
                    final VectorPath step = (VectorPath)this.getDirectionsModel().getBufferAt(i);
                    if (step.isStateFour() && step.version == 1 && (i != offset || !step.dirty)) {
                        ++n;
                        if (!step.dirty) {
                            ++n;
                        }
                    }
                }
                group.selectChild(SelectionPage.getNthSelectable((WidgetContainer)group2, n));
            }
            else {
                logValues("m", "#");
                if (!this.selectComputedStep(false)) {
                    this.startNavigation();
                    this.refreshView();
                }
            }
            return true;
        }
        else if (keyEvent.getChar() == '8') {
            if (this.navigator.readByte() != 3) {
                return this.buildStreetView();
            }
            if (this.selectComputedStep(true)) {
                return this.buildStreetView();
            }
        }
        else if (!this.hasSelection() && this.indexOfStepAt(this.projector.getCenter()) >= 0 && keyEvent.kind == 7) {
            return true;
        }
        if (this.navigator.readByte() != 3) {
            final int n2 = keyEvent.keyCode;
            if (n2 == this.nextKey || n2 == this.prevKey) {
                int offset2 = this.navigator.getOffset();
                if (this.hasDestinationOrder()) {
                    if (n2 == this.nextKey) {
                        offset2 = Math.min(offset2 + 1, this.navigator.size() - 1);
                    }
                    else {
                        offset2 = Math.max(offset2 - 1, 0);
                    }
                }
                this.selectStep(offset2, true, true);
                return true;
            }
        }
        return false;
    }
    
    private boolean buildStreetView() {
        if (this.currentStepHasStreetView()) {
            Step.prepareExport();
            final StringBuffer sb = new StringBuffer();
            sb.append("streetview_directionstep:");
            sb.append(new StringBuffer().append("").append(this.navigator.getOffset()).toString());
            final GeoPoint[] points = ((Route)this.navigator).getPoints();
            for (int size = this.navigator.size(), i = 0; i < size; ++i) {
                sb.append('\u0003');
                final VectorPath step = (VectorPath)this.navigator.getBufferAt(i);
                final int pointIndex = step.width;
                GeoPoint next = null;
                GeoPoint previous = null;
                if (pointIndex + 1 < points.length) {
                    next = points[step.width + 1];
                }
                if (pointIndex - 1 >= 0) {
                    previous = points[step.width - 1];
                }
                final StringBuffer sb2 = new StringBuffer();
                if (!LocationReporter.isTouchUi()) {
                    this.appendStepPrefix(sb2, i);
                    appendSeparator(sb2);
                }
                new StartupScreen(step.paint, step.name, this.getStepDescription(step, true), sb2.toString(), previous, next).appendTo(sb);
            }
            this.eventBus.pendingUrl = sb.toString();
            return true;
        }
        return false;
    }
    
    // Maps the selected list row back to a step index, or -1 when a header row is selected.
    private int computeIndex() {
        int traffic = this.getStepTotal();
        int n;
        if (!this.hasTransitFeature()) {
            n = 0;
        }
        else {
            n = 1;
        }
        traffic -= n;
        int n2;
        if (this.hasTimeLine()) {
            n2 = 1;
        }
        else {
            n2 = 0;
        }
        traffic -= n2;
        if (traffic >= 0) {
            int i = 0;
            while (i < this.navigator.size()) {
                final VectorPath step = (VectorPath)this.getDirectionsModel().getBufferAt(i);
                if (step.isStateFour() && step.version == 1 && traffic > 0) {
                    --traffic;
                    if (!step.dirty) {
                        --traffic;
                    }
                }
                if (traffic <= 0) {
                    break;
                }
                --traffic;
                ++i;
            }
            return i;
        }
        return -1;
    }
    
    private void selectStep(final int n, final boolean b, final boolean b2) {
        final Route locatable = (Route)this.navigator;
        if (n >= 0 && n < this.navigator.size() && b) {
            if (b2) {
                final int offset = this.navigator.getOffset();
                int n2 = 0;
                int advisory = 0;
                if (offset != -1) {
                    n2 = locatable.getAdvisory(offset);
                    advisory = locatable.getAdvisory(n);
                }
                if (n2 != advisory) {
                    this.eventBus.animate(locatable.getChild(), n2, advisory, Math.abs(offset - n));
                }
                else {
                    this.eventBus.centerOn(this.childAt(n), false);
                }
            }
            else {
                this.eventBus.centerOn(this.childAt(n), false);
            }
            Logger.log((short)18, "dd", String.valueOf(n));
        }
        this.navigator.setOffset(n);
        this.refreshView();
    }
    
    public final void refreshSelection() {
        final String selectedText = this.getSelectedText();
        if (!DirectionsListPanel.toggleKey.equals(selectedText)) {
            if (!DirectionsListPanel.moveBeforeAction.equals(selectedText)) {
                if (!DirectionsListPanel.moveAfterAction.equals(selectedText)) {
                    if (!DirectionsListPanel.summaryLabel.equals(selectedText)) {
                        if (!DirectionsListPanel.streetViewCommand.equals(selectedText)) {
                            if (DirectionsListPanel.reverseLabel.equals(selectedText)) {
                                logAction("r");
                                final Route route = (Route)this.navigator;
                                final Request request = new Request(route.destination, route.origin, route.options);
                                Route route2;
                                if (route instanceof DriveRoute) {
                                    route2 = new DriveRoute(request, this.metrics.units);
                                    route2.firstOption = route.firstOption;
                                    route2.secondOption = route.secondOption;
                                }
                                else if (!(route instanceof TransitRoute)) {
                                    route2 = new WalkRoute(request);
                                }
                                else {
                                    route2 = new TransitRoute(request);
                                }
                                this.eventBus.setController((ScreenController)null);
                                this.navigator = null;
                                this.eventBus.dispatch(route2, true);
                            }
                            else {
                                this.selectComputedStep(false);
                                super.refreshSelection();
                            }
                        }
                        else {
                            logEvent("va");
                            this.eventBus.showStreetView((Route)this.navigator);
                        }
                    }
                    else {
                        logAction("av");
                        this.eventBus.showMap((Route)this.navigator);
                    }
                }
                else {
                    final int computeIndex = this.computeIndex();
                    this.getRouteModel().setMode(computeIndex);
                    this.refreshPending = true;
                    final int traffic = this.getStepTotal();
                    this.refreshView();
                    this.currentGroup.selectChild(SelectionPage.getNthSelectable((WidgetContainer)this.currentGroup, traffic));
                }
            }
            else {
                final int computeIndex2 = this.computeIndex();
                this.getRouteModel().setState(computeIndex2);
                final int traffic2 = this.getStepTotal();
                this.refreshPending = true;
                this.refreshView();
                this.currentGroup.selectChild(SelectionPage.getNthSelectable((WidgetContainer)this.currentGroup, traffic2));
            }
        }
        else {
            logValues("m", "#");
            this.startNavigation();
            this.refreshView();
        }
    }
    
    private static void logValues(final String s, final String s2) {
        Logger.log((short)4, "v", Logger.format(new String[] { new StringBuffer().append("v=").append(s).toString(), new StringBuffer().append("s=").append(s2).toString() }));
    }
    
    public static void logAction(final String s) {
        Logger.log((short)4, "da", s);
    }
    
    public static void logEvent(final String s) {
        Logger.log((short)4, "al", s);
    }
    
    static {
        toggleKey = LocationReporter.get(411);
        notesPrefix = LocationReporter.get(62);
        scorePrefix = LocationReporter.get(535);
        tipPrefix = LocationReporter.get(530);
        streetPrefix = LocationReporter.get(487);
        transitPrefix = LocationReporter.get(484);
        nearPrefix = LocationReporter.get(488);
        distPrefix = LocationReporter.get(485);
        timePrefix = LocationReporter.get(486);
        cyclingPrefix = LocationReporter.get(483);
        departTimePrefix = LocationReporter.get(56);
        arriveTimePrefix = LocationReporter.get(8);
        emptyLabel = LocationReporter.get(410);
        middleSeparator = LocationReporter.get(414);
        lastBicycleSeparator = LocationReporter.get(415);
        lastSeparator = LocationReporter.get(534);
        separatorText = LocationReporter.get(412);
        bicycleFallback = LocationReporter.get(413);
        routeFallback = LocationReporter.get(532);
        trailingText = LocationReporter.get(14);
        walkFallback = LocationReporter.get(77);
        transitFallback = LocationReporter.get(580);
        driveFallback = LocationReporter.get(539);
        originLabel = LocationReporter.get(479);
        destinationLabel = LocationReporter.get(90);
        stepDistanceFormat = LocationReporter.get(279);
        departureLabel = LocationReporter.get(51);
        summaryLabel = LocationReporter.get(6);
        reverseLabel = LocationReporter.get(257);
        mapLabel = LocationReporter.get(291);
        delayLabel = LocationReporter.get(529);
        delayPattern = LocationReporter.get(293);
        extraTimeLabel = LocationReporter.get(79);
        combinedLabel = LocationReporter.get(67);
        moveBeforeAction = LocationReporter.get(459);
        moveAfterAction = LocationReporter.get(273);
        stepNumberFormat = LocationReporter.get(60);
        viaFormat = LocationReporter.get(582);
        streetViewText = LocationReporter.get(436);
        streetViewCommand = new StringBuffer().append(CharStrings.glyph('\ued3f')).append(" ").append(DirectionsListPanel.streetViewText).toString();
    }
}
