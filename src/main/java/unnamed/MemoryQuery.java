/*
 * Drives a screen that shows recent query strings from a RecentStrings history plus an editor for
 * typing a new query. Key presses and pointer input are turned into list codes and handled in
 * handleCode: -4 copies the selected line into the editor, and -3 either accepts the selected line
 * or opens the editor when the title item is selected. onAction handles the editor's result,
 * updating the history and recording the chosen text as lastValue. The public state field carries
 * the outcome: 3 after showing, 1 once a value is chosen, and isBusy also counts 2 and 9.
 */
package unnamed;

public final class MemoryQuery extends BaseScreen implements ActionHandler {
   public static final String extraOption;
   public static final String defaultOption;
   private RecentStrings history;
   private String lastValue;
   /**
    * True while the editor is open; handleKey then returns 3 and ignores list keys until a
    * rateSetting action or a refresh clears it.
    */
   private boolean stopped;
   public int state;
   public String mode;

   static {
      extraOption = LocationReporter.getLocalizedString(430);
      defaultOption = LocationReporter.getLocalizedString(425);
      int[] multipliers = new int[]{1, 2, 5, 10, 20, 50, 100, 1000};
   }

   public final int getDefaultLevel() {
      return -1;
   }

   public final boolean isLevelSupported(int level) {
      return true;
   }

   /**
    * Returns the result of the history's addString for the value.
    */
   public final boolean containsValue(String value) {
      return this.history.addString(value);
   }

   /**
    * Passes the value to the history's removeString.
    */
   public final void addValue(String value) {
      this.history.removeString(value);
   }

   /**
    * With zoomSetting and empty editor text, a selected non-title line goes to addValue and the
    * list reloads; with text, the text goes to containsValue, a differing selected caption to
    * addValue, and the text becomes lastValue with state 1. Example: typing "cafe" while "bar" is
    * selected gives containsValue("cafe"), addValue("bar") and lastValue "cafe".
    */
   public final void onAction(Token token, Object data) {
      if (token.equals(SettingsRegistry.zoomSetting)) {
         String text = this.editor.getText().trim();
         String caption;
         if (text.length() == 0) {
            if (!matchesTitle(this.list)) {
               caption = SelectionPage.getCaptionOf(this.list);
               this.addValue(caption);
            }

            this.reload();
         } else {
            this.containsValue(text);
            caption = SelectionPage.getCaptionOf(this.list);
            if (!text.equals(caption)) {
               this.addValue(caption);
            }

            this.lastValue = text;
            this.state = 1;
         }
      } else if (token.equals(SettingsRegistry.rateSetting)) {
         this.stopped = false;
      }

   }

   /**
    * Codes other than -4 and -3 change nothing and just report the current state.
    */
   private int handleCode(int code) {
      switch(code) {
      case -4:
         this.editor.setText(SelectionPage.getCaptionOf(this.list));
         this.stopped = true;
         this.editor.show();
         Logger.log((short)17, "e", SelectionPage.getCaptionOf(this.list));
         break;
      case -3:
         // When the title item is selected there is no stored text to accept, so the editor opens
         // instead.
         if (!matchesTitle(this.list)) {
            this.lastValue = SelectionPage.getCaptionOf(this.list);
            this.containsValue(this.lastValue);
            this.state = 1;
            Logger.log((short)17, "s", this.lastValue);
         } else {
            this.stopped = true;
            this.editor.show();
         }
      }

      return this.state;
   }

   /**
    * The list gets an optional extraOption label (only when non-empty), then the defaultOption
    * item, then the history lines from buildItems; the title item is looked up before those lines
    * are added, and it ends up selected even though the view scrolls to the end.
    */
   public final void refresh() {
      this.view = CharStrings.createScrollPane(false, true);
      this.list = (ScrollStack)this.view.getContent();
      String option = extraOption;
      if (option != null && option.length() > 0) {
         Renderer2 titleStyle = StyleFactory.getTitleStyle();
         SelectionPage.addLabel(this.list, option, titleStyle);
      }

      SelectionPage.addItem(this.list, defaultOption);
      Widget titleItem = getTitleItem(this.list);
      this.buildItems(this.list);
      this.stopped = false;
      this.list.scrollToLastChild();
      this.list.selectChild(titleItem);
   }

   /**
    * Key code 8 returns 2 without touching the list; any other key goes through the list to
    * produce a code.
    */
   public final int handleKey(KeyEvent event) {
      if (this.stopped) {
         return 3;
      } else if (event.keyCode == 8) {
         return 2;
      } else {
         int code = this.list.getItemHeight(event);
         return this.handleCode(code);
      }
   }

   public final int handleAction(RenderInfo info) {
      int code = this.view.dispatchInput(info);
      return this.handleCode(code);
   }

   public MemoryQuery(MapController controller, CommandTable commands, String title, String prompt, String primaryLabel, String secondaryLabel, String historyKey, DurationPalette palette, boolean flag) {
      super(controller, commands, title, prompt, primaryLabel, secondaryLabel, palette);
      this.history = RecentStrings.getInstance(historyKey);
   }

   public MemoryQuery(MapController controller, CommandTable commands, String title, String prompt, String primaryLabel, String secondaryLabel, String historyKey, DurationPalette palette) {
      this(controller, commands, title, prompt, primaryLabel, secondaryLabel, historyKey, palette, false);
      // 3 is the same idle state that onShow2 sets.
      this.state = 3;
      this.mode = "o";
   }

   public MemoryQuery(MapController controller, CommandTable commands, DurationPalette palette) {
      this(controller, commands, LocationReporter.getLocalizedString(95), (new StringBuffer()).append(LocationReporter.getLocalizedString(426)).append(LocationReporter.getLocalizedString(425)).toString(), LocationReporter.getLocalizedString(388), LocationReporter.getLocalizedString(387), "queryMemory", palette);
      this.lastValue = "";
      this.stopped = false;
   }

   public final void onHide2() {
      super.onHide2();
   }

   public final RecentList getMenu() {
      return this.history;
   }

   /**
    * Every line of the history is a query text, so each gets the badge that copies it into the
    * editor (-4).
    */
   public final boolean isQueryAt(int index) {
      return true;
   }

   public final String getLastValue() {
      return this.lastValue;
   }

   /**
    * A cursor hint is given only on devices without a touch screen.
    */
   public final Token getCursorHint() {
      return !LocationReporter.hasTouchScreen() ? SettingsRegistry.sizeSetting : null;
   }

   public final boolean isWaiting() {
      return this.state == 2;
   }

   public final boolean isBusy() {
      return this.state == 1 || this.state == 2 || this.state == 9;
   }

   /**
    * Every show reloads the list and resets state to 3, clearing the 1 left by an earlier choice.
    */
   public final void onShow2() {
      super.onShow2();
      this.reload();
      this.state = 3;
   }

   public final Token getMode() {
      return SettingsRegistry.rateSetting;
   }
}
