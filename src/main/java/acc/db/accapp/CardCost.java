/*
 * Edits one row of the Cost table: a parent cost GUID, debit and credit amounts and an integer
 * type, stored alongside the columns handled by EditableRecordActivity. beforeLayout registers
 * these extra columns, and startSetting binds the views and table settings. readExtraFields copies
 * a cursor row into the views, and nextBindIndex writes the views back into a statement after the
 * base columns.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardCost extends EditableRecordActivity {

    @Override
    public final void resetFields(boolean defaultOnly)
    {
        // Always passes true to the base, whatever defaultOnly is. Errors while clearing are
        // logged under "Acc183" and not rethrown.
        super.resetFields(true);
        try
        {
            costEdit.clear();
            debitEdit.clear();
            creditEdit.clear();
            type = 0;
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }
    @Override
    public final int nextBindIndex(ArbDbStatement statement, int nextIndex) throws SQLException
    {
        // Fills the slots after nextIndex in order: parent GUID, debit, credit, type. Each
        // TextBuilder call starts at the index the previous call returned, and type is bound at
        // the index the credit call returns, which is also what the caller gets back.
        statement.bindGuid(nextIndex + 1, costEdit.getGUID());

        int bindIndex = TextBuilder.bindDouble(debitEdit, statement
                , nextIndex + 2, nextIndex, 3);
        bindIndex = TextBuilder.bindDouble(creditEdit, statement
                , bindIndex, nextIndex, 4);
        statement.bindInt(bindIndex, type);
        return bindIndex;
    }
    @Override
    public final void readExtraFields(ArbDbCursor cursor) throws Exception
    {
        costEdit.setGUID(cursor.getGuid("ParentGUID"));
        debitEdit.setPrice(cursor.getDouble("Debit"));
        creditEdit.setPrice(cursor.getDouble("Credit"));
        type = cursor.getInt("Type");
    }

    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_cost);
        startSetting();
    }
    @Override
    public final void beforeLayout()
    {
        // Same column order as readExtraFields reads and nextBindIndex binds.
        addExtraField("ParentGUID");
        addExtraField("Debit");
        addExtraField("Credit");
        addExtraField("Type");
    }

    public int type;
    public CostEdit costEdit;
    public ArbDBEditText debitEdit;
    public ArbDBEditText creditEdit;
    @Override
    public final void startSetting()
    {
        titleText = getLang(R.string.k_Card);

        tableName = "Cost";
        loadPermissions("cost_center_card", false, false);
        hasOrdColumn = true;

        addLinkedTable("Accounts", "CostGUID");
        addLinkedTable("Materials", "CostGUID");
        addLinkedTable("BillItems", "CostGUID");
        addLinkedTable("Bills", "CostGUID");
        addLinkedTable("EntryBondsItems", "CostGUID");

        debitEdit = (ArbDBEditText) findViewById(R.id.debitEdit2);
        creditEdit = (ArbDBEditText) findViewById(R.id.creditEdit2);

        costEdit = (CostEdit) findViewById(R.id.costEdit2);
        // The cost picker loads its list here, before any record is read into it through setGUID.
        costEdit.loadCosts(this);

        ArbDbButton openDetails = (ArbDbButton) findViewById(R.id.buttonChartCost);
        openDetails.setOnClickListener(new ViewClickHandler(this, 10));

        pendingLoad = true;

        super.startSetting();
    }
}
