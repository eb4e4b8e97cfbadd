/*
 * Lists picture folders and files for display, filling the list on a background thread. The
 * constructor calls loadRoots, which sets state from the photos directory system property and the
 * file system roots, then either opens a folder or lists the photo roots as rows. open replaces
 * entries with header rows and starts run, which appends the sorted children and then asks each
 * child to load its own children. entries and currentFolder are shared between the caller and that
 * worker thread, and run compares currentFolder by reference to notice a newer open.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

public final class FileBrowser implements Runnable, PairComparator {
    private final int style;
    /**
     * Dotted suffixes that isImage looks up after lowercasing the name's suffix.
     */
    private static Vector IMAGE_EXTENSIONS;
    /**
     * 0 means one photos folder is open, 1 means the photo roots are listed, and 2 means a file
     * system root is used. Only loadRoots sets it.
     */
    private int state;
    /**
     * Looked up lazily by getListField.
     */
    private ImageBuffer listField;
    
    private Renderer2 photoIcon = StyleFactory.getPlainStyle(false);
    private Renderer2 folderIcon = StyleFactory.getLightStyle(false);
    /**
     * The folder whose listing entries shows. loadRoots sets it to null while photo roots are
     * listed, which also makes a running worker stop.
     */
    public ConnectionUtil currentFolder;
    /**
     * Replaced with a new Vector by open, clearEntries and loadRoots.
     */
    public Vector entries;
    public boolean loaded;
    
    static {
        IMAGE_EXTENSIONS = new Vector();
        FileBrowser.IMAGE_EXTENSIONS.addElement(".jpg");
        FileBrowser.IMAGE_EXTENSIONS.addElement(".jpeg");
        FileBrowser.IMAGE_EXTENSIONS.addElement(".JPG");
        FileBrowser.IMAGE_EXTENSIONS.addElement(".JPEG");
    }
    
    /**
     * entries and loaded must be set before loadRoots, which may append to entries or call open.
     */
    public FileBrowser(final int style) {
        this.entries = new Vector();
        this.loaded = false;
        this.style = style;
        this.loadRoots();
    }
    
    /**
     * For a non-empty path, states 0 and 1 add a display-name row with the photo icon before the
     * path row with the folder icon, and state 2 adds only the path row. Each call starts a new
     * worker.
     */
    public final void open(final ConnectionUtil fileConnection) {
        this.currentFolder = fileConnection;
        this.entries = new Vector();
        this.loaded = true;
        if (!StringUtil.isEmpty(this.currentFolder.getPath())) {
            if (this.isRootLevel() || this.isSingleFolder()) {
                this.entries.addElement(SelectionPage.createTextBlockAt(this.style, this.currentFolder.getDisplayName(), this.photoIcon, 8));
            }
            this.entries.addElement(SelectionPage.createTextBlockAt(this.style, this.currentFolder.getPath(), this.folderIcon, 8));
        }
        new Thread(this).start();
    }

    public final void run() {
        // Captured once so the later checks can tell whether open was called again meanwhile.
        final ConnectionUtil currentFolder = this.currentFolder;
        Vector listChildren;
        try {
            // A null listing, or one for a folder no longer open, leaves entries unchanged. An empty
            // one adds a single placeholder row.
            if ((listChildren = currentFolder.listChildren()) == null || this.currentFolder != currentFolder) {
                return;
            }
            if (!listChildren.isEmpty()) {
                // Uses compare: folders first by lowercased name, then files newest first.
                Sorter.sort(listChildren, this);
                for (int i = 0; i < listChildren.size(); ++i) {
                    this.entries.addElement(listChildren.elementAt(i));
                }
            }
            else {
                this.entries.addElement(SelectionPage.createCaption(this.style, LocationReporter.getLocalizedString(235)));
            }
        }
        catch (IOException ex) {
            // On failure only the header rows stay in entries.
            Logger.error("FileBrowser", ex);
            return;
        }
        // Second pass loads each child's own children. It stops as soon as another folder is
        // opened, or at the first SecurityException, leaving the rest unloaded.
        for (int j = 0; j < listChildren.size() && this.currentFolder == currentFolder; ++j) {
        	try {
        		((ConnectionUtil) listChildren.elementAt(j)).loadChildren();
            } 
        	catch (SecurityException ex2) {
        		break;
        	}
        }
    }
    
    public final void clearEntries() {
        this.entries = new Vector();
    }
    
    public final int getEntryCount() {
        return this.getListField().getHeight();
    }
    
    /**
     * Matches the whole path exactly, trailing slash included. Any other path gets the generic
     * label.
     */
    private static String labelFor(final String s) {
        if (s.equals("store/home/user/pictures/")) {
            return LocationReporter.getLocalizedString(246);
        }
        if (s.equals("SDCard/BlackBerry/pictures/")) {
            return LocationReporter.getLocalizedString(245);
        }
        return LocationReporter.getLocalizedString(244);
    }
    
    /**
     * First entry of FileSystemRegistry.listRoots, or null when there are no roots.
     */
    private static String firstRoot() {
        final Enumeration roots = FileSystemRegistry.listRoots();
        if (roots.hasMoreElements()) {
            return (String)roots.nextElement();
        }
        return null;
    }

    /**
     * True when the photos property gives a path or any file system root exists.
     */
    public static boolean hasRoots() {
        return !getPhotoRoots().isEmpty() || firstRoot() != null;
    }
    
    public final boolean isRootLevel() {
        return this.state == 0;
    }
    
    public final boolean isSingleFolder() {
        return this.state == 1;
    }
    
    public final boolean isRootList() {
        return this.state == 2;
    }

    /**
     * Example: a folder against a file returns -1, so the folder sorts first. Two files modified
     * at 5 and 9 return 1 for the one at 5, so the one at 9 comes first.
     */
    public final int compare(final Object o, final Object o2) {
        final ConnectionUtil fileConnection = (ConnectionUtil)o;
        final ConnectionUtil fileConnection2 = (ConnectionUtil)o2;
        if (fileConnection.isDirectory() == fileConnection2.isDirectory()) {
            if (fileConnection.isDirectory() && fileConnection2.isDirectory()) {
                return fileConnection.getName().toLowerCase().compareTo(fileConnection2.getName().toLowerCase());
            }
            if (fileConnection.modified <= fileConnection2.modified) {
                return 1;
            }
        }
        else if (!fileConnection.isDirectory()) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns null while the renderer is not a VectorPath, so getEntryCount relies on that lookup
     * having succeeded.
     */
    public final ImageBuffer getListField() {
        if (this.listField == null) {
            final GlyphRenderer renderer = CharStrings.getInstance().renderer();
            if (renderer instanceof VectorPath) {
                // Cached after the first lookup. It stays null while the renderer is another kind,
                // so later calls retry the lookup.
                this.listField = ((VectorPath)renderer).findImage('\ued49');
            }
        }
        return this.listField;
    }
    
    /**
     * Names starting with '.' are rejected, and names ending in '/' count only in state 2.
     * Otherwise the suffix from the last '.' is lowercased and looked up, so "IMG_1.JPG" gives
     * ".jpg" and true, while "notes" has no dot and gives false.
     */
    public final boolean isImage(final String s) {
        if (!s.startsWith(".")) {
            if (s.endsWith("/")) {
                return this.isRootList();
            }
            if (FileBrowser.IMAGE_EXTENSIONS == null) {
                return true;
            }
            final int lastIndex = s.lastIndexOf(46);
            if (lastIndex != -1) {
                return FileBrowser.IMAGE_EXTENSIONS.contains(s.substring(lastIndex).toLowerCase());
            }
        }
        return false;
    }
    
    private static Vector getPhotoRoots() {
        final Vector vector = new Vector();
        final String property = System.getProperty("fileconn.dir.photos");
        if (!StringUtil.isEmpty(property)) {
            final String substring = property.startsWith("file:///") ? property.substring("file:///".length()) : property;
            vector.addElement(substring);
        }
        return vector;
    }
    
    /**
     * A single photos path is opened as state 0. Any other non-empty result becomes state 1, with
     * one row per root and no folder open. With no photos path, state 2 opens the first file
     * system root.
     */
    public final void loadRoots() {
        final Vector photoRoots = getPhotoRoots();
        if (!photoRoots.isEmpty()) {
            if (photoRoots.size() == 1) {
                final String s = (String)photoRoots.elementAt(0);
                this.state = 0;
                this.open(new ConnectionUtil(this.style, this, null, s, labelFor(s), this.photoIcon));
                return;
            }
            this.state = 1;
            final ConnectionUtil[] array = new ConnectionUtil[photoRoots.size()];
            for (int i = 0; i < photoRoots.size(); ++i) {
                final String s2 = (String)photoRoots.elementAt(i);
                array[i] = new ConnectionUtil(this.style, this, null, s2, labelFor(s2), this.photoIcon);
            }
            this.currentFolder = null;
            this.entries = new Vector();
            this.loaded = true;
            for (int j = 0; j < array.length; ++j) {
                this.entries.addElement(array[j]);
            }
            return;
        }
        else {
            this.state = 2;
            final String firstRoot = firstRoot();
            if (firstRoot != null) {
                this.open(new ConnectionUtil(this.style, this, null, firstRoot, labelFor(firstRoot), this.photoIcon));
                return;
            }
            // With no root at all, only a placeholder caption is added to the existing entries.
            this.entries.addElement(SelectionPage.createCaption(this.style, LocationReporter.getLocalizedString(235)));
        }
    }
}
