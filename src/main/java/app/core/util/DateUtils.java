/*
 * Compares dates by calendar day and formats them with the device's short time or short date
 * pattern. isSameDay uses the default time zone. formatTime and formatDate build a new formatter
 * on each call and set the given zone on it.
 */
package app.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day comparison and the device's short time and date formats, in a given time zone.
 */
public class DateUtils
{
   public static boolean isSameDay(Date first, Date second)
   {
      Calendar a = Calendar.getInstance();
      a.setTime(first);
      Calendar b = Calendar.getInstance();
      b.setTime(second);
      // The same year and day of year mean the same day: 23:59 and 00:01 the next morning differ.
      return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
   }

   public static String formatTime(Context context, Date date, TimeZone timeZone)
   {
      java.text.DateFormat format = DateFormat.getTimeFormat(context);
      format.setTimeZone(timeZone);
      return format.format(date);
   }

   public static String formatDate(Context context, Date date, TimeZone timeZone)
   {
      java.text.DateFormat format = DateFormat.getDateFormat(context);
      format.setTimeZone(timeZone);
      return format.format(date);
   }
}
