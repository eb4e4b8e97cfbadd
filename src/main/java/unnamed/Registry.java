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
   /**
    * Stores value under key; a null value removes the key.
    */
   public static void register(String key, Object value) {
      if (value == null) {
         registry.remove(key);
      } else {
         registry.put(key, value);
      }
   }

   public static Registry lookup(String key) {
      return (Registry)registry.get(key);
   }
}
