package mapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import unnamed.CellBuffer;
import unnamed.Dispatcher;
import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;
import unnamed.Storable;

/**
 * The stand-in answers each request in the layout its reader parses. Requests are written as the
 * program's request classes write them, and replies read with the descriptors their readFrom
 * uses.
 */
public class MapServerTest {

    private static final GeoPoint HOME = new GeoPoint(37422000, -122084000);

    private HttpServer server;

    @After
    public void stop() {
        if (Dispatcher.getInstance() != null) {
            Dispatcher.getInstance().close();
            Dispatcher.clearInstance();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Sends one request in a batch and returns its reply, checking the batch framing. */
    private static DataInputStream ask(String phone, int type, byte[] payload) throws IOException {
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(batch);
        out.writeShort(Dispatcher.VERSION);
        out.writeUTF(phone);
        out.writeUTF("en");
        out.writeUTF("1.0");
        out.writeByte(0);
        out.writeShort(1);
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                MapServer.answerBatch(new DataInputStream(new ByteArrayInputStream(batch.toByteArray())))));
        assertEquals(Dispatcher.VERSION, in.readUnsignedShort());
        assertEquals(1, in.readUnsignedShort());
        assertEquals(type, in.readUnsignedByte());
        byte[] reply = new byte[in.readInt()];
        in.readFully(reply);
        assertEquals(0, in.available());
        return new DataInputStream(new ByteArrayInputStream(reply));
    }

    private static byte[] framed(MessageWriter message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(message.size());
        message.writeTo((OutputStream) out);
        return bytes.toByteArray();
    }

