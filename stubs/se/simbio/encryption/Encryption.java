// Stand-in for the se.simbio Encryption library: AES/CBC/PKCS5Padding with a 128-bit key derived
// from key and salt by PBKDF2WithHmacSHA1 (one iteration), Base64 text; null for anything it
// cannot encrypt or decrypt.
package se.simbio.encryption;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {

    private static final String TAG = "Encryption";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int LOW_ITERATION_COUNT = 1;
    private static final int KEY_BITS = 128;

    /** Null when no key could be derived; every call then answers null. */
    private final SecretKeySpec key;
    private final byte[] iv;

    private Encryption(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public static Encryption getLowIteration(String key, String salt, byte[] iv) {
        SecretKeySpec secretKey = null;
        try {
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(),
                    salt.getBytes(StandardCharsets.UTF_8), LOW_ITERATION_COUNT, KEY_BITS);
            byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded();
            secretKey = new SecretKeySpec(encoded, "AES");
        } catch (Exception e) {
            Log.e(TAG, "cannot derive the key", e);
        }
        // This gives an object even when no key could be derived, whose calls then all answer
        // null, while the library's factory itself returns null when its algorithms are missing.
        return new Encryption(secretKey, iv);
    }

    public String encryptOrNull(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            if (in.length == 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
