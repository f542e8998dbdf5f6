/*
 * Builds a bond report for one account from PosBonds and opens it in BondPosPreview. The form
 * supplies an account, a date range, an optional user and a previous-balance checkbox. buildReport
 * turns these into two SQL strings and passes them in an Intent: one lists each bond in the range,
 * the other sums what came before it. startReport binds accountsEdit and showPreviousBalanceBox,
 * so buildReport and setEndHistory depend on it having run first.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppDatabase;

public class BondPosReport extends BaseReportActivity {
    public CheckBox showPreviousBalanceBox;
    public AccountsEdit accountsEdit;

    @Override
    public final int getLayoutRes() {
       // reportKey is set here as a side effect, so it holds "bond_report" once the layout has
       // been looked up.
       reportKey = "bond_report";
       return R.layout.bond_report;
    }

    @Override
    public final int getTitleRes() {
        return R.string.bonds_report;
    }

    @Override
    public final void setupColumns() {
        // Eleven columns: eight visible and three hidden, named after the aliases selected in
        // buildReport.
        setColumnCount(11);

        addDateColumn(1, "Date", R.string.acc_date);
        addTextColumn(2, "Notes", R.string.notes);
        addAmountColumn(1, "Debit", R.string.debit);
        addAmountColumn(1, "Credit", R.string.credit);
        addAmountColumn(1, "VAT", R.string.vat);
        // Balance is filled from the constant 0 in the select, not computed by the query.
        addAmountColumn(1, "Balance", R.string.balance);
        addTextColumn(1, "NumBonds", R.string.number_bonds);
        addTextColumn(1.5, "AccName", R.string.account);
        addHiddenColumn("PosBondsGUID");
        addHiddenColumn("ContraAccGUID");
        addHiddenColumn("IsRecycleBin");
    }

    @Override
    public final void buildReport(boolean preview) {
        String accGuid = accountsEdit.getReportGUID();
        // An all-zero account GUID shows a message and returns before super.buildReport runs.
        if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
            AppDatabase.showMessage(R.string.meg_check_account);
            return;
        }

        super.buildReport(preview);

        try {
            String contracFieldName = AppDatabase.getNameField();
            // The preview uses the alternate name field for the contra account's name.
            if (preview) {
                contracFieldName = AppDatabase.getAltNameField();
            }
            dateBegin = dateBeginEdit.getDateBegin();
            dateEnd = dateEndEdit.getDateEnd();
            String userGuid = userEdit.getGUID();

            setReportSources(null, accountsEdit, null, null);

            // AccName joins the contra account's code and name with '-'. Coalesce gives '' when
            // the left join finds no contra account, and ContraAccGUID falls back to the all-zero
            // GUID. The inner join drops bonds whose AccountGUID has no Accounts row.
            String sql = " select PosBonds.Date as Date, PosBonds.Notes as Notes, " +
                    "PosBonds.Debit as Debit, PosBonds.Credit as Credit, PosBonds.VAT as VAT, " +
                    "0 as Balance, PosBonds.Number as NumBonds, Coalesce(" + AppDatabase.getDatabase(). sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + contracFieldName) + ", '') as AccName, " +
                    "PosBonds.GUID as PosBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, " +
                    "PosBonds.IsRecycleBin " +
                    "from PosBonds " +
                    " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID " +
                    " left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";
                    // Both date bounds are inclusive, and the dates are concatenated into the
                    // query as strings.
                    sql += " where PosBonds.Date >= '" + dateBegin + "' ";

            sql += " and PosBonds.Date <= '" + dateEnd + "' ";

            // Bonds whose debit and credit are both zero are left out.
            sql += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";

            // Recycle Bin
                sql +=" and (PosBonds.IsRecycleBin = 0) ";

            // Matches the account exactly, whether it is the main side or the contra side of the
            // bond.
            sql += " and (PosBonds.AccountGUID = '" + accGuid + "' or PosBonds.ContraAccGUID = '" + accGuid + "') ";

            // A user filter is added only when a user is picked, and it matches either the creator
            // or the editor.
            if (! userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
            }

            // For business type 7 the logged-in user is also required; this is ANDed with any
            // picked-user filter.
            if (SqlFormat.businessType == 7) {
                sql += " and (PosBonds.UserGUID = '" + AppDatabase.userGuid + "' or PosBonds.EditorGUID = '" + AppDatabase.userGuid + "') ";
            }

            sql += " order by PosBonds.Date, PosBonds.Number ";

                // Uses a strict less-than on dateBegin, so a bond dated on dateBegin is counted in
                // the main query and never in this opening sum.
                String sql2 = "select sum(PosBonds.Debit - PosBonds.Credit) as Balance, sum(PosBonds.VAT) as VAT " +
                        "from PosBonds " +
                        " where PosBonds.Date < '" + dateBegin + "' " +
                        "and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0))  ";

                // Unlike the main query, the opening balance covers the account and its child
                // accounts; like it, through AccountGUID or ContraAccGUID.
                sql2 += " and (PosBonds.AccountGUID in (" + AppContext2.getChildAccountsList(accGuid) + ") or PosBonds.ContraAccGUID in (" + AppContext2.getChildAccountsList(accGuid) + ")) ";

                if (! userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " and (PosBonds.UserGUID = '" + userGuid + "' or PosBonds.EditorGUID = '" + userGuid + "') ";
                }

                if (SqlFormat.businessType == 7) {
                    sql2 += " and (PosBonds.UserGUID = '" + AppDatabase.userGuid + "' or PosBonds.EditorGUID = '" + AppDatabase.userGuid + "') ";
                }

                // Recycle-bin rows are excluded here too, after the user filters.
                sql2 += " and (PosBonds.IsRecycleBin = 0) ";

            title = getLang(R.string.bonds_preview);
            Intent intent = new Intent(this, BondPosPreview.class);
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);

            // Both queries are always sent; the checkbox state travels alongside them.
            intent.putExtra("isPreviousBalance", showPreviousBalanceBox.isChecked());

            openPreview(intent, preview);
        } catch (Exception e) {
            // Any failure is logged under this code, and the preview isn't opened if the failure
            // comes before openPreview.
            ArbGlobal.addError("Acc239", e);
        }
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        // Only a non-zero endHistory replaces the selected account.
        if (! endHistory.equals("00000000-0000-0000-0000-000000000000")) {
            accountsEdit.setGUID(endHistory);
        }
    }

    public void clickCancel(View v) {
        finish();
    }

    @Override
    public void startReport(View contentView) {
        super.startReport(contentView);

        accountsEdit = contentView.findViewById(R.id.editAccounts);
        accountsEdit.loadAccounts(this);
        // The account starts as AppConfig.defaultAccount until history or the user changes it.
        accountsEdit.setGUID(AppConfig.defaultAccount);

        showPreviousBalanceBox = contentView.findViewById(R.id.checkShowPreviousBalance);
        // Hides the user picker for business type 7, where buildReport already forces the
        // logged-in user.
        if (SqlFormat.businessType == 7) {
            contentView.findViewById(R.id.layoutUser).setVisibility(View.GONE);
        }
    }
}
