/*
 * Converts times between Date, Calendar and MessageWriter timestamps and formats them with
 * localized patterns loaded at class load. A timestamp message holds seconds since the epoch at
 * field 1 and a zone offset in minutes at field 2. toCalendar adds the offset and reads the result
 * in GMT, so the calendar fields show the wall clock of the zone that wrote the timestamp.
 * isDayChanged compares such a stamp with today, using the current offset from getTimeZoneOffset.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

 public final class TimeUtil{
    public TimeUtil(){}

    public static MessageWriter toTimestamp(Date date){
                 MessageWriter timestamp = new MessageWriter(Schema.headingDescriptor);
                 // Only field 1 is set, in whole seconds, so sub-second ms are dropped (1500 ms
                 // gives 1) and no offset is written.
                 timestamp.setInt(1, date.getTime() / 1000);
                 return timestamp;
    }

    /**
     * The time of day of a moment given in ms on its own zone's clock, as Step.getTime gives it.
     */
    public String format(long time){
                 Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                 calendar.setTime(new Date(time));
                 return formatTimeOfDay(calendar);
    }

    private static long getMillis(MessageWriter timestamp){
                 return timestamp.getLong(1) * 1000;
    }

    public static String formatNow(){
                 return formatTimeOfDay(Calendar.getInstance());
    }

    public static String formatDate(MessageWriter timestamp){
                 // A null timestamp or a missing field 1 gives an empty string instead of a time.
                 return timestamp == null || !timestamp.has(1) ? "" : formatTimeOfDay(toCalendar(timestamp));
    }

    public static String formatDateString(MessageWriter timestamp){
                 // Unlike formatDate, this requires a non-null timestamp.
                 return timestamp.has(1) ? formatDay(toCalendar(timestamp)) : "";
    }

    private static int getOffsetMillis(MessageWriter timestamp){
                 return timestamp.getInt(2) * 60000;
    }

    public static String formatDay(Calendar calendar){
                 // Calendar.MONTH is zero-based, hence the +1, and field 5 is DAY_OF_MONTH; for
                 // example, 7 March fills dateFormat with "3" and "7".
                 int i = calendar.get(2) + 1;
                 int j = calendar.get(5);
                 return StringUtil.format(dateFormat, Integer.toString(i), Integer.toString(j));
    }

    private static Calendar toCalendar(MessageWriter timestamp){
                 long millis = getMillis(timestamp);
                 int offset = getOffsetMillis(timestamp);
                 // Example: field 1 = 3600 and field 2 = 120 give 3,600,000 + 7,200,000 ms, which
                 // the GMT calendar reads as 03:00.
                 long adjusted = millis + (long)offset;
                 Date date = new Date(adjusted);
                 Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                 calendar.setTime(date);
                 return calendar;
    }

    public static boolean isDayChanged(MessageWriter timestamp){
                 long now = System.currentTimeMillis();
                 int currentOffset = getTimeZoneOffset();
                 int offset = getOffsetMillis(timestamp);
                 // A stored offset that differs from the current one counts as a change, without
                 // comparing days at all.
                 if(offset != currentOffset)
                          return true;
                 Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                 // Both moments are shifted by the same offset and read in GMT, so local calendar
                 // days are compared; year, month and day must all match for the result to be
                 // false.
                 cal1.setTime(new Date(now + (long)currentOffset));
                 int year1 = cal1.get(1);
                 int month1 = cal1.get(2);
                 int day1 = cal1.get(5);
                 long timestampMs = getMillis(timestamp);
                 cal1.setTime(new Date(timestampMs + (long)offset));
                 int day2 = cal1.get(5);
                 int month2 = cal1.get(2);
                 int year2 = cal1.get(1);
                 return day1 != day2 || month1 != month2 || year1 != year2;
    }

    public static int getTimeZoneOffset(){
                 Calendar calendar = Calendar.getInstance();
                 int year = calendar.get(1);
                 int month = calendar.get(2);
                 int day = calendar.get(5);
                 int dayOfWeek = calendar.get(7);
                 int offsetMs = calendar.get(11) * 3600000 + calendar.get(12) * 60000 + calendar.get(13) * 1000 + calendar.get(14);
                 // Era 1 is AD, and the last argument is ms since local midnight, so the result
                 // includes any daylight-saving shift in effect now.
                 return TimeZone.getDefault().getOffset(1, year, month, day, dayOfWeek, offsetMs);
    }

    public static String formatDuration(int seconds){
                 // Anything under a minute is shown as 1 minute, and leftover seconds are dropped.
                 if(seconds < 60)
                          seconds = 60;
                 // Example: 90061 s gives 1 day, 1 hour and 1 minute and uses
                 // daysHoursMinutesFormat; 3599 s gives 59 minutes with minutesFormat.
                 int days = seconds / 86400;
                 int hours = seconds % 86400 / 3600;
                 int minutes = seconds % 3600 % 3600 / 60;
                 return days > 0 ? StringUtil.format(daysHoursMinutesFormat, new String[]{
                 Integer.toString(days), Integer.toString(hours), Integer.toString(minutes)
          }) : (hours > 0 ? StringUtil.format(hoursMinutesFormat, Integer.toString(hours), Integer.toString(minutes)) : StringUtil.format(minutesFormat, Integer.toString(minutes)));
    }

    private static String padTwo(int value){
                 return value < 10 ? (new StringBuffer()).append("0").append(value).toString() : (new StringBuffer()).append("").append(value).toString();
    }

    public static String formatDateCompact(Calendar calendar){
                 int year = calendar.get(1);
                 int month = calendar.get(2) + 1;
                 int day = calendar.get(5);
                 // Year followed by two-digit month and day, so month 3 and day 7 end in 0307; the
                 // leading "" only forces string appends.
                 return (new StringBuffer()).append("").append(year).append(padTwo(month)).append(padTwo(day)).toString();
    }

    public static String formatTime(Calendar calendar){
                 int hour = calendar.get(11);
                 int minute = calendar.get(12);
                 // Four digits HHmm, for example 9:05 gives 0905, which is the form parseTime
                 // reads back.
                 return (new StringBuffer()).append(padTwo(hour)).append(padTwo(minute)).toString();
    }

    public static String formatTimeOfDay(Calendar calendar){
                 int hour = calendar.get(11);
                 int minute = calendar.get(12);
                 // AM or PM is chosen from the 24-hour value before any conversion, and the chosen
                 // text is itself the pattern filled with hour and minute. Example: 13:05 in
                 // twelve-hour mode gives pmText with "1" and "05", and hour 0 shows as 12.
                 String suffix = hour >= 12 ? pmText : amText;
                 if(twelveHourClock){
                          hour %= 12;
                          if(hour == 0)
                                   hour = 12;
                 }
                 String minuteStr = minute >= 10 ? (new StringBuffer()).append("").append(minute).toString() : (new StringBuffer()).append("0").append(minute).toString();
                 return StringUtil.format(suffix, Integer.toString(hour), minuteStr);
    }

    public static Date parseTime(String s, Date date){
                 Calendar cal = Calendar.getInstance();
                 cal.setTime(date);
                 String trimmed = s.trim();
                 // Accepts exactly four characters as HHmm with no leading sign; the day, seconds
                 // and ms are kept from the given date in the default zone. Any other form, or a
                 // non-numeric part, returns null.
                 if(trimmed.length() == 4 && trimmed.charAt(0) != '-' && trimmed.charAt(0) != '+')
                          try{
                                   int hour = Integer.parseInt(trimmed.substring(0, 2));
                                   int minute = Integer.parseInt(trimmed.substring(2, 4));
                                   cal.set(11, hour);
                                   cal.set(12, minute);
                                   return cal.getTime();
                          }
                          catch(NumberFormatException e) { }
                          catch(IllegalArgumentException e) {
                                  return null;
                          }
                 return null;
    }

    public static Date parseDate(String s, Date date){
                 Calendar cal = Calendar.getInstance();
                 cal.setTime(date);
                 String trimmed = s.trim();
                 // Same scheme for eight characters read as yyyyMMdd; the month is set zero-based,
                 // hence month - 1, and the time of day is kept from date.
                 if(trimmed.length() == 8 && trimmed.charAt(0) != '-' && trimmed.charAt(0) != '+')
                          try{
                                   int year = Integer.parseInt(trimmed.substring(0, 4));
                                   int month = Integer.parseInt(trimmed.substring(4, 6));
                                   int day = Integer.parseInt(trimmed.substring(6, 8));
                                   cal.set(1, year);
                                   cal.set(2, month - 1);
                                   cal.set(5, day);
                                   return cal.getTime();
                          }
                          catch(NumberFormatException e) {
                                  return null;
                          }
                          catch(IllegalArgumentException e) { }
                 return null;
    }


    public static String amText;
    public static String pmText;
    public static boolean twelveHourClock;
    public static String dateFormat;
    public static String minutesFormat;
    public static String hoursMinutesFormat;
    public static String daysHoursMinutesFormat;

    static{
                 // All patterns and AM/PM texts are read once through LocationReporter and stored
                 // in public non-final fields, so a later write to one of these fields changes
                 // every format that follows.
                 amText = LocationReporter.getLocalizedString(515);
                 pmText = LocationReporter.getLocalizedString(517);
                 // Twelve-hour display is on only when localized string 516 equals "12".
                 twelveHourClock = LocationReporter.getLocalizedString(516).equals("12");
                 dateFormat = LocationReporter.getLocalizedString(49);
                 minutesFormat = LocationReporter.getLocalizedString(82);
                 hoursMinutesFormat = LocationReporter.getLocalizedString(81);
                 daysHoursMinutesFormat = LocationReporter.getLocalizedString(80);
    }
}
