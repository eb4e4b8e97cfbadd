package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Palette menu of tokens. This class serves as a bridge between the command
 * sink and the menu view.
 */
public final class DurationPalette {
    /** Localized names of the palette items. */
    private final static String wholeKey = LocationReporter
            .getLocalizedString(353),
        restKey = LocationReporter
            .getLocalizedString(424),
        dotKey = LocationReporter
            .getLocalizedString(134),
        dottedKey = LocationReporter
            .getLocalizedString(254),
        halfKey = LocationReporter
            .getLocalizedString(268),
        quarterKey = LocationReporter
            .getLocalizedString(18),
        tripletKey = LocationReporter
            .getLocalizedString(461),
        tripletTypeKey = LocationReporter
            .getLocalizedString(417),
        eighthKey = LocationReporter
            .getLocalizedString(458),
        sixteenthKey = LocationReporter
            .getLocalizedString(272),
        tieKey = LocationReporter
            .getLocalizedString(464),
        tieTypeKey = LocationReporter
            .getLocalizedString(302),
        slurKey = LocationReporter
            .getLocalizedString(102),
		slurTypeKey = LocationReporter
            .getLocalizedString(37),
        accidentalKey = StringUtil.concat(LocationReporter
            .getLocalizedString(120),
            (LocationReporter.useNativeMenus ? ""
                    : CharStrings.fromChar('L'))),
        accentKey = LocationReporter
            .getLocalizedString(103),
        fermataKey = LocationReporter
            .getLocalizedString(592),
        halfTypeKey = LocationReporter
            .getLocalizedString(135);

    /** Log codes keyed by item name. */
    private final static Hashtable codeTable;

    static {
        // Static fields initialise in textual order, so this table must follow the key fields. A
        // key read before its assignment would be null, and Hashtable.put throws
        // NullPointerException on a null key.
        codeTable = new Hashtable();
        codeTable.put(restKey, new Integer(1));
        codeTable.put(dottedKey, new Integer(2));
        codeTable.put(tripletTypeKey, new Integer(3));
        codeTable.put(tieTypeKey, new Integer(27));
        codeTable.put(eighthKey, new Integer(28));
        codeTable.put(sixteenthKey, new Integer(29));
        codeTable.put(slurTypeKey, new Integer(5));
        codeTable.put(accentKey, new Integer(14));
        codeTable.put(accidentalKey, new Integer(17));
        codeTable.put(halfKey, new Integer(19));
        codeTable.put(fermataKey, new Integer(20));
        codeTable.put(wholeKey, new Integer(21));
        codeTable.put(slurKey, new Integer(22));
        codeTable.put(tripletKey, new Integer(23));
        codeTable.put(tieKey, new Integer(24));
        codeTable.put(halfTypeKey, new Integer(25));
        // Keys are strings, so two items whose localized names are equal share one entry, and the
        // later put wins.
        codeTable.put(dotKey, new Integer(25));
        codeTable.put(quarterKey, new Integer(26));
    }

    private final static int baseGroup = Token.TYPE_8;
    /**
     * Touch mode is read once at class load, so restType's group never changes afterwards.
     */
    public final static Token restType = Token.create(restKey, LocationReporter.isTouchMode()
                    ? Token.TYPE_8 : Token.TYPE_2, 3),
            dottedType = Token.create(dottedKey, baseGroup, 5);

    public static Token accidentalType = Token
            .create(accidentalKey, baseGroup, 7);

    public final static Token halfType = Token.create(halfTypeKey, baseGroup, 8),
            quarterType = Token.create(dotKey, baseGroup, 8),
            eighthType = Token.create(eighthKey, baseGroup, 9),
            sixteenthType = Token.create(sixteenthKey, baseGroup, 9),
            tripletType = Token.create(tripletTypeKey, baseGroup, 10),
            tieType = Token.create(tieTypeKey, baseGroup, 10),
            slurType = Token.create(slurTypeKey, baseGroup, 11),
            accentType = Token.create(accentKey, baseGroup, 20),
            fermataType = Token.create(fermataKey, baseGroup, 25),
            wholeType = Token.create(wholeKey, baseGroup, 30),
            dynamicType = Token.create(halfKey, Token.TYPE_5, 35),
            ornamentType = Token.create(quarterKey, baseGroup, 40);

    static {
        // These tokens are created but not kept
        Token.create("Debug", baseGroup, 45);
        Token.create(tripletKey, baseGroup, 48);
        Token.create(tieKey, baseGroup, 49);
    }

    public final static Token tempoType = Token.create(slurKey, Token.TYPE_7, 50);

    /** Keypad shortcuts keyed by item token. */
    private final static Hashtable shortcutTable;

