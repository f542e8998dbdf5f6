/*
 * Holds a date, plus an hour and minute, behind a text field whose button opens a date picker.
 * setDateParts is the one place that stores year, zero-based month and day and writes them as
 * yyyy-MM-dd text; setDate, setDateTime and setToNow all end up there. Text the user types is
 * never parsed back into those fields. Instead every getter runs getChangeDate, which normalizes
 * the typed text, saves it in dateText and appends a fixed or stored time. Hour and minute stay
 * apart from the text and reach output only through getDateTime.
 */
package acc.db.accapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class ArbDbCalendarEdit extends NumberEditText {

    public BaseActivity2 activity ;
    /**
     * Defaults until a setter runs; month is zero-based, because setToNow stores Calendar.MONTH
     * and setDateParts writes month + 1, so 1 here is the second month.
     */
    public int year = 2015 ;
    public int month = 1 ;
    public int day = 1 ;
    /**
     * Last normalized yyyy-MM-dd string; getChangeDate falls back to it whenever the typed text
     * cannot be parsed.
     */
    public String dateText = "" ;
    /**
     * Kept out of the text: set by setToNow and setTime, formatted only by getChangeTime.
     */
    public int hour = 1 ;
    public int minute = 1 ;

    @Override
    public final void clickButton() {
        // A read-only field ignores the button.
        if(readOnly)
            return;
        try {
            // The picker opens on the stored fields, not on the typed text, so a date typed by
            // hand is not what the dialog starts from.
            DatePickerDialog buildDialog = new DatePickerDialog(this.activity, new CalendarDateSetListener(this), this.year, this.month, this.day);
            buildDialog.show();
        }
        catch (Exception e) {
            ArbGlobal.addError("DB113", e);
        }
        // Reset to black whether or not the dialog could be shown.
        this.setTextColor(Color.BLACK);
    }

    public final void setToNow() {
        try {
            Calendar nowCalendar = Calendar.getInstance();
            // Calendar.MONTH is already zero-based, which is what setDateParts expects.
            this.setDateParts(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
            this.hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            this.minute = nowCalendar.get(Calendar.MINUTE);
        }
        catch (Exception e) {
            ArbGlobal.addError("DB105", e);
        }
    }

    /**
     * Returns the text as yyyy-MM-dd with each part clamped, or the previous dateText when the
     * first dash is not at index 4 or parsing throws; year, month and day are not changed. For
     * example "2023-2-30 10:00" reads day 30, which February lowers to 28, giving "2023-02-28".
     */
    private String getChangeDate() {
        String newDate = this.dateText;
        try {
            String dateStr = this.getText().toString().trim();
            int index = dateStr.indexOf("-");
            if(index != 4)
                return newDate;
            int intYear = ArbConvert.StrToInt(dateStr.substring(0, index));
            dateStr = dateStr.substring(index + 1, dateStr.length());
            index = dateStr.indexOf("-");
            int intMont = ArbConvert.StrToInt(dateStr.substring(0, index));
            dateStr = dateStr.substring(index + 1, dateStr.length());
            int intDay = 0;
            // Anything after a space, such as a time, is dropped.
            index = dateStr.indexOf(" ");
            if(index > 0) {
                intDay = ArbConvert.StrToInt(dateStr.substring(0, index));
                dateStr = dateStr.substring(index, dateStr.length());
            } else {
                intDay = ArbConvert.StrToInt(dateStr);
            }
            // Day is clamped to 1..31 and then to the month's length, using the month as typed,
            // before the month itself is clamped.
            if(intDay < 1)
                intDay = 1;
            if(intDay > 31)
                intDay = 31;
            if(intDay > 30 && (intMont == 4 || intMont == 6 || intMont == 9 || intMont == 11))
                intDay = 30;
            if(intDay > 29 && intMont == 2)
                intDay = 28;
            // Only year % 4 decides a leap year here, so 2024-02-29 stays while 2023-02-29 becomes
            // the 28th.
            if(intDay == 29 && intMont == 2 && intYear % 4 != 0)
                intDay = 28;
            String sDay = Integer.toString(intDay);
            if(intDay <= 9)
                sDay = "0" + sDay;
            sDay = "-" + sDay; 
            // A month outside 1..12 becomes 1, so "2023-13-05" gives "2023-01-05".
            if(intMont > 12 || intMont < 1)
                intMont = 1;
            String sMont = Integer.toString(intMont);
            if(intMont <= 9)
                sMont = "0" + sMont;
            sMont = "-" + sMont + sDay;
            // Years below 2000 are raised to 2000; there is no upper bound.
            if(intYear < 2000)
                intYear = 2000;
            String sYear = Integer.toString(intYear); 
            newDate = sYear + sMont ;
            return newDate;
        }
        catch(Exception e) {
            return this.dateText;
        }
    }

    /**
     * Formats the stored hour and minute as HH:mm with seconds always 00, e.g. hour 7 and minute 5
     * give "07:05:00".
     */
    private String getChangeTime() {
        try {
            String sMinute = Integer.toString(this.minute);
            if(this.minute <= 9)
                sMinute = "0" + sMinute;
            String sHour = Integer.toString(this.hour) + ":" + sMinute;
            if(this.hour <= 9)
                sHour = "0" + sHour;
            return sHour + ":00";
        }
        catch(Exception e) {
            return "00:00:00";
        }
    }

    @Override
    public final void clickFocus(boolean hasFocus) {
        // Losing focus rewrites the visible text in normalized form, e.g. "2023-4-31" becomes
        // "2023-04-30".
        if(!hasFocus)
            this.setText(this.dateText = this.getChangeDate());
    }
    
    /**
     * Each getter re-normalizes the current text into dateText but, unlike clickFocus, leaves the
     * visible text as typed.
     */
    public String getDate() {
        this.dateText = this.getChangeDate();
        return this.dateText + " 00:00:00";
    }

    /**
     * Pairs the normalized date with the stored hour and minute, not with any time typed after the
     * date.
     */
    public String getDateTime() {
        try {
            this.dateText = this.getChangeDate();
            return this.dateText + " " + this.getChangeTime();
        }
        catch (Exception e) {
            ArbGlobal.addError("DB106", e);
            return this.dateText;
        }
    }

    public String getDateBegin() {
        this.dateText = this.getChangeDate();
        return this.dateText;
    }

    /**
     * Uses the last second of the same day, so a span from getDate to getDateEnd covers the whole
     * day.
     */
    public String getDateEnd() {
        this.dateText = this.getChangeDate();
        return this.dateText + " 23:59:59";
    }

    /**
     * First second of the date's year, e.g. "2023-04-30" gives "2023-01-01 00:00:00"; a dateText
     * shorter than four characters makes substring throw and is returned as it is.
     */
    public String getStartTear() {
        try {
            this.dateText = this.getChangeDate();
            return this.dateText.substring(0, 4) + "-01-01 00:00:00";
        }
        catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return this.dateText;
        }
    }

    /**
     * Keeps the first eight characters "yyyy-MM-" and adds "01 00:00:00" for the first day of that
     * month.
     */
    public String getStartMonth() {
        try {
            this.dateText = this.getChangeDate();
            return this.dateText.substring(0, 8) + "01 00:00:00";
        }
        catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return this.dateText;
        }
    }

    /**
     * Reads HH:mm or HH:mm:ss and needs the first colon at index 2, so "9:30" falls back to the
     * current clock time, while "14:30:00" gives hour 14 and minute 30.
     */
    public void setTime(String time) {
        try {
            int index = time.indexOf(":");
            if(index != 2) {
                Calendar c = Calendar.getInstance();
                this.hour = c.get(Calendar.HOUR_OF_DAY);
                this.minute = c.get(Calendar.MINUTE);
                return;
            }
            String sHour = time.substring(0, index);
            time = time.substring(index + 1, time.length());
            index = time.indexOf(":");
            if(index == 2)
                time = time.substring(0, index);
            int iHour = ArbConvert.StrToInt(sHour, this.hour);
            int iMinut = ArbConvert.StrToInt(time, this.minute);
            // Both fields are assigned only after both parses have returned.
            this.hour = iHour;
            this.minute = iMinut;
        }
        catch(Exception e) {
            Calendar c = Calendar.getInstance();
            this.hour = c.get(Calendar.HOUR_OF_DAY);
            this.minute = c.get(Calendar.MINUTE);
        }
    }

    /**
     * A space at index 10 marks "yyyy-MM-dd HH:mm"; any other layout goes to setDate alone, so no
     * time is read from it.
     */
    public void setDateTime(String dubleStr) {
        try {
            String dateStr = dubleStr.trim();
            int index = dateStr.indexOf(" ");
            if(index != 10) {
                this.setDate(dateStr);
                return;
            }
            String datePart = dateStr.substring(0, index).trim();
            String timePart = dateStr.substring(index + 1, dateStr.length()).trim();
            this.setDate(datePart);
            this.setTime(timePart);
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            this.setToNow();
        }
    }

    /**
     * Expects the first dash at index 4 and otherwise sets the date to now; the parts are not
     * range-checked here, so "2023-13-40" is stored and shown as given.
     */
    public void setDate(String dateStr) {
        try {
            int index = dateStr.indexOf("-");
            if(index != 4) {
                this.setToNow();
                return;
            }
            String sYear = dateStr.substring(0, index);
            dateStr = dateStr.substring(index + 1, dateStr.length());
            index = dateStr.indexOf("-");
            // Without a second dash this substring throws, and the catch sets the date to now.
            String sMont = dateStr.substring(0, index);
            dateStr = dateStr.substring(index + 1, dateStr.length());
            index = dateStr.indexOf(" ");
            String sDay = dateStr;
            if(index > 0) {
                sDay = dateStr.substring(0, index);
            }
            int iYear = ArbConvert.StrToInt(sYear, this.year);
            // The text month is one-based, so the stored month is passed as month + 1 and the
            // result is shifted back below; "2024-03-07" reaches setDateParts as (2024, 2, 7).
            int iMont = ArbConvert.StrToInt(sMont, this.month + 1);
            int iDay = ArbConvert.StrToInt(sDay, this.day);
            this.setDateParts(iYear, iMont - 1, iDay);
        }
        catch(Exception e) {
            ArbGlobal.addError("DB115", e);
            this.setToNow();
        }
    }

    /**
     * Stores the parts with month zero-based and writes month + 1 and day padded to two digits,
     * e.g. (2024, 2, 7) gives "2024-03-07"; the year is written unpadded.
     */
    public final void setDateParts(int year, int month, int day) {
        try {
            this.year = year;
            this.month = month;
            this.day = day;
            String sYear = Integer.toString(this.year);
            String sMont = Integer.toString(this.month + 1);
            if (Integer.toString(this.month + 1).length() == 1)
                sMont = "0" + sMont;
            sMont = "-" + sMont;
            String sDay = Integer.toString(this.day);
            if (Integer.toString(this.day).length() == 1) {
                sDay = "0" + sDay;
            }
            sDay = "-" + sDay;
            this.dateText = sYear + sMont + sDay;
            // Setting the text here keeps the visible field and dateText in step.
            this.setText(this.dateText);
        } catch (Exception e) {
            ArbGlobal.addError("DB112", e);
        }
    }

    public String getDateNoTime() {
        this.dateText = this.getChangeDate();
        return this.dateText;
    }

    public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the calendar drawable into the inherited bitmap only while it is still null, so later
     * calls reuse it.
     */
    @Override
    public final void reloadImage() {
        if (bitmap == null)
            bitmap = getResources().getDrawable(R.drawable.arb_calendar);
    }
}
