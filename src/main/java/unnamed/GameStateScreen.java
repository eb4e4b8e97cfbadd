/*
 * Lets the user pick a place and hands it back as a Waypoint through a callback, driven by a small
 * state machine held in state. start stores the flags and callback and enters state 0, the list
 * that refresh builds item by item from the flag bits. Choosing an item either submits a Waypoint
 * at once or moves to state 1 (link view), 3 (text editor) or 4 (picker mode), and state 1 can go
 * on to state 2, a one-second wait before the map centre is submitted. Keys, actions, focus and
 * painting are each routed by the current state, and state -1 means the screen is deactivated.
 */
package unnamed;

public final class GameStateScreen extends BaseScreen implements ActionHandler {
    /**
     * Labels for the location, edit and link items that loadImage adds to the list.
     */
    private static final String FIRST_IMAGE_KEY = LocationReporter.getLocalizedString(574);
    private static final String SECOND_IMAGE_KEY = LocationReporter.getLocalizedString(94);
    private static final String THIRD_IMAGE_KEY = LocationReporter.getLocalizedString(446);
    private final LocationReporter linkReporter;
    private final Renderer renderer;
    private final LocationReporter locationReporter;
    private Callback info;
    private int state;
    /**
     * Bit 8 adds the location item, 16 the edit item, 1 the link item, 4 the picker item and 2 the
     * entries from buildItems.
     */
    private int flags;
    private Widget locationItem;
    private Widget editItem;
    private Widget linkItem;
    private Widget modeItem;
    private Callback callback;
    private boolean revealed;
    /**
     * Set one second ahead when state 2 is entered and checked in handleFocus.
     */
    private long deadline;

    /**
     * The widget returned is kept in a field so that processResult can tell by equality which item
     * has the focus.
     */
    private Widget loadImage(String key) {
      return SelectionPage.addItem(this.list, key, false, this.resources.defaultStyle);
    }

    // Lets LocationHandler hand a found entry back to the screen.
    public static void accept(GameStateScreen screen, Waypoint entry) {
      screen.submitEntry(entry);
    }

    public static int getMaxLength() {
      return 31;
    }

    @Override
    public final void onHide2() {
      this.linkReporter.setNextUrl(null);
    }

    public GameStateScreen(MapController mapController, CommandTable commandTable, LocationReporter linkReporter, Renderer renderer, LocationReporter locationReporter, DurationPalette depsProvider) {
      super(mapController, commandTable, depsProvider, false);
      this.linkReporter = linkReporter;
      this.renderer = renderer;
      this.locationReporter = locationReporter;
      // Starting at -1 makes isBusy true until start is called.
      this.state = -1;
    }

    /**
     * Must be called before refresh, which reads the title from info.
     */
    public final void start(int flags, Callback info, String emptyLabel, Callback callback) {
      this.setLabels(info.getX(), info.getY(), info.getWidth(), info.getHeight());
      this.setStoreKey(emptyLabel);
      this.flags = flags;
      this.info = info;
      this.callback = callback;
      this.setState(0);
    }

    public final Token getMode() {
      return SettingsRegistry.rateSetting;
    }

    public final Token getCursorHint() {
      if (!this.locationReporter.isAvailable()) {
        return SettingsRegistry.volumeSetting;
      }
      return null;
    }

    @Override
    public final boolean isBusy() {
      return this.state == -1;
    }

    @Override
    public final boolean isScrollable() {
      if (this.active && this.state == 1) {
        return true;
      }
      return false;
    }

