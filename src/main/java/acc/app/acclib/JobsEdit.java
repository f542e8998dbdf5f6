/*
 * Supplies the jobs_card label and the jobs card screen. getCardClass returns null when the app is
 * restricted, for business type 7, or without the card_jobs permission, checked in that order.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.CardJobs;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import d.AppContext;

public class JobsEdit extends AccountsEditBase
{
    public JobsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.jobs_card);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_jobs"))
            return null;

        return CardJobs.class;
    }


}
