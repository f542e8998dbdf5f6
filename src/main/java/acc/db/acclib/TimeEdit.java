/*
 * Time entry field whose constructor presets second, viewFormat and empty text. attachOwner stores
 * the owning activity and then resets the value to the current time.
 */
package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.TimeEditField;

import android.content.Context;
import android.util.AttributeSet;

public class TimeEdit extends TimeEditField {

    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.second = 1;
        this.viewFormat = 1;
        this.timeText = "";
    }

    public final void attachOwner(BaseActivity2 activity) {
        this.activity = activity;
        resetToNow();
    }

}
