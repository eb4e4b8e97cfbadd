/*
 * Builds a scrollable menu for one page and turns the user's choice into state that the caller
 * reads afterwards. refresh() lays out a heading, the page title, two fixed entries, the page's
 * items (if it has any), a second heading, and one or two more fixed entries. handleKey() compares
 * the focused entry's caption against the four fixed captions and sets stage, skipHeader or
 * customTitle. getTitle() and the public fields expose the result.
 */
package unnamed;

public final class ConfigForm extends BaseScreen2 {
	private static final String keyOne = LocationReporter.getLocalizedString(422);
	private static final String keyTwo = LocationReporter.getLocalizedString(423);
	private static final String keyThree = LocationReporter.getLocalizedString(95);
	private static final String keyFour = LocationReporter.getLocalizedString(288);
	private String customTitle;
	public CharStrings page;
	/**
	 * Starts at 2; a selection sets it to 1, 0, 4 or 8, but choosing keyThree leaves it unchanged.
	 */
	public int stage;
	public boolean skipHeader;
	public byte mode;

	public ConfigForm(MapController controller, CharStrings page) {
		super(controller);
		stage = 2;
		skipHeader = false;
		mode = 0;
		this.page = page;
	}

	/**
	 * customTitle is non-null only after an item caption was chosen, and every selection clears it
	 * first.
	 */
	public final String getTitle() {
		if(customTitle == null)
			return page.title;
		else
			return customTitle;
	}

	/**
	 * Modes 2 and 3 give volumeSetting; every other value, including the initial 0, gives
	 * ratioSetting.
	 */
	public final Token getMode() {
		if(mode == 3 || mode == 2)
			return SettingsRegistry.volumeSetting;
		else
			return SettingsRegistry.ratioSetting;
	}
	
	public final void refresh() {
		screen = CharStrings.createScrollPane(true, true);
		menu = (ScrollStack)screen.getContent();
		SelectionPage.addLabel(menu, LocationReporter.getLocalizedString(308), normalFont);
		String temp = page.title;
		SelectionPage.addLabel(menu, (StringUtil.format(LocationReporter.getLocalizedString(433), temp)), largeFont);
		createField(keyOne, 4);
		createField(keyTwo, 4);
		if(page.hasItems())
		{
			SelectionPage.addLabel(menu, LocationReporter.getLocalizedString(28), largeFont);
			String items[] = page.items;
			for(int i = 0; i < items.length; i++)
				createField(items[i], 4);
		}
		SelectionPage.addLabel(menu, LocationReporter.getLocalizedString(349), largeFont);
		createField(keyThree, 4);
		// Without touch input the keyFour entry is added as well.
		if(!LocationReporter.hasTouch())
			createField(keyFour, 4);
		menu.selectFirstVisibleChild();
		menu.scrollToLastChild();
	}
	
	/**
	 * Returns 2 for key code 8, 3 when the menu does not report -3, and 1 after a selection. Each
	 * selection resets skipHeader and customTitle first, so only the matched branch's effect
	 * survives. A caption matching none of the four keys is taken as a page item and becomes the
	 * title, with stage 8.
	 */
	public final int handleKey(KeyEvent keyevent) {
		if(keyevent.code != 8) {
			if(menu.getItemHeight(keyevent) == -3) {
				String selection = ((TextBlock2)menu.getFocusable()).getCaption();
				skipHeader = false;
				customTitle = null;
				if(!selection.equals(keyOne)) {
					if(!selection.equals(keyTwo)) {
						if(!selection.equals(keyThree)) {
							if(selection.equals(keyFour)) {
								stage = 4;
							} else {
								customTitle = selection;
								stage = 8;
							}
						} else {
							skipHeader = true;
						}
					} else {
						stage = 0;
					}
				} else {
					stage = 1;
				}
				
				return 1;
			} else {
				return 3;
			}
		} else {
			return 2;
		}
	}
}
