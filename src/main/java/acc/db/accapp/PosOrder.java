/*
 * Order tracking screen: lists orders and reloads them through BackgroundTask2, showing a loading
 * message when asked. onCreate sets up the title and buttons, loads the orders, schedules a
 * delayed task one second later while autoRefresh is true, and shows the arrived-parts title with
 * the part name for AccountSelection.partDef. finish and onDestroy clear autoRefresh.
 * loadOrdersFor runs background task kind 16 with the given SQL.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

import acc.db.tasks.BackgroundTaskRunner;

public class PosOrder extends PosMenuHooks {

	public ListView partList;
	public ListView orderList;
	public boolean autoRefresh = true;
	public OrderListAdapter orderAdapter;
	/**
	 * Reset to 0 at the start of each reload.
	 */
	public int pendingCount = 0;
	public PosOrderAdapter lineAdapter;

	public final static int DEFAULT_FILTER = 0;
	
	public void reloadOrders(boolean showDialog) {
		
		pendingCount = 0;
		
		// The message is shown only when showDialog is true; the same flag is also passed to the
		// task.
		if (showDialog)
			showMessageById(R.string.loading_data);
		
		new BackgroundTask2(showDialog, 1, this).start();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {

			String sql;
			setContentView(R.layout.pos_order);
			
			setLayoutColorAndLang();
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setOnClickListener(new NavClickListener(5));
			title.setOnLongClickListener(new LongClickHandler2(this, 1));
			
			ImageView backImage = (ImageView)findViewById(R.id.back_image);
			backImage.setOnClickListener(new OrderClickListener(this, 1));
			
			ImageView clearImage = (ImageView)findViewById(R.id.back_image2);
			clearImage.setOnClickListener(new OrderClickListener(this, 2));
									
			partList = (ListView)findViewById(R.id.listPartsRun);
			
			// A failure here is logged under its own code, and the orders still load and the title
			// is still set.
			try	{
				orderList = (ListView)findViewById(R.id.listOrders);
				
				orderList.setAdapter(orderAdapter);
				final Button btnItem = (Button)findViewById(R.id.itemBtn);
				btnItem.setOnClickListener(new OrderClickListener(this, 0));
				final View orderLay = findViewById(R.id.filterContainer);
				orderLay.setVisibility(View.GONE);
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc298", ex);
			}
			
			reloadOrders(true);
			
			// autoRefresh is true by default, so creation always schedules the task; the Handler
			// is created during onCreate and the Timer delay is 1000 ms.
			if (autoRefresh) {
				
				final Handler handler = new Handler();
				Timer timer = new Timer();
				
				timer.schedule(new DelayedPostTask(this, handler, 5), 1000);
				
			}
			
			// Holds the title text, not a query.
			sql = getLang(R.string.arrived_parts);
			
			// The part name is looked up and appended after " / " only when partDef differs from
			// the all-zero GUID.
			if (!AccountSelection.partDef.equals("00000000-0000-0000-0000-000000000000"))
			{
				String partName = AppContext.getDb().getValueStr("Parts", AppContext.getNameField(), "GUID = '"+
						AccountSelection.partDef + "'", "");
				
				sql = sql + " / " + partName;
			}

			title.setText(sql);
			
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc1223", ex);
		}

	}
	
	public void loadOrdersFor(String sql)
	{
		showMessageById(R.string.run_for);
		// The message is shown before the background task kind 16 starts with the given SQL.
		new BackgroundTaskRunner(this, sql, 16).start();
	}
	
	@Override
	public void finish() {
		autoRefresh = false;
		super.finish();
	}

	@Override
	public void onDestroy() {
		autoRefresh = false;
		super.onDestroy();
	}
	
}
