/*
 * Builds a spinner list with the price_cost label first and the priceCostIds entries after it,
 * each shifted by one slot. Any exception is logged under Acc229 instead of being thrown.
 */
package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PriceCostSpinner extends CodedSpinner
{
	public final void loadPriceCosts(BaseActivity2 activity)
	{
		try
		{
			int[] ids  = LabelIdTables.priceCostIds;
			int[] dest = new int[ids.length + 1];
			dest[0] = R.string.price_cost;
			for (int i = 0; i < ids.length; i++)
			{
				dest[i + 1] = ids[i];
			}
			
			setSimpleItems(activity, null, dest);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc229", ex);
		}
	}

	public PriceCostSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
