/*
 * Turns a spinner selection into an update of the screen held in target, with caseIndex values 0
 * to 15 each casting target to one screen type and any other value treating it as an offers
 * screen. Unit spinners read a LineDefaults row from the screen's MaterialUnitAdapter at the
 * selected position, using factor and offset as shown in each branch; demo mode converts the
 * price's currency first. Report screens enable the pricing policy spinner only for the first
 * price option. Currency screens fix the rate to 1 for the default currency and otherwise look up
 * a rate.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import android.graphics.Color;

// Item selection listener shared by several screens; caseIndex picks the screen that target belongs to.
public final class SpinnerSelectionHandler implements AdapterView.OnItemSelectedListener {
    /**
     * Must be an instance of the type that the branch for caseIndex casts it to; several branches
     * cast outside any try block.
     */
    public final Object target;
    public final int caseIndex;

    public SpinnerSelectionHandler(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        Object target = this.target;
        switch(caseIndex) {
            case 0: {
                CodedSpinner spinner = (CodedSpinner)target;
                try {
                    // Only when enableEvent(0) returns false is the spinner's listener, cast to
                    // AccountSelectionListener, told to update its default GUID.
                    if(!spinner.enableEvent(0)) {
                        Marker setListener = spinner.setListener;
                        if(setListener != null)
                            ((AccountSelectionListener)setListener).updateDefaultGuid();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB111",e);
                }
                return;
            }
            case 1: {
                AssembleMaterialsAdapter assembleMaterialsAdapter = (AssembleMaterialsAdapter)target;
                // Skips while the adapter is loading and when the same unit is picked again. A
                // missing unit adapter also skips, and in that case selectedUnitIndex keeps its
                // old value.
                if(assembleMaterialsAdapter.loading || assembleMaterialsAdapter.selectedUnitIndex == i)break;
                MaterialUnitAdapter materialUnitAdapter = assembleMaterialsAdapter.unitAdapter;
                if(materialUnitAdapter == null)break;
                assembleMaterialsAdapter.selectedUnitIndex = i;
                LineDefaults lineDefaults = materialUnitAdapter.units[i];
                double factor = lineDefaults.factor;
                // Only the unit factor is stored, as the quantity field's tag; no text on the
                // screen changes here.
                assembleMaterialsAdapter.quantityEdit.setTag(factor);
                break;
            }
            case 2: {
                BarcodePrinter barcodePrinter = (BarcodePrinter)target;
                // Reselecting the current template does nothing; templateIndex is updated before
                // the zero checks below, so a zero row still counts as selected.
                if(barcodePrinter.templateIndex == i)return;
                MaterialUnitAdapter materialUnitAdapter = barcodePrinter.template;
                if(materialUnitAdapter == null)return;
                barcodePrinter.templateIndex = i;
                LineDefaults lineDefaults = materialUnitAdapter.units[i];
                double price = lineDefaults.offset;
                String description = lineDefaults.description;
                // A row with zero factor or zero offset leaves the price and name fields as they
                // were.
                if(lineDefaults.factor == 0.0 || price == 0.0)return;
                double convertedPrice = price;
                if(SettingsStore.isDemoMode) {
                    // Demo mode converts the offset using the adapter's currency GUID and value
                    // before rounding.
                    convertedPrice = AppContext.convertCurrency(materialUnitAdapter.currencyGuid, price, materialUnitAdapter.currencyValue);
                }
                double roundedPrice = AppContext.roundToCurrency("00000000-0000-0000-0000-000000000000", convertedPrice / 1.0);
                barcodePrinter.priceEdit.setText(AccountUtils.formatAmountDigits(roundedPrice, false));
                barcodePrinter.nameEdit.setText(description);
                return;
            }
            case 3: {
                BaseBillActivity baseBillActivity = (BaseBillActivity)target;
                double unitPrice = 0.0;
                try {
                    MaterialUnitAdapter materialUnitAdapter = baseBillActivity.unitAdapter;
                    if(materialUnitAdapter == null)return;
                    // Unlike the other unit branches, this one records every selection, including
                    // a repeat of the same index.
                    baseBillActivity.selectedUnitIndex = i;
                    try {
                        LineDefaults[] lineDefaultsArray = materialUnitAdapter.units;
                        // The bounds check lets an out-of-range position leave unitPrice at 0.0, which
                        // then stops the price update below instead of throwing.
                        if(i < lineDefaultsArray.length)
                            unitPrice = lineDefaultsArray[i].offset;
                    } catch (Exception exception) {
                        ArbGlobal.addError("Acc030",exception);
                    }
                    // The value from getPrice(i) becomes the quantity tag even when the price
                    // update below is skipped.
                    double price = baseBillActivity.unitAdapter.getPrice(i);
                    baseBillActivity.quantityEdit.setTag(price);
                    // A zero from either getPrice or the row offset stops here, so the price field
                    // keeps its previous text.
                    if(price == 0.0 || unitPrice == 0.0)return;
                    if(SettingsStore.isDemoMode) {
                        MaterialUnitAdapter materialUnitAdapter2 = baseBillActivity.unitAdapter;
                        unitPrice = AppContext.convertCurrency(materialUnitAdapter2.currencyGuid, unitPrice, materialUnitAdapter2.currencyValue);
                    }
                    // The unit price is expressed in the bill's currency, then rounded for it: an
                    // offset of 50 with a bill rate of 2 shows as 25.
                    unitPrice /= baseBillActivity.getCurrencyRate();
                    baseBillActivity.priceEdit.setText(AccountUtils.formatAmountDigits(AppContext.roundToCurrency(baseBillActivity.getCurrencyGuid(), unitPrice), false));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc147",e);
                }
                return;
            }
            case 4: {
                BillActivity billActivity = (BillActivity)target;
                // Passes the selected position straight to the activity, which does all of the
                // currency work.
                billActivity.updateCurrencyRate(i);
                return;
            }
            case 5: {
                BillsProfitsReport billsProfitsReport = (BillsProfitsReport)target;
                try {
                    // Only the first price option uses a pricing policy. It enables the policy
                    // spinner and its info text with black text, while other options disable both
                    // and use the other text colour.
                    if(billsProfitsReport.priceSpinner.getIndex() == 0) {
                        billsProfitsReport.pricePolicySpinner.setEnabled(true);
                        billsProfitsReport.infoText.setEnabled(true);
                        billsProfitsReport.pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                    }
                    else {
                        billsProfitsReport.pricePolicySpinner.setEnabled(false);
                        billsProfitsReport.infoText.setEnabled(false);
                        billsProfitsReport.pricePolicySpinner.adapter.setTextColor(-6250336);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460",e);
                }
                return;
            }
            case 6: {
                BondsSmart bondsSmart = (BondsSmart)target;
                try {
                    // Choosing the default currency locks the rate field at 1 and resets
                    // currencyIndex to -1, so the next non-default choice always fetches a rate.
                    if(bondsSmart.currencySpinner.defaultIndex == i) {
                        bondsSmart.currencyValueTotal.setEnabled(false);
                        bondsSmart.currencyValueTotal.setText("1");
                        bondsSmart.currencyIndex = -1;
                    } else {
                        bondsSmart.currencyValueTotal.setEnabled(true);
                        // Returning to the currency already loaded keeps whatever rate the user
                        // typed instead of fetching again.
                        if(bondsSmart.currencyIndex == i)return;
                        bondsSmart.currencyIndex = i;
                        bondsSmart.currencyValueTotal.setText(AccountUtils.formatAmountDigits(
                                AppContext.getCurrencyRate(bondsSmart.currencySpinner.getGUID(),
                                bondsSmart.dateEdit.getDate()), false));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520",e);
                }
                return;
            }
            case 7: {
                CardCurrency cardCurrency = (CardCurrency)target;
                // While initialized is set, selections do not overwrite the currency fields.
                if(cardCurrency.initialized)return;
                try {
                    CurrencyCard currencyCard = cardCurrency.currencySpinner.getCurrencyCard();
                    TextView textView;
                    String subunitName;
                    // With isShowLatinName set, the name fields get the Arabic names and the latin
                    // fields get the English ones; otherwise each pair is swapped. Symbol and
                    // precision are filled the same way in both cases.
                    if(SettingsStore.isShowLatinName) {
                        cardCurrency.nameEdit.setText(currencyCard.arabicName);
                        cardCurrency.latinNameEdit.setText(currencyCard.englishName);
                        cardCurrency.nameEdit2.setText(currencyCard.subunitArabic);
                        textView = cardCurrency.latinNameEdit2;
                        subunitName = currencyCard.subunitEnglish;
                    } else {
                        cardCurrency.nameEdit.setText(currencyCard.englishName);
                        cardCurrency.latinNameEdit.setText(currencyCard.arabicName);
                        cardCurrency.nameEdit2.setText(currencyCard.subunitEnglish);
                        textView = cardCurrency.latinNameEdit2;
                        subunitName = currencyCard.subunitArabic;
                    }
                    textView.setText(subunitName);
                    cardCurrency.mainEdit.setText(currencyCard.symbol);
                    cardCurrency.precisionEdit.setInt(currencyCard.subunitFactor);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1080", e);
                }
                return;
            }
            case 8: {
                CardPrinters cardPrinters = (CardPrinters)target;
                // Refills the model spinner for the newly selected entry.
                cardPrinters.fillModelSpinner();
                return;
            }
            case 9: {
                AccountEditAdapter accountEditAdapter = (AccountEditAdapter)target;
                // The shown flag is cleared for the whole update and set again after the try, so a
                // call arriving mid-update is ignored; the flag is restored even when an error is
                // logged.
                if (!accountEditAdapter.shown)break;
                accountEditAdapter.shown = false;
                try {
                    // Uses the same default-currency rule as the bond screen, but looks up the
                    // rate with searchText as the date argument.
                    if(accountEditAdapter.currencySpinner.defaultIndex == i) {
                        accountEditAdapter.balanceTotal.setEnabled(false);
                        accountEditAdapter.balanceTotal.setText("1");
                        accountEditAdapter.activeIndex = -1;
                    } else {
                        accountEditAdapter.balanceTotal.setEnabled(true);
                        if (accountEditAdapter.activeIndex != i) {
                            accountEditAdapter.activeIndex = i;
                            accountEditAdapter.balanceTotal.setText(AccountUtils.formatAmountDigits(
                                    AppContext.getCurrencyRate(accountEditAdapter.currencySpinner.getGUID(),
                                    accountEditAdapter.searchText), false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520",e);
                }
                accountEditAdapter.shown = true;
                break;
            }
            case 10: {
                InvoiceItemAdapter invoiceItemAdapter = (InvoiceItemAdapter)target;
                // Skips when isDialogHidden is set or the same unit is picked again;
                // selectedUnitIndex changes only after the adapter null check passes.
                if(invoiceItemAdapter.isDialogHidden || invoiceItemAdapter.selectedUnitIndex == i)break;
                MaterialUnitAdapter materialUnitAdapter = invoiceItemAdapter.spinnerAdapter;
                if(materialUnitAdapter == null)break;
                invoiceItemAdapter.selectedUnitIndex = i;
                LineDefaults lineDefaults = materialUnitAdapter.units[i];
                double price = lineDefaults.offset;
                double factor = lineDefaults.factor;
                // The factor is stored as the quantity tag before the zero checks, so a
                // zero-factor unit still updates the tag.
                invoiceItemAdapter.qtyText.setTag(factor);
                if(factor != 0.0) {
                    if(price == 0.0)return;
                    if(SettingsStore.isDemoMode) {
                        MaterialUnitAdapter materialUnitAdapter2 = invoiceItemAdapter.spinnerAdapter;
                        price = AppContext.convertCurrency(materialUnitAdapter2.currencyGuid, price, materialUnitAdapter2.currencyValue);
                    }
                    // The price is divided by getTotalValue and rounded with the currency from
                    // getLabel: a price of 30 with a value of 3 shows as 10.
                    double unitPrice = price / invoiceItemAdapter.getTotalValue();
                    invoiceItemAdapter.unitPriceText.setText(AccountUtils.formatAmountDigits(AppContext.roundToCurrency(invoiceItemAdapter.getLabel(), unitPrice), false));
                    break;
                }
                return;
            }
            case 11: {
                FinalAccountsReport finalAccountsReport = (FinalAccountsReport)target;
                // Same enable rule as the other report screens, but with no try block, so an
                // exception here propagates out of onItemSelected.
                if(finalAccountsReport.priceSpinner.getIndex() == 0) {
                    finalAccountsReport.pricePolicySpinner.setEnabled(true);
                    finalAccountsReport.label.setEnabled(true);
                    finalAccountsReport.pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                }
                else {
                    finalAccountsReport.pricePolicySpinner.setEnabled(false);
                    finalAccountsReport.label.setEnabled(false);
                    finalAccountsReport.pricePolicySpinner.adapter.setTextColor(-6250336);
                }
                return;
            }
            case 12: {
                MaterialsListAdapter materialsListAdapter = (MaterialsListAdapter)target;
                try {
                    MaterialUnitAdapter materialUnitAdapter = materialsListAdapter.priceHolder;
                    if(materialUnitAdapter == null)return;
                    // The row at selectedPosition supplies the stored quantity and the unit it was
                    // entered in; a bad position is caught and logged under Acc461.
                    MaterialItem materialItem = materialsListAdapter.rows[materialsListAdapter.selectedPosition];
                    double qty = materialItem.qty;
                    int unitIndex = materialItem.unitId;
                    // Selecting the row's own unit shows its stored quantity unchanged.
                    if(unitIndex == i) {
                        materialsListAdapter.barcodeEdit.setText(AccountUtils.formatPrice(qty, false));
                        return;
                    }
                    double unitPrice = materialUnitAdapter.getPrice(unitIndex);
                    // Rescales the stored quantity by the ratio of unit factors (getPrice gives the
                    // factor): 12 in a unit of factor 1 shows as 1 in a unit of factor 12.
                    materialsListAdapter.barcodeEdit.setText(AccountUtils.formatPrice(unitPrice * qty / materialsListAdapter.priceHolder.getPrice(i), false));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc461",e);
                }
                return;
            }
            case 13: {
                MaterialsInventoryReport materialsInventoryReport = (MaterialsInventoryReport)target;
                try {
                    // Only the first price option enables the pricing policy spinner and title
                    // view, with black text; other options disable both.
                    if(materialsInventoryReport.priceSpinner.getIndex() == 0) {
                        materialsInventoryReport.pricePolicySpinner.setEnabled(true);
                        materialsInventoryReport.titleView.setEnabled(true);
                        materialsInventoryReport.pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                    } else {
                        materialsInventoryReport.pricePolicySpinner.setEnabled(false);
                        materialsInventoryReport.titleView.setEnabled(false);
                        materialsInventoryReport.pricePolicySpinner.adapter.setTextColor(-6250336);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460",e);
                }
                return;
            }
            case 14: {
                MaterialsProfitsReport materialsProfitsReport = (MaterialsProfitsReport)target;
                try {
                    // Only the first price option enables the pricing policy spinner and summary
                    // text, with black text; other options disable both.
                    if(materialsProfitsReport.priceSpinner.getIndex() == 0) {
                        materialsProfitsReport.pricePolicySpinner.setEnabled(true);
                        materialsProfitsReport.summaryText.setEnabled(true);
                        materialsProfitsReport.pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                    } else {
                        materialsProfitsReport.pricePolicySpinner.setEnabled(false);
                        materialsProfitsReport.summaryText.setEnabled(false);
                        materialsProfitsReport.pricePolicySpinner.adapter.setTextColor(-6250336);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460",e);
                }
                return;
            }
            case 15: {
                MovementsSummaryReport movementsSummaryReport = (MovementsSummaryReport)target;
                try {
                    // Only the first price option enables the pricing policy spinner and title
                    // text, with black text; other options disable both.
                    if(movementsSummaryReport.priceSpinner.getIndex() == 0) {
                        movementsSummaryReport.pricePolicySpinner.setEnabled(true);
                        movementsSummaryReport.titleText.setEnabled(true);
                        movementsSummaryReport.pricePolicySpinner.adapter.setTextColor(Color.BLACK);
                    } else {
                        movementsSummaryReport.pricePolicySpinner.setEnabled(false);
                        movementsSummaryReport.titleText.setEnabled(false);
                        movementsSummaryReport.pricePolicySpinner.adapter.setTextColor(-6250336);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460",e);
                }
                return;
            }
            default: {
                OffersMaterials offersMaterials = (OffersMaterials)target;
                boolean bl = true;
                try {
                    // Offer type 0 enables quantity and shows the bill details, type 1 enables
                    // only discount, and any other type disables both fields.
                    int index = offersMaterials.offerTypeSpinner.getIndex();
                    offersMaterials.qtyEdit.setEnabled(index == 0);
                    offersMaterials.discountEdit.setEnabled(index != 1 ? false : bl);
                    if(index == 0) {
                        offersMaterials.findViewById(R.id.include_bill_details).setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the details but keeps their space in the layout.
                        offersMaterials.findViewById(R.id.include_bill_details).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc781",e);
                }
            }
        }
    }

    private final void onIdleSelection1(AdapterView adapterView) {
    }

    private final void onIdleSelection10(AdapterView adapterView) {
    }

    private final void onIdleSelection11(AdapterView adapterView) {
    }

    private final void onIdleSelection12(AdapterView adapterView) {
    }

    private final void onIdleSelection13(AdapterView adapterView) {
    }

    private final void onIdleSelection14(AdapterView adapterView) {
    }

    private final void onIdleSelection15(AdapterView adapterView) {
    }

    private final void onIdleSelection16(AdapterView adapterView) {
    }

    private final void onIdleSelection17(AdapterView adapterView) {
    }

    private final void onIdleSelection2(AdapterView adapterView) {
    }

    private final void onIdleSelection3(AdapterView adapterView) {
    }

    private final void onIdleSelection4(AdapterView adapterView) {
    }

    private final void onIdleSelection5(AdapterView adapterView) {
    }

    private final void onIdleSelection6(AdapterView adapterView) {
    }

    private final void onIdleSelection7(AdapterView adapterView) {
    }

    private final void onIdleSelection8(AdapterView adapterView) {
    }

    private final void onIdleSelection9(AdapterView adapterView) {
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Clearing the selection leaves every screen unchanged.
        int i = caseIndex;
    }
}
