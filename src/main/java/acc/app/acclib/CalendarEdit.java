/*
 * Date field. setOwnerForm registers the activity as its listener and then resets the date to now,
 * so calling it replaces any earlier value.
 */
package acc.app.acclib;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDbCalendarEdit;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarEdit extends ArbDbCalendarEdit
{
    public CalendarEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


    public final void setOwnerForm(AccBaseActivity context)
    {
        listener = context;
        setToNow();
    }

}
