/*
 * Builds rotated images from 64-pixel tiles on a worker thread, runs a zoom overlay driven by
 * touch buttons, and provides static helpers that scale, double, fit and BMP-encode bitmaps. The
 * worker (run) is started by startWith while the caller holds lock. It drains records queued by
 * onComplete, turns addOffset or velocity input into a new 16-bit angle, and paints four
 * quadrants, three of them mirrored, through the child's Scaler indices into the child's
 * tileBuffer. It then hands the image to listener.onImageLoaded. Instances built from a Renderer
 * handle zooming: navigate and zoomTo call activate then applyZoomLevel, drawOverlay shows a
 * downsampled preview, and checkTimeout ends the session once lastTime passes.
 */
package unnamed;

import java.util.Vector;

/**
 * The three interfaces are served as follows: onComplete receives finished records, run is the
 * worker body, and onUpdate drops cached pixel buffers.
 */
public class TileRenderer implements CompletionListener, Runnable, UpdateListener {
   /**
    * Set only on child instances; the worker reads owner.cacheManager and owner.ready to choose
    * how the child's tiles are fetched and cached.
    */
   public TileRenderer owner;
   public GameScreen listener;
   public NetState cacheManager;
   /**
    * Image factory taken from LocationReporter settings by the owner-taking constructor; the
    * worker creates the child's images through it.
    */
   public ChildList renderer;
   /**
    * On the child, the width of tileBuffer as last set by resizeBuffer, so always even.
    */
   public int bufferWidth;
   /**
    * On the worker instance, the first setBounds value; on the child, the heading of the last
    * finished image, used to skip identical renders.
    */
   public int viewW;
   /**
    * On the child, the height of tileBuffer; on the worker instance, the second setBounds value,
    * which updateViewport passes to the child when ready is false.
    */
   public int bufferHeight;
   /**
    * On the worker instance, the third setBounds value; on the child, the buffer height of the
    * last finished image.
    */
   public int viewH;
   /**
    * On the worker instance, the fourth setBounds value; on the child, the right shift from
    * Scaler.shiftFor applied to packed scaler coordinates.
    */
   public int shift;
   public int frame;
   /**
    * On the worker instance, a heading wrapped to 0..65535 by the run loop; on the child, the
    * quadrant height set by setZoom.
    */
   public int angle;
   /**
    * On the worker instance, the flag kept by setSmoothing; on zoom instances, set by activate; on
    * the child, a copy of zooming from the last render.
    */
   public boolean ready;
   /**
    * On the child, the assembled output pixels of bufferWidth*bufferHeight; on zoom instances, the
    * half-resolution preview built when zooming out.
    */
   public int[] tileBuffer;
   public Renderer currentTile;
   public String currentKey;
   public String currentLabel;
   /**
    * Monitor for wait/notify between startWith, run, wakeThread and pauseBriefly; most worker
    * state is read and written while holding it.
    */
   public Object lock;
   /**
    * On the worker instance, the per-step angle change (-512, 0 or 512); on the child, the
    * quadrant width set by setZoom.
    */
   private int velocity;
   private boolean stopRequested;
   private Thread worker;
   /**
    * Separate monitor so addOffset never waits for the worker, which holds lock for its whole
    * loop.
    */
   private Object offsetLock;
   /**
    * On the worker instance, offsets summed by addOffset until the worker takes and zeroes them;
    * on the child, the level passed to setZoom.
    */
   private int pendingOffset;
   /**
    * Records from onComplete in arrival order; only the worker removes them.
    */
   private Vector pending;
   /**
    * Volatile because pause writes it without holding lock while the worker reads it inside the
    * loop.
    */
   private volatile boolean paused;
   private Renderer config;
   /**
    * On the child, quadrant pixels of velocity*angle entries, reallocated only when that product
    * changes.
    */
   private int[] pixelBuffer;
   private Scaler scaler;
   /**
    * On the worker instance, whether the last step rotated; on the child, the isZeroDepth result;
    * on zoom instances, set by checkTimeout when the deadline passes.
    */
   private boolean moving;
   private boolean dirty;
   /**
    * Cleared after each delivered image; markDirty sets it again, so every further render needs a
    * markDirty call.
    */
   private boolean active;
   /**
    * Zoom-in and zoom-out touch buttons, both null when LocationReporter reports no touch; onKey
    * and draw check for this.
    */
   private KeyButton xAnim;
   private KeyButton yAnim;
   /**
    * On zoom instances, the preview drawn by drawOverlay; on the child, the scratch image each
    * quadrant is drawn into.
    */
   private ImageBuffer overlayBitmap;
   private ZoomLevel currentLevel;
   /**
    * Level at which the zoom session started; isZoomedOut compares currentLevel against it.
    */
   private ZoomLevel baseLevel;
   /**
    * Map point the zoom session is centred on, taken from config.getCenter in activate or passed
    * to setSource.
    */
   private GeoPoint anchor;
   private boolean zooming;
   /**
    * Helper instance owning the scaler and output buffers; the worker writes into its fields
    * directly.
    */
   private TileRenderer child;
   /**
    * Record whose completion creates currentTile; non-null means a load is in flight and isLoading
    * returns true.
    */
   private SavedRecord currentTask;
   /**
    * Child's last-render level and width, compared with the current values to skip redraws.
    */
   private int lastX;
   private int lastWidth;
   /**
    * On zoom instances, the deadline after which checkTimeout ends the session; on the worker
    * instance, when the current velocity started.
    */
   private long lastTime;

   /**
    * Returns the y just above the key row; e.g. height 320, topOffset 20 and keyHeight 40 give
    * 260.
    */
   private static int getAvailableHeight() {
      CharStrings strings = CharStrings.getInstance();
      return strings.height - (strings.topOffset + strings.getKeyHeight());
   }

   /** Left edge of the zoom-in button, right of the zoom-out button at the left edge. */
   private int getViewWidth() {
      return 0 + CharStrings.getInstance().getKeyWidth();
   }

   /**
    * Draws a source region at twice its size. The left pixel of each 2x2 output block holds the
    * blend with the left neighbour and the right pixel holds the source pixel, in both rows, so
    * steps are smoothed horizontally and repeated vertically. Returns false without drawing when
    * neither output side is double the source side.
    */
   public static boolean drawDoubled(ImageBuffer src, PaintContext canvas, int x, int y, int dstW, int dstH, int srcX, int srcY, int srcW, int srcH) {
      if (dstW != srcW * 2 && dstH != srcH * 2) {
         return false;
      }

      int row = 0;
      int[] pixels = new int[srcW * srcH];
      int[] doubled = new int[dstW * dstH];
      src.getRgb(pixels, 0, srcW, srcX, srcY, srcW, srcH);

      for(; row < srcH; ++row) {
         int col = 0;
         int srcIndex = row * srcW;
         // Seeding current with the row's first pixel makes the first blend equal that pixel,
         // since it has no left neighbour.
         int current = pixels[srcIndex];
         // Each source row fills two output rows, so output row 2*row starts at row*dstW*2.
         int dstRow = row * dstW * 2;

         while(true) {
            int previous = current;
            if (col >= srcW) {
               break;
            }

            current = pixels[srcIndex];
            // average of this pixel and its left neighbour
            int blended = (((current ^ previous) & ~0x10101) >> 1) + (current & previous);
            int dst = col * 2 + dstRow;
            doubled[dst] = blended;
            doubled[dst + 1] = current;
            // The same two values go into the next output row, one dstW further on.
            int below = dst + dstW;
            doubled[below] = blended;
            doubled[below + 1] = current;
            ++col;
            ++srcIndex;
         }
      }

      canvas.drawImage(LocationReporter.getInstance().getSettings().createImage(doubled, dstW, dstH, false), x, y);
      return true;
   }

