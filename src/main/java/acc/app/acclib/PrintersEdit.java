/*
 * Sets up an edit field that picks rows from the Printers table in the main database. It offers
 * the CardPrinters screen when the "card_printers" permission is granted.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardPrinters;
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

public class PrintersEdit extends AccountsEditBase {

    public PrintersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initPrintersEdit(AccBaseActivity inActivity) {
        tableName = "Printers";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = false;
        // An empty whereFilter is used here, so no IsView=1 condition is added and all rows are
        // listed.
        whereFilter = "";
        setShowAll(true);
        startEdit(inActivity, AppContext.getDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // Uses factory constant 18 together with the current name field and show-code setting.
        ListDialogFactory sDialogFactory = new ListDialogFactory(18);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // Checks the permission only. Unlike the other edits, restricted mode and appType do not
        // matter here.
        if (SqlFormat.hasPermission("card_printers")) {
            return CardPrinters.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_printers);
    }
}
