package unnamed;

/**
 * Support for LG phones, built with two flags for the family's optional extras.
 */
public final class LgSupport implements PlatformSupport {

    private final boolean firstExtra;
    private final boolean secondExtra;

    public LgSupport(boolean firstExtra, boolean secondExtra) {
        this.firstExtra = firstExtra;
        this.secondExtra = secondExtra;
    }
}
