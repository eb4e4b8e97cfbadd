package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * One name for the small objects that the friends' locations view, the map layers and the Street
 * View viewer hand around. Each constructor makes one of them and fills only the fields it uses:
 * <ul>
 * <li>(boolean current, Codec place): a person of the friends' list. current marks the user's own
 * entry, which comes first in the page.</li>
 * <li>(Callback entry, int answer): the answer given for a person in the review of sharing
 * requests; record is that person's place.</li>
 * <li>(boolean, boolean): the map from person ids to the rows of the friends' list.</li>
 * <li>(LocationHistoryView, Marker): the user's own entry while the user shares no location: it
 * listens to the device's fixes and keeps the entry on the map.</li>
 * <li>(LocationHistoryView ...): what the friends' view hands to the screens it opens: the result
 * of the location chooser (view alone), the invitation by phone number (one flag), the photo
 * to share (two flags), the picked contacts (three flags), the reviewed requests (five flags),
 * the labels of the location chooser (six flags), and the confirmation of removing a person
 * (view and person). The flags only tell the constructors apart.</li>
 * <li>(Renderer): the tile store of a Street View panorama, and for the map the cache of the
 * pixel outlines of the places' regions (getCache).</li>
 * <li>(MainController): the directions, which the friends' view opens.</li>
 * </ul>
 *
 * <p>A person's data comes with its place in the page, in field FRIEND of the place's message:
 * 1 user name, 2 label, 3 state (0 invited and not yet answered, 1 shares a location, 2 shares
 * none), 4 age of the location in ms, 5 accuracy in metres, 6 kept in the list, 7 favourite,
 * 8 asks the user to share, 9 always on the map, 10 details, 11 description, 12 version of the
 * photo, 13 more people at the same place, 14 count of news not yet seen.
 */
public final class Callback implements PageEventListener, TextSink, Runnable {

    /** Field of the place's message that holds the person's data. */
    public static final int FRIEND = 60;

    /** A location younger than this (ms) is drawn as a recent one. */
    private static final long RECENT = 15 * 60 * 1000L;

    /** Most tiles one Street View request asks for. */
    private static final int TILE_BATCH = 8;

    /** A tile asked for this long ago (ms) without an answer is asked for again. */
    private static final long TILE_RETRY = 15000L;

    private static final int ENTRY = 1;
    private static final int ANSWER = 2;
    private static final int WIDGETS = 3;
    private static final int OWN_FIX = 4;
    private static final int CHOSEN = 5;
    private static final int INVITE = 6;
    private static final int SHARE = 7;
    private static final int CONTACTS = 8;
    private static final int REVIEW = 9;
    private static final int CHOOSER = 10;
    private static final int REMOVE = 11;
    private static final int MAP = 12;
    private static final int DIRECTIONS = 13;

    private final int role;

    // ---- person

    /** The person's place in the page: title, location, icon kind. */
    public Codec place;

    /** Where the person is, or null; it wins over the place's own location. */
    public GeoPoint location;

    /** The user's own entry. */
    public boolean current;

    /** The same person, under the names the sort, the accuracy marker and the requests use. */
    public Callback info;
    public Callback view;
    public Callback page;

    private MessageWriter friend;
    private Long id;
    private String userName;
    private String label;
    private int rank;
    private boolean saved;
    private boolean favorite;
    private boolean shared;
    private long age;
    private long updatedAt;
    private int accuracy;

    // ---- answer

    /** The place of the person the answer is about. */
    public Codec record;

    /** The chosen option, 0 to 3. */
    public int answerType;

    // ---- rows of the list

    private Hashtable widgetsByKey;
    private Hashtable keysByWidget;

    // ---- the friends' view and what it hands on

    private LocationHistoryView owner;
    private Callback target;
    private GeoPoint pendingFix;
    private int pendingAccuracy;

    // ---- map and panorama

    private Renderer renderer;
    private Hashtable outlines;
    private Hashtable tiles;
    private Hashtable images;
    private Hashtable used;
    private Vector wanted;
    private Hashtable requested;

    // ---- directions

    private MainController controller;

    public Callback(boolean current, Codec place) {
        role = ENTRY;
        this.current = current;
        this.place = place;
        info = this;
        view = this;
        page = this;
        friend = place.message.has(FRIEND) ? place.message.getMessage(FRIEND) : new MessageWriter(null);
        id = new Long(place.getId());
        userName = friend.getString(1);
        label = friend.getString(2);
        rank = friend.getInt(14);
        saved = friend.getBool(6);
        favorite = friend.getBool(7);
        shared = friend.getBool(8);
        age = friend.has(4) ? friend.getLong(4) : -1;
        accuracy = friend.getInt(5);
        updatedAt = System.currentTimeMillis();
        location = place.getLocation();
    }

