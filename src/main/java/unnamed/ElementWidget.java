package unnamed;

/**
 * A widget that shows one page element: a run of its text or a form control. Following a link
 * starts from the focused widget's element and climbs to the nearest href.
 */
public abstract class ElementWidget extends Widget {
    public HtmlElement element;

    public ElementWidget(HtmlElement element) {
        this.element = element;
    }
}
