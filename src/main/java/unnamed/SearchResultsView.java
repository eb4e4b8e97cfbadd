package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Shows one page of search results and pages through further pages kept in pageStack by page
 * index.
 */
public class SearchResultsView extends PlaceResultsBuilder {
    private static final int[][] FRAME_FILL = {{16777213, 16711669, 16580584}, {16711669, 15987904, 14274940},
                                               {16580584, 14143355, 15197102}};
    private static final int[] FRAME_EDGE = {16515038, 13747822, 16448223};
    private static final int[][] FRAME_SHADE = {{16383962, 16383706}, {13616237, 10588748}, {16317147, 16052932}};
    private static final int[][] FRAME_BORDER = {{16449251, 11510878, 13813650}, {16645875, 14803628, 11379549},
                                                 {16777213, 16382700, 15659986}};
    private static final int[] FRAME_LINE = {16052938, 10457163, 15594695};

    private static final String identifier = Strings.getLocalizedString(420);
    /**
     * Slot n holds page n; slots can be null when a page was dropped or never loaded.
     */
    private final Vector pageStack = new Vector();
    /**
     * -1 means no page yet.
     */
    private int pageIndex = -1;
    /**
     * -1 means no mode is remembered, so setModel chooses list or map from the content.
     */
    private byte pageMode = -1;
    /**
     * Set while a page-change press waits for its confirming second press.
     */
    private boolean awaitingConfirm = false;
    private Config currentPage;
    private String pageTitle = null;
    private String pageSummary = null;

    public final boolean clearCurrentPage() {
        currentPage = null;
        return true;
    }

    private boolean isOnDetailPage() {
        // A detail page needs mode 3 and a remembered currentPage.
        return (model.getMode() != 3 || currentPage == null) ? false : true;
    }

