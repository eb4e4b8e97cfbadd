package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * One place or search result: a named point with its address, phone and the details shown in
 * the place panel. Everything the item knows is kept in message, laid out as LAYOUT, so a page
 * can store an item as that message and rebuild it with Codec(MessageWriter). The public fields
 * mirror the message for the map and list code, which reads them directly; mode is the item's
 * state in the saved list and is not stored.
 *
 * <p>The item is also a PositionSource for the map: its position is the location and its signal
 * the icon kind.
 */
public class Codec extends ScoreElement implements PositionSource {

    /** Sub-message 118: 4 review count, 5 five star counts (one to five stars), 6 a summary. */
    private static final CellBuffer REVIEWS = new CellBuffer()
            .set(533, 4, null).set(1045, 5, null).set(540, 6, null);

    /** A key/value row of a section: 1 key, 2 value. */
    private static final CellBuffer ROW = new CellBuffer().set(540, 1, null).set(540, 2, null);

    /** A section of the more-info panel: 1 header, 2 footer link, 3 rows. */
    private static final CellBuffer SECTION = new CellBuffer()
            .set(540, 1, null).set(540, 2, null).set(1051, 3, ROW);

    /** A payload the place brings along for its description page: 1 url, 2 bytes. */
    private static final CellBuffer PAYLOAD = new CellBuffer().set(540, 1, null).set(537, 2, null);

    /**
     * The layout of message. Text fields: 1 name, 3 address, 4 phone, 5 notes, 8 query,
     * 9 subtitle, 10 detail (the number in the more-info panel), 11 and 12 notes of a place
     * entry, 13 extra line, 15 and 16 extra lines of the source, 17 source url, 18 source name,
     * 19 panorama id, 20 KML url, 21 KML name, 23 rating, 24 rating count text, 25 route line,
     * 26 body of the more-info panel, 27 listing, 28 fine print, 29 menu label, 30 menu url.
     * Numbers: 2 location, 6 result type, 7 icon kind, 22 KML count, 32 id, 36 marker style
     * (0 icon, 1 image in a pin, 2 image centred over the point), 37 region size, 38 polygon
     * region, 39 line region (8 kind, 9 base level, 10 points, as a polygon region has them).
     * Lists: 31 sections, 33 payloads. Images: 34 marker, 35 thumbnail. Flags: 40 placeholder,
     * 41 compact, 42 place entry, 43 details, 44 alert, 45 tag, 46 features, 47 nearby,
     * 48 favorited, 49 highlighted, 50 boxed, 51 hidden, 52 source extras. Reviews: 118, and
     * 119 when the server has a reviews page.
     */
    public static final CellBuffer LAYOUT = new CellBuffer()
            .set(540, 1, "").set(539, 2, Schema.pointDescriptor).set(540, 3, null)
            .set(540, 4, null).set(540, 5, null).set(533, 6, new Long(0L))
            .set(533, 7, new Long(0L)).set(540, 8, null).set(540, 9, null)
            .set(540, 10, null).set(540, 11, null).set(540, 12, null)
            .set(540, 13, null).set(540, 15, null).set(540, 16, null)
            .set(540, 17, null).set(540, 18, null).set(540, 19, null)
            .set(540, 20, null).set(540, 21, null).set(533, 22, new Long(0L))
            .set(540, 23, null).set(540, 24, null).set(540, 25, null)
            .set(540, 26, "").set(540, 27, null).set(540, 28, null)
            .set(540, 29, null).set(540, 30, null).set(1051, 31, SECTION)
            .set(531, 32, new Long(-1L)).set(1051, 33, PAYLOAD).set(537, 34, null)
            .set(537, 35, null).set(533, 36, new Long(0L)).set(533, 37, new Long(1L))
            .set(539, 38, null).set(539, 39, null)
            .set(536, 40, Booleans.FALSE).set(536, 41, Booleans.FALSE)
            .set(536, 42, Booleans.FALSE).set(536, 43, Booleans.FALSE)
            .set(536, 44, Booleans.FALSE).set(536, 45, Booleans.FALSE)
            .set(536, 46, Booleans.FALSE).set(536, 47, Booleans.FALSE)
            .set(536, 48, Booleans.FALSE).set(536, 49, Booleans.FALSE)
            .set(536, 50, Booleans.FALSE).set(536, 51, Booleans.FALSE)
            .set(536, 52, Booleans.FALSE).set(539, 118, REVIEWS).set(536, 119, Booleans.FALSE);

    /** The item as a LAYOUT message. */
    public final MessageWriter message;

    /** Result type; 10 marks a result the location memory keeps. */
    public byte type;

    /** Icon kind, drawn by the metrics and given as the signal. */
    public byte kind;

