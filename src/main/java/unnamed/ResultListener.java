/*
 * Callback interface that receives a TimeoutGuard result through onResult.
 */
package unnamed;

public interface ResultListener
{
	public abstract void onResult(TimeoutGuard res);
}
