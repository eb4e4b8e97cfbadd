package unnamed;

/**
 * Marks a receiver of events; EventSink extends it. No member is called through it.
 */
public interface EventHandler {
}