    public Callback(Callback entry, int answer) {
        role = ANSWER;
        place = entry.place;
        record = entry.place;
        answerType = answer;
    }

    public Callback(boolean firstFlag, boolean secondFlag) {
        role = WIDGETS;
        widgetsByKey = new Hashtable();
        keysByWidget = new Hashtable();
    }

    public Callback(LocationHistoryView owner, Marker unused) {
        role = OWN_FIX;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner) {
        role = CHOSEN;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, boolean a) {
        role = INVITE;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, boolean a, boolean b) {
        role = SHARE;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, boolean a, boolean b, boolean c) {
        role = CONTACTS;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, boolean a, boolean b, boolean c, boolean d, boolean e) {
        role = REVIEW;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, boolean a, boolean b, boolean c, boolean d, boolean e,
            boolean f) {
        role = CHOOSER;
        this.owner = owner;
    }

    public Callback(LocationHistoryView owner, Callback entry) {
        role = REMOVE;
        this.owner = owner;
        this.target = entry;
    }

    public Callback(Renderer renderer) {
        role = MAP;
        this.renderer = renderer;
        outlines = new Hashtable();
        tiles = new Hashtable();
        images = new Hashtable();
        used = new Hashtable();
        wanted = new Vector();
        requested = new Hashtable();
    }

    public Callback(MainController controller) {
        role = DIRECTIONS;
        this.controller = controller;
    }

    /**
     * The friends' view a handed-on object belongs to.
     */
    public static LocationHistoryView owner(Callback callback) {
        return callback.owner;
    }

    // ---------------------------------------------------------------- person

    public Long getId() {
        return id;
    }

    /** Key of the person's photo in the view's photo table. */
    public Long getIconKey() {
        return id;
    }

    /** The account name of the person. */
    public String getUserName() {
        return userName;
    }

    /** The label the user gave the person, else the person's account name. */
    public String getName() {
        return !StringUtil.isEmpty(label) ? label : userName;
    }

    /** What the list sorts by name: the name, else the title, in lower case. */
    public String getKey() {
        String name = getName();
        if (StringUtil.isEmpty(name)) {
            name = place.getName();
        }
        return name == null ? "" : name.toLowerCase();
    }

    /**
     * The person's status text; with address set the address of the location follows it.
     */
    public String getDescription(boolean address) {
        String text = friend.getString(11);
        String where = place.getAddress();
        if (StringUtil.isEmpty(text)) {
            return where;
        }
        if (address && !StringUtil.isEmpty(where)) {
            return new StringBuffer().append(text).append(", ").append(where).toString();
        }
        return text;
    }

    public String getDescription() {
        return getDescription(true);
    }

    public String getDetails() {
        return friend.getString(10);
    }

    /**
     * Changes when the person's photo changes, so the view knows to fetch it again.
     */
    public Object getSignature() {
        String version = friend.getString(12);
        return version != null ? version : "";
    }

    /** Age of the location in ms as of now, or -1 when unknown. */
    public long getAge() {
        if (age < 0) {
            return -1;
        }
        return age + Math.max(0, System.currentTimeMillis() - updatedAt);
    }

    /** The age the location had at the time setUpdatedAt gave; -1 for unknown. */
    public void setAge(long age) {
        this.age = age;
    }

    public void setUpdatedAt(long time) {
        updatedAt = time;
    }

    /** Accuracy of the location in metres, 0 when unknown. */
    public int getAccuracy() {
        return accuracy;
    }

    public GeoPoint getPosition() {
        return location != null ? location : place.getLocation();
    }

    /** The person shares a location with the user. */
    public boolean isResolved() {
        if (friend.has(3)) {
            return friend.getInt(3) == 1;
        }
        return current || getPosition() != null;
    }

    /** The person was invited and has not answered yet. */
    public boolean isPending() {
        return friend.has(3) && friend.getInt(3) == 0;
    }

