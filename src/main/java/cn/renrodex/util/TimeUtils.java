/*
 * Formats epoch milliseconds as date and time text with a set of shared SimpleDateFormat patterns,
 * using the default time zone and locale. Most String inputs are millisecond counts, which
 * getMillis parses before getTimeString applies the chosen pattern. getCurrentTimeString supplies
 * the timestamp at the start of each file log line.
 */
package cn.renrodex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * Index 0 is a placeholder so that Calendar.DAY_OF_WEEK values index directly, as getDayOfWeek
	 * returns them: 1 is SUNDAY and 7 is SATURDAY.
	 */
	public final static String[] WEEK = {"NULL", "SUNDAY", "MONDAY", "TUESDAY",
			"WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"     };
	/**
	 * 86,400,000 ms. The product fits in an int before it is widened to long.
	 */
	public final static long ONE_DAY = 1000 * 60 * 60 * 24;

	public final static SimpleDateFormat DEFAULT_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public final static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	public final static SimpleDateFormat DEFAULT_DATE_FORMAT_ZH = new SimpleDateFormat(
			"yyyy年MM月dd日");
	
	public final static SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat(
			"MM-dd HH:mm");
	
	public final static SimpleDateFormat SIMPLE_TIME_FORMAT2 = new SimpleDateFormat(
			"MM月dd日 HH:mm");

	public final static SimpleDateFormat SIMPLE_HOUR_FORMAT = new SimpleDateFormat(
			"HH:mm");

	public final static SimpleDateFormat SIMPLE_YEAR_FORMAT = new SimpleDateFormat(
			"yyyy");
	
	public final static SimpleDateFormat SIMPLE_MONTH_DAY_FORMAT = new SimpleDateFormat(
			"MM-dd");
	
	public final static SimpleDateFormat SIMPLE_MONTH_DAY_FORMAT_ZH = new SimpleDateFormat(
			"MM月dd日");

	public static String getTimeString(long millis, SimpleDateFormat timeFormat) {
		return timeFormat.format(new Date(millis));
	}
	
	public static String getDate(String time){
		return getDate(getMillis(time));
	}
	
	public static int getDayOfYear(String time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getMillis(time));
		return c.get(Calendar.DAY_OF_YEAR);
	}
	
	public static int getDayOfWeek(String time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getMillis(time));
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Non-numeric or null text yields 0, the epoch, so getDate("abc") shows the epoch's calendar
	 * day in the default time zone.
	 */
	public static long getMillis(String time){
		long millis = 0;
		try {
			millis = Long.parseLong(time);
		} catch (NumberFormatException e) {
		}
		return millis;
	}
	
	public static String getDate(long millis) {
		return getTimeString(millis, DEFAULT_DATE_FORMAT);
	}

	public static String getYear(String time) {
		return getTimeString(getMillis(time), SIMPLE_YEAR_FORMAT);
	}
	
	public static String getMonthAndDay(String time) {
		return getTimeString(getMillis(time), SIMPLE_MONTH_DAY_FORMAT);
	}
	
	public static String getMonthDayAndTime(String time) {
		return getTimeString(getMillis(time), SIMPLE_TIME_FORMAT2);
	}
	
	/**
	 * Parses the same way as getMillis, so bad input is also formatted as the epoch.
	 */
	public static String getTime(String time, SimpleDateFormat timeFormat) {
		long millis = 0;
		try {
			millis = Long.parseLong(time);
		} catch (NumberFormatException e) {
		}
		return getTimeString(millis, timeFormat);
	}
	
	public static String getTime(long millis) {
		return getTimeString(millis, DEFAULT_TIME_FORMAT);
	}
	
	public static long getCurrentMillis() {
		return System.currentTimeMillis();
	}
	
	public static String getCurrentTimeString() {
		return getTime(getCurrentMillis());
	}
	
	public static String getCurrentTimeString(SimpleDateFormat timeFormat) {
		return getTimeString(getCurrentMillis(), timeFormat);
	}
	

	
}
