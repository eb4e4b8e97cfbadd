/*
 * A two-button prompt screen. initialize stores a title, a description, two localized button
 * labels and a Callback, then activates the screen. onShow2 and reloadContent build a scroll pane
 * with the title and description when present, two 4-pixel spacers after them, then the two
 * buttons. handleKey records pendingAction 1 for the first button, or 0 for the second button or
 * soft keys 5 and 8. onHide2 calls confirm on the Callback only when pendingAction is 1, then
 * drops it.
 */
package unnamed;

public final class SettingsPanel extends Screen {
	private String subtitle;
	private String primaryLabel;
	private String secondaryLabel;
	private TextBlock2 firstButton;
	private TextBlock2 secondButton;
	private OutlinedPanel controls;
	private Callback cursorState;
	private ScrollStack scrollPane;
	private String title;
	private int pendingAction = 0;

	public SettingsPanel(MapController displayable, CommandTable commandListener) {
		super(displayable, commandListener);
	}

	private void buildControls() {
		this.controls = CharStrings.createScrollPane(false, true);
		// The pane's content is cast to ScrollStack; the labels and buttons below are all added to
		// it in order.
		this.scrollPane = (ScrollStack)this.controls.getContent();
		Renderer2 titleStyle = StyleFactory.getTitleStyle();
		Renderer2 plainStyle = StyleFactory.getPlainStyle(false);
		if(this.title != null) {
			SelectionPage.addLabel(this.scrollPane, this.title, titleStyle);
		}

		if(this.subtitle != null) {
			SelectionPage.addLabel(this.scrollPane, this.subtitle, plainStyle);
		}

		// The two spacers go in only when a title or description was added, separating them from
		// the buttons.
		if(this.subtitle != null || this.title != null) {
			SelectionPage.addSpacer(this.scrollPane, 4);
			SelectionPage.addSpacer(this.scrollPane, 4);
		}

		this.firstButton = SelectionPage.createItem(this.scrollPane, this.primaryLabel, false, 4, CharStrings.buttonStyle);

		this.secondButton = SelectionPage.createItem(this.scrollPane, this.secondaryLabel, false, 4, CharStrings.buttonStyle);
	}

	public final int handleKey(KeyEvent event) {
		if(this.scrollPane != null && event.softKey == 6 || event.gameAction == 7) {
			Widget focused = this.scrollPane.getFocusable();
			if(focused != null) {
				if(focused == this.firstButton) {
					this.pendingAction = 1;
					// Returning 1 right after setting pendingAction leaves onHide2 to decide on
					// confirm.
					return 1;
				}

				if(focused == this.secondButton) {
					this.pendingAction = 0;
					return 1;
				}
			}
		}

		int softKey = event.softKey;
		if(softKey == 5 || softKey == 8) {
			this.pendingAction = 0;
			return 1;
		} else {
			// Keys that are not handled here go to the pane for scrolling and focus, and 3 is
			// returned.
			this.controls.getItemHeight(event);
			return 3;
		}
	}

	public final void onHide2() {
		if(this.pendingAction == 1) {
			this.cursorState.confirm();
		}

		// The Callback is dropped after each hide, so a later hide without a new initialize calls
		// nothing.
		this.cursorState = null;
	}

	public final int handleAction(RenderInfo info) {
		// A -3 from the pane is handled as a key with gameAction 7, so a press on a button chooses
		// it the same way a key does.
		return this.controls.dispatchInput(info) == -3?this.handleKey(KeyEvent.create(7)):3;
	}

	public final boolean handleFocus(boolean focused) {
		return this.tickAnimation(this.controls);
	}

	public final void paint(PaintContext g) {
		this.controls.paint(g, 0, 0);
	}

	public final void initialize(String title, String description, String unusedFirst, String unusedSecond, Callback record) {
		this.title = title;
		this.subtitle = description;
		this.primaryLabel = LocationReporter.getLocalizedString(345);
		this.secondaryLabel = LocationReporter.getLocalizedString(23);
		this.cursorState = record;
		this.activate();
	}

	public final Token getCursorHint() {
		return SettingsRegistry.sizeSetting;
	}

	public final void onShow2() {
		this.buildControls();
	}

	public final void reloadContent() {
		this.buildControls();
	}

	public final Token getMode() {
		return SettingsRegistry.rateSetting;
	}
}
