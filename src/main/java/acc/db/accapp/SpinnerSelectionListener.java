package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Spinner listener for currency rates; mode 0 handles the header currency, any other mode the item
 * currency.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final BasePatternActivity owner;

    public SpinnerSelectionListener(BasePatternActivity basePatternActivity, int i) {
        this.mode = i;
        this.owner = basePatternActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.mode) {
            case 0:
                BasePatternActivity context1 = this.owner;
                context1.getClass();
                try {
                    // The default currency always has rate 1, so the field is locked and
                    // currencyIndex is reset to -1.
                    if (context1.currencySpinner.defaultIndex == i) {
                        context1.rateTotal.setEnabled(false);
                        context1.rateTotal.setText("1");
                        context1.currencyIndex = -1;
                    } else {
                        context1.rateTotal.setEnabled(true);
                        // The rate is refetched only when the selection really changes, so a rate
                        // the user typed is kept.
                        if (context1.currencyIndex != i) {
                            context1.currencyIndex = i;
                            context1.rateTotal.setText(AccountUtils.formatAmountDigits(AppContext.getCurrencyRate(context1.currencySpinner.getGUID(), context1.dateEdit.getDate()), false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
                }
                return;
            default:
                BasePatternActivity context2 = this.owner;
                context2.getClass();
                try {
                    // Index 0 is treated as no currency: the field is emptied and locked.
                    if (i == 0) {
                        context2.itemAmountTotal.setEnabled(false);
                        context2.itemAmountTotal.setText("");
                    } else if (context2.itemCurrencySpinner.defaultIndex == i) {
                        context2.itemAmountTotal.setEnabled(false);
                        context2.itemAmountTotal.setText("1");
                    } else {
                        context2.itemAmountTotal.setEnabled(true);
                        if (context2.itemCurrencyIndex != i) {
                            context2.itemCurrencyIndex = i;
                            context2.itemAmountTotal.setText(AccountUtils.formatAmountDigits(AppContext.getCurrencyRate(context2.itemCurrencySpinner.getGUID(), context2.dateEdit.getDate()), false));
                            return;
                        }
                        return;
                    }
                    // Reached by the index-0 and default branches only, so the next real pick
                    // always refetches the rate.
                    context2.itemCurrencyIndex = -1;
                    return;
                } catch (Exception e2) {
                    ArbGlobal.addError("Acc520", e2);
                    return;
                }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.mode) {
        }
    }

    private void skipSelect1(AdapterView<?> adapterView) {
    }

    private void skipSelect2(AdapterView<?> adapterView) {
    }
}
