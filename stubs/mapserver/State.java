// Part of the map server's stand-in (see MapServer): what the stand-in remembers of each phone
// between batches, as the real server keeps it per account: the location-sharing mode the phone
// chose last, the last position it told, and the account it signed in with.
package mapserver;

import java.util.HashMap;
import java.util.Map;

import unnamed.GeoPoint;

final class State {

    private static final Map<String, State> PHONES = new HashMap<String, State>();

    /** Location-sharing mode: 0 automatic, 1 chosen by hand, 2 hidden. */
    int sharingMode;
    /** The last position the phone sent, or null before any. */
    GeoPoint position;
    /** The e-mail of the last granted sign-in, or null. */
    String account;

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
