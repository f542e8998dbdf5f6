/*
 * Dispatches clicks for the Appointments screen by the action code fixed at construction. Code 0
 * opens CardAppointments for the date held in the clicked view's tag, 1 closes the screen and 2
 * reloads it. Any other code treats the view as a list row whose tag holds its Integer index. Row
 * clicks share state with the owner through lastIndex: a first click highlights the row, and a
 * click on the row already highlighted opens it by the GUID in that row's tag.
 */
package acc.db.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class AppointmentClickListener implements View.OnClickListener
{
	public final int action;
	public final Appointments owner;


	public AppointmentClickListener(Appointments owner, int action)
	{
		this.action = action;
		this.owner = owner;
	}


	@Override
	public final void onClick(View view)
	{
		switch (action)
		{
			case 0:
			{
				final Appointments me = owner;
				try
				{
					// The static CardAppointments.instance is pointed at the owner before each
					// start, in both branches that open CardAppointments.
					CardAppointments.instance = me;
					String titleText = (String) view.getTag();
					Intent powerSwitch = new Intent(me, CardAppointments.class);
					powerSwitch.putExtra("Date", titleText);
					me.startActivity(powerSwitch);
				}
				catch (Exception e)
				{
					ArbGlobal.addError("Acc517", e);
				}
			}
			break;
			case 1:
			{
				owner.finish();
			}
			break;
			case 2:
			{
				owner.loadAppointments();
			}
			break;
			default:
			{
				final Appointments me = owner;
				try
				{

					// The tag must be an Integer index into me.rows; a missing or other tag fails
					// the cast or unboxing, and the catch below logs it.
					final int i = (Integer) view.getTag();
					// a second click on the selected row opens it
					if (me.lastIndex == i)
					{
						CardAppointments.instance = me;
						Intent powerSwitch = new Intent(me, CardAppointments.class);
						powerSwitch.putExtra("GUID", (String) me.rows[i].tag);
						me.startActivity(powerSwitch);
					}
					else
					{
						// A lastIndex of -1 means no row is highlighted yet, so nothing is reset;
						// e.g. with lastIndex 2 and a click on row 5, row 2 turns white, row 5
						// yellow and lastIndex becomes 5.
						if (me.lastIndex != -1)
						{
							me.rows[me.lastIndex].titleView.setBackgroundColor(Color.WHITE);
							me.rows[me.lastIndex].subtitleView.setBackgroundColor(Color.WHITE);
							me.rows[me.lastIndex].valueView.setBackgroundColor(Color.WHITE);
							me.rows[me.lastIndex].countView.setBackgroundColor(Color.WHITE);
							((TextView) me.rows[me.lastIndex].actionView).setBackgroundColor(Color.WHITE);
							((TextView) me.rows[me.lastIndex].divider).setBackgroundColor(Color.WHITE);
							me.rows[me.lastIndex].footerLayout.setBackgroundColor(Color.WHITE);
						}
						me.rows[i].titleView.setBackgroundColor(Color.YELLOW);
						me.rows[i].subtitleView.setBackgroundColor(Color.YELLOW);
						me.rows[i].valueView.setBackgroundColor(Color.YELLOW);
						me.rows[i].countView.setBackgroundColor(Color.YELLOW);
						((TextView) me.rows[i].actionView).setBackgroundColor(Color.YELLOW);
						((TextView) me.rows[i].divider).setBackgroundColor(Color.YELLOW);
						me.rows[i].footerLayout.setBackgroundColor(Color.YELLOW);
						me.lastIndex = i;
					}
				}
				catch (Exception e)
				{
					ArbGlobal.addError("Acc518", e);
				}
			}
			break;
		}
	}
}
