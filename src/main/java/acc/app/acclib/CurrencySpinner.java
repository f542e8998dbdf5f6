/*
 * Currency spinner filled from visible Currency rows ordered by Number. It can add a leading empty
 * entry and can leave out the default currency. loadCurrencies fills three parallel arrays of
 * GUIDs, names and formatted rates, and remembers where the default row landed. selectDefault
 * later picks the empty entry if one was added, or else that remembered index.
 */
package acc.app.acclib;

import common.SqlFormat;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import base.AppContext;
import base.AppSettings;
import base.ArbBaseView;

// العملات
public class CurrencySpinner extends ArbBaseView
{
	/**
	 * Index of the last loaded row with IsDef set. It is not reset on reload and stays as it was
	 * when no such row loads, for example when incrementIndex filters the default out.
	 */
	public int defaultIndex = 0;
	/**
	 * Set when a load adds the empty entry and never cleared afterwards, so it stays true for
	 * later loads.
	 */
	public boolean hasEmptyOption = false;

	public CurrencySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
	}

	public final void loadCurrencies(AccBaseActivity context, boolean incrementIndex, boolean hasEmpty)
	{
		try
		{
			String tempSql = " select GUID, " + AppContext.getNameField() + " as Name, CurrencyVal, IsDef " +
						"from Currency  where IsView = 1 ";

			int tempIndex = 0;
			// Leave out the default currency
			if(incrementIndex)
				tempSql += " and IsDef = 0 ";

			tempSql += " order by Number ";


			ArbDbCursor cursor = null;

			try
			{
				cursor = AppContext.getDb().rawQuery(tempSql);

				int tempCount = cursor.getCountRow();
				if(hasEmpty) tempCount += 1;

				String[] tempArrayIds = new String[tempCount];
				String[] tempArrayValues = new String[tempCount];
				String[] tempArrayListText = new String[tempCount];

				// tempIndex starts at 0 with the empty entry and at -1 without it, and the loop
				// increments it before each write. For example, with hasEmpty and two rows, the
				// rows land at indices 1 and 2; without hasEmpty they land at 0 and 1.
				if(hasEmpty)
				{
					tempArrayIds[0] = "00000000-0000-0000-0000-000000000000";
					tempArrayValues[0] = "";
					tempArrayListText[0] = "0";
					tempIndex = 0;
					hasEmptyOption = true;
				}
				else
					tempIndex = -1;

				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					tempIndex++;
					tempArrayIds[tempIndex] = cursor.getGuid("GUID");
					tempArrayValues[tempIndex] = cursor.getStr("Name");
					tempArrayListText[tempIndex] =
							SqlFormat.formatNumber(cursor.getDouble
									("CurrencyVal"), false);
					if(cursor.getBool("IsDef"))
						defaultIndex = tempIndex;
				}

				fillItems(context, null, tempArrayIds, null, tempArrayValues, tempArrayListText);
			}
			finally
			{
				// The cursor is closed even when reading or filling fails.
				if (cursor != null) cursor.close();
			}

			// Disabled after filling when currencies are turned off, so the loaded list is still
			// shown.
			if(!AppSettings.currencyEnabled)
				setEnabled(false);
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc229", e);
		}
	}


	/**
	 * With the empty entry present, position 0 is chosen even if a default currency exists.
	 */
	public final void selectDefault()
	{
		try
		{
			if(hasEmptyOption)
				setSelection(0);
			else
				setSelection(defaultIndex);
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc229", e);
		}
	}

}
