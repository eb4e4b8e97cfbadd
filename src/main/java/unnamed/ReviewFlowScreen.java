/*
 * A paged questionnaire over a Vector of Callback items. setItems stores the items and the
 * Callback to notify, then activates the screen, and onShow2 builds the first page. Each page
 * shows a counter or single-item title, the item's description and a group of choice sections
 * sharing one KeyBinder; the next button records the chosen index and advances. When the last page
 * is answered, or key code 5 or 8 arrives, submitResults sorts the answered ids by choice into
 * four lists, submits them in one KeyBinder request and delivers the answered records. A LongList
 * of ids is loaded from the store on show and saved back on hide.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ReviewFlowScreen extends Screen
{
    private ScrollStack dialog;
    private Vector waypoints;
    private SoftButton nextButton;
    private KeyBinder answers;
    /**
     * Answered items so far, each a Callback holding the source item and the chosen index.
     */
    private Vector results;
    /**
     * 0 while shown and -1 when hidden or new; reloadContent rebuilds only in stage 0.
     */
    private int stage;
    private int index;
    private OutlinedPanel screen;
    private Callback pendingWaypoint;
    /**
     * Ids stored under FRIENDS_INVITE_REJECTED: choice 2 adds an id, and choices 0 and 1 remove
     * it.
     */
    private LongList idSet;
    
    public final Token getCursorHint()
    {
        return null;
    }
    
    public final Token getMode()
    {
        return SettingsRegistry.volumeSetting;
    }
    
    public final void onShow2()
    {
        byte[] data = LocationReporter.getInstance().getStore().read("FRIENDS_INVITE_REJECTED");
        // Missing or unreadable stored data starts an empty list.
        if(data == null)
            idSet = new LongList();
        else
            try {
                idSet = LongList.fromBytes(data);
            } catch(IOException _ex) {
                idSet = new LongList();
            }
        stage = 0;
        index = 0;
        results = new Vector();
        showCurrentItem();
    }
    
    public final void onHide2()
    {
        stage = -1;
        screen = null;
        dialog = null;
        results = null;
        index = 0;
        waypoints = new Vector();
        // The list is written back on every hide, and an IOException is ignored.
        try {
            byte[] data = idSet.toBytes();
            LocationReporter.getInstance().getStore().save("FRIENDS_INVITE_REJECTED", data);
        } catch(IOException _ex) { }
        idSet = null;
    }
    
    private void submitResults()
    {
        Vector sentItems = new Vector();
        LongList scanBuffer = new LongList();
        LongList searchField = new LongList();
        LongList locale = new LongList();
        LongList sortMode = new LongList();
        boolean modified = false;
        int size = results.size();
        for(int i = 0; i < size; i++)
        {
            Callback cb = (Callback)results.elementAt(i);
            long id = cb.record.getId();
            // Choices 0 to 3 each fill their own id list. Any other index is skipped, does not
            // mark the batch modified and is not delivered.
            switch(cb.answerType)
            {
            case 0: // '\0'
                modified = true;
                scanBuffer.add(id);
                sentItems.addElement(cb.record);
                idSet.removeValue(id);
                break;

            case 1: // '\001'
                searchField.add(id);
                sentItems.addElement(cb.record);
                modified = true;
                idSet.removeValue(id);
                break;

            case 2: // '\002'
                locale.add(id);
                sentItems.addElement(cb.record);
                modified = true;
                // Checked first so an id is stored at most once.
                if(!idSet.containsValue(id))
                    idSet.add(id);
                break;

            case 3: // '\003'
                sortMode.add(id);
                modified = true;
                sentItems.addElement(cb.record);
                break;

            default:
                break;
            }
        }

        // If no answer falls in the 0 to 3 range, nothing is submitted and the target Callback is
        // not told.
        if(modified)
        {
            Dispatcher.getInstance().submit(new KeyBinder(scanBuffer, null, null, searchField, locale, sortMode, null, null, hostMidlet, null));
            pendingWaypoint.deliver(sentItems);
        }
        index = 0;
        pendingWaypoint = null;
    }
    
    private void showCurrentItem()
    {
        screen = resources.createScrollPane(false, false);
        dialog = (ScrollStack)screen.getContent();
        Renderer2 titleStyle = StyleFactory.getTitleStyle();
        Renderer2 infoStyle = StyleFactory.getPlainStyle(false);
        // Shows a counter when there is more than one item: the second of three items formats 2
        // and 3 into text 191. A single item uses text 222 instead.
        if(waypoints.size() != 1)
            SelectionPage.addLabel(dialog, StringUtil.format(LocationReporter.getLocalizedString(191), new String[] {
                "" + (index + 1), "" + waypoints.size()
            }), titleStyle);
        else
            SelectionPage.addLabel(dialog, LocationReporter.getLocalizedString(222), titleStyle);
        Callback cb = (Callback)waypoints.elementAt(index);
        String locationName = cb.place.getName();
        SelectionPage.addLabel(dialog, StringUtil.format(LocationReporter.getLocalizedString(193), new String[] {
            locationName, cb.getDescription()
        }), infoStyle);
        answers = new KeyBinder(false);
        CollapsibleSection incorrectButton = createButton(dialog, LocationReporter.getLocalizedString(195), answers, infoStyle);
        createButton(dialog, LocationReporter.getLocalizedString(196), answers, infoStyle);
        createButton(dialog, LocationReporter.getLocalizedString(197), answers, infoStyle);
        // The fourth choice is offered only for an id already in the stored list.
        if(idSet.containsValue(cb.getId().longValue()))
        {
            createButton(dialog, LocationReporter.getLocalizedString(192), answers, infoStyle);
        }
        // The first choice section gets detachItems and focus, so each page starts on it.
        incorrectButton.detachItems();
        incorrectButton.activate();
        // The last page's button uses text 141; earlier pages use text 189.
        if(index >= waypoints.size() - 1)
            nextButton = SelectionPage.addButton(dialog, LocationReporter.getLocalizedString(141));
        else
            nextButton = SelectionPage.addButton(dialog, LocationReporter.getLocalizedString(189));
        dialog.scrollToLastChild();
    }
    
    public final int handleKey(KeyEvent pb)
    {
        // Codes 5 and 8 end the flow early, submitting only the answers recorded so far.
        if(pb.code == 5 || pb.code == 8)
        {
            submitResults();
            return 1;
        }
        Widget item = screen.getFocusable();
        if(pb.code == 7 && item == nextButton)
        {
            Callback cb = (Callback)waypoints.elementAt(index);
            // The KeyBinder's selected index becomes the answer type that submitResults sorts on.
            results.addElement(new Callback(cb, answers.getSelectedIndex()));
            index++;
            if(index < waypoints.size())
            {
                showCurrentItem();
                return 3;
            } else
            {
                submitResults();
                return 1;
            }
        }
        // Other keys are passed to the page, and the result is always 3.
        screen.getItemHeight(pb);
        return 3;
    }
    
    public final int handleAction(RenderInfo up)
    {
        switch(screen.dispatchInput(up))
        {
        default:
            break;

        case -3: 
            // A -3 from the page acts as key code 7, so it advances when the next button is
            // focused.
            return handleKey(KeyEvent.create(7));
        }
        return 3;
    }
    
    public final boolean handleFocus(boolean focused)
    {
        return tickAnimation(screen);
    }
    
    public final void paint(PaintContext ht)
    {
        screen.paintRegion(ht, 0, 0);
    }
    
    public final void setItems(Vector waypoints, Callback pendingWaypoint)
    {
        this.waypoints = waypoints;
        this.pendingWaypoint = pendingWaypoint;
        // Both fields are set before activate, since onShow2 reads waypoints.
        activate();
    }
    
    public ReviewFlowScreen(MapController mapController, CommandTable commandTable)
    {
        super(mapController, commandTable);
        stage = -1;
    }
    
    private static CollapsibleSection createButton(ScrollStack stack, String text, KeyBinder binder, Renderer2 style)
    {
        CollapsibleSection section = SelectionPage.addCollapsible(stack, text, binder, style);
        section.setWidth(stack.getViewportWidth());
        return section;
    }
    
    public final void reloadContent()
    {
        if(!active)
            return;
        // Keeps the selected child's position across the rebuild and selects the child at that
        // position in the new page.
        int selectedIndex = -1;
        if(dialog != null)
            selectedIndex = dialog.indexOfChild(dialog.getSelectedChild());
        switch(stage)
        {
        case 0: // '\0'
            showCurrentItem();
            break;
        }
        if(selectedIndex != -1)
            dialog.selectChild(dialog.getChild(selectedIndex));
    }
}
