package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

// Reads saved values and numeric system properties.
public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Returns a stream over the value saved under key through the store's save(), or null when
     * none is saved.
     */
    public static DataInput readData(String key) {
        byte[] data = LocationReporter.getInstance().getStore().read(key);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Parses the system property in the given radix; -1 when it is not set or not a number, so
     * "1a2b" with radix 16 gives 6699 but with radix 10 gives -1.
     */
    public static int getIntProperty(String name, int radix) {
        String value = System.getProperty(name);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value, radix);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
