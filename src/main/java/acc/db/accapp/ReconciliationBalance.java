/*
 * Shows the balance reconciliation screen for one account. onCreate fixes the account field to the
 * GUID from the launch extras, wires the header, filter and title views to listeners, and calls
 * startLoading, which passes the account and date to a BackgroundTask4 behind a progress dialog.
 * showDialog builds a confirmation dialog whose read-only debit, credit and balance fields are
 * filled by calculateBalance from entry lines dated up to the dialog date. calculateBalance writes
 * into fields that only showDialog assigns, so showDialog has to run first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class ReconciliationBalance extends BaseActivity2 {
    public AccountsEdit accountEdit;
    public CalendarEdit dateEdit;
    public AlignedDialog dialog;
    public AccountsEdit dialogAccountEdit;
    public ArbDBEditText balanceEdit;
    public ArbDBEditText debitEdit;
    public ArbDBEditText creditEdit;
    public ArbDBEditText noteEdit;
    public CalendarEdit dialogDateEdit;

    public ListView listView;
    public DataListAdapter listAdapter;
    /**
     * These hold the last sums read by calculateBalance and start at 0. They are overwritten only
     * when the query cursor has a row, so otherwise the dialog shows whatever the previous run
     * left.
     */
    public double totalDebit = 0;
    public double totalCredit = 0;
    public static final int NONE = 0;

    /**
     * All setup runs inside one try block. An exception anywhere is logged with code Acc804, and
     * the remaining steps, including startLoading, are skipped while the activity stays open.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reconsiliation_balance);
        try {
            setLayoutColorAndLang();
            String accountGuid = this.getExtrasGUID("AccountGUID");
            ImageView backButton = (ImageView) this.findViewById(R.id.imageViewBack);
            backButton.setOnClickListener(new BackOrRunClickListener(this, 0));

            ImageView runButton = (ImageView) this.findViewById(R.id.imageViewRun);
            runButton.setOnClickListener(new ReconciliationClickListener(this, 2));

            ImageView new_ = (ImageView) this.findViewById(R.id.imageViewAction);
            new_.setOnClickListener(new BackOrRunClickListener(this, 1));
            new_.setOnLongClickListener(new LongClickHandler2(this, 0));
            if (AccountUtils.billingMode == 1
                    || AccountUtils.billingMode == 12) {
                View view = this.findViewById(R.id.layoutFavorites);
                view.setVisibility(View.VISIBLE);
            }
            LinearLayout filter = (LinearLayout) this.findViewById(R.id.linearLayoutFilter);
            filter.setOnClickListener(new ReconciliationClickListener(this, 0));
            filter.setVisibility(View.VISIBLE);

            ImageView image;
            image = (ImageView) this.findViewById(R.id.imageViewFilter);
            image.setImageResource(R.drawable.ic_filter_white);

            dateEdit = this.findViewById(R.id.calendarEditDate);
            dateEdit.setDataAndRefresh(this);

            accountEdit = this.findViewById(R.id.accountsEditAccount);
            accountEdit.loadLeafAccounts(this);
            accountEdit.setGUID(accountGuid);
            accountEdit.setReadOnly();
            // The account is taken only from the extras and made read-only, so the user cannot
            // pick another one here. If the GUID read back is the zero GUID, the message is shown
            // and the activity finishes, and the return keeps startLoading from running.
            if (accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                this.showMes(R.string.mes_can_not_match_account);
                this.finish();
                return;
            }

            listView = this.findViewById(R.id.listView);

            TextView textView = this.findViewById(R.id.textViewTitle);
            textView.setText(this.getLang(R.string.balance_reconciliation));
            textView.setOnClickListener(new NavClickListener(5));
            textView.setOnLongClickListener(new LongClickHandler2(this, 1));
            // This is called last because startLoading reads both accountEdit and dateEdit, which
            // are set up above.
            startLoading();
        } catch (Exception err) {
            ArbGlobal.addError("Acc804", err);
        }

    }

    /**
     * Reads the account and date currently in the screen fields. The progress dialog is
     * indeterminate and is handed to the task together with those values; nothing in this method
     * dismisses it.
     */
    public final void startLoading() {
        String accountGuid = accountEdit.getGUID();
        String date = dateEdit.getDate();
        String log = this.getLang(R.string.loading_please_wait);

        ProgressDialog progressDialog = ProgressDialog.show(
                this, "", log, true);
        BackgroundTask4 task = new BackgroundTask4(
                this, accountGuid, date, progressDialog
        );
        task.start();
    }

    /**
     * Returns early while a dialog is showing, so repeated taps cannot stack dialogs. Otherwise
     * every field is looked up and reset again on a new dialog.
     */
    public final void showDialog() {
        try {
            if (dialog != null && dialog.isShowing())
                return;
            dialog = new AlignedDialog(this, R.layout.reconsiliation_product_base, R.string.confirm_title);
            dialog.applyAutoArabicLayout(true);
            dialogAccountEdit = dialog.findViewById(R.id.accountsEditAccount);
            dialogAccountEdit.loadLeafAccounts(this);
            // The dialog account copies the screen's account and is read-only, so the sums belong
            // to the account the screen was opened for.
            dialogAccountEdit.setGUID(accountEdit.getGUID());
            dialogAccountEdit.setReadOnly();

            dialogDateEdit = dialog.findViewById(R.id.calendarEditDate);
            dialogDateEdit.setDataAndRefresh(this);

            // Debit, credit and balance are cleared and made read-only because calculateBalance
            // fills them. The note is the only field left editable.
            debitEdit = dialog.findViewById(R.id.editTextDebit);
            debitEdit.setText("");
            debitEdit.setReadOnly();

            creditEdit = dialog.findViewById(R.id.editTextCredit);
            creditEdit.setText("");
            creditEdit.setReadOnly();

            balanceEdit = dialog.findViewById(R.id.editTextBalance);
            balanceEdit.setText("");
            balanceEdit.setReadOnly();

            noteEdit = dialog.findViewById(R.id.editTextNote);
            noteEdit.setText("");

            Button okBtn = dialog.findViewById(R.id.buttonDialogOk);
            okBtn.setTag(1);
            okBtn.setOnClickListener(new ReconciliationClickListener(this, 3));
            Button cancelBtn = dialog.findViewById(R.id.buttonDialogCancel);
            cancelBtn.setTag(0);
            cancelBtn.setOnClickListener(new ReconciliationClickListener(this, 1));

            // This must come after debitEdit, creditEdit, balanceEdit and dialogDateEdit are
            // assigned, since calculateBalance reads the date and writes all three fields.
            calculateBalance();

            // recalculate the balance whenever the dialog date changes
            dialogDateEdit.addTextChangedListener(new TextChangeHandler(this, 11));
            // Touches outside the dialog are ignored, leaving its OK and Cancel buttons as the
            // on-screen ways out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception err) {
            ArbGlobal.addError("Acc708", err);
        }
    }

    /**
     * Sums the Debit and Credit columns of EntryBondsItems whose parent EntryBonds row is dated on
     * or before the dialog date and is not in the recycle bin. It then shows both sums and their
     * difference. For example, debit 1500 and credit 400 display a balance of 1500 - 400 = 1100,
     * and a credit-heavy account gives a negative balance.
     */
    public final void calculateBalance() {
        try {
            String accountGuid = dialogAccountEdit.getGUID();
            // Nothing is queried or shown when the dialog account is the zero GUID.
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                return;

            String sql;
            sql = " select sum(EntryBondsItems.Debit) as Debit , sum(EntryBondsItems.Credit) as Credit from EntryBonds  "
                    + "inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  "
                    + "where EntryBondsItems.AccountGUID = '" + accountGuid + "'"
                    + " and EntryBonds.Date <= '" + dialogDateEdit.getDate() + "'"
                    + " and EntryBonds.IsRecycleBin = 0 ";

            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDb().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    totalDebit = cursor.getDouble("Debit");
                    totalCredit = cursor.getDouble("Credit");
                }

                debitEdit.setText(AccountUtils.formatAmountDigits(totalDebit, false));
                creditEdit.setText(AccountUtils.formatAmountDigits(totalCredit, false));
                balanceEdit.setText(AccountUtils.formatAmountDigits(totalDebit - totalCredit, false));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc708", e);

        }
    }
}
