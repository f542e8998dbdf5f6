/*
 * Lists point-of-sale bills for a role screen and reloads them on demand. onCreate wires the
 * toolbar, stores 2 in SettingsStore.indexRunActivity and starts an ActionThread behind a progress
 * dialog; loadRoles builds a query, loads it into a RoleSystemSettings task and posts the list
 * update to the UI thread. For the direct queries the isCanceled flag picks between bills whose
 * GUID is in the RoleSystem table and bills not in it. onResume calls loadRoles itself, so the
 * list is rebuilt each time the screen comes back.
 */
package acc.db.accapp;

import acc.db.tasks.RoleSystemSettings;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class RoleSystem extends BaseActivity2
{
    public TextView titleView;

    public RoleSystemSettings roleListTask;

    public ListView roleList;
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_list_activity);

        try
        {

            setLayoutColorAndLang();

            ImageView btnBack = (ImageView) findViewById(R.id.RoleList_ImageViewButtonBack);
            btnBack.setOnClickListener(new BackOrRunClickListener(this, 0));

            ImageView btnPageRight = (ImageView) findViewById(R.id.RoleList_ImageViewButtonPageRight);
            btnPageRight.setOnClickListener(new RoleClickListener(this, 1));

            ImageView btnPageLeft = (ImageView) findViewById(R.id.RoleList_ImageViewButtonPageLeft);
            btnPageLeft.setOnClickListener(new RoleClickListener(this, 0));
            btnPageLeft.setImageResource(R.drawable.arrow_left);
            View imageViewSpace = findViewById(R.id.RoleList_ImageViewSpace);
            imageViewSpace.setVisibility(View.VISIBLE);

            TextView title = (TextView) findViewById(R.id.LeftMenu_TextViewName);
            title.setOnClickListener(new NavClickListener(5));
            title.setOnLongClickListener(new LongClickHandler2(this, 1));

            ImageView btnSearch = (ImageView) findViewById(R.id.RoleList_ImageViewButtonSave);
            btnSearch.setOnClickListener(new BackOrRunClickListener(this, 1));
            btnSearch.setOnLongClickListener(new LongClickHandler2(this, 0));

            // The redo image is shown only when the billing mode is 1 or 12.
            int m = AccountUtils.billingMode;
            if (m == 1 || m == 12)
            {

                View imageView = findViewById(R.id.RoleList_ImageViewRedo);
                imageView.setVisibility(View.VISIBLE);

            }

            ImageView btnPrint = (ImageView) findViewById(R.id.RoleList_ImageViewPrint);
            btnPrint.setOnClickListener(new RoleClickListener(this, 2));
            btnPrint.setImageResource(R.drawable.print);
            imageViewSpace = findViewById(R.id.RoleList_ImageViewPrintSpace);
            imageViewSpace.setVisibility(View.VISIBLE);


            roleList = (ListView) findViewById(R.id.RoleList_ListViewClients);

            applyTitleStyle();
            // The setting is saved only when it changes, avoiding a write on every open.
            if (SettingsStore.indexRunActivity != 2)
            {
                SettingsStore.indexRunActivity = 2;
                SettingsStore.saveSettings();
            }
            // The first load is started through ActionThread with code 2, behind a progress
            // dialog.
            startRoleSync(false);
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc967", e);
        }
    }

    public final void applyTitleStyle()
    {
        try
        {
            titleView = (TextView) findViewById(R.id.LeftMenu_TextViewName);
            // setTextAppearance also replaces the text colour, so the current colours are saved
            // first and put back afterwards; the size is Medium for the small font setting and
            // Large otherwise.
            ColorStateList cl = titleView.getTextColors();
            if (SettingsStore.typeSize == FontSize.Small)
            {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else
            {
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            }
            titleView.setTextColor(cl);
            String text = AppContext.getLang(R.string.RoleSystem_TextViewHeader);
            titleView.setText(text);
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc968", e);
        }
    }

    public final void startRoleSync(boolean isCanceled)
    {
        try
        {
            ProgressDialog progress = ProgressDialog.show(this, "",
                    AppContext.getLang(R.string.msg_data_fill), true);
            (new ActionThread(this, isCanceled, progress, 2))
                    .start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc1212", e);
        }
    }

    public final void loadRoles(boolean isCanceled)
    {
        try
        {
            String sql;
            // With stored procedures the arguments are, in order, the isCanceled bit, 0, the
            // print-receipt bit, the quoted default branch and the default page size.
            if (SettingsStore.usesProcedures())
            {
                sql = "exec proRoleSystem " + SqlLiterals.toSqlBit(isCanceled);
                sql += ", 0";
                sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn);
                sql += ", " + SqlLiterals.quoteGuid(AccountUtils.helper.defaultBranch);
                sql += ", " + Integer.toString(SettingsStore.pageSizeDefault);

                // From the double dash on, the text is an SQL line comment to the server, and the
                // Notes2 text appended below falls inside it too.
                sql += "-- as Number as Color as Time as Extra2GUID as Notes ";
                if (AccountSelection.isShowTypeRole)
                    sql += " as Notes2 ";
            } else
            {
                if (isCanceled)
                {
                    sql = " select   ";
                    // MSSQL limits rows with TOP at the start; other databases get LIMIT at the
                    // end, both taken from pageLimit.
                    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    {
                        sql = " select    top " + Integer.toString(SettingsStore.pageLimit);
                    }
                    // Notes come from Pos.CustName, or from the customer's name field when
                    // CustName is empty. This branch takes only bills in RoleSystem, never
                    // exported ones, highest NumberDay first, all with one fixed colour value.
                    sql += "  '' as Code,"
                            + "    Pos.NumberDay as Number,"
                            + "   Pos.GUID,"
                            + "   Pos.NumberDay as Name,"
                            + "    Pos.NumberDay as LatinName,"
                            + "   case Pos.CustName"
                            + "     when '' then Customers." + AppContext.getNameField()
                            + "    else Pos.CustName"
                            + "   end as Notes,"
                            + "   Pos.PosPatternsGUID as Extra2GUID,"
                            + "   coalesce(Pos.DateTime, '') as Time,"
                            + "     11119017 as Color"
                            + "  from Pos"
                            + "  inner join Customers on Customers.GUID = Pos.CustomerGUID"
                            + "  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID"
                            + "  where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) ";

                    sql += " and (Pos.IsExport = 0) ";

                    sql += " and Pos.GUID in (select GUID from RoleSystem) ";
                    // The branch filter is added only when the default branch is not the all-zero
                    // GUID.
                    if (!AccountUtils.helper.defaultBranch.equals("00000000-0000-0000-0000-000000000000"))
                        sql += " and (PosPatterns.BranchGUID = '" + AccountUtils.helper.defaultBranch + "') ";
                    sql += " order by Pos.NumberDay DESC ";

                    if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    {
                        sql += " LIMIT " + Integer.toString(SettingsStore.pageLimit);
                    }
                } else
                {
                    sql = " select   ";
                    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    {
                        sql = " select    top " + Integer.toString(SettingsStore.pageLimit);
                    }
                    // This branch takes bills not in RoleSystem, lowest NumberDay first, and picks
                    // each row's colour value from StateBill and, for StateBill 0, from TypeBill.
                    sql += "  '' as Code,"
                            + "    Pos.NumberDay as Number,"
                            + "   Pos.GUID,"
                            + "   Pos.NumberDay as Name,"
                            + "    Pos.NumberDay as LatinName,"
                            + "     case Pos.CustName"
                            + "     when '' then Customers." + AppContext.getNameField()
                            + "    else Pos.CustName"
                            + "   end as Notes,"
                            + "   Pos.PosPatternsGUID as Extra2GUID,"
                            + "   coalesce(Pos.DateTime, '') as Time,"
                            + "     Case coalesce(Pos.StateBill, -1)"
                            + "      When 0 then"
                            + "       Case coalesce(Pos.TypeBill, -1)"
                            + "           When 3 then 13346421"
                            + "         else 16358569"
                            + "      end"
                            + "     When 1 then 12046695"
                            + "     else 16777215"
                            + "    end as Color"
                            + "   from Pos"
                            + "  inner join Customers on Customers.GUID = Pos.CustomerGUID"
                            + "  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID"
                            + "  where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) ";

                    // Exported bills are excluded unless isShowPostedBillRole is set.
                    if (!AccountSelection.isShowPostedBillRole)
                        sql += " and (Pos.IsExport = 0) ";

                    sql += " and Pos.GUID not in (select GUID from RoleSystem) ";
                    if (!AccountUtils.helper.defaultBranch.equals("00000000-0000-0000-0000-000000000000"))
                        sql += " and (PosPatterns.BranchGUID = '" + AccountUtils.helper.defaultBranch + "') ";

                    sql += " order by Pos.NumberDay ";

                    if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    {
                        sql += " LIMIT " + Integer.toString(SettingsStore.pageLimit);
                    }
                }
            }

            // The list is filled before it is shared, so a load running at the same time never
            // sees it half filled.
            RoleSystemSettings task = new RoleSystemSettings();
            task.loadData(this, null,
                    AppContext.getDb(), sql, false, AppConstants.getDatabaseFolder(), "Name", -1,
                    false);
            task.roleSystem = this;
            task.menu = new CallbackDispatcher(this, 27);
            roleListTask = task;
            // The UI update with code 16 is posted only after roleListTask is set, so it works on
            // the new task.
            runOnUiThread(new UiRunnable(this, 16));
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc464", e);
        }
    }

    /**
     * Saves a bill by number through MovementTask behind a progress dialog; isPost is passed on
     * unchanged.
     */
    public final void startRoleSave(String numberBill, boolean isPost)
    {
        try
        {
            ProgressDialog progress = ProgressDialog.show(this, "",
                    AppContext.getLang(R.string.msg_data_fill), true);
            (new MovementTask(this, numberBill, isPost, progress))
                    .start();
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc1218", e);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Always reloads with isCanceled false, whatever the last load used; the query is built
        // and loadData called here on the UI thread.
        loadRoles(false);
    }
}
