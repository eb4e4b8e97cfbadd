package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class TimedEntry extends BaseEntry {

    /**
     * Always -1.
     */
    public final int getStartStep() {
        return -1;
    }

    /**
     * Always 3.
     */
    public final int getMaxSteps() {
        return 3;
    }

    public TimedEntry(Query query, Style style) {
        super(query, style);
    }

    public final String getText(int position, Style style, boolean caseSensitive) {
        Slot slot = (Slot) getBufferAt(position);
        // Hidden slots are blanked only when caseSensitive is false; the hidden check runs before
        // the special and marked checks.
        if (slot.isHidden() && !caseSensitive) {
            return "";
        }
        if (slot.isSpecial()) {
            return CharStrings.fromChar('e');
        }
        if (slot.isMarked()) {
            return CharStrings.fromChar('\ued17');
        }
        return CharStrings.fromChar(style.getCharFor(getDurationAt(position)));
    }

    public final void writeTo(DataOutput out) throws IOException {
        MessageWriter proto = encodeStep(1);
        // a stored time message wins over one built from the timestamp
        if (this.timestampProto == null) {
            if (this.timestamp != null) {
                MessageWriter msg = new MessageWriter(Schema.headingDescriptor);
                // Field 2 holds the current time in whole minutes, e.g. 90000 ms gives 1; field 1
                // holds the timestamp in whole seconds.
                msg.writeInt(2, TimeSource.millis() / 60000);
                msg.writeLong(1, this.timestamp.getTime() / 1000);
                proto.writeMessage(3, msg);
                proto.writeInt(4, this.timestampKind);
            }
        } else {
            proto.writeMessage(3, this.timestampProto);
            proto.writeInt(4, this.timestampProtoKind);
        }
        proto.writeMessage(6, encodeBody());
        // Field 8 is written only when the flags are non-zero.
        if (this.extraFlags != 0) {
            proto.writeInt(8, this.extraFlags);
        }
        // The message is written length-prefixed, an int byte count first, so a reader must read
        // the int and then that many bytes.
        out.writeInt(proto.length());
        // The cast needs out to also be an OutputStream, e.g. a DataOutputStream; any other
        // DataOutput throws ClassCastException.
        proto.writeTo((OutputStream) out);
    }

    public final TimedEntry copy() {
        TimedEntry result = new TimedEntry(makeQuery(), this.style);
        // Field assignments share references; nothing here is cloned.
        result.timestamp = this.timestamp;
        result.timestampKind = this.timestampKind;
        result.extraData = this.extraData;
        if (hasPlaceholder()) {
            result.getRecordWidth(getPlaceholder());
            int length = this.stepLength;
            int start = this.stepStart;
            result.getStepRange(length, start);
        }
        return result;
    }

    public TimedEntry(Style style) {
        super(style);
    }

    public final String getText(int position, Style style) {
        // Passes true, so hidden slots still produce their character here.
        return getText(position, style, true);
    }
}
