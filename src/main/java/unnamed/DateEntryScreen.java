/*
 * A single class whose constructors set it up for one of several roles, each using only the fields
 * its own constructor sets. One role is an LCDUI date-entry form that reports accept or cancel
 * tokens to an ActionHandler. Another builds a MessageWriter request body, writes it with a length
 * prefix and parses the response for a LocationEditScreen. A third holds two endpoint waypoints
 * and frames their positions. Others are a Runnable that applies a decoded image to a
 * DirectionsFormScreen and a text sink that updates a LocationHistoryView entry. Calling a method
 * from a role the instance was not built for reads null fields.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DateEntryScreen implements CommandListener, Runnable, TextSink, TileSource, Storable {
    public Waypoint baseLayer;
    public Waypoint activeLayer;
    public MessageWriter renderer;
    public byte[] payload;
    public char kind;
    public MessageWriter response;
    public MessageWriter dataMessage;
    public MessageWriter headerMessage;
    public ImageBuffer image;
    public String title;
    private Command acceptCommand;
    private Command cancelCommand;
    private Token acceptToken;
    private Token cancelToken;
    private DateField dateField;
    private Form form;
    public int inputMode;
    private Display display;
    private ActionHandler handler;
    private Date date;
    public long timestamp;
    public boolean enabled;
    private Displayable previous;
    private LocationHistoryView locationView;
    private DateEntryScreen parent;
    private Callback callback;
    private LocationEditScreen locationEdit;
    private DirectionsFormScreen directionsScreen;

    public boolean isVisible2() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSelected() {
        return this.enabled;
    }

    public static char getKind(DateEntryScreen screen) {
        return screen.kind;
    }

    public Date getDate() {
        return this.date;
    }

    public final MessageWriter getRenderer() {
        return this.renderer;
    }

    public final Waypoint getBaseLayer() {
        return this.baseLayer;
    }

    public final Waypoint getActiveLayer() {
        return this.activeLayer;
    }

    /**
     * The endpoints that have a position, origin first.
     */
    public final GeoPoint[] getTiles() {
        // Positioned endpoints are collected into a two-slot buffer and then trimmed. For example,
        // a base with coordinates and an active endpoint without them give an array of length 1.
        int count = 0;
        GeoPoint[] points = new GeoPoint[2];
        if (this.baseLayer != null && this.baseLayer.coordinates != null) {
            points[count++] = this.baseLayer.coordinates;
        }
        if (this.activeLayer != null && this.activeLayer.coordinates != null) {
            points[count++] = this.activeLayer.coordinates;
        }
        GeoPoint[] result = new GeoPoint[count];
        System.arraycopy(points, 0, result, 0, count);
        return result;
    }

    /** Number of endpoint positions from index top on. */
    public final int getTileCount(int top) {
        // Example: two positions with top 1 give 1, and top 3 gives max(0, -1) = 0.
        return Math.max(0, getTiles().length - top);
    }

    /**
     * The zoom level that shows both endpoints, or null when neither has a position.
     */
    public final ZoomLevel findTile(Renderer renderer) {
        GeoPoint[] points = getTiles();
        if (points.length == 0) {
            return null;
        }
        // With only one positioned endpoint, the first and last points are the same, so the view
        // frames that single point.
        return renderer.createView(new GeoPoint[] {points[0], points[points.length - 1]}, 0);
    }

    public final void addLayer(Waypoint layer) {
        this.baseLayer = layer;
    }

    /**
     * Assigns the active endpoint rather than clearing anything.
     */
    public final void removeLayer(Waypoint layer) {
        this.activeLayer = layer;
    }

    /**
     * The friends' list this screen reports to has new entries to show.
     */
    public void notifyListener() {
        LocationHistoryView.reloadEntries(this.locationView);
    }

    public DateEntryScreen() {
    }

    public DateEntryScreen(Display display, ActionHandler handler, String title, Token acceptToken, Token cancelToken) {
        this.date = new Date();
        this.display = display;
        this.handler = handler;
        this.title = title;
        this.acceptToken = acceptToken;
        this.cancelToken = cancelToken;
        this.inputMode = 3;
        // Command type 4 is OK and type 3 is CANCEL; each priority comes from its token's end
        // field. inputMode 3 is DateField.DATE_TIME.
        this.acceptCommand = new Command(acceptToken.name, 4, acceptToken.end);
        this.cancelCommand = new Command(cancelToken.name, 3, cancelToken.end);
    }

    private DateEntryScreen(LocationEditScreen locationEdit, String title, GeoPoint point, int type, int iconIndex, String phone, String website, String description, String nonce, String signature) {
        this.locationEdit = locationEdit;
        this.enabled = true;
        // Request body: the shared overlay with nonce and signature in field 1, and a session
        // message in field 2 holding title, encoded point, icon, phone, website, description and
        // the type code.
        this.renderer = new MessageWriter(Schema.requestBodyDescriptor);
        fillRenderer(this.renderer, true, nonce, signature);
        MessageWriter session = this.renderer.createMessage(2);
        this.renderer.set(2, session);
        session.set(3, title);
        session.set(4, point.encode());
        session.setInt(5, iconIndex);
        session.set(6, phone);
        session.set(7, website);
        session.set(8, description);
        session.setInt(9, ChildList.toCode(type));
    }

    private DateEntryScreen(LocationEditScreen locationEdit) {
        this.locationEdit = locationEdit;
        this.renderer = new MessageWriter(Schema.requestBodyDescriptor);
        // Same overlay without the nonce/signature item and without a session message; enabled
        // stays false.
        fillRenderer(this.renderer, false, null, null);
        this.enabled = false;
    }

    public DateEntryScreen(DateEntryScreen parent, byte[] payload, String title) {
        this.parent = parent;
        this.payload = payload;
        this.title = title;
    }

    private DateEntryScreen(String title, int inputMode, byte[] payload) {
        this.title = title;
        this.inputMode = inputMode;
        this.payload = payload;
    }

    public void show() {
        Display display = this.display;
        Displayable current = display.getCurrent();
        // When the form is shown again while it is already current, the earlier return target is
        // kept rather than the form itself.
        if (current != this.form) {
            this.previous = current;
        }
        // The show time that commandAction uses to drop commands pressed too soon.
        this.timestamp = System.currentTimeMillis();
        // The form is built once; later calls to setDate and setInputMode update the existing
        // field directly.
        if (this.form == null) {
            this.form = new Form(this.title);
            this.dateField = new DateField("", this.inputMode);
            this.dateField.setDate(this.date);
            this.form.append(this.dateField);
            this.form.addCommand(this.acceptCommand);
            this.form.addCommand(this.cancelCommand);
            this.form.setCommandListener(this);
        }
        display.setCurrent(this.form);
    }

    public void setDate(Date date) {
        this.date = date;
        if (this.dateField != null) {
            this.dateField.setDate(this.date);
        }
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        if (this.dateField != null) {
            this.dateField.setInputMode(this.inputMode);
        }
    }

    private static void fillRenderer(MessageWriter message, boolean includePayload, String nonce, String signature) {
        MessageWriter overlay = new MessageWriter(Schema.overlayDescriptor);
        message.set(1, overlay);
        MessageWriter camera = new MessageWriter(Schema.cameraDescriptor);
        // The camera message is given value 2 in field 16 on every request body.
        camera.setInt(16, 2);
        overlay.set(1, camera);
        // The nonce and signature go into item fields 3 and 4 only when includePayload is true.
        if (includePayload) {
            MessageWriter item = overlay.createMessage(2);
            overlay.set(2, item);
            item.set(3, nonce);
            item.set(4, signature);
        }
    }

    public void run() {
        // Only valid on instances made by submitPayload, whose parent holds the
        // DirectionsFormScreen.
        DateEntryScreen screen = this.parent;
        DirectionsFormScreen formScreen = screen.directionsScreen;
        byte[] bytes = this.payload;
        // The logo and route name change only when there is a payload; the mode is set to 1 and
        // the view is rebuilt either way.
        if (bytes != null) {
            DirectionsFormScreen.setLogo(formScreen, LocationReporter.getInstance().getSettings().decodeImage(bytes, 0, bytes.length));
            DirectionsFormScreen.setRouteName(formScreen, this.title);
        }
        DirectionsFormScreen.setMode(formScreen, 1);
        DirectionsFormScreen.rebuildRouteView(formScreen);
    }

    public static ImageBuffer imageOf(DateEntryScreen screen) {
        ImageBuffer buffer = screen.image;
        // The decoded image is cached, so the payload is decoded at most once; payload must be
        // non-null when no image is cached.
        if (buffer == null) {
            LocationReporter reporter = LocationReporter.getInstance();
            ChildList settings = reporter.getSettings();
            screen.image = settings.decodeImage(screen.payload, 0, screen.payload.length);
        }
        return screen.image;
    }

    public void commandAction(Command command, Displayable displayable) {
        long ts = System.currentTimeMillis();
        // Ignore commands arriving within a second of showing the form
        if (ts > this.timestamp + 1000) {
            // The field's date is copied back even when the user cancels.
            this.date = this.dateField.getDate();
            Display display = this.display;
            Displayable displayToReturn = this.previous;
            display.setCurrent(displayToReturn);
            ActionHandler handler = this.handler;
            Command command2 = this.cancelCommand;
            // Any command other than the cancel command counts as accept.
            Token tokenCancel = command == command2 ? this.cancelToken : this.acceptToken;
            handler.onAction(tokenCancel, this);
        }
    }

    public int getIndex() {
        return 49;
    }

    public void writeCode(int code) {
        switch (code) {
            // Code 7 shows localized string 205, and every other code shows string 154, both at
            // level 0.
            case 7:
                String text = LocationReporter.getLocalizedString(205);
                locationView.eventBus.showMessage(text, 0);
                return;
            default:
                text = LocationReporter.getLocalizedString(154);
                locationView.eventBus.showMessage(text, 0);
                return;
        }
    }

    public void showError() {
        String errorMsg = LocationReporter.getLocalizedString(176);
        locationView.eventBus.showMessage(errorMsg, 2);
    }

    public boolean readFrom(DataInput in) {
        // Field 2 of the response is the data message and field 3 the header. The
        // LocationEditScreen is notified after both are stored, and the method always returns
        // true.
        MessageWriter message = MessageWriter.readMessage(Schema.responseBodyDescriptor, in);
        this.response = message;
        this.dataMessage = this.response.getMessage(2);
        this.headerMessage = this.response.getMessage(3);
        this.locationEdit.onRequestComplete(this);
        return true;
    }

    public ImageBuffer getPayload() {
        MessageWriter data = this.dataMessage.getMessage(2);
        byte[] raw = data.getBytes(3);
        // The raw bytes in field 3 of the nested detail are passed through ChildList.decode before
        // being decoded as an image.
        byte[] payload = ChildList.decode(raw);
        ChildList settings = LocationReporter.getInstance().getSettings();
        return settings.decodeImage(payload, 0, payload.length);
    }

    public String getTitle() {
        MessageWriter detail = this.dataMessage.getMessage(2);
        return detail.getString(4);
    }

    public int getStatus() {
        // Field 1 is read as a long and cut down to int; the same applies to the header count in
        // getCount.
        return (int) MessageWriter.readLong(this.dataMessage, 1);
    }

    public int getCount() {
        return (int) MessageWriter.readLong(this.headerMessage, 4);
    }

    public boolean isEnabled2() {
        return this.response.getBool(1);
    }

    public void writeLabel(String text) {
        throw new IllegalStateException();
    }

    /**
     * Sets the text on the callback's page, clears the callback label, resets the page rank to 0
     * and then reloads the history list so the change shows.
     */
    public void writeText(String text) {
        Callback cb = this.callback;
        Callback page = cb.page;
        page.setText(text);
        cb = this.callback;
        cb.setLabel((String)null);
        cb = this.callback;
        Callback toReset = cb.page;
        toReset.setRank(0);
        LocationHistoryView.reloadEntries(this.locationView);
    }

    public void flush() {
        throw new IllegalStateException();
    }

    public void writeTo(DataOutput out) {
        try {
            MessageWriter message = this.renderer;
            // The body length is written as an int prefix before the body, so the reader knows how
            // many bytes follow.
            out.writeInt(message.size());
            MessageWriter content = this.renderer;
            // The stream must also be an OutputStream, such as DataOutputStream; otherwise the
            // ClassCastException is rethrown like any other failure.
            OutputStream outStream = (OutputStream)out;
            content.writeTo(outStream);
            return;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void submitPayload(byte[] payload, String title) {
        // The new instance points back to this one, so its run method later updates
        // this.directionsScreen.
        DateEntryScreen request = new DateEntryScreen(this, payload, title);
        this.directionsScreen.hostMidlet.handle(request);
    }

    public static DateEntryScreen create(LocationEditScreen screen) {
        return new DateEntryScreen(screen);
    }

    public static DateEntryScreen create(LocationEditScreen screen, String title, GeoPoint point, int type, int iconIndex, String phone, String website, String description, String nonce, String signature) {
        return new DateEntryScreen(screen, title, point, type, iconIndex, phone, website, description, nonce, signature);
    }

    /**
     * Field 1 holds the title and field 2 the input mode; field 3, the image bytes, is optional
     * and becomes null when absent.
     */
    public static DateEntryScreen fromMessage(MessageWriter message) {
        String title = message.getString(1);
        int flags = message.getInt(2);
        if (message.has(3)) {
            byte[] blob = message.getBytes(3);
            return new DateEntryScreen(title, flags, blob);
        }
        return new DateEntryScreen(title, flags, (byte[])null);
    }

    public DateEntryScreen(LocationHistoryView locationView, Callback callback) {
        this.locationView = locationView;
        this.callback = callback;
    }

    public DateEntryScreen(Waypoint location, Waypoint checkedLocation) {
        this.baseLayer = location;
        this.activeLayer = checkedLocation;
    }

    public DateEntryScreen(DirectionsFormScreen directionsScreen) {
        this.directionsScreen = directionsScreen;
    }

    public DateEntryScreen(LocationHistoryView locationView) {
        this.locationView = locationView;
    }

    public DateEntryScreen(IconCache iconCache, byte[] imageData, long timestamp, char kind, Widget widget) {
        this(iconCache, imageData, timestamp, kind);
    }

    public DateEntryScreen(Waypoint location, Waypoint checkedLocation, MessageWriter renderer) {
        this(location, checkedLocation);
        this.renderer = renderer;
    }

    private DateEntryScreen(IconCache iconCache, byte[] imageData, long timestamp, char kind) {
        // Keeps only kind, timestamp and image bytes; image itself stays null until imageOf
        // decodes it.
        this.kind = kind;
        this.timestamp = timestamp;
        this.payload = imageData;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
