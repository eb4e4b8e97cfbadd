/*
 * Shows a scrolling screen holding one bold, localized label: refresh builds a new scroll pane,
 * adds the label to its stack centred with align 1, and scrolls to it, while handleKey always
 * returns 4 and both token getters return null.
 */
package unnamed;

public final class DialogScreen extends BaseScreen2 {

    public final void refresh() {
        screen = CharStrings.createScrollPane(false, true);
        menu = (ScrollStack) (screen.getContent());
        TextBlock row = SelectionPage.addLabel(menu, LocationReporter.getLocalizedString(398), boldFont);
        row.align = 1;
        menu.scrollToLastChild();
    }

    public DialogScreen(MapController controller) {
        super(controller);
    }

    public final int handleKey(KeyEvent keyEvent) {
        return 4;
    }

    public final Token getCursorHint() {
        return null;
    }

    public final Token getMode() {
        return null;
    }
}
