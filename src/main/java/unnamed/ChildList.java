package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One name for several small helpers. Each constructor or static factory makes the object of one
 * role and sets only the fields that role reads:
 * <ul>
 * <li>the localized string table (fromLocale, getNameAt, storeName);</li>
 * <li>the cached preferences kept in the "Preferences" record of a store (ChildList(LocationReporter):
 * saveRecord, readRecord, flushAll, commitAll, clearAll);</li>
 * <li>the image factory (the 16-flag constructor: loadImage, decodeImage, createImage);</li>
 * <li>a bounded list of children (ChildList(int): add, get, count) that also holds menu lines
 * (addItem) or a section of place details (header, footer, keys, values);</li>
 * <li>a place to search or route from (ChildList(int kind, boolean): kind, label, point);</li>
 * <li>a point that an offset is applied to (the 15-flag constructor: x, y, apply);</li>
 * <li>a named result of a "what's here" request (ChildList(int type, String[])): getType, getName;</li>
 * <li>device capabilities, build information, report delays, traffic statistics, the sign-in
 * request and account, the timing log and a few number helpers, all reached through statics.</li>
 * </ul>
 */
public final class ChildList implements Storable {

    /** Type code of the sign-in request, written by the dispatcher before the payload. */
    public static final int SIGN_IN_REQUEST = 55;

    private static final String PREFERENCES = "Preferences";
    private static final String ACCOUNT_PREFIX = "Account_";
    private static final String STATISTICS = "Statistics";
    private static final String SAVED_PLACES = "PROTO_SAVED_PLACES_DB";

    private static ChildList capabilities;
    private static ChildList buildInfo;
    private static ChildList statistics;
    private static ChildList config;
    private static ChildList routeData;
    private static ChildList projection;
    private static Hashtable accounts;
    private static StringBuffer marks = new StringBuffer();
    private static int lastKind = -1;

    /** Extra accuracy in metres reported while off the projected route. */
    public static int offsetBias;

    // String table: the locale tag of the table that was found ("" when none was).
    public String storeName;
    private String[] names;

    // Preferences.
    private Store store;
    private Hashtable cache;
    private boolean dirty;

    // Children and menu lines.
    private Object[] items;
    private Renderer2[] styles;
    private int size;
    // The saved places' list, written to the store at each change (readPlaces).
    private boolean kept;

    // Section of place details.
    public String header;
    public String footer;
    public String[] keys;
    public Hashtable values;

    // Place.
    public int kind;
    public String label;
    public GeoPoint point;
    public boolean fixed;

    // Point or offset.
    public int x;
    public int y;

    // Result of a "what's here" request.
    private int type;
    private String[] texts;

    // Statistics of the earlier sessions.
    public long sentBytes;
    public long receivedBytes;
    public int hits;
    public int misses;

    // Route data (no route is kept here).
    public Step[] steps;

    // Build information and settings.
    private boolean test;

    // Sign-in request.
    private String email;
    private String password;
    private String service;
    private String accountName;
    private String accountType;
    private String captcha;
    private String captchaToken;
    private AuthManager callback;

    private ChildList() {
    }

    /**
     * The preferences kept by store, read from it on first use.
     */
    public ChildList(LocationReporter store) {
        this.store = store;
    }

    /**
     * The image factory. No option is set by any caller, so the flags change nothing.
     */
    public ChildList(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
            boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12,
            boolean b13, boolean b14, boolean b15) {
    }

    /**
     * A point at the origin; apply moves it.
     */
    public ChildList(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
            boolean b6, boolean b7, boolean b8, boolean b9, boolean b10, boolean b11, boolean b12,
            boolean b13, boolean b14) {
    }

    /**
     * An empty list that holds at most capacity children.
     */
    public ChildList(int capacity) {
        this.items = new Object[capacity];
        this.styles = new Renderer2[capacity];
    }

    /**
     * A place of the given kind: 0 a named query (label), 1 a point, 2 the current location, 4 no
     * place.
     */
    public ChildList(int kind, boolean fixed) {
        this.kind = kind;
        this.fixed = fixed;
    }

    /**
     * A result of the given type; texts holds the name, then an extra line.
     */
    public ChildList(int type, String[] texts) {
        this.type = type;
        this.texts = texts;
    }