    public boolean handleKey(KeyEvent event) {
        statusBar.setStatus("");
        int handled = 0;
        if (event.getKeyChar() == '#') {
            if (model.getMode() == 3) {
                logEvent("m", "#");
                // Panels are matched by their text, so the selected panel's text is compared with
                // each item's description.
                String summary = getSelectedText();
                for (int i = 0; i < model.size(); i++) {
                    if (summary.equals(describeItem(i))) {
                        setPosition(i);
                        showItem(false);
                        break;
                    }
                }
                showMap();
                refreshView();
                return true;
            } else if (model.getMode() != 2) {
                logEvent("l", "#");
                showList();
                removeItemPanel(model.getSelectedIndex());
                return true;
            } else {
                logEvent("l", "#");
                showMap();
                return true;
            }
        }

        // Same key as the trigger given to the modify-search entry in reset.
        if (hasRoute() && event.getKeyChar() == '9') {
            listener.notifyState(model.getMode());
        }

        Codec codec = (Codec) currentItem();
        if (model != null && codec != null) {
            if ((event.code == 8) && (model.getMode() == 2)) {
                showMap();
                refreshView();
                handled = 1;
            } else {
                // placeholders and these item types accept the select key
                boolean routeCommand;
                if (!codec.isPlaceholder()) {
                    switch (codec.type) {
                    case 1:
                    case 2:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                        routeCommand = true;
                        break;
                    default:
                        routeCommand = false;
                        break;
                    }
                } else {
                    routeCommand = true;
                }
                // The select key on a placeholder or one of these types in mode 1 enters the
                // detail view.
                if (routeCommand && (event.code == 7) && (model.getMode() == 1)) {
                    handled = 1;
                    enterDetail();
                    Log.event((short) 5, "0", String.valueOf(model.getSelectedIndex()));
                    refreshView();
                }
            }
        }

        // Opens a link only when nothing earlier took the key.
        if (handled == 0 && (event.code == 12) && isOpenLinkable()) {
            openLink();
            handled = 1;
        }

        if (handled != 0) {
            return true;
        } else {
            boolean consumed = false;
            byte mode = model.getMode();
            char key = event.getKeyChar();
            // In mode 3 the prev/next keys page directly, and every key counts as consumed.
            if (mode == 3) {
                if (key == prevKey && hasPreviousPage()) {
                    goPrevious();
                } else if (key == this.nextKey && hasMorePages()) {
                    goNext();
                }
                consumed = true;
            } else {
                boolean atFirst = noPrecedingItems();
                boolean atLast = noFollowingItems();
                if (!awaitingConfirm) {
                    // The first prev/next press at the edge of a page, when another page exists,
                    // only switches to mode 0 and arms a confirmation; the matching second press
                    // does the paging. Mode 0 never arms it.
                    if ((key == prevKey && atFirst && hasPreviousPage() && mode != 0)
                        || (key == this.nextKey && atLast && hasMorePages() && mode != 0)) {
                        awaitingConfirm = true;
                        model.setMode((byte) 0);
                    } else if ((key == prevKey && (!atFirst || hasPreviousPage()))
                               || (key == this.nextKey && (!atLast || hasMorePages()))) {
                        consumed = true;
                    }
                } else {
                    // Any key disarms the confirmation. An off-page press moves within the page
                    // and returns to the map; any other key just returns to the map.
                    awaitingConfirm = false;
                    if (key == prevKey && atFirst) {
                        goPrevious();
                    } else if (key == this.nextKey && atLast) {
                        goNext();
                    } else if (key == prevKey || key == this.nextKey) {
                        consumed = true;
                        showMap();
                    } else {
                        showMap();
                    }
                }

                if (consumed) {
                    int pos = model.getSelectedIndex();
                    // In mode 0 with a selection the index stays put; otherwise step in the key's
                    // direction past items without a location. The loop stops at 0 or size, so the
                    // ends can be landed on even without a location.
                    if (mode != 0 || pos == -1) {
                        // skip items without a location
                        do {
                            pos += key == prevKey ? -1 : 1;
                        } while (model.itemAt(pos).getLocation() == null
                                 && pos > 0 && pos < model.size());
                    }
                    // Clamp to [0, size - 1]; an empty model leaves pos at -1, so the key is
                    // reported as not consumed.
                    if (pos < 0) {
                        pos = 0;
                    }
                    pos = Math.min(pos, model.size() - 1);
                    if (pos >= 0 && pos < model.size()) {
                        setPosition(pos);
                        showItem(true);
                    } else {
                        consumed = false;
                    }
                }
            }
            return consumed;
        }
    }

    public final String getStatusText() {
        if (!Strings.isTouchUi()) {
            // Hints appear only with more than one item and no selected route; null means no
            // status.
            if (this.model.size() != 1 && !hasRouteSelected()) {
                if (awaitingConfirm) {
                    int page = ((Config) this.model).getPageNumber();
                    String message;
                    if (!noPrecedingItems()) {
                        message = page == 1
                                  ? Strings.getLocalizedString(321)
                                  : Strings.getLocalizedString(320);
                    } else {
                        message = Strings.getLocalizedString(373);
                    }
                    return TextUtil.format(message, Integer.toString(page));
                } else {
                    StringBuffer text = new StringBuffer();
                    if (noPrecedingItems() && !hasPreviousPage()) {
                        text.append(Strings.getLocalizedString(401));
                    } else if (noFollowingItems() && !hasMorePages()) {
                        text.append(Strings.getLocalizedString(404));
                    } else {
                        text.append(Strings.getLocalizedString(414));
                        text.append("   ");
                        text.append(Strings.getLocalizedString(412));
                    }
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(Strings.getLocalizedString(15));
                    if (text.length() > 0) {
                        return text.toString();
                    }
                }
            }
        } else if (awaitingConfirm) {
            // Unlike the non-touch text, the first-page message here carries the page size, not
            // the page number.
            Config config = (Config) this.model;
            String preview;
            if (!noPrecedingItems()) {
                int page = config.getPageNumber();
                preview = TextUtil.format((page != 1
                                           ? Strings.getLocalizedString(320)
                                           : Strings.getLocalizedString(321)),
                                          Integer.toString(page));
            } else {
                preview = TextUtil.format(Strings.getLocalizedString(373),
                                          Integer.toString(config.getPageSize()));
            }
            // Swaps the digits '4' and '6' for the private-use code points U+ED0F and U+ED0C; how
            // they draw depends on the font.
            return preview.replace('4', (char) 0xEd0f).replace('6', (char) 0xEd0c);
        }
        return null;
    }

