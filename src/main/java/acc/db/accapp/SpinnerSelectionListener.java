/*
 * Fills the exchange-rate fields of a BasePatternActivity when a currency spinner changes. Mode 0
 * serves the header currency and rateTotal; any other mode serves the item currency and
 * itemAmountTotal. A rate comes from AppContext.getCurrencyRate for the chosen currency's GUID and
 * the dateEdit date. A remembered index limits that fetch to actual changes of currency. Errors
 * are logged, not thrown.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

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
                BasePatternActivity headerActivity = this.owner;
                headerActivity.getClass();
                try {
                    // The default currency has a fixed rate of 1, so the field is locked.
                    // currencyIndex is reset to -1 so that choosing any other currency afterwards
                    // always fetches a fresh rate.
                    if (headerActivity.currencySpinner.defaultIndex == i) {
                        headerActivity.rateTotal.setEnabled(false);
                        headerActivity.rateTotal.setText("1");
                        headerActivity.currencyIndex = -1;
                    } else {
                        headerActivity.rateTotal.setEnabled(true);
                        // Because the rate is fetched only when the index changes, a rate the user
                        // typed survives a repeated selection of the same currency.
                        if (headerActivity.currencyIndex != i) {
                            headerActivity.currencyIndex = i;
                            headerActivity.rateTotal.setText(AccountUtils.formatAmountDigits(AppContext.getCurrencyRate(headerActivity.currencySpinner.getGUID(), headerActivity.dateEdit.getDate()), false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
                }
                return;
            default:
                BasePatternActivity itemActivity = this.owner;
                itemActivity.getClass();
                try {
                    // Index 0 blanks and locks the amount, and the default currency fixes it at 1.
                    // Both cases fall through to the reset of itemCurrencyIndex below.
                    if (i == 0) {
                        itemActivity.itemAmountTotal.setEnabled(false);
                        itemActivity.itemAmountTotal.setText("");
                    } else if (itemActivity.itemCurrencySpinner.defaultIndex == i) {
                        itemActivity.itemAmountTotal.setEnabled(false);
                        itemActivity.itemAmountTotal.setText("1");
                    } else {
                        itemActivity.itemAmountTotal.setEnabled(true);
                        if (itemActivity.itemCurrencyIndex != i) {
                            itemActivity.itemCurrencyIndex = i;
                            itemActivity.itemAmountTotal.setText(AccountUtils.formatAmountDigits(AppContext.getCurrencyRate(itemActivity.itemCurrencySpinner.getGUID(), itemActivity.dateEdit.getDate()), false));
                            return;
                        }
                        return;
                    }
                    itemActivity.itemCurrencyIndex = -1;
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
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
