package unnamed;

import com.google.googlenav.GoogleNav;

import java.util.Vector;

/**
 * Central navigation controller that manages UI modes, screen transitions, and user interactions.
 * Drives multiple sub-screens such as search, directions, and callbacks.
 */
public final class MapController {

    // Core dependencies
    private final DurationPalette sessionInfo;
    private final MainController eventBus;
    private final LocationReporter configProvider;
    private final LocationHistoryView mapHost;
    private final DirectionsListPanel layerRegistry;
    private final LocationReporter resources;
    private final CommandTable taskQueue;
    private final Renderer threadPool;
    private final GoogleNav app;
    private final AuthManager netMonitor;
    private final String baseUrl;
    private final boolean offline;

    // Active UI screens
    private PlaceListScreen dialogView;
    private SelectionPage listView;
    private GameScreen directionsView;
    private LocationEditScreen searchBar;
    private WhatsNewScreen streetView;
    private DialogScreen helpView;
    private Screen pushedView;
    private MemoryQuery placeView;
    private DirectionsWizard layersView;
    private DirectionsView routeView;
    private StatusPanel trafficView;
    private DirectionsFormScreen transitView;
    private PageBrowserScreen searchResults;
    private ProgressView progressView;
    private UrlScreen nearbyView;
    private PlaceNavigator shareView;
    private PlaybackInputPane reportView;
    private ReviewFlowScreen cameraView;
    private SettingsPanel browseView;
    private GameStateScreen locationView;
    private ConfigForm popupView;
    private LinkListScreen overlayView;
    private DirectoryScreen infoView;
    private SummaryScreen tileView;
    public SetupScreen navigationView;

    // Public accessible & state-bound view references
    public HelpScreen routeSaveView;
    public Screen secondaryView;
    public Screen currentView;


      // Handle user key events by delegating to the active screen.
    public final int tileX(KeyEvent event) {
        return currentView.handleKey(event);
    }

      // Pass a key event to the active screen's second key handler.
    public final int tileY(KeyEvent event) {
        return currentView.keyPriority(event);
    }

      // Pass render info to the active screen.
    public final int zoomLevel(RenderInfo info) {
        return currentView.handleAction(info);
    }

      // Start the directions view at the given point.
    public final void sendGeoRequest(GeoPoint point) {
        getDirectionsView().startWith(point);
    }

      // Register a callback on the list view.
    public final void attachCallback(Callback callback) {
        getListView().setListener(callback);
    }

      // Pass a directions request to the layers view.
    private void queueAction(DateEntryScreen request) {
        getLayersView().loadFromContext(request);
    }

      // Pass a route to the layers view.
    public final void addMarker(Route route) {
        getLayersView().applyRequest(route);
    }

      // Pass a route response to the layers view.
    public final void removeMarker(Route route) {
        getLayersView().onResponse(route);
    }

      // Hand a route to the tile view.
    public final void addOverlay(Route route) {
        getTileView().startModel(route);
    }

      // Bind a route to the tile view.
    public final void removeOverlay(Route route) {
        getTileView().bindModel(route);
    }

      // Set the route on the route view and activate it when needed.
    public final void selectItem(Route route) {
        getRouteView().setRoute(route);
        if(!route.isBusy() || route.dirty || route.zoomLevel == 3) {
            getRouteView().activate();
        }
    }

      // Pick the first active screen, in priority order, as the current view.
    public final void updateActiveView() {
        Screen candidate;

        if(browseView != null && browseView.active) {
            candidate = browseView;
        } else if(searchResults != null && searchResults.active) {
            candidate = searchResults;
        } else if(routeSaveView != null && routeSaveView.active) {
            candidate = routeSaveView;
        } else if(trafficView != null && trafficView.active) {
            candidate = trafficView;
        } else if(placeView != null && placeView.active) {
            candidate = placeView;
        } else if(locationView != null && locationView.active) {
            candidate = locationView;
        } else if(layersView != null && layersView.active) {
            candidate = layersView;
        } else if(transitView != null && transitView.active) {
            candidate = transitView;
        } else if(nearbyView != null && nearbyView.active) {
            candidate = nearbyView;
        } else if(routeView != null && routeView.active) {
            candidate = routeView;
        } else if(dialogView != null && dialogView.active) {
            candidate = dialogView;
        } else if(popupView != null && popupView.active) {
            candidate = popupView;
        } else if(overlayView != null && overlayView.active) {
            candidate = overlayView;
        } else if(infoView != null && infoView.active) {
            candidate = infoView;
        } else if(tileView != null && tileView.active) {
            candidate = tileView;
        } else if(listView != null && listView.active) {
            candidate = listView;
        } else if(reportView != null && reportView.active) {
            candidate = reportView;
        } else if(shareView != null && shareView.active) {
            candidate = shareView;
        } else if(progressView != null && progressView.active) {
            candidate = progressView;
        } else if(cameraView != null && cameraView.active) {
            candidate = cameraView;
        } else if(navigationView != null && navigationView.active) {
            candidate = navigationView;
        } else if(directionsView != null && directionsView.active) {
            candidate = directionsView;
        } else if(searchBar != null && searchBar.active) {
            candidate = searchBar;
        } else if(streetView != null && streetView.active) {
            candidate = streetView;
        } else if(helpView != null && helpView.active) {
            candidate = helpView;
        } else {
            candidate = null;
        }

        currentView = candidate;
    }

