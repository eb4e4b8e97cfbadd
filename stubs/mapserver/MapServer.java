// Stand-in for the map server that the program talks to. The real server can't be had here, so
// this plain replacement listens on loopback only, reads the dispatcher's batches (the framing is
// in unnamed.Dispatcher and the README), decodes each request with the program's own message
// classes and schema tables, and answers it with a reply computed from the request's own values,
// in the layout that the request's readFrom parses. Map tiles and panoramas are blank images: no
// renderer is rebuilt. Start: java -cp "target/classes:target/lib/*" mapserver.MapServer [port]
package mapserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.Dispatcher;
import unnamed.MessageWriter;

public class MapServer implements HttpHandler {

    /** The path of the server address in the application descriptor. */
    public static final String PATH = "/mapserver";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("map server stand-in on http://127.0.0.1:"
                + server.getAddress().getPort() + PATH);
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new MapServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answerBatch(new DataInputStream(exchange.getRequestBody()));
        } catch (IOException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/binary");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Reads one batch and writes the replies, one per request, in order. A request the stand-in
     * does not serve, or cannot read, ends the answer there: the replies before it still go back,
     * and the program gives up on it and the ones after it.
     */
    static byte[] answerBatch(DataInputStream in) throws IOException {
        if (in.readUnsignedShort() != Dispatcher.VERSION) {
            throw new IOException("batch version");
        }
        Session session = new Session(in.readUTF(), in.readUTF(), in.readUTF());
        for (int i = in.readUnsignedByte(); i > 0; i--) {
            session.params.put(in.readUTF(), in.readUTF());
        }
        int count = in.readUnsignedShort();
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(replies);
        int answered = 0;
        for (int i = 0; i < count; i++) {
            int type = in.readUnsignedByte();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                Replies.answer(session, type, new DataInputStream(
                        new java.io.ByteArrayInputStream(payload)), new DataOutputStream(reply));
            } catch (IOException e) {
                System.err.println("map server stand-in: " + e);
                break;
            } catch (RuntimeException e) {
                System.err.println("map server stand-in: request type " + type + ": " + e);
                break;
            }
            out.writeByte(type);
            out.writeInt(reply.size());
            reply.writeTo(out);
            answered++;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(body);
        header.writeShort(Dispatcher.VERSION);
        header.writeShort(answered);
        replies.writeTo(body);
        return body.toByteArray();
    }

    /** Writes a message with the 4-byte length that the program's readers expect. */
    static void writeFramed(MessageWriter message, DataOutputStream out) throws IOException {
        out.writeInt(message.size());
        message.writeTo(out);
    }

    /** Reads a file of the stand-in's folder, or null. */
    static byte[] file(String name) throws IOException {
        InputStream in = MapServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            java.io.File f = new java.io.File("stubs/mapserver/files", name);
            if (!f.isFile()) {
                return null;
            }
            in = new java.io.FileInputStream(f);
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    /** What the batch header tells of the phone. */
    static final class Session {
        final String platformId;
        final String locale;
        final String version;
        final java.util.Hashtable params = new java.util.Hashtable();

        Session(String platformId, String locale, String version) {
            this.platformId = platformId;
            this.locale = locale;
            this.version = version;
        }

        /** What the stand-in keeps of this phone between batches. */
        State state() {
            return State.of(platformId);
        }
    }
}
