package unnamed;

/**
 * Checked exception with no message; the message given is dropped.
 */
public final class LoadException extends Exception {
	private LoadException() {
	}
	public LoadException(String message) {
		this();
	}
}
