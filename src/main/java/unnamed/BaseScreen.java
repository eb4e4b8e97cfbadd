/*
 * An abstract screen that lists recent locations from a RecentList picked by storage key, with a
 * caption row, a title row and a default-label row, all built as TextBlock2 items through
 * SelectionPage. Subclasses rebuild their rows in refresh. reloadContent wraps refresh and
 * reselects the row that was selected before, by position. buildItems records how many children
 * the gadget had before it adds entries, and remainingCount measures the focused row against that
 * count. Labels come from a constructor or from setLabels. onShow2 creates the key editor, and
 * onHide2 drops the editor, list and view so that they are built again on the next show.
 */
package unnamed;

public abstract class BaseScreen extends Screen implements ActionHandler {
    /**
     * Child count of the gadget when buildItems started, so the recent entries follow it;
     * remainingCount subtracts index + 1 from the focused row's position.
     */
    public int index;
    public ScrollStack list;
    public OutlinedPanel view;
    public Renderer2 model;
    public KeyBinder editor;
    private LocationReporter reporter;
    private RecentList recent;
    private String primaryKey;
    private String secondaryKey;
    /**
     * Read once when the class loads; isDefault compares captions against it and buildEditorItem
     * uses it as the row text.
     */
    private static final String DEFAULT_LABEL = LocationReporter.getLocalizedString(441);
    public String title;
    public String subtitle;

    public abstract void refresh();

    /**
     * String.equals is called on primaryKey, so a null primaryKey throws NullPointerException;
     * labels must be set by a constructor or setLabels first.
     */
    public final boolean matchesTitle(ScrollStack gadget) {
        String storedTitle = this.primaryKey;
        String itemTitle = SelectionPage.getCaptionOf(gadget);
        return storedTitle.equals(itemTitle);
    }

    public static boolean isDefault(ScrollStack gadget) {
        String text = DEFAULT_LABEL;
        String caption = SelectionPage.getCaptionOf(gadget);
        return text.equals(caption);
    }

    public final Widget buildEditorItem(ScrollStack gadget) {
        String text = DEFAULT_LABEL;
        boolean selectable = false;
        TextBlock2 item = createItem(gadget, text, selectable);
        item.setTrigger('*', true);
        return item;
    }

    public final Widget getTitleItem(ScrollStack gadget) {
        String text = this.primaryKey;
        boolean selectable = false;
        return createItem(gadget, text, selectable);
    }

    public void paint(PaintContext context) {
        view.paint(context, 0, 0);
    }

    /**
     * Delegates to the three-argument constructor, so no labels and no recent list are set until
     * setLabels and setStoreKey are called.
     */
    public BaseScreen(MapController controller, CommandTable actionSet, DurationPalette contextMenu, boolean controlsVisible) {
        this(controller, actionSet, contextMenu);
    }

    /**
     * The only constructor that binds a RecentList; with the others, getMenu returns null and
     * buildItems, getWaypointAt and isQueryAt fail until setStoreKey is called.
     */
    public BaseScreen(MapController controller, CommandTable actionSet, String primaryKey, String secondaryKey, String subtitle, String title, String storageKey, DurationPalette contextMenu) {
        this(controller, actionSet, primaryKey, secondaryKey, subtitle, title, contextMenu);
        RecentList recentList = RecentList.getInstance(storageKey);
        this.recent = recentList;
    }

    public final void reload() {
        refresh();
    }

    public static boolean isFlagged(Waypoint location) {
        return location.isFromQuery();
    }

    public static int countItems(ScrollStack gadget) {
        int count = gadget.getViewportWidth();
        return count;
    }

    public RecentList getMenu() {
        return this.recent;
    }

    /**
     * The index is a display position; reverseIndex maps it to the list's own position before the
     * lookup, and isQueryAt uses the same mapping.
     */
    public Waypoint getWaypointAt(int index) {
        RecentList recentList = this.recent;
        int mappedIndex = recentList.reverseIndex(index);
        return recentList.getItem(mappedIndex);
    }

    public boolean isQueryAt(int index) {
        RecentList recentList = this.recent;
        int mappedIndex = recentList.reverseIndex(index);
        Waypoint waypoint = recentList.getItem(mappedIndex);
        return waypoint.isFromQuery();
    }

    public boolean handleFocus(boolean f) {
        return tickAnimation(view);
    }

    public void setStoreKey(String storageKey) {
        this.recent = RecentList.getInstance(storageKey);
    }

    public void removeRecent(Waypoint location) {
        this.recent.removeItem(location);
    }

