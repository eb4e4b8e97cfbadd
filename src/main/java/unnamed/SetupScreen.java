/*
 * Shows a centred pop-up menu of actions for the map position the renderer is centred on when the
 * screen is shown. onShow2 captures that centre, starts a SavedRecord request and submits a
 * VectorPath request to the Dispatcher, and both report back to this screen through onComplete and
 * onDataChanged. Each callback clears its own in-progress flag and calls refreshIfIdle, so the
 * menu is rebuilt only once neither request is still running. refreshIfIdle and paint share a
 * lock, so a rebuild through that path cannot interleave with drawing. Choosing an entry records
 * its number in mode, and moving the map centre away closes the screen.
 */
package unnamed;

/**
 * Menu screen listing the actions for the current position; its entries are rebuilt when the
 * background requests started on show have finished.
 */
public final class SetupScreen extends BaseScreen2 implements CompletionListener {

  public static final String KEY_MODE_2 = LocationReporter.getLocalizedString(64);
  public static final String KEY_MODE_1 = LocationReporter.getLocalizedString(63);
  public static final String KEY_MODE_3 = LocationReporter.getLocalizedString(420);
  public static final String KEY_MODE_4 = LocationReporter.getLocalizedString(431);
  public static final String DEFAULT_TITLE = LocationReporter.getLocalizedString(554);
  public static final String LOADING_TEXT = LocationReporter.getLocalizedString(294);
  public static final String KEY_MODE_5 = LocationReporter.getLocalizedString(503);
  public static final String KEY_LOADING = LocationReporter.getLocalizedString(31);
  public static final String KEY_IDLE = LocationReporter.getLocalizedString(507);
  public static final String KEY_MODE_6 = LocationReporter.getLocalizedString(179);

  /**
   * Reset to 0 on show; handleKey sets it from 1 to 6 according to the chosen label.
   */
  public int mode;

  /**
   * Guards refreshIfIdle and paint so the scroll pane and menu are not replaced while they are
   * being drawn.
   */
  private final Object lock = new Object();
  private final Renderer manager;
  /**
   * True from onShow2 until the SavedRecord request reports back; while true the menu shows
   * KEY_LOADING in place of the KEY_MODE_5 entry.
   */
  private boolean loading;
  /**
   * Map centre captured on show; handleFocus closes the screen once the current centre differs
   * from it.
   */
  private GeoPoint data;
  public String selectedName;
  /**
   * Result of the finished record's isValid; it picks between the disabled KEY_IDLE entry and the
   * enabled KEY_MODE_5 entry.
   */
  private boolean ready;
  private VectorPath model;
  /**
   * onComplete compares against this by identity, so a callback from a request started by an
   * earlier show is ignored.
   */
  private SavedRecord task;
  /**
   * Widest label width plus 8 among the entries added by the latest refresh.
   */
  private int contentWidth;
  /**
   * Set after a rebuild and cleared by the next paint; while it is set, handleFocus reports true.
   */
  private boolean pending;
  /**
   * True while the VectorPath request runs; meanwhile the header caption shows LOADING_TEXT.
   */
  private boolean busy;

  public SetupScreen(MapController controller, Renderer manager) {
    super(controller);
    this.manager = manager;
  }

  /**
   * Whichever of the two callbacks arrives second finds both flags clear and triggers the single
   * rebuild; the first one does nothing here.
   */
  private void refreshIfIdle() {
    synchronized (this.lock) {
      if (!this.loading && !this.busy) {
        this.refresh();
        this.pending = true;
      }
    }
  }

  public final void paint(PaintContext display) {
    synchronized (this.lock) {
      this.pending = false;
      this.resources.drawAt(display, this.resources.width >> 1, this.resources.height >> 1);
      super.paint(display);
    }
  }

  /**
   * Both requests start from the current centre; the path request is also built from the view
   * width, height and zoom level, and the record is disabled before it is dispatched.
   */
  public final void onShow2() {
    Logger.log((short) 16, "c", Logger.format(new String[]{"a=o", "i="}));
    this.mode = 0;
    this.data = this.manager.getCenter();
    this.pending = false;
    this.selectedName = null;
    this.ready = false;
    this.model = null;
    this.task = null;
    Dispatcher context = Dispatcher.getInstance();
    this.task = null;
    this.model = null;
    this.busy = false;
    this.loading = false;
    this.loading = true;
    GeoPoint position = this.manager.getCenter();
    this.task = new SavedRecord(this, position);
    this.busy = true;
    GeoPoint modelPosition = this.manager.getCenter();
    int viewWidth = this.manager.getViewWidth();
    int viewHeight = this.manager.getViewHeight();
    int zoom = this.manager.getZoom().level;
    this.model = new VectorPath(modelPosition, viewWidth, viewHeight, zoom);
    this.model.listener = this;
    if (this.task != null) {
      this.task.enabled = false;
    }

    if (this.task != null) {
      this.task.dispatch();
    }

    if (this.model != null) {
      context.submit(this.model);
    }

    super.onShow2();
  }

