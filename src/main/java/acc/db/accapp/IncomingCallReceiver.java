package acc.db.accapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Receives incoming phone calls, logs them and passes them to the open screen.
 */
public final class IncomingCallReceiver extends BroadcastReceiver {

    // Prevent duplicate results for the same incoming call
    public static String lastCallNumber = "";
    public static String lastLoggedNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a build installed outside the store (it requests REQUEST_INSTALL_PACKAGES) reads
        // calls, and only with at least one call-log option enabled.
        if (!AccountUtils.isSuperUser || (!AccountSelection.isActiveCallLog && !AccountSelection.isSaveCallLog)) {
            return;
        }

        try {
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getExtras().getString(TelephonyManager.EXTRA_STATE))) {
                lastCallNumber = "";
                lastLoggedNumber = "";
            }
            if (!intent.getExtras().containsKey(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
                return;
            }
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // Only the ringing state passes, so each call is handled once and not again when it is
            // answered or ends.
            if (!(state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                return;
            }
            String strNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // A repeat broadcast for the same number is ignored until the call ends or a different number rings.
            if (lastCallNumber.equals(strNumber)) {
                return;
            }
            lastCallNumber = strNumber;

            // Run the deferred action after 15 seconds
            new Handler().postDelayed(new DeferredAction(4), 15000L);
            ArbGlobal.addMes("IncomingCall:05");
            // Save the incoming call in a background thread.
            if (AccountSelection.isSaveCallLog) {
                String phone = null;
                if (AppContext.companyInfo.countryCode.equals("")) {
                    phone = strNumber;
                } else {
                    // Each occurrence of the country code becomes "0"; with code "+44", "+441234"
                    // becomes "01234".
                    phone = strNumber.replace(AppContext.companyInfo.countryCode, "0");
                }
                // This separate check stops repeated inserts of the same normalised number.
                if (!lastLoggedNumber.equals(phone)) {
                    lastLoggedNumber = phone;
                    final Thread tR = new BackgroundDbTask(phone, 1);
                    tR.start();
                }
            }

            // Pass the number to the open screen
            if (AccountSelection.isActiveCallLog && AppContext.posSales != null && !AppContext.posSales.isDestroyed()) {
                String phone = null;
                if (AppContext.companyInfo.countryCode.equals("")) {
                    phone = strNumber;
                } else {
                    phone = strNumber.replace(AppContext.companyInfo.countryCode, "0");
                }
                // The open sales screen searches its customers by the number.
                AppContext.posSales.onBillClosed(phone);
            }
        } catch (Exception eex) {
            ArbGlobal.addError("Acc1140", eex);
        }
    }
}
