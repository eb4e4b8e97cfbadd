package unnamed;

/**
 * Support for Samsung phones; this family is built without extra flags.
 */
public final class SamsungSupport implements PlatformSupport {

    public SamsungSupport() {
    }
}
