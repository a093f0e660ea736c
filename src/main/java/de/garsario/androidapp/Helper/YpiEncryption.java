/*
 * Encrypts strings to Base64 text, and decrypts such text back, with password-based
 * PBEWithMD5AndDES using a password and salt held in the class and 20 iterations. Both methods
 * derive the same key and parameters on every call and keep no other state. Only text produced by
 * YPIEncrypt with these same constants decrypts correctly.
 */
package de.garsario.androidapp.Helper;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class YpiEncryption {
    private static final char[] PASSWORD = "PASSWORD_PLACEHOLDER".toCharArray();

    /**
     * This algorithm needs an 8-byte salt, and the same bytes must be used for encryption and
     * decryption.
     */
    private static final byte[] SALT = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, };

    public static String YPIEncrypt(String encrypt) throws GeneralSecurityException {
        // Key generation for enc and desc
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PASSWORD));
        // Prepare the parameter to the ciphers
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, 20);

        // Encryption process
        Cipher ecipher = Cipher.getInstance("PBEWithMD5AndDES");
        ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        // getBytes here and new String in YPIDecrypt both use the platform default charset, so a
        // round trip needs the same charset at both ends.
        byte[] enc = ecipher.doFinal(encrypt.getBytes());
        // Base64.DEFAULT inserts line breaks into long output; the decode in YPIDecrypt accepts
        // them.
        return android.util.Base64.encodeToString(enc, android.util.Base64.DEFAULT);
    }
    public static String YPIDecrypt(String property) throws GeneralSecurityException, IOException {
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("PBEWithMD5AndDES");
        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(PASSWORD));
        // Prepare the parameter to the ciphers
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, 20);

        // Decryption process; same key will be used for decr
        Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");
        dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        byte[] decode = android.util.Base64.decode(property, android.util.Base64.DEFAULT);
        // A wrong key or altered input usually fails the padding check and throws a
        // GeneralSecurityException instead of returning text.
        return new String(dcipher.doFinal(decode));
    }



}
