package unnamed;

import java.util.Hashtable;

/**
 * Process-wide shared table of entries.
 */
public final class Registry {

   public static Hashtable registry = new Hashtable();


   /**
    * Returns null for an unknown key. A stored value that is not a Registry throws
    * ClassCastException.
    */
   public static Registry lookup(String key) {
      return (Registry)registry.get(key);
   }
}