    private ChildList(String email, String password, String service, String accountName,
            AuthManager callback, String accountType, String captcha, String captchaToken) {
        this.email = email;
        this.password = password;
        this.service = service;
        this.accountName = accountName;
        this.callback = callback;
        this.accountType = accountType;
        this.captcha = captcha;
        this.captchaToken = captchaToken;
    }

    // ---------------------------------------------------------------- string table

    /**
     * Loads the string table of locale from the resource "/strings_TAG.dat". The tag tried first
     * is the locale with '-' turned into '_' (for example "zh_CN"), then its language ("zh"), then
     * "en". The resource holds an unsigned short count and then that many UTF strings; string n is
     * the text of index n. With no resource found the table is empty.
     */
    public static ChildList fromLocale(String locale) {
        ChildList table = new ChildList();
        table.storeName = "";
        table.names = new String[0];
        String tag = locale == null ? "" : locale.replace('-', '_');
        int cut = tag.indexOf('_');
        String[] tags = {tag, cut > 0 ? tag.substring(0, cut) : tag, "en"};
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].length() == 0) {
                continue;
            }
            InputStream in = ChildList.class.getResourceAsStream("/strings_" + tags[i] + ".dat");
            if (in == null) {
                continue;
            }
            try {
                DataInputStream data = new DataInputStream(in);
                String[] names = new String[data.readUnsignedShort()];
                for (int n = 0; n < names.length; n++) {
                    names[n] = data.readUTF();
                }
                data.close();
                table.names = names;
                table.storeName = tags[i];
                break;
            } catch (IOException e) {
                Logger.warn("strings_" + tags[i], e);
            }
        }
        return table;
    }

    /**
     * The string of the given index, or "" for an index the table does not hold.
     */
    public String getNameAt(int index) {
        if (index < 0 || index >= this.names.length) {
            return "";
        }
        return this.names[index];
    }

    // ---------------------------------------------------------------- preferences

    /**
     * Keeps data under key until the next flush; null data removes the key.
     */
    public synchronized boolean saveRecord(String key, byte[] data) {
        Hashtable table = loadCache();
        if (data == null) {
            table.remove(key);
        } else {
            table.put(key, data);
        }
        this.dirty = true;
        return true;
    }

    public synchronized byte[] readRecord(String key) {
        return (byte[]) loadCache().get(key);
    }

    /**
     * Writes the preferences to the store when they changed since the last write. The record is
     * an unsigned short count, then per entry a UTF key, an int length and the bytes.
     */
    public synchronized void flushAll() {
        if (!this.dirty) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(this.cache.size());
            for (Enumeration e = this.cache.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                byte[] data = (byte[]) this.cache.get(key);
                out.writeUTF(key);
                out.writeInt(data.length);
                out.write(data);
            }
            out.close();
            this.store.writeRecord(bytes.toByteArray(), PREFERENCES);
            this.dirty = false;
        } catch (IOException e) {
            Logger.error(PREFERENCES, e);
        }
    }

    /**
     * Writes pending changes and drops the cached copy, so the next read loads the store again.
     */
    public synchronized void commitAll() {
        flushAll();
        if (!this.dirty) {
            this.cache = null;
        }
    }

    /**
     * Forgets every preference and deletes their record.
     */
    public synchronized void clearAll() {
        this.cache = new Hashtable();
        this.dirty = false;
        this.store.deleteEntryQuietly(PREFERENCES);
    }

    private Hashtable loadCache() {
        if (this.cache == null) {
            this.cache = new Hashtable();
            byte[] record = this.store.load(PREFERENCES);
            if (record != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                    int count = in.readUnsignedShort();
                    for (int i = 0; i < count; i++) {
                        String key = in.readUTF();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        this.cache.put(key, data);
                    }
                } catch (IOException e) {
                    Logger.error(PREFERENCES, e);
                }
            }
        }
        return this.cache;
    }

    // ---------------------------------------------------------------- images

    /**
     * Loads an image resource, for example "/splash_screen_icon.png".
     */
    public ImageBuffer loadImage(String path) throws IOException {
        return new ImageBuffer(Image.createImage(path));
    }

    /**
     * Decodes length bytes of an encoded image (PNG or another format the phone reads).
     */
    public ImageBuffer decodeImage(byte[] data, int offset, int length) {
        return new ImageBuffer(Image.createImage(data, offset, length));
    }

    /**
     * A blank image that can be drawn on.
     */
    public ImageBuffer createEmptyImage(int width, int height) {
        return new ImageBuffer(Image.createImage(width, height));
    }

    /**
     * An image of 0xAARRGGBB pixels, row by row; alpha tells whether the alpha bytes count.
     */
    public ImageBuffer createImage(int[] rgb, int width, int height, boolean alpha) {
        return new ImageBuffer(Image.createRGBImage(rgb, width, height, alpha));
    }

    // ---------------------------------------------------------------- children and menu lines

    /**
     * Inserts child at index (0 to count) and shifts the later ones. Returns false when the list
     * is full or the index is out of range.
     */
    public boolean add(ScoreElement child, int index) {
        return insert(child, null, index);
    }

    /**
     * Appends a menu line drawn in style; a full list ignores it.
     */
    public void addItem(String text, Renderer2 style) {
        insert(text, style, this.size);
    }

    private boolean insert(Object item, Renderer2 style, int index) {
        if (this.size == this.items.length || index < 0 || index > this.size) {
            return false;
        }
        System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
        System.arraycopy(this.styles, index, this.styles, index + 1, this.size - index);
        this.items[index] = item;
        this.styles[index] = style;
        this.size++;
        keep();
        return true;
    }

    public int count() {
        return this.size;
    }

    /**
     * The child at index, or null outside 0 to count - 1.
     */
    public ScoreElement get(int index) {
        if (index < 0 || index >= this.size) {
            return null;
        }
        return (ScoreElement) this.items[index];
    }

    /**
     * The child at index, without the range check of get.
     */
    public ScoreElement getDirect(int index) {
        return (ScoreElement) this.items[index];
    }

    /**
     * Removes child index and shifts the later ones down. False when index holds no child.
     */
    public boolean removeItem(int index) {
        if (!remove(index)) {
            return false;
        }
        keep();
        return true;
    }

    private boolean remove(int index) {
        if (index < 0 || index >= this.size) {
            return false;
        }
        this.size--;
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
        System.arraycopy(this.styles, index + 1, this.styles, index, this.size - index);
        this.items[this.size] = null;
        this.styles[this.size] = null;
        return true;
    }

    /**
     * Moves child from to position to; the others keep their order. False when either index is
     * outside the list.
     */
    public boolean moveItem(int from, int to) {
        if (from < 0 || from >= this.size || to < 0 || to >= this.size) {
            return false;
        }
        Object item = this.items[from];
        Renderer2 style = this.styles[from];
        // Written once, by insert, so the store never holds the list without the item.
        remove(from);
        return insert(item, style, to);
    }

    /**
     * Gives child index the name name. False when index holds no child.
     */
    public boolean renameItem(String name, int index) {
        ScoreElement child = get(index);
        if (child == null) {
            return false;
        }
        child.setName(name);
        keep();
        return true;
    }

    /**
     * Reads the saved places (My places) into this list, which from then on writes them at each
     * change. The record SAVED_PLACES holds an int count, then per child a boolean (a route), its
     * UTF name and its message: a route's as Route.writeTo2 writes it, a place's (Codec) as an int
     * length and the message's bytes.
     */
    public void readPlaces() {
        DataInput in = RecordRegistry.open(LocationReporter.getInstance().getStore(), SAVED_PLACES);
        try {
            for (int n = in == null ? 0 : in.readInt(); n > 0; n--) {
                boolean route = in.readBoolean();
                String name = in.readUTF();
                ScoreElement child;
                if (route) {
                    child = Route.load(in, CharStrings.getInstance().units);
                } else {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    MessageWriter message = new MessageWriter(Codec.LAYOUT);
                    message.parse(data);
                    child = new Codec(message);
                    ((Codec) child).mode = 6;
                }
                child.setName(name);
                add(child, this.size);
            }
        } catch (IOException e) {
            Logger.error(SAVED_PLACES, e);
        }
        this.kept = true;
    }

    private void keep() {
        if (!this.kept) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(this.size);
            for (int i = 0; i < this.size; i++) {
                ScoreElement child = get(i);
                out.writeBoolean(child instanceof Route);
                out.writeUTF(child.getName());
                if (child instanceof Route) {
                    ((Route) child).writeTo2(out);
                } else {
                    byte[] data = ((Codec) child).message.toBytes();
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
        } catch (IOException e) {
            Logger.error(SAVED_PLACES, e);
            return;
        }
        LocationReporter.getInstance().getStore().writeRecordQuietly(bytes.toByteArray(),
                SAVED_PLACES);
    }

    /**
     * Logs a usage event of the given type on child index ("v": the saved item was opened), with
     * the child's kind (ScoreElement.tagName) and its index. False when index holds no child.
     */
    public boolean record(String type, int index) {
        ScoreElement child = get(index);
        if (child == null) {
            return false;
        }
        Logger.log((short) 9, type, Logger.format(new String[] {
            "t=" + child.tagName(), "i=" + index
        }));
        return true;
    }

    /**
     * The text of menu line index.
     */
    public String getLabel(int index) {
        return (String) this.items[index];
    }

    /**
     * The style of menu line index.
     */
    public Renderer2 getStyle(int index) {
        return this.styles[index];
    }

    // ---------------------------------------------------------------- point, result

    /**
     * Moves target by this offset.
     */
    public void apply(ChildList target) {
        target.x += this.x;
        target.y += this.y;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.texts != null && this.texts.length > 0 ? this.texts[0] : null;
    }

    // ---------------------------------------------------------------- device and build

    /**
     * The phone's capabilities.
     */
    public static synchronized ChildList current() {
        if (capabilities == null) {
            capabilities = new ChildList();
        }
        return capabilities;
    }

    /**
     * True when the phone has the JSR-179 location API.
     */
    public boolean supportsGps() {
        try {
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Information about this build. A test build is one whose DistributionChannel property is
     * "test". This build carries no partner image for the splash footer.
     */
    public static synchronized ChildList getSettings() {
        if (buildInfo == null) {
            buildInfo = new ChildList();
            buildInfo.test = "test".equals(LocationReporter.getDistributionChannel());
        }
        return buildInfo;
    }

    public boolean isTest() {
        return this.test;
    }

    public boolean hasImage() {
        return getImage() != null;
    }

    public ImageBuffer getImage() {
        return null;
    }

    /**
     * As a setting: enabled in a test build. As a sign-in request: always.
     */
    public boolean isEnabled() {
        return this.test || this.email != null;
    }

    public String getDescription() {
        return null;
    }

    /**
     * The server address (ServerAddress property).
     */
    public static synchronized ChildList getConfig() {
        if (config == null) {
            config = new ChildList();
            config.label = LocationReporter.getInstance().getAppProperty("ServerAddress");
        }
        return config;
    }

    public String getServerUrl() {
        return this.label;
    }

    /**
     * Directions can be asked for in this build.
     */
    public static boolean isDirectionsEnabled() {
        return AppState.hasDrivingDirections();
    }

    /**
     * Satellite imagery can be shown in this build.
     */
    public static boolean canBreak() {
        return AppState.hasSatellite();
    }

    /**
     * Places show their reviews tab.
     */
    public static boolean isReviewsEnabled() {
        return true;
    }

    /**
     * No route is kept here, so the route data has no steps.
     */
    public static synchronized ChildList getRouteData() {
        if (routeData == null) {
            routeData = new ChildList();
            routeData.steps = new Step[0];
        }
        return routeData;
    }

    /**
     * The program has no turn-by-turn guidance, so it never navigates and never pauses one.
     */
    public static boolean isNavigating() {
        return false;
    }

    public static boolean isPaused() {
        return false;
    }

    /**
     * The projection of positions onto the route being navigated: without navigation a position
     * stays where it is.
     */
    public static synchronized ChildList getProjection() {
        if (projection == null) {
            projection = new ChildList();
        }
        return projection;
    }

    public GeoPoint project(GeoPoint position) {
        return position;
    }

    public boolean contains(GeoPoint position) {
        return true;
    }

    /**
     * Least time in ms between two automatic location reports (true), and the time after which a
     * report goes out even without movement (false).
     */
    public static long getDelay(boolean least) {
        return least ? 5 * 60000L : 30 * 60000L;
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Traffic and cache counts of the earlier sessions, read from the "Statistics" preference:
     * longs sent and received, ints hits and misses.
     */
    public static synchronized ChildList getStatistics() {
        if (statistics == null) {
            statistics = new ChildList();
            byte[] data = LocationReporter.getInstance().getStore().read(STATISTICS);
            if (data != null) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    statistics.sentBytes = in.readLong();
                    statistics.receivedBytes = in.readLong();
                    statistics.hits = in.readInt();
                    statistics.misses = in.readInt();
                } catch (IOException e) {
                    Logger.error(STATISTICS, e);
                }
            }
        }
        return statistics;
    }

    public void setBytesSent(long bytes) {
        this.sentBytes = bytes;
        saveStatistics();
    }

    public void setBytesReceived(long bytes) {
        this.receivedBytes = bytes;
        saveStatistics();
    }

    private void saveStatistics() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(this.sentBytes);
            out.writeLong(this.receivedBytes);
            out.writeInt(this.hits);
            out.writeInt(this.misses);
            out.close();
        } catch (IOException e) {
            Logger.error(STATISTICS, e);
            return;
        }
        LocationReporter.getInstance().getStore().save(STATISTICS, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- account and sign-in

    /**
     * The account token kept under name, or null when that account is not signed in.
     */
    public static synchronized Object getLocalAccount(String name) {
        Object token = loadAccounts().get(name);
        if (token == null) {
            byte[] data = LocationReporter.getInstance().getStore().read(ACCOUNT_PREFIX + name);
            if (data != null) {
                token = new String(data);
                accounts.put(name, token);
            }
        }
        return token;
    }

    /**
     * Signs every account out.
     */
    public static synchronized void resetSession() {
        Store store = LocationReporter.getInstance().getStore();
        for (Enumeration e = loadAccounts().keys(); e.hasMoreElements();) {
            store.save(ACCOUNT_PREFIX + e.nextElement(), null);
        }
        accounts.clear();
        store.save(ACCOUNT_PREFIX + "local", null);
        store.flush();
    }

    private static Hashtable loadAccounts() {
        if (accounts == null) {
            accounts = new Hashtable();
        }
        return accounts;
    }

    /**
     * Sends a sign-in request through the dispatcher. When the reply comes, a granted account is
     * kept under accountName and callback.refreshSession() runs, which tells the listeners whether
     * an account is signed in.
     */
    public static void startSignIn(String email, String password, String service, String accountName,
            AuthManager callback, String accountType, String captcha, String captchaToken) {
        Dispatcher.getInstance().submit(new ChildList(email, password, service, accountName,
                callback, accountType, captcha, captchaToken));
    }

    public int getIndex() {
        return SIGN_IN_REQUEST;
    }

    /**
     * UTF e-mail, password, service, account type, captcha answer and captcha token ("" for none).
     */
    public void writeTo(DataOutput output) throws IOException {
        output.writeUTF(this.email);
        output.writeUTF(this.password);
        output.writeUTF(this.service);
        output.writeUTF(this.accountType);
        output.writeUTF(this.captcha == null ? "" : this.captcha);
        output.writeUTF(this.captchaToken == null ? "" : this.captchaToken);
    }

    /**
     * The reply is a byte status, 0 when the account is granted and followed by its UTF token.
     */
    public boolean readFrom(DataInput input) throws IOException {
        if (input.readByte() == 0) {
            String token = input.readUTF();
            synchronized (ChildList.class) {
                loadAccounts().put(this.accountName, token);
                Store store = LocationReporter.getInstance().getStore();
                store.save(ACCOUNT_PREFIX + this.accountName, token.getBytes());
                store.flush();
            }
        }
        this.callback.refreshSession();
        return true;
    }

    public boolean isVisible2() {
        return true;
    }

    public boolean isSelected() {
        return false;
    }

    // ---------------------------------------------------------------- timing log

    /**
     * Notes that a render reached depth with the given step tag; flush prints the notes.
     */
    public static synchronized void mark(int depth, String tag) {
        marks.append(depth).append(tag).append(' ');
    }

    /**
     * Prints "timing " with the marks so far and the six timings, then clears the marks.
     */
    public static synchronized void flush(TimingStats a, TimingStats b, TimingStats c, TimingStats d,
            TimingStats e, TimingStats f) {
        TimingStats[] all = {a, b, c, d, e, f};
        StringBuffer line = new StringBuffer("timing ").append(marks);
        for (int i = 0; i < all.length; i++) {
            line.append(i == 0 ? "" : ";").append(all[i]);
        }
        System.out.println(line.toString());
        marks.setLength(0);
    }

    /**
     * Notes the kind of item a request was started from; the next logTiming line carries it.
     */
    public static synchronized void recordKind(int kind) {
        lastKind = kind;
    }

    /**
     * Prints "timing tag sent,started,ended count bytes", then the noted kind and extra when
     * there are. The three times are ms since the request was made.
     */
    public static synchronized void logTiming(String tag, int sent, int started, int ended, int count,
            int bytes, Object extra) {
        StringBuffer line = new StringBuffer("timing ").append(tag).append(' ').append(sent)
                .append(',').append(started).append(',').append(ended).append(' ').append(count)
                .append(' ').append(bytes);
        if (lastKind != -1) {
            line.append(" k=").append(lastKind);
            lastKind = -1;
        }
        if (extra != null) {
            line.append(' ').append(extra);
        }
        System.out.println(line.toString());
    }

    /**
     * Drops the per-view state of the timing log.
     */
    public static synchronized void releaseAll() {
        marks.setLength(0);
        lastKind = -1;
    }

    // ---------------------------------------------------------------- numbers and messages

    private static final int[] ATAN = {8192, 4836, 2555, 1297, 651, 326, 163, 81, 41, 20, 10, 5, 3, 1, 1};

    /**
     * The compass bearing of a step north by dLat and east by dLng, in units of 1/65536 turn:
     * 0 north, 16384 east, 32768 south, 49152 west.
     */
    public static int angleOf(int dLat, int dLng) {
        long north = dLat;
        long east = dLng;
        int angle = 0;
        if (north < 0) {
            north = -north;
            east = -east;
            angle = 32768;
        }
        // Vectoring: each step turns the vector toward north by atan(2^-i).
        for (int i = 0; i < ATAN.length; i++) {
            long n = north;
            if (east > 0) {
                north += east >> i;
                east -= n >> i;
                angle += ATAN[i];
            } else {
                north -= east >> i;
                east += n >> i;
                angle -= ATAN[i];
            }
        }
        return angle & 0xffff;
    }

    /**
     * An angle in units of 1/65536 turn as whole degrees, 0 to 359.
     */
    public static int toAngle(int angle) {
        return (((angle & 0xffff) * 360 + 32768) >> 16) % 360;
    }

    /**
     * The code sent for a place type: the types are numbered as the server numbers them.
     */
    public static int toCode(int type) {
        return type;
    }

    /**
     * Image bytes as they arrive in a reply. They travel unencoded, so they are returned as they
     * are.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }

    /**
     * The view of a "what's here" request: centre, width and height in pixels, and zoom.
     */
    public static MessageWriter encodeRange(GeoPoint center, int width, int height, int zoom) {
        MessageWriter range = new MessageWriter(Schema.styleDescriptor);
        range.set(1, center.encode());
        range.setInt(2, width);
        range.setInt(3, height);
        range.setInt(4, zoom);
        return range;
    }

    /**
     * The body of a remembered waypoint, as Waypoint.fromProto reads it back: field 1 the query,
     * 2 the coordinates, 3 the fingerprint.
     */
    public static MessageWriter toProto(Waypoint waypoint) {
        MessageWriter body = new MessageWriter(Schema.waypointDescriptor);
        if (waypoint.query != null) {
            body.set(1, waypoint.query);
        }
        if (waypoint.coordinates != null) {
            body.set(2, waypoint.coordinates.encode());
        }
        if (waypoint.fingerprint != null) {
            body.set(3, waypoint.fingerprint);
        }
        return body;
    }
}
