/*
 * Checks Crypto.encrypt from the outside: its output must be Base64 of AES/CBC/PKCS5Padding
 * ciphertext under the hex-given key and IV, and bad key input must give an empty string instead
 * of an exception.
 */
package com.zennovio.totsukitoka;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final String IV = "f0e0d0c0b0a090807060504030201000";

    @Test
    public void encryptedValueDecryptsBackWithSameKeyAndIv() throws Exception {
        String encrypted = Crypto.encrypt(KEY, IV, "user-1234");

        // Decrypts with the standard JCE cipher rather than with Crypto, which pins the exact
        // algorithm, padding and Base64 form.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexBytes(KEY), "AES"), new IvParameterSpec(hexBytes(IV)));
        assertEquals("user-1234", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))));
    }

    @Test
    public void badHexOrWrongKeyLengthGivesEmptyString() {
        assertEquals("", Crypto.encrypt("zz0102030405060708090a0b0c0d0e0f", IV, "v"));
        // Ten hex digits make a 5-byte key, a length AES rejects; the case above fails earlier, on
        // its non-hex pair.
        assertEquals("", Crypto.encrypt("0001020304", IV, "v"));
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two digits make one byte, cast down: ff parses to 255 and becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
