/*
 * Lookup field for appointment types that supplies only its caption and its add-screen rule,
 * leaving table setup and loading to DbSearchEditText.
 */
package acc.db.acclib;

import acc.db.accapp.CardTypeAppointments;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;

import android.content.Context;
import android.util.AttributeSet;

public class TypeAppointmentsEdit extends DbSearchEditText {

    public TypeAppointmentsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getCardText() {
        return AppContext.getLang(R.string.type_appointments_y);
    }

    @Override
    public final Class getAddClass() {
        // Read-only mode or billingMode 7 returns null first. Otherwise CardTypeAppointments is
        // offered only with the "card_type_appointments" view permission.
        if (AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7) {
            return null;
        }
        if (AccountUtils.hasViewId("card_type_appointments")) {
            return CardTypeAppointments.class;
        }
        return null;
    }

}
