/*
 * Listener interface with one no-argument notification method, onUpdate.
 */
package unnamed;

public interface UpdateListener {
    void onUpdate();
}
