package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SelectionPage extends Screen implements ActionHandler, LifecycleListener {

   private final Vector extraNames;
   private final Hashtable controlMap;
   private final Hashtable indexByWidget;
   private final KeyBinder primaryBinder;
   private final KeyBinder secondaryBinder;
   private final Renderer2[] styles;
   private final Vector pendingNames;
   private boolean dirty;
   private Callback listener;
   private OutlinedPanel pageState;
   private ScrollStack panel;
   private int state = -1;
   private MessageWriter currentModel;
   private long lastModelTime;
   private MessageWriter pendingModel;
   private long lastPendingTime;
   private int selectedIndex;
   private TextBlock2 backButton;
   private SoftButton applyButton;
   private TextBlock2 pageDoneButton;
   private TextBlock2 cancelButton;


   public final void onAppResumed() {
   }

   public final void onResume() {
   }

   public final void onHide() {
   }

   public final void onSignedIn() {
   }

   public final void onShow() {
   }

   public final void onSuspend() {
   }

   private void clearLists() {
      this.controlMap.clear();
      this.indexByWidget.clear();
      this.pendingNames.removeAllElements();
      this.extraNames.removeAllElements();
   }

   private void showCheckedPage() {
      this.hostMidlet.applySetting(SettingsRegistry.timerSetting);
      this.refreshContext();
      Renderer2 titleStyle = StyleFactory.getTitleStyle();
      Renderer2 textStyle = StyleFactory.getPlainStyle(false);
      addLabel(this.panel, LocationReporter.getLocalizedString(128), titleStyle);
      addLabel(this.panel, LocationReporter.getLocalizedString(169), textStyle);
      addSpacer(this.panel, 4);
      if(this.pendingModel != null) {
         Enumeration keys = this.controlMap.keys();

         while(keys.hasMoreElements()) {
            CheckBox box = (CheckBox)keys.nextElement();
            if(box.checked) {
               MessageWriter item = (MessageWriter)this.controlMap.get(box);
               String label = item.getString(5);
               if(StringUtil.isEmpty(label)) {
                  label = item.getString(6);
               }

               addLabel(this.panel, label, textStyle);
            }
         }
      }

      int count;
      int index;
      for(count = this.pendingNames.size(), index = 0; index < count; ++index) {
         String name = (String)this.pendingNames.elementAt(index);
         addLabel(this.panel, name, textStyle);
      }

      for(count = this.extraNames.size(), index = 0; index < count; ++index) {
         String name = (String)this.extraNames.elementAt(index);
         addLabel(this.panel, name, textStyle);
      }

      addSpacer(this.panel, 4);
      this.pageDoneButton = createItem(this.panel, LocationReporter.getLocalizedString(345), false, 4, this.resources.glyphRenderer);
      this.cancelButton = createItem(this.panel, LocationReporter.getLocalizedString(23), false, 4, this.resources.glyphRenderer);
   }

   private void buildResultsPage() {
      this.refreshContext();
      Renderer2 titleStyle = StyleFactory.getTitleStyle();
      Renderer2 textStyle = StyleFactory.getPlainStyle(false);
      MessageWriter selected = this.currentModel.getMessageAt(3, this.selectedIndex);
      MessageWriter selectedOption = selected.getMessage(4);
      String title = selected.getString(5);
      addLabel(this.panel, title, titleStyle);
      addLabel(this.panel, LocationReporter.getLocalizedString(172), textStyle);
      LongList matches = new LongList();
      int resultCount = this.pendingModel.count(3);

      for(int resultIndex = 0; resultIndex < resultCount; ++resultIndex) {
         MessageWriter result = this.pendingModel.getMessageAt(3, resultIndex);
         int optionCount = result.count(9);

         for(int optionIndex = 0; optionIndex < optionCount; ++optionIndex) {
            if(sameOption(result.getMessageAt(9, optionIndex), selectedOption)) {
               matches.add((long)resultIndex);
            }
         }
      }

      // Show the marker legend only if at least one match is flagged
      boolean anyMarked = false;
      for(int matchIndex = 0; matchIndex < matches.size; ++matchIndex) {
         int resultIndex = (int)matches.get(matchIndex);
         if(this.pendingModel.getMessageAt(3, resultIndex).getBool(8)) {
            anyMarked = true;
            break;
         }
      }

      if(anyMarked) {
         addSpacer(this.panel, 2);
         addLabel(this.panel, "\u0001u " + LocationReporter.getLocalizedString(170), new IconRenderer(textStyle, CharStrings.getInstance().glyphRenderer));
      }

      addSpacer(this.panel, 2);
      this.controlMap.clear();
      int matchIndex = 0;

      while(matchIndex < matches.size) {
         int resultIndex = (int)matches.get(matchIndex);
         MessageWriter result = this.pendingModel.getMessageAt(3, resultIndex);
         DelegatingPanel box = new DelegatingPanel(this.styles[0]);
         box.setColor(-14006936);
         box.pressed = true;
         StringBuffer buffer = new StringBuffer();
         String heading = result.getString(5);
         if(!StringUtil.isEmpty(heading)) {
            buffer.append(heading);
            buffer.append("\n");
         }

         buffer.append(result.getString(6));
         Widget item = new PanelWidget(0, 0, this.panel.getViewportWidth(), this.styles[0], buffer.toString(), this.resources.glyphRenderer, this.styles, box, 0);
         item.pressed = true;
         if(result.getBool(8)) {
            item = new IconWidget(CharStrings.getInstance().glyphRenderer, 'u', item);
            item.pressed = true;
         }

         ++matchIndex;
         box.setWidth(this.panel.getViewportWidth());
         item.setWidth(this.panel.getViewportWidth());
         this.panel.add(item);
         this.controlMap.put(box, result);
      }

      addSpacer(this.panel, 4);
      this.applyButton = addButton(this.panel, LocationReporter.getLocalizedString(130));
      this.applyButton.enabled = false;
   }

   private void commitSelection() {
      Vector selectedItems = new Vector();
      LongList ids = new LongList();
      Enumeration keys = this.controlMap.keys();

      while(keys.hasMoreElements()) {
         CheckBox box = (CheckBox)keys.nextElement();
         if(box.checked) {
            MessageWriter item = (MessageWriter)this.controlMap.get(box);
            if(item.has(4)) {
               selectedItems.addElement(item);
               long id = item.getValue(4);
               ids.add(id);
            } else {
               this.pendingNames.addElement(item.getString(6));
            }
         }
      }

      boolean wasDirty = this.dirty;
      boolean changed;
      if(ids.isEmpty() && this.pendingNames.isEmpty() && this.extraNames.isEmpty()) {
         changed = false;
      } else {
         changed = true;
      }

      this.dirty = wasDirty | changed;
      Vector pendingCopy = new Vector();

      int index;
      for(index = 0; index < this.pendingNames.size(); ++index) {
         pendingCopy.addElement(this.pendingNames.elementAt(index));
      }

      Vector extraCopy = new Vector();

      for(index = 0; index < this.extraNames.size(); ++index) {
         extraCopy.addElement(this.extraNames.elementAt(index));
      }

      Dispatcher.getInstance().submit(new KeyBinder(ids, pendingCopy, extraCopy, (LongList)null, (LongList)null, (LongList)null, (LongList)null, (LongList)null, this.hostMidlet, (TextSink)null));
      if(this.listener != null) {
         this.listener.onSelectionChanged(selectedItems, this.pendingNames);
      }

   }

   public final int handleKey(KeyEvent event) {
      if(this.panel != null) {
         if(LocationHistoryView.handleKey(event, this.panel)) {
            return 3;
         }

         if(event.type == 7) {
            Widget focused = this.panel.getFocusable();
            if(focused != null) {
               Integer entryIndex = (Integer)this.indexByWidget.get(focused);
               if(entryIndex != null) {
                  this.selectedIndex = entryIndex.intValue();
                  if(this.pendingModel != null) {
                     this.state = 3;
                     this.buildResultsPage();
                     return 3;
                  }

                  this.state = 2;
                  this.showLoading();
                  Vector options = new Vector();
                  LongList limits = new LongList();
                  this.collectSection(0, 250, options, limits);
                  this.collectSection(1, 250, options, limits);
                  this.collectSection(2, 20, options, limits);
                  this.collectSection(3, 100, options, limits);
                  this.collectSection(4, 100, options, limits);
                  this.collectSection(5, 100, options, limits);
                  int count = this.currentModel.count(3);

                  for(int index = 0; index < count; ++index) {
                     MessageWriter option = this.currentModel.getMessageAt(3, index).getMessage(4);
                     if(!option.has(1)) {
                        options.addElement(option);
                        limits.add((long)100);
                     }
                  }

                  Dispatcher.getInstance().submit(new LoadSelectionTask(this.hostMidlet, this, options, limits));
                  return 3;
               }

               if(focused == null) {
                  this.state = 1;
                  this.showMainMenu();
                  return 3;
               }

               if(focused == this.backButton) {
                  this.primaryBinder.setText("");
                  this.primaryBinder.show();
                  return 3;
               }

               if(focused == null) {
                  this.secondaryBinder.show();
                  return 3;
               }

               if(focused == null) {
                  return 3;
               }

               if(focused == this.applyButton) {
                  if(this.hasCheckedItems()) {
                     this.state = 4;
                     this.showCheckedPage();
                  }

                  return 3;
               }

               if(focused == this.pageDoneButton) {
                  this.commitSelection();
                  return 1;
               }

               if(focused == this.cancelButton) {
                  this.state = 1;
                  this.showMainMenu();
                  return 3;
               }
            }
         }
      }

      if(this.state == 4) {
         if(event.keyCode == 6 || event.keyCode == 7) {
            this.commitSelection();
            return 1;
         }

         if(event.keyCode == 5) {
            this.state = 1;
            this.showMainMenu();
            return 3;
         }
      }

      if(this.state == 3) {
         if(event.keyCode == 6) {
            if(this.hasCheckedItems()) {
               this.state = 4;
               this.showCheckedPage();
            }

            return 3;
         }

         if(event.keyCode == 5) {
            this.state = 1;
            this.showMainMenu();
            return 3;
         }
      }

      if(event.type != 8) {
         this.pageState.getItemHeight(event);
         if(this.applyButton != null) {
            this.applyButton.enabled = this.hasCheckedItems();
            return 3;
         } else {
            return 3;
         }
      } else {
         switch(this.state) {
         case 2:
         case 3:
         case 4:
            this.state = 1;
            this.showMainMenu();
            return 3;
         default:
            return 1;
         }
      }
   }

   private void applyModel(MessageWriter model) {
      this.currentModel = model;
      this.lastModelTime = System.currentTimeMillis();
      int count = this.currentModel.count(3);

      for(int index = 0; index < count; ++index) {
         MessageWriter entry = this.currentModel.getMessageAt(3, index);
         MessageWriter option = entry.getMessage(4);
         if(option.has(1)) {
            switch(option.getInt(1)) {
            case 0:
               entry.set(5, LocationReporter.getLocalizedString(160));
               break;
            case 1:
               entry.set(5, LocationReporter.getLocalizedString(165));
               break;
            case 2:
               entry.set(5, LocationReporter.getLocalizedString(164));
               break;
            case 3:
               entry.set(5, LocationReporter.getLocalizedString(163));
               break;
            case 4:
               entry.set(5, LocationReporter.getLocalizedString(162));
               break;
            case 5:
               entry.set(5, LocationReporter.getLocalizedString(161));
               break;
            default:
               // Unknown option types are dropped from the list
               this.currentModel.removeAt(3, index--);
               --count;
            }
         }
      }

      switch(this.state) {
      case 0:
         this.state = 1;
      case 1:
         this.showMainMenu();
      default:
      }
   }

   public final void setModel(MessageWriter model) {
      if(this.currentModel != null) {
         int count = this.currentModel.count(3);
         if(count != model.count(3)) {
            this.applyModel(model);
            return;
         }

         for(int index = 0; index < count; ++index) {
            if(!sameOption(this.currentModel.getMessageAt(3, index).getMessage(4), model.getMessageAt(3, index).getMessage(4))) {
               this.applyModel(model);
               return;
            }
         }
      } else {
         this.applyModel(model);
      }

   }

   private void collectSection(int type, int limit, Vector options, LongList limits) {
      int count = this.currentModel.count(3);

      for(int index = 0; index < count; ++index) {
         MessageWriter option = this.currentModel.getMessageAt(3, index).getMessage(4);
         if(option.has(1) && option.getInt(1) == type) {
            options.addElement(option);
            limits.add((long)limit);
            break;
         }
      }

   }

   private void showMainMenu() {
      this.hostMidlet.applySetting(SettingsRegistry.timerSetting);
      this.clearLists();
      this.refreshContext();
      Renderer2 titleStyle = StyleFactory.getTitleStyle();
      Renderer2 textStyle = StyleFactory.getPlainStyle(false);
      int count = this.currentModel.count(3);
      addLabel(this.panel, LocationReporter.getLocalizedString(131), titleStyle);
      addLabel(this.panel, LocationReporter.getLocalizedString(155), textStyle);

      for(int index = 0; index < count; ++index) {
         MessageWriter entry = this.currentModel.getMessageAt(3, index);
         TextBlock2 item = this.addTextItem(textStyle, -12885085, -12885085, entry.getString(5));
         this.indexByWidget.put(item, new Integer(index));
      }

      addLabel(this.panel, LocationReporter.getLocalizedString(203), textStyle);
      this.backButton = this.addTextItem(textStyle, -12885085, -12885085, LocationReporter.getLocalizedString(147));
   }

   public final void onAction(Token command, Object argument) {
      TextBlock2 focused = (TextBlock2)this.panel.getFocusable();
      if(command.equals(SettingsRegistry.themeSetting)) {
         if(focused == this.backButton) {
            this.pendingNames.addElement(this.primaryBinder.getText());
         }

         if(focused == null) {
            this.extraNames.addElement(this.secondaryBinder.getText());
         }

         this.state = 4;
         this.showCheckedPage();
      }

   }

   public final void reloadContent() {
      if(this.active) {
         int selected = -1;
         if(this.panel != null) {
            selected = this.panel.indexOfChild(this.panel.getSelectedChild());
         }

         switch(this.state) {
         case 0:
            this.showLoading();
            break;
         case 1:
            this.showMainMenu();
            break;
         case 2:
            this.showLoading();
            break;
         case 3:
            this.buildResultsPage();
            break;
         case 4:
            this.showCheckedPage();
         }

         if(selected != -1) {
            this.panel.selectChild(this.panel.getChild(selected));
         }

      }
   }

   public final Token getCursorHint() {
      switch(this.state) {
      case -1:
      case 0:
      case 2:
         return null;
      case 1:
         return SettingsRegistry.sizeSetting;
      case 3:
         return this.hasCheckedItems()?SettingsRegistry.themeSetting:null;
      case 4:
         return SettingsRegistry.defaultSetting;
      default:
         return SettingsRegistry.sizeSetting;
      }
   }

   public final void setPendingModel(MessageWriter model) {
      this.pendingModel = model;
      this.lastPendingTime = System.currentTimeMillis();
      switch(this.state) {
      case 2:
         this.state = 3;
      case 3:
         this.buildResultsPage();
      default:
      }
   }

   public final void onHide2() {
      this.state = -1;
      this.pageState = null;
      this.panel = null;
      if(this.dirty) {
         this.dirty = false;
         this.currentModel = null;
         this.pendingModel = null;
         Dispatcher.getInstance().submit(new ReloadTask(this.hostMidlet, this));
      }

      this.clearLists();
   }

   public final void requestReload() {
      if(this.currentModel == null) {
         Dispatcher.getInstance().submit(new ReloadTask(this.hostMidlet, this));
      }

   }

   public static String getCaptionOf(ScrollStack stack) {
      Widget current = getCurrentGadget(stack);
      return current != null && current instanceof TextBlock2?((TextBlock2)current).getCaption():null;
   }

   public static Widget getCurrentGadget(ScrollStack stack) {
      if(stack != null) {
         Widget focused = stack.getFocusable();
         if(focused != null) {
            return focused;
         }
      }

      return null;
   }

   public static int getPanelWidth(ScrollStack stack) {
      return stack != null?stack.getViewportWidth():0;
   }

   public static Widget getNthSelectable(ComponentGroup group, int position) {
      int found = 0;
      int count = group.childCount();

      for(int index = 0; index < count; ++index) {
         Widget child = group.getChild(index);
         if(child.isInteractive()) {
            if(found == position) {
               return child;
            }

            ++found;
         }
      }

      return null;
   }

   private static boolean sameOption(MessageWriter first, MessageWriter second) {
      if(first.has(1)) {
         return second.has(1) && first.getInt(1) == second.getInt(1);
      } else {
         return !second.has(1) && first.getValue(2) == second.getValue(2);
      }
   }

   private boolean hasCheckedItems() {
      if(this.controlMap != null) {
         Enumeration keys = this.controlMap.keys();

         while(keys.hasMoreElements()) {
            if(((CheckBox)keys.nextElement()).checked) {
               return true;
            }
         }
      }

      return false;
   }

   public final int handleAction(RenderInfo info) {
      return this.pageState.dispatchInput(info) == -3?this.handleKey(KeyEvent.create(7)):3;
   }

   public final void onShow2() {
      this.dirty = false;
      long now = System.currentTimeMillis();
      // Cached models expire after one minute
      if(now - this.lastModelTime > 60000L) {
         this.currentModel = null;
      }

      if(now - this.lastPendingTime > 60000L) {
         this.pendingModel = null;
      }

      if(this.currentModel != null) {
         this.state = 1;
         this.showMainMenu();
      } else {
         this.requestReload();
         this.state = 0;
         this.showLoading();
      }

   }

   private void refreshContext() {
      this.pageState = this.resources.createScrollPane(false, true);
      this.panel = (ScrollStack)this.pageState.getContent();
   }

   public SelectionPage(MapController controller, CommandTable callback) {
      super(controller, callback);
      this.controlMap = new Hashtable();
      this.indexByWidget = new Hashtable();
      this.pendingNames = new Vector();
      this.extraNames = new Vector();
      this.primaryBinder = LocationReporter.getInstance().getSecondary().createAltView(this, LocationReporter.getLocalizedString(147), SettingsRegistry.themeSetting, SettingsRegistry.rateSetting);
      this.primaryBinder.setMode(2);
      this.secondaryBinder = LocationReporter.getInstance().getSecondary().createAltView(this, LocationReporter.getLocalizedString(148), SettingsRegistry.themeSetting, SettingsRegistry.rateSetting);
      this.secondaryBinder.setMode(8);
      this.styles = new Renderer2[]{StyleFactory.getPlainStyle(false), StyleFactory.getGrayStyle(false)};
   }

   // The helpers below are the ones above under the names the screens call them by.

   /**
    * Puts text at the head of the items that follow, as a heading; empty text adds nothing.
    */
   public static TextBlock setCaption(ScrollStack stack, String text) {
      return StringUtil.isEmpty(text) ? null : addText(stack, text);
   }

   /** A plain item with the usual padding of 4. */
   public static TextBlock2 addItem(ScrollStack stack, String text, boolean flag, GlyphRenderer glyphs) {
      return createItem(stack, text, flag, 4, glyphs);
   }

   /** A plain item drawn with the shared glyphs. */
   public static TextBlock2 addItem(ScrollStack stack, String text) {
      return createItem(stack, text, false, 4, CharStrings.getInstance().glyphRenderer);
   }

   /** An item in the given style drawn with the shared glyphs. */
   public static TextBlock2 createLabel(ScrollStack stack, String text, boolean flag, Renderer2 style) {
      return createItemWithStyle(stack, text, flag, style, CharStrings.getInstance().glyphRenderer);
   }

   public static CollapsibleSection addCollapsible(ScrollStack stack, String text, KeyBinder binder, Renderer2 style) {
      CollapsibleSection section = new CollapsibleSection(style, text, binder);
      section.headerColor = -14006936;
      attach(stack, (Widget)section);
      ((Widget)section).setWidth(stack.getViewportWidth());
      return section;
   }

   public static CheckBox createCheckBox(ScrollStack stack, String text) {
      Renderer2 style = StyleFactory.getPlainStyle(true);
      CheckBox box = new CheckBox(style, text);
      box.setColor(-14006936);
      box.pressed = true;
      attach(stack, box);
      box.setWidth(stack.getViewportWidth());
      return box;
   }

   public static SelectableItem addSelectable(ScrollStack stack, Widget content) {
      SelectableItem item = new SelectableItem(0, 0, getPanelWidth(stack), content);
      item.pressed = true;
      stack.add(item);
      return item;
   }

   public static TextBlock addLabel(ScrollStack stack, String text, Renderer2 style) {
      TextBlock block = new TextBlock(0, 0, getPanelWidth(stack) - 0, Integer.MAX_VALUE, style, text);
      block.color = style.getSize();
      block.pressed = true;
      attach(stack, block, true);
      return block;
   }

   public static TextBlock createTextBlockAt(int width, String text, Renderer2 style, int x) {
      TextBlock block = new TextBlock(x, 0, width - x, Integer.MAX_VALUE, style, text);
      block.color = style.getSize();
      block.pressed = true;
      return block;
   }

   public static TextBlock addLabel(ScrollStack stack, String text, int color, Renderer2 style) {
      TextBlock block = addLabel(stack, text, style);
      block.color = color;
      attach(stack, block);
      return block;
   }

   public static TextBlock addTextRow(ScrollStack stack, String text, int color, Renderer2 style, boolean flag) {
      TextBlock block = new TextBlock(4, 0, getPanelWidth(stack), style, text, flag);
      block.color = color;
      attach(stack, block);
      return block;
   }

   public static TextBlock2 createItem(ScrollStack stack, String text, boolean flag, int height, GlyphRenderer glyphs) {
      TextBlock2 item = new TextBlock2(4, 0, getPanelWidth(stack), height, 0, plainStyle(), text, flag, glyphs);
      attach(stack, (Widget)item);
      return item;
   }

   public static TextBlock2 createItemWithStyle(ScrollStack stack, String text, boolean flag, Renderer2 style, GlyphRenderer glyphs) {
      TextBlock2 item = new TextBlock2(4, 0, getPanelWidth(stack), LinkItem.of(style), 0, style, text, flag, glyphs);
      attach(stack, (Widget)item);
      return item;
   }

   public static SoftButton addButton(ScrollStack stack, String text) {
      SoftButton button = new SoftButton(0, 0, text, plainStyle(), 1, getPanelWidth(stack));
      attach(stack, button, true);
      return button;
   }

   public static TextBlock createCaption(int width, String text) {
      return createTextBlockAt(width, text, StyleFactory.getPlainStyle(true), 0);
   }

   public final void paint(PaintContext context) {
      this.pageState.paint(context, 0, 0);
   }

   public final void clearCache() {
      this.currentModel = null;
      this.pendingModel = null;
   }

   private void showLoading() {
      this.refreshContext();
      Renderer2 titleStyle = StyleFactory.getTitleStyle();
      addLabel(this.panel, LocationReporter.getLocalizedString(578), titleStyle);
   }

   public static void addSpacer(ScrollStack stack, int height) {
      SplitBar bar = new SplitBar(true, 16777215, height);
      bar.onSizeChanged(Integer.MAX_VALUE, Integer.MAX_VALUE);
      attach(stack, bar);
   }

   public static SplitBar addDivider(ScrollStack stack) {
      SplitBar bar = new SplitBar(true, -1184275, 2);
      attach(stack, bar);
      return bar;
   }

   public static TextBlock addText(ScrollStack stack, String text) {
      return addLabel(stack, text, StyleFactory.getPlainStyle(true));
   }

   public final void setListener(Callback listener) {
      this.listener = listener;
      this.activate();
   }

   public final boolean handleFocus(boolean flag) {
      return tickAnimation(this.pageState);
   }

   private TextBlock2 addTextItem(Renderer2 style, int color, int focusColor, String text) {
      TextBlock2 item = new TextBlock2(0, 0, this.panel.getViewportWidth(), 4, 0, style, text, false, this.resources.glyphRenderer);
      item.setColors(color, focusColor);
      item.pressed = true;
      this.panel.add(item);
      return item;
   }

   private static void attach(ScrollStack stack, Widget widget, boolean flag) {
      widget.pressed = true;
      stack.releaseChild(widget, flag);
   }

   public static void attach(ScrollStack stack, Widget widget) {
      attach(stack, widget, false);
   }

   public static TextBlock2 createLinkItem(ScrollStack stack, String text, boolean flag, GlyphRenderer glyphs) {
      return createItem(stack, text, flag, LinkItem.of(StyleFactory.getPlainStyle(true)), glyphs);
   }

   private static Renderer2 plainStyle() {
      return StyleFactory.getPlainStyle(true);
   }

   public final Token getMode() {
      return SettingsRegistry.rateSetting;
   }
}
