/*
 * A search field labelled with the jobs card string. getAddClass returns CardJobs, or null in
 * read-only mode, in billing mode 7, or without the card_jobs view id.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.CardJobs;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.DbSearchEditText;

import android.content.Context;
import android.util.AttributeSet;

public class JobsEdit extends DbSearchEditText 
{

	
	public JobsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.jobs_card);
	}
	
	
	@Override
	public final Class<?> getAddClass()
	{
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return  null;
		if (AccountUtils.hasViewId("card_jobs") == false) return null;
		else return   CardJobs.class;
	}
}