    /** The person is on the map even when the user has not opened the entry. */
    public boolean isPinned() {
        return friend.getBool(9);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** The person asks the user to share a location; such people go to the review. */
    public boolean isShared() {
        return shared;
    }

    /** News not yet seen, or a place the server marks. */
    public boolean isHighlighted() {
        return rank > 0 || place.isHighlighted();
    }

    public boolean hasSiblings() {
        return friend.getBool(13);
    }

    public boolean isRecent() {
        long value = getAge();
        return value >= 0 && value < RECENT;
    }

    /** The photo cell is framed: in blue for the user, grey for people who share. */
    public boolean isIconItem() {
        return current || isResolved();
    }

    public boolean isSelectedItem() {
        return current;
    }

    /** The photo cell of someone who shares nothing gets a light frame. */
    public boolean isFeatureItem() {
        return !isIconItem();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        if (title != null) {
            place.message.set(1, title);
            place.text = title;
        }
    }

    /** Sets the count of news not yet seen. */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /** Sets the account name, as the server confirmed it. */
    public void setText(String text) {
        userName = text;
    }

    /**
     * Brings the place in line with the entry after a change: its location and the text drawn
     * next to its marker.
     */
    public void refresh() {
        if (location != null) {
            place.setLocation(location);
        }
        place.text = place.getName();
    }

    // ---------------------------------------------------------------- rows of the list

    public void bind(Long key, Widget widget, boolean replace) {
        Object old = widgetsByKey.get(key);
        if (old != null && !replace) {
            keysByWidget.remove(old);
        }
        widgetsByKey.put(key, widget);
        keysByWidget.put(widget, key);
    }

    /** The id of the person a row shows, or null. */
    public Object keyOf(Widget widget) {
        return widget == null ? null : keysByWidget.get(widget);
    }

    public Object widgetFor(Object key) {
        return key == null ? null : widgetsByKey.get(key);
    }

    // ---------------------------------------------------------------- own fix

    /** The own entry that follows the device's fixes. */
    public void setEntry(Callback entry) {
        target = entry;
    }

    /** The user shares a location again, so the server's place of the own entry counts. */
    public void reset() {
        target = null;
    }

    public void onPageEvent(GeoPoint point, LocationReporter reporter) {
        if (role == OWN_FIX && target != null && point != null) {
            synchronized (this) {
                pendingFix = point;
                pendingAccuracy = reporter.getAccuracy();
            }
            LocationHistoryView.getTaskQueue(owner).handle(this);
        }
    }

    public void onIndexedEvent(int index, LocationReporter reporter) {
        // A change of provider brings no position; the next fix moves the entry.
    }

    /**
     * Moves the own entry to the fix taken in onPageEvent, on the UI thread.
     */
    public void run() {
        GeoPoint point;
        int fixAccuracy;
        synchronized (this) {
            point = pendingFix;
            fixAccuracy = pendingAccuracy;
            pendingFix = null;
        }
        Callback entry = target;
        if (point == null || entry == null) {
            return;
        }
        entry.location = point;
        entry.accuracy = fixAccuracy < 99999 ? fixAccuracy : 0;
        entry.setUpdatedAt(System.currentTimeMillis());
        entry.setAge(0);
        entry.refresh();
        LocationHistoryView.applyChange(owner, true);
        owner.eventBus.notifyChanged();
    }

    // ---------------------------------------------------------------- location chooser

    /** The chooser looks addresses up before they come back. */
    public boolean allowsSearch() {
        return true;
    }

    /**
     * The user chose where to be seen: the place goes to the server as the manual location.
     */
    public void onResult(Waypoint entry, Long time) {
        GeoPoint point = entry.coordinates;
        LocationHistoryView.getSettings(owner).onResult(point, time, true);
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(177), 2);
    }

    // The chooser's four labels (BaseScreen.setLabels), the ones the directions' location chooser
    // is given: the title of the saved-places picker, the address editor's title, and the
    // captions over an empty and over a filled recent list.

    public String getX() {
        return LocationReporter.getLocalizedString(94);
    }

    public String getY() {
        return new StringBuffer().append(LocationReporter.getLocalizedString(94)).append(" ")
                .append(LocationReporter.getLocalizedString(3)).toString();
    }

    public String getWidth() {
        return LocationReporter.getLocalizedString(386);
    }

    public String getHeight() {
        return LocationReporter.getLocalizedString(385);
    }

    /** The heading of the chooser: the option that opened it. */
    public String getTitle() {
        return LocationReporter.getLocalizedString(180);
    }

    /** The chooser shows no link while the user points on the map. */
    public String getLinkUrl() {
        return null;
    }

