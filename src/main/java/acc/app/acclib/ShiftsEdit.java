/*
 * An edit field that offers the CardShifts screen. It adds no table setup or list dialog of its
 * own.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardShifts;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import d.AppContext;

public class ShiftsEdit extends AccountsEditBase {

    public ShiftsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Class<?> getCardClass() {
        // Returns null in restricted mode, for appType 7, or when "card_work_shift" is not
        // granted.
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_work_shift")) {
            return CardShifts.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.work_shift_card);
    }
}
