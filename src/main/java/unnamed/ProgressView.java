package unnamed;

/**
 * Wait view for the friends service. MapController hands it the event of a reply that found the
 * service not yet accepted; showing the view sends the acceptance (ScreenController.requestData)
 * and a moving bar runs until the stored terms flag reads accepted, when the view closes itself.
 * Back closes it at once.
 */
public final class ProgressView extends Screen {

   private static final String LOADING_TEXT = LocationReporter.getLocalizedString(294);

   private ScreenController event;
   private ProgressBar2 bar;
   private int percent;

   public ProgressView(MapController device, CommandTable hostMidlet) {
      super(device, hostMidlet);
   }

   /**
    * Keeps the event and shows the view, which sends the request.
    */
   public final void handleEvent(ScreenController event) {
      this.event = event;
      this.activate();
   }

   public final void onShow2() {
      this.reloadContent();
      if (this.event != null) {
         this.event.requestData();
      }
   }

   public final void onHide2() {
      this.event = null;
      this.bar = null;
   }

   /**
    * Each tick moves the bar on by a tenth, wrapping at the end. Once the acceptance is stored the
    * view closes. Returns true while something changed.
    */
   public final boolean handleFocus(boolean focused) {
      if (ScreenController.termsAccepted()) {
         this.deactivate();
         return true;
      }
      if (this.bar == null) {
         return false;
      }
      this.percent = (this.percent + 10) % 110;
      this.bar.setPercent(this.percent);
      return true;
   }

   public final void paint(PaintContext context) {
      CharStrings metrics = CharStrings.getInstance();
      context.setColor(-1);
      context.fillRect(0, 0, metrics.width, metrics.height);
      if (this.bar != null) {
         this.bar.paint(context, (metrics.width - this.bar.getWidth()) / 2, (metrics.height - this.bar.getHeight()) / 2);
      }
   }

   public final int handleKey(KeyEvent event) {
      // Back leaves the view; every other key is swallowed while waiting.
      if (event.action == 8) {
         return 2;
      }
      return 3;
   }

   public final int handleAction(RenderInfo info) {
      return 3;
   }

   /**
    * Makes the bar three quarters of the screen wide, starting empty.
    */
   public final void reloadContent() {
      CharStrings metrics = CharStrings.getInstance();
      Renderer2 font = StyleFactory.getPlainStyle(true);
      int width = metrics.width * 3 / 4;
      this.bar = new ProgressBar2(0, 0, width, font.getFontHeight() * 3, font, font, width, font.getFontHeight() / 2 + 2, LOADING_TEXT);
      this.percent = 0;
   }
}
