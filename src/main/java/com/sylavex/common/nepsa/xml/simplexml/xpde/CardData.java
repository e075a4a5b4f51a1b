/*
 * Maps the card attributes and nested adf elements for the Simple XML framework. The three track
 * fields hold Base64 text in the XML, while their private accessors take and return raw bytes and
 * convert them with the class's own Base64 encoder and decoder. The decoder accepts spaces, stray
 * characters at either end, and CR LF line breaks after every 76 chars. A track that was never set
 * reads back as null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class CardData {
    /**
     * The standard Base64 alphabet, in which a character's index is the 6-bit value it encodes.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Reverse lookup by character code, with -1 for characters outside the alphabet; '=' maps to
     * 0, so padding adds only zero bits.
     */
    private static final int[] decodeTable = new int[256];

	static {
		Arrays.fill(decodeTable, -1);
		for (int i = 0, iS = ALPHABET.length; i < iS; i++)
			decodeTable[ALPHABET[i]] = i;
		decodeTable['='] = 0;
	}

    @Attribute(required = false)
    private String cardSequenceNumber;
    @Attribute(required = false)
    private String cardType;
    @Attribute(required = false)
    private String cvv;
    @Attribute(required = false)
    private String issuerCodeTableIndex;
    @Attribute(required = false)
    private String languagePreference;
    @Attribute(required = false)
    private String track1;
    @Attribute(required = false)
    private String track2;
    @Attribute(required = false)
    private String track3;
    @ElementList(entry = "adf", inline = true, required = false)
    public List<ADF> adfList = new ArrayList();

    private void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the bytes as Base64 text, which is what Simple writes for the track1 attribute.
     */
    private void setTrack1(byte[] track) {
        this.track1 = encodeBase64(track);
    }

    private String getCardType() {
        return this.cardType;
    }

    private void setCvv(String cvv) {
        this.cvv = cvv;
    }

    private void setTrack2(byte[] track) {
        this.track2 = encodeBase64(track);
    }

    private void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    private void setTrack3(byte[] track) {
        this.track3 = encodeBase64(track);
    }

    private byte[] getTrack1() {
        String encoded = this.track1;
        if (encoded == null) {
            return null;
        }
        // Decodes the stored text on every call, so each call returns a new array.
        return decodeBase64(encoded);
    }

    private static String encodeBase64(byte[] input) {
		// Count of significant output chars; positions at or past it become '='. For 5 input bytes
		// it is (20+2)/3 = 7 and the array holds 8, so the output has one '='; for 4 bytes it is 6
		// of 8, giving two '='.
		int oDataLen = (input.length * 4 + 2) / 3;       // output length without padding
		char[] out = new char[((input.length + 2) / 3) * 4];
		int ip = 0;
		// The loop runs only while three whole bytes remain: for 5 bytes iEnd is 2, so it encodes
		// bytes 0 to 2 once and leaves 2 bytes for the tail.
		int iEnd = input.length - 3;   // iEnd is 3 smaller to avoid OBOB
		int op = 0;
		while (ip <= iEnd) {
			int i0 = input[ip++] & 0xff;
			int i1 = input[ip++] & 0xff;
            int i2 = input[ip++] & 0xff;
			// Splits the 24 bits of three bytes into four 6-bit alphabet indexes.
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = ALPHABET[o0];
			out[op++] = ALPHABET[o1];
			out[op++] = ALPHABET[o2];
			out[op++] = ALPHABET[o3];
		}
		// Encode the remaining 1 or 2 bytes with padding
		if (input.length % 3 != 0) {
			// Missing second and third bytes count as 0, so their bits come out as 'A' or are
			// covered by '='.
			int i0 = input[ip++] & 0xff;
			int i1 = ip < input.length ? input[ip++] & 0xff : 0;
			int i2 = ip < input.length ? input[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xF) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = ALPHABET[o0];
			out[op++] = ALPHABET[o1];
			// For 5 bytes, op is 6 here, which is below 7, so a real char is written; the next op
			// is 7, which is not below 7, so '=' follows.
			out[op] = op < oDataLen ? ALPHABET[o2] : '=';
			op++;
			out[op] = op < oDataLen ? ALPHABET[o3] : '=';
		}
		return new String(out);
	}

    private void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    private byte[] getTrack2() {
        String encoded = this.track2;
        if (encoded == null) {
            return null;
        }
        return decodeBase64(encoded);
    }

    private void setIssuerCodeTableIndex(String issuerCodeTableIndex) {
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    private byte[] getTrack3() {
        String encoded = this.track3;
        if (encoded == null) {
            return null;
        }
        return decodeBase64(encoded);
    }

    private String getCvv() {
        return this.cvv;
    }

    private static byte[] decodeBase64(String value) {
		// Spaces are removed before any length is computed, so they never count as data.
		value = value.replace(" ", "");
		// Check special case
		int sLen = value.length();
		// Empty or all-space input yields an empty array.
		if (sLen == 0)
			return new byte[0];

		// sIx and eIx bound the data after trimming; '=' is not trimmed, since it is in the table.
		int sIx = 0, eIx = sLen - 1, cc = 0;
	    // Trim illegal chars from start
		while (sIx < eIx && decodeTable[value.charAt(sIx)] < 0)
		    sIx++;
	    // Trim illegal chars from end
		while (eIx > 0 && decodeTable[value.charAt(eIx)] < 0)
			eIx--;

		// get the padding count (=) (0, 1 or 2)
		int pad = value.charAt(eIx) == '=' ? (value.charAt(eIx - 1) == '=' ? 2 : 1) : 0;
		// Count of chars from the first to the last kept char, padding included.
		int cCnt = eIx - sIx + 1;   // length of Data to decode
		// If char 76 is CR, the text is taken to have a CR LF pair after every 76 data chars, and
		// two separator chars are counted per 78 chars; for example cCnt 156 gives sepCnt 4.
		int sepCnt = sLen > 76 ? (value.charAt(76) == '\r' ? cCnt / 78 : 0) << 1 : 0;
		// Six bits per char minus the padding bytes: "QUJD" gives 24 >> 3 = 3 bytes, and "QUI="
		// gives 3 - 1 = 2.
		int len = ((cCnt - sepCnt) * 6 >> 3) - pad;
		byte[] bytes = new byte[len];

		// Decode all but the last 0 - 2 bytes.
		int d = 0;
		// Decodes whole groups of four chars into three bytes, up to the largest multiple of 3
		// that fits in len.
		for (int cc6, eLen = (len / 3) * 3; d < eLen; ) {
			// Assume 4 consecutive base64 chars, decode it into 3 bytes
			cc6 = decodeTable[value.charAt(sIx++)] << 18;
			cc6 |= decodeTable[value.charAt(sIx++)] << 12;
			cc6 |= decodeTable[value.charAt(sIx++)] << 6;
			cc6 |= decodeTable[value.charAt(sIx++)];
			bytes[d++] = (byte) (cc6 >> 16);
			bytes[d++] = (byte) (cc6 >> 8);
			bytes[d++] = (byte) cc6;

			// After 19 groups, which is 76 chars, the CR LF pair is skipped.
			if (sepCnt > 0 && ++cc == 19) {
				sIx += 2;
				cc = 0;
			}
		}

		// Decode the final chars that is not a multiple of 3
		if (d < len) {
			cc = 0;
			for (int i = 0; sIx <= eIx - pad; i++) {
				cc |= decodeTable[value.charAt(sIx++)] << (18 - (i * 6));
			}
			for (int r = 16; d < len; r -= 8) {
			    bytes[d++] = (byte) (cc >> r);
			}
		}
		return bytes;
	}

    private String getCardSequenceNumber() {
        return this.cardSequenceNumber;
    }

    private static byte[] decodeBase64Alt(String value) {
		value = value.replace(" ", "");
		// Check special case
		int sLen = value.length();
		if (sLen == 0)
			return new byte[0];

		int sIx = 0, eIx = sLen - 1, cc = 0;
	    // Trim illegal chars from start
		while (sIx < eIx && decodeTable[value.charAt(sIx)] < 0)
		    sIx++;
	    // Trim illegal chars from end
		while (eIx > 0 && decodeTable[value.charAt(eIx)] < 0)
			eIx--;

		// get the padding count (=) (0, 1 or 2)
		int pad = value.charAt(eIx) == '=' ? (value.charAt(eIx - 1) == '=' ? 2 : 1) : 0;
		int cCnt = eIx - sIx + 1;   // length of Data to decode
		int sepCnt = sLen > 76 ? (value.charAt(76) == '\r' ? cCnt / 78 : 0) << 1 : 0;
		int len = ((cCnt - sepCnt) * 6 >> 3) - pad;
		byte[] bytes = new byte[len];

		// Decode all but the last 0 - 2 bytes.
		int d = 0;
		for (int cc6, eLen = (len / 3) * 3; d < eLen; ) {
			// Assume 4 consecutive base64 chars, decode it into 3 bytes
			cc6 = decodeTable[value.charAt(sIx++)] << 18;
			cc6 |= decodeTable[value.charAt(sIx++)] << 12;
			cc6 |= decodeTable[value.charAt(sIx++)] << 6;
			cc6 |= decodeTable[value.charAt(sIx++)];
			bytes[d++] = (byte) (cc6 >> 16);
			bytes[d++] = (byte) (cc6 >> 8);
			bytes[d++] = (byte) cc6;

			if (sepCnt > 0 && ++cc == 19) {
				sIx += 2;
				cc = 0;
			}
		}

		// Decode the final chars that is not a multiple of 3
		if (d < len) {
			cc = 0;
			for (int i = 0; sIx <= eIx - pad; i++) {
				cc |= decodeTable[value.charAt(sIx++)] << (18 - (i * 6));
			}
			for (int r = 16; d < len; r -= 8) {
			    bytes[d++] = (byte) (cc >> r);
			}
		}
		return bytes;
	}

    private String getLanguagePreference() {
        return this.languagePreference;
    }

    private String getIssuerCodeTableIndex() {
        return this.issuerCodeTableIndex;
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public final List<ADF> getAdfList() {
        return this.adfList;
    }

    public final void setAdfList(List<ADF> adfList) {
        this.adfList = adfList;
    }
}
