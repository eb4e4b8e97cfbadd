/*
 * Draws a fixed-size horizontal progress bar centered inside the widget, with an optional caption.
 * paint picks its look from style: 0 draws a border, an inset frame, the caption and a gradient
 * fill; 1 fills a plain track and adds the gradient only when some progress exists. The caption is
 * then drawn again, clipped to the filled part, and the previous clip is restored afterwards.
 */
package unnamed;

public final class ProgressBar2 extends Widget {
   private final Renderer2 titleFont;
   private final Renderer2 textFont;
   private int percent;
   private String text;
   private int trackColor = -14910244;
   private int fillColor = -15444558;
   private int borderColor = -14006936;
   private int textColor = -6710887;
   /**
    * Bar size, separate from the widget's own bounds, which only decide where the bar is centered.
    */
   public int width2;
   public int height2;
   public int style;

   public final int getWidth() {
      return this.width2;
   }

   public final int getHeight() {
      return this.height2;
   }

   public final void setColors(int track, int fill) {
      this.trackColor = track;
      this.fillColor = fill;
   }

   /**
    * The given size is ignored and the widget is set back to the bar size.
    */
   public final void onSizeChanged(int width, int height) {
      this.setSize(this.width2, this.height2);
   }

   public final void setPercent(int percent) {
      // Bounds are refreshed only on a real change of value.
      if (percent != this.percent) {
         this.percent = percent;
         this.refreshBounds();
      }

   }

   public ProgressBar2(int left, int top, int width, int height, Renderer2 titleFont, Renderer2 textFont, int barWidth, int barHeight, String text) {
      super(left, top, width, height);
      this.titleFont = titleFont;
      this.textFont = textFont;
      this.width2 = barWidth;
      this.height2 = barHeight;
      this.text = text;
   }

   /**
    * Centers the caption horizontally in the given box, with its width capped at 8 less than the
    * bar width, and offsets it vertically by half the height left over after the font height.
    */
   private void drawText(PaintContext context, int x, int y, int width, int height, int color) {
      if (this.text != null && this.text.length() != 0) {
         Renderer2 font;
         boolean highlighted;
         if (!(highlighted = false)) {
            font = this.titleFont;
         } else {
            font = this.textFont;
         }

         int textWidth = font.stringWidth(this.text);
         int maxWidth = this.width2 - 8;
         textWidth = Math.min(textWidth, maxWidth);
         height -= font.getFontHeight();
         x += (width - textWidth) / 2;
         y += height / 2;
         if (highlighted) {
            color = -65536;
         }

         context.setRenderer(font);
         context.setColor(color);
         TextWrapper.drawTruncated(context, x, y, this.text, textWidth);
      }
   }

   public final void paint(PaintContext context, int x, int y) {
      int width = this.width;
      int height = this.height;
      int barX = x + (width - this.width2) / 2;
      int barY = y + (height - this.height2) / 2;
      // Fill width is proportional with integer division: a 200-pixel bar at 45 percent fills 90
      // pixels, and a 30-pixel bar at 33 percent fills 9.
      int filled = this.width2 * this.percent / 100;
      if (this.style == 0) {
         context.setColor(this.borderColor);
         UiUtil.drawBorder(context, barX - 3, barY - 3, this.width2 + 6, this.height2 + 6);
         context.setColor(this.textColor);
         UiUtil.drawInset(context, barX - 1, barY - 1, this.width2 + 2, this.height2 + 2);
         this.drawText(context, x, y, width, height, -16777216);
         // The gradient covers only the filled width and is drawn over the caption.
         UiUtil.fillVerticalGradient(context, this.trackColor, this.fillColor, barX, barY, filled, this.height2);
      } else if (this.style == 1) {
         context.setColor(this.textColor);
         context.fillRect(barX, barY, this.width2, this.height2);
         if (filled > 0) {
            UiUtil.fillVerticalGradient(context, this.fillColor, this.trackColor, barX, barY, filled, this.height2);
         }
      }

      // The clip is saved so the narrower clip below can be undone.
      int clipX = context.getClipX();
      int clipY = context.getClipY();
      int clipWidth = context.getClipWidth();
      int clipHeight = context.getClipHeight();
      // redraw the text in the filled part only, in the inverted color
      context.setClipRect(barX, barY, filled, this.height2);
      // Only style 0 has a caption, so style 1 just narrows and restores the clip.
      if (this.style == 0) {
         this.drawText(context, x, y, width, height, -1);
      }

      context.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
