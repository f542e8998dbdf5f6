/*
 * A search field whose card label is the HR parts string. getAddClass returns CardHrParts unless
 * read-only mode, billing mode 7 or a missing card_parts_hr view id makes it return null.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.CardHrParts;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.DbSearchEditText;

import android.content.Context;
import android.util.AttributeSet;

public class HrPartsEdit extends DbSearchEditText 
{

	public HrPartsEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	
	@Override
	public String getCardText()
	{
			return AppContext.getLang(R.string.hr_parts_card);
	}
	
	
	@Override
	public final Class<?> getAddClass()
	{
	    if (AppContext.isReadOnlyMode()) return null;
	    if (AccountUtils.billingMode == 7) return null;
		if (AccountUtils.hasViewId("card_parts_hr") == false) return null;
		else return  CardHrParts.class;
	}

}
