package unnamed;

public final class PlaceListScreen extends BaseScreen2 implements
    ActionHandler {

  private static final String LABEL_ADD_ITEM = LocationReporter
      .getLocalizedString(106);
  private static final String LABEL_EDIT = LocationReporter
      .getLocalizedString(117);;
  private static final String LABEL_DELETE = LocationReporter
      .getLocalizedString(113);;
  private ChildList itemStore;

  private String title = LocationReporter.getLocalizedString(419);
  private int mode;
  private ScoreElement items;
  private static final int MODE_EDIT = 0;
  private static final int MODE_ADD = 1;
  private static final int MODE_DELETE = 2;
  private static final int MODE_TITLED = 3;

  private KeyBinder inputField;

  public String message;
  private int offset = 0;
  private int result;
  /** Caption of the row the last key went to. */
  private String selectedLabel;

   private static final String LABEL_EMPTY = LocationReporter
   .getLocalizedString(305);

  public final void showAddPrompt() {
    mode = MODE_ADD;
    this.title = LocationReporter.getLocalizedString(116);
    offset = 2;
    activate();
  }

  public final void showEditPrompt() {
    mode = MODE_EDIT;
    this.title = LocationReporter.getLocalizedString(419);
    offset = 1;
    activate();
  }

  public final void showTitledPrompt(String menuTitle) {
    mode = MODE_TITLED;
    this.title = menuTitle;
    offset = 1;
    activate();
  }

  public final void refresh() {
    screen = this.resources.createScrollPane(true, true);
    menu = (ScrollStack) screen.getContent();

    SelectionPage.addLabel(this.menu,
        title, normalFont);
    
    switch (mode) {
    case MODE_ADD: {
      ScoreElement selected = items.getSelected();
      SelectionPage.addLabel(this.menu, selected.getName(),
          boldFont);
      createField(LABEL_EDIT, 4);
      createField(LABEL_DELETE, 4);
      createField(LABEL_ADD_ITEM, 4);
      break;
    }
    case MODE_DELETE: {
      SelectionPage.addLabel(this.menu,
          LocationReporter.getLocalizedString(33), boldFont);
      // falls through to the item list
    }
    default: {
      if (itemStore.count() != 0) {
        for (int i = 0; i < itemStore.count(); i++) {
          ScoreElement containerItem = this.items.childAt(i, false);
          String label = null;
          if (containerItem instanceof Route) {
            label = '\u0001' + "\ued16" + ' '
                + containerItem.getName();
          } else {
            label = containerItem.getName();
          }
          boolean isRoute = this.items.childAt(i, false) instanceof Route;
          TextBlock2 item = SelectionPage.createItem(this.menu, label,
              mode == MODE_EDIT,
              LinkItem.of(boldFont), resources.lineFont);
          if (mode == MODE_TITLED && isRoute) {
            item.enabled = false;
          }
        }
      } else {
        SelectionPage.addLabel(this.menu,
            LocationReporter.getLocalizedString(4), boldFont);
        SelectionPage.addLabel(this.menu, "", boldFont);
        SelectionPage.addLabel(this.menu,
            LocationReporter.getLocalizedString(105), boldFont);
        SelectionPage.addLabel(this.menu, "", boldFont);
        createField(LABEL_EMPTY, 4);
      }
    }
    }
    menu.resetScroll();
    menu.layout();
  }

  public final int handleKey(KeyEvent evt) {
    if (evt.code == 8) {
      return 2;
    }
    int eventType = menu.getItemHeight(evt);
    TextBlock2 item = (TextBlock2) menu.getFocusable();
    selectedLabel = item.getText();
    selectedIndex = menu.indexOfChild(item) - offset;
    switch (eventType) {
    case -4: {
      items.setOffset(selectedIndex);
      deactivate();
      showAddPrompt();
      break;
    }
    case -3: {
      switch (mode) {
      case MODE_ADD: {
        if (selectedLabel.equals(LABEL_ADD_ITEM)) {
          if (itemStore.removeItem(items.index)) {
            message = LocationReporter.getLocalizedString(107);
            items.setOffset(-1);
          }
          result = 1;
        } else if (selectedLabel.equals(LABEL_EDIT)) {
          inputField.setText(items.getSelected().getName());
          inputField.show();
        } else if (selectedLabel.equals(LABEL_DELETE)) {
          deactivate();
          mode = MODE_DELETE;
          this.title = LocationReporter.getLocalizedString(310);
          offset = 2;
          activate();
        }
        break;
      }
      case MODE_DELETE: {
        if (itemStore.moveItem(items.index, selectedIndex)) {
          items.setOffset(selectedIndex);
          message = LocationReporter.getLocalizedString(114);
        }
        result = 1;
        break;
      }
      default: {
        if (itemStore.count() == 0
            && selectedLabel.equals(LABEL_EMPTY)) {
          result = 17;
          break;
        }
        if (items.getBuffer() != null) {
          Logger.log((short) 9, String.valueOf(((Codec) items.getBuffer())
              .getId()), String.valueOf(items
              .index));
        }
        itemStore.record("v", selectedIndex);
        items.setOffset(selectedIndex);
        result = 1;
      }
      }
      break;
    }
    default: {
      break;
    }
    }
    return result;
  }

  public final void onAction(Token command,
      Object source) {
    if (command.equals(SettingsRegistry.zoomSetting)) {
      String text = inputField.getText().trim();
      if (text.length() > 0) {
        items.getSelected().setName(text);
        if (itemStore.renameItem(text, items.index)) {
          message = LocationReporter.getLocalizedString(118);
        }
        this.result = 1;

      }
    }
  }

  public PlaceListScreen(MapController screenHost) {
    super(screenHost);
    items = ScoreElement.sharedInstance();
    this.itemStore = items.children;
    inputField = LocationReporter.getInstance().getInputFactory().createAltView(
        this, LocationReporter.getLocalizedString(552),
        SettingsRegistry.zoomSetting,
        SettingsRegistry.rateSetting);
  }

  public final void onShow2() {
    super.onShow2();
    message = null;
    this.result = 3;
  }

  public final boolean isBusy() {
    return this.result == 1;
  }

  public final boolean isFinishedAdd() {
    return (isBusy() && (mode == MODE_EDIT));
  }
}
