package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.Arrays;

import org.simpleframework.xml.Attribute;

/**
 * Holds a receipt ticket as Base64 text in the "ticket" attribute. getTicketBytes is the public
 * way to decode it.
 */
public class PrintOutput {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    @Attribute(required = false)
    private String ticket;
    /**
     * Maps each char below 256 to its 6-bit value, or -1 when invalid. '=' maps to 0 so padding
     * adds no bits.
     */
    private static final int[] decodeTable;

    static {
        decodeTable = new int[256];
        Arrays.fill(decodeTable, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            decodeTable[ALPHABET[i]] = i;
        }
        decodeTable['='] = 0;
    }


    /**
     * Encodes into the ticket field, replacing it. Example: 5 bytes give ((5+2)/3)*4 = 8 chars,
     * with the last group ending in one '='.
     */
    private void encodeBase64(byte[] data) {
        int i;
        char[] out = new char[((data.length + 2) / 3) * 4];

        // 3 bytes encode to 4 chars.  Output is always a
        // multiple of 4 characters.
        for (i = 0; i < data.length - 2; i += 3) {
            int x = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);

            out[(i / 3) * 4] = ALPHABET[(x >> 18) & 0x3F];
            out[((i / 3) * 4) + 1] = ALPHABET[(x >> 12) & 0x3F];
            out[((i / 3) * 4) + 2] = ALPHABET[(x >> 6) & 0x3F];
            out[((i / 3) * 4) + 3] = ALPHABET[x & 0x3F];
        }