   /**
    * Scales a source region to dstW x dstH. Whole-image calls that match one of two size and flag
    * tests take a fast path. All other calls go through a 16.16 fixed-point loop in which flags
    * bit 0 selects bilinear supersampling and bit 1 keeps alpha.
    */
   public static ImageBuffer scaleBitmap(ImageBuffer src, int srcX, int srcY, int srcW, int srcH, int dstW, int dstH, int flags) {
      if (srcX == 0 && srcY == 0 && srcH == src.getHeight() && srcW == src.getWidth()) {
         if (srcW == dstW * 2 && srcH == dstW * 2 && flags == 1) {
            // box filter down to half size
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[height * width];
            src.getRgb(pixels, 0, width, 0, 0, width, height);
            int srcRow = 0;
            int dstRow = 0;
            // Halving with shifts drops an odd last row or column; e.g. a 5x5 source gives 2x2.
            int halfH = height >> 1;
            int halfW = width >> 1;
            int[] out = new int[halfW * halfH];

            for(int y = 0; y < halfH; ++y) {
               for(int x = 0; x < halfW; ++x) {
                  int p = srcRow + (x << 1);
                  int c00 = pixels[p];
                  int c10 = pixels[p + 1];
                  int c01 = pixels[p + width];
                  int c11 = pixels[p + width + 1];
                  // Each channel is summed over the 2x2 block, shifted down by two, then masked
                  // back to its byte; e.g. red values 0x10, 0x20, 0x30 and 0x40 sum to 0xA0 and
                  // give 0x28.
                  out[dstRow + x] = (c00 & 0xff0000) + (c10 & 0xff0000) + (c01 & 0xff0000) + (c11 & 0xff0000) >> 2 & 0xff0000
                        | (c00 & 0xff00) + (c10 & 0xff00) + (c01 & 0xff00) + (c11 & 0xff00) >> 2 & 0xff00
                        | (c00 & 0xff) + (c10 & 0xff) + (c01 & 0xff) + (c11 & 0xff) >> 2;
               }

               // Output row y reads source rows 2y and 2y+1, so the source offset moves two rows
               // per output row.
               srcRow += width << 1;
               dstRow += halfW;
            }

            return LocationReporter.getInstance().getSettings().createImage(out, halfW, halfH, false);
         }

         if (srcW * 2 == dstW && srcH * 2 == dstH && flags == 0) {
            // pixel doubling in place, row by row
            int width = src.getWidth();
            int outW = width << 1;
            int height = src.getHeight();
            int outH = height << 1;
            int rowStart = 0;
            int y = 0;
            int[] pixels = new int[(width << 1) * (height << 1)];
            // The array already has the doubled size, and the scan length width<<2 spans two
            // output rows, so each source row lands at the start of its output row pair and can be
            // expanded in place.
            src.getRgb(pixels, 0, width << 2, 0, 0, width, height);

            for(; y < outH; y += 2) {
               // Working from the right end never overwrites an unread pixel; with width 3, x=5
               // reads index 2 and writes 5 and 4, x=3 reads 1 and writes 3 and 2, and x=1 reads 0
               // and writes 1 and 0.
               for(int x = outW - 1; x >= 0; x -= 2) {
                  int pixel = pixels[rowStart + (x >> 1)];
                  int dst = rowStart + x;
                  pixels[dst] = pixel;
                  pixels[dst - 1] = pixel;
               }

               // The finished row is copied into the row below, which completes the vertical
               // doubling.
               System.arraycopy(pixels, rowStart, pixels, rowStart + outW, outW);
               rowStart += outW << 1;
            }

            return LocationReporter.getInstance().getSettings().createImage(pixels, outW, outH, false);
         }
      }

      int srcYFixed = 0;
      int y = 0;
      int[] out = new int[dstW * dstH];
      int[] pixels = new int[srcW * srcH];
      src.getRgb(pixels, 0, srcW, srcX, srcY, srcW, srcH);
      // Steps are 16.16 fixed point; e.g. srcW 100 and dstW 40 give 163840, which is 2.5 source
      // pixels per output pixel.
      int stepX = (srcW << 16) / dstW;
      int stepY = (srcH << 16) / dstH;

      while(y < dstH) {
         int dest = y * dstW;
         int srcXFixed = 0;
         boolean alpha = (flags & 2) != 0;
         if ((flags & 1) != 0) {
            int remaining = dstW;
            int rowY = srcYFixed;
            // Samples per output pixel grow with the integer step; a 2.5 step gives 3 samples
            // spaced 163840/3 = 54613 apart.
            int samplesX = 1 + (stepX >> 16);
            // Vertical sampling is fixed at one sample with a zero sub-step, so supersampling only
            // runs along x.
            int samplesY = 1 + (0 >> 16);
            int samples = samplesX * samplesY;
            int subStepX = stepX / samplesX;
            int subStepY = 0 / samplesY;

            while(remaining-- > 0) {
               int blue = 0;
               int red = 0;
               int green = 0;
               int sampleY = rowY;
               int alphaSum = 0;

               for(int sy = 0; sy < samplesY; ++sy) {
                  int sampleX = srcXFixed;

                  for(int sx = 0; sx < samplesX; ++sx) {
                     int px = sampleX >> 16;
                     // fx and fy keep the top 8 bits of the fractions, so the four weights always
                     // sum to 65536; e.g. fx=64 and fy=0 give w00=49152 and w10=16384.
                     int fy = (sampleY & 0xffff) >> 8;
                     int py = sampleY >> 16;
                     int c00 = pixelAt(pixels, srcW, srcH, px, py);
                     int c10 = pixelAt(pixels, srcW, srcH, px + 1, py);
                     int c01 = pixelAt(pixels, srcW, srcH, px, py + 1);
                     int fx = (sampleX & 0xffff) >> 8;
                     int w00 = (256 - fx) * (256 - fy);
                     int w01 = (256 - fx) * fy;
                     int w10 = fx * (256 - fy);
                     int w11 = fx * fy;
                     int c11 = pixelAt(pixels, srcW, srcH, px + 1, py + 1);
                     // Weighted sums carry a factor of 65536, so each channel value sits 16 bits
                     // higher than its weight-free value.
                     blue += (c00 & 0xff) * w00 + (c01 & 0xff) * w01 + (c10 & 0xff) * w10 + (c11 & 0xff) * w11;
                     green += (c00 >> 8 & 0xff) * w00 + (c01 >> 8 & 0xff) * w01 + (c10 >> 8 & 0xff) * w10
                           + (c11 >> 8 & 0xff) * w11;
                     red += (c00 >> 16 & 0xff) * w00 + (c01 >> 16 & 0xff) * w01 + (c10 >> 16 & 0xff) * w10
                           + (c11 >> 16 & 0xff) * w11;
                     if (alpha) {
                        alphaSum += (c00 >> 24 & 0xff) * w00 + (c01 >> 24 & 0xff) * w01 + (c10 >> 24 & 0xff) * w10
                              + (c11 >> 24 & 0xff) * w11;
                     }

                     sampleX += subStepX;
                  }

                  sampleY += subStepY;
               }

               // Because of that factor, red/samples already falls in bits 16..23, green needs >>8
               // and blue >>16 to reach their bytes.
               int rgb = red / samples & 0xff0000 | green / samples >> 8 & 0xff00 | blue / samples >> 16 & 0xff;
               int argb;
               if (alpha) {
                  argb = alphaSum / samples << 8 & ~0xffffff;
               } else {
                  // Without alpha, every output pixel gets all alpha bits set.
                  argb = -16777216;
               }

               srcXFixed += stepX;
               // rowY stays fixed across the row; only srcYFixed moves, once per output row.
               rowY += 0;
               out[dest++] = argb | rgb;
            }
         } else {
            int remaining = dstW;
            int rowY = srcYFixed;

            while(remaining-- > 0) {
               // Nearest-neighbour path: an out-of-range sample writes nothing and does not
               // advance dest.
               int px = srcXFixed >> 16;
               int py = rowY >> 16;
               if (px >= 0 && py >= 0 && px < srcW && py < srcH) {
                  out[dest++] = pixels[px + py * srcW];
               }

               rowY += 0;
               srcXFixed += stepX;
            }
         }

         ++y;
         srcYFixed += stepY;
      }

      return LocationReporter.getInstance().getSettings().createImage(out, dstW, dstH, (flags & 2) != 0);
   }

