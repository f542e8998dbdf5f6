/*
 * Lookup field for work shifts that supplies only its caption and its add-screen rule, leaving
 * table setup and loading to DbSearchEditText.
 */
package acc.db.acclib;

import acc.db.accapp.CardShifts;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;

import android.content.Context;
import android.util.AttributeSet;

public class ShiftsEdit extends DbSearchEditText {

    public ShiftsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.menu_work_shifts);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardShifts is offered only
        // with the "card_work_shift" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_work_shift")) {
            return CardShifts.class;
        }
        return null;
    }

}
