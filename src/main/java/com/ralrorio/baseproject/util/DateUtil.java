/*
 * Turns timestamps into text and lets the user pick a date, a time or both through the platform
 * dialogs. Each pick stores its result in a named property and then advances an Event.
 * generateSimpleDateFormatPattern maps option-style settings (year, month, day and so on, with
 * values such as "2-digit" or "long") onto a SimpleDateFormat pattern through the static lookup
 * tables, and convertEpochToDateString formats a millisecond timestamp with that pattern.
 * showCalendarDialog dispatches on the "pick" field to the date, time or date-time dialog, to the
 * current instant, or to a conversion of a numeric value. Each path ends by writing into the
 * "into" property through PropertyManager and calling event.prepareNextFunction once that property
 * reports ready, or at once on an early exit or a caught error.
 */
package com.ralrorio.baseproject.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class DateUtil {
    /**
     * Lookup tables from an option value such as "2-digit", "numeric", "narrow", "short" or "long"
     * to the SimpleDateFormat letters for one field. They are filled once in the static block and
     * only read afterwards.
     */
    private final static JSONObject yearFormats = new JSONObject(),
            monthFormats = new JSONObject(),
            dayFormats = new JSONObject(),
            hourFormats = new JSONObject(),
            minuteFormats = new JSONObject(),
            secondFormats = new JSONObject(),
            weekdayFormats = new JSONObject();
    static {
        // JSONObject.put declares the checked JSONException, so the fills sit in a try block;
        // every key and value here is a fixed non-null string.
        try {
            yearFormats.put("2-digit", "yy");
            yearFormats.put("numeric", "yyyy");

            monthFormats.put("2-digit", "MM");
            monthFormats.put("numeric", "M");
            monthFormats.put("narrow", "MMMMM");
            monthFormats.put("short", "MMM");
            monthFormats.put("long", "MMMM");

            dayFormats.put("2-digit", "dd");
            dayFormats.put("numeric", "d");

            // h and hh are the SimpleDateFormat hour letters for a 1–12 clock, and the pattern
            // builder adds no am/pm field.
            hourFormats.put("2-digit", "hh");
            hourFormats.put("numeric", "h");

            minuteFormats.put("2-digit", "mm");
            minuteFormats.put("numeric", "m");

            secondFormats.put("2-digit", "ss");
            secondFormats.put("numeric", "s");

            // Weekday has no numeric form, so only the three text widths are mapped.
            weekdayFormats.put("narrow", "EEEEEE");
            weekdayFormats.put("short", "EEE");
            weekdayFormats.put("long", "EEEE");
        }
        catch(Exception e){

        }
    }

    /**
     * Builds the pattern field by field in a fixed order. Each present field is appended with its
     * own separator, whether or not a later field follows. For
     * {"year":"numeric","month":"2-digit","day":"2-digit"} the result is "yyyy-MM-dd ", and with
     * only year it is "yyyy-". An unknown option value falls back to the two-digit or short
     * letters, and empty settings give an empty pattern.
     */
    public static String generateSimpleDateFormatPattern(JSONObject settings){
        StringBuilder result = new StringBuilder();
        // A missing key yields the null fallback, which skips that field entirely.
        String year = settings.optString("year", null),
                month = settings.optString("month", null),
                day = settings.optString("day", null),
                hour = settings.optString("hour", null),
                minute = settings.optString("minute", null),
                second = settings.optString("second", null),
                weekday = settings.optString("weekday", null);

        if(year != null){
            result.append(yearFormats.optString(year, "yyyy"));
            result.append("-");
        }
        if(month != null){
            result.append(monthFormats.optString(month, "MM"));
            result.append("-");
        }
        if(day != null){
            result.append(dayFormats.optString(day, "dd"));
            result.append(" ");
        }
        if(hour != null){
            result.append(hourFormats.optString(hour, "hh"));
            result.append(":");
        }
        if(minute != null){
            result.append(minuteFormats.optString(minute, "mm"));
            result.append(":");
        }
        if(second != null){
            result.append(secondFormats.optString(second, "ss"));
            result.append(" ");
        }
        // Weekday comes last and gets no trailing separator.
        if(weekday != null)
            result.append(weekdayFormats.optString(weekday, "EEE"));

        return result.toString();
    }

    /**
     * Formats in the device's default time zone with the pattern built from settings; an empty
     * pattern formats to an empty string.
     */
    public static String convertEpochToDateString(long timestamp, JSONObject settings){
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getDefault());
        // The pattern above is made of ASCII letters, so it is read as ASCII whatever the lang.
        if(settings.optString("lang", "local").equals("local")){
            sdf.applyPattern(generateSimpleDateFormatPattern(settings));
        }
        else{
            sdf.applyPattern(generateSimpleDateFormatPattern(settings));
        }
        // The timestamp is read as milliseconds, so a value in seconds would land close to the
        // epoch.
        return sdf.format(new Date(timestamp));
    }

    /**
     * A missing "pick" advances the event straight away. "date", "time", "datetime" and "now"
     * select a dialog or the current instant. Any other string is treated as a property name, and
     * any non-string value, such as a number, as a timestamp; both go to convertFromDate.
     */
    public static void showCalendarDialog(Context context, JSONObject function, Event e){
        Object pick = function.opt("pick");
        if(pick == null){
            e.prepareNextFunction();
            return;
        }
        if(pick instanceof String){
            String pickString = (String)pick;
            // mode stays -1 for strings outside the four keywords, which sends them to the final
            // else.
            int mode = -1;

            switch(pickString){
                case "date":
                    mode = 0;
                    break;
                case "time":
                    mode = 1;
                    break;
                case "datetime":
                    mode = 2;
                    break;
                case "now":
                    mode = 3;
                    break;
            }

            if(mode == 0){
                DateUtil.showDateDialog(context, function, e);
            }
            else if(mode == 1){
                DateUtil.showTimeDialog(context, function, e);
            }
            else if(mode == 2){
                DateUtil.showDatetimeDialog(context, function, e);
            }
            else if(mode == 3){
                // For "now" the current instant is written directly, with no dialog shown.
                Date now = Calendar.getInstance().getTime();
                getCurrentDate(context, now, function, e);
            }
            else{
                convertFromDate(context, pick, function, e);
            }
        }
        else{
            convertFromDate(context, pick, function, e);
        }
    }

    /**
     * Shows a date picker opened on today's date. Once a date is set, it is converted according to
     * the "format" field and written to the "into" property, and the event advances when that
     * property reports ready.
     */
    public static void showDateDialog(final Context context, final JSONObject function, final Event event){
        final String into = function.optString("into");
        if(into == null){
            event.prepareNextFunction();
            return;
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                try{
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // DatePicker months are zero-based, so month index 2 is written as "3". The
                    // parse accepts single-digit month and day, and the resulting time of day is
                    // local midnight.
                    Date date = inputFormat.parse(year + "-" + (month + 1) + "-" + day);

                    // The "format" field chooses the stored type. "epoch" or "epoch.seconds" give
                    // a long of whole seconds, and "epoch.milliseconds" (also used when the field
                    // is absent) gives a long of milliseconds. Anything else is used as a
                    // SimpleDateFormat pattern and gives a String.
                    String formatString = function.optString("format", null);
                    if(formatString == null)
                        formatString = "epoch.milliseconds";

                    Object value;
                    if(formatString.equals("epoch") || formatString.equals("epoch.seconds")){
                        // Integer division truncates, so 1500 ms is stored as 1.
                        value = date.getTime() / 1000L;
                    }
                    else if(formatString.equals("epoch.milliseconds")){
                        value = date.getTime();
                    }
                    else{
                        SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
                        value = outputFormat.format(date);
                    }


                    // The listener is added before set so it is already in place when the property
                    // reports ready. It unregisters before advancing the event.
                    PropertyManager.addPropertyListener(into, new PropertyManager.PropertyListener() {
                        @Override
                        public void onPropertyReady(String propertyName, Object value) {
                            PropertyManager.removeListener(into, propertyName);
                            event.prepareNextFunction();
                        }
                    }, "datePicker");

                    PropertyManager.set(into, value, null, context);
                }
                catch(Exception e){
                    // A parse failure or an invalid output pattern lands here, and the event
                    // advances without the property being written.
                    event.prepareNextFunction();
                }
            }
        }, year, month, day);
        datePickerDialog.show();
    }
    /**
     * Reads the "default" property first and opens a 12-hour time picker at that time. If the
     * property is null or unusable, the picker opens at the current time. The chosen time is
     * converted and stored the same way as the date picker's result.
     */
    public static void showTimeDialog(final Context context, final JSONObject function, final Event event){
        final String into = function.optString("into");
        if(into == null){
            event.prepareNextFunction();
            return;
        }

        PropertyManager.get(function.optString("default"), context, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String propertyName, Object value) {
                try{
                    Calendar c = Calendar.getInstance();
                    if(value != null){
                        // A Number or a numeric String becomes the start time. Any other type
                        // leaves 0, which places the picker at the epoch instant in local time.
                        long time = 0;
                        try{
                            if(value instanceof Number)
                                time = ((Number)value).longValue();
                            else if(value instanceof String)
                                time = Long.parseLong("" + value);
                            else{
                                time = 0;
                            }
                            // small values are taken as seconds
                            if(time < 9999999999L){
                                // For example, 3600 becomes 3600000 ms; values from 9999999999
                                // upward are kept as milliseconds.
                                time *= 1000;
                            }
                            c.setTimeInMillis(time);
                        }
                        catch(Exception exc){
                            // A non-numeric String throws NumberFormatException here, which leaves
                            // the calendar at the current time.
                            exc.printStackTrace();
                        }
                    }
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);

                    // The false argument below asks for a 12-hour picker, but onTimeSet still
                    // reports hourOfDay as 0–23, which the "H" letter parses.
                    TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            try{
                                SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm");
                                // Only hour and minute are parsed, so the date part is the
                                // formatter's default epoch day in the default time zone. Epoch
                                // outputs therefore hold the chosen time of day shifted by that
                                // zone's offset, not a time on today's date.
                                Date date = inputFormat.parse(hourOfDay + ":" + minute);

                                String formatString = function.optString("format", null);
                                if(formatString == null)
                                    formatString = "epoch.milliseconds";

                                Object value;
                                if(formatString.equals("epoch") || formatString.equals("epoch.seconds")){
                                    value = date.getTime() / 1000L;
                                }
                                else if(formatString.equals("epoch.milliseconds")){
                                    value = date.getTime();
                                }
                                else{
                                    SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
                                    value = outputFormat.format(date);
                                }


                                PropertyManager.addPropertyListener(into, new PropertyManager.PropertyListener() {
                                    @Override
                                    public void onPropertyReady(String propertyName, Object value) {
                                        PropertyManager.removeListener(into, propertyName);
                                        event.prepareNextFunction();
                                    }
                                }, "datePicker");

                                PropertyManager.set(into, value, null, context);
                            }
                            catch(Exception e){
                                event.prepareNextFunction();
                            }
                        }
                    }, hour, minute, false);
                    dialog.show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, "timeDialog");
    }
    /**
     * Chains two dialogs. The date picker opens at today's date, and setting a date opens a
     * 12-hour time picker at the current hour and minute taken from the same Calendar. The
     * combined value is converted and stored only after a time is set.
     */
    public static void showDatetimeDialog(final Context context, final JSONObject function, final Event event){
        final String into = function.optString("into");
        if(into == null){
            event.prepareNextFunction();
            return;
        }
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        try{
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd H:mm");
                            // The month is shifted from zero-based, so index 11 becomes "12",
                            // giving a full local date and time.
                            Date date = inputFormat.parse(year + "-" + (month + 1) + "-" + day + " " + hourOfDay + ":" + minute);

                            String formatString = function.optString("format", null);
                            if(formatString == null)
                                formatString = "epoch.milliseconds";

                            Object value;
                            if(formatString.equals("epoch") || formatString.equals("epoch.seconds")){
                                value = date.getTime() / 1000L;
                            }
                            else if(formatString.equals("epoch.milliseconds")){
                                value = date.getTime();
                            }
                            else{
                                SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
                                value = outputFormat.format(date);
                            }


                            PropertyManager.addPropertyListener(into, new PropertyManager.PropertyListener() {
                                @Override
                                public void onPropertyReady(String propertyName, Object value) {
                                    PropertyManager.removeListener(into, propertyName);
                                    event.prepareNextFunction();
                                }
                            }, "datePicker");

                            PropertyManager.set(into, value, null, context);
                        }
                        catch(Exception e){
                            // As in the single dialogs, a parse or pattern failure advances the
                            // event without writing.
                            event.prepareNextFunction();
                        }
                    }
                }, hour, minute, false);
                dialog.show();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * A number is used directly as a timestamp. A string names a property whose value is fetched
     * asynchronously, and only a Number value is then converted. A non-numeric property value, or
     * an input of any other type, advances the event without writing.
     */
    public static void convertFromDate(final Context context, Object value, final JSONObject function, final Event event){
        if(value instanceof Number){
            convertFromNumber(context, (Number)value, function, event);
        }
        else if(value instanceof String){
            PropertyManager.get((String)value, context, new PropertyManager.PropertyListener() {
                @Override
                public void onPropertyReady(String propertyName, Object value) {
                    try{
                        if(value instanceof Number){
                            convertFromNumber(context, (Number)value, function, event);
                            return;
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    event.prepareNextFunction();
                }
            }, "calendar_event");
        }
        else{
            event.prepareNextFunction();
        }
    }
    /**
     * longValue drops any fraction, so 1.9 becomes 1 before scaling. For example, 86400 is below
     * 10000000000 and becomes 86400000 ms, while 10000000000 itself is kept as milliseconds.
     */
    public static void convertFromNumber(Context context, Number value, JSONObject function, Event event){
        long timestamp = value.longValue();
        // small values are taken as seconds
        if(timestamp < 10000000000L)
            timestamp *= 1000;

        getCurrentDate(context, new Date(timestamp), function, event);
    }
    /**
     * There is no catch, so a bad pattern throws to the caller and does not advance the event.
     */
    public static void getCurrentDate(final Context context, Date value, final JSONObject function, final Event event){
        final String into = function.optString("into");
        if(into == null){
            event.prepareNextFunction();
            return;
        }

        String formatString = function.optString("format", null);
        if(formatString == null)
            formatString = "epoch.milliseconds";

        // Uses the same format selection as the dialogs; for example, 1500 ms with "epoch" stores
        // 1L.
        Object result;
        if(formatString.equals("epoch") || formatString.equals("epoch.seconds")){
            result = value.getTime() / 1000L;
        }
        else if(formatString.equals("epoch.milliseconds")){
            result = value.getTime();
        }
        else{
            SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
            result = outputFormat.format(value);
        }


        // As in the dialogs, the event advances only after the written property reports ready.
        PropertyManager.addPropertyListener(into, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String propertyName, Object value) {
                PropertyManager.removeListener(into, propertyName);
                event.prepareNextFunction();
            }
        }, "datePicker");

        PropertyManager.set(into, result, null, context);
    }
}
