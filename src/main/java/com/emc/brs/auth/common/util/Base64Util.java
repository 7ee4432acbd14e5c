/*
 * Static Base64 helpers built on the JDK MIME encoder and decoder, where null input and any
 * exception both give null. The encoder splits its output into lines of at most 76 characters
 * joined by CRLF. The decoder skips characters outside the Base64 alphabet, so line-wrapped text
 * decodes back to the same bytes.
 */
package com.emc.brs.auth.common.util;

import java.util.Base64;

public class Base64Util {
    public static String encode(String value) {
        String result = null;

        if (value != null) {
            try {
                result = new String(Base64.getMimeEncoder().encode(value.getBytes("UTF-8")), "UTF-8");
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return result;
    }

    public static String encodeBytes(byte[] value) {
        String result = null;

        if (value != null) {
            try {
                result = new String(Base64.getMimeEncoder().encode(value), "UTF-8");
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return result;
    }

    public static String decode(String value) {
        String result = null;

        if (value != null) {
            try {
                // The decoded bytes become a String in the platform default charset, unlike
                // encode, which reads its input as UTF-8.
                result = new String(Base64.getMimeDecoder().decode(value.getBytes("UTF-8")));
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return result;
    }

    public static byte[] decodeBytes(String value) {
        byte[] result = null;

        if (value != null) {
            try {
                result = Base64.getMimeDecoder().decode(value.getBytes("UTF-8"));
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return result;
    }
}
