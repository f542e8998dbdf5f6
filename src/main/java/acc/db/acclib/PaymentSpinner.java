/*
 * Fills a coded spinner with payment types. loadSelected offers codes 0 to 5 from labelIdsH and
 * drops each of codes 2 to 5 whose flag is off. loadAll offers codes -1 to 5 from paymentAllIds,
 * filtered by four settings. Given a code from 2 to 5 whose flag is off, refreshForNumber switches
 * that flag on and reloads through loadSelected with the saved owner, so loadSelected must have
 * run first.
 */
package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;
import acc.db.accapp.SettingsStore;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PaymentSpinner extends CodedSpinner 
{
	
	@Override
	public final boolean refreshForNumber(int b)
	{
		// Lists built by loadAll are never reloaded here, and codes other than 2 to 5 also return
		// false.
		if (allOptions) return false;  
		boolean shouldRetry = false;
			
		// an unknown payment type is enabled and the list is reloaded
		if (b == 2) if (hasCredit == false)
		{
			hasCredit = true;
			shouldRetry = true;
		}
			
		if (b == 3) if (hasCheque == false)
		{
			hasCheque = true;
			shouldRetry = true;
		}
	
		if (b == 4) if (hasCard == false)
		{
			hasCard = true;
			shouldRetry = true;
		}
	
		if (b == 5) if (hasBank == false)
		{
			hasBank = true;
			shouldRetry = true;
		}
	
		if (shouldRetry) try
		{
			ArbGlobal.addMes("setNotFound: " + b);
			loadSelected(owner, hasCredit, hasCheque, hasCard, hasBank);
		}
		catch(Exception e) { ArbGlobal.addError("Acc1211", e);} 
		return shouldRetry; 
	}
		
		
	public BaseActivity2 owner;
	public boolean allOptions;
	public boolean hasBank;
	public boolean hasCard;
	public boolean hasCheque;
	public boolean hasCredit;
	
	public final void loadSelected(BaseActivity2 activity, boolean hasCredit, boolean hasCheque, boolean hasCard, boolean hasBank)
	{
		try
		{
			owner = activity;
			allOptions = false;
			this.hasCredit = hasCredit;
			this.hasCheque = hasCheque;
			this.hasCard   = hasCard;
			this.hasBank   = hasBank;
			
			debugLog = true;
			
			int[] englishIds = LabelIdTables.labelIdsH;
			int[] reachedIds = LabelIdTables.labelIdsH;
			int itemCount = 6;
			if (hasCredit == false) itemCount--;
			if (hasCheque == false) itemCount--;
			if (hasCard == false) itemCount--;
			if (hasBank == false) itemCount--;

			// Example: with only credit and bank enabled, itemCount is 4 and the codes are 0, 1, 2
			// and 5, each taking labelIdsH at the same index; c tracks the last filled slot.
			int[] destDigits = new int[itemCount];
			int[] destIds    = new int[itemCount];
			for (int i = 0, c = -1; i < 6; i++)
			{
				boolean shouldRead = true;
				if (hasCredit == false) if (i == 2) shouldRead = false;
				if (hasCheque == false) if (i == 3) shouldRead = false;
				if (hasCard == false) if (i == 4) 	  shouldRead = false;
				if (hasBank == false) if (i == 5) 	  shouldRead = false;
			
				if (shouldRead)
				{
					c++;
					destDigits[c] = i;
					destIds[c] = reachedIds[i];
				}
			}
			
			setItems(activity, destDigits, null, destIds, null, null);
		}
		catch (Exception ex) {ArbGlobal.addError("Acc229",ex);} 
	}
	
	
	public final void loadAll(BaseActivity2 activity)
	{
		boolean showCosts = SettingsStore.isShowSplash;
		boolean showLoss = SettingsStore.isHelpActive;   
		boolean allowEmpty = SettingsStore.isReadonly;   
		boolean allowAll = SettingsStore.isLicensed; 
		
		try
		{
			// Marks the list as complete so that refreshForNumber leaves it alone; unlike
			// loadSelected, this does not store owner.
			allOptions = true;
			
			debugLog = true;
			
			int[] englishIds = LabelIdTables.labelIdsH;
			int[] reachedIds = LabelIdTables.paymentAllIds;
			// At most seven entries; each setting that is off removes one, matching the code that
			// the loop below drops.
			int itemCount = 7;
			if (showCosts == false) itemCount--;
			if (showLoss == false) itemCount--;
			if (allowEmpty == false) itemCount--;
			if (allowAll == false) itemCount--;

			int[] destDigits = new int[itemCount];
			int[] destIds    = new int[itemCount];
			// the first entry gets code -1
			for (int i = 0, c = -1; i < 7; i++)
			{
				boolean shouldRead = true;
				// Loop index i maps to code i - 1 and to paymentAllIds[i]; with all four settings
				// off, only codes -1, 0 and 1 remain.
				if (showCosts == false) if (i - 1 == 2) shouldRead = false;
				if (showLoss == false) if (i - 1 == 3) shouldRead = false;
				if (allowEmpty == false) if (i - 1 == 4) 	  shouldRead = false;
				if (allowAll == false) if (i - 1 == 5) 	  shouldRead = false;
			
				if (shouldRead)
				{
					c++;
					destDigits[c] = i - 1;
					destIds[c] = reachedIds[i];
				}
			}
			
			setItems(activity, destDigits, null, destIds, null, null);
		}
		catch (Exception ex) {ArbGlobal.addError("Acc229",ex);}  
	}

	public PaymentSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
