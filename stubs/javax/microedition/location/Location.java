// Stand-in for the phone's JSR-179 location API: one fix as reported by
// LocationProvider. An invalid Location (no fix) has null coordinates and
// NaN speed and course.
package javax.microedition.location;

public class Location {
    public static final int MTE_CELLID = 0x00000008;

    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;
    private final int method;

    Location(QualifiedCoordinates coordinates, float speed, float course, int method) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.method = method;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /** Ground speed in m/s, NaN when unknown. */
    public float getSpeed() {
        return speed;
    }

    /** Course in degrees clockwise from true north, NaN when unknown. */
    public float getCourse() {
        return course;
    }

    public int getLocationMethod() {
        return method;
    }
}
