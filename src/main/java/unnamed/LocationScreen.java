package unnamed;

// Screen that lets the user pick one of several candidate locations, either on the map or from a list.
public final class LocationScreen extends ScreenController {
	
	// Localized strings retrieved from the resource file
	public static final String indexTitle;
	public static final String middleHintStart;
	public static final String firstItemHint;
	public static final String lastItemHint;
	public static final String middleHintEnd;
	public static final String footerHint;
	public static final String modeLabel;
	public static final String heldLabel;
	public static final String defaultLabel;
	
	// The font used for the list header
	public static final Renderer2 defaultFont;

	// Text of the extra list entry shown when telephony is enabled
	public final String label = LocationReporter.getLocalizedString(428);

	// Recently used locations
	private RecentList locationMemory = RecentList.getInstance("locationMemory");
	
	// Callback notified with the chosen item in mode 4
	private LocationHandler callback;
	
	// Whether the origin candidates are listed instead of the destination candidates
	private boolean useAlternate;
	
	// The horizontal and vertical extent of the item positions
	private int contentWidth;
	private int contentHeight;

	static {
		LocationReporter.getInstance();
		indexTitle = LocationReporter.getLocalizedString(61);
		firstItemHint = LocationReporter.getLocalizedString(401);
		lastItemHint = LocationReporter.getLocalizedString(404);
		middleHintStart = LocationReporter.getLocalizedString(414);
		middleHintEnd = LocationReporter.getLocalizedString(412);
		footerHint = LocationReporter.getLocalizedString(15);
		modeLabel = !LocationReporter.isTouchScreen() ? 
		      LocationReporter.getLocalizedString(527) : LocationReporter.getLocalizedString(548);
		heldLabel = LocationReporter.getLocalizedString(481);
		defaultLabel = LocationReporter.getLocalizedString(92);
		defaultFont = StyleFactory.getTitleStyle();
	}

	// The active mode that distinguishes how the user's selection is used
	public int mode;

	// Route model from which the candidate locations are retrieved
	public Route model;

	// Builds and returns the screen title from the current item title and the mode label
	public final ScrollPane createScrollPane() {
		String[] parts = {this.clearRouteState(), modeLabel};
		Renderer2[] styles = {boldStyle, plainStyle};
		return this.metrics.layoutTitle(parts, styles, 0);
	}

	// Constructor. Invokes the superclass constructor passing the given parameters.
	public LocationScreen(
            MainController bus, 
            Renderer renderer, 
            LocationReporter controller, 
            Callback entry) {
		super(bus, renderer, controller, entry);
	}

	// Returns the projector used to map positions to the screen.
	public final Renderer getProjector() { return this.projector; }

	// Returns the current content as CharStrings.
	public final CharStrings getCharStrings() { return (CharStrings) this.cursor; }

	// Returns a third of the given item's width.
	public final int offsetX(PositionSource item) {
	   int memState = this.widthOf(item);
	   // Integer division: a width of 32 gives 10.
	   return memState / 3;
	}
	
	// Returns minus half of the given item's height.
	public final int offsetY(PositionSource item) { return -this.heightOf(item) / 2; }

	// Returns the width of the given item derived from the slot metrics.
	public final int widthOf(PositionSource item) { return this.metrics.getWidth(item.getSignal()); }

	// Returns the height of the given item derived from the slot metrics.
	public final int heightOf(PositionSource item) { return this.metrics.getIconHeight(item.getSignal()); }

	// Paints the given item on-screen.
	public final void paintItem(PaintContext context, PositionSource item, int x, int y, int index) {
	   this.metrics.drawSlot(context, item.getSignal(), x, y, index);
	}
	
	// Logs a user action.
	private static void logAction(String cmd) {
	   Logger.log((short) 56, "a", cmd);
	}

	// Opens the screen with the given items and result handler.
	public final void open(CharStrings strings, LocationHandler handler, int mode) {
	   // populate clears the callback, so it must be assigned after that call.
	   this.populate(strings, true, mode);
	   this.callback = handler;
	}