    static {
        // This block must follow the token fields it uses as keys. It is filled once at class
        // load; in touch mode it stays empty, and every item then gets a null shortcut.
        shortcutTable = new Hashtable();
        if (!LocationReporter.isTouchMode()) {
            shortcutTable.put(tripletType, new Character('2'));
            shortcutTable.put(accidentalType, new Character('0'));
            shortcutTable.put(accentType, new Character('*'));
            shortcutTable.put(eighthType, new Character('7'));
        }
    }

    /** The internal list of elements. */
    private final Vector typeList = new Vector(),
            extraList = new Vector(1), breakList = new Vector();

    private ScoreLayout layout;
    private final MainController scorePlayer;
    /** Index in typeList at which the accidental item is inserted. */
    private final int insertIndex;
    private final CommandTable documentModel;
    
    /** Tells whether a provider is available. */
    private final LocationReporter reporter;

    /**
     * Records the current size of the type list as a break position, unless
     * it is already recorded.
     */
    private void recordBreak() {
        // Two calls with no item added in between record the same size, and only one entry is
        // kept.
        int index = typeList.size();
        Integer entry = new Integer(index);
        if (!breakList.contains(entry)) {
            breakList.addElement(entry);
        }
    }

    private Token typeAt(int i) {
        return (Token) typeList.elementAt(i);
    }

    public final void refreshLayout() {
        if (!LocationReporter.useNativeMenus) {
            rebuildLayout();
        }
    }

    public final void relayoutCells() {
        if (!LocationReporter.useNativeMenus) {
            // slurType is highlighted only while the bus is not busy.
            if (scorePlayer.isBusy()) {
                layout.unhighlight(slurType);
                return;
            }
            layout.highlight(slurType);
        }
    }

    /**
     * Gets a vector copy of the set of extra types.
     */
    public final Vector getExtraTypes() {
        // A copy is returned, so callers cannot change extraList.
        final Vector ret = new Vector();
        for (int i = 0; i < extraList.size(); i++) {
            ret.addElement(extraList.elementAt(i));
        }
        return ret;
    }

    public final void showNoteMenu() {
        placeType(ScreenController.termsAccepted(), quarterType,
                halfType);
    }

    public final void showRestMenu() {
        placeType(scorePlayer.isSelectionActive(), tieType,
                tripletType);
    }

    public final void showDotMenu() {
        placeType(scorePlayer.isCursorActive(), sixteenthType,
                eighthType);
    }

    /**
     * Shows onType when on is set, else offType; with native menus the
     * shown one is selected in the model and the other unselected.
     */
    private void placeType(boolean on, Token onType, Token offType) {
        Token current;
        if (!on) {
            current = offType;
        }
        else {
            current = onType;
        }
        // With native menus both of the pair are unselected first, so exactly one stays selected.
        if (LocationReporter.useNativeMenus) {
            documentModel.unselect(onType);
            documentModel.unselect(offType);
            documentModel.select(current);
            return;
        }
        if (on) {
            layout.replaceItem(offType, onType);
            return;
        }
        layout.replaceItem(onType, offType);
    }

    public final void paintPalette(final PaintContext g) {
        if (isShowing()) {
            layout.paint(g, 0, 0);
        }
    }

    public final void hidePalette() {
        if (layout != null) {
            layout.setVisible(false);
            layout.setSelectedIndex(0);
        }
    }

    public final boolean isShowing() {
        return (layout != null && layout.visible);
    }

    /**
     * Handles pointer events while the palette is shown.
     */
    public final boolean handlePaletteMouse(RenderInfo event) {
        if (layout != null && layout.visible) {
            final int command = layout.resolveHit(event);
            if (command == -1) {
                // -1 means no item was hit; an active event outside the layout bounds closes the
                // palette. width and height serve as the pointer position, made relative to the
                // layout.
                if (event.isActive()) {
                    if (!layout.containsPoint(event.width - layout.x,
                            event.height - layout.y)) {
                        hidePalette();
                    }
                }
            }
            else if (command == -3) {
                // -3 means an item was chosen: its event is posted before the palette hides. While
                // visible, every event is consumed.
                scorePlayer.post(layout.getPendingEvent());
                hidePalette();
            }
            return true;
        }
        return false;
    }

    /**
     * Handles key events while the palette is shown.
     */
    public final boolean handlePaletteKey(final KeyEvent event) {
        if (layout != null && layout.visible) {
            // Code 8 (back), or 5 (the right soft key, for phones without a back key), closes the
            // palette and is logged without reaching the layout.
            if (event.code == 8 || event.code == 5) {
                hidePalette();
                Logger.log((short) 16, "m",
                        Logger.format(new String[] { "a=c", "i=" }));
                return true;
            }

            final int command = layout.handleKey(event);
            if (command == -3) {
                scorePlayer.post(layout.getPendingEvent());
                hidePalette();
            }
            return true;
        }
        return false;
    }

