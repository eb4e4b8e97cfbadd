/*
 * A RecordSync for the given kind and view, created with "ts" and ordering entries by their string
 * keys.
 */
package unnamed;

public final class NameComparator extends RecordSync {
    public NameComparator(String kind, LocationHistoryView view) {
        super(kind, view, "ts");
    }

    public final int compareEntries(Callback first, Callback second) {
        String key = first.getKey();
        String other = second.getKey();
        // Entries are ordered by their keys.
        return key.compareTo(other);
    }
}
