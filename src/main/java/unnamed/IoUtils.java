package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

// Quiet clean-up for file connections.
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the connection, ignoring null and any IOException from close.
     */
    public static void close(FileConnection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }
}
