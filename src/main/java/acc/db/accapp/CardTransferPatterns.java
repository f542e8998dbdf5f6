/*
 * Edits one row of TransferPatterns, which pairs a from side and a to side, each with a bill
 * pattern, a store and six default accounts, plus a default price choice and six option flags.
 * beforeLayout declares 23 extra columns, readExtraFields copies them into the widgets by name,
 * and nextBindIndex binds the widget values into slots after baseIndex. validateForSave refuses a
 * save when either pattern holds the all-zero GUID, or, with auto entry checked, the from bill or
 * cash account does, and otherwise defers to the base check. initLayout shows the bills_patterns
 * layout and runs startSetting, which finds and loads every widget.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTransferPatterns extends EditableRecordActivity
{
    public AccountsEdit defBillAccFrom, defCashAccFrom, defBankAccFrom, defDiscAccFrom, defExtraAccFrom, defTaxAccFrom, 
        defBillAccTo, defCashAccTo, defBankAccTo, defDiscAccTo, defExtraAccTo, defTaxAccTo;
    public BillsPatternsEdit patternsFrom, patternsTo;
    public StoresEdit defStoreFrom, defStoreTo;
    public PriceSpinner defPrice;
    public CheckBox isAutoEntry, isUnity, isPrice, isVat, isCustomer, isNotes;
    
    /**
     * Checks run in order and stop at the first failure, each showing its own message and
     * returning false: from pattern, to pattern, then the from bill account and the from cash
     * account only when auto entry is checked. The to-side accounts are not checked here. Any
     * exception is logged under Acc1114 and also blocks the save.
     */
    @Override
    public final boolean validateForSave()
    {
        try
        {
            if (patternsFrom.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.msg_no_patterns_selected);
                return false;
            }
            
            if (patternsTo.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.msg_no_patterns_selected);
                return false;
            }
            
            // Example: with auto entry checked and the from cash account at the all-zero GUID,
            // msg_defcash_not_selected is shown and false is returned; with auto entry cleared,
            // both account checks are skipped.
            if (isAutoEntry.isChecked())
            {
                if (defBillAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                {
                    AppContext.showMessage(R.string.msg_defto_not_selected);
                    return false;
                }
                    
                if (defCashAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                {
                    AppContext.showMessage(R.string.msg_defcash_not_selected);
                    return false;
                }
            }
            
            return super.validateForSave();
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc1114", ex);
            return false;
        }
    }

    /**
     * Binds 23 values starting at baseIndex + 1 and returns the index used for IsNotes, which is
     * baseIndex + 23 when each TextBuilder step advances by one. Example: baseIndex 4 puts the
     * from bill account at 5, the from pattern at 12, the to bill account at 13, the to pattern at
     * 20, DefPrice at 21, IsAutoEntry at 22 and IsNotes at 27. The absolute offsets are fixed, so
     * adding a column on one side means shifting every later slot and the matching addExtraField
     * call.
     */
    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int baseIndex) throws SQLException
    {
        // Each side binds eight values in fixed slots: six accounts, then store, then pattern.
        // Here that is baseIndex + 1 to baseIndex + 8, and the to side uses baseIndex + 9 to baseIndex + 16.
        int i = TextBuilder.bindGuid(defBillAccFrom, stmt, baseIndex + 1, baseIndex, 2);
        i = TextBuilder.bindGuid(defCashAccFrom, stmt, i, baseIndex, 3);
        i = TextBuilder.bindGuid(defBankAccFrom, stmt, i, baseIndex, 4);
        i = TextBuilder.bindGuid(defDiscAccFrom, stmt, i, baseIndex, 5);
        i = TextBuilder.bindGuid(defExtraAccFrom, stmt, i, baseIndex, 6);
        i = TextBuilder.bindGuid(defTaxAccFrom, stmt, i, baseIndex, 7);
        // The store goes to the index returned after the six accounts, which is expected to be baseIndex
        // + 7, right before the pattern at baseIndex + 8.
        stmt.bindGuid(i, defStoreFrom.getGUID());
        stmt.bindGuid(baseIndex + 8, patternsFrom.getGUID());
        
        i = TextBuilder.bindGuid(defBillAccTo, stmt, baseIndex + 9, baseIndex, 10);
        i = TextBuilder.bindGuid(defCashAccTo, stmt, i, baseIndex, 11);
        i = TextBuilder.bindGuid(defBankAccTo, stmt, i, baseIndex, 12);
        i = TextBuilder.bindGuid(defDiscAccTo, stmt, i, baseIndex, 13);
        i = TextBuilder.bindGuid(defExtraAccTo, stmt, i, baseIndex, 14);
        i = TextBuilder.bindGuid(defTaxAccTo, stmt, i, baseIndex, 15);
        // Same layout as the from side, shifted by 8: store at the returned index, then pattern at
        // baseIndex + 16.
        stmt.bindGuid(i, defStoreTo.getGUID());
        stmt.bindGuid(baseIndex + 16, patternsTo.getGUID());
        
        // DefPrice binds at baseIndex + 17, so the flag chain starts at baseIndex + 18.
        stmt.bindInt(baseIndex + 17, defPrice.getIndex());
        
        // Six flags run from baseIndex + 18 to baseIndex + 23 in the order IsAutoEntry, IsUnity, IsPrice, IsVAT,
        // IsCustomer, IsNotes. IsNotes is bound at the returned index.
        i = TextBuilder.bindBool(isAutoEntry, stmt, baseIndex + 18, baseIndex, 19);
        i = TextBuilder.bindBool(isUnity, stmt, i, baseIndex, 20);
        i = TextBuilder.bindBool(isPrice, stmt, i, baseIndex, 21);
        i = TextBuilder.bindBool(isVat, stmt, i, baseIndex, 22);
        i = TextBuilder.bindBool(isCustomer, stmt, i, baseIndex, 23);
        stmt.bindBool(i, isNotes.isChecked());
        
        return i;
    }

    /**
     * Only the two pattern pickers and the customer check are reset here; the account, store and
     * price widgets and the other five flags are not touched by this method. Exceptions are logged
     * as Acc172.
     */
    @Override
    public final void resetFields(boolean b)
    {
        super.resetFields(true);
        try
        {
            patternsFrom.clear();
            patternsTo.clear();
            isCustomer.setChecked(false);
        } 
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final void beforeLayout()
    {
        // Column order must follow the binding order in nextBindIndex: from side, to side, DefPrice,
        // then the flags.
        addExtraField("DefBillAccFromGUID");
        addExtraField("DefCashAccFromGUID");
        addExtraField("DefBankAccFromGUID");
        addExtraField("DefDiscAccFromGUID");
        addExtraField("DefExtraAccFromGUID");
        addExtraField("DefTaxAccFromGUID");
        addExtraField("DefStoreFromGUID");
        addExtraField("PatternsFromGUID");
        addExtraField("DefBillAccToGUID");
        addExtraField("DefCashAccToGUID");
        addExtraField("DefBankAccToGUID");
        addExtraField("DefDiscAccToGUID");
        addExtraField("DefExtraAccToGUID");
        addExtraField("DefTaxAccToGUID");
        addExtraField("DefStoreToGUID");
        addExtraField("PatternsToGUID");
        addExtraField("DefPrice");
        addExtraField("IsAutoEntry");
        addExtraField("IsUnity");
        addExtraField("IsPrice");
        addExtraField("IsVAT");
        addExtraField("IsCustomer");
        addExtraField("IsNotes");
    }

    /**
     * Values are read by column name, so the order of these calls does not matter, but each name
     * must match one declared in beforeLayout.
     */
    @Override
    public final void readExtraFields(ArbDbCursor cur) throws Exception
    {
        defBillAccFrom.setGUID(cur.getGuid("DefBillAccFromGUID"));
        defCashAccFrom.setGUID(cur.getGuid("DefCashAccFromGUID"));
        defBankAccFrom.setGUID(cur.getGuid("DefBankAccFromGUID"));
        defDiscAccFrom.setGUID(cur.getGuid("DefDiscAccFromGUID"));
        defExtraAccFrom.setGUID(cur.getGuid("DefExtraAccFromGUID"));
        defTaxAccFrom.setGUID(cur.getGuid("DefTaxAccFromGUID"));
        defStoreFrom.setGUID(cur.getGuid("DefStoreFromGUID"));
        patternsFrom.setGUID(cur.getGuid("PatternsFromGUID"));
        
        defBillAccTo.setGUID(cur.getGuid("DefBillAccToGUID"));
        defCashAccTo.setGUID(cur.getGuid("DefCashAccToGUID"));
        defBankAccTo.setGUID(cur.getGuid("DefBankAccToGUID"));
        defDiscAccTo.setGUID(cur.getGuid("DefDiscAccToGUID"));
        defExtraAccTo.setGUID(cur.getGuid("DefExtraAccToGUID"));
        defTaxAccTo.setGUID(cur.getGuid("DefTaxAccToGUID"));
        defStoreTo.setGUID(cur.getGuid("DefStoreToGUID"));
        patternsTo.setGUID(cur.getGuid("PatternsToGUID"));
        
        // DefPrice is saved from defPrice.getIndex() and read back here through setSelection.
        defPrice.setSelection(cur.getInt("DefPrice"));
        isAutoEntry.setChecked(cur.getBool("IsAutoEntry"));
        isUnity.setChecked(cur.getBool("IsUnity"));
        isPrice.setChecked(cur.getBool("IsPrice"));
        isVat.setChecked(cur.getBool("IsVAT"));
        isCustomer.setChecked(cur.getBool("IsCustomer"));
        isNotes.setChecked(cur.getBool("IsNotes"));
    }

    @Override
    public final void initLayout()
    {
        setContentView(R.layout.bills_patterns);
        startSetting();
    }

    @Override
    public final void startSetting()
    {        
        // The title is written straight into the layout's titleText TextView instead of the
        // titleText field.
        String title = AppContext.getLang(R.string.transfer_patterns);
        ((TextView) findViewById(R.id.titleText)).setText(title);
        
        tableName = "TransferPatterns";
        addLinkedTable("TransferOperation", "TransferPatternsGUID");
        // Permissions are loaded under the bills_patterns key, the same name as the layout.
        loadPermissions("bills_patterns", false, false);
        hasOrdColumn = true;
        
        // Only the from-side pickers are given a labelView. Each account picker loads leaf
        // accounts, both stores call configure and both pattern pickers load bill patterns.
        defBillAccFrom = findViewById(R.id.defBillAccFromEdit);
        defBillAccFrom.labelView = findViewById(R.id.defBillAccFromLabel);
        defBillAccFrom.loadLeafAccounts(this);
        defBillAccTo = findViewById(R.id.defBillAccToEdit);
        defBillAccTo.loadLeafAccounts(this);
        defCashAccFrom = findViewById(R.id.defCashAccFromEdit);
        defCashAccFrom.labelView = findViewById(R.id.defCashAccFromLabel);
        defCashAccFrom.loadLeafAccounts(this);
        defCashAccTo = findViewById(R.id.defCashAccToEdit);
        defCashAccTo.loadLeafAccounts(this);
        defBankAccFrom = findViewById(R.id.defBankAccFromEdit);
        defBankAccFrom.labelView = findViewById(R.id.defBankAccFromLabel);
        defBankAccFrom.loadLeafAccounts(this);
        defBankAccTo = findViewById(R.id.defBankAccToEdit);
        defBankAccTo.loadLeafAccounts(this);
        defDiscAccFrom = findViewById(R.id.defDiscAccFromEdit);
        defDiscAccFrom.labelView = findViewById(R.id.defDiscAccFromLabel);
        defDiscAccFrom.loadLeafAccounts(this);
        defDiscAccTo = findViewById(R.id.defDiscAccToEdit);
        defDiscAccTo.loadLeafAccounts(this);
        defExtraAccFrom = findViewById(R.id.defExtraAccFromEdit);
        defExtraAccFrom.labelView = findViewById(R.id.defExtraAccFromLabel);
        defExtraAccFrom.loadLeafAccounts(this);
        defExtraAccTo = findViewById(R.id.defExtraAccToEdit);
        defExtraAccTo.loadLeafAccounts(this);
        defTaxAccFrom = findViewById(R.id.defTaxAccFromEdit);
        defTaxAccFrom.labelView = findViewById(R.id.defTaxAccFromLabel);
        defTaxAccFrom.loadLeafAccounts(this);
        defTaxAccTo = findViewById(R.id.defTaxAccToEdit);
        defTaxAccTo.loadLeafAccounts(this);
        
        defStoreFrom = findViewById(R.id.defStoreFromEdit);
        defStoreFrom.labelView = findViewById(R.id.defStoreFromLabel);
        defStoreFrom.configure(this);
        defStoreTo = findViewById(R.id.defStoreToEdit);
        defStoreTo.configure(this);
        
        patternsFrom = findViewById(R.id.patternsFromEdit);
        patternsFrom.loadBillPatterns(this);
        patternsTo = findViewById(R.id.patternsToEdit);
        patternsTo.loadBillPatterns(this);
        
        defPrice = findViewById(R.id.defPriceSpinner);
        defPrice.populate(this, false);
        
        isAutoEntry = findViewById(R.id.autoEntryCheck);
        isUnity = findViewById(R.id.unityCheck);
        isPrice = findViewById(R.id.priceCheck);
        isVat = findViewById(R.id.vatCheck);
        isCustomer = findViewById(R.id.customerCheck);
        isNotes = findViewById(R.id.notesCheck);
        
        // Set before the base setup runs, so that call already sees it as true.
        pendingLoad = true;
        super.startSetting();
        
        // The from and to headings are centred only after the base setup has run.
        TextView fromText = findViewById(R.id.fromText);
        TextView toText = findViewById(R.id.toText);
        fromText.setGravity(Gravity.CENTER);
        toText.setGravity(Gravity.CENTER);
    }
}
