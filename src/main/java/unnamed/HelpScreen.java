package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Help screen built from help data that is read from the store or downloaded. Each section in the
 * data becomes a named page linked from a home page. While termsAccepted is set, a terms page is
 * shown instead, and the user's answer is handed out through takePendingResult.
 */
public final class HelpScreen extends Screen implements DownloadListener, UpdateListener {
    public boolean termsAccepted;
    private static final String rootPageName;
    private static final String termsPageName;
    private final LocationReporter context;
    private volatile boolean downloading;
    private volatile byte[] helpData;
    private final Renderer2 titleStyle;
    private final Renderer2 bodyStyle;
    private final Renderer2 headingStyle;
    private ScrollStack homePage;
    private ScrollStack currentPage;
    private ScrollStack secondaryPage;
    private ScrollStack dataPage;
    private String pendingPage;
    private boolean pendingKeepFlag;
    private Boolean pendingResult = null;
    private boolean termsPending;
    private ScrollPane pageSet;
    private ScrollStack termsPage;
    private ScrollStack infoPage;
    private ScrollStack legalPage;
    private ScrollStack locationPage;
    private Widget dialogPage;
    private Hashtable pagesByName;
    private String rootLinkName;
    private String privacyLinkName;
    private boolean suppressRedraw;
    private String enabledFeatures;

    /**
     * Each locale tag gets its own store record, so a tag of "de" gives "help13.dat_de".
     */
    private static String helpFileName() {
        return new StringBuffer().append("help13.dat_").append(LocationReporter.getLocaleTag()).toString();
    }

    /**
     * The page's viewport width is passed when new links and the parsed terms HTML are built for
     * that page.
     */
    private static int pageId(ScrollStack page) {
        return page.getViewportWidth();
    }

    public final void acceptTerms() {
        termsAccepted = true;
    }


    /**
     * Only page references are dropped; helpData is kept, so the next onShow2 can rebuild the
     * pages without reloading. paint and handleFocus need pageSet, so onShow2 must run first.
     */
    public final synchronized void onHide2() {
        pagesByName = null;
        termsPage = null;
        currentPage = null;
        homePage = null;
        pageSet = null;
    }

    public final Boolean takePendingResult() {
        // One-shot result: true or false once the terms are answered, null otherwise. Reading it
        // clears it.
        Boolean returnValue = pendingResult;
        pendingResult = null;
        return returnValue;
    }

    private Widget addLink(ScrollStack page, String caption, Renderer2 renderer) {
        Widget link = new TextBlock2(4, 0, pageId(page),
                LinkItem.of(renderer),
                0,
                renderer,
                caption,
                false, resources.linkEnabled);
        link.pressed = true;
        page.add(link);
        return link;
    }

    private ScrollStack newHelpPage() {
        ScrollStack result = CharStrings.createScrollStack(pageSet);
        SelectionPage.addLabel(result, LocationReporter.getLocalizedString(268), headingStyle);
        return result;
    }

    private void addFallbackText(ScrollStack page) {
        // The last line is the placeholder added by addFooter, so the fallback text takes its
        // place.
        removeLastLine(page);
        SelectionPage.addLabel(page, LocationReporter.getLocalizedString(270), bodyStyle);
    }

    private void addFooter(ScrollStack page) {
        SelectionPage.addLabel(page, LocationReporter.getLocalizedString(578), bodyStyle);
    }

    private void addHeader(ScrollStack page) {
        addLink(page, rootPageName, bodyStyle);
    }

    public final void paint(PaintContext ctx) {
        // pageSet exists only between onShow2 and onHide2.
        pageSet.paint(ctx, 0, 0);
    }


    public final boolean handleFocus(boolean focused) {
        return tickAnimation(pageSet);
    }

    public final int handleAction(RenderInfo info) {
        // -3 from the pane is handled as key action 7; every other result returns 3.
        switch (pageSet.dispatchInput(info)) {
            case -3:
                return handleKey(KeyEvent.create(7));
            default:
                return 3;
        }
    }

    public final synchronized void onShow2() {
        // Pages are rebuilt on every show. The log marks whether the help download is still
        // running ("i") or not ("a").
        resetPages();
        String message = null;
        if (downloading) {
            message = "i";
        } else {
            message = "a";
        }
        Logger.log((short) 6, message);
    }

    private static void removeLastLine(ScrollStack page) {
        int count = page.childCount();
        // Does nothing on an empty page.
        if (count > 0) {
            page.removeChildAt(count - 1);
        }
    }

