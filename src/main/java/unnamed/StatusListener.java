/*
 * Receives a request's result with its status, or an error message.
 */
package unnamed;

public interface StatusListener {

    public abstract void onResult(String status, NetworkRequest result);

    public abstract void onError(String message);
}