	public final void dispatchTouchInput() {}

	// Logs the exit, resets the display and drops the content.
	public final void reloadRoute() {
	   this.logState(true);
	   this.eventBus.reset();
	   this.cursor = null;
	}

	// A tap on the title bubble confirms, as key code 7 (select) does.
	public final boolean stopAndRefresh() {
	   this.acceptKey(KeyEvent.create(7));
	   return true;
	}

	// Returns true if the mode is 1, 2 or 3.
	private boolean isModeValid() { return this.mode == 1 || this.mode == 2 || this.mode == 3; }

	// Returns the mode code used in log entries.
	private String centerY() {
	   // "s" for mode 0 and "w" for any other mode; used in every log entry.
	   boolean invalid = this.mode == 0;
	   return invalid ? "s" : "w";
	}

	// Returns true when not in mode 4 and the content is not compact and has a provider.
	public final boolean centerX() {
		   CharStrings strings = this.getCharStrings();
		   boolean invalid = this.mode == 4;
		   return !invalid && !strings.isCompact() && strings.hasProvider();
	}

	// Number of extra entries preceding the items in the list.
	private int getSkipCount() { return (this.centerX() || !this.isTelephonyEnabled()) ? 0 : 1; }

	public final void paintAll(PaintContext context) {
		   if (!this.centerX()) {
			      super.paintAll(context);
		   }
	}
	
	// Applies the item selected in the list and shows it on the map.
	private void selectCurrent() {
	   // Subtracts the extra telephony entry. A negative result means that entry is focused, and
	   // the position stays.
	   int memState = this.currentIndex() - this.getSkipCount();
	   if (memState >= 0) {
	      this.setPosition(memState);
	   }

	   this.applyIndex(false);
	}

	// Selects the item under the projector's selected index and refreshes the view.
	public final void updateSelection() {
		int resultRef = this.getNearestIndex(this.projector.getCenter());
		// -1 means nothing is under the projector's selection, and the state byte is set to 0.
		if (resultRef != -1) {
		   this.startNavigation();
		   this.cursor.setOffset(resultRef);
		} else {
		   this.cursor.writeByte((byte) 0);
		}

		this.refreshView();
	}
	
	// Switches between the list and the map view.
	private void handleAction() {
		// State byte 0 or 1 opens the list with the current item focused. State 3 applies the list
		// focus and returns to navigation. Other values do nothing.
		switch (this.cursor.readByte()) {
		   case 0:
		   case 1:
		      LocationScreen.logAction("l");
		      this.resumeNavigation();
		      // The list index is the item offset plus the extra entry added in build.
		      int activeIndex = this.cursor.getOffset() + this.getSkipCount();
		      this.currentGroup.selectChild(
		            SelectionPage.getNthSelectable(this.currentGroup, activeIndex));
		      return;
		   case 3:
		      LocationScreen.logAction("m");
		      this.selectCurrent();
		      this.startNavigation();
		      this.refreshView();
		}
	}

	// Paints the currently selected item.
	public final void paintCurrent(PaintContext context) {
		Codec memState = (Codec) this.cursor.getBuffer();
		// Drawn only when the state byte is 1.
		if (memState != null && this.cursor.readByte() == 1) {
		   this.projector.project(memState.getPosition(), this.screenPoint);
		   this.paintItem(context, memState, this.screenPoint.x, this.screenPoint.y,
		         this.cursor.getOffset());
		   this.paintMarker(context, memState);
		}
	}

	// Shows the current item on the display.
	private void applyIndex(boolean animate) {
	   Codec memState = (Codec) this.currentItem();
	   if (memState != null) {
	      if (animate) {
	         this.eventBus.publishPosition(memState.getPosition(), false);
	      } else {
	         this.eventBus.publishPosition(memState.getPosition(), true);
	      }
	   }
	}
	