   /**
    * Builds BMP bytes: a fixed header, then three bytes per pixel in blue, green, red order, with
    * rows padded to a multiple of four bytes.
    */
   public static byte[] encodeBmp(ImageBuffer image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      image.getRgb(pixels, 0, width, 0, 0, width, height);
      // flipped keeps the same width, with the row order reversed.
      int[] flipped = new int[width * height];

      // BMP rows are stored bottom-up
      for(int row = 0; row < height; ++row) {
         for(int col = 0; col < width; ++col) {
            flipped[(height - 1 - row) * width + col] = pixels[row * width + col];
         }
      }

      byte[] header = new byte[]{
            66, 77, 0, 0, 0, 0, 0, 0, 0, 0,
            54, 0, 0, 0, 40, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 0, 24, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};
      // Width goes into header bytes 18..21 and height into 22..25, lowest byte first.
      header[21] = (byte)(width >> 24 & 255);
      header[20] = (byte)(width >> 16 & 255);
      header[19] = (byte)(width >> 8 & 255);
      header[18] = (byte)(width & 255);
      header[25] = (byte)(height >> 24 & 255);
      header[24] = (byte)(height >> 16 & 255);
      int rowBytes = width * 3;
      header[23] = (byte)(height >> 8 & 255);
      header[22] = (byte)(height & 255);
      int padding;
      // E.g. width 5 gives 15 row bytes and 1 padding byte.
      if (rowBytes % 4 != 0) {
         padding = 4 - rowBytes % 4;
      } else {
         padding = 0;
      }

      // header.length is 54, so a 5x2 image gives 54 + 30 + 2 = 86 bytes.
      int fileSize = header.length + width * 3 * height + padding * height;
      header[5] = (byte)(fileSize >> 24 & 255);
      header[4] = (byte)(fileSize >> 16 & 255);
      header[3] = (byte)(fileSize >> 8 & 255);
      header[2] = (byte)(fileSize & 255);
      byte[] data = new byte[fileSize];
      int offset = header.length;
      int column = 0;
      System.arraycopy(header, 0, data, 0, header.length);

      // Padding is written after every completed row, and column restarts only when padding is
      // needed.
      for(int i = 0; i < flipped.length; ++i) {
         byte red = (byte)(flipped[i] >> 16 & 255);
         byte green = (byte)(flipped[i] >> 8 & 255);
         data[offset++] = (byte)(flipped[i] & 255);
         data[offset++] = green;
         data[offset++] = red;
         if (++column == width && padding != 0) {
            column = 0;

            for(int p = 0; p < padding; ++p) {
               data[offset++] = 0;
            }
         }
      }

      return data;
   }

   /**
    * Nearest-neighbour shrink that keeps the top-left pixel of each factor-by-factor block; e.g.
    * srcW 10 with factor 3 keeps columns 0, 3 and 6. Returns null when either output side would be
    * zero.
    */
   private static int[] downsample(int[] src, int srcW, int srcH, int factor) {
      int outW = srcW / factor;
      int outH = srcH / factor;
      if (outW != 0 && outH != 0) {
         int[] out = new int[outW * outH];

         for(int y = 0; y < outH; ++y) {
            int srcIndex = y * factor * srcW;
            int x = 0;
            int dstIndex = y * outW;

            while(x < outW) {
               ++x;
               out[dstIndex] = src[srcIndex];
               ++dstIndex;
               srcIndex += factor;
            }
         }

         return out;
      }

      return null;
   }

   /**
    * Renders config into a scratch image shifted so that (x,y) is its origin. It then copies every
    * second pixel of every second row into preview at (x/2, y/2). The four calls in applyZoomLevel
    * together fill a half-resolution copy of the whole view.
    */
   private void renderQuadrant(ImageBuffer scratchImage, int[] scratch, int[] preview, int x, int y, int width, int height) {
      int row = 0;
      PaintContext canvas = scratchImage.getCanvas();
      // The white fill shows wherever config draws nothing.
      canvas.setColor(-1);
      canvas.fillRect(0, 0, width, height);
      canvas.translate(-x, -y);
      this.config.renderTo(canvas, false, false, false, false);
      // The translation is undone so the shared scratch canvas starts clean for the next quadrant.
      canvas.translate(x, y);
      scratchImage.getRgb(scratch, 0, width, 0, 0, width, height);

      // copy every second pixel of every second row into the preview
      for(; row < height / 2; ++row) {
         int srcIndex = row * 2 * width;
         // preview rows use width as their stride, which matches because the caller sizes preview
         // halfW wide; e.g. with halfW 100 the quadrant at x=100 fills columns 50..99.
         int dstIndex = (y / 2 + row) * width + x / 2;

         for(int col = 0; col < width / 2; ++col) {
            preview[dstIndex + col] = scratch[srcIndex + col * 2];
         }
      }

   }

   /**
    * Scales an image to fit a size-by-size square. A non-square image keeps its aspect ratio and
    * is centred on a white square; an image already at size is returned unchanged.
    */
   public static ImageBuffer fitBitmap(ImageBuffer image, int size) {
      int width = image.getWidth();
      int height = image.getHeight();
      if (width != size || height != size) {
         if (width == height) {
            return image.scale(size, size);
         }

         int newWidth;
         int newHeight;
         if (width > height) {
            newWidth = size;
            // E.g. 200x100 to size 64 gives 64x32, later placed 16 pixels from the top.
            newHeight = (int)(height * ((float)size / width));
         } else {
            newHeight = size;
            newWidth = (int)(width * ((float)size / height));
         }

         image = image.scale(newWidth, newHeight);
         int scaledWidth = image.getWidth();
         int scaledHeight = image.getHeight();
         // The scale call may round, so the scaled size is read back before deciding whether a
         // frame is needed.
         if (size != scaledWidth || size != scaledHeight) {
            int top;
            int left;
            if (scaledWidth <= scaledHeight) {
               top = 0;
               left = (size - scaledWidth) / 2;
            } else {
               left = 0;
               top = (size - scaledHeight) / 2;
            }

            ImageBuffer framed = LocationReporter.getInstance().getSettings().createEmptyImage(size, size);
            PaintContext canvas = framed.getCanvas();
            canvas.setColor(-1);
            canvas.fillRect(0, 0, size, size);
            canvas.drawImage(image, left, top);
            return framed;
         }
      }

      return image;
   }

