/*
 * Edit screen for records in the Currency table, built on a base editor that calls the hooks here
 * to set up, clear, load, validate, bind and delete. startSetting finds the views, registers four
 * tables with their CurrencyGUID column, and attaches a setup spinner whose selection fills the
 * name, code and precision fields from a CurrencyCard. A background thread lets those selections
 * through only after two seconds. A record passes through loadFromCursor when read, and through
 * validateInput then bindParams when saved. One fixed GUID marks a currency whose rate field is
 * locked and which delete refuses to remove.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbCurrencySetupSpinner;
import acc.db.arbdatabase.DbRelations.TableRelation;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.AppContext;
import common.AppSettings;
import common.BaseEditActivity;
import common.CurrencyAdapter;
import common.CurrencyCard;

import java.util.Objects;

public class CardCurrency extends BaseEditActivity
{
	public ArbDBEditText editPartName;
	public ArbDBEditText editPartLatinName;
	public ArbDBEditText editPartPrecision;
	public ArbDBEditText editCurrencyVal;
	public ArbDbCurrencySetupSpinner spinnerCurrencySetup;
	public TextView textMesDef;
	// Spinner selections are ignored until the startup delay has passed
	public boolean ignoreSelection = true;
	
	@Override
	public final void initView() { setContentView(R.layout.card_currency); startSetting(); }

	@Override
	public final void startSetting()
	{
		try
		{
			((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.card_currencies));
			tableName = "Currency";
			// The array has room for exactly four relations, filled at indices 0 to 3 below, so
			// registering another table needs a larger array.
			tableRelations = new TableRelation[4];
			addRelation(0, "EntryBonds", "CurrencyGUID");
			addRelation(1, "Bills", "CurrencyGUID");
			addRelation(2, "Bonds", "CurrencyGUID");
			addRelation(3, "EntryBondsItems", "CurrencyGUID");
			initEditor("card_currencies", false, false);
			
			// Adding, editing and deleting are switched on after initEditor so its defaults do
			// not override them.
			allowAdd = true;
			allowEdit = true;
			allowDelete = true;
			showList = false;
			
			editPartName = (ArbDBEditText)findViewById(R.id.editPartName);
			editPartLatinName = (ArbDBEditText)findViewById(R.id.editPartLatinName);
			editPartPrecision = (ArbDBEditText)findViewById(R.id.editPartPrecision);
			editCurrencyVal = (ArbDBEditText)findViewById(R.id.editCurrencyVal);
			textMesDef = (TextView)findViewById(R.id.textMesDef);
			ArbDbCurrencySetupSpinner spinner = (ArbDbCurrencySetupSpinner)findViewById(R.id.spinnerCurrencySetup);
			spinnerCurrencySetup = spinner;
			// A missing spinner view throws here. The outer catch logs it under Acc1064 and skips
			// the rest of the setup in this block.
			Objects.requireNonNull(spinner);
			try
			{
				// The adapter is set on the spinner and also kept in its currencyAdapter field. A
				// failure is logged under DB363 and setup goes on.
				spinner.setAdapter(spinner.currencyAdapter = new CurrencyAdapter(this));
			}
			catch (Exception e)
			{
				ArbGlobal.addError("DB363", e);
			}
			
			if(!AppSettings.showLatinName)
				findViewById(R.id.layoutPartLatinName).setVisibility(View.GONE);
			
			spinnerCurrencySetup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public final void onItemSelected(AdapterView <?> data0, View data1, int data2, long data3)
				{
					if (!ignoreSelection)
					{
						try
						{
							CurrencyCard currencyCard = spinnerCurrencySetup.getCurrencyCard();
							
							// In a Latin-language interface the pairs are swapped: nameFieldA and
							// editPartName get the Latin values and the second fields get the
							// native ones.
							if(AppContext.isLatinLanguage())
							{
								nameFieldA.setText(currencyCard.latinName);
								nameFieldB.setText(currencyCard.name);
								
								editPartName.setText(currencyCard.partLatinName);
								editPartLatinName.setText(currencyCard.partName);
							}
							else
							{
								nameFieldA.setText(currencyCard.name);
								nameFieldB.setText(currencyCard.latinName);
								
								editPartName.setText(currencyCard.partName);
								editPartLatinName.setText(currencyCard.partLatinName);
							}
							
							codeField.setText(currencyCard.code);
							editPartPrecision.setInt(currencyCard.precision);
						}
						catch (Exception e)
						{
							ArbGlobal.addError("Acc1080", e);
						}
					}
				}

				@Override
				public final void onNothingSelected(AdapterView <?> arg0)
				{
					
				}
			});
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1064", e);
		}
		
		// This sits outside the try block, so base setup still runs when the view lookups above
		// have failed.
		super.startSetting();
		
		textMesDef.setGravity(Gravity.CENTER);
		textMesDef.setTypeface(null, Typeface.BOLD);
		textMesDef.setTextColor(Color.BLUE);
		
		AppContext.refreshGlobals();
		new Thread()
		{
			@Override
			public final void run()
			{
				// Until this sleep ends, the listener above drops every selection, such as any the
				// spinner reports while the screen is first laid out.
				ArbGlobal.sleepThread(2000L);
				ignoreSelection = false;
			}
		}.start();
	}
	
	@Override
	public final void defineColumnTypes()
	{
		try
		{
			// The two part-name columns share one type code and the two numeric columns another,
			// matching the getStr and getDouble calls used for them when binding and loading.
			defineColumnType("PartName", 2);
			defineColumnType("PartLatinName", 2);
			defineColumnType("PartPrecision", 5);
			defineColumnType("CurrencyVal", 5);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc540", e);
		}
	}
	
	@Override
	public final int bindParams(ArbDbStatement stat, int index)
	{
		try
		{
			// A blank Latin part name falls back to the native one, so "" and " Cent " store
			// "Cent" in both columns.
			String latinName = editPartLatinName.getStr().trim();
			
			if(latinName.equals(""))
				latinName = editPartName.getStr().trim();
			
			// Each value is bound after incrementing the index, so the four columns take positions
			// index+1 to index+4 in this order. The returned value is the last position bound, or
			// the last one reached if an exception stops the binding early.
			index++;
			stat.bindStr(index, editPartName.getStr().trim());
			index++;
			stat.bindStr(index, latinName);
			index++;
			stat.bindDouble(index, editPartPrecision.getDouble());
			index++;
			stat.bindDouble(index, editCurrencyVal.getDouble());
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc578", e);
		}
		
		return index;
	}
	
	@Override
	public final boolean validateInput()
	{
		try
		{
			if (editPartName.getStr().equals(""))
			{
				AppContext.showMessage(R.string.meg_check_portion);
				
				return false;
			}
			
			// A zero precision or a zero rate blocks saving before the base checks run. An
			// exception also yields false.
			if (editPartPrecision.getDouble() == 0)
			{
				AppContext.showMessage(R.string.meg_check_precision);
				
				return false;
			}
			
			if (editCurrencyVal.getDouble() == 0)
			{
				AppContext.showMessage(R.string.meg_check_tie);
				
				return false;
			}
			
			return super.validateInput();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc945", e);
		}
		
		return false;
	}
	
	@Override
	public final void clearFields(boolean isClear)
	{
		// The base class is always asked for a full clear, whatever isClear holds.
		super.clearFields(true);
		
		try
		{
			editPartName.setText("");
			editPartLatinName.setText("");
			// New records start with a precision of 100 and an empty, editable rate.
			editPartPrecision.setText("100");
			editCurrencyVal.setText("");
			editCurrencyVal.setEnabled(true);
			textMesDef.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc183", e);
		}
	}
	
	@Override
	public final void loadFromCursor(ArbDbCursor cursor)
	{
		try
		{
			editPartName.setText(cursor.getStr("PartName"));
			editPartLatinName.setText(cursor.getStr("PartLatinName"));
			editPartPrecision.setPrice(cursor.getDouble("PartPrecision"));
			editCurrencyVal.setPrice(cursor.getDouble("CurrencyVal"));
			// The default currency's rate cannot be edited
			editCurrencyVal.setEnabled(!"9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9".equals(cursor.getGuid("GUID")));
			
			// The message is shown exactly when the rate is locked, which is only for the fixed
			// GUID.
			if(!editCurrencyVal.isEnabled())
				textMesDef.setVisibility(View.VISIBLE);
			else textMesDef.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1050", e);
		}
	}
	
	@Override
	public final void delete()
	{
		// The disabled rate field, set in loadFromCursor, marks the default currency. clearFields
		// enables it again, so delete on a cleared form goes to the base class.
		if(!editCurrencyVal.isEnabled())
		{
			AppContext.showMessage(R.string.meg_default_currency_deleted);
			
			return;
		}
		
		super.delete();
	}
}