	// Sets the content and, if all its items have signal 2, attaches this screen to the display.
	public final void onCursorChanged(ByteCursor cursor) {
		this.cursor = cursor;

		if (cursor != null && cursor instanceof CharStrings) {
			for (int i = 0; i < cursor.size(); ++i) {
				// Any item with a signal other than 2 stops here, leaving the content set but the
				// layer not attached. An empty cursor gets attached.
				if (cursor.getBufferAt(i).getSignal() != 2) {
					return;
				}
			}

			this.eventBus.setController(this);
			this.refreshView();
		}
	}

	public final String bottomY() {
		String langCode = LocationReporter.getLanguage();
		// Language codes starting with "ja" get a single space as separator; all others get " loc:
		// ".
		return ((CharStrings) this.cursor).sourceInfo +
				(!langCode.startsWith("ja") ? " loc: " : " ") + this.clearRouteState();
	}
	
	// Returns the token assigned to the left soft key.
	public final Token getLeftSoftKey() {
		// Without an active route, a touch screen with centerX false gives touchSetting, otherwise
		// no key. With an active route, centerX gives scaleSetting, touch without qwerty gives
		// tapSetting, and anything else gives sizeSetting.
		return !this.isInDialog() ? (LocationReporter.isTouchScreen() && !this.centerX() ?
				      SettingsRegistry.touchSetting : null) :
						(this.centerX() ? SettingsRegistry.scaleSetting : 
						(LocationReporter.isTouchScreen() && !LocationReporter.isQwertyKeyboard() ?
								SettingsRegistry.tapSetting : SettingsRegistry.sizeSetting));
	}

	// Returns the token assigned to the right soft key.
	public final Token getRightSoftKey() {
		   if (this.cursor.readByte() != 3) {
		      return super.getRightSoftKey();
		   }
		   return this.centerX() ? SettingsRegistry.speedSetting : 
		         SettingsRegistry.volumeSetting;
	}

	// Returns the title of the current item, or of the whole content.
	public final String clearRouteState() {
      if (!this.centerX()) {
         // The cursor item at the offset must be a Codec.
         int index = this.cursor.getOffset();
         Codec memState = (Codec) this.cursor.getBufferAt(index);
         return memState.getName();
      }
      return this.getCharStrings().title;
	}

	// Gets the hint text for non-touch screens depending on the position of the current item.
	public final String getDetailText() {
	   // No hint on touch screens, for a single item, or while a route is active.
	   if (!LocationReporter.isTouchScreen() && this.cursor.size() != 1 && !this.isInDialog()) {
	         StringBuffer description = new StringBuffer();
	         
	         int index = this.cursor.getOffset();
	         if (index == 0) {
					description.append(LocationScreen.firstItemHint);
		      } else if (index == this.cursor.size() - 1) {
					description.append(LocationScreen.lastItemHint);
		      } else {
					// Middle positions join two strings with three spaces; the footer always
					// follows on its own line.
					description.append(LocationScreen.middleHintStart);
					description.append("   ");
					description.append(LocationScreen.middleHintEnd);
		      }

		      if (description.length() > 0) {
		         description.append("\n");
		      }

		  description.append(LocationScreen.footerHint);
		  if (description.length() > 0) {
		     return description.toString();
		  }
	   }
	   return null;
	}

