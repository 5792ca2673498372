// Stand-in for com.andframe (not served).
package com.andframe.util.java;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AfMD5 {

    /** lower-case hex MD5 of the UTF-8 text */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
