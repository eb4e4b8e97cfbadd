package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PlaceResultsBuilder extends ScreenController implements DataCallback {

    private static final String dirToKey = LocationReporter.getLocalizedString(253);
    private static final String nearbyKey = LocationReporter.getLocalizedString(431);
    private static final String streetViewKey = LocationReporter.getLocalizedString(503);
    private static final String shareKey = LocationReporter.getLocalizedString(451);
    private static final String phoneFormat = LocationReporter.getLocalizedString(22);
    public static final String indexedLabelFormat = LocationReporter.getLocalizedString(282);
    public static final String numberedLabel = LocationReporter.getLocalizedString(284);
    public static final String namedLabel = LocationReporter.getLocalizedString(283);
    public static final String unnamedLabel = LocationReporter.getLocalizedString(285);
    public static final String sourceKey = LocationReporter.getLocalizedString(286);
    public static final String placeholderKey = LocationReporter.getLocalizedString(287);
    public static final String phoneLinkFormat = LocationReporter.getLocalizedString(281);
    public static final String featuresKey = LocationReporter.getLocalizedString(277);
    public static final String tagKey = LocationReporter.getLocalizedString(559);
    private final String titlePrefix = LocationReporter.getLocalizedString(512);
    public final String rootKey = LocationReporter.getLocalizedString(428);
    public final String primaryKey;
    public final String secondaryKey;
    public final String tertiaryKey;
    public final String modifySearchKey;
    public final String sendSmsKey = LocationReporter.getLocalizedString(465);
    public final String overlayKey = LocationReporter.getLocalizedString(399);
    /** Result counter: first, last and total, e.g. "11-20/45"; digits and signs only. */
    public final String pageFormat = "{0}-{1}/{2}";

    private LocationReporter strings;

    public final int pixelX(PositionSource marker) {
        return ((Codec) marker).getX();
    }

    public final int pixelY(PositionSource marker) {
        return ((Codec) marker).getY();
    }

    public abstract String getFavoriteKey();

    public void notifyResume() {
    }


    public final Codec getCurrentPlace() {
        return (Codec) currentItem();
    }

    public boolean isReversedDirection() {
        return false;
    }

    public boolean goPrevious() {
        return false;
    }

    public boolean rightX() {
        return false;
    }

    public boolean goNext() {
        return false;
    }

    public String bottomY() {
        return null;
    }

    public String clearRouteState() {
        return null;
    }

    public Widget createOverlay(Codec place, ScrollStack content, int pos) {
        return null;
    }

    public void openLink() {
        if (!rootKey.equals(currentTitle())) {
            super.openLink();
        } else {
            startNavigation();
            refreshView();
        }
    }

    public final void onMessage(final HtmlPage page, final int pos, final String markup, final int type, final byte[] data) {
        switch (type) {
            case 1:
                eventBus.pendingUrl = markup;
                break;
            case 2:
                Codec place = (Codec) currentItem();
                DateEntryScreen[] requests = place.getRequests();
                for (int i = 0; i < requests.length; i++) {
                    if (requests[i].title.equals(markup)) {
                        byte[] cached = requests[i].payload;
                        if (cached != null && cached.length > 0) {
                            page.setAttribute(markup, strings.getSettings().decodeImage(cached, 0, cached.length));
                            return;
                        }
                        break;
                    }
                }
                LocationReporter loader = new LocationReporter(page, markup, type);
                Dispatcher.getInstance().submit(loader);
                break;
        }
    }

    public PlaceResultsBuilder(MainController eventManager, Renderer renderer, LocationReporter duplicator, Callback host) {
        super(eventManager, renderer, duplicator, host);
        strings = LocationReporter.getInstance();
        primaryKey = (LocationReporter.isAlternate() ? LocationReporter.getLocalizedString(546) : LocationReporter.getLocalizedString(403));
        secondaryKey = (LocationReporter.isAlternate() ? LocationReporter.getLocalizedString(545) : LocationReporter.getLocalizedString(402));
        tertiaryKey = (LocationReporter.isAlternate() ? LocationReporter.getLocalizedString(547) : LocationReporter.getLocalizedString(405));
        modifySearchKey = (LocationReporter.isAlternate() ? LocationReporter.getLocalizedString(544) : LocationReporter.getLocalizedString(307));
    }

    static void appendLine(String text, StringBuffer out) {
        if (!StringUtil.isBlank(text)) {
            out.append("\n");
            out.append(text);
        }
    }

    public final boolean isPhoneLink() {
        if (cursor.readByte() == 2) {
            String url = getLinkUrl();
            if (url != null && url.startsWith("tel:")) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasValidPlace() {
        Codec place = (Codec) currentItem();
        if (place == null || place.hidden || place.kind == 6 || place.isEmptyPlace()) {
            return false;
        }

        return true;
    }

    public static String[] splitHttpUrl(String caption) {
        String[] parts = new String[3];
        int begin = caption.indexOf("http://");
        if (begin == -1) {
            begin = caption.indexOf("https://");
        }
        if (begin != -1) {
            String present = caption.substring(begin);
            int end;
            if (present.indexOf(' ') != -1) {
                end = present.indexOf(' ');
            } else {
                end = present.length();
            }
            parts[0] = present.substring(0, end);
            parts[1] = parts[0].substring(parts[0].indexOf("//") + 2);
            if (parts[1].indexOf('/') != -1) {
                parts[1] = parts[1].substring(0, parts[1].indexOf('/'));
            }
            if (end != present.length()) {
                parts[2] = present.substring(end + 1);
            }
        }
        return parts;
    }

    public final ScrollPane buildMenu(String addressKey) {
        int selection = 0;
        int pos = cursor.getOffset();
        Codec place = (Codec) cursor.getBufferAt(pos);
        ChildList menu = new ChildList(5);
        String name = place.getName();
        if (place.hasDetails()) {
            selection = 1;
            menu.addItem(LocationReporter.getLocalizedString(476), plainStyle);
        }
        if (!StringUtil.isBlank(name)) {
            menu.addItem(name, boldStyle);
        } else {
            selection = -1;
        }
        if (place.hasExtras()) {
            menu.addItem(sourceKey, grayStyle);
        }
        if (place.hasTag()) {
            menu.addItem(tagKey, grayStyle);
        }
        if (place.hasFeatures()) {
            menu.addItem(featuresKey, grayStyle);
        }
        menu.addItem(addressKey, plainStyle);
        return CharStrings.createMenu(menu, selection);
    }

    public final Widget buildPlaceOverlays(Codec place, ScrollStack content) {
        Provider provider = place.provider;
        if (isTelephonyEnabled() && provider != null) {
            createLabel(rootKey, content, 4).setColors(0xffaa0000, 0xffaa0000);
        }
        TextBlock2 contact = null;
        if (place.getPhone() != null && place.getPhone().length() > 0) {
            contact = createLabel(StringUtil.format(phoneFormat, place.getPhone()), content, 4);
        }
        createOverlay(place, content, 4);
        LinkItem article = null;
        if (place.hasDetails() && !StringUtil.isBlank(place.getSourceUrl()) && !StringUtil.isBlank(place.getSourceName())) {
            article = createLink(place.getSourceName(), place.getSourceUrl(), content);
        }
        if (provider != null && ChildList.isDirectionsEnabled()) {
            createLabel(dirToKey, content, 4);
        }
        if (place.getPanoId() != null) {
            createLabel(streetViewKey, content, 4);
        }
        if (provider != null) {
            int size = provider.getSize();
            if ((size == 1 || size == 4) && !place.isSaved()) {
                createLabel(getFavoriteKey(), content, 4);
            }
            if (!place.isNearby() && !place.hasDetails() && !place.hasExtras()) {
                createLabel(nearbyKey, content, 4);
            }
        }
        if (place.hasKml() && !StringUtil.isBlank(place.getKmlUrl())) {
            String label = place.getKmlName();
            int numberText = place.getKmlCount();
            if (numberText != 1) {
                if (numberText > 0) {
                    String finalName = "" + numberText;
                    if (!StringUtil.isBlank(label)) {
                        createLabel(StringUtil.format(indexedLabelFormat, label, finalName), content, 4);
                    } else {
                        createLabel(StringUtil.format(numberedLabel, finalName), content, 4);
                    }
                } else {
                    if (!StringUtil.isBlank(label)) {
                        createLabel(StringUtil.format(namedLabel, label), content, 4);
                    } else {
                        createLabel(unnamedLabel, content, 4);
                    }
                }
            }
        }
        if ((place.isFavorited() || place.kind == 2) && hasValidPlace()) {
            createLabel(modifySearchKey, content, 4).setTrigger('9', true);
        }
        Step[] steps = ChildList.getRouteData().steps;
        // the share entry is switched off
        if (0 != 0 && place.isNearby()) {
            createLabel(shareKey, content, 4);
        }

        return ((contact != null) ? (Widget) contact : ((article == null) ? SelectionPage.getNthSelectable(content, 0) : (Widget) article));
    }

    public final String getLinkUrl() {
        Widget child = ((ScrollStack) currentLayer.getContent()).getFocusable();
        if (child instanceof LinkItem) {
            return ((LinkItem) child).url;
        }
        if (!(child instanceof TextBlock2)) {
            return null;
        }
        TextBlock2 label = (TextBlock2) child;
        String caption = label.getCaption();
        Codec place = getCurrentPlace();
        String phone = place.getPhone();
        if (phone != null && !phone.equals("") && caption.indexOf(phone) != -1) {
            return "tel:" + place.getPhoneNumber();
        }
        if (caption.equals(dirToKey)) {
            String[] parts = place.getDirectionParts();
            StringBuffer cmd = new StringBuffer();
            cmd.append("dirto:");
            cmd.append(parts[0]);
            cmd.append('\u0003');
            cmd.append(parts[1]);
            cmd.append('\u0003');
            String name = place.getName();
            if (!StringUtil.isBlank(name)) {
                cmd.append(name);
            }
            cmd.append('\u0003');
            cmd.append(isReversedDirection() ? "1" : "0");
            cmd.append('\u0003');
            if (!StringUtil.isBlank(place.getPanoId())) {
                cmd.append(place.getPanoId());
            }
            return cmd.toString();
        }
        if (caption.equals(getFavoriteKey())) {
            return "favorite:";
        }
        if (caption.equals(nearbyKey)) {
            return "nearby:";
        }
        if (!StringUtil.isBlank(bottomY()) && caption.equals(bottomY())) {
            goNext();
            return null;
        }
        if (!StringUtil.isBlank(clearRouteState()) && caption.equals(clearRouteState())) {
            goPrevious();
        } else {
            if (caption.indexOf(titlePrefix) != -1) {
                if (currentLayer != null && currentLayer instanceof ItemListBox) {
                    ItemListBox menu = (ItemListBox) currentLayer;
                    menu.setSelectedIndex((menu.selectedIndex + 1) % menu.getItems().size());
                }
                return null;
            }
            if (caption.equals(modifySearchKey)) {
                return "modifysearch:" + cursor.readByte();
            } else if (caption.equals(sendSmsKey)) {
                StringBuffer cmd = new StringBuffer();
                cmd.append("sendsms:");
                cmd.append(place.getPhoneNumber());
                cmd.append("[" + place.getName() + "]");
                return cmd.toString();
            } else if (caption.equals(streetViewKey)) {
                int currentId = ((Codec) currentItem()).kind;
                ChildList.recordKind(currentId);
                StringBuffer cmd = new StringBuffer();
                cmd.append("streetview_panoid:");
                cmd.append(place.getPanoId());
                cmd.append('\u0003');
                cmd.append(place.getLocation().toString());
                return cmd.toString();
            } else if (caption.equals(shareKey)) {
                StringBuffer data = new StringBuffer();
                data.append(place.getName());
                appendLine(place.getAddress(), data);
                appendLine(place.getSubtitle(), data);
                appendLine(place.getPhoneNumber(), data);
                appendLine(place.getNotes(), data);
                return Codec.buildShareText(null, place.getName(), data.toString());
            } else if (place.hasKml() && (caption.equals(StringUtil.format(numberedLabel, "" + place.getKmlCount())) || caption.equals(unnamedLabel) || (!StringUtil.isBlank(place.getKmlName()) && caption.indexOf(place.getKmlName()) != -1))) {
                Logger.log((short) 2, "kml");
                rightX();
                return "kmlload:" + place.getKmlUrl();
            }
        }
        return null;
    }

    public void scheduleTimer() {
        Codec place = (Codec) currentItem();
        StringBuffer state = new StringBuffer();
        int[] positions = {-1, -1, -1};
        int selection = 0;
        if (currentLayer != null && cursor.readByte() == 2) {
            selection = ((ItemListBox) currentLayer).selectedIndex;
            Vector oldPanels = ((ItemListBox) currentLayer).getItems();
            for (int i = 0; i < oldPanels.size(); i++) {
                ComponentGroup frame = (ComponentGroup) ((PaintContext) oldPanels.elementAt(i)).screenItem;
                positions[i] = frame.indexOfChild(frame.getSelectedChild());
            }
        }
        Renderer2 style = StyleFactory.getPlainStyle(false);
        int h = metrics.getContentHeight(false);
        if (LocationReporter.isSmallScreen()) {
            h -= metrics.getTabHeight(false);
        }
        ItemListBox panel = new ItemListBox(CharStrings.originX, CharStrings.originY, metrics.getScreenWidth(), h, style, false);
        if (place.hasDetails()) {
            panel.setOutlineColors(palette);
        }
        Vector panels = new Vector();
        ScrollStack content = CharStrings.createScrollStack(panel);
        Drawable factory = strings.getController();
        Renderer2 prettyStyle = StyleFactory.getPlainStyle(false);
        Renderer2 detailStyle = StyleFactory.getGrayStyle(false);
        if (place.hasDetails()) {
            createTextBlock(prettyStyle, LocationReporter.getLocalizedString(476), content);
        }
        LinearLayout itemFrame = new LinearLayout(true, 5);
        ImageBuffer image;
        if (!place.hasDetails()) {
            image = null;
        } else {
            image = place.thumbnail;
        }
        int maxWidth = SelectionPage.getPanelWidth(content);
        if (image != null) {
            Widget icon = new ImageWidget(0, 0, image);
            itemFrame.add(icon);
            maxWidth -= image.getWidth() + 5;
        }
        String title = place.getName();
        Renderer2 font = factory.createRenderer(2, true, false, 0xFF000000, true);
        createTextBlockIn(font, title, itemFrame, maxWidth);
        content.add(itemFrame);
        if (place.hasDetails()) {
            String rating = place.getRatingValue() + " " + place.getRatingCountText();
            createTextBlock(prettyStyle, rating, content);
            createSplitBar(content);
        }
        if (!title.equals(place.getAddress())) {
            createTextBlock(prettyStyle, place.getAddress(), content);
        }
        if (!title.equals(place.getSubtitle()) || !StringUtil.isBlank(place.getAddress())) {
            createTextBlock(prettyStyle, place.getSubtitle(), content);
        }
        if (place.hasExtras()) {
            String caption = place.getExtraLine1();
            if (!StringUtil.isBlank(caption)) {
                createTextBlock(prettyStyle, caption, content);
            }
            caption = place.getExtraLine2();
            if (!StringUtil.isBlank(caption) && !title.equals(caption)) {
                createTextBlock(prettyStyle, caption, content);
            }
            createTextBlock(detailStyle, sourceKey, content);
        }
        if (place.hasTag()) {
            createTextBlock(detailStyle, tagKey, content);
        }
        if (place.hasFeatures()) {
            createTextBlock(detailStyle, featuresKey, content);
        }
        if (place.hasRouteLine()) {
            createTextBlock(prettyStyle, place.getRouteLine(), content);
        }
        Widget selection2 = buildPlaceOverlays(place, content);
        if (selection2 != null && content.isChildInView(selection2)) {
            content.selectChild(selection2);
        }
        if (positions[0] != -1) {
            content.selectChild(content.getChild(positions[0]));
        }

        String caption = (place.hasDetails() && place.getLocation() == null) ? LocationReporter.getLocalizedString(59) : LocationReporter.getLocalizedString(2);
        state.append((place.hasDetails() && place.getLocation() == null) ? 'd' : 'a');
        PaintContext details = new PaintContext(content, caption, style);
        panels.addElement(details);
        ScrollStack panel2 = null;
        if (place.hasSecondPanel()) {
            if (place.hasExtras()) {
                panel2 = CharStrings.createScrollStack(panel);
                String caption2 = place.getBody();
                String originalListing = place.getLink();
                String finePrintText = place.getLinkLabel();
                if (!(StringUtil.isBlank(caption2) && StringUtil.isBlank(originalListing) && StringUtil.isBlank(finePrintText))) {
                    if (!caption2.toLowerCase().startsWith("http://")) {
                        if (caption2.startsWith("<?xml")) {
                            HtmlPage description = new HtmlPage(panel2.getViewportWidth(), this, null, panel2, false);
                            try {
                                boolean fragmentOnly = false;
                                long base = System.currentTimeMillis();
                                description.parseStream(new ByteArrayInputStream(caption2.getBytes("UTF-8")), "UTF-8");
                                long ellapsed = System.currentTimeMillis() - base;
                                Logger.log((short) 22, "html", "" + ellapsed);
                                // a page holding only one non-empty image is not shown
                                fragmentOnly = (description.childCount() == 1 && (description.getChild(0) instanceof ComponentGroup) && ((ComponentGroup) description.getChild(0)).childCount() == 1 && (((ComponentGroup) description.getChild(0)).getChild(0) instanceof ImageWidget) && !((ImageWidget) ((ComponentGroup) description.getChild(0)).getChild(0)).isEmpty());

                                if (!fragmentOnly) {
                                    panel2.add(description);
                                }
                            } catch (IOException e) {
                                Logger.logError("HTML", e);
                            }
                        } else {
                            createTextBlock(plainStyle, caption2, panel2);
                        }
                    } else {
                        String[] coords = splitHttpUrl(caption2);
                        createLink(coords[1], coords[0], panel2);
                        if (!StringUtil.isBlank(coords[2])) {
                            createTextBlock(plainStyle, coords[2], panel2);
                        }
                    }
                    if (!StringUtil.isBlank(originalListing) || !StringUtil.isBlank(finePrintText)) {
                        if (panel2.childCount() > 0) {
                            createSplitBar(panel2);
                        }
                        if (!StringUtil.isBlank(originalListing)) {
                            createTextBlock(grayStyle, StringUtil.format(phoneLinkFormat, originalListing), panel2);
                        }
                        if (!StringUtil.isBlank(finePrintText)) {
                            createTextBlock(grayStyle, finePrintText, panel2);
                        }
                    }
                }
                state.append('k');
            } else {
                panel2 = CharStrings.createScrollStack(panel);
                String phoneNumber = place.getDetail();
                if (!StringUtil.isBlank(phoneNumber)) {
                    createLink(Codec.formatPhone(phoneNumber), "tel:" + Codec.toPhoneNumber(phoneNumber), panel2);
                }
                createLink(place.getMenuLabel(), place.getMenuValue(), panel2);
                ChildList[] sections = place.getSections();
                for (int i = 0; i < sections.length; i++) {
                    ChildList section = sections[i];
                    Hashtable lines = section.values;
                    String[] keys = section.keys;
                    for (int k = 0; k < keys.length; k++) {
                        String key = keys[k];
                        String value = (String) lines.get(key);
                        if (!value.equals(phoneNumber)) {
                            if (!value.startsWith("http://")) {
                                Renderer2[] fonts = {boldStyle, plainStyle};
                                String[] captions = {key + ": ", value};
                                Widget serviceRoot = new ListLayout(4, 0, SelectionPage.getPanelWidth(panel2), fonts, captions);
                                serviceRoot.pressed = true;
                                panel2.add(serviceRoot);
                            } else {
                                createLink(key, value, panel2);
                            }
                        }
                    }
                    createLink(section.header, section.footer, panel2);
                }
                state.append('b');
            }
            if (positions[1] != -1) {
                panel2.selectChild(panel2.getChild(positions[1]));
            } else {
                panel2.resetLayout(2);
            }
            panels.addElement(new PaintContext(panel2, LocationReporter.getLocalizedString(59), style));
        }
        ScrollStack panel3 = null;
        if (ChildList.isReviewsEnabled()) {
            if (place.hasRouteLine() || place.getReviewCount() > 0) {
                MessageWriter report = place.message.getSubMessage(118);
                panel3 = CharStrings.createScrollStack(panel);
                int reviewCount = report.getInt(4);
                String buttonSize = StringUtil.format(LocationReporter.getLocalizedString(343), new String[]{"8"});
                int starMaxWidth = plainStyle.stringWidth(buttonSize);
                if (report.has(5)) {
                    int max = 0;
                    int maxDigitWidth = 0;
                    for (int k = 4; k >= 0; k--) {
                        int votes = report.getIntAt(5, k);
                        max = Math.max(max, votes);
                        maxDigitWidth = Math.max(maxDigitWidth, plainStyle.stringWidth("" + votes));
                    }
                    if (max > 0) {
                        for (int k = 4; k >= 0; k--) {
                            int votes = report.getIntAt(5, k);
                            String labelText = k != 0 ? StringUtil.format(LocationReporter.getLocalizedString(343), new String[]{"" + (k + 1)}) : LocationReporter.getLocalizedString(348);
                            int percent = (votes * 100) / max;
                            Widget row = new ProgressBar(Math.min(240, SelectionPage.getPanelWidth(panel3)), plainStyle, Math.max(1, 1), starMaxWidth, maxDigitWidth, labelText, "" + votes, percent);
                            panel3.add(row);
                        }
                    }
                }
                if (report.has(6)) {
                    SplitBar separator = new SplitBar(0, 0, 0, true, -1, plainStyle.getFontHeight() / 4);
                    panel3.add(separator);
                    createPlainTextBlock(StringUtil.format(LocationReporter.getLocalizedString(379), report.getString(6)), panel3);
                    separator = new SplitBar(0, 0, 0, true, -1, plainStyle.getFontHeight() / 4);
                    panel3.add(separator);
                }
                if (reviewCount > 0 && place.message.has(119) && place.getLocation() != null) {
                    createLink(StringUtil.format(LocationReporter.getLocalizedString(383), Integer.toString(reviewCount)), "/reviews.html?cid=" + place.getLocation().x + ',' + place.getLocation().y + ',' + place.getId(), panel3);
                }
            }
        }
        if (panel3 != null) {
            panels.addElement(new PaintContext(panel3, LocationReporter.getLocalizedString(409), style));
            state.append('r');
        }
        panel.setItems(panels);
        panel.setSelectedIndex(selection);
        if (CharStrings.isScrollable(panel)) {
            for (int i = 0; i < panels.size(); i++) {
                ScrollStack tab = (ScrollStack) ((PaintContext) panels.elementAt(i)).screenItem;
                createLabel(titlePrefix + " " + '\u00bb', tab, 4);
            }
        }
        Logger.log((short) 5, "c", state.toString());
        currentLayer = panel;
        currentGroup = content;
    }
}
