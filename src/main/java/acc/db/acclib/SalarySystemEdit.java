/*
 * Lookup field for salary systems that supplies only its caption and its add-screen rule, leaving
 * table setup and loading to DbSearchEditText.
 */
package acc.db.acclib;

import acc.db.accapp.CardSalarySystem;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;

import android.content.Context;
import android.util.AttributeSet;

public class SalarySystemEdit extends DbSearchEditText {

    public SalarySystemEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.caption_salary_system);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardSalarySystem is
        // offered only with the "card_salary_system" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_salary_system")) {
            return CardSalarySystem.class;
        }
        return null;
    }

}
