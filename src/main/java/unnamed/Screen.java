/*
 * Base for screens shown by a MapController. Subclasses supply painting, input handling and
 * show/hide hooks. activate and deactivate flip active, run onShow2 or onHide2, and ask the device
 * to update its active view. The default queries return neutral values, and tickAnimation gives a
 * widget the milliseconds elapsed since the previous tick.
 */
package unnamed;

public abstract class Screen {
   public final MapController device;
   public final CommandTable hostMidlet;
   public final CharStrings resources;

   public int keyPriority(KeyEvent event) {
      return 3;
   }

   public Token getMode() {
      return null;
   }

   public Token getCursorHint() {
      return null;
   }

   public boolean hasMenu() {
      // By default a screen has a menu only when it is scrollable.
      return this.isScrollable();
   }

   public boolean isBusy() {
      return false;
   }

   public boolean isTitled() {
      return false;
   }

   public boolean isScrollable() {
      return false;
   }

   public void onAppResumed() {
   }

   public void onAppPaused() {
   }

   public abstract boolean handleFocus(boolean focused);

   public abstract void onShow2();

   public abstract int handleAction(RenderInfo info);

   public abstract void reloadContent();

   public abstract void paint(PaintContext context);

   public abstract int handleKey(KeyEvent event);

   public abstract void onHide2();

   public Screen(MapController device, CommandTable hostMidlet) {
      this.device = device;
      this.hostMidlet = hostMidlet;
      this.resources = CharStrings.getInstance();
   }

   private long lastTickMillis;

   public final boolean tickAnimation(Widget widget) {
      long now = System.currentTimeMillis();
      if(widget != null) {
         // Ticks at 1000 and 1040 pass 40; the first tick measures from 0 because the field starts
         // unset.
         widget.onWheel((int)(now - this.lastTickMillis));
         this.lastTickMillis = now;
         // Returns true while the widget reports detached bounds.
         if(widget.detachBounds() != null) {
            return true;
         }
      } else {
         this.lastTickMillis = now;
      }

      return false;
   }

   public boolean active;

   public final void activate() {
      if(this.device != null) {
         this.device.getHistory();
      }

      this.active = true;
      // active is set before onShow2 because subclasses check it while rebuilding; only afterwards
      // does the screen become the device's secondary view.
      this.onShow2();
      if(this.device != null) {
         this.device.secondaryView = this;
         this.device.updateActiveView();
      }
   }

   public final void deactivate() {
      this.active = false;
      // active is cleared before onHide2 runs, then the device refreshes its view.
      this.onHide2();
      if(this.device != null) {
         this.device.updateActiveView();
      }
   }
}
