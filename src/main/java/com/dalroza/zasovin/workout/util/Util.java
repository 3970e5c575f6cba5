/*
 * Static helpers in three nested classes. DateUtils is a lazily created singleton that formats
 * dates in the default locale and works out a workout's next scheduled date from its weekdays.
 * TimeUtils converts between hour and minute values, Calendars and millisecond timestamps and pads
 * them as strings. GraphicsUtils converts density-independent pixels to pixels.
 */
package com.dalroza.zasovin.workout.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Util {

    public static class DateUtils {

        private static final int DAY_IN_WEEK = 7;
        private static DateUtils sInstance;

        private SimpleDateFormat mFormatter;
        private SimpleDateFormat mFormatterWithTime;

        private DateUtils() {
            // Gives the short weekday name, two spaces, then day. month. year with two-digit day
            // and month; the second pattern adds three spaces and a 24-hour time. The locale is
            // fixed when the singleton is created.
            mFormatter = new SimpleDateFormat("EE  dd. MM. yyyy", Locale.getDefault());
            mFormatterWithTime = new SimpleDateFormat("EE  dd. MM. yyyy   HH:mm", Locale.getDefault());
        }

        public static DateUtils getInstance() {
            if (sInstance == null) {
                sInstance = new DateUtils();
            }
            return sInstance;
        }

        public String getStringToday() {
            GregorianCalendar c = new GregorianCalendar();
            return mFormatter.format(c.getTime());
        }

        public Date getToday() {
            GregorianCalendar c = new GregorianCalendar();
            return c.getTime();
        }

        public SimpleDateFormat getFormat() {
            return mFormatter;
        }

        public String format(Date date) {
            return mFormatter.format(date);
        }

        public String formatWithTime(Date date) {
            return mFormatterWithTime.format(date);
        }

        /**
         * Returns null when no upcoming date exists, the localized today string when the next date
         * is today, and the formatted date otherwise.
         */
        public String getStringDate(AbstractWorkout workout, Context context) {
            Date date = getDate(workout);
            if (date == null)
                return null;
            else {
                Date today = getToday();
                if (compareDates(date, today))
                    return context.getResources().getString(R.string.today);
                return mFormatter.format(date);
            }
        }

        /**
         * Counts the days ahead to the next scheduled weekday and adds them to now, so the result
         * keeps the current time of day. Days use Calendar.DAY_OF_WEEK numbering, 1 for Sunday to
         * 7 for Saturday, and the list from getDays is sorted in place. Returns null when the list
         * is empty or cannot be loaded.
         */
        public Date getDate(AbstractWorkout workout) {
            Date date = null;
            try {
                List<Integer> days = workout.getDays();
                Collections.sort(days, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer d1, Integer d2) {
                        return d1 > d2 ? 1 : (d1.equals(d2) ? 0 : -1);
                    }
                });
                GregorianCalendar c = new GregorianCalendar();
                int currentDay = c.get(Calendar.DAY_OF_WEEK);
                int interval = -1;
                Date workoutLastDate = workout.getLastDate();
                GregorianCalendar lastDate = null;
                if (workoutLastDate != null) {
                    lastDate = new GregorianCalendar();
                    lastDate.setTime(workoutLastDate);
                }
                for (int i = 0; i < days.size(); ++i) {
                    if (days.get(i) == currentDay) {
                        // Today counts only if the workout was not already done today; otherwise
                        // the next listed day is taken, wrapping to the first day of next week.
                        // Example: days 2 and 4, today 4 and last date today put i at the last
                        // index, so the interval is 7 - 4 + 2 = 5.
                        if (compareDates(c, lastDate)) {
                            if (i == days.size() - 1)
                                interval = DAY_IN_WEEK - currentDay + days.get(0);
                            else
                                interval = days.get(i + 1) - currentDay;
                        } else
                            interval = 0;
                        break;
                    } else {
                        if (days.get(i) > currentDay) {
                            interval = days.get(i) - currentDay;
                            break;
                        }
                    }
                }
                // No listed day falls on or after today, so wrap to the first day next week.
                // Example: days 2 and 4 with today 5 give 7 - 5 + 2 = 4.
                if (interval == -1 && days.size() > 0)
                    interval = DAY_IN_WEEK - currentDay + days.get(0);
                if (interval != -1) {
                    c.add(Calendar.DAY_OF_MONTH, interval);
                    date = c.getTime();
                }
            } catch (SQLException e) {
                // days could not be loaded, no date
            }
            return date;
        }

        public static void release() {
            sInstance = null;
        }

        /**
         * True only when both dates are non-null and fall on the same calendar day in the default
         * time zone, whatever their time.
         */
        public boolean compareDates(Date d1, Date d2) {
            if (d1 != null && d2 != null) {
                GregorianCalendar c1 = new GregorianCalendar();
                c1.setTime(d1);
                GregorianCalendar c2 = new GregorianCalendar();
                c2.setTime(d2);
                return compareDates(c1, c2);
            }
            return false;
        }

        private boolean compareDates(Calendar c1, Calendar c2) {
            if (c1 != null && c2 != null) {
                return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                        c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR));
            }
            return false;
        }
    }

    public static class TimeUtils {

        public static long getTimeStamp(int hours, int minutes) {
            return wrapIntoCalendar(hours, minutes).getTime().getTime();
        }

        /**
         * Today's date with the given hour and minute; seconds and milliseconds stay as they are
         * now.
         */
        public static Calendar wrapIntoCalendar(int hours, int minutes) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, hours);
            now.set(Calendar.MINUTE, minutes);
            return now;
        }

        public static Calendar wrapIntoCalendar(long timeStamp) {
            Date date = new Date(timeStamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        }

        public static int getMinuteFromTimeStamp(long timeStamp) {
            return wrapIntoCalendar(timeStamp).get(Calendar.MINUTE);
        }

        public static int getHourFromTimeStamp(long timeStamp) {
            return wrapIntoCalendar(timeStamp).get(Calendar.HOUR_OF_DAY);
        }

        public static String hourToStringWithZero(int hours) {
            return hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
        }

        /**
         * Unlike hourToStringWithZero, pads only zero: 0 gives "00" but 7 gives "7".
         */
        public static String hourToString(int hours) {
            return hours == 0 ? "00" : String.valueOf(hours);
        }

        public static String minuteToString(int minutes) {
            return minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        }
    }

    public static class GraphicsUtils {
        public static int inPixels(Context context, int dps) {
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            // Integer math truncates: DENSITY_DEFAULT is 160, so 16 dp at 480 dpi gives 16 * 480 /
            // 160 = 48, and 3 dp at 200 dpi gives 600 / 160 = 3.
            return dps * dpi / DisplayMetrics.DENSITY_DEFAULT;
        }
    }
}
