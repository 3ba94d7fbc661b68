/*
 * Date helpers built on java.util.Calendar in the JVM's default time zone and locale. They parse
 * and format text, with yyyy-MM-dd as the default pattern, and give day, month and year
 * boundaries, month arithmetic and whole-day differences. The boundary methods build on each
 * other. getDayFirst clears the time, getFirstDateOfMonth starts from it, and getLastDateOfMonth
 * and getFirstDateOfYear start from a month's first day. So every boundary except getDayLast falls
 * at 00:00:00.000.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 日期工具类
 */
public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * yyyy-MM-dd 文本转日期，空文本返回 null
     */
    public static Date stringToDate2(String date) {
        // Blank or null text gives null; text that does not match the pattern throws
        // IllegalArgumentException, with the text as its message.
        return stringToDate(date, YYYY_MM_DD);
    }

    /**
     * A new SimpleDateFormat per call keeps this usable from several threads, since the formatter
     * holds state. Parsing is lenient by default, so "2024-13-01" rolls over to 2025-01-01 instead
     * of failing.
     */
    public static Date stringToDate(String date, String pattern) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(date.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        // A null date formats to null rather than throwing.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 两个日期相差的天数（按日计，不计时分秒）
     */
    public static int getDayDiff(Date start, Date end) {
        // Both ends are cut to midnight first, so only calendar days count: 2024-01-01 23:00 to
        // 2024-01-02 01:00 gives 1. An end before the start gives a negative count.
        long diff = getDayFirst(end).getTime() - getDayFirst(start).getTime();
        // Rounding absorbs days of 23 or 25 hours at a daylight-saving change, which plain
        // division would truncate to one day short.
        return (int) Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * 月份，从1开始
     */
    public static int getMonthOfDate(Date date) {
        // Calendar counts months from 0, so January reads 0 and is returned as 1.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * 当月第一天
     */
    public static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = calendar(getDayFirst(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 当月最后一天（00:00:00）
     */
    public static Date getLastDateOfMonth(Date date) {
        // For 2024-02-10: the first of the month is 2024-02-01, one month on is 2024-03-01, and
        // one day back is 2024-02-29.
        return addDays(addMonth(getFirstDateOfMonth(date), 1), -1);
    }

    /**
     * 当年1月1日
     */
    public static Date getFirstDateOfYear(Date date) {
        // Starting from the 1st means that setting the month to January can never roll over, as
        // day 31 could into a shorter month.
        Calendar calendar = calendar(getFirstDateOfMonth(date));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        return calendar.getTime();
    }

    public static Date addMonth(Date date, int months) {
        Calendar calendar = calendar(date);
        // Calendar.add clamps the day to the target month's length: 2024-01-31 plus one month is
        // 2024-02-29.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 当天 00:00:00.000
     */
    public static Date getDayFirst(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getDayLast(Date date) {
        // The next midnight minus one millisecond, so the result stays correct on days that are
        // not 24 hours long.
        Calendar calendar = calendar(getDayFirst(date));
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date throws NullPointerException here, so every helper except format fails on
        // null.
        calendar.setTime(date);
        return calendar;
    }
}
