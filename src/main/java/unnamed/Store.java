package unnamed;

/**
 * Entry storage. Shutdown deletes the entries by prefix before deleteAll, and closes it afterwards.
 */
public interface Store {

  String[] list(String name);

  byte[] load(String name);

  boolean save(String name, byte[] b);

  void deleteEntry(String name) throws ErrorCodeException;

  void deleteAll();

  void close();

  int writeRecord(byte[] b, String name) throws ErrorCodeException;

  int writeRecordQuietly(byte[] b, String name);

  int getRecordSize(String s);

  void deleteEntriesStartingWith(String prefix);

  byte[] read(String s);

  boolean deleteEntryQuietly(String name);

  void flush();

  void commit();

}
