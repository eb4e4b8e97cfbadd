/*
 * Loads images for the points of a track five points at a time and hands the decoded results to a
 * history view. A request instance holds an offset, the track, the sink and a callback: writeTo
 * asks for two or three icon sizes per point, readFrom passes a successful answer to the callback
 * wrapped in a response instance, and run turns that answer into icon sets for the parent's sink.
 * After each page, run submits a new request instance for the next five points, so the pages are
 * fetched one after another. writeTo and run both read CharStrings.largeIcons, and run reads the
 * entries back in the order writeTo sent them.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Requests track point images in batches of five and passes the decoded
 * results to a sink.
 */
public final class TrackLoader implements Storable, Runnable {

  private int offset;
  private MessageWriter request;
  private TrackLoader parent;
  private LongList track;
  private LocationHistoryView sink;
  private CommandTable callback;
  public TextBlock2 addButton;
  public TextBlock2 inviteButton;
  public TextBlock2 shareButton;
  public TextBlock2 gotoButton;
  public SequenceItem primarySortButton;
  public SequenceItem secondarySortButton;
  public SequenceItem tertiarySortButton;
  public TextBlock2 backButton;
  public TextBlock2 sortLabel;
  public TextBlock2 sharedLabel;
  public TextBlock2 resumeButton;

  public TrackLoader(int offset, LongList track, LocationHistoryView sink,
                     CommandTable callback, TrackLoader source) {
    this(offset, track, sink, callback);
  }

  public TrackLoader(LongList track, LocationHistoryView sink,
                     CommandTable callback) {
    this(0, track, sink, callback);
  }

  /**
   * Holds the buttons and labels of the friends' view; it sends nothing.
   */
  public TrackLoader(LocationHistoryView sink) {
    this.sink = sink;
  }

  public int getIndex() { return 48; }
  public boolean isSelected() { return false; }
  public boolean isVisible2() { return true; }
  public boolean isEnabled() { return true; }

  public static int getOffset(TrackLoader stage) { return stage.offset; }
  public static CommandTable getCallback(TrackLoader stage) { return stage.callback; }
  public static LocationHistoryView getSink(TrackLoader stage) { return stage.sink; }
  public static LongList getTrack(TrackLoader stage) { return stage.track; }

  /**
   * Constructs a command that handles a server response.
   */
  public TrackLoader(TrackLoader parent, MessageWriter request) {
    // A response instance carries the reply; run reads the offset, track and sink from the parent.
    this.parent = parent;
    this.request = request;
  }

  private TrackLoader(int offset, LongList track, LocationHistoryView sink,
                      CommandTable callback) {
    this.offset = offset;
    this.track = track;
    this.sink = sink;
    this.callback = callback;
  }

  /**
   * Reads a server response from the specified stream.
   */
  public boolean readFrom(DataInput input) {
    MessageWriter message = MessageWriter.readMessage(
        Schema.avatarDescriptor, input);
    // Field 1 is the result code, -1 when missing; any code other than 0 reports the reason from
    // field 1 of field 2.
    int request = MessageWriter.readInt(message, 1, -1);
    int reason = MessageWriter.readInt(message.getMessage(2), 1, -1);
    switch (request) {
    case 0:
      TrackLoader command = new TrackLoader(this, message);
      callback.handle(command);
      break;
    default:
      AuthManager.reportResult(reason, callback);
      break;
    }
    return true;
  }

  /**
   * Writes this command to a stream that will be consumed by the server.
   */
  public void writeTo(DataOutput output) throws IOException {
    MessageWriter message = new MessageWriter(
        Schema.colorListDescriptor);
    int iconThird = CharStrings.getInstance().getWidth(2);
    int iconThirdCount = CharStrings.getInstance().getIconHeight(2);
    int iconLeft = CharStrings.getInstance().getWidth(1);
    int iconLeftCount = CharStrings.getInstance().getIconHeight(1);
    int iconRight = CharStrings.getInstance().getWidth(0);
    int iconRightCount = CharStrings.getInstance().getIconHeight(0);
    int count = 0;
    // Covers at most five points from offset: offset 10 with 12 points sends points 10 and 11.
    for (int i = offset; (count < 5) && (i < track.size); ++i) {
      // Entries for each point come in a fixed order: the size of index 2 when largeIcons is set,
      // then index 1, then index 0.
      if (CharStrings.largeIcons) {
        MessageWriter field = new MessageWriter(
            Schema.colorDescriptor);
        field.setInt(1, track.get(i));
        field.setInt(2, iconThird);
        field.setInt(3, iconThirdCount);
        message.add(1, field);
      }
        MessageWriter iconRightField = new MessageWriter(
            Schema.colorDescriptor);
        iconRightField.setInt(1, track.get(i));
        iconRightField.setInt(2, iconLeft);
        iconRightField.setInt(3, iconLeftCount);
        message.add(1, iconRightField);
        ++count;
        MessageWriter iconLeftField = new MessageWriter(
            Schema.colorDescriptor);
        iconLeftField.setInt(1, track.get(i));
        iconLeftField.setInt(2, iconRight);
        iconLeftField.setInt(3, iconRightCount);
        message.add(1, iconLeftField);
    }
    output.writeInt(message.size());
    message.writeTo((OutputStream) output);
  }

  /**
   * Executes the command represented by this instance.
   */
  public void run() {
    int pointCount = request.count(3);
    // Each point used two or three entries, so i / pointSize finds the point: with large icons,
    // entry 6 belongs to point offset + 2.
    int pointSize = CharStrings.largeIcons ? 3 : 2;
    for (int i = 0; i < pointCount; ++i) {
      long pointId = parent.track.get(parent.offset + (i / pointSize));
      MessageWriter icon = null;
      if (CharStrings.largeIcons) {
        // The body advances i, so each pass consumes all the entries of one point.
        icon = request.getMessageAt(3, i++);
      }
      MessageWriter left = request.getMessageAt(3, i++);
      MessageWriter right = request.getMessageAt(3, i);
      IconSet mark = IconSet.createFromData(pointId, icon, left, right);
      // With large icons a set without an active image is dropped, and every kept set needs both
      // its narrow and default images.
      if (!CharStrings.largeIcons || (mark.getActiveImage() != null)) {
        if ((mark.imageNarrow != null) && (mark.imageDefault != null)) {
          parent.sink.addEntry(mark);
        }
      }
    }
    // Offset 0 with 12 points leads to loaders at 5 and 10, then stops because 15 is not below 12.
    if (parent.offset + 5 < parent.track.size) {
      TrackLoader command = new TrackLoader(getOffset(parent) + 5,
          getTrack(parent), getSink(parent), getCallback(parent), null);
      Dispatcher.getInstance().submit(command);
    }
  }

}
