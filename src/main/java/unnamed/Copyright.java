package unnamed;

/**
 * Copyright and legal strings.
 */
public final class Copyright {

  public static final String copyrightYear = "\u00a92008";
  public static final String title = copyrightYear + " Example Corp.";
  /**
   * Resolved once when the class loads, so it keeps the locale in effect at that time.
   */
  public static final String aboutText = LocationReporter.getLocalizedString(40);
  /** Names the map data partner at its one placeholder. */
  public static final String statusPattern = LocationReporter.getLocalizedString(293);
  public static final String legalText =
      StringUtil.format(statusPattern, "");

}
