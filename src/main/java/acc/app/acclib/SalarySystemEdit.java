/*
 * An edit field that offers the CardSalarySystem screen. It adds no table setup or list dialog of
 * its own.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardSalarySystem;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import d.AppContext;

public class SalarySystemEdit extends AccountsEditBase {

    public SalarySystemEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Class<?> getCardClass() {
        // The card is offered only outside restricted mode, for an appType other than 7, and with
        // the "card_salary_system" permission. Otherwise null is returned.
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_salary_system")) {
            return CardSalarySystem.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.calculating_salary_system);
    }
}