   /**
    * Moves to level if it is not finer than config allows at the map centre. When the whole view
    * area still fits, config takes the level at once. When zooming out, a shrunken preview of the
    * old view is prepared for drawOverlay. A rejected level posts localized message 332 to
    * reporter and returns false.
    */
   private boolean applyZoomLevel(ZoomLevel level, LocationReporter reporter) {
      // Each zoom step pushes the checkTimeout deadline 1200 ms ahead.
      this.lastTime = System.currentTimeMillis() + 1200L;
      if (level != null && level.level <= this.config.levelAt(this.config.getCenter())) {
         this.currentLevel = level;
         if (this.isFullyVisible()) {
            this.config.setZoomLevel(this.currentLevel);
         } else if (this.isZoomedOut()) {
            // The preview pixels are captured only once per session, on the first zoom-out while
            // config is still at baseLevel and a coarser level exists.
            if (this.tileBuffer == null && this.config.getZoom() == this.baseLevel && this.baseLevel.zoomOut() != null) {
               try {
                  // Rounding up covers odd sizes; e.g. viewWidth 241 gives 121.
                  int halfW = (this.config.viewWidth + 1) / 2;
                  int halfH = (this.config.viewHeight + 1) / 2;
                  ImageBuffer scratchImage = LocationReporter.getInstance().getSettings().createEmptyImage(halfW, halfH);
                  int[] scratch = new int[halfW * halfH];
                  int[] preview = new int[halfW * halfH];
                  this.renderQuadrant(scratchImage, scratch, preview, 0, 0, halfW, halfH);
                  this.renderQuadrant(scratchImage, scratch, preview, halfW, 0, halfW, halfH);
                  this.renderQuadrant(scratchImage, scratch, preview, 0, halfH, halfW, halfH);
                  this.renderQuadrant(scratchImage, scratch, preview, halfW, halfH, halfW, halfH);
                  // The preview is already at half size, so only ratios above 2 need further
                  // downsampling by ratio/2.
                  int ratio = this.baseLevel.zoomOut().ratioTo(this.baseLevel);
                  if (ratio > 2) {
                     this.tileBuffer = downsample(preview, halfW, halfH, ratio / 2);
                  } else {
                     this.tileBuffer = preview;
                  }
               } catch (OutOfMemoryError e) {
                  this.tileBuffer = null;
               }
            }

            // config takes the new level before the overlay is built, so drawOverlay can project
            // anchor with the new zoom.
            this.config.setZoomLevel(this.currentLevel);
            ZoomLevel base = this.baseLevel;
            ZoomLevel target = this.currentLevel;

            ImageBuffer preview;
            try {
               if (base.isFinerThan(target) && this.tileBuffer != null) {
                  ZoomLevel outer = base.zoomOut();
                  int[] pixels;
                  // When the target is coarser than the first zoom-out level, the stored pixels
                  // are shrunk again by target.ratioTo(outer).
                  if (outer.isFinerThan(target)) {
                     int width = this.config.viewWidth / outer.ratioTo(base);
                     int height = this.config.viewHeight / outer.ratioTo(base);
                     int ratio = target.ratioTo(outer);
                     pixels = downsample(this.tileBuffer, width, height, ratio);
                  } else {
                     pixels = this.tileBuffer;
                  }

                  if (pixels != null) {
                     // The overlay covers view size divided by the ratio between target and base;
                     // e.g. a 240-wide view at ratio 4 gives 60.
                     int width = this.config.viewWidth / target.ratioTo(base);
                     int height = this.config.viewHeight / target.ratioTo(base);
                     preview = LocationReporter.getInstance().getSettings().createImage(pixels, width, height, false);
                  } else {
                     preview = null;
                  }
               } else {
                  preview = null;
               }
            } catch (OutOfMemoryError e) {
               preview = null;
               this.tileBuffer = null;
               System.gc();
            }

            this.overlayBitmap = preview;
            return true;
         }

         return true;
      }

      if (reporter != null) {
         reporter.setUrl(LocationReporter.getLocalizedString(332), 2);
      }

      return false;
   }

   /**
    * Draws the zoom-out preview centred on anchor's projected position. While zooming and moving,
    * it drops the preview instead when the box lies fully off-screen or when anchor and both box
    * corners are visible.
    */
   public void drawOverlay(PaintContext canvas) {
      if (this.zooming && this.isZoomedOut() && !this.isFullyVisible()) {
         ScreenPoint position = this.config.project(this.anchor);
         // A non-positive ratio skips drawing to avoid dividing by zero.
         int scale = this.currentLevel.ratioTo(this.baseLevel);
         if (scale > 0) {
            int w = this.config.viewWidth / scale;
            int h = this.config.viewHeight / scale;
            position.x -= w / 2;
            position.y -= h / 2;
            if (this.zooming && this.moving) {
               if (position.x > this.config.viewWidth || position.x + w < 0 || position.y > this.config.viewHeight || position.y + h < 0) {
                  this.overlayBitmap = null;
                  this.tileBuffer = null;
                  return;
               }

               GeoPoint topLeft = this.anchor.offsetBy(-w / 2, -h / 2, this.currentLevel);
               GeoPoint bottomRight = this.anchor.offsetBy(w / 2, h / 2, this.currentLevel);
               if (this.config.isVisible(this.anchor, true) && this.config.isVisible(topLeft, true) && this.config.isVisible(bottomRight, true)) {
                  this.overlayBitmap = null;
                  this.tileBuffer = null;
                  return;
               }
            }

            if (this.overlayBitmap != null) {
               canvas.drawImage(this.overlayBitmap, position.x, position.y);
            }
         }
      }

   }

