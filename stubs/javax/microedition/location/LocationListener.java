// Stand-in for the phone's JSR-179 location API: the callback that a
// LocationProvider feeds with periodic fixes and state changes.
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
