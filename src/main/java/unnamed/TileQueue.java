/*
 * Holds a persistent tile request whose TileEntry objects stay sorted by ascending priority, with
 * a parallel priorities vector, and skips entries already present. writeTo closes the request: it
 * sets finished under the object's lock, drops priorities and writes the entries' keys in order,
 * after which addTile throws. updateTile fills an entry's data by index and notifies the owner's
 * listener, and removeFrom drops leading entries and clears the owner's cache. The static helpers
 * are plain array routines.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class TileQueue extends ImageLoader
{
	private final Renderer owner;
	/** Tiles added to queue so far - java.util.Vector<TileEntry> */
	private Vector entries;
	/** Integer priorities, parallel to entries */
	private Vector priorities; // cleared once the request is written
	/** Request is finished and no new tiles will be added */
	private boolean finished;
	/**
	 * Starts true and is what isActive reports.
	 */
	public boolean fetchCompleted;
	
	public final boolean isPersistent() {
		return true;
	}
	
	public final boolean isActive() {
		return fetchCompleted;
	}

	public TileQueue(Renderer source) {
		super(Renderer.loaderOf(source));
		owner = source;
		entries = new Vector();
		priorities = new Vector();
		fetchCompleted = true;
		finished = false;
	}
	
	public final void setLimit(int limit) {
		owner.setLimit(limit);
	}

	/**
	 * Returns true when the entry at this index holds a different key, false otherwise; an index
	 * past the end makes elementAt throw. The index is also subtracted from the entry's stamp.
	 */
	public final boolean updateTile(int index, TileKey key, byte[] data) {
		TileEntry entry = (TileEntry) entries.elementAt(index);
		if (entry != null) {
			if (!entry.key.equals(key))
				return true;
			entry.setData(data);
			entry.stamp -= index;
			if (Renderer.getListener(owner) != null) {
				Renderer.getListener(owner).notifyChanged();
			}
		}
		return false;
	}

	
	/**
	 * True when no entries remain after the superclass has read the stream.
	 */
	public final boolean readFrom(DataInput stream) throws IOException {
		super.readFrom(stream);
		if (entries.size() == 0) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Sums length items from offset: array {1,2,3,4} with offset 1 and length 2 gives 5.
	 */
	public static int sumRange(int[] array, int offset, int length) {
		int sum = 0;
		int end = offset + length;
		for (int itr = offset; itr < end; itr++) {
			sum += array[itr];
		}
		return sum;
	}

	public static void fillRange(int[] array, int value, int offset, int length) {
		int end = offset + length;
		for (int itr = offset; itr < end; itr++) {
			array[itr] = value;
		}
	}

	/**
	 * A null value matches the first null slot; other values are matched with equals. -1 when
	 * absent.
	 */
	public static int indexOfItem(Object[] array, Object value) {
		for (int itr = 0; itr < array.length; itr++) {
			if (value == null) {
				if (array[itr] == null) {
					return itr;
				}
			} else if (value.equals(array[itr])) {
				return itr;
			}
		}
		return -1;
	}

	/** Add tile to a request, ordered by priority */
	public final synchronized void addTile(TileEntry entry, int priority) {
		// Once writeTo has run, any further add throws.
		if (!finished) {
			// A duplicate, found with equals, is ignored and keeps its first priority.
			if (entries.indexOf(entry) != -1) {
				return;
			}
			int position;
			// Scans back while the new priority is lower than the one before, so equal priorities
			// go after existing ones: adding 3 to [1,3,5] lands at position 2, giving [1,3,3,5].
			for (position = entries.size();
			position > 0
				&& priority < ((Integer) priorities.elementAt(position - 1))
					.intValue();
			position--) {
				// Keep moving until correct position found
			}
			// Inserting at position 0 here gives the same result as the general insert below.
			if (position == 0) {
				entries.insertElementAt(entry, 0);
				priorities.insertElementAt(new Integer(priority), 0);
				return;
			}
			entries.insertElementAt(entry, position);
			priorities.insertElementAt(new Integer(priority), position);
		} else {
			throw new RuntimeException("Adding tiles to closed request!");
		}
	}

	/**
	 * Keeps entries from index bottom onward, so later indexes passed to updateTile count from the
	 * new start.
	 */
	public final void removeFrom(int bottom) {
		Vector createdEntries = new Vector();
		Vector checkEntries = entries;
		synchronized (createdEntries) {
			for (int itr = bottom; itr < checkEntries.size(); itr++) {
				createdEntries.insertElementAt(checkEntries.elementAt(itr), itr - bottom);
			}
		}
		entries = createdEntries;
		// After writeTo priorities is null and only entries are trimmed.
		if (priorities != null) {
			Vector createdPriorities = new Vector();
			for (int itr = bottom; itr < priorities.size(); itr++) {
				createdPriorities.addElement(priorities.elementAt(itr));
			}
			priorities = createdPriorities;
		}
		Renderer.cacheOf(owner).clear();
	}	

	public final void writeTo(DataOutput stream) throws IOException {
		// Setting finished under the same lock as addTile means no add can slip in while the keys
		// are gathered.
		synchronized (this) {
			finished = true;
		}
		priorities = null;
		TileKey[] keys = new TileKey[entries.size()];
		for (int idx = 0; idx < entries.size(); idx++) {
			keys[idx] = ((TileEntry) entries.elementAt(idx)).key;
		}
		writeKeys(keys, stream);
	}	
}
