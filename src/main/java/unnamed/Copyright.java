package unnamed;

/**
 * Copyright and legal strings.
 */
public final class Copyright {

  public static final String copyrightYear = "\u00a92008";
  public static final String copyrightNotice = copyrightYear + " Example Corp.";
  /**
   * Resolved once when the class loads, so it keeps the locale in effect at that time.
   */
  public static final String aboutText = LocationReporter.getLocalizedString(40);
  public static final String legalText =
      StringUtil.format(LocationReporter.getLocalizedString(293), "");

}
