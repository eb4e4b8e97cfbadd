/*
 * Holds several jobs of the program in one class: device, key and locale setup read from MIDlet
 * properties, record-store persistence with an optional move to a JSR-75 file store, choice among
 * location providers, and parsing of batched HTTP responses into a page. The private MIDlet
 * constructor sets the static instance, which loadInt, saveInt, the locale lookups and the
 * provider constructor all read through, so it must run first. Providers report through
 * notifyLocation and notifyProviderChange, which pass events on to registered listeners;
 * onPageEvent keeps the latest fix and decides when dispatchLocation sends a report through the
 * Dispatcher. A persisted privacySetting (0 automatic, 1 manual, 2 hidden) and the enabled flag
 * decide whether fixes are reported at all.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Each constructor sets up only some of the fields, so a method works only on an instance built by
 * the constructor that prepares what it touches: lock and locationLock come from the
 * MainController constructor, providers from the provider constructor, errorMessage from the
 * HtmlPage constructor.
 */
public final class LocationReporter implements Storable, LifecycleListener, Store, PageEventListener, Runnable, ResultCallback {
    private HtmlPage webView;
    private MessageWriter errorMessage;
    /**
     * Holds two meanings. In the HtmlPage constructor it is a mode, where 1 makes readFrom parse
     * the first HTML entry as the page. In a reporting instance it is the accuracy of the last
     * cached fix, read by requestLocation under locationLock.
     */
    private volatile int accuracy;
    /**
     * Created only by the MainController constructor; it guards running, thread creation and
     * deadline, and threads waiting on it are woken by releaseWaiters and startThread.
     */
    private Object lock;
    private MIDlet midlet;
    /**
     * Set by the private MIDlet constructor; the static helpers dereference it without a null
     * check.
     */
    private static LocationReporter instance;
    private CommandTable commandTable;
    /**
     * Guards location, recordName and accuracy together, so requestLocation reads the three values
     * from the same onPageEvent update.
     */
    private Object locationLock;
    private volatile GeoPoint location;
    private Vector listeners;
    /**
     * Twelve key codes from the AltNumberKeys property: indices 0 to 9 stand for the digits, 10
     * for star and 11 for hash; null when the property is missing or malformed.
     */
    private static int[] altNumberKeys;
    private static String distributionChannel;
    private static boolean imageSupported;
    private static boolean imageSupportChecked;
    /**
     * Position at the last periodic report, used by onPageEvent to decide whether the device has
     * moved far enough to report early.
     */
    private volatile GeoPoint previousLocation;
    private static String carrier;
    private static String locale = "en";
    private static boolean touchscreen;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * -9999 is set below as the marker for a key that no property has assigned.
     */
    public static int menuKey;
    public static int backKey;
    public static int leftSoftKey;
    public static int middleSoftKey;
    public static int rightSoftKey;
    public static int starKey;
    public static int hashKey;
    public static int selectKey;
    public static int talkKey;
    public static int voiceSearchKey;
    public static int clearKey;
    public static int altKeyUp;
    public static int altKeyLeft;
    public static int altKeyDown;
    public static int altKeyRight;
    public static boolean altArrowKeysEnabled;
    public static boolean useNativeCommands;
    public static boolean reverseSoftkeys;
    public static boolean qwertyKeyboard;
    public static boolean useNativeMenus;
    /**
     * Receives the first response body in readFrom, keyed by recordName.
     */
    DownloadListener cache;
    public ChildList settings;
    public HttpRequest defaultProvider;
    /**
     * Backs the preferences (read, save, commit) and the localized string table.
     */
    private ChildList locationSystem;
    public LocationReporter fallback;
    public boolean paused;
    public Store store;
    public HttpRequest[] providers;
    public String recordName;
    public ResultCallback reporter;
    public Drawable controller;
    /**
     * 0 reports automatically, 1 reports only on a manual result, 2 hides the location; persisted
     * under LOCATION_REPORTER_PRIVACY_SETTING by saveInt.
     */
    public int privacySetting;
    /**
     * In openLink it is the 10 s limit used by checkDeadline when enabled is false; in onPageEvent
     * it records the time of the last periodic report.
     */
    private long fallbackDeadline;
    public LocationReporter secondary;
    /**
     * openLink sets it to now plus 3000 ms; setUrl resets it to 0 so the next openLink restarts
     * both windows, and dispatchLocation sets it to the dispatch time.
     */
    private long deadline;
    private Thread thread;
    /**
     * Read in several ways: checkDeadline uses it to pick the 3 s or 10 s window, requestLocation
     * and onPageEvent report only while it is true, and resumeFromPause uses it to pick a delayed
     * or an immediate restart.
     */
    public boolean enabled;
    public boolean running;
    public String url;
    public String nextUrl;
    private LocationReporter parent;

    static {
        // Keys not fixed by the platform start at -9999, so they match no key until the
        // constructor reads a property; star and hash keep the standard character codes of '*' and
        // '#'.
        menuKey = -9999;
        backKey = -9999;
        leftSoftKey = -9999;
        middleSoftKey = -9999;
        rightSoftKey = -9999;
        starKey = 42;
        hashKey = 35;
        selectKey = -9999;
        talkKey = -9999;
        voiceSearchKey = -9999;
        clearKey = -9999;
        altKeyUp = -9999;
        altKeyLeft = -9999;
        altKeyDown = -9999;
        altKeyRight = -9999;
        new Object();
    }

    /**
     * Always throws: a full store maps to code -2, any other store failure to -1, so callers
     * receive the code through ErrorCodeException.code.
     */
    private static void throwErrorCode(RecordStoreException recordStoreException) throws ErrorCodeException {
        int code = -1;
        String message = recordStoreException.getMessage();
        if (recordStoreException instanceof RecordStoreFullException) {
            code = -2;
        }
        throw new ErrorCodeException(message, code);
    }

    public int getIndex() {
        return 39;
    }

    /**
     * Writes a 4-byte length prefix and then the encoded error message; errorMessage is set only
     * by the HtmlPage constructor.
     */
    public void writeTo(DataOutput output) throws IOException {
        byte[] bytes = this.errorMessage.toBytes();
        output.writeInt(bytes.length);
        output.write(bytes);
    }

    public DateEntryScreen createDatePicker(ActionHandler handler, String name, Token token1, Token token2) {
        return new DateEntryScreen(Display.getDisplay(midlet), handler, name, token1, token2);
    }

    public KeyBinder createAltView(ActionHandler handler, String name, Token token1, Token token2) {
        return new KeyBinder(Display.getDisplay(midlet), handler, name, token1, token2);
    }

    public static long getTimestamp(LocationReporter reporter) {
        return reporter.deadline;
    }

