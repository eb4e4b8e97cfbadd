/*
 * Callbacks that receive a point or an index together with a LocationReporter.
 */
package unnamed;

public interface PageEventListener {
    void onPageEvent(GeoPoint point, LocationReporter reporter);

    void onIndexedEvent(int index, LocationReporter reporter);
}
