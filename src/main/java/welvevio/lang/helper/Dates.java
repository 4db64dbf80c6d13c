/*
 * Date helpers built on Commons Lang DateUtils. They give the whole-day range around a date, the
 * milliseconds left until the next midnight, and shared formatters and parsers for fixed patterns.
 * Formatter and Parser hold only a pattern string and pass each call to DateFormatUtils or
 * DateUtils. That makes the pattern constants reusable from any caller.
 */
package welvevio.lang.helper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import welvevio.lang.Range;

/**
 * 日期时间快捷方式
 */
public abstract class Dates extends DateUtils {

	public static final Formatter ISO_DATETIME_FORMATTER = new Formatter("yyyy-MM-dd HH:mm:ss");
	public static final Formatter ISO_DATE_FORMATTER = new Formatter("yyyy-MM-dd");
	public static final Formatter ISO_TIME_FORMATTER = new Formatter("HH:mm:ss");
	public static final Parser ISO_DATETIME_PARSER = new Parser("yyyy-MM-dd HH:mm:ss");
	public static final Parser ISO_DATE_PARSER = new Parser("yyyy-MM-dd");

	public static Range<Date> getDateRange(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("必须提供日期");
		}
		// Truncating to Calendar.DATE moves the time to midnight in the default time zone. For
		// example, 15:30 on some day becomes 00:00 of that day.
		date = truncate(date, Calendar.DATE);
		// Adding a day before truncating gives the following midnight. The range therefore runs
		// from 00:00 of the day to 00:00 of the next day.
		Date nextDate = truncate(addDays(date, 1), Calendar.DATE);
		return new Range<Date>(date, nextDate, false);
	}

	/**
	 * 获取距离现在，到明天0点之间的时差间隔
	 *
	 * @return 间隔时间(毫秒)
	 */
	public static long getIntervalUntilTomorrow() {
		Date now = new Date();
		// For example, at 22:00 the next midnight is two hours away, so the result is 7,200,000
		// ms.
		Date nextDate = truncate(addDays(now, 1), Calendar.DATE);
		return nextDate.getTime() - now.getTime();
	}

	public static Formatter formatter(String pattern) {
		return new Formatter(pattern);
	}

	public static Parser parser(String pattern) {
		return new Parser(pattern);
	}


	public static class Formatter {
		private String pattern;

		public Formatter(String pattern) {
			this.pattern = pattern;
		}

		public String format(Date date) {
			return org.apache.commons.lang3.time.DateFormatUtils.format(date, pattern);
		}

		public String format(Calendar calendar) {
			return org.apache.commons.lang3.time.DateFormatUtils.format(calendar, pattern);
		}

		public String format(long milliseconds) {
			return org.apache.commons.lang3.time.DateFormatUtils.format(milliseconds, pattern);
		}
	}


	public static class Parser {
		private String pattern;

		public Parser(String pattern) {
			this.pattern = pattern;
		}

		public Date parse(String dateText) {
			try {
				return DateUtils.parseDate(dateText, pattern);
			} catch (ParseException e) {
				// The checked ParseException becomes an unchecked IllegalArgumentException that
				// names both the text and the pattern.
				throw new IllegalArgumentException("日期格式错误:" + dateText + ",目标格式为:" + pattern);
			}
		}
	}
}