	// Builds the list layer with the header, the mode line and an entry for each item.
	public final void notifyResume() {
	   this.currentLayer = this.metrics.createLayer(true, true, LocationReporter.isQwertyKeyboard());
	   this.currentGroup = (ScrollStack) this.currentLayer.getContent();
	   this.createTextBlock(LocationScreen.defaultFont, LocationScreen.indexTitle, this.currentGroup);
	   // The mode line appears only in modes 1 to 3, using heldLabel when the origin candidates
	   // are listed.
	   if (this.isModeValid()) {
	      String title;
	      if (!this.useAlternate) {
	         title = LocationScreen.defaultLabel;
	      } else {
	         title = LocationScreen.heldLabel;
	      }

	      this.createPlainTextBlock(title, this.currentGroup);
	   }

	   CharStrings strings = this.getCharStrings();
		if (!this.centerX()) {
			// This extra entry is what getSkipCount counts, so the two conditions must stay in
			// step.
			if (isTelephonyEnabled()) {
		    	this.createLabel(this.label, this.currentGroup, 
		               4).setColors(-5636096, -5636096);
		      }

		      for (int index = 0; index < strings.size(); ++index) {
		         Codec memState = (Codec) strings.getBufferAt(index);
		         this.createTextBox(memState.getName(), this.currentGroup);
		      }
		} else {
	      this.createTextBox(strings.title, this.currentGroup);
	   }

	   this.currentGroup.layout();
	   this.currentGroup.refresh();
	}

	// Confirms the current item, stores the chosen location in the model and closes the screen.
	public final void openLink() {
	   // State byte 0 ignores the confirm.
	   if (this.cursor.readByte() != 0) {
	      if (!this.centerX() && this.cursor.readByte() == 3) {
	         // In state 3, focus on the extra map entry toggles the view instead of confirming.
	         if (this.currentIndex() < this.getSkipCount()) {
	            this.handleAction();
	            return;
	         }

	         this.selectCurrent();
	      }

	      if (this.isModeValid()) {
	         // The offset indexes the same choices array that setup built the items from, so it
	         // maps to exactly one waypoint.
	         int index = this.cursor.getOffset();
	         Waypoint muteVal;
	         if (!this.useAlternate) {
	            muteVal = this.model.destinationChoices[index];
	            this.model.destination = muteVal;
	         } else {
	            muteVal = this.model.originChoices[index];
	            this.model.origin = muteVal;
	         }

	         // Only valid waypoints enter the recent list; the model is updated either way.
	         if (DirectionsWizard.isValid(muteVal)) {
	            this.locationMemory.addItem(muteVal);
	         }

	         this.model.markIdle();
	      }

	      this.logState(false);
	      this.eventBus.stopTimer();
	      // The callback reads the current item before the cursor is cleared below.
	      if (this.callback != null && this.mode == 4) {
	         this.callback.dispatchResult((Codec) this.cursor.getBuffer());
	      }

	      this.cursor = null;
	   }
	}

	// Handles the key input for toggling the view, confirming, going back and moving between items.
	public final boolean acceptKey(KeyEvent event) {
	   if (event.getChar() == '#' && !this.centerX()) {
	      this.handleAction();
	      return true;
	   }

	   if (event.code == 7) {
	      this.openLink();
	      return true;
	   }

	    // Back resets the screen and still reports the key as handled.
	    if (event.code == 8) {
	      this.reloadRoute();
	   } else {
	      char keyChar = event.getChar();
	      byte memState = this.cursor.readByte();
	      boolean update = false;
	      if (!this.isInDialog()) {
	         int index = this.cursor.getOffset();
	         // Moves stop at both ends of the list.
	         if (keyChar == prevKey && index > 0) {
	            logAction("p");
	            --index;
	         } else if (keyChar == nextKey && index < this.cursor.size() - 1) {
	            logAction("n");
	            ++index;
	         }

	         // Reads as: moved, or state byte 0 with a prev/next key. So a prev/next press at an
	         // end still starts navigation from state 0.
	         if (index != this.cursor.getOffset() || memState == 0 
	                  && (keyChar == prevKey 
	                  || keyChar == nextKey)) {
	            this.startNavigation();
	            this.setPosition(index);
	            this.applyIndex(true);
	            update = true;
	         }
	      }

	      // '*' counts as handled only when centerX is true.
	      return update || event.getChar() == '*' && this.centerX();
	   }

	   return true;
	}

