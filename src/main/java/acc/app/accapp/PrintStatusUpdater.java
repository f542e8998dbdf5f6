/*
 * Applies the host print flags on the UI thread, reaching the views through the thread's menu.
 * With both flags set, it shows the print-waiter and open-drawer layouts. IsPrint alone decides
 * the print title. When it is set and printTitleHidden is false, the title is shown, wired to
 * PrintTitleListener and reported through addMes; when IsPrint is clear, the title is hidden.
 */
package acc.app.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public final class PrintStatusUpdater implements Runnable
{
	public final PrintStatusThread thread;
	public final boolean isPrint, isClose;
	public PrintStatusUpdater(PrintStatusThread thread, boolean isPrint, boolean isClose)
	{
		this.thread = thread;
		this.isPrint = isPrint;
		this.isClose = isClose;
	} 
	@Override
	public final void run()
	{
		try
		{
		    if (isPrint && isClose)
			{
			    thread.menu.findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
			    thread.menu.findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
			}
			if (isPrint)
			{
				if (!thread.menu.orderState.printTitleHidden)
				{
					LinearLayout layoutPrintTitle;
						
					layoutPrintTitle = (LinearLayout)thread.menu.findViewById(R.id.layoutPrintTitle);
				    layoutPrintTitle.setVisibility(View.VISIBLE);
				    layoutPrintTitle.setOnClickListener(thread.menu.new PrintTitleListener());
				    ArbGlobal.addMes("layoutPrintTitle");
				}
			} 
	    	else thread.menu.findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
		} 
	    catch (Exception ex)
		{
			ArbGlobal.addError("Acc693", ex);
		}
	}
}
