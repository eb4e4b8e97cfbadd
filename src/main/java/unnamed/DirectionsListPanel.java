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
    /** The route drawn on the map: one segment per transit leg, or the whole route. */
    private RouteData[] routeData;
    
    public DirectionsListPanel(final MainController eventBus, final Renderer commandSystem, final LocationReporter strings, final Callback ctSelection) {
        super(eventBus, commandSystem, strings, ctSelection);
        this.refreshPending = false;
        this.maxLabelWidth = 0;
    }
    
    public final void paintBackground(final PaintContext paintContext) {
        this.paintRoute(paintContext);
        final PositionSource current = this.cursor.getBuffer();
        if (current != null && this.cursor.readByte() == 1 && current.getSignal() != 0) {
            this.paintMarker(paintContext, current);
        }
    }
    
    public final void paintCurrent(final PaintContext paintContext) {
    }

    /**
     * The route's items are its steps, drawn with the route in paintBackground.
     */
    public final void paintAll(final PaintContext paintContext) {
    }

    /**
     * Draws each segment's line, and the markers of its steps where the segment shows them.
     */
    private void paintRoute(final PaintContext context) {
        if (this.routeData == null || this.cursor == null) {
            return;
        }
        final ZoomLevel zoom = this.projector.getZoom();
        for (int s = 0; s < this.routeData.length; ++s) {
            final RouteData segment = this.routeData[s];
            final GeoPoint[] points = segment != null ? segment.getWaypoints() : null;
            if (points == null) {
                continue;
            }
            final int width = segment.getSlotIndex(zoom);
            context.setColor(segment.getSize());
            ScreenPoint previous = null;
            for (int i = 0; i < points.length; ++i) {
                final ScreenPoint point = this.projector.project(points[i]);
                if (previous != null) {
                    for (int d = -width / 2; d < width - width / 2; ++d) {
                        if (Math.abs(point.x - previous.x) > Math.abs(point.y - previous.y)) {
                            context.drawLine(previous.x, previous.y + d, point.x, point.y + d);
                        }
                        else {
                            context.drawLine(previous.x + d, previous.y, point.x + d, point.y);
                        }
                    }
                }
                previous = point;
            }
            if (segment.isVisible()) {
                final GeoPoint[] steps = segment.getSteps();
                for (int i = 0; steps != null && i < steps.length; ++i) {
                    if (steps[i] != null) {
                        final ScreenPoint point = this.projector.project(steps[i]);
                        context.setColor(segment.getCostAt(i));
                        context.fillArc(point.x - width, point.y - width, width * 2, width * 2, 0, 360);
                    }
                }
            }
        }
    }

    /**
     * On touch screens the list has a row that shows the route on the map, as the '#' key does.
     */
    private boolean hasTimeLine() {
        return LocationReporter.isTouchUi();
    }

    /** The route has steps to move through with the next and previous keys. */
    private boolean hasDestinationOrder() {
        return this.cursor.size() > 0;
    }
    
    public final void onEnter() {
    }
    
    public final void onExit() {
    }
    
    public final void reselectCurrent() {
        if (this.cursor != null) {
            final int index = this.getNearestIndex(this.projector.getCenter());
            if (index >= 0) {
                this.selectStep(index, false, false);
                return;
            }
            this.cursor.writeByte((byte)0);
        }
    }
    
    public final void reloadRoute() {
        if (this.cursor instanceof TimedEntry) {
            ((Route)this.cursor).resetToStep(-1);
        }
        this.eventBus.stop((Route)this.cursor);
        this.eventBus.setController((ScreenController)null);
        this.cursor = null;
    }
    
    private static void appendSeparator(final StringBuffer sb) {
        sb.append("\n").append(DirectionsListPanel.trailingText);
    }
    
    private void appendStepPrefix(final StringBuffer sb, final int n) {
        final int n2 = n;
        final int size = this.cursor.size();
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
    
    public final boolean isDirty() {
        if (this.cursor != null && this.favoriteStore != null) {
            final Route overlay = (Route)this.cursor;
            if (!overlay.getLabel().equals(this.favoriteStore.getText()) || !this.getCurrentTitle().equals(this.titleLabel.text)) {
                this.favoriteStore.setText(overlay.getLabel());
                this.titleLabel.setText(this.getCurrentTitle());
            }
        }
        if (!this.refreshPending) {
            if (!(this.cursor instanceof Directions) || this.getBicycleModel().getLength() == this.savedValue) {
                return false;
            }
        }
        else {
            this.refreshPending = false;
        }
        return true;
    }
    
    private Widget buildStepRow(final int n, final int n2, final boolean b) {
        if (this.cursor instanceof TimedEntry) {
            final TimedEntry driveRoute = this.getRouteModel();
            final VectorPath step = (VectorPath)driveRoute.getBufferAt(n);
            final String s = this.getRouteModel().getText(n, this.metrics.units, b);
            final int n4 = this.maxLabelWidth + 1;
            final LinearLayout row = new LinearLayout(true, 4);
            final LinearLayout column = new LinearLayout(false, 4);
            final TextBlock numberText = new TextBlock(0, 2, n4, this.plainStyle, s);
            numberText.align = 2;
            row.add(numberText);
            boolean hasWaypoint = false;
            final int n5 = n2 - 16 - n4;
            if (step.isStateOne() && step.descriptor.attributes.has(17)) {
                hasWaypoint = true;
                final String s2 = new StringBuffer().append(CharStrings.fromChar('\ued3f')).append(" ").toString();
                final MessageWriter waypoint = driveRoute.getWaypoint(step.descriptor.attributes.getIntAt(17, 0));
                String string;
                if (waypoint.has(1)) {
                    string = new StringBuffer().append(s2).append(waypoint.getString(1)).toString();
                }
                else {
                    string = new StringBuffer().append(s2).append(waypoint.getString(2)).toString();
                }
                final Renderer2 renderer = ImageLoader.loadFont(StyleFactory.getPlainStyle(false), string, 1, 1);
                final TextBlock waypointText = new TextBlock(0, 1, n5, renderer, string, true);
                waypointText.color = -5636096;
                column.add(waypointText);
            }
            int n7 = 2;
            final TextBlock descriptionText = new TextBlock(0, 1, n5, this.plainStyle, this.getStepDescription(step, false));
            if (b) {
                int n6 = this.metrics.getBubbleMaxHeight() / this.plainStyle.getFontHeight();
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
            column.add(descriptionText);
            row.add(column);
            if (n7 != 2) {
                return this.wrapWithMargin(row, n2, n7);
            }
            return row;
        }
        else {
            int labelPosition = 2;
            final VectorPath step = (VectorPath)this.cursor.getBufferAt(n);
            final int n8 = n2 - 12;
            final String s3 = this.getDirectionsModel().getTurnCode(n, this.metrics.units);
            final TextBlock stepText = new TextBlock(0, 0, n8, this.plainStyle, new StringBuffer().append(s3).append(" ").append(this.getStepText(step)).toString());
            if (b) {
                int n10 = this.metrics.getBubbleMaxHeight() / this.plainStyle.getFontHeight();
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
        String s = TimeUtil.formatDate(step.getDepartureTime());
        if (StringUtil.isBlank(s) && step.hasDepartureTime()) {
            s = StringUtil.format(DirectionsListPanel.departTimePrefix, TimeUtil.formatDuration(step.getDepartureValue()));
        }
        return s;
    }
    
    private static String getSubtitle(final Step step) {
        String s = TimeUtil.formatDate(step.getArrivalTime());
        if (StringUtil.isBlank(s) && step.hasArrivalTime()) {
            s = StringUtil.format(DirectionsListPanel.arriveTimePrefix, TimeUtil.formatDuration(step.getArrivalValue()));
        }
        return s;
    }
    
    public final int offsetX(final PositionSource signal) {
        return this.widthOf(signal) / 3;
    }
    
    public final int offsetY(final PositionSource signal) {
        return -this.heightOf(signal) / 2;
    }
    
    public final int widthOf(final PositionSource point) {
        return this.metrics.getWidth(point.getSignal());
    }
    
    public final int heightOf(final PositionSource point) {
        return this.metrics.getIconHeight(point.getSignal());
    }
    
    private GeoPoint childAt(final int n) {
        return this.cursor.getBufferAt(n).getPosition();
    }
    
    public final ScrollPane createScrollPane() {
        this.cursor.getBuffer();
        return this.metrics.createScrollPane(this.buildStepRow(this.cursor.getOffset(), this.metrics.getBubbleTextWidth(), true));
    }
    
    private boolean currentStepHasStreetView() {
        return ((VectorPath)this.cursor.getBuffer()).hasStreetView();
    }
    
    public final ByteCursor getCursor() {
        return this.cursor;
    }
    
    private TimedEntry getRouteModel() {
        return (TimedEntry)this.cursor;
    }
    
    private Route getDirectionsModel() {
        return (Route)this.cursor;
    }
    
    private Directions getBicycleModel() {
        return (Directions)this.cursor;
    }
    
    private boolean isRouteModel() {
        return this.cursor instanceof TimedEntry;
    }
    
    private boolean isBicycleModel() {
        return this.cursor instanceof Directions;
    }
    
    private boolean hasTransitFeature() {
        return ((Route)this.cursor).getStep().hasTransitSteps();
    }
    
    private int getLabelPosition() {
        if (((Route)this.cursor).hasText()) {
            if (!this.currentStepHasStreetView()) {
                return 1;
            }
            return 0;
        }
        return 2;
    }
    
    private int centerX() {
        int width = 0;
        for (int i = 0; i < this.cursor.size(); ++i) {
            final String s = ((Route)this.cursor).getTurnCode(i, this.metrics.units);
            final int measure = this.plainStyle.stringWidth(s);
            if (measure > width) {
                width = measure;
            }
        }
        return width;
    }
    
    private String getCurrentTitle() {
        if (this.cursor instanceof TimedEntry) {
            final TimedEntry driveRoute = this.getRouteModel();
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
        if (!(this.cursor instanceof RouteSummary)) {
            final Directions walkRoute = this.getBicycleModel();
            return walkRoute.hasPlaceholder() ? walkRoute.getPlaceholderText() : DirectionsListPanel.walkFallback;
        }
        final RouteSummary transitRoute = (RouteSummary)this.cursor;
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
                                    sb2.append(TimeUtil.formatDuration(current.getArrivalValue()));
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
                    return new StringBuffer().append(s).append('\n').append(TimeUtil.formatDuration(step.duration)).toString();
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
            if (!this.isInDialog()) {
                return SettingsRegistry.touchSetting;
            }
            return SettingsRegistry.tapSetting;
        }
        return super.getLeftSoftKey();
    }
    
    public final Token getRightSoftKey() {
        if (this.cursor.readByte() == 3) {
            return SettingsRegistry.volumeSetting;
        }
        return null;
    }
    
    public final String getLinkUrl() {
        final String selectedText = this.currentTitle();
        final Route overlay = (Route)this.cursor;
        if (overlay != null && overlay.getLabel().equals(selectedText)) {
            return new StringBuffer().append("favorite:").append(overlay.getPlaceholderText()).toString();
        }
        return null;
    }
    
    public final String getDetailText() {
        if (LocationReporter.isTouchUi()) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        if (this.cursor.readByte() == 0) {
            sb.append(DirectionsListPanel.emptyLabel);
        }
        else {
            if (this.cursor.readByte() == 3) {
                return null;
            }
            this.appendStepPrefix(sb, this.cursor.getOffset());
        }
        appendSeparator(sb);
        return sb.toString();
    }
    
    public final boolean dispatchTapEvent() {
        if (LocationReporter.isTouchUi()) {
            this.eventBus.post(new KeyEvent(56, 56, 13, false));
            return true;
        }
        this.eventBus.post(new KeyEvent(35, 35, 13, false));
        return true;
    }
    
    public final void onModelChanged(final ByteCursor navigator) {
        if (navigator == this.cursor && this.eventBus.getCurrent() != null) {
            this.refreshView();
            return;
        }
        this.eventBus.pendingUrl = null;
        final Route route = (Route)navigator;
        if (navigator.size() == 0) {
            return;
        }
        boolean started = true;
        if (navigator instanceof Directions) {
            started = ((Directions)navigator).isStarted();
        }
        this.setCursor(navigator);
        int n;
        if (!started) {
            n = this.getNearestIndex(this.projector.getCenter());
        }
        else {
            n = 0;
        }
        final Route locatable = (Route)navigator;
        final ZoomLevel overlay = locatable.findTile(this.projector);
        final boolean b = this.projector.getZoom().level < 14;
        if (overlay.isFinerThan(this.projector.getZoom()) || b) {
            this.projector.setZoomLevel(overlay);
        }
        final int flags = locatable.flags;
        if (flags != -1) {
            this.startNavigation();
            this.selectStep(flags, started, false);
        }
        else if (n >= 0) {
            this.selectStep(n, started, true);
        }
        route.flags = -1;
    }
    
    public final void onCursorChanged(final ByteCursor model) {
        this.cursor = model;
        if (model != null) {
            this.eventBus.setController(this);
            this.refreshView();
            this.layoutSoftKeys();
            this.maxLabelWidth = this.centerX();
            RouteData[] segments;
            if (this.isRouteModel()) {
                final TimedEntry driveRoute = (TimedEntry)this.cursor;
                if (driveRoute != null) {
                    final int stepCount = driveRoute.getStepCount();
                    segments = new RouteData[Math.max(0, stepCount - 1)];
                    for (int n = 0; n < stepCount - 1; n++) {
                        segments[n] = new VectorPath(driveRoute, VectorPath.stateOf(driveRoute.getStepByIndex(n)), n, n + 1);
                        ((VectorPath)segments[n]).version = VectorPath.versionOf(driveRoute.getStepByIndex(n));
                    }
                }
                else {
                    segments = null;
                }
            }
            else if (!(this.cursor instanceof RouteSummary)) {
                final Directions walkRoute = (Directions)this.cursor;
                segments = new RouteData[1];
                segments[0] = new Step(walkRoute);
            }
            else {
                final RouteSummary transitRoute = (RouteSummary)this.cursor;
                final Step step = new Step(transitRoute);
                step.kind = 1;
                step.markerColor = -1475408113;
                segments = new RouteData[1];
                segments[0] = step;
            }
            this.routeData = segments;
            if (((Route)model).flags == -1) {
                this.resumeNavigation();
            }
        }
    }
    
    private Widget wrapWithMargin(final Widget widget, final int n, final int n2) {
        final ComponentGroup group = TileGrid.withSpacing(0);
        group.add(widget);
        TextBlock tb;
        if (n2 == 0) {
            final Renderer2 font = this.plainStyle;
            String text;
            if (LocationReporter.isTouchUi()) {
                text = LocationReporter.getLocalizedString(542);
            }
            else {
                text = LocationReporter.getLocalizedString(125);
            }
            tb = new TextBlock(0, 0, n, font, text);
        }
        else {
            tb = new TextBlock(0, 0, n, StyleFactory.getGrayStyle(false), LocationReporter.getLocalizedString(506));
        }
        group.add(tb);
        group.onSizeChanged(n, Integer.MAX_VALUE);
        return group;
    }
    
    public final void notifyResume() {
        this.maxLabelWidth = this.centerX();
        this.currentLayer = this.metrics.createLayer(false, true, LocationReporter.isRestricted());
        this.currentGroup = (ScrollStack)this.currentLayer.getContent();
        final Route route = (Route)this.cursor;
        this.titleLabel = this.createTextBlock(StyleFactory.getTitleStyle(), this.getCurrentTitle(), this.currentGroup);
        this.createPlainTextBlock(StringUtil.format(DirectionsListPanel.originLabel, DirectionsWizard.describeLocation(route.origin)), this.currentGroup);
        this.createPlainTextBlock(StringUtil.format(DirectionsListPanel.destinationLabel, DirectionsWizard.describeLocation(route.destination)), this.currentGroup);
        final ScrollStack group = this.currentGroup;
        if (!this.isRouteModel()) {
            String s = null;
            final Route model = this.getDirectionsModel();
            if (model.getStepDistance() > 0) {
                s = Distance.format(model.getStepDistance(), model.travelMode);
            }
            String s2 = null;
            if (model.hasNextStep()) {
                s2 = StringUtil.format(DirectionsListPanel.extraTimeLabel, TimeUtil.formatDuration(model.getDuration()));
            }
            if (s != null) {
                if (s2 != null) {
                    this.createPlainTextBlock(StringUtil.format(DirectionsListPanel.combinedLabel, s, s2), group);
                }
                else {
                    this.createPlainTextBlock(s, group);
                }
            }
            else if (s2 != null) {
                this.createPlainTextBlock(s2, group);
            }
            if (model.hasNextStep() && this.isBicycleModel()) {
                this.savedValue = this.getBicycleModel().getLength();
                if (this.savedValue != -1) {
                    if (this.savedValue >= 60) {
                        final int n = this.savedValue + model.getDuration();
                        this.createPlainTextBlock(StringUtil.format(DirectionsListPanel.delayLabel, TimeUtil.formatDuration(n)), group);
                    }
                }
                else {
                    this.createPlainTextBlock(StringUtil.format(DirectionsListPanel.delayLabel, StringUtil.format(DirectionsListPanel.delayPattern, "...")), group);
                }
            }
        }
        else {
            final TimedEntry driveRoute = this.getRouteModel();
            this.createPlainTextBlock(driveRoute.getDisplayText(), group);
            final MessageWriter detail = driveRoute.getStepDetail();
            if (detail != null && TimeUtil.isDayChanged(detail)) {
                this.createTextBlock(this.boldStyle, StringUtil.format(DirectionsListPanel.departureLabel, TimeUtil.formatDateString(detail)), group);
            }
        }
        if (this.hasTransitFeature()) {
            final Renderer2 renderer = ImageLoader.loadFont(StyleFactory.getPlainStyle(true), DirectionsListPanel.streetViewCommand, 1, 1);
            final String command = DirectionsListPanel.streetViewCommand;
            final TextBlock2 link = SelectionPage.createItemWithStyle(this.currentGroup, command, false, renderer, this.metrics.linkStyle);
            link.pressed = true;
            link.setColors(-5636096, -5636096);
            link.setStyle(4);
        }
        if (this.hasTimeLine()) {
            final TextBlock2 toggle = this.createLabel(DirectionsListPanel.toggleKey, this.currentGroup);
            toggle.setColors(-5636096, -5636096);
            toggle.setStyle(4);
        }
        final ScrollStack stepGroup = this.currentGroup;
        final int n2 = this.maxLabelWidth + 8;
        for (int i = 0; i < this.cursor.size(); ++i) {
            final VectorPath step = (VectorPath)this.cursor.getBufferAt(i);
            if (i != 0) {
                this.cursor.getBufferAt(i - 1);
            }
            if (step.version == 1 && this.cursor instanceof TimedEntry) {
                // The collapsed row is built first, then the step's dirty state is restored.
                final boolean wasDirty = step.dirty;
                step.markDirty();
                createPoint(this.buildStepRow(i, SelectionPage.getPanelWidth(stepGroup), false), stepGroup);
                if (!wasDirty) {
                    step.clearDirty();
                }
                if (!step.dirty) {
                    this.createLabel(DirectionsListPanel.moveAfterAction, stepGroup, n2);
                    createPoint(this.buildStepRow(i, SelectionPage.getPanelWidth(stepGroup), false), stepGroup);
                }
                else {
                    this.createLabel(DirectionsListPanel.moveBeforeAction, stepGroup, n2);
                }
            }
            else {
                createPoint(this.buildStepRow(i, SelectionPage.getPanelWidth(stepGroup), false), stepGroup);
            }
        }
        if (route.getStepTotal() > 0) {
            this.createLabel(DirectionsListPanel.summaryLabel, this.currentGroup);
        }
        this.createLabel(DirectionsListPanel.reverseLabel, this.currentGroup);
        this.favoriteStore = this.createLabel(((Route)this.cursor).getLabel(), this.currentGroup);
        this.currentGroup.scrollToLastChild();
        this.currentGroup.updateContentBounds();
    }
    
    private boolean selectComputedStep(final boolean requireImagery) {
        final int index = this.computeIndex();
        if (this.cursor != null) {
            final int size = this.cursor.size();
            if (index >= 0 && index < size && (!requireImagery || ((VectorPath)this.cursor.getBufferAt(index)).descriptor.hasImagery())) {
                logValues("m", String.valueOf(index));
                this.selectStep(index, true, false);
                this.startNavigation();
                return true;
            }
        }
        return false;
    }
    
    public final boolean acceptKey(final KeyEvent keyEvent) {
        if (keyEvent.getChar() == '#') {
            if (this.cursor.readByte() != 3) {
                logValues("l", "#");
                this.resumeNavigation();
                final int offset = this.cursor.getOffset();
                final ScrollStack group = this.currentGroup;
                final ScrollStack group2 = this.currentGroup;
                // Skip the header items and the extra rows of expanded steps.
                int n = offset + (this.hasTransitFeature() ? 1 : 0);
                n += this.hasTimeLine() ? 1 : 0;
                for (int i = 0; i <= offset; ++i) {
                    final VectorPath step = (VectorPath)this.getDirectionsModel().getBufferAt(i);
                    if (step.version == 1 && this.cursor instanceof TimedEntry && (i != offset || !step.dirty)) {
                        ++n;
                        if (!step.dirty) {
                            ++n;
                        }
                    }
                }
                group.selectChild(SelectionPage.getNthSelectable((ComponentGroup)group2, n));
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
            if (this.cursor.readByte() != 3) {
                return this.buildStreetView();
            }
            if (this.selectComputedStep(true)) {
                return this.buildStreetView();
            }
        }
        else if (!this.isInDialog() && this.getNearestIndex(this.projector.getCenter()) >= 0 && keyEvent.kind == 7) {
            return true;
        }
        if (this.cursor.readByte() != 3) {
            final int n2 = keyEvent.getChar();
            if (n2 == this.nextKey || n2 == this.prevKey) {
                int offset2 = this.cursor.getOffset();
                if (this.hasDestinationOrder()) {
                    if (n2 == this.nextKey) {
                        offset2 = Math.min(offset2 + 1, this.cursor.size() - 1);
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
            sb.append(new StringBuffer().append("").append(this.cursor.getOffset()).toString());
            final GeoPoint[] points = ((Route)this.cursor).getTiles();
            for (int size = this.cursor.size(), i = 0; i < size; ++i) {
                sb.append('\u0003');
                final VectorPath step = (VectorPath)this.cursor.getBufferAt(i);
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
                new StartupScreen(step.paint, step.name, this.getStepDescription(step, true), sb2.toString(), previous, next).appendState(sb);
            }
            this.eventBus.pendingUrl = sb.toString();
            return true;
        }
        return false;
    }
    
    // Maps the selected list row back to a step index, or -1 when a header row is selected.
    private int computeIndex() {
        int traffic = this.currentIndex();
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
            while (i < this.cursor.size()) {
                final VectorPath step = (VectorPath)this.getDirectionsModel().getBufferAt(i);
                if (step.version == 1 && this.cursor instanceof TimedEntry && traffic > 0) {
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
        final Route locatable = (Route)this.cursor;
        if (n >= 0 && n < this.cursor.size() && b) {
            if (b2) {
                final int offset = this.cursor.getOffset();
                int n2 = 0;
                int advisory = 0;
                if (offset != -1) {
                    n2 = locatable.getAdvisory(offset);
                    advisory = locatable.getAdvisory(n);
                }
                if (n2 != advisory) {
                    this.eventBus.animate(locatable.getTiles(), n2, advisory, Math.abs(offset - n));
                }
                else {
                    this.eventBus.publishPosition(this.childAt(n), false);
                }
            }
            else {
                this.eventBus.publishPosition(this.childAt(n), false);
            }
            Logger.log((short)18, "dd", String.valueOf(n));
        }
        this.cursor.setOffset(n);
        this.refreshView();
    }
    
    public final void openLink() {
        final String selectedText = this.currentTitle();
        if (!DirectionsListPanel.toggleKey.equals(selectedText)) {
            if (!DirectionsListPanel.moveBeforeAction.equals(selectedText)) {
                if (!DirectionsListPanel.moveAfterAction.equals(selectedText)) {
                    if (!DirectionsListPanel.summaryLabel.equals(selectedText)) {
                        if (!DirectionsListPanel.streetViewCommand.equals(selectedText)) {
                            if (DirectionsListPanel.reverseLabel.equals(selectedText)) {
                                logAction("r");
                                final Route route = (Route)this.cursor;
                                final DateEntryScreen request = new DateEntryScreen(route.destination, route.origin, route.originInfo);
                                Route route2;
                                if (route instanceof TimedEntry) {
                                    route2 = new TimedEntry(request, this.metrics.units);
                                    route2.timestamp = route.timestamp;
                                    route2.timestampKind = route.timestampKind;
                                }
                                else if (!(route instanceof RouteSummary)) {
                                    route2 = new Directions(request);
                                }
                                else {
                                    route2 = new RouteSummary(request);
                                }
                                this.eventBus.setController((ScreenController)null);
                                this.cursor = null;
                                this.eventBus.dispatch(route2, true);
                            }
                            else {
                                this.selectComputedStep(false);
                                super.openLink();
                            }
                        }
                        else {
                            logEvent("va");
                            this.eventBus.showStreetView((Route)this.cursor);
                        }
                    }
                    else {
                        logAction("av");
                        this.eventBus.showMap((Route)this.cursor);
                    }
                }
                else {
                    final int computeIndex = this.computeIndex();
                    this.getRouteModel().setMode(computeIndex);
                    this.refreshPending = true;
                    final int traffic = this.currentIndex();
                    this.refreshView();
                    this.currentGroup.selectChild(SelectionPage.getNthSelectable((ComponentGroup)this.currentGroup, traffic));
                }
            }
            else {
                final int computeIndex2 = this.computeIndex();
                this.getRouteModel().setState(computeIndex2);
                final int traffic2 = this.currentIndex();
                this.refreshPending = true;
                this.refreshView();
                this.currentGroup.selectChild(SelectionPage.getNthSelectable((ComponentGroup)this.currentGroup, traffic2));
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
        toggleKey = LocationReporter.getLocalizedString(411);
        notesPrefix = LocationReporter.getLocalizedString(62);
        scorePrefix = LocationReporter.getLocalizedString(535);
        tipPrefix = LocationReporter.getLocalizedString(530);
        streetPrefix = LocationReporter.getLocalizedString(487);
        transitPrefix = LocationReporter.getLocalizedString(484);
        nearPrefix = LocationReporter.getLocalizedString(488);
        distPrefix = LocationReporter.getLocalizedString(485);
        timePrefix = LocationReporter.getLocalizedString(486);
        cyclingPrefix = LocationReporter.getLocalizedString(483);
        departTimePrefix = LocationReporter.getLocalizedString(56);
        arriveTimePrefix = LocationReporter.getLocalizedString(8);
        emptyLabel = LocationReporter.getLocalizedString(410);
        middleSeparator = LocationReporter.getLocalizedString(414);
        lastBicycleSeparator = LocationReporter.getLocalizedString(415);
        lastSeparator = LocationReporter.getLocalizedString(534);
        separatorText = LocationReporter.getLocalizedString(412);
        bicycleFallback = LocationReporter.getLocalizedString(413);
        routeFallback = LocationReporter.getLocalizedString(532);
        trailingText = LocationReporter.getLocalizedString(14);
        walkFallback = LocationReporter.getLocalizedString(77);
        transitFallback = LocationReporter.getLocalizedString(580);
        driveFallback = LocationReporter.getLocalizedString(539);
        originLabel = LocationReporter.getLocalizedString(479);
        destinationLabel = LocationReporter.getLocalizedString(90);
        stepDistanceFormat = LocationReporter.getLocalizedString(279);
        departureLabel = LocationReporter.getLocalizedString(51);
        summaryLabel = LocationReporter.getLocalizedString(6);
        reverseLabel = LocationReporter.getLocalizedString(257);
        mapLabel = LocationReporter.getLocalizedString(291);
        delayLabel = LocationReporter.getLocalizedString(529);
        delayPattern = LocationReporter.getLocalizedString(293);
        extraTimeLabel = LocationReporter.getLocalizedString(79);
        combinedLabel = LocationReporter.getLocalizedString(67);
        moveBeforeAction = LocationReporter.getLocalizedString(459);
        moveAfterAction = LocationReporter.getLocalizedString(273);
        stepNumberFormat = LocationReporter.getLocalizedString(60);
        viaFormat = LocationReporter.getLocalizedString(582);
        streetViewText = LocationReporter.getLocalizedString(436);
        streetViewCommand = new StringBuffer().append(CharStrings.fromChar('\ued3f')).append(" ").append(DirectionsListPanel.streetViewText).toString();
    }
}
