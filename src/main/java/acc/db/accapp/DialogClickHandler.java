/*
 * Turns a dialog button press into an action for its owner: mode, fixed at construction, picks the
 * branch, and owner, key and extra are cast back to the types that branch expects.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import activation.ActivationRecord;

import android.content.DialogInterface;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

// Mode 0 decrypts the selected database config, 1 opens or closes a bill, any other mode transfers an activation.
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * The fields are untyped, so a handler built with types that do not fit its mode fails with
     * ClassCastException only when clicked.
     */
    public final int mode;
    public final Object owner;
    public final Object key;
    public final Object extra;

    public DialogClickHandler(DatabaseListDialog owner, EditText passwordEdit, String selectedName) {
        this.mode = 0;
        this.owner = owner;
        this.extra = passwordEdit;
        this.key = selectedName;
    }

    /**
     * Mode 1 constructor: key holds the customer GUID found (or the all-zero GUID), extra the
     * text that was looked up.
     */
    public DialogClickHandler(PosSalesBase owner, String customerGuid, String text) {
        this.mode = 1;
        this.owner = owner;
        this.key = customerGuid;
        this.extra = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The password is read at click time, so whatever the user typed before pressing
                // the button is used.
                String password = ((EditText) extra).getText().toString();
                ((DatabaseListDialog) owner).decryptConfig((String) key, password, "v2_");
                break;
            case 1: {
                String billGUID = (String) key;
                PosSalesBase posSales = (PosSalesBase) owner;
                try {
                    // The fetching flag is cleared before either callback runs, so it is reset
                    // even if the callback throws.
                    posSales.isFetchingCustomer = false;
                    if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        posSales.onBillOpened(billGUID);
                    } else {
                        posSales.onBillClosed((String) extra);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1053", e);
                }
                break;
            }
            default:
                try {
                    ActivationActivity activation = (ActivationActivity) owner;
                    String quantitiesText = ((EditText) extra).getText().toString();
                    // Any exception, from a cast or the transfer, ends the click silently with
                    // nothing logged, unlike the bill branch.
                    int quantities = ArbConvert.StrToInt(quantitiesText);
                    activation.transferActivation((ActivationRecord) key, quantities);
                } catch (Exception e) {
                    break;
                }
                break;
        }
    }

    /**
     * Lets the caller pick any mode; for the default branch owner must be an ActivationActivity,
     * key an ActivationRecord and extra an EditText.
     */
    public DialogClickHandler(BaseActivity2 owner, Object key, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
        this.extra = extra;
    }
}
