/*
 * An image widget that paints its icon, when one is set, centred horizontally on the owner's
 * screen width, with its top at clipY.
 */
package unnamed;

public final class IconLabel extends ImageWidget {
    private final ImageBuffer icon;
    private final WhatsNewScreen owner;

    public IconLabel(WhatsNewScreen owner, int x, int y, ImageBuffer buffer,
                     ImageBuffer icon) {
        super(x, y, buffer);
        this.owner = owner;
        this.icon = icon;
    }

    public final void paint(PaintContext renderInfo, int clipX, int clipY) {
        if(this.icon != null) {
            // A screen width of 240 and an icon width of 40 at clipX 0 give x = 120 - 20 = 100.
            renderInfo.drawImage(icon,
                    (clipX + owner.screen.getWidth() / 2 - icon.getWidth() / 2), clipY);
        }
    }
}