    /**
     * Decodes a big-endian 4-byte value, for example bytes 0,0,0,2 give 2; a missing record or one
     * of any other length gives defaultValue. It reads instance.store, so the value follows any
     * switch of that store made by init.
     */
    private static int loadInt(String key, int defaultValue) {
        byte[] read = instance.store.read(key);
        if (read == null || read.length != 4) {
            return defaultValue;
        }
        return ((((read[0] & 255) << 24) | ((read[1] & 255) << 16)) | ((read[2] & 255) << 8)) | (read[3] & 255);
    }

    /**
     * Encodes big-endian, the inverse of loadInt: the value 1 is stored as 0,0,0,1.
     */
    private static void saveInt(String key, int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        instance.store.save(key, bytes);
    }

    public void onHide() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isAllowed() {
        return true;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isLimited() {
        return false;
    }

    public static boolean isBlocked() {
        return false;
    }

    public static boolean isHidden() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isVisible2() {
        return true;
    }

    public boolean isInteractive() {
        return true;
    }

    public static LocationReporter dialogs(LocationReporter reporter) {
        return reporter.fallback;
    }

    public void flush() {
        this.locationSystem.flushAll();
    }

    public void commit() {
        this.locationSystem.commitAll();
    }

    /**
     * Drops every cached preference, so nothing is written back after a wipe of the stores.
     */
    public void deleteAll() {
        this.locationSystem.clearAll();
    }

    /**
     * Writes the cached preferences to their record store.
     */
    public void close() {
        commit();
    }

    public boolean save(String key, byte[] data) {
        return this.locationSystem.saveRecord(key, data);
    }

    /**
     * Returns its argument so a caller can set and use the value in one expression.
     */
    public static long setDeadline(LocationReporter reporter, long l) {
        reporter.deadline = l;
        return l;
    }

    public static Thread setThread(LocationReporter reporter, Thread thread) {
        reporter.thread = thread;
        return thread;
    }

    private static void setJsr75Directory(String directory) {
        DebugLog.log("Jsr75Directory", directory);
    }

    public String getVersion() {
        return getAppProperty("MIDlet-Version");
    }

    /**
     * The private constructor it calls also sets the static instance, so this must run before any
     * static helper that reads instance.
     */
    public static LocationReporter setMidlet(MIDlet midlet) {
        return new LocationReporter(midlet);
    }

    public String getAppProperty(String name) {
        return this.midlet.getAppProperty(name);
    }

    public byte[] read(String key) {
        return this.locationSystem.readRecord(key);
    }

    public void registerListenerLast(PageEventListener listener) {
        this.listeners.addElement(listener);
    }

    public void addListener(PageEventListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * The three flags are ignored; the chained constructor gives this object an empty ChildList,
     * so it can act as a Store whose read and save go to that list.
     */
    public LocationReporter(boolean flag, boolean flag1, boolean flag2) {
        this(false);
    }

    /**
     * recordName must not be null, because the chained constructor searches it for a '#'.
     */
    public LocationReporter(String recordName, DownloadListener cache) {
        this(null, recordName, -1);
        this.cache = cache;
    }

    public LocationReporter(boolean flag, boolean flag1) {
    }

    public LocationReporter(Route route, String recordName, String nextUrl, String url) {
        this.recordName = recordName;
        this.nextUrl = nextUrl;
        this.url = url;
    }

    /**
     * The ChildList created here backs read, save, flush, commit and deleteAll of this instance.
     */
    public LocationReporter(boolean flag) {
        this.locationSystem = new ChildList(this);
    }

    public LocationReporter(MIDlet midlet, boolean flag, boolean flag1) {
        this.midlet = midlet;
    }

    public LocationReporter(MIDlet midlet, boolean flag) {
        this.midlet = midlet;
    }

    public LocationReporter(LocationReporter fallback) {
        this.fallback = fallback;
    }

    /**
     * Runs once at start-up: it reads every device and key setting into static fields, and the
     * later steps depend on the earlier ones, such as carrier being set before any provider
     * constructor compares it.
     */
    private LocationReporter(MIDlet midlet) {
        this(false, false);
        this.midlet = midlet;
        instance = this;
        // Common soft-key codes are used as defaults, and LeftSoftKey and RightSoftKey may
        // override them below.
        leftSoftKey = -6;
        rightSoftKey = -7;
        "j2me".equals(System.getProperty("microedition.platform"));
        // The string table is chosen from DownloadLocale alone, while the locale field below also
        // falls back to the phone locale; isLocalized compares the two.
        this.locationSystem = ChildList.fromLocale(getAppProperty("DownloadLocale"));
        // The locale asked for: the DownloadLocale property, else the phone's own, else "en".
        locale = getAppProperty("DownloadLocale");
        if (locale == null || locale.length() == 0) {
            locale = System.getProperty("microedition.locale");
        }
        if (locale == null || locale.length() == 0) {
            locale = "en";
        }
        // A probe canvas tells whether the screen takes pointer events, and its size.
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        touchscreen = probe.hasPointerEvents();
        screenWidth = probe.getWidth();
        screenHeight = probe.getHeight();
        String platform = System.getProperty("microedition.platform");
        // Lowercased so the vendor checks below are case-insensitive; a missing platform property
        // gives "", which matches no prefix.
        String lowerCase = platform != null ? platform.toLowerCase() : "";
        distributionChannel = getAppProperty("DistributionChannel");
        if (distributionChannel == null) {
            distributionChannel = "unknown";
        }
        carrier = getAppProperty("Carrier");
        if (carrier == null) {
            carrier = "unknown";
        }
        // Each key code comes from an integer application property; a missing or non-numeric value
        // keeps the default, for example BackKey="-11" gives -11.
        backKey = getIntSetting("BackKey", backKey);
        leftSoftKey = getIntSetting("LeftSoftKey", leftSoftKey);
        middleSoftKey = getIntSetting("MiddleSoftKey", middleSoftKey);
        rightSoftKey = getIntSetting("RightSoftKey", rightSoftKey);
        // Reversing defaults to true only for platforms with one vendor prefix; the
        // ReverseSoftkeys property overrides it either way.
        reverseSoftkeys = getBoolSetting("ReverseSoftkeys", lowerCase.startsWith("nokia"));
        getBoolSetting("SoftkeysOnSideInLandscape", false);
        qwertyKeyboard = getBoolSetting("QwertyKeyboard", false);
        // The swap comes after both codes are read, so property values are swapped too:
        // LeftSoftKey -6 and RightSoftKey -7 end as left -7 and right -6.
        if (reverseSoftkeys) {
            int left = leftSoftKey;
            leftSoftKey = rightSoftKey;
            rightSoftKey = left;
        }
        menuKey = getIntSetting("MenuKey", menuKey);
        selectKey = getIntSetting("SelectKey", selectKey);
        talkKey = getIntSetting("TalkKey", talkKey);
        voiceSearchKey = getIntSetting("VoiceSearchKey", voiceSearchKey);
        clearKey = getIntSetting("ClearKey", clearKey);
        // Native commands default to off for two vendor prefixes and on otherwise, before the
        // UseNativeCommands property is applied.
        boolean nativeCommandsDefault = (lowerCase.startsWith("nokia") || lowerCase.startsWith("sony")) ? false : true;
        useNativeCommands = getBoolSetting("UseNativeCommands", nativeCommandsDefault);
        useNativeMenus = getBoolSetting("UseNativeMenus", false);
        getIntSetting("SoftkeyHeight", 0);
        // Needs exactly 12 comma-separated integers; any other count leaves altNumberKeys null and
        // mapKey returns codes unchanged.
        altNumberKeys = parseIntList(12, getAppProperty("AltNumberKeys"));
        // The four values are taken in the order up, down, left, right, and a valid list also
        // turns on altArrowKeysEnabled for getKeyAction.
        int[] parseIntList = parseIntList(4, getAppProperty("AltArrowKeys"));
        if (parseIntList != null) {
            altArrowKeysEnabled = true;
            altKeyUp = parseIntList[0];
            altKeyDown = parseIntList[1];
            altKeyLeft = parseIntList[2];
            altKeyRight = parseIntList[3];
        }
        // Native menus need native commands, so turning on the first forces the second even when
        // UseNativeCommands is false.
        if (useNativeMenus && !useNativeCommands) {
            useNativeCommands = true;
        }
        this.enabled = Display.getDisplay(midlet).numAlphaLevels() > 2;
        // The store starts as a separate instance with an empty ChildList; init may later replace
        // it with a FileStore.
        this.store = new LocationReporter(false, false, false);
        this.settings = new ChildList(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.controller = new ImageLoader(new PaintContext());
        this.defaultProvider = new HttpRequest();
        this.secondary = new LocationReporter(this.midlet, false);
        this.fallback = new LocationReporter(this.midlet, false, false);
    }

    /**
     * Needs the MIDlet constructor to have run first, since it reads carrier and instance.
     * Providers are added in the order fixed, GPS, cell-id, and getCurrentProvider keeps the
     * earlier one on ties.
     */
    public LocationReporter(boolean forceProviders, String fixedLocation) {
        this.listeners = new Vector(2);
        this.providers = new HttpRequest[0];
        this.enabled = true;
        this.paused = false;
        this.running = false;
        // Providers are built only when forced or when the dispatcher check passes; otherwise the
        // array stays empty.
        boolean createProviders = forceProviders || "foo".equals(Dispatcher.getInstance());
        if (createProviders) {
            Vector vector = new Vector();
            if (fixedLocation != null) {
                vector.addElement(new FixedLocationProvider(this, fixedLocation));
            }
            if (ChildList.current().supportsGps()) {
                // One carrier value selects a different GPS locator class; every other carrier
                // gets GpsLocationProvider.
                if (!carrier.equalsIgnoreCase("sprint")) {
                    vector.addElement(new GpsLocationProvider(this));
                } else {
                    vector.addElement(new SprintGpsLocator(this));
                }
                Logger.log((short) 58, "jsr179", "c");
            }
            if (instance.getBoolSetting("UseCellid", true)) {
                vector.addElement(new CellIdLocationProvider(this));
            }
            // With no providers the array stays empty, so getCurrentProvider returns null and the
            // getters fall back to -1, null, "none" or 99999.
            if (vector.size() > 0) {
                this.providers = new HttpRequest[vector.size()];
                vector.copyInto(this.providers);
            }
        }
    }

    /**
     * Clears enabled and then running, waking any thread waiting on lock; lock must exist, so this
     * needs an instance from the MainController constructor.
     */
    public synchronized void onResume() {
        this.enabled = false;
        releaseWaiters();
    }

    public void onSuspend() {
        releaseWaiters();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * True between start and stop of the location providers.
     */
    public boolean isRunning() {
        return this.running;
    }

    public static boolean isRunning(LocationReporter reporter) {
        return reporter.running;
    }

    public Store getStore() {
        return this.store;
    }

    public Drawable getController() {
        return this.controller;
    }

    public Drawable getDrawable() {
        return this.controller;
    }

    public HttpRequest getDefaultProvider() {
        return this.defaultProvider;
    }

    public static Object getLock(LocationReporter reporter) {
        return reporter.lock;
    }

    public ChildList getSettings() {
        return this.settings;
    }

    public ChildList getImageLoader() {
        return this.settings;
    }

    public static CommandTable getContext(LocationReporter reporter) {
        return reporter.commandTable;
    }

    public LocationReporter getSecondary() {
        return this.secondary;
    }

    public LocationReporter getInputs() {
        return this.secondary;
    }

    public LocationReporter getInputFactory() {
        return this.secondary;
    }

    public static LocationReporter getInstance() {
        return instance;
    }

    public static String getDistributionChannel() {
        return distributionChannel;
    }

    /**
     * Synchronized on the class, so it serializes with other static synchronized access to the
     * string table.
     */
    public static synchronized String getLocaleTag() {
        return instance.locationSystem.storeName;
    }

    public static String getLocalizedString(int index) {
        return instance.locationSystem.getNameAt(index);
    }

    /**
     * The locale asked for: the DownloadLocale property, else microedition.locale, else "en".
     */
    public static String getLocale() {
        return locale;
    }

    public static String getDownloadLocale() {
        return locale;
    }

    /**
     * The language part of the locale, lowercased: "en" for "en-US", "zh" for "zh_CN".
     */
    public static String getLanguage() {
        // Counts characters up to the first '-' or '_'; a locale with neither yields the whole
        // string lowercased, for example "DE" gives "de".
        int end = 0;
        while (end < locale.length() && locale.charAt(end) != '-' && locale.charAt(end) != '_') {
            end++;
        }
        return locale.substring(0, end).toLowerCase();
    }

    /**
     * True when the string table found is one of the language asked for, not a fallback.
     */
    public static boolean isLocalized() {
        String tag = getLocaleTag();
        // An empty tag counts as not localized, and the check is a prefix match, so tag "en_GB"
        // passes for language "en".
        return tag.length() > 0 && tag.startsWith(getLanguage());
    }

    /**
     * A build for mainland China: language zh with region CN.
     */
    public static boolean isChinaBuild() {
        // Both tests must hold: "zh-cn" gives language "zh" and, uppercased, ends in "CN", so it
        // counts; "zh-TW" does not.
        return "zh".equals(getLanguage()) && locale.toUpperCase().endsWith("CN");
    }

    /**
     * The screen takes pointer events, so the program draws its own soft keys and leaves out the
     * key hints.
     */
    public static boolean isTouchscreen() {
        return touchscreen;
    }

    public static boolean isTouchScreen() {
        return touchscreen;
    }

    public static boolean hasTouchScreen() {
        return touchscreen;
    }

    public static boolean hasTouch() {
        return touchscreen;
    }

    public static boolean isTouchMode() {
        return touchscreen;
    }

    public static boolean isTouchDevice() {
        return touchscreen;
    }

    public static boolean isTouchUi() {
        return touchscreen;
    }

    public static boolean isOpen() {
        return touchscreen;
    }

    public static boolean isCompactMode() {
        return touchscreen;
    }

    public static boolean isFullMode() {
        return touchscreen;
    }

    public static boolean isCompact() {
        return touchscreen;
    }

    public static boolean isAlternate() {
        return touchscreen;
    }

    public static boolean hasTitleBar() {
        return touchscreen;
    }

    public static boolean hasExtendedFont() {
        return touchscreen;
    }

    public static boolean usesNativeUi() {
        return touchscreen;
    }

    /**
     * The prev/next soft keys drawn on a touch screen.
     */
    public static boolean hasLeftKey() {
        return touchscreen;
    }

    public static boolean usesSoftKeys() {
        return touchscreen;
    }

    /**
     * The centre and menu keys drawn beside the prev/next keys: a touch screen with a qwerty
     * keyboard (QwertyKeyboard property).
     */
    public static boolean hasRightKey() {
        return touchscreen && qwertyKeyboard;
    }

    public static boolean isQwerty() {
        return qwertyKeyboard;
    }

    public static boolean isQwertyKeyboard() {
        return qwertyKeyboard;
    }

    public static boolean isTablet() {
        return qwertyKeyboard;
    }

    /**
     * The shorter side of the screen is at least 320 pixels.
     */
    public static boolean isLargeScreen() {
        return Math.min(screenWidth, screenHeight) >= 320;
    }

    /**
     * The shorter side of the screen is at least 480 pixels.
     */
    public static boolean isHighDensity() {
        return Math.min(screenWidth, screenHeight) >= 480;
    }

    /**
     * A screen 176 pixels wide is not narrow; 175 is.
     */
    public static boolean isNarrowScreen() {
        return screenWidth < 176;
    }

    public static boolean isSmallScreen() {
        return screenHeight < 208;
    }

    public static boolean isWide() {
        return screenWidth >= 320;
    }

    /**
     * Extended (debug) menu entries are not part of this build.
     */
    public static boolean isExtended() {
        return false;
    }

    /**
     * The probe decodes a bundled JPEG only once; the result sits in static fields, so every
     * instance reuses it, and any exception, including a missing resource, counts as no image
     * support.
     */
    public boolean canUseImages() {
        if (!imageSupportChecked) {
            boolean supported;
            try {
                Image.createImage(ResourceLoader.getResourceStream("/test.jpg"));
                supported = true;
            } catch (Exception e) {
                supported = false;
            }
            imageSupported = supported;
            imageSupportChecked = true;
        }
        return imageSupported;
    }

    /**
     * Positive codes are lowercased first, so 'Q' and 'q' match the same table entry, while
     * negative codes such as soft keys are compared unchanged. A match at index i gives the digit
     * code '0'+i, for example index 3 gives 51; index 10 gives starKey and 11 gives hashKey. The
     * first matching index wins when a code is listed twice.
     */
    public static int mapKey(int keyCode) {
        if (altNumberKeys == null) {
            return keyCode;
        }
        if (keyCode > 0) {
            keyCode = Character.toLowerCase((char) keyCode);
        }
        for (int i = 0; i < altNumberKeys.length; i++) {
            if (keyCode == altNumberKeys[i]) {
                if (i == 10) {
                    return starKey;
                }
                if (i == 11) {
                    return hashKey;
                }
                return i + '0';
            }
        }
        return keyCode;
    }

    /**
     * Fields 1 and 2 are always set, even when null; field 3 is added only for a non-empty url.
     */
    public MessageWriter readAll() {
        MessageWriter messageWriter = new MessageWriter(Schema.stringPairDescriptor);
        messageWriter.set(1, this.recordName);
        messageWriter.set(2, this.nextUrl);
        if (!StringUtil.isEmpty(this.url)) {
            messageWriter.set(3, this.url);
        }
        return messageWriter;
    }

    /**
     * The target is url, else nextUrl, else recordName, and location is attached only for url with
     * privacy 0 or 1. The first open after setUrl starts a 3 s and a 10 s window for
     * checkDeadline; later opens keep them until setUrl resets deadline to 0.
     */
    public void openLink(PaintContext paintContext) {
        String target = null;
        boolean withLocation = false;
        if (this.url != null) {
            target = this.url;
            withLocation = this.privacySetting == 0 || this.privacySetting == 1;
            if (this.deadline == 0) {
                this.deadline = System.currentTimeMillis() + 3000;
                this.fallbackDeadline = System.currentTimeMillis() + 10000;
            }
        } else if (this.nextUrl != null) {
            target = this.nextUrl;
        } else if (this.recordName != null) {
            target = this.recordName;
        }
        if (target != null) {
            CharStrings.getInstance().openUrl(paintContext, target, withLocation);
        }
    }

    /**
     * An empty string changes nothing. For types 1 and 3, a URL already held in listeners is
     * ignored and a new one is recorded there, so each such URL is accepted once. Clearing enabled
     * makes checkDeadline use the 10 s window.
     */
    public void setUrl(String s, int i) {
        if (!StringUtil.isEmpty(s)) {
            if (i == 3 || i == 1) {
                if (this.listeners.contains(s)) {
                    return;
                }
                this.listeners.addElement(s);
            }
            this.deadline = 0;
            this.url = s;
            this.privacySetting = i;
            this.enabled = false;
        }
    }

    /**
     * Empty names are stored as null, so openLink skips this target.
     */
    public void setName(String name) {
        if (StringUtil.isEmpty(name)) {
            name = null;
        }
        this.recordName = name;
    }

    public void setNextUrl(String next) {
        if (StringUtil.isEmpty(next)) {
            next = null;
        }
        this.nextUrl = next;
    }

    /**
     * A store that does not exist is not an error, so deleting twice is harmless; other failures
     * surface as ErrorCodeException with -1 or -2.
     */
    public synchronized void deleteEntry(String name) throws ErrorCodeException {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e2) {
            throwErrorCode(e2);
        }
    }

    /**
     * A value that does not parse, such as "abc", keeps defaultValue; "-6" gives -6.
     */
    public int getIntSetting(String name, int defaultValue) {
        String setting = getAppProperty(name);
        if (setting != null) {
            try {
                defaultValue = Integer.parseInt(setting);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * Only the exact lowercase strings count; "TRUE" or "yes" keep defaultValue.
     */
    public boolean getBoolSetting(String name, boolean defaultValue) {
        String value = getAppProperty(name);
        if (value != null) {
            if ("true".equals(value)) {
                defaultValue = true;
            } else if ("false".equals(value)) {
                defaultValue = false;
            }
        }
        return defaultValue;
    }

    /**
     * Action 8 is Canvas.FIRE, so a key counts as accepted when it is the configured select key or
     * the canvas maps it to fire.
     */
    public boolean isKeyAccepted(Object object, int key) {
        return key == selectKey || getKeyAction(object, key) == 8;
    }

    public final void handleFocus(boolean isFocused) {
        if (isFocused) {
            HttpRequest httpRequest = this.fallback.defaultProvider;
        }
    }

    /**
     * Each of these getters reads the provider chosen by getCurrentProvider at the time of the
     * call, so two calls in a row may read different providers.
     */
    public int getCourse() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider != null) {
            return currentProvider.connectionMode;
        }
        return -1;
    }

    public int getSpeed() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider != null) {
            return currentProvider.requestType;
        }
        return -1;
    }

    public GeoPoint getLocation() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider != null) {
            return currentProvider.position;
        }
        return null;
    }

