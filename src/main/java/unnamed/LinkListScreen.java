/*
 * Builds and runs a scrollable list of the distinct stops of a Route. For each stop type seen for
 * the first time, it shows an icon and a name, then an optional caption made from the stop's url,
 * then an optional web link made from nextUrl. buildMenu recreates navigator and menu on every
 * show or reload, and onHide2 drops them, so paint, key and action handling rely on a build having
 * run since the last hide. A select key (code 7) launches either a tel: URI for a caption that
 * matches the prefix, or the URL of a focused LinkItem.
 */
package unnamed;

public final class LinkListScreen extends Screen {

    private static final Renderer2 textStyle;
    private static final Renderer2 linkStyle;
    private static final String prefixString = LocationReporter.getLocalizedString(22);
    private static final String labelString = LocationReporter.getLocalizedString(5);
    private Route itemList;
    private OutlinedPanel navigator;
    private ScrollStack menu;
    private MainController linkHandler;

    public final void reloadContent() {
        buildMenu();
    }

    public final void onShow2() {
        buildMenu();
    }

    private void buildMenu() {
        if (active) {
            navigator = resources.createScrollPane(false, true);
            menu = (ScrollStack) navigator.getContent();
            // One flag per type index, so each type is listed once even when several steps share
            // it; every typeIndex must be below getStepTotal() or the array access throws.
            boolean[] flags = new boolean[itemList.getStepTotal()];
            SelectionPage.addLabel(menu, labelString, linkStyle);

            for (int idx = 0; idx < itemList.getStepCount(); idx++) {
                int typeIdx = itemList.getStepByIndex(idx).getTypeIndex();
                LocationReporter txt = itemList.getStop(typeIdx);

                if (txt != null && !flags[typeIdx]) {
                    flags[typeIdx] = true;

                    String icon = CharStrings.textOf(resources.typeTable.get(
                            itemList.getStepByIndex(idx).getTypeKey()));
                    Renderer2 flag = ImageLoader.loadFont(
                            textStyle, icon, 1, 1);

                    String typeTxt = icon + " " + txt.recordName;
                    menu.add(new TextBlock(4, 0, getMenuIndex(), flag, typeTxt));

                    if (!StringUtil.isEmpty(txt.url)) {
                        String prefix = StringUtil.format(
                                prefixString, txt.url);
                        SelectionPage.addItem(menu, prefix, false, resources.bodyStyle);
                    }
                    String nextUrl = txt.nextUrl;
                    if (!StringUtil.isEmpty(nextUrl)) {
                        if (!nextUrl.toLowerCase().startsWith("http:") && !nextUrl.toLowerCase().startsWith("https:")) {
                            nextUrl = "http://" + nextUrl;
                        }
                        String[] urlData = PlaceResultsBuilder.splitHttpUrl(nextUrl);
                        Widget link = new LinkItem(4, 0, getMenuIndex(), textStyle, urlData[1], urlData[0], 4);
                        link.pressed = true;
                        menu.add(link);
                    }

                    SelectionPage.addSpacer(menu, 4);
                }
            }
            // Runs after all rows are added, so focus starts on the first visible row.
            menu.selectFirstVisibleChild();
        }
    }

    public final int handleKey(KeyEvent keyEvent) {
        switch (keyEvent.code) {
            case 8:
                return 1;
            case 7:
            {
                Widget widget0 = navigator.getContent().getFocusable();
                String url0 = "";
                if (widget0 instanceof Spaced) {
                    url0 = ((Spaced) widget0).getCaption();
                }

                Widget widget1 = menu.getFocusable();
                // Prefix captions are recognized by prefixString without its last four characters,
                // which needs prefixString to be at least four characters long.
                if (url0.startsWith(prefixString.substring(0, prefixString.length() - 4))) {
                    DirectionsListPanel.logAction("ac");
                    linkHandler.launchUrl("tel:" + Codec.toPhoneNumber(url0));
                } else if (widget1 instanceof LinkItem) {
                    DirectionsListPanel.logAction("al");
                    linkHandler.launchUrl(((LinkItem) widget1).url);
                }
            }
            // Case 7 has no return, so after any launch, control falls into this branch: the key
            // still reaches the navigator and 3 is returned.
            default:
                navigator.getItemHeight(keyEvent);
                return 3;
        }
    }

    public final int handleAction(RenderInfo action) {
        switch (navigator.dispatchInput(action)) {
            case -2:
                return 3;
            case -3:
                // A -3 from the navigator is handled as a press of key 7, reusing the launch logic
                // above.
                return handleKey(KeyEvent.create(7));
            default:
                return 4;
        }
    }

    public final boolean handleFocus(boolean focused) {
        return tickAnimation(navigator);
    }

    public final void setItems(Route itemList) {
        // Set before activate so that the next buildMenu reads this route.
        this.itemList = itemList;
        super.activate();
    }

    public final void paint(PaintContext context) {
        navigator.paint(context, 0, 0);
    }

    public final void onHide2() {
        // After this, paint, handleKey and handleAction need buildMenu to run again, as onShow2
        // does.
        navigator = null;
        menu = null;
    }

    private int getMenuIndex() {
        return menu.getViewportWidth();
    }

    public final Token getCursorHint() {
        return LocationReporter.isCompactMode() ? null : SettingsRegistry.sizeSetting;
    }

    public final Token getMode() {
        return SettingsRegistry.volumeSetting;
    }

    public LinkListScreen(MapController resources, MainController linkHandler) {
        super(resources, null);
        this.linkHandler = linkHandler;
    }

    static {
        // Runs after prefixString and labelString are initialized, since static initializers
        // execute in textual order.
        textStyle = StyleFactory.getPlainStyle(false);
        linkStyle = StyleFactory.getTitleStyle();
    }
}
