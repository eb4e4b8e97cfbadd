/*
 * Builds a scrolling list for the current step of a Route, covering only instructions whose
 * descriptor attributes carry waypoint indexes in field 17. Each such instruction gets a spacer
 * (except the first), an icon-and-title row, and then each referenced waypoint's name, text and a
 * link row. The list is rebuilt by onShow2 and reloadContent only while the screen is active, and
 * it is dropped by onHide2, so paint and key handling rely on a prior show. Pressing key 7, or an
 * input result of -3, on a focused link opens its URL through the MainController.
 */
package unnamed;

/**
 * Screen listing the details and links of the items of the current
 * step of a {@link Route}.
 */
public final class DirectoryScreen extends Screen {
   private Route model;
   private OutlinedPanel listing;
   private ScrollStack canvas;
   private MainController navigator;

   private int viewportWidth() {
      return this.canvas.getViewportWidth();
   }

   public final Token getMode() {
      return SettingsRegistry.volumeSetting;
   }

   public final Token getCursorHint() {
      // Touch screens get no cursor hint.
      return !LocationReporter.isTouchScreen()?SettingsRegistry.sizeSetting:null;
   }

   public final void onShow2() {
      this.rebuildListing();
   }

   public final void reloadContent() {
      this.rebuildListing();
   }

   public final void onHide2() {
      this.listing = null;
      this.canvas = null;
   }

   public final void paint(PaintContext context) {
      this.listing.paintRegion(context, 0, 0);
   }

   public final void setModel(Route route) {
      this.model = route;
      // The model must be set before activating, since activate calls onShow2, which reads the
      // model while rebuilding.
      super.activate();
   }

   public final boolean handleFocus(boolean focused) {
      return this.tickAnimation(this.listing);
   }

   public final int handleAction(RenderInfo info) {
      // A result of -3 is turned into a synthetic key 7, so it takes the same link-opening path as
      // handleKey; -2 maps to 3 and anything else to 4.
      switch(this.listing.dispatchInput(info)) {
      case -3:
         return this.handleKey(KeyEvent.create(7));
      case -2:
         return 3;
      default:
         return 4;
      }
   }

   private static final String emptyLabel = LocationReporter.getLocalizedString(7);
   private static final Renderer2 headerFont;
   private static final Renderer2 plainFont;
   private static final Renderer2 linkFont;
   private static final Renderer2 itemFont;

   static {
      headerFont = StyleFactory.getPlainStyle(false);
      plainFont = StyleFactory.getTitleStyle();
      linkFont = StyleFactory.getBoldStyle(false);
      itemFont = StyleFactory.getBoldStyle(false);
   }

   private void rebuildListing() {
      // When inactive, nothing is rebuilt and the previous listing, if any, stays.
      if(this.active) {
         boolean hasSection = false;
         this.listing = this.resources.createScrollPane(false, true);
         this.canvas = (ScrollStack)this.listing.getContent();
         SelectionPage.addLabel(this.canvas, emptyLabel, plainFont);
         Step step = this.model.getStep();

         for(int i = 0; i < step.getCount(); ++i) {
            VectorPath path = step.getInstruction(i);
            // Only instructions in state zero or one are listed.
            if(path.isStateZero() || path.isStateOne()) {
               MessageWriter attributes = path.descriptor.attributes;
               if(attributes.has(17)) {
                  // A spacer goes between sections but not before the first one.
                  if(!hasSection) {
                     hasSection = true;
                  } else {
                     SelectionPage.addSpacer(this.canvas, 4);
                  }

                  // The icon text comes from the resource icon table at the descriptor's icon
                  // index; it both prefixes the title and is used to load the row font.
                  String icon = CharStrings.textOf(this.resources.iconChars.get(path.descriptor.getIconIndex()));
                  Renderer2 iconFont = ImageLoader.loadFont(itemFont, icon, 1, 1);
                  StringBuffer title = new StringBuffer();
                  title.append(icon);
                  title.append(" ");
                  title.append(path.descriptor.getTitle());
                  SelectionPage.addTextRow(this.canvas, title.toString(), -16777216, iconFont, true);

                  for(int j = 0; j < attributes.count(17); ++j) {
                     // Each value in attribute 17 is a waypoint index resolved through the model;
                     // its optional fields 1, 2 and 3 become the name, the text and the link.
                     MessageWriter waypoint = this.model.getWaypoint(attributes.getIntAt(17, j));
                     if(waypoint.has(1)) {
                        SelectionPage.addLabel(this.canvas, waypoint.getString(1), -5636096, linkFont);
                     }

                     if(waypoint.has(2)) {
                        SelectionPage.addText(this.canvas, waypoint.getString(2));
                     }

                     if(waypoint.has(3)) {
                        String link = waypoint.getString(3);
                        if(!StringUtil.isEmpty(link)) {
                           if(!link.toLowerCase().startsWith("http:") && !link.toLowerCase().startsWith("https:")) {
                              StringBuffer buffer = new StringBuffer();
                              buffer.append("http://");
                              buffer.append(link);
                              link = buffer.toString();
                           }

                           String[] parts = PlaceResultsBuilder.splitHttpUrl(link);
                           Widget item = new LinkItem(4, 0, this.viewportWidth(), headerFont, parts[1], parts[0], 4);
                           item.pressed = true;
                           this.canvas.addChild(item);
                        }
                     }
                  }
               }
            }
         }

         // Starts focus at the first visible row of the rebuilt list.
         this.canvas.selectFirstVisibleChild();
      }

   }

   public final int handleKey(KeyEvent event) {
      // Key 8 returns 1 at once; every other key, including 7, is also passed to the listing and
      // returns 3.
      if(event.code == 8) {
         return 1;
      } else {
         if(event.code == 7) {
            Widget focused = this.canvas.getFocusable();
            if(focused instanceof LinkItem) {
               // Logs the click before handing the link's URL to the navigator.
               DirectionsListPanel.logEvent("cl");
               this.navigator.launchUrl(((LinkItem)focused).url);
            }
         }

         this.listing.getItemHeight(event);
         return 3;
      }
   }

   public DirectoryScreen(MapController device, MainController navigator) {
      // This screen has no command table.
      super(device, (CommandTable)null);
      this.navigator = navigator;
   }
}
