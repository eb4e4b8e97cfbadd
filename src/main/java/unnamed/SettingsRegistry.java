/*
 * Creates setting and soft-key tokens once at class load, each from a localized caption, a token
 * type and a number, with some constants being the very same object as another. Fields with
 * initialisers run in textual order, then the static block at the end, so an alias can only copy a
 * token set above it. reportSetting logs a level number for just the four tokens put into the
 * levels table.
 */
package unnamed;

import java.util.Hashtable;

public final class SettingsRegistry
{
	/**
	 * Maps four tokens to the numbers reportSetting logs; it is filled last in the static block,
	 * after every token it keys on exists.
	 */
	private static final Hashtable levels;
	public static final Token defaultSetting;
	public static final Token localeSetting;  
	/**
	 * Declaration-time initialisers like this one run before the static block, so cancelSetting
	 * below can alias it.
	 */
	public static final Token rateSetting = Token.create(LocationReporter.getLocalizedString(25), Token.TYPE_3, 10);  
	/** Cancel leaves a step the way back does, under the same caption. */
	public static final Token cancelSetting = rateSetting;
	public static final Token ratioSetting = Token.create(LocationReporter.getLocalizedString(39), Token.TYPE_3, 10);
	public static final Token volumeSetting;

	public static final Token sizeSetting = Token.create(LocationReporter.getLocalizedString(443), Token.TYPE_4, 5);

	public static final Token modeSetting = Token.create(LocationReporter.getLocalizedString(562), Token.TYPE_8, 5); 
	public static final Token scaleSetting = Token.create(LocationReporter.getLocalizedString(590), Token.TYPE_4, 5); 
	public static final Token speedSetting;
	public static final Token zoomSetting;

	public static final Token trailSetting;
	public static final Token lightSetting;
	public static final Token shadowSetting;
	public static final Token soundSetting;
	public static final Token pauseSetting;
	public static final Token musicSetting;
	public static final Token profileSetting;
	

	public static final Token tapSetting;
	public static final Token touchSetting;

	public static final Token textSetting;

	public static final Token themeSetting;

	public static final Token timerSetting;

	/** The soft keys of a map panel whose bubble is open: select on the left, back on the right. */
	public static final Token leftDialogKey = sizeSetting;
	/**
	 * Both selectKey and leftDialogKey are the same object as sizeSetting, so table lookups by any
	 * of the three find the same entry.
	 */
	public static final Token selectKey = sizeSetting;
	/**
	 * confirmKey and rightDialogKey are set in the static block, only after zoomSetting and
	 * volumeSetting, which they alias, exist.
	 */
	public static final Token confirmKey;
	public static final Token rightDialogKey;

	/**
	 * Logs the mapped level as an "i=" entry beside "a=s" under code 16; for example pauseSetting
	 * logs "i=1". A null token, or one outside the four-entry table, logs nothing.
	 */
	public static void reportSetting(Token token) {
		if (token != null) {
			Object value = levels.get(token);
			if (value != null) {
				Logger.log(
					(short) 16, "s",
					Logger.format(new String[] {
						"a=s", "i=" + value
					}));
			}
		}
	}

	static {
		String caption2 = LocationReporter.getLocalizedString(304);
		// Narrow screens build the locale token with TYPE_2, all others with TYPE_4.
		int tokenType = LocationReporter.isNarrowScreen() ? Token.TYPE_2 : Token.TYPE_4;
		localeSetting = Token.create(caption2, tokenType, 10);
		volumeSetting = Token.create(LocationReporter.getLocalizedString(13), Token.TYPE_2, 15);
		speedSetting = Token.create(LocationReporter.getLocalizedString(335), Token.TYPE_2, 15);
		zoomSetting = Token.create(LocationReporter.getLocalizedString(346), Token.TYPE_4, 5);

		trailSetting = Token.create(LocationReporter.getLocalizedString(1), Token.TYPE_4, 5);
		lightSetting = Token.create(LocationReporter.getLocalizedString(53), Token.TYPE_7, 7);

		shadowSetting = Token.create(LocationReporter.getLocalizedString(259), Token.TYPE_4, 5);

		soundSetting = Token.create(LocationReporter.getLocalizedString(83), Token.TYPE_8, 7);
		pauseSetting = Token.create(LocationReporter.getLocalizedString(247), Token.TYPE_8, 5);
		musicSetting = Token.create(LocationReporter.getLocalizedString(269), Token.TYPE_8, 5);
		profileSetting = Token.create(LocationReporter.getLocalizedString(511), Token.TYPE_8, 7);

		tapSetting = Token.create(LocationReporter.getLocalizedString(438), Token.TYPE_8, 1);
		touchSetting = Token.create(LocationReporter.getLocalizedString(437), Token.TYPE_8, 1);
		defaultSetting = Token.create(LocationReporter.getLocalizedString(129), Token.TYPE_8, 1);
		textSetting = Token.create(LocationReporter.getLocalizedString(209), Token.TYPE_8, 1);
		themeSetting = Token.create(LocationReporter.getLocalizedString(127), Token.TYPE_4, 5);

		// Same caption string as sizeSetting but with 1 instead of 5 as the last argument, so it
		// is a separate token.
		timerSetting = Token.create(LocationReporter.getLocalizedString(443), Token.TYPE_4, 1);
		confirmKey = zoomSetting;
		rightDialogKey = volumeSetting;

		// Only pauseSetting, profileSetting, tapSetting and touchSetting can be reported.
		levels = new Hashtable();
		levels.put(pauseSetting, new Integer(1));
		levels.put(profileSetting, new Integer(2));
		levels.put(tapSetting, new Integer(3));
		levels.put(touchSetting, new Integer(4));
	}
}
