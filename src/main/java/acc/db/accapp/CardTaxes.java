/*
 * Edits one row of the Taxes table as a card screen, with a price field and a two-way type choice
 * stored in the Price and Type columns. beforeLayout registers those two columns, readExtraFields
 * fills the widgets from a cursor, nextBindIndex writes them back into a statement after the base
 * fields, and resetFields clears them for a new record. initLayout sets the card_taxes layout
 * before calling startSetting, so the findViewById lookups there find that layout's widgets.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTaxes extends EditableRecordActivity
{
    public ArbDBEditText priceEdit;
    public RadioButton type0Radio, type1Radio;

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int startIndex) throws SQLException
    {
        // Price binds at startIndex + 1; the returned index is where the next value goes, and Type is
        // bound there.
        int i = TextBuilder.bindDouble(priceEdit, stmt, startIndex + 1, startIndex, 2);
        // Type is 0 when the first radio is checked and 1 otherwise, so a pair with neither radio
        // checked saves 1.
        stmt.bindInt(i, type0Radio.isChecked() ? 0 : 1);
        return i;
    }

    @Override
    public final void resetFields(boolean b)
    {
        super.resetFields(true);
        try
        {
            priceEdit.setText("");
            type0Radio.setChecked(true);
            type1Radio.setChecked(false);
            // A new record starts with the type choice hidden; readExtraFields shows it again when an
            // existing row is loaded.
            findViewById(R.id.typeRadioLayout).setVisibility(View.GONE);
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void beforeLayout()
    {
        addExtraField("Price");
        addExtraField("Type");
    }

    @Override
    public final void readExtraFields(ArbDbCursor cur) throws Exception
    {
        // Reads must match the column names declared in beforeLayout.
        priceEdit.setPrice(cur.getDouble("Price"));
        // A stored Type other than 0 or 1 leaves both radios unchecked.
        int type = cur.getInt("Type");
        type0Radio.setChecked(type == 0);
        type1Radio.setChecked(type == 1);
        findViewById(R.id.typeRadioLayout).setVisibility(View.VISIBLE);
        
        // the tax type may only change while no item uses this tax
        boolean canEditData = true;
        // With the all-zero currentGuid no count is run and both radios stay enabled.
        if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            // The || short-circuits, so BillItems is counted only when PosItems has no match.
            // Example: 0 PosItems rows and 3 BillItems rows leave canEditData false, and both
            // radios are disabled.
            if (AppContext.getDb().getCount("PosItems", "VatGUID = '" + currentGuid + "'") > 0 
                    || AppContext.getDb().getCount("BillItems", "VatGUID = '" + currentGuid + "'") > 0)
                canEditData = false;
        }
        
        type0Radio.setEnabled(canEditData);
        type1Radio.setEnabled(canEditData);
    }

    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_taxes);
        startSetting();
    }

    @Override
    public final void startSetting()
    {
        this.titleText = AppContext.getLang(R.string.tax_value);
        tableName = "Taxes";
        loadPermissions("card_taxes", false, false);
        nameRequired = true;
        addLinkedTable("Materials", "TaxGUID");

        priceEdit = (ArbDBEditText) findViewById(R.id.priceEdit);
        type0Radio = (RadioButton) findViewById(R.id.type0_radio);
        type1Radio = (RadioButton) findViewById(R.id.type1_radio);
        
        final Button addPriceLink = (Button) findViewById(R.id.addPriceLink);
        addPriceLink.setOnClickListener(new ViewClickHandler(this, 15));

        pendingLoad = true;
        super.startSetting();
    }
}