      // Whether the directions, layers (state 1 or 2) or location view is in use.
    public final boolean isNavigating() {
        return
            (directionsView != null && directionsView.active && !directionsView.isTitled()) ||
            (layersView != null && layersView.active && (layersView.state == 1 || layersView.state == 2)) ||
            (locationView != null && locationView.active);
    }

      // Checks if the route save view is the active view.
    public final boolean isRouteActive() {
        return currentView != null && routeSaveView != null && currentView == routeSaveView;
    }

      // Checks if the popup view is the active view.
    public final boolean isSearchActive() {
        return currentView != null && currentView == popupView;
    }

      // Whether the active view is titled.
    public final boolean isInteractive() {
        return currentView != null && currentView.isTitled();
    }

      // True when there is no active view or the active view has a menu.
    public final boolean isIdle() {
        return currentView == null || currentView.hasMenu();
    }

      // False only while the route save view is active with its terms accepted.
    public final boolean canZoom() {
        return !(isRouteActive() && ((HelpScreen)currentView).termsAccepted);
    }

      // Is a valid view available?
    public final boolean hasActiveView() {
        return currentView != null;
    }

      // Whether the active view is scrollable and the key is one it takes.
    public final boolean acceptsKey(KeyEvent event) {
        return currentView != null && currentView.isScrollable() &&
               (event.kind == 6 || event.code == 42 ||
                event.action == 7 || event.action == 8);
    }

      // Paint the active view.
    public final void forwardInput(PaintContext context) {
        if(currentView != null) {
            currentView.paint(context);
        }
    }

      // Save the route of the route view, if there is one.
    public final void pauseGesture() {
        if(routeView != null) {
            routeView.saveRoute();
        }
    }

      // Release the directions view's soft keys while navigating.
    public final void cancelPending() {
        if(directionsView != null && isNavigating()) {
            directionsView.releaseSoftKeys();
        }
    }

      // Save active screen into pushedView and tell it that the program pauses.
    public final void pushActive() {
        pushedView = currentView;
        if(pushedView != null) {
            pushedView.onAppPaused();
        }
    }

      // Revert from pushedView and tell it that the program resumes.
    public final void popActive() {
        if(pushedView != null) {
            try {
                pushedView.onAppResumed();
            } finally {
                pushedView = null;
            }
        }
    }

