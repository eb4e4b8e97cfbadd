package unnamed;

/**
 * What the controllers may ask of the MIDlet that hosts them: leaving the program, opening a
 * tel: or http link through the phone, advancing the splash screen, and the platform id.
 */
public interface AppHost {

    /** Leaves the program and wipes the stored data. */
    void requestExit();

    /** Leaves the program and keeps the stored data for the next start. */
    void finishApp();

    /** Advances the splash screen's progress bar one step. */
    void startCanvas();

    /** The id of the phone model the program runs on. */
    String getPlatformId();

    /** Hands the URL to the phone at once. */
    void openUrl(String url);

    /** Hands the URL to the phone, after the running task when the controller asks to wait. */
    void startUrl(String url);
}