    public final void reset() {
        contentPane = netState.select(false, true, Strings.isAltUi());
        itemList = (ScrollStack) contentPane.getContent();

        Config cfg = (Config) this.model;
        Renderer2 titleStyle = StyleFactory.getTitleStyle();
        Widget header = new TextBlock(4, 0,
                SelectionPage.getPanelHeight(itemList),
                titleStyle,
                pageLabel(cfg), true);
        header.pressed = true;
        itemList.appendChild(header);

        String summaryLabel = null;
        switch (cfg.kind) {
        case 0:
            summaryLabel = Strings.getLocalizedString(378);
            break;
        case 1:
            summaryLabel = Strings.getLocalizedString(376);
            break;
        case 4:
            summaryLabel = Strings.getLocalizedString(377);
            break;
        case 8:
            summaryLabel = Strings.getLocalizedString(375);
            break;
        }
        if (summaryLabel != null) {
            addLabel(StyleFactory.getBoldGrayStyle(true), summaryLabel, itemList);
        }

        String phone = cfg.summaryText;
        if (!TextUtil.isEmpty(phone)) {
            addLabel(alertMark, TextUtil.format(PlaceResultsBuilder.phoneLinkFormat, phone), itemList);
        }

        String webUrl = cfg.getLink();
        if (!TextUtil.isEmpty(webUrl)) {
            addLabel(alertMark, Codec.makeLink(webUrl), itemList);
        }

        // Shown only when the total exceeds this page, e.g. start 10, 10 items, total 45 gives
        // "11", "20", "45".
        if (cfg.hasTotal && cfg.totalCount > cfg.size()) {
            String counter = TextUtil.format(
                    super.pageFormat,
                    new String[]{Integer.toString(cfg.startIndex + 1),
                                 Integer.toString(cfg.startIndex + this.model.size()),
                                 Integer.toString(cfg.totalCount)});
            addCaption(counter, itemList);
        }

        if (hasLeadingItem()) {
            Widget prev = addItem(rootKey, itemList, 4);
            prev.setColors(-5636096, -5636096);
        }

        TextBlock2 selected = null;
        // The renderers added per item must stay in step, line for line, with the text
        // describeItem builds, so change the two together.
        for (int i = 0; i < this.model.size(); i++) {
            Codec item = (Codec) this.model.itemAt(i);
            // Compact items without a name get no panel.
            if (item.isCompact() && TextUtil.isEmpty(item.getName())) {
                continue;
            }

            String line = describeItem(i);
            Codec coordinate = (Codec) this.model.itemAt(i);
            Vector rows = new Vector(5);

            if (coordinate.isPlace()) {
                rows.addElement(missingMark);
            }
            rows.addElement(plainMark);

            if (!coordinate.isCompact()) {
                if (!coordinate.isPlace()) {
                    if (!TextUtil.isEmpty(coordinate.getAddress())) {
                        rows.addElement(missingMark);
                    }
                    if (!TextUtil.isEmpty(coordinate.getDetail())) {
                        rows.addElement(missingMark);
                    }
                } else {
                    if (!TextUtil.isEmpty(coordinate.getNote1())) {
                        rows.addElement(missingMark);
                    }
                    if (!TextUtil.isEmpty(coordinate.getNote2())) {
                        rows.addElement(missingMark);
                    }
                }
            } else {
                String note = coordinate.getSubtitle();
                if (!TextUtil.isEmpty(note) && !coordinate.getName().equals(note)) {
                    rows.addElement(missingMark);
                }
                rows.addElement(alertMark);
            }

            if (coordinate.hasAlert()) {
                rows.addElement(alertMark);
            }
            if (coordinate.hasExtra()) {
                rows.addElement(missingMark);
            }

            Renderer2[] body = new Renderer2[rows.size()];
            rows.copyInto(body);

            // framed place panels are never preselected
            TextBlock2 panel = null;
            // Place items get a framed panel with flags 1 and no selection.
            if (item.isPlace()) {
                TextBlock2 framed = this.createItemPanel(line, itemList, 1, body, item.image);
                framed.highlightLine = true;
                framed.setFrameData(FRAME_FILL, FRAME_EDGE, FRAME_SHADE, FRAME_BORDER, FRAME_LINE);
            } else {
                panel = this.createItemPanel(line, itemList, 0, body, null);
            }
            // Picks the panel at the selected index if there is one, otherwise the first non-place
            // panel; framed place panels never count.
            if (this.model.getSelectedIndex() == i && panel != null
                || selected == null && panel != null) {
                selected = panel;
            }
        }

        if (hasMorePages() || hasPreviousPage() || hasRoute()) {
            this.updateMenuItems();
        }

        // Footer for the next page; page 1 uses primaryKey. The text is kept for bottomY.
        if (hasMorePages()) {
            int page = ((Config) this.model).getPageNumber();
            String foot = TextUtil.format((page != 1
                                           ? super.secondaryKey
                                           : super.primaryKey),
                                          Integer.toString(page));
            pageTitle = foot;
            addItem(pageTitle, itemList, 4);
        }

        // The text is kept for clearRouteState.
        if (hasPreviousPage()) {
            Config cfg1 = (Config) this.model;
            String text = TextUtil.format(super.tertiaryKey,
                                          Integer.toString(cfg1.getPageSize()));
            pageSummary = text;
            addItem(pageSummary, itemList, 4);
        }

        if (hasRoute()) {
            Widget refresh = addItem(modifySearchKey, itemList, 4);
            refresh.setTrigger('9', true);
        }

        // Selection is set only when at least one item has a name.
        if (selected != null && hasNamedItems(this.model)) {
            itemList.selectChild(selected);
        }
        itemList.syncScrollOffsets();
    }

