/*
 * Lookup edit field over the Hosts table, used for waiters. setupWaitersData sets the table, sort
 * order, phone column and IsView filter, turns the view off and disallows an empty choice, then
 * calls init. createCursorProvider supplies a ListDialogFactory for the picker, and the card
 * button opens the waiters card only when permitted.
 */
package acc.app.acclib;

import a.SqlFormat;

import acc.app.accapp.BaseSettingActivity;
import acc.app.accapp.CardWaiters;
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

public class WaitersEdit extends AccountsEditBase {

    public WaitersEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setupWaitersData(AccBaseActivity source) {
        tableName = "Hosts";
        defaultSort = AppContext.getDefaultSort();
        defaultOrder = AppContext.getDefaultOrder();
        // phoneColumn names the Hosts column that holds the phone number.
        phoneColumn = "Phone";
        boolean hostsFlag = BaseSettingActivity.hostsFlag;
        whereClause = "(" + "IsView=1" + ")";
        setUseView(false);
        allowEmpty = false;
        // init runs after all fields are set, as in UsersEdit.
        init(source, AppContext.getDatabase());
    }

    @Override
    public final ListCursorProvider createCursorProvider(Dialog dialog, ArbDbSQL dbSQL, String tableName) {
        // Built per dialog with this edit's allowEmpty and defaultSort and
        // AppSettings.defaultLimit as the row limit.
        ListDialogFactory waitersFactory = new ListDialogFactory(23);
        waitersFactory.create(null, dialog, dbSQL, tableName, allowEmpty, "", defaultSort, -1, AppSettings.defaultLimit);
        return waitersFactory;
    }

    @Override
    public String getCardText() {
        return AppContext.getString(R.string.card_waiters);
    }

    @Override
    public final Class<?> getCardClass() {
      // Trial mode or business type 7 hides the card; otherwise the card_waiters permission
      // decides.
      return (AppContext.isTrial() || SqlFormat.businessType == 7) ? null
                : (SqlFormat.hasPermission("card_waiters") ? CardWaiters.class : null);
    }
}
