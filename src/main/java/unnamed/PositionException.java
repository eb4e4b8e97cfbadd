/*
 * A checked exception whose message joins the optional details, the stream position and the
 * cause's text; printStackTrace prints the cause's trace instead when one is set.
 */
package unnamed;

public final class PositionException extends Exception {

	public Throwable cause;
	
	public PositionException(String details, Source stream, Throwable err) {
		super(
			(details != null ? details + " " : "")
			+ "(position:" + stream.getPosition() + ") "
			+ (err != null
				? "caused by: " + err
				: ""));
		cause = err;
	}

	public final void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
		} else {
			synchronized (System.err) {
				System.err.println(super.getMessage() + "; nested exception is:");
				cause.printStackTrace();
			}
		}
	}
}