    public String getProviderName() {
        HttpRequest currentProvider = getCurrentProvider();
        return currentProvider != null ? currentProvider.getEncoding() : "none";
    }

    public int getAccuracy() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider != null) {
            return currentProvider.getExpiry();
        }
        return 99999;
    }

    public boolean hasFix() {
        HttpRequest currentProvider = getCurrentProvider();
        return currentProvider != null && currentProvider.isFresh();
    }

    public boolean isAvailable() {
        HttpRequest currentProvider = getCurrentProvider();
        return currentProvider != null && currentProvider.isReady();
    }

    public boolean isManual() {
        return this.privacySetting == 1;
    }

    public boolean isPrivacyDisabled() {
        return this.privacySetting == 2;
    }

    public boolean hasProvider() {
        return getCurrentProvider() != null;
    }

    public boolean isPrivacyAll() {
        return this.privacySetting == 0;
    }

    /**
     * Shared automatically (0) or at a chosen point (1); not while hidden (2).
     */
    public boolean isLocationShared() {
        return this.privacySetting != 2;
    }

    public boolean hasUrl() {
        return this.url != null;
    }

    /**
     * Returns true and clears url and both deadlines when the active window has passed: with
     * enabled true that is now later than deadline, with enabled false now later than
     * fallbackDeadline. For an open at time t, an enabled reporter expires after t+3000 ms and a
     * disabled one after t+10000 ms. Once url is cleared, openLink falls back to nextUrl or
     * recordName.
     */
    public boolean checkDeadline() {
        if (this.url == null || this.deadline == 0 || (!(this.enabled && System.currentTimeMillis() > this.deadline) && (this.enabled || System.currentTimeMillis() <= this.fallbackDeadline))) {
            return false;
        }
        this.url = null;
        this.fallbackDeadline = 0;
        this.deadline = 0;
        return true;
    }

    /**
     * Setting enabled switches to the shorter 3 s window, so a link opened more than 3 s ago is
     * cleared at once.
     */
    public void extendDeadline() {
        if (this.deadline > 0) {
            this.enabled = true;
            checkDeadline();
        }
    }

    /**
     * Reloads the persisted privacy choice, defaulting to 0 (automatic) when none is stored,
     * before starting the watcher thread.
     */
    public synchronized void onSignedIn() {
        this.enabled = true;
        this.privacySetting = loadInt("LOCATION_REPORTER_PRIVACY_SETTING", 0);
        startThread();
    }

    public synchronized void onShow() {
        // Without a sign-in it only clears running and wakes waiters; the thread is started only
        // after sign-in.
        if (!ScreenController.isSignedIn()) {
            releaseWaiters();
        } else {
            this.enabled = true;
            this.privacySetting = loadInt("LOCATION_REPORTER_PRIVACY_SETTING", 0);
            startThread();
        }
    }

    /**
     * Returns the store size on success or the negative error code (-1 or -2) after logging, so
     * callers test for a negative result.
     */
    public int writeRecordQuietly(byte[] data, String name) {
        try {
            return writeRecord(data, name);
        } catch (ErrorCodeException e) {
            int code = e.code;
            Logger.error(name, e);
            return code;
        }
    }

    public boolean deleteEntryQuietly(String name) {
        try {
            deleteEntry(name);
            return true;
        } catch (ErrorCodeException e) {
            Logger.error(name, e);
            return false;
        }
    }

    private void releaseWaiters() {
        synchronized (this.lock) {
            this.running = false;
            this.lock.notifyAll();
        }
    }

    /**
     * The thread is created only while the field is null; setThread lets another class clear or
     * replace it. notifyAll wakes a thread that waits on lock for running to become true.
     */
    private void startThread() {
        synchronized (this.lock) {
            this.running = true;
            if (this.thread == null) {
                this.thread = new SessionWatcher(this, this);
                this.thread.start();
            }
            this.lock.notifyAll();
        }
    }

    /**
     * A '#' (code 35) splits off a fragment: "page.html#top" gives url "top" and field 4
     * "page.html". this.recordName keeps the whole string because it is assigned before the split,
     * so readFrom passes "page.html#top" to the cache.
     */
    public LocationReporter(HtmlPage webView, String recordName, int accuracy) {
        this.errorMessage = new MessageWriter(Schema.errorDescriptor);
        this.webView = webView;
        this.accuracy = accuracy;
        this.recordName = recordName;
        int hashIndex = recordName.indexOf(35);
        if (hashIndex != -1) {
            this.url = recordName.substring(hashIndex + 1);
            recordName = recordName.substring(0, hashIndex);
        }
        this.errorMessage.add(4, recordName);
    }

    public LocationReporter() {
        this.listeners = new Vector();
    }

    /**
     * The only constructor that creates lock and locationLock, so startThread, releaseWaiters,
     * dispatchLocation and requestLocation need an instance built here.
     */
    public LocationReporter(MainController eventBus, CommandTable commandTable, LocationReporter locationReporter) {
        this.lock = new Object();
        this.locationLock = new Object();
        this.listeners = new Vector();
        this.commandTable = commandTable;
        this.parent = locationReporter;
    }

    /**
     * An empty prefix matches every store; names keep the order given by
     * RecordStore.listRecordStores, and no stores gives an empty array.
     */
    public synchronized String[] list(String prefix) {
        String[] names;
        Vector vector = new Vector();
        String[] listRecordStores = RecordStore.listRecordStores();
        if (listRecordStores != null) {
            for (String name : listRecordStores) {
                if (name.startsWith(prefix)) {
                    vector.addElement(name);
                }
            }
        }
        names = new String[vector.size()];
        vector.copyInto(names);
        return names;
    }

    /**
     * Failures are logged per store by deleteEntryQuietly, so one failing store does not stop the
     * rest.
     */
    public synchronized void deleteEntriesStartingWith(String prefix) {
        String[] listRecordStores = RecordStore.listRecordStores();
        if (listRecordStores != null) {
            for (String name : listRecordStores) {
                if (name.startsWith(prefix)) {
                    deleteEntryQuietly(name);
                }
            }
        }
    }

    // Prefers the newest provider (by more than 11 s), otherwise the one with the lowest expiry.
    private HttpRequest getCurrentProvider() {
        HttpRequest best = null;
        int i = 0;
        while (i < this.providers.length) {
            HttpRequest candidate = this.providers[i];
            // The first candidate is taken only if its enabled flag is set; later ones replace it
            // without that check. Example: best at timestamp 1000 with expiry 50 and a candidate
            // at 13000 with expiry 80: 13000 > 12000, so the candidate wins. On equal values the
            // earlier array entry stays, and null entries are skipped.
            boolean better = candidate != null && (best == null ? candidate.enabled : candidate.timestamp > best.timestamp + ((long) 11000) || candidate.getExpiry() < best.getExpiry());
            if (better) {
                best = this.providers[i];
            }
            i++;
        }
        return best;
    }

    /**
     * Returns the first provider that is a GpsLocationProvider, or null when the platform lacks
     * GPS support or none is registered.
     */
    public GpsLocationProvider getGpsProvider() {
        if (!ChildList.current().supportsGps()) {
            return null;
        }
        for (int i = 0; i < this.providers.length; i++) {
            if (this.providers[i] instanceof GpsLocationProvider) {
                return (GpsLocationProvider) this.providers[i];
            }
        }
        return null;
    }

    /**
     * When the current provider is fresh its own forced flag decides; otherwise any forced
     * provider counts.
     */
    public boolean isProviderActive() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider == null) {
            return false;
        }
        if (currentProvider.isFresh()) {
            return currentProvider.forced;
        }
        for (int i = 0; i < this.providers.length; i++) {
            if (this.providers[i].forced) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isProviderActive, but it tests isValid: the fresh current provider alone, else
     * any provider.
     */
    public boolean hasAnyFix() {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider == null) {
            return false;
        }
        if (currentProvider.isFresh()) {
            return currentProvider.isValid();
        }
        for (int i = 0; i < this.providers.length; i++) {
            if (this.providers[i].isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * When enabled is false the providers restart at once. Otherwise enabled is cleared and run
     * restarts them after a 2 s delay on a new thread.
     */
    public synchronized void resumeFromPause() {
        this.paused = false;
        if (!this.enabled) {
            for (HttpRequest provider : this.providers) {
                provider.restart();
            }
            return;
        }
        this.enabled = false;
        new Thread(this).start();
    }

    /**
     * If pauseReporting ran during the 2 s sleep, enabled is set back to true and the restart is
     * skipped, so the next resume takes the delayed path again.
     */
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        synchronized (this) {
            if (this.paused) {
                this.enabled = true;
                return;
            }
        }
        synchronized (this) {
            if (!this.paused) {
                for (HttpRequest provider : this.providers) {
                    provider.restart();
                }
            }
        }
    }

    /**
     * Starts the location providers (resumeFromPause) and marks the reporter running.
     */
    public void start() {
        // running is set before resumeFromPause, so a reader sees the reporter as running while
        // the restart may still be delayed.
        this.running = true;
        resumeFromPause();
    }

    /**
     * Stops the location providers (pauseReporting).
     */
    public void stop() {
        this.running = false;
        pauseReporting();
    }

    /**
     * Every provider saves its state; paused stays true until resumeFromPause clears it.
     */
    public synchronized void pauseReporting() {
        this.paused = true;
        for (HttpRequest provider : this.providers) {
            provider.save();
        }
    }

    /**
     * paused ends true only when every provider is cached: with three providers where the second
     * is not cached, the first and third are saved but paused ends false.
     */
    public synchronized void pauseAll() {
        this.paused = true;
        for (int i = 0; i < this.providers.length; i++) {
            if (this.providers[i].isCached()) {
                this.providers[i].save();
            } else {
                this.paused = false;
            }
        }
    }

    /**
     * Selects automatic sharing (0). A change is persisted, forwarded to reporter, which must be
     * set, and followed by an immediate location request; when already 0 only the dispatcher task
     * runs.
     */
    public void setBusy(boolean isFocused) {
        if (isFocused) {
            Dispatcher.getInstance().submit(new PaintContext(0, this.commandTable, new RecordSync(this.commandTable, this.parent)));
        }
        if (this.privacySetting != 0) {
            this.privacySetting = 0;
            saveInt("LOCATION_REPORTER_PRIVACY_SETTING", this.privacySetting);
            this.reporter.setBusy(isFocused);
            requestLocation(true, true);
        }
    }

    /**
     * Selects hidden (2); unlike setBusy it requests no location, and the stored value and
     * reporter change only when the setting differs.
     */
    public void setVisible(boolean isFocused) {
        if (isFocused) {
            Dispatcher.getInstance().submit(new PaintContext(2, this.commandTable, new RecordSync(this.commandTable, this.parent)));
        }
        if (this.privacySetting != 2) {
            this.privacySetting = 2;
            saveInt("LOCATION_REPORTER_PRIVACY_SETTING", this.privacySetting);
            this.reporter.setVisible(isFocused);
        }
    }

    /**
     * Selects manual (1) and forwards the result before dispatching it. The fix is sent with
     * provider name "manual" and the Long truncated to int, or 0 when null; a null point is
     * forwarded but not dispatched.
     */
    public void onResult(GeoPoint geoPoint, Long l, boolean z) {
        if (z) {
            Dispatcher.getInstance().submit(new PaintContext(1, this.commandTable, new RecordSync(this.commandTable, this.parent)));
        }
        if (this.privacySetting != 1) {
            this.privacySetting = 1;
            saveInt("LOCATION_REPORTER_PRIVACY_SETTING", this.privacySetting);
        }
        this.reporter.onResult(geoPoint, l, z);
        if (geoPoint != null) {
            dispatchLocation(geoPoint, "manual", l != null ? (int) l.longValue() : 0, true, true, true);
        }
    }

    /**
     * Returns Canvas game-action codes: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. Alternative arrow
     * keys are checked first, so they win over soft keys or digits that share a code.
     */
    public int getKeyAction(Object canvas, int keyCode) {
        if (altArrowKeysEnabled) {
            if (keyCode == altKeyUp) {
                return 1;
            }
            if (keyCode == altKeyDown) {
                return 6;
            }
            if (keyCode == altKeyLeft) {
                return 2;
            }
            if (keyCode == altKeyRight) {
                return 5;
            }
        }
        // Soft keys and digits give 0 so the canvas never turns them into game actions.
        if (keyCode == leftSoftKey) {
            return 0;
        }
        if (keyCode == rightSoftKey) {
            return 0;
        }
        // Codes 48 to 57 are the characters '0' to '9'.
        int i = keyCode >= 48 && keyCode <= 57 ? keyCode - 48 : -1;
        if (i != -1) {
            return 0;
        }
        if (keyCode == selectKey) {
            return 8;
        }
        // The argument must be a Canvas; a code the canvas rejects with IllegalArgumentException
        // counts as no action.
        try {
            return ((Canvas) canvas).getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Needs exactly count integers. "1,2,3,4" with count 4 gives [1,2,3,4]; "1,2,3" fails the
     * count check; "1,2,3,4,5" overruns the array. Spaces such as "1, 2" make parseInt throw, and
     * every failure returns null.
     */
    private static int[] parseIntList(int count, String line) {
        if (line == null || line.length() == 0) {
            return null;
        }
        try {
            int[] result = new int[count];
            int index = 0;
            int end = 0;
            while (true) {
                int next = line.indexOf(",", end);
                if (next == -1) {
                    result[index] = Integer.parseInt(line.substring(end));
                    if (index + 1 != count) {
                        return null;
                    } 
                    return result;
                }
                result[index] = Integer.parseInt(line.substring(end, next));
                end = next + 1;
                index++;
            } 
        } catch (NumberFormatException e) {
            Logger.warn("CONFIG", e);
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.warn("CONFIG", e);
            return null;
        }
    }

    /**
     * Moves storage to a JSR-75 file store. The chosen directory is remembered under
     * Jsr75Directory, and the marker "JSR 75 NOT SUPPORTED" makes later calls return false at
     * once. Any failure after the switch restores the previous store and writes the marker.
     */
    public boolean init() {
        if (System.getProperty("microedition.io.file.FileConnection.version") == null || !FileStore.isFileConnectionSupported(this.midlet)) {
            return false;
        }
        Store previousStore = this.store;
        String startPath = DebugLog.get("Jsr75Directory");
        if ("JSR 75 NOT SUPPORTED".equals(startPath)) {
            return false;
        }
        try {
            boolean firstRun = startPath == null;
            String directory = startPath;
            if (firstRun) {
                directory = FileStore.findWritableDirectory(this.midlet, "GoogleAppsData");
                if (directory == null) {
                    setJsr75Directory("JSR 75 NOT SUPPORTED");
                    return false;
                }
                setJsr75Directory(directory);
            }
            // The file store is checked by writing, reading and deleting a 3-byte test record
            // before it is kept; a failure there raises ErrorCodeException and restores the
            // previous store.
            this.store = new FileStore(directory, this.store);
            this.store.writeRecord(new byte[]{(byte) 1, (byte) 2, (byte) 3}, "TEST_STORE");
            this.store.load("TEST_STORE");
            this.store.deleteEntry("TEST_STORE");
            // Even when the test write works, the store is kept only when the permission check
            // returns 1.
            if (FileStore.checkFilePermissions(this.midlet) != 1) {
                this.store = previousStore;
                setJsr75Directory("JSR 75 NOT SUPPORTED");
                return false;
            }
            // Migration runs only on first use of the directory. Each moved store is deleted from
            // the old store through deleteEntryQuietly.
            if (firstRun) {
                // Move the existing record stores, except the preferences, into the new store.
                String[] list = previousStore.list("");
                for (int i = 0; i < list.length; i++) {
                    String name = list[i];
                    // The store named "Preferences" is left where it is.
                    if (!name.equals("Preferences")) {
                        byte[] load = previousStore.load(name);
                        this.store.writeRecord(load, name);
                        previousStore.deleteEntryQuietly(name);
                    }
                }
            }
            return true;
        } catch (SecurityException e) {
            Logger.error("Jsr75 Permission Denied", e);
            setJsr75Directory("JSR 75 NOT SUPPORTED");
            this.store = previousStore;
            return false;
        } catch (ErrorCodeException e2) {
            Logger.error("Jsr75 Write Error", e2);
            setJsr75Directory("JSR 75 NOT SUPPORTED");
            this.store = previousStore;
            return false;
        }
    }

    /**
     * The dispatch time is stored in deadline under lock. The request carries a new reporter whose
     * fallback is this instance.
     */
    private void dispatchLocation(GeoPoint point, String recordName, int accuracy, boolean manual, boolean useCache, boolean force) {
        long now = System.currentTimeMillis();
        synchronized (this.lock) {
            this.deadline = now;
        }
        Dispatcher.getInstance().submit((Storable)
            new LocationRequest(point, recordName, accuracy, manual, useCache, force, this, this.commandTable,
                new LocationReporter(this))
        );
    }

    /**
     * Does nothing until onPageEvent has cached a first location. Since the dispatch branch needs
     * privacy 0, isManual() is false there, and the manual argument is passed as useCache.
     * Otherwise a LocationHandler is submitted instead, with deadline set to now.
     */
    public void requestLocation(boolean manual, boolean force) {
        GeoPoint point;
        String recordName;
        int accuracy;

        synchronized (this.locationLock) {
            if (this.location == null) {
                return;
            }
            point   = this.location;
            recordName = this.recordName;
            accuracy = this.accuracy;
        }

        if (this.enabled && this.privacySetting == 0) {
            dispatchLocation(point, recordName, accuracy,
                             this.isManual(), manual, force);
        } else {
            synchronized (this.lock) {
                this.deadline = System.currentTimeMillis();
                Dispatcher.getInstance().submit(
                    new LocationHandler(this, this.commandTable, false)
                );
            }
        }
    }

    /**
     * The size is read once, so a listener added during the loop is not called this time.
     */
    public void onIndexedEvent(int eventType, LocationReporter locationReporter) {
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            ((PageEventListener) this.listeners.elementAt(i)).onIndexedEvent(eventType, locationReporter);
        }
    }

    /**
     * Events from a provider other than the current one are dropped, unless no provider is
     * selected.
     */
    public void notifyProviderChange(int eventType, HttpRequest httpRequest) {
        HttpRequest currentProvider = getCurrentProvider();
        if (currentProvider == null || currentProvider == httpRequest) {
            synchronized (this.listeners) {
                int i = 0;
                while (i < this.listeners.size()) {
                    ((PageEventListener) this.listeners.elementAt(i)).onIndexedEvent(eventType, this);
                    i++;
                }
            }
        }
    }

    /**
     * Only fixes from the currently chosen provider reach the listeners.
     */
    public void notifyLocation(GeoPoint geoPoint, HttpRequest httpRequest) {
        if (getCurrentProvider() == httpRequest) {
            synchronized (this.listeners) {
                int i = 0;
                while (i < this.listeners.size()) {
                    ((PageEventListener) this.listeners.elementAt(i)).onPageEvent(geoPoint, this);
                    i++;
                }
            }
        }
    }

    /**
     * Listeners always get the event; reporting happens only while enabled with privacy 0. A
     * report needs at least 60 s since the last one, both ChildList delays set (not -1) and at
     * least the first delay elapsed. It is then sent if the device moved beyond max(accuracy, 50),
     * where accuracy 30 gives a threshold of 2500 in distanceSquared, or once the second delay has
     * passed.
     */
    public void onPageEvent(GeoPoint geoPoint, LocationReporter locationReporter) {
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            ((PageEventListener) this.listeners.elementAt(i)).onPageEvent(geoPoint, locationReporter);
        }
        if (this.enabled && this.privacySetting == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            synchronized (this.locationLock) {
                // The argument reporter's current provider supplies the location, name and
                // accuracy cached for requestLocation.
                this.location = locationReporter.getLocation();
                this.recordName = locationReporter.getProviderName();
                this.accuracy = locationReporter.getAccuracy();
            }
            if (currentTimeMillis - this.fallbackDeadline >= 60000) {
                long delay = ChildList.getDelay(true);
                long delay2 = ChildList.getDelay(false);
                if (delay != -1 && delay2 != -1 && currentTimeMillis - this.fallbackDeadline >= delay) {
                    GeoPoint currentLocation = locationReporter.getLocation();
                    long age = (long) locationReporter.getAccuracy();
                    GeoPoint previous = this.previousLocation;
                    boolean moved = false;
                    // Report early only when the position moved farther than the accuracy (at least 50).
                    if (previous != null && currentLocation != null && age >= 0 && age != 99999) {
                        long radius = age >= ((long) 50) ? age : (long) 50;
                        if (previous.distanceSquared(currentLocation) > radius * radius) {
                            moved = true;
                        }
                    }
                    if (moved || currentTimeMillis - this.fallbackDeadline >= delay2) {
                        this.fallbackDeadline = currentTimeMillis;
                        this.previousLocation = locationReporter.getLocation();
                        dispatchLocation(locationReporter.getLocation(), locationReporter.getProviderName(), locationReporter.getAccuracy(), false, true, false);
                    }
                }
            }
        }
    }

    /**
     * Each entry in repeated field 1 carries name (2), body (6), status (3, where 200 is success)
     * and content type (7). The first entry goes to the cache, with null on a non-200 status. With
     * accuracy 1, a first entry whose type contains "html" is parsed as the page, whatever its
     * status. Other entries are attached by name only on success: CSS as text, images decoded,
     * anything else as raw bytes. Entries without a content type are skipped.
     */
    public boolean readFrom(DataInput dataInput) throws IOException {
        MessageWriter messageWriter = MessageWriter.readMessage(Schema.responseDescriptor, dataInput);
        int length = messageWriter.count(1);
        for (int i = 0; i < length; i++) {
            MessageWriter message = messageWriter.getMessageAt(1, i);
            String name = message.getString(2);
            byte[] bytes = message.getBytes(6);
            boolean ok = message.getCode(3) == 200;
            if (!(i != 0 || this.cache == null)) {
                DownloadListener responseCache = this.cache;
                String key = this.recordName;
                byte[] cached;
                if (ok) {
                    cached = bytes;
                } else {
                    cached = null;
                }
                responseCache.onDownloaded(key, cached);
            }
            if (this.webView != null) {
                String contentType = message.getString(7);
                if (contentType != null) {
                    contentType = contentType.toLowerCase();
                    if (this.accuracy == 1 && i == 0 && contentType.indexOf("html") != -1) {
                        this.webView.parseStream(new ByteArrayInputStream(bytes), "UTF-8");
                        // Without a fragment the layout is reset; otherwise the page jumps to the
                        // anchor split off in the constructor.
                        if (this.url == null) {
                            this.webView.listener.resetLayout(2);
                        } else {
                            this.webView.fireNamedAnchor(this.url);
                        }
                    } else if (ok) {
                        if (contentType.equals("text/css")) {
                            this.webView.setAttribute(name, new String(bytes, "UTF-8"));
                        } else if (contentType.startsWith("image/")) {
                            this.webView.setAttribute(name, instance.settings.decodeImage(bytes, 0, bytes.length));
                        } else {
                            this.webView.setAttribute(name, bytes);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes the store and recreates it, so each store holds one record at id 1, the id load and
     * getRecordSize read. Null data is stored as an empty record. The result is getSize of the
     * store, not the data length.
     */
    public synchronized int writeRecord(byte[] data, String name) throws ErrorCodeException {
        int size = -1;
        if (data == null) {
            data = new byte[0];
        }
        deleteEntry(name);
        RecordStore open;
        try {
            open = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            throwErrorCode(e);
            return size;
        }
        try {
            try {
                open.addRecord(data, 0, data.length);
                size = open.getSize();
            } finally {
                open.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // A negative size means addRecord or getSize failed. The half-written store is then
            // removed through deleteEntryQuietly. If only the close fails after size is
            // known, the store is kept.
            if (size < 0) {
                deleteEntryQuietly(name);
            }
            throwErrorCode(e);
            return size;
        } catch (RuntimeException e) {
            if (size < 0) {
                deleteEntryQuietly(name);
            }
            throw e;
        } catch (Error e) {
            if (size < 0) {
                deleteEntryQuietly(name);
            }
            throw e;
        }
        if (size < 0) {
            deleteEntryQuietly(name);
        }
        return size;
    }

    /**
     * Returns the size of record 1. A missing store gives -1 and stays missing; an empty or
     * failing store also gives -1 and is deleted.
     */
    public int getRecordSize(String name) {
        int size = -1;
        boolean found = true;
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore(name, false);
            try {
                if (openRecordStore.getNumRecords() > 0) {
                    size = openRecordStore.getRecordSize(1);
                }
            } finally {
                openRecordStore.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            found = false;
        } catch (RecordStoreException e) {
            size = -1;
            Logger.error(name, e);
        }
        if (size == -1 && found) {
            deleteEntryQuietly(name);
        }
        return size;
    }

    /**
     * Returns record 1 or null; an empty or unreadable store is deleted so it does not linger,
     * while a missing store is simply reported as null.
     */
    public synchronized byte[] load(String name) {
        byte[] record = null;
        boolean found = true;
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore(name, false);
            try {
                if (openRecordStore.getNumRecords() > 0) {
                    record = openRecordStore.getRecord(1);
                }
            } finally {
                openRecordStore.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            found = false;
        } catch (RecordStoreException e) {
            record = null;
            Logger.error(name, e);
        }
        if (record == null && found) {
            deleteEntryQuietly(name);
        }
        return record;
    }
}