      // Close the active screen and return a code describing the outcome.
    public final int advance() {
        if(browseView != null && browseView.active) {
            browseView.deactivate();
            return 0;
        } else if(routeSaveView != null && routeSaveView.active) {
            Boolean stepStatus = routeSaveView.takePendingResult();
            int resultCode = 0;
            if(stepStatus == null) {
                if(trafficView == null) {
                    trafficView = new StatusPanel(this, app.getPlatformId(), LocationReporter.getInstance().getVersion(), threadPool);
                }
                trafficView.activate();
            } else {
                resultCode = stepStatus ? 2 : 3;
            }
            routeSaveView.deactivate();
            return resultCode;
        } else if(trafficView != null && trafficView.active) {
            trafficView.deactivate();
            return 0;
        } else if(placeView != null && placeView.active) {
            if(!placeView.isWaiting()) {
                eventBus.openPage(placeView.getLastValue(), 2, 0, placeView.getDefaultLevel(), null, placeView.mode, null);
                placeView.deactivate();
                return 1;
            } else {
                sendSearchPing();
                placeView.deactivate();
                return 0;
            }
        } else if(layersView != null && layersView.active) {
            eventBus.dispatch(layersView.buildRequest(), true);
            layersView.deactivate();
            return 1;
        } else if(transitView != null && transitView.active) {
            transitView.saveRoute();
            transitView.deactivate();
            return 0;
        } else if(nearbyView != null && nearbyView.active) {
            nearbyView.deactivate();
            return 0;
        } else {
            if(routeView != null && routeView.active) {
                routeView.deactivate();
                int mode = routeView.mode;
                if(mode == 5) {
                    return 12;
                }
                if(!routeView.isEditing()) {
                    if(mode == 0) {
                        getLayersView().loadRequestWithMode(routeView.route.makeQuery(), 2);
                    }
                } else {
                    Route models = routeView.route;
                    eventBus.dispatch(models, true);
                }
            }
            if(tileView != null && tileView.active) {
                tileView.deactivate();
                int mode = tileView.state;
                if(mode == 1) {
                    return 13;
                }
                if(mode == 2) {
                    return 14;
                }
                if(mode == 3) {
                    eventBus.dispatch(tileView.model, true);
                } else if(mode == 4) {
                    eventBus.dispatch(tileView.model, false);
                }
            }
            if(popupView != null && popupView.active) {
                popupView.deactivate();
                if(!popupView.skipHeader) {
                    eventBus.openPage(popupView.getTitle(), popupView.stage, 1, -1, popupView.page.resolver, "o", null);
                    return 0;
                } else {
                    return 6;
                }
            } else if(overlayView != null && overlayView.active) {
                overlayView.deactivate();
                return 0;
            } else if(infoView != null && infoView.active) {
                infoView.deactivate();
                return 0;
            } else if(tileView != null && tileView.active) {
                tileView.deactivate();
            } else if(dialogView != null && dialogView.active) {
                dialogView.deactivate();
                resources.setUrl(dialogView.message, 2);
                return dialogView.isFinishedAdd() ? 18 : 5;
            } else if(listView != null && listView.active) {
                listView.deactivate();
            } else if(reportView != null && reportView.active) {
                reportView.deactivate();
            } else if(shareView != null && shareView.active) {
                shareView.deactivate();
            } else if(progressView != null && progressView.active) {
                progressView.deactivate();
                progressView = null;
            } else if(locationView != null && locationView.active) {
                locationView.deactivate();
                return 0;
            } else if(cameraView != null && cameraView.active) {
                cameraView.deactivate();
                return 0;
            } else if(navigationView != null && navigationView.active) {
                navigationView.deactivate();
                switch(navigationView.mode) {
                case 1: return 7;
                case 2: return 8;
                case 3: return 9;
                case 4: setLabel("c"); return 0;
                case 5: return 11;
                case 6: return 15;
                }
            } else {
                if (directionsView != null && directionsView.active) {
                    directionsView.deactivate();
                }
                if (searchBar != null && searchBar.active) {
                    searchBar.deactivate();
                }
                if (streetView != null && streetView.active) {
                    streetView.deactivate();
                    return 0;
                }
            }
            return 0;
        }
    }

      // Handle a command token; returns whether it was handled.
    public final boolean handleCommand(Token token, MessageWriter message) {
        if(!token.equals(DurationPalette.restType)) {
            if(!token.equals(DurationPalette.dottedType)) {
                if(!token.equals(DurationPalette.dynamicType)) {
                    if(!token.equals(DurationPalette.accentType)) {
                        if(token.equals(DurationPalette.halfType) || token.equals(DurationPalette.quarterType)) {
                            if(!AuthManager.isBusy()) {
                                if(!ScreenController.termsAccepted()) {
                                    if(transitView == null) {
                                        transitView = new DirectionsFormScreen(this, netMonitor, taskQueue, LocationReporter.getInstance().getSecondary());
                                    }
                                    transitView.activate();
                                } else {
                                    mapHost.requestData();
                                    mapHost.resumeNavigation();
                                }
                            }
                            return true;
                        } else {
                            if(token.equals(DurationPalette.ornamentType)) {
                                int length = ((Object[]) null).length;
                            }
                            return false;
                        }
                    }
                    getDialogView().showEditPrompt();
                } else {
                    getRouteSaveView().activate();
                }
            } else {
                getLayersView().loadFromMessage(message);
            }
        } else {
            setLabel("m");
        }
        return true;
    }

