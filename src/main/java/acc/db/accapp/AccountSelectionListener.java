/*
 * Handles a pick from a list on a bill screen in one of two modes fixed at construction. In mode 0
 * the item is a customer: the listener loads its account name, resets the payment spinner when it
 * is the configured default customer, and applies a price-level filter. For payment number 1 it
 * also points the account field at the customer's account, fetching it from the Customers table
 * when the item carries none. In any other mode the item carries a currency, which is applied to
 * the bill only when the global auto-change flag is on. updateDefaultGuid picks the account for
 * the current payment mode; both it and the customer path return early while owner.settingUp is
 * set, and they set and clear it around their writes.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class AccountSelectionListener implements SyncCallback, Marker {

    /**
     * 0 sends onResult down the customer branch; every other value takes the currency branch.
     */
    public final int mode;
    public final BillActivity owner;

    public AccountSelectionListener(BillActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onResult(ListItem v, String n) {

        final BillActivity a = owner;

        switch (mode) {
            case 0:
                // The item's guid is the customer and its hold4 is that customer's account GUID.
                String customerGuid = v.guid;
                String accountGuid = v.hold4;
                final BillPatternSettings p = a.options;

                try {

                    a.loadAccountName(customerGuid, accountGuid);

                    if (!p.defaultCustomer.equals("00000000-0000-0000-0000-000000000000")) {
                        // Picking the configured default customer sets the payment spinner back to
                        // number 0.
                        if (customerGuid.equals(p.defaultCustomer)) {
                            a.paymentSpinner.setNumber(0);
                        }
                    }

                    // The customer field's hold1 is read as a price-level index: 2 filters by
                    // AppConstants.priceLevels[2], while 0 or less clears the filter. An index
                    // past the array's end throws and is logged under Acc523.
                    int priceLevel = ArbConvert.StrToInt(a.customersEdit.getHold1());

                    if (priceLevel > 0)
                        a.setFilterText(AppConstants.priceLevels[priceLevel]);
                    else
                        a.setFilterText("");

                    a.selectedCustomerGuid = customerGuid;

                    // The account write runs only when no other path holds settingUp.
                    if (!a.settingUp) {

                        a.settingUp = true;
                        int paymentNo = a.paymentSpinner.getNumber();

                        // When the item has no account GUID (empty or all-zero), it is read from
                        // the AccountGUID column of the customer's row. The customer GUID is
                        // placed into the where clause as text.
                        if (paymentNo == 1 && !customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            if (accountGuid.equals("00000000-0000-0000-0000-000000000000") || accountGuid.equals("")) {
                                accountGuid = AppContext.getDb().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
                            }
                            a.accountsEdit.setGUID(accountGuid);
                        }

                        a.settingUp = false;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc523", ex);
                }
                break;
            default:

                // With AccountSelection.isAutoChangeCurrencyBill off, a currency pick changes
                // nothing.
                if (!AccountSelection.isAutoChangeCurrencyBill) {
                    return;
                }
                String currencyGuidTemp = v.hold1;
                ArbGlobal.addMes("changeAccounts: " + currencyGuidTemp);
                // An empty or all-zero hold1 leaves the currency spinner as it is.
                if (currencyGuidTemp.equals("00000000-0000-0000-0000-000000000000") || currencyGuidTemp.equals("")) {
                } else {
                    boolean wasAccount = false;
                    if (!a.currencySpinner.getGUID().toUpperCase().equals(currencyGuidTemp.toUpperCase())) {
                        wasAccount = true;
                    }
                    a.currencySpinner.setGUID(currencyGuidTemp);
                    // When hold4 is true, hold5 is taken as the rate: it goes straight into
                    // totalEdit3, and currencyIndex is synced to the spinner. Otherwise
                    // updateCurrencyRate works the rate out from the spinner index.
                    boolean isUseTieDef = ArbConvert.StrToBool(v.hold4);
                    ArbGlobal.addMes("isUseTieDef: " + isUseTieDef);
                    if (isUseTieDef) {
                        double currencyVal = ArbConvert.StrToDouble(v.hold5);
                        ArbGlobal.addMes("currencyVal: " + currencyVal);
                        a.currencyIndex = a.currencySpinner.getIndex();
                        a.totalEdit3.setDouble(currencyVal);
                    } else a.updateCurrencyRate(a.currencySpinner.getIndex());
                }
                break;
        }


    }

    /**
     * Maps payment number to an account from the pattern settings: 0 cash, 2 bank, 3 card, 4 gift,
     * 5 paypal. Number 1 uses the chosen customer's hold4 account, and any other number leaves the
     * field unchanged. Bill type 2 skips it all.
     */
    public void updateDefaultGuid() {
        final BillActivity a = owner;
        final BillPatternSettings p = a.options;
        try {
            if (p.billType == 2) return;
            if (a.settingUp) return;

            a.settingUp = true;
            int paymentMode = a.paymentSpinner.getNumber();
            String customerGuid = a.customersEdit.getGUID();

            if (paymentMode == 0) {
                a.accountsEdit.setGUID(p.cashAccount);
            } else if (paymentMode == 2) {
                a.accountsEdit.setGUID(p.bankAccount);
            } else if (paymentMode == 3) {
                a.accountsEdit.setGUID(p.cardAccount);
            } else if (paymentMode == 4) {
                a.accountsEdit.setGUID(p.giftAccount);
            } else if (paymentMode == 5) {
                a.accountsEdit.setGUID(p.paypalAccount);
            } else if (paymentMode == 1 && !customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // customerGuid is reused here to hold the customer's account GUID taken from
                // hold4.
                customerGuid = a.customersEdit.getHold4();
                a.accountsEdit.setGUID(customerGuid);
            }

            a.settingUp = false;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc520", ex);
        }
    }
}
