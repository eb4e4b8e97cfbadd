package unnamed;

import java.io.IOException;

/**
 * Form for entering route endpoints. It opens on a wait view; buildRouteView then shows from, to,
 * an optional via field, Go and a menu link.
 */
public final class DirectionsFormScreen extends Screen implements ActionHandler {

  /**
   * Any state other than idle makes isBusy true. FORM_OPEN marks that Go was chosen, so onHide2
   * submits.
   */
  private static final int STATE_IDLE = 3;
  private static final int STATE_FORM_OPEN = 1;
  private static final int STATE_LOADING = 2;
  private final AuthManager routeStore;
  private int state = STATE_IDLE;
  private int mode;
  private final KeyBinder fromInput;
  private final KeyBinder toInput;
  private final KeyBinder viaInput;

  private static final int MODE_CART = 0;
  private static final int MODE_CART_EDIT = 1;
  private static final int MODE_MENU = 2;

  private final Renderer2 plainFont;
  private final Renderer2 boldFont;
  private final Renderer2 smallFont;

  private ScrollPane screen;
  private ScrollStack panel;

  private int step = 0;

  private TextBlock2 titleItem;
  private SoftButton actionList;
  private TextBlock2 fromItem;
  private TextBlock2 toItem;
  private TextBlock2 viaItem;
  private TextBlock2 goItem;

  private String fromText;
  private String toText;
  private String routeName;
  private String viaText;
  private ImageBuffer logo;
  
  public final Token getMode() {
    return SettingsRegistry.rateSetting;
  }

  public final Token getCursorHint() {
    return LocationReporter.isTouchscreen() ? null : SettingsRegistry.sizeSetting;
  }

  public final boolean isBusy() {
    return state != STATE_IDLE;
  }

  /**
   * Go is enabled only when both from and to are non-empty.
   */
  private boolean hasRequiredInputs() {
    return (!StringUtil.isEmpty(fromText)) && (!StringUtil.isEmpty(toText));
  }

  public final int handleKey(KeyEvent evt) {
    final int eventType = panel.getItemHeight(evt);

    // -3 activates the focused item. Input fields open prefilled with the current text, or empty
    // when none is set.
    if (eventType == -3) {
      Widget item = panel.getFocusable();

      if (item == fromItem) {
        if (fromText == null) {
          fromInput.setText("");
        } else {
          fromInput.setText(fromText);
        }
        fromInput.show();
        return 3;
      } else if (item == toItem) {
        if (toText == null) {
          toInput.setText("");
        } else {
          toInput.setText(toText);
        }
        toInput.show();
        return 3;
      } else if (item == viaItem) {
        if (viaText == null) {
          viaInput.setText("");
        } else {
          viaInput.setText(viaText);
        }
        viaInput.show();
        return 3;
      } else if (item == goItem) {
        // Ignored until both endpoints are set.
        if (hasRequiredInputs()) {
          state = STATE_FORM_OPEN;
          return 1;
        }
      } else if (item == titleItem) {
        mode = MODE_MENU;
        buildMenuView();
        return 3;
      } else if (item == actionList) {
        mode = MODE_CART_EDIT;
        buildRouteView();
        return 3;
      }
    } else if (eventType == -2) {
      return 3;
    }

    // Codes 8 and 5 go back: from the menu view to the route form, otherwise out of the form with
    // the loading state set.
    if (evt.code == 8
        || evt.code == 5) {
      if (mode == MODE_MENU) {
        mode = MODE_CART_EDIT;
        buildRouteView();
        return 3;
      }
      state = STATE_LOADING;
      return 2;
    }


    return 4;
  }

  /**
   * Confirming an input stores its text and moves focus on: from goes to to, to goes to via when a
   * logo exists, since the via field is built only then, and otherwise straight to Go.
   */
  public final void onAction(Token command, Object source) {
    final TextBlock2 item = (TextBlock2) panel.getFocusable();
    if (command.equals(SettingsRegistry.zoomSetting)) {
      if (item == fromItem) {
        fromText = fromInput.getText();
        fromItem.setText(fromText);
        step = 1;
      } else if (item == toItem) {
        toText = toInput.getText();
        // The to value is always shown masked.
        toItem.setText("*******");
        if (logo != null) {
          step = 2;
        } else {
          step = 3;
        }
      } else if (item == viaItem) {
        viaText = viaInput.getText();
        viaItem.setText(viaText);
        step = 2;
      }

      goItem.enabled = hasRequiredInputs();
      updateCommands();
    }
  }