    /** The marker drawn at the map's centre while pointing: the friends' own marker. */
    public byte getIcon() {
        return (byte) 14;
    }

    /** No text goes with the marker. */
    public String getHint() {
        return null;
    }

    /**
     * A panorama frame starts: the tiles it will want are noted afresh. The chooser's labels are
     * fixed, so they need nothing before a frame.
     */
    public void prepare() {
        if (role == MAP) {
            synchronized (this) {
                wanted.removeAllElements();
            }
        }
    }

    // ---------------------------------------------------------------- invitation, photo

    /**
     * Invites the person with the phone number the user typed.
     */
    public void submit(String number) {
        if (StringUtil.isEmpty(number)) {
            return;
        }
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(229), 2);
        Dispatcher.getInstance().submit(new NetworkRequest(null, null, null, number, null,
                LocationHistoryView.getTaskQueue(owner), this));
    }

    /**
     * Sends the photo file the user picked.
     */
    public void onSelected(String url) {
        byte[] data = readFile(url);
        if (data == null || data.length == 0) {
            owner.eventBus.showMessage(LocationReporter.getLocalizedString(152), 0);
            return;
        }
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(229), 2);
        Dispatcher.getInstance().submit(new NetworkRequest(null, null, null, null, data,
                LocationHistoryView.getTaskQueue(owner), this));
    }

    private static byte[] readFile(String url) {
        FileConnection file = null;
        InputStream in = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ);
            in = file.openInputStream();
            return MessageWriter.readAll(in);
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            IoUtils.close(file);
        }
    }

    // The server took the invitation or the photo.

    public void writeText(String text) {
        done();
    }

    public void writeLabel(String text) {
        done();
    }

    public void writeCode(int code) {
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(152), 0);
    }

    private void done() {
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(228), 2);
        LocationHistoryView.reloadEntries(owner);
    }

    // ---------------------------------------------------------------- contacts, review, removal

    /**
     * The contacts page sent the people the user picked.
     */
    public void onSelectionChanged(Vector selected, Vector names) {
        if (!selected.isEmpty() || !names.isEmpty()) {
            owner.eventBus.showMessage(LocationReporter.getLocalizedString(177), 2);
        }
    }

    /**
     * The review sent its answers: the people answered no longer wait in the list's review line.
     */
    public void deliver(Vector places) {
        Vector waiting = LocationHistoryView.getEntriesList(owner);
        for (int i = 0; i < places.size(); i++) {
            Callback entry = owner.findEntryById(((Codec) places.elementAt(i)).getId());
            if (entry != null) {
                entry.shared = false;
                waiting.removeElement(entry);
            }
        }
        LocationHistoryView.reloadEntries(owner);
    }

    /**
     * The user confirmed removing the person: the server is told, as the review does for a
     * refused person, and the person's page gives way to the user's list, which is asked for
     * again, without the person.
     */
    public void confirm() {
        LongList ids = new LongList();
        ids.add(target.getId().longValue());
        Dispatcher.getInstance().submit(new KeyBinder(null, null, null, null, ids, null, null, null,
                LocationHistoryView.getTaskQueue(owner), new RecordSync(this, target)));
        target.setSaved(false);
        target.setFavorite(false);
        owner.eventBus.showMessage(LocationReporter.getLocalizedString(177), 2);
        owner.reloadRoute();
        owner.eventBus.openPage(null, 7, 0, -1, null, null, null);
    }

    // ---------------------------------------------------------------- directions

    /**
     * Opens the directions; a place given becomes the destination.
     */
    public void open(Object destination) {
        Waypoint to = destination instanceof Codec ? Waypoint.fromPlace((Codec) destination) : null;
        controller.queueAction(new DateEntryScreen((Waypoint) null, to), false);
    }

    // ---------------------------------------------------------------- map regions

    /** The map's cache of region outlines. */
    public Callback getCache() {
        return this;
    }

    /** The line's points as packed world pixels at the level, computed once per level. */
    public long[] resolveShape(Shape shape, ZoomLevel level) {
        return outline(shape, shape.points, level, false);
    }

    /** The polygon's outline as packed world pixels at the level, closed on its first point. */
    public long[] resolvePolygon(PolygonRegion region, ZoomLevel level) {
        return outline(region, region.points, level, true);
    }

    private synchronized long[] outline(GeoShape shape, GeoPoint[] points, ZoomLevel level,
            boolean closed) {
        Hashtable byLevel = (Hashtable) outlines.get(shape);
        if (byLevel == null) {
            byLevel = new Hashtable();
            outlines.put(shape, byLevel);
        }
        Integer key = new Integer(level.level);
        long[] packed = (long[]) byLevel.get(key);
        if (packed == null) {
            int n = points.length;
            boolean close = closed && n > 0 && !points[0].equals(points[n - 1]);
            packed = new long[close ? n + 1 : n];
            for (int i = 0; i < n; i++) {
                packed[i] = GeoShape.pack(points[i].pixelX(level), points[i].pixelY(level));
            }
            if (close) {
                packed[n] = packed[0];
            }
            byLevel.put(key, packed);
        }
        return packed;
    }

    // ---------------------------------------------------------------- panorama tiles

    private static Integer tileKey(int level, int col, int row) {
        return new Integer(level << 24 | (col & 0xfff) << 12 | row & 0xfff);
    }

    /** A tile of the panorama arrived: its image data is kept. */
    public synchronized void onTile(int level, int row, int col, byte[] data) {
        Integer key = tileKey(level, col, row);
        tiles.put(key, data);
        images.remove(key);
        requested.remove(key);
    }

    /**
     * Whether the tile is there; when not and want is set, it is noted as wanted for the next
     * request.
     */
    public synchronized boolean hasTile(int level, int col, int row, boolean want) {
        Integer key = tileKey(level, col, row);
        if (tiles.containsKey(key)) {
            return true;
        }
        if (want && !wanted.contains(key)) {
            wanted.addElement(key);
        }
        return false;
    }

    /**
     * The tile's image, or null when it has not arrived. With cached set the decoded image is
     * kept for the next frames.
     */
    public synchronized ImageBuffer getTile(int level, int col, int row, boolean cached) {
        Integer key = tileKey(level, col, row);
        ImageBuffer image = (ImageBuffer) images.get(key);
        if (image == null) {
            byte[] data = (byte[]) tiles.get(key);
            if (data == null) {
                return null;
            }
            image = LocationReporter.getInstance().getSettings().decodeImage(data, 0, data.length);
            if (image == null) {
                // Data that is no image is dropped so it is asked for again.
                tiles.remove(key);
                return null;
            }
            if (cached) {
                images.put(key, image);
            }
        }
        used.put(key, key);
        return image;
    }

    /** A frame starts: no decoded tile is in use yet. */
    public synchronized void beginDraw() {
        used.clear();
    }

    /**
     * The panorama frame is drawn: decoded tiles it did not use are let go. For the invitation
     * and the photo, the server took them.
     */
    public synchronized void flush() {
        if (role != MAP) {
            done();
            return;
        }
        Vector unused = new Vector();
        for (Enumeration e = images.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            if (!used.containsKey(key)) {
                unused.addElement(key);
            }
        }
        for (int i = 0; i < unused.size(); i++) {
            images.remove(unused.elementAt(i));
        }
    }

    /** Memory ran short: every decoded tile is let go, and tiles asked for are asked again. */
    public synchronized void cancel() {
        images.clear();
        used.clear();
        requested.clear();
    }

    /**
     * Asks the server for the tiles the last frame wanted and lacked, at most TILE_BATCH of one
     * level in one request. Returns whether a request went out.
     */
    public synchronized boolean tryAcquire(TileRenderer listener) {
        long now = System.currentTimeMillis();
        Vector batch = new Vector();
        int level = -1;
        for (int i = 0; i < wanted.size() && batch.size() < TILE_BATCH; i++) {
            Integer key = (Integer) wanted.elementAt(i);
            int keyLevel = key.intValue() >>> 24;
            Long askedAt = (Long) requested.get(key);
            if (tiles.containsKey(key) || askedAt != null && now - askedAt.longValue() < TILE_RETRY) {
                continue;
            }
            if (level == -1) {
                level = keyLevel;
            }
            if (keyLevel == level) {
                batch.addElement(key);
            }
        }
        if (batch.isEmpty() || renderer.key == null) {
            return false;
        }
        SavedRecord request = new SavedRecord(listener, renderer.key);
        request.setStyle(level);
        for (int i = 0; i < batch.size(); i++) {
            Integer key = (Integer) batch.elementAt(i);
            int value = key.intValue();
            request.setBounds(value >> 12 & 0xfff, value & 0xfff);
            requested.put(key, new Long(now));
            wanted.removeElement(key);
        }
        request.dispatch();
        return true;
    }
}
