/*
 * Shows reconciliation balances for one account, which arrives as the AccountGUID extra, and lets
 * the user record a new reconciliation row for it. onCreate sets up the header images and fixes
 * the account as read-only, then calls refreshBalance, which hands the account and date to a
 * background LoadBalanceTask. The add image opens showBalanceDialog. In that dialog, loadBalances
 * sums the posted entry items up to the chosen date into debitValue and creditValue.
 * OkClickListener saves those two fields to BalanceReconciliation, closes the dialog and calls
 * refreshBalance again.
 */
package acc.app.accapp;

import common.LoadBalanceTask;
import common.ReportTitle;
import common.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.EditDialog;

public class ReconciliationBalance extends AccBaseActivity {

	public ReportTitle reportKey;
	
	// Main Form
	public CalendarEdit dateEdit;
	public AccountsEdit accountEdit;
	public ListView listTree;
	
	// Dialog
	public static final int UNUSED_INDEX = 0;
	/**
	 * Kept between openings so showBalanceDialog can tell whether a dialog is still on screen;
	 * each new opening replaces it and all the dialog field references below.
	 */
	public EditDialog balanceDialog;
	public CalendarEdit dialogDateEdit;
	/**
	 * The dialog widgets are assigned only in showBalanceDialog, so loadBalances and
	 * OkClickListener depend on the dialog having been built first.
	 */
	public AccountsEdit dialogAccountEdit;
	public ArbDBEditText notesText;
	public ArbDBEditText debitText;
	public ArbDBEditText creditText;
	public ArbDBEditText balanceText;

