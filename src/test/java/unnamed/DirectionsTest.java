package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The directions and sign-in jobs, from the start on the headless phone: the directions
 * form from the main menu, its ends, the route the stand-in answers with, its step list, the
 * transit trips, the saved route and the sign-in form.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class DirectionsTest {

    /** The phone's fixed position. */
    private static final String HERE = "FixedLocation: 37.4220,-122.0841";

    private EmulatorHarness emu;
    private MainController controller;

    @After
    public void stop() {
        if (emu != null) {
            emu.stop();
        }
    }

    private static String text(int index) {
        return LocationReporter.getLocalizedString(index);
    }

    /** A text that is filled with values, up to its first value (the space before it kept). */
    private static String label(int index) {
        String text = text(index);
        return text.substring(0, text.indexOf(" {") + 1);
    }

    /** Starts the program and accepts the terms; the map is then shown. */
    private void startToMap(String... properties) throws Exception {
        emu = EmulatorHarness.start(properties);
        controller = emu.toMap();
    }

    private MapController screens() {
        return (MapController) EmulatorHarness.field(controller, "screens");
    }

    private DirectionsListPanel routeLayer() {
        return ((StartupScreen) EmulatorHarness.field(controller, "layers")).directionsView;
    }

    /** With a fix: the map's first-fix hint is closed, then the directions form opened. */
    private DirectionsWizard openDirections(boolean fix) {
        if (fix) {
            LocationReporter gps = (LocationReporter) EmulatorHarness.field(screens(),
                    "configProvider");
            emu.waitFor("a fix", gps::hasFix);
            emu.waitForText(text(543));
            emu.press(LocationReporter.leftSoftKey);
        }
        emu.chooseFromMenu(text(254));
        DirectionsWizard wizard = screens().getLayersView();
        emu.waitFor("the directions form", () -> controller.getCurrentScreen() == wizard);
        return wizard;
    }

    /** Chooses the typed-text way for the focused end of the form, and types it. */
    private void typeEnd(String value) {
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(text(94)));
        emu.type(value);
    }

    /** Moves down to the form's button and presses it. */
    private void submit(int downs) {
        for (int i = 0; i < downs; i++) {
            emu.pressAction(Canvas.DOWN);
        }
        emu.pressAction(Canvas.FIRE);
    }

    /** Asks for a drive route from here to the typed place; returns it once the list shows it. */
    private Route driveRoute(String destination) {
        openDirections(true);
        emu.pressAction(Canvas.DOWN);
        typeEnd(destination);
        submit(1);
        emu.waitFor("the route's list", () -> routeLayer().getCursor() != null);
        return (Route) routeLayer().getCursor();
    }

    /**
     * The form opens from the menu with my location as the origin; a typed destination and the
     * button send the route request, and the stand-in's answer becomes the route in the list.
     */
    @Test
    public void driveRouteFromTheMenu() throws Exception {
        startToMap(HERE);
        openDirections(true);
        emu.waitForText(DirectionsWizard.describeLocation(Waypoint.ofLocation(null)));
        emu.pressAction(Canvas.DOWN);
        typeEnd("Mountain View");
        emu.waitForText("Mountain View");
        submit(1);

        emu.waitFor("the route's list", () -> routeLayer().getCursor() != null);
        Route route = (Route) routeLayer().getCursor();
        assertTrue(route instanceof Directions);
        assertTrue(route.origin.isFromPlacemark());
        assertEquals(new GeoPoint(37422000, -122084100), route.origin.coordinates);
        assertEquals("Mountain View", route.destination.query);
        // The stand-in's four steps and the arrival, listed under the drive title, each step with
        // its distance (text 279).
        assertEquals(5, route.size());
        emu.waitForText(text(77));
        emu.waitForText(label(279));
        assertNull(controller.getCurrentScreen());
    }

    /**
     * The form keeps the end it is given: the map's actions at its centre offer directions to
     * that point, and my location becomes the other end; '#' swaps the two ends.
     */
    @Test
    public void formKeepsTheEndItIsGiven() throws Exception {
        startToMap(HERE);
        LocationReporter gps = (LocationReporter) EmulatorHarness.field(screens(), "configProvider");
        emu.waitFor("a fix", gps::hasFix);
        emu.waitForText(text(543));
        emu.press(LocationReporter.leftSoftKey);
        GeoPoint centre = ((Renderer) EmulatorHarness.field(controller, "map")).getCenter();
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(SetupScreen.KEY_MODE_2));

        DirectionsWizard wizard = screens().getLayersView();
        emu.waitFor("the directions form", () -> controller.getCurrentScreen() == wizard);
        DateEntryScreen ends = (DateEntryScreen) EmulatorHarness.field(wizard, "request");
        assertEquals(Waypoint.ofCoordinates(centre), ends.activeLayer);
        assertTrue(ends.baseLayer.isFromPlacemark());
        emu.waitForText(DirectionsWizard.describeLocation(ends.activeLayer));

        emu.press('#');
        emu.waitFor("the ends swapped",
                () -> Waypoint.ofCoordinates(centre).equals(ends.baseLayer));
        assertTrue(ends.activeLayer.isFromPlacemark());
    }

    /** '8' on a route's step opens Street View there, labelled with the step's text as sent. */
    @Test
    public void streetViewOfAStep() throws Exception {
        startToMap(HERE);
        driveRoute("Mountain View");
        emu.pressAction(Canvas.DOWN);
        emu.press('8');
        emu.waitFor("Street View", () -> controller.getCurrentScreen() instanceof GameScreen);
        emu.waitForText("Placeholder step 1:");
    }

    /** A place saved from a search's details is picked from the saved places as an end. */
    @Test
    public void pickASavedPlaceAsAnEnd() throws Exception {
        startToMap(HERE);
        emu.closeFixHint();
        emu.saveFirstResult("pizza");
        Codec saved = (Codec) ScoreElement.sharedInstance().children.get(0);
        DirectionsWizard wizard = openDirections(false);
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(text(441)));
        emu.tap(emu.waitForText("pizza 1"));
        emu.waitFor("the form", () -> wizard.state == 0);
        DateEntryScreen ends = (DateEntryScreen) EmulatorHarness.field(wizard, "request");
        assertEquals(saved.getLocation(), ends.activeLayer.coordinates);
    }

    /**
     * An end picked from the form's recent places (the typed end of the last route) and one
     * picked as a point on the map, dragged under the cross hair, where select takes the map's
     * centre.
     */
    @Test
    public void pickEndsFromRecentPlacesAndTheMap() throws Exception {
        startToMap(HERE);
        driveRoute("Mountain View");
        emu.press(LocationReporter.leftSoftKey);
        DirectionsWizard wizard = openDirections(false);
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitForText(text(385));
        emu.tap(emu.waitForText("Mountain View"));
        emu.waitFor("the form", () -> wizard.state == 0);

        emu.pressAction(Canvas.UP);
        emu.pressAction(Canvas.FIRE);
        emu.tap(emu.waitForText(text(446)));
        // The map with its cross hair, where the origin is picked.
        emu.waitFor("the map", () -> wizard.state == 1);
        Renderer map = (Renderer) EmulatorHarness.field(controller, "map");
        GeoPoint before = map.getCenter();
        // The map under the cross hair is dragged to the point.
        emu.drag(80, 80, 40, 60);
        GeoPoint centre = map.getCenter();
        assertNotEquals(before, centre);
        emu.pressAction(Canvas.FIRE);
        // The point is shown for a second, then the form comes back.
        emu.waitFor("the form", () -> wizard.state == 0);
        emu.waitForText(DirectionsWizard.describeLocation(Waypoint.ofCoordinates(centre)));
        submit(2);

        emu.waitFor("the new route", () -> routeLayer().getCursor() != null
                && ((Route) routeLayer().getCursor()).origin.isFromCoordinates());
        Route route = (Route) routeLayer().getCursor();
        assertEquals(centre, route.origin.coordinates);
        assertEquals("Mountain View", route.destination.query);
    }

    /**
     * In the route's list '#' shows the current step on the map, where the next and previous
     * keys ('6' and '4') step along the route; the list's reverse row asks for the way back.
     */
    @Test
    public void stepThroughTheRouteAndReverseIt() throws Exception {
        startToMap(HERE);
        Route route = driveRoute("Mountain View");
        assertEquals(3, route.readByte());

        emu.press('#');
        assertEquals(1, route.readByte());
        assertEquals(0, route.getOffset());
        emu.press('6');
        emu.press('6');
        assertEquals(2, route.getOffset());
        emu.press('4');
        assertEquals(1, route.getOffset());
        emu.press('#');
        assertEquals(3, route.readByte());

        emu.tap(emu.scrollTo(text(257)));
        emu.waitFor("the way back", () -> routeLayer().getCursor() != null
                && routeLayer().getCursor() != route);
        Route back = (Route) routeLayer().getCursor();
        assertTrue(back instanceof Directions);
        assertEquals(route.destination.coordinates, back.origin.coordinates);
        assertEquals(route.origin.coordinates, back.destination.coordinates);
        assertEquals(5, back.size());
    }

    /**
     * Without both ends the button is refused with the hint of the missing one; an end the
     * server does not find brings the form back with that end and the server's message.
     */
    @Test
    public void missingEndIsRefusedAndUnknownPlaceReopensTheForm() throws Exception {
        startToMap();
        DirectionsWizard wizard = openDirections(false);
        ScrollStack list = (ScrollStack) EmulatorHarness.field(wizard, "list");
        submit(2);
        emu.waitForText(DirectionsWizard.pendingHintA);
        assertSame(EmulatorHarness.field(wizard, "originField"), list.getFocusable());

        typeEnd("Nowhere");
        emu.pressAction(Canvas.DOWN);
        typeEnd("Home");
        submit(1);
        emu.waitForText(label(26));
        assertSame(wizard, controller.getCurrentScreen());
        emu.waitForText("Nowhere");
        emu.waitForText("Home");
        list = (ScrollStack) EmulatorHarness.field(wizard, "list");
        assertSame(EmulatorHarness.field(wizard, "originField"), list.getFocusable());
        assertNull(routeLayer().getCursor());
    }

    /**
     * An end with several candidates: the ends check offers them; the one chosen on the map
     * becomes the end, which the form then holds for the route.
     */
    @Test
    public void ambiguousEndIsChosenFromItsCandidates() throws Exception {
        startToMap(HERE);
        openDirections(true);
        emu.pressAction(Canvas.DOWN);
        typeEnd("Somewhere");
        submit(1);
        emu.waitFor("the ends check", () -> controller.getCurrentScreen() instanceof SummaryScreen);
        emu.pressAction(Canvas.FIRE);
        emu.waitForText("Somewhere 1");
        // The next key ('6') moves to the second candidate.
        emu.press('6');
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the ends check again",
                () -> controller.getCurrentScreen() instanceof SummaryScreen);
        Waypoint chosen = ((SummaryScreen) controller.getCurrentScreen()).model.destination;
        assertEquals("Somewhere 2", DirectionsWizard.describeLocation(chosen));
        // Back leaves the check for the form, which now holds the chosen end.
        emu.press(LocationReporter.rightSoftKey);
        DirectionsWizard wizard = screens().getLayersView();
        emu.waitFor("the form", () -> controller.getCurrentScreen() == wizard);
        emu.waitForText("Somewhere 2");
        // The focus is on the origin, above the destination and the button.
        submit(2);
        emu.waitFor("the route", () -> routeLayer().getCursor() != null);
        Route route = (Route) routeLayer().getCursor();
        assertEquals(chosen.coordinates, route.destination.coordinates);
    }

    /** Asks for a transit route from here to the typed place; returns the trips' screen. */
    private DirectionsView transitTrips(String destination) {
        openDirections(true);
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.DOWN);
        typeEnd(destination);
        // Below the ends: the time row, then the button.
        submit(2);
        DirectionsView trips = screens().getRouteView();
        emu.waitFor("the trips", () -> controller.getCurrentScreen() == trips);
        return trips;
    }

    /**
     * Transit trips to an end with several candidates: the trips' first row offers the others,
     * and the one chosen on the map is asked for again.
     */
    @Test
    public void transitTripsOfferTheEndsCandidates() throws Exception {
        startToMap(HERE);
        DirectionsView trips = transitTrips("Somewhere");
        Route first = trips.route;
        assertTrue(first.hasAlternates());
        // The row above the first trip.
        emu.pressAction(Canvas.UP);
        emu.pressAction(Canvas.FIRE);
        emu.waitForText("Somewhere 1");
        emu.press('6');
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the trips to the chosen end", () -> controller.getCurrentScreen() == trips
                && !trips.route.hasAlternates() && trips.route.stepCount == 3);
        assertEquals("Somewhere 2", DirectionsWizard.describeLocation(trips.route.destination));
    }

    /**
     * A transit route shows its trips to choose from; the next key ('6') asks for later trips,
     * whose screen offers the transit options the first answer named: a changed option goes
     * with the next request (left soft key), and back returns to the form in transit mode.
     */
    @Test
    public void transitTripsLaterTripsAndOptions() throws Exception {
        startToMap(HERE);
        DirectionsView trips = transitTrips("Mountain View");
        emu.waitForText(label(38));
        Route first = trips.route;
        assertTrue(first instanceof TimedEntry);
        assertEquals(3, first.stepCount);
        long leaves = first.steps[0].detail.getLong(1);

        emu.press('6');
        emu.waitFor("later trips", () -> controller.getCurrentScreen() == trips
                && trips.route != first && trips.route.stepCount == 3);
        Route later = trips.route;
        assertEquals(1, later.legCount);
        assertTrue(later.steps[0].detail.getLong(1) > leaves);

        emu.tap(emu.scrollTo(text(306)));
        emu.waitForText("Placeholder option 1");
        assertEquals(2, trips.mode);
        // The first option, a check box, has the focus.
        emu.pressAction(Canvas.FIRE);
        emu.press(LocationReporter.leftSoftKey);
        emu.waitFor("the trips again", () -> trips.mode == 1 && later.stepDetails.length == 2
                && later.stepDetails[0].getInt(2) == 1);
        emu.waitFor("the trips", () -> controller.getCurrentScreen() == trips);

        emu.press(LocationReporter.rightSoftKey);
        DirectionsWizard wizard = screens().getLayersView();
        emu.waitFor("the form", () -> controller.getCurrentScreen() == wizard);
        emu.waitForText("Mountain View");
        emu.waitForText(text(52));
    }

    /**
     * A chosen trip's list folds and unfolds the stops of its ride, and its links open the
     * notices of the trip's steps and the transit agencies; their https links show their host
     * and go to the phone as they are.
     */
    @Test
    public void transitTripLegFoldsAndUnfolds() throws Exception {
        startToMap(HERE);
        DirectionsView trips = transitTrips("Mountain View");
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the trip's list", () -> routeLayer().getCursor() == trips.route);
        assertEquals(1, trips.route.currentStep);
        VectorPath ride = (VectorPath) trips.route.getBufferAt(1);
        assertEquals(1, ride.version);
        assertTrue(!ride.dirty);
        emu.tap(emu.scrollTo(text(273)));
        emu.waitFor("the ride unfolded", () -> ride.dirty);
        emu.tap(emu.scrollTo(text(459)));
        emu.waitFor("the ride folded", () -> !ride.dirty);

        emu.tap(emu.scrollTo(text(436)));
        emu.waitFor("the notices", () -> controller.getCurrentScreen() instanceof DirectoryScreen);
        emu.waitForText("Placeholder notice text.");
        emu.tap(emu.scrollTo("notices.example.com"));
        emu.waitFor("the notice's page", () -> emu.platformRequests.contains(
                "https://notices.example.com/1"));
        emu.press(LocationReporter.rightSoftKey);
        emu.tap(emu.scrollTo(text(6)));
        emu.waitFor("the agencies", () -> controller.getCurrentScreen() instanceof LinkListScreen);
        emu.waitForText("Placeholder transit");
        emu.tap(emu.scrollTo("agency.example.com"));
        emu.waitFor("the agency's page", () -> emu.platformRequests.contains(
                "https://agency.example.com/"));
    }

    /**
     * The time row of a transit route: arrive by a time picked on the phone's date field; the
     * request carries both, and the stand-in's last trip arrives then.
     */
    @Test
    public void transitArriveByAPickedTime() throws Exception {
        startToMap(HERE);
        DirectionsWizard wizard = openDirections(true);
        emu.pressAction(Canvas.RIGHT);
        emu.pressAction(Canvas.DOWN);
        typeEnd("Mountain View");

        // The time row: its panel opens on the time, which the phone's date field sets.
        emu.pressAction(Canvas.DOWN);
        emu.pressAction(Canvas.FIRE);
        emu.waitForText(text(520));
        emu.pressAction(Canvas.FIRE);
        emu.waitFor("the date field", () -> emu.current() instanceof Form);
        Date arrive = new Date((System.currentTimeMillis() / 60000 + 120) * 60000);
        emu.onUiThread(() -> {
            ((DateField) ((Form) emu.current()).get(0)).setDate(arrive);
            return null;
        });
        // The field takes no command in its first second.
        Thread.sleep(1100);
        emu.press(LocationReporter.rightSoftKey);
        emu.waitFor("the time panel", () -> emu.canvas() != null);
        // Above the time: leave at, arrive by and last; below it the button that closes the panel.
        emu.pressAction(Canvas.UP);
        emu.pressAction(Canvas.UP);
        emu.pressAction(Canvas.FIRE);
        submit(3);
        emu.waitForText(label(10));
        submit(1);

        DirectionsView trips = screens().getRouteView();
        emu.waitFor("the trips", () -> controller.getCurrentScreen() == trips);
        Route route = trips.route;
        assertEquals(1, route.timestampKind);
        assertEquals(arrive.getTime(), route.timestamp.getTime());
        assertEquals(arrive.getTime() / 1000, route.steps[2].arrival.getLong(1));
    }

    /** The route shown when the program stops comes back when it starts again. */
    @Test
    public void routeComesBackAfterARestart() throws Exception {
        startToMap(HERE);
        Route route = driveRoute("Mountain View");
        emu.stop();
        Object[] again = (Object[]) emu.restart(DirectionsTest.class, "restoredRoute");
        emu = null;
        assertEquals(Directions.class.getName(), again[0]);
        assertEquals(route.destination.coordinates.toString(), again[1]);
        assertEquals(Integer.valueOf(route.size()), again[2]);
    }

    /** The second start of routeComesBackAfterARestart: what the route's list shows. */
    static Object[] restoredRoute() throws Exception {
        DirectionsTest test = new DirectionsTest();
        try {
            EmulatorHarness emu = test.emu = EmulatorHarness.start(HERE);
            test.controller = emu.toCanvas();
            // The terms again, then the map with the route, without the first start's news.
            emu.acceptTerms();
            emu.waitFor("the saved route", () -> test.routeLayer().getCursor() != null);
            Route route = (Route) test.routeLayer().getCursor();
            return new Object[] {route.getClass().getName(),
                route.destination.coordinates.toString(), Integer.valueOf(route.size())};
        } finally {
            test.stop();
        }
    }

    /**
     * Sign-in from the menu: the form asks the stand-in whether a captcha is needed (here it is),
     * and the e-mail, password and captcha answer go to its sign-in (which refuses an empty
     * answer); the account it grants is kept for the session.
     */
    @Test
    public void signInWithACaptcha() throws Exception {
        System.setProperty("mapserver.captcha", "true");
        try {
            startToMap();
            emu.chooseFromMenu(text(135));
            emu.waitFor("the sign-in form",
                    () -> controller.getCurrentScreen() instanceof DirectionsFormScreen);
            // The captcha field (text 27) is there once the stand-in's answer came.
            emu.waitForText(text(27));
            emu.pressAction(Canvas.FIRE);
            emu.type("someone@example.com");
            emu.waitForText("someone@");
            emu.pressAction(Canvas.FIRE);
            emu.type("secret");
            emu.pressAction(Canvas.FIRE);
            emu.type("xyz");
            assertNull(Registry.registry.get("Auth"));
            submit(1);
        } finally {
            System.clearProperty("mapserver.captcha");
        }
        // The granted account is kept and handed to the session (AuthManager.refreshSession).
        emu.waitFor("the sign-in", () -> Registry.registry.get("Auth") != null);
        assertEquals("token-gmm-someone@example.com", Registry.registry.get("Auth"));
        assertEquals("token-gmm-someone@example.com", ChildList.getLocalAccount("local"));
        assertTrue(!AuthManager.isActive());
        assertTrue(!(controller.getCurrentScreen() instanceof DirectionsFormScreen));
    }

    /** A sign-in refused (an empty captcha answer) opens the form again, to sign in anew. */
    @Test
    public void refusedSignInOpensTheFormAgain() throws Exception {
        System.setProperty("mapserver.captcha", "true");
        try {
            startToMap();
            emu.chooseFromMenu(text(135));
            emu.waitForText(text(27));
            emu.pressAction(Canvas.FIRE);
            emu.type("someone@example.com");
            emu.pressAction(Canvas.FIRE);
            emu.type("secret");
            submit(1);
            emu.waitFor("the form again", () -> !AuthManager.isActive()
                    && controller.getCurrentScreen() instanceof DirectionsFormScreen);
            emu.waitForText(text(97));
        } finally {
            System.clearProperty("mapserver.captcha");
        }
        assertNull(Registry.registry.get("Auth"));
    }
}
