/*
 * Handles clicks on the user card screen: mode 0 starts fingerprint capture and any other mode
 * clears the stored MAC value and refreshes its display. For mode 0, Android below API 23 only
 * gets an unsupported-version message. Otherwise the screen shows a prompt and a waiting icon,
 * then a FingerprintAuthHelper is given two separate CardUsersCallback objects tied to this
 * listener and started against the owning screen.
 */
package acc.db.accapp;

import android.os.Build;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class CardUsersClickListener implements View.OnClickListener {
    public final CardUsers owner;
    public final int mode;

    public CardUsersClickListener(CardUsers cardUsers, int n) {
        this.mode = n;
        this.owner = cardUsers;
    }

    @Override
    public final void onClick(View view) {
        CardUsers owner = this.owner;
        switch (this.mode) {
            default: {
                owner.macAddress = "";
                owner.refreshMacState();
                return;
            }
            case 0: {
                try {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // The platform fingerprint API begins at API 23, so older devices stop here
                    // and the button image is left unchanged.
                    if (sdkInt < 23) {
                        owner.macLabel.setText((CharSequence)owner.getLang(R.string.mes_not_support_versions_android));
                        return;
                    }
                    owner.macLabel.setText((CharSequence)owner.getLang(R.string.mes_please_press_fingerprint_button));
                    owner.macSetButton.setImageResource(R.drawable.arb_db_fingerprint_wait);
                    FingerprintAuthHelper fingerprintAuthHelper = new FingerprintAuthHelper();
                    fingerprintAuthHelper.callback = new CardUsersCallback(this);
                    fingerprintAuthHelper.dialogHolder = new CardUsersCallback(this);
                    fingerprintAuthHelper.startAuth(owner);
                    return;
                }
                catch (Exception e) {
                    // A failure while starting authentication is logged and leaves the prompt text
                    // already set.
                    ArbGlobal.addError("Acc835", e);
                    return;
                }
            }
        }
    }
}
