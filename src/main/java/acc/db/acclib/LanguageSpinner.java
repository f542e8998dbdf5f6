package acc.db.acclib;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.LabelIdTables;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class LanguageSpinner extends CodedSpinner 
{

	/**
	 * With shouldAllowAll, an "all" entry coded -1 comes first and the language ids follow with
	 * codes 0 up. Errors are logged rather than thrown.
	 */
	public final void loadLanguages(BaseActivity2 activity, boolean shouldAllowAll)
	{
		try
		{
			if (shouldAllowAll)
			{
				// an "all" entry with code -1 precedes the languages
				int[] ids  = LabelIdTables.languageIds;
				// One slot for "all" plus one per language.
				int[] dest = new int[ids.length + 1];
				dest[0] = R.string.language_all;
				for (int i = 0; i < ids.length; i++)
				{
					dest[i + 1] = ids[i];
				}
				
				int[] destDigits = new int[dest.length];
				destDigits[0] = -1;
				// Codes are shifted by one, so entry 1 gets code 0 and entry 9 gets code 8.
				for (int i = 1; i < destDigits.length; i++) destDigits[i] = i - 1;
				
				
				setItems(activity, destDigits, null, dest, null, null);
			}
			else
			{
				setSimpleItems(activity, null, LabelIdTables.languageIds);
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc229", ex);
		}
	}

	public LanguageSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
