package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.googlenav.GoogleNav;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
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
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the program the way a user does, for job tests: the map server stand-in on a free loopback
 * port, and the MIDlet started in this JVM on MicroEmulator's headless phone, with a copy of
 * the application descriptor that points at the stand-in. Keys and taps go through the phone's
 * input method and the display's event queue, as a user's do. Tests run with
 * {@code @RunWith(EmulatorHarness.Isolated.class)}, which loads the program, the emulator and the
 * test afresh for each test method, so that the program's static state starts clean; each test
 * calls {@link #start} and, in a finally block or an {@code @After} method, {@link #stop}.
 */
final class EmulatorHarness {

    /** How long a wait for a condition may take before the test fails, in ms. */
    static final long TIMEOUT_MS = 20000;

    private final HttpServer server;
    private final File jad;
    /** The MIDlet the emulator started. */
    GoogleNav midlet;
    /** The kinds of Displayable the phone has painted, in order, each once in a row. */
    final List<Class<?>> painted = new CopyOnWriteArrayList<Class<?>>();
    /** The URLs the program asked the phone to open (platformRequest), which it declines. */
    final List<String> platformRequests = new CopyOnWriteArrayList<String>();
    /** The phone's input method, which its keys and its touch screen drive. */
    private J2SEInputMethod input;

    private EmulatorHarness(HttpServer server, File jad) {
        this.server = server;
        this.jad = jad;
    }

    /**
     * Starts the stand-in and the MIDlet. Each property is a descriptor line such as
     * "FixedLocation: 37.4220,-122.0841"; it replaces the line of the same name or is added.
     */
    static EmulatorHarness start(String... properties) throws IOException {
        HttpServer server = MapServer.start(0);
        File jad = File.createTempFile("program", ".jad");
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                EmulatorHarness.class.getResourceAsStream("/Program.jad"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            lines.add(line);
        }
        in.close();
        setProperty(lines, "ServerAddress: http://127.0.0.1:" + server.getAddress().getPort()
                + MapServer.PATH);
        for (String property : properties) {
            setProperty(lines, property);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        for (String line : lines) {
            out.write(line + "\n");
        }
        out.close();
        EmulatorHarness harness = new EmulatorHarness(server, jad);
        harness.launch();
        return harness;
    }

    /**
     * What org.microemu.app.Headless.main does, with a context of our own: its display
     * component tells which Displayable each repaint showed, and platform requests are recorded.
     */
    private void launch() {
        final NoUiDisplayComponent component = new NoUiDisplayComponent();
        final J2SEInputMethod input = new J2SEInputMethod();
        this.input = input;
        component.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                Displayable current = midlet == null ? null : current();
                if (current != null && (painted.isEmpty()
                        || painted.get(painted.size() - 1) != current.getClass())) {
                    painted.add(current.getClass());
                }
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
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--appclassloader", "system", GoogleNav.class.getName(),
                "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                        true, false), J2SEDevice.class);
        // The MIDlet's startApp runs here; it starts the program's own start-up thread.
        emulator.initMIDlet(true);
        Object started = MIDletBridge.getCurrentMIDlet();
        if (!(started instanceof GoogleNav)) {
            server.stop(0);
            fail("the emulator did not start the MIDlet: " + started);
        }
        midlet = (GoogleNav) started;
    }

    private static void setProperty(List<String> lines, String property) {
        String key = property.substring(0, property.indexOf(':') + 1);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(key)) {
                lines.set(i, property);
                return;
            }
        }
        lines.add(property);
    }

    /** Destroys the MIDlet (as the phone does on exit), stops the phone's input and the server. */
    void stop() {
        try {
            MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
            if (access != null) {
                access.destroyApp(true);
            }
        } catch (Exception e) {
            // Already destroyed: the MIDlet exited by itself.
        } finally {
            if (Dispatcher.getInstance() != null) {
                Dispatcher.getInstance().close();
                Dispatcher.clearInstance();
            }
            input.dispose();
            server.stop(0);
            jad.delete();
        }
    }

    // ---- what the phone shows

    Display display() {
        return Display.getDisplay(midlet);
    }

    Displayable current() {
        return display().getCurrent();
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the task on the display's event thread, after the events queued before it. */
    <T> T onUiThread(final Callable<T> task) {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        display().callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = task.call();
                } catch (Throwable t) {
                    result[1] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            assertTrue("the event thread is stuck", done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[1] != null) {
            throw new AssertionError("on the event thread: " + result[1], (Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Waits until the event thread has taken the events queued so far, and the tasks they post. */
    void settle() {
        for (int i = 0; i < 3; i++) {
            onUiThread(() -> null);
        }
    }

    // ---- input, through the phone's own input method

    /**
     * Presses and releases a key by key code (e.g. LocationReporter.leftSoftKey), as the phone's
     * button of that code does; a code with no button goes to the display's event queue directly.
     */
    void press(int keyCode) {
        J2SEButton button = null;
        for (Enumeration<?> e = DeviceFactory.getDevice().getButtons().elements();
                e.hasMoreElements(); ) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getKeyCode() == keyCode) {
                button = b;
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
        // The phone sends the release a little later (its key repeat timer).
        sleep(100);
        settle();
    }

    /** Presses the key of a MIDP game action, such as Canvas.DOWN or Canvas.FIRE. */
    void pressAction(int gameAction) {
        press(input.getKeyCode(gameAction));
    }

    /** Taps the screen at a point of the canvas. */
    void tap(int x, int y) {
        input.pointerPressed(x, y);
        input.pointerReleased(x, y);
        settle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // ---- painting

    /** A text drawn on the screen: the string and its box, in canvas coordinates. */
    static final class Text {
        final String text;
        final int x;
        final int y;
        final int width;
        final int height;

        Text(String text, int x, int y, int width, int height) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public String toString() {
            return "\"" + text + "\" at " + x + "," + y;
        }
    }

    /** What one paint of the current Displayable drew: its pixels and its texts. */
    static final class Shot {
        final BufferedImage image;
        final List<Text> texts = new ArrayList<Text>();

        Shot(BufferedImage image) {
            this.image = image;
        }

        /** The first text that contains the string, or null. */
        Text find(String part) {
            for (Text t : texts) {
                if (t.text.indexOf(part) >= 0) {
                    return t;
                }
            }
            return null;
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
            final Shot shot = new Shot((BufferedImage) image.getImage());
            Graphics2D awt = shot.image.createGraphics();
            awt.setClip(0, 0, current.getWidth(), current.getHeight());
            Graphics g = new J2SEDisplayGraphics(awt, image) {
                public void drawString(String s, int x, int y, int anchor) {
                    super.drawString(s, x, y, anchor);
                    Font font = getFont();
                    int w = font.stringWidth(s);
                    int left = x + getTranslateX() - ((anchor & Graphics.HCENTER) != 0 ? w / 2
                            : (anchor & Graphics.RIGHT) != 0 ? w : 0);
                    int top = y + getTranslateY() - ((anchor & Graphics.BASELINE) != 0
                            ? font.getBaselinePosition()
                            : (anchor & Graphics.BOTTOM) != 0 ? font.getHeight() : 0);
                    shot.texts.add(new Text(s, left, top, w, font.getHeight()));
                }
            };
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(g);
            return shot;
        });
    }

    // ---- a clean start for each test

    /**
     * Runs each test method with its own class loader, which loads the test, the harness, the
     * program and the emulator again (child first; only the JDK and JUnit are shared), so no
     * static state of a test's run reaches the next one.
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
                ClassLoader loader = new FreshLoader();
                thread.setContextClassLoader(loader);
                BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(
                        loader.loadClass(getTestClass().getName()));
                runner.filter(Filter.matchMethodDescription(description));
                runner.run(notifier);
            } catch (Exception e) {
                notifier.fireTestFailure(new Failure(description, e));
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
    }

    /** Child-first loader over the test class path, sharing only the JDK's classes and JUnit's. */
    static final class FreshLoader extends URLClassLoader {

        FreshLoader() throws MalformedURLException {
            super(classPath(), EmulatorHarness.class.getClassLoader());
        }

        private static URL[] classPath() throws MalformedURLException {
            // Surefire runs the tests from a manifest-only jar and names the real path here.
            String path = System.getProperty("surefire.test.class.path",
                    System.getProperty("java.class.path"));
            List<URL> urls = new ArrayList<URL>();
            for (String entry : path.split(File.pathSeparator)) {
                if (entry.length() > 0) {
                    urls.add(new File(entry).toURI().toURL());
                }
            }
            return urls.toArray(new URL[0]);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                if (c == null && !name.startsWith("java.") && !name.startsWith("org.junit.")
                        && !name.startsWith("junit.") && !name.startsWith("org.hamcrest.")) {
                    try {
                        c = findClass(name);
                    } catch (ClassNotFoundException e) {
                        // A JDK class: the parent has it.
                    }
                }
                if (c == null) {
                    c = getParent().loadClass(name);
                }
                if (resolve) {
                    resolveClass(c);
                }
                return c;
            }
        }

        @Override
        public URL getResource(String name) {
            URL url = findResource(name);
            return url != null ? url : super.getResource(name);
        }
    }
}
