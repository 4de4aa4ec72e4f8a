/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing the ciphertext
 * around as Base64 text. Both methods derive the key and IV from the same constant in the same
 * way, so descriptografar can reverse criptografar's output only while that derivation stays
 * identical in both.
 */
package br.com.midatec.afv.senha;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String CHARACTER_ENCODING = "UTF-8";
    private static final String CIHER_TRANFORMATION = "AES/CBC/PKCS5PADDING";
    private static final String AES_ENCRYPTION_ALGORITHEM = "AES";
    /**
     * Its UTF-8 bytes become the key material for both methods; if their length does not suit AES,
     * cipher.init throws and the methods return an empty string.
     */
    private static final String ENCRYPTION_KEY = "YOUR_AES_KEY_16B";

    /**
     * Returns Base64 ciphertext, or "" when any step in the try fails, including a null text.
     */
    public static String criptografar(final String text) {
        String retorno = "";
        try {
            final Cipher cipher = Cipher.getInstance(CIHER_TRANFORMATION);
            byte[] key = ENCRYPTION_KEY.getBytes(CHARACTER_ENCODING);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, AES_ENCRYPTION_ALGORITHEM);
            final IvParameterSpec iv = new IvParameterSpec(key);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

            final byte[] plainTextBytes = text.getBytes("UTF8");
            final byte[] cipherText = cipher.doFinal(plainTextBytes);
            // Base64.DEFAULT inserts line breaks into long output; descriptografar decodes with
            // the same flag, which accepts them.
            retorno = Base64.encodeToString(cipherText, Base64.DEFAULT);

        } catch (Exception e) {
            System.err.println("AESUtils#criptografar Exception : " + e.getMessage());
        }

        return retorno;
    }

    public static String descriptografar(final String text) {
        String retorno = "";
        try {
            final Cipher decipher = Cipher.getInstance(CIHER_TRANFORMATION);
            byte[] key = ENCRYPTION_KEY.getBytes(CHARACTER_ENCODING);
            final SecretKeySpec secretKey = new SecretKeySpec(key, AES_ENCRYPTION_ALGORITHEM);
            final IvParameterSpec iv = new IvParameterSpec(key);
            decipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Input that is not valid Base64, or does not decode to whole cipher blocks, makes
            // decode or doFinal throw, so the method returns "".
            final byte[] encryptedPwdBytes = Base64.decode(text.getBytes("UTF8"), Base64.DEFAULT);
            final byte[] plainTextPwdBytes = decipher.doFinal(encryptedPwdBytes);
            retorno = new String(plainTextPwdBytes, CHARACTER_ENCODING);

        } catch (Exception e) {
            System.err.println("AESUtils#descriptografar Exception : " + e.getMessage());
        }
        return retorno;
    }

}
