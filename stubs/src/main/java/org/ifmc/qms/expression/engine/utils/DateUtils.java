// Stand-in for the expression engine's class of the same name: no registry serves the engine.
package org.ifmc.qms.expression.engine.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/** Date and time checks, parsing and differences for the methods. */
public final class DateUtils {

    private static final String DEFAULT_FORMAT = "MM-dd-yyyy";
    private static final Pattern TIME = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");

    private DateUtils() {
    }

    public static boolean isValidDate(String s) {
        return isValidDate(s, DEFAULT_FORMAT);
    }

    /** True when the whole string is a real date in the format. */
    public static boolean isValidDate(String s, String format) {
        if (s == null || s.trim().isEmpty() || format == null) {
            return false;
        }
        SimpleDateFormat parser = new SimpleDateFormat(format);
        parser.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return parser.parse(s, pos) != null && pos.getIndex() == s.length();
    }

    /** True for H:mm or HH:mm from 00:00 to 23:59. */
    public static boolean isValidTime(String s) {
        return s != null && TIME.matcher(s).matches();
    }

    /** The strict parse of a date in the format. */
    public static Date getDate(String s, String format) throws ParseException {
        if (!isValidDate(s, format)) {
            throw new ParseException("Not a valid date for " + format + ": " + s, 0);
        }
        SimpleDateFormat parser = new SimpleDateFormat(format);
        parser.setLenient(false);
        return parser.parse(s);
    }

    /** A new date on the same day at the hour and minute of an HH:mm time. */
    public static Date setHrMin(Date date, String time) {
        if (date == null || !isValidTime(time)) {
            return date;
        }
        String[] parts = time.split(":");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** d1 minus d2 in whole units of the calendar field, truncated toward zero. */
    public static int fieldDifference(Date d1, Date d2, int calendarField) {
        if (d1 == null || d2 == null) {
            throw new IllegalArgumentException("A date to compare is missing");
        }
        LocalDateTime from = LocalDateTime.ofInstant(d2.toInstant(), ZoneId.systemDefault());
        LocalDateTime to = LocalDateTime.ofInstant(d1.toInstant(), ZoneId.systemDefault());
        switch (calendarField) {
            case Calendar.YEAR:
                return (int) ChronoUnit.YEARS.between(from, to);
            case Calendar.DAY_OF_YEAR:
                return (int) ChronoUnit.DAYS.between(from, to);
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                return (int) ChronoUnit.HOURS.between(from, to);
            case Calendar.MINUTE:
                return (int) ChronoUnit.MINUTES.between(from, to);
            default:
                throw new IllegalArgumentException("Unsupported calendar field " + calendarField);
        }
    }
}
