/*
 * In-app page viewer that keeps a back stack of parsed HtmlPage objects in history, with
 * historyIndex pointing at the shown page, or -1 when there is none. openUrl rewrites the http:
 * prefix to gmm: and enters onMessage. Pages also call onMessage for link navigation (mode 1) and
 * for embedded resources (other modes). Navigation reuses a page already in history when its URL
 * matches. Otherwise it builds a new page from cached bytes or from a placeholder, and submits a
 * LocationReporter request to fetch the real content. loadContent answers resource lookups from
 * pages in history first, then draws client icons locally from glyphs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class PageBrowserScreen extends Screen implements DataCallback, UpdateListener {
   private final MainController gmmDevice;
   private ScrollPane pageCache;
   private Vector history;
   private int historyIndex;
   private Hashtable iconCache;

   private HtmlPage currentPage() {
      // Returns null when no page is shown (-1) or the index is past the end.
      return this.historyIndex >= 0 && this.historyIndex < this.history.size()?(HtmlPage)this.history.elementAt(this.historyIndex):null;
   }

   public final void onHide2() {
      // Hiding clears the selection but keeps the first page, so the next navigation overwrites
      // slot 0.
      this.historyIndex = -1;
      if(this.history.size() > 1) {
         this.history.setSize(1);
      }

   }

   private void trimHistory() {
      // Keeps at most one page after the current one as a forward entry; for example, index 1 with
      // size 5 shrinks to size 3.
      if(this.history.size() > this.historyIndex + 2) {
         this.history.setSize(this.historyIndex + 2);
      }

   }

   public final void onUpdate() {
      // Moves the current page into slot 0 and drops everything after it; for example, index 2 of
      // 4 leaves one page at index 0.
      if(this.historyIndex > 0) {
         this.history.setElementAt(this.history.elementAt(this.historyIndex), 0);
         this.historyIndex = 0;
      }

      if(this.history.size() > this.historyIndex + 1) {
         this.history.setSize(this.historyIndex + 1);
      }

   }

   public final void reloadContent() {
      // Resizes the pane to the screen, then lays the shown page out again at the pane's inner
      // width.
      this.pageCache.setBounds(this.pageCache.x, this.pageCache.y, this.resources.getScreenWidth(), this.resources.getContentHeight(false));
      HtmlPage page = this.currentPage();
      if(page != null) {
         ScrollStack stack = page.listener;
         stack.setWidth(this.pageCache.getInnerWidth());
         stack.setHeight(this.pageCache.computeHeight());
         page.setLayoutWidth(stack.getViewportWidth(), Integer.MAX_VALUE);
      }

   }

   public final void onShow2() {
   }

   public final Token getMode() {
      return SettingsRegistry.volumeSetting;
   }

   public final boolean handleFocus(boolean focused) {
      return this.tickAnimation(this.pageCache);
   }

   public final int handleAction(RenderInfo info) {
      return this.pageCache.dispatchInput(info);
   }

   public final void paint(PaintContext context) {
      this.pageCache.paintRegion(context, 0, 0);
   }

   public PageBrowserScreen(MapController device, CommandTable commands, MainController gmmDevice) {
      super(device, commands);
      this.history = new Vector();
      this.historyIndex = -1;
      this.gmmDevice = gmmDevice;
      this.pageCache = this.resources.createScrollPane(false, false);
      RecordRegistry.register(this);
   }

   public final void openUrl(String url) {
      String pageUrl = url;
      if(url.startsWith("http:")) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("gmm:");
         buffer.append(url.substring(5));
         pageUrl = buffer.toString();
      }

      // Resetting to -1 makes onMessage place the new page at slot 0.
      this.historyIndex = -1;
      this.onMessage((HtmlPage)null, 1, pageUrl, 1, (byte[])null);
   }

   private Object loadContent(String url, int type) {
      String httpUrl = url;
      if(url.startsWith("gmm:")) {
         StringBuffer buffer = new StringBuffer();
         buffer.append("http");
         // substring(3) keeps the colon, so "gmm:..." turns back into "http:...".
         buffer.append(url.substring(3));
         httpUrl = buffer.toString();
      }

      // Each page in history is asked with the URL as given and then in its http form; the first
      // non-null answer wins.
      for(int i = 0; i < this.history.size(); ++i) {
         HtmlPage page = (HtmlPage)this.history.elementAt(i);
         Object content = page.requestAttribute(url, type, (byte[])null);
         if(content == null) {
            content = page.requestAttribute(httpUrl, type, (byte[])null);
         }

         if(content != null) {
            return content;
         }
      }

      if(type == 2) {
         String serverUrl = ChildList.getConfig().getServerUrl();
         if(httpUrl.startsWith(serverUrl)) {
            String path = httpUrl.substring(serverUrl.length());
            // Only type 2 requests under the configured server's client-icon path are drawn
            // locally.
            if(path.startsWith("/file/clienticons/")) {
               String fileName = path.substring("/file/clienticons/".length());
               int dotIndex = fileName.indexOf('.');
               ImageBuffer icon;
               if(dotIndex == -1) {
                  icon = null;
               } else {
                  try {
                     // The file name before the dot is the glyph's code in hex.
                     Character glyph = new Character((char)Integer.parseInt(fileName.substring(0, dotIndex), 16));
                     if(this.iconCache == null) {
                        this.iconCache = new Hashtable();
                     }

                     icon = (ImageBuffer)this.iconCache.get(glyph);
                     if(icon == null) {
                        GlyphRenderer glyphs = this.resources.glyphs;
                        char glyphChar = glyph.charValue();
                        // Unsupported glyphs are not cached, so they are checked again on every
                        // request.
                        if(glyphs.isSupported(glyphChar)) {
                           icon = LocationReporter.getInstance().getSettings().createEmptyImage(glyphs.getCharWidth(glyphChar), glyphs.getCharHeight(glyphChar));
                           glyphs.drawGlyph(glyphChar, icon.getCanvas(), 0, 0);
                           this.iconCache.put(glyph, icon);
                        }
                     }
                  } catch (NumberFormatException e) {
                     icon = null;
                  }
               }

               if(icon != null) {
                  return icon;
               }
            }
         }
      }

      return null;
   }

   public final void onMessage(HtmlPage source, int type, String url, int mode, byte[] data) {
      if(mode == 1) {
         // URLs outside the gmm: scheme leave the viewer and go to the external launcher.
         if(!url.startsWith("gmm:")) {
            this.gmmDevice.launchUrl(url);
            return;
         }

         int anchorIndex = url.indexOf('#');
         String pageUrl;
         if(anchorIndex == -1) {
            pageUrl = url;
         } else {
            pageUrl = url.substring(0, anchorIndex);
         }

         Object content = null;
         // Type 2 navigations skip history reuse and local content, and always fetch.
         if(type != 2) {
            int i = 0;
            while(i < this.history.size()) {
               HtmlPage cached = (HtmlPage)this.history.elementAt(i);
               if(!cached.pageUrl.equals(pageUrl)) {
                  ++i;
                  continue;
               }

               // A match ahead of the current page is moved to the slot right after it; for
               // example, index 0 with a match at 3 puts it at 1 and trims history to three
               // entries.
               if(i > this.historyIndex) {
                  this.history.setElementAt(cached, this.historyIndex + 1);
                  i = this.historyIndex + 1;
               }

               this.historyIndex = i;
               this.trimHistory();
               this.showPage(cached);
               if(anchorIndex == -1) {
                  // Without a fragment, a reused page that was scrolled is reset to the top.
                  if(cached.getScrollPosition() > 0) {
                     cached.listener.resetLayout(2);
                  }

                  return;
               }

               cached.fireNamedAnchor(url.substring(anchorIndex + 1));
               return;
            }

            content = this.loadContent(pageUrl, 1);
         }

         ScrollStack stack = CharStrings.createScrollStack(this.pageCache);
         stack.pressed = true;
         HtmlPage page = new HtmlPage(stack.getViewportWidth(), this, pageUrl, stack, false);
         page.detached = true;

         try {
            byte[] bytes;
            // Anything other than bytes becomes placeholder HTML with localized string 578, and
            // content is nulled so that a fetch follows.
            if(!(content instanceof byte[])) {
               content = null;
               StringBuffer buffer = new StringBuffer();
               buffer.append("<html><body>");
               buffer.append(LocationReporter.getLocalizedString(578));
               buffer.append("</body></html>");
               bytes = buffer.toString().getBytes("UTF-8");
            } else {
               bytes = (byte[])content;
            }

            page.parseStream(new ByteArrayInputStream(bytes), "UTF-8");
         } catch (IOException e) {
            throw new RuntimeException(e.toString());
         }

         stack.add(page);
         this.showPage(page);
         // The new page goes right after the current one, replacing the old forward entry and
         // trimming anything after it.
         ++this.historyIndex;
         if(this.historyIndex < this.history.size()) {
            this.history.setElementAt(page, this.historyIndex);
            this.trimHistory();
         } else {
            this.history.addElement(page);
         }

         stack.resetLayout(2);
         if(content == null) {
            // The request carries the full URL, including any fragment.
            LocationReporter request = new LocationReporter(page, url, 1);
            Dispatcher.getInstance().submit(request);
            return;
         }

         if(anchorIndex != -1) {
            page.fireNamedAnchor(url.substring(anchorIndex + 1));
            return;
         }
      } else {
         // Resources are served from local content when possible and otherwise fetched for the
         // requesting page.
         Object content = this.loadContent(url, mode);
         if(content != null) {
            source.setAttribute(url, content);
            return;
         }

         LocationReporter request = new LocationReporter(source, url, mode);
         Dispatcher.getInstance().submit(request);
      }
   }

   public final int handleKey(KeyEvent event) {
      switch(event.code) {
      default:
         return this.pageCache.getItemHeight(event);
      case 5:
      case 8:
         // Keys 5 and 8 go back; at the first page, or with none, they close the screen instead.
         if(this.historyIndex <= 0) {
            this.deactivate();
            return -2;
         }

         this.showPage((HtmlPage)this.history.elementAt(--this.historyIndex));
         // The page just left stays as the forward entry.
         this.trimHistory();
         return -2;
      case 6:
         // Key 6 forwards a synthetic key 7 event to the shown page.
         this.currentPage().handleKeyEvent(new KeyEvent(10, 10, 7, false));
         return -2;
      }
   }

   public final Token getCursorHint() {
      Widget focused = this.pageCache.getFocusable();
      // A hint is shown only on non-touch devices, and only when a focusable item other than the
      // scroll stack itself has focus.
      return !LocationReporter.isTouchScreen() && focused != null && !(focused instanceof ScrollStack)?SettingsRegistry.sizeSetting:null;
   }

   private void showPage(HtmlPage page) {
      this.pageCache.setChild(page.listener);
      this.reloadContent();
   }
}
