/*
 * Opens bundled resources through LimitedInputStream2 against this class, adding a leading slash
 * when the path lacks one.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceLoader {
   private static final Class loaderClass = (new ResourceLoader()).getClass();

   public static InputStream getResourceStream(String path) {
      // For example, "img/a.png" becomes "/img/a.png".
      if (!path.startsWith("/")) {
         path = (new StringBuffer()).append("/").append(path).toString();
      }

      return LimitedInputStream2.openResource(loaderClass, path);
   }

   private ResourceLoader() {
   }
}
