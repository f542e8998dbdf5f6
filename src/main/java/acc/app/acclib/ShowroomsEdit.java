/*
 * Sets up an edit field that picks rows from the Showrooms table in the main database, showing
 * rows with IsView=1. It offers the CardShowrooms screen when mode, app type and permission allow.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.CardShowrooms;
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

public class ShowroomsEdit extends AccountsEditBase {

    public ShowroomsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initShowroomsEdit(AccBaseActivity inActivity) {
        tableName = "Showrooms";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = false;
        whereFilter = "(IsView=1)";
        // showAll is turned off here. All fields must be set before startEdit runs.
        setShowAll(false);
        startEdit(inActivity, AppContext.getDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // Uses factory constant 19. The list is flat because isHierarchy is false.
        ListDialogFactory sDialogFactory = new ListDialogFactory(19);
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // The card needs three things: not restricted mode, appType other than 7, and the
        // "card_showrooms" permission.
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_showrooms")) {
            return CardShowrooms.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_showrooms);
    }
}