  private void buildRouteView() {
    screen = this.resources.createScrollPane(false, true);
    panel = (ScrollStack) screen.getContent();
    int itemHeight = LinkItem.of(smallFont);
    GlyphRenderer labelStyle = resources.lineFont;

    TextBlock hc = new TextBlock(
        4, 0, panel.getWidth(),
        boldFont, LocationReporter.getLocalizedString(463));
    hc.color = 0xff000000;
    panel.add(hc);

    LinearLayout dr = new LinearLayout(true, 4);
    try {
      // If the logo image fails to load, a text label takes its place in the header row.
      ImageBuffer logoImage = LocationReporter.getInstance().getImageLoader().loadImage("/google_logo.png");
      dr.add(new ImageWidget(0, 0, logoImage));
    } catch (IOException e) {
      hc = new TextBlock(
          4, 0, boldFont, "Acme");
      hc.color = 0xff000000;
      dr.add(hc);
    }
    hc = new TextBlock(4, 0, smallFont, LocationReporter
        .getLocalizedString(460));
    hc.color = 0xff000000;
    dr.add(hc);
    dr.setWidth(panel.getWidth());
    panel.add(dr);
    hc = new TextBlock(4, 0, panel.getWidth(),
        plainFont, LocationReporter.getLocalizedString(462));
    hc.color = 0xff000000;
    panel.add(hc);

    HighlightPanel boxPane = new HighlightPanel(
        this, false, 0);
    // The fields, made 0 wide, take the box's width.
    boxPane.fillExtent = true;

    String fromLabel = this.fromText;
    if (fromLabel == null) {
      fromLabel = LocationReporter.getLocalizedString(97);
    }
    // Masked placeholder for the to field, replaced by the prompt while no to text is set.
    String start = "*******";

    fromItem = new TextBlock2(0, 0,
        0, itemHeight, 0, smallFont, fromLabel, false, labelStyle);
    boxPane.add(fromItem);
    
    if (toText == null) {
      start = LocationReporter.getLocalizedString(96);
    }

    toItem = new TextBlock2(0, 0, 0,
        itemHeight, 0, smallFont, start, false, labelStyle);
    boxPane.add(toItem);

    // The via field and its logo row exist only when a logo was supplied.
    if (logo != null) {
          boxPane.add(new ImageWidget(0, 0, logo));
     viaItem = new TextBlock2(0,0,0,
             itemHeight, 0, smallFont, LocationReporter.getLocalizedString(27), false, labelStyle);
     boxPane.add(viaItem);
    }
    
    goItem = new TextBlock2(0, 0, 0,
        itemHeight, 0, smallFont, LocationReporter.getLocalizedString(461), false, labelStyle);
    goItem.enabled = hasRequiredInputs();
    boxPane.add(goItem);

    titleItem = new TextBlock2(0, 0, 0,
        itemHeight, 0, smallFont, LocationReporter.getLocalizedString(252), false, labelStyle);
    boxPane.add(titleItem);

    boxPane.framed = true;
    boxPane.setWidth(panel.getWidth());
    panel.add(boxPane);

    updateCommands();
    panel.layout();
  }

  private void buildWaitView() {
    screen = resources.createScrollPane(false, true);
    panel = (ScrollStack) screen.getContent();
    TextBlock hc = new TextBlock(4, 0,
        panel.getWidth(), plainFont, LocationReporter.getLocalizedString(295));

    hc.color = 0xff000000;
    panel.add(hc);

    panel.layout();
  }
  private void buildMenuView() {
    screen = resources.createScrollPane(false, true);
    panel = (ScrollStack) screen.getContent();
    SelectionPage.addLabel(panel, LocationReporter.getLocalizedString(258), boldFont);
    SelectionPage.addText(panel,
        LocationReporter.getLocalizedString(255));

    actionList = SelectionPage.addButton(panel, LocationReporter.getLocalizedString(260));
    panel.selectChild(actionList);

    panel.layout();
  }

