package unnamed;

// Summary screen showing the route's origin and destination, letting the user pick either one
// when candidates are available, or continue.
public final class SummaryScreen extends Screen {
   
	// Localized strings displayed on the screen
   	private static final String titleKey = LocationReporter.getLocalizedString(392);
   	private static final String titleText = LocationReporter.getLocalizedString(560);
   	private static final String firstKey = LocationReporter.getLocalizedString(480);
   	private static final String secondKey = LocationReporter.getLocalizedString(91);
	
	// Panel holding the content
 	private OutlinedPanel panel;
 	
	// Content of the panel and flags telling whether origin and destination candidates exist
	private ScrollStack canvas;
	private boolean hasLabel;
	private boolean hasNote;

	// Result of the last action: 1 origin chosen, 2 destination chosen, 3 continue, 4 back
	public int state = 0;
	
	// Route object to display
	public Route model;
	
	public final Token getMode() { return SettingsRegistry.rateSetting; }

	public final Token getCursorHint() { return SettingsRegistry.sizeSetting; }

	// Creates a selectable label in the canvas.
	private TextBlock2 createLabel(String text, Renderer2 fontInfo) {
	   return SelectionPage.createItemWithStyle(this.canvas, text, false, fontInfo, this.resources.defaultStyle);
	}

	// Constructor. Invokes the superclass constructor passing the given parameters.
	public SummaryScreen(MapController context, CommandTable listener) { super(context, listener); }

	// Builds the content
	public final void onShow2() { this.buildContent(); }

	// Drops the canvas and panel references
	public final void onHide2() {
	   this.panel = null;
	   this.canvas = null;
	}

	// Paints the panel.
	public final void paint(PaintContext context) {
	   this.panel.paintRegion(context, 0, 0);
	}

	// Logs a user action.
	private static void logAction(String cmd) {
	   Logger.log((short) 56, "ir", cmd);
	}

	// Assigns the given route and shows the screen
	public final void bindModel(Route route) {
	   this.setModel(route);
	   super.activate();
	}

		// Resets the state, assigns the given route and shows the screen
		public final void startModel(Route route) {
		   this.state = 0;
		   route.markRefreshing();
		   this.setModel(route);
		   super.activate();
		}

		public final boolean handleFocus(boolean up) {
		   return this.tickAnimation(this.panel);
		}

	// Forwards the input to the panel and maps the outcome to a result code.
	public final int handleAction(RenderInfo event) {
		// -3 is passed to handleKey as a confirm key. -2 becomes 3 and anything else 4.
		switch (this.panel.dispatchInput(event)) {
		      case -3:
		         return this.handleKey(KeyEvent.create(7));
		      case -2:
		         return 3;
		      default:
		         return 4;
		}
	}

	// Rebuilds the content while active, keeping the selected child.
	public final void reloadContent() {
		int memState;
		
	   // The selection is restored by position, so the rebuilt canvas must keep the same child
	   // order.
	   if (this.active) {
	      memState = -1;
	      if (this.canvas != null) {
	         memState = this.canvas.indexOfChild(this.canvas.getSelectedChild());
	      }

	      this.buildContent();
	      if (memState != -1) {
	         this.canvas.selectChild(this.canvas.getChild(memState));
	      }
	   }
	}

	// Sets the model displayed by the screen
	private void setModel(Route route) {
	   this.model = route;
	   // A null choices array shows that row as plain text that cannot be chosen.
	   this.hasLabel = route.originChoices != null;
	   this.hasNote = route.destinationChoices != null;
	}

	// Builds the panel and canvas and fills them from the route model.
	private void buildContent() {
	   this.panel = this.resources.createScrollPane(false, true);
	   this.canvas = (ScrollStack) this.panel.getContent();
	   Renderer2 fontInfo = StyleFactory.getTitleStyle();
	   Renderer2 plainContrastFont = StyleFactory.getPlainStyle(true);
	   StyleFactory.getPlainStyle(true);
	   TextBlock header = new TextBlock(
	         0, 0, this.canvas.getViewportWidth(), Integer.MAX_VALUE, fontInfo, titleKey);
	   header.truncate = true;
	   header.color = -16777216;
	   this.canvas.addChild(header);
	   
	   SelectionPage.addSpacer(this.canvas, 4);
	   String s = StringUtil.format(firstKey, DirectionsWizard.describeLocation(this.model.origin));
	   // The origin row is selectable only with origin candidates, and the destination row only
	   // with destination candidates; handleKey's indexes depend on this order.
	   if (!this.hasLabel) {
	      SelectionPage.addTextRow(this.canvas, s, -16777216, plainContrastFont, true);
	   } else {
	      this.createLabel(s, plainContrastFont);
	   }

	   s = StringUtil.format(secondKey, DirectionsWizard.describeLocation(this.model.destination));
	   if (this.hasNote) {
	      this.createLabel(s, plainContrastFont);
	   } else {
	      SelectionPage.addTextRow(this.canvas, s, -16777216, plainContrastFont, true);
	   }

	   SelectionPage.addSpacer(this.canvas, 4);
	   SelectionPage.addText(this.canvas, titleText);

	   this.canvas.refresh();
	   this.canvas.layout();
	}

	// Handles the key input, setting the state according to the selected entry or going back.
	public final int handleKey(KeyEvent event) {
	   // Code 8 is back: it resets the model's selection, updates the model and sets state 4.
	   if (event.code != 8) {
	      if (this.panel.getItemHeight(event) == -3) {
	         Widget insertPoint = this.canvas.getFocusable();
	         int index = CharStrings.indexOf(this.canvas, insertPoint);
	         // Selectable rows come first. The origin is 0 when selectable; the destination is 0
	         // or 1 depending on the origin; -1 marks a row that is not selectable. Any other
	         // focus continues with state 3.
	         int itemIndex = this.hasLabel ? 0 : -1;
	         if (index == itemIndex) {
	            logAction("s");
	            this.state = 1;
	            return 1;
	         }

	         itemIndex = this.hasNote ? (!this.hasLabel ? 0 : 1) : -1;
	         if (index == itemIndex) {
	            logAction("s");
	            this.state = 2;
	            return 1;
	         }

	         logAction("c");
	         this.state = 3;
	         return 1;
	      }
	   } else {
	      logAction("b");
	      this.model.resetSelection();
	      this.model.markIdle();
	      this.state = 4;
	      return 1;
	   }
	   // Returns 3 when the panel did not report a confirm.
	   return 3;
	}
}
