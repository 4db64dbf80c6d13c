package org.ixnozo.blackboard.android.utils;

import java.util.Calendar;

public class TimeUtils {

  /** @return the hour of day(start from 0) of the given time */
  public static int getHourOfDay(long date) {
    // Uses the device's default time zone, so the same millis can give different hours on
    // different devices.
    final Calendar c = Calendar.getInstance();
    c.setTimeInMillis(date);
    return c.get(Calendar.HOUR_OF_DAY);
  }

  /** @return the minute of hour of the given time */
  public static int getMinuteOfHour(long date) {
    final Calendar c = Calendar.getInstance();
    c.setTimeInMillis(date);
    return c.get(Calendar.MINUTE);
  }

}
