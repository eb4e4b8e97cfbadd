package unnamed;

/**
 * Checked exception with no message, built from a LoadFailure.
 */
public final class LoadException extends Exception {
	private LoadException() {
	}
	public LoadException(LoadFailure message) {
		this();
	}
}
