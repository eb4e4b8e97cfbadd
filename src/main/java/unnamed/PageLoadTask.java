package unnamed;

/**
 * Shows a saved search page once the event queue runs it: the page goes onto the view's page
 * stack and is shown with its map position.
 */
public final class PageLoadTask implements Runnable {
    private final SearchResultsView view;
    private final CharStrings page;

    public PageLoadTask(SearchResultsView view, CharStrings page) {
        this.view = view;
        this.page = page;
    }

    public void run() {
        view.addPage(page);
        view.showPage(page, true);
    }
}
