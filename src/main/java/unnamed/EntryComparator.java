package unnamed;

/**
 * Sorts the friends' list by the age of the locations, the freshest first; people whose location
 * age is unknown come last, and equal ages go by name.
 */
public final class EntryComparator extends RecordSync {
    public EntryComparator(String kind, LocationHistoryView view) {
        super(kind, view);
    }

    public final int compareEntries(Callback first, Callback second) {
        long a = first.getAge();
        long b = second.getAge();
        if (a != b) {
            if (a < 0) {
                return 1;
            }
            if (b < 0) {
                return -1;
            }
            return a < b ? -1 : 1;
        }
        return first.getKey().compareTo(second.getKey());
    }
}
