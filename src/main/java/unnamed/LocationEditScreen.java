/*
 * A form for picking one of ten categories and entering a name, phone and website, driven by
 * DateEntryScreen requests sent through the Dispatcher. Showing the screen submits a first request
 * and builds a single-label page (mode 0). onRequestComplete then either closes the screen by
 * setting ready or moves to the form (mode 1), whose category row opens a list of the ten labels
 * (mode 2). Text entry views report edits back through onAction, and the save button submits a
 * second request carrying the fields. Both the edit and completion paths set pendingRefresh, which
 * paint clears.
 */
package unnamed;

/**
 * Screen for creating or editing a location.
 */
public final class LocationEditScreen extends BaseScreen2 implements ActionHandler
{
    private final LocationReporter locale;
    /**
     * Display names for the ten categories. labelValues holds each one's code at the same index: 1
     * to 9 for indexes 0 to 8, and 0 for index 9.
     */
    public final String[] labels;
    public final int[] labelValues;
    public final KeyBinder nameField;
    public final KeyBinder phoneField;
    public final KeyBinder websiteField;
    /**
     * Set by onAction and onRequestComplete and cleared by paint; handleFocus reports true while
     * it is set.
     */
    private boolean pendingRefresh;
    /**
     * Index into labels of the chosen category, or -1 while none is chosen.
     */
    public int selectedIndex2;
    public String name;
    public String phone;
    public String website;
    /**
     * While true, paint closes the screen and handleKey returns 1 for every key.
     */
    public boolean ready;
    /**
     * The request in flight, or null. A completion for any other request is ignored, and the save
     * button stays disabled while one is pending.
     */
    public DateEntryScreen pendingRequest;
    /**
     * 0 shows the single-label page, 1 the form and 2 the category list.
     */
    public int mode;
    public ScrollStack menu2;
    public TextBlock2[] menuItems;
    public ImageWidget photoView;
    public TextBlock2 categoryItem;
    public TextBlock2 nameItem;
    public TextBlock2 phoneItem;
    public TextBlock2 websiteItem;
    public SoftButton saveButton;
    public ImageBuffer geo;
    public String errorMessage;

    public final boolean hasMenu()
    {
        return true;
    }

    public final Token getCursorHint()
    {
        return null;
    }

    private TextBlock2 createItem(ScrollStack container, String text)
    {
        return SelectionPage.addItem(container, text, false, resources.textStyle);
    }

    private void setControlsEnabled(boolean enabled)
    {
        categoryItem.enabled = enabled;
        nameItem.enabled = enabled;
        phoneItem.enabled = enabled;
        websiteItem.enabled = enabled;
        // Save needs all controls enabled, all four fields filled and no request in flight.
        saveButton.enabled = enabled && hasCompleteLocation() && !hasPendingRequest();
    }

    public final Token getMode()
    {
        return mode == 2 ? SettingsRegistry.volumeSetting : SettingsRegistry.rateSetting;
    }

    public final boolean handleFocus(boolean gained)
    {
        // True only when the base screen accepts the focus change and an update has not been
        // painted yet.
        if(super.handleFocus(gained))
            if(pendingRefresh)
                return true;

        return false;
    }

    private boolean hasPendingRequest()
    {
        return pendingRequest != null;
    }

    private boolean hasCompleteLocation()
    {
        return selectedIndex2 >= 0 && !StringUtil.isEmpty(name) && !StringUtil.isEmpty(phone) && !StringUtil.isEmpty(website);
    }

    public final void reloadContent()
    {
        refresh();
    }

    public final void onHide2()
    {
        // Drops every widget reference; onShow2 rebuilds them through refresh.
        menu = null;
        screen = null;
        menu2 = null;
        menuItems = null;
        photoView = null;
        categoryItem = null;
        nameItem = null;
        phoneItem = null;
        websiteItem = null;
        saveButton = null;
        geo = null;
    }

