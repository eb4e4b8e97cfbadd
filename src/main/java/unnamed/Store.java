package unnamed;

/**
 * Entry storage. Shutdown selects a name before deleteAll, and closes it afterwards.
 */
public interface Store {

  String[] list(String name);

  byte[] load(String name);

  boolean save(String name, byte[] b);

  void deleteEntry(String name) throws ErrorCodeException;

  void deleteAll();

  void close();

  int writeRecord(byte[] b, String name) throws ErrorCodeException;

  int appendRecord(byte[] b, String name);

  int getRecordSize(String s);

  void select(String name);

  byte[] read(String s);

  boolean exists(String name);

  void flush();

  void commit();

}
