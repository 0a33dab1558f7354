/*
 * Handles a single "show" action: it parses the options from the JS arguments, then builds and
 * shows the dialog on the UI thread. show starts a Calendar at the options' start value and lets
 * the chosen dialog's set listener overwrite the date or the time fields. It then answers that
 * value as ISO text. Labels, bounds and colors come from JsonDate, and a neutral button jumps to
 * now and answers at once.
 */
package com.plugin.datepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Shows a native date or time picker configured by JsonDate and answers the picked value once:
 * success with its ISO 8601 text, or error "cancel".
 */
public class DatePickerPlugin extends CordovaPlugin {

  public static void log(String tag, String msg) {
    Log.d(tag, msg);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    // Returning false for any other action lets Cordova report it as an invalid action.
    if (!"show".equals(action)) {
      return false;
    }
    JsonDate options = new JsonDate().fromJson(args);
    // Dialogs must be built on the UI thread, while execute runs on Cordova's thread.
    cordova.getActivity().runOnUiThread(() -> show(options, callbackContext));
    return true;
  }

  private void show(JsonDate options, CallbackContext callbackContext) {
    Activity activity = cordova.getActivity();
    DateObj start = options.actualDateObj;
    Calendar picked = Calendar.getInstance();
    // Clearing first drops seconds and milliseconds, so the answer carries only what the picker
    // can set.
    picked.clear();
    picked.set(start.year, start.month, start.day, start.hour, start.minute);
    AlertDialog dialog;
    DialogInterface.OnClickListener today;
    if ("time".equals(options.action)) {
      TimePickerDialog timeDialog = new TimePickerDialog(activity, (view, hour, minute) -> {
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);
        // Only hour and minute change, so the date part of the start value is kept. A start of 15
        // Dec with 09:30 picked gives 15 Dec 09:30 local, printed in UTC.
        callbackContext.success(DateObj.isoFormat().format(picked.getTime()));
      }, start.hour, start.minute, options.is24Hour);
      today = (d, which) -> {
        DateObj now = new DateObj();
        timeDialog.updateTime(now.hour, now.minute);
        // Pressing the positive button in code makes the dialog report the updated time through
        // the same listener, so the today button answers exactly like OK.
        timeDialog.onClick(timeDialog, DialogInterface.BUTTON_POSITIVE);
      };
      dialog = timeDialog;
    } else {
      DatePickerDialog dateDialog = new DatePickerDialog(activity, (view, year, month, day) -> {
        // Only the date changes; hour and minute stay those of the start value.
        picked.set(year, month, day);
        callbackContext.success(DateObj.isoFormat().format(picked.getTime()));
      }, start.year, start.month, start.day);
      // A bound of 0 leaves that side of the picker unbounded.
      if (options.minDate != 0) {
        dateDialog.getDatePicker().setMinDate(options.minDate);
      }
      if (options.maxDate != 0) {
        dateDialog.getDatePicker().setMaxDate(options.maxDate);
      }
      today = (d, which) -> {
        DateObj now = new DateObj();
        dateDialog.updateDate(now.year, now.month, now.day);
        dateDialog.onClick(dateDialog, DialogInterface.BUTTON_POSITIVE);
      };
      dialog = dateDialog;
    }
    // Both dialogs handle their own buttons: positive answers the picked value, negative cancels.
    DialogInterface.OnClickListener buttons = (DialogInterface.OnClickListener) dialog;
    if (!options.titleText.isEmpty()) {
      dialog.setTitle(options.titleText);
    }
    if (!options.okText.isEmpty()) {
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.okText, buttons);
    }
    if (!options.cancelText.isEmpty()) {
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options.cancelText, buttons);
    }
    if (!options.todayText.isEmpty()) {
      dialog.setButton(DialogInterface.BUTTON_NEUTRAL, options.todayText, today);
    }
    // Cancelling by back, by a touch outside or by the negative button answers error "cancel"; a
    // picked value never reaches this listener.
    dialog.setOnCancelListener(d -> callbackContext.error("cancel"));
    dialog.show();
    // getButton returns the buttons only after show(), so the colors are set last.
    // Color.parseColor throws on text it cannot read.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(options.doneButtonColor));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(options.cancelButtonColor));
  }
}
