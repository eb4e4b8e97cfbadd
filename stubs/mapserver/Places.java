// Part of the map server's stand-in (see MapServer): places. The real server searches a directory
// of places; the stand-in makes its results from the request: a query gives a dozen places named
// after the query text and spread around the map centre sent with it, the friends page gives the
// user, two placeholder friends near that centre and the people the phone added (as State keeps
// the friends list), "what's here" names the point asked, and a new place is accepted as sent.
// Requests 2 (search page), 49 (add a place) and 50 (what's here).
package mapserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Booleans;
import unnamed.CellBuffer;
import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;
import unnamed.ZoomLevel;

final class Places {

    /** Page kind of the friends' locations. */
    static final int FRIENDS_PAGE = 7;

    /** Results a query has in all, and results a page holds. */
    static final int TOTAL = 12;
    static final int PAGE_SIZE = 5;

    /** Placeholder friends shown on the friends page, after the user. */
    static final int FRIENDS = 2;

    /** Id of the first person added or invited (State.added); the next ones follow. */
    static final long ADDED_IDS = 100;

    /** Zoom level and view size used when the request gives none. */
    private static final int DEFAULT_LEVEL = 14;
    private static final int DEFAULT_WIDTH = 176;
    private static final int DEFAULT_HEIGHT = 208;

    /** Star counts of a result's reviews (1 to 5 stars) and their number. */
    private static final CellBuffer REVIEWS = new CellBuffer()
            .set(533, 4, null).set(1045, 5, null).set(540, 6, null);

    /**
     * The fields of a place (unnamed.Codec.LAYOUT) that the stand-in fills: 1 name, 2 location,
     * 3 address, 4 phone, 6 result type, 7 icon kind, 10 the number of the more-info panel,
     * 17 page url, 18 page name, 19 panorama id, 20 and 22 url and feature count of a map layer
     * (KML), 26 body of the more-info panel, 29 and 30 label and url of its link, 32 id, 52 the
     * more-info panel comes from a source, 60 the person of a friends page
     * (unnamed.Callback.FRIEND), 118 reviews, 119 has a reviews page.
     */
    static final CellBuffer PLACE = new CellBuffer()
            .set(540, 1, "").set(539, 2, Schema.pointDescriptor).set(540, 3, null)
            .set(540, 4, null).set(533, 6, new Long(0L)).set(533, 7, new Long(0L))
            .set(540, 10, null).set(540, 17, null).set(540, 18, null).set(540, 19, null)
            .set(540, 20, null).set(533, 22, new Long(0L)).set(540, 26, null)
            .set(540, 29, null).set(540, 30, null)
            .set(531, 32, new Long(-1L)).set(536, 52, Booleans.FALSE).set(539, 60, null)
            .set(539, 118, REVIEWS).set(536, 119, Booleans.FALSE);

    /** The what's-here request (unnamed.VectorPath): 1 point, 3 view {1 centre, 2-4 size, zoom}. */
    private static final CellBuffer WHATS_HERE = new CellBuffer()
            .set(539, 1, Schema.pointDescriptor).set(539, 3, Schema.styleDescriptor)
            .set(536, 4, Booleans.FALSE);

    private Places() {
    }