    /** State in the saved list; 6 once the item has been saved. */
    public byte mode;

    public boolean hidden;

    /** Marker image drawn instead of the icon, or null. */
    public ImageBuffer image;

    /** Photo at the top of the details panel, or null. */
    public ImageBuffer thumbnail;

    /** The item's region on the map, or null for an item without a location. */
    public Provider provider;

    private GeoPoint location;
    private ChildList[] sections;
    private DateEntryScreen[] requests;

    /**
     * Builds the item from a LAYOUT message, as a page read from the server or from storage
     * holds it. Undecodable images stay null.
     */
    public Codec(MessageWriter message) {
        this.message = message;
        location = GeoPoint.decode(message.getMessage(2));
        type = (byte) message.getInt(6);
        kind = (byte) message.getInt(7);
        hidden = message.getBool(51);
        image = decodeImage(message.getBytes(34));
        thumbnail = decodeImage(message.getBytes(35));
        text = getName();
        if (message.has(38)) {
            provider = PolygonRegion.deserialize(message.getMessage(38));
        } else if (message.has(39)) {
            MessageWriter line = message.getMessage(39);
            provider = new Shape(GeoShape.decodePoints(line.getData(10)), line.getInt(9), line.getInt(8));
        } else if (location != null) {
            provider = new Region(this);
        }
    }

    /**
     * A result made on the device. notes is the free text shared with the place; empty or null
     * texts are left out.
     */
    public Codec(GeoPoint location, String name, String address, String phone, String notes, byte kind) {
        this(build(location, name, address, phone, notes, kind));
    }

    /**
     * The same item with the title first.
     */
    public Codec(String title, GeoPoint location, String address, String phone, String notes, byte kind) {
        this(location, title, address, phone, notes, kind);
    }

    /**
     * A named point only.
     */
    public Codec(GeoPoint location, String name, byte kind) {
        this(location, name, null, null, null, kind);
    }

    private static MessageWriter build(GeoPoint location, String name, String address, String phone,
            String notes, byte kind) {
        MessageWriter m = new MessageWriter(LAYOUT);
        if (location != null) {
            m.set(2, location.encode());
        }
        putText(m, 1, name);
        putText(m, 3, address);
        putText(m, 4, phone);
        putText(m, 5, notes);
        m.setInt(7, kind);
        return m;
    }

    private static void putText(MessageWriter m, int f, String text) {
        if (!StringUtil.isEmpty(text)) {
            m.set(f, text);
        }
    }

