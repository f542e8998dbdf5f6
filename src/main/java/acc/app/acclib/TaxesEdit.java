/*
 * Sets up an edit field that picks rows from the Taxes table in the main database, showing rows
 * with IsView=1. It offers the CardTaxes screen when mode, app type and permission allow.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardTaxes;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.ListCursorProvider;

public class TaxesEdit extends AccountsEditBase {

    public TaxesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initTaxesEdit(AccBaseActivity inActivity) {
        tableName = "Taxes";
        // Only nameField is set, so altNameField keeps the value the base class gives it.
        nameField = AppContext.getNameField();
        isHierarchy = false;
        whereFilter = "(IsView=1)";
        setShowAll(true);
        startEdit(inActivity, AppContext.getDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // Uses factory constant 21. The list is flat because isHierarchy is false.
        ListDialogFactory sDialogFactory = new ListDialogFactory(21);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // The card is offered only outside restricted mode, for an appType other than 7, and with
        // "card_taxes". Otherwise null is returned.
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_taxes")) {
            return CardTaxes.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_taxes);
    }
}
