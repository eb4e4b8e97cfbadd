package unnamed;

/**
 * Text measuring and drawing. HttpRequest.wrap converts text before passing it to another
 * implementation.
 */
public interface Renderer2 {

   int charWidth(char ch);

   /** Sets the colour the font draws in. */
   void setSize(int size);

   void drawString(PaintContext g, String text, int x, int y);

   void drawSubstring(PaintContext g, String text, int offset, int length, int x, int y);

   int stringWidth(String text);

   int substringWidth(String text, int offset, int length);

   int getFontHeight();

   /** Distance from the top of a line to the baseline. */
   int getBaseline();

   int getDescent();

   int getLeading();

   /** The colour the font draws in. */
   int getSize();
}
