// Stand-in for the phone's JSR-179 location API: the checked exception thrown
// when the provider has no fix to give.
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
