/*
 * Sets up an edit field that picks rows from the Tables table, with tables mode enabled.
 * initTablesEdit opens against the main database with the IsView=1 filter. initTablesEditForHost
 * opens against the POS database and keeps only tables that have a Pos row with IsRecycleBin = 0
 * and StateBill = 0. Both narrow the list by the current showroom when
 * BaseSettingActivity.showroomGUID is set. Only when that GUID equals the all-zero constant, and
 * appType is 2 or 3, do they narrow it by AppContext.hostGUID instead. The list dialog comes from
 * TablesDialogFactory rather than ListDialogFactory.
 */
package acc.app.acclib;

import a.SqlBuilder;
import a.SqlFormat;

import acc.app.accapp.BaseSettingActivity;
import acc.app.accapp.CardTables;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import b.TablesDialogFactory;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.ListCursorProvider;

public class TablesEdit extends AccountsEditBase {

    public TablesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initTablesEdit(AccBaseActivity inActivity) {
        isTablesMode = true;
        tableName = "Tables";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = false;
        setShowAll(true);
        whereFilter = "(IsView=1)";
        // The showroom branch takes priority, so when it applies the host filter is never added.
        if (!BaseSettingActivity.showroomGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // For showroom R, these steps append "and (ShowroomGUID = 'R' or ShowroomGUID =
            // <all-zero GUID> or ShowroomGUID in (Showrooms whose ParentGUID is R))". That covers
            // R's own tables, tables with the all-zero showroom, and tables in R's direct child
            // showrooms.
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder(), whereFilter, " and (");
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder().append(whereFilter).append(" ShowroomGUID = '"), BaseSettingActivity.showroomGUID, "'");
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder(), whereFilter, " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'");
            whereFilter = SqlBuilder.appendAndBuild(new StringBuilder().append(whereFilter).append(" or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '"), BaseSettingActivity.showroomGUID, "')");
            // This closing parenthesis pairs with the " and (" opened first. Leaving it out would
            // break the SQL.
            whereFilter = new StringBuilder().append(whereFilter).append(" )").toString();

        } else if (SqlFormat.appType == 2 || SqlFormat.appType == 3) {
            StringBuilder builder = new StringBuilder();
            builder.append(whereFilter);
            builder.append(" and ");
            builder.append(" ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '");
            builder.append(AppContext.hostGUID);
            builder.append("')) ");
            whereFilter = builder.toString();
        }
        startEdit(inActivity, AppContext.getDb());
    }

    /**
     * The filter is built in a local variable and assigned to whereFilter only after the other
     * fields are set, just before startEdit.
     */
    public final void initTablesEditForHost(AccBaseActivity inActivity) {
        isTablesMode = true;
        StringBuilder builder;
        // StateBill is compared with 0, and rows with IsRecycleBin = 1 are excluded.
        String filter = SqlBuilder.joinToBuilder("(IsView=1)", " and ")
                .append("(GUID in (select TableGUID from Pos where IsRecycleBin = 0 and StateBill = ")
                .append(Integer.toString(0))
                .append(")) ")
                .toString();
        // Uses the same showroom condition as initTablesEdit, but built in a single StringBuilder.
        if (!BaseSettingActivity.showroomGUID.equals("00000000-0000-0000-0000-000000000000")) {
            builder = SqlBuilder.joinToBuilder(filter, " and (");
            builder.append(" ShowroomGUID = '").append(BaseSettingActivity.showroomGUID).append("'");
            builder.append(" or ShowroomGUID = '00000000-0000-0000-0000-000000000000'");
            builder.append(" or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '").append(BaseSettingActivity.showroomGUID).append("')");
            builder.append(" )");
            filter = builder.toString();
        } else if (SqlFormat.appType == 2 || SqlFormat.appType == 3) {
            builder = SqlBuilder.joinToBuilder(filter, " and ");
            builder.append(" ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '");
            builder.append(AppContext.hostGUID);
            builder.append("')) ");
            filter = builder.toString();
        }
        tableName = "Tables";
        nameField = AppContext.getNameField();
        altNameField = AppContext.getAltNameField();
        isHierarchy = false;
        setShowAll(true);
        whereFilter = filter;
        // Opens against the POS database, because the subquery reads the Pos table.
        startEdit(inActivity, AppContext.getPosDb());
    }

    @Override
    public final ListCursorProvider createListDialog(Dialog inDialog, ArbDbSQL inDb, String inTableName) {
        // TablesDialogFactory takes no constant argument, but setup receives the same arguments as
        // the other edits.
        TablesDialogFactory sDialogFactory = new TablesDialogFactory();
        sDialogFactory.setup(null, inDialog, inDb, inTableName, isHierarchy, "", nameField, -1, AppSettings.isShowCode);
        return sDialogFactory;
    }

    @Override
    public final Class<?> getCardClass() {
        // Returns null in restricted mode, for appType 7, or without "card_tables".
        if (!AppContext.isRestrictedMode() && SqlFormat.appType != 7 && SqlFormat.hasPermission("card_tables")) {
            return CardTables.class;
        }
        return null;
    }

    @Override
    public String getCardText() {
        return AppContext.getText(R.string.card_tables);
    }
}