    public static boolean isLocationEnabled() {
        // The feature counts as enabled while no "EnableMyLocation" record exists. handleKey
        // toggles it by saving {1} or null under that key.
        return LocationReporter.getInstance().getStore().read("EnableMyLocation") == null;
    }

    private boolean isCurrentTop() {
        Widget focused = currentPage.getFocusable();
        // True when nothing can take focus, when the page itself has focus, or when the focused
        // child is scrolled out of view.
        return focused == null || focused == currentPage || !currentPage.isChildInView(focused);
    }

    private boolean needsGps() {
        return context.hasProvider() || !isLocationEnabled();
    }

    private static String getLocationText() {
        // handleKey recognises the toggle link by comparing its caption with this value. The two
        // match only while the setting is unchanged since the link was built.
        return isLocationEnabled() ?
                LocationReporter.getLocalizedString(66) :
                LocationReporter.getLocalizedString(87);
    }


    public final synchronized void onUpdate() {
        // While a download is running, its result will replace helpData anyway, so the cache is
        // kept. Otherwise it is dropped so loadData reads the store again.
        if (!downloading) {
            helpData = null;
        }

    }

    private void requestTerms() {
        // Fewer than 3 children means the terms page still holds only its title and footer
        // placeholder. termsPending stops a second request until onDownloaded clears it.
        if (currentPage == termsPage &&
                termsPage.childCount() < 3 &&
                !termsPending) {
            termsPending = true;
            Dispatcher.getInstance().submit(new LocationReporter("http://www.maps-vendor.example/terms.html?ver=3", this));
            // With the terms page showing, the help data is loaded alongside it, so the help pages
            // exist afterwards.
            if (termsAccepted) {
                loadData();
            }
        }

    }

    public final Token getMode() {
        if (termsAccepted && currentPage == termsPage) {
            return SettingsRegistry.lightSetting;
        } else {
            return currentPage != homePage ? SettingsRegistry.volumeSetting : SettingsRegistry.rateSetting;
        }
    }

    public final Token getCursorHint() {
        // Returns null when no hint applies.
        if (!termsAccepted) {
            if (currentPage == homePage) {
                if (helpData == null || helpData.length <= 0) {
                    return SettingsRegistry.zoomSetting;
                }

                if (!LocationReporter.isLargeScreen()) {
                    return SettingsRegistry.sizeSetting;
                }
            } else if (!isCurrentTop() && !LocationReporter.isLargeScreen()) {
                return SettingsRegistry.sizeSetting;
            }
        } else if (!termsPending) {
            if (isCurrentTop()) {
                return SettingsRegistry.trailSetting;
            }

            if (!LocationReporter.isLargeScreen()) {
                return SettingsRegistry.sizeSetting;
            }
        }

        return null;
    }

    /**
     * Unknown names are ignored. Until help data is available, the name is only remembered, and
     * parseHelpData shows it after parsing.
     */
    public final synchronized void showPage(String pageName, boolean keepFlag) {
        suppressRedraw = false;
        Logger.log((short) 6, "", pageName);
        pendingKeepFlag = keepFlag;
        if (helpData != null && helpData.length > 0) {
            ScrollStack page = (ScrollStack) pagesByName.get(pageName);
            if (page != null) {
                switchPage(page);
            }
        } else {
            pendingPage = pageName;
        }
    }

    public final synchronized void reloadContent() {
        // resetPages clears pendingKeepFlag, so it is saved here and restored afterwards.
        boolean savedKeepFlag = pendingKeepFlag;
        int savedSelectedIndex = -1;
        if (homePage != null) {
            savedSelectedIndex = homePage.indexOfChild(homePage.getSelectedChild());
            if (pagesByName != null) {
                // The current page's name goes into pendingPage, so parsing after the rebuild
                // reopens it.
                Enumeration keys = pagesByName.keys();

                while (true) {
                    if (!keys.hasMoreElements()) {
                        break;
                    }

                    String name = (String) keys.nextElement();
                    if (pagesByName.get(name) == currentPage) {
                        pendingPage = name;
                        break;
                    }
                }
            }
        }

        resetPages();
        pendingKeepFlag = savedKeepFlag;
        requestTerms();
        if (savedSelectedIndex != -1) {
            // Assumes the rebuilt home page has a child at the saved index.
            homePage.selectChild(homePage.getChild(savedSelectedIndex));
        }
    }

