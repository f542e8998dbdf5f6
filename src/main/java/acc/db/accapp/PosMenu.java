/*
 * Menu and order variant of the touch sales screen. onCreate reads the menu type and price field
 * from intent extras, sets base-class fields before calling super, then hides most sales controls
 * and adapts the rest by menuType and AccountUtils.billingMode. It snapshots defaultIndex,
 * lastIndex and isPrintReceiptOn so finish can write them back, and keeps the total icon badge in
 * step with the bill through reloadBill and updateTotalIcon. In billing mode 5 it keeps the POS
 * controls and re-applies the same system UI flags on focus.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

public class PosMenu extends PosTouchBase {


	/**
	 * Static, so it is shared by every instance; while non-null, updateText forwards to it and
	 * copies its text field.
	 */
	public static PosSalesBase sharedMenu;
	
	/**
	 * Empty keeps the configured price fields; any other value overrides all four price fields in
	 * settings.
	 */
	public String priceField = "";
	/**
	 * Starts true, but onCreate calls toggleLayout once, so the screen opens with it false and the
	 * control layout shown.
	 */
	public boolean showTotals = true;
	/**
	 * 1 selects the print-order variant; onBillSaved acts only when it is 0.
	 */
	public int menuType = 0;
	public boolean isPaused = false;
	public double scale = 1;
	public ImageView modeIcon;
	public ImageView totalIcon;
	/**
	 * initialMode, savedMode and savedPrinterFlag are snapshots taken in onCreate; finish writes
	 * them back to SettingsStore.
	 */
	public int initialMode;
	public int savedMode;
	public boolean savedPrinterFlag;
	/**
	 * Set true only outside billing mode 5 and cleared again when the version is not checked;
	 * while false, finish does nothing.
	 */
	public boolean saveOnFinish = false;
	public AlignedDialog loadOrders;
	/**
	 * Stays 0 unless billing mode is 5, so onWindowFocusChanged re-applies the UI flags only in
	 * that mode.
	 */
	public int sdkVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras and base-class fields are assigned before super.onCreate, so anything the base
		// reads during its own creation already sees these values.
		menuType = getExtrasInt("TypeMenu");
		priceField = getExtrasStr("PriceFieldMenu");
		viewMode = AccountSelection.groupCountMenu;
		rowLimit = AccountSelection.materialCountMenu;
		compactLayout = AccountSelection.isShowGroupsOneScreenMenu;
		isSimpleStyle = true;
		super.onCreate(savedInstanceState);
		
		try	{
			
			findViewById(R.id.mode_bar).setVisibility(View.GONE);
			findViewById(R.id.custItem).setVisibility(View.GONE);
			findViewById(R.id.salesmanItem).setVisibility(View.GONE);
			findViewById(R.id.equipmentItem).setVisibility(View.GONE);
			if (menuType == 1)
			{
				findViewById(R.id.whItem).setVisibility(View.GONE);
				findViewById(R.id.cashItem).setVisibility(View.GONE);
			}
			
			findViewById(R.id.totalLayout).setVisibility(View.GONE);
			findViewById(R.id.notes_bar).setVisibility(View.GONE);
			findViewById(R.id.static_add_bar).setVisibility(View.GONE);
			findViewById(R.id.print_button).setVisibility(View.GONE);
			findViewById(R.id.units_bar).setVisibility(View.GONE);
			findViewById(R.id.mat_image_checkbox).setVisibility(View.GONE);
			findViewById(R.id.bill_item_edit).setVisibility(View.GONE);
			findViewById(R.id.display_message_button).setVisibility(View.GONE);
			findViewById(R.id.onlineTopMenu).setVisibility(View.GONE);
			findViewById(R.id.profile_button).setVisibility(View.GONE);
			findViewById(R.id.number_item_bar).setVisibility(View.GONE);

			startLoading();
			
			initialMode = SettingsStore.defaultIndex;
			savedMode = SettingsStore.lastIndex;
			savedPrinterFlag = SettingsStore.isPrintReceiptOn;
			
			// The mode icon and its click handler exist only when the default and last index
			// differ; otherwise modeIcon stays null.
			if (initialMode != savedMode)
			{
				findViewById(R.id.modeImage).setVisibility(View.VISIBLE);
				modeIcon = (ImageView)findViewById(R.id.back_image2);
				modeIcon.setOnClickListener(new PosMenuClickListener(this, 6));
				updateModeIcon();
			}
			
			findViewById(R.id.totalImage).setVisibility(View.VISIBLE);
			totalIcon = (ImageView)findViewById(R.id.totalImageView);
			totalIcon.setOnClickListener(new PosMenuClickListener(this, 3));
			
			// Flips showTotals from its initial true to false and refreshes the total icon.
			toggleLayout();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc962", ex);
			// A failure in the first block skips all remaining setup, including the back button
			// and UI flags.
			return;
		}
		
		try	{
			if (SettingsStore.isPrintModeSingle())
			{
				settings.singleMode = true;
				settings.showSearch = true;
				findViewById(R.id.number_bar).setVisibility(View.GONE);
			}
			
			// totalIcon is non-null here because the first block returns on any failure before
			// this point.
			if (AccountUtils.billingMode != 5)
			{
				posEnabled = false;
				findViewById(R.id.openDayItem).setVisibility(View.GONE);
				findViewById(R.id.buttonBar).setVisibility(View.GONE);
				findViewById(R.id.mat_container).setVisibility(View.GONE);
				findViewById(R.id.billStatePanel).setVisibility(View.GONE);
				totalIcon.setVisibility(View.GONE);
			}
				
			if (menuType == 1)
			{
				findViewById(R.id.slaughter_view).setVisibility(View.GONE);
				findViewById(R.id.order_view).setVisibility(View.VISIBLE);
				settings.showSearch = false;
				settings.showNumpad = false;
				settings.showDiscount = false;
				settings.defaultView = 1;
				// The order variant starts with bill state index 1 selected and search, numpad and
				// discount turned off.
				stateBillSpinner.setSelection(1);
			}
			
			if (!priceField.equals(""))
			{
				settings.priceFieldLocal = priceField;
				settings.priceFieldTakeaway = priceField;
				settings.priceFieldOther = priceField;
				settings.priceFieldDelivery = priceField;
			}
			
			ImageView backImg = (ImageView)findViewById(R.id.back_image);
			backImg.setImageResource(R.drawable.new_run);
			
			if (AccountUtils.billingMode == 5)
			{
				backImg.setOnClickListener(new PosMenuClickListener(this, 7));
				backImg.setOnLongClickListener(new LongClickHandler4(this, 18));
			}
			else
			{
				saveOnFinish = true;
				backImg.setOnClickListener(new BackOrRunClickListener(this, 0));
			}
		
			// With the version unchecked, finish is disabled and the immersive setup below is
			// skipped.
			if (!SettingsStore.isVersionChecked) {
				saveOnFinish = false;
				return;
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc962", ex);
			return;
		}

		if (AccountUtils.billingMode == 5) {
			try	{
				sdkVersion = Build.VERSION.SDK_INT;
				// Same flag value as in onWindowFocusChanged; change both together.
				getWindow().getDecorView().setSystemUiVisibility(5894);
				View decorView = getWindow().getDecorView();
				decorView .setOnSystemUiVisibilityChangeListener (new ImmersiveModeListener(decorView, 1));
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc334", ex);
			}
		}
		
	}
	
	@Override
	public void reloadSettings()
	{
		setupToolbar();
		titleText = getLang((menuType == 1)? R.string.print_order_title : R.string.menu_title);
		reloadTitle();	

		// A refresh is posted only outside billing mode 5 and only while extras are not yet
		// loaded.
		if ((AccountUtils.billingMode != 5) && !extrasLoaded)
			runOnUiThread(new PosRefreshRunnable(this, 4));
		
	}
	
	@Override 
	public boolean isAllowed(String action)
	{
		// Always returns true; the action is handed to a UI task instead of being checked here.
		runOnUiThread(new CursorUiTask(this, action, 29));
		return true;
	}
	
	public void toggleLayout() {
		try {
			showTotals = !showTotals;
			if (showTotals) {
				findViewById(R.id.footer_item).setVisibility(View.VISIBLE);
				findViewById(R.id.control_layout).setVisibility(View.GONE);
				findViewById(R.id.materials_layout).setVisibility(View.VISIBLE);
			} else {

				findViewById(R.id.footer_item).setVisibility(View.GONE);
				findViewById(R.id.control_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.materials_layout).setVisibility(View.GONE);

			}

			updateTotalIcon();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc964", ex);
		}

	}
	
	@Override
	public int adjustModifyPermission(int index)
	{
		// Outside billing mode 5 both permission adjusters return 1 whatever the input; in mode 5
		// they return their argument unchanged.
		return (AccountUtils.billingMode != 5)? 1 : index;
	}

	@Override
	public int adjustAddPermission(int position)
	{
		return (AccountUtils.billingMode != 5)? 1 : position;
	}

	@Override
	public void updateText(String text, boolean refresh)
	{
		try {
			PosSalesBase menu = sharedMenu;
			if (menu == null)
				super.updateText(text, refresh);
			else
			{
				menu.updateText(text, refresh);
				textField.setText(sharedMenu.textField.getText());
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc504", ex);
		}
	}

	@Override
	public void reloadBill(boolean refresh) throws Exception {
		super.reloadBill(refresh);
		updateTotalIcon();
	}

 	@Override
 	public void onBillSaved() {
 		try {
 			
 			// Only menu type 0 reacts to a saved bill.
 			if (menuType != 0)
 				return;
 			
 			runOnUiThread(new PosMenuRunnable(this, 1));
 			
 		}
 		catch (Exception ex)
 		{
 			ArbGlobal.addError("Acc962", ex);
 		}
 	}
 	
 	@Override
 	public void onBillNumberSaved(int billNumber) {
 		try {
 			
 			// The order variant passes the saved bill number to its UI task; other types run the
 			// plain menu task.
 			if (menuType == 1)
 				runOnUiThread(new UiUpdateRunnable(this, billNumber, 3));
 			else
 				runOnUiThread(new PosMenuRunnable(this, 0));
 			
 		}
 		catch (Exception ex)
 		{
 			ArbGlobal.addError("Acc962", ex);
 		}
 	}
	
 	/**
 	 * Draws white bold text of size 70, centered horizontally by CENTER alignment; the baseline is
 	 * the rect's center plus 0.4 of the text height, so centerY 50 and text height 40 give a
 	 * baseline at 66. Errors are logged, not thrown.
 	 */
 	public static void drawCenteredText( Canvas canvas, Rect rect, String text ) {
		try {
		    Paint paint = new Paint();
		    paint.setColor( Color.WHITE );
		    paint.setTextAlign( Paint.Align.CENTER );
		    paint.setTextSize( 70 );
		    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		    Rect bounds = new Rect();
		    paint.getTextBounds( text, 0, text.length(), bounds );

		    float y = rect.centerY() + bounds.height() * 0.4f;

		    bounds = new Rect();
		    paint.getTextBounds( text, 0, text.length(), bounds );    
		    canvas.drawText( text, rect.left + rect.width()/2 , y, paint );
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc559", ex);
		}

	}
 	
 	public void updateTotalIcon()
	{
		// Sums qty of non-null rows whose guid findRowIndex reports as -1; the total is truncated
		// for the badge, so 2.5 shows as 2.
		double count = 0;

		try {
			for (int i = 0; i < billTable.rowCount; i++) {
				ItemRecord2 row = billTable.rows[i];
				if (row == null)
					continue;

				if (billTable.findRowIndex(row.guid) == -1)
					count += billTable.rows[i].qty;
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc721", ex);			
		}

		try {
			if (totalIcon != null)
			{
				Runnable runnable;
				// With totals shown the icon is updated by a plain runnable; otherwise a badge
				// bitmap is composed and posted.
				if (showTotals)
					runnable = new PosMenuRunnable(this, 2);
				else
				{
					Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.total_icon);
					Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.total_badge);
					Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
					Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
					Canvas canvas = new Canvas(result);
					canvas.drawBitmap(icon, null, rect, null);

					// the item count is drawn on the upper right quarter of the icon
					Rect badgeRect = new Rect(rect);
					// For a 100x80 icon, badgeRect becomes (50,0,100,40) and rect becomes
					// (0,0,50,40), which is used as the source region read from the badge bitmap.
					int right = rect.right;
					badgeRect.left = right / 2;
					badgeRect.bottom = rect.bottom / 2;
					rect.right = right / 2;
					rect.bottom /= 2;
					canvas.drawBitmap(badge, rect, badgeRect, null);
					drawCenteredText(canvas, badgeRect, Integer.toString((int) count));
					runnable = new UiUpdateTask3(this, result, 0);
				}
				runOnUiThread(runnable);
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc1068", ex);
		}
		
	}
	
 	@Override
 	public void startLoading() {
 	    // Loading runs on AsyncTaskRunner kind 12.
 	    new AsyncTaskRunner(this, 12).start();
 	}
 	
	@Override
 	public void finish() {
 		// Returns without calling super.finish when saveOnFinish is false, so this call does not
 		// finish the activity.
 		if (!saveOnFinish)
 			return;
 		
 		try {
 			// Restores the snapshots only if the modes differed at start and defaultIndex has
 			// since moved away from its initial value, then reapplies the language for that index.
 			if ((initialMode != savedMode) && (initialMode != SettingsStore.defaultIndex))
 			{
 				SettingsStore.defaultIndex = initialMode;
 				SettingsStore.lastIndex = savedMode;
 				SettingsStore.isPrintReceiptOn = savedPrinterFlag;
 				
 				AppContext.applyLanguage(this, SettingsStore.defaultIndex);
 				
 			}
 		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc731", ex);
		}
 		
 		super.finish();
 	}
 	
 	public void updateModeIcon() {
 		
 		try {
		
			int index;
			// Shows the other mode: if defaultIndex is still initial, use savedMode, or initial
			// when both match; otherwise initial. With initial 1, saved 3 and default 1 the index
			// is 3, the inhouse image.
			if (SettingsStore.defaultIndex == initialMode)
			{
				index = savedMode;
				
				if (SettingsStore.defaultIndex == index)
					index = initialMode;	
				
			}
			else
			{
				index = initialMode;
			}
 		
	 		// Indexes 1, 4 and 3 have their own images; every other value shows the pickup image.
	 		if (index == 1)
	 			modeIcon.setImageResource(R.drawable.delivery);
	 		else if (index == 4)
	 			modeIcon.setImageResource(R.drawable.waiting);
	 		else if (index == 3)
	 			modeIcon.setImageResource(R.drawable.inhouse);
	 		else
	 			modeIcon.setImageResource(R.drawable.pickup);
	 		
 		}
 		catch (Exception ex)
 		{
 			ArbGlobal.addError("Acc963", ex);
 		}
 	}
 	
 	@Override
 	public void onWindowFocusChanged(boolean hasFocus) {
 		super.onWindowFocusChanged(hasFocus);
 		try {
 			// Requires sdkVersion of at least 19, which only billing mode 5 sets, and fires only
 			// when focus is gained.
 			if ((sdkVersion >= 19) && hasFocus) 
 				getWindow().getDecorView().setSystemUiVisibility(5894);
 		}
 		catch (Exception ex) 
 		{
 			ArbGlobal.addError("Acc334", ex);
 		}
 		
 	}

 }
