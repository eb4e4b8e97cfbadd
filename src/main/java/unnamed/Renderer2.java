package unnamed;

/**
 * Text measuring and drawing. HttpRequest.wrap converts text before passing it to another
 * implementation.
 */
public interface Renderer2 {

   int charWidth(char ch);

   void setSize(int size);

   void drawString(PaintContext g, String text, int x, int y);

   void drawStringClipped(PaintContext g, String text, int offset, int length, int x, int y);

   int getNumber(String text);

   int getNumberRange(String text, int offset, int length);

   int getFontHeight();

   int getTextWidth();

   int getSize();
}
