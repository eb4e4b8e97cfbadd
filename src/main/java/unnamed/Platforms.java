package unnamed;

/**
 * Holds the vendor support installed at start-up, or null when the phone has none.
 */
public final class Platforms {

    private static PlatformSupport support;

    private Platforms() {
    }

    public static synchronized void setSupport(PlatformSupport platformSupport) {
        support = platformSupport;
    }
}
