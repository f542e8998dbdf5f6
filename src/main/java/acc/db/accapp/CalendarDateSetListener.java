/*
 * Copies the date picked in a DatePickerDialog into an ArbDbCalendarEdit, both into its year,
 * month and day fields and through setDateParts.
 */
package acc.db.accapp;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class CalendarDateSetListener implements DatePickerDialog.OnDateSetListener {
   public final ArbDbCalendarEdit calendar;

   public CalendarDateSetListener(ArbDbCalendarEdit calendar) {
      this.calendar = calendar;
   }

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int day) {
      ArbDbCalendarEdit calendar = this.calendar;
      calendar.year = year;
      // Stored as the picker gives it, which is zero-based: January is 0.
      calendar.month = month;
      calendar.day = day;
      calendar.setDateParts(year, month, day);
   }
}