   /**
    * Worker body. Each pass drains pending records, updates the heading, and renders a new image
    * into the child only when something changed. It runs until stopRequested, a LoadException, any
    * other Throwable, or a failed memory recovery.
    */
   public void run() {
      // Wakes startWith, which waits on lock right after starting this thread.
      synchronized(this.lock) {
         this.lock.notify();
      }

      try {
         this.dirty = false;
         this.active = true;
         this.moving = false;
         // The lock is held for the whole loop and released only inside wait, so callers'
         // synchronized methods run while the worker waits.
         synchronized(this.lock) {
            while(true) {
               try {
                  if (this.stopRequested) {
                     return;
                  }

                  // A paused worker waits with no timeout until resume or another notify.
                  if (this.paused) {
                     try {
                        this.lock.wait();
                     } catch (InterruptedException ignored) {
                     }
                     continue;
                  }

                  boolean wasDirty = this.dirty;
                  boolean changed = false;
                  if (this.pending.size() != 0) {
                     while(this.pending.size() > 0) {
                        SavedRecord record = (SavedRecord)this.pending.elementAt(0);
                        // A failed record ends the worker through LoadException after reporting
                        // localized message 323.
                        if (record.failed) {
                           this.cacheManager.markDirty();
                           this.notifyFailure();
                           throw new LoadException(null);
                        }

                        boolean handled = false;
                        // Only the record that startWith or startLoad dispatched replaces
                        // currentTile; other records can only add data to it below.
                        if (this.currentTask == record) {
                           boolean firstTile = this.currentTile == null;
                           this.currentTile = null;
                           // The old tile is dropped and collected before the new session is
                           // built, which lowers peak memory.
                           System.gc();
                           if (record.isValid()) {
                              this.currentTile = record.createSession();
                              this.currentKey = this.currentTile.key;
                              this.currentLabel = this.currentTile.getTitle();
                              // updateGesture turns the heading toward anchor only for the first
                              // tile.
                              this.updateGesture(this.currentTile, firstTile);
                              MessageTask.enqueue(this.currentKey, this.currentTile.location);
                           } else {
                              this.currentKey = null;
                              this.currentLabel = null;
                           }

                           this.zooming = true;
                           this.listener.onDataLoaded(this.currentTile);
                           // An invalid current record still reaches onDataLoaded, then stops the
                           // worker.
                           if (this.currentTile == null) {
                              throw new LoadException(null);
                           }

                           handled = true;
                           this.cacheManager.checkFlag();
                           this.currentTask = null;
                        }

                        // Later records named after the current key are merged into the current
                        // tile.
                        if (record.isComplete() && record.getName().equals(this.currentKey)) {
                           handled = true;
                           record.applyTo(this.currentTile);
                        }

                        changed |= handled;
                        this.pending.removeElementAt(0);
                     }
                  }

                  this.dirty = wasDirty | changed;
                  // While inactive, the worker polls every 100 ms and keeps calling canAdvanceStep
                  // for its side effects.
                  if (!this.active) {
                     this.canAdvanceStep();
                     this.pauseBriefly();
                     continue;
                  }

                  int offset = 0;
                  // Offsets queued by addOffset take precedence over velocity and are used once.
                  synchronized(this.offsetLock) {
                     if (this.pendingOffset != 0) {
                        offset = this.pendingOffset;
                        this.pendingOffset = 0;
                     }
                  }

                  // A held direction speeds up over time: 512 becomes 1024 after 150 ms and 3072
                  // after 300 ms.
                  if (offset == 0) {
                     long now = System.currentTimeMillis();
                     offset = this.velocity;
                     if (offset != 0) {
                        int elapsed = (int)(now - this.lastTime);
                        if (elapsed > 150) {
                           offset *= 2;
                        }

                        if (elapsed > 300) {
                           offset += offset * 2;
                        }
                     }
                  }

                  boolean rotated = false;
                  if (offset != 0) {
                     // The heading wraps at 65536; e.g. 65000 plus 1024 gives 488.
                     this.angle = this.angle + offset & '\uffff';
                     this.dirty = true;
                     this.moving = true;
                     rotated = true;
                  }

                  // One more redraw follows the end of a movement, so the final still frame is
                  // rendered with moving false.
                  if (!rotated && this.moving) {
                     this.dirty = true;
                     this.moving = false;
                  }

                  if (!this.dirty || this.currentTile == null) {
                     this.canAdvanceStep();
                     this.pauseBriefly();
                     continue;
                  }

                  boolean wasMoving = this.moving;
                  // Rendering writes only the child's fields; the worker instance keeps the
                  // heading, the task and the flags.
                  TileRenderer target = this.child;
                  Renderer tile = this.currentTile;
                  int heading = this.angle;
                  target.frame = heading;
                  boolean viewChanged;
                  // A blank tile needs no level choice and always counts as changed.
                  if (tile.blank) {
                     viewChanged = true;
                     target.setZoom(0);
                  } else {
                     Scaler targetScaler = target.scaler;
                     int centerX = target.bufferWidth / 2;
                     int centerY = target.bufferHeight / 2;
                     TileRenderer source = target.owner;
                     targetScaler.render(centerX, centerY, tile, source.cacheManager.selectByFlag(source.ready));
                     tile.callback.prepare();
                     int level;
                     // While moving, the default level is used instead of the cache manager's
                     // level.
                     if (!wasMoving) {
                        level = target.cacheManager.getLevel();
                     } else {
                        level = NetState.getDefaultLevel();
                     }

                     target.setZoom(Math.min(level, tile.maxLevel));
                     target.moving = target.cacheManager.isZeroDepth();
                     // A null canvas makes drawTiles only check coverage over a double-size area
                     // around the view, without drawing.
                     int coverage = drawTiles(null, tile, -target.velocity, -target.angle, target.velocity * 2, target.angle * 2, target.pendingOffset, heading, target.moving);
                     target.zooming = false;
                     // At a level above 0 the child falls back to level 0 when tiles are missing:
                     // when not moving, if any are missing; when moving, only if none are loaded,
                     // and partial coverage sets zooming.
                     if (target.pendingOffset > 0) {
                        boolean resetZoom;
                        if (!target.moving) {
                           resetZoom = coverage != 0;
                        } else {
                           resetZoom = coverage == 2;
                           target.zooming = coverage == 1;
                        }

                        if (resetZoom) {
                           target.setZoom(0);
                        }
                     }

                     // Skips rendering when the key, heading, level and buffer size match the
                     // stamps of the last image and it is not one where moving and ready held
                     // while zooming did not.
                     if (tile.key.equals(target.currentLabel) && target.viewW == heading && target.lastX == target.pendingOffset
                           && target.lastWidth == target.bufferWidth && target.viewH == target.bufferHeight
                           && (!target.moving || !target.ready || target.zooming)) {
                        viewChanged = false;
                     } else {
                        viewChanged = true;
                     }
                  }

                  if (!viewChanged) {
                     this.dirty = false;
                     continue;
                  }

                  ImageBuffer image;
                  if (tile.blank) {
                     image = target.renderer.createEmptyImage(target.bufferWidth, target.bufferHeight);
                     PaintContext blankCanvas = image.getCanvas();
                     blankCanvas.setColor(0);
                     blankCanvas.fillRect(0, 0, image.getWidth(), image.getHeight());
                  } else {
                     // Quadrant size is the child's velocity times angle as set by setZoom.
                     int size = target.velocity * target.angle;
                     if (target.pixelBuffer == null || target.pixelBuffer.length != size) {
                        target.pixelBuffer = null;
                        System.gc();
                        target.pixelBuffer = new int[size];
                        target.overlayBitmap = target.renderer.createEmptyImage(target.velocity, target.angle);
                     }

                     PaintContext canvas = target.overlayBitmap.getCanvas();
                     tile.callback.beginDraw();
                     TileRenderer source = target.owner;
                     // TimingStats are chosen by whether the level differs from the cache
                     // manager's; start and stop bracket the whole assembly.
                     boolean levelChanged = target.pendingOffset != target.cacheManager.getLevel();
                     TimingStats stats = source.cacheManager.select(levelChanged, source.ready);
                     stats.start();

                     // bottom-right quadrant
                     drawTiles(canvas, tile, 0, 0, target.velocity, target.angle, target.pendingOffset, target.frame, target.moving);
                     readPixels(target.overlayBitmap, target.pixelBuffer);
                     // The scaler gives rowCount entries per output row and colCount rows, each
                     // entry packing x in the low 16 bits and y in the high 16, scaled down by
                     // shift.
                     int perRow = target.scaler.rowCount;
                     int rows = target.scaler.colCount;
                     int[] indices = target.scaler.indices;
                     int index = 0;
                     // Writing starts at the buffer centre and moves right and down.
                     int dest = target.bufferWidth / 2 + target.bufferHeight / 2 * target.bufferWidth;
                     // After a row of bufferWidth/2 entries, adding bufferWidth/2 reaches the
                     // centre of the next row.
                     int rowStep = target.bufferWidth / 2;

                     for(int row = 0; row < rows; ++row) {
                        for(int col = 0; col < perRow; ++col) {
                           int packed = indices[index];
                           ++index;
                           int px = (packed & 0xffff) >> target.shift;
                           int py = (packed >> 16 & 0xffff) >> target.shift;
                           target.tileBuffer[dest] = target.pixelBuffer[py * target.velocity + px];
                           ++dest;
                        }

                        dest += rowStep;
                     }

                     // top-right quadrant, mirrored vertically
                     drawTiles(canvas, tile, 0, -target.angle, target.velocity, target.angle, target.pendingOffset, target.frame, target.moving);
                     readPixels(target.overlayBitmap, target.pixelBuffer);
                     perRow = target.scaler.rowCount;
                     rows = target.scaler.colCount;
                     indices = target.scaler.indices;
                     index = 0;
                     // Starts on the row just above the centre and moves upward.
                     dest = target.bufferWidth / 2 + (target.bufferHeight / 2 - 1) * target.bufferWidth;
                     // Going back one full row plus half a row returns to the centre column of the
                     // row above; e.g. width 320 gives -480.
                     rowStep = -(target.bufferWidth + target.bufferWidth / 2);

                     for(int row = 0; row < rows; ++row) {
                        for(int col = 0; col < perRow; ++col) {
                           int packed = indices[index];
                           int px = (packed & 0xffff) >> target.shift;
                           int py = (packed >> 16 & 0xffff) >> target.shift;
                           // This quadrant was drawn at negative y, so source rows are read
                           // bottom-up.
                           int mirroredY = target.angle - py - 1;
                           target.tileBuffer[dest] = target.pixelBuffer[mirroredY * target.velocity + px];
                           ++dest;
                           ++index;
                        }

                        dest += rowStep;
                     }

                     // bottom-left quadrant, mirrored horizontally
                     drawTiles(canvas, tile, -target.velocity, 0, target.velocity, target.angle, target.pendingOffset, target.frame, target.moving);
                     readPixels(target.overlayBitmap, target.pixelBuffer);
                     perRow = target.scaler.rowCount;
                     rows = target.scaler.colCount;
                     indices = target.scaler.indices;
                     index = 0;
                     // Starts just left of the centre and writes leftward with dest decreasing.
                     dest = target.bufferWidth / 2 - 1 + target.bufferHeight / 2 * target.bufferWidth;
                     // Adding one and a half rows moves from the left edge of one row to just left
                     // of the centre of the next.
                     rowStep = target.bufferWidth + target.bufferWidth / 2;

                     for(int row = 0; row < rows; ++row) {
                        for(int col = 0; col < perRow; ++col) {
                           int packed = indices[index];
                           ++index;
                           int px = (packed & 0xffff) >> target.shift;
                           int py = (packed >> 16 & 0xffff) >> target.shift;
                           int mirroredX = target.velocity - px - 1;
                           target.tileBuffer[dest] = target.pixelBuffer[py * target.velocity + mirroredX];
                           --dest;
                        }

                        dest += rowStep;
                     }

                     // top-left quadrant, mirrored both ways
                     drawTiles(canvas, tile, -target.velocity, -target.angle, target.velocity, target.angle, target.pendingOffset, target.frame, target.moving);
                     readPixels(target.overlayBitmap, target.pixelBuffer);
                     perRow = target.scaler.rowCount;
                     rows = target.scaler.colCount;
                     indices = target.scaler.indices;
                     // Starts up-left of the centre and writes leftward and upward.
                     dest = target.bufferWidth / 2 - 1 + (target.bufferHeight / 2 - 1) * target.bufferWidth;
                     rowStep = -(target.bufferWidth / 2);
                     index = 0;

                     for(int row = 0; row < rows; ++row) {
                        for(int col = 0; col < perRow; ++col) {
                           int packed = indices[index];
                           int px = (packed & 0xffff) >> target.shift;
                           int py = (packed >> 16 & 0xffff) >> target.shift;
                           int mirroredY = target.angle - py - 1;
                           ++index;
                           int mirroredX = target.velocity - px - 1;
                           target.tileBuffer[dest] = target.pixelBuffer[mirroredY * target.velocity + mirroredX];
                           --dest;
                        }

                        dest += rowStep;
                     }

                     // flush runs only at levels above 0 and when NetState reports it is enabled.
                     if (target.pendingOffset > 0 && NetState.isEnabled()) {
                        tile.callback.flush();
                     }

                     image = target.renderer.createImage(target.tileBuffer, target.bufferWidth, target.bufferHeight, false);
                     stats.stop();
                     // These stamps feed the skip test above on the next pass.
                     target.currentLabel = tile.key;
                     target.viewW = target.frame;
                     target.lastX = target.pendingOffset;
                     target.lastWidth = target.bufferWidth;
                     target.viewH = target.bufferHeight;
                     target.ready = target.zooming;
                  }

                  // Clearing active means the next render waits for markDirty.
                  this.active = false;
                  this.dirty = false;
                  this.listener.onImageLoaded(image);
               } catch (OutOfMemoryError e) {
                  if (!this.tryFinish()) {
                     return;
                  }
               }
            }
         }
      } catch (LoadException e) {
         return;
      } catch (Throwable e) {
         Logger.error("SVC-RT", e);
         this.listener.onError(e.getMessage());
         return;
      }
   }

