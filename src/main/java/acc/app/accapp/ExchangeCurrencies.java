/*
 * Shows the currency exchange rates for a chosen date and lets the user store a rate for one
 * currency on that date. A date change, the refresh button and a save all call loadRates, which
 * builds a RatesAdapter on a worker thread and attaches it on the UI thread only if no newer load
 * has started. Tapping a row copies its currency and rate into the spinner and the total field.
 * Saving replaces the CurrencyBulletin row for that date and currency.
 */
package acc.app.accapp;

import common.RatesAdapter;
import common.RatesRefreshRunnable;
import common.SqlFormat;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import global.AppContext;

public class ExchangeCurrencies extends AccBaseActivity {
	
	/** The currency spinner. */
	public CurrencySpinner currencySpinner;
	
	/** The date edit. */
	public CalendarEdit dateEdit;
	
	/** The total edit. */
	public ArbDBEditTotal totalEdit;
	
	/** The rates list. */
	public ListView ratesList;
	
	/** The rates adapter. */
	public RatesAdapter ratesAdapter;

	/** The number of the latest rates load; older loads are discarded. */
	private int loadGeneration;

	/**
	 * Loads the rates of the selected date in the background.
	 */
	public final void loadRates() {
		// The date is read on the calling thread, before the worker starts.
		String date = dateEdit.getDate();
		// Each call increments the counter, and the captured value tells the UI callback whether
		// it is still the latest load. For example, two quick date changes give loads 1 and 2; if
		// load 1 finishes last, its adapter is dropped.
		final int generation = ++loadGeneration;
		// The indeterminate dialog is cancelled in the worker's finally block, whether loading
		// succeeded or threw.
		final ProgressDialog progress = ProgressDialog.show(ExchangeCurrencies.this, "",
				AppContext.getLangText(R.string.loading_please_wait), true);
		
		new Thread(){
			@Override
	        public void run() {
				try {
					// The adapter is built off the UI thread; only storing and attaching it is
					// posted back to the UI thread, and only for the latest load.
					final RatesAdapter adapter = new RatesAdapter(ExchangeCurrencies.this, date);
					
					// update ui
	                runOnUiThread(new Runnable(){
	                	@Override
			            public void run() {
							if (generation != loadGeneration)
								return;
							ratesAdapter = adapter;
							ratesList.setAdapter(adapter);
			            }
	                });

				} catch (Exception e) {
					ArbGlobal.addError("Acc346", e);
				} finally {
					progress.cancel();
				}
	        }
		}.start();
	}

    /**
     * Reloads the rates.
     */
    public final class RefreshClickListener implements View.OnClickListener {
    	
	    @Override
	    public void onClick(View view) {
	        loadRates();
		}	
    }
		
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exchange_currencies);
		
        try
        {
            setLayoutColorAndLang();

			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
	        imageMenu.setOnClickListener(new AccBaseActivity.MenuClickListener());
	        
			ImageView imageRefresh = (ImageView)findViewById(R.id.imageRefresh);
			imageRefresh.setOnClickListener(this.new RefreshClickListener());
			
            dateEdit = (CalendarEdit)findViewById(R.id.editDate);
            dateEdit.setOwnerForm(this);

            currencySpinner = (CurrencySpinner)findViewById(R.id.spinnerCurrency);
			currencySpinner.loadCurrencies(this, true, false);

			totalEdit = (ArbDBEditTotal)findViewById(R.id.editTie);
			
            ratesList = (ListView)findViewById(R.id.listTree);
            
            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText(AppContext.getLangText(R.string.exchange_rates_bulletin));
            
            // date changed
            dateEdit.addTextChangedListener(new TextWatcher() {
            	@Override
            	public void afterTextChanged(Editable tEditable) {
            		loadRates();
            	}
      
            	@Override
            	public void beforeTextChanged(CharSequence text, int start, int count, int after) {			
            	}
      
            	@Override
            	public void onTextChanged(CharSequence text, int start, int before, int count) {
            	}
            });

            // Until this first load attaches an adapter, ratesAdapter is null and a row tap ends
            // in the catch below.
            loadRates();
            
            ratesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
            	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
            	{
            		try
            		{
            			// pos indexes the rates array of the adapter currently stored in
            			// ratesAdapter.
            			currencySpinner.setGuid(ratesAdapter.rates[pos].currencyGuid);
            			totalEdit.setText(SqlFormat.formatNumber(ratesAdapter.rates[pos].rate, false));

            			// redraw the list on the adapter's activity
            			RatesAdapter current = ratesAdapter;
            			try {
            				current.activity.runOnUiThread(new RatesRefreshRunnable(current));
            			} catch (Exception e) {
            				ArbGlobal.addError("Acc218", e);
            			}
            		}
            		catch (Exception e)
            		{
            			ArbGlobal.addError("Acc346", e);
            		}
            	}
            });

            ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
            butSave.setIcon(R.drawable.but_save);
            butSave.setOnClickListener(new SaveClickListener());
            
            AppContext.finishSetup();
		}catch(Exception e) {
        	//any unhandled error
        	ArbGlobal.addError("Acc798", e);
        }
	}
	
    /**
     * Saves the entered rate for the selected currency and date.
     */
    public final class SaveClickListener implements View.OnClickListener {
    	
	    @Override
	    public void onClick(View view) {
	        try {
	        	// A rate of 0 saves nothing.
	        	final double val = totalEdit.getDouble();
	        	if (val == 0)
	        		return;
	        	
	        	String date = dateEdit.getDate();
	        	// Deleting first keeps saves from this screen at one row per date and currency, so
	        	// saving again replaces the earlier rate.
	        	String sql = "delete from CurrencyBulletin where Date = ? and CurrencyGUID = ? "; 
	        	ArbDbStatement del = AppContext.getDatabase().compileStatement(sql);
	        	del.bindDate(1, date);
	        	del.bindGuid(2, currencySpinner.getGUID());
	        	del.executeUpdate();
	        	
	        	// save
				sql = " insert into CurrencyBulletin " +
						" (GUID, CurrencyGUID, CurrencyVal, Date, ModifiedDate, UserGUID) " +
		        		" values " +
		        		" (?, ?, ?, ?, ?, ?) ";
				
				ArbDbStatement st = AppContext.getDatabase().compileStatement(sql);
				int i = 0;
				// Each save gets a new row GUID, and the bind order follows the column list.
				st.bindGuid(++i, ArbSQLGlobal.newGuid());
				st.bindGuid(++i, currencySpinner.getGUID());
				st.bindDouble(++i, val);
				st.bindDate(++i, date);
				st.bindDateTime(++i, AppContext.getDateTimeNow());
				st.bindGuid(++i, AppContext.currentUserGuid);
				st.executeInsert();
				
				// refresh
				loadRates();
				
	        }catch(Exception e) {
	        	//any unhandled error
	        	ArbGlobal.addError("Acc346", e);
	        }			
		}	
    }

}
