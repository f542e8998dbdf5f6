package acc.db.accapp;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

/**
 * An edit holding a time of day, picked with the time dialog, as the calendar edit holds a date.
 * second 1 shows the seconds (always :00); viewFormat 1 picks in 24-hour form. The date-time
 * helpers put the time on a date, for the start or the end of the minute.
 */
public class TimeEditField extends NumberEditText {

    public BaseActivity2 activity;
    /**
     * setTime stores hour and minute without range checks; only setHourMinute wraps them.
     */
    public int hour = 0;
    public int minute = 0;
    /**
     * A flag, not a seconds value: 1 appends ":00" to the shown text.
     */
    public int second = 0;
    /**
     * 1 gives the 24-hour picker; any other value gives the 12-hour one.
     */
    public int viewFormat = 0;
    public String timeText = "";

    public TimeEditField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clickButton() {
        if (readOnly)
            return;
        try {
            // The picker opens at the stored hour and minute, so it starts at 00:00 until a time
            // is set.
            TimePickerDialog dialog = new TimePickerDialog(this.activity, new TimeSetListener(this), this.hour, this.minute, this.viewFormat == 1);
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB116", e);
        }
        // Black is set even when the dialog failed to open; read-only edits return before it.
        this.setTextColor(Color.BLACK);
    }

    public final void resetToNow() {
        Calendar now = Calendar.getInstance();
        // Seconds of the clock are dropped; only hour and minute are kept.
        setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public final int getHour() {
        return this.hour;
    }

    public final int getMinute() {
        return this.minute;
    }

    public final void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.timeText = getTime();
        this.setText(this.timeText);
    }

    /** Adds minutes past 59 to the hour, so 10:75 becomes 11:15; the hour wraps at 24. */
    public final void setHourMinute(int hour, int minute) {
        setTime((hour + minute / 60) % 24, minute % 60);
    }

    /** "HH:mm", or "HH:mm:00" when seconds are shown. */
    public final String getTime() {
        // Numbers up to 9 get a leading zero: hour 7, minute 5 gives "07:05", and "07:05:00" with
        // second 1.
        String text = (this.hour <= 9 ? "0" : "") + this.hour + ":" + (this.minute <= 9 ? "0" : "") + this.minute;
        if (this.second == 1)
            text += ":00";
        return text;
    }

    /** Reads "HH:mm" or "HH:mm:ss"; text without a time keeps the current one. */
    public final void setTime(String time) {
        int index = time.indexOf(":");
        // Also rejects ":30", a colon with no hour before it.
        if (index < 1)
            return;
        int h = ArbConvert.StrToInt(time.substring(0, index).trim(), this.hour);
        String rest = time.substring(index + 1);
        index = rest.indexOf(":");
        // Seconds after a second colon are dropped: "10:15:30" sets 10:15.
        if (index >= 0)
            rest = rest.substring(0, index);
        setTime(h, ArbConvert.StrToInt(rest.trim(), this.minute));
    }

    /** Takes the time part of a "yyyy-MM-dd HH:mm:ss" value. */
    public final void setDate(String dateTime) {
        // Text without a space, such as a plain date, leaves the time unchanged.
        int index = dateTime.trim().indexOf(" ");
        if (index > 0)
            setTime(dateTime.trim().substring(index + 1));
    }

    /** The date of dateValue at this time, start of the minute: "yyyy-MM-dd HH:mm:00". */
    public final String formatDateTime(String dateValue) {
        // Padded as in getTime, but the seconds are written as :00 whatever second holds.
        return AccountUtils.truncateToDate(dateValue) + " " + (this.hour <= 9 ? "0" : "") + this.hour + ":" + (this.minute <= 9 ? "0" : "") + this.minute + ":00";
    }

    /** The date of dateValue at this time, end of the minute: "yyyy-MM-dd HH:mm:59". */
    public final String formatDateTimeEnd(String dateValue) {
        return AccountUtils.truncateToDate(dateValue) + " " + (this.hour <= 9 ? "0" : "") + this.hour + ":" + (this.minute <= 9 ? "0" : "") + this.minute + ":59";
    }
}