    private String pageLabel(Config config) {
        if (!TextUtil.isEmpty(config.label)) {
            return config.label;
        } else if (!config.url.startsWith("http:")) {
            if (!hasPreviousPage() && !hasMorePages()) {
                return TextUtil.format(Strings.getLocalizedString(400), config.url);
            }
            // Numbers skip place items, e.g. page size 10 at index 2 starts at 21; 7 non-place
            // items end at 27.
            int first = 1;
            if (pageIndex > 0) {
                first = 1 + config.getPageSize() * pageIndex;
            }
            int last = first - 1;
            for (int i = 0; i < this.model.size(); i++) {
                if (!((Codec) this.model.itemAt(i)).isPlace()) {
                    last++;
                }
            }
            return TextUtil.format(Strings.getLocalizedString(406),
                                   new String[]{String.valueOf(first), String.valueOf(last), config.url});
        } else {
            return PlaceResultsBuilder.placeholderKey;
        }
    }

    public final void showPage(Config page, boolean preserveState) {
        showPage(page);

        if (page.debugEnabled) {
            statusBar.setStatus(TextUtil.format(
                    Strings.getLocalizedString(523),
                    new String[]{page.url,
                                 "" + page.size(), page.subtitle}));
        }

        // Restores the map location, then selects either the first item (single item or no names)
        // or the item matching the query.
        if (preserveState) {
            settings.setLocation(page.routeId, page.resultCount);
            if (page.size() == 1 || !hasNamedItems(page)) {
                setPosition(0);
                showItem(true);
            } else {
                listener.notifyClear();
                settings.setQuery(page.getQuery());
                int pos = indexOfQuery(page.getQuery());
                // With no query match the first item is used only when its provider reports size
                // 3.
                if (pos == -1 && page.size() > 0) {
                    Provider provider = ((Codec) page.itemAt(0)).provider;
                    if (provider != null && provider.getSize() == 3) {
                        pos = 0;
                    }
                }
                // A place item is stepped over so the selection lands on the entry after it.
                if (((Codec) page.itemAt(pos)).isPlace()) {
                    pos++;
                }
                setPosition(pos);
            }
        }
    }

