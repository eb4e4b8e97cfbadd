/*
 * Wraps a MIDP Image and adds drawing, pixel reading and resizing; every resize, whether partial
 * or whole-image, goes through TileRenderer.scaleBitmap.
 */
package unnamed;

import javax.microedition.lcdui.Image;

 public final class ImageBuffer{
    public final PaintContext getCanvas(){
                 // Each call wraps a fresh Graphics; MIDP hands one out only for a mutable image
                 // and throws IllegalStateException for an immutable one.
                 return new PaintContext(image.getGraphics());
    }
    public final int getHeight(){
                 return image.getHeight();
    }
    public final int getWidth(){
                 return image.getWidth();
    }
    public final void getRgb(int rgb[], int offset, int stride, int x, int y, int w, int h){
                 image.getRGB(rgb, offset, stride, x, y, w, h);
    }

    public final ImageBuffer getSubImage(int sX, int sY, int sW, int sH, int dW, int dH){
                 return TileRenderer.scaleBitmap(this, sX, sY, sW, sH, dW, dH, 0);
    }


    public ImageBuffer(Image img){ 	image = img; }
    public final Image image;

    public ImageBuffer scale(int w, int h){
                 if(w <= 0 || h <= 0)
                          throw new IllegalArgumentException();
                 // Returns this same object when the size already matches, so callers cannot
                 // assume they get a new buffer; otherwise, for example 100x50 to 50x25, the whole
                 // image is resampled.
                 return getWidth() != w || getHeight() != h ? TileRenderer.scaleBitmap(this, 0, 0, getWidth(), getHeight(), w, h, 0) : this;
    }
}
