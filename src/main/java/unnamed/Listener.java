package unnamed;

/**
 * Told when a request it waits for has succeeded; runTask runs on the thread that read the reply.
 */
public interface Listener {
    void runTask();
}
