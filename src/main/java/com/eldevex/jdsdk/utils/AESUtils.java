/*
 * Encrypts and decrypts strings with AES, keyed by the first 16 bytes of the SHA-256 of the key
 * string, so any key string gives a 128-bit key. encrypt returns Base64 without line breaks.
 * decrypt reverses it and turns bad input into an empty string instead of throwing.
 */
package com.eldevex.jdsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES, with the key made from the given string; the cipher text travels as Base64.
 */
public class AESUtils {

    public static String encrypt(String key, String text) {
        try {
            // The text is UTF-8 encoded, and a cipher failure is rethrown unchecked, so callers
            // need no catch.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" for an empty or unreadable value (nothing saved yet).
     */
    public static String decrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // An IllegalArgumentException from bad Base64 is caught together with wrong-key or
            // padding failures.
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf keeps 16 of the 32 digest bytes.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