    public HelpScreen(MapController mapController, String terr, LocationReporter locationReporter) {
        super(mapController, null);
        downloading = false;
        termsPending = false;
        locationPage = null;
        rootLinkName = null;
        privacyLinkName = null;
        context = locationReporter;
        if (terr == null) {
            terr = "";
        }

        // Wrapping in commas lets parseHelpData match whole names only: "GPS,X" becomes ",GPS,X,"
        // and ",X," matches while ",GP," does not. A null terr gives ",,".
        enabledFeatures = new StringBuffer().append(",").append(terr).append(",").toString();
        RecordRegistry.register(this);
        headingStyle = StyleFactory.getTitleStyle();
        titleStyle = StyleFactory.getSmallStyle();
        bodyStyle = StyleFactory.getPlainStyle(false);
    }

    private void switchPage(ScrollStack page) {
        // The extra dialog link is added only when navigation did not come from a link press
        // (suppressRedraw unset). Otherwise the previous dialog link is removed.
        if (locationPage == page) {
            if (CharStrings.needsDialog() && !suppressRedraw) {
                String text = LocationReporter.getLocalizedString(396);
                String detail = CharStrings.getDialogText();
                if (!StringUtil.isEmpty(detail)) {
                    text = new StringBuffer().append(text).append("\n").append(detail).toString();
                }

                dialogPage = addLink(locationPage, text, bodyStyle);
            } else {
                locationPage.removeChild(dialogPage);
            }
        }

        currentPage = page;
        pageSet.setChild(currentPage);
    }

    private synchronized void resetPages() {
        // Resets the keep flag; callers that need it restore it afterwards.
        pageSet = resources.createScrollPane(false, false);
        pendingKeepFlag = false;
        if (!termsAccepted) {
            // Without help data, a placeholder home page is shown and the data is loaded. If it
            // comes from the store, it is parsed at once.
            if (helpData == null || helpData.length == 0) {
                homePage = newHelpPage();
                addHeader(homePage);
                addFooter(homePage);
                switchPage(homePage);
                loadData();
                return;
            }

            parseHelpData();
        } else {
            termsPage = CharStrings.createScrollStack(pageSet);
            SelectionPage.addLabel(termsPage,
                    LocationReporter.getLocalizedString(513),
                    titleStyle);
            addFooter(termsPage);
            switchPage(termsPage);
            requestTerms();
        }

    }

    private void loadData() {
        // The downloading flag keeps a second request from being queued while one is outstanding.
        // onDownloaded clears it.
        if (!downloading) {
            helpData = LocationReporter.getInstance().getStore().load(helpFileName());
            if (helpData != null && helpData.length > 0) {
                parseHelpData();
            } else {
                downloading = true;
                Dispatcher.getInstance().submit(new LocationReporter("help13.dat", this));
            }
        }
    }


    public final synchronized void onDownloaded(String url, byte[] data) {
        // Only the part after the first '/' is compared. "x/help13.dat" gives "help13.dat", and a
        // URL with no '/' is compared whole.
        if ("help13.dat".equals(url.substring(url.indexOf("/") + 1))) {
            helpData = data;
            LocationReporter.getInstance().getStore().writeRecordQuietly(helpData, helpFileName());
            // Help data updates the UI only while active and with no terms page. Otherwise it is
            // just kept and stored.
            if (active && termsPage == null) {
                if (data == null) {
                    addFallbackText(homePage);
                } else {
                    parseHelpData();
                }
            }

            downloading = false;
            Logger.log((short) 6, "l", "h");
        } else {
            if ("http://www.maps-vendor.example/terms.html?ver=3".equals(url)) {
                ScrollStack terms = termsPage;
                if (active && terms != null) {
                    if (data == null) {
                        addFallbackText(terms);
                    } else {
                        try {
                            HtmlPage htmlPage = new HtmlPage(pageId(terms),
                                    null,
                                    "http://www.maps-vendor.example/terms.html?ver=3",
                                    terms,
                                    false);
                            htmlPage.parseStream(new ByteArrayInputStream(data), "UTF-8");
                            // The HTML replaces the footer placeholder.
                            removeLastLine(terms);
                            terms.add(htmlPage);
                        } catch (IOException e) {
                            Logger.log("UI-Help2", e);
                        }
                    }
                }

                if (termsPage != null) {
                    ScrollStack page = termsPage;
                    // Strings 53 and 1 are the two answer links. handleKey turns 1 into a true
                    // result and 53 into false.
                    if (termsAccepted) {
                        addLink(page,
                                LocationReporter.getLocalizedString(53),
                                bodyStyle);
                        addLink(page,
                                LocationReporter.getLocalizedString(1),
                                bodyStyle);
                        page.resetLayout(2);
                    }
                }

                // Cleared even when the download failed, so requestTerms can try again.
                termsPending = false;
                Logger.log((short) 6, "l", "t1");
            }

        }
    }


