/*
 * Receives the hour and minute chosen in the time dialog and passes them to the edit's setTime,
 * which stores them and rewrites the shown text.
 */
package acc.db.accapp;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Stores the picked time on the time edit.
 */
public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
   public final TimeEditField edit;

   public TimeSetListener(TimeEditField edit) {
      this.edit = edit;
   }

   @Override
   public final void onTimeSet(TimePicker picker, int hour, int minute) {
      this.edit.setTime(hour, minute);
   }
}
