// Part of the map server's stand-in (see MapServer): what the stand-in remembers of each phone
// between batches, as the real server keeps it per account: the location-sharing mode the phone
// chose last, the last position it told, the account it signed in with, and the changes it made
// to the friends list.
package mapserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.GeoPoint;

final class State {

    private static final Map<String, State> PHONES = new HashMap<String, State>();

    /** Location-sharing mode: 0 automatic, 1 chosen by hand, 2 hidden. */
    int sharingMode;
    /** The last position the phone sent, or null before any. */
    GeoPoint position;
    /** The e-mail of the last granted sign-in, or null. */
    String account;
    /** The people added or invited, in order, by the text they were added by (e-mail, phone). */
    final List<String> added = new ArrayList<String>();
    /** Ids of the people removed from the list. */
    final Set<Long> removed = new HashSet<Long>();
    /** Ids of the people whose asking to share the user answered. */
    final Set<Long> answered = new HashSet<Long>();
    /** Whether a person is kept in the list, and whether a favourite, by id, as last sent. */
    final Map<Long, Boolean> saved = new HashMap<Long, Boolean>();
    final Map<Long, Boolean> favorite = new HashMap<Long, Boolean>();

    private State() {
    }

    /** The state of the phone with the given platform id, made on first use. */
    static synchronized State of(String platformId) {
        State state = PHONES.get(platformId);
        if (state == null) {
            state = new State();
            PHONES.put(platformId, state);
        }
        return state;
    }

    /** Adds a person by text; one added before, even removed since, is listed again. */
    synchronized void addPerson(String text) {
        if (!added.contains(text)) {
            added.add(text);
        }
        removed.remove(Places.ADDED_IDS + added.indexOf(text));
    }

    synchronized void setPosition(GeoPoint point) {
        if (point != null && (point.x != 0 || point.y != 0)) {
            position = point;
        }
    }

    /** The last position told, or the given fallback. */
    synchronized GeoPoint positionOr(GeoPoint fallback) {
        return position != null ? position : fallback;
    }
}
