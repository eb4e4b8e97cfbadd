/*
 * A screen that collects a name and a URL through two text-entry views. It shows three rows: the
 * name, the URL or a placeholder, and a submit row that is enabled only once both are set. Entry
 * results arrive in onAction, which updates the rows and moves the focus state. Key presses on a
 * row open its entry view or, on the submit row, start a UrlSubmitThread. Painting and input use
 * the scroll pane that buildUi creates on show or reload, and onHide2 clears it.
 */
package unnamed;

public final class UrlScreen extends Screen implements ActionHandler {
    private final KeyBinder nameField;
    private final KeyBinder passwordField;

    private final Renderer2 titleFont;
    private final Renderer2 textFont;

    private TextBlock2 defaultItem;
    private TextBlock2 customItem;
    private TextBlock2 pendingItem;

    String nameText;
    private String resourceURL;
    String urlText;

    /**
     * The row to activate on refresh: 1 is the name, 2 the URL and 3 submit.
     */
    private int state = 1;
    /**
     * 3 means idle; key type 8 sets 2 and a submit sets 1.
     */
    private int result = 3;

    private ScrollStack menu;
    private ScrollPane screen;

    public final boolean isBusy() {
        if (this.result != 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers a cursor hint only while LocationReporter is not open.
     */
    public final Token getCursorHint() {
        if(!LocationReporter.isOpen()) {
            return SettingsRegistry.sizeSetting;
        }
        return null;
    }

    /**
     * Order matters: menu must be set before getMenuWidth reads its viewport, and the rows must
     * exist before refreshMenu activates one of them.
     */
    private void buildUi() {
        screen = resources.createScrollPane(false, true);
        menu = (ScrollStack) screen.getContent();

        TextBlock title = new TextBlock(4, 0, getMenuWidth(),
                textFont, LocationReporter.getLocalizedString(468));
        title.color = 0xFF000000;
        menu.add(title);

        int height = LinkItem.of(titleFont);
        GlyphRenderer glyphs = resources.glyphs;

        defaultItem = new TextBlock2(0, 0, menu.getViewportWidth(), height, 0,
                titleFont, resourceURL, true, glyphs);
        defaultItem.onCaptionChanged(resourceURL);
        menu.add(defaultItem);

        // An empty URL shows a localized placeholder instead.
        String text2 = this.urlText;
         if(StringUtil.isEmpty(this.urlText)) {
             text2 = LocationReporter.getLocalizedString(448);
         }
        customItem = new TextBlock2(0, 0, menu.getViewportWidth(), height, 0,
                titleFont, text2, true, glyphs);
        menu.add(customItem);

        pendingItem = new TextBlock2(0, 0, menu.getViewportWidth(), height, 0,
                titleFont, LocationReporter.getLocalizedString(449), false, glyphs);
        pendingItem.enabled = canProceed();
        menu.add(pendingItem);
        menu.scrollToLastChild();

        refreshMenu();
    }

    /**
     * Only the zoom token is handled. A name entry updates the first row and resourceURL and moves
     * focus to the URL row. A non-empty URL moves focus to submit, while an empty one shows the
     * placeholder and leaves the state as it is.
     */
    public final void onAction(Token token, Object object) {
        if (token.equals(SettingsRegistry.zoomSetting)) {
            if (object.equals(nameField)) {
                nameText = nameField.getText();
                defaultItem.onCaptionChanged(nameText);
                resourceURL = nameText;
                state = 2;
            } else if(object.equals(passwordField)) {
                urlText = passwordField.getText();

                if(StringUtil.isEmpty(urlText)) {
                    customItem.onCaptionChanged((LocationReporter.getLocalizedString(448)));
                } else {
                    customItem.onCaptionChanged(urlText);
                    state = 3;
                }
            }
            pendingItem.enabled = canProceed();
            refreshMenu();
        }
    }

    /**
     * Key type 8 returns 2. Otherwise a menu result of -3 or -4 acts on the focused row, -2
     * returns 3, and anything else returns 4.
     */
    public final int handleKey(KeyEvent keyEvent) {
        int h = menu.getItemHeight(keyEvent);

        switch (keyEvent.type) {
            case 8:
                result = 2;
                break;
            default:
                if (h == -3 || h == -4) {
                    TextBlock2 focused = (TextBlock2) menu.getFocusable();

                    if (focused == defaultItem) {
                        if (!StringUtil.isEmpty(nameText)) {
                            nameField.setText(nameText);
                        }
                        nameField.show();
                    } else if (focused == customItem) {
                        if(!StringUtil.isEmpty(urlText)) {
                            passwordField.setText(urlText);
                        }
                        passwordField.show();
                    } else if (!StringUtil.isEmpty(urlText) && !StringUtil.isEmpty(nameText)) {
                        new UrlSubmitThread(this).start();
                        Logger.log((short) 7);

                        result = 1;
                        return result;
                    }
                } else if (h == -2) {
                    return 3;
                }
                return 4;
        }
        return result;
    }

    /**
     * "Home[abc]" gives the name "Home" and resourceURL "abc"; without a ']' after a '[', both
     * take the whole value. The URL is always cleared.
     */
    public final void parseSource(String value) {
        int open = value.indexOf(91);
        int close = value.indexOf(93);

        if (open >= 0 && close > open) {
            nameText = value.substring(0, open);
            resourceURL = value.substring(open + 1, close);
        } else {
            nameText = value;
            resourceURL = value;
        }
        urlText = null;
    }

    /**
     * Any other state activates nothing but still syncs the scroll offsets.
     */
    private void refreshMenu() {
        switch (state) {
            case 1:
                defaultItem.activate();
                menu.scrollChildIntoView(defaultItem);
                break;
            case 2:
                customItem.activate();
                menu.scrollChildIntoView(customItem);
                break;
            case 3:
                pendingItem.activate();
                menu.scrollChildIntoView(pendingItem);
                break;
        }
        menu.syncScrollOffsets();
    }

    /**
     * Drops the UI references and empties the URL entry view; the name entry keeps its text.
     */
    public final void onHide2() {
        this.screen = null;
        this.menu = null;
        this.pendingItem = null;
        result = 3;
        passwordField.setText("");
    }

    public UrlScreen(MapController mapController, CommandTable parentTable, LocationReporter parent) {
        super(mapController, parentTable);

        nameField = parent.createAltView(this,
                (LocationReporter.getLocalizedString(470)),
                SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);

        nameField.setMode(8);

        passwordField = parent.createAltView(this,
                LocationReporter.getLocalizedString(466),
                SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);

        passwordField.setMode(16777216);
        // URL entry is capped at 140 characters.
        passwordField.setLimit(140);

        titleFont = StyleFactory.getPlainStyle(false);
        textFont = StyleFactory.getTitleStyle();
    }

    /**
     * A -3 from the pane is handled as a key event of type 7; anything else returns 4.
     */
    public final int handleAction(RenderInfo renderInfo) {
        int r = screen.dispatchInput(renderInfo);

        if(r == -3) {
            return handleKey(KeyEvent.create(7));
        }
        return 4;
    }

    private boolean canProceed() {
        if(!StringUtil.isEmpty(nameText) && !StringUtil.isEmpty(urlText)) {
            return true;
        }
        return false;
    }

    private int getMenuWidth() {
        return this.menu.getViewportWidth();
    }

    public final boolean handleFocus(boolean focused) {
        return tickAnimation(screen);
    }

    public final void paint(PaintContext renderInfo) {
        screen.paintRegion(renderInfo, 0, 0);
    }

    /**
     * Each show starts with an empty URL and the URL row focused.
     */
    public final void onShow2() {
        urlText = null;
        state = 2;
        buildUi();
    }

    public final void reloadContent() {
        buildUi();
    }

    public final Token getMode() {
        return SettingsRegistry.rateSetting;
    }
}