   /**
    * Checks for a live worker under lock, then tries to finish; when tryFinish refuses, the thread
    * is stopped and joined.
    */
   public final void finishIfRunning() {
      boolean running;
      synchronized(this.lock) {
         running = this.worker != null && this.worker.isAlive();
      }

      if (running && !this.tryFinish()) {
         this.stopThread();
      }

   }

   /**
    * Sizes the child buffer from the first two bounds when ready is false and from the last two
    * when it is true, then forces a redraw. The inner synchronized block re-enters the same
    * monitor.
    */
   private void updateViewport() {
      synchronized(this.lock) {
         if (!this.ready) {
            this.child.resizeBuffer(this.viewW, this.bufferHeight);
         } else {
            this.child.resizeBuffer(this.viewH, this.shift);
         }

         synchronized(this.lock) {
            this.dirty = true;
            this.wakeThread();
         }

      }
   }

   /**
    * Cancels the current tile's callback and pushes this instance to the cache manager. If the
    * manager is then inactive it returns true, first warning and turning smoothing off when the
    * manager is not shallow and ready is set. Otherwise it reports localized message 323 and
    * returns false.
    */
   private boolean tryFinish() {
      synchronized(this.lock) {
         if (this.currentTile != null) {
            this.currentTile.callback.cancel();
         }

         this.cacheManager.push(this);
         if (!this.cacheManager.active) {
            if (!this.cacheManager.isShallow() && this.ready) {
               this.notifyError();
               this.setSmoothing(false);
            }

            return true;
         }

         this.notifyFailure();
         return false;
      }
   }

   /**
    * Returns the resulting state. Enabling is refused with a warning unless the cache manager is
    * shallow; an actual change resizes the child buffer through updateViewport.
    */
   public final boolean setSmoothing(boolean smooth) {
      synchronized(this.lock) {
         if (this.ready == smooth) {
            return this.ready;
         }

         if (smooth && !this.cacheManager.isShallow()) {
            this.notifyError();
            return false;
         }

         Step.setSmoothing(smooth);
         this.ready = smooth;
         this.updateViewport();
         return this.ready;
      }
   }

   /**
    * Starts loading the step ahead or behind the current heading. Returns false when there is no
    * such step or a load is already running.
    */
   public boolean startLoad(boolean forward) {
      synchronized(this.lock) {
         if (!this.hasData(forward)) {
            return false;
         } else if (this.isLoading()) {
            return false;
         } else {
            Step.setActive(forward, 1);
            String source = this.getSourceName(forward);
            this.currentTask = new SavedRecord(this, source);
            this.currentTask.resetFlag();
            this.currentTask.setStyle(0);
            this.currentTask.dispatch();
            return true;
         }
      }
   }

   /**
    * Sets the zoom anchor and starts a worker for source; holding lock here is what lets startWith
    * wait on it.
    */
   public final void setSource(String source, GeoPoint anchor) {
      synchronized(this.lock) {
         this.anchor = anchor;
         this.startWith(new SavedRecord(this, source));
      }
   }

   /**
    * Stores the heading and starts a worker for the record built from location.
    */
   public final void setAngle(GeoPoint location, int angle) {
      synchronized(this.lock) {
         this.angle = angle;
         this.startWith(new SavedRecord(this, location));
      }
   }

   /**
    * Records arriving after stopThread is requested are dropped; others are queued for the worker.
    */
   public final void onComplete(SavedRecord record) {
      if (!this.stopRequested) {
         synchronized(this.lock) {
            this.pending.addElement(record);
            this.wakeThread();
         }
      }

   }

   /**
    * Ends any zoom session before queuing the offset; several calls between worker passes add up.
    */
   public final void addOffset(int offset) {
      synchronized(this.offsetLock) {
         this.cancelZoom();
         this.pendingOffset += offset;
         this.dirty = true;
      }
   }

   /**
    * Signals the worker, waits for it to exit, then clears the tile and task so a later startWith
    * begins fresh.
    */
   public final void stopThread() {
      if (this.worker != null) {
         this.stopRequested = true;
         this.wakeThread();

         try {
            this.worker.join();
         } catch (InterruptedException e) {
         }

         this.worker = null;
         this.currentTile = null;
         this.currentTask = null;
      }

   }

   /**
    * Callers must hold lock: wait needs the monitor, and waiting here lets run's first block
    * notify back after the thread starts. The record is dispatched before the thread exists, so
    * its completion ends up in pending for the worker.
    */
   public final void startWith(SavedRecord task) {
      this.currentTile = null;
      this.currentTask = task;
      this.currentTask.resetFlag();
      this.currentTask.setStyle(0);
      this.currentTask.dispatch();
      this.worker = new Thread(this);
      this.worker.start();

      try {
         this.lock.wait();
      } catch (InterruptedException e) {
      }

   }

   /**
    * Builds a zoom instance around config; zoom buttons are created only on touch devices.
    */
   public TileRenderer(Renderer config) {
      this.config = config;
      this.currentLevel = config.getZoom();
      RecordRegistry.register(this);
      if (LocationReporter.hasTouch()) {
         // The zoom-in button sits at the zoom-out button's width from the left and the zoom-out
         // button at x 0, both just above the key row.
         this.xAnim = new KeyButton(this.getViewWidth(), getAvailableHeight(), '\ued2f', '\ued30');
         this.yAnim = new KeyButton(getDefaultFlags(), getAvailableHeight(), '\ued31', '\ued32');
      } else {
         this.yAnim = null;
         this.xAnim = null;
      }

   }

