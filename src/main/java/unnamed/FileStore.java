/*
 * Stores byte records as separate files under the directory URL rootUrl through the FileConnection
 * API, while read, save, flush, commit, deleteAll and close pass straight to the wrapped Store.
 * writeRecord, load, deleteEntry and getRecordSize map a record id through recordFileName to a
 * name starting with "ds" and open rootUrl plus that name, so rootUrl has to end with '/'. list
 * and deleteEntriesStartingWith filter the directory with a "ds" + prefix wildcard. The static
 * helpers check file permissions, and findWritableDirectory searches the file system roots for a
 * directory URL that can serve as rootUrl.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.midlet.MIDlet;

// Keeps records as files named "ds" + id below rootUrl; the plain key/value calls go to the wrapped store.
public final class FileStore implements Store {

    private final String rootUrl;
    private final Store store;

    public final void commit() {
        this.store.commit();
    }

    public final void flush() {
        this.store.flush();
    }

    public final void deleteAll() {
        this.store.deleteAll();
    }

    public final void close() {
        this.store.close();
    }

    /**
     * MIDlet.checkPermission gives 1 for allowed, 0 for denied and -1 for not yet known. The
     * result is 1 only when both read and write are allowed, 0 when either one is denied, and -1
     * otherwise, so read allowed with write unknown gives -1.
     */
    public static int checkFilePermissions(MIDlet midlet) {
        final int cr = midlet.checkPermission("javax.microedition.io.Connector.file.read");
        final int cw = midlet.checkPermission("javax.microedition.io.Connector.file.write");
        if (cr == 1 && cw == 1) {
            return 1;
        }
        if (cr == 0 || cw == 0) {
            return 0;
        }
        return -1;
    }

    public final byte[] read(String key) {
        return this.store.read(key);
    }

    public final boolean save(String key, byte[] blob) {
        return this.store.save(key, blob);
    }

    public FileStore(String root, Store delegate) {
        this.store = delegate;
        this.rootUrl = root;
    }

    public static boolean isFileConnectionSupported(MIDlet midlet) {
        // The property is null when the platform has no FileConnection API. An unknown (-1)
        // permission still counts as supported, because only an outright denial (0) returns false.
        return (System.getProperty("microedition.io.file.FileConnection.version") != null) && (checkFilePermissions(midlet) != 0);
    }

    // flattens ids that contain '/' into a single file name
    private static String recordFileName(final String recordName) {
        String name = recordName;
        // 47 is the character '/', so the split and join run only for ids that contain one.
        if (name.indexOf(47) != -1) {
            name = TextUtils.join(StringUtil.split(name, '/'), '_');
        }
        return new StringBuffer().append("ds").append(name).toString();
    }

    /**
     * Returns the byte count written, or the negative code from the ErrorCodeException (-1, or -2
     * when space ran out); the file is replaced, not extended.
     */
    public final int writeRecordQuietly(byte[] dat, String recordId) {
        // Lets callers avoid the checked exception. A successful write returns data.length, which
        // is 0 for null data.
        try {
            return writeRecord(dat, recordId);
        } catch (ErrorCodeException e) {
            return e.code;
        }
    }

    /**
     * A record that does not exist counts as deleted, because deleteEntry skips the delete in that
     * case. Only an IOException gives false.
     */
    public final boolean deleteEntryQuietly(String id) {
        try {
            deleteEntry(id);
            return true;
        } catch (ErrorCodeException e) {
            return false;
        }
    }

    /**
     * Any IOException silently ends the loop, so files listed after a failing delete are left in
     * place.
     */
    public final void deleteEntriesStartingWith(String prefix) {
        try {
            FileConnection root = (FileConnection) Connector.open(rootUrl, Connector.READ_WRITE);
            // READ_WRITE, needed to delete the listed files.
            Enumeration files = root.list(new StringBuffer().append("ds").append(prefix).append("*").toString(), false);
            while (files.hasMoreElements()) {
                // Names from list() are relative to the directory, so each one is appended to
                // rootUrl to form a full URL.
                FileConnection fc = (FileConnection) Connector.open(new StringBuffer().append(rootUrl).append(files.nextElement()).toString(), Connector.READ_WRITE);
                fc.delete();
                fc.close();
            }
            root.close();
        } catch (IOException e2) {
        }
    }

    /**
     * Returns the file length, or -1 when opening the file or reading its size throws an
     * IOException.
     */
    public final int getRecordSize(String id) {
        String name = recordFileName(id);
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(new StringBuffer().append(rootUrl).append(name).toString(), Connector.READ);
            long size = file.fileSize();
            // The cast keeps the low 32 bits: a size of 2147483648 becomes -2147483648, which is
            // less than size, so the check below turns it into Integer.MAX_VALUE.
            int i = (int) size;
            // sizes that do not fit into an int are clamped
            if (size > ((long) i)) {
                i = Integer.MAX_VALUE;
            }
            IoUtils.close(file);
            return i;
        } catch (IOException e) {
            IoUtils.close(file);
            return -1;
        } catch (Throwable th) {
            IoUtils.close(file);
            throw th;
        }
    }

    /**
     * Any existing file is deleted and a fresh one created, so a shorter record never keeps
     * trailing bytes from an older one. Null data writes an empty file and returns 0.
     */
    public final int writeRecord(byte[] data, String id) throws ErrorCodeException {
        String name = recordFileName(id);
        if (data == null) {
            data = new byte[0];
        }
        FileConnection file = null;
        int reason = -1;
        try {
            file = (FileConnection) Connector.open(new StringBuffer().append(rootUrl).append(name).toString(), Connector.READ_WRITE);
            if (file.exists()) {
                file.delete();
            }
            file.create();
            OutputStream to = file.openOutputStream();
            to.write(data);
            to.close();
            IoUtils.close(file);
            return data.length;
        } catch (IOException e) {
            // -2 tells that the file system ran out of space; a failed open is a plain -1
            if (file != null && file.availableSize() < ((long) data.length)) {
                reason = -2;
            }
            IoUtils.close(file);
            throw new ErrorCodeException(e.getMessage(), reason);
        } catch (IllegalArgumentException e2) {
            IoUtils.close(file);
            throw new ErrorCodeException(e2.getMessage(), -1);
        } catch (Throwable th) {
            IoUtils.close(file);
            throw th;
        }
    }

    /**
     * Deleting a record that does not exist is not an error. Only an IOException, for example when
     * the connection cannot be opened, raises ErrorCodeException with -1.
     */
    public final void deleteEntry(String name) throws ErrorCodeException {
        FileConnection file = null;
        String fileName = recordFileName(name);
        try {
            file = (FileConnection) Connector.open(new StringBuffer().append(rootUrl).append(fileName).toString(), Connector.READ_WRITE);
            if (file.exists()) {
                file.delete();
            }
            IoUtils.close(file);
        } catch (IOException e) {
            IoUtils.close(file);
            throw new ErrorCodeException(e.getMessage(), -1);
        } catch (Throwable th) {
            IoUtils.close(file);
            throw th;
        }
    }

    /**
     * Returns the whole file, or null when the file does not exist or an IOException or
     * IllegalArgumentException occurs. Callers therefore cannot tell a missing record from a
     * failed read.
     */
    public final byte[] load(String recordId) {
        FileConnection file = null;
        byte[] data = null;
        String fileName = recordFileName(recordId);
        try {
            file = (FileConnection) Connector.open(new StringBuffer().append(rootUrl).append(fileName).toString(), Connector.READ);
            if (file.exists()) {
                DataInputStream in = file.openDataInputStream();
                // The buffer is sized from fileSize and readFully must fill it. A shorter file
                // throws EOFException, which is an IOException, so data stays null because it is
                // assigned only after the read.
                byte[] buf = new byte[((int) file.fileSize())];
                in.readFully(buf);
                data = buf;
                in.close();
            }
            IoUtils.close(file);
        } catch (IOException e1) {
            IoUtils.close(file);
        } catch (IllegalArgumentException e) {
            IoUtils.close(file);
        } catch (Throwable th) {
            IoUtils.close(file);
            throw th;
        }
        return data;
    }

    /**
     * Returns the names that match prefix with the "ds" stripped, so the file "dsabc" gives "abc".
     * A failed listing gives an empty array rather than null.
     */
    public final String[] list(String prefix) {
        FileConnection root = null;
        String[] out = null;
        try {
            root = (FileConnection) Connector.open(rootUrl, Connector.READ);
            Enumeration files = root.list(new StringBuffer().append("ds").append(prefix).append("*").toString(), false);
            Vector vec = new Vector();
            while (files != null && files.hasMoreElements()) {
                vec.addElement(((String) files.nextElement()).substring("ds".length()));
            }
            out = new String[vec.size()];
            vec.copyInto(out);
            IoUtils.close(root);
        } catch (IOException e) {
            out = new String[0];
            IoUtils.close(root);
        } catch (Throwable th) {
            IoUtils.close(root);
            throw th;
        }
        return out;
    }

    /**
     * Returns a directory URL ending in '/', creating the appGUID directory if it is missing.
     * Returns null when file read permission is not granted, no root qualifies, nothing writable
     * is found, or an exception occurs.
     */
    public static String findWritableDirectory(MIDlet midlet, String appGUID) {
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            if (midlet.checkPermission("javax.microedition.io.Connector.file.read") != 1) {
                return null;
            }
            Vector vector = new Vector();
            // only roots with more than 1 MB of free space are searched
            while (roots.hasMoreElements()) {
                String url = (String) roots.nextElement();
                FileConnection conn = null;
                try {
                    conn = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(url).toString(), Connector.READ);
                    if (conn.availableSize() > 1048576L) {
                        vector.addElement(url);
                    }
                } finally {
                    // The connection is closed even when availableSize throws, but that exception
                    // still ends the whole search through the outer catch.
                    IoUtils.close(conn);
                }
            }
            // breadth-first search for the first writable directory
            while (vector.size() > 0) {
                // Taking from index 0 and appending at the end makes the vector a FIFO queue, so
                // shallower directories are tried before deeper ones.
                String url2 = (String) vector.elementAt(0);
                vector.removeElementAt(0);
                String rootUrl = new StringBuffer().append("file:///").append(url2).toString();
                FileConnection root = null;
                try {
                    root = (FileConnection) Connector.open(rootUrl, Connector.READ_WRITE);
                    if (root.isDirectory() && root.canWrite()) {
                        int index = 0;
                        // The first candidate is the directory URL plus appGUID and '/', with no
                        // number.
                        FileConnection conn3 = (FileConnection) Connector.open(new StringBuffer().append(root.getURL()).append(appGUID).append("/").toString(), Connector.READ_WRITE);
                        // numbered names are tried while the name is taken by a file or a read-only entry
                        while (conn3.exists() && (!conn3.canWrite() || !conn3.isDirectory())) {
                            conn3.close();
                            index++;
                            // The candidates after the first are appGUID1, appGUID2 and so on.
                            // This open uses the default mode, which is READ_WRITE.
                            conn3 = (FileConnection) Connector.open(new StringBuffer().append(root.getURL()).append(appGUID).append(index).append("/").toString());
                        }
                        if (!conn3.exists()) {
                            // mkdir runs only when the name is free; an existing writable
                            // directory is reused as it is.
                            conn3.mkdir();
                        }
                        rootUrl = conn3.getURL();
                        // the records are named rootUrl + file, so the URL must end with '/'; some
                        // implementations leave it off a directory that was made after the open
                        if (!rootUrl.endsWith("/")) {
                            rootUrl = new StringBuffer().append(rootUrl).append('/').toString();
                        }
                        conn3.close();
                        return rootUrl;
                    }
                    int slashes = 0;
                    for (int idx = url2.indexOf(47, 0); idx != -1; idx = url2.indexOf(47, idx + 1)) {
                        slashes++;
                    }
                    // subdirectories are queued only for paths with fewer than three slashes
                    if (slashes < 3) {
                        Enumeration fileList = root.list();
                        while (fileList != null && fileList.hasMoreElements()) {
                            String fileName = (String) fileList.nextElement();
                            FileConnection conn2 = null;
                            try {
                                conn2 = (FileConnection) Connector.open(new StringBuffer().append(root.getURL()).append(fileName).toString(), Connector.READ);
                                if (conn2.isDirectory()) {
                                    // Directory names from list() end in '/', so the queued path
                                    // stays slash-terminated for the open and the slash count in
                                    // the next round.
                                    vector.addElement(new StringBuffer().append(url2).append(fileName).toString());
                                }
                            } finally {
                                IoUtils.close(conn2);
                            }
                        }
                    }
                } finally {
                    IoUtils.close(root);
                }
            }
            return null;
        } catch (SecurityException e) {
            // A SecurityException is logged under its own tag and any other exception under
            // another; both make the method return null.
            Logger.log("JSR211", e);
            return null;
        } catch (Exception e2) {
            Logger.log("FLASH", e2);
            return null;
        }
    }
}
