package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file or folder row of the photo browser. The path has no "file:///" prefix, and a folder's
 * path ends with '/'. Files show the browser's photo icon. Children are listed through JSR-75,
 * keeping only the names the browser accepts; a file child also gets its modification time, by
 * which the browser sorts.
 */
public final class ConnectionUtil extends TextBlock2 {
    private final FileBrowser browser;
    private final String path;
    private final String label;
    private final Renderer2 style;

    /** Folder that lists this entry, or null for a root. */
    public final ConnectionUtil parent;

    /** Modification time of a file, 0 for a folder. */
    public long modified;

    /** Children listed ahead of time by loadChildren, until listChildren hands them out. */
    private Vector preloaded;

    public ConnectionUtil(int width, FileBrowser browser, ConnectionUtil parent, String path, String label,
            Renderer2 style) {
        super(0, 0, width, 4, 0, style, label, false, CharStrings.getInstance().renderer(), 0, null,
                path.endsWith("/") ? null : browser.getListField());
        this.browser = browser;
        this.parent = parent;
        this.path = path;
        this.label = label;
        this.style = style;
    }

    public boolean isDirectory() {
        return path.endsWith("/");
    }

    /** The last path segment, with a folder's '/' kept. */
    public String getName() {
        int end = isDirectory() ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1);
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return label;
    }

    /** The file URL handed to the picker's caller. */
    public String getLink() {
        return "file:///" + path;
    }

    /**
     * The entries of this folder that the browser accepts, or null when this is not a folder.
     * Access may be refused with a SecurityException.
     */
    public Vector listChildren() throws IOException {
        if (!isDirectory()) {
            return null;
        }
        if (preloaded != null) {
            Vector children = preloaded;
            preloaded = null;
            return children;
        }
        Vector children = new Vector();
        FileConnection folder = (FileConnection) Connector.open(getLink(), Connector.READ);
        try {
            for (Enumeration names = folder.list(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                if (!browser.isImage(name)) {
                    continue;
                }
                String shown = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
                ConnectionUtil child = new ConnectionUtil(width, browser, this, path + name, shown, style);
                if (!child.isDirectory()) {
                    FileConnection file = (FileConnection) Connector.open(child.getLink(), Connector.READ);
                    try {
                        child.modified = file.lastModified();
                    } finally {
                        file.close();
                    }
                }
                children.addElement(child);
            }
        } finally {
            folder.close();
        }
        return children;
    }

    /**
     * Lists a folder ahead of time, so opening it shows its entries at once. Does nothing for a
     * file or a folder that cannot be read; a refused access throws SecurityException.
     */
    public void loadChildren() {
        if (isDirectory() && preloaded == null) {
            try {
                preloaded = listChildren();
            } catch (IOException e) {
                preloaded = null;
            }
        }
    }
}
