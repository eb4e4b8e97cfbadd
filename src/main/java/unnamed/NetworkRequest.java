package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds request fields and a payload given either as bytes or as a stream read on first use. Built
 * from another request, it runs as a task that shows that request's fields through its client.
 */
public final class NetworkRequest implements
    Storable, Runnable {

  private byte[] payload;
  private InputStream input;
  private String title;
  private String subtitle;
  private Long timestamp;
  private String note;
  private static final int INDEX = 38;

  private TextSink client;
  private NetworkRequest parent;
  private CommandTable listener;

  public boolean isEnabled() {
    return true;
  }

  public boolean isVisible2() {
    return true;
  }

  public boolean isSelected() {
    return false;
  }

  public final boolean hasPayload() {
    return (this.input != null || this.payload != null);
  }

  /**
   * Works only on an instance made with the copy constructor, since every field read goes through
   * parent.
   */
  public void run() {
    if (this.parent.title != null) {
      this.parent.client.writeLabel(this.parent.title);
    }

    if (this.parent.subtitle != null || this.parent.timestamp != null
        || this.parent.note != null) {

      this.parent.client.writeText(this.parent.subtitle);
    }
    if (this.parent.payload != null) {
      if (this.parent.payload.length > 0) {
        this.parent.client.flush();
      }
    }
  }

  /**
   * Writes a 4-byte length, then the encoded message. Null fields are skipped, and the payload is
   * nested as field 4 only when non-empty.
   */
  public void writeTo(DataOutput os) throws IOException {
    final MessageWriter msg = new MessageWriter(
        Schema.rectangleDescriptor);
    if (this.title != null) {
      msg.set(1, this.title);
    }
    if (this.subtitle != null) {
      msg.set(2, this.subtitle);
    }
    if (this.payload != null) {
      if (this.payload.length > 0) {
        MessageWriter asset = new MessageWriter(
            Schema.latLngDescriptor);
        asset.set(1, this.payload);
        msg.set(4, asset);
      }
    }
    if (this.timestamp != null) {
      msg.setInt(3,
          this.timestamp.longValue());
    }
    if (this.note != null) {
      msg.set(5, this.note);
    }

    boolean on = false;
    if (on) {
      msg.setBoolean(6, true);
    }
    os.writeInt(msg.size());
    msg.writeTo((OutputStream) os);
  }

  /**
   * The stream is read at most once and then dropped. After a read error the payload stays null,
   * and later calls return null without retrying.
   */
  public final byte[] getPayload() {
    if (this.payload == null) {
      if (this.input != null) {
        try {
          this.payload = MessageWriter.readAll(this.input);
        } catch (IOException e) {
          // leave the payload empty
        }
        this.input = null;
      }
      return this.payload;
    }
    return this.payload;
  }

  /**
   * Missing fields read as -1. Index 0 posts a display task built from this request, or does
   * nothing without a listener. Any other index posts a message task only when the result is 0,
   * and always reports the result. Always returns true.
   */
  public boolean readFrom(DataInput is) {
    final MessageWriter p = MessageWriter.readMessage(
        Schema.questionDescriptor, is);
    final int positionIndex = MessageWriter.readInt(p,
        1, -1);
    final int result = MessageWriter.readInt(
        p.getMessage(2),
        1, -1);
    switch (positionIndex) {
      case 0:
        if (this.listener == null) {
          return true;
        }

        this.listener.handle(new NetworkRequest(this));
        break;
      default: {
        if (result == 0) {
          this.listener.handle(new MessageTask(this, positionIndex));
        }
        AuthManager.reportResult(result, this.listener);
      }
    }
    return true;
  }

  public static TextSink getClient(NetworkRequest task) {
    return task.client;
  }

  public int getIndex() {
    return INDEX;
  }

  public NetworkRequest(
      final String positionTitle,
      final String l,
      final Long lng,
      final String lineNumber,
      final byte[] data,
      final CommandTable callback, TextSink heap) {
    super();
    this.title = positionTitle;
    this.subtitle = l;
    this.timestamp = lng;
    this.note = lineNumber;
    this.payload = data;
    this.listener = callback;
    this.client = heap;
  }

  public NetworkRequest(final InputStream inputStream) {
    super();
    this.input = inputStream;
  }

  public NetworkRequest(final NetworkRequest location) {
    super();
    this.parent = location;
  }

}
