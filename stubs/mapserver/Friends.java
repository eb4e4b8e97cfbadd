// Part of the map server's stand-in (see MapServer): the friends service, the location sharing and
// the sign-in. The real service keeps people and their shared locations; the stand-in knows two
// placeholder friends (put on the friends page by Places) and accepts every change, answering each
// request with the plainest reply its reader takes as a success.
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

    private Friends() {
    }

    /**
     * The answer of a friends request whose reader only checks the envelope: 1 type 0, 2 {1
     * status 0}. The request is read through: its values change nothing the stand-in shows.
     * Used for 38 (add a friend by text or id: unnamed.NetworkRequest, reply read as
     * Schema.questionDescriptor), 54 (saved ids: unnamed.RecordSync) and 57 (lists of ids and
     * names: unnamed.KeyBinder, reply read as Schema.nodeDescriptor).
     */
    static void accepted(CellBuffer replyType, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter.readMessage(null, in);
        MapServer.writeFramed(Replies.envelope(replyType, 0), out);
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
                person.setInt(4, 1000 + number);
                person.set(5, "Placeholder person " + number);
                person.set(6, "person" + number + "@example.com");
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
