/*
 * Edits one row of the Currency table: name, Latin name, precision and exchange rate.
 * validateForSave rejects an empty name or a zero precision or rate, and nextBindIndex binds the
 * four values after the base columns. readExtraFields locks the rate and shows a warning for the
 * currency whose GUID matches AppContext.defaultCurrency. showDeleteConfirm reads that same
 * enabled state to refuse deletion. startSetting also resets the shared exchange values and starts
 * a background task.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardCurrency extends EditableRecordActivity {

    public TextView warningView;
    public ArbDBEditText nameEdit2;
    public ArbDBEditText latinNameEdit2;
    public ArbDBEditText precisionEdit;
    public ArbDBEditText rateEdit;
    public ArbDbCurrencySetupSpinner currencySpinner;

    @Override
    public final boolean validateForSave()
    {
        try
        {
            // Checks run in order and stop at the first failure. For example, a precision of 0 and
            // a rate of 0 together report only the precision message. Any exception also counts as
            // a failed validation.
            if(nameEdit2.getStr().equals(""))
            {
                AppContext.showMessage(R.string.name_field_check);
                return false;
            }
            else if(precisionEdit.getDouble() == 0)
            {
                AppContext.showMessage(R.string.precisionZero);
                return false;
            }
            else if(rateEdit.getDouble() == 0)
            {
                AppContext.showMessage(R.string.partValZero);
                return false;
            }
            else
                return super.validateForSave();
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc945", ex);
            return false;
        }
    }
    @Override
    public final void resetFields(boolean defaultOnly)
    {
        super.resetFields(true);
        try
        {
            nameEdit2.setText("");
            latinNameEdit2.setText("");
            // A new record starts with precision 100, an unlocked rate and the warning hidden,
            // undoing any lock left by a previously read default currency.
            precisionEdit.setText("100");
            rateEdit.setText("");
            rateEdit.setEnabled(true);
            warningView.setVisibility(View.GONE);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }
    @Override
    public final int nextBindIndex(ArbDbStatement statement, int nextIndex) throws SQLException
    {
        // A blank Latin name falls back to the trimmed name. For example, "  Euro " with an empty
        // Latin field binds "Euro" to both slots.
        String latinName = (latinNameEdit2.getStr()).trim();
        if(latinName.equals(""))
            latinName = nameEdit2.getStr().trim();
        statement.bindStr(nextIndex + 1, nameEdit2.getStr().trim());
        statement.bindStr(nextIndex + 2, latinName);
        // Precision goes through TextBuilder starting at the third slot, and the rate is bound at
        // the index it returns, which is also returned to the caller.
        nextIndex = TextBuilder.bindDouble(precisionEdit, statement
                , nextIndex + 3, nextIndex, 4);
        statement.bindDouble(nextIndex, rateEdit.getDouble());
        return nextIndex;
    }
    @Override
    public final void showDeleteConfirm()
    {
        // readExtraFields disables the rate field only for the default currency, so its enabled
        // state doubles as the deletion guard.
        if(rateEdit.isEnabled())
        {
            super.showDeleteConfirm();
        }
        else
            AppContext.showMessage(R.string.cantDeleteLocalCurrency);
    }

    @Override
    public final void readExtraFields(ArbDbCursor cursor)
    {
        nameEdit2.setText(cursor.getStr("PartName"));
        latinNameEdit2.setText(cursor.getStr("PartLatinName"));
        precisionEdit.setPrice(cursor.getDouble("PartPrecision"));
        rateEdit.setPrice(cursor.getDouble("CurrencyVal"));
        // The match is by row GUID against AppContext.defaultCurrency.guid, not by name.
        rateEdit.setEnabled(!AppContext.defaultCurrency.guid.equals(cursor.getGuid("GUID")));
        if(!rateEdit.isEnabled())
            warningView.setVisibility(View.VISIBLE);
        else
            warningView.setVisibility(View.GONE);
    }
    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_currency);
        startSetting();
    }
    @Override
    public final void beforeLayout()
    {
        addExtraField("PartName");
        addExtraField("PartLatinName");
        addExtraField("PartPrecision");
        addExtraField("CurrencyVal");
    }
    public boolean initialized = true;
    @Override
    public final void startSetting()
    {
        titleText = getLang(R.string.card_currencies);

        tableName = "Currency";
        addLinkedTable("EntryBondsItems", "CurrencyGUID");
        addLinkedTable("EntryBonds", "CurrencyGUID");
        addLinkedTable("Bills", "CurrencyGUID");
        addLinkedTable("Bonds", "CurrencyGUID");
        loadPermissions("card_currencies", false, false);
        autoCode = false;
        isLatinNameVisible = false;
        hasOrdColumn = false;
        isNotesVisible = false;

        nameEdit2 = (ArbDBEditText) findViewById(R.id.nameEdit2);
        latinNameEdit2 = (ArbDBEditText) findViewById(R.id.latinNameEdit2);
        precisionEdit = (ArbDBEditText) findViewById(R.id.precisionEdit2);
        rateEdit = (ArbDBEditText) findViewById(R.id.rateEdit2);
        warningView = (TextView) findViewById(R.id.localAccountingNote);
        currencySpinner = (ArbDbCurrencySetupSpinner) findViewById(R.id.print_currency2);
        // Adapter setup errors are logged under "DB363" so the rest of the setup still runs.
        try
        {
            currencySpinner.cardList = new ItemListAdapter(this);
            currencySpinner.setAdapter(currencySpinner.cardList);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("DB363", ex);
        }
        if(!SettingsStore.isShowLatinName)
        {
            View v = findViewById(R.id.onlinePrinterRow);
            v.setVisibility(View.GONE);
        }
        currencySpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 7));

        super.startSetting();

        // Warning styling is applied after the base setup.
        warningView.setGravity(Gravity.CENTER);
        warningView.setTypeface(null, Typeface.BOLD);
        warningView.setTextColor(Color.BLUE);

        // Shared exchange state is reset to no currency and a rate of 1 before background task 4
        // starts.
        AppContext.exchangeCurrencyGuid = "";
        AppContext.exchangeRate = 1;
        new AsyncTaskRunner(this, 4).start();
    }
}
