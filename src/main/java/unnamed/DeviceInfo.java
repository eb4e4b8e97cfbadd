package unnamed;

/**
 * What the phone offers beyond MIDP 2.0.
 */
public final class DeviceInfo {

    private static boolean checked;
    private static boolean extensions;

    private DeviceInfo() {
    }

    /**
     * Whether the phone has the optional location API (JSR-179). A phone that has it names its
     * version in the system property microedition.location.version; the class lookup also finds
     * an API that does not set the property. Probed once and cached.
     */
    public static synchronized boolean hasPlatformExtensions() {
        if (!checked) {
            boolean found = System.getProperty("microedition.location.version") != null;
            if (!found) {
                try {
                    Class.forName("javax.microedition.location.LocationProvider");
                    found = true;
                } catch (ClassNotFoundException e) {
                    found = false;
                } catch (Error e) {
                    // A class that exists but cannot be loaded on this phone counts as absent.
                    found = false;
                }
            }
            extensions = found;
            checked = true;
        }
        return extensions;
    }
}
