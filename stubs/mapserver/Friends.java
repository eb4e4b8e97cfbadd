// Part of the map server's stand-in (see MapServer): the friends service, the location sharing and
// the sign-in. The real service keeps people and their shared locations; the stand-in knows two
// placeholder friends (put on the friends page by Places) and keeps each change to the list that
// the phone sends in its State, answering with the plainest reply its reader takes as a success.
package mapserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Booleans;
import unnamed.CellBuffer;
import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;

final class Friends {

    /** A source option of the invite picker: 1 type, 2 value (unnamed.ReloadTask.OPTION). */
    private static final CellBuffer OPTION = new CellBuffer().set(533, 1, null).set(531, 2, null);

    /** Reply of the invite picker's sources (unnamed.ReloadTask). */
    private static final CellBuffer SOURCES = new CellBuffer()
            .set(533, 1, null).set(539, 2, Schema.titleDescriptor)
            .set(1051, 3, new CellBuffer().set(539, 4, OPTION).set(540, 5, null));

    /** Request of the invite picker's people (unnamed.LoadSelectionTask). */
    private static final CellBuffer PEOPLE_REQUEST = new CellBuffer()
            .set(1051, 1, OPTION).set(1045, 2, null);

    /** Reply of the invite picker's people (unnamed.LoadSelectionTask). */
    private static final CellBuffer PEOPLE = new CellBuffer()
            .set(533, 1, null).set(539, 2, Schema.titleDescriptor)
            .set(1051, 3, new CellBuffer().set(531, 4, null).set(540, 5, null).set(540, 6, null)
                    .set(536, 8, Booleans.FALSE).set(1051, 9, OPTION));

    /** Labels of the picker's sources, by option type 0 to 2. */
    private static final String[] SOURCE_LABELS = {
        "Placeholder source 1", "Placeholder source 2", "Placeholder source 3"
    };

    /** People a source offers. */
    private static final int PEOPLE_PER_SOURCE = 2;

    /** The ids of the picker's people follow this one. */
    private static final long PEOPLE_IDS = 1000;

    private Friends() {
    }

