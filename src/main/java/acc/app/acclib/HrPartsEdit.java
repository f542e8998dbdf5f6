/*
 * Supplies the employees_departments label and the HR parts card. getCardClass returns null when
 * the app is restricted, for business type 7, or without the card_parts_hr permission, checked in
 * that order.
 */
package acc.app.acclib;

import a.ArbIApp;

import acc.app.accapp.CardHrParts;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import d.AppContext;

public class HrPartsEdit extends AccountsEditBase
{
    public HrPartsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public String getCardText()
    {
        return AppContext.getString(R.string.employees_departments);
    }

    @Override
    public final Class<?> getCardClass()
    {
        if (AppContext.isRestricted())
            return null;

        if (ArbIApp.businessType == 7)
            return null;

        if (!ArbIApp.isAllowed("card_parts_hr"))
            return null;

        return CardHrParts.class;
    }
}
