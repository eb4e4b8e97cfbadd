/*
 * Status screen listing build details and live figures: traffic, memory, cache, hit rate, map
 * position, zoom, cell and network state. buildLayout, run from onShow2 or reloadContent, appends
 * every label to a scroll pane in display order. The live labels start with placeholder text, and
 * paint overwrites them at most every five seconds. onHide2 drops the pane and six labels, so
 * paint relies on buildLayout having run since the last show. Key, action and focus handlers
 * report their outcomes as small integer codes.
 */
package unnamed;

public final class StatusPanel extends Screen
{
    private final String appName;
    private final String appVersion;
    private final Renderer session;
    private TextBlock receivedLabel;
    private TextBlock sentLabel;
    private TextBlock memoryLabel;
    private TextBlock cacheLabel;
    private TextBlock centerLabel;
    private TextBlock positionLabel;
    private TextBlock zoomLabel;
    private TextBlock cellLabel;
    private TextBlock vpnLabel;
    private TextBlock storedLabel;
    private TextBlock hitRateLabel;
    /**
     * Time after which paint recomputes the figures; a value of 0 forces the next paint to
     * refresh.
     */
    private long nextRefreshTime;
    private ScrollPane content;
    private ScrollStack rootContainer;
    /**
     * True until the first key event is handled; it also picks the log code in onShow2.
     */
    private boolean firstPass;
    private final Renderer2 labelFont;
    public final Token getMode()
    {
        return null;
    }

    public final Token getCursorHint()
    {
        return SettingsRegistry.zoomSetting;
    }

    /**
     * buildLayout recreates these references on the next show or reload.
     */
    public final void onHide2()
    {
        content = null;
        rootContainer = null;
        cacheLabel = null;
        sentLabel = null;
        receivedLabel = null;
        memoryLabel = null;
        hitRateLabel = null;
        storedLabel = null;
    }

    public StatusPanel(MapController mapController, String appName, String appVersion, Renderer session)
    {
        super(mapController, null);
        nextRefreshTime = 0L;
        firstPass = true;
        this.session = session;
        this.appName = appName;
        this.appVersion = appVersion;
        // Regular font used by every label except the bold heading.
        labelFont = LocationReporter.getInstance().getController().createRenderer(1, false, false, 0, true);
    }