    /**
     * Logs the code registered for the given type's name, if there is one.
     */
    public final static void describeType(final Token type) {
        final String key = type.name;
        final Object code = codeTable.get(key);
        // Names not in the table log nothing.
        if (code != null) {
            Logger.log((short) 16, "m",
                    Logger.format(new String[] { "a=s",
                            "i=" + code }));
        }
    }

    /**
     * Creates the palette and fills its item list.
     * @param player The event bus that receives chosen items.
     * @param model The sink that selects and unselects tokens.
     * @param realOctave Whether the eighth item is listed.
     * @param shield Tells whether a provider is available.
     */
    public DurationPalette(final MainController player,
            final CommandTable model,
            final boolean realOctave, final LocationReporter shield) {
        this.documentModel = model;
        this.scorePlayer = player;
        this.reporter = shield;

        typeList.addElement(restType);

        if (ChildList.isDirectionsEnabled()) {
            typeList.addElement(dottedType);
        }

        if (shield.hasProvider() && !LocationReporter.isTouchMode()) {
            typeList.addElement(accidentalType);
        }
        // rest is always element 0, so a re-inserted accidental item lands directly after it,
        // ahead of dotted when that is present.
        this.insertIndex = 1;
        recordBreak();

        typeList.addElement(halfType);
        if (realOctave) {
            typeList.addElement(eighthType);
        }
        
        if (ChildList.canBreak()) {
            typeList.addElement(tripletType);
        }

        recordBreak();
 
        typeList.addElement(slurType);
        typeList.addElement(accentType);
        if (!LocationReporter.isTouchMode()) {
            typeList.addElement(fermataType);
        }

        typeList.addElement(dynamicType);

        if (LocationReporter.isExtended()) {
            typeList.addElement(ornamentType);
        }
        typeList.addElement(tempoType);
    }
 
    /**
     * Rebuilds the layout, keeping the old layout's visibility and
     * selection.
     */
    public final void rebuildLayout() {
        if (!LocationReporter.useNativeMenus) {
            final Drawable provider = LocationReporter.getInstance()
                    .getDrawable();

            final CharStrings display = CharStrings.getInstance();

            int anchor = 0x20;
            // Touch mode and softkey reversal pick opposite flags: touch with reversal and
            // non-touch without it both add 4. menuPadding follows the same pattern.
            if (LocationReporter.isTouchMode()) {
                anchor |= (LocationReporter.reverseSoftkeys ? 4 : 1);
            }
            else {
                anchor |= (LocationReporter.reverseSoftkeys ? 1 : 4);
            }

            int cellSpread = 4;
            final int cellOutline = (LocationReporter.isTouchMode() ? 4 : 0);
            final int w = display.width - display.margin;
            
            Renderer2 style = provider.createRenderer(1, false,
					false, 0, false);

            if (LocationReporter.isTouchMode()) {
                if (LocationReporter.isWide()) {
                    cellSpread += 9;
                }
                final Renderer2[] styles = new Renderer2[]{
                        provider.createRenderer(3, false, false, 0,
                                false),
                        provider.createRenderer(2, false, false,
                                0, false),
                        provider.createRenderer(1, false, false, 0, false) };

                // Take the first style whose items fit
                for (int i = 0; i < styles.length; i++) {
                    style = styles[i];
                    // Example: line height 20, spread 4, 10 items, outline 4 gives 24*10+4+4 =
                    // 248, which fits when w exceeds 248. If no style fits, the last one, size 1,
                    // is kept.
                    if ((style.getFontHeight() + cellSpread) * typeList.size()
                            + cellOutline + 4 < w) {
                        break;
                    }
                }
            }

            // The spread is clamped to 0..cellSpread. Example: w 240, spread 4, 10 items, line
            // height 20 gives (240-(8+200))/10 = 3. typeList is never empty, because rest, half,
            // slur, accent, dynamic and tempo are always listed, so the division is safe.
            int hSpread = Math.min(cellSpread, Math.max(
                    (w - (cellSpread * 2 + ((typeList.size() * style.getFontHeight())))) / typeList.size(), 0));

            // Save the old layout's visibility
            boolean visible = false;
            int sel = 0;

            // The first build starts hidden with selection 0; later builds keep the old state.
            if (this.layout != null) {
                visible = layout.visible;
                sel = layout.selectedIndex;
            }

            int cellMargin = 4 + display.font.charWidth((char) 0xED3E);
            int menuPadding;
            if (LocationReporter.isTouchMode()) {
                menuPadding = (LocationReporter.reverseSoftkeys ? display.gapHeight
                        : 0);
            }
            else {
                menuPadding = (LocationReporter.reverseSoftkeys ? 0
                        : display.gapHeight);
            }
            this.layout = new ScoreLayout(null, null, style, w, menuPadding,
                    anchor, hSpread, cellMargin);
            Token type;
            for (int i = 0; i < typeList.size(); i++) {
                type = typeAt(i);

                final Character ch = (Character) shortcutTable.get(type);
                this.layout.addItem(type, ch, i);
            }
            layout.setVisible(visible);
            layout.setSelectedIndex(sel);
            layout.background = 0xFF2A4568;

            // The layout is built with half, triplet and eighth; these calls swap in the
            // alternates whose condition holds, so they must follow addItem.
            showRestMenu();
            showDotMenu();
            showNoteMenu();
            relayoutCells();
        }
        else {
            // With native menus there is no layout, so isShowing and both handlers return false.
            this.layout = null;
        }
    }