  /**
   * Focus follows step: 0 from, 1 to, 2 via, 3 Go. Other values leave focus as is. Step 2 relies
   * on viaItem, which exists only when a logo is set.
   */
  private void updateCommands() {
    switch (step) {
      case 0:
        fromItem.focus();
        panel.selectChild(fromItem);
        break;
      case 1:
        toItem.focus();
        panel.selectChild(toItem);
        break;
      case 2:
        viaItem.focus();
        panel.selectChild(viaItem);
        break;
      case 3:
        goItem.focus();
        panel.selectChild(goItem);
        break;
      default:
        break;
    }

    panel.refreshBounds();
  }

  /**
   * Rebuilds the view that matches the current mode.
   */
  public final void handleAction() {
    switch (mode) {
      case MODE_MENU: {
        buildMenuView();
        break;
      }
      case MODE_CART_EDIT: {
        buildRouteView();
        break;
      }
      case MODE_CART: {
        buildWaitView();
      }
    }
  }

  /**
   * Clears previous input, shows the wait view, then schedules the setup task.
   */
  public final void onShow2() {
    if (AuthManager.isActive()) {
      AuthManager.cancel();
    }

    fromText = null;
    toText = null;
    viaText = null;
    logo = null;
    routeName = null;
    state = STATE_IDLE;
    step = 0;
    buildWaitView();
    mode = MODE_CART;
    Dispatcher.getInstance().submit(new FormSetupTask(this));
  }

  /**
   * Called by the host as the form closes: when Go was chosen the sign-in is sent now, and the
   * form goes idle so the hide that follows does not send it again.
   */
  public final void saveRoute() {
    if (state == STATE_FORM_OPEN) {
      routeStore.signIn(fromText, toText, viaText, routeName);
      state = STATE_IDLE;
    }
  }

  /**
   * The route is submitted only when Go was chosen, and the to text is cleared on every hide.
   */
  public final void onHide2() {
    if (state == STATE_FORM_OPEN) {
      routeStore.signIn(fromText, toText, viaText, routeName);
    }
    toText = null;
  }

  public DirectionsFormScreen(MapController mapView,
      AuthManager routeSettings,
      CommandTable commands, LocationReporter repo) {
    super(mapView, commands);
    this.routeStore = routeSettings;

    fromInput = repo.createAltView(this,
        LocationReporter.getLocalizedString(573), SettingsRegistry.zoomSetting,
        SettingsRegistry.rateSetting);
    fromInput.setMode(2);
    toInput = repo.createAltView(this,
        LocationReporter.getLocalizedString(355), SettingsRegistry.zoomSetting,
        SettingsRegistry.rateSetting);
    toInput.setMode(
        65536);
    viaInput = repo.createAltView(this,
        LocationReporter.getLocalizedString(27), SettingsRegistry.zoomSetting,
        SettingsRegistry.rateSetting);
    plainFont = StyleFactory.getPlainStyle(false);
    boldFont = StyleFactory.getTitleStyle();
    smallFont = StyleFactory.getSmallStyle();
  }

  /**
   * Drops built views and input and returns to idle, cart mode and step 0.
   */
  public final void reloadContent() {
    screen = null;
    panel = null;
    titleItem = null;
    actionList = null;
    fromItem = null;
    toItem = null;
    goItem = null;
    step = 0;
    fromText = null;
    toText = null;
    state = STATE_IDLE;
    mode = MODE_CART;
  }

  public static void rebuildRouteView(DirectionsFormScreen screen) {
    screen.buildRouteView();
  }

  /**
   * Static accessors. Each setter returns the value it stored.
   */
  public static ImageBuffer setLogo(DirectionsFormScreen screen, ImageBuffer lg) {
    screen.logo = lg;
    return lg;
  }

  public static String setRouteName(DirectionsFormScreen screen, String name) {
    screen.routeName = name;
    return name;
  }

  public static int setMode(DirectionsFormScreen form, int s) {
    form.mode = s;
    return s;
  }

  public final boolean handleFocus(boolean m) {
    ScrollPane scr = screen;
    return tickAnimation(scr);
  }

  /**
   * A -3 result from navigation is replayed as key code 7 through handleKey.
   */
  public final int handleAction(RenderInfo event) {
    if (this.screen.dispatchInput(event) == -3) {
      KeyEvent ke = KeyEvent.create(7);
      return handleKey(ke);
    }
    return 4;
  }

  public final void paint(PaintContext screen) {
    this.screen.paint(screen, 0, 0);
  }
}
