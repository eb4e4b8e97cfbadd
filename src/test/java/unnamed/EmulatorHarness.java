package unnamed;

import static org.junit.Assert.assertTrue;

import com.google.googlenav.GoogleNav;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import mapserver.MapServer;
import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import phone.TrustedFiles;

/**
 * Runs the program the way a user does, for job tests: the map server stand-in on a free loopback
 * port, and the MIDlet started in this JVM on MicroEmulator's headless phone, with a copy of the
 * application descriptor that points at the stand-in. Keys and taps go through the phone's input
 * method and the display's event queue, as a user's do. A test class runs with
 * {@code @RunWith(EmulatorHarness.Isolated.class)}, which loads the test, the program and the
 * emulator afresh for each test method, so that no static state of one run reaches the next; each
 * test calls {@link #start} and, in an {@code @After} method, {@link #stop}.
 */
final class EmulatorHarness {

    /** How long a wait may take before the test fails, in ms. */
    static final long TIMEOUT_MS = 20000;

    private final HttpServer server;
    private final File jad;
    /** The phone's input method, which its keys and touch screen drive. */
    private final J2SEInputMethod input = new J2SEInputMethod();
    /** The phone, whose memory holds the program's record stores. */
    private Common emulator;
    /** The record stores a restart() keeps, put in the phone's memory before the MIDlet starts. */
    private static Map<String, List<byte[]>> keptRecords;
    /** The phone started has no touch screen, only keys (startKeypad). */
    private static boolean keypad;
    /** The folder whose subfolders are the roots of the phone's file system, or null for none. */
    private static File fileRoot;
    /** The MIDlet the emulator started. */
    GoogleNav midlet;
    /** The classes of the Displayables the phone painted, in order, each once in a row. */
    final List<Class<?>> painted = new CopyOnWriteArrayList<Class<?>>();
    /** The URLs the program asked the phone to open (platformRequest); the phone declines. */
    final List<String> platformRequests = new CopyOnWriteArrayList<String>();

    private EmulatorHarness(HttpServer server, File jad) {
        this.server = server;
        this.jad = jad;
    }

    /**
     * Starts the stand-in and the MIDlet. Each property is a descriptor line such as
     * "FixedLocation: 37.4220,-122.0841"; it replaces the line of the same name or is added.
     */
    static EmulatorHarness start(String... properties) throws IOException {
        assertTrue("run the test with @RunWith(EmulatorHarness.Isolated.class)",
                EmulatorHarness.class.getClassLoader() != ClassLoader.getSystemClassLoader());
        HttpServer server = MapServer.start(0);
        List<String> lines = new ArrayList<String>(Arrays.asList(properties));
        lines.add(0, "ServerAddress: http://127.0.0.1:" + server.getAddress().getPort()
                + MapServer.PATH);
        // Then the original's lines, but those that a property of the same name replaces.
        List<String> names = lines.stream().map(p -> p.substring(0, p.indexOf(':') + 1))
                .collect(Collectors.toList());
        new BufferedReader(new InputStreamReader(EmulatorHarness.class.getResourceAsStream(
                "/Program.jad"), StandardCharsets.UTF_8)).lines()
                .filter(line -> names.stream().noneMatch(line::startsWith)).forEach(lines::add);
        File jad = File.createTempFile("program", ".jad");
        Files.write(jad.toPath(), lines, StandardCharsets.UTF_8);
        EmulatorHarness harness = new EmulatorHarness(server, jad);
        try {
            harness.launch();
        } catch (RuntimeException | Error e) {
            harness.stop();
            throw e;
        }
        return harness;
    }

    /** Starts as start does, on a keypad phone: one without a touch screen. */
    static EmulatorHarness startKeypad(String... properties) throws IOException {
        keypad = true;
        return start(properties);
    }

    /**
     * Starts as start does, on a phone with MicroEmulator's file system (JSR-75) and the file
     * permissions granted, registered as the README's start commands register them; the roots of
     * the file system are the folders below root.
     */
    static EmulatorHarness startWithFiles(File root, String... properties) throws IOException {
        fileRoot = root;
        return start(properties);
    }

