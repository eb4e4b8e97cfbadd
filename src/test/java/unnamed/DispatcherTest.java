package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The program's Street View request (SavedRecord) goes out through the dispatcher, over the
 * connection of the program's own HttpRequest role (so after the program's start on the headless
 * phone), as an HTTP POST to the configured address, and the reply comes back into that request's
 * readFrom.
 */
@RunWith(EmulatorHarness.Isolated.class)
public class DispatcherTest {

    private HttpServer server;
    private EmulatorHarness emu;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (emu != null) {
            emu.stop();
        }
    }

    private final String[] seen = new String[3];
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private volatile long posted;

    /**
     * Starts the program up to its terms page and sets its dispatcher aside, then starts a
     * loopback server that answers each panorama asked for by id with a reply naming it back in
     * capitals, and the id "unreadable" with a message cut short; returns its address.
     */
    private String serve() throws Exception {
        emu = EmulatorHarness.start();
        emu.waitForText("terms of service");
        Dispatcher.getInstance().close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mapserver", ex -> {
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            posted = System.currentTimeMillis();
            seen[0] = ex.getRequestMethod();
            assertEquals(Dispatcher.VERSION, in.readUnsignedShort());
            seen[1] = in.readUTF() + "|" + in.readUTF() + "|" + in.readUTF();
            StringBuffer p = new StringBuffer();
            for (int i = in.readUnsignedByte(); i > 0; i--) {
                p.append(in.readUTF()).append('=').append(in.readUTF()).append(';');
            }
            seen[2] = p.toString();
            int count = in.readUnsignedShort();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeShort(Dispatcher.VERSION);
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                int type = in.readUnsignedByte();
                in.readInt();
                // The panorama asked for by id; the reply names it back in capitals.
                String id = MessageWriter.readMessage(Schema.metadataDescriptor, in).getString(1);
                asked.add(type + ":" + id);
                MessageWriter reply = new MessageWriter(Schema.tilesDescriptor);
                reply.set(2, id.toUpperCase());
                out.writeByte(type);
                if (id.equals("unreadable")) {
                    out.writeInt(5);
                    out.writeInt(8);
                    out.writeByte(0x12);
                    continue;
                }
                out.writeInt(4 + reply.size());
                out.writeInt(reply.size());
                out.write(reply.toBytes());
            }
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mapserver";
    }

    @Test
    public void requestGoesOutAsPostAndItsReplyComesBackIntoIt() throws Exception {
        Dispatcher d = Dispatcher.create(serve(), "Phone", "en", "1.0");
        d.setParam("gzip", "true");
        d.start();
        final CountDownLatch done = new CountDownLatch(2);
        final List<String> names = new CopyOnWriteArrayList<String>();
        CompletionListener listener = record -> {
            names.add(record.getName());
            done.countDown();
        };
        new SavedRecord(listener, "pano-a").dispatch();
        new SavedRecord(listener, "pano-b").dispatch();
        // The batch goes over the program's one connection role, so it waits for that role's
        // next connection time.
        long due = System.currentTimeMillis() + 1000;
        LocationReporter.getInstance().getDefaultProvider().timestamp = due;
        d.open();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(posted >= due);

        assertArrayEquals(new String[] {"POST", "Phone|en|1.0", "gzip=true;"}, seen);
        assertEquals("[40:pano-a, 40:pano-b]", asked.toString());
        assertEquals("[PANO-A, PANO-B]", names.toString());
        assertTrue(d.bytesSent > 0 && d.bytesReceived > 0);
    }

    /** A reply its request cannot read ends that batch only: later requests still get theirs. */
    @Test
    public void unreadableReplyLeavesTheDispatcherSending() throws Exception {
        Dispatcher d = Dispatcher.create(serve(), "Phone", "en", "1.0");
        d.start();
        d.open();
        final List<String> names = new CopyOnWriteArrayList<String>();
        new SavedRecord(record -> names.add(record.getName()), "unreadable").dispatch();
        long end = System.currentTimeMillis() + 10000;
        while (asked.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        final CountDownLatch done = new CountDownLatch(1);
        new SavedRecord(record -> {
            names.add(record.getName());
            done.countDown();
        }, "next").dispatch();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[NEXT]", names.toString());
    }
}
