/*
 * Account-style edit field for appointment types: it supplies the card title and decides which
 * card screen, if any, it may open.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardTypeAppointments;
import acc.db.arbdatabase.AccountsEditBase;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.admin.R;

import d.AppContext;

public class TypeAppointmentsEdit extends AccountsEditBase {
    public TypeAppointmentsEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    @Override
    public String getCardText() {
        return AppContext.getString(R.string.types_appointments);
    }
    @Override
    public final Class<?> getCardClass() {
        // No card class is returned in trial mode or when the business type is 7; otherwise the
        // card_type_appointments permission decides.
        return (AppContext.isTrial() || SqlFormat.businessType == 7) ? null
                : (SqlFormat.hasPermission("card_type_appointments") ? CardTypeAppointments.class : null);
    }
}
