/*
 * Converts a Java string into single-byte printer codes and then reorders them for right-to-left
 * output. UnicodeToIran reads the characters once and writes one byte per UTF-16 unit. For several
 * recognised non-ASCII code points it picks the byte from the next character and, for some, also
 * from IsIsolated applied to the previous character. It then passes its buffer to
 * reverseforUnicodeToIran, which finds runs of ASCII digits, Latin letters and the punctuation or
 * spaces between them, reverses each run in place, and finally returns the whole buffer reversed.
 * Every method is static and no state is shared between calls.
 */
package com.fenvilia.printer.builder;

/**
 * Has no fields and only static methods, so it is used without creating an instance and keeps
 * nothing between calls.
 */
public class FarsiBuilder {
    /**
     * Encodes Persian text for the printer, choosing the form of each letter from its neighbours,
     * and returns the bytes in display order.
     */
    public static byte[] UnicodeToIran(String str) {
        // A null str fails here with a NullPointerException. An empty string gives an empty array,
        // which the reversal also returns empty.
        char[] charArray = str.toCharArray();
        // There is exactly one output byte per UTF-16 unit, so bytes[i] always lines up with
        // charArray[i]. A surrogate pair takes two slots. A character outside the handled set,
        // including '{' to '~', leaves its slot at the default zero.
        byte[] bytes = new byte[str.length()];
        // Each iteration writes only bytes[i] and reads charArray[i - 1] and charArray[i + 1] for
        // context. Because the input array is never changed, the neighbour tests always see the
        // original characters, not bytes already written.
        for (int i = 0; i < str.length(); i++) {
            char c = charArray[i];
            // Everything below '{' (ASCII 0 to 122) is copied unchanged, so digits, Latin letters,
            // space and newline keep their ASCII values. reverseforUnicodeToIran depends on
            // exactly these values to find the runs it keeps left to right.
            if (c < '{') {
                bytes[i] = (byte) c;
            } else if (c != 1548) {
                if (c != 1567) {
                    // Two-form code points follow one rule: the first byte (here -108) when the
                    // character is last in the string or followed by a space or newline, and the
                    // second (-107) otherwise. Only space and newline end a word, so a digit,
                    // punctuation or another letter after it selects the second byte. For example,
                    // 1662 followed by 1575 gives -107.
                    if (c == 1662) {
                        int next = i + 1;
                        if (next == str.length()) {
                            bytes[i] = -108;
                        } else if (next == str.length()) {
                            bytes[i] = -107;
                        } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                            bytes[i] = -108;
                        } else {
                            bytes[i] = -107;
                        }
                    } else if (c == 1670) {
                        int next = i + 1;
                        if (next == str.length()) {
                            bytes[i] = -100;
                        } else if (next == str.length()) {
                            bytes[i] = -99;
                        } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                            bytes[i] = -100;
                        } else {
                            bytes[i] = -99;
                        }
                    } else if (c == 1688) {
                        // Code point 1688 has a single byte regardless of context, as do 1570,
                        // 1574, 1583 to 1586, 1591, 1592, 1600 and 1608 further down.
                        bytes[i] = -90;
                    } else if (c == 1705) {
                        // Same two-form rule: -19 at a word end or string end, -18 otherwise.
                        int next = i + 1;
                        if (next == str.length()) {
                            bytes[i] = -19;
                        } else if (next == str.length()) {
                            bytes[i] = -18;
                        } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                            bytes[i] = -19;
                        } else {
                            bytes[i] = -18;
                        }
                    } else if (c == 1711) {
                        // Same two-form rule: -17 at a word end or string end, -16 otherwise.
                        int next = i + 1;
                        if (next == str.length()) {
                            bytes[i] = -17;
                        } else if (next == str.length()) {
                            bytes[i] = -16;
                        } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                            bytes[i] = -17;
                        } else {
                            bytes[i] = -16;
                        }
                    } else if (c == 1740) {
                        // Code point 1740 looks both ways. At the end of the string, or before a
                        // space or newline, it takes -4 when it is first or follows a character
                        // IsIsolated accepts, and -3 after a joining letter. Anywhere else it
                        // takes -2. For example, in a two-character string starting with 1604, the
                        // 1740 at index 1 gets -3 because 1604 is on IsIsolated's joining list.
                        int next = i + 1;
                        if (next == str.length() && (i == 0 || IsIsolated(charArray[i - 1]))) {
                            bytes[i] = -4;
                        } else if (next == str.length() && (i == 0 || !IsIsolated(charArray[i - 1]))) {
                            bytes[i] = -3;
                        } else if (next == str.length()) {
                            bytes[i] = -2;
                        } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                            if (i == 0 || IsIsolated(charArray[i - 1])) {
                                bytes[i] = -4;
                            } else {
                                bytes[i] = -3;
                            }
                        } else if (i == 0 || IsIsolated(charArray[i - 1])) {
                            bytes[i] = -2;
                        } else {
                            bytes[i] = -2;
                        }
                    } else if (c != 1569) {
                        if (c == 1570) {
                            bytes[i] = -115;
                        } else {
                            // The nested switches only split the code points into groups. Each
                            // case writes bytes[i], then break or continue ends the iteration;
                            // both work because nothing follows the switch in the loop body.
                            switch (c) {
                                case 1574:
                                    bytes[i] = -114;
                                    continue;
                                // Code point 1575 depends only on the previous character: -112 at
                                // index 0 or after a character IsIsolated accepts, -111 after a
                                // joining letter. It never looks ahead. Because it is not on
                                // IsIsolated's list, the character after it is chosen as if
                                // nothing joined it from behind.
                                case 1575:
                                    if (i == 0) {
                                        bytes[i] = -112;
                                    } else if (IsIsolated(charArray[i - 1])) {
                                        bytes[i] = -112;
                                    } else {
                                        bytes[i] = -111;
                                    }
                                    break;
                                case 1576: {
                                    // Same two-form rule: -110 at a word end or string end, -109
                                    // when another character that is not space or newline follows.
                                    int next = i + 1;
                                    if (next == str.length()) {
                                        bytes[i] = -110;
                                    } else if (next == str.length()) {
                                        bytes[i] = -109;
                                    } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                        bytes[i] = -110;
                                    } else {
                                        bytes[i] = -109;
                                    }
                                    break;
                                }
                                default:
                                    switch (c) {
                                        case 1578: {
                                            // Code points 1578 to 1582 each use the two-form rule,
                                            // with the even-offset byte (-106, -104, -102, -98,
                                            // -96) for a word end and the next value up for
                                            // mid-word.
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -106;
                                            } else if (next == str.length()) {
                                                bytes[i] = -105;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -106;
                                            } else {
                                                bytes[i] = -105;
                                            }
                                            break;
                                        }
                                        case 1579: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -104;
                                            } else if (next == str.length()) {
                                                bytes[i] = -103;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -104;
                                            } else {
                                                bytes[i] = -103;
                                            }
                                            break;
                                        }
                                        case 1580: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -102;
                                            } else if (next == str.length()) {
                                                bytes[i] = -101;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -102;
                                            } else {
                                                bytes[i] = -101;
                                            }
                                            break;
                                        }
                                        case 1581: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -98;
                                            } else if (next == str.length()) {
                                                bytes[i] = -97;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -98;
                                            } else {
                                                bytes[i] = -97;
                                            }
                                            break;
                                        }
                                        case 1582: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -96;
                                            } else if (next == str.length()) {
                                                bytes[i] = -95;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -96;
                                            } else {
                                                bytes[i] = -95;
                                            }
                                            break;
                                        }
                                        // Code points 1583 to 1586 get fixed bytes -94 to -91.
                                        // None of them is on IsIsolated's list, so the letter
                                        // after any of them is treated as having no joining
                                        // predecessor.
                                        case 1583:
                                            bytes[i] = -94;
                                            break;
                                        case 1584:
                                            bytes[i] = -93;
                                            break;
                                        case 1585:
                                            bytes[i] = -92;
                                            break;
                                        case 1586:
                                            bytes[i] = -91;
                                            break;
                                        case 1587: {
                                            // Code points 1587 to 1590 use the two-form rule with
                                            // pairs -89/-88, -87/-86, -85/-84 and -83/-82, the
                                            // first of each pair for a word end.
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -89;
                                            } else if (next == str.length()) {
                                                bytes[i] = -88;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -89;
                                            } else {
                                                bytes[i] = -88;
                                            }
                                            break;
                                        }
                                        case 1588: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -87;
                                            } else if (next == str.length()) {
                                                bytes[i] = -86;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -87;
                                            } else {
                                                bytes[i] = -86;
                                            }
                                            break;
                                        }
                                        case 1589: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -85;
                                            } else if (next == str.length()) {
                                                bytes[i] = -84;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -85;
                                            } else {
                                                bytes[i] = -84;
                                            }
                                            break;
                                        }
                                        case 1590: {
                                            int next = i + 1;
                                            if (next == str.length()) {
                                                bytes[i] = -83;
                                            } else if (next == str.length()) {
                                                bytes[i] = -82;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                bytes[i] = -83;
                                            } else {
                                                bytes[i] = -82;
                                            }
                                            break;
                                        }
                                        case 1591:
                                            bytes[i] = -81;
                                            break;
                                        case 1592:
                                            bytes[i] = -32;
                                            break;
                                        case 1593: {
                                            // Code point 1593 has four forms chosen from both
                                            // neighbours. At a string or word end it takes -31
                                            // after nothing or a non-joining character and -30
                                            // after a joining one. Mid-word it takes -28 after
                                            // nothing or a non-joining character and -29 after a
                                            // joining one. For example, a lone 1593 between two
                                            // spaces gives -31, since IsIsolated(' ') is true.
                                            int next = i + 1;
                                            if (next == str.length() && (i == 0 || IsIsolated(charArray[i - 1]))) {
                                                bytes[i] = -31;
                                            } else if (next == str.length() && (i == 0 || !IsIsolated(charArray[i - 1]))) {
                                                bytes[i] = -30;
                                            } else if (next == str.length()) {
                                                bytes[i] = -28;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                    bytes[i] = -31;
                                                } else {
                                                    bytes[i] = -30;
                                                }
                                            } else if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                bytes[i] = -28;
                                            } else {
                                                bytes[i] = -29;
                                            }
                                            break;
                                        }
                                        case 1594: {
                                            // Same four-way choice as 1593, with bytes -27, -26,
                                            // -24 and -25 in the same order of cases.
                                            int next = i + 1;
                                            if (next == str.length() && (i == 0 || IsIsolated(charArray[i - 1]))) {
                                                bytes[i] = -27;
                                            } else if (next == str.length() && (i == 0 || !IsIsolated(charArray[i - 1]))) {
                                                bytes[i] = -26;
                                            } else if (next == str.length()) {
                                                bytes[i] = -24;
                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                    bytes[i] = -27;
                                                } else {
                                                    bytes[i] = -26;
                                                }
                                            } else if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                bytes[i] = -24;
                                            } else {
                                                bytes[i] = -25;
                                            }
                                            break;
                                        }
                                        default:
                                            switch (c) {
                                                // Code point 1600 gets -117 with no context check.
                                                // It is not on IsIsolated's list, so the next letter
                                                // sees a non-joining predecessor.
                                                case 1600:
                                                    bytes[i] = -117;
                                                    continue;
                                                case 1601: {
                                                    // Code points 1601, 1602, 1604, 1605 and 1606 use
                                                    // the two-form rule with pairs -23/-22, -21/-20,
                                                    // -15/-13, -12/-11 and -10/-9, the first value for a
                                                    // word end.
                                                    int next = i + 1;
                                                    if (next == str.length()) {
                                                        bytes[i] = -23;
                                                    } else if (next == str.length()) {
                                                        bytes[i] = -22;
                                                    } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                        bytes[i] = -23;
                                                    } else {
                                                        bytes[i] = -22;
                                                    }
                                                    break;
                                                }
                                                case 1602: {
                                                    int next = i + 1;
                                                    if (next == str.length()) {
                                                        bytes[i] = -21;
                                                    } else if (next == str.length()) {
                                                        bytes[i] = -20;
                                                    } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                        bytes[i] = -21;
                                                    } else {
                                                        bytes[i] = -20;
                                                    }
                                                    break;
                                                }
                                                default:
                                                    switch (c) {
                                                        case 1604: {
                                                            int next = i + 1;
                                                            if (next == str.length()) {
                                                                bytes[i] = -15;
                                                            } else if (next == str.length()) {
                                                                bytes[i] = -13;
                                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                                bytes[i] = -15;
                                                            } else {
                                                                bytes[i] = -13;
                                                            }
                                                            break;
                                                        }
                                                        case 1605: {
                                                            int next = i + 1;
                                                            if (next == str.length()) {
                                                                bytes[i] = -12;
                                                            } else if (next == str.length()) {
                                                                bytes[i] = -11;
                                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                                bytes[i] = -12;
                                                            } else {
                                                                bytes[i] = -11;
                                                            }
                                                            break;
                                                        }
                                                        case 1606: {
                                                            int next = i + 1;
                                                            if (next == str.length()) {
                                                                bytes[i] = -10;
                                                            } else if (next == str.length()) {
                                                                bytes[i] = -9;
                                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                                bytes[i] = -10;
                                                            } else {
                                                                bytes[i] = -9;
                                                            }
                                                            break;
                                                        }
                                                        case 1607: {
                                                            // Code point 1607 takes -7 whenever a space or
                                                            // newline follows. At the very end of the string it
                                                            // takes -7 when first or after a non-joining
                                                            // character, and -6 otherwise. Mid-word it takes -5
                                                            // after nothing or a non-joining character and -6
                                                            // after a joining one.
                                                            int next = i + 1;
                                                            if (next == str.length() && (i == 0 || IsIsolated(charArray[i - 1]))) {
                                                                bytes[i] = -7;
                                                            } else if (next == str.length()) {
                                                                bytes[i] = -6;
                                                            } else if (charArray[next] == ' ' || charArray[next] == '\n') {
                                                                if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                                    bytes[i] = -7;
                                                                } else {
                                                                    bytes[i] = -7;
                                                                }
                                                            } else if (i == 0 || IsIsolated(charArray[i - 1])) {
                                                                bytes[i] = -5;
                                                            } else {
                                                                bytes[i] = -6;
                                                            }
                                                            break;
                                                        }
                                                        // Code point 1608 gets -8 whatever its neighbours.
                                                        // Since IsIsolated does not list it, the following
                                                        // letter is chosen as unjoined from behind.
                                                        case 1608:
                                                            bytes[i] = -8;
                                                            continue;
                                                        default:
                                                            switch (c) {
                                                                // Code points 1776 to 1785 map to consecutive bytes
                                                                // from Byte.MIN_VALUE (-128) up to -119, so the byte
                                                                // is the code point minus 1904. These bytes are
                                                                // negative, so the reversal does not treat them as
                                                                // digits and they are not kept in left-to-right
                                                                // runs.
                                                                case 1776:
                                                                    bytes[i] = Byte.MIN_VALUE;
                                                                    continue;
                                                                case 1777:
                                                                    bytes[i] = -127;
                                                                    continue;
                                                                case 1778:
                                                                    bytes[i] = -126;
                                                                    continue;
                                                                case 1779:
                                                                    bytes[i] = -125;
                                                                    continue;
                                                                case 1780:
                                                                    bytes[i] = -124;
                                                                    continue;
                                                                case 1781:
                                                                    bytes[i] = -123;
                                                                    continue;
                                                                case 1782:
                                                                    bytes[i] = -122;
                                                                    continue;
                                                                case 1783:
                                                                    bytes[i] = -121;
                                                                    continue;
                                                                case 1784:
                                                                    bytes[i] = -120;
                                                                    continue;
                                                                case 1785:
                                                                    bytes[i] = -119;
                                                                    break;
                                                            }
                                                    }
                                            }
                                    }
                            }
                        }
                    } else {
                        bytes[i] = -113;
                    }
                } else {
                    bytes[i] = -116;
                }
            } else {
                bytes[i] = -118;
            }
        }
        // The buffer is also reversed in place, run by run, inside the call. The value returned is
        // a separate array of the same length.
        return reverseforUnicodeToIran(bytes);
    }

    /**
     * Reverses runs of digits, Latin letters and the punctuation joining them in place, then
     * reverses the whole buffer, so those runs keep their left-to-right order.
     */
    public static byte[] reverseforUnicodeToIran(byte[] bytes) {
        // count sizes the positions array. Both scanning passes apply identical tests, so filled
        // ends equal to count; the two passes must be changed together, or positions will be too
        // short or partly left at zero.
        int count = 0;
        for (int pos = 0; pos < bytes.length; pos++) {
            byte b = bytes[pos];
            // Only non-negative bytes can match these ASCII ranges, so every negative byte
            // UnicodeToIran wrote for a mapped character, and every zero left for an unmapped one,
            // stays out of runs. Digits 48–57 and letters 65–90 and 97–122 always qualify. The
            // punctuation , - . : / ( ) @ qualifies only through the neighbour test below.
            if ((b >= 48 && b <= 57) || ((b >= 65 && b <= 90) || ((b >= 97 && b <= 122) || b == 44 || b == 45 || b == 46 || b == 58 || b == 47 || b == 40 || b == 41 || b == 64))) {
                if (b == 44 || b == 45 || b == 46 || b == 58 || b == 47 || b == 40 || b == 41 || b == 64) {
                    // Punctuation at the first or last index is never kept. This also guarantees
                    // that pos - 1 and pos + 1 are valid indices for the neighbour reads that
                    // follow.
                    if (pos == 0 || pos == bytes.length - 1) {
                        continue;
                    }
                    byte prev = bytes[pos - 1];
                    // Punctuation is kept when the byte before or after is a digit, when either
                    // neighbour is a Latin letter, or when the next byte is '+'. For example, the
                    // '.' in 3.5 is kept, while a '.' between two mapped letters is skipped.
                    if ((prev < 48 || prev > 57) && ((bytes[pos + 1] < 48 || bytes[pos + 1] > 57) && !(((prev >= 65 && prev <= 90) || ((bytes[pos + 1] >= 65 && bytes[pos + 1] <= 90) || ((prev >= 97 && prev <= 122) || (bytes[pos + 1] >= 97 && bytes[pos + 1] <= 122)))) && bytes[pos + 1] != 43))) {
                        continue;
                    }
                }
                count++;
            } else if (b == 32) {
                if (pos == 0 || pos == bytes.length - 1) {
                    continue;
                }
                byte prev = bytes[pos - 1];
                if ((prev < 48 || prev > 57) && ((bytes[pos + 1] < 48 || bytes[pos + 1] > 57) && !(((prev >= 65 && prev <= 90) || ((bytes[pos + 1] >= 65 && bytes[pos + 1] <= 90) || ((prev >= 97 && prev <= 122) || (bytes[pos + 1] >= 97 && bytes[pos + 1] <= 122)))) && (bytes[pos + 1] < 97 || bytes[pos + 1] > 122)))) {
                    continue;
                }
                count++;
            } else if (b == 43 && pos != 0 && pos != bytes.length - 1 && bytes[pos + 1] >= 48 && bytes[pos + 1] <= 57) {
                count++;
            }
        }
        // With no qualifying byte, run reversal is skipped and only the whole-buffer reversal
        // happens. The check also keeps positions[0] from being read on an empty array.
        if (count != 0) {
            int[] positions = new int[count];
            int filled = 0;
            // The second pass records the qualifying indices in ascending order using exactly the
            // first pass's tests.
            for (int pos = 0; pos < bytes.length; pos++) {
                byte b = bytes[pos];
                if ((b >= 48 && b <= 57) || ((b >= 65 && b <= 90) || ((b >= 97 && b <= 122) || b == 44 || b == 45 || b == 46 || b == 58 || b == 47 || b == 40 || b == 41 || b == 64))) {
                    if (b == 44 || b == 45 || b == 46 || b == 58 || b == 47 || b == 40 || b == 41 || b == 64) {
                        if (pos == 0 || pos == bytes.length - 1) {
                            continue;
                        }
                        byte prev = bytes[pos - 1];
                        if ((prev < 48 || prev > 57) && ((bytes[pos + 1] < 48 || bytes[pos + 1] > 57) && !(((prev >= 65 && prev <= 90) || ((bytes[pos + 1] >= 65 && bytes[pos + 1] <= 90) || ((prev >= 97 && prev <= 122) || (bytes[pos + 1] >= 97 && bytes[pos + 1] <= 122)))) && bytes[pos + 1] != 43))) {
                            continue;
                        }
                    }
                    positions[filled] = pos;
                    filled++;
                } else if (b == 32) {
                    if (pos == 0 || pos == bytes.length - 1) {
                        continue;
                    }
                    byte prev = bytes[pos - 1];
                    if ((prev < 48 || prev > 57) && ((bytes[pos + 1] < 48 || bytes[pos + 1] > 57) && !(((prev >= 65 && prev <= 90) || ((bytes[pos + 1] >= 65 && bytes[pos + 1] <= 90) || ((prev >= 97 && prev <= 122) || (bytes[pos + 1] >= 97 && bytes[pos + 1] <= 122)))) && (bytes[pos + 1] < 97 || bytes[pos + 1] > 122)))) {
                        continue;
                    }
                    positions[filled] = pos;
                    filled++;
                } else if (b == 43 && pos != 0 && pos != bytes.length - 1 && bytes[pos + 1] >= 48 && bytes[pos + 1] <= 57) {
                    positions[filled] = pos;
                    filled++;
                }
            }
            // Positions are ascending because both passes scan left to right. They are stored as
            // ints, so every index keeps its value. start
            // is the first index of the run being collected.
            int start = positions[0];
            // current walks positions in step with k, since both start at 0 and advance once per
            // iteration. A run closes either at the last recorded position or when the next
            // recorded index is not adjacent.
            int current = 0;
            for (int k = 0; k < count; k++) {
                int copied = 0;
                // At the last recorded position, the open run from start to positions[k] is always
                // reversed. This flushes a trailing run, or one run that covers every recorded
                // position.
                if (current == count - 1) {
                    int end = positions[k];
                    int span = end - start;
                    // segment copies bytes[start..end] and reversed holds it backwards. For
                    // example, start 1 and end 4 turn space, 1, 2, space into space, 2, 1, space.
                    byte[] segment = new byte[span + 1];
                    byte[] reversed = new byte[span + 1];
                    for (int src = start; src < end + 1; src++) {
                        segment[copied] = bytes[src];
                        copied++;
                    }
                    for (int j = 0; j < span + 1; j++) {
                        reversed[j] = segment[span - j];
                    }
                    int read = 0;
                    for (int dst = start; dst < end + 1; dst++) {
                        bytes[dst] = reversed[read];
                        read++;
                    }
                } else {
                    int following = current + 1;
                    // a gap to the next position closes the current run
                    if ((positions[following] - positions[current]) - 1 > 0) {
                        // The run ending at positions[k] is reversed exactly as in the
                        // last-position branch. A one-byte run, where start equals end, is written
                        // back unchanged.
                        int end = positions[k];
                        int span = end - start;
                        byte[] segment = new byte[span + 1];
                        byte[] reversed = new byte[span + 1];
                        for (int src = start; src < end + 1; src++) {
                            segment[copied] = bytes[src];
                            copied++;
                        }
                        for (int j = 0; j < span + 1; j++) {
                            reversed[j] = segment[span - j];
                        }
                        int read = 0;
                        for (int dst = start; dst < end + 1; dst++) {
                            bytes[dst] = reversed[read];
                            read++;
                        }
                        // start moves to the next recorded index only after the reversal, so the
                        // following run begins past the gap.
                        start = positions[following];
                    }
                    current = following;
                }
            }
        }
        // Reversing the whole buffer turns logical order into right-to-left print order, and each
        // run, already reversed once, comes back to its original order. Trace: mapped letter A,
        // space, 1, 2, space, mapped letter B records positions 1 to 4, which become space, 2, 1,
        // space. The final reversal then gives B, space, 1, 2, space, A.
        byte[] result = new byte[bytes.length];
        for (int pos = 0; pos < bytes.length; pos++) {
            result[pos] = bytes[(bytes.length - 1) - pos];
        }
        return result;
    }

    /**
     * Returns true if the given preceding character does not connect to the letter after it.
     */
    private static boolean IsIsolated(char c) {
        // Returns false for 25 listed code points, the letters UnicodeToIran treats as joining to
        // the next character, and true for everything else. That includes space, newline, ASCII
        // digits and letters, and mapped code points that are not listed, such as 1575, 1583 to
        // 1586, 1608 and 1688.
        if (c == 1574 || c == 1576 || c == 1670 || c == 1705 || c == 1711 || c == 1740 || c == 1601 || c == 1602) {
            return false;
        }
        // The nested switches are grouped ranges of the same list: 1578 to 1582, 1587 to 1594 and
        // 1604 to 1607.
        switch (c) {
            case 1578:
            case 1579:
            case 1580:
            case 1581:
            case 1582:
                return false;
            default:
                switch (c) {
                    case 1587:
                    case 1588:
                    case 1589:
                    case 1590:
                    case 1591:
                    case 1592:
                    case 1593:
                    case 1594:
                        return false;
                    default:
                        switch (c) {
                            case 1604:
                            case 1605:
                            case 1606:
                            case 1607:
                                return false;
                            default:
                                // Any character not listed counts as non-joining, so the letter
                                // after it picks the byte for having no joining predecessor.
                                return true;
                        }
                }
        }
    }
}
