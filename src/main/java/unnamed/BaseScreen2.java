/*
 * Base for screens that show a ScrollPane built by a subclass's refresh(), which runs on every
 * show and, through reloadContent(), only while the screen is active. Painting and input go
 * straight to the pane. onHide2() drops the menu and the pane, so refresh() must rebuild them
 * before the screen paints or takes input again.
 */
package unnamed;

public abstract class BaseScreen2 extends Screen {

   public final Renderer2 normalFont = StyleFactory.getTitleStyle();
   public final Renderer2 boldFont = StyleFactory.getPlainStyle(true);
   public final Renderer2 largeFont = StyleFactory.getBoldStyle(true);
   public ScrollStack menu;
   public ScrollPane screen;
   public int selectedIndex;
   public String title;


   public abstract void refresh();

   public Token getMode() {
      return SettingsRegistry.rateSetting;
   }

   public boolean handleFocus(boolean hasFocus) {
      return tickAnimation(this.screen);
   }

   public void onShow2() {
      this.refresh();
   }

   public void paint(PaintContext g) {
      // At the pane's own place, where its input is taken: SetupScreen's pane is not at 0,0.
      this.screen.paintRegion(g, 0, 0);
   }

   /**
    * Maps the pane's dispatch result: -3 and -4 are replayed through handleKey as a key event with
    * code 7, -2 gives 3, and any other result gives 4.
    */
   public int handleAction(RenderInfo event) {
      switch(this.screen.dispatchInput(event)) {
      case -4:
      case -3:
         return this.handleKey(KeyEvent.create(7));
      case -2:
         return 3;
      default:
         return 4;
      }
   }

   public BaseScreen2(MapController controller) {
      super(controller, null);
   }

   public void onHide2() {
      this.menu = null;
      this.screen = null;
   }

   public final TextBlock2 createField(String text, int index) {
      return SelectionPage.createItem(this.menu, text, false, index, this.resources.border);
   }

   public void reloadContent() {
      if(this.active) {
         this.refresh();
      }

   }

   public Token getCursorHint() {
      return LocationReporter.isFullMode()?null:SettingsRegistry.sizeSetting;
   }
}
