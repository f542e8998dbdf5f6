/*
 * Turns text into Base64 cipher text and back. encrypt and decrypt build the same key from the
 * phrase, so only the same phrase reverses a value.
 */
package arb.mhm.arbstandard;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from a pass phrase (the first 16 bytes of its SHA-256); the cipher text is
 * Base64.
 */
public class ArbAES {

    private SecretKeySpec getKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        byte[] keyBytes = new byte[16];
        // Sixteen bytes give an AES-128 key, and the other 16 bytes of the 32-byte hash are not
        // used.
        System.arraycopy(hash, 0, keyBytes, 0, keyBytes.length);
        return new SecretKeySpec(keyBytes, "AES");
    }

    public String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        // Base64.DEFAULT breaks long output into lines and ends it with a newline.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        // trim drops the newline encrypt's Base64 output ends with, and Base64.decode skips the
        // inner line breaks.
        return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), "UTF-8");
    }
}
