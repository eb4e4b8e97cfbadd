/*
 * Supplies a current position together with a signal value.
 */
package unnamed;

public interface PositionSource {

   GeoPoint getPosition();

   byte getSignal();
}