    // Handle a URL-style command; returns whether it was recognized.
    public final boolean handleUrl(String url, String value) {
        boolean legacyStart = url.startsWith("dirfrom:");
        boolean legacyEnd = url.startsWith("dirto:");
        DateEntryScreen request = null;

        if(legacyStart || legacyEnd) {
            String form = url.substring(url.indexOf(':') + 1);
            Waypoint start;
            if(form.indexOf('\u0003') != -1) {
                String[] parts = StringUtil.split(form, '\u0003');
                String link = parts.length > 2 ? parts[2] : null;
                boolean usePlace = parts.length > 3 && "1".equals(parts[3]);
                String extraInfo = parts.length > 4 && !StringUtil.isBlank(parts[4]) ? parts[4] : null;
                start = usePlace ? Waypoint.fromPlace(new Codec(GeoPoint.parse(parts[0]), link, (byte) 0))
                                     : Waypoint.ofQueryWithPlace(parts[1], GeoPoint.parse(parts[0]), null, link, extraInfo);
            } else {
                start = Waypoint.ofNamedLocation(form, null);
            }

            if(!legacyEnd) {
                request = new DateEntryScreen(start, null);
            } else {
                request = new DateEntryScreen(null, start);
            }
        }

        if(request == null) {
            if(!url.startsWith("nearby:")) {
                if(!url.startsWith("sendsms:")) {
                    if(!url.startsWith("search:")) {
                        if(url.startsWith("kmlload:")) {
                            openPage(value, 2, 3);
                            return true;
                        } else if(!url.startsWith("modifysearch:")) {
                            if(!url.startsWith("gmm:")) {
                                if(!url.startsWith("streetview_latlon:")) {
                                    if(!url.startsWith("streetview_panoid:")) {
                                        if(url.startsWith("streetview_directionstep:")) {
                                            String[] props = StringUtil.split(value, '\u0003');
                                            int count = props.length - 1;
                                            if(count >= 1) {
                                                int index = Integer.parseInt(props[0]);
                                                StartupScreen[] steps = new StartupScreen[count];
                                                for(int i = 0; i < count; ++i) {
                                                    String extra = props[i + 1];
                                                    if(!StringUtil.isBlank(extra)) {
                                                        steps[i] = StartupScreen.parse(extra);
                                                    }
                                                }
                                                getDirectionsView().startTimed(index, steps);
                                                return true;
                                            }
                                        }
                                    } else {
                                        String[] splitVal = StringUtil.split(value, '\u0003');
                                        if(splitVal.length >= 2) {
                                            String kind = splitVal[0];
                                            GeoPoint point = GeoPoint.parse(splitVal[1]);
                                            getDirectionsView().startNamed(kind, point);
                                            return true;
                                        }
                                    }
                                } else {
                                    sendGeoRequest(GeoPoint.parse(value));
                                    return true;
                                }
                            } else {
                                setNavigationText(url);
                                return true;
                            }
                        } else {
                            setMode((byte) Integer.parseInt(value));
                            return true;
                        }
                    } else {
                        openPage(value, 2, 0);
                        return true;
                    }
                } else {
                    getUrlScreen().parseSource(value);
                    getUrlScreen().activate();
                    return true;
                }
            } else {
                setLabel("o");
                return true;
            }
        } else {
            getLayersView().loadFromContext(request);
            return true;
        }
        return false;
    }

    // Build a directions request from two endpoints.
    public final void sendRoute(ChildList path, ChildList origin, StartupScreen format, MessageWriter payload) {
        int from = path.kind;
        int to = origin.kind;
        DateEntryScreen command = new DateEntryScreen();
        if(from == 4) {
            if(to != 4) {
                command.activeLayer = format.waypointOf(origin);
            }
        } else {
            command.baseLayer = format.waypointOf(path);
        }
        command.renderer = payload;
        queueAction(command);
    }

    // Show items in the camera view.
    public final void showList(Vector items, Callback callback) {
        if(cameraView == null) {
            cameraView = new ReviewFlowScreen(this, taskQueue);
        }
        cameraView.setItems(items, callback);
    }

    // Hand a callback to the report view.
    public final void showPanel(Callback callback) {
        if(reportView == null) {
            reportView = new PlaybackInputPane(this, taskQueue);
        }
        reportView.setSink(callback);
    }

    // Show a route in the overlay view.
    public final void showInfo(Route route) {
        if(overlayView == null) {
            overlayView = new LinkListScreen(this, eventBus);
        }
        overlayView.setItems(route);
    }

    // Pass an event to a newly created progress view; ignored while one exists.
    public final void handleEvent(ScreenController event) {
        if(progressView == null) {
            if(progressView == null) {
                progressView = new ProgressView(this, taskQueue);
            }
            progressView.handleEvent(event);
        }
    }