    /**
     * This text is also the key used to find an item's panel in handleKey, openLink and
     * removeItemPanel, so items with identical text resolve to the first of them.
     */
    private String describeItem(int i) {
        Codec item = (Codec) this.model.itemAt(i);
        StringBuffer result = new StringBuffer();
        if (item.isPlace()) {
            String phoneSnippet = Strings.getLocalizedString(476) + "\n";
            result.append(phoneSnippet);
        }
        result.append(item.getName());

        if (item.isCompact()) {
            String contact = item.getSubtitle();
            if (!TextUtil.isEmpty(contact) && !item.getName().equals(contact)) {
                LineAppender.append(result, "\n", contact);
            }
            LineAppender.append(result, "\n", PlaceResultsBuilder.sourceKey);
        } else if (item.isPlace()) {
            LineAppender.append(result, "\n", item.getNote1());
            LineAppender.append(result, "\n", item.getNote2());
        } else {
            LineAppender.append(result, "\n", item.getAddress());
            LineAppender.append(result, "\n", item.getDetail());
        }

        if (item.hasAlert()) {
            LineAppender.append(result, "\n", PlaceResultsBuilder.tagKey);
        }
        if (item.hasExtra()) {
            LineAppender.append(result, "\n", item.getExtra());
        }
        return result.toString();
    }

