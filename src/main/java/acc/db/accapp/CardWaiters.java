/*
 * Edits one row of the Hosts table for a waiter: password, linked user, two POS patterns, branch,
 * phone, nine permission flags and a type. beforeLayout declares 16 extra columns in the same
 * order nextBindIndex binds them, readExtraFields fills the widgets by column name, and
 * validateForSave adjusts a few values before deferring to the base check. initLayout sets the
 * card_waiters layout and runs startSetting, which finds the widgets, loads their choices and sets
 * pendingLoad before the base setup.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaiterTypeSpinner;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardWaiters extends EditableRecordActivity
{
    public ArbDBEditText password, phoneEdit;
    public UsersEdit userEdit;
    public PosPatternsEdit posPatterns1, posPatterns2;
    public BranchsEdit branchEdit;
    public CheckBox closeCheck, editCheck, cancelOrderCheck, printCheck, settingCheck, deliveryCheck, paymentCheck,
            changePriceCheck, viewPosCheck;
    public WaiterTypeSpinner waiterTypeSpinner;

    /**
     * Changes widget state before validating: the delivery flag is forced to match the spinner,
     * and a second POS pattern equal to the first is set to the all-zero GUID. These changes stay
     * on the widgets even when a later check fails. Exceptions are logged as Acc742 and block the
     * save.
     */
    @Override
    public final boolean validateForSave()
    {
        try
        {
            // Example: getNumber() returning 2 checks deliveryCheck; any other value clears it,
            // whatever the user ticked.
            deliveryCheck.setChecked(waiterTypeSpinner.getNumber() == 2);

            // Both GUIDs are upper-cased first, so values that differ only in letter case still
            // count as equal.
            if (posPatterns1.getGUID().toUpperCase().equals(posPatterns2.getGUID().toUpperCase()))
                posPatterns2.setGUID("00000000-0000-0000-0000-000000000000");

            if (userEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.msg_no_account_bill);
                return false;
            }

            if (posPatterns1.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.msg_no_pos_pattern_selected);
                return false;
            }

            return super.validateForSave();
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc742", ex);
            return false;
        }
    }

    /**
     * settingCheck is the only flag that starts checked on a new record; the other eight start
     * cleared, the spinner returns to position 0 and the branch picker is cleared. userEdit and
     * both POS pattern pickers are not touched here.
     */
    @Override
    public final void resetFields(boolean b)
    {
        super.resetFields(true);
        try
        {
            password.setText("");
            phoneEdit.setText("");
            closeCheck.setChecked(false);
            cancelOrderCheck.setChecked(false);
            printCheck.setChecked(false);
            editCheck.setChecked(false);
            settingCheck.setChecked(true);
            deliveryCheck.setChecked(false);
            paymentCheck.setChecked(false);
            changePriceCheck.setChecked(false);
            viewPosCheck.setChecked(false);
            branchEdit.clear();
            waiterTypeSpinner.setIndex(0);
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int baseIndex) throws SQLException
    {
        // The password is trimmed, passed through ArbSQLGlobal.encrypt and trimmed again;
        // readExtraFields shows the stored value after ArbSQLGlobal.decrypt. The first five values
        // use the fixed slots baseIndex + 1 to baseIndex + 5.
        stmt.bindStr(baseIndex + 1, ArbSQLGlobal.encrypt(password.getStr().trim()).trim());
        stmt.bindGuid(baseIndex + 2, userEdit.getGUID());
        stmt.bindGuid(baseIndex + 3, posPatterns1.getGUID());
        stmt.bindGuid(baseIndex + 4, posPatterns2.getGUID());
        stmt.bindGuid(baseIndex + 5, branchEdit.getGUID());

        // Phone and the nine flags chain from baseIndex + 6 to baseIndex + 16. The waiter type binds at the
        // returned index.
        int i = TextBuilder.bindString(phoneEdit, stmt, baseIndex + 6, baseIndex, 7);
        i = TextBuilder.bindBool(closeCheck, stmt, i, baseIndex, 8);
        i = TextBuilder.bindBool(cancelOrderCheck, stmt, i, baseIndex, 9);
        i = TextBuilder.bindBool(printCheck, stmt, i, baseIndex, 10);
        i = TextBuilder.bindBool(editCheck, stmt, i, baseIndex, 11);
        i = TextBuilder.bindBool(settingCheck, stmt, i, baseIndex, 12);
        i = TextBuilder.bindBool(deliveryCheck, stmt, i, baseIndex, 13);
        i = TextBuilder.bindBool(paymentCheck, stmt, i, baseIndex, 14);
        i = TextBuilder.bindBool(changePriceCheck, stmt, i, baseIndex, 15);
        i = TextBuilder.bindBool(viewPosCheck, stmt, i, baseIndex, 16);
        // Example: baseIndex 3 puts Password at 4, Phone at 9 and IsViewPos at 19; the type then
        // goes to the returned index, 20 when each step advances by one, and that same index is
        // returned.
        stmt.bindInt(i, waiterTypeSpinner.getIndex());

        return i;
    }

    @Override
    public final void beforeLayout()
    {
        addExtraField("Password");
        addExtraField("UserBillGUID");
        addExtraField("PosPatternsGUID");
        addExtraField("PosPatterns2GUID");
        addExtraField("BranchGUID");
        addExtraField("Phone");
        addExtraField("IsClose");
        addExtraField("IsCancelOrder");
        addExtraField("IsPrint");
        addExtraField("IsEdit");
        addExtraField("IsSetting");
        addExtraField("IsDelivery");
        addExtraField("IsPayment");
        addExtraField("IsChangePrice");
        addExtraField("IsViewPos");
        addExtraField("Type");
    }

    @Override
    public final void readExtraFields(ArbDbCursor cur) throws Exception
    {
        password.setText(ArbSQLGlobal.decrypt(cur.getStr("Password")));
        userEdit.setGUID(cur.getGuid("UserBillGUID"));
        posPatterns1.setGUID(cur.getGuid("PosPatternsGUID"));
        posPatterns2.setGUID(cur.getGuid("PosPatterns2GUID"));
        branchEdit.setGUID(cur.getGuid("BranchGUID"));
        phoneEdit.setText(cur.getStr("Phone"));
        closeCheck.setChecked(cur.getBool("IsClose"));
        cancelOrderCheck.setChecked(cur.getBool("IsCancelOrder"));
        printCheck.setChecked(cur.getBool("IsPrint"));
        editCheck.setChecked(cur.getBool("IsEdit"));
        settingCheck.setChecked(cur.getBool("IsSetting"));
        deliveryCheck.setChecked(cur.getBool("IsDelivery"));
        paymentCheck.setChecked(cur.getBool("IsPayment"));
        changePriceCheck.setChecked(cur.getBool("IsChangePrice"));
        viewPosCheck.setChecked(cur.getBool("IsViewPos"));
        waiterTypeSpinner.setIndex(cur.getInt("Type"));
    }

    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_waiters);
        startSetting();
    }

    @Override
    public final void startSetting()
    {
        this.titleText = AppContext.getLang(R.string.waiters_table);
        tableName = "Hosts";
        loadPermissions("card_waiters", false, false);

        addLinkedTable("Pos", "HostGUID");

        password = (ArbDBEditText) findViewById(R.id.passwordEdit);
        // The combined flags make this a masked text password input.
        password.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        userEdit = (UsersEdit) findViewById(R.id.userEdit);
        userEdit.labelView = (TextView) findViewById(R.id.userLabel);
        userEdit.configure(this);

        posPatterns1 = (PosPatternsEdit) findViewById(R.id.posPatternsEdit);
        posPatterns1.applyFilter(this);
        posPatterns2 = (PosPatternsEdit) findViewById(R.id.posPatternsEdit2);
        posPatterns2.applyFilter(this);

        branchEdit = (BranchsEdit) findViewById(R.id.branchsEdit);
        branchEdit.labelView = (TextView) findViewById(R.id.branchLabel);
        branchEdit.loadBranches(this);

        phoneEdit = (ArbDBEditText) findViewById(R.id.phoneEdit);
        closeCheck = (CheckBox) findViewById(R.id.closeCheck);
        cancelOrderCheck = (CheckBox) findViewById(R.id.cancelOrderCheck);
        printCheck = (CheckBox) findViewById(R.id.printCheck);
        editCheck = (CheckBox) findViewById(R.id.editCheck);
        settingCheck = (CheckBox) findViewById(R.id.settingCheck);
        deliveryCheck = (CheckBox) findViewById(R.id.deliveryCheck);
        paymentCheck = (CheckBox) findViewById(R.id.paymentCheck);
        changePriceCheck = (CheckBox) findViewById(R.id.changePriceCheck);
        viewPosCheck = (CheckBox) findViewById(R.id.viewPosCheck);

        waiterTypeSpinner = (WaiterTypeSpinner) findViewById(R.id.wTypeSpinner);
        try
        {
            // A failure while filling the spinner items is logged as Acc229, and the setup still
            // goes on to the base class.
            waiterTypeSpinner.setSimpleItems(this, null, LabelIdTables.labelIdsAk);
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc229", ex);
        }

        pendingLoad = true;
        super.startSetting();

    }
}
