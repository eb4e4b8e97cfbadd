package unnamed;

/**
 * Vendor-specific support of a phone family, chosen by platform id at start-up and installed
 * through Platforms.setSupport. Each vendor class keeps the flags it is built with, which say
 * which optional extras that family offers.
 */
public interface PlatformSupport {
}
