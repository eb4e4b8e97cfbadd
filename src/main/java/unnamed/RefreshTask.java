package unnamed;

/**
 * When run, tells the owner's target to notify its listener.
 */
public final class RefreshTask implements Runnable {

  private final RecordSync owner;

  public final void run() {
    RecordSync.getTarget(this.owner).notifyListener();
  }

  public RefreshTask(RecordSync sync) {
    this.owner = sync;
  }
}
