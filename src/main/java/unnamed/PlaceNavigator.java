/*
 * Shows a browsable list of folders and files and hands the link of a chosen file to the
 * registered callback. refresh builds a fresh scroll pane with a title label and a new FileBrowser
 * sized to the page width. The browser collects entry widgets in its entries vector, and
 * handleFocus moves them into currentPage under a lock on that vector. Key events, and pane input
 * reported as -3, both end in handleKey, which opens folders through the browser or reports the
 * chosen file.
 */
package unnamed;

import java.util.Enumeration;

public final class PlaceNavigator extends BaseScreen2 {
    private Callback callback;
    private OutlinedPanel pageStack;
    private FileBrowser historyCache;
    private ScrollStack currentPage;
    /**
     * Child index to select once enough entries have arrived; -1 means none.
     */
    private int pendingSelection = -1;

    public final Token getMode() {
        return SettingsRegistry.volumeSetting;
    }

    public final void onHide2() {
        pageStack = null;
        currentPage = null;
    }

    public final void setListener(Callback callback) {
        this.callback = callback;
        activate();
    }

    public final void paint(PaintContext canvas) {
        this.pageStack.paintRegion(canvas, 0, 0);
    }

    public final void refresh() {
        // Cleared first, so a value that reloadContent stores after calling refresh survives.
        pendingSelection = -1;
        pageStack = CharStrings.createScrollPane(false, false);
        currentPage = (ScrollStack) pageStack.getContent();
        SelectionPage.addLabel(currentPage, LocationReporter.getLocalizedString(241), StyleFactory.getTitleStyle());
        historyCache = new FileBrowser(SelectionPage.getPanelWidth(currentPage));
    }

    public final void onShow2() {
        refresh();
    }

    public final int handleAction(RenderInfo event) {
        // A pane result of -3 is treated as key code 7, which opens or picks the focused entry;
        // any other result is answered with 3.
        switch (this.pageStack.dispatchInput(event)) {
            case -3:
                KeyEvent ev = KeyEvent.create(7);
                return handleKey(ev);

            default:
                return 3;
        }
    }

    public final int handleKey(KeyEvent event) {
        int action = event.code;
        // Code 8 steps back. In a root list it opens the current folder's parent; in single-folder
        // mode it reloads the roots unless a directory is focused. It returns 3 when it moved and
        // 2 when nothing applied.
        if (action == 8) {
            if (!this.historyCache.isRootLevel()) {
                if (!this.historyCache.isSingleFolder()) {
                    if (this.historyCache.isRootList() && this.historyCache.currentFolder != null && this.historyCache.currentFolder.parent != null) {
                        historyCache.open(historyCache.currentFolder.parent);
                        return 3;
                    }
                } else {
                    Widget widget = currentPage.getFocusable();
                    if (!(widget instanceof ConnectionUtil) || !((ConnectionUtil) widget).isDirectory()) {
                        historyCache.loadRoots();
                        return 3;
                    }
                }
            }
            return 2;
        }
        if (action == 7) {
            Widget widget = currentPage.getFocusable();
            if (widget != null && widget instanceof ConnectionUtil) {
                ConnectionUtil file = (ConnectionUtil) widget;
                if (file.isDirectory()) {
                    // Activating the folder that is already open goes up to its parent instead of
                    // reopening it.
                    if (historyCache.currentFolder != null && historyCache.currentFolder.getPath().equals(file.getPath())) {
                        historyCache.open(file.parent);
                    } else {
                        historyCache.open(file);
                    }
                } else {
                    // A plain file ends the browse: its link goes to the callback and 1 is
                    // returned.
                    Callback target = this.callback;
                    Widget focused = currentPage.getFocusable();
                    ConnectionUtil selected = focused instanceof ConnectionUtil ? (ConnectionUtil) focused : null;
                    target.onSelected(selected.getLink());
                    return 1;
                }
                return 3;
            }
        }
        // Other keys, and code 7 without a ConnectionUtil in focus, are passed on to the pane.
        pageStack.getItemHeight(event);
        return 3;
    }

    public final Token getCursorHint() {
        Widget widget = currentPage.getFocusable();
        Token token = null;
        if (widget != null && widget instanceof ConnectionUtil) {
            if (((ConnectionUtil) widget).isDirectory()) {
                token = SettingsRegistry.shadowSetting;
            } else {
                token = SettingsRegistry.sizeSetting;
            }
        }
        return token;
    }

    public final void reloadContent() {
        if (active) {
            int scrollPos = -1;
            if (currentPage != null) {
                scrollPos = currentPage.indexOfChild(currentPage.getSelectedChild());
            }
            refresh();
            // If a saved index such as 5 is past the rebuilt page's children, it is kept in
            // pendingSelection for handleFocus to apply once entries arrive. Index 0 is never
            // deferred.
            if (scrollPos != -1 && scrollPos < currentPage.childCount()) {
                currentPage.selectChild(currentPage.getChild(scrollPos));
            } else if (scrollPos > 0) {
                pendingSelection = scrollPos;
            }
        }
    }

    public final boolean handleFocus(boolean active) {
        // While not loaded, pending entries are appended under the vector's lock and the deferred
        // selection is applied once it is in range. The vector is then cleared so no entry is
        // added twice. With nothing pending, only the pane's animation ticks.
        if (!this.historyCache.loaded) {
            synchronized (this.historyCache.entries) {
                if (!this.historyCache.entries.isEmpty()) {
                    Enumeration e = historyCache.entries.elements();
                    while (e.hasMoreElements()) {
                        currentPage.add((Widget) e.nextElement());
                    }
                    if (pendingSelection > 0 && pendingSelection < currentPage.childCount()) {
                        currentPage.selectChild(currentPage.getChild(pendingSelection));
                        pendingSelection = -1;
                    }
                    this.historyCache.clearEntries();
                    return true;
                }
            }
            return tickAnimation(this.pageStack);
        }
        // Once loaded, every child but the first is removed and the flag is reset, so the next
        // call collects new entries.
        for (int i = currentPage.childCount() - 1; i > 0; i--) {
            currentPage.detachChildAt(i);
        }
        this.historyCache.loaded = false;
        return true;
    }

    public PlaceNavigator(MapController base) {
        super(base);
    }

}
