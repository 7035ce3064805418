/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex form,
 * rethrowing any checked exception as RuntimeException.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.tools;

import java.security.MessageDigest;

public class MD5Util {

    /** lowercase hex MD5 of the UTF-8 text */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which is printed as
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
