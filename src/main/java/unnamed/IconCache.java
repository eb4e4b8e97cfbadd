/*
 * Maps icons, identified by long keys, to characters taken from a pool of free codes, so a text
 * renderer can draw them as glyphs looked up through findByChar. Two hashtables index the same
 * entries by character and by key. The keys array lists which keys are kept, in order, ending at
 * the first 0 and with negative reserved values skipped by readers. The constructor caps the
 * capacity, builds the free pool with reset and reloads a saved block from the store. retainKeys
 * later chooses which keys stay and frees the characters of dropped icons, and save writes the
 * kept icons back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stores the icons received from the server. Each icon is mapped to a
 * private-use character so it can be drawn as a glyph. The set of icons
 * is saved to and recovered from the persistent store.
 */
public final class IconCache implements GlyphRenderer
{

    public static final char MAX_CODE = (char) Math.min(60466, 60671);
    /**
     * Number of characters that can be handed out; set in the constructor and read by reset and
     * retainKeys.
     */
    public int capacity;
    /** The version of the stored icon set. */
    public int version;

    /**
     * Characters not yet given to an icon, stored as Integer objects. putIcon takes from the front
     * and retainKeys returns freed codes to the end.
     */
    private Vector freeCodes;
    /** Object keeping the saved unique keys. */
    private long[] keys;

    private Hashtable entriesByChar;
    private Hashtable entriesByKey;

    private DateEntryScreen findByKey(long value)
    {
	return (DateEntryScreen) entriesByKey.get(new Long(value));
    }

    private DateEntryScreen findByChar(char ch)
    {
	return (DateEntryScreen) entriesByChar.get(new Integer(ch));
    }

    private static boolean isReserved(long k)
    {
	// Negative keys are reserved: getKeys and save skip them, and retainKeys drops their icons.
	return k < 0;
    }

    public final int getCharHeight(char kind)
    {
	DateEntryScreen entry = this.findByChar(kind);
	if (entry != null)
	{
	    return DateEntryScreen.imageOf(entry).getHeight();
	}
	return 0;
    }

    public final int getCharWidth(char kind)
    {
	DateEntryScreen entry = this.findByChar(kind);
	if (entry != null)
	{
	    return DateEntryScreen.imageOf(entry).getWidth();
	}
	return 0;
    }

    public final boolean drawGlyph(char character, PaintContext g, int x, int y)
    {
	DateEntryScreen icon = this.findByChar(character);
	// Unknown characters and icons without an image draw nothing and return false.
	if (icon != null && DateEntryScreen.imageOf(icon) != null)
	{
	    g.drawImage(DateEntryScreen.imageOf(icon), x, y);
	    return true;
	}
	return false;
    }

    /**
     * The image of the icon behind the character, or null.
     */
    public final ImageBuffer findImage(char ch)
    {
	DateEntryScreen icon = this.findByChar(ch);
	return icon != null ? DateEntryScreen.imageOf(icon) : null;
    }

    public final boolean isSupported(char ch)
    {
	return this.findByChar(ch) != null;
    }

    /**
     * Sets the version of the icon set in use. A different version resets
     * the cache.
     *
     * @param version the version number
     */
    public final void setVersion(int version)
    {
	if (this.version != version)
	{
	    // reset also sets version to -1, so the new number is assigned after it.
	    this.reset();
	    this.version = version;
	}
    }

    /**
     * Gets the corresponding character code for the provided key. When an icon
     * is not behind the key, it will be replaced with a missing indicator.
     *
     * @return appropriate character code for display
     */
    public final char getCharFor(long key)
    {
	DateEntryScreen icon = this.findByKey(key);
	if (icon != null)
	{
	    return DateEntryScreen.getKind(icon);
	}
	return '\uec00';
    }

    /**
     * Attempts to retrieve the array if exists; otherwise, it returns null.
     *
     * @param k unique key of the icon
     * @return the icon data, fully loaded
     */
    public final byte[] getIconData(long k)
    {
	DateEntryScreen icon = this.findByKey(k);
	if (icon != null)
	{
	    return icon.payload;
	}
	return null;
    }

