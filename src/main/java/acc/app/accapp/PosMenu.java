/*
 * Drives a touch POS screen that works either as a catalogue or, when the TypeMenu extra is 1, as
 * a self-service menu. onCreate hides most bill controls, saves the language settings, starts a
 * PrintStatusThread and toggles the cart panel open. When onDuplicateBarcode gets a material GUID,
 * it opens an info dialog whose listeners share the quantity and addNotes fields, and they add the
 * item here or to the static sharedMenu. After cart changes, updateCartImage sums line totals and
 * draws the sum onto the cart icon. The flag button swaps between the two saved languages, and
 * finish restores them only while editable is true.
 */
package acc.app.accapp;

import util.CartHiddenTitleTask;
import util.CartTitleImageTask;
import util.DelayedDialogDismissTask;
import util.DialogDismissListener;
import util.SqlFormat;
import util.SystemUiVisibilityListener;

import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDbButton;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.AccessLevel;
import core.EditDialog;
import core.FileUtils;
import core.FontSize;

public class PosMenu extends PosTouchBase 
{   
	public ImageView favoritesImage;
	public ImageView langFlagImage;
	/**
	 * Starts true, so the toggleCartView call in onCreate flips it to false and the screen opens
	 * with the cart panel (layoutRightPos) showing. True means the details and total panels show
	 * instead.
	 */
	public boolean cartHidden = true;
	/**
	 * Read from the TypeMenu intent extra. A value of 1 gives the self-service layout and the
	 * order-number dialog, and 0 lets onOrderUpdated reveal the cart.
	 */
	public int menuType = 0;
	/**
	 * Stays 0 unless onCreate enters the kiosk branch for business type 5, so onWindowFocusChanged
	 * reapplies immersive mode only in that case.
	 */
	public int sdkVersion;
	/**
	 * Gates finish: while false, finish returns without closing. It ends up true after onCreate
	 * only with kiosk mode on and a business type other than 5, and a long press on the menu icon
	 * also sets it.
	 */
	public boolean editable = false;
	/**
	 * Toggled in the material dialog and reset to false each time the dialog opens. When true,
	 * AddToCartListener opens the notes dialog if matching notes exist.
	 */
	public boolean addNotes = false;
	/**
	 * Quantity added from the material dialog. It is reset to 1 on each open, raised by the plus
	 * button, and never taken below 1 by the minus button.
	 */
	public double quantity = 1;
	/**
	 * The material dialog most recently opened. Opening a new one cancels the previous one if it
	 * is still showing.
	 */
	public EditDialog infoDialog;
	/**
	 * Languages captured in onCreate. The flag switch alternates between savedLang and
	 * savedSecondLang, and finish restores all three values.
	 */
	public int savedLang;
	public int savedSecondLang;
	public boolean savedLangSwap;
   
	/**
	 * When set, captions and cart additions are sent to this activity instead of this screen, and
	 * its totalText is copied here.
	 */
	public static BaseSalesActivity sharedMenu;
	
