/*
 * Runs fingerprint sign-in on Android M and later and also fills a customer lookup, keeping all
 * its state in untyped Object fields that each method casts to the type it needs. startAuth checks
 * hardware, permission, enrolment and lock screen, reporting problems through callback. When the
 * lock screen is secure, it calls createKey, readies an AES/CBC/PKCS7 cipher and starts
 * authentication through a FingerprintCallback. onFinished reads the same fields as dialog views
 * and strings, so they must hold those types before it runs, or the cast fails and is logged.
 * applyCustomerNumber turns a number or GUID into a Pos GUID and binds a BillItemsAdapter to a
 * list.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹认证辅助类
 */
public final class FingerprintAuthHelper implements StringStatusCallback {
    /**
     * A FingerprintManager in startAuth; a GUID string in applyCustomerNumber; the text copied
     * into an edit field by onFinished.
     */
    public Object fingerprintManager;
    /**
     * A KeyguardManager in startAuth; an encrypted string decrypted by onFinished; the
     * PosSalesBase handed to BillItemsAdapter.
     */
    public Object keyguardManager;
    public Object callback; // SingleStringCallback, login button, or PosSettings depending on use
    /**
     * A KeyStore in createKey and startAuth; the status TextView in onFinished; the AlignedDialog
     * handed to BillItemsAdapter.
     */
    public Object keyStore;
    /**
     * A KeyGenerator in createKey; in onFinished, the edit field that receives the
     * fingerprintManager string.
     */
    public Object keyGenerator;
    /**
     * A Cipher in startAuth; the status ImageView in onFinished; the ListView that receives the
     * adapter in applyCustomerNumber.
     */
    public Object cipher;
    /**
     * A FingerprintDialog in onFinished; the current BillItemsAdapter, or null, in
     * applyCustomerNumber.
     */
    public Object dialogHolder;
    /**
     * The CryptoObject built in startAuth; an ArbDBEditText in onFinished; the CustomersEdit
     * search field in applyCustomerNumber.
     */
    public Object cryptoObject;

    public FingerprintAuthHelper() {
    }

