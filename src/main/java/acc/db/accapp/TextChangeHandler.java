/*
 * A single text watcher whose kind decides both the target's type and the action. Kind 1 marks a
 * BaseActivity as needing exit confirmation on every callback, and kinds 0 and 2 update buttons as
 * the text changes. Every kind other than 0 and 1 runs a refresh, search or recalculation on its
 * own target after the edit. The target is cast on each call, so it must match its kind; only kind
 * 5 and the default case catch exceptions, and elsewhere a wrong cast throws out of the callback.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public final class TextChangeHandler implements TextWatcher {
    public final int kind;
    public final Object target;

    public TextChangeHandler(Object target, int kind){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch(kind){
            case 1:
                ((BaseActivity)target).setConfirmExit(true);
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch(kind){
            // Kind 0 resets the button as soon as the text changes; kind 2 re-initialises the
            // field before updating its button.
            case 0:
                ((ArbDbButton)target).setButton(false);
                break;
            case 1:
                ((BaseActivity)target).setConfirmExit(true);
                break;
            case 2:
                NumberEditText target2 = (NumberEditText)target;
                target2.init();
                target2.setButton();
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind){
            case 0:

                break;
            case 1:
                ((BaseActivity)target).setConfirmExit(true);
                break;
            case 2:
                ((NumberEditText)target).clickAfterText();
                break;
            case 3:
                SearchDialog target2 = (SearchDialog)target;
                String searchText = target2.searchField.getStr();
                // Without a detail helper the typed text is read but not submitted.
                if(target2.detailHelper!=null)
                    target2.detailHelper.submitText(searchText);
                break;
            case 4:
                BaseListActivity.selectMatchingItem((BaseListActivity)target);
                break;
            case 5:
                BalancesCustomersReport report = (BalancesCustomersReport)target;
                try {
                    int days = report.searchEdit.getInt();
                    // Zero leaves the start date unchanged. For example, 30 entered with an end
                    // date of 31 March sets the start date to 1 March.
                    if (days != 0) {
                        // start date = end date minus the entered number of days
                        report.fromDate.setDate(report.toDate.getDate());
                        ArbDbCalendarEdit dateFromEdit = report.fromDate;
                        dateFromEdit.setDate(ArbDateTime.incDay(dateFromEdit.getDate(), days * -1));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc464", ex);
                }
                break;
            case 6:
                ((CardAppointments)target).updateEndTime();
                break;
            case 7:
                ((EmployeePermanence)target).loadPermanences();
                break;
            case 8:
                ((ExchangeCurrencies)target).loadRates();
                break;
            case 9:
                ListMaterials materials = (ListMaterials)target;
                // The barcode text is trimmed before matching, so surrounding spaces do not block
                // a match.
                materials.materialLoader.selectMatching(materials.barcodeEdit.getText().toString().trim());
                break;
            case 10:
                PosTouchBase base = (PosTouchBase)target;
                // Guard flag: an edit raised while onTextEdited is running is ignored, and finally
                // clears the flag even when it throws.
                if (!base.isTextChanging) {
                    base.isTextChanging = true;
                    try {
                        base.onTextEdited();
                    } finally {
                        base.isTextChanging = false;
                    }
                }
                break;
            case 11:
                ((ReconciliationBalance)target).calculateBalance();
                break;
            case 12:
                ReportPreview.applySearch((ReportPreview) target);
                break;
            case 13:
                MaterialSearchDialog dialog = (MaterialSearchDialog)target;
                dialog.loadMaterials(dialog.materialName.getStr());
                break;
            // Any kind not listed above lands here, so its target must be a SettingDefault.
            default:
                try{
                    ((SettingDefault)target).refreshTripSummary();
                }catch(Exception ex){
                    ArbGlobal.addError("Acc655", ex);
                }
                break;
        }

    }
    private void emptyAfterEdit(Editable s){}
}
