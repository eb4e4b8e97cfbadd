/*
 * Shows one page of search results at a time as a scrolling list of item panels and lets the keys
 * move between items that have a location and across pages. Pages are kept in pageStack, each at
 * its own page index, with pageIndex marking the one on screen. notifyResume builds the panels
 * from the cursor's items, and describeItem produces the text that later lets acceptKey, openLink
 * and removeItemPanel match the selected panel back to an item. Moving past the first or last
 * located item first sets awaitingConfirm and shows a prompt, and only the next matching key
 * changes the page through goPrevious or goNext. saveState and restoreState keep the current page
 * and its search info in two store records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SearchResultsView extends PlaceResultsBuilder {
    /**
     * Colour tables passed together to setFrameData for the framed panels that notifyResume
     * creates for place items.
     */
    private static final int[][] FRAME_FILL = {{16777213, 16711669, 16580584}, {16711669, 15987904, 14274940},
                                               {16580584, 14143355, 15197102}};
    private static final int[] FRAME_EDGE = {16515038, 13747822, 16448223};
    private static final int[][] FRAME_SHADE = {{16383962, 16383706}, {13616237, 10588748}, {16317147, 16052932}};
    private static final int[][] FRAME_BORDER = {{16449251, 11510878, 13813650}, {16645875, 14803628, 11379549},
                                                 {16777213, 16382700, 15659986}};
    private static final int[] FRAME_LINE = {16052938, 10457163, 15594695};

    /**
     * Loaded once when the class is initialised and returned unchanged by getFavoriteKey.
     */
    private static final String identifier = LocationReporter.getLocalizedString(420);
    /**
     * Each page is stored at the index given by its own getPageIndex, so slots before it can be
     * null after onUpdate keeps only the current page.
     */
    private final Vector pageStack = new Vector();
    /**
     * Stays -1 until addPage runs, so hasPreviousPage is false until at least two pages have been
     * stored in order.
     */
    private int pageIndex = -1;
    /**
     * -1 means no mode is remembered, so onCursorChanged chooses list or map from the content.
     */
    private byte pageMode = -1;
    /**
     * True while a page-change prompt is showing, and the next key press either confirms or
     * cancels it; handleKey and resetRoute also clear it.
     */
    private boolean awaitingConfirm = false;
    /**
     * Set only by syncCurrentPage and cleared whenever the page changes, so isOnDetailPage and
     * reloadRoute can tell whether a stored page is there to return to.
     */
    private CharStrings currentPage;
    private String pageTitle = null;
    private String pageSummary = null;
    /**
     * Set when the details were opened from the list, so back returns to the list.
     */
    private boolean itemOpened;

    /**
     * Always returns true, so it can be used where a boolean result is expected.
     */
    public final boolean clearCurrentPage() {
        currentPage = null;
        return true;
    }

    private boolean isOnDetailPage() {
        // True only when the cursor's mode byte is 3 and a page was saved with syncCurrentPage.
        return (cursor.readByte() != 3 || currentPage == null) ? false : true;
    }

    public boolean acceptKey(KeyEvent event) {
        // Clears any message left by the previous key before this key is handled.
        eventBus.showMessage("");
        int handled = 0;
        if (event.getKeyChar() == '#') {
            // In mode 3 the '#' key finds the item whose full description equals the current
            // title, centres the map on it, and switches navigation back on; in mode 2 it only
            // starts navigation, and in any other mode it resumes navigation and reselects the
            // panel at the current offset.
            if (cursor.readByte() == 3) {
                logEvent("m", "#");
                String summary = currentTitle();
                for (int i = 0; i < cursor.size(); i++) {
                    if (summary.equals(describeItem(i))) {
                        setPosition(i);
                        showItem(false);
                        break;
                    }
                }
                startNavigation();
                refreshView();
                return true;
            } else if (cursor.readByte() != 2) {
                logEvent("l", "#");
                resumeNavigation();
                removeItemPanel(cursor.getOffset());
                return true;
            } else {
                logEvent("l", "#");
                startNavigation();
                return true;
            }
        }

        // Same key as the trigger given to the modify-search entry in notifyResume.
        if (hasRoute() && event.getKeyChar() == '9') {
            // This branch does not return, so the same key still goes through the item and paging
            // checks below.
            eventBus.notifyState(cursor.readByte());
        }

        Codec codec = (Codec) currentItem();
        if (cursor != null && codec != null) {
            // Key code 8 in mode 2 starts navigation, and key code 7 in mode 1 stops it, but only
            // for placeholders or the item types listed below.
            if ((event.code == 8) && (cursor.readByte() == 2)) {
                startNavigation();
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
                if (routeCommand && (event.code == 7) && (cursor.readByte() == 1)) {
                    handled = 1;
                    stopNavigation();
                    Logger.log((short) 5, "0", String.valueOf(cursor.getOffset()));
                    refreshView();
                }
            }
        }

        // Key code 12 inside a dialog opens the selected item, and only when no branch above has
        // handled the key.
        if (handled == 0 && (event.code == 12) && isInDialog()) {
            openLink();
            handled = 1;
        }

        if (handled != 0) {
            return true;
        } else {
            boolean consumed = false;
            byte mode = cursor.readByte();
            char key = event.getKeyChar();
            // In mode 3 the previous and next keys change the page at once, and the key counts as
            // consumed even when no page change is possible.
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
                    // At the first or last located item with a page beyond it, and outside mode 0,
                    // the key only raises the prompt: awaitingConfirm is set, the mode byte
                    // becomes 0, and the key is not consumed.
                    if ((key == prevKey && atFirst && hasPreviousPage() && mode != 0)
                        || (key == this.nextKey && atLast && hasMorePages() && mode != 0)) {
                        awaitingConfirm = true;
                        cursor.writeByte((byte) 0);
                    } else if ((key == prevKey && (!atFirst || hasPreviousPage()))
                               || (key == this.nextKey && (!atLast || hasMorePages()))) {
                        consumed = true;
                    }
                } else {
                    // The key after a prompt always clears it: the same direction at the same
                    // boundary changes the page, any other previous or next key moves within the
                    // page, and any other key just restarts navigation.
                    awaitingConfirm = false;
                    if (key == prevKey && atFirst) {
                        goPrevious();
                    } else if (key == this.nextKey && atLast) {
                        goNext();
                    } else if (key == prevKey || key == this.nextKey) {
                        consumed = true;
                        startNavigation();
                    } else {
                        startNavigation();
                    }
                }

                if (consumed) {
                    int pos = cursor.getOffset();
                    // In mode 0 with a valid offset the position is not stepped, so the current
                    // item is selected again; otherwise it steps once and keeps stepping past
                    // items with no position, for example from offset 2, with items 3 and 4
                    // unlocated and six items, the next key lands on 5.
                    if (mode != 0 || pos == -1) {
                        // skip items without a location
                        do {
                            pos += key == prevKey ? -1 : 1;
                        } while (pos > 0 && pos < cursor.size()
                                 && cursor.getBufferAt(pos).getPosition() == null);
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    // Clamping keeps pos within 0 to size minus one; with no items pos becomes -1,
                    // the check below fails and the key is reported as not consumed.
                    pos = Math.min(pos, cursor.size() - 1);
                    if (pos >= 0 && pos < cursor.size()) {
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

    /**
     * Returns the hint shown under the list, or null when there is none, for example on a
     * non-touch screen with a single item or inside a dialog.
     */
    public final String getDetailText() {
        if (!LocationReporter.isTouchUi()) {
            if (this.cursor.size() != 1 && !isInDialog()) {
                // Prompt text while awaiting confirmation: string 373 when no located item
                // precedes the offset, otherwise 321 on page 1 and 320 on later pages, each
                // formatted with the page number.
                if (awaitingConfirm) {
                    int page = ((CharStrings) this.cursor).getPageNumber();
                    String message;
                    if (!noPrecedingItems()) {
                        message = page == 1
                                  ? LocationReporter.getLocalizedString(321)
                                  : LocationReporter.getLocalizedString(320);
                    } else {
                        message = LocationReporter.getLocalizedString(373);
                    }
                    return StringUtil.format(message, Integer.toString(page));
                } else {
                    StringBuffer text = new StringBuffer();
                    // The hint names whichever way the keys can still move: 401 at the very start,
                    // 404 at the very end, otherwise 414 and 412 together, followed by string 15
                    // on a new line.
                    if (noPrecedingItems() && !hasPreviousPage()) {
                        text.append(LocationReporter.getLocalizedString(401));
                    } else if (noFollowingItems() && !hasMorePages()) {
                        text.append(LocationReporter.getLocalizedString(404));
                    } else {
                        text.append(LocationReporter.getLocalizedString(414));
                        text.append("   ");
                        text.append(LocationReporter.getLocalizedString(412));
                    }
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(LocationReporter.getLocalizedString(15));
                    if (text.length() > 0) {
                        return text.toString();
                    }
                }
            }
        } else if (awaitingConfirm) {
            CharStrings config = (CharStrings) this.cursor;
            String preview;
            if (!noPrecedingItems()) {
                int page = config.getPageNumber();
                preview = StringUtil.format((page != 1
                                           ? LocationReporter.getLocalizedString(320)
                                           : LocationReporter.getLocalizedString(321)),
                                          Integer.toString(page));
            } else {
                preview = StringUtil.format(LocationReporter.getLocalizedString(373),
                                          Integer.toString(config.getPageSize()));
            }
            // Characters '4' and '6' in the prompt are replaced with two private-use code points
            // before it is returned.
            return preview.replace('4', (char) 0xEd0f).replace('6', (char) 0xEd0c);
        }
        return null;
    }

    /**
     * Rebuilds the whole panel list for the cursor's page: a header, optional summary, phone, web
     * and count lines, one panel per item, then the paging and modify-search labels, and finally
     * the selection.
     */
    public final void notifyResume() {
        currentLayer = metrics.createLayer(false, true, LocationReporter.hasRightKey());
        currentGroup = (ScrollStack) currentLayer.getContent();

        CharStrings cfg = (CharStrings) this.cursor;
        Renderer2 titleStyle = StyleFactory.getTitleStyle();
        Widget header = new TextBlock(4, 0,
                SelectionPage.getPanelWidth(currentGroup),
                titleStyle,
                pageLabel(cfg), true);
        header.pressed = true;
        currentGroup.add(header);

        String summaryLabel = null;
        // Only page kinds 0, 1, 4 and 8 get a summary line; any other kind adds nothing.
        switch (cfg.kind) {
        case 0:
            summaryLabel = LocationReporter.getLocalizedString(378);
            break;
        case 1:
            summaryLabel = LocationReporter.getLocalizedString(376);
            break;
        case 4:
            summaryLabel = LocationReporter.getLocalizedString(377);
            break;
        case 8:
            summaryLabel = LocationReporter.getLocalizedString(375);
            break;
        }
        if (summaryLabel != null) {
            createTextBlock(StyleFactory.getBoldGrayStyle(true), summaryLabel, currentGroup);
        }

        String phone = cfg.summaryText;
        if (!StringUtil.isEmpty(phone)) {
            createTextBlock(grayStyle, StringUtil.format(PlaceResultsBuilder.phoneLinkFormat, phone), currentGroup);
        }

        String webUrl = cfg.getLink();
        if (!StringUtil.isEmpty(webUrl)) {
            createTextBlock(grayStyle, Codec.makeLink(webUrl), currentGroup);
        }

        // The count line appears only when the total is known and larger than this page, for
        // example startIndex 20, ten items and total 57 give the values 21, 30 and 57.
        if (cfg.hasTotal && cfg.totalCount > cfg.size()) {
            String counter = StringUtil.format(
                    super.pageFormat,
                    new String[]{Integer.toString(cfg.startIndex + 1),
                                 Integer.toString(cfg.startIndex + this.cursor.size()),
                                 Integer.toString(cfg.totalCount)});
            createPlainTextBlock(counter, currentGroup);
        }

        if (isTelephonyEnabled()) {
            TextBlock2 prev = createLabel(rootKey, currentGroup, 4);
            prev.setColors(-5636096, -5636096);
        }

        TextBlock2 selected = null;
        for (int i = 0; i < this.cursor.size(); i++) {
            Codec item = (Codec) this.cursor.getBufferAt(i);
            // Compact items with an empty name get no panel at all.
            if (item.isCompact() && StringUtil.isEmpty(item.getName())) {
                continue;
            }

            String line = describeItem(i);
            Codec coordinate = (Codec) this.cursor.getBufferAt(i);
            // The row styles follow the same branches and the same order as describeItem, one
            // style per line of text, so a change to either method needs the same change in the
            // other.
            Vector rows = new Vector(5);

            if (coordinate.isPlace()) {
                rows.addElement(plainStyle);
            }
            rows.addElement(boldStyle);

            if (!coordinate.isCompact()) {
                if (!coordinate.isPlace()) {
                    if (!StringUtil.isEmpty(coordinate.getAddress())) {
                        rows.addElement(plainStyle);
                    }
                    if (!StringUtil.isEmpty(coordinate.getDetail())) {
                        rows.addElement(plainStyle);
                    }
                } else {
                    if (!StringUtil.isEmpty(coordinate.getNote1())) {
                        rows.addElement(plainStyle);
                    }
                    if (!StringUtil.isEmpty(coordinate.getNote2())) {
                        rows.addElement(plainStyle);
                    }
                }
            } else {
                String note = coordinate.getSubtitle();
                if (!StringUtil.isEmpty(note) && !coordinate.getName().equals(note)) {
                    rows.addElement(plainStyle);
                }
                rows.addElement(grayStyle);
            }

            if (coordinate.hasAlert()) {
                rows.addElement(grayStyle);
            }
            if (coordinate.hasExtra()) {
                rows.addElement(plainStyle);
            }

            Renderer2[] body = new Renderer2[rows.size()];
            rows.copyInto(body);

            // framed place panels are never preselected
            TextBlock2 panel = null;
            if (item.isPlace()) {
                TextBlock2 framed = this.createItemPanel(line, currentGroup, 1, body, item.image);
                framed.useFrameImage = true;
                framed.setFrameData(FRAME_FILL, FRAME_EDGE, FRAME_SHADE, FRAME_BORDER, FRAME_LINE);
            } else {
                panel = this.createItemPanel(line, currentGroup, 0, body, null);
            }
            // Ends with the non-place panel at the cursor offset if there is one, otherwise with
            // the first non-place panel; when every item is a place, nothing is selected.
            if (this.cursor.getOffset() == i && panel != null
                || selected == null && panel != null) {
                selected = panel;
            }
        }

        if (hasMorePages() || hasPreviousPage() || hasRoute()) {
            this.getSplitBar();
        }

        // The next-page label uses primaryKey on page 1 and secondaryKey after that, and is kept
        // in pageTitle for bottomY.
        if (hasMorePages()) {
            int page = ((CharStrings) this.cursor).getPageNumber();
            String foot = StringUtil.format((page != 1
                                           ? super.secondaryKey
                                           : super.primaryKey),
                                          Integer.toString(page));
            pageTitle = foot;
            createLabel(pageTitle, currentGroup, 4);
        }

        // The previous-page label is formatted with the page size and kept in pageSummary for
        // clearRouteState.
        if (hasPreviousPage()) {
            CharStrings cfg1 = (CharStrings) this.cursor;
            String text = StringUtil.format(super.tertiaryKey,
                                          Integer.toString(cfg1.getPageSize()));
            pageSummary = text;
            createLabel(pageSummary, currentGroup, 4);
        }

        if (hasRoute()) {
            TextBlock2 refresh = createLabel(modifySearchKey, currentGroup, 4);
            refresh.setTrigger('9', true);
        }

        // Selection is skipped when no item has a name, so the list is not given focus.
        if (selected != null && hasNamedItems(this.cursor)) {
            currentGroup.selectChild(selected);
        }
        currentGroup.syncScrollOffsets();
    }

    /**
     * Uses the page's own label if it has one, a placeholder when the URL starts with "http:", and
     * otherwise the URL with either string 400 for a single page or a numbered range.
     */
    private String pageLabel(CharStrings config) {
        if (!StringUtil.isEmpty(config.label)) {
            return config.label;
        } else if (!config.url.startsWith("http:")) {
            if (!hasPreviousPage() && !hasMorePages()) {
                return StringUtil.format(LocationReporter.getLocalizedString(400), config.url);
            }
            // The range starts after all earlier full pages and counts only non-place items, for
            // example page size 10, pageIndex 2 and eight non-place items give 21 to 28.
            int first = 1;
            if (pageIndex > 0) {
                first = 1 + config.getPageSize() * pageIndex;
            }
            int last = first - 1;
            for (int i = 0; i < this.cursor.size(); i++) {
                if (!((Codec) this.cursor.getBufferAt(i)).isPlace()) {
                    last++;
                }
            }
            return StringUtil.format(LocationReporter.getLocalizedString(406),
                                   new String[]{String.valueOf(first), String.valueOf(last), config.url});
        } else {
            return PlaceResultsBuilder.placeholderKey;
        }
    }

    /**
     * Makes the page the cursor; only when preserveState is true does it also set up the projector
     * and choose an item.
     */
    public final void showPage(CharStrings page, boolean preserveState) {
        setCursor(page);

        if (page.debugEnabled) {
            eventBus.showMessage(StringUtil.format(
                    LocationReporter.getLocalizedString(523),
                    new String[]{page.url,
                                 "" + page.size(), page.subtitle}));
        }

        // Zooms the map to the page's span, then selects either the first item (single item or no
        // names) or the item matching the query.
        if (preserveState) {
            projector.configure(page.extra, page.value);
            if (page.size() == 1 || !hasNamedItems(page)) {
                setPosition(0);
                showItem(true);
            } else {
                eventBus.stop();
                projector.setQuery(page.getQuery());
                int pos = indexOfQuery(page.getQuery());
                // When no item matches the query, the first item is still chosen if its provider
                // reports size 3.
                if (pos == -1 && page.size() > 0) {
                    Provider provider = page.itemAt(0).provider;
                    if (provider != null && provider.getSize() == 3) {
                        pos = 0;
                    }
                }
                // A matched place item moves the choice on to the item after it.
                if (pos != -1 && page.itemAt(pos).isPlace()) {
                    pos++;
                }
                setPosition(pos);
            }
        }
    }

    /**
     * Builds the multi-line text for item i, which is both the panel text and the key that
     * acceptKey, openLink and removeItemPanel compare against currentTitle, so the same item must
     * always yield the same string.
     */
    private String describeItem(int i) {
        Codec item = (Codec) this.cursor.getBufferAt(i);
        StringBuffer result = new StringBuffer();
        if (item.isPlace()) {
            String phoneSnippet = LocationReporter.getLocalizedString(476) + "\n";
            result.append(phoneSnippet);
        }
        result.append(item.getName());

        if (item.isCompact()) {
            String contact = item.getSubtitle();
            if (!StringUtil.isEmpty(contact) && !item.getName().equals(contact)) {
                appendLine(contact, result);
            }
            appendLine(PlaceResultsBuilder.sourceKey, result);
        } else if (item.isPlace()) {
            appendLine(item.getNote1(), result);
            appendLine(item.getNote2(), result);
        } else {
            appendLine(item.getAddress(), result);
            appendLine(item.getDetail(), result);
        }

        if (item.hasAlert()) {
            appendLine(PlaceResultsBuilder.tagKey, result);
        }
        if (item.hasExtra()) {
            appendLine(item.getExtra(), result);
        }
        return result.toString();
    }

    /**
     * Only pages of kind 2 are kept; for any other page, or no page, both saved records are
     * deleted so that restoreState finds nothing.
     */
    public void saveState() {
        Store store = LocationReporter.getInstance().getStore();
        CharStrings cfg = this.cursor instanceof CharStrings ? (CharStrings) this.cursor : null;
        if (cfg != null && cfg.kind == 2) {
            try {
                // Writes the page and its search info as two separate records, and restoreState
                // reads them back in the same order.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                cfg.write(new DataOutputStream(buffer));
                store.writeRecordQuietly(buffer.toByteArray(), "PROTO_SAVED_SEARCH_DB");
                buffer = new ByteArrayOutputStream();
                StoreCodec.writeInfo(cfg.searchInfo, new DataOutputStream(buffer));
                store.save("SAVED_SEARCH_INFO", buffer.toByteArray());
            } catch (IOException e) {
            } catch (OutOfMemoryError e) {
                Logger.error("UI-SL save", e);
            }
        } else {
            store.deleteEntryQuietly("PROTO_SAVED_SEARCH_DB");
            store.deleteEntryQuietly("SAVED_SEARCH_INFO");
        }
    }

    public final void restoreState() {
        Store s = LocationReporter.getInstance().getStore();
        // When saved directions exist, the entries under the SAVED_SEARCH_1 keys are cleared
        // first.
        if (Step.getInstance().isSavedDirectionsAvailable()) {
            s.save("SAVED_SEARCH_1", null);
            s.deleteEntryQuietly("SAVED_SEARCH_1_DB");
        }
        DataInput is = RecordRegistry.open(s, "PROTO_SAVED_SEARCH_DB");
        // Restoring needs both records; a restored page that is not valid is dropped, and a valid
        // one is queued as a PageLoadTask instead of being shown here.
        if (is != null) {
            byte[] si = s.read("SAVED_SEARCH_INFO");
            if (si != null) {
                try {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(si));
                    CharStrings cfg = CharStrings.read(is);
                    cfg.searchInfo = StoreCodec.readInfo(dis);
                    cfg.setLoaded(true);
                    if (cfg.isValid()) {
                        eventBus.eventQueue.handle(new PageLoadTask(this, cfg));
                    }
                } catch (IOException e) {
                    Logger.warn("UI-SL load", e);
                }
            }
        }
    }

    public final void onCursorChanged(ByteCursor newModel) {
        // The state is saved only when a different cursor is assigned, so passing the same cursor
        // again refreshes the view without writing to the store.
        boolean firstTime = this.cursor != newModel;
        this.cursor = newModel;
        if (firstTime) {
            saveState();
        }
        if (newModel != null) {
            eventBus.setController(this);
            // With no mode remembered, navigation resumes when there are several items and one has
            // a name, and starts otherwise; a remembered mode from updatePageMode is replayed
            // through handleCommand.
            if (this.pageMode == -1) {
                if (newModel.size() != 1 && hasNamedItems(newModel)) {
                    resumeNavigation();
                } else {
                    startNavigation();
                }
            } else {
                handleCommand(this.pageMode);
            }
            refreshView();
            layoutSoftKeys();
        }
    }

    public final void paintSoftKeys(PaintContext paintContext) {
        if (LocationReporter.isTouchUi()) {
            // On touch screens the previous button is also enabled in mode 0, even when there is
            // nowhere earlier to go.
            prevButton.enabled = (hasPreviousPage() || !noPrecedingItems()) || this.cursor.readByte() == 0;
            nextButton.enabled = hasMorePages() || !noFollowingItems();
            nextButton.paint(paintContext, 0, 0);
            prevButton.paint(paintContext, 0, 0);
            if (LocationReporter.hasRightKey()) {
                centerButton.enabled = true;
                centerButton.paint(paintContext, 0, 0);
            }
        }
    }

    /**
     * In mode 3 the panel matching the cursor offset is selected again, with the index moved up by
     * one when a telephony label was added before the items.
     */
    public final void onLayerChanged() {
        if (this.cursor.readByte() == 3 && this.cursor.getOffset() != -1) {
            int index = this.cursor.getOffset();

            index += isTelephonyEnabled() ? 1 : 0;
            currentGroup.selectChild(SelectionPage.getNthSelectable(currentGroup, index));
        }
    }

    /**
     * Back key: it first leaves item details opened from the list, then returns from a saved
     * detail page to that page, and otherwise falls back to goBack.
     */
    public final void reloadRoute() {
        logEvent("b", "");
        if (this.cursor.readByte() == 2 && itemOpened) {
            resumeNavigation();
            removeItemPanel(cursor.getOffset());
        } else if (isOnDetailPage()) {
            // Clearing the route empties pageStack, so addPage puts the saved page back at its own
            // index before it becomes the cursor again.
            resetRoute();
            addPage(currentPage);
            setCursor(currentPage);
            clearCurrentPage();
            eventBus.notifyState((byte) 3);
        } else {
            goBack();
        }
    }

    /**
     * Opens the item whose description equals the current title; when no item matches, the
     * parent's openLink handles it.
     */
    public final void openLink() {
        String currentSelectedItem = currentTitle();
        for (int i = 0; i < this.cursor.size(); i++) {
            if (currentSelectedItem.equals(describeItem(i))) {
                logEvent("m", String.valueOf(i));
                setPosition(i);
                showItem(false);
                stopNavigation();
                // Marks that the details came from the list, so reloadRoute returns to the list.
                itemOpened = true;
                return;
            }
        }
        super.openLink();
    }

    /**
     * Despite its name it removes nothing: it selects and scrolls to the first panel whose text
     * equals the item's description, and ignores index -1.
     */
    private void removeItemPanel(int index) {
        if (index != -1) {
            String expecedDescription = describeItem(index);
            for (int i = 0; i < currentGroup.childCount(); i++) {
                Widget child = currentGroup.getChild(i);
                if ((child instanceof TextBlock2) &&
                    ((TextBlock2) child).getText().equals(expecedDescription)) {
                    currentGroup.selectChild(child);
                    currentGroup.syncScrollOffsets();
                    break;
                }
            }
        }
    }

    /**
     * Non-touch screens get a FixedLayout and touch screens a TextBlock2 with the same size,
     * style, rows and image; either way the panel is added to the container.
     */
    private TextBlock2 createItemPanel(String content, ScrollStack container, int flags,
                                       Renderer2[] rows, ImageBuffer image) {
        GlyphRenderer renderer = metrics.glyphRenderer;
        TextBlock2 result = null;
        if (!LocationReporter.isTouchUi()) {
            result = new FixedLayout(0, 0, SelectionPage.getPanelWidth(container),
                                     4, 0,
                                     plainStyle,
                                     content, renderer,
                                     flags, rows, image);
        } else {
            result = new TextBlock2(0, 0, SelectionPage.getPanelWidth(container),
                                    4, 0,
                                    plainStyle,
                                    content, false, renderer,
                                    flags, rows, image);
        }
        result.pressed = true;
        container.add(result);
        return result;
    }

    /**
     * detail false clears the map and centres it on the item; true asks the listener to show it.
     * Items without a location are ignored.
     */
    private void showItem(boolean detail) {
        Codec item = (Codec) currentItem();
        if (item != null) {
            GeoPoint loc = item.getLocation();
            if (loc != null) {
                if (!detail) {
                    eventBus.stop();
                    projector.centerOn(loc);
                } else {
                    eventBus.publishPosition(loc, false);
                }
            }
        }
    }

    /**
     * When an item matches the projector's query, navigation restarts on that item; otherwise the
     * mode byte is set to 0.
     */
    public final void goBack() {
        int index = indexOfQuery(projector.getQuery());
        if (index != -1) {
            startNavigation();
            cursor.setOffset(index);
        } else {
            cursor.writeByte((byte) 0);
        }
        this.refreshView();
    }

    public final void refreshView() {
        super.refreshView();
        if (currentItem() != null) {
            byte mode = cursor.readByte();
            if (mode != 0) {
                // Mode 1 checks flag 33 and any other non-zero mode checks flag 34.
                int flag = mode == 1 ? 33 : 34;
                pageHasFlag((short) flag);
            }
        }
    }

    /**
     * Remembers the current page's default mode, with 0 treated as 1, so that onCursorChanged
     * replays it on the next page.
     */
    private void updatePageMode() {
        byte mode = pageAt(pageIndex).defaultMode;
        if (mode == 0) {
            mode = 1;
        }
        pageMode = mode;
    }

    /**
     * Keeps only the current page; addPage puts it back at its own index, so the earlier slots
     * become null.
     */
    public final void onUpdate() {
        super.onUpdate();
        if (pageStack.size() == 0) {
            return;
        }
        CharStrings page = pageAt(pageIndex);
        pageStack.removeAllElements();
        clearCurrentPage();
        addPage(page);
    }

    /**
     * With a known total this compares the end of the page with the total, for example 20 plus 10
     * is less than 57, so there is more; without one, a full page is taken to mean more may
     * follow.
     */
    private boolean hasMorePages() {
        CharStrings page = pageAt(pageIndex);
        return page.hasTotal && page.totalCount != -1
               ? (page.startIndex + page.size() < page.totalCount)
               : (page.size() >= page.getPageSize());
    }

    /**
     * pageIndex is decremented before the lookup, and a null slot means the page must be fetched
     * again as a sub-page, for example page size 10 and a new index of 2 start at item 20.
     */
    public final boolean goPrevious() {
        if (hasPreviousPage()) {
            updatePageMode();
            clearCurrentPage();

            CharStrings navPage = this.pageAt(pageIndex);
            CharStrings nextPage = this.pageAt(--this.pageIndex);

            if (nextPage != null) {
                showPage(nextPage, true);
                // Coming back from a later page selects the last item, unless the remembered mode
                // is 3.
                if (this.pageMode != 3) {
                    setPosition(nextPage.size() - 1);
                    showItem(true);
                }
            } else {
                nextPage = navPage.subPage(navPage.getPageSize() * pageIndex);
                eventBus.showPage(nextPage, true);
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

            // At the newest stored page, the next page is requested as a sub-page starting after
            // all earlier pages and handed to the event bus, and pageIndex is not changed here;
            // otherwise the stored page is shown directly.
            if (pageIndex >= pageStack.size() - 1) {
                CharStrings cur1 = pageAt(pageIndex);
                CharStrings next1 = cur1.subPage(cur1.getPageSize() * (pageIndex + 1));
                (this.eventBus).showPage(next1, true);
            } else {
                CharStrings ps1 = this.pageAt(++this.pageIndex);
                showPage(ps1, true);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vertical anchor for a marker by its signal: signal 0 gives no offset and signal 12 lifts by
     * the icon height; every other signal lifts by the marker's pixel height, and signal 15 by
     * half of it.
     */
    public final int offsetY(PositionSource point) {
        switch (point.getSignal()) {
        case 0:
            return 0;
        case 12:
            return -metrics.getIconHeight(point.getSignal());
        case 15:
            return 1 - this.pixelY(point) / 2;
        default:
            return 1 - this.pixelY(point);
        }
    }

    /**
     * Horizontal anchor: signal 0 gives no offset and signal 12 centres on the icon width; every
     * other signal uses a quarter of pixelX.
     */
    public final int offsetX(PositionSource point) {
        switch (point.getSignal()) {
        case 0:
            return 0;
        case 12:
            return -metrics.getWidth(point.getSignal()) / 2;
        default:
            return this.pixelX(point) / 4;
        }
    }

    /**
     * True when no item after the offset has a position, which includes the last item and an empty
     * cursor.
     */
    private boolean noFollowingItems() {
        for (int i = cursor.getOffset() + 1; i < cursor.size(); i++) {
            if (cursor.getBufferAt(i).getPosition() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no item before the offset has a position; with offset -1 or 0 the loop does not
     * run.
     */
    private boolean noPrecedingItems() {
        for (int i = cursor.getOffset() - 1; i >= 0; i--) {
            if (cursor.getBufferAt(i).getPosition() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any item has a non-empty name.
     */
    private static boolean hasNamedItems(ByteCursor cursor) {
        for (int i = 0; i < cursor.size(); i++) {
            if (!StringUtil.isEmpty(((Codec) cursor.getBufferAt(i)).getName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean pageHasFlag(short flag) {
        // False when there is no cursor; otherwise the cursor is cast to CharStrings.
        return this.cursor != null ? ((CharStrings) this.cursor).hasFlag(flag) : false;
    }

    private boolean hasPreviousPage() {
        // False both before any page is added (-1) and on the first page (0).
        return pageIndex > 0;
    }

    public Token getRightSoftKey() {
        // The volume setting replaces the parent's key in mode 2 and on a saved detail page.
        if (this.cursor.readByte() != 2 && !isOnDetailPage()) {
            return super.getRightSoftKey();
        } else {
            return SettingsRegistry.volumeSetting;
        }
    }

    public Token getLeftSoftKey() {
        // Touch screens without a right key show the touch setting, or the tap setting inside a
        // dialog; all other screens use the parent's key.
        return LocationReporter.isTouchUi() && !LocationReporter.hasRightKey()
               ? (!this.isInDialog() ? SettingsRegistry.touchSetting
                                           : SettingsRegistry.tapSetting)
               : super.getLeftSoftKey();
    }

    public final ScrollPane createScrollPane() {
        String menuTitle;

        if (LocationReporter.isTouchUi()) {
            menuTitle = LocationReporter.getLocalizedString(541);
        } else {
            menuTitle = LocationReporter.getLocalizedString(123);
        }

        // A QWERTY keyboard overrides the title chosen for touch or non-touch.
        if (LocationReporter.isQwerty()) {
            menuTitle = LocationReporter.getLocalizedString(124);
        }
        return buildMenu(menuTitle);
    }

    public final boolean handleKey(RenderInfo info) {
        if (super.handleKey(info)) {
            return true;
        } else {
            // A key the parent does not handle dismisses any pending page-change prompt.
            this.awaitingConfirm = false;
            return false;
        }
    }

    public final void addSingleResult(String name, String address, String phone, String email,
                                      GeoPoint location, int locX, int locY) {
        // The page's span in microdegrees (latitude, longitude); zero falls back to the view's.
        if (locX == 0) {
            locX = projector.getLatitudeSpan();
        }
        if (locY == 0) {
            locY = projector.getLongitudeSpan();
        }
        // Wraps the values as a single item of type 1 on a new page placed at the item's location,
        // then shows it with state preserved so that it gets selected.
        Codec rt = new Codec(location, name, address, phone, email, (byte) 1);
        CharStrings config = new CharStrings(new Codec[]{rt},
                                   this.projector.forLocation(rt.getLocation()),
                                   locX, locY);
        this.showPage(config, true);
    }

    /**
     * Returns all paging state to its starting values after the parent clears the route.
     */
    public final void resetRoute() {
        super.resetRoute();
        pageStack.removeAllElements();
        pageIndex = -1;
        pageMode = -1;
        awaitingConfirm = false;
    }

    public SearchResultsView(MainController eventBus, Renderer context, LocationReporter ui, Callback appLayout) {
        super(eventBus, context, ui, appLayout);
        RecordRegistry.register(this);
    }

    /**
     * setSize grows or truncates the vector to pageNo plus one, so adding page 1 when pages 0 to 3
     * are stored drops pages 2 and 3 and makes page 1 current.
     */
    public final void addPage(CharStrings page) {
        int pageNo = page.getPageIndex();
        pageStack.setSize(pageNo + 1);
        this.pageStack.setElementAt(page, pageNo);
        pageIndex = pageNo;
    }

    /**
     * Saves the page on screen so that reloadRoute can return to it from a detail view.
     */
    public final void syncCurrentPage() {
        currentPage = pageAt(pageIndex);
    }

    public final String clearRouteState() {
        // The previous-page label from the last list build, null until then.
        return pageSummary;
    }

    public final String bottomY() {
        // The next-page label from the last list build, null until then.
        return pageTitle;
    }

    public final String getFavoriteKey() {
        return identifier;
    }

    /**
     * Index of the first item whose query is the given one, or -1.
     */
    private int indexOfQuery(String query) {
        // A null query ends the loop at once and gives -1.
        for (int i = 0; query != null && i < cursor.size(); i++) {
            if (query.equals(((Codec) cursor.getBufferAt(i)).getQuery())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Vector.elementAt throws for an index outside the vector, so callers need a pageIndex set by
     * addPage.
     */
    private CharStrings pageAt(int i) {
        return (CharStrings) this.pageStack.elementAt(i);
    }

    /**
     * Logs the pair as "v=" and "s=" entries under category 5 and tag "v".
     */
    private static void logEvent(String prefix, String suffix) {
        Logger.log((short) 5, "v", Logger.format(new String[]{
                          "v=" + prefix,
                          "s=" + suffix
                      }));
    }
}