   /**
    * Re-places both buttons with the current key size, e.g. after the screen metrics change.
    */
   public void attach() {
      if (LocationReporter.hasTouch()) {
         CharStrings strings = CharStrings.getInstance();
         this.xAnim.setBounds(this.getViewWidth(), getAvailableHeight(), strings.getKeyWidth(), strings.getKeyHeight());
         this.yAnim.setBounds(0, getAvailableHeight(), strings.getKeyWidth(), strings.getKeyHeight());
      }

   }

   public void detach() {
      if (LocationReporter.hasTouch()) {
         this.yAnim.release();
         this.xAnim.release();
      }

   }

   /**
    * Re-arms rendering after a delivered image; the notify is sent only when rendering was idle.
    */
   public final void markDirty() {
      if (!this.active) {
         this.active = true;
         this.wakeThread();
      }

   }

   /**
    * Ends an active zoom session, applying currentLevel to config before clearing the session
    * state.
    */
   public void reset() {
      if (this.zooming) {
         this.unloadTile();
         this.zooming = false;
         this.ready = false;
         this.resetState();
      }

   }

   private void cancelZoom() {
      if (this.zooming) {
         this.zooming = false;
         Step.release();
      }

   }

   /**
    * Starts a new session, capturing anchor and base level, unless one is running and not yet
    * ended by checkTimeout. Either way it resets the deadline to 1200 ms ahead.
    */
   private void activate() {
      if (!this.zooming || this.moving) {
         this.resetState();
         this.zooming = true;
         this.anchor = this.config.getCenter();
         this.baseLevel = this.config.getZoom();
         this.currentLevel = this.baseLevel;
      }

      this.ready = true;
      this.moving = false;
      this.lastTime = System.currentTimeMillis() + 1200L;
   }

   /**
    * Extends the deadline only for a running session.
    */
   public void touch() {
      if (this.zooming && !this.moving) {
         this.lastTime = System.currentTimeMillis() + 1200L;
      }

   }

   /**
    * Returns true once, when the deadline passes. A zoomed-out session keeps its preview for
    * drawOverlay; any other session is reset. A session marked moving ends once its preview has
    * been dropped.
    */
   public boolean checkTimeout() {
      if (this.zooming) {
         if (!this.moving) {
            if (System.currentTimeMillis() > this.lastTime) {
               if (this.isZoomedOut()) {
                  this.unloadTile();
               } else {
                  this.reset();
               }

               this.moving = true;
               return true;
            }
         } else if (this.overlayBitmap == null) {
            this.zooming = false;
            this.ready = false;
            this.resetState();
         }
      }

      return false;
   }

   /**
    * Any non-zero direction maps to a fixed speed of 512 with its sign. The start time resets only
    * when the speed changes, so holding one direction keeps accelerating in run.
    */
   public final void setVelocity(int direction) {
      if (direction != 0) {
         this.cancelZoom();
         int speed;
         if (direction < 0) {
            speed = -512;
         } else {
            speed = 512;
         }

         if (speed != this.velocity) {
            this.lastTime = System.currentTimeMillis();
            this.velocity = speed;
            this.wakeThread();
         }
      } else {
         this.velocity = 0;
      }

   }

   /**
    * Rounds both sides down to even, e.g. 321 to 320, and reallocates only on a size change. The
    * old buffer is released and collected first to lower peak memory.
    */
   public void resizeBuffer(int w, int h) {
      h &= -2;
      w &= -2;
      if (w != this.bufferWidth || h != this.bufferHeight) {
         this.bufferWidth = w;
         this.bufferHeight = h;
         this.tileBuffer = null;
         System.gc();
         this.tileBuffer = new int[w * h];
      }

   }

   /**
    * All four values are rounded down to even before updateViewport passes two of them to the
    * child.
    */
   public final void setBounds(int param1, int param2, int param3, int param4) {
      synchronized(this.lock) {
         this.viewW = param1 & -2;
         this.bufferHeight = param2 & -2;
         this.viewH = param3 & -2;
         this.shift = param4 & -2;
         this.updateViewport();
      }
   }

   private void wakeThread() {
      synchronized(this.lock) {
         this.lock.notify();
      }
   }