    public final void onShow2()
    {
        mode = 0;
        ready = false;
        pendingRefresh = false;
        pendingRequest = null;
        website = null;
        phone = null;
        geo = null;
        selectedIndex2 = -1;
        name = null;
        // Each show starts over with cleared fields and sends a fresh request, and the page stays
        // in mode 0 until its completion arrives.
        pendingRequest = DateEntryScreen.create(this);
        Dispatcher.getInstance().submit(pendingRequest);
        refresh();
    }

    private static String formatField(String input, boolean normalizeCase)
    {
        if(input == null)
            return "";
        // Japanese normalisation runs first only for phone and website, which pass true, and only
        // when the download locale is ja.
        if(normalizeCase && "ja".equals(LocationReporter.getDownloadLocale()))
            input = JapaneseText.normalize(input);
        return StringUtil.normalize(input, true, true, false);
    }

    private static void setText(KeyBinder view, String text)
    {
        // Null or empty text gives the view an empty string before it is shown.
        if(StringUtil.isEmpty(text))
            view.setText("");
        else
            view.setText(text);
        view.show();
    }

    private void setMode(int mode)
    {
        this.mode = mode;
        switch(this.mode)
        {
        case 1: // '\001'
            screen.setChild(menu);
            break;

        case 2: // '\002'
            screen.setChild(menu2);
            // Opening the list activates the row of the current choice.
            if(selectedIndex2 >= 0)
                menuItems[selectedIndex2].activate();
            break;
        }
    }