    /**
     * Only waypoints that pass DirectionsWizard.isValid reach the list; otherwise false is
     * returned without touching it.
     */
    public boolean addRecent(Waypoint location) {
        boolean valid = DirectionsWizard.isValid(location);
        if (valid) {
            return this.recent.addItem(location);
        }
        return false;
    }

    /**
     * Example: index 2 and the focused child at position 5 give 5 - 3 = 2. A focus at position 3
     * gives 0, and any focus at position 2 or earlier gives -1.
     */
    public final int remainingCount(ScrollStack gadget) {
        ScrollStack container = gadget;
        Widget currentItem = gadget.getFocusable();
        int currentIndex = container.indexOfChild(currentItem);
        int index = this.index;
        int offset = currentIndex - (index + 1);
        if (offset < 0) {
            return -1;
        }
        return offset;
    }

    public void reloadContent() {
        // Inactive screens skip the rebuild entirely.
        if (!this.active) {
            return;
        }
        // -1 means there is nothing to reselect, for example when list is still null before the
        // first refresh.
        int selectedIndex = -1;
        ScrollStack stack = this.list;
        if (stack != null) {
            Widget selected = stack.getSelectedChild();
            selectedIndex = stack.indexOfChild(selected);
        }
        refresh();
        if (selectedIndex != -1) {
            // Read again because refresh may have replaced the list, so the old reference could
            // point to rows that are no longer shown.
            stack = this.list;
            Widget ref = stack.getChild(selectedIndex);
            stack.selectChild(ref);
        }
    }

    public final Widget buildItems(ScrollStack gadget) {
        int idx = gadget.childCount();
        this.index = idx;
        RecentList menu = getMenu();
        String[] items = menu.toStringArray();
        int size = menu.size();
        // An empty list shows subtitle as the caption; one or more entries show title.
        String text = size == 0 ? this.subtitle : this.title;
        SelectionPage.setCaption(gadget, text);
        TextBlock2 last = null;
        boolean selectable = false;
        for (int i = 0; i < items.length; i++) {
            // Each row's highlight comes from whether the waypoint at that display position came
            // from a query.
            selectable = isQueryAt(i);
            String label = items[i];
            TextBlock2 item = createItem(gadget, label, selectable);
            last = item;
        }
        // The last entry created, or null when the list is empty.
        return last;
    }

    public void onHide2() {
        this.editor = null;
        this.list = null;
        this.view = null;
    }

    public void onShow2() {
        // The editor comes from the secondary reporter, keyed by secondaryKey, and uses the zoom
        // and rate settings.
        KeyBinder v = reporter.createAltView(this, this.secondaryKey, SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        this.editor = v;
        v.setLimit(200);
    }

    /**
     * Assigns all four labels and then activates the screen, so they are in place before any
     * activation work runs.
     */
    public final void setLabels(String namePrefix, String fallbackName, String nameSuffix, String baseName) {
        this.primaryKey = namePrefix;
        this.secondaryKey = fallbackName;
        this.subtitle = nameSuffix;
        this.title = baseName;
        this.activate();
    }

    public BaseScreen(MapController controller, CommandTable actionSet, DurationPalette contextMenu) {
        super(controller, actionSet);
        // The screen keeps only the reporter's secondary, not the singleton itself.
        LocationReporter reporter = LocationReporter.getInstance();
        this.model = StyleFactory.getPlainStyle(true);
        LocationReporter reporter2 = reporter.getSecondary();
        this.reporter = reporter2;
    }

    public BaseScreen(MapController controller, CommandTable actionSet, String primaryKey, String secondaryKey, String subtitle, String title, DurationPalette contextMenu) {
        super(controller, actionSet);
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.subtitle = subtitle;
        this.title = title;
        LocationReporter reporter = LocationReporter.getInstance();
        this.model = StyleFactory.getPlainStyle(true);
        LocationReporter reporter2 = reporter.getSecondary();
        this.reporter = reporter2;
    }

    public final TextBlock2 createItem(ScrollStack gadget, String label, boolean highlighted) {
        // The size derived from the plain style is passed on as the fourth argument, selectedIdx.
        int size = LinkItem.of(this.model);
        return createItem(gadget, label, highlighted, size);
    }

    public final TextBlock2 createItem(ScrollStack gadget, String label, boolean highlighted, int selectedIdx) {
        GlyphRenderer lookupFont = this.resources.textFont;
        return SelectionPage.createItem(gadget, label, highlighted, selectedIdx, lookupFont);
    }
}
