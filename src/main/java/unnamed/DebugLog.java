package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Notes that must outlive the program, such as the JSR-75 directory chosen on the first run. Each
 * value is kept as UTF in the preferences of the store, under its own key.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /**
     * Keeps value under key and writes the preferences at once.
     */
    public static void log(String key, String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(value);
            out.close();
        } catch (IOException e) {
            Logger.error(key, e);
            return;
        }
        Store store = LocationReporter.getInstance().getStore();
        store.save(key, bytes.toByteArray());
        store.flush();
    }

    /**
     * The value kept under key, or null when there is none.
     */
    public static String get(String key) {
        byte[] data = LocationReporter.getInstance().getStore().read(key);
        if (data == null) {
            return null;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException e) {
            Logger.error(key, e);
            return null;
        }
    }
}
