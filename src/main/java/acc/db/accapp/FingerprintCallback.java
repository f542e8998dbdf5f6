/*
 * Turns fingerprint authentication events into one localized message for the listener: errors,
 * failures and help prompts report false, and only a success reports true. Nothing is reported
 * while the listener is null, and an exception thrown by the listener is swallowed so it never
 * escapes into the fingerprint framework.
 */
package acc.db.accapp;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback{
    public final Context context;
    public CancellationSignal cancellationSignal;

    /**
     * Set after construction; each event is dropped while it is null.
     */
    public StringStatusCallback listener;

    public FingerprintCallback(Context context){
        this.context = context;
    }


    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The system's error text is not passed on; only the fixed localized message is sent.
        String text = AppContext.getLang(R.string.fingerprint_auth_error);
        try{
            if(listener!=null)
                listener.onFinished(text, false);
        }catch(Exception e){

        }
    }

    @Override
    public final void onAuthenticationFailed() {
        String text = AppContext.getLang(R.string.fingerprint_auth_failed);
        try{
            if(listener!=null)
                listener.onFinished(text, false);
        }catch(Exception e){

        }
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help is the one case that adds the system's own text, on a line below the localized
        // prefix.
        String text = AppContext.getLang(R.string.fingerprint_auth_help) + "\n" + helpString;
        try{
            if(listener!=null)
                listener.onFinished(text, false);
        }catch(Exception e){

        }
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        String text = AppContext.getLang(R.string.fingerprint_auth_succeed);
        try{
            if(listener!=null)
                listener.onFinished(text, true);
        }catch(Exception e){

        }
    }
}