   /**
    * A press on the zoom-in button returns 3 and zooms in, and -2 is consumed without action.
    * Other results fall through to the zoom-out button; false means neither button took the event.
    */
   public boolean onKey(RenderInfo event, LocationReporter reporter) {
      if (this.xAnim != null && this.yAnim != null) {
         switch(this.xAnim.resolveKey(event)) {
         case -2:
            break;
         case 3:
            this.navigate(false, reporter);
            return true;
         default:
            switch(this.yAnim.resolveKey(event)) {
            case -2:
               return true;
            case 3:
               this.navigate(true, reporter);
               return true;
            default:
               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Steps one level in or out from currentLevel; a missing level becomes null and is rejected in
    * applyZoomLevel.
    */
   public boolean navigate(boolean zoomOut, LocationReporter reporter) {
      this.activate();
      ZoomLevel next;
      if (!zoomOut) {
         next = this.currentLevel.zoomIn();
      } else {
         next = this.currentLevel.zoomOut();
      }

      return this.applyZoomLevel(next, reporter);
   }

   /**
    * Enables each button only when its move is possible, then draws both.
    */
   public void draw(PaintContext canvas) {
      if (LocationReporter.hasTouch()) {
         if (LocationReporter.hasTouch()) {
            ZoomLevel level;
            if (this.currentLevel != null) {
               level = this.currentLevel;
            } else {
               level = this.config.getZoom();
            }

            // Zooming in also needs the current level to be below config's level at the map
            // centre, matching applyZoomLevel's acceptance rule.
            if (level.zoomIn() != null && level.level < this.config.levelAt(this.config.getCenter())) {
               this.setPrimaryVisible(true);
            } else {
               this.setPrimaryVisible(false);
            }

            if (level.zoomOut() != null) {
               this.setSecondaryVisible(true);
            } else {
               this.setSecondaryVisible(false);
            }
         }

         this.xAnim.drawAt(canvas, 0, 0);
         this.yAnim.drawAt(canvas, 0, 0);
      }
   }

   // Returns 0 when every visible tile is loaded, 1 when some are, 2 when none are.
   public static int drawTiles(PaintContext canvas, Renderer map, int x, int y, int width, int height, int level, int heading, boolean useCache) {
      // Tiles are 64 pixels square. A null canvas only measures coverage without drawing, which
      // run uses to pick a level.
      int levelWidth = map.getLevelWidth(level);
      Callback callback = map.callback;
      int wrapLength = map.getLevelWidth(level);
      // The heading relative to map.viewHeight, plus half of the 16-bit range, scaled to the level
      // width; e.g. width 1024 and a relative value of 16384 give startX 256.
      int startX = wrap(wrapLength * (heading - map.viewHeight + 32768 & 0xffff) >> 16, wrapLength);
      int offsetY = map.getLevelOffset(level) >> 1;
      // Rounds the width up to a multiple of 64; e.g. width 1000 gives pad 24 and paddedWidth
      // 1024.
      int pad = 64 - (levelWidth - 1) % 64 - 1;
      int paddedWidth = levelWidth + pad;
      int rowCount = map.getRowCount(level);
      if (canvas != null) {
         canvas.setClip(0, 0, width, height);
         canvas.setColor(0);
         canvas.fillRect(0, 0, width, height);
      }

      int tileY = offsetY + y;
      int screenY;
      // Above the level's top, drawing starts lower on screen and the rows above stay black.
      if (tileY >= 0) {
         screenY = -(tileY % 64);
      } else {
         screenY = -tileY;
         tileY = 0;
      }

      int allLoaded = 1;
      int anyLoaded = 0;
      int firstTileX = wrap(startX + x, levelWidth);
      int firstScreenX = -(firstTileX % 64);
      boolean cached = canvas != null && useCache;

      for(; screenY < height; screenY += 64) {
         int row = tileY >> 6;
         if (row >= rowCount) {
            break;
         }

         int screenX = firstScreenX;
         int tileX = firstTileX;

         while(screenX < width) {
            int col = tileX >> 6;
            // Availability is tracked for every visited tile, whether or not a canvas is given.
            if (!callback.hasTile(level, col, row, true)) {
               allLoaded &= 0;
            } else {
               anyLoaded |= 1;
            }

            if (canvas != null) {
               ImageBuffer tile = callback.getTile(level, col, row, cached);
               if (tile != null) {
                  canvas.drawImage(tile, screenX, screenY);
               }
            }

            tileX += 64;
            screenX += 64;
            // Past the padded width, the column wraps to 0 and screenX moves back by pad so the
            // wrapped tiles join the real edge without a gap.
            if (tileX >= paddedWidth) {
               tileX = 0;
               screenX -= pad;
            }
         }

         tileY += 64;
      }

      if (allLoaded == 0) {
         if (anyLoaded != 0) {
            return 1;
         }

         return 2;
      }

      return 0;
   }

   /**
    * Clamps coordinates to the nearest edge pixel, so bilinear sampling past the border repeats
    * edge pixels.
    */
   private static int pixelAt(int[] pixels, int width, int height, int x, int y) {
      if (x >= 0) {
         if (x >= width) {
            x = width - 1;
         }
      } else {
         x = 0;
      }

      if (y >= 0) {
         if (y >= height) {
            y = height - 1;
         }
      } else {
         y = 0;
      }

      return pixels[x + y * width];
   }

   /**
    * Only for the first tile with an anchor, points the heading from the tile's location toward
    * anchor.
    */
   public void updateGesture(Renderer tile, boolean firstTile) {
      if (firstTile && this.anchor != null) {
         GeoPoint target = this.anchor;
         GeoPoint location = this.currentTile.location;
         int dx = target.x - location.x;
         this.angle = ChildList.angleOf(target.y - location.y, dx);
      }

   }

   /**
    * True when anchor and both corners of a view-sized box around it, at currentLevel, are all
    * visible in config.
    */
   private boolean isFullyVisible() {
      GeoPoint topLeft = this.anchor.offsetBy(-this.config.viewWidth / 2, -this.config.viewHeight / 2, this.currentLevel);
      GeoPoint bottomRight = this.anchor.offsetBy(this.config.viewWidth / 2, this.config.viewHeight / 2, this.currentLevel);
      return this.config.isVisible(this.anchor, true) && this.config.isVisible(topLeft, true) && this.config.isVisible(bottomRight, true);
   }

   /**
    * The result is ignored in run; the call matters for tryAcquire, which runs only when no load
    * is pending and a tile exists.
    */
   private boolean canAdvanceStep() {
      return !this.isLoading() && this.currentTile != null && this.currentTile.callback.tryAcquire(this);
   }

   public final boolean hasData(boolean forward) {
      return this.getSourceName(forward) != null;
   }

   public final boolean isLoading() {
      return this.currentTask != null;
   }

   /**
    * Draws an arrow at the horizontal centre, one sixth of the height above the bottom; e.g. y 0
    * and height 60 give y 50.
    */
   public void drawMarker(PaintContext canvas, int x, int y, int width, int height, boolean highlighted, int style, boolean visible) {
      if (visible) {
         int markerX = x + width / 2;
         int markerY = y + (height - height / 6);
         CharStrings.getInstance().drawArrow(canvas, markerX, markerY, 0, highlighted);
      }
   }

   /**
    * Needs a current tile. Backward adds 32768, the opposite heading on the 16-bit circle; null
    * means no step in that direction.
    */
   public String getSourceName(boolean forward) {
      int heading = this.angle;
      if (!forward) {
         heading += 32768;
      }

      Step step = this.currentTile.getStep(heading);
      if (step != null) {
         return step.name;
      }

      return null;
   }

   /**
    * limit must be positive, or the loops never end; e.g. -10 with limit 64 gives 54.
    */
   private static int wrap(int value, int limit) {
      while(value < 0) {
         value += limit;
      }

      while(value >= limit) {
         value -= limit;
      }

      return value;
   }

   private static void readPixels(ImageBuffer src, int[] dest) {
      int width = src.getWidth();
      src.getRgb(dest, 0, width, 0, 0, width, src.getHeight());
   }

   /**
    * Quadrant size follows from the scaler size and the level's shift, plus one; e.g. width 320
    * with shift 1 gives velocity 161.
    */
   private void setZoom(int level) {
      this.pendingOffset = level;
      this.shift = Scaler.shiftFor(level);
      this.velocity = (this.scaler.width >> this.shift) + 1;
      this.angle = (this.scaler.height >> this.shift) + 1;
   }

   /**
    * Builds the worker-owning instance together with a child that holds the scaler and the output
    * buffers.
    */
   public TileRenderer(GameScreen listener, int size) {
      this.lock = new Object();
      this.offsetLock = new Object();
      this.pending = new Vector();
      this.listener = listener;
      this.cacheManager = NetState.getInstance();
      this.child = new TileRenderer(this, size);
      this.ready = false;
      this.angle = 0;
      this.viewW = 0;
      this.bufferHeight = 0;
      this.viewH = 0;
      this.shift = 0;
   }

   /**
    * Base for child instances; only the child-building constructor below also gives it a scaler.
    */
   public TileRenderer(TileRenderer owner) {
      this.renderer = LocationReporter.getInstance().getSettings();
      this.owner = owner;
      this.cacheManager = NetState.getInstance();
   }

   private void setPrimaryVisible(boolean visible) {
      this.xAnim.enabled = visible;
   }

   private void setSecondaryVisible(boolean visible) {
      this.yAnim.enabled = visible;
   }

   private void notifyError() {
      this.listener.onWarning(LocationReporter.getLocalizedString(322));
   }

   private void notifyFailure() {
      this.listener.onError(LocationReporter.getLocalizedString(323));
   }

   /**
    * Applies currentLevel to config and clears ready, leaving the rest of the session state in
    * place.
    */
   private void unloadTile() {
      this.ready = false;
      this.config.setZoomLevel(this.currentLevel);
   }

   /**
    * Clears the pause and wakes the worker, which otherwise waits forever.
    */
   public final void resume() {
      this.paused = false;
      this.wakeThread();
   }

   /**
    * Takes effect at the worker's next loop check; a render already under way finishes.
    */
   public final void pause() {
      this.paused = true;
   }

   /**
    * Dropped buffers are reallocated on demand, by resizeBuffer or the next zoom-out preview.
    */
   public void onUpdate() {
      this.tileBuffer = null;
      this.overlayBitmap = null;
   }

   /**
    * Clears session data; zooming and ready are left to the callers.
    */
   private void resetState() {
      this.overlayBitmap = null;
      this.currentLevel = null;
      this.anchor = null;
      this.baseLevel = null;
      this.tileBuffer = null;
   }

   /**
    * Removes this instance from RecordRegistry, undoing the constructor's register call.
    */
   public void register() {
      RecordRegistry.remove(this);
   }

   public String getLabel() {
      return this.currentLabel;
   }

   public String getAltLabel() {
      return null;
   }

   public boolean isReady() {
      return false;
   }

   private static int getDefaultFlags() {
      return 0;
   }

   /**
    * True when baseLevel is finer than currentLevel; both must be set, so it is only called during
    * a session.
    */
   private boolean isZoomedOut() {
      return this.baseLevel.isFinerThan(this.currentLevel);
   }

   /**
    * Waits up to 100 ms while releasing lock, so an idle worker polls and still reacts at once to
    * notify.
    */
   private void pauseBriefly() {
      try {
         this.lock.wait(100L);
      } catch (InterruptedException e) {
      }
   }

   public TileRenderer(TileRenderer owner, int size) {
      this(owner);
      this.scaler = new Scaler(size);
   }

   /**
    * Jumps straight to the level given by ZoomLevel.forLevel, with the same checks and preview
    * handling as navigate.
    */
   public boolean zoomTo(int level, LocationReporter reporter) {
      this.activate();
      return this.applyZoomLevel(ZoomLevel.forLevel(level), reporter);
   }

}