    /**
     * Add a friend (unnamed.NetworkRequest, Schema.rectangleDescriptor): 1 an e-mail or name, or
     * 2 the user's account and 3 the person's id, or 5 a phone number; 4 {1 a photo} alone adds
     * nobody. The person is kept in the phone's State and listed, invited, on later friends pages
     * (Places). The answer is Schema.questionDescriptor 1 type 0, 2 {1 status 0}.
     */
    static void addFriend(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.rectangleDescriptor, in);
        String text = request.has(1) ? request.getString(1)
                : request.has(3) ? nameOf(request.getLong(3)) : request.getString(5);
        if (text != null && text.trim().length() > 0) {
            session.state().addPerson(text.trim());
        }
        MapServer.writeFramed(Replies.envelope(Schema.questionDescriptor, 0), out);
    }

    /**
     * Saved ids (unnamed.RecordSync, Schema.ratioDescriptor): 1 ids kept in the list, 2 ids no
     * longer kept, as State keeps them for later friends pages. The answer is
     * Schema.labelNameDescriptor 1 type 0, 2 {1 status 0}.
     */
    static void savedIds(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.ratioDescriptor, in);
        State state = session.state();
        synchronized (state) {
            for (int f = 1; f <= 2; f++) {
                for (int i = 0; i < request.count(f); i++) {
                    state.saved.put((long) request.getIntAt(f, i), f == 1);
                }
            }
        }
        MapServer.writeFramed(Replies.envelope(Schema.labelNameDescriptor, 0), out);
    }

    /**
     * Lists of the friends list (unnamed.KeyBinder, Schema.statsDescriptor): 1 ids of the picker's
     * people invited (above PEOPLE_IDS), or of people whose asking to share the user accepted,
     * 2 and 3 texts of people invited, 4 and 6 ids of other answers to the asking, 5 ids removed
     * or refused, 7 ids made favourites, 8 ids no longer favourites; State keeps each for later
     * friends pages. The answer is Schema.nodeDescriptor 1 type 0, 2 {1 status 0}.
     */
    static void friendLists(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.statsDescriptor, in);
        State state = session.state();
        synchronized (state) {
            for (int f = 1; f <= 8; f++) {
                for (int i = 0; i < request.count(f); i++) {
                    if (f == 2 || f == 3) {
                        state.addPerson(MessageWriter.readString(f, i, request));
                        continue;
                    }
                    long id = request.getIntAt(f, i);
                    if (f == 1 && id > PEOPLE_IDS) {
                        state.addPerson(nameOf(id));
                    } else if (f == 7 || f == 8) {
                        state.favorite.put(id, f == 7);
                    } else {
                        state.answered.add(id);
                        if (f == 5) {
                            state.removed.add(id);
                        }
                    }
                }
            }
        }
        MapServer.writeFramed(Replies.envelope(Schema.nodeDescriptor, 0), out);
    }

    /** The picker's people have ids above PEOPLE_IDS; others are named by their id. */
    private static String nameOf(long id) {
        return id > PEOPLE_IDS ? "person" + (id - PEOPLE_IDS) + "@example.com" : String.valueOf(id);
    }

    /**
     * The phone sets its location-sharing mode (unnamed.PaintContext): Schema.geometryDescriptor
     * {1 {1 mode, 2 flag, 3 state}}. A message without the flag sets the mode the stand-in keeps
     * for the phone. The answer is Schema.coordinateDescriptor 1 type 0, 2 {1 status 0}.
     */
    static void setSharing(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.geometryDescriptor, in);
        MessageWriter mode = request.getMessage(1);
        if (mode != null && !mode.has(2)) {
            State state = session.state();
            synchronized (state) {
                state.sharingMode = mode.getInt(1);
            }
        }
        MapServer.writeFramed(Replies.envelope(Schema.coordinateDescriptor, 0), out);
    }

    /**
     * The phone asks for its sharing mode (unnamed.LocationHandler, an empty message) or reports
     * its location to the friends service (unnamed.LocationRequest: int latitude, int longitude,
     * UTF source, int accuracy, byte flags). Both answers are Schema.tileRequestDescriptor: 1 type
     * 0, 2 {1 status 0}, 3 {1 {1 the sharing mode the stand-in keeps}}.
     */
    static void sharing(MapServer.Session session, int type, DataInputStream in,
            DataOutputStream out) throws IOException {
        if (type == Replies.LOCATION) {
            GeoPoint point = new GeoPoint(in.readInt(), in.readInt());
            in.readUTF();
            in.readInt();
            in.readByte();
            session.state().setPosition(point);
        }
        int mode;
        State state = session.state();
        synchronized (state) {
            mode = state.sharingMode;
        }
        MessageWriter reply = Replies.envelope(Schema.tileRequestDescriptor, 0);
        MessageWriter time = reply.createMessage(3);
        MessageWriter status = time.createMessage(1);
        status.setInt(1, mode);
        time.set(1, status);
        reply.set(3, time);
        MapServer.writeFramed(reply, out);
    }

    /**
     * The invite picker's sources (unnamed.ReloadTask, an empty message): 1 type 0, 2 {1 status
     * 0}, 3 per source {4 option {1 type}, 5 label}.
     */
    static void sources(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter.readMessage(null, in);
        MessageWriter reply = Replies.envelope(SOURCES, 0);
        for (int i = 0; i < SOURCE_LABELS.length; i++) {
            MessageWriter source = reply.createMessage(3);
            MessageWriter option = source.createMessage(4);
            option.setInt(1, i);
            source.set(4, option);
            source.set(5, SOURCE_LABELS[i]);
            reply.add(3, source);
        }
        MapServer.writeFramed(reply, out);
    }

    /**
     * The people the picker's chosen sources offer (unnamed.LoadSelectionTask): 1 options {1
     * type, 2 value}, 2 the most people wanted from each. The answer is 1 type 0, 2 {1 status
     * 0}, 3 per person {4 id, 5 name, 6 text, 8 flag, 9 the option that offers the person}: two
     * placeholder people per option, fewer when the limit is lower.
     */
    static void people(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(PEOPLE_REQUEST, in);
        MessageWriter reply = Replies.envelope(PEOPLE, 0);
        int number = 1;
        for (int i = 0; i < request.count(1); i++) {
            MessageWriter option = request.getMessageAt(1, i);
            int limit = i < request.count(2) ? request.getIntAt(2, i) : PEOPLE_PER_SOURCE;
            for (int j = 0; j < Math.min(limit, PEOPLE_PER_SOURCE); j++, number++) {
                MessageWriter person = reply.createMessage(3);
                person.setInt(4, PEOPLE_IDS + number);
                person.set(5, "Placeholder person " + number);
                person.set(6, nameOf(PEOPLE_IDS + number));
                person.setBoolean(8, j == 0);
                MessageWriter offeredBy = person.createMessage(9);
                if (option.has(1)) {
                    offeredBy.setInt(1, option.getInt(1));
                } else {
                    offeredBy.setInt(2, option.getLong(2));
                }
                person.add(9, offeredBy);
                reply.add(3, person);
            }
        }
        MapServer.writeFramed(reply, out);
    }

    /**
     * Sign-in (unnamed.ChildList): UTF e-mail, password, service, account type, captcha answer,
     * captcha token. Every e-mail and password is accepted: the answer is byte 0 and a UTF token
     * made from the e-mail. An empty e-mail, or an empty answer to CAPTCHA_TOKEN, is refused with
     * byte 1.
     */
    static void signIn(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        String email = in.readUTF();
        in.readUTF();
        String service = in.readUTF();
        in.readUTF();
        String captcha = in.readUTF();
        String captchaToken = in.readUTF();
        if (email.trim().length() == 0
                || CAPTCHA_TOKEN.equals(captchaToken) && captcha.trim().length() == 0) {
            out.writeByte(1);
            return;
        }
        State state = session.state();
        synchronized (state) {
            state.account = email.trim();
        }
        out.writeByte(0);
        out.writeUTF("token-" + service + "-" + email.trim().toLowerCase());
    }

    /** The token of the captcha the stand-in asks for, whose answer may be any text but none. */
    static final String CAPTCHA_TOKEN = "captcha-token";

    /**
     * Whether signing in needs a captcha (unnamed.FormSetupTask): the UTF account name. The
     * stand-in asks for none: int length 0 (no image) and an empty UTF token; with the system
     * property mapserver.captcha set to true it asks for one: a blank PNG and CAPTCHA_TOKEN.
     */
    static void signInForm(DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        if (Boolean.getBoolean("mapserver.captcha")) {
            byte[] image = Images.blankPng(80, 24, Images.PHOTO_COLOR);
            out.writeInt(image.length);
            out.write(image);
            out.writeUTF(CAPTCHA_TOKEN);
            return;
        }
        out.writeInt(0);
        out.writeUTF("");
    }
}
