/*
 * Feeds positions from the JSR 179 location API into the HttpRequest notification flow. doRequest
 * obtains a provider, registers a temporary LocationHandler, and blocks in fetchFix for a first
 * fix for up to 360 seconds. Only when that fix leaves the request fresh does this object register
 * itself for updates. Every fix passes through handleLocation, which filters by accuracy, distance
 * and age before calling update with coordinates in millionths of a degree. The status string
 * carries localized text while a fix is awaited or missing, and the permission outcome is logged
 * once per instance.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class GpsLocationProvider extends HttpRequest implements LocationListener {
	
	private LocationProvider provider;
	public String status = "";
	
	/** Storage for last provided coordinates. */
	private Coordinates lastCoordinates;
	
	/** Whether the permission result was already logged. */
	private boolean permissionAsked;

	public final boolean isCached() {
		return true;
	}

	/**
	 * The network type indicating that GPS is going to be used.
	 *
	 * @return the provider name - gps
	 */
	public String getEncoding() {
		return "gps";
	}

	/** Gets a JSR 179 location provider matching the criteria. */
	public static LocationProvider getProvider(Criteria criteria) throws LocationException {
		return LocationProvider.getInstance(criteria);
	}

	/**
	 * Marks the given object unavailable without touching its JSR 179 provider.
	 */
	public static void stopUpdates(GpsLocationProvider provider) {
		provider.markUnavailable();
	}

	public GpsLocationProvider(LocationReporter listener) {
		super(listener, true, false);
		permissionAsked = false;
		listener.running = true;
	}

	/**
	 * Defines the callback used by the provider in order to update the location.
	 */
	public void locationUpdated(LocationProvider provider, Location location) {
		// Fixes are dropped once the request is disabled or stopped, even though the provider
		// keeps calling.
		if (super.enabled && !super.stopped) {
			handleLocation(location);
		}
	}

	/**
	 * Invalidates this provider when the location provider goes out of
	 * service.
	 */
	public void providerStateChanged(LocationProvider provider, int newState) {
		// Any other state change, including temporary unavailability, leaves the provider enabled.
		if (newState == LocationProvider.OUT_OF_SERVICE) {
			markUnavailable();
		}
	}

	/** Returns true when the provider is out of service. */
	private static boolean isOutOfService(LocationProvider provider) {
		return provider.getState() == LocationProvider.OUT_OF_SERVICE;
	}

	/** Clears the status and resets and releases the provider. */
	public final void releaseProvider() {
		status = "";

		try {
			if (provider != null) {
				// reset aborts any getLocation call still blocking on this provider. The reference
				// is dropped even when reset throws.
				provider.reset();
				provider = null;
			}

		} catch (SecurityException e) {
			provider = null;
		} catch (NullPointerException e) {
			provider = null;
		}
	}

	/** Disables the provider flag. */
	private void disable() {
		super.enabled = false;
		// disable reports code 3 to the listener, while markUnavailable reports nothing and only
		// logs.
		notifyListener(3);
	}

	/**
	 * Disables the provider flag, clears the status and logs a denied
	 * permission if nothing was logged yet.
	 */
	private void markUnavailable() {
		super.enabled = false;
		status = "";
		logPermission(false);
	}

	public final void notifyListener(int code) {
		if (code == 5) {
			// Only code 5 leaves a localized message in status; every other code clears it before
			// the superclass notifies.
			status = LocationReporter.getLocalizedString(265);
		} else {
			status = "";
		}
		super.notifyListener(code);
	}

	/**
	 * Logs whether the location access worked. Only the first call is
	 * logged.
	 *
	 * @param allowed true if collected successfully
	 */
	private void logPermission(boolean allowed) {
		if (!permissionAsked) {
			String permission = allowed ? "y" : "n";
			Logger.log((short) 58, "jsr179", permission);
			permissionAsked = true;
		}
	}

	/**
	 * Handles a location from the provider and forwards it when the accuracy
	 * is unknown, the position moved far enough or the last update is old
	 * enough.
	 *
	 * @param location the location received
	 */
	private void handleLocation(Location location) {
		status = "";
		// An invalid fix is ignored while the request is still fresh. Once it is not, the listener
		// gets code 5 and locationUpdated ignores further fixes.
		if (location == null || !location.isValid()) {
			if (!isFresh()) {
				notifyListener(5);
				super.enabled = false;
				return;
			}
			return;
		}

		QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
		// A fix at exactly 0,0 is logged as a refusal and not forwarded; logPermission records
		// only the first outcome.
		if (coordinates.getLatitude() == 0 && coordinates.getLongitude() == 0){
			logPermission(false);
			return;
		}

		int speed = (int) location.getSpeed();
		int accuracy;

		if (location.getLocationMethod() != Location.MTE_CELLID) {
			if (!Float.isNaN(coordinates.getHorizontalAccuracy())) {
				// Accuracy is never below 3
				accuracy = Math.max((int) coordinates.getHorizontalAccuracy(), 3);
			} else {
				// Accuracy indication unavailable
				accuracy = -1;
			}

		} else {
			// Cell id fixes get a fixed accuracy
			accuracy = 1000;
		}


		// There must be some valid location to update the old one
		super.enabled = true;


		int course = !Float.isNaN(location.getCourse()) ? (int) location.getCourse()
				: -1;
		// Example: with getExpiry returning 10, accuracy 20, the previous fix 5 m away and the
		// last update 2 s ago, no condition holds and nothing is forwarded. An expiry of 50 would
		// forward every fix with accuracy below 50.
		if (accuracy == -1
				|| getExpiry() == -1
				|| getExpiry() > accuracy
				|| lastCoordinates == null
				|| lastCoordinates.distance(coordinates) > getExpiry()
				|| System.currentTimeMillis() - super.timestamp > 6000) {
			// Degrees are scaled to millionths, so 52.5 becomes 52500000; the cast truncates
			// toward zero.
			update(new GeoPoint((int) (coordinates.getLatitude() * 1e6),
					(int) (coordinates.getLongitude() * 1e6)), course, speed, accuracy);
		}
		// Stored even when not forwarded, so the distance test compares with the previous fix
		// received, not the last one sent.
		lastCoordinates = coordinates;
	}

	public void doRequest() {
		status = "";
		try {
			// A default Criteria object sets no requirements, so any available provider may be
			// returned.
			provider = LocationProvider.getInstance(new Criteria());
			if (provider == null) {
				markUnavailable();
				return;
			}
			// In JSR 179 the three integers are the interval, timeout and maximum age, in seconds.
			provider.setLocationListener(new LocationHandler(this, null), 1, 1, 1);
			if (!isOutOfService(provider)) {
				// provider in service, try to get a first fix
				fetchFix(provider, 360);
				// The listener is switched to this object only when the first fix left the request
				// fresh. Otherwise the listener is removed and the provider is dropped.
				super.enabled = isFresh();
				logPermission(super.enabled);
				if (super.enabled && !super.stopped) {
					provider.setLocationListener(this, 1, 1, 1);
					return;
				}
				provider.setLocationListener(null, -1, -1, -1);
				provider = null;
				return;
			}
			// provider out of service
			markUnavailable();
		} catch (LocationException e) {
			// A failure from an out-of-service provider counts as unavailability; any other
			// failure is logged and reported as code 1.
			if (provider != null && isOutOfService(provider)) {
				markUnavailable();
				return;
			}
			Logger.warn("GPS", e);
			notifyListener(1);

		} catch (SecurityException e) {
			// A refused permission releases the provider before disable reports code 3.
			releaseProvider();
			disable();
		}
	}
	public final void fetchFix(LocationProvider provider, int seconds) {
		try {
			// getLocation blocks for up to the given number of seconds, and handleLocation clears
			// this status once a result arrives.
			status = LocationReporter.getLocalizedString(267);
			// getting a fix, it will notify internally listeners
			handleLocation(provider.getLocation(seconds));
		} catch (LocationException e) {
			// can not get a fix, check if provider is out of service
			if (!isOutOfService(provider)) {
				// provider still in service, notify no results
				notifyListener(5);
				return;
			}
			markUnavailable();
		} catch (InterruptedException e) {
			// interrupted while waiting for the location
			notifyListener(1);
		} catch (SecurityException e) {
			// permission was not granted
			disable();
		} catch (IllegalArgumentException e) {
			// The logged message records only whether the provider was null and the status text at
			// that moment.
			Exception ex = new IllegalArgumentException("getFix, lp is " + (provider == null ? "null" : "not null") + ", status is " + status);
			Logger.error("GPS", ex);
			notifyListener(1);
		}
	}
	
}
