/*
 * Holds the calendar fields a picker starts from, and converts them to and from millis and ISO
 * text. Every constructor goes through a Calendar in the device's default zone, so an ISO UTC text
 * shows as local time. toLong reads the fields back as local time.
 */
package com.plugin.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * The year, month (0 based, as in Calendar), day, hour and minute that a picker shows, in the
 * device's time zone.
 */
public final class DateObj {
  public int year;
  public int month;
  public int day;
  public int hour;
  public int minute;

  /**
   * The date text that a JS Date becomes in JSON (Date.toJSON), e.g. 2026-12-15T08:25:12.000Z.
   */
  static SimpleDateFormat isoFormat() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    // Pinning UTC makes the literal 'Z' true; without it, local time would be printed with a Z
    // after it.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }

  public DateObj() {
    this(Calendar.getInstance());
  }

  public DateObj(Calendar calendar) {
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DAY_OF_MONTH);
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);
  }

  public DateObj(long millis) {
    this(calendarAt(millis));
  }

  public DateObj(String text) throws JSONException {
    this(calendarAt(parse(text)));
  }

  private static long parse(String text) throws JSONException {
    try {
      // A new formatter is made per call, so no formatter is shared between threads. Text that
      // does not match the pattern raises ParseException.
      return isoFormat().parse(text).getTime();
    }
    catch (ParseException e) {
      // Callers see a bad date as the same JSONException they get for other bad JSON.
      throw new JSONException("Not a date: " + text);
    }
  }

  private static Calendar calendarAt(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  public long toLong() {
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes seconds and milliseconds, which set() would otherwise keep from the current
    // time. For example, fields 2026, 11, 15, 8, 25 give 15 Dec 08:25:00.000 local time.
    calendar.clear();
    calendar.set(year, month, day, hour, minute);
    return calendar.getTimeInMillis();
  }
}