    /**
     * Start authentication.
     */
    public void startAuth(ArbCompatActivity context) {

        // Below API 23 nothing happens, since FingerprintManager and KeyProperties only exist from
        // that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.keyguardManager = keyguardManager;
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.fingerprintManager = fingerprintManager;
        //Check whether the device has a Fingerprint sensor.
        if (!fingerprintManager.isHardwareDetected()) {
            // The hardware, permission and enrolment checks only post a message and do not stop
            // the method; only the lock screen check decides whether a key and cipher are
            // prepared.
            try {
                // If callback holds another type, the ClassCastException is swallowed and no
                // message is shown.
                SingleStringCallback cb = (SingleStringCallback) callback;
                if (cb != null) {
                    cb.onString("Your device doesn't support fingerprint authentication");
                }
            } catch (Exception e) {
            }
        }
        //Check whether the user has granted your app the USE_FINGERPRINT permission.
        if (FingerprintHelper.hasActivityFingerprintPermission(context) != 0) {
            // If your app doesn't have this permission, then display the following text.
            try {
                SingleStringCallback cb = (SingleStringCallback) callback;
                if (cb != null) {
                    cb.onString("Please enable the fingerprint permission");
                }
            } catch (Exception e) {
            }
        }
        //Check that the user has registered at least one fingerprint.
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            // If no fingerprint is registered, display the following message.
            try {
                SingleStringCallback cb = (SingleStringCallback) callback;
                if (cb != null) {
                    cb.onString("No fingerprint configured. Please register at least one fingerprint in your device's Settings");
                }
            } catch (Exception e) {
            }
        }
        //Check that the lock screen is secured.
        if (!keyguardManager.isKeyguardSecure()) {
            // If the user has not secured his lock screen with a password or PIN, then display the following text.
            try {
                SingleStringCallback cb = (SingleStringCallback) callback;
                if (cb != null) {
                    cb.onString("Please enable lockscreen security in your device's Settings");
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // createKey swallows its own failures; if no usable key results, a step below
                // throws and the catch returns before authentication starts.
                createKey();
            } catch (Exception e) {
            }
            try {
                // The transformation is AES/CBC/PKCS7Padding, matching the block mode and padding
                // that createKey gives the key builder.
                Cipher cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                // createCryptoObject below reads this field, not the local, so this assignment
                // must come before it.
                this.cipher = cipher;
                ((KeyStore) keyStore).load(null);
                SecretKey key = (SecretKey) ((KeyStore) keyStore).getKey("golden_accounting",
                        null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (Exception e) {
                return;
            }
            FingerprintHelper.ensureFingerprintApi();
            this.cryptoObject = FingerprintHelper.createCryptoObject((Cipher) cipher);
            // The callback keeps the context and a new CancellationSignal; its listener is a
            // CallbackDispatcher built on this helper.
            FingerprintCallback fc = new FingerprintCallback(context);
            fc.listener = new CallbackDispatcher(this, 6);
            FingerprintManager manager = (FingerprintManager) this.fingerprintManager;
            FingerprintManager.CryptoObject crypto = (FingerprintManager.CryptoObject) cryptoObject;
            fc.cancellationSignal = new CancellationSignal();
            // Authentication starts only when the permission helper returns 0, the value the
            // earlier check treats as granted.
            if (FingerprintHelper.hasFingerprintPermission(fc.context) == 0) {
                FingerprintHelper.authenticateFingerprint(manager, crypto, fc.cancellationSignal, fc);
            }
        }
    }

    /**
     * Generates an AES key in the Android keystore from a builder set to CBC and PKCS7 padding and
     * passed through requireUserAuthentication; any failure is swallowed, leaving keyStore and
     * keyGenerator as far as they got.
     */
    public void createKey() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”).
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            ((KeyStore) keyStore).load(null);
            FingerprintHelper.ensureKeyStoreApi();
            ((KeyGenerator) keyGenerator).init(
                    FingerprintHelper.requireUserAuthentication(
                            FingerprintHelper.createKeyBuilder()
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    ).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            ((KeyGenerator) keyGenerator).generateKey();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFinished(String message, boolean success) {
        try {
            FingerprintDialog dialog = (FingerprintDialog) dialogHolder;
            // Results that arrive after the dialog has closed change nothing.
            if (!dialog.alertDialog.isShowing()) {
                return;
            }
            String errorMessage = message;
            TextView textView = (TextView) keyStore;
            ImageView imageView = (ImageView) cipher;

            // On success, the string in fingerprintManager and the decrypted string in
            // keyguardManager fill the two edit fields, both in-progress flags are cleared and the
            // dialog submits with the Button held in callback.
            if (success) {
                imageView.setImageResource(R.drawable.ic_fingerprint_success);
                textView.setText(errorMessage);
                ((ArbDBEditText) keyGenerator).setText((String) fingerprintManager);
                ((ArbDBEditText) cryptoObject).setText(ArbSQLGlobal.decrypt((String) keyguardManager));
                FingerprintDialog.authInProgress = false;
                dialog.awaitingFingerprint = false;
                dialog.submit(
                        (android.widget.Button) callback);
            } else {
                // If fingerprint authentication wasn't successful, then change
                // the image colour to indicate that it's failed and display
                // the generic error message.
                imageView.setImageResource(R.drawable.ic_fingerprint_error);
                textView.setText(errorMessage);
            }
            // The message is also posted through ArbGlobal.addMes on both outcomes.
            ArbGlobal.addMes(errorMessage);
        } catch (Exception e) {
            ArbGlobal.addError("DB331", e);
        }
    }

    /**
     * A GUID is kept as is, an integer is treated as a Pos Number and looked up to its GUID, and
     * anything else becomes the zero GUID. Example: " 42 " trims to 42 and queries Pos for Number
     * = 42.
     */
    public void applyCustomerNumber(String str) {
        try {
            String num = str.trim();
            if (!ArbSQLGlobal.isValueGUID(num)) {
                if (!ArbSQLGlobal.isValueInt(num)) {
                    fingerprintManager = "00000000-0000-0000-0000-000000000000";
                } else {
                    fingerprintManager = AppContext.getDb().getValueGuid("Pos", "GUID", "Number = " + num);
                }
            } else {
                fingerprintManager = num;
            }
            // Whenever fingerprintManager equals the zero GUID, the customer field is cleared and
            // a null adapter is set instead of a new one.
            boolean resetCustomer = ((String) fingerprintManager).equals("00000000-0000-0000-0000-000000000000");
            DbSearchEditText customerSearchEdit = (CustomersEdit) cryptoObject;
            try {
                if (!resetCustomer) {
                    // Each call builds a new adapter from the sale screen, dialog, settings and
                    // list held in the fields; the CustomerGUID of that Pos row then fills the
                    // search field.
                    dialogHolder = new BillItemsAdapter(
                            (PosSalesBase) this.keyguardManager,
                            (AlignedDialog) keyStore,
                            (String) fingerprintManager,
                            (PosSettings) callback,
                            (ListView) cipher);
                    customerSearchEdit.setGUID(
                            AppContext.getDb().getValueGuid("Pos", "CustomerGUID",
                                    "GUID = '" + ((String) fingerprintManager) + "'"));
                } else {
                    dialogHolder = null;
                    customerSearchEdit.clear();
                }

                ((ListView) cipher).setAdapter((BillItemsAdapter) dialogHolder);
            } catch (Exception e) {
                ArbGlobal.addError("Acc103", e);
            }

        } catch (Exception e) {
            // The inner and outer catch log the same code, so the log does not show which stage
            // failed.
            ArbGlobal.addError("Acc103", e);
        }
    }

    /**
     * Ignores its int and leaves every field null, like the no-argument constructor.
     */
    public FingerprintAuthHelper(int unused) {
    }
}
