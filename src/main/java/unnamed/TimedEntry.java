/*
 * A Route subclass that reports at most 3 steps and a start step of -1, and renders each buffer
 * slot as a one-character string. writeTo writes the entry as an int byte length followed by the
 * encoded message, which builds on encodeStep(1) and adds a time, the toMessage() result and a
 * nonzero legCount. copy builds a new entry from makeQuery() and carries over the timestamp
 * fields, stepDetails and any placeholder text.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class TimedEntry extends Route {

    public final int getStartStep() {
        return -1;
    }

    public final int getMaxSteps() {
        return 3;
    }

    public TimedEntry(DateEntryScreen query, IconCache style) {
        super(query, style);
    }

    /**
     * The checks run in a fixed order: hidden gives "" unless caseSensitive is true, then special,
     * then marked, and otherwise the style's character for the slot's type key. The two-argument
     * overload passes true, so it never returns "" for a hidden slot.
     */
    public final String getText(int position, IconCache style, boolean caseSensitive) {
        VectorPath slot = (VectorPath) getBufferAt(position);
        if (slot.isHidden() && !caseSensitive) {
            return "";
        }
        if (slot.isSpecial()) {
            return CharStrings.fromChar('e');
        }
        if (slot.isMarked()) {
            return CharStrings.fromChar('\ued17');
        }
        return CharStrings.fromChar(style.getCharFor(slot.descriptor.getTypeKey()));
    }

    public final void writeTo(DataOutput out) throws IOException {
        MessageWriter proto = encodeStep(1);
        // a stored time message wins over one built from the timestamp
        if (this.departureInfo == null) {
            if (this.timestamp != null) {
                MessageWriter msg = new MessageWriter(Schema.headingDescriptor);
                // Field 2 holds the time zone offset in whole minutes, e.g. 3600000 ms gives 60;
                // field 1 holds the timestamp in whole seconds.
                msg.setInt(2, TimeUtil.getTimeZoneOffset() / 60000);
                msg.setInt(1, this.timestamp.getTime() / 1000);
                proto.set(3, msg);
                proto.setInt(4, this.timestampKind);
            }
        } else {
            proto.set(3, this.departureInfo);
            proto.setInt(4, this.offset);
        }
        proto.set(6, toMessage());
        // Field 8 is left unset when legCount is 0.
        if (this.legCount != 0) {
            proto.setInt(8, this.legCount);
        }
        // The length prefix tells a reader how many message bytes follow.
        out.writeInt(proto.size());
        // The cast needs out to be an OutputStream as well, such as a DataOutputStream; any other
        // DataOutput throws ClassCastException.
        proto.writeTo((OutputStream) out);
    }

    public final TimedEntry copy() {
        TimedEntry result = new TimedEntry(makeQuery(), this.featureCache);
        result.timestamp = this.timestamp;
        result.timestampKind = this.timestampKind;
        // stepDetails is assigned by reference, so both entries share the same object.
        // departureInfo, offset and legCount are not set on the copy.
        result.stepDetails = this.stepDetails;
        if (hasPlaceholder()) {
            result.setPlaceholderText(getPlaceholderText());
        }
        return result;
    }

    /**
     * Collapses the row of step index, hiding the row that lists its stops.
     */
    public final void setMode(int index) {
        VectorPath row = (VectorPath) getBufferAt(index);
        if (row != null) {
            row.markDirty();
        }
    }

    /**
     * Expands the row of step index again.
     */
    public final void setState(int index) {
        VectorPath row = (VectorPath) getBufferAt(index);
        if (row != null) {
            row.clearDirty();
        }
    }

    public TimedEntry(IconCache style) {
        super(style);
    }

    public final String getText(int position, IconCache style) {
        return getText(position, style, true);
    }
}