    // Initialize the browse view.
    public final void startSearch(String query, String place, String category, String extra, Callback callback) {
        if(browseView == null) {
            browseView = new SettingsPanel(this, taskQueue);
        }
        browseView.initialize(query, place, category, extra, callback);
    }

    // Activate the navigation view.
    public final void startTracking() {
        if(navigationView == null) {
            navigationView = new SetupScreen(this, threadPool);
        }
        navigationView.activate();
    }

    // Lazily created info view.
    public final DirectoryScreen getInfoView() {
        if(infoView == null) {
            infoView = new DirectoryScreen(this, eventBus);
        }
        return infoView;
    }

    // Lazily created list view.
    public final SelectionPage getListView() {
        if(listView == null) {
            listView = new SelectionPage(this, taskQueue);
        }
        return listView;
    }

    // Lazily created tile view.
    public final SummaryScreen getTileView() {
        if(tileView == null) {
            tileView = new SummaryScreen(this, taskQueue);
        }
        return tileView;
    }

    // Lazily created route view.
    public final DirectionsView getRouteView() {
        if(routeView == null) {
            routeView = new DirectionsView(this, layerRegistry, resources, eventBus);
        }
        return routeView;
    }

    // Lazily created search results view.
    private PageBrowserScreen getSearchResults() {
        if(searchResults == null) {
            searchResults = new PageBrowserScreen(this, taskQueue, eventBus);
        }
        return searchResults;
    }

    // Lazily created place view.
    public final MemoryQuery getPlaceView() {
        if(placeView == null) {
            placeView = new MemoryQuery(this, taskQueue, sessionInfo);
        }
        return placeView;
    }

    // Lazily created route save view.
    private HelpScreen getRouteSaveView() {
        if(routeSaveView == null) {
            routeSaveView = new HelpScreen(this, baseUrl, configProvider);
        }
        return routeSaveView;
    }

    // Lazily created URL view.
    private UrlScreen getUrlScreen() {
        if(nearbyView == null) {
            nearbyView = new UrlScreen(this, taskQueue, LocationReporter.getInstance().getSecondary());
        }
        return nearbyView;
    }

    // Activate the search bar.
    public final void refreshSearchBar() {
        if(searchBar == null) {
            searchBar = new LocationEditScreen(this, resources, LocationReporter.getInstance().getSecondary());
        }
        searchBar.activate();
    }

    // Activate the help view.
    public final void showHelp() {
        if(helpView == null) {
            helpView = new DialogScreen(this);
        }
        helpView.activate();
    }

    // Lazily created dialog view.
    public final PlaceListScreen getDialogView() {
        if(dialogView == null) {
            dialogView = new PlaceListScreen(this);
        }
        return dialogView;
    }

    // Activate the what's-new view when it should be shown.
    public final void refreshStreetView() {
        if(WhatsNewScreen.shouldShowWhatsNew()) {
            if(streetView == null) {
                streetView = new WhatsNewScreen(this);
            }
            streetView.activate();
        }
    }

    // Show the first screen: what's-new when offline, otherwise the terms screen.
    public final void start() {
        if(offline) {
            refreshStreetView();
        } else {
            Logger.log((short) 10, "i");
            getRouteSaveView().acceptTerms();
            getRouteSaveView().activate();
        }
    }

    // Hand a link to the device; the application decides whether to wait before opening it.
    public final void openUrl(String url) {
        app.startUrl(url);
    }

    // Lazily created directions view.
    private GameScreen getDirectionsView() {
        if(directionsView == null) {
            directionsView = new GameScreen(this, taskQueue, threadPool, resources, eventBus);
        }
        return directionsView;
    }

    // Lazily created layers view.
    /** The place picker embedded in the screens that ask for a place. */
    public final PickerScreen getMode() {
        return PickerScreen.getInstance();
    }

    /** Drops the answer of the route under way. */
    public final void dropPendingRoute() {
        eventBus.dispatch((Object) null);
    }

    public final DirectionsWizard getLayersView() {
        if(layersView == null) {
            layersView = new DirectionsWizard(this, threadPool, configProvider, taskQueue, resources, sessionInfo,
                DirectionsWizard.availableModeFlags());
        }
        return layersView;
    }

    // Open a tile source in the route view or the layers view, depending on its type.
    public final void openSource(TileSource source) {
        if(!(source instanceof TimedEntry)) {
            if(!(source instanceof RouteSummary)) {
                getLayersView().loadRequestWithMode(((Directions)source).makeQuery(), 1);
            } else {
                getLayersView().loadRequestWithMode(((RouteSummary)source).makeQuery(), 4);
            }
        } else {
            getRouteView().activate();
        }
    }

