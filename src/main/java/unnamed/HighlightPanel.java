package unnamed;

public final class HighlightPanel extends LinearLayout {

  /** Whether the light background and border are drawn. */
  public boolean framed;

  /**
   * Background and border are drawn first, so the children painted by super end up on top.
   */
  public final void paint(PaintContext screen, int x, int y) {
    if (!framed) {
      super.paint(screen, x, y);
      return;
    }
    // background
    screen.setColor(0xffe9f0f8);
    screen.fillRect(x, y, width, height);
    // border
    screen.setColor(0xffeef2fb);
    screen.drawRect(x, y, width, height);
    super.paint(screen, x, y);
  }

  public HighlightPanel(DirectionsFormScreen screen, boolean horizontal, int options) {
    super(horizontal, options);
  }
}
