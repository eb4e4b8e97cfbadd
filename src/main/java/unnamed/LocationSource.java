package unnamed;

/**
 * How the dispatcher is to treat a request: ahead of others, in the background, batched with
 * others, cancelled, worth retrying, and under which tag.
 */
public interface LocationSource {

    boolean hasPriority();

    boolean isBackground();

    boolean isBatched();

    boolean isCancelled();

    boolean isRetryable();

    String getTag();
}
