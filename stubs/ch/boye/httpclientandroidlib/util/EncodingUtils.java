// Stand-in for ch.boye.httpclientandroidlib.util.EncodingUtils of httpclientandroidlib (not served by any reachable
// registry): the bytes of a string in a named charset, or in the default charset when that name is not supported.
package ch.boye.httpclientandroidlib.util;

import java.io.UnsupportedEncodingException;

public final class EncodingUtils {
    private EncodingUtils() {
    }

    public static byte[] getBytes(String data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
