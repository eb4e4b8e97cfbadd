package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reports the user's location to the friends service. The reply has the envelope of the other
 * friends requests (LocationHandler): field 1 the type, field 2 holding the status in its field 1.
 */
public final class LocationRequest implements Storable {

    /** Type code of the request, written by the dispatcher before the payload. */
    public static final int TYPE = 53;

    private final GeoPoint point;
    private final String source;
    private final int accuracy;
    private final boolean manual;
    private final boolean cached;
    private final boolean forced;
    private final LocationReporter reporter;
    private final CommandTable commands;

    /**
     * point was found by source ("gps", "manual", ...) to within accuracy metres. manual marks a
     * point the user chose, cached one that may come from an earlier fix, forced a report the user
     * asked for. The owner wrapper is not needed by the request itself.
     */
    public LocationRequest(GeoPoint point, String source, int accuracy, boolean manual, boolean cached,
            boolean forced, LocationReporter reporter, CommandTable commands, LocationReporter owner) {
        this.point = point;
        this.source = source;
        this.accuracy = accuracy;
        this.manual = manual;
        this.cached = cached;
        this.forced = forced;
        this.reporter = reporter;
        this.commands = commands;
    }

    public int getIndex() {
        return TYPE;
    }

    /**
     * Int latitude and int longitude in microdegrees, UTF source ("" for none), int accuracy, and
     * a flag byte: 1 manual, 2 cached, 4 forced.
     */
    public void writeTo(DataOutput output) throws IOException {
        output.writeInt(this.point.x);
        output.writeInt(this.point.y);
        output.writeUTF(this.source == null ? "" : this.source);
        output.writeInt(this.accuracy);
        output.writeByte((this.manual ? 1 : 0) | (this.cached ? 2 : 0) | (this.forced ? 4 : 0));
    }

    /**
     * Type 0 hands field 3 to a LocationHandler that reports the sharing state back to the
     * reporter; any other type reports the status, and a refused account is signed out.
     */
    public boolean readFrom(DataInput input) throws IOException {
        MessageWriter reply = MessageWriter.readMessage(Schema.tileRequestDescriptor, input);
        int type = MessageWriter.readInt(reply, 1, -1);
        int status = MessageWriter.readInt(reply.getField(2), 1, -1);
        if (type == 0) {
            LocationHandler.enqueueFrom(reply, this.commands, this.reporter);
        } else {
            AuthManager.reportResult(status, this.commands);
        }
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isVisible2() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }
}
