/*
 * Reads date-picker options from the first object of a JSON array into public fields. Any key that
 * is absent, JSON null, blank or the text "null" gets its default. minDate and maxDate may be
 * epoch numbers or date strings; getDate tries both forms. A JSONException in fromJson resets only
 * the current date to now, and fields already read keep their values.
 */
package com.plugin.datepicker;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonDate {
  public String action = "date";
  public String titleText = "";
  public String okText = "";
  public String cancelText = "";
  public String todayText = "";
  public String locale = "";
  /**
   * Zero here means the key was absent or blank: getDate leaves its number at 0 in that case.
   */
  public long minDate = 0;
  public String doneButtonColor = "#ffffff";
  public String cancelButtonColor = "#ffffff";
  public DateObj minDateObj = null;
  public long maxDate = 0;
  public DateObj maxDateObj = null;
  public DateObj actualDateObj = null;
  public boolean is24Hour = false;
  public int minuteInterval = 1;




  private void log(String impl, String msg) {
    DatePickerPlugin.log("JsonDate_" + impl, msg);
  }

  /**
   * Lets getDate return both the numeric date and its DateObj from one call.
   */
  private final class GetDateReturn {
    long lDate = 0;
    DateObj dateObj = null;
  }

  private void reset(Calendar calendar) {
    actualDateObj = new DateObj(calendar);
  }

  JsonDate() {
    reset(Calendar.getInstance());
  }

  public JsonDate fromJson(JSONArray jsonArray) {
    try {
      JSONObject jo = jsonArray.getJSONObject(0);
      this.action = isNotEmpty(jo, "mode") ? jo.getString("mode") : "date";
      GetDateReturn minDateRet = getDate(jo, "minDate");
      this.minDate = minDateRet.lDate;
      this.minDateObj = minDateRet.dateObj;
      GetDateReturn maxDateRet = getDate(jo, "maxDate");
      this.maxDate = maxDateRet.lDate;
      this.maxDateObj = maxDateRet.dateObj;
      this.titleText = isNotEmpty(jo, "titleText") ? jo.getString("titleText") : "";
      this.okText = isNotEmpty(jo, "okText") ? jo.getString("okText") : "";
      this.cancelText = isNotEmpty(jo, "cancelText") ? jo.getString("cancelText") : "";
      this.todayText = isNotEmpty(jo, "todayText") ? jo.getString("todayText") : "";
      this.is24Hour = isNotEmpty(jo, "is24Hour") ? jo.getBoolean("is24Hour") : false;
      this.minuteInterval = isNotEmpty(jo, "minuteInterval") ? jo.getInt("minuteInterval") : 1;
      log("fromJson", Locale.getDefault().toString());
      this.locale = isNotEmpty(jo, "locale") ? jo.getString("locale") : Locale.getDefault().toString();
      this.doneButtonColor = isNotEmpty(jo, "doneButtonColor") ? jo.getString("doneButtonColor") : "#ffffff";
      this.cancelButtonColor = isNotEmpty(jo, "cancelButtonColor") ? jo.getString("cancelButtonColor") : "#ffffff";
      // "date" is required: if it is missing, getString throws, the catch sets actualDateObj to
      // now, and the fields parsed above stay as read.
      String actualDate = jo.getString("date");
      this.actualDateObj = new DateObj(actualDate);
    }
    catch (JSONException e) {
      reset(Calendar.getInstance());
    }
    return this;
  }

  private GetDateReturn getDate(JSONObject jo, String idx) {
    GetDateReturn ret = new GetDateReturn();
    try {
      // getLong throws on a non-numeric string, which moves control to the string fallback with
      // lDate still 0.
      ret.lDate = isNotEmpty(jo, idx) ? jo.getLong(idx) : 0;
      ret.dateObj = new DateObj(ret.lDate);
    }
    catch (JSONException e) {
      try {
        // maybe it is a formatted date string
        String textDate = jo.getString(idx);
        ret.dateObj = new DateObj(textDate);
        ret.lDate = ret.dateObj.toLong();
      }
      catch (JSONException je) {
        // This runs when the value cannot be read as a string either; lDate keeps 0 and a default
        // DateObj is used.
        ret.dateObj = new DateObj();
      }
    }

    return ret;
  }

  private boolean isNotEmpty(JSONObject jo, String idx) throws JSONException {
    // Example: "locale": "null" or "locale": "" both give false, so fromJson uses the device
    // default locale.
    return jo.has(idx) && !jo.isNull(idx) && jo.get(idx).toString().length() > 0 && !JSONObject.NULL.toString().equals(jo.get(idx).toString());
  }

}