    public final synchronized int handleKey(KeyEvent event) {
        // Types 8 and 5 act as "back": a back press on the terms page answers false. Elsewhere it
        // returns to the home page unless the keep flag is set, and returns 2 when already there.
        if (event.type != 8 && event.type != 5) {
            // Action 6 at the top of the terms page answers true, but only once the terms text has
            // arrived.
            if (termsAccepted && event.action == 6 && isCurrentTop()) {
                if (!termsPending) {
                    pendingResult = new Boolean(true);
                    termsAccepted = false;
                    return 1;
                }
            } else {
                // These pages get the event themselves and report fixed codes to the caller.
                if (currentPage == secondaryPage) {
                    currentPage.getItemHeight(event);
                    return 6;
                }

                if (currentPage == infoPage) {
                    currentPage.getItemHeight(event);
                    return 7;
                }

                if (currentPage == legalPage) {
                    currentPage.getItemHeight(event);
                    return 8;
                }

                if (currentPage == dataPage) {
                    currentPage.getItemHeight(event);
                    return 10;
                }

                switch (currentPage.getItemHeight(event)) {
                    case -3:
                        // -3 means the focused link was activated. Every link is made by addLink,
                        // so the focused widget is a TextBlock2. Captions are checked in this
                        // order, and the first match wins.
                        String caption = ((TextBlock2) currentPage.getFocusable()).getCaption();
                        Widget selected = SelectionPage.getCurrentGadget(currentPage);
                        if (caption.equals(rootPageName)) {
                            return 1;
                        }

                        Logger.log((short) 6, "", caption);
                        if (termsAccepted && caption.equals(LocationReporter.getLocalizedString(1))) {
                            pendingResult = new Boolean(true);
                            termsAccepted = false;
                            return 1;
                        }

                        if (termsAccepted && caption.equals(LocationReporter.getLocalizedString(53))) {
                            pendingResult = new Boolean(false);
                            return 1;
                        }

                        if (caption.equals(rootLinkName) && currentPage != homePage) {
                            // The extra link at the end of the rootLinkName page carries the
                            // page's own name. Pressing it there returns 16, while on the home
                            // page it opens the page.
                            return 16;
                        }

                        if (caption.equals(getLocationText())) {
                            Store store = LocationReporter.getInstance().getStore();
                            byte[] value = null;
                            // Saves {1} to turn the feature off, or null to turn it back on.
                            if (isLocationEnabled()) {
                                value = new byte[]{1};
                            }

                            store.save("EnableMyLocation", value);
                            String state = null;
                            if (isLocationEnabled()) {
                                state = "i";
                            } else {
                                state = "o";
                            }

                            Logger.log((short) 50, state);
                            store.flush();
                            return 13;
                        }

                        if (caption.equals(privacyLinkName)) {
                            if (device != null) {
                                device.openUrl("http://m.maps-vendor.example/privacy");
                            }
                        } else if (caption.equals(termsPageName)) {
                            if (device != null) {
                                device.openUrl("http://m.maps-vendor.example/legalnotices");
                            }
                        } else {
                            if (dialogPage == selected) {
                                return 15;
                            }

                            // Keeps switchPage from adding the dialog link when the page is opened
                            // from a link.
                            suppressRedraw = true;
                            ScrollStack page = (ScrollStack) pagesByName.get(caption);
                            if (page == null) {
                                // A caption that is not a page name and not one of the special
                                // links above is treated as a broken page set.
                                throw new RuntimeException(new StringBuffer().append("Unknown page: ").append(caption).toString());
                            }

                            switchPage(page);
                            requestTerms();
                        }
                    // Also reached after the privacy and legal links, falling through to return 3.
                    default:
                }
            }
        } else {
            currentPage.selectChild(currentPage.getChild(0));
            if (termsAccepted) {
                pendingResult = new Boolean(false);
                return 1;
            }

            if (currentPage != homePage && !pendingKeepFlag) {
                switchPage(homePage);
            } else {
                return 2;
            }
        }

        return 3;
    }

