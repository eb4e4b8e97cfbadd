/*
 * A one-time information screen. shouldShowWhatsNew decides whether to show it from the download
 * locale, the build type and a version byte stored under "whatsnew", and onHide2 stores version 2
 * there, after which the check returns false. refresh builds a scroll pane with a title, a body
 * label with link text appended, a logo image and bullet labels. handleKey returns 1 for key code
 * 8; any other key is passed to the menu and returns 4.
 */
package unnamed;

import java.io.IOException;

public final class WhatsNewScreen extends BaseScreen2 {

    private static final String titleText = LocationReporter.getLocalizedString(588);
    private static final String bodyText = LocationReporter.getLocalizedString(587);
    private static final String linkText = LocationReporter.getLocalizedString(586);
    private static final String[] bulletTexts = new String[]{LocationReporter.getLocalizedString(585)};
    private final Drawable fontFactory = LocationReporter.getInstance().getController();

    public WhatsNewScreen(MapController mapController) {
        super(mapController);
    }

    public final void onHide2() {
        super.onHide2();
        Store settings = LocationReporter.getInstance().getStore();
        // The byte 2 has to match the threshold in shouldShowWhatsNew; flush is called right after
        // the save.
        settings.save("whatsnew", new byte[]{(byte) 2});
        settings.flush();
    }

    public static boolean shouldShowWhatsNew() {
        String locale = LocationReporter.getDownloadLocale();
        if (locale != null) {
            // Lowercasing lets "JA" match as well. A null locale is never equal to "ja", so it
            // goes on to the build check.
            locale = locale.toLowerCase();
        }
        if (!"ja".equals(locale) && !LocationReporter.isChinaBuild()) {
            byte b;
            byte[] value = LocationReporter.getInstance().getStore().read("whatsnew");
            // A missing or empty value counts as version 0, so the screen is shown when nothing
            // has been stored yet.
            if (value == null || value.length == 0) {
                b = (byte) 0;
            } else {
                b = value[0];
            }
            // shown until version 2 of this screen has been seen
            if (((byte) 2) > b) {
                return true;
            }
        }
        return false;
    }

    public final Token getCursorHint() {
        return null;
    }

    public final int handleKey(KeyEvent keyEvent) {
        if (keyEvent.keyCode != 8) {
            this.menu.getItemHeight(keyEvent);
            return 4;
        }
        return 1;
    }

    public final void refresh() {
        this.screen = this.resources.createScrollPane(false, false);
        this.menu = (ScrollStack) this.screen.getContent();
        Renderer2 plainFont2 = this.fontFactory.createRenderer(2, true, false, -16777216, true);
        // The top spacer is one twelfth of the resources' height, so a height of 320 gives 26
        // after integer division.
        SelectionPage.addSpacer(this.menu, this.resources.getHeight() / 12);
        SelectionPage.addLabel(this.menu, titleText, plainFont2).align = 1;
        Renderer2 plainFont = this.fontFactory.createRenderer(1, false, false, -8355712, true);
        Renderer2 plainFont3 = this.fontFactory.createRenderer(1, false, false, -65536, true);
        String linkText2 = new StringBuffer().append(" ").append(linkText).toString();
        // The body label's width leaves room for the link text. The link text is measured with its
        // own font and has a space put in front.
        ShadowedLabel teaserLabel = new ShadowedLabel(this, 0, 0, this.menu.getViewportWidth() - plainFont3.stringWidth(linkText2), plainFont, bodyText, plainFont3, linkText2);
        teaserLabel.align = 1;
        ShadowedLabel teaserLabel2 = teaserLabel;
        teaserLabel2.setHeight(teaserLabel2.height + 2);
        teaserLabel2.pressed = true;
        teaserLabel2.color = -8355712;
        this.menu.add(teaserLabel2);
        String friendLogo = this.resources.getResourceName("friend_logo");
        ImageBuffer logoBuffer = null;
        try {
            logoBuffer = LocationReporter.getInstance().getSettings().loadImage(friendLogo);
        } catch (IOException e) {
            Logger.log("WhatsNewScreen", e);
            // If the logo cannot be loaded, a 1 by 1 image is used instead, so the IconLabel below
            // still gets an image.
            logoBuffer = LocationReporter.getInstance().getSettings().createEmptyImage(1, 1);
        }
        SelectionPage.addSpacer(this.menu, 4);
        this.menu.add(new IconLabel(this, 0, 0, logoBuffer, logoBuffer));
        SelectionPage.addSpacer(this.menu, 4);
        for (int i = 0; i < bulletTexts.length; i++) {
            // Each bullet is a centred label in the plain style; the array currently holds one
            // text.
            SelectionPage.addLabel(this.menu, bulletTexts[i], StyleFactory.getPlainStyle(false)).align = 1;
        }
    }

    public final Token getMode() {
        return SettingsRegistry.ratioSetting;
    }
}
