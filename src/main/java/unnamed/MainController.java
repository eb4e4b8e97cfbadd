package unnamed;

import com.google.googlenav.GoogleNav;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The top controller, which the screens and map layers also know as their event bus. GoogleNav
 * builds it once the dispatcher, the map view, the reporters and the canvas exist. It builds the
 * map layers with their search coordinator, the zoom control, the main menu, the position marker
 * and the screen manager (MapController), and then:
 * <ul>
 * <li>takes the canvas's paint, keys and pointer events: an active screen gets them through
 * MapController, otherwise the map and its layers do;</li>
 * <li>runs the serial event queue (a ScreenController in its queue role) that timer ticks,
 * location fixes and data requests go through;</li>
 * <li>sends search and route requests through the Dispatcher and hands their replies to the layers
 * and screens;</li>
 * <li>pans the map, shows messages and dialogs, and hands tel: and http links to the device.</li>
 * </ul>
 */
public final class MainController implements PageEventListener, CommandListener {

    /**
     * Which branch of ScreenController.handleTouch took the last key, from 100 on entry to 107 on
     * fallthrough.
     */
    public static int mode;

    /** Period of the timer that feeds the event queue, in ms. */
    private static final int TICK_MS = 100;

    /** Map positions closer than this many pixels count as reached by a pan. */
    private static final int PAN_SNAP = 2;

    /** Token handed to a dialog's handler when the dialog was dismissed without a button. */
    private static final Token DISMISS = Token.create("", Token.TYPE_2, 0);

    /**
     * Link a layer or screen chose, taken on the next tick: MapController and the active layer
     * decode the internal schemes, and tel: or http links go to the device.
     */
    public String pendingUrl;

    /** Set by the startup options: the layers draw their items without the item texts. */
    public final boolean simpleMarkers;

    /** Times of the latest and the one before the latest location fix, in ms. */
    public long lastFixTime;
    public long previousFixTime;

    /** The canvas, which also runs tasks on the UI thread. */
    public final CommandTable eventQueue;

    private final AppHost host;
    private final LocationReporter reporter;
    private final LocationReporter resources;
    private final Renderer map;
    private final ScreenController events;
    private final ScreenController friendsService;
    private final LocationReporter friends;
    private final PositionMarker marker;
    private final TileRenderer zoom;
    private final DurationPalette menu;
    private final StartupScreen layers;
    private final StartupScreen search;
    private final StartupScreen upgrade;
    private final AuthManager auth;
    private final MapController screens;

    /** The layer that owns the map's selection, or null. */
    private ScreenController current;

    /** Points the map still pans through, the last one being the target; null when still. */
    private GeoPoint[] panPath;
    private int panIndex;
    /** The offset of the last drag event on the map, 0 between drags. */
    private int dragX;
    private int dragY;

    private PendingRequest pendingRoute;
    private PendingRequest pendingSearch;

    private Timer timer;
    private boolean started;
    private boolean paused;
    private boolean keyPending;
    private int awakeTicks;

    private ActionHandler dialogHandler;
    private Token[] dialogButtons;
    private Command[] dialogCommands;

    /**
     * The most trips one directions reply holds (a transit request asks for three); the tile cache
     * keeps room for one more.
     */
    public static int getMaxRouteSize() {
        return 3;
    }

    /**
     * map is the map view; GoogleNav hands it this controller afterwards (Renderer.setController),
     * which it then tells when tiles arrive.
     */
    public MainController(AppHost host, Renderer map, LocationReporter reporter,
            CommandTable table, String tags, LocationReporter resources, ControllerOptions options) {
        GoogleNav app = (GoogleNav) host;
        this.host = host;
        this.map = map;
        this.reporter = reporter;
        this.resources = resources;
        this.eventQueue = table;
        this.simpleMarkers = options.simpleMarkers;

        zoom = new TileRenderer(map);
        events = new ScreenController(this, table);
        friends = new LocationReporter(this, table, reporter);
        marker = new PositionMarker(reporter, this, map, resources);
        menu = new DurationPalette(this, table, options.fullMenu, reporter);
        layers = new StartupScreen(this, menu, map, resources, new Callback(map), friends,
                new Callback(this), table, marker);
        search = new StartupScreen(reporter, map, layers.searchView, this);
        upgrade = new StartupScreen(app, this);
        auth = new AuthManager();
        auth.events = events;
        screens = new MapController(table, menu, auth, map, resources, reporter, app, tags,
                layers.directionsView, options.offline, layers.historyView, this);
        friendsService = new ScreenController(table, screens);
    }