	@Override
	public final void refreshTitle()
	{
		prepareTitle(); 
		title = getLang(menuType == 1 ? R.string.self_service : R.string.catalogue);  
		reloadTitle();
		// Outside business type 5, a screen without an active session posts
		// PosTouchBaseMenuCancelTask on the UI thread after the title reloads.
		if (SqlFormat.businessType != 5 && !sessionActive)
			runOnUiThread(new PosTouchBaseMenuCancelTask(this));
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The launching intent must carry a TypeMenu extra.
		menuType = getIntent().getExtras().getInt("TypeMenu");
		// Copied from the settings before super.onCreate runs, so they are already set while the
		// base class builds the screen.
		layoutOption = BaseSettingActivity.posLayoutOption;
		displayOption = BaseSettingActivity.posDisplayOption;
		materialsMode = BaseSettingActivity.posMaterialsMode;
		refreshOnStart = true;
		super.onCreate(savedInstanceState);
	    try
	    {	 
	    	findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
			findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);

			// Self-service also drops bill rows 04 and 00, which the catalogue keeps.
			if (menuType == 1) 
			{
				findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
			    findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
			}
			findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
			findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
			findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
			findViewById(R.id.layoutGrid).setVisibility(View.GONE);
			findViewById(R.id.layoutNumber).setVisibility(View.GONE);
			findViewById(R.id.layoutNext).setVisibility(View.GONE);
			findViewById(R.id.layoutLast).setVisibility(View.GONE);
			findViewById(R.id.layoutPrior).setVisibility(View.GONE);
			findViewById(R.id.layoutFirst).setVisibility(View.GONE);
			findViewById(R.id.layoutSecurity).setVisibility(View.GONE);
			findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
			// Reads this host's print flags in the background, and PrintStatusUpdater later shows
			// the print controls on the UI thread.
			new PrintStatusThread(this).start();
			// Snapshot of the language settings, used by the flag switch and restored by finish.
			savedLang = AppSettings.language;
			savedSecondLang = AppSettings.secondLanguage;
			savedLangSwap = AppSettings.languageSwap;
			// The flag button appears only when two different languages are configured. Otherwise
			// langFlagImage stays null and updateLangFlag is not called.
			if (savedLang != savedSecondLang) 
			{
				findViewById(R.id.layoutRefresh).setVisibility(View.VISIBLE);
				langFlagImage = ((ImageView)findViewById(R.id.imageRefresh));
				langFlagImage.setOnClickListener(new LanguageSwitchListener());
				updateLangFlag(); 
			}
			findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			favoritesImage = ((ImageView)findViewById(R.id.imageFavorites));
			favoritesImage.setOnClickListener(new CartToggleListener());
			// Because cartHidden starts true, this first toggle sets it to false, shows
			// layoutRightPos, hides the details and total panels, and redraws the cart icon.
			toggleCartView(); 
			// A locked setup makes the order read-only and hides the save button.
			if (AppSettings.isLocked())
			{
				orderState.readOnly = true;
				orderState.hideActions = true;
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
			}
	   
			// Outside business type 5, the editing buttons and the cart icon are hidden, although
			// the cart toggle listener stays attached.
			if (SqlFormat.businessType != 5) 
		    {
				busy = false;
				findViewById(R.id.layoutNew).setVisibility(View.GONE);
				findViewById(R.id.layoutAdd).setVisibility(View.GONE);
				findViewById(R.id.layoutModified).setVisibility(View.GONE);
				findViewById(R.id.layoutDelete).setVisibility(View.GONE);
				favoritesImage.setVisibility(View.GONE);
		    }	
		   
			// Self-service forces view mode 1 with print and save turned off, and selects entry 1
			// of the bill-state spinner.
			if (menuType == 1)
			{
				findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
				findViewById(R.id.layoutPrint).setVisibility(View.VISIBLE);
				orderState.hideActions = false;
				orderState.printEnabled = false;
				orderState.saveEnabled = false;
				orderState.viewMode = 1;
				stateBillSpinner.setSelection(1);
			}
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
		    imageMenu.setImageResource(arb.mhm.arbbarcode.R.drawable.arb_db_cancel);
		    // For business type 5, a tap only reveals a hidden cart and a long press leaves
		    // materials mode and allows closing. Other types use the base menu click handler and
		    // start out editable.
		    if (SqlFormat.businessType == 5)
		    {
		    	imageMenu.setOnClickListener(new CartRevealListener());
		    	imageMenu.setOnLongClickListener(new MenuLongClickListener());
		    }
		    else
		    {
		    	editable = true;
				imageMenu.setOnClickListener(new AccBaseActivity.MenuClickListener());
		    }
		   
		    // With kiosk mode off, editable is cleared, so finish is ignored until a long press.
		    // With kiosk mode on and business type 5, the screen also goes full-screen immersive.
		    if (!AppSettings.kioskMode) editable = false;
		    else if (SqlFormat.businessType == 5)
		    {
		    	try 
		    	{
		    		sdkVersion = Build.VERSION.SDK_INT;
		    		getWindow().getDecorView().setSystemUiVisibility(
		    				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		    				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		    				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		    				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
		    				View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
		    				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		    		final View decorView = getWindow().getDecorView();
		    		decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
		    	}
		    	catch (Exception ex)
		    	{
		    		ArbGlobal.addError("Acc334", ex);
		    	} 
		    }
		} 
	    catch(Exception exception)
	    {
		   	ArbGlobal.addError("Acc962", exception);
	    }
	}
	  
	@Override
	public final void updateBillNumber()
	{
	}
	
