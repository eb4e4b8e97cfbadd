package unnamed;

import java.util.Vector;

/**
 * Static listener registry and sign-in state.
 */
public final class AuthManager {
	
	/**
	 * True from signIn until refreshSession. While it is set, notifyResume defers its sign-out.
	 */
	private static volatile boolean sessionActive;
	
	private static final Object lock = new Object();

	private static Vector listeners = new Vector();
	private static boolean pendingSignOut;

	/**
	 * The top controller's event queue, which tells the controller of a refused sign-in.
	 */
	ScreenController events;
	
	public static void notifyShow() {
		synchronized (listeners) {
			int size = listeners.size();
			for (int itr = 0; itr < size; itr++) {
				((ScreenController) listeners.elementAt(itr)).onShow();
			}
		}
	}

	public static void notifyHide() {
		synchronized (listeners) {
			int size = listeners.size();
			for (int itr = 0; itr < size; itr++) {
				((ScreenController) listeners.elementAt(itr)).onHide();
			}
		}		
	}
	
	/**
	 * Busy when any listener is busy or a sign-in is under way.
	 */
	public static boolean isBusy() {
		synchronized (listeners) {
			int size = listeners.size();
			for (int itr = 0; itr < size; itr++) {
				if (((ScreenController) listeners.elementAt(itr)).isBusy()) {
					return true;
				}
			}
		}
		return sessionActive;
	}
	
	private static void clearAuth() {
		ChildList.resetSession();
		Registry.register("Auth", null);
	}	
	
	/**
	 * During a sign-in only a pending sign-out is recorded, and refreshSession applies it.
	 * Otherwise auth is cleared and listeners resume.
	 */
	public static void notifyResume() {
		synchronized (lock) {
			if (sessionActive) {
				pendingSignOut = true;
				return;
			}
		}
		clearAuth();
		synchronized (listeners) {
			int size = listeners.size();
			for (int itr = 0; itr < size; itr++) {
				((ScreenController) listeners.elementAt(itr)).onResume();
			}
		}
	}
	
	/**
	 * A pending sign-out wins. Otherwise listeners are signed in when a local account exists, else
	 * suspended, and the refused sign-in goes to events as "loginfailed", which opens the sign-in
	 * form again. Takes lock before listeners.
	 */
	public final void refreshSession() {
		boolean refused = false;
		synchronized (lock) {
			if (!pendingSignOut) {
				synchronized (listeners) {
					if (AuthManager.hasLocalAccount()) {
						storeLocalAccount();
						int size = listeners.size();
						for (int itr = 0; itr < size; itr++) {
							((ScreenController) listeners.elementAt(itr)).onSignedIn();
						}
					} else {
						refused = true;
						int size = listeners.size();
						for (int itr = 0; itr < size; itr++) {
							((ScreenController) listeners.elementAt(itr)).onSuspend();
						}
					}
				}
			} else {
				pendingSignOut = false;
				clearAuth();
				synchronized (listeners) {
					int size = listeners.size();
					for (int itr = 0; itr < size; itr++) {
						((ScreenController) listeners.elementAt(itr)).onSuspend();
					}
				}
			}
			// Cleared on every path, ending the sign-in.
			sessionActive = false;
		}
		if (refused && events != null) {
			events.enqueue("loginfailed");
		}
	}

	/**
	 * A sign-in is under way.
	 */
	public static boolean isActive() {
		return sessionActive;
	}

	/**
	 * Stops waiting for the sign-in under way; an answer that still comes is applied as usual.
	 */
	public static void cancel() {
		synchronized (lock) {
			sessionActive = false;
		}
	}

	public static boolean hasLocalAccount() {
		boolean found = ChildList.getLocalAccount("local") != null;
		return found;
	}

	/**
	 * Any nonzero result sends a failed AuthResult; 0 does nothing.
	 */
	public static void reportResult(int result, CommandTable table) {
		switch (result) {
		case 0:
			break;
		
		default:
			table.handle(new AuthResult(false));
		}
	}	
	
	public static void addListener(ScreenController listener) {
		listeners.addElement(listener);
	}	
	
	public AuthManager() {
		storeLocalAccount();
	}
	
	public final void signIn(String email, String password, String captcha, String captchaToken) {
		sessionActive = true;
		ChildList.startSignIn(
			email, password,
			"gmm", "local",
			this, "HOSTED_OR_GOOGLE",
			captcha, captchaToken);
	}
	
	private static void storeLocalAccount() {
		Registry.register("Auth", ChildList.getLocalAccount("local"));
	}
}
