/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two digits per byte, or an
 * empty string after logging when MD5 is unavailable.
 */
package fr.zalritia.core.security;

import fr.zalritia.core.LMBLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LMBDigest {
    public static String MD5(String string) {
        MessageDigest digestion = null;
        byte[] hash = null;
        try {
            digestion = MessageDigest.getInstance("MD5");
            hash = digestion.digest(string.getBytes());

            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<hash.length;i++) {
                // OR-ing 0x100 always gives three hex digits, and substring(1, 3) keeps the last
                // two, so the leading zero survives: byte 0x0A becomes 0x10A, "10a", then "0a".
                hexString.append(Integer.toHexString(hash[i] & 0xFF | 0x100).substring(1, 3));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LMBLog.exception("NoSuchAlgorithmException", e.getMessage(), e);
        }
        return "";
    }
}
