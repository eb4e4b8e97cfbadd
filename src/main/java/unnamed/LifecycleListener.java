/*
 * Callbacks for a screen being shown, hidden, resumed, suspended or signed in.
 */
package unnamed;

public interface LifecycleListener {

	public void onShow();
 
	public void onResume();
	
	public void onSuspend();
	
	public void onHide();
	

	public void onSignedIn();
}