    public void saveState() {
        Store store = Strings.getInstance().getStore();
        Config cfg = this.model instanceof Config ? (Config) this.model : null;
        // Only kind 2 pages are persisted; the page and its search info go to separate records.
        if (cfg != null && cfg.kind == 2) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                cfg.write(new DataOutputStream(buffer));
                store.appendRecord(buffer.toByteArray(), "PROTO_SAVED_SEARCH_DB");
                buffer = new ByteArrayOutputStream();
                StoreCodec.writeInfo(cfg.searchInfo, new DataOutputStream(buffer));
                store.save("SAVED_SEARCH_INFO", buffer.toByteArray());
            } catch (IOException e) {
            } catch (OutOfMemoryError e) {
                Log.error("UI-SL save", e);
            }
        } else {
            store.exists("PROTO_SAVED_SEARCH_DB");
            store.exists("SAVED_SEARCH_INFO");
        }
    }

    public final void restoreState() {
        Store s = Strings.getInstance().getStore();
        // A saveable step clears the older saved-search record first.
        if (Step.getCurrent().isSaveable()) {
            s.save("SAVED_SEARCH_1", null);
            s.exists("SAVED_SEARCH_1_DB");
        }
        // Both records must exist; the page is loaded later through the event queue and dropped if
        // invalid.
        DataInput is = RecordRegistry.open(s, "PROTO_SAVED_SEARCH_DB");
        if (is != null) {
            byte[] si = s.read("SAVED_SEARCH_INFO");
            if (si != null) {
                try {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(si));
                    Config cfg = Config.read(is);
                    cfg.searchInfo = StoreCodec.readInfo(dis);
                    cfg.setLoaded(true);
                    if (cfg.isValid()) {
                        listener.eventQueue.post(new PageLoadTask(this, cfg));
                    }
                } catch (IOException e) {
                    Log.warn("UI-SL load", e);
                }
            }
        }
    }

    public final void setModel(Describable newModel) {
        header.setSpecs((SizeSpec[]) null);
        // saveState runs only when the model actually changes, and it saves the new model because
        // the field is assigned first.
        boolean firstTime = this.model != newModel;
        this.model = newModel;
        if (firstTime) {
            saveState();
        }
        if (newModel != null) {
            listener.register(this);
            // With no remembered mode, several named items open as a list and anything else opens
            // on the map.
            if (this.pageMode == -1) {
                if (newModel.size() != 1 && hasNamedItems(newModel)) {
                    showList();
                } else {
                    showMap();
                }
            } else {
                showPageMode(this.pageMode);
            }
            refreshView();
            updateCursorState();
            header.setTitle(((Config) newModel).getTitle());
        }
    }

    public final void paint(PaintContext paintContext) {
        if (Strings.isTouchUi()) {
            prevButton.enabled = (hasPreviousPage() || !noPrecedingItems()) || this.model.getMode() == 0;
            nextButton.enabled = hasMorePages() || !noFollowingItems();
            nextButton.paint(paintContext, 0, 0);
            prevButton.paint(paintContext, 0, 0);
            if (Strings.isAltUi()) {
                centerButton.enabled = true;
                centerButton.paint(paintContext, 0, 0);
            }
        }
    }

    public final void updateCursor() {
        if (this.model.getMode() == 3 && this.model.getSelectedIndex() != -1) {
            int index = this.model.getSelectedIndex();

            // The leading entry occupies the first selectable slot, so model indices are offset by
            // one.
            index += hasLeadingItem() ? 1 : 0;
            itemList.selectChild(SelectionPage.getNthSelectable(itemList, index));
        }
    }

    public final void reloadRoute() {
        logEvent("b", "");
        if (this.model.getMode() == 2 && itemOpened) {
            showList();
            removeItemPanel(model.getSelectedIndex());
        } else if (isOnDetailPage()) {
            resetRoute();
            addPage(currentPage);
            showPage(currentPage);
            clearCurrentPage();
            listener.notifyState((byte) 3);
        } else {
            goBack();
        }
    }

    /**
     * Opens the item whose description matches the selection, otherwise falls back to the
     * superclass link.
     */
    public final void openLink() {
        String currentSelectedItem = getSelectedText();
        for (int i = 0; i < this.model.size(); i++) {
            if (currentSelectedItem.equals(describeItem(i))) {
                logEvent("m", String.valueOf(i));
                setPosition(i);
                showItem(false);
                enterDetail();
                itemOpened = true;
                return;
            }
        }
        super.openLink();
    }

    /**
     * Selects and scrolls to the panel showing the item at index; nothing is removed. An index of
     * -1 does nothing.
     */
    private void removeItemPanel(int index) {
        if (index != -1) {
            String expecedDescription = describeItem(index);
            for (int i = 0; i < itemList.childCount(); i++) {
                Widget child = itemList.getChild(i);
                if ((child instanceof SizeSpecItem) &&
                    ((SizeSpecItem) child).getText().equals(expecedDescription)) {
                    itemList.selectChild(child);
                    itemList.syncScrollOffsets();
                    break;
                }
            }
        }
    }

    private TextBlock2 createItemPanel(String content, ScrollStack container, int flags,
                                       Renderer2[] rows, ImageBuffer image) {
        GlyphRenderer renderer = super.netState.glyphRenderer;
        TextBlock2 result = null;
        // Non-touch screens use a fixed layout; either way the panel is appended to the container.
        if (!Strings.isTouchUi()) {
            result = new FixedLayout(0, 0, SelectionPage.getPanelHeight(container),
                                     4, 0,
                                     missingMark,
                                     content, renderer,
                                     flags, rows, image);
        } else {
            result = new TextBlock2(0, 0, SelectionPage.getPanelHeight(container),
                                    4, 0,
                                    missingMark,
                                    content, false, renderer,
                                    flags, rows, image);
        }
        result.pressed = true;
        container.appendChild(result);
        return result;
    }

    /**
     * detail false clears the map and moves the saved location; true asks the listener to show it.
     * Items without a location are ignored.
     */
    private void showItem(boolean detail) {
        Codec item = (Codec) currentItem();
        if (item != null) {
            LatLng loc = item.getLocation();
            if (loc != null) {
                if (!detail) {
                    listener.notifyClear();
                    settings.setLocation(loc);
                } else {
                    listener.showLocation(loc, false);
                }
            }
        }
    }

    public final void goBack() {
        // A query found on this page selects that item on the map; otherwise return to mode 0.
        int index = indexOfQuery(settings.getQuery());
        if (index != -1) {
            showMap();
            model.setIndex(index);
        } else {
            model.setMode((byte) 0);
        }
        this.refreshView();
    }

    public final void refreshView() {
        super.refreshView();
        if (currentItem() != null) {
            byte mode = model.getMode();
            if (mode != 0) {
                int flag = mode == 1 ? 33 : 34;
                pageHasFlag((short) flag);
            }
        }
    }

    private void updatePageMode() {
        byte mode = pageAt(pageIndex).defaultMode;
        // A page default of 0 becomes 1, so a remembered mode is never 0.
        if (mode == 0) {
            mode = 1;
        }
        pageMode = mode;
    }

    public final void onUpdate() {
        super.onUpdate();
        if (pageStack.size() == 0) {
            return;
        }
        // Only the current page survives; addPage puts it back at its own index, leaving lower
        // slots null, which goPrevious handles by requesting the page again.
        Config page = (Config) pageAt(pageIndex);
        pageStack.removeAllElements();
        clearCurrentPage();
        addPage(page);
    }

    /**
     * Needs a current page; pageAt(-1) throws. With a known total, compare the page end, e.g.
     * start 20, 10 items, total 30 gives false; without one, a full page is taken to mean more may
     * follow.
     */
    private boolean hasMorePages() {
        Config page = pageAt(pageIndex);
        return page.hasTotal && page.totalCount != -1
               ? (page.startIndex + page.size() < page.totalCount)
               : (page.size() >= page.getPageSize());
    }

    public final boolean goPrevious() {
        if (hasPreviousPage()) {
            updatePageMode();
            clearCurrentPage();

            Config navPage = (Config) this.pageAt(pageIndex);
            Config nextPage = (Config) this.pageAt(--this.pageIndex);

            if (nextPage != null) {
                showPage(nextPage, true);
                if (this.pageMode != 3) {
                    // Coming back lands on the last item unless the remembered mode is 3.
                    setPosition(nextPage.size() - 1);
                    showItem(true);
                }
            } else {
                // The slot was empty, so request the page by offset instead; e.g. page size 10,
                // moving from index 3 to 2 asks from offset 20.
                nextPage = navPage.subPage(navPage.getPageSize() * pageIndex);
                listener.showPage(nextPage, true);
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean goNext() {
        if (hasMorePages()) {
            updatePageMode();
            clearCurrentPage();

            // At the top of the stack the next page is requested; pageIndex is not changed here
            // but is set by addPage from the arriving page.
            if (pageIndex >= pageStack.size() - 1) {
                Config cur1 = (Config) pageAt(pageIndex);
                // Offset of the following page, e.g. page size 10 at index 1 gives 20.
                Config next1 = cur1.subPage(cur1.getPageSize() * (pageIndex + 1));
                (this.listener).showPage(next1, true);
            } else {
                Config ps1 = (Config) this.pageAt(++this.pageIndex);
                showPage(ps1, true);
            }
            return true;
        } else {
            return false;
        }
    }

    public final int rowOffset(Point point) {
        switch (point.getSignal()) {
        case 0:
            return 0;
        case 12:
            return -netState.heightOf(point.getSignal());
        case 15:
            return 1 - this.pixelY(point) / 2;
        default:
            return 1 - this.pixelY(point);
        }
    }

    public final int columnOffset(Point point) {
        switch (point.getSignal()) {
        case 0:
            return 0;
        case 12:
            return -netState.halfWidthOf(point.getSignal()) / 2;
        default:
            return this.pixelX(point) / 4;
        }
    }

    /**
     * True when no later item has a location; with no selection the whole list is scanned.
     */
    private boolean noFollowingItems() {
        for (int i = model.getSelectedIndex() + 1; i < model.size(); i++) {
            if (model.itemAt(i).getLocation() != null) {
                return false;
            }
        }
        return true;
    }

    private boolean noPrecedingItems() {
        for (int i = model.getSelectedIndex() - 1; i >= 0; i--) {
            if (model.itemAt(i).getLocation() != null) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasNamedItems(Describable model) {
        for (int i = 0; i < model.size(); i++) {
            if (!TextUtil.isEmpty(((Codec) model.itemAt(i)).getName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean pageHasFlag(short flag) {
        return this.model != null ? ((Config) this.model).hasFlag(flag) : false;
    }

    /**
     * Page 0 has nothing before it; -1 means no page at all.
     */
    private boolean hasPreviousPage() {
        return pageIndex > 0;
    }

    public Token getRightSoftKey() {
        if (this.model.getMode() != 2 && !isOnDetailPage()) {
            return super.getRightSoftKey();
        } else {
            return SettingsRegistry.volumeSetting;
        }
    }

    public Token getLeftSoftKey() {
        return Strings.isTouchUi() && !Strings.isAltUi()
               ? (!this.hasRouteSelected() ? SettingsRegistry.touchSetting
                                           : SettingsRegistry.tapSetting)
               : super.getLeftSoftKey();
    }

    public final ScrollPane getOptionsTab() {
        String menuTitle;

        if (Strings.isTouchUi()) {
            menuTitle = Strings.getLocalizedString(541);
        } else {
            menuTitle = Strings.getLocalizedString(123);
        }

        if (Strings.isQwerty()) {
            menuTitle = Strings.getLocalizedString(124);
        }
        return buildMenu(menuTitle);
    }

    public final boolean handleKey(RenderInfo info) {
        if (super.handleKey(info)) {
            return true;
        } else {
            // Input no one handled cancels a pending page confirmation.
            this.awaitingConfirm = false;
            return false;
        }
    }

    public final void addSingleResult(String name, String address, String phone, String email,
                                      LatLng location, int locX, int locY) {
        // A zero coordinate falls back to the settings size.
        if (locX == 0) {
            locX = settings.getWidth();
        }
        if (locY == 0) {
            locY = settings.getHeight();
        }
        Codec rt = new Codec(location, name, address, phone, email, (byte) 1);
        Config config = new Config(new Codec[]{rt},
                                   this.settings.resolver.resolve(rt.getLocation()),
                                   locX, locY);
        this.showPage(config, true);
    }

    public final void resetRoute() {
        // Clears all paging state back to "no page, no mode".
        super.resetRoute();
        pageStack.removeAllElements();
        pageIndex = -1;
        pageMode = -1;
        awaitingConfirm = false;
    }

    public SearchResultsView(EventBus eventBus, Context context, Strings ui, Callback appLayout) {
        super(eventBus, context, ui, appLayout);
        RecordRegistry.register(this);
    }

    public final void addPage(Config page) {
        int pageNo = page.getPageIndex();
        // Vector.setSize truncates, so adding page n drops any cached pages after it, and
        // pageIndex follows the new page.
        pageStack.setSize(pageNo + 1);
        this.pageStack.setElementAt(page, pageNo);
        pageIndex = pageNo;
    }

    public final void syncCurrentPage() {
        // Remembered so reloadRoute can return to this page from the detail view.
        currentPage = pageAt(pageIndex);
    }

    public final String clearRouteState() {
        // The previous-page label from the last reset, null until then.
        return pageSummary;
    }

    public final String bottomY() {
        // The next-page label from the last reset, null until then.
        return pageTitle;
    }

    public final String getFavoriteKey() {
        return identifier;
    }

    private Config pageAt(int i) {
        return (Config) this.pageStack.elementAt(i);
    }

    private static void logEvent(String prefix, String suffix) {
        Log.event((short) 5, "v", Log.join(new String[]{
                          "v=" + prefix,
                          "s=" + suffix
                      }));
    }
}