    /**
     * Constructs a LocationEditScreen.
     * 
     * @param mapController passed to the base screen
     * @param l receives the status messages
     * @param ll creates the text entry views
     */
    public LocationEditScreen(MapController mapController, LocationReporter l, LocationReporter ll)
    {
        super(mapController);
        ready = true;
        locale = l;
        selectedIndex2 = -1;
        // All three entry views report through zoomSetting, which onAction matches. The website
        // and phone views get their own input modes, while the name view gets no setMode call.
        nameField = ll.createAltView(this, "", SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        websiteField = ll.createAltView(this, "", SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        websiteField.setMode(4);
        phoneField = ll.createAltView(this, "", SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        phoneField.setMode(2);
        labels = new String[10];
        labelValues = new int[10];
        labels[0] = LocationReporter.getLocalizedString(20);
        labelValues[0] = 1;
        labels[1] = LocationReporter.getLocalizedString(21);
        labelValues[1] = 2;
        labels[2] = LocationReporter.getLocalizedString(394);
        labelValues[2] = 3;
        labels[3] = LocationReporter.getLocalizedString(395);
        labelValues[3] = 4;
        labels[4] = LocationReporter.getLocalizedString(393);
        labelValues[4] = 5;
        labels[5] = LocationReporter.getLocalizedString(344);
        labelValues[5] = 6;
        labels[6] = LocationReporter.getLocalizedString(434);
        labelValues[6] = 7;
        labels[7] = LocationReporter.getLocalizedString(100);
        labelValues[7] = 8;
        labels[8] = LocationReporter.getLocalizedString(276);
        labelValues[8] = 9;
        labels[9] = LocationReporter.getLocalizedString(350);
        labelValues[9] = 0;
    }

    /**
     * Paints the screen.
     * 
     * @param ht the paint context
     */
    public final void paint(PaintContext ht)
    {
        if(!ready)
        {
            pendingRefresh = false;
            screen.paintRegion(ht, 0, 0);
        } else
        {
            deactivate();
        }
    }
    
    public final void onAction(Token source, Object data)
    {
        // Only edits from the entry views count. The focused form row tells which field was being
        // edited, since each row opens its own view.
        if(source != SettingsRegistry.zoomSetting)
            return;
        
        TextBlock2 focusedMenuEntry = (TextBlock2)menu.getFocusable();
        if(focusedMenuEntry == nameItem)
            name = formatField(nameField.getText(), false);
        else if(focusedMenuEntry == phoneItem)
            phone = formatField(phoneField.getText(), true);
        else if(focusedMenuEntry == websiteItem)
            website = formatField(websiteField.getText(), true);
        // The new text is shown at once, and pendingRefresh stays set until the next paint.
        refreshViews();
        pendingRefresh = true;
    }
    
    public final void onRequestComplete(DateEntryScreen requester)
    {
        // Ignores stale completions, such as one for a request replaced by onShow2.
        if(!requester.equals(pendingRequest))
            return;
        pendingRequest = null;
        // When isEnabled2 holds, text 452 goes to locale.setUrl and ready closes the screen.
        if(requester.isEnabled2())
        {
            locale.setUrl(LocationReporter.getLocalizedString(452), 0);
            ready = true;
            return;
        }
        
        Widget errorTarget = null;
        boolean showError = false;
        int status = requester.getStatus();
        int count = requester.getCount();

        // Status 0 closes the screen, and status 1 switches to the form and rebuilds it. Status 2
        // closes for counts 0 and 1, but for count 2 it stays open with the phone row focused.
        // Status 3 clears the website and focuses its row. Any other status changes only
        // pendingRefresh.
        switch(status)
        {
        default:
            break;

        case 0: // '\0'
            ready = true;
            break;

        case 1: // '\001'
            mode = 1;
            showError = true;
            refresh();
            break;

        case 2: // '\002'
            switch(count)
            {
            case 0: // '\0'
                ready = true;
                locale.setUrl(LocationReporter.getLocalizedString(509), 2);
                break;

            case 1: // '\001'
                ready = true;
                break;

            case 2: // '\002'
                locale.setUrl(LocationReporter.getLocalizedString(86), 2);
                errorTarget = phoneItem;
                break;
            }
            break;

        case 3: // '\003'
            showError = true;
            locale.setUrl(LocationReporter.getLocalizedString(370), 2);
            errorTarget = websiteItem;
            website = null;
            break;
        }

        // Only statuses 1 and 3 keep the request's payload for the photo and its title as
        // errorMessage, which the next save sends along.
        if(showError)
        {
            geo = requester.getPayload();
            errorMessage = requester.getTitle();
        }

        // Rows are refreshed only while the screen stays open.
        if(!ready)
        {
            refreshViews();
            if(errorTarget != null)
                errorTarget.activate();
        }
        pendingRefresh = true;
    }

    private void refreshViews()
    {
        categoryItem.setText(selectedIndex2 < 0 ? LocationReporter.getLocalizedString(553) : labels[selectedIndex2]);
        nameItem.setText(!StringUtil.isEmpty(name) ? name : LocationReporter.getLocalizedString(58));
        phoneItem.setText(!StringUtil.isEmpty(phone) ? phone : LocationReporter.getLocalizedString(85));
        websiteItem.setText(!StringUtil.isEmpty(website) ? website : LocationReporter.getLocalizedString(27));
        // The photo is resized to the payload image when there is one.
        photoView.shouldReload(geo);
        if(geo != null)
            photoView.setSize(geo.getWidth(), geo.getHeight());
        setControlsEnabled(!hasPendingRequest());
    }

    public final void refresh()
    {
        // Each call builds new pages. The form rows are created only outside mode 0, so in mode 0
        // the page holds just the title and one label.
        screen = resources.createScrollPane(false, false);
        menu = (ScrollStack)screen.getContent();
        ScrollStack s = menu;
        SelectionPage.addLabel(s, LocationReporter.getLocalizedString(396), normalFont);
        if(mode != 0)
        {
            String appTitle = CharStrings.getAppTitle();
            if(!StringUtil.isEmpty(appTitle))
                SelectionPage.addLabel(s, appTitle, boldFont);
            SelectionPage.addLabel(s, "", boldFont);
            categoryItem = createItem(s, "");
            nameItem = createItem(s, "");
            phoneItem = createItem(s, "");
            websiteItem = createItem(s, "");
            photoView = new ImageWidget(null);
            SelectionPage.attach(s, photoView);
            saveButton = SelectionPage.addButton(s, LocationReporter.getLocalizedString(508));
            refreshViews();
        } else
        {
            SelectionPage.addLabel(s, LocationReporter.getLocalizedString(578), boldFont);
        }
        // The category list holds the ten labels in index order, so a row's position in menuItems
        // equals its labels index.
        menu2 = CharStrings.createScrollStack(screen);
        s = menu2;
        SelectionPage.addLabel(s, LocationReporter.getLocalizedString(553), normalFont);
        menuItems = new TextBlock2[10];
        for(int i = 0; i < 10; i++)
        {
            TextBlock2 item = createItem(s, labels[i]);
            menuItems[i] = item;
        }
        // Selects the page for the current mode again, since the new pane starts on menu.
        if(mode != 0)
            setMode(mode);
    }

    /**
     * Handles key events.
     * 
     * @param pb the key event
     * @return a result code indicating the action to take
     */
    public final int handleKey(KeyEvent pb)
    {
        if(ready)
            return 1;
        switch(mode)
        {
        default:
            return 4;

        case 0: // '\0'
            // On the single-label page only action 8 gives 1; every other key gives 4.
            if(pb.action == 8)
                return 1;
            return 4;
        case 2: // '\002'
            // A result of -3 takes the focused row as the choice and -2 ends with 3; otherwise
            // action 8 goes back to the form.
            int x = menu2.getItemHeight(pb);
            if(x == -3)
            {
                Spaced childToSelect = (Spaced)menu2.getFocusable();
                int a = -1;
                // If the focused row is not among the ten, selectedIndex2 stays at -1 and the
                // placeholder shows again.
                for(int i = 0; i < 10; i++)
                {
                    if(menuItems[i] != childToSelect)
                        continue;
                    a = i;
                    break;
                }

                selectedIndex2 = a;
                refreshViews();
                setMode(1);
            } else
            {
                if(x == -2)
                    break;
                if(pb.action == 8)
                {
                    setMode(1);
                    return 3;
                }
                return 4;
            }
            break;
        case 1: // '\001'
            x = menu.getItemHeight(pb);
            if(x == -3)
            {
                Widget focusedChild = menu.getFocusable();
                // Each form row opens its page or an entry view filled with the stored value;
                // entry results come back through onAction.
                if(focusedChild == categoryItem)
                {
                    setMode(2);
                    return 3;
                }
                if(focusedChild == nameItem)
                {
                    setText(nameField, name);
                    return 3;
                }
                if(focusedChild == phoneItem)
                {
                    setText(phoneField, phone);
                    return 3;
                }
                if(focusedChild == websiteItem)
                {
                    setText(websiteField, website);
                    return 3;
                }
                if(focusedChild == saveButton)
                {
                    // Choosing save while a request is pending or a field is missing ends with 3.
                    // hasCompleteLocation also ensures selectedIndex2 is at least 0 for the array
                    // lookups below.
                    if(pendingRequest != null || !hasCompleteLocation())
                        break;
                    pendingRequest = DateEntryScreen.create(this, CharStrings.getDialogText(), CharStrings.getClientId(), CharStrings.getSpeed(), labelValues[selectedIndex2], labels[selectedIndex2], phone, name, errorMessage, website);
                    Dispatcher.getInstance().submit(pendingRequest);
                    // Controls stay disabled until onRequestComplete refreshes the rows.
                    setControlsEnabled(false);
                    return 3;
                }
            } else if(x == -2)
            {
                break;
            }
            // For other menu results, action 8 gives 1 and other keys give 4.
            if(pb.action == 8)
                return 1;
            return 4;
        }
        return 3;
    }

    /**
     * Dispatches an input event.
     * 
     * @param up the input event
     * @return a result code indicating the action to take
     */
    public final int handleAction(RenderInfo up)
    {
        // A -3 from the pane is handled as key code 7 through handleKey; -2 gives 3 and anything
        // else gives 4.
        switch(screen.dispatchInput(up))
        {
        default:
            return 4;
        case -3:
            return handleKey(KeyEvent.create(7));
        case -2:
            return 3;
        }
    }
}