	// Sets the model and mode and fills the screen with the origin or destination candidates.
	public final void setup(Route model, int mode) {
	   this.model = model;
	   this.mode = mode;
	   // Mode 2 always lists origins. Mode 1 lists origins when any exist, else destinations.
	   // Other modes list destinations. The chosen array must be non-null.
	   this.useAlternate = mode == 2;
	   if (mode == 1) {
	      this.useAlternate = this.model.originChoices != null;
	   }

	   Waypoint[] choices;
	   if (this.useAlternate) {
	      choices = this.model.originChoices;
	   } else {
	      choices = this.model.destinationChoices;
	   }

	   Codec[] candidates = new Codec[choices.length];

	   for (int i = 0; i < choices.length; ++i) {
	      // Signal 2 on every item is what onCursorChanged requires before attaching the layer.
	      candidates[i] = new Codec(choices[i].query, choices[i].coordinates, choices[i].name, "", "", (byte) 2);
	   }

	   this.populate(new CharStrings(candidates, null, null, 3), true, mode);
	}

	// Paints the item texts unless the display hides them, then paints the items.
	public final void paintItems(PaintContext context) {
		int i;

		// Texts come in a first pass so all item markers are drawn over them. readBits gives the
		// item index for each draw slot, and items without a position are skipped.
		if (!this.eventBus.simpleMarkers) {
			for (i = 0; i < this.cursor.size(); ++i) {
				int index = this.cursor.readBits(i);
				Codec memState = (Codec) this.cursor.getBufferAt(index);
				if (memState != null && memState.getPosition() != null) {
					this.projector.project(memState.getPosition(), this.screenPoint);
					this.metrics.drawText(context, memState.text, this.screenPoint.x, this.screenPoint.y);
				}
			}
		}

		for (i = 0; i < this.cursor.size(); ++i) {
			int index = this.cursor.readBits(i);
			PositionSource memState = this.cursor.getBufferAt(index);
			if (memState != null && memState.getPosition() != null) {
				this.projector.project(memState.getPosition(), this.screenPoint);
				this.paintItem(context, memState, this.screenPoint.x, this.screenPoint.y, index);
			}
		}
	}

	// Sets the content, logs it and computes the extent of the item positions.
	public final void populate(
            CharStrings strings, 
            boolean snapping, 
            int mode) {
	   // The extent covers positioned items only. With none, the sentinels remain and each
	   // subtraction wraps to 1.
	   int maxX = Integer.MIN_VALUE;
	   int maxY = Integer.MIN_VALUE;
	   int minX = Integer.MAX_VALUE;
	   int minY = Integer.MAX_VALUE;
	   this.mode = mode;
	   strings.layoutMode = 3;
	   this.setCursor(strings);
	   Logger.log((short) 56, "s", 
	         Logger.format(new String[]{"m=" + this.centerY(), "c=" + this.cursor.size()}));

	   for (int index = 0; index < this.cursor.size(); ++index) {
	      PositionSource memState = this.cursor.getBufferAt(index);
	      GeoPoint position = memState.getPosition();
	      if (position != null) {
	         minX = Math.min(position.x, minX);
	         maxX = Math.max(position.x, maxX);
	         minY = Math.min(position.y, minY);
	         maxY = Math.max(position.y, maxY);
	      }
	   }
	   this.contentWidth = maxX - minX;
	   this.contentHeight = maxY - minY;
	   // Selection restarts at the first item.
	   this.setPosition(0);
	   if (snapping && !this.centerX()) {
	      this.projector.configure(this.contentWidth, this.contentHeight);
	   }

	   // Cleared on every populate; open assigns it afterwards.
	   this.callback = null;
	}

	// Logs the exit of the screen with the chosen index, or "b" when going back.
	private void logState(boolean isLast) {
		// isLast logs "b"; otherwise it logs the chosen offset.
		String offset = !isLast ? String.valueOf(this.cursor.getOffset()) : "b";
		Logger.log(
		      (short) 56, "e", 
		      Logger.format(new String[]{"m=" + this.centerY(), "r=" + offset}));
	}
}
