/*
 * Pane that asks the user for a number and hands it to a callback. setSink stores the callback and
 * activates the pane; onShow2 builds a scroll panel of two labels and one trigger item, and
 * onHide2 drops the panel and clears the text field. Key 7 on the focused trigger item fills the
 * alternate input view with "+1" and shows it, and pointer input the panel leaves unhandled is
 * turned into key 7. When onAction receives zoomSetting while the trigger item is focused, it
 * cleans the entered text, passes it to the sink and deactivates.
 */
package unnamed;

/** Pane in which the user enters a number that is passed on to a sink. */
public final class PlaybackInputPane extends Screen implements ActionHandler {
    /**
     * Alternate text view created in the constructor with this pane as its handler; handleKey
     * fills it, onAction reads it and onHide2 empties it.
     */
    private final KeyBinder inputField;

    private ScrollStack sequence;
    private TextBlock2 inputTrack;
    /**
     * Called in onAction with no null check, so setSink has to run before an entry is committed.
     */
    private Callback sink;
    
    private OutlinedPanel player;

    public final Token getMode () {
        return SettingsRegistry.rateSetting;
    }

    /**
     * Sets the destination for the number the user enters and activates
     * this pane.
     * @param cb The sink that receives the entered number.
     */
    public final void setSink (Callback cb) {
        this.sink = cb;

        activate ();
    }

    public final void onShow2 () {
        buildPlayer ();
    }

    public final void onHide2 () {
        player = null;
        sequence = null;
        inputField.setText ("");
    }

    public final Token getCursorHint () {
        Token cursor = null;

        ScrollStack tl = this.sequence;
        // Before onShow2 and after onHide2 the sequence is null, so the hint is null as well.
        if (tl != null) {
            Widget f = tl.getFocusable ();
            if (f != null && f == this.inputTrack) {
                cursor = SettingsRegistry.sizeSetting;
            }
        }
        return cursor;
    }

    public final int handleAction (RenderInfo event) {
        OutlinedPanel player = this.player;

        int code = player.dispatchInput (event);
        // -3 means the panel did not consume the event; every other result is reported as handled
        // (3).
        if (code == -3) {
            // Not handled by the panel: pass it on as key code 7
            KeyEvent key = KeyEvent.create (7);

            return handleKey (key);
        }
        else {
            return 3;
        }
    }
    
    public final boolean handleFocus (boolean set) {
        return tickAnimation (this.player);
    }

    public final void paint (PaintContext g) {
        this.player.paint (g, 0, 0);
    }
    
    public PlaybackInputPane (MapController cv, CommandTable m) {
        super (cv, m);

        final KeyBinder input = LocationReporter.getInstance ()
            .getSecondary ()
            .createAltView (
                this,
                LocationReporter.getLocalizedString (143), SettingsRegistry.zoomSetting, SettingsRegistry.rateSetting);
        input.setMode (8);
        inputField = input;
    }

    private void buildPlayer () {
        OutlinedPanel player = CharStrings.createScrollPane (false, true);
        // Kept so that focus checks, key handling and reloadContent can reach the items of the
        // current panel.
        ScrollStack tl = this.sequence = (ScrollStack)player.getContent ();

        Renderer2 bold = StyleFactory.getTitleStyle ();
        Renderer2 plain = StyleFactory.getPlainStyle (false);

        SelectionPage.addLabel (tl, LocationReporter.getLocalizedString (186), bold);
        SelectionPage.addSpacer (tl, 4);
        SelectionPage.addLabel (tl, LocationReporter.getLocalizedString (185), plain);
        SelectionPage.addSpacer (tl, 4);

        String contText = LocationReporter.getLocalizedString (183);
        this.inputTrack = SelectionPage.createItem (tl, contText, false, 4, CharStrings.triggerStyle);

        this.player = player;
    }
    
    public final void reloadContent () {
        if (this.active) {
            // Store the current selection for restoring after rebuild...
            ScrollStack tl = this.sequence;
            // Stays -1 when there is no list yet or the selected child is not found, and then no
            // selection is restored.
            int selected = -1;
            
            if (tl != null) {
                selected = tl.indexOfChild (tl.getSelectedChild ());
            }

            buildPlayer ();

            // Regain the old selection in the rebuilt list
            tl = this.sequence;
            if (selected != -1) {
                // buildPlayer always adds the same children in the same order, so the saved index
                // names the same item in the new list.
                tl.selectChild (tl.getChild (selected));
            }
        }
    }

    public final int handleKey (KeyEvent event) {
        int code = event.code;
        ScrollStack sequence = this.sequence;

        if (sequence != null && code == 7) {
            Widget zone = sequence.getFocusable ();
            if (zone != null && zone == this.inputTrack) {
                // Fill in "+1"...
                KeyBinder alt = this.inputField;
                alt.setText ("+1");

                // ...and commit
                alt.show ();

                return 3;
            }
        }

        // Event kind 5 or key 8 returns 1 so the caller handles it; any other key returns 3.
        if (event.kind == 5 || code == 8) {
            // Left to the caller
            return 1;
        }
        else {
            // Pass on others; the result is ignored
            OutlinedPanel player = this.player;
            player.getItemHeight (event);
            
            return 3;
        }
    }
    
    public final void onAction (Token cid, Object target) {
        ScrollStack sequence = this.sequence;
        // Reads this.sequence, so the panel must have been built by onShow2 or reloadContent.
        TextBlock2 inputTrack = (TextBlock2)sequence.getFocusable ();
        
        if (cid.equals (SettingsRegistry.zoomSetting) && inputTrack == this.inputTrack) {
            String num = inputField.getText ().trim ();

            // Keep every character except '-', ')', '(' and ' '
            StringBuffer list = new StringBuffer ();
            // Counts the kept characters; it equals the buffer's length.
            int listp = 0;

            int length = num.length ();
            char ch;

            for (int j = 0; j < length; j++) {
                ch = num.charAt (j);

                if ((ch != '-') && (ch != ')') && (ch != '(') && (ch != ' ')) {
                    list.append (ch);
                    listp++;
                }
            }

            // Ensure that a plus is prefixed onto the string, if necessary
            num = list.toString ();
            // For example, "(555) 123-4567" becomes "5551234567" and then "+5551234567", while
            // "+1" stays "+1". An empty or all-separator entry stays "" with no plus.
            if (listp > 0 && !num.startsWith ("+")) {
                num = "+" + num;
            }

            // Commit the change
            sink.submit (num);

            deactivate ();
        }
    }
}
