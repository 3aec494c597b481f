/*
 * Hashes a string with MD5 or SHA-256 and returns lowercase hex, both public methods sharing one
 * helper that does the encoding.
 */
package com.app.devlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lowercase hex text of the string's UTF-8 bytes.
 */
public class MD5 {

    public static String Md5(String str) {
        return digest("MD5", str);
    }

    public static String getSHA256StrJava(String str) {
        return digest("SHA-256", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking stops negative bytes from sign-extending, and %02x pads, so 0x0a becomes
                // "0a" and each byte gives two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both algorithms are required on every Java platform, so this is not expected;
            // wrapping it unchecked spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
