/*
 * Keeps one platform key string in a static cache, backed by the application Store under the
 * record name GlsPlatformKey.
 */
package unnamed;

 public final class PlatformKeyStore{
    private static String platformKey;

    public static synchronized void setPlatformKey(String s){
                 // Empty or unchanged keys are ignored; a new value is saved and flushed before
                 // the cache is updated.
                 if(!StringUtil.isEmpty(s) && !s.equals(platformKey)){
                          prefs.save("GlsPlatformKey", s.getBytes());
                          prefs.flush();
                          platformKey = s;
                 }
    }

    public static synchronized String getPlatformKey(){
                 if(platformKey == null){
                          byte bytes[] = prefs.read("GlsPlatformKey");
                          // An absent record is cached as the empty string, so the store is read
                          // at most once per class load.
                          if(bytes != null)
                                   platformKey = new String(bytes);
                          else
                                   platformKey = "";
                 }
                 return platformKey;
    }

    private static Store prefs;

    static{
                 // Runs when the class loads, so LocationReporter.getInstance() is called the
                 // first time either method is used.
                 prefs = LocationReporter.getInstance(). getStore();
    }
}
