/*
 * Checks DateUtils against Robolectric's clock and resources. One test builds a picker-style text
 * from a fixed date, parses it with the app's year_month_day_minute_second2 pattern, and then
 * checks the upcoming-day labels. Another checks that the selectable-date map keys months by
 * two-digit month and starts with today's two-digit day. The last covers today, yesterday, a day
 * difference and two duration formats.
 */
package org.ixnozo.blackboard.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.MonthEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The day texts of the send-time pickers and the date picker, and relative days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    @Test
    public void pickerDayTextParsesBackWithTheAppPattern() throws Exception {
        // The timer pickers build "<month-day> HH:mm", StringHelper.parseDateText puts the year in
        // front and parses with year_month_day_minute_second2.
        Calendar c = Calendar.getInstance();
        // Seconds are set to 0 because the built text carries only hours and minutes; Calendar.set
        // leaves the milliseconds as they were.
        c.set(2024, Calendar.MARCH, 7, 8, 30, 0);
        Date day = c.getTime();
        // Puts the year first, then the month-day text, then the time, following the text the
        // pickers build once the year is put in front.
        String text = DateUtils.formatYear(day) + " " + DateUtils.formatDate(day) + " 08:30";
        String pattern = RuntimeEnvironment.getApplication().getString(R.string.year_month_day_minute_second2);
        // Both sides are compared through formatDateTime, so each is reduced to the same text form
        // before comparison.
        assertEquals(DateUtils.formatDateTime(day.getTime()),
                DateUtils.formatDateTime(DateUtils.parseDate(text, pattern).getTime()));
        List<String> labels = DateUtils.getUpcomingDayLabels();
        assertEquals("今天", labels.get(0));
        // Index 3 must be the month-day text of the date three days from now.
        assertEquals(DateUtils.formatMonthDay(DateUtils.addDays(new Date(), 3)), labels.get(3));
    }

    @Test
    public void selectableDatesUseTheDatePickersTwoDigitKeys() {
        Calendar today = Calendar.getInstance();
        Map<MonthEntity, List<String>> dates = DateUtils.getSelectableDateMap();
        // Calendar months are zero-based, so one is added before padding; March gives 03.
        MonthEntity month = new MonthEntity(String.valueOf(today.get(Calendar.YEAR)),
                String.format(Locale.US, "%02d", today.get(Calendar.MONTH) + 1));
        assertEquals(String.format(Locale.US, "%02d", today.get(Calendar.DAY_OF_MONTH)), dates.get(month).get(0));
    }

    @Test
    public void relativeDays() {
        long now = System.currentTimeMillis();
        long yesterday = now - 24 * 3600 * 1000L;
        assertTrue(DateUtils.isToday(now));
        assertTrue(DateUtils.isYesterday(yesterday));
        // Counting from now back to yesterday gives minus one, so the sign follows the order of
        // the arguments.
        assertEquals(-1, DateUtils.countDaysBetween(now, yesterday));
        // 65,000 ms is 65 s, which is 1 minute 5 seconds and shows as 00:01:05.
        assertEquals("00:01:05", DateUtils.formatHms(65_000));
        // This method takes seconds: 3605 s is 1 hour, 0 minutes and 5 seconds.
        assertEquals("1小时0分5秒", DateUtils.formatCountdownChinese(3605L));
        // Zero seconds gives an empty string rather than a zero time.
        assertEquals("", DateUtils.formatCountdownChinese(0L));
    }
}
