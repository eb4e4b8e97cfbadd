/*
 * Queues two kinds of work through one type. The public constructor makes a task whose run() sends
 * its channel code to the request's client. enqueue() builds a panorama message around a placemark
 * and submits it to the dispatcher. readFrom parses a session message and discards it.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * As a Runnable it hands its code to the request's client; as a Storable it writes its message
 * length-prefixed.
 */
public final class MessageTask implements Storable, Runnable {
    /**
     * channel is used only by run(); message is set only by the private constructor, so writeTo
     * relies on instances made through enqueue.
     */
    private int channel;
    private MessageWriter message;
    private NetworkRequest client;

	public MessageTask(NetworkRequest client, int channel) {
        this.client = client;
        this.channel = channel;
	}
		
	public void run() {
		TextSink p = NetworkRequest.getClient(client);
		p.writeCode(channel);
	}

	public static void enqueue(String title, GeoPoint location) {
		Dispatcher r = Dispatcher.getInstance();
		r.submit(new MessageTask(title, location));
	}

	/**
	 * The parsed message is not kept, and the result is always true.
	 */
	public final boolean readFrom(DataInput in) {
		MessageWriter.readMessage(Schema.sessionDescriptor, in);
		return true;
	}

	public final void writeTo(DataOutput out) throws IOException {
		out.writeInt(message.size());
		message.writeTo((OutputStream)out);
	}

	public final int getIndex() {
		return 45;
	}

    public final boolean isSelected() {
        return false;
    }

    public final boolean isEnabled() {
        return false;
    }

    public final boolean isVisible2() {
        return false;
    }

    private MessageTask(String title, GeoPoint location) {
        message = new MessageWriter(Schema.panoramaDescriptor);
        // The placemark is created as field 1 and stored back into field 1, with the title in
        // field 2 and the encoded location in field 3.
        MessageWriter placemark = message.createMessage(1);

        message.set(1, placemark);
        placemark.set(2, title);
        placemark.set(3, location.encode());
    }


}