    // Help data: a count, then entries of a kind character and a text.
    // Kinds in "HELZptS" start a new page; '?' and '!' make the next entry
    // depend on whether a feature is listed in enabledFeatures.
    private void parseHelpData() {
        // Does nothing unless active. On a read error, the pages parsed so far are kept and still
        // shown.
        if (active) {
            byte[] data = helpData;
            ScrollStack root = newHelpPage();
            pagesByName = new Hashtable();
            DataInput input = new DataInputStream(new ByteArrayInputStream(data));
            ScrollStack rootLinkPage = null;
            ScrollStack locationLinkPage = null;
            boolean skipSection = false;
            boolean skipEntry = false;
            // The GPS feature is added once when a location provider exists or the location
            // feature is off, so '?'/'!' entries can test it.
            if (needsGps() && enabledFeatures.indexOf("GPS") == -1) {
                enabledFeatures = new StringBuffer().append(enabledFeatures).append(",GPS,").toString();
            }

            try {
                ScrollStack page = root;
                boolean afterText = false;

                // The count is an unsigned short. `count-- != 0` runs exactly count times, and
                // none for 0.
                for (int count = input.readUnsignedShort(); count-- != 0; ) {
                    char kind = input.readChar();
                    String text = input.readUTF();
                    boolean isSection = "HELZptS".indexOf(kind) >= 0;
                    if (skipEntry) {
                        // When the skipped entry starts a section, every entry up to the next
                        // section is skipped too.
                        skipSection |= isSection;
                        skipEntry = false;
                    } else if (kind != '?' && kind != '!') {
                        if (!skipSection || isSection) {
                            skipSection = false;
                            if (isSection) {
                                if (page == root) {
                                    // The home link goes onto the root page once, before the first
                                    // section.
                                    addHeader(root);
                                }

                                page = CharStrings.createScrollStack(pageSet);
                                // A repeated section name replaces the earlier page in the lookup.
                                // The root still gets a second link to it.
                                pagesByName.put(text, page);
                                addLink(root, text, bodyStyle);
                                switch (kind) {
                                    case 'E':
                                        rootLinkPage = page;
                                        rootLinkName = text;
                                        break;
                                    case 'L':
                                        locationLinkPage = page;
                                        break;
                                    case 'S':
                                        locationPage = page;
                                        break;
                                    case 'Z':
                                        secondaryPage = page;
                                        break;
                                    case 'p':
                                        privacyLinkName = text;
                                        break;
                                    case 't':
                                        // Terms pages from help data are only used when the
                                        // separate terms flow is not running.
                                        if (!termsAccepted) {
                                            termsPage = page;
                                            break;
                                        }
                                        // with terms already accepted it is handled like any other page
                                    default:
                                        if (text.equals(LocationReporter.getLocalizedString(274))) {
                                            infoPage = page;
                                        } else if (text.equals(LocationReporter.getLocalizedString(418))) {
                                            legalPage = page;
                                        } else if (text.equals(LocationReporter.getLocalizedString(104))) {
                                            dataPage = page;
                                        }
                                }
                            }

                            // A blank line separates 'P' entries only when they follow body text,
                            // not a heading. 'I' entries are indented by five spaces.
                            if (kind == 'P' && afterText) {
                                SelectionPage.addLabel(page, " ", bodyStyle);
                            } else if (kind == 'I') {
                                text = new StringBuffer().append("     ").append(text).toString();
                            }

                            Renderer2 style;
                            if (!isSection) {
                                style = bodyStyle;
                            } else {
                                style = titleStyle;
                            }

                            SelectionPage.addLabel(page, text, style);
                            afterText = !isSection;
                        }
                    } else {
                        boolean listed = enabledFeatures.indexOf(new StringBuffer().append(',').append(text).append(',').toString()) >= 0;
                        // '?' keeps the next entry only when the feature is listed, and '!' only
                        // when it is not. For example, '?' with an unlisted feature gives true, so
                        // the next entry is skipped.
                        skipEntry = listed ^ (kind == '?');
                    }
                }

                addLink(root, termsPageName, bodyStyle);
                if (rootLinkPage != null) {
                    SelectionPage.addLabel(rootLinkPage, " ", bodyStyle);
                    addLink(rootLinkPage, rootLinkName, bodyStyle);
                }

                if (locationLinkPage != null && needsGps()) {
                    SelectionPage.addLabel(locationLinkPage, " ", bodyStyle);
                    addLink(locationLinkPage, getLocationText(), bodyStyle);
                }
            } catch (IOException e) {
                Logger.log("UI-Help1", e);
            }

            homePage = root;
            // A page requested before the data arrived is shown now. With terms pending, the terms
            // page stays in front.
            if (pendingPage != null) {
                showPage(pendingPage, pendingKeepFlag);
                pendingPage = null;
            } else if (!termsAccepted) {
                switchPage(root);
            }

        }
    }

    static {
        // handleKey treats a press on a link with the caption rootPageName as "leave the screen"
        // (returns 1).
        rootPageName = LocationReporter.getLocalizedString(0);
        termsPageName = LocationReporter.getLocalizedString(292);
    }
}
