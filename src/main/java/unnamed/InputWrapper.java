/*
 * A CollapsibleSection with an empty label whose getCount returns the label width; once attachItem
 * sets an owner Widget, focus is reported from that owner instead of the section itself.
 */
package unnamed;

public final class InputWrapper extends CollapsibleSection implements ItemHandler {
    private Widget owner;

    public final void attachItem(Widget owner) {
        this.owner = owner;
    }

    public InputWrapper(Renderer2 renderer, KeyBinder keyBinder) {
        super(renderer, "", keyBinder);
    }

    public final int getCount() {
        return this.getLabelWidth();
    }

    public final boolean isActiveInParent() {
        return this.owner != null ? this.owner.isActiveInParent() : super.isActiveInParent();
    }
}
