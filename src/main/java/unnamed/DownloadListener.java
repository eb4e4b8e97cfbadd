package unnamed;

/**
 * Receives a downloaded resource under the name it was asked for: its body, or null when the
 * download failed.
 */
public interface DownloadListener {

    void onDownloaded(String name, byte[] data);
}
