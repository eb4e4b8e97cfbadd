package unnamed;

/**
 * Callback for finished {@link SavedRecord} requests.
 */
public interface CompletionListener {

  /**
   * Receives the finished record, so a listener can tell its current request from stale ones.
   */
  void onComplete(SavedRecord record);
}