    private boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
    }

    /**
     * In the link state every action is absorbed with 5; states 2 and 3 fall through to 3.
     */
    public final int handleAction(RenderInfo info) {
      switch (this.state) {
        case 0: {
          return this.processResult(info);
        }
        case 4: {
          return this.takePick(this.device.getMode().handleAction(info));
        }
        case 1: {
          return 5;
        }
      }
      return 3;
    }

    /**
     * Steps back one level: from the list the screen closes, and from a sub-state it returns to
     * the list; in states 2 and -1 nothing changes.
     */
    private int advance() {
      switch (this.state) {
        case 0: {
          return this.setState(-1);
        }
        case 1: 
        case 3: 
        case 4: {
          return this.setState(0);
        }
      }
      return 3;
    }

    public final void reloadContent() {
      switch (this.state) {
        case 0: {
          if (!this.active) break;
          this.reload();
          break;
        }
        case 4: {
          this.device.getMode().reloadContent();
          break;
        }
      }
    }

    /**
     * The zoom token submits the trimmed editor text; the rate and cancel tokens step back, and
     * any other token is ignored.
     */
    public final void onAction(Token token, Object object) {
      if (!SettingsRegistry.zoomSetting.equals(token)) {
        if (SettingsRegistry.rateSetting.equals(token) || SettingsRegistry.cancelSetting.equals(token)) {
          this.advance();
        }
        return;
      }
      this.submitEntry(Waypoint.ofQueryText(this.editor.getText().trim()));
    }

    private void submitEntry(Waypoint entry) {
      // A query entry goes to a search first when the callback allows it; the screen closes so
      // that the places found can be chosen on the map, and the one chosen comes back through
      // accept.
      if (this.callback.allowsSearch() && entry.isFromQuery()) {
        this.device.openWithAnnotation(entry.query, 2, 0, new LocationHandler(this));
        this.setState(-1);
        return;
      }
      this.addRecent(entry);
      // The time is taken from the renderer and goes to the callback with the entry.
      Long n = new Long(this.renderer.getTime());
      this.callback.onResult(entry, n);
      this.setState(-1);
    }

    @Override
    public final void refresh() {
      this.linkReporter.setNextUrl(null);
      this.view = this.resources.createScrollPane(false, true);
      this.list = (ScrollStack) this.view.getContent();
      if (!StringUtil.isEmpty(this.info.getTitle())) {
        SelectionPage.addLabel(this.list, this.info.getTitle(), StyleFactory.getTitleStyle());
      }
      // The location item appears only with flag 8, a running reporter and a current fix.
      if (this.hasFlag(8) && this.locationReporter.isRunning()) {
        if (this.locationReporter.hasFix()) {
          this.locationItem = this.loadImage(FIRST_IMAGE_KEY);
        }
      }
      if (this.hasFlag(16)) {
        this.editItem = this.loadImage(SECOND_IMAGE_KEY);
      }
      if (this.hasFlag(1)) {
        this.linkItem = this.loadImage(THIRD_IMAGE_KEY);
      }
      // The picker item also needs the shared ScoreElement to report a placeholder.
      if (this.hasFlag(4) && ScoreElement.sharedInstance().hasPlaceholder()) {
        this.modeItem = this.buildEditorItem(this.list);
      }
      if (this.hasFlag(2)) {
        this.buildItems(this.list);
      }
      // Scrolling to the last child puts the most recently added item in view.
      this.list.scrollToLastChild();
    }

    private int processResult(Object event) {
      // Key events and other input go through different view calls; only a result of -3 acts on
      // the focused item.
      int code = !(event instanceof KeyEvent) ? this.view.dispatchInput((RenderInfo)event) : this.view.getItemHeight((KeyEvent)event);
      if (code == -3) {
        Widget focused = this.list.getFocusable();
        if (focused.equals(this.locationItem)) {
          this.submitEntry(Waypoint.ofLocation(this.locationReporter.getLocation()));
          return 1;
        }
        if (focused.equals(this.editItem)) {
          return this.setState(3);
        }
        if (focused.equals(this.linkItem)) {
          return this.setState(1);
        }
        if (focused.equals(this.modeItem)) {
          return this.setState(4);
        }
        // Any focused widget that is not one of the four special items counts as an entry from
        // buildItems and is looked up by the index remainingCount gives.
        this.submitEntry(this.getWaypointAt(this.remainingCount(this.list)));
        return 1;
      }
      return 3;
    }

    /**
     * Stores the new state before running its entry step; the result is 1 only for -1 and 3 for
     * every other state.
     */
    private int setState(int state) {
      this.state = state;
      switch (state) {
        case -1: {
          this.deactivate();
          return 1;
        }
        case 1: {
          // The link URL is passed on only when it is not empty.
          if (StringUtil.isEmpty(this.info.getLinkUrl())) break;
          this.linkReporter.setNextUrl(this.info.getLinkUrl());
          break;
        }
        case 2: {
          // For example, entering at time T means handleFocus submits only once the clock passes T
          // + 1000.
          this.deadline = System.currentTimeMillis() + 1000;
          break;
        }
        case 0: {
          this.reload();
          break;
        }
        case 3: {
          this.editor.setText("");
          this.editor.show();
          break;
        }
        case 4: {
          this.device.getMode().open(this.info.getX());
          break;
        }
      }
      return 3;
    }

    @Override
    public final boolean handleFocus(boolean gainedFocus) {
      switch (this.state) {
        case 0: {
          return super.handleFocus(gainedFocus);
        }
        case 4: {
          return this.device.getMode().handleFocus(gainedFocus);
        }
        case 1: {
          if (!gainedFocus) return false;
          // Each focus gain toggles revealed, which switches the glyph paint draws in the centre.
          this.revealed = !this.revealed;
          break;
        }
        case 2: {
          // Before the deadline the call still returns true but submits nothing.
          if (!(this.deadline < System.currentTimeMillis())) break;
          this.submitEntry(Waypoint.ofCoordinates(this.renderer.getCenter()));
          this.setState(-1);
          return true;
        }
        default: {
          return false;
        }
      }
      return true;
    }

    @Override
    public final void paint(PaintContext context) {
      switch (this.state) {
        case 0: {
          super.paint(context);
          break;
        }
        case 1: {
          this.linkReporter.openLink(context);
          // The fixed glyph is shown until revealed is set, and then the renderer's cursor glyph
          // is drawn instead.
          char b = !this.revealed ? '\ued1b' : CharStrings.cursorChar(this.renderer);
          this.resources.drawChar(context, this.resources.width / 2, this.resources.height / 2, b);
          return;
        }
        case 2: {
          this.info.prepare();
          ScreenPoint coords = this.renderer.project(this.renderer.getCenter());
          this.resources.drawSlot(context, this.info.getIcon(), coords.x, coords.y, 0);
          // The hint, when present, is drawn horizontally centred at the top; without a hint the
          // method returns after drawing the icon.
          if (!StringUtil.isEmpty(this.info.getHint()) && 1 != 0) {
            ScrollPane pane = this.resources.createTextPane(new String[]{this.info.getHint()}, new Renderer2[]{this.model}, coords.x, coords.y);
            pane.paint(context, (this.resources.getScreenWidth() - pane.width) / 2, 0);
            break;
          }
          return;
        }
        case 4: {
          this.device.getMode().paint(context);
        }
      }
    }

    // The picker's answer to a key or a tap: 1 submits the place picked, 2 backs out.
    private int takePick(int action) {
      switch (action) {
        case 1: {
          ScoreElement element = ScoreElement.sharedInstance().getSelected();
          // The shared picker's state is reset to 0 before the picker mode is closed.
          ScoreElement.sharedInstance().state = 0;
          // A selection that is not a Codec closes the picker without submitting anything.
          if (element instanceof Codec) {
            this.submitEntry(Waypoint.fromPlace((Codec) element));
          }
          this.device.getMode().close();
          return this.setState(-1);
        }
        case 2: {
          return this.advance();
        }
      }
      return 3;
    }

    @Override
    public final int handleKey(KeyEvent keyEvent) {
      // Key code 8 steps back from every state before the state is looked at.
      if (keyEvent.code == 8) {
        return this.advance();
      }
      switch (this.state) {
        case 0: {
          return this.processResult(keyEvent);
        }
        case 4: {
          return this.takePick(this.device.getMode().handleKey(keyEvent));
        }
        case 1: {
          // In the link state key 7 moves to the timed state 2, and any other key is absorbed with
          // 5.
          if (keyEvent.code == 7) {
            return this.setState(2);
          }
          return 5;
        }
      }
      return 3;
    }
}
