/*
 * Hashes text to a lowercase hex SHA-1 string in one static call.
 */
package com.common.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * SHA-1 of the UTF-8 bytes as 40 lowercase hex characters.
     */
    public static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // The 0xff mask stops negative bytes sign-extending, so each byte yields exactly two
            // digits.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
