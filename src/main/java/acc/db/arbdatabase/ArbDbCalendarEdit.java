/*
 * Date edit field that keeps year, zero-based month and day fields, the hour and minute, and a
 * cached yyyy-MM-dd string in date. Values come in through setDate, setDateTime, setTime, setToNow
 * or the date picker, and setYearMonthDay writes the text. Text the user types is normalised by
 * getChangeDate when focus leaves and on every getter call, so each getter also refreshes date.
 */
package acc.db.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.ArbCompatEdit;
import core.CalendarDateListener;

import java.util.Calendar;

public class ArbDbCalendarEdit extends ArbCompatEdit {
    public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * month is zero-based as in Calendar, so the default month 1 is February, while day is
     * one-based.
     */
    public int year = 2015, month = 1, day = 1;
    public String date = "";
    public int hour = 1, minute = 1;
    /**
     * Activity used as the context for the date picker, so it must be set before clickButton opens
     * the dialog.
     */
    public AccBaseActivity listener;

    public final void setToNow() {
        try {
            final Calendar calendar = Calendar.getInstance();
            final int yearNow = calendar.get(Calendar.YEAR),
                    monthNow = calendar.get(Calendar.MONTH),
                    dayNow = calendar.get(Calendar.DAY_OF_MONTH),
                    hourNow = calendar.get(Calendar.HOUR_OF_DAY),
                    minuteNow = calendar.get(Calendar.MINUTE);
            // setYearMonthDay also rewrites the text and date; hour and minute are updated only
            // after it returns.
            setYearMonthDay(yearNow, monthNow, dayNow);
            hour = hourNow;
            minute = minuteNow;
        } catch (Exception e) {
            ArbGlobal.addError("DB105", e);
        }
    }

    @Override
    public final void clickButton() {
        if (readOnly)
            return;
        try {
            new DatePickerDialog(listener, new CalendarDateListener(this), year, month, day).show();
        } catch (Exception e) {
            ArbGlobal.addError("DB113", e);
        }
        // Runs even when the dialog fails to open.
        setTextColor(Color.BLACK);
    }