        // Pad and encode last bits if source isn't even 24 bits.
        int left = data.length - i; // 0 - 2.
        if (left > 0) {
            // Prepare the int
            int x = ((data[i] & 0xFF) << 10) | ((left == 2) ? ((data[i + 1] & 0xFF) << 2) : 0);

            // Set last 4 chars
            out[((i / 3) * 4) + 0] = ALPHABET[(x >> 12) & 0x3F];
            out[((i / 3) * 4) + 1] = ALPHABET[(x >> 6) & 0x3F];

            if (left == 2) {
                out[((i / 3) * 4) + 2] = ALPHABET[x & 0x3F];
            } else {
                out[((i / 3) * 4) + 2] = '=';
            }

            out[((i / 3) * 4) + 3] = '=';
        }
        ticket = new String(out);
    }

    /**
     * Spaces are removed first. Leading and trailing characters outside the alphabet are trimmed,
     * and the output length is then computed from the remaining body.
     */
    private static byte[] decodeBase64(String s) {
        s = s.replace(" ", "");
        // shortcut
        int sLen = s.length();
        if (sLen == 0) {
            return new byte[0];
        }

        // index of the last character
        int sEls = sLen - 1;

        // skip over invalid characters at the start
        int sIx;
        for (sIx = 0; (sIx < sEls) && (decodeTable[s.charAt(sIx)] < 0); sIx++) {
            ; // empty
        }

        // skip over invalid characters at the end
        while ((sEls > 0) && (decodeTable[s.charAt(sEls)] < 0)) {
            sEls--;
        }

        // determine the length of padding
        int padding = 0;
        if (s.charAt(sEls) == '=') {
            // Requires at least two characters once '=' is found. A lone "=" reads index -1 and
            // throws.
            if (s.charAt(sEls - 1) == '=') {
                padding = 2;
            } else {
                padding = 1;
            }
        }

        // calculate the result length (theoretical)
        int sepCnt = 0;
        int sLen2 = sEls - sIx + 1; // number of characters in the body
        // Line breaks are assumed to be CRLF after every 76 chars, which makes 78 per line. Only
        // the presence of '\r' at index 76 is checked.
        if (sLen > 76) {  // some line-separators
            if (s.charAt(76) == '\r') {
                sepCnt = sLen2 / 78;
            }
            sepCnt <<= 1;  // factor of 2
        }

        // Each char gives 6 bits. Example: "TWFu" has 4 chars, giving 24 bits, which is 3 bytes,
        // with padding 0.
        int len = ((sLen2 - sepCnt) * 6 >> 3) - padding;

        // source array index: works through s.
        int sEle = sIx;


        // create the target array [len]
        byte[] dArr = new byte[len];

        // block-count
        int sTrip = len / 3 * 3;
        // destination array index: works through dArr
        int dEle;
        int bacc;
        // Each loop turns 4 chars into 3 bytes. After 19 groups, which is 76 chars, the 2
        // separator chars are skipped.
        for (dEle = 0, bacc = 0, sEle = sIx; dEle < sTrip; ) {
            int n4 = decodeTable[s.charAt(sEle)];
            n4 <<= 18;
            int n3 = decodeTable[s.charAt(sEle + 1)];
            n3 <<= 12;
            n3 |= n4;
            int n2 = decodeTable[s.charAt(sEle + 2)];
            n2 <<= 6;
            n2 |= n3;
            int n1 = decodeTable[s.charAt(sEle + 3)];
            n1 |= n2;

            dArr[dEle++] = (byte) (n1 >> 16);
            dArr[dEle++] = (byte) (n1 >> 8);
            dArr[dEle++] = (byte) n1;

            sEle += 4;

            // skip line-separators (two characters)
            if ((sepCnt > 0) && (++bacc % 19 == 0)) {
                sEle += 2;
            }
        }

        // Leftover chars are packed from bit 18 downward, then 1 or 2 bytes are taken from bits 16
        // and 8.
        if (dEle < dArr.length) {
            // this means 1 or 2 bytes left over at the end
            int j = 0;
            int tri = 0;
            for (int i = 0; sEle <= sEls - padding; i++) {
                tri |= decodeTable[s.charAt(sEle)] << (18 - i * 6);
                sEle++;
            }
            for (int dEnd = dArr.length; dEle < dEnd; j += 8) {
                dArr[dEle] = (byte) (tri >> (16 - j));
                dEle++;
            }
        }

        return dArr;
    }

    /**
     * Same encoding as encodeBase64, but it returns the text instead of storing it.
     */
    private static String encodeToString(byte[] dArr) {
        int i;
        char[] out = new char[((dArr.length + 2) / 3) * 4];

        // 3 bytes encode to 4 chars.  Output is always a
        // multiple of 4 characters.
        for (i = 0; i < dArr.length - 2; i += 3) {
            int x = ((dArr[i] & 0xFF) << 16) | ((dArr[i + 1] & 0xFF) << 8) | (dArr[i + 2] & 0xFF);

            out[(i / 3) * 4] = ALPHABET[(x >> 18) & 0x3F];
            out[((i / 3) * 4) + 1] = ALPHABET[(x >> 12) & 0x3F];
            out[((i / 3) * 4) + 2] = ALPHABET[(x >> 6) & 0x3F];
            out[((i / 3) * 4) + 3] = ALPHABET[x & 0x3F];
        }

        // Pad and encode last bits if source isn't even 24 bits.
        int left = dArr.length - i; // 0 - 2.
        if (left > 0) {
            // Prepare the int
            int x = ((dArr[i] & 0xFF) << 10) | ((left == 2) ? ((dArr[i + 1] & 0xFF) << 2) : 0);

            // Set last 4 chars
            out[((i / 3) * 4) + 0] = ALPHABET[(x >> 12) & 0x3F];
            out[((i / 3) * 4) + 1] = ALPHABET[(x >> 6) & 0x3F];

            if (left == 2) {
                out[((i / 3) * 4) + 2] = ALPHABET[x & 0x3F];
            } else {
                out[((i / 3) * 4) + 2] = '=';
            }

            out[((i / 3) * 4) + 3] = '=';
        }
        return new String(out);
    }


    /**
     * Identical logic to decodeBase64.
     */
    private static byte[] decodeBase64Alt(String s) {
        s = s.replace(" ", "");

        // shortcut
        int sLen = s.length();
        if (sLen == 0) {
            return new byte[0];
        }

        // index of the last character
        int sEls = sLen - 1;
        // skip over invalid characters at the start
        int sIx;
        for (sIx = 0; (sIx < sEls) && (decodeTable[s.charAt(sIx)] < 0); sIx++) {
            ; // empty
        }

        // skip over invalid characters at the end
        while ((sEls > 0) && (decodeTable[s.charAt(sEls)] < 0)) {
            sEls--;
        }

        // determine the length of padding
        int padding = 0;
        if (s.charAt(sEls) == '=') {
            if (s.charAt(sEls - 1) == '=') {
                padding = 2;
            } else {
                padding = 1;
            }
        }

        // calculate the result length (theoretical)
        int sepCnt = 0;
        int sLen2 = sEls - sIx + 1; // number of characters in the body
        if (sLen > 76) {  // some line-separators
            if (s.charAt(76) == '\r') {
                sepCnt = sLen2 / 78;
            }
            sepCnt <<= 1;  // factor of 2
        }

        int len = ((sLen2 - sepCnt) * 6 >> 3) - padding;

        // source array index: works through s.
        int sEle = sIx;


        // create the target array [len]
        byte[] dArr = new byte[len];

        // block-count
        int sTrip = len / 3 * 3;
        // destination array index: works through dArr
        int dEle;
        int bacc;
        for (dEle = 0, bacc = 0, sEle = sIx; dEle < sTrip; ) {
            int n4 = decodeTable[s.charAt(sEle)];
            n4 <<= 18;
            int n3 = decodeTable[s.charAt(sEle + 1)];
            n3 <<= 12;
            n3 |= n4;
            int n2 = decodeTable[s.charAt(sEle + 2)];
            n2 <<= 6;
            n2 |= n3;
            int n1 = decodeTable[s.charAt(sEle + 3)];
            n1 |= n2;

            dArr[dEle++] = (byte) (n1 >> 16);
            dArr[dEle++] = (byte) (n1 >> 8);
            dArr[dEle++] = (byte) n1;

            sEle += 4;

            // skip line-separators (two characters)
            if ((sepCnt > 0) && (++bacc % 19 == 0)) {
                sEle += 2;
            }
        }


        if (dEle < dArr.length) {
            // this means 1 or 2 bytes left over at the end
            int j = 0;
            int tri = 0;
            for (int i = 0; sEle <= sEls - padding; i++) {
                tri |= decodeTable[s.charAt(sEle)] << (18 - i * 6);
                sEle++;
            }
            for (int dEnd = dArr.length; dEle < dEnd; j += 8) {
                dArr[dEle] = (byte) (tri >> (16 - j));
                dEle++;
            }
        }

        return dArr;
    }

    /**
     * Returns null when no ticket is present and an empty array for an empty or all-space ticket.
     * Otherwise decodes inline using the same rules as decodeBase64.
     */
    public final byte[] getTicketBytes() {
        if (ticket == null) {
            return null;
        }

        // shortcut
        String s = ticket.replace(" ", "");
        int sLen = s.length();
        if (sLen == 0) {
            return new byte[0];
        }

        // index of the last character
        int sEls = sLen - 1;
        // skip over invalid characters at the start
        int sIx;
        for (sIx = 0; (sIx < sEls) && (decodeTable[s.charAt(sIx)] < 0); sIx++) {
            ; // empty
        }

        // skip over invalid characters at the end
        while ((sEls > 0) && (decodeTable[s.charAt(sEls)] < 0)) {
            sEls--;
        }

        // determine the length of padding
        int padding = 0;
        if (s.charAt(sEls) == '=') {
            if (s.charAt(sEls - 1) == '=') {
                padding = 2;
            } else {
                padding = 1;
            }
        }

        // calculate the result length (theoretical)
        int sepCnt = 0;
        int sLen2 = sEls - sIx + 1; // number of characters in the body
        if (sLen > 76) {  // some line-separators
            if (s.charAt(76) == '\r') {
                sepCnt = sLen2 / 78;
            }
            sepCnt <<= 1;  // factor of 2
        }

        int len = ((sLen2 - sepCnt) * 6 >> 3) - padding;

        // source array index: works through s.
        int sEle = sIx;


        // create the target array [len]
        byte[] dArr = new byte[len];

        // block-count
        // 3 bytes encoded as 4 Base64 chars
        int sTrip = len / 3 * 3;
        // destination array index: works through dArr
        int dEle;
        int bacc;
        for (dEle = 0, bacc=0,sEle = sIx; dEle < sTrip; ) {
            int n4 = decodeTable[s.charAt(sEle)];
            n4 <<= 18;
            int n3 = decodeTable[s.charAt(sEle + 1)];
            n3 <<= 12;
            n3 |= n4;
            int n2 = decodeTable[s.charAt(sEle + 2)];
            n2 <<= 6;
            n2 |= n3;
            int n1 = decodeTable[s.charAt(sEle + 3)];
            n1 |= n2;

            dArr[dEle++] = (byte) (n1 >> 16);
            dArr[dEle++] = (byte) (n1 >> 8);
            dArr[dEle++] = (byte) n1;

            sEle += 4;

            // skip line-separators (two characters)
            if ((sepCnt > 0) && (++bacc % 19 == 0)) {
                sEle += 2;
            }
        }

        if (dEle < dArr.length) {
            // this means 1 or 2 bytes left over at the end
            int j = 0;
            int tri = 0;
            for (int i = 0; sEle <= sEls - padding; i++) {
                tri |= decodeTable[s.charAt(sEle)] << (18 - i * 6);
                sEle++;
            }
            for (int dEnd = dArr.length; dEle < dEnd; j += 8) {
                dArr[dEle] = (byte) (tri >> (16 - j));
                dEle++;
            }
        }

        return dArr;
    }


}
