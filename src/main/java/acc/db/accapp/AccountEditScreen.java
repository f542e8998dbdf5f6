/*
 * Edits an account record through two account pickers and a check box. Checked, saving inserts a
 * new account from the primary picker's GUID and the name fields; unchecked, saving renames and
 * retypes the existing account held by the secondary picker. readExtraFields and resetFields both
 * set the check box and pickers, then end in updateFieldStates so that only the picker and label
 * matching the check box are enabled. Subclasses supply getParentGuid, which seeds the primary
 * picker, and may override getCostCenterGuid.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class AccountEditScreen extends EditableRecordActivity {
    public AccountsEdit primaryAccountEdit;
    public TextView primaryLabel;
    public CheckBox forceCostCenterCheck;
    public TextView secondaryLabel;
    public AccountsEdit secondaryAccountEdit;

    /**
     * Returns the GUID of the saved account. typeBalance is passed to insertAccount on the insert
     * path and written as TypeBalance on the rename path.
     */
    public final String saveRecord(int typeBalance) throws Exception {
        if (forceCostCenterCheck.isChecked()) {
            String guid = AccountUtils2.insertAccount(
                    primaryAccountEdit.getGUID(),
                    true,
                    nameEdit.getStr().trim(),
                    latinNameEdit.getStr().trim(),
                    ArbSQLGlobal.newGuid(),
                    typeBalance
            );
            // getCostCenterGuid returns the all-zero GUID in this class, so the update below runs
            // only when a subclass overrides it and insertAccount also returns a GUID other than
            // the all-zero one.
            if (SettingsStore.isBusinessEnabled()) {
                String costGuid = getCostCenterGuid();
                if (!guid.equals("00000000-0000-0000-0000-000000000000")
                        && !costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // binds the new account to its cost center
                    String sql = "update Accounts set  IsForceCostCenter = 1 , CostGUID = " + SqlLiterals.quoteGuid(costGuid)
                            + " where GUID = " + SqlLiterals.quoteGuid(guid);
                    AppContext.getDb().execSQL(sql);
                }
            }
            return guid;
        }
        String account = secondaryAccountEdit.getGUID();
        String name = nameEdit.getStr().trim();
        String latinName = latinNameEdit.getStr().trim();
        try {
            // Single quotes are doubled, so a name such as O'Neil becomes 'O''Neil' in the SQL. An
            // empty Latin name falls back to the name: Latin name "" with name "Cash" stores
            // LatinName = 'Cash'.
            String sql = " update Accounts set  Name = '"
                    + name.replace("'", "''") + "', LatinName = '"
                    + (latinName.equals("") ? name : latinName).replace("'", "''") + "'"
                    + ", TypeBalance = " + Integer.toString(typeBalance)
                    + " where GUID = '"
                    + account + "'";
            AppContext.getDb().execSQL(sql);
        } catch (Exception exception) {
            ArbGlobal.addError("Acc349", exception);
        }
        return account;
    }

    public abstract String getParentGuid();

    @Override
    public void readExtraFields(ArbDbCursor cursor) throws Exception {
        // An all-zero AccountGUID selects insert mode with the primary picker on the parent GUID.
        // Any other value selects rename mode and clears the primary picker's text.
        String guid = cursor.getGuid("AccountGUID");
        secondaryAccountEdit.setGUID(guid);
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            primaryAccountEdit.setGUID(getParentGuid());
            forceCostCenterCheck.setChecked(true);
        } else {
            primaryAccountEdit.setText("");
            forceCostCenterCheck.setChecked(false);
        }
        updateFieldStates();
    }

    @Override
    public void resetFields(boolean clearAll) {
        // clearAll is ignored: the base reset always runs with true.
        super.resetFields(true);
        try {
            primaryAccountEdit.setGUID(getParentGuid());
            secondaryAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");
            forceCostCenterCheck.setChecked(true);
            updateFieldStates();
        } catch (Exception exception) {
            ArbGlobal.addError("Acc176", exception);
        }
    }

    /**
     * Exactly one picker and its label are enabled at a time: the primary pair when the check box
     * is checked, the secondary pair otherwise.
     */
    public final void updateFieldStates() {
        primaryAccountEdit.setEnabled(forceCostCenterCheck.isChecked());
        secondaryAccountEdit.setEnabled(!forceCostCenterCheck.isChecked());
        primaryLabel.setEnabled(forceCostCenterCheck.isChecked());
        secondaryLabel.setEnabled(!forceCostCenterCheck.isChecked());
    }

    public String getCostCenterGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public abstract void onParentSelected(String guid);

    @Override
    public void startSetting() {
        // All views are looked up and their account lists loaded before super.startSetting() runs;
        // the two listeners are attached after it.
        forceCostCenterCheck = (CheckBox) findViewById(R.id.forceDepartmentCheck);
        primaryLabel = (TextView) findViewById(R.id.viewRadioAccount);
        secondaryLabel = (TextView) findViewById(R.id.viewRadioDepartment);
        primaryAccountEdit = (AccountsEdit) findViewById(R.id.accountNameEdit);
        // Each picker's labelView is the same TextView held in primaryLabel or secondaryLabel.
        primaryAccountEdit.labelView = (TextView) findViewById(R.id.viewRadioAccount);
        primaryAccountEdit.loadAccountsWithFilter(this, "(IsView = 1)");
        secondaryAccountEdit = (AccountsEdit) findViewById(R.id.costCenterEditText);
        secondaryAccountEdit.labelView = (TextView) findViewById(R.id.viewRadioDepartment);
        secondaryAccountEdit.loadLeafAccounts(this);
        super.startSetting();
        forceCostCenterCheck.setOnClickListener(
                new ViewClickHandler(this, 27)
        );
        primaryAccountEdit.setOnSetGuid(
                new CallbackDispatcher(this, 23)
        );
    }

    @Override
    public boolean validateForSave() {
        try {
            // Saving is refused only when both pickers hold the all-zero GUID; otherwise the base
            // class decides.
            if (primaryAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")
                    && secondaryAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                showMesDialog(R.string.acc_accept_select_main_account);
                return false;
            }
            return super.validateForSave();
        } catch (Exception exception) {
            // Any exception here is logged and blocks the save by returning false.
            ArbGlobal.addError("Acc349", exception);
        }
        return false;
    }

}
