/*
 * A single-step route starting at step 0 that saves step 2's encoding, prefixed with its size.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class RouteSummary extends Route {

	public RouteSummary(IconCache source) {
		super(source);
	}

	public RouteSummary(TileSource source) {
		super(source, null);
	}

	public final void writeTo(DataOutput out) throws IOException {
		MessageWriter msg = encodeStep(2);
		out.writeInt(msg.size());
		msg.writeTo((OutputStream)out);
	}

	public final int getStartStep() {
		return 0;
	}

	public final int getMaxSteps() {
		return 1;
	}
}
