/*
 * String helpers: an emptiness check that counts null as empty, and a decoder for response bytes.
 */
package cn.renrodex.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Decodes a UTF-8 response body; null stays null.
     */
    public static String byteArray2String(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset; UTF-8 is a charset every Java platform
            // must support.
            return new String(bytes);
        }
    }
}
