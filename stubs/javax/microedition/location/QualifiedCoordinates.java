// Stand-in for the phone's JSR-179 location API: coordinates with their
// horizontal accuracy in metres (NaN when unknown).
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private final float horizontalAccuracy;

    QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy) {
        super(latitude, longitude);
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
