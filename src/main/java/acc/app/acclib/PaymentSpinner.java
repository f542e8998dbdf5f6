/*
 * Fills a spinner with payment types from AppConstants, leaving out the credit, cheque and
 * transfer-account entries when those options are off. Each loader builds two parallel arrays, one
 * of item ids and one of string resources, and passes them to the inherited loadItemsWithIds. Each
 * id is the entry's index in its constant array, so a selection still maps to the same payment
 * type after earlier entries are skipped.
 */
package acc.app.acclib;

import a.AppConstants;

import acc.db.arbdatabase.AccBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import d.AppSettings;
import d.ArbBaseView;

public class PaymentSpinner extends ArbBaseView {

    public PaymentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadDefaultPaymentTypes(AccBaseActivity inActivity) {
        loadPaymentTypes(inActivity, AppSettings.isCredit, AppSettings.isCheque, AppSettings.isTransferAccount);
    }


    public final void loadPaymentTypes(AccBaseActivity inActivity, boolean isCredit, boolean isCheque, boolean isTransferAccount) {
        try {
            isCustomIds = true;
            int pos = -1;
            // The full list has six entries, and one is removed for each option that is off; with
            // only credit off, len is 5 and ids becomes {0, 1, 2, 4, 5}.
            int len = 6;
            boolean b;
            if (!isCredit)
                len--;

            if (!isCheque)
                len--;
            if (!isTransferAccount)
                len--;

            int[] ids = new int[len];
            int[] strings = new int[len];
            for (int i = 0; i < 6; i++) {
                b = true;
                // Indexes 3, 4 and 5 are the credit, cheque and transfer entries. Any other index
                // is always kept, so pos never runs past len - 1.
                if (!isCredit && i == 3) {
                    b = false;
                }
                if (!isCheque && i == 4) {
                    b = false;
                }
                if (!isTransferAccount && i == 5) {
                    b = false;
                }
                if (b) {
                    pos++;
                    ids[pos] = i;
                    strings[pos] = AppConstants.paymentTypes[i];
                }
            }
            loadItemsWithIds(inActivity, ids, null, strings, null, null);
        } catch (Exception ex) {
            // Exceptions are passed to ArbGlobal.addError and not rethrown, so on failure the
            // spinner keeps whatever items it already had.
            ArbGlobal.addError("Acc229", ex);
        }
    }




    public final void loadPaymentTypesWithAll(AccBaseActivity inActivity) {
        boolean b;
        boolean isCredit = AppSettings.isCredit;
        boolean isCheque = AppSettings.isCheque;
        boolean isTransferAccount = AppSettings.isTransferAccount;
        try {
            isCustomIds = true;
            int pos = -1;
            int len = 7;
            if (!isCredit)
                len--;

            if (!isCheque)
                len--;
            if (!isTransferAccount)
                len--;

            int[] ids = new int[len];
            int[] strings = new int[len];
            // the first entry gets id -1, the others are shifted by one
            for (int i = 0; i < 7; i++) {
                b = true;
                // The shifted index i - 1 is compared so that the same three payment types are
                // dropped as in loadPaymentTypes. With every option on, the ids are {-1, 0, 1, 2,
                // 3, 4, 5}.
                if (!isCredit && i - 1 == 3) {
                    b = false;
                }
                if (!isCheque && i - 1 == 4) {
                    b = false;
                }
                if (!isTransferAccount && i - 1 == 5) {
                    b = false;
                }
                if (b) {
                    pos++;
                    ids[pos] = i - 1;
                    strings[pos] = AppConstants.paymentTypesWithAll[i];
                }
            }
            loadItemsWithIds(inActivity, ids, null, strings, null, null);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
    }
}