    private static ImageBuffer decodeImage(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return new ImageBuffer(Image.createImage(data, 0, data.length));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- position ----

    /** The location, or null for an item that has none. */
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Moves the item, as a friend's entry follows the friend. An item that had no region gets
     * the point region.
     */
    public void setLocation(GeoPoint location) {
        this.location = location;
        message.set(2, location != null ? location.encode() : null);
        if (provider == null && location != null) {
            provider = new Region(this);
        }
    }

    public GeoPoint getCoordinates() {
        return location;
    }

    public GeoPoint getPosition() {
        return location;
    }

    public byte getSignal() {
        return kind;
    }

    public byte getType() {
        return type;
    }

    /** Place id, or -1. */
    public long getId() {
        return message.getLong(32);
    }

    /** Width of the marker image, 0 without one; the bubble is placed from it. */
    public int getX() {
        return image != null ? image.getWidth() : 0;
    }

    /** Height of the marker image, 0 without one. */
    public int getY() {
        return image != null ? image.getHeight() : 0;
    }

    public boolean hasImage() {
        return image != null;
    }

    /** The marker image sits inside a pin icon. */
    public boolean isPinned() {
        return message.getInt(36) == 1;
    }

    /** The marker image is centred over the point, its bottom on it. */
    public boolean isCentered() {
        return message.getInt(36) == 2;
    }

    /** Taps hit the whole marker box centred on the point. */
    public boolean isBoxed() {
        return message.getBool(50);
    }

    public boolean isHighlighted() {
        return message.getBool(49);
    }

    // ---- texts ----

    /** The name, "" when there is none. */
    public String getName() {
        return message.getString(1);
    }

    /** Renames the place (My places): the name getName reads. */
    public void setName(String name) {
        message.set(1, name);
        text = name;
    }

    public String getAddress() {
        return message.getString(3);
    }

    public String getPhone() {
        return message.getString(4);
    }

    /** The phone as digits to dial. */
    public String getPhoneNumber() {
        return toPhoneNumber(getPhone());
    }

    public String getNotes() {
        return message.getString(5);
    }

    /**
     * The query that finds this place again, as directions send it: the stored one, else the
     * address, else the name.
     */
    public String getQuery() {
        String query = message.getString(8);
        if (StringUtil.isBlank(query)) {
            query = getAddress();
        }
        if (StringUtil.isBlank(query)) {
            query = getName();
        }
        return query;
    }

    public String getSubtitle() {
        return message.getString(9);
    }

    public String getDetail() {
        return message.getString(10);
    }

    public String getNote1() {
        return message.getString(11);
    }

    public String getNote2() {
        return message.getString(12);
    }

    public String getExtra() {
        return message.getString(13);
    }

    public String getExtraLine1() {
        return message.getString(15);
    }

    public String getExtraLine2() {
        return message.getString(16);
    }

    public String getSourceUrl() {
        return message.getString(17);
    }

    public String getSourceName() {
        return message.getString(18);
    }

    /** Street View panorama id, or null. */
    public String getPanoId() {
        return message.getString(19);
    }

    public String getKmlUrl() {
        return message.getString(20);
    }

    public String getKmlName() {
        return message.getString(21);
    }

    /** Number of KML features; 1 offers no link, 0 or less an unnumbered one. */
    public int getKmlCount() {
        return message.getInt(22);
    }

    public String getRatingValue() {
        return message.getString(23);
    }

    public String getRatingCountText() {
        return message.getString(24);
    }

    public String getRouteLine() {
        return message.getString(25);
    }

    /** Body of the more-info panel: a link, a markup page or text; "" when there is none. */
    public String getBody() {
        return message.getString(26);
    }

    public String getLink() {
        return message.getString(27);
    }

    public String getLinkLabel() {
        return message.getString(28);
    }

    public String getMenuLabel() {
        return message.getString(29);
    }

    public String getMenuValue() {
        return message.getString(30);
    }

    /** Location as "lat,lng" ("" without one) and the query, as a dirto: link carries them. */
    public String[] getDirectionParts() {
        return new String[] {location != null ? location.toString() : "", getQuery()};
    }

    /**
     * Sections of the more-info panel, each with its rows in values under keys, a header and
     * a footer link.
     */
    public ChildList[] getSections() {
        if (sections == null) {
            ChildList[] list = new ChildList[message.count(31)];
            for (int i = 0; i < list.length; i++) {
                MessageWriter m = message.getMessageAt(31, i);
                ChildList section = new ChildList(m.count(3));
                section.header = m.getString(1);
                section.footer = m.getString(2);
                section.values = new Hashtable();
                Vector keys = new Vector();
                for (int k = 0; k < m.count(3); k++) {
                    MessageWriter row = m.getMessageAt(3, k);
                    // A row that lacks its key or its value is left out.
                    if (row.getString(1) != null && row.getString(2) != null) {
                        keys.addElement(row.getString(1));
                        section.values.put(row.getString(1), row.getString(2));
                    }
                }
                section.keys = new String[keys.size()];
                keys.copyInto(section.keys);
                list[i] = section;
            }
            sections = list;
        }
        return sections;
    }

    /** Payloads by url (title) for the description page's images. */
    public DateEntryScreen[] getRequests() {
        if (requests == null) {
            DateEntryScreen[] list = new DateEntryScreen[message.count(33)];
            for (int i = 0; i < list.length; i++) {
                MessageWriter m = message.getMessageAt(33, i);
                list[i] = new DateEntryScreen(null, m.getBytes(2), m.getString(1));
            }
            requests = list;
        }
        return requests;
    }

    /** Number of reviews, 0 without a reviews part. */
    public int getReviewCount() {
        return MessageWriter.readInt(message.getSubMessage(118), 4, 0);
    }

    // ---- flags ----

    public boolean isPlaceholder() {
        return message.getBool(40);
    }

    public boolean isCompact() {
        return message.getBool(41);
    }

    /** A place entry, listed framed and skipped by the paging keys. */
    public boolean isPlace() {
        return message.getBool(42);
    }

    /** Neither a name nor an address to act on. */
    public boolean isEmptyPlace() {
        return StringUtil.isBlank(getName()) && StringUtil.isBlank(getAddress());
    }

    public boolean isSaved() {
        return mode == 6;
    }

    /** The item came from a nearby search, so it offers none itself. */
    public boolean isNearby() {
        return message.getBool(47);
    }

    public boolean isFavorited() {
        return message.getBool(48);
    }

    public boolean hasAlert() {
        return message.getBool(44);
    }

    public boolean hasExtra() {
        return !StringUtil.isEmpty(getExtra());
    }

    public boolean hasDetails() {
        return message.getBool(43);
    }

    /** Lines from a source, listed under sourceKey and shown in the more-info panel. */
    public boolean hasExtras() {
        return message.getBool(52);
    }

    public boolean hasTag() {
        return message.getBool(45);
    }

    public boolean hasFeatures() {
        return message.getBool(46);
    }

    public boolean hasKml() {
        return message.has(20);
    }

    public boolean hasRouteLine() {
        return !StringUtil.isEmpty(getRouteLine());
    }

    /** Whether the more-info panel has anything to show. */
    public boolean hasSecondPanel() {
        return hasExtras() || !StringUtil.isBlank(getDetail()) || !StringUtil.isBlank(getMenuValue())
                || message.count(31) > 0;
    }

    // ---- text helpers ----

    /**
     * Resolves url against the page base: a url with a scheme stays, "//host/x" takes the
     * scheme, "/x" the scheme and host, "?q" and "#f" the base without its query or fragment,
     * and other paths the base folder, with "." and ".." segments removed. For example base
     * "gmm://host/a/b.html" and "../c.png" give "gmm://host/c.png".
     */
    public static String resolve(String base, String url) {
        if (base == null || url == null || hasScheme(url)) {
            return url;
        }
        int hostStart = base.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = base.indexOf('/', hostStart);
        int end = endOfPath(base, hostStart);
        if (pathStart < 0 || pathStart > end) {
            pathStart = end;
        }
        if (url.startsWith("//")) {
            return hostStart == 0 ? url : base.substring(0, hostStart - 2) + url;
        }
        if (url.startsWith("#")) {
            int hash = base.indexOf('#');
            return (hash < 0 ? base : base.substring(0, hash)) + url;
        }
        if (url.startsWith("?")) {
            return base.substring(0, end) + url;
        }
        String path;
        if (url.startsWith("/")) {
            path = url;
        } else {
            String folder = base.substring(pathStart, end);
            folder = folder.substring(0, folder.lastIndexOf('/') + 1);
            path = (folder.length() == 0 ? "/" : folder) + url;
        }
        return base.substring(0, pathStart) + removeDots(path);
    }

    private static boolean hasScheme(String url) {
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ':') {
                return i > 0;
            }
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                    || c == '+' || c == '-' || c == '.')) {
                return false;
            }
        }
        return false;
    }

    /** Index of the first '?' or '#' at or after from, or the length. */
    private static int endOfPath(String text, int from) {
        int end = text.length();
        int query = text.indexOf('?', from);
        int hash = text.indexOf('#', from);
        if (query >= 0) {
            end = query;
        }
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        return end;
    }

    /** Removes "." and ".." segments from the path part, before any '?' or '#'. */
    private static String removeDots(String path) {
        int end = endOfPath(path, 0);
        String rest = path.substring(end);
        String[] parts = StringUtil.split(path.substring(0, end), '/');
        String[] kept = new String[parts.length];
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            if (parts[i].equals(".")) {
                if (last) {
                    kept[n++] = "";
                }
            } else if (parts[i].equals("..")) {
                if (n > 1) {
                    n--;
                }
                if (last) {
                    kept[n++] = "";
                }
            } else {
                kept[n++] = parts[i];
            }
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                out.append('/');
            }
            out.append(kept[i]);
        }
        return out.append(rest).toString();
    }

    /** A web address with its scheme: "www.example.com" gives "http://www.example.com". */
    public static String makeLink(String url) {
        return hasScheme(url) ? url : "http://" + url;
    }

    /**
     * Groups a ten-digit number, with an optional leading 1, as "(650) 555-1234"; any other
     * number is returned as it is.
     */
    public static String formatPhone(String number) {
        String digits = toPhoneNumber(number);
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            return "1 " + formatPhone(digits.substring(1));
        }
        if (digits.length() != 10) {
            return number;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /**
     * The characters of text that can be dialled: digits, '*', '#' and a leading '+'. For
     * example "Call +1 (650) 555-1234" gives "+16505551234".
     */
    public static String toPhoneNumber(String text) {
        StringBuffer digits = new StringBuffer();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9' || c == '*' || c == '#'
                        || c == '+' && digits.length() == 0) {
                    digits.append(c);
                }
            }
        }
        return digits.toString();
    }

    /**
     * A mailto: link that shares a place: to may be null, subject is the place name and body its
     * lines, both URL-encoded.
     */
    public static String buildShareText(String to, String subject, String body) {
        return "mailto:" + (to != null ? to : "") + "?subject=" + StringUtil.encode(subject)
                + "&body=" + StringUtil.encode(body);
    }

    /**
     * The region of an item known only by its point: size 1, or the size the message gives.
     */
    private static final class Region implements Provider {
        private final Codec item;

        Region(Codec item) {
            this.item = item;
        }

        public GeoPoint getImage() {
            return item.location;
        }

        public int getSize() {
            return item.message.getInt(37);
        }

        /** A point, never a line or polygon to hit-test. */
        public int getType() {
            return 1;
        }
    }
}
