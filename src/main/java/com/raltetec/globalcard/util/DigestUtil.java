/*
 * One static helper that hashes a string into a 32-byte digest.
 */
package com.raltetec.globalcard.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    // SHA-256 of the UTF-8 bytes, as the WSSE password digest takes it
    public static byte[] digest(String text) throws NoSuchAlgorithmException {
        // A null text throws NullPointerException before any hashing starts.
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
    }
}
