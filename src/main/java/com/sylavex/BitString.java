/*
 * Holds a bit set as a hexadecimal string, most significant digit first, alongside a list of the
 * bit numbers that are set. Bit n sits in the digit n/4+1 places from the right, with weight
 * 2^(n%4). The hex constructor fills the list from an existing string; the single-bit methods read
 * or patch one digit in place and keep the list in step. Reads pad the string with leading zeros
 * when the bit lies beyond its length, so toString can grow after a query. toString is the only
 * public member.
 */
package com.sylavex;

import java.util.ArrayList;
import java.util.List;

public final class BitString {
    private static int BIT_26 = 26;
    private static int BIT_27 = 27;
    private static int BIT_28 = 28;
    private static int BIT_29 = 29;
    private static int BIT_30 = 30;
    private static int BIT_31 = 31;
    private static int BIT_32 = 32;
    private static int BIT_33 = 33;
    private static int BIT_34 = 34;
    private static int BIT_35 = 35;
    private static int BIT_36 = 36;
    private static int BIT_37 = 37;
    private static int BIT_38 = 38;
    private static int BIT_39 = 39;
    private static int BIT_40 = 40;
    private static int BIT_60 = 60;
    private static int BIT_61 = 61;
    private static int BIT_62 = 62;
    private static int BIT_63 = 63;
    private static int BIT_64 = 64;
    private static int BIT_65 = 65;
    private static int BIT_66 = 66;
    private static int BIT_70 = 70;
    private static int BIT_71 = 71;
    private static int BIT_72 = 72;
    private static int BIT_80 = 80;
    private static int BIT_0;
    private static int BIT_81 = 81;
    private static int BIT_90 = 90;
    private static int BIT_91 = 91;
    private static int BIT_92 = 92;
    private static int BIT_100 = 100;
    private static int BIT_101 = 101;
    private static int BIT_102 = 102;
    private static int BIT_103 = 103;
    private static int BIT_104 = 104;
    private static int BIT_105 = 105;
    private static int BIT_106 = 106;
    private static int BIT_107 = 107;
    private static int BIT_108 = 108;
    private static int BIT_109 = 109;
    private static int BIT_110 = 110;
    private static int BIT_111 = 111;
    private static int BIT_112 = 112;
    private static int BIT_113 = 113;
    private static int BIT_114 = 114;
    private static int BIT_115 = 115;
    private static int BIT_116 = 116;
    private static int BIT_117 = 117;
    private static int BIT_1 = 1;
    private static int BIT_2 = 2;
    private static int BIT_3 = 3;
    private static int BIT_4 = 4;
    private static int BIT_5 = 5;
    private static int BIT_6 = 6;
    private static int BIT_7 = 7;
    private static int BIT_8 = 8;
    private static int BIT_9 = 9;
    private static int BIT_10 = 10;
    private static int BIT_11 = 11;
    private static int BIT_12 = 12;
    private static int BIT_13 = 13;
    private static int BIT_14 = 14;
    private static int BIT_15 = 15;
    private static int BIT_16 = 16;
    private static int BIT_17 = 17;
    private static int BIT_18 = 18;
    private static int BIT_19 = 19;
    private static int BIT_20 = 20;
    private static int BIT_21 = 21;
    private static int BIT_22 = 22;
    private static int BIT_23 = 23;
    private static int BIT_24 = 24;
    private static int BIT_25 = 25;
    /**
     * Set bit numbers in the order they were added, not sorted; the hex constructor adds them from
     * the lowest bit upward.
     */
    private final List<Integer> positions = new ArrayList<>();
    /**
     * Hex digits, most significant first; may carry leading zeros from padding, and keeps the
     * letter case given to the hex constructor.
     */
    private StringBuilder bits;

    private BitString(int bit) {
        this.setSingleBit(bit);
    }

    private BitString(String hex) {
        this.bits = new StringBuilder(hex);
        int length = hex.length();

        for (int i = 0; i < length; ++i) {
            // Walks the digits from the right, so digit i covers bits 4i to 4i+3; for "12", i=0
            // reads '2' and records bit 1, then i=1 reads '1' and records bit 4, giving [1, 4].
            int nibble = ByteUtils.charToNibble(hex.charAt(length - 1 - i));
            if ((nibble & 1) != 0) {
                this.positions.add(i << 2);
            }

            if ((nibble & 2) != 0) {
                this.positions.add((i << 2) + 1);
            }

            if ((nibble & 4) != 0) {
                this.positions.add((i << 2) + 2);
            }

            if ((nibble & 8) != 0) {
                this.positions.add((i << 2) + 3);
            }
        }

    }

    private List<Integer> getPositions() {
        // Returns the list field itself, so a caller's changes alter this object's state.
        return this.positions;
    }

