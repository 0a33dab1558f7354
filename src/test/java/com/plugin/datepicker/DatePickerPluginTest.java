/*
 * Drives the date picker plugin as the page would: each show call goes through the Bridge, the
 * test works the Robolectric dialog that opens, and the encoded answer for that callback is read
 * back. The other tests pass options straight to JsonDate through options(), to check how absent,
 * null, empty or unreadable values fall back to defaults.
 */
package com.plugin.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.ralmevio.inblue.obvobex.Bridge;

import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPluginTest {
  private Bridge bridge;

  @Before
  public void startApp() {
    // The expected texts assume UTC, so an 08:25Z input still reads 08:25Z after only the day is
    // picked.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    bridge = new Bridge();
  }

  private static JsonDate options(String json) throws Exception {
    // Wraps the object in an array, the shape of the arguments cordova.exec sends, since fromJson
    // reads a JSONArray.
    return new JsonDate().fromJson(new JSONArray("[" + json + "]"));
  }

  private static boolean isNow(DateObj date) {
    // Allows two minutes (120000 ms), since values taken from the clock can't be matched exactly.
    return Math.abs(date.toLong() - System.currentTimeMillis()) < 120000;
  }

  @Test
  public void showsADateOrTimePickerAndAnswersThePickedValue() throws Exception {
    String id = bridge.exec("DatePickerPlugin", "show", "[{\"mode\":\"date\",\"date\":\"2026-12-15T08:25:00.000Z\",\"minDate\":1767261600000,"
        + "\"maxDate\":\"2027-12-31T00:00:00.000Z\",\"okText\":\"Pick\"}]");
    DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    assertEquals(1767261600000L, dateDialog.getDatePicker().getMinDate());
    assertEquals("Pick", dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    // Months count from zero, so 0 is January: the answer is 2027-01-02, with the 08:25 time of
    // the input kept.
    dateDialog.updateDate(2027, 0, 2);
    dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals("S01 s2027-01-02T08:25:00.000Z", bridge.next(id));

    id = bridge.exec("DatePickerPlugin", "show", "[{\"mode\":\"time\",\"date\":\"2026-12-15T08:25:00.000Z\",\"is24Hour\":true}]");
    TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
    // Only hour and minute change; the day 2026-12-15 comes from the input date.
    timeDialog.updateTime(21, 5);
    timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    assertEquals("S01 s2026-12-15T21:05:00.000Z", bridge.next(id));
  }

  @Test
  public void cancelAnswersAnError() throws Exception {
    String id = bridge.exec("DatePickerPlugin", "show", "[{\"date\":\"2026-12-15T08:25:00.000Z\"}]");
    // button2 is the dialog's negative button; pressing it gives a failure with status 9 and the
    // text cancel.
    ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
    assertEquals("F09 scancel", bridge.next(id));
  }

  @Test
  public void missingOrUnreadableDateGivesNow() throws Exception {
    assertTrue(isNow(options("{\"mode\":\"time\"}").actualDateObj));
    JsonDate unreadable = options("{\"mode\":\"time\",\"date\":\"soon\"}");
    assertTrue(isNow(unreadable.actualDateObj));
    assertEquals("time", unreadable.action);
  }

  @Test
  public void minDateIsANumberOrDateTextAndUnreadableGivesZero() throws Exception {
    assertEquals(1000L, options("{\"minDate\":1000}").minDate);
    // This is the same instant as the number in the show test: 2026-01-01T10:00:00Z is
    // 1767261600000 ms.
    assertEquals(1767261600000L, options("{\"minDate\":\"2026-01-01T10:00:00.000Z\"}").minDate);
    JsonDate unreadable = options("{\"minDate\":\"soon\"}");
    assertEquals(0L, unreadable.minDate);
    assertTrue(isNow(unreadable.minDateObj));
  }

  @Test
  public void nullEmptyAndAbsentKeysGiveTheDefaults() throws Exception {
    // The text "null" for mode counts as absent and falls back to date, while an empty title stays
    // empty.
    JsonDate json = options("{\"mode\":\"null\",\"titleText\":\"\",\"is24Hour\":null,\"date\":\"2026-12-15T08:25:00.000Z\"}");
    assertEquals("date", json.action);
    assertEquals("", json.titleText);
    assertEquals(false, json.is24Hour);
    assertEquals(1, json.minuteInterval);
    assertEquals("#ffffff", json.doneButtonColor);
    assertEquals(0L, json.maxDate);
  }
}