  /**
   * Type 8 events are ignored. Unless getItemHeight returns -3 for the event, the key is answered
   * with 4 and nothing is chosen; otherwise the focused entry's caption is matched against the
   * labels. Example: KEY_MODE_3 sets mode 3 and logs i=33, while KEY_MODE_6 sets mode 6 but logs
   * nothing because its command number stays -1.
   */
  public final int handleKey(KeyEvent keyEvent) {
    if (keyEvent.type != 8) {
      int handled = menu.getItemHeight(keyEvent);
      if (handled != -3) {
        return 4;
      }

      this.title = ((TextBlock2) this.menu.getFocusable()).getCaption();
      int commandId = -1;
      if (KEY_MODE_2.equals(this.title)) {
        this.mode = 2;
        commandId = 30;
      } else if (KEY_MODE_1.equals(this.title)) {
        this.mode = 1;
        commandId = 31;
      } else if (KEY_MODE_3.equals(this.title)) {
        this.mode = 3;
        commandId = 33;
      } else if (KEY_MODE_5.equals(this.title)) {
        this.mode = 5;
        commandId = 32;
        // Only the KEY_MODE_5 choice also starts Step.
        Step.start();
      } else if (KEY_MODE_6.equals(this.title)) {
        this.mode = 6;
      } else if (KEY_MODE_4.equals(this.title)) {
        this.mode = 4;
        commandId = 41;
      }

      if (commandId != -1) {
        Logger.log((short) 16, "c", Logger.format(new String[]{"a=s", new StringBuffer().append("i=").append(commandId).toString()}));
      }
    }

    return 1;
  }

  /**
   * Rebuilds the pane and menu from scratch but keeps the selection by position, so if entries
   * were added or removed, the highlight falls on whatever entry now sits at the old index.
   */
  public final void refresh() {
    int selectedIndex;
    if (this.menu != null) {
      selectedIndex = this.menu.indexOfChild(this.menu.getSelectedChild());
    } else {
      selectedIndex = -1;
    }

    this.contentWidth = 0;
    // Example: a 240x320 screen with marker height 20 and header 30 gives a pane of 240*80/100 =
    // 192 by (320-20)/2-30-4 = 116.
    int screenWidth = this.resources.width * 80 / 100;
    int screenHeight = (this.resources.height - CharStrings.markerHeight() >> 1) - CharStrings.headerHeight - 4;
    this.screen = new ScrollPane(0, CharStrings.headerHeight, screenWidth, screenHeight, false);
    this.menu = CharStrings.createScrollStack(this.screen);
    this.screen.setChild(this.menu);
    String displayText;
    if (!this.busy) {
      if (this.selectedName != null) {
        displayText = this.selectedName;
      } else {
        displayText = DEFAULT_TITLE;
      }
    } else {
      displayText = LOADING_TEXT;
    }

    TextViewport Caption = new TextViewport(this.boldFont, displayText);
    Caption.setWidth(SelectionPage.getPanelWidth(this.menu));
    SelectionPage.attach(this.menu, Caption);
    // The first two entries appear only when Step is enabled, and KEY_MODE_6 only after the terms
    // are accepted; KEY_MODE_3 and KEY_MODE_4 are always added.
    if (Step.isEnabled()) {
      this.addItem(KEY_MODE_2, true);
      this.addItem(KEY_MODE_1, true);
    }

    if (this.loading) {
      this.addItem(KEY_LOADING, false);
    } else {
      if (!this.ready) {
        this.addItem(KEY_IDLE, false);
      } else {
        this.addItem(KEY_MODE_5, true);
      }
    }

    if (ScreenController.termsAccepted()) {
      this.addItem(KEY_MODE_6, true);
    }

    this.addItem(KEY_MODE_3, true);
    this.addItem(KEY_MODE_4, true);
    this.menu.layout();
    // When the menu is wider than the widest label plus its margin and scrollbar, it is widened to
    // the pane's full inner width.
    if (this.menu.width - 8 - this.menu.scrollbarWidth - this.contentWidth > 0) {
      this.menu.setWidth(this.screen.getInnerWidth());
    }

    // The pane is centred horizontally, e.g. (240-192)/2 = 24, and its marker points half a marker
    // right of and half a marker above the screen centre.
    int x = this.resources.width + CharStrings.markerWidth() >> 1;
    int y = this.resources.height - CharStrings.markerHeight() >> 1;
    this.screen.setX(this.resources.width - this.screen.width >> 1);
    this.screen.setMarker(x, y);
    if (selectedIndex >= 0) {
      Widget selectedWidget = this.menu.getChild(selectedIndex);
      selectedWidget.activate();
      this.menu.selectChild(selectedWidget);
    } else {
      this.menu.selectFirstVisibleChild();
    }
  }

  /**
   * Acts only while active and only when the model is marked dirty; the first entry's name becomes
   * the header caption.
   */
  public final void onDataChanged() {
    if (this.active) {
      if (this.model != null) {
        if (this.model.dirty) {
          this.busy = false;
          if (this.model.getEntryCount() > 0) {
            ChildList location = this.model.getEntry(0);
            this.selectedName = location.getName();
          }

          this.refreshIfIdle();
        }
      }
    }
  }

  public final void onComplete(SavedRecord task) {
    if (this.active) {
      if (task == this.task) {
        this.loading = false;
        this.ready = task.isValid();
        this.refreshIfIdle();
      }
    }
  }

  /**
   * Closes the screen and returns false if the map centre has moved since show; otherwise it
   * returns true when the superclass handled focus or a repaint is still pending.
   */
  public final boolean handleFocus(boolean isFocused) {
    if (!this.manager.getCenter().equals(this.data)) {
      this.deactivate();
    } else if (super.handleFocus(isFocused) || this.pending) {
      return true;
    }

    return false;
  }

  private TextBlock2 addItem(String label, boolean isEnabled) {
    TextBlock2 cmd = this.createField(label, 4);
    cmd.enabled = isEnabled;
    // Each label's bold-font width gets 8 pixels of margin added.
    this.contentWidth = Math.max(this.contentWidth, this.boldFont.stringWidth(label) + 8);
    return cmd;
  }

  public final Token getMode() {
    return SettingsRegistry.ratioSetting;
  }

  public final void onHide2() {
    super.onHide2();
    Logger.log((short) 16, "c", Logger.format(new String[]{"a=c", "i="}));
  }
}
