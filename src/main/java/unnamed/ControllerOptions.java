package unnamed;

/**
 * Start-up choices the MIDlet hands to the top controller.
 */
public final class ControllerOptions {

    /** The map layers draw their items without the item texts. */
    public final boolean simpleMarkers;

    /** The main menu lists its optional eighth item. */
    public final boolean fullMenu;

    /** The first screen is the what's-new page instead of the terms screen. */
    public final boolean offline;

    public ControllerOptions(boolean simpleMarkers, boolean fullMenu, boolean offline) {
        this.simpleMarkers = simpleMarkers;
        this.fullMenu = fullMenu;
        this.offline = offline;
    }
}
