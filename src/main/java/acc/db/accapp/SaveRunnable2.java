/*
 * Refreshes a BillActivity after a material line is saved. It selects the last item in the table,
 * loads its price list and restores the cash and bank choices, then runs the after-save and
 * before-save hooks.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveRunnable2 implements Runnable {
    public final String cashAccount;
    public final String bankAccount;
    public final String itemGuid;
    public final String parentGuid;
    public final String bankCode;
    public final String cashCode;

    public final boolean refreshAfter;
    public final BillActivity page;

    public SaveRunnable2(BillActivity page, String itemGuid, String parentGuid,
                  String currSelectedCashCode, String cashAccount,
                  String currSelectedBankCode, String bankAccount, boolean refreshAfter) {
        this.cashCode = currSelectedCashCode;
        this.cashAccount = cashAccount;
        this.bankCode = currSelectedBankCode;
        this.itemGuid = itemGuid;
        this.parentGuid = parentGuid;
        this.refreshAfter = refreshAfter;
        this.page = page;
        this.bankAccount = bankAccount;
    }

    @Override
    public void run() {
        final String currSelectedBankCode = this.bankCode;
        final String currSelectedCashCode = this.cashCode;
        final String currSelectedMaterialGuid = this.parentGuid;

        BillActivity p = this.page;

        try {
            p.refreshBillView(false);
            p.billTable.setItem(p.items[p.lastItemIndex].guid);
            BillActivity.loadPriceList(p, itemGuid, parentGuid);

            // In return mode, or with cash off, no cash account is touched. An empty selected code
            // means none was chosen, so the account is resolved through onLookupResult with the
            // parent GUID; a null code throws, is logged, and the remaining steps are skipped.
            if (p.settings.cashEnabled && !p.isReturnMode()) {
                if (!currSelectedCashCode.equals("")) {
                    p.billTable.setCashCode(currSelectedCashCode);
                } else {
                    p.onLookupResult(cashAccount, currSelectedMaterialGuid);
                }
            }

            // The bank choice follows the same rule, with onPairSelected handling the empty case.
            if (p.settings.bankEnabled && !p.isReturnMode()) {
                if (!currSelectedBankCode.equals("")) {
                    p.billTable.setBankCode(currSelectedBankCode);
                } else {
                    p.onPairSelected(bankAccount, currSelectedMaterialGuid);
                }
            }

            if (AccountSelection.isShowCalculatorAfterMaterial) {
                BillActivity.showNumpad(p);
            }

            // onAfterSave2 runs only when requested, while onBeforeSave runs at the end of every
            // run that has not failed earlier.
            if (refreshAfter) {
                p.onAfterSave2();
            }
            p.onBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc478", ex);
        }
    }
}
