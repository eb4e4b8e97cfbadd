/*
 * GPS provider variant that, on each request, sets up a carrier Location object's server. On the
 * first successful request only, it also obtains a provider using power and accuracy criteria and
 * starts a fix with 20, then hands over to the base request.
 */
package unnamed;

import com.sprintpcs.util.Location;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * GPS location provider for Sprint devices. Configures the Sprint
 * {@link Location} server and starts the underlying provider on the
 * first request.
 */
public final class SprintGpsLocator extends GpsLocationProvider {
   private boolean started = false;

   public final String getEncoding() {
      return "sprint";
   }

   public SprintGpsLocator(LocationReporter reporter) {
      super(reporter);
   }

   public final void doRequest() {
      Location location = new Location();
      location.setServerIPAddress("68.28.31.49");
      location.setServerIPPort("4903");

      if(!this.started) {
         try {
            Criteria criteria = new Criteria();
            criteria.setPreferredPowerConsumption(1);
            criteria.setHorizontalAccuracy(1);
            LocationProvider locationProvider = this.getProvider(criteria);
            // Set only after getProvider succeeds, so if getProvider throws, the next request
            // retries.
            this.started = true;
            Logger.log((short)62, "r", "sa");
            this.fetchFix(locationProvider, 20);
         } catch (LocationException e) {
            Logger.logError("GPS", e);
         }
      }

      // The base request runs whether or not startup succeeded.
      super.doRequest();
   }
}
