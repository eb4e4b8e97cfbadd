package unnamed;

/**
 * The outcome of a server check of the signed-in account, handed to the UI thread through
 * CommandTable.handle and run there. A refused account is signed out: the stored account is
 * dropped and the listeners resume without it.
 */
public final class AuthResult implements Runnable {

    public final boolean success;

    public AuthResult(boolean success) {
        this.success = success;
    }

    public void run() {
        if (!this.success) {
            AuthManager.notifyResume();
        }
    }
}
