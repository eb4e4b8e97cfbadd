package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/** The dispatcher posts queued requests in one batch to a loopback server and hands back replies. */
public class DispatcherTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (Dispatcher.getInstance() != null) {
            Dispatcher.getInstance().close();
            Dispatcher.clearInstance();
        }
    }

    /** A request whose payload is an int; the reply it accepts is that int doubled. */
    static class Echo implements Storable {
        final int value;
        int reply = -1;
        final CountDownLatch done;

        Echo(int value, CountDownLatch done) {
            this.value = value;
            this.done = done;
        }

        public boolean readFrom(DataInput in) throws IOException {
            reply = in.readInt();
            done.countDown();
            return true;
        }

        public void writeTo(DataOutput out) throws IOException {
            out.writeInt(value);
        }

        public boolean isEnabled() { return true; }
        public boolean isVisible2() { return true; }
        public boolean isSelected() { return false; }
        public int getIndex() { return 38; }
    }

    @Test
    public void batchGoesOutAsPostAndRepliesComeBackInOrder() throws Exception {
        final String[] seen = new String[3];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mapserver", ex -> {
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            seen[0] = ex.getRequestMethod();
            assertEquals(Dispatcher.VERSION, in.readUnsignedShort());
            seen[1] = in.readUTF() + "|" + in.readUTF() + "|" + in.readUTF();
            int params = in.readUnsignedByte();
            StringBuffer p = new StringBuffer();
            for (int i = 0; i < params; i++) {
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
                assertEquals(4, in.readInt());
                int v = in.readInt();
                out.writeByte(type);
                out.writeInt(4);
                out.writeInt(v * 2);
            }
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mapserver";

        Dispatcher d = Dispatcher.create(url, "Phone", "en", "1.0");
        d.setParam("gzip", "true");
        d.start();
        CountDownLatch done = new CountDownLatch(2);
        Echo a = new Echo(5, done);
        Echo b = new Echo(21, done);
        d.submit(a);
        d.enqueue(b);
        d.open();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertArrayEquals(new String[] {"POST", "Phone|en|1.0", "gzip=true;"}, seen);
        assertEquals(10, a.reply);
        assertEquals(42, b.reply);
        assertTrue(d.bytesSent > 0 && d.bytesReceived > 0);
    }
}
