package unnamed;

/**
 * Entry storage. Shutdown selects a name before deleteAll, and closes it afterwards.
 */
public interface Store {

  String[] list(String name);

  byte[] load(String name);

  boolean save(String name, byte[] b);

  void deleteEntry(String name);

  void deleteAll();

  void close();

  int write(byte[] b, String name);

  int append(byte[] b, String name);

  int length(String s);

  void select(String name);

  byte[] read(String s);

  boolean exists(String name);

}