    /**
     * Reads the text as yyyy-M-d with an optional part after a space and returns yyyy-MM-dd. If
     * the first dash is not at index 4, or any parse step throws, it returns the cached date
     * unchanged. For example, "2023-2-30" yields "2023-02-28".
     */
    private String getChangeDate() {
        String formattedDate = date;
        try {
            formattedDate = getText().toString().trim();
            int index = formattedDate.indexOf("-");
            if (index != 4)
                return date;
            int y, m, d;
            String st;

            y = ArbConvert.StrToInt(formattedDate.substring(0, index));
            st = formattedDate.substring(index + 1, formattedDate.length());
            index = st.indexOf("-");
            m = ArbConvert.StrToInt(st.substring(0, index));
            st = st.substring(index + 1, st.length());
            index = st.indexOf(" ");
            if (index > 0) {
                d = ArbConvert.StrToInt(st.substring(0, index));
                st.substring(index + 1 - 1, st.length());
            } else
                d = ArbConvert.StrToInt(st);

            // The day is clamped to 1..31, then capped at 30 for April, June, September and
            // November. February days above 29 become 28, and day 29 survives only when y is
            // divisible by 4.
            d = d < 1 ? 1 : d;
            d = d > 31 ? 31 : d;
            if (d > 30 && (m == 4 || m == 6 || m == 9 || m == 11))
                d = 30;
            if (d > 29 && m == 2)
                d = 28;
            if (d == 29 && m == 2 && (y % 4) != 0)
                d = 28;

            String cday = Integer.toString(d);
            if (d <= 9)
                cday = "0" + cday;
            cday = "-" + cday;

            // Months outside 1..12 become 1 and years before 2000 become 2000, so "1999-13-05"
            // yields "2000-01-05".
            m = m <= 12 && m >= 1 ? m : 1;
            String cmon = Integer.toString(m);
            if (m <= 9)
                cmon = "0" + cmon;
            return Integer.toString(y >= 2000 ? y : 2000) + "-" + cmon + cday;
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * @return hh:mm:00, or 00:00:00 on error
     */
    private String getChangeTime() {
        try {
            // Pads hour and minute to two digits, so hour 7 and minute 5 give "07:05:00".
            String cmin = minute <= 9
                    ? "0" + Integer.toString(minute) : Integer.toString(minute);
            return (hour <= 9
                    ? "0" + Integer.toString(hour) : Integer.toString(hour))
                    + ":" + cmin + ":" + "00";
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    @Override
    public final void clickFocus(boolean isFocus) {
        // On focus loss the typed text is normalised and stored in date, while year, month and day
        // keep their old values; gaining focus changes nothing.
        if (!isFocus)
            setText(date = getChangeDate());
    }

    /**
     * @return format yyyy-MM-dd 00:00:00
     */
    public String getDate() {
        date = getChangeDate();
        return date + " " + "00:00:00";
    }

    /**
     * @return format yyyy-MM-dd 23:59:59
     */
    public String getDateEnd() {
        date = getChangeDate();
        return date + " " + "23:59:59";
    }

    public final void addDays(int days) {
        // getDate normalises the text, ArbDateTime.incDay shifts the result, and setDate parses it
        // back into the fields and the text.
        setDate(ArbDateTime.incDay(getDate(), days));
    }

    public final void setMonthStart() {
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR),
                month = calendar.get(Calendar.MONTH);
        // Uses the current year and zero-based month with day 1.
        setYearMonthDay(year, month, 1);
    }

    public final void setCurrentTime() {
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Takes a zero-based month and writes it one-based with zero padding, so (2024, 0, 5) gives
     * "2024-01-05"; the year is written unpadded.
     */
    public final void setYearMonthDay(int year, int month, int day) {
        try {
            this.year = year;
            this.month = month;
            this.day = day;
            String sy, sm, sd;
            sy = Integer.toString(year);
            if (Integer.toString(month + 1).length() == 1)
                sm = sy + "-" + "0" + Integer.toString(month + 1);
            else
                sm = sy + "-" + Integer.toString(month + 1);

            if (Integer.toString(day).length() == 1)
                sd = sm + "-" + "0" + Integer.toString(day);
            else
                sd = sm + "-" + Integer.toString(day);
            setText(date = sd);
        } catch (Exception e) {
            ArbGlobal.addError("DB112", e);
        }
    }

    public String getDateBegin() {
        return date = getChangeDate();
    }

    public String getDateNoTime() {
        return date = getChangeDate();
    }

    public String getDateTime() {
        try {
            date = getChangeDate();
            // Appends the stored hour and minute, not anything typed after the date in the text.
            return date + " " + getChangeTime();
        } catch (Exception e) {
            ArbGlobal.addError("DB106", e);
            return date;
        }
    }

    public String getStartMonth() {
        try {
            date = getChangeDate();
            // Keeps "yyyy-MM-" and sets the day to 01, so "2024-03-17" gives "2024-03-01
            // 00:00:00". A date shorter than 8 characters throws, is logged, and the bare date is
            // returned.
            return date.substring(0, 8) + "01 00:00:00";
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return date;
        }
    }

    public String getStartTear() {
        try {
            date = getChangeDate();
            // Keeps the four-digit year, so "2024-03-17" gives "2024-01-01 00:00:00".
            return date.substring(0, 4) + "-01-01 00:00:00";
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return date;
        }
    }

    @Override
    public final void reloadImage() {
        if (image == null)
            image = getResources().getDrawable(R.drawable.arb_db_calendar);
    }

    public void setDate(String aDate) {
        try {
            // If the first dash is not at index 4, the field resets to the current date and time
            // instead of parsing.
            int index = aDate.indexOf("-");
            if (index != 4) {
                setToNow();
                return;
            }
            String y, m, d = "", t = "00:00:00";

            y = aDate.substring(0, index);
            aDate = aDate.substring(index + 1, aDate.length());
            index = aDate.indexOf("-");
            // A missing second dash makes substring throw, which is logged under DB115 and resets
            // the field to now.
            m = aDate.substring(0, index);
            d = aDate.substring(index + 1, aDate.length());
            index = d.indexOf(" ");
            // Cuts off everything after the first space, so only the day digits reach StrToInt.
            if (index > 0) {
                String dayOnly = d.substring(0, index);
                index += 1;
                t = d.substring(index, d.length());
                d = dayOnly;
            }

            // The current field values are passed to StrToInt as defaults. The month is shifted
            // from one-based text to the zero-based field, so "2024-3-9" sets month 2 and the text
            // "2024-03-09".
            setYearMonthDay(ArbConvert.StrToInt(y, year), ArbConvert.StrToInt(m, month + 1) - 1,
                    ArbConvert.StrToInt(d, day));
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            setToNow();
        }
    }

    public void setDateTime(String aDate) {
        try {
            aDate = aDate.trim();
            // Splits only when the first space sits at index 10, right after a full yyyy-MM-dd;
            // any other shape goes to setDate alone and leaves hour and minute unchanged.
            int index = aDate.indexOf(" ");
            if (index != 10) {
                setDate(aDate);
                return;
            }
            String date = aDate.substring(0, index).trim(), time = aDate.substring(index + 1, aDate.length()).trim();
            setDate(date);
            setTime(time);
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            setToNow();
        }
    }

    public void setTime(String aTime) {
        try {
            int index = aTime.indexOf(":");
            // Expects HH:mm with an optional :ss. "09:30:15" sets 9 and 30, while "9:30" has its
            // colon at index 1 and falls back to the current clock time.
            if (index != 2) {
                setCurrentTime();
                return;
            }
            String h = aTime.substring(0, index),
                    m = aTime.substring(index + 1, aTime.length());

            index = m.indexOf(":");
            if (index == 2)
                m = m.substring(0, index);
            hour = ArbConvert.StrToInt(h, hour);
            minute = ArbConvert.StrToInt(m, minute);
        } catch (Exception e) {
            // Parse failures fall back to the current clock time without logging.
            setCurrentTime();
        }
    }

}
