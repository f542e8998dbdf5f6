/*
 * Sets up an edit field that picks rows from the Prices table in the main database, showing rows
 * with IsView=1. It can offer the CardPrices screen when the user's mode, app type and permission
 * allow it.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardPrices;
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

public class PricesEdit extends AccountsEditBase {

    public PricesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike most edits here, this one leaves altNameField unset and turns showAll off.
     */
    public final void initPricesEdit(AccBaseActivity inActivity) {
        tableName = "Prices";
        nameField = AppContext.getNameField();
        // The picker is shown as a hierarchy only when AppSettings.isShowHierarchy is set.
        isHierarchy = AppSettings.isShowHierarchy;
        whereFilter = "(IsView=1)";
        setShowAll(false);
        startEdit(inActivity, AppContext.getDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // The factory gets this edit's constant 17 together with the current hierarchy, name field
        // and show-code settings.
        ListDialogFactory sDialogFactory = new ListDialogFactory(17);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // Returns null, so no card is offered, when restricted mode is on, when appType is 7, or
        // when "card_prices" is not granted.
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_prices")) {
            return CardPrices.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_prices);
    }
}