    /**
     * A search page (unnamed.PendingRequest): UTF query, byte kind, byte source, int level, UTF
     * mode, int first result index, map centre (int latitude, int longitude), byte zoom level,
     * short view width, short view height. The answer is one page in the layout
     * unnamed.CharStrings.read reads: int kind, the texts url, source info, title, label,
     * subtitle, summary and link (each a boolean, then a UTF when true), int latitude span and
     * int longitude span of the map view to show the page in (microdegrees), int layout mode,
     * byte default mode, int first index, int page size, boolean has total, int total, booleans
     * single, more and compact, int count and UTF refinements, int count and short flags, int
     * count and per place an int length and a place message (PLACE).
     */
    static void search(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        String query = in.readUTF();
        int kind = in.readByte();
        in.readByte();
        in.readInt();
        in.readUTF();
        int start = Math.max(0, in.readInt());
        GeoPoint center = new GeoPoint(in.readInt(), in.readInt());
        int level = in.readByte();
        int width = in.readShort();
        int height = in.readShort();

        State state = session.state();
        if (center.x == 0 && center.y == 0) {
            center = state.positionOr(center);
        } else {
            state.setPosition(center);
        }
        ZoomLevel zoom = ZoomLevel.forLevel(level);
        if (zoom == null) {
            zoom = ZoomLevel.forLevel(DEFAULT_LEVEL);
        }
        width = width > 0 ? width : DEFAULT_WIDTH;
        height = height > 0 ? height : DEFAULT_HEIGHT;
        // Places lie within 40% of the smaller side of the view from its centre, so on the screen.
        int radius = Math.min(width, height) * 2 / 5;

        MessageWriter[] places;
        int total;
        String title;
        if (kind == FRIENDS_PAGE) {
            start = 0;
            java.util.List<MessageWriter> people = new java.util.ArrayList<MessageWriter>();
            synchronized (state) {
                String me = state.account != null ? state.account : "Placeholder user";
                total = FRIENDS + 1 + state.added.size();
                people.add(place(1, me, center, null));
                people.get(0).set(60, person(me, null, 0));
                for (int i = 1; i < total; i++) {
                    boolean added = i > FRIENDS;
                    long id = added ? ADDED_IDS + i - FRIENDS - 1 : 1 + i;
                    if (state.removed.contains(id)) {
                        continue;
                    }
                    String name = added ? state.added.get(i - FRIENDS - 1)
                            : "Placeholder friend " + i;
                    MessageWriter place = place(id, name, spread(center, i, total, radius, zoom),
                            null);
                    MessageWriter friend = person(added ? name : "friend" + i + "@example.com",
                            added ? null : name, i * 5 * 60000L);
                    if (added) {
                        // Invited, the person has not answered yet (3 0) and tells no location.
                        friend.set(3, 0L);
                        friend.set(4, null);
                    }
                    // The last placeholder friend's sharing awaits the user's review (8) until the
                    // user answers it.
                    if (i == FRIENDS && !state.answered.contains(id)) {
                        friend.set(8, Boolean.TRUE);
                    }
                    if (state.saved.containsKey(id)) {
                        friend.set(6, state.saved.get(id));
                    }
                    if (state.favorite.containsKey(id)) {
                        friend.set(7, state.favorite.get(id));
                    }
                    place.set(60, friend);
                    people.add(place);
                }
            }
            places = people.toArray(new MessageWriter[0]);
            total = places.length;
            title = "Placeholder friends";
        } else {
            total = TOTAL;
            int count = Math.max(0, Math.min(PAGE_SIZE, TOTAL - start));
            places = new MessageWriter[count];
            String name = query.trim().length() > 0 ? query.trim() : "Placeholder place";
            for (int i = 0; i < count; i++) {
                int n = start + i;
                MessageWriter place = place(n + 1, name + " " + (n + 1),
                        spread(center, n, TOTAL, radius, zoom), null);
                String phone = "555-01" + (n + 1 < 10 ? "0" : "") + (n + 1);
                place.set(4, phone);
                // A marker on the map: icon kind 0 draws none.
                place.setInt(7, 1);
                // The more-info panel: for odd numbers the number to call and the place's page,
                // for even ones a description from a source, which links to a text message.
                if (n % 2 == 0) {
                    place.set(10, phone);
                    place.set(29, place.getString(18));
                    place.set(30, place.getString(17));
                } else {
                    place.setBoolean(52, true);
                    place.set(26, "<?xml version=\"1.0\"?><html><body><p>Placeholder"
                            + " description.</p><p><a href=\"sendsms:" + phone + "[" + name + " "
                            + (n + 1) + "]\">Placeholder message</a></p></body></html>");
                }
                // The second result brings a map layer (KML) of three features, without a name.
                if (n == 1) {
                    place.set(20, "gmm://localhost/place.kml?cid=" + (n + 1));
                    place.setInt(22, 3);
                }
                MessageWriter reviews = place.createMessage(118);
                reviews.setInt(4, 2);
                for (int star = 1; star <= 5; star++) {
                    reviews.add(5, star == 4 || star == 5 ? 1 : 0);
                }
                reviews.set(6, "Placeholder review summary.");
                place.set(118, reviews);
                place.setBoolean(119, true);
                places[i] = place;
            }
            title = query;
        }

        out.writeInt(kind);
        text(out, query);
        text(out, query);
        text(out, title);
        text(out, null);
        text(out, null);
        text(out, null);
        text(out, null);
        // The view the places were spread in: the client zooms the map to show this span.
        out.writeInt((int) ((long) height * 360000000L / zoom.worldWidth));
        out.writeInt((int) ((long) width * 360000000L / zoom.worldWidth));
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(start);
        out.writeInt(kind == FRIENDS_PAGE ? total : PAGE_SIZE);
        out.writeBoolean(true);
        out.writeInt(total);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(places.length);
        for (int i = 0; i < places.length; i++) {
            byte[] data = places[i].toBytes();
            out.writeInt(data.length);
            out.write(data);
        }
    }