    @Test
    public void searchPageIsReadableAndPaged() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("pizza");
        out.writeByte(2);
        out.writeByte(0);
        out.writeInt(-1);
        out.writeUTF("o");
        out.writeInt(10);
        GeoPoint.write(HOME, out);
        out.writeByte(15);
        out.writeShort(176);
        out.writeShort(208);
        DataInputStream in = ask("search", Replies.SEARCH, bytes.toByteArray());
        // The layout of CharStrings.read.
        assertEquals(2, in.readInt());
        for (int i = 0; i < 7; i++) {
            if (in.readBoolean()) {
                in.readUTF();
            }
        }
        in.readInt();
        in.readInt();
        in.readInt();
        in.readByte();
        assertEquals(10, in.readInt());
        assertEquals(Places.PAGE_SIZE, in.readInt());
        assertTrue(in.readBoolean());
        assertEquals(Places.TOTAL, in.readInt());
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(Places.TOTAL - 10, in.readInt());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        MessageWriter place = new MessageWriter(Places.PLACE);
        place.parse(data);
        assertEquals("pizza 11", place.getString(1));
        GeoPoint at = GeoPoint.decode(place.getMessage(2));
        assertTrue(at.distanceTo(HOME) < 1000);
    }

    @Test
    public void tilesComeBackAsBlankImagesForTheKeysAsked() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        for (int i = 0; i < 2; i++) {
            out.writeByte(6);
            out.writeInt(100 + i);
            out.writeInt(200);
            out.writeByte(10);
        }
        DataInputStream in = ask("tiles", Replies.TILES, bytes.toByteArray());
        assertEquals(2, in.readUnsignedShort());
        for (int i = 0; i < 2; i++) {
            assertEquals(6, in.readByte());
            assertEquals(100 + i, in.readInt());
            assertEquals(200, in.readInt());
            assertEquals(10, in.readUnsignedByte());
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            assertEquals(Images.TILE_SIZE, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        }
    }

    @Test
    public void routeGoesFromOneEndToTheOther() throws IOException {
        GeoPoint to = new GeoPoint(37432000, -122064000);
        MessageWriter request = new MessageWriter(Schema.tripDescriptor);
        request.add(1, Routes.TRANSIT);
        MessageWriter from = new MessageWriter(Schema.waypointDescriptor);
        from.set(2, HOME.encode());
        MessageWriter end = new MessageWriter(Schema.waypointDescriptor);
        end.setString(1, "Placeholder street");
        end.set(2, to.encode());
        request.add(2, from);
        request.add(2, end);
        request.setInt(5, 3);
        MessageWriter reply = MessageWriter.readMessage(Schema.waypointFeedbackDescriptor,
                ask("route", Replies.ROUTE, framed(request)));
        assertEquals(0, reply.getInt(1));
        assertEquals(Routes.TRANSIT, reply.getIntAt(2, 0));
        assertEquals(2, reply.count(5));
        assertEquals("Placeholder street",
                reply.getMessageAt(5, 1).getMessageAt(7, 0).getString(1));
        assertEquals(3, reply.count(8));
        MessageWriter trip = reply.getMessageAt(8, 0).getMessage(9);
        assertEquals(3, trip.count(10));
        // The polyline as Step decodes it ends at the destination.
        MessageWriter polyline = trip.getMessage(7);
        GeoPoint point = GeoPoint.decode(polyline.getMessage(8).getMessage(2));
        DataInputStream steps = new DataInputStream(new ByteArrayInputStream(polyline.getBytes(9)));
        int count = 1;
        while (steps.available() > 0) {
            point = new GeoPoint(point.x + steps.readShort() * 10, point.y + steps.readShort() * 10);
            count++;
        }
        assertTrue(point.distanceTo(to) < 5);
        assertTrue(trip.getMessageAt(10, 2).getInt(3) < count);
        assertTrue(trip.getInt(1) > 0 && trip.getInt(2) > 0);
    }

    @Test
    public void panoramaHasTilesAndLinks() throws IOException {
        MessageWriter request = new MessageWriter(Schema.metadataDescriptor);
        request.set(2, HOME.encode());
        request.set(17, request.createGroup(17));
        MessageWriter style = request.createGroup(33);
        style.setInt(35, 64);
        style.setInt(36, 0);
        request.set(33, style);
        MessageWriter reply = MessageWriter.readMessage(Schema.tilesDescriptor,
                ask("pano", Replies.PANORAMA, framed(request)));
        assertEquals(StreetView.idOf(HOME), reply.getString(2));
        MessageWriter data = reply.getMessage(3).getMessage(1);
        assertEquals(HOME, GeoPoint.decode(data.getMessage(10)));
        assertEquals(2, reply.getMessage(3).getMessage(49).count(52));
        assertEquals(8, reply.getMessage(17).count(22));
    }

    @Test
    public void sharingModeIsKeptAndSignInAccepted() throws IOException {
        MessageWriter mode = new MessageWriter(Schema.identifierDescriptor);
        mode.setInt(1, 2);
        MessageWriter set = new MessageWriter(Schema.geometryDescriptor);
        set.setMessage(1, mode);
        MessageWriter ok = MessageWriter.readMessage(Schema.coordinateDescriptor,
                ask("share", Replies.SET_SHARING, framed(set)));
        assertEquals(0, MessageWriter.readInt(ok, 1, -1));
        assertEquals(0, MessageWriter.readInt(ok.getMessage(2), 1, -1));
        MessageWriter state = MessageWriter.readMessage(Schema.tileRequestDescriptor,
                ask("share", Replies.GET_SHARING, new byte[0]));
        assertEquals(2, MessageWriter.readInt(state.getField(3).getField(1), 1, -1));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String s : new String[] {"a@example.com", "pw", "svc", "type", "", ""}) {
            out.writeUTF(s);
        }
        DataInputStream in = ask("share", Replies.SIGN_IN, bytes.toByteArray());
        assertEquals(0, in.readByte());
        assertTrue(in.readUTF().indexOf("a@example.com") >= 0);
    }

    @Test
    public void resourcesAreServed() throws IOException {
        MessageWriter request = new MessageWriter(Schema.errorDescriptor);
        request.addString(4, "help13.dat");
        MessageWriter reply = MessageWriter.readMessage(Schema.responseDescriptor,
                ask("web", Replies.RESOURCE, framed(request)));
        assertEquals(200, reply.getMessageAt(1, 0).getInt(3));
        request = new MessageWriter(Schema.errorDescriptor);
        request.addString(4, "gmm://localhost/formreply.html?q=a+b");
        reply = MessageWriter.readMessage(Schema.responseDescriptor,
                ask("web", Replies.RESOURCE, framed(request)));
        assertTrue(new String(reply.getMessageAt(1, 0).getBytes(6), "UTF-8").indexOf("q: a b") >= 0);
    }

    /** A request that the Dispatcher sends as it sends the program's what's-here request. */
    static final class WhatsHere implements Storable {
        final CountDownLatch done = new CountDownLatch(1);
        String name;

        public void writeTo(DataOutput out) throws IOException {
            MessageWriter message = new MessageWriter(Schema.addressDescriptor);
            message.writeField(1, HOME.encode());
            out.writeInt(message.size());
            message.writeTo((OutputStream) out);
        }

        public boolean readFrom(DataInput in) {
            MessageWriter view = MessageWriter.decode(Schema.contactDescriptor, in);
            name = MessageWriter.readString(2, 0, view.readMessage(2, 0));
            done.countDown();
            return true;
        }

        public boolean isEnabled() { return true; }
        public boolean isVisible2() { return true; }
        public boolean isSelected() { return false; }
        public int getIndex() { return Replies.WHATS_HERE; }
    }

    @Test
    public void dispatcherGetsItsReplyOverHttp() throws Exception {
        server = MapServer.start(0);
        Dispatcher d = Dispatcher.create("http://127.0.0.1:" + server.getAddress().getPort()
                + MapServer.PATH, "http", "en", "1.0");
        d.start();
        WhatsHere request = new WhatsHere();
        d.dispatch(request);
        d.open();
        assertTrue(request.done.await(10, TimeUnit.SECONDS));
        assertNotNull(request.name);
    }
}
