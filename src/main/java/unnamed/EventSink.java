/*
 * Marker interface that adds no members to EventHandler.
 */
package unnamed;

public interface EventSink extends EventHandler {
}