    /**
     * Hooks the controller to the location reporter and the sign-in state, brings back the saved
     * search and route.
     */
    public void init() {
        reporter.addListener(this);
        friendsService.addListener(friends);
        AuthManager.addListener(friendsService);
        layers.restoreSearchState();
        screens.openSelected();
    }

    /**
     * Builds the main menu, shows the first screen, starts the timer and asks the server whether
     * this version is current. The question goes last: GoogleNav shows the canvas right after
     * this, which would hide a notice that came before.
     */
    public void start() {
        menu.refreshLayout();
        if (LocationReporter.useNativeMenus) {
            // With the phone's own menus the items are the canvas's commands.
            menu.selectType(SettingsRegistry.localeSetting);
        }
        screens.start();
        started = true;
        startTicks();
        notifyChanged();
        Dispatcher.getInstance().submit(upgrade);
    }

    /**
     * The map is ready once started and no screen covers it.
     */
    public boolean isReady() {
        return started && !screens.hasActiveView();
    }

    /**
     * Whether the map is what the user sees: started, not paused and no screen over it.
     */
    public boolean isActive() {
        return started && !paused && !screens.hasActiveView();
    }

    /**
     * The intro is the what's-new page, shown when it has news.
     */
    public void showIntro() {
        screens.refreshStreetView();
        notifyChanged();
    }

    public void pause() {
        paused = true;
        stopTicks();
        screens.pushActive();
        layers.saveSearchState();
        reporter.pauseAll();
    }

    public void resume() {
        paused = false;
        reporter.resumeFromPause();
        screens.popActive();
        startTicks();
        notifyChanged();
    }

    /**
     * With save set (a normal shutdown, not an exit that wipes the store) the search and the shown
     * route are kept for the next launch.
     */
    public void stop(boolean save) {
        stopTicks();
        if (save) {
            layers.saveSearchState();
            screens.pauseGesture();
        }
        started = false;
    }

    /**
     * Logs the event of a link leaving the application and says that the log is to be flushed
     * before the link is opened.
     */
    public boolean needsWait(short event) {
        Logger.log(event);
        return true;
    }

