// Part of the map server's stand-in (see MapServer): the reply to each request type, computed
// from the request's own values, in the layout that the program's readFrom for that type parses.
// This file routes each type to its answer and holds the small ones (upgrade, properties, resource
// fetch, location report); Places, Routes, StreetView, Friends and Images hold the others.
package mapserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.CellBuffer;
import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;
import unnamed.SchemaTables;

final class Replies {

    /** Request types, as the program's requests give them in getIndex. */
    static final int SEARCH = 2;
    static final int UPGRADE = 4;
    static final int PROPERTIES = 25;
    static final int TILES = 26;
    static final int ROUTE = 28;
    static final int OPTIONS = 29;
    static final int ADD_FRIEND = 38;
    static final int RESOURCE = 39;
    static final int PANORAMA = 40;
    static final int LOCATION_REPORT = 41;
    static final int PANORAMA_VISITED = 45;
    static final int PHOTOS = 48;
    static final int ADD_PLACE = 49;
    static final int WHATS_HERE = 50;
    static final int SET_SHARING = 51;
    static final int GET_SHARING = 52;
    static final int LOCATION = 53;
    static final int SAVED_IDS = 54;
    static final int SIGN_IN = 55;
    static final int SIGN_IN_FORM = 56;
    static final int FRIEND_LISTS = 57;
    static final int INVITE_SOURCES = 60;
    static final int INVITE_PEOPLE = 61;

    private Replies() {
    }

    static void answer(MapServer.Session session, int type, DataInputStream in, DataOutputStream out)
            throws IOException {
        switch (type) {
        case SEARCH:
            Places.search(session, in, out);
            break;
        case UPGRADE:
            upgrade(session, in, out);
            break;
        case PROPERTIES:
            // Properties: the program ignores the reply.
            break;
        case TILES:
            Images.tiles(in, out);
            break;
        case ROUTE:
            Routes.route(session, in, out);
            break;
        case OPTIONS:
            Routes.options(in, out);
            break;
        case ADD_FRIEND:
            Friends.addFriend(session, in, out);
            break;
        case RESOURCE:
            resource(in, out);
            break;
        case PANORAMA:
            StreetView.panorama(session, in, out);
            break;
        case LOCATION_REPORT:
            locationReport(session, in, out);
            break;
        case PANORAMA_VISITED:
            StreetView.visited(in, out);
            break;
        case PHOTOS:
            Images.photos(in, out);
            break;
        case ADD_PLACE:
            Places.addPlace(session, in, out);
            break;
        case WHATS_HERE:
            Places.whatsHere(session, in, out);
            break;
        case SET_SHARING:
            Friends.setSharing(session, in, out);
            break;
        case GET_SHARING:
        case LOCATION:
            Friends.sharing(session, type, in, out);
            break;
        case SAVED_IDS:
            Friends.savedIds(session, in, out);
            break;
        case SIGN_IN:
            Friends.signIn(session, in, out);
            break;
        case SIGN_IN_FORM:
            Friends.signInForm(in, out);
            break;
        case FRIEND_LISTS:
            Friends.friendLists(session, in, out);
            break;
        case INVITE_SOURCES:
            Friends.sources(in, out);
            break;
        case INVITE_PEOPLE:
            Friends.people(in, out);
            break;
        default:
            throw new IOException("request type " + type + " is not served");
        }
    }

    /**
     * The reply envelope of the friends and account requests: 1 type, 2 {1 status}; type 0 and
     * status 0 say the request went through.
     */
    static MessageWriter envelope(CellBuffer replyType, int type) {
        MessageWriter reply = new MessageWriter(replyType);
        reply.setInt(1, type);
        MessageWriter status = reply.createMessage(2);
        status.setInt(1, 0);
        reply.set(2, status);
        return reply;
    }

    /**
     * Location and cell report (unnamed.HttpRequest): SchemaTables.primarySchema, 1 version, 2
     * {1 event {3 platform key}, 2 poll, 4 log {3 profile {1 {1 latitude, 2 longitude, in
     * microdegrees times ten}}}}. The answer is SchemaTables.secondarySchema: 1 status 0, 2 {1
     * status 0, 3 the platform key}, the one sent or, without one, a key made from the phone's
     * platform id.
     */
    private static void locationReport(MapServer.Session session, DataInputStream in,
            DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(SchemaTables.primarySchema, in);
        MessageWriter search = request.getMessage(2);
        MessageWriter event = search != null ? search.getMessage(1) : null;
        String key = event != null ? event.getString(3) : null;
        for (int i = 0; search != null && i < search.count(4); i++) {
            MessageWriter profile = search.getMessageAt(4, i).getMessage(3);
            MessageWriter pair = profile != null ? profile.getMessage(1) : null;
            if (pair != null && pair.has(1) && pair.has(2)) {
                session.state().setPosition(new GeoPoint(pair.getInt(1) / 10, pair.getInt(2) / 10));
            }
        }
        if (key == null || key.length() == 0) {
            key = "platform-key-" + Integer.toHexString(session.platformId.hashCode());
        }
        MessageWriter reply = new MessageWriter(SchemaTables.secondarySchema);
        reply.setInt(1, 0);
        MessageWriter items = reply.createMessage(2);
        items.setInt(1, 0);
        items.set(3, key);
        reply.set(2, items);
        MapServer.writeFramed(reply, out);
    }

