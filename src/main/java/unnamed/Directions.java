package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class Directions extends Route {

	private boolean started;

	/**
	 * Throws instead of returning null when parseFrom rejects the message, so callers only get a
	 * parsed route.
	 */
	public static Directions parse(MessageWriter in, IconCache source) throws IOException {
		Directions directions = new Directions(source);
		if (directions.parseFrom( in))
			return directions;
		throw new IOException("Malformed directions stream.");
	}

	/**
	 * Constructor used by {@link #parse(MessageWriter, IconCache)}.
	 */
	public Directions(IconCache source) {
		super(source);
	}

	public Directions(TileSource source) {
		super(source, null);
	}

	/**
	 * Written as an int length and then the bytes of step 0, the same framing RouteSummary uses
	 * with step 2.
	 */
	public final void writeTo(DataOutput out) throws IOException {
		MessageWriter msg = encodeStep(0);
		out.writeInt(msg.size());
		msg.writeTo((OutputStream)out);
	}
												  
	public final int getLength() {
		return getStep().delaySeconds;
	}

	/**
	 * A route shown from storage opens near the map's centre until it is started; any other route
	 * opens at its first step.
	 */
	public final boolean isStarted() {
		return started || !isBusy();
	}

	public final void start() {
		started = true;
	}

	public final int getStartStep() {
		return 0;
	}

	public final int getMaxSteps() {
		return 1;
	}
}
