/*
 * Receives a point result and switches busy and visible states.
 */
package unnamed;

public interface ResultCallback {
   void onResult(GeoPoint point, Long value, boolean flag);

   void setBusy(boolean busy);

   void setVisible(boolean visible);
}