    /**
     * The person of a friends page entry (unnamed.Callback.FRIEND): 1 account, 2 label, 3 state 1
     * (shares a location), 4 age of the location in ms, 5 accuracy in metres, 6 kept in the list,
     * 8 awaits the user's review, 9 always on the map, 11 description, 12 photo version.
     */
    private static MessageWriter person(String account, String label, long age) {
        MessageWriter person = new MessageWriter(null);
        person.set(1, account);
        if (label != null) {
            person.set(2, label);
        }
        person.setInt(3, 1L);
        person.setInt(4, age);
        person.setInt(5, 50L);
        person.set(6, Boolean.TRUE);
        person.set(9, Boolean.TRUE);
        person.set(11, "Placeholder status");
        person.set(12, "1");
        return person;
    }

    private static void text(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    /**
     * A place named name at point, with the point as its address unless address is given, the
     * stand-in's panorama there and its placeholder page.
     */
    static MessageWriter place(long id, String name, GeoPoint point, String address) {
        MessageWriter place = new MessageWriter(PLACE);
        place.set(1, name);
        place.set(2, point.encode());
        place.set(3, address != null ? address : GeoPoint.format(point.x, point.y));
        place.set(17, "gmm://localhost/place.html?cid=" + id);
        place.set(18, "Placeholder page");
        place.set(19, StreetView.idOf(point));
        place.setInt(32, id);
        return place;
    }

    /**
     * Point n of count spread around center, on a sunflower spiral (golden angle apart) reaching
     * radius pixels at the given zoom level.
     */
    static GeoPoint spread(GeoPoint center, int n, int count, int radius, ZoomLevel zoom) {
        double angle = n * 2.399963229728653;
        double r = radius * Math.sqrt((n + 0.5) / count);
        return center.offsetBy((int) Math.round(r * Math.cos(angle)),
                (int) Math.round(r * Math.sin(angle)), zoom);
    }

    /**
     * What's here (unnamed.VectorPath): 1 point, 3 view {1 centre, 2 width, 3 height, 4 zoom},
     * 4 flag. The answer is Schema.contactDescriptor: 1 version 0, 2 per place {1 {1 type 0}, 2
     * name, 2 extra line}: the point itself, then the area around it.
     */
    static void whatsHere(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(WHATS_HERE, in);
        GeoPoint point = GeoPoint.decode(request.getMessage(1));
        if (point == null && request.getMessage(3) != null) {
            point = GeoPoint.decode(request.getMessage(3).getMessage(1));
        }
        if (point == null) {
            point = session.state().positionOr(new GeoPoint(0, 0));
        }
        session.state().setPosition(point);
        String where = GeoPoint.format(point.x, point.y);
        MessageWriter reply = new MessageWriter(Schema.contactDescriptor);
        reply.setInt(1, 0);
        reply.add(2, nameEntry(reply, "Placeholder address", where));
        reply.add(2, nameEntry(reply, "Placeholder area", "Near " + where));
        MapServer.writeFramed(reply, out);
    }

    private static MessageWriter nameEntry(MessageWriter reply, String name, String extra) {
        MessageWriter entry = reply.createMessage(2);
        MessageWriter type = entry.createMessage(1);
        type.setInt(1, 0);
        entry.set(1, type);
        entry.add(2, name);
        entry.add(2, extra);
        return entry;
    }

    /**
     * Add a place (unnamed.DateEntryScreen): Schema.requestBodyDescriptor, 1 {1 {16 2}, 2 ANSWER
     * {3 token, 4 answer}}, 2 REQUEST_BODY {3 name, 4 point, 5 icon, 6 phone, 7 website,
     * 8 description, 9 category}. The answer is Schema.responseBodyDescriptor. The first request
     * of the form, without ANSWER, gets 1 false, 2 {1 status 1, QUESTION {3 a blank image, 4 a
     * token}}: the form is shown with that image, and the token comes back with the place. A
     * request with ANSWER is accepted: 1 true.
     */
    static void addPlace(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.requestBodyDescriptor, in);
        MessageWriter overlay = request.getMessage(1);
        boolean answered = overlay != null && overlay.has(2);
        MessageWriter reply = new MessageWriter(Schema.responseBodyDescriptor);
        if (answered) {
            reply.setBoolean(1, true);
        } else {
            reply.setBoolean(1, false);
            MessageWriter question = reply.createMessage(2);
            question.setInt(1, 1);
            MessageWriter challenge = question.createMessage(2);
            challenge.set(3, Images.blankPng(120, 40, Images.PHOTO_COLOR));
            challenge.set(4, "token-" + Long.toHexString(System.currentTimeMillis()));
            question.set(2, challenge);
            reply.set(2, question);
        }
        MapServer.writeFramed(reply, out);
    }
}