    /**
     * What org.microemu.app.Headless.main does, with a context of our own: its display component
     * tells which Displayable each repaint showed, and platform requests are recorded.
     */
    private void launch() {
        final NoUiDisplayComponent component = new NoUiDisplayComponent();
        component.addDisplayRepaintListener(image -> {
            // The current MIDlet's: once the program has exited, the emulator's launcher.
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            DisplayAccess display = access == null ? null : access.getDisplayAccess();
            Displayable current = display == null ? null : display.getCurrent();
            if (current != null && (painted.isEmpty()
                    || painted.get(painted.size() - 1) != current.getClass())) {
                painted.add(current.getClass());
            }
        });
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        emulator = new Common(context);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--appclassloader", "system", GoogleNav.class.getName(),
                "--propertiesjad", jad.getPath())), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (keypad) {
            try {
                Field touch = DeviceImpl.class.getDeclaredField("hasPointerEvents");
                touch.setAccessible(true);
                touch.set(DeviceFactory.getDevice(), false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (fileRoot != null) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("fsRoot", fileRoot.getPath());
            emulator.registerImplementation(FileSystem.class.getName(), config, false);
            emulator.registerImplementation(TrustedFiles.class.getName(), config, false);
        }
        for (String name : keptRecords == null ? new String[0]
                : keptRecords.keySet().toArray(new String[0])) {
            try {
                RecordStore store = emulator.getRecordStoreManager().openRecordStore(name, true);
                for (byte[] record : keptRecords.get(name)) {
                    store.addRecord(record, 0, record == null ? 0 : record.length);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        // The MIDlet's startApp runs here; it starts the program's own start-up thread.
        emulator.initMIDlet(true);
        Object started = MIDletBridge.getCurrentMIDlet();
        assertTrue("the emulator did not start the MIDlet: " + started,
                started instanceof GoogleNav);
        midlet = (GoogleNav) started;
    }

    /** Destroys the MIDlet as the phone does on exit; stops the phone's input and the server. */
    void stop() {
        try {
            // The program, or the emulator's launcher once the program has exited by itself.
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null) {
                access.destroyApp(true);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (Dispatcher.getInstance() != null) {
                Dispatcher.getInstance().close();
                Dispatcher.clearInstance();
            }
            input.dispose();
            // Its key release timer, which dispose leaves running.
            ((Timer) field(input, "keyReleasedDelayTimer")).cancel();
            server.stop(0);
            jad.delete();
            // The file system's registration sets it for the whole JVM.
            System.clearProperty("microedition.io.file.FileConnection.version");
        }
    }

    /**
     * Starts the program again after stop(), as the phone does: the phone's record stores are
     * kept, and the rest is new, since the test class's static method of that name runs in a class
     * loader of its own, where start() begins with those stores. Returns what the method returns.
     */
    Object restart(Class<?> test, String method) throws Exception {
        Map<String, List<byte[]>> stores = new HashMap<String, List<byte[]>>();
        RecordStoreManager rms = emulator.getRecordStoreManager();
        String[] names = rms.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore store = rms.openRecordStore(names[i], false);
            List<byte[]> records = new ArrayList<byte[]>();
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    records.add(store.getRecord(id));
                } catch (InvalidRecordIDException e) {
                    // A deleted record.
                }
            }
            stores.put(names[i], records);
        }
        ClassLoader loader = Isolated.freshLoader();
        Field kept = loader.loadClass(EmulatorHarness.class.getName())
                .getDeclaredField("keptRecords");
        kept.setAccessible(true);
        kept.set(null, stores);
        Method run = loader.loadClass(test.getName()).getDeclaredMethod(method);
        run.setAccessible(true);
        try {
            return run.invoke(null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    // ---- state

    /** Whether the MIDlet has ended (notifyDestroyed, as on exit). */
    boolean exited() {
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
    }

    Display display() {
        assertTrue("the MIDlet has exited", !exited());
        return Display.getDisplay(midlet);
    }

    /** The MIDlet's current Displayable, or null once it has exited. */
    Displayable current() {
        return exited() ? null : display().getCurrent();
    }

    /** The main canvas, once it is the current Displayable, else null. */
    CommandTable canvas() {
        Displayable current = current();
        return current instanceof CommandTable ? (CommandTable) current : null;
    }

    /** The top controller; only GoogleNav's private field holds it. */
    MainController controller() {
        return (MainController) field(midlet, "bus");
    }

    /** A field of an object by name, whatever its access, for state no method shows. */
    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    /** Waits, up to TIMEOUT_MS, until the condition holds; fails the test otherwise. */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            LockSupport.parkNanos(20000000L);
        }
    }

    /** Runs the task on the display's event thread, after the events queued before it. */
    <T> T onUiThread(Callable<T> task) {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            done.countDown();
        });
        // An exit of the MIDlet meanwhile stops the event thread before it takes the task.
        waitFor("the event thread", () -> done.getCount() == 0 || exited());
        if (result[1] != null) {
            throw new AssertionError("on the event thread: " + result[1], (Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Waits until the event thread has taken the events queued so far, and the tasks they post. */
    void settle() {
        for (int i = 0; i < 3 && !exited(); i++) {
            onUiThread(() -> null);
        }
    }

    // ---- input, through the phone's input method

    /**
     * Presses and releases a key by key code (e.g. LocationReporter.leftSoftKey) as the phone's
     * button of that code does; a code of no button goes to the display's event queue directly.
     */
    void press(int keyCode) {
        J2SEButton button = null;
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getKeyCode() == keyCode) {
                button = (J2SEButton) b;
            }
        }
        if (button != null) {
            input.buttonPressed(button, '\0');
            input.buttonReleased(button, '\0');
        } else {
            DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
            access.keyPressed(keyCode);
            access.keyReleased(keyCode);
        }
        // The phone sends a button's release a little later (its key repeat timer).
        LockSupport.parkNanos(100000000L);
        settle();
    }

    /** Presses the key of a MIDP game action, such as Canvas.DOWN or Canvas.FIRE. */
    void pressAction(int gameAction) {
        press(input.getKeyCode(gameAction));
    }

    /** Holds the key of a MIDP game action down for the given time, then lets it go. */
    void hold(int gameAction, long ms) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        int keyCode = input.getKeyCode(gameAction);
        access.keyPressed(keyCode);
        LockSupport.parkNanos(ms * 1000000L);
        access.keyReleased(keyCode);
        settle();
    }

    /** Taps the screen at a point of the canvas. */
    void tap(int x, int y) {
        input.pointerPressed(x, y);
        input.pointerReleased(x, y);
        settle();
    }

    /** Drags the pointer across the screen from one point to another in a few steps. */
    void drag(int x0, int y0, int x1, int y1) {
        input.pointerPressed(x0, y0);
        for (int i = 1; i <= 4; i++) {
            input.pointerDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        input.pointerReleased(x1, y1);
        settle();
    }

    /** Taps the middle of a string drawn on the screen. */
    void tap(Text text) {
        tap((int) text.getCenterX(), (int) text.getCenterY());
    }

    // ---- painting

    /** A string drawn on the screen and its box, in canvas coordinates. */
    static final class Text extends java.awt.Rectangle {
        final String text;

        Text(String text, int x, int y, int width, int height) {
            super(x, y, width, height);
            this.text = text;
        }

        public String toString() {
            return "\"" + text + "\" at " + x + "," + y;
        }
    }

    /** What one paint of the current Displayable drew: its pixels and its strings, in order. */
    static final class Shot {
        final BufferedImage image;
        final List<Text> texts = new ArrayList<Text>();

        Shot(BufferedImage image) {
            this.image = image;
        }

        /** The first string drawn that equals the part, else the first containing it, or null. */
        Text find(String part) {
            Text found = null;
            for (Text t : texts) {
                if (t.text.equals(part)) {
                    return t;
                } else if (found == null && t.text.contains(part)) {
                    found = t;
                }
            }
            return found;
        }
    }

    /**
     * Paints the current Displayable on the event thread into an image of its size, recording
     * every string drawn; javax.imageio can write shot.image to a file to look at.
     */
    Shot paint() {
        return onUiThread(() -> {
            Displayable current = current();
            J2SEMutableImage image = new J2SEMutableImage(current.getWidth(), current.getHeight());
            Shot shot = new Shot((BufferedImage) image.getImage());
            Graphics2D awt = shot.image.createGraphics();
            awt.setClip(0, 0, current.getWidth(), current.getHeight());
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(
                    new J2SEDisplayGraphics(awt, image) {
                        public void drawString(String s, int x, int y, int anchor) {
                            super.drawString(s, x, y, anchor);
                            Font font = getFont();
                            int w = font.stringWidth(s);
                            x += getTranslateX() - ((anchor & Graphics.HCENTER) != 0 ? w / 2
                                    : (anchor & Graphics.RIGHT) != 0 ? w : 0);
                            y += getTranslateY() - ((anchor & Graphics.BASELINE) != 0
                                    ? font.getBaselinePosition()
                                    : (anchor & Graphics.BOTTOM) != 0 ? font.getHeight() : 0);
                            shot.texts.add(new Text(s, x, y, w, font.getHeight()));
                        }
                    });
            return shot;
        });
    }

    /** Waits until a paint of the screen draws a string that Shot.find finds; returns it. */
    Text waitForText(String part) {
        final Text[] found = new Text[1];
        waitFor("\"" + part + "\" on the screen", () -> (found[0] = paint().find(part)) != null);
        return found[0];
    }

    // ---- user steps that many job tests take

    /** Waits for the main canvas, which the splash leaves for the terms; returns the controller. */
    MainController toCanvas() {
        waitFor("the main canvas", () -> canvas() != null);
        return controller();
    }

    /** Accepts the terms, which every start shows, with their accept link. */
    void acceptTerms() {
        tap(waitForText(LocationReporter.getLocalizedString(1)));
    }

    /** From the start: accepts the terms and leaves the first start's what's-new page. */
    MainController toMap() {
        MainController controller = toCanvas();
        acceptTerms();
        waitFor("the what's-new page",
                () -> controller.getCurrentScreen() instanceof WhatsNewScreen);
        press(LocationReporter.rightSoftKey);
        waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        return controller;
    }

    /** From a start after the what's-new page was seen: the terms lead to the map. */
    MainController toMapWithoutNews() {
        MainController controller = toCanvas();
        acceptTerms();
        waitFor("the map", () -> controller.isReady() && controller.getCurrentScreen() == null);
        return controller;
    }

    /** On the map with a fixed position: waits for the first fix's hint and puts it away. */
    void closeFixHint() {
        PositionMarker marker = (PositionMarker) field(controller(), "marker");
        waitFor("the first fix", () -> field(marker, "hint") != null);
        press('1');
    }

    /**
     * Select on the map opens the actions for the point at its centre; the keys move down to the
     * action of that label (the list scrolls in its small pane) and select it.
     */
    void chooseAction(String label) {
        pressAction(Canvas.FIRE);
        waitFor("the actions", () -> controller().getCurrentScreen() instanceof SetupScreen);
        SetupScreen actions = (SetupScreen) controller().getCurrentScreen();
        waitForText(label);
        for (int i = 0; i < 8 && !label.equals(
                ((TextBlock2) actions.menu.getFocusable()).getCaption()); i++) {
            pressAction(Canvas.DOWN);
        }
        pressAction(Canvas.FIRE);
    }

    /** Starts the program again on the same phone, which keeps its record stores. */
    void relaunch() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (GoogleNav) MIDletBridge.getCurrentMIDlet();
    }

    /** Opens the main menu with the left soft key and taps the item of that name. */
    void chooseFromMenu(String item) {
        DurationPalette menu = (DurationPalette) field(controller(), "menu");
        press(LocationReporter.leftSoftKey);
        waitFor("the main menu", menu::isShowing);
        tap(waitForText(item));
    }

    /** Types into the phone's text entry and confirms it with its OK soft key. */
    void type(String text) {
        waitFor("the text entry", () -> current() instanceof TextBox);
        onUiThread(() -> {
            ((TextBox) current()).setString(text);
            return null;
        });
        press(LocationReporter.rightSoftKey);
        waitFor("the canvas back", () -> canvas() != null);
        settle();
    }

    /** The main menu's search item, then select on the query line opens the text entry. */
    MemoryQuery openQuery() {
        MainController controller = controller();
        chooseFromMenu(DurationPalette.restType.name);
        waitFor("the query screen", () -> controller.getCurrentScreen() instanceof MemoryQuery);
        pressAction(Canvas.FIRE);
        return (MemoryQuery) controller.getCurrentScreen();
    }

    /** Types the query into the query screen opened from the main menu. */
    void typeQuery(String query) {
        openQuery();
        type(query);
    }

    /** The search's results, on the map and the list. */
    SearchResultsView results() {
        return (SearchResultsView) field(field(controller(), "layers"), "searchView");
    }

    /** '#' shows the results' list; once the text shows, select opens the first one's details. */
    SearchResultsView openFirstDetails(String shown) {
        SearchResultsView results = results();
        press(Canvas.KEY_POUND);
        waitForText(shown);
        pressAction(Canvas.FIRE);
        waitFor("the details", () -> results.cursor.readByte() == 2);
        return results;
    }

    /** Searches for the query and saves its first result from the details' "favorite:" link. */
    void saveFirstResult(String query) {
        typeQuery(query);
        openFirstDetails(query + " 1");
        tap(waitForText(LocationReporter.getLocalizedString(420)));
        waitFor("the saved place", () -> ScoreElement.sharedInstance().hasPlaceholder());
    }

    /**
     * From the map, the main menu's friends item opens the sign-in form; any e-mail and password
     * sign in, and the friends item then opens the friends' page.
     */
    void signInToFriends() {
        signIn();
        openFriends();
    }

    /** The main menu's sign-in item; any e-mail and password sign in. */
    void signIn() {
        MainController controller = controller();
        chooseFromMenu(DurationPalette.halfType.name);
        waitFor("the sign-in form",
                () -> controller.getCurrentScreen() instanceof DirectionsFormScreen);
        waitForText(LocationReporter.getLocalizedString(97));
        pressAction(Canvas.FIRE);
        type("me@example.com");
        pressAction(Canvas.FIRE);
        type("secret");
        pressAction(Canvas.FIRE);
        waitFor("the sign-in", () -> ScreenController.termsAccepted()
                && controller.getCurrentScreen() == null);
    }

    /** The main menu's friends item, once signed in: the friends' page with the own entry. */
    void openFriends() {
        chooseFromMenu(DurationPalette.quarterType.name);
        waitForText("me@ex");
    }

    /** Moves down until the text shows and stands still (lists scroll over a few frames). */
    Text scrollTo(String part) {
        for (int i = 0; i < 20 && paint().find(part) == null; i++) {
            pressAction(Canvas.DOWN);
        }
        final Text[] found = new Text[1];
        // In place once it has not moved for a fifth of a second: a list scrolls on the ticks.
        waitFor(part + " in place", () -> {
            Text before = paint().find(part);
            LockSupport.parkNanos(200000000L);
            found[0] = paint().find(part);
            return before != null && found[0] != null && before.y == found[0].y;
        });
        return found[0];
    }

    // ---- a clean start for each test

    /**
     * Runs each test method with a class loader of its own, which loads the test, the harness,
     * the program and the emulator again from the test class path; JUnit and the JDK are shared.
     */
    public static final class Isolated extends BlockJUnit4ClassRunner {

        public Isolated(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected void runChild(FrameworkMethod method, RunNotifier notifier) {
            Description description = describeChild(method);
            if (isIgnored(method)) {
                notifier.fireTestIgnored(description);
                return;
            }
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            try {
                ClassLoader loader = freshLoader();
                thread.setContextClassLoader(loader);
                Class<?> test = loader.loadClass(getTestClass().getName());
                if (test.getClassLoader() != loader) {
                    throw new IllegalStateException("no class path to load the test afresh from");
                }
                BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(test);
                runner.filter(Filter.matchMethodDescription(description));
                runner.run(notifier);
            } catch (Exception e) {
                notifier.fireTestFailure(new Failure(description, e));
            } finally {
                thread.setContextClassLoader(previous);
            }
        }

        private static ClassLoader freshLoader() throws MalformedURLException {
            // Surefire runs the tests from a manifest-only jar and names the real path here.
            String path = System.getProperty("surefire.test.class.path",
                    System.getProperty("java.class.path"));
            List<URL> urls = new ArrayList<URL>();
            for (String entry : path.split(File.pathSeparator)) {
                urls.add(new File(entry).toURI().toURL());
            }
            final ClassLoader shared = Isolated.class.getClassLoader();
            ClassLoader jdkAndJUnit = new ClassLoader(shared.getParent()) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    if (name.startsWith("org.junit.") || name.startsWith("junit.")
                            || name.startsWith("org.hamcrest.")) {
                        return shared.loadClass(name);
                    }
                    throw new ClassNotFoundException(name);
                }
            };
            return new URLClassLoader(urls.toArray(new URL[0]), jdkAndJUnit);
        }
    }
}