    /**
     * Upgrade check: a UTF root and the program's version. The answer is kind 0 (nothing to say)
     * unless the system property mapserver.latestVersion names a newer version; then kind 1 with a
     * UTF message, the version text and the download address.
     */
    private static void upgrade(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        String root = in.readUTF();
        String version = in.readUTF();
        String latest = System.getProperty("mapserver.latestVersion");
        if (latest == null || compareVersions(version, latest) >= 0) {
            out.writeByte(0);
            return;
        }
        out.writeByte(1);
        out.writeUTF("Placeholder upgrade notice.");
        out.writeUTF(latest);
        out.writeUTF("http://127.0.0.1/" + root);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page a form of the stand-in's pages is sent to; it is made from the form's fields. */
    static final String FORM_REPLY = "formreply.html";

    /** Side of the blank image served for a missing icon. */
    private static final int ICON_SIZE = 16;

    /**
     * Resource fetch (unnamed.LocationReporter, the help, terms and page browser's fetches): a
     * framed Schema.errorDescriptor message whose field 4 names the resource (a file name or an
     * address). The answer is a Schema.responseDescriptor message with one RESPONSE entry: the
     * name, status 200 or 404, the time, the body and its content type. The body is the file of
     * the stand-in's files folder named by the last part of the address; help13.dat is made from
     * help13.txt, FORM_REPLY from the fields in the address's query, and a missing PNG is blank.
     */
    private static void resource(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.errorDescriptor, in);
        String name = request.getString(4);
        String file = name;
        String fields = "";
        int query = file.indexOf('?');
        if (query >= 0) {
            fields = file.substring(query + 1);
            file = file.substring(0, query);
        }
        file = file.substring(file.lastIndexOf('/') + 1);
        byte[] body;
        if (file.equals("help13.dat")) {
            body = helpData();
        } else if (file.equals(FORM_REPLY)) {
            body = formReply(fields);
        } else {
            body = MapServer.file(file);
            if (body == null && file.endsWith(".png")) {
                body = Images.blankPng(ICON_SIZE, ICON_SIZE, Images.PHOTO_COLOR);
            }
        }

        MessageWriter reply = new MessageWriter(Schema.responseDescriptor);
        MessageWriter entry = reply.createMessage(1);
        entry.set(2, name);
        entry.setInt(3, body != null ? 200 : 404);
        entry.setInt(4, System.currentTimeMillis());
        entry.set(6, body != null ? body : new byte[0]);
        entry.set(7, contentType(file));
        reply.add(1, entry);
        MapServer.writeFramed(reply, out);
    }

    /**
     * The page answering a form: each field of the query ("name=value&amp;...", URL-encoded) on
     * a line of its own, and a link back to the placeholder place page.
     */
    static byte[] formReply(String query) throws IOException {
        StringBuilder page = new StringBuilder();
        page.append("<html><head><title>Placeholder form reply</title></head><body>\n");
        page.append("<p>Placeholder form reply. Fields received:</p>\n");
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0) {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            String key = eq >= 0 ? pairs[i].substring(0, eq) : pairs[i];
            String value = eq >= 0 ? pairs[i].substring(eq + 1) : "";
            page.append("<p>").append(escape(decode(key))).append(": ")
                    .append(escape(decode(value))).append("</p>\n");
        }
        page.append("<p><a href=\"place.html\">Back to the placeholder page</a></p>\n");
        page.append("</body></html>\n");
        return page.toString().getBytes("UTF-8");
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    static String contentType(String file) {
        if (file.endsWith(".html") || file.endsWith(".htm")) {
            return "text/html";
        } else if (file.endsWith(".css")) {
            return "text/css";
        } else if (file.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    /** help13.txt in the format the program's help screen reads. */
    static byte[] helpData() throws IOException {
        BufferedReader lines = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(MapServer.file("help13.txt")), "UTF-8"));
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(entries);
        int count = 0;
        for (String line; (line = lines.readLine()) != null; ) {
            if (line.length() > 1 && line.charAt(1) == '|' && line.charAt(0) != '#') {
                out.writeChar(line.charAt(0));
                out.writeUTF(line.substring(2));
                count++;
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        new DataOutputStream(data).writeShort(count);
        entries.writeTo(data);
        return data.toByteArray();
    }
}
