package unnamed;

/**
 * Completion flags that the MIDlet checks under its wait lock before a delayed URL request
 * (taskDone) and before it ends after a served platform request (incomingDone). Made and set by
 * Logger.createWaitState.
 */
public final class WaitState {

    /** Set once nothing needs to finish before the pending URL is opened. */
    public boolean taskDone;

    /** Set once nothing needs to finish before the MIDlet ends after a platform request. */
    public boolean incomingDone;
}