    /**
     * Adds or removes the accidental item depending on whether a provider is
     * available, then shows the palette.
     */
    public final void toggleCursorType() {
        final int closeInd;
        if (!reporter.hasProvider()) {
            if (typeList.contains(accidentalType)) {
                Token cursorType = accidentalType;
                if (typeList.contains(cursorType)) {
                    // Remove this type from the list, if it is present
                    closeInd = typeList.indexOf(cursorType);
                    typeList.removeElement(cursorType);

                    // Shift each of the indices down now that this element is
                    // removed
                    for (int i = 0; i < breakList.size(); i++) {
                        final int index = ((Integer) breakList.elementAt(i))
                                .intValue();
                        if (index > closeInd) {
                            if (index != insertIndex) {
                                breakList.setElementAt(new Integer(index - 1), i);
                            }
                            else {
                                breakList.removeElementAt(i);
                                // Step back so the entry shifted into slot i is not skipped.
                                i--;
                            }
                        }
                    }
                }
                rebuildLayout();
            }
        }
        else if (!typeList.contains(accidentalType)) {
            Token cursorType = accidentalType;

            closeInd = insertIndex;
            typeList.insertElementAt(cursorType, closeInd);

            // Shift each of the indices up after having inserted the type
            for (int i = 0; i < breakList.size(); i++) {
                final int index = ((Integer) breakList.elementAt(i))
                        .intValue();
                if (index > closeInd) {
                    breakList.setElementAt(new Integer(index + 1), i);
                }
            }
            rebuildLayout();
        }

        // The palette is shown even when the list did not change; with native menus layout is null
        // and nothing is shown.
        if (layout != null) {
            layout.setVisible(true);
        }
    }

    /**
     * Selects the given type in the model, or, for the locale setting,
     * unselects the extra types and selects every listed one.
     * @param type The type to select.
     */
    public final void selectType(final Token type) {
        if (type != SettingsRegistry.localeSetting) {
            // Select given type in model
            documentModel.select(type);
        }
        else {
            // Unselect each of the extra types
            for (int i = 0; i < extraList.size(); i++) {
                documentModel.unselect((Token) extraList.elementAt(i));
            }
            // Clear the listing
            extraList.removeAllElements();

            // Select each of the types in the menu listing
            Token main;
            for (int i = 0; i < typeList.size(); i++) {
                main = typeAt(i);
                
                // Triplet, eighth and half go through their menus, which pick one of each pair
                // instead of selecting it directly.
                if (main.equals(tripletType)) {
                    showRestMenu();
                }
                else if (main.equals(eighthType)) {
                    showDotMenu();
                }
                else if (main.equals(halfType)) {
                    showNoteMenu();
                }
                else {
                    documentModel.select(main);
                }
            }
            Enumeration e = breakList.elements();
            while (e.hasMoreElements()) {
                int brkInd = ((Integer) e.nextElement()).intValue();
            }
        }
    }
    
    /**
     * Unselects the given type, or, for the locale setting, every listed type
     * and the alternate ones.
     */
    public final void deselectType (final Token mnemonicId) {
    	if (mnemonicId == SettingsRegistry.localeSetting) {
    		// Unselect each of the types in the menu
    		for (int brkInd = 0; brkInd < typeList.size(); brkInd++) {
    			documentModel.unselect(typeAt(brkInd));
    		}
    		// Also unselect the alternate types
    		documentModel.unselect(tieType);
            documentModel.unselect(sixteenthType);
            documentModel.unselect(quarterType);
    	}
    	else {
    		// Just unselect the given type
            documentModel.unselect(mnemonicId);
    	}
    }
}
