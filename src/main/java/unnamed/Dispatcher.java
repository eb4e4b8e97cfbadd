package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * The request dispatcher. Requests are queued from any thread and sent, all that are waiting, in
 * one HTTP POST to the server address; each reply is handed to its request's readFrom, in order,
 * on the dispatcher's own thread.
 * <p>
 * Batch framing, both ways big-endian as DataOutput writes it:
 * <pre>
 * request:  short VERSION, UTF platform id, UTF locale, UTF version,
 *           byte parameter count, then (UTF key, UTF value) per parameter,
 *           short request count, then per request: byte type (getIndex()),
 *           int payload length, payload (what writeTo writes)
 * reply:    short VERSION, short reply count, then per reply, in request order:
 *           byte type, int payload length, payload (what readFrom reads)
 * </pre>
 */
public class Dispatcher implements Runnable {

    /** Version of the batch framing, the first short of a batch and of its reply. */
    public static final int VERSION = 1;

    private static Dispatcher instance;

    public long bytesSent;
    public long bytesReceived;
    /** Size in bytes of the largest single reply received so far. */
    public int memorySize;

    private final String server;
    private final String platformId;
    private final String locale;
    private final String version;
    private final Vector paramKeys = new Vector();
    private final Vector paramValues = new Vector();
    private final Vector queue = new Vector();
    private boolean opened;
    private boolean closed;
    private Thread thread;

    private Dispatcher(String server, String platformId, String locale, String version) {
        this.server = server;
        this.platformId = platformId;
        this.locale = locale;
        this.version = version;
    }

    /**
     * Makes the dispatcher that every caller reaches through getInstance.
     */
    public static synchronized Dispatcher create(String server, String platformId, String locale,
            String version) {
        instance = new Dispatcher(server, platformId, locale == null ? "" : locale,
                version == null ? "" : version);
        return instance;
    }

    public static synchronized Dispatcher getInstance() {
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public synchronized void setParam(String key, String value) {
        int i = paramKeys.indexOf(key);
        if (i >= 0) {
            paramValues.setElementAt(value, i);
        } else {
            paramKeys.addElement(key);
            paramValues.addElement(value);
        }
    }

    /** Starts the sending thread; requests wait in the queue until open is called. */
    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void open() {
        opened = true;
        notifyAll();
    }

    /** Ends the sending thread; requests still queued are dropped. */
    public synchronized void close() {
        closed = true;
        queue.removeAllElements();
        notifyAll();
    }

    /** Queues a request to go out with the next batch. */
    public synchronized void submit(Storable request) {
        if (!closed) {
            queue.addElement(request);
            notifyAll();
        }
    }

    public void run() {
        while (true) {
            Storable[] batch;
            synchronized (this) {
                while (!closed && (!opened || queue.isEmpty())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (closed) {
                    return;
                }
                batch = new Storable[queue.size()];
                queue.copyInto(batch);
                queue.removeAllElements();
            }
            try {
                send(batch);
            } catch (IOException e) {
                Logger.logException("Dispatcher", e);
                // A download that got no reply: its listener gets the failed answer, no data.
                for (int i = 0; i < batch.length; i++) {
                    LocationReporter download = batch[i] instanceof LocationReporter
                            ? (LocationReporter) batch[i] : null;
                    if (download != null && download.cache != null) {
                        download.cache.onDownloaded(download.recordName, null);
                    }
                }
            } catch (RuntimeException e) {
                // A reply its request could not read (the message readers throw these) ends only
                // its batch; the thread goes on sending.
                Logger.logException("Dispatcher", e);
            }
        }
    }

    /**
     * Posts one batch and hands each reply to its request. A reply whose type is not its
     * request's ends the batch.
     */
    void send(Storable[] batch) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(VERSION);
        out.writeUTF(platformId);
        out.writeUTF(locale);
        out.writeUTF(version);
        synchronized (this) {
            out.writeByte(paramKeys.size());
            for (int i = 0; i < paramKeys.size(); i++) {
                out.writeUTF((String) paramKeys.elementAt(i));
                out.writeUTF((String) paramValues.elementAt(i));
            }
        }
        out.writeShort(batch.length);
        for (int i = 0; i < batch.length; i++) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            batch[i].writeTo(new DataOutputStream(payload));
            out.writeByte(batch[i].getIndex());
            out.writeInt(payload.size());
            payload.writeTo(out);
        }
        byte[] data = body.toByteArray();

        HttpRequest conn = LocationReporter.getInstance().getDefaultProvider().open(server, true);
        InputStream is = null;
        try {
            conn.setHeader("Content-Type", "application/binary");
            conn.setHeader("Content-Length", String.valueOf(data.length));
            OutputStream os = conn.openOutput();
            os.write(data);
            os.close();
            bytesSent += data.length;
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            is = conn.openInput();
            DataInputStream in = new DataInputStream(is);
            if (in.readUnsignedShort() != VERSION) {
                throw new IOException("batch version");
            }
            int count = in.readUnsignedShort();
            bytesReceived += 4;
            for (int i = 0; i < count && i < batch.length; i++) {
                int type = in.readUnsignedByte();
                byte[] reply = new byte[in.readInt()];
                in.readFully(reply);
                bytesReceived += 5 + reply.length;
                memorySize = Math.max(memorySize, reply.length);
                if (type != (batch[i].getIndex() & 0xFF)) {
                    throw new IOException("reply " + type + " for request " + batch[i].getIndex());
                }
                batch[i].readFrom(new DataInputStream(new ByteArrayInputStream(reply)));
                batch[i] = null; // answered
            }
        } finally {
            if (is != null) {
                is.close();
            }
            conn.close();
        }
    }
}