    // Hand a callback to the share view.
    public final void showShare(Callback callback) {
        if(shareView == null) {
            shareView = new PlaceNavigator(this);
        }
        shareView.setListener(callback);
    }

    // Reload the content of the active view.
    public final void resumeActive() {
        if(currentView != null) {
            currentView.reloadContent();
        }
    }

    // Deactivate the active view, logging the search first if the place view is active.
    public final void commitActive() {
        if(currentView != null) {
            if(placeView != null && placeView.active) {
                sendSearchPing();
            }
            currentView.deactivate();
        }
    }

    // Show the saved route, if one is found; a drive route is also asked for again, for its
    // traffic.
    public final void openSelected() {
        Route route = DirectionsView.loadRoute(CharStrings.getInstance().units);
        if(route != null) {
            selectItem(route);
            if(route instanceof Directions) {
                eventBus.dispatch(route, true);
            }
        }
    }

    // On '*', show the edit prompt unless the dialog view is already active.
    public final void handleWildcard(KeyEvent event) {
        if(event.getChar() == '*' && !getDialogView().active) {
            getDialogView().showEditPrompt();
        }
    }

    // Log the place view's search parameters.
    private void sendSearchPing() {
        if(placeView != null) {
            Logger.log((short) 2, "",
                Logger.format(new String[] {
                    "q=",
                    "t=",
                    "s=" + placeView.mode,
                    "c=c"
                }));
        }
    }

    // Show the add prompt of the dialog view.
    public final void refreshDialog() {
        getDialogView().showAddPrompt();
    }

    public final Vector getHistory() {
        return sessionInfo.getExtraTypes();
    }

    public final byte getNavMode() {
        return popupView.mode;
    }

    public final boolean isBoundToRoute() {
        return secondaryView instanceof DirectionsView;
    }

    public final void openWithAnnotation(String url, int index, int count, LocationHandler annotation) {
        eventBus.openPage(url, index, count, -1, null, "o", annotation);
    }

    private void openPage(String url, int index, int count) {
        eventBus.openPage(url, index, count, -1, null, "o", null);
    }

    // Set the popup view's mode and activate it.
    public final void setMode(byte mode) {
        popupView.mode = mode;
        popupView.activate();
    }

    // Activate the search results view and open the given URL in it.
    public final void setNavigationText(String text) {
        getSearchResults().activate();
        getSearchResults().openUrl(text);
    }

    // Set the place view's mode and activate it.
    public final void setLabel(String label) {
        getPlaceView().mode = label;
        getPlaceView().activate();
    }

    // Activate the route save view and show the given page.
    public final void setRouteQuery(String query) {
        getRouteSaveView().activate();
        getRouteSaveView().showPage(query, true);
    }

    // Create a new popup view.
    public final void setSession(CharStrings session) {
        popupView = new ConfigForm(this, session);
    }

    // Create and start a new location view.
    public final void startLocation(
        Callback runtimeTarget,
        Callback modeCallback,
        String scope)
    {
        locationView = new GameStateScreen(
            this,
            taskQueue,
            resources,
            threadPool,
            configProvider,
            sessionInfo);

        locationView.start(
            GameStateScreen.getMaxLength(),
            modeCallback,
            scope,
            runtimeTarget);
    }

    // Send a directions request between two waypoints.
    public final void startRoute(Waypoint src, Waypoint dst, MessageWriter payload) {
        queueAction(new DateEntryScreen(src, dst, payload));
    }

    public MapController(
        CommandTable taskQueue,
        DurationPalette sessionInfo,
        AuthManager netMonitor,
        Renderer threadPool,
        LocationReporter resources,
        LocationReporter configProvider,
        GoogleNav app,
        String baseUrl,
        DirectionsListPanel layerRegistry,
        boolean offline,
        LocationHistoryView mapHost,
        MainController eventBus)
    {
        this.sessionInfo     = sessionInfo;
        this.mapHost         = mapHost;
        this.eventBus        = eventBus;
        this.configProvider  = configProvider;
        this.layerRegistry   = layerRegistry;
        this.resources       = resources;
        this.taskQueue       = taskQueue;
        this.threadPool      = threadPool;
        this.app             = app;
        this.netMonitor      = netMonitor;
        this.baseUrl         = baseUrl;
        this.offline         = offline;
        if (mapHost != null) {
            mapHost.navigator2 = this;
        }
    }
}