    private boolean isBitSet(int bit) {
        int digitPos = bit / 4 + 1;
        int bitInDigit = bit % 4;
        // Pads with leading '0's until the digit exists, changing the stored string even on a
        // read; testing bit 9 on "1" leaves "001".
        while (this.bits.length() < digitPos) {
            this.bits.insert(0, '0');
        }

        int value = ByteUtils.charToNibble(this.bits.charAt(this.bits.length() - digitPos));
        // Isolates one bit of the 0 to 15 nibble: /8 keeps bit 3, %8/4 bit 2, %8%4/2 bit 1, %2 bit
        // 0; for bit 6 on "4A" the digit is '4' and 4%8/4 = 1, so the result is true.
        if (bitInDigit == 3) {
            value /= 8;
        } else if (bitInDigit == 2) {
            value = value % 8 / 4;
        } else if (bitInDigit == 1) {
            value = value % 8 % 4 / 2;
        } else if (bitInDigit == 0) {
            value %= 2;
        }

        return value == 1;
    }

    // Resets the string so that only the given bit is set.
    private int setSingleBit(int bit) {
        this.bits = new StringBuilder();
        this.positions.clear();
        // Bit 0 leaves an empty string and empty list and returns 0, while the hex constructor
        // records bit 0 for an odd last digit.
        if (bit == 0) {
            return 0;
        } else {
            this.positions.add(bit);
            int digitCount = bit / 4 + 1;
            int bitInDigit = bit % 4;
            if (bitInDigit == 0) {
                // Writes the top digit first, then zero digits below it; bit 9 gives digitCount 3
                // and bitInDigit 1, so "2" plus "00" makes "200", which is 0x200.
                this.bits.append('1');
            } else if (bitInDigit == 1) {
                this.bits.append('2');
            } else if (bitInDigit == 2) {
                this.bits.append('4');
            } else if (bitInDigit == 3) {
                this.bits.append('8');
            }

            while (this.bits.length() < digitCount) {
                this.bits.append('0');
            }

            return 1;
        }
    }

    // Sets the given bit; returns 0 if it is bit 0 or already set.
    private int clearBit(int bit) {
        if (bit == 0) {
            return 0;
        }
        int digitPos = bit / 4 + 1;
        int bitInDigit = bit % 4;
        while (this.bits.length() < digitPos) {
            this.bits.insert(0, '0');
        }

        int value = ByteUtils.charToNibble(this.bits.charAt(this.bits.length() - digitPos));
        int updated;
        // updated adds the bit's weight and value extracts the current bit; the sum is stored only
        // when the bit was clear, so it never exceeds 15.
        if (bitInDigit == 3) {
            updated = value + 8;
            value /= 8;
        } else if (bitInDigit == 2) {
            updated = value + 4;
            value = value % 8 / 4;
        } else if (bitInDigit == 1) {
            updated = value + 2;
            value = value % 8 % 4 / 2;
        } else if (bitInDigit == 0) {
            updated = value + 1;
            value %= 2;
        } else {
            updated = value;
        }

        if (value == 1) {
            return 0;
        }
        // The new bit goes to the end of positions; setting bit 5 on "1" pads to "01", turns '0'
        // into '2' and yields "21".
        this.positions.add(bit);
        this.bits.setCharAt(this.bits.length() - digitPos, ByteUtils.nibbleToChar(updated));
        return 1;
    }

    // Clears the given bit; returns 0 if it was not set.
    private int toggleBit(int bit) {
        int digitPos = bit / 4 + 1;
        int bitInDigit = bit % 4;
        int index;
        // Pads on the left until the string has digitPos digits; index is reset to 0 here and
        // starts the positions search below.
        while (true) {
            int length = this.bits.length();
            index = 0;
            if (length >= digitPos) {
                break;
            }
            this.bits.insert(0, '0');
        }

        int value = ByteUtils.charToNibble(this.bits.charAt(this.bits.length() - digitPos));
        if (bitInDigit == 3) {
            value /= 8;
        } else if (bitInDigit == 2) {
            value = value % 8 / 4;
        } else if (bitInDigit == 1) {
            value = value % 8 % 4 / 2;
        } else if (bitInDigit == 0) {
            value %= 2;
        }

        if (value == 1) {
            while (this.bits.length() < digitPos) {
                this.bits.insert(0, '0');
            }

            // The bit is known to be set, so subtracting its weight cannot go below zero; clearing
            // bit 5 in "21" turns '2' into '0', giving "01".
            int updated = ByteUtils.charToNibble(this.bits.charAt(this.bits.length() - digitPos));
            if (bitInDigit == 3) {
                updated -= 8;
            } else if (bitInDigit == 2) {
                updated -= 4;
            } else if (bitInDigit == 1) {
                updated -= 2;
            } else if (bitInDigit == 0) {
                updated--;
            }

            for (; index < this.positions.size(); ++index) {
                if (this.positions.get(index) == bit) {
                    // remove(int) removes by index, not by value, and only the first entry equal
                    // to bit is dropped.
                    this.positions.remove(index);
                    break;
                }
            }

            this.bits.setCharAt(this.bits.length() - digitPos, ByteUtils.nibbleToChar(updated));
            return 1;
        }

        return 0;
    }

    @Override
    public final String toString() {
        // Returns the digits as stored, including any leading zeros added by padding.
        return this.bits.toString();
    }
}
