/*
 * Static helpers over the Android fingerprint and keystore APIs: permission checks, wrapping a
 * Cipher in a CryptoObject, building a key spec that requires user authentication, and starting a
 * fingerprint scan with the caller's callback.
 */
package acc.db.accapp;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import arb.mhm.arbactivity.ArbCompatActivity;

import javax.crypto.Cipher;

/**
 * Wrappers around the fingerprint and keystore APIs.
 */
public abstract class FingerprintHelper {
    /**
     * Returns the platform's permission-check code rather than a boolean, so callers compare it
     * against the granted constant.
     */
    public static int hasFingerprintPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
    }

    public static int hasActivityFingerprintPermission(ArbCompatActivity activity) {
        return activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder createKeyBuilder() {
        // Every builder uses the same fixed alias and allows both encryption and decryption.
        return new KeyGenParameterSpec.Builder("golden_accounting",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static KeyGenParameterSpec.Builder requireUserAuthentication(KeyGenParameterSpec.Builder builder) {
        // Returns the same builder for chaining, and a key built from it can only be used after
        // the user authenticates.
        return builder.setUserAuthenticationRequired(true);
    }

    // Intentionally empty.
    public static void ensureKeyStoreApi() {}

    public static void authenticateFingerprint(
            FingerprintManager fingerprintManager,
            FingerprintManager.CryptoObject cryptoObject,
            CancellationSignal cancel,
            FingerprintCallback fingerprintCallbackLogin
    ) {
        // Flags are 0 and the handler is null, so callbacks arrive on the main looper, and
        // cancelling the signal stops the scan.
        fingerprintManager.authenticate(
                cryptoObject, cancel, 0,
                fingerprintCallbackLogin, null);
    }

    // Intentionally empty.
    public static void ensureFingerprintApi() {}
}