	/**
	 * Last sums read by loadBalances; OkClickListener inserts these fields, not the text shown in
	 * the dialog. If the cursor yields no row, they keep the values from the previous load.
	 */
	public double debitValue = 0.0;
	public double creditValue = 0.0;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconciliation_balance);
		
		try {
			// set layout color and language
			setLayoutColorAndLang();
            
            // values from other form
            Bundle extras = getIntent().getExtras();  
            // Form values            
        	String accountGUID = extras.getString("AccountGUID");

            // IMAGE: Show menu
            ImageView imageMenu = (ImageView)this.findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());
            
            // IMAGE: Refresh
            ImageView refreshImage = (ImageView)this.findViewById(R.id.imageRefresh);
            refreshImage.setOnClickListener(new RefreshClickListener());
            
            // IMAGE: Favorites
            ImageView imageFavorites = (ImageView)this.findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new FavoritesClickListener());
        	imageFavorites.setOnLongClickListener(new FavoritesLongClickListener());
        	// The favorites layout is made visible only when SqlFormat.businessType is 1 or 12;
        	// for other values it keeps the visibility set in the layout file.
        	if ((SqlFormat.businessType == 1) || (SqlFormat.businessType == 12)) {
				this.findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}
        	
        	// IMAGE: Open Dialog
			LinearLayout imageLayout = (LinearLayout)this.findViewById(R.id.layoutPrintTitle);
			// The print-title area serves here as the button that opens the entry dialog, and
			// shows an add icon.
			imageLayout.setOnClickListener(new OpenDialogClickListener());
			imageLayout.setVisibility(View.VISIBLE);
			ImageView imageImage	 = (ImageView)this.findViewById(R.id.imagePrintTitle);
			imageImage.setImageResource(R.drawable.arb_db_add);
			
    		dateEdit = (CalendarEdit)this.findViewById(R.id.editDate);
    		dateEdit.setOwnerForm(this);
    		
			// account
			accountEdit = (AccountsEdit)this.findViewById(R.id.editAccounts);
			accountEdit.loadPostableAccounts(this);
			// The list of postable accounts is loaded before setGUID runs. The check below
			// compares the result with the all-zero GUID and, on a match, shows a message and
			// closes the form before any load starts.
			accountEdit.setGUID(accountGUID);
			accountEdit.setReadOnly();
			if (accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				// Can not match any account
				showMes(R.string.mes_can_not_match_account);
				finish();
				// finish() does not stop this method, so the return keeps the rest of the setup
				// and the first refresh from running.
				return;
			}

			listTree = (ListView)this.findViewById(R.id.listTree);
        	
            // Titles
            TextView titleText = (TextView)this.findViewById(R.id.textTitle);
            titleText.setText(getLang(R.string.balance_reconciliation));
        	titleText.setOnClickListener(new TitleClickListener());
        	titleText.setOnLongClickListener(new TitleLongClickListener());
			
        	// Can be start
        	refreshBalance();
		} catch (Exception ee) {
			// Any failure during setup is logged under Acc804, and the form stays open in whatever
			// state it reached.
			ArbGlobal.addError("Acc804", ee);
		}
	}
    
    /**
     * Reads the account and date from the main form and shows an indeterminate progress dialog. It
     * passes both values and the dialog to LoadBalanceTask, which starts its work on start().
     */
    public final void refreshBalance() {
    	// Enter data
		String accountGUID = accountEdit.getGUID();
		String date = dateEdit.getDate();
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
        LoadBalanceTask f_LoadBalanceTask = new LoadBalanceTask(this, accountGUID, date, progressDialog);
        f_LoadBalanceTask.start();
    }
    
	public final void showBalanceDialog() {
		try {
			
			// Keep the dialog that is already open
            if (balanceDialog != null) {
            	if (balanceDialog.isShowing()) {
					return;
				}
            }
            
			// Create Dialog
			balanceDialog = new EditDialog(this, R.layout.edit_reconciliation_balance, R.string.enter_balance_reconciliation);
			balanceDialog.prepare();
	        
			// Account
			dialogAccountEdit = (AccountsEdit)balanceDialog.findViewById(R.id.editAccounts);
			dialogAccountEdit.loadPostableAccounts(this);
			// The dialog copies the main form's account and cannot change it, so loadBalances and
			// the save always use the account the form was opened with.
			dialogAccountEdit.setGUID(accountEdit.getGUID());
			dialogAccountEdit.setReadOnly();

			dialogDateEdit = (CalendarEdit)balanceDialog.findViewById(R.id.editDate);
			dialogDateEdit.setOwnerForm(this);
        	
			debitText = (ArbDBEditText)balanceDialog.findViewById(R.id.editDebit);
			// Debit, credit and balance are read-only and start blank; only loadBalances fills
			// them. Notes is the only field the user types into.
			debitText.setText("");
			debitText.setReadOnly();
			
			creditText = (ArbDBEditText)balanceDialog.findViewById(R.id.editCredit);
			creditText.setText("");
			creditText.setReadOnly();
			
			balanceText = (ArbDBEditText)balanceDialog.findViewById(R.id.editBalance);
			balanceText.setText("");
			balanceText.setReadOnly();
			
			notesText = (ArbDBEditText)balanceDialog.findViewById(R.id.editNotes);
			notesText.setText("");

        	// Button OK
        	Button b = (Button)balanceDialog.findViewById(R.id.buttonOK);
			b.setTag(1);
        	b.setOnClickListener(new OkClickListener());
        	
        	// Button cancel
        	Button bCancel = (Button)balanceDialog.findViewById(R.id.buttonCancel);
			bCancel.setTag(0);
			bCancel.setOnClickListener(new CancelClickListener());
			
        	// start
        	loadBalances();
			
			dialogDateEdit.addTextChangedListener(new TextWatcher() {
    			@Override
				public void afterTextChanged(Editable q) {
    				// start
    				loadBalances();
    			}
    			@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    			}
    			@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    			}
    		});
			
			// Show dialog
			balanceDialog.setCanceledOnTouchOutside(false);
			balanceDialog.show();
		} catch (Exception ee) {
			ArbGlobal.addError("Acc708", ee);
		}
	}

	/**
	 * Sums Debit and Credit of EntryBondsItems for the dialog's account, across bonds dated on or
	 * before the dialog date and not in the recycle bin. Example: items with debit 100 and 50 and
	 * credit 30 give debit 150, credit 30 and balance 120. If the account GUID is the all-zero
	 * GUID, it returns early and leaves the fields and values unchanged.
	 */
	public final void loadBalances() {
		try {
			// Check account
			String accountGUID = dialogAccountEdit.getGUID();
			if	(accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return;
			}
			
			/**
			 * Get data
			 */
			
			// Get sql
			String sql = "";
			sql = sql + " select ";
			sql = sql + " sum(EntryBondsItems.Debit) as Debit ";
			sql = sql + " , sum(EntryBondsItems.Credit) as Credit ";
			sql = sql + " from EntryBonds ";
			sql = sql + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			sql = sql + " where EntryBondsItems.AccountGUID = '" + accountGUID + "' ";
			sql = sql + " and EntryBonds.Date <= '" + dialogDateEdit.getDate() + "' ";
			sql = sql + " and EntryBonds.IsRecycleBin = 0 ";

			// Open cursor
			ArbDbCursor c = null;
			try {
				c = AppContext.getDatabase().rawQuery(sql);
			    
				// Load cursor
				c.moveToFirst();
		        // The break means at most the first row is read; the aggregate query returns its
		        // sums on that row.
		        while (c.isAfterLast() == false) {
			        debitValue = c.getDouble("Debit");
			        creditValue = c.getDouble("Credit");
					break;
		        }
			} finally {
				// The cursor is closed in finally so it is released even if reading a column
				// throws.
				if (c != null) {
					c.close();
				}
			}

			// Show data
	        debitText.setText(SqlFormat.formatNumber(debitValue, false));
	        creditText.setText(SqlFormat.formatNumber(creditValue, false));
	        // The balance is debit minus credit, so an account with more credit than debit shows a
	        // negative value.
	        balanceText.setText(SqlFormat.formatNumber(debitValue - creditValue, false));

		} catch (Exception ee) {
			ArbGlobal.addError("Acc708", ee);
		}
	}

	/**
	 * Reloads using whatever date is currently set on the main form.
	 */
	public final class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Can be start
			refreshBalance();
		}	
	}
	
	public final class OpenDialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				showBalanceDialog();
			} catch (Exception ee) {
	    		ArbGlobal.addError("Acc806", ee);
			}
		}	
	}
	
	/**
	 * Saves one reconciliation row for the dialog's account and date. It first calls loadBalances
	 * again so that debitValue and creditValue match the date now shown.
	 */
	public final class OkClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
	            
				// Get account
				String accountGUID = dialogAccountEdit.getGUID();
				if	(accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
					return;
				}
	
				// Refresh balances
				loadBalances();
				
				String cyrGUID = AppContext.currency.guid;
				String notes = notesText.getStr();
				String date = dialogDateEdit.getDate();
				String sql = "";
		        ArbDbStatement statement = null;
				
				// delete old data
				sql = "";
				// Deleting any row with the same account and date before inserting means saving
				// twice for one date replaces the earlier row.
				sql += "delete from BalanceReconciliation ";
				sql += " where AccountGUID = '" + accountGUID + "' ";
				sql += " and Date = '" + date + "'";
				AppContext.getDatabase().execSQL(sql);

		    	/**
		    	 * Insert data in the reconciliation table
		    	 */

				// Prepare sql
				sql = "";
				sql += " insert into BalanceReconciliation ";
				sql += " (AccountGUID, Date, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, GUID, ModifiedDate, UserGUID) ";
				sql += " values ";
				sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				statement = AppContext.getDatabase().compileStatement(sql);
				
				// Set field values
				statement.bindGuid(1	, accountGUID);
				statement.bindDate(2	,date);
				statement.bindDouble(3	,debitValue);
				statement.bindDouble(4	,creditValue);
				// CostGUID is bound to the all-zero GUID and CurrencyVal to 1. The row takes the
				// app's current currency, a new GUID, the current time and the current user.
				statement.bindGuid(5	,"00000000-0000-0000-0000-000000000000");
				statement.bindGuid(6	,cyrGUID);
				statement.bindDouble(7	,1);
				statement.bindStr(8	,notes);
				statement.bindGuid(9	,ArbSQLGlobal.newGuid());
				statement.bindDateTime(10	,AppContext.getDateTimeNow());
				statement.bindGuid(11	,AppContext.userGUID);

				// Execute sql
				statement.executeInsert();

				// hide dialog
				balanceDialog.cancel();
				
				// Refresh data
				refreshBalance();

			} catch (Exception ee) {
	    		ArbGlobal.addError("Acc807", ee);
			}
		}	
	}

	/**
	 * Closes the dialog without saving anything; debitValue and creditValue keep their last loaded
	 * sums.
	 */
	public final class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// hide dialog
				balanceDialog.cancel();
			} catch (Exception ee) {
				ArbGlobal.addError("Acc708", ee);
			}
		}	
	}
}
