/*
 * Callback that receives a message made of an HtmlPage, two ints, a string and raw bytes.
 */
package unnamed;

 public interface DataCallback
 {

 	public abstract void onMessage(HtmlPage page, int i, String s, int j, byte data[]);
 }
