// Stand-in for qz.Base64 of QZ Tray's Java classes (not served by any registry): standard Base64 through java.util.Base64.
package qz;

public class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
