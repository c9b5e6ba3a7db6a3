package app.util.text;

import com.brilerix.internet.AppDelegate;

import base.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * A shared SimpleDateFormat is not thread-safe, so concurrent use needs outside
     * synchronization.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public static String formatDate(Date date, String format) {
        String lang = AppUtils.getLanguage(AppDelegate.instance.getApplicationContext());
        // Arabic languages are paired with country DZ; any other language gets no country.
        String country = lang.contains("ar") || lang.contains("AR") ? "DZ" : "";
        Locale locale = new Locale(lang, country);
        try {
            // A bad pattern or a null date is caught here and yields an empty string.
            return new SimpleDateFormat(format, locale).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Date parseDate(String dateTime, String format) {
        return parseDateWithZone(dateTime, format, "GMT");
    }

    /**
     * Parses in the given zone using the app language's locale. Any parse failure or null result
     * returns the current time, never null.
     */
    public static Date parseDateWithZone(String dateTime, String format, String zone) {
        String lang = AppUtils.getLanguage(AppDelegate.instance.getApplicationContext());
        Locale locale = new Locale(lang);
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            Date time = sdf.parse(dateTime);
            if (time == null)
                return new Date();
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            cal.setTime(time);
            int year = cal.get(Calendar.YEAR);
            // Year 9999 is moved to the last day of the current month
            if (year == 9999) {
                // Year and month come from the current time taken before setTime; the day is then
                // clamped to that month's length, e.g. 28 or 29 in February. The day is first set
                // to 1 so that the parsed day cannot roll the date into the next month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.YEAR, currentYear);
                cal.set(Calendar.MONTH, currentMonth);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                time = cal.getTime();
            }
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Date();
    }

    public static long diffMillis(Date end, Date start) {
        // Returns end minus start in milliseconds, or 0 if either date is null.
        return start != null && end != null ? end.getTime() - start.getTime() : 0;
    }
}
