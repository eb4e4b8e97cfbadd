/*
 * Receives text, integer codes and labels, with flush ending output.
 */
package unnamed;

public interface TextSink {
   public void writeText(String value);

   public void writeCode(int value);

   public void writeLabel(String value);

   public void flush();
}
