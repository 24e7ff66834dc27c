/*
 * Encrypts a string with AES/CBC/PKCS5Padding: encrypt turns the hex key and IV into bytes through
 * hexToBytes, encrypts the value's bytes and returns the ciphertext as Base64 text.
 */
package com.zennovio.totsukitoka;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static String encrypt(String secretKey, String initializeVector, String value) {
        // Any failure returns an empty string instead of throwing, for example a key length AES
        // rejects, an IV that is not 16 bytes, or a non-hex digit.
        try {
            // 暗号化鍵の生成
            SecretKeySpec key = new SecretKeySpec(hexToBytes(secretKey), "AES");

            // 暗号化鍵生成時に使用したベクター
            IvParameterSpec iv = new IvParameterSpec(hexToBytes(initializeVector));

            // 暗号化アルゴリズムはAES/CBC/PKCS5Padding
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);

            // 暗号化処理
            byte[] encrypted = cipher.doFinal(value.getBytes());

            // Base64でエンコード
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            // if throw a exception, return empty string.
            return "";
        }
    }

    private static byte[] hexToBytes(String hex) {
        // Two hex digits make one byte, so an odd final digit is ignored: "0a1" yields the single
        // byte 10.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
        }
        return bytes;
    }
}
