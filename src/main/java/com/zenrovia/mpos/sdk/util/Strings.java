/*
 * Independent static helpers with no shared state: Base64 over UTF-8 text, reading a stream into a
 * string, formatting minor-unit amounts and checking an email's form.
 */
package com.zenrovia.mpos.sdk.util;

import android.content.Context;
import android.util.Base64;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Text helpers.
 */
public class Strings {

    public static String toBase64(String text) {
        try {
            // UTF-8 is always supported on the platform, so the checked exception is rethrown
            // unchecked. NO_WRAP keeps the output on one line.
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] fromBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Reads a stream to its end as UTF-8 text; null for no stream. */
    public static String read(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            // The loop ends on a read of 0 as well as end of stream (-1). A read error gives null.
            // The stream is closed in finally on both paths.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Ignore.
            }
        }
    }

    /**
     * Formats an amount in minor units: 1250 with exponent 2 and separator "," gives "12,50".
     */
    public static String priceToString(long amount, String separator, int exponent) {
        // The sign is handled apart from the digits, so -5 with exponent 2 and separator "," gives
        // "-0,05".
        boolean negative = amount < 0;
        String digits = Long.toString(Math.abs(amount));
        // An exponent of 0 or less prints the whole number with no separator.
        if (exponent <= 0) {
            return (negative ? "-" : "") + digits;
        }
        // Pads until at least one digit sits before the separator: 5 with exponent 2 becomes
        // "005", point is 1, and the result is "0" + "," + "05".
        while (digits.length() <= exponent) {
            digits = "0" + digits;
        }
        int point = digits.length() - exponent;
        return (negative ? "-" : "") + digits.substring(0, point) + separator + digits.substring(point);
    }

    public static boolean validateEmail(String email, Context context) {
        // Spaces at either end are trimmed before matching Android's email pattern; null gives
        // false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