    public final void paint(PaintContext paintContext)
    {
        // Refresh the figures at most every five seconds
        if(nextRefreshTime < System.currentTimeMillis())
        {
            Runtime.getRuntime();
            Dispatcher context = Dispatcher.getInstance();
            // Memory, traffic, cache and stored figures are converted to kilobytes before
            // formatting.
            int freeKb = CharStrings.toKilobytes(CharStrings.getFreeMemory());
            int totalKb = CharStrings.toKilobytes(CharStrings.getTotalMemory());
            memoryLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(126), String.valueOf(freeKb), String.valueOf(totalKb)));
            AppState appState = AppState.getInstance();
            // Traffic totals add the counts held by AppState to those held by the Dispatcher.
            receivedLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(525), String.valueOf(CharStrings.toKilobytes(appState.receivedBytes + context.bytesReceived))));
            sentLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(524), String.valueOf(CharStrings.toKilobytes(appState.sentBytes + context.bytesSent))));
            cacheLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(380), String.valueOf(CharStrings.toKilobytes(session.getCacheSize()))));
            int hitCount = appState.hits;
            int missCount = appState.misses;
            int hitPercent;
            // The hit rate is a whole percentage rounded down: 3 hits and 1 miss give 300 / 4 =
            // 75. No hits gives 0, which also keeps the division away from a zero total.
            if(hitCount == 0)
                hitPercent = 0;
            else
                hitPercent = (hitCount * 100) / (hitCount + missCount);
            storedLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(121), String.valueOf(CharStrings.toKilobytes(session.getStoredBytes()))));
            hitRateLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(122), String.valueOf(hitPercent)));
            centerLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(300), session.getCenter().toString()));
            positionLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(301), GeoPoint.format(session.getLatitude(), session.getLongitude())));
            zoomLabel.setText(StringUtil.format(LocationReporter.getLocalizedString(303), String.valueOf(session.getZoom().level)));
            CellInfo cellInfo = CellInfo.getCurrent();
            // The cell line joins mnc, mcc, lac and cellId with colons, or shows N/A when no
            // current cell is known.
            if(cellInfo != null && cellInfo.isKnown())
                cellLabel.setText((new StringBuffer()).append("myl: ").append(cellInfo.mnc).append(":").append(cellInfo.mcc).append(":").append(cellInfo.lac).append(":").append(cellInfo.cellId).toString());
            else
                cellLabel.setText("myl: N/A");
            vpnLabel.setText((new StringBuffer()).append("svp: ").append(NetState.getInstance().getStatus()).toString());
            nextRefreshTime = System.currentTimeMillis() + 5000;
            // The free and total kilobyte figures are also logged under the keys fm and tm on each
            // refresh.
            Logger.log((short)22, "fm", (new StringBuffer()).append("").append(freeKb).toString());
            Logger.log((short)22, "tm", (new StringBuffer()).append("").append(totalKb).toString());
        }
        // The pane is painted on every call, whether or not the figures were refreshed.
        content.paint(paintContext, 0, 0);
    }

    private TextBlock addLabel(String text)
    {
        return addLabelWithFont(text, labelFont);
    }

    private TextBlock addLabelWithFont(String s, Renderer2 font)
    {
        TextBlock label;
        // Each label takes the container's viewport width and opaque black ARGB text, and is
        // appended to rootContainer, so call order is display order.
        label = new TextBlock(4, 0, rootContainer.getViewportWidth(), font, s);
        label.color = 0xff000000;
        label.pressed = true;
        rootContainer.add(label);
        return label;
    }

    private void addBlankLine()
    {
        // Three spaces give a visually empty line used as a spacer.
        addLabelWithFont("   ", labelFont);
    }

    private void buildLayout()
    {
        Renderer2 boldFont = LocationReporter.getInstance().getController().createRenderer(3, false, false, 0, true);
        // A fresh pane is made on every call, so a rebuild replaces the previous content rather
        // than adding to it.
        content = resources.createScrollPane(false, true);
        rootContainer = (ScrollStack)content.getContent();
        addLabelWithFont(LocationReporter.getLocalizedString(453), boldFont);
        addLabelWithFont(Copyright.title, labelFont);
        ChildList navState = ChildList.getSettings();
        if(navState.hasImage())
        {
            addBlankLine();
            ImageBuffer navBitmap = navState.getImage();
            // The description is read only when the image is null. With a bitmap, the pattern gets
            // an empty string and the bitmap sits beside the caption in one row.
            String navDescription = null;
            if(navBitmap == null)
                navDescription = navState.getDescription();
            String labelText = StringUtil.format(Copyright.statusPattern, navDescription == null ? "" : navDescription);
            if(navBitmap != null)
            {
                LinearLayout boxGroup = new LinearLayout(true);
                boxGroup.fillExtent = true;
                TextBlock caption = new TextBlock(4, 0, labelFont, labelText);
                caption.color = 0xff000000;
                caption.pressed = true;
                boxGroup.add(caption);
                ImageWidget icon = new ImageWidget(0, 0, navBitmap);
                boxGroup.add(icon);
                rootContainer.add(boxGroup);
            } else
            {
                addLabel(labelText);
            }
        }
        addBlankLine();

        addLabel(StringUtil.format(LocationReporter.getLocalizedString(576), new String[] {
            appVersion, "3037", LocationReporter.getDistributionChannel()
        }));
        addLabel(StringUtil.format(LocationReporter.getLocalizedString(365), appName));
        addLabel(StringUtil.format(LocationReporter.getLocalizedString(296), LocationReporter.getDownloadLocale()));
        if(LocationReporter.isChinaBuild())
            addLabel("China");
        addBlankLine();
        // The live labels begin as placeholders; their references are kept so paint can overwrite
        // them.
        receivedLabel = addLabel("XXXXXXXXXXXXXXX");
        sentLabel = addLabel("XXXXXXXXXXXXXXX");
        addBlankLine();
        memoryLabel = addLabel("XXXXXXXXXXXXXXX");
        cacheLabel = addLabel("XXXXXXXXXXXXXXX");
        storedLabel = addLabel("XXXXXXXXXXXXXXX");
        hitRateLabel = addLabel("XXXXXXXXXXXXXXX");
        addBlankLine();
        centerLabel = addLabel("XXXXXXXXXXXXXXX");
        positionLabel = addLabel("XXXXXXXXXXXXXXX");
        zoomLabel = addLabel("XXXXXXXXXXXXXXX");
        cellLabel = addLabel("XXXXXXXXXXXXXXX");
        vpnLabel = addLabel("XXXXXXXXXXXXXXX");
    }

    public final int handleKey(KeyEvent keyEvent) {
        // The event always goes to the container first. On the first call, any result other than
        // -2 gives 2, and firstPass is cleared either way. Later, event types 7 and 8 give 2, and
        // every other case gives 3.
        int eventResult = rootContainer.getItemHeight(keyEvent);
        if (!firstPass) {
            final int eventType = keyEvent.type;
            if ((eventType == 7) || (eventType == 8)) {
                return 2;
            }
        } else {
            firstPass = false;
            if (eventResult != -2) return 2;
        }
        return 3;
    }

    public final void reloadContent()
    {
        // Only an active screen rebuilds; zeroing nextRefreshTime makes the next paint fill the
        // new labels at once.
        if(active)
        {
            buildLayout();
            nextRefreshTime = 0L;
        }
    }

    public final int handleAction(RenderInfo renderInfo)
    {
        // A result of -2 from the pane maps to 3, and anything else to 4.
        if(content.dispatchInput(renderInfo) == -2)
            return 3;
        else
            return 4;
    }

    public final void onShow2()
    {
        buildLayout();
        // Logs i when shown before any key event has been handled, otherwise a.
        String state = "a";
        if(firstPass)
            state = "i";
        Logger.log((short)8, state);
    }

    public final boolean handleFocus(boolean focusGained)
    {
        // Returns false only when tickAnimation reports false and the refresh time has not yet
        // passed.
        if(!tickAnimation(content) && nextRefreshTime >= System.currentTimeMillis())
            return false;
        else
            return true;
    }
}
