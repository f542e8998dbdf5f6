/*
 * Fills a spinner with choices from AppConstants.languages. In xpert mode it adds a leading auto
 * entry and explicit ids; otherwise it uses a plain list. Any exception is logged under Acc229
 * instead of being thrown.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.ArbBaseView;

public class LanguageSpinner extends ArbBaseView
{
    public LanguageSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void populateLanguages(AccBaseActivity activity, boolean xpertMode)
    {
        try
        {
            if (xpertMode)
            {
                int[] iLanguages = AppConstants.languages;

                // First entry is "auto" (id -1), followed by the languages
                int[] values = new int[10];
                int[] ids = new int[10];

                values[0] = R.string.auto;
                ids[0] = -1;

                // The fixed size of 10 means exactly nine languages are read, so
                // AppConstants.languages needs at least nine entries or the loop throws into the
                // catch. Entry li maps to id li-1; for example, li=1 gives the first language with
                // id 0.
                for (int li = 1; li < 10; li++)
                {
                    values[li] = iLanguages[li - 1];
                    ids[li] = li - 1;
                }

                setEntries(activity, ids, null, values, null, null);
            }
            else
            {
                setEntriesSimple(activity, null, AppConstants.languages);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