    /**
     * Gets a plain structure of saved icons encoded longs.
     *
     * @return current keys available
     */
    public final long[] getKeys()
    {
	// count the icons
	int len = 0;
	// The first pass counts the non-reserved keys before the 0 terminator, so the result array has
	// the exact size.
	for (int i = 0; i < this.keys.length; i++)
	{
	    long k = this.keys[i];
	    if (k == 0)
	    {
		break;
	    }
	    if (isReserved(k))
	    {
		// reserved keys are not listed
	    }
	    else
	    {
		len++;
	    }
	}
	// create the result values
	long[] result = new long[len];
	int aux = 0;
	for (int i = 0; i < result.length; i++)
	{
	    long k = this.keys[aux++];
	    if (isReserved(k))
	    {
		// A reserved key repeats this slot while aux moves on. Example: keys [5, -1, 7, 0] give a
		// count of 2 and the result [5, 7].
		i--;
	    }
	    else
	    {
		result[i] = k;
	    }
	}
	return result;
    }

    /**
     * Fully resets the icon container. Note this will not remove the save that
     * is kept in the persistence storage, but will basically clear the images
     * in memory.
     */
    private void reset()
    {
	this.version = -1;
	this.entriesByChar = new Hashtable();
	this.entriesByKey = new Hashtable();
	this.keys = new long[0];
	this.freeCodes = new Vector(capacity);
	for (char i = '\uec01'; i <= 60416 + capacity; i++)
	{
	    freeCodes.addElement(new Integer(i));
	}
    }

    public final String getFontName()
    {
	StringBuffer names = new StringBuffer();
	// Lists every assigned character in Hashtable enumeration order, which is unspecified.
	for (Enumeration chars = this.entriesByChar.keys(); chars
		.hasMoreElements();)
	{
	    Integer ch = (Integer) chars.nextElement();
	    names.append((char) ch.intValue());
	}
	return names.toString();
    }

    /**
     * Stores an icon. An existing icon with the same key gets the new data;
     * otherwise a free character is assigned, if any is left.
     *
     * @param data      the bytes for the icon
     * @param timestamp unique key of the icon
     * @return object containing the passed data, or null if not stored
     */
    public final DateEntryScreen putIcon(byte[] data, long timestamp)
    {
	// Key 0 is refused, since 0 ends the keys array.
	if (timestamp == 0 || data == null)
	{
	    return null;
	}
	DateEntryScreen icon = findByKey(timestamp);
	if (icon != null)
	{
	    // Replacing the data keeps the icon's character, so text that already holds it shows the
	    // new icon.
	    icon.payload = data;
	}
	else
	{
	    // With the pool empty, nothing is stored and null is returned. putIcon never adds to the
	    // keys array; only the constructor and retainKeys fill it.
	    if (!freeCodes.isEmpty())
	    {
		char aux = (char) ((Integer) this.freeCodes.firstElement())
			.intValue();
		this.freeCodes.removeElementAt(0);
		icon = new DateEntryScreen(this, data, timestamp, aux, null);
		this.entriesByChar.put(new Integer(aux), icon);
		this.entriesByKey.put(new Long(timestamp), icon);

	    }
	}
	return icon;
    }