    private synchronized void startTicks() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    events.scheduleTimer();
                }
            }, TICK_MS, TICK_MS);
        }
    }

    private synchronized void stopTicks() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The screen is drawn again, as when the map view got tiles. */
    public void notifyChanged() {
        eventQueue.repaint();
    }

    // ---- event queue handlers, run on the UI thread by the queue

    /**
     * One tick: moves the pan, lets the active screen or layer animate, retries a search that
     * waits for a fix, and takes a pending link.
     */
    public void onTimer() {
        boolean dirty = false;
        if (panPath != null) {
            stepPan();
            dirty = true;
        }
        if (screens.currentView != null) {
            dirty |= screens.currentView.handleFocus(true);
        } else {
            if (current != null && current.updateAnimation()) {
                dirty = true;
            }
            dirty |= zoom.checkTimeout();
            // A fix that came while a screen covered the map is the first one the map sees.
            if (lastFixTime == 0 && reporter.hasFix()) {
                onGpsFix();
            }
            dirty |= marker.tryAdvanceStage();
        }
        if (search.checkPendingRequest()) {
            dirty = true;
        }
        if (pendingUrl != null) {
            takePendingUrl();
            dirty = true;
        }
        if (awakeTicks > 0) {
            awakeTicks--;
            dirty = true;
        }
        // A status message goes away once its time is up, uncovering the screen's own hint.
        dirty |= resources.checkDeadline();
        if (dirty) {
            notifyChanged();
        }
    }

    /**
     * A layer asked for its data while visible: the request goes to the server.
     */
    public void handleData(Storable request) {
        Dispatcher.getInstance().submit(request);
    }

    public void onGpsFix() {
        // Fixes that come while a screen covers the map (such as the terms) are not counted, so
        // the first fix the map sees is still announced and zoomed to; one that came meanwhile is
        // taken by onTimer once the map shows.
        if (isActive()) {
            previousFixTime = lastFixTime;
            lastFixTime = System.currentTimeMillis();
            marker.checkFixChanged();
        }
        search.checkPendingRequest();
        notifyChanged();
    }

    /**
     * A location provider's status changed (1 error, 3 denied, 5 no fix): the GPS's status text,
     * such as the no-fix one, goes on the status line.
     */
    public void onGpsError(int status) {
        marker.refresh();
        GpsLocationProvider gps = reporter.getGpsProvider();
        if (gps != null && !StringUtil.isBlank(gps.status)) {
            showMessage(gps.status, 2);
        }
        notifyChanged();
    }

    /**
     * A sign-in's answer goes on as the sign-in item does: after a success to the friends'
     * locations, after a refusal to the sign-in form again.
     */
    public void onLogin(boolean success) {
        screens.handleCommand(DurationPalette.halfType, null);
        notifyChanged();
    }

    /**
     * The cell of the photo map changed: the map goes to the location it gives.
     */
    public void onPhotoMapCellId() {
        if (reporter.hasFix()) {
            publishPosition(reporter.getLocation(), true);
        }
    }

    // ---- location reporter events, queued so they are handled in order on the UI thread

    public void onPageEvent(GeoPoint point, LocationReporter reporter) {
        events.enqueue("gpsfix");
    }

    public void onIndexedEvent(int status, LocationReporter reporter) {
        events.enqueue("gpserror", new Integer(status));
    }

    // ---- canvas input and painting

    /**
     * Takes a key event, or the token of a chosen menu item.
     */
    public void post(Object event) {
        if (event instanceof KeyEvent) {
            handleKey((KeyEvent) event);
        } else if (event instanceof Token) {
            handleCommand((Token) event);
        }
    }

    /**
     * Is a key held down, repeating?
     */
    public boolean isPending() {
        return keyPending;
    }

    /**
     * Keeps the display refreshing on every tick for the given number of ticks.
     */
    public void requestTimeout(int ticks) {
        if (ticks > awakeTicks) {
            awakeTicks = ticks;
        }
    }

    private void handleKey(KeyEvent event) {
        keyPending = event.held;
        // A screen that lets the map scroll under it (pointing at a place) leaves the keys it does
        // not take to the map.
        if (screens.hasActiveView()
                && (!screens.currentView.isScrollable() || screens.acceptsKey(event))) {
            int result = screens.tileX(event);
            if (result == 4 && event.action == 8) {
                // A screen that leaves back to its caller is closed.
                result = 2;
            }
            takeResult(result);
        } else if (!menu.handlePaletteKey(event) && !marker.handleInput(event)) {
            ScreenController layer = layers.activeScreen();
            if (layer == null || !layer.handleTouch(event)) {
                handleMapKey(event);
            }
        }
        if (pendingUrl != null) {
            takePendingUrl();
        }
        notifyChanged();
    }

    /**
     * Keys the map keeps for itself: the arrows move it by a quarter of the view, the soft keys
     * open the main menu, select the actions at the centre, '1' and '3' zoom out and in, and '*'
     * the saved places.
     */
    private void handleMapKey(KeyEvent event) {
        int dx = 0;
        int dy = 0;
        switch (event.action) {
        case 1:
            dy = -map.viewHeight / 4;
            break;
        case 2:
            dy = map.viewHeight / 4;
            break;
        case 3:
            dx = -map.viewWidth / 4;
            break;
        case 4:
            dx = map.viewWidth / 4;
            break;
        case 5:
        case 6:
            // Built again, so that the items that follow the state (signed in, a selection) do.
            menu.refreshLayout();
            menu.toggleCursorType();
            return;
        case 7:
            // Select on the bare map offers the actions for the point under the centre marker.
            screens.startTracking();
            return;
        default:
            if (event.getChar() == '1' || event.getChar() == '3') {
                // As the touch screen's zoom buttons, out on the left and in on the right.
                zoom.navigate(event.getChar() == '1', resources);
                return;
            }
            screens.handleWildcard(event);
            return;
        }
        // The map no longer follows the user's position once moved by hand.
        marker.resetHint();
        publishPosition(map.getCenter().offsetBy(dx, dy, map.getZoom()), true);
    }

    /**
     * A key was let go: the screen over the map gets it through MapController.
     */
    public void releaseKey(KeyEvent event) {
        keyPending = false;
        if (screens.hasActiveView()) {
            takeResult(screens.tileY(event));
        }
        notifyChanged();
    }

    /**
     * The screen over the map, whose soft keys the canvas shows, or null.
     */
    public Screen getCurrentScreen() {
        return screens.currentView;
    }

    public void handlePointer(RenderInfo info) {
        int result = screens.hasActiveView() ? screens.zoomLevel(info) : 5;
        if (result != 5) {
            takeResult(result);
        } else if (!menu.handlePaletteMouse(info) && !zoom.onKey(info, resources)
                && !marker.handleKeyEvent(info)) {
            ScreenController layer = layers.activeScreen();
            if (layer == null || !layer.handleNavKey(info)) {
                dragMap(info);
            }
        }
        if (pendingUrl != null) {
            takePendingUrl();
        }
        notifyChanged();
    }

    /**
     * A drag on the bare map moves it with the pointer. Drag events and the release that ends a
     * drag carry the offset back to where the pointer went down, so the map moves by the change
     * since the last one; the phone may merge drag events, so the release can bring the rest.
     */
    private void dragMap(RenderInfo info) {
        if (info.isKindTwo() || (dragX | dragY) != 0 && !info.isKindNone()) {
            marker.resetHint();
            map.scrollTo(info.target.x - dragX, info.target.y - dragY);
        }
        dragX = info.isKindTwo() ? info.target.x : 0;
        dragY = info.isKindTwo() ? info.target.y : 0;
    }

    /**
     * Result codes of a screen's key and pointer handlers (5 from a pointer: the map takes it, as
     * under a screen that points at a place): 1 done, so MapController closes the screen and says
     * what came of it; 2 cancelled; 13 a setting shown on the screen changed (the help's
     * my-location switch), so the screen is built again; 15 the help's link under its location
     * section, which shows the static message; anything else leaves the screen as it is.
     */
    private void takeResult(int result) {
        if (result == 1) {
            takeAdvance(screens.advance());
        } else if (result == 2) {
            screens.commitActive();
        } else if (result == 13) {
            screens.resumeActive();
        } else if (result == 15) {
            // The help's location link closes the help for the static message.
            screens.commitActive();
            screens.showHelp();
        }
    }

    /**
     * The canvas is shown again after a native screen: a screen over the map that the native
     * text entry finished (busy, such as a query entered or a place renamed) is done.
     */
    public void takeScreenResult() {
        if (screens.hasActiveView() && screens.currentView.isBusy()) {
            takeResult(1);
            notifyChanged();
        }
    }

    /**
     * Acts on what MapController.advance reports after closing a screen.
     */
    private void takeAdvance(int code) {
        switch (code) {
        case 3:
            // The terms were declined: nothing may be kept.
            host.requestExit();
            break;
        case 6:
            // The refine-search menu's new search (its caption is the query screen's title).
            screens.setLabel("o");
            break;
        case 7:
            screens.startRoute(Waypoint.ofCoordinates(map.getCenter()), null, null);
            break;
        case 8:
            screens.startRoute(null, Waypoint.ofCoordinates(map.getCenter()), null);
            break;
        case 9:
            // The position actions' saving item: the point joins the saved places, under the
            // address that the actions show for it, if any.
            ScoreElement.sharedInstance().startInsert(new Codec(map.getCenter(),
                    screens.navigationView.selectedName, (byte) 0));
            break;
        case 11:
            screens.sendGeoRequest(map.getCenter());
            break;
        case 12:
            // The trips' row for the other candidates of the route's ends.
            layers.showRouteA(screens.getRouteView().route);
            break;
        case 13:
            layers.showRouteB(screens.getTileView().model);
            break;
        case 14:
            layers.showRouteC(screens.getTileView().model);
            break;
        case 15:
            // The position actions' item for signed-in users: adding a place.
            screens.refreshSearchBar();
            break;
        case 18:
            // An item chosen in My places: a route is shown as a route is, a place on the map,
            // selected in the saved places' own layer, which takes the map from the others.
            ScoreElement saved = ScoreElement.sharedInstance();
            if (saved.getSelected() instanceof Route) {
                screens.selectItem((Route) saved.getSelected());
            } else {
                setController(layers.photoView);
                layers.photoView.startNavigation();
                layers.photoView.activateItem(saved.index, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Menu items that MapController does not handle: the exit item ends the application, the
     * satellite and traffic items and their pairs switch the map's mode (its tiles follow) and the
     * menu then offers the pair's other item.
     */
    private void handleCommand(Token token) {
        if (!screens.handleCommand(token, null)) {
            if (token.equals(DurationPalette.tempoType)) {
                host.finishApp();
            } else if (token.equals(DurationPalette.accidentalType)) {
                marker.requestHint(false);
            } else if (token.equals(DurationPalette.tripletType)
                    || token.equals(DurationPalette.tieType)) {
                Flags.setFlag("SATELLITE", token.equals(DurationPalette.tripletType));
                menu.showRestMenu();
            } else if (token.equals(DurationPalette.eighthType)
                    || token.equals(DurationPalette.sixteenthType)) {
                Flags.setFlag("TRAFFIC", token.equals(DurationPalette.eighthType));
                menu.showDotMenu();
            }
        }
        notifyChanged();
    }

    /**
     * Draws the map with its layers, the screen over it if there is one, the status line unless a
     * page covers the map, and the menu over them.
     */
    public void paint(PaintContext g) {
        map.renderTo(g, false, false, false, false);
        zoom.drawOverlay(g);
        layers.paintActive(g);
        marker.paintMarker(g);
        // The marker's icon frames change every half second.
        marker.paintHeading(g, (int) (System.currentTimeMillis() / 500));
        layers.paintBackground(g);
        marker.paintOverlay(g);
        zoom.draw(g);
        screens.forwardInput(g);
        if (screens.isIdle()) {
            // A page hides the status line; a screen that keeps a menu over the map shows it.
            resources.openLink(g);
        }
        menu.paintPalette(g);
    }

    /**
     * Links are offered first to the layer that owns the map, then to MapController; tel: and
     * http links that neither takes go to the device. favorite: keeps the layer's route, or else
     * its item shown, in My places. A link relative to the server's pages ("/reviews.html?...")
     * opens in the page browser against the base of their own links.
     */
    private void takePendingUrl() {
        String url = pendingUrl;
        pendingUrl = null;
        String value = url.substring(url.indexOf(':') + 1);
        if (current != null && url.startsWith("favorite:")) {
            Object item = current.cursor instanceof Route ? current.cursor : current.currentItem();
            if (item instanceof ScoreElement) {
                ScoreElement.sharedInstance().startInsert((ScoreElement) item);
            }
            return;
        }
        if (current != null && current.handleUrl(url, value)) {
            return;
        }
        if (!screens.handleUrl(url, value) && (url.startsWith("tel:") || url.startsWith("http"))) {
            launchUrl(url);
        }
    }

    // ---- the map and its layers

    /**
     * Moves the map to point: at once when immediate is set, otherwise as a pan over the next
     * ticks.
     */
    public void publishPosition(GeoPoint point, boolean immediate) {
        if (point == null) {
            return;
        }
        if (immediate) {
            panPath = null;
            map.centerOn(point);
            notifyChanged();
        } else {
            // A pan to an item the user chose ends the following of my location, as a drag does.
            marker.resetHint();
            panPath = new GeoPoint[] {point};
            panIndex = 0;
        }
    }

    public void navigateTo(GeoPoint point) {
        publishPosition(point, true);
    }

    public void publishLocation(GeoPoint point) {
        publishPosition(point, true);
    }

    /**
     * Pans along points from index from to index to, stopping at each point on the way.
     */
    public void animate(GeoPoint[] points, int from, int to, int steps) {
        if (points == null || from < 0 || to < 0 || from >= points.length || to >= points.length) {
            return;
        }
        int step = from <= to ? 1 : -1;
        GeoPoint[] path = new GeoPoint[Math.abs(to - from) + 1];
        for (int i = 0; i < path.length; i++) {
            path[i] = points[from + i * step];
        }
        panPath = path;
        panIndex = 0;
    }

    /**
     * Moves the map half way to the next point of the pan; a point within PAN_SNAP pixels is
     * taken as reached.
     */
    private void stepPan() {
        GeoPoint target = panPath[panIndex];
        GeoPoint center = map.getCenter();
        ZoomLevel level = map.getZoom();
        int dx = target.pixelX(level) - center.pixelX(level);
        int dy = target.pixelY(level) - center.pixelY(level);
        if (Math.abs(dx) <= PAN_SNAP && Math.abs(dy) <= PAN_SNAP) {
            map.centerOn(target);
            panIndex++;
            if (panIndex >= panPath.length) {
                panPath = null;
            }
        } else {
            map.centerOn(center.offsetBy(dx / 2, dy / 2, level));
        }
    }

    /**
     * Stops a pan under way.
     */
    public void stop() {
        // The map taken at once by an item the user chose no longer follows my location either.
        marker.resetHint();
        panPath = null;
    }

    /**
     * Makes layer the one that owns the map's selection; the other layers drop theirs. Null leaves
     * no owner.
     */
    public void setController(ScreenController layer) {
        current = layer;
        if (layer != null) {
            layers.stopOthers(layer);
        }
        notifyChanged();
    }

    public ScreenController getCurrent() {
        return current;
    }

    /**
     * The map now follows the user's position, so the owning layer's selection is dropped.
     */
    public void stopNavigation() {
        if (current != null) {
            current.clearSoftKeys();
        }
    }

    /**
     * The candidate chooser confirmed a choice: the layers act on it; a route's end chosen among
     * its candidates (modes 2 and 3) goes back to the ends check, as leaving the chooser does.
     */
    public void stopTimer() {
        layers.onStateEvent(this);
        if (layers.locationScreen.mode == 2 || layers.locationScreen.mode == 3) {
            layers.onNavEvent(screens);
        }
    }

    /**
     * The candidate chooser was left without a choice: the layers go back to where it came from.
     */
    public void reset() {
        layers.onNavEvent(screens);
    }

    /**
     * A request of this controller is under way.
     */
    public boolean isBusy() {
        return pendingRoute != null || pendingSearch != null;
    }

    /**
     * The map shows satellite imagery, so the menu offers the map instead of the satellite item.
     */
    public boolean isSelectionActive() {
        return map.isDark();
    }

    /**
     * The map shows traffic, so the menu offers to hide it instead of the traffic item.
     */
    public boolean isCursorActive() {
        return map.showsTraffic();
    }

    // ---- messages, dialogs and links

    /**
     * Puts text on the status line; kind is the status line's message kind.
     */
    public void showMessage(String text, int kind) {
        resources.setUrl(text, kind);
        notifyChanged();
    }

    /**
     * Puts text on the status line's hint row; empty text clears it.
     */
    public void showMessage(String text) {
        resources.setNextUrl(text);
        notifyChanged();
    }

    public void showMessage(String title, String text, boolean modal) {
        showDialog(title, text, modal, null, null);
    }

    /**
     * Shows a device alert with one command per button. The handler gets the chosen button, or
     * DISMISS when the alert closed without one. A dialog that is not modal also closes by itself
     * after the device's default time.
     */
    public void showDialog(String title, String text, boolean modal, Token[] buttons,
            ActionHandler handler) {
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(modal ? Alert.FOREVER : alert.getDefaultTimeout());
        Command[] commands = new Command[buttons != null ? buttons.length : 0];
        for (int i = 0; i < commands.length; i++) {
            commands[i] = new Command(buttons[i].name, buttons[i].start, buttons[i].end);
            alert.addCommand(commands[i]);
        }
        synchronized (this) {
            dialogHandler = handler;
            dialogButtons = buttons;
            dialogCommands = commands;
        }
        alert.setCommandListener(this);
        Display.getDisplay((MIDlet) host).setCurrent(alert);
    }

    public void commandAction(Command command, Displayable displayable) {
        ActionHandler handler;
        Token token = DISMISS;
        synchronized (this) {
            handler = dialogHandler;
            for (int i = 0; i < dialogCommands.length; i++) {
                if (dialogCommands[i] == command) {
                    token = dialogButtons[i];
                }
            }
            dialogHandler = null;
            dialogButtons = null;
            dialogCommands = new Command[0];
        }
        showMain();
        if (handler != null) {
            handler.onAction(token, null);
        }
    }

    /**
     * Brings the map canvas back to the display.
     */
    public void showMain() {
        Display.getDisplay((MIDlet) host).setCurrent(eventQueue);
        notifyChanged();
    }

    /**
     * Hands a tel: or http link to the device.
     */
    public void launchUrl(String url) {
        host.startUrl(url);
    }

    // ---- search and route requests

    /**
     * Sends a search. kind is the page kind asked for, source says where the search came from,
     * level is a zoom level or -1, mode the search mode letter, and flow the sink that gets the
     * chosen result, if any. resolver is the search context the asking page had.
     */
    public void openPage(String query, int kind, int source, int level, Object resolver,
            String mode, LocationHandler flow) {
        sendSearch(new PendingRequest(this, query, kind, source, level, mode, flow, 0, false,
                false, map.getCenter(), map.getZoom().level, map.viewWidth, map.viewHeight));
    }

    /**
     * Asks for a further page of a search; when it comes it joins the results and is shown with
     * preserve.
     */
    public void showPage(CharStrings page, boolean preserve) {
        sendSearch(new PendingRequest(this, page.getQuery(), page.kind, 0, -1, null, page.flow,
                page.startIndex, true, preserve, map.getCenter(), map.getZoom().level,
                map.viewWidth, map.viewHeight));
    }

    /**
     * A newer search replaces one still under way, whose answer is then dropped.
     */
    private void sendSearch(PendingRequest request) {
        pendingSearch = request;
        Dispatcher.getInstance().submit(request);
    }

    /**
     * Sends a route. When show is set the answer is shown as it comes (the route, or the choice of
     * endpoints when they are ambiguous); otherwise it goes back to the directions wizard. A newer
     * route replaces one still under way.
     */
    public void dispatch(Route route, boolean show) {
        PendingRequest request = new PendingRequest(this, route, show);
        pendingRoute = request;
        Dispatcher.getInstance().submit(request);
    }

    /**
     * Drops the answer of the route under way; a route shown from storage needs none.
     */
    public void dispatch(Object route) {
        pendingRoute = null;
    }

    /**
     * The route's layer closed: the answer of that route, if still under way, is dropped.
     */
    public void stop(Route route) {
        if (pendingRoute != null && pendingRoute.route == route) {
            pendingRoute = null;
        }
    }

    /**
     * Directions between two places: with send set the route is asked for at once, otherwise the
     * directions wizard opens with it.
     */
    public void queueAction(DateEntryScreen request, boolean send) {
        if (send) {
            dispatch(new Directions(request), true);
        } else {
            screens.getLayersView().loadFromContext(request);
        }
    }

    /**
     * Directions between places that still need the user's word: the wizard opens with them.
     */
    public void startRoute(ChildList origin, ChildList destination) {
        screens.sendRoute(origin, destination, search, null);
    }

    /**
     * The route list's agencies link: the transit agencies of the route (LinkListScreen).
     */
    public void showMap(Route route) {
        screens.showInfo(route);
    }

    /**
     * The route list's notices link: the notices of the current trip's steps (DirectoryScreen).
     */
    public void showStreetView(Route route) {
        screens.getInfoView().setModel(route);
    }

    /**
     * Opens the modify-search menu of the current results page in the given mode.
     */
    public void notifyState(byte mode) {
        ScreenController layer = layers.searchView;
        if (layer.cursor instanceof CharStrings) {
            screens.setSession((CharStrings) layer.cursor);
            screens.setMode(mode);
        }
    }

    /**
     * Runs on the UI thread with a request whose answer arrived. Answers of requests that were
     * replaced or dropped meanwhile are ignored.
     */
    void onReply(PendingRequest request) {
        if (request.route != null) {
            if (request != pendingRoute) {
                return;
            }
            pendingRoute = null;
            Route route = request.route;
            if (!request.show) {
                screens.removeMarker(route);
            } else if (route.status == 0) {
                screens.selectItem(route);
            } else if (route.hasAlternates()) {
                screens.addOverlay(route);
            } else {
                screens.removeMarker(route);
            }
        } else {
            if (request != pendingSearch) {
                return;
            }
            pendingSearch = null;
            if (request.further) {
                layers.searchView.addPage(request.page);
                layers.searchView.showPage(request.page, request.preserve);
            } else {
                layers.onPageLoaded(request.page, search);
            }
        }
        notifyChanged();
    }
}
