// Part of the map server's stand-in (see MapServer): the reply to each request type, computed
// from the request's own values, in the layout that the program's readFrom for that type parses.
package mapserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.MessageWriter;
import unnamed.Schema;

final class Replies {

    private Replies() {
    }

    static void answer(MapServer.Session session, int type, DataInputStream in, DataOutputStream out)
            throws IOException {
        switch (type) {
        case 4:
            upgrade(session, in, out);
            break;
        case 25:
            // Properties: the program ignores the reply.
            break;
        case 39:
            resource(in, out);
            break;
        default:
            throw new IOException("request type " + type + " is not served");
        }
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

    /**
     * Resource fetch: a framed message whose field 4 names the resource (a file name or an
     * address). The answer is one RESPONSE entry: the name, status 200 or 404, the body and its
     * content type, served from the stand-in's files folder by the last part of the name.
     */
    private static void resource(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.errorDescriptor, in);
        String name = request.getString(4);
        String file = name;
        int query = file.indexOf('?');
        if (query >= 0) {
            file = file.substring(0, query);
        }
        file = file.substring(file.lastIndexOf('/') + 1);
        byte[] body = file.equals("help13.dat") ? helpData() : MapServer.file(file);

        MessageWriter reply = new MessageWriter(Schema.responseDescriptor);
        MessageWriter entry = reply.createMessage(1);
        entry.setString(2, name);
        entry.setInt(3, body != null ? 200 : 404);
        entry.setLong(4, System.currentTimeMillis());
        entry.setBytes(6, body != null ? body : new byte[0]);
        entry.setString(7, contentType(file));
        reply.add(1, entry);
        MapServer.writeFramed(reply, out);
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
