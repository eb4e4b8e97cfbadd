/*
 * Serves as command listener, location listener, stored record and runnable task in one type. Each
 * constructor fills a different subset of fields, and each role reads only its own fields.
 * commandAction forwards tokens to actionHandler, and providerStateChanged stops the stored
 * provider. readFrom parses a message and either queues a new handler or reports its status. run
 * reads a status from response and drives callback. Which methods are meaningful depends on the
 * constructor that built the instance.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationHandler implements CommandListener, Storable, Runnable, LocationListener {
	private MessageWriter response;
	private CommandTable commands;
	private ActionHandler actionHandler;
    private ResultCallback callback;
    private GpsLocationProvider locationProvider;

	/**
	 * Fixed type index; MessageTask uses 45.
	 */
	public int getIndex() {
		return 52;
	}

    public boolean isVisible2() {
        return active;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

	/**
	 * The element argument is ignored; only the provider is kept.
	 */
	public LocationHandler(GpsLocationProvider provider, ScoreElement element) {
        this(provider);
	}

    /**
     * Takes field 1 of field 3 of the message and queues a handler whose run() reads its status.
     */
    public static void enqueueFrom(MessageWriter panorama, CommandTable commands, ResultCallback callback) {
        MessageWriter location = panorama.getField(3).getField(1);
        commands.handle(new LocationHandler(location, callback));
    }

    public void locationUpdated(LocationProvider locationprovider, Location loc) {
    }

	public LocationHandler(MessageWriter loc, ResultCallback callback) {
		this.response = loc;
        this.callback = callback;
    }

    private GameStateScreen logo;
    private LocationHandler(GpsLocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

	/**
	 * logo is set only by the GameStateScreen constructor.
	 */
	public void dispatchResult(Codec result) {
		GameStateScreen.accept(logo, Waypoint.fromPlacemark(result));
	}

	public LocationHandler(ActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public LocationHandler(GameStateScreen logo) {
		this.logo = logo;
	}
	
	public void writeTo(DataOutput out) {
		// No op.
	}
	
	/**
	 * Only state 3 stops updates, and it stops the stored provider rather than the argument.
	 */
	public void providerStateChanged(final LocationProvider locationProvider, final int state) {
		if (state == 3) {
			GpsLocationProvider.stopUpdates(this.locationProvider);
		}
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		Token action;
        action = CommandTable.lookup(command);
        if(action != null)
			actionHandler.onAction(CommandTable.lookup(command), displayable);
	}
	
	/**
	 * Type and status default to -1 when absent. Type 0 queues a handler carrying this instance's
	 * commands and callback. Any other type reports the payload's status. It always returns true.
	 */
	public boolean readFrom(DataInput in) {
		MessageWriter aclMsg = MessageWriter.readMessage(Schema.tileRequestDescriptor, in);
		int type = MessageWriter.readInt(aclMsg, 1, -1);
		MessageWriter payload = aclMsg.getField(2);
		int status = MessageWriter.readInt(payload, 1, -1);

		switch(type) {
		case 0:
			enqueueFrom(aclMsg, commands, callback);
			return true;
		default:
			AuthManager.reportResult(status, commands);
			return true;
		}
	}

	private boolean active;
	/**
	 * Instance used for readFrom: the callback and commands are passed on to queued handlers, and
	 * isVisible2 reports active.
	 */
	public LocationHandler(ResultCallback visibility, CommandTable table1, boolean active) {
		this.callback = visibility;
		this.commands = table1;
		this.active = active;
	}

	/**
	 * Status 0 clears busy, 1 reports an empty result, and 2 hides. Other values, including a
	 * missing status (-1), do nothing.
	 */
	public void run() {
		int status = MessageWriter.readInt(response, 1, -1);
		switch (status) {
		case 0:
			callback.setBusy(false);
			break;
		case 1:
			callback.onResult(null, null, false);
			break;
		case 2:
			callback.setVisible(false);
			break;
		}
	}
}