    /**
     * Decides which keys are kept. The requested keys come first, up to the
     * capacity; the remaining slots are filled with previously stored keys.
     * Stored icons that do not fit, and reserved ones, are dropped and their
     * characters freed.
     *
     * @param requested the set of requested keys
     * @return the requested keys that did not fit, or null if all fit
     */
    public final Hashtable retainKeys(Hashtable requested)
    {

	int length = 0;
	long[] aux = new long[this.capacity];
	Hashtable missing = null;

	// Requested keys are taken in Hashtable order, so when there are more than capacity, which
	// ones end up in missing is not fixed.
	for (Enumeration keys = requested.keys(); keys.hasMoreElements();)
	{
	    Long key = (Long) keys.nextElement();
	    if (key.longValue() == 0)
	    {
		continue;
	    }
	    // check for insertions overflow
	    if (length >= aux.length)
	    {
		if (missing == null)
		{
		    missing = new Hashtable();
		}
		missing.put(key, key);
	    }
	    else
	    {
		aux[length++] = key.longValue();
	    }
	}
	// Here keys refers to the field; the enumeration of the same name is scoped to the loop above.
	for (int i = 0; i < this.keys.length; i++)
	{
	    long k = keys[i];
	    if (k == 0)
	    {
		break;
	    }
	    if (!isReserved(k))
	    {
		// A stored key that was requested is already in aux, so it is skipped rather than freed.
		if (requested.containsKey(new Long(k)))
		{
		    continue;
		}
		if (length < aux.length)
		{
		    aux[length++] = k;
		    continue;
		}
	    }
	    // remove the icon
	    DateEntryScreen icon = findByKey(k);
	    // Reached for reserved keys and for stored keys beyond capacity. Example: with capacity 3,
	    // requested {A, B} and stored [C, D], aux becomes [A, B, C] and D's character returns to
	    // the pool.
	    if (icon != null)
	    {
		// free its character
		int code = icon.kind;
		Integer cd = new Integer(code);
		freeCodes.addElement(cd);
		entriesByChar.remove(cd);
		entriesByKey.remove(new Long(k));
	    }
	}
	// aux has length capacity with unused slots left at 0, which keeps the terminator convention.
	this.keys = aux;
	return missing;
    }

    public IconCache(int length)
    {
	// The capacity must be set before reset, which sizes the free pool from it.
	this.capacity = Math.min(length, MAX_CODE - 60416);
	reset();
	// recover the saved
	Store store = LocationReporter.getInstance().getStore();
	String blockHeader = "SAVED_REMOTE_ICONS_DATA_BLOCK";
	// Without a registered block, the cache starts empty with version -1.
	if (RecordRegistry.open(store, blockHeader) != null)
	{
	    MessageWriter handler = new MessageWriter(Schema.iconDescriptor);
	    try
	    {
		byte[] block = store.load(blockHeader);
		// A read or parse failure keeps the empty state from reset.
		handler.parse(block);
	    }
	    catch (IOException e)
	    {
		// problem reading save - halt recovery
		return;
	    }
	    this.version = handler.getInt(17);
	    int count = handler.count(1);
	    // Saved keys are restored in saved order, and each icon gets the next free code, so the
	    // characters follow that order.
	    keys = new long[count];
	    for (int i = 0; i < count; i++)
	    {
		MessageWriter event = handler.getMessageAt(1, i);
		byte[] data = event.getBytes(3);
		long timestamp = event.getLong(2);
		this.keys[i] = timestamp;
		putIcon(data, timestamp);
	    }
	}
    }

    /**
     * Serializes the saved icons
     */
    public final void save()
    {
	// An IOException while building or writing ends save without any report.
	try
	{
	    final String header = "SAVED_REMOTE_ICONS_DATA_BLOCK";
	    Store store = LocationReporter.getInstance().getStore();

	    MessageWriter db = new MessageWriter(Schema.iconDescriptor);
	    db.setInt(17, this.version);
	    // Only kept keys that have a stored icon are written, in keys order, stopping at the first
	    // 0.
	    for (int i = 0; i < keys.length; i++)
	    {
		long key = keys[i];
		if (key == 0)
		{
		    break;
		}
		if (isReserved(key))
		{
		    continue;
		}
		DateEntryScreen icon = findByKey(key);
		if (icon != null)
		{
		    // write the icon
		    MessageWriter iconStamp = db.createMessage(1);
		    iconStamp.setInt(2, icon.timestamp);
		    iconStamp.set(3, icon.payload);
		    db.set(1, iconStamp);
		}
	    }

	    // with more than four entries, the last one is dropped
	    int count = db.count(1);
	    if (count > 4)
	    {
		db.setCount(1, count - 1);
	    }

	    final ByteArrayOutputStream saveStream = new ByteArrayOutputStream();
	    db.writeTo(saveStream);
	    store.writeRecordQuietly(saveStream.toByteArray(), header);
	}
	catch (IOException e)
	{
	    // failed persistent store
	}
    }

}