	@Override
	public final void startPrintStatusCheck()
	{
		// Starts a new thread on each call to re-read the host flags, and that thread ends by
		// calling closeDialogWait.
		new PrintStatusThread(this).start();
	}
	
	@Override
	public final void onRefreshData(boolean refreshTitle) throws Exception 
	{
		super.onRefreshData(refreshTitle);
		// Redraws the cart icon after the base refresh so its total matches the reloaded items.
		updateCartImage();
	}

	public final class MenuLongClickListener implements View.OnLongClickListener 
	{
		@Override
		public final boolean onLongClick(View view) 
		{
			try
	    	{
				// editable is set before showMessageCloseWindow, so a close that reaches finish is
				// no longer ignored.
				setMaterialsMode(false);
				editable = true;
				showMessageCloseWindow();
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc731", ex);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	public final class CartRevealListener implements View.OnClickListener 
	{
		@Override
	    public final void onClick(View v) 
		{
			// Only opens the cart; a tap while the cart is already shown does nothing.
			if (cartHidden)
				toggleCartView();
		}
	}

	public final class CartToggleListener implements View.OnClickListener 
	{
		@Override
	    public final void onClick(View v) 
		{
			toggleCartView();
		}
	}

	@Override
	public final void clearState()
	{

	}

	@Override
	public final AccessLevel resolveKeyAction(AccessLevel accessLevel) 
	{
		// Key and swipe actions keep their access level only for business type 5; every other type
		// blocks them.
		return SqlFormat.businessType == 5 ? accessLevel : AccessLevel.Block;
	}

	@Override
	public final AccessLevel resolveSwipeAction(AccessLevel accessLevel)
	{
		return SqlFormat.businessType == 5 ? accessLevel : AccessLevel.Block;
	}

	@Override
	public final void setCaption(String noteText, boolean visible) 
	{
		try 
		{
			// Without a shared menu, the base caption logic runs here. With one, the caption is
			// set on it and its total text is mirrored here.
			if (sharedMenu == null) 
				super.setCaption(noteText, visible);
			else 
			{
				sharedMenu.setCaption(noteText, visible);
				totalText.setText(sharedMenu.totalText.getText());
			}
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc504", ex);
		}
	}
    
    public final class DialogCancelListener implements View.OnClickListener 
    {
		@Override
		public final void onClick(View view) 
		{
			try
	    	{
				infoDialog.cancel();
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc736", ex);
			}
		}
	}

	public final class AddToCartListener implements View.OnClickListener 
    {
		@Override
		public final void onClick(View view) 
		{
			try
	    	{
				// The material GUID comes from the tag that showMaterialDialog sets on both the
				// add button and the add image.
				String materialGuid = (String)view.getTag();
				onSaveFinished(true);
				if (sharedMenu == null)
				{
					// null is passed here, where the sharedMenu call passes this activity as the
					// first argument.
					addItem(null, materialGuid, quantity, true);
				}
				else
				{
					sharedMenu.addItem(PosMenu.this, materialGuid, quantity, true);
					totalText.setText(sharedMenu.totalText.getText());
				} 
				updateCartImage();
				infoDialog.cancel();
				// Counts notes with IsView = 1 attached to the material itself or to its group.
				// Any match with addNotes on opens the notes dialog after the info dialog closes.
				if (addNotes && AppContext.getDatabase().getCount("Notes", 
				"IsView = 1 and (MaterialGUID = '" + materialGuid +
				"' or GroupGUID in (select GroupGUID from Materials where GUID = '" + materialGuid + "'))") > 0)
					showNotesDialog(false);
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc504", ex);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		try 
		{
			// API level 19 introduced SYSTEM_UI_FLAG_IMMERSIVE_STICKY. sdkVersion is nonzero only
			// after the kiosk branch in onCreate, so only that screen re-hides the bars each time
			// it regains focus.
			if (sdkVersion >= 19 && hasFocus)
			{
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
						View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} 
		}
		catch (Exception ex)
		{
			// exception... cannot set view of screen
			ArbGlobal.addError("Acc334", ex);
		} 
	}
	
	public final class QuantityIncreaseListener implements View.OnClickListener 
    {
		@Override
		public final void onClick(View view)
		{
			try
	    	{
				// No upper limit; each tap adds 1 and shows the new value through
				// SqlFormat.formatQuantity.
				quantity++;
				((TextView)infoDialog.findViewById(R.id.textQty)).setText(
				SqlFormat.formatQuantity(quantity, false));
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc981", ex);
			}
		}
	}

	public final class QuantityDecreaseListener implements View.OnClickListener 
    {
		@Override
		public final void onClick(View view)
		{
			try
	    	{
				// Floor of 1: at 1 the tap is ignored, and at 3 the display becomes 2.
				if (quantity <= 1) 
					return;
				quantity--;
				((TextView)infoDialog.findViewById(R.id.textQty)).setText(
				SqlFormat.formatQuantity(quantity, false));
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc979", ex);
			}
		}
	}

	public final class NotesToggleListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view) 
		{
			try
	    	{
				// The checkbox image follows the flag, showing check_true when notes will be
				// offered.
				addNotes = !addNotes;
				((ImageView)infoDialog.findViewById(R.id.imageAddNotes)).setImageResource(addNotes ?
				R.drawable.check_true : R.drawable.check_false);
			}
			catch (Exception ex) 
			{
				ArbGlobal.addError("Acc978", ex);
			}
		}
	}

    /**
     * Builds and shows the dialog on the UI thread and returns true at once, before the dialog
     * exists. The return value therefore does not say whether the material was found.
     */
    private boolean showMaterialDialog(final String materialGuid)
    {
    	runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					// Only one info dialog is kept; a still-open one is cancelled before the field
					// is replaced.
					if (infoDialog != null && infoDialog.isShowing())
						infoDialog.cancel();
					infoDialog = new EditDialog(PosMenu.this, 
					R.layout.mat_info, R.string.information, true);
					// The refresh slot is hidden first and then reused below as a second
					// add-to-cart button.
					infoDialog.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);
					((ImageView)infoDialog.findViewById(R.id.imageMenu)).setOnClickListener(new DialogCancelListener());
			    	ImageView matImage = (ImageView)infoDialog.findViewById(arb.mhm.arbbarcode.R.id.imageView);
			    	matImage.setTag(materialGuid);
			    	matImage.setOnClickListener(new ImageZoomListener());
			    	ArbDbButton butAdd = (ArbDbButton)infoDialog.findViewById(R.id.butAdd);
			    	butAdd.setIcon(R.drawable.but_add_cart);
			    	butAdd.setTag(materialGuid);
			    	butAdd.setOnClickListener(new AddToCartListener());
	    	        infoDialog.findViewById(R.id.layoutRefresh).setVisibility(View.VISIBLE);
					ImageView imageAdd = (ImageView)infoDialog.findViewById(R.id.imageRefresh);
					imageAdd.setTag(materialGuid);
				    imageAdd.setOnClickListener(new AddToCartListener()); 
				    imageAdd.setImageResource(R.drawable.but_add_cart);
					ImageView imageDecreased = (ImageView)infoDialog.findViewById(R.id.imageDecreased);
					((ImageView)infoDialog.findViewById(R.id.imagePlus)).setOnClickListener(new QuantityIncreaseListener());
					imageDecreased.setOnClickListener(new QuantityDecreaseListener()); 
					LinearLayout layoutAddNotes = (LinearLayout)infoDialog.findViewById(R.id.layoutAddNotes);
					layoutAddNotes.setOnClickListener(new NotesToggleListener());
					if (SqlFormat.businessType != 5) 
						layoutAddNotes.setVisibility(View.GONE);
					// Each dialog starts at quantity 1 with notes unchecked, whatever the previous
					// dialog held.
					quantity = 1; addNotes = false;
					((TextView)infoDialog.findViewById(R.id.textQty)).setText(
					SqlFormat.formatQuantity(quantity, false));
			    	// Price is read from the column that getGroupName returns, and the material
			    	// GUID is placed directly in the query text.
			    	String sqlQuery = " select " + AppContext.getNameColumn() + " as Name, " + getGroupName() + " as Price, Size, Notes, " +
						"CurrencyGUID, CurrencyVal from Materials " + 
						" where GUID = '" + materialGuid + "'";
		    	  
			    	ArbDbCursor cursor = null;
                    
                    try
			    	{
			    		cursor = AppContext.getDatabase().rawQuery(sqlQuery); 
		    		    cursor.moveToFirst();
		    		    // If no row matches, the dialog still opens and shows its layout defaults.
		    		    if (!cursor.isAfterLast()) 
		    		    {
		    		    	String name = cursor.getStr("Name");
		    		    	double price = cursor.getDouble("Price");
		    		    	final String size = cursor.getStr("Size");
		    		    	final String notes = cursor.getStr("Notes");
		    		    	// When currency is enabled, the price is first converted from the
		    		    	// material's currency. It is then divided by the exchange rate and
		    		    	// rounded to orderState.decimals, so 10 at rate 4 with 2 decimals
		    		    	// gives 2.5.
		    		    	if (AppSettings.currencyEnabled) price = AppContext.convertCurrency(price, cursor.getGuid("CurrencyGUID"),
		    		    	cursor.getDouble("CurrencyVal")); 
		    		    	price = AppContext.roundValue(price / getExchangeRate(), orderState.decimals);
		        		    infoDialog.setTitleText(name);
		        		    ((TextView)infoDialog.findViewById(arb.mhm.arbbarcode.R.id.textName)).setText(name);
		        		    ((TextView)infoDialog.findViewById(R.id.textPrice)).setText(SqlFormat.formatPrice(price, false));
		        		    ((TextView)infoDialog.findViewById(R.id.textSize)).setText(size);
		        		    // An empty size or empty notes hides both the value and its label;
		        		    // both strings must be non-null here.
		        		    if (size.equals(""))
		        		    {
		        		    	infoDialog.findViewById(R.id.textSize2).setVisibility(View.GONE);
		        		    	infoDialog.findViewById(R.id.textSize).setVisibility(View.GONE);
		        		    }
		        		    ((TextView)infoDialog.findViewById(R.id.textNotes)).setText(notes);
		        		    if (notes.equals(""))
		        		    {
		        		    	infoDialog.findViewById(R.id.textNotes).setVisibility(View.GONE);
		        		    	infoDialog.findViewById(R.id.textNotes2).setVisibility(View.GONE);
		        		    }
		    		    	// Tries the cached bitmap first, then loadBitmap; if neither returns
		    		    	// one, the layout's image stays.
		    		    	Bitmap readBitmap = FileUtils.readCachedBitmap(materialGuid);
		    		    	if (readBitmap == null) readBitmap = FileUtils.loadBitmap(materialGuid, true);
		    			    if (readBitmap != null) matImage.setImageBitmap(readBitmap);
		    			    ((TextView)infoDialog.findViewById(R.id.textTitle)).setText(name);
		    		    }  
			    	}
			    	finally
			    	{
			    		// The cursor is closed even when reading a column throws.
			    		if (cursor != null)
			    			cursor.close();
			    	}
                    // A tap outside the dialog dismisses it, and the close icon calls
                    // DialogCancelListener.
                    infoDialog.setCanceledOnTouchOutside(true);
				    infoDialog.show();
				} catch (Exception ex) {
					ArbGlobal.addError("Acc503", ex);
				}
			}
		});
    	return true; 	  
    }
    
    public final class ImageZoomListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view) 
		{
			try
            {
				String materialGuid = (String)view.getTag();
		     	// Uses the same cache-then-load lookup as the info dialog; if no bitmap is found,
		     	// nothing opens.
		     	Bitmap readBitmap = FileUtils.readCachedBitmap(materialGuid);
		     	if (readBitmap == null) readBitmap = FileUtils.loadBitmap(materialGuid, true);
		     	if (readBitmap != null) (new ArbDialogImage()).Execute(PosMenu.this, readBitmap);
			}	    
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc699", ex);
		   	}
		}
	}

    public final class LanguageSwitchListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view) 
		{
			try
			{
				// Alternates between the two saved languages: with 1 and 3 saved, 1 becomes 3 and
				// 3 becomes 1.
				int lang = AppSettings.language == savedLang ? savedSecondLang : savedLang;
				AppSettings.language = lang;
				AppContext.applyLanguage(PosMenu.this, lang);
				// The layout is reloaded after the language is applied so the new strings show,
				// and languageSwap flips on every switch.
				AppContext.reloadLayout(PosMenu.this, R.id.layout_main); 
				AppSettings.languageSwap = !AppSettings.languageSwap;
				// In materials mode, the screen leaves that mode and reloads the groups. Otherwise
				// it reads the selected group before the reload and refreshes that group's
				// materials afterwards, keeping the user's place.
				if (materialsMode)
				{
					setMaterialsMode(false);
					loadGroups("00000000-0000-0000-0000-000000000000");
				}
				else
				{
					String groupGuid = groupsAdapter.getSelected();
					loadGroups("00000000-0000-0000-0000-000000000000");
					refreshMaterials(groupGuid);
				}
				// The flag now shows the language the next tap would pick.
				updateLangFlag();
			}	    
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc965", ex);
		   	}
		}
	}

    public final void updateCartImage()
    {
    	double total = 0;
		try
		{
		    // Adds the lineTotal of each non-null row whose guid findIndex reports as -1. If an
		    // error occurs, the partial sum is kept.
		    for (int h = 0; h < itemsList.count; h++)
		    {
		    	if (itemsList.rows[h] != null && itemsList.findIndex(itemsList.rows[h].guid) == -1)
		    		total += itemsList.rows[h].lineTotal; 
		    }
		} 
		catch (Exception e) 
		{
			ArbGlobal.addError("Acc721", e);
		}
		try 
		{
			// Nothing is drawn until onCreate sets favoritesImage. A hidden cart posts
			// CartHiddenTitleTask, while an open cart builds a badge with the total truncated, so
			// 12.75 shows as 12.
			if (favoritesImage != null)
				runOnUiThread(cartHidden ? new CartHiddenTitleTask(this) : 
			new CartTitleImageTask(this, getRoundCornerBitmap(BitmapFactory.decodeResource(getResources(),
			R.drawable.cart_title_default), BitmapFactory.decodeResource(getResources(), 
			R.drawable.cart_title_back), Integer.toString((int)total))));
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc1068", ex);
		}
	} 
	
    // Copies the template and draws the text on the back image in its top right quarter
    private Bitmap getRoundCornerBitmap(Bitmap templateBitmap, Bitmap backBitmap, String text)
    {
    	// The output matches the template size. For a 200x100 template, the back image's area
    	// (0,0,100,50) is drawn into (100,0,200,50).
    	Bitmap bitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Rect rect = new Rect(0, 0, templateBitmap.getWidth(), templateBitmap.getHeight()); 
    	Canvas canvas = new Canvas(bitmap);
    	canvas.drawBitmap(templateBitmap, null, rect, null);
    	Rect targetRect = new Rect(rect);
    	targetRect.left = rect.right / 2;
    	targetRect.bottom = rect.bottom / 2;
    	rect.right /= 2;
    	rect.bottom /= 2;
    	canvas.drawBitmap(backBitmap, rect, targetRect, null);
    	drawCenteredText(canvas, targetRect, text);
    	return bitmap;
    }
    
    public final void toggleCartView()
	{
		try 
		{
			// Flips the flag first, so each call reaches the opposite state: true shows details
			// and totals, false shows the cart panel. The icon is redrawn either way.
			cartHidden = !cartHidden;
			if (cartHidden)
			{
				findViewById(R.id.layoutDetailsPos).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
				findViewById(R.id.layoutTotalPos).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.layoutDetailsPos).setVisibility(View.GONE);
				findViewById(R.id.layoutRightPos).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
			}
			updateCartImage();
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc964", ex);
		}
	}
    
    public final void drawCenteredText(Canvas canvas, Rect targetRect, String text) 
    {
    	
    	try
    	{
	    	Paint textPaint = new Paint();
	        textPaint.setColor(0xFFFFFFFF); 
	        textPaint.setTextAlign(Paint.Align.CENTER);
	        // White bold text at a fixed size of 70 pixels, not scaled to the target rect.
	        textPaint.setTextSize(70);
	        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	        Rect textBounds = new Rect();
	        textPaint.getTextBounds(text, 0, text.length(), textBounds);
	        textPaint.getTextBounds(text, 0, text.length(), textBounds);
	        // With center alignment, x is the rect's horizontal center, and y moves the baseline
	        // down by 0.4 of the text height. For a rect of (100,0,200,50) and text 50 high, the
	        // text is drawn at 150, 45.
	        canvas.drawText(text, targetRect.left + (targetRect.width() / 2), 
	        targetRect.centerY() + (0.4f * textBounds.height()), textPaint);
    	}
    	catch (Exception ex)
    	{
    		ArbGlobal.addError("Acc559", ex);
    	}
   }

	@Override
	public final void finish()
	{
		// While editable is false, the close request is ignored and the activity stays open.
		if (!editable) return;
		try
		{
			// Restores the saved languages only when two were configured and the user has switched
			// away, and does so before super.finish.
			if (savedLang != savedSecondLang && savedLang != AppSettings.language)
			{
				AppSettings.language = savedLang;
				AppSettings.secondLanguage = savedSecondLang;
				AppSettings.languageSwap = savedLangSwap;
				AppContext.applyLanguage(PosMenu.this, savedLang);
			}
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc731", ex);
		}
		super.finish();
	}
	
	@Override
	public final boolean onDuplicateBarcode(final String foundGuid)
	{
		// A barcode match opens the material dialog, and the result is always true.
		return showMaterialDialog(foundGuid);
	}
	
	public final void updateLangFlag()
	{
		try 
		{
			// Shows the flag of the other language: code 1 gives arb_lang_ar, 3 gives arb_lang_de,
			// 4 gives arb_lang_tr, and any other code gives arb_lang_en. Requires langFlagImage,
			// which exists only when the two saved languages differ.
			int flag = AppSettings.language == savedLang ? savedSecondLang : savedLang;
			if (flag == 1) langFlagImage.setImageResource(R.drawable.arb_lang_ar);
			else if (flag == 3) langFlagImage.setImageResource(R.drawable.arb_lang_de);
			else if (flag == 4) langFlagImage.setImageResource(R.drawable.arb_lang_tr);
			else langFlagImage.setImageResource(R.drawable.arb_lang_en);
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc963", ex);
		}
	}
	
	@Override
	public final void showOrderNumber(final int num) 
	{
		try
		{
			// Self-service opens the cart and shows the number in a dialog that dismisses itself
			// after 5000 ms. Other types only open the cart.
			if (menuType == 1)
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{ 
							if (cartHidden)
								toggleCartView();
							// This local dialog shadows the infoDialog field, so the material
							// dialog stays referenced and is not cancelled.
							EditDialog infoDialog = new EditDialog(PosMenu.this, 
							R.layout.order_number, R.string.order_number, true);
							infoDialog.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);
							((ImageView)infoDialog.findViewById(R.id.imageMenu)).setOnClickListener(new DialogDismissListener(infoDialog));
				    		TextView textOrder = (TextView)infoDialog.findViewById(R.id.textOrder);
				    		textOrder.setText(Integer.toString(num));
				    		TextView textMes1 = (TextView)infoDialog.findViewById(R.id.textMes1);
				    		TextView textMes2 = (TextView)infoDialog.findViewById(R.id.textMes2);
				    		// Message and number text sizes follow the font setting: 40 and 150
				    		// for Small, 50 and 200 for Medium, and 60 and 300 otherwise.
				    		if (AppSettings.fontSize == FontSize.Small)
				    		{
				    			textMes1.setTextSize(40);
				    			textMes2.setTextSize(40);
				    			textOrder.setTextSize(150);
				    		}
				    		else if (AppSettings.fontSize == FontSize.Medium)
				    		{
				    			textMes1.setTextSize(50);
				    			textMes2.setTextSize(50);
				    			textOrder.setTextSize(200);
				    		}
				    		else
				    		{
				    			textMes1.setTextSize(60);
				    			textMes2.setTextSize(60);
				    			textOrder.setTextSize(300);
				    		}
				    		textOrder.setTextColor(0xFF1901FF);
				    		infoDialog.setCanceledOnTouchOutside(true);
						    infoDialog.show();
						    new Handler().postDelayed(new DelayedDialogDismissTask(infoDialog), 5000);
						}
						catch (Exception ex) 
						{
							ArbGlobal.addError("Acc503", ex);
						}
					}
				});
			else runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					if (cartHidden)
						toggleCartView();
				}
			});
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc962", ex);
		}
	}
	
	@Override 
	public final void onOrderUpdated() 
	{
		try 
		{
			// Only the catalogue (menuType 0) reopens the cart on order updates; self-service does
			// this from showOrderNumber.
			if (menuType == 0)
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						if (cartHidden)
							toggleCartView();
					}
				});
		} 
		catch (Exception ex) 
		{
			ArbGlobal.addError("Acc962", ex);
		}
	}
	
}
