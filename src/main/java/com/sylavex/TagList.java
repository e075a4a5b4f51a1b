package com.sylavex;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <b><font class="Title" size="+1">TagList Class</font></b>
 * <b>
 * <br><br><font class="Section1">Synopsis</font></b>
 * <blockquote><b><font class="Below">public </font></b><b><font class="Below">final </font></b><b><font class="Below">class TagList implements java.util.Iterable&lt;<i>TagEntry</i>&gt;</font></b></blockquote>
 * <p>
 * <hr width="100%" size="2" align="left">
 * <b><font class="Section1">Description</font></b>
 * <p>
 * TagList, a class to work with EMV data objects;<br>
 */
public final class TagList implements Iterable<TagEntry> {

    /**
     * Holds the encoded TLV bytes in order; every append adds at the end and the parsers walk it
     * from offset 0, so entries are never sorted or merged.
     */
    TlvBuffer buffer;

    public TagList() {
        buffer = new TlvBuffer();
    }

    /**
     * Throws when the hex does not decode, so a TagList built from a string never starts with
     * partial data.
     */
    public TagList(String tlv) throws Exception {
        buffer = new TlvBuffer();
        byte[] b = ByteCodec.hexToBytes(tlv);
        if (b == null) {
            throw new Exception("Bad TLV format");
        }
        buffer.append(b);
    }

    public TagList(byte[] tlv) {
        buffer = new TlvBuffer();
        buffer.append(tlv);
    }

    /**
     * Long.toString gives decimal digits that are then stored as hex nibbles, so 1234 becomes
     * bytes 12 34; a negative value keeps its '-' sign, which is not a hex digit.
     */
    private int appendLong(String tag, long val) {
        try {
            String value = Long.toString(val);
            value = value.replace(" ", "");
            // An odd digit count gets a leading '0' to fill the last byte, e.g. 123 is stored as
            // 01 23.
            if (value.length() % 2 == 0) {
                return appendHex(tag, value);
            }
            return appendHex(tag, "0" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int appendBoolean(String tag, Boolean val) {
        if (val == null) {
            return -1;
        }
        try {
            if (val) return appendHex(tag, "01");
            else return appendHex(tag, "00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private int appendHex(String tag, String value) {
        // An odd number of hex characters cannot fill whole bytes, so it is refused before
        // anything is written, as is a value that is not hex (such as a negative number's '-').
        if (value == null || (value.length() % 2) == 1) return -1;

        if (tag == null || (tag.length() % 2) == 1) {
            return -1;
        }
        byte[] bytes = ByteCodec.hexToBytes(value);
        if (bytes == null) return -1;

        // The tag bytes go in before the length is checked, so a -1 for a value of 16 MiB or more
        // leaves a tag with no length behind in the buffer.
        buffer.append(ByteCodec.hexToBytes(tag));
        int valueLength = value.length() / 2;
        // Below 0x80 the length is one byte and is written after this chain; longer values write
        // 0x81..0x83 and the high bytes here, while the final append always writes the low byte.
        if (valueLength < 0x80) {
            // Already set
        } else if (valueLength < 0x100) {
            buffer.append((byte) 0x81);
        } else if (valueLength < 0x10000) {
            buffer.append((byte) 0x82); // Dual byte length
            buffer.append((byte) (valueLength >> 8));
        } else if (valueLength < 0x1000000) {
            buffer.append((byte) 0x83); // Triple byte length
            buffer.append((byte) (valueLength >> 16));
            buffer.append((byte) (valueLength >> 8));
        } else {
            return -1;
        }
        // This cast keeps only the low eight bits, e.g. length 0x1234 gives 82 12 here and 34 from
        // this line.
        buffer.append((byte) valueLength);
        buffer.append(bytes);
        return 1;
    }

    /**
     * The nested list goes through toString, one character per byte, and is stored byte for byte
     * rather than as a hex text.
     */
    private int appendNestedString(int tag, TagList value) {
        return appendString(tag, value.toString());
    }

    private int appendRaw(String tag, String value) {
        if (value == null) return -1;

        if (tag == null || (tag.length() % 2) == 1) {
            return -1;
        }

        buffer.append(ByteCodec.hexToBytes(tag));
        // Here the length counts characters, not hex pairs: each char becomes one byte of value.
        int valueLength = value.length();
        if (valueLength < 0x80) {
            // Already set
        } else if (valueLength < 0x100) {
            buffer.append((byte) 0x81);
        } else if (valueLength < 0x10000) {
            buffer.append((byte) 0x82); // Dual byte length
            buffer.append((byte) (valueLength >> 8));
        } else if (valueLength < 0x1000000) {
            buffer.append((byte) 0x83); // Triple byte length
            buffer.append((byte) (valueLength >> 16));
            buffer.append((byte) (valueLength >> 8));
        } else {
            return -1;
        }
        buffer.append((byte) valueLength);
        // Each character is stored as one byte
        int count = value.length();
        // Capacity is reserved before writing straight into data past length; length is raised
        // only after the copy so the fresh bytes count at once.
        buffer.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            // The cast keeps the low eight bits of each char, so any character above 0xFF loses
            // its high byte.
            buffer.data[buffer.length + i] = (byte) value.charAt(i);
        }
        buffer.length += count;
        return 1;
    }

    private boolean isEmpty() {
        return (buffer.length == 0);
    }

    /**
     * <p>
     * Reads a value as an integer. The <b color="#7000e0">value</b> bytes must be in Big Endian format.
     *
     * @param value The first value to read as a unsigned number.
     * @return Returns the first read unsigned number, or <b>-1</b> if <b color="#7000e0">value</b> is <b>unexpectedly empty</b> or the <b color="#7000e0">value.length</b> is greater than <b><i color="red">4</i></b>.
     */
    public static int readUnsigned(byte[] value) {
        // A null array throws here rather than returning -1; an empty array returns -1.
        switch (value.length) {
            case 1:
                return value[0] & 0xFF;

            case 2:
                return (((value[0] & 0xFF) << 8) + (value[1] & 0xFF));

            case 3:
                return (((value[0] & 0xFF) << 16) + ((value[1] & 0xFF) << 8) + (value[2] & 0xFF));

            case 4:
                // With a first byte of 0x80 or above the sum passes the int range and comes out
                // negative, so a four-byte result of -1 also matches the error value.
                return (((value[0] & 0xFF) << 24) + ((value[1] & 0xFF) << 16) + ((value[2] & 0xFF) << 8) + (value[3] & 0xFF));

            default:
                return -1;
        }
    }

    /**
     * <p>
     * Reads as a signed long to a value. The <b color="#7000e0">value</b> bytes must be in Big Endian format.
     *
     * @param value The first value to read as a signed number.
     * @return Returns with the first read signed number, or <b>0</b> if value is <b>unexpectedly empty</b> or the <b color="#7000e0">value.length</b> is greater than <b><i color="red">8</i></b>.
     */
    public static long readLong(byte[] value) {
        switch (value.length) {
            case 1:
                return (value[0] & 0xFF);

            case 2:
                // Cases 2 to 4 add in int before widening; with four bytes and a high first byte
                // the result is negative, e.g. FF FF FF FF gives -1 and not 4294967295.
                return (((value[0] & 0xFF) << 8) + (value[1] & 0xFF));

            case 3:
                return (((value[0] & 0xFF) << 16) + ((value[1] & 0xFF) << 8) + (value[2] & 0xFF));

            case 4:
                return (((value[0] & 0xFF) << 24) + ((value[1] & 0xFF) << 16) + ((value[2] & 0xFF) << 8) + (value[3] & 0xFF));

            case 5:
                // Only the high bytes are cast to long before shifting; the lower three fit in an
                // int without reaching bit 31.
                return (((long) (value[0] & 0xFF) << 32) + ((long) (value[1] & 0xFF) << 24) + ((value[2] & 0xFF) << 16) + ((value[3] & 0xFF) << 8) + (value[4] & 0xFF));

            case 6:
                return (((long) (value[0] & 0xFF) << 40) + ((long) (value[1] & 0xFF) << 32) + ((long) (value[2] & 0xFF) << 24) + ((value[3] & 0xFF) << 16) + ((value[4] & 0xFF) << 8) + (value[5] & 0xFF));

            case 7:
                return (((long) (value[0] & 0xFF) << 48) + ((long) (value[1] & 0xFF) << 40) + ((long) (value[2] & 0xFF) << 32) + ((long) (value[3] & 0xFF) << 24) + ((value[4] & 0xFF) << 16) + ((value[5] & 0xFF) << 8) + (value[6] & 0xFF));

            case 8:
                // An eight-byte value with its top bit set comes out negative, as a
                // two's-complement long.
                return (((long) (value[0] & 0xFF) << 56) + ((long) (value[1] & 0xFF) << 48) + ((long) (value[2] & 0xFF) << 40) + ((long) (value[3] & 0xFF) << 32) + ((long) (value[4] & 0xFF) << 24) + ((value[5] & 0xFF) << 16) + ((value[6] & 0xFF) << 8) + (value[7] & 0xFF));

            default:
                return 0;
        }
    }

    /**
     * Removes the first entry for searchTag and, unless newValue is null, appends the new value at
     * the end, so the replaced entry moves to the end of the list.
     */
    private int replaceValue(int searchTag, String newValue) {
        int pos = 0;
        int replaceValueOffset;
        int replaceValueLength;
        int tag, length;
        TlvBuffer result;

        while (buffer.length > pos) {
            tag = 0xFF & buffer.data[pos++];
            // Tag bytes are read as in TagEntry.tagSizeAt; a fifth continuation byte is refused as
            // bad format.
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                if ((tag & 0x80) == 0x80) {
                    tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                    if ((tag & 0x80) == 0x80) {
                        tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                        if ((tag & 0x80) == 0x80) {
                            throw new NoSuchElementException("Bad format");
                        }
                    }
                }
            }
            length = 0xFF & buffer.data[pos++]; // Only one byte!
            // A length byte above 127 gives the count of big-endian length bytes that follow, e.g.
            // 82 01 2C means 300.
            if (length > 127) {
                int requiredSize = 0x7F & length; // Actually, holds the number of bytes to read
                length = 0;
                for (int k = 0; k < requiredSize; k++) {
                    length = length | ((0xFF & buffer.data[pos++]) << (8 * (requiredSize - 1 - k)));
                }
            }
            // A negative result means a four-byte length overflowed int; any length past the
            // buffer end is refused before a value is read from it.
            if (length < 0 || length > buffer.length - pos) {
                throw new NoSuchElementException("Bad format");
            }
            if (searchTag == tag) {
                replaceValueOffset = pos;
                replaceValueLength = length;
                result = buffer;
                // A new buffer is built from the bytes before the value and after it, so the
                // matched tag and length bytes stay in place with no value after them.
                buffer = new TlvBuffer();
                buffer.append(result.data, 0, replaceValueOffset); // Add prefix
                buffer.append(result.data, replaceValueOffset + replaceValueLength, result.length - (replaceValueOffset + replaceValueLength)); // Append rest
                if (newValue == null) // To support removing a tag ...
                    return 1;
                // newValue is hex, so length is half its characters; appendNode writes the decoded
                // array length.
                TagEntry node = new TagEntry(searchTag, newValue.length() / 2, ByteCodec.hexToBytes(newValue));
                return appendNode(node);
            }
            // Skip this value
            pos += length;
        }
        // With no matching entry, null does nothing and returns 1, and any other value is appended
        // as a new entry.
        if (newValue == null) return 1;
        TagEntry node = new TagEntry(searchTag, newValue.length() / 2, ByteCodec.hexToBytes(newValue));
        return appendNode(node);
    }

    /**
     * <p>
     * Reads a data to an integer.
     *
     * @param data The buffer containing the data to convert into an integer.
     * @return Returns the integer, or returns -1 if <b color="#7000e0">data</b> can't be parsed.
     */
    public static int parseIntAscii(byte[] data) {
        // Decodes the bytes as digit text, e.g. "42" gives 42; a stored -1 cannot be told apart
        // from a parse failure.
        try {
            return Integer.parseInt(ByteCodec.bytesToString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * <p>
     * Reads a value to a signed long.
     *
     * @param data The buffer containing the data to convert into a signed long.
     * @return Returns the signed long, or -1 if data can't be parsed.
     */
    public static long parseLongAscii(byte[] data) {
        try {
            return Long.parseLong(ByteCodec.bytesToString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * <p>
     * Reads a value as <b>true</b> if it equals one, or <b>false</b> if it equals zero.
     *
     * @param value The buffer containing the data to convert into a boolean.
     * @return Returns the boolean value corresponding to <b color="#7000e0">data</b>.
     */
    public static boolean readBoolean(byte[] value) throws Exception {
        // Only one byte exactly 00 or 01 is accepted; anything else throws instead of treating
        // non-zero as true.
        if (value == null) {
            throw new Exception("value == null");
        }

        if (value.length != 1) {
            throw new Exception("value.length != 1");
        }

        if (value[0] == 0x00) {
            return false;
        }

        if (value[0] == 0x01) {
            return true;
        }

        throw new Exception("value neither 0 nor 1");
    }

    /**
     * <p>
     * Appends a new tag into a TagList.
     *
     * @param tag   The numeric tag value wanted to be appended.
     * @param value The value that corresponds to this tag.
     * @return Returns <b>1</b>, or returns the negative value error <b>-1</b> if <b color="#7000e0">tag</b>'s or <b color="#7000e0">value</b>'s length are unexpectedly invalid.
     */
    public final int appendLong(int tag, long value) {
        // Integer.toHexString drops leading zeros, so a tag whose first byte is below 0x10 gives
        // an odd digit count and is refused.
        return appendLong(Integer.toHexString(tag).replace(" ", ""), value);
    }

    /**
     * <p>
     * Appends a new EMV <b color="#7000e0">field</b>(TLV).<p>
     * <b><p><font class="Section2"><i>Note</i></font></b><br><br>
     * This version of the <b color="#7000e0">appendNested</b> method redirects to the <b><i>stringified</i></b> TagList object.<br>
     *
     * @param tag   The numeric tag value wanted to be appended.
     * @param value The nested TagList value which corresponds to this tag.
     * @return Returns <b>1</b>, or returns the negative value error <b>-1</b> if <b color="#7000e0">tag</b>'s or <b color="#7000e0">value</b>'s length are unexpectedly invalid.
     */
    public final int appendNested(int tag, TagList value) {
        // The nested list's text holds one character per byte, so it is stored byte for byte.
        return appendNestedString(tag, value);
    }

    /**
     * <p>
     * Appends a new tag into a TagList.
     *
     * @param tag   The numeric tag value wanted to be appended.
     * @param value <b>True</b> if we want value to be 1 or <b>False</b> if we want value to be 0.
     * @return Returns <b>1</b>, or returns the negative value error <b>-1</b> if <b color="#7000e0">tag</b>'s or <b color="#7000e0">value</b>'s length are unexpectedly invalid.
     */
    public final int appendBoolean(int tag, Boolean value) {
        return appendBoolean(Integer.toHexString(tag).replace(" ", ""), value);
    }

    /**
     * <p>
     * Appends a new EMV <b color="#7000e0">field</b>(TLV).
     *
     * @param tag   The numeric tag value wanted to be appended.
     * @param value The hexadecimal value which corresponds to this tag.
     * @return Returns <b>1</b> by default or the negative value error <b>-1</b> if <b color="#7000e0">tag</b>'s or <b color="#7000e0">value</b>'s length are unexpectedly invalid.
     */
    public final int appendHex(int tag, String value) {
        return appendHex(Integer.toHexString(tag).replace(" ", ""), value);
    }

    /**
     * <p>
     * Appends a new EMV <b color="#7000e0">field</b>(TLV).
     *
     * @param node The TagEntry object to be appended to this TagList.
     * @return Returns <b>1</b> by default or the negative value error <b>-1</b> if the <b color="#7000e0">tag</b> or <b color="#7000e0">value</b> lengths are unexpectedly invalid.
     */
    public final int appendNode(TagEntry node) {
        // A null value returns -1 before anything is written; an oversized value still leaves the
        // tag bytes behind.
        if (node.value != null) {
            String tag = Integer.toHexString(node.tag);
            tag = tag.replace(" ", "");
            if (tag.length() % 2 != 0) {
                return -1;
            }
            buffer.append(ByteCodec.hexToBytes(tag));
            int valueLength = node.value.length;
            if (valueLength < 0x80) {
                // Already set
            } else if (valueLength < 0x100) {
                buffer.append((byte) 0x81);
            } else if (valueLength < 0x10000) {
                buffer.append((byte) 0x82); // Dual byte length
                buffer.append((byte) (valueLength >> 8));
            } else if (valueLength < 0x1000000) {
                buffer.append((byte) 0x83); // Triple byte length
                buffer.append((byte) (valueLength >> 16));
                buffer.append((byte) (valueLength >> 8));
            } else {
                return -1;
            }
            buffer.append((byte) valueLength);
            buffer.append(node.value);
            return 1;
        }
        return -1;
    }

    /**
     * <p>
     * Returns the first found occurrence of a TLV node, or null if tag not exists.
     *
     * @param searchTag The wanted tag value as input parameter.
     * @return Returns a TagEntry object if found, or <b>null</b> otherwise.
     */
    public final TagEntry findNode(int searchTag) {
        int pos = 0;

        // Returns a copy of the first matching value, so changing it leaves the list as it was; a
        // malformed entry before the match throws.
        while (buffer.length > pos) {
            int tag = 0xFF & buffer.data[pos++];
            if ((tag & 0x1F) == 0x1F) {
                tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                if ((tag & 0x80) == 0x80) {
                    tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                    if ((tag & 0x80) == 0x80) {
                        tag = (tag << 8) + (0xFF & buffer.data[pos++]);
                        if ((tag & 0x80) == 0x80) {
                            throw new NoSuchElementException("Bad format");
                        }
                    }
                }
            }
            int length = 0xFF & buffer.data[pos++]; // Only one byte!
            if (length > 127) {
                int requiredSize = 0x7F & length; // Actually, holds the number of bytes to read
                length = 0;
                for (int k = 0; k < requiredSize; k++) {
                    length = length | ((0xFF & buffer.data[pos++]) << (8 * (requiredSize - 1 - k)));
                }
            }
            if (length < 0 || length > buffer.length - pos) {
                throw new NoSuchElementException("Bad format");
            }
            if (searchTag == tag) {
                // Create a node
                TagEntry node = new TagEntry();
                node.tag = searchTag;
                node.length = length;
                node.value = new byte[node.length];
                System.arraycopy(buffer.data, pos, node.value, 0, node.length);
                return node;
            } else {
                // Skip this value
                pos += length;
            }
        }
        return null;
    }

    /**
     * <p>
     * Appends a new EMV <b color="#7000e0">field</b>(TLV).
     *
     * @param tag   The numeric tag value wanted to be appended.
     * @param value The <i>stringified</i> value which corresponds to this tag.
     * @return Returns <b>1</b> by default or the negative value error <b>-1</b> if the <b color="#7000e0">tag</b>'s or <b color="#7000e0">value</b>'s length are unexpectedly invalid.
     */
    public final int appendString(int tag, String value) {
        // The tag must give an even number of hex digits; the value is stored one char per byte
        // like appendRaw.
        String hex_tag = Integer.toHexString(tag);
        hex_tag = hex_tag.replace(" ", "");

        if (value == null) return -1;

        if (hex_tag == null || (hex_tag.length() % 2) == 1) {
            return -1;
        }

        buffer.append(ByteCodec.hexToBytes(hex_tag));
        int valueLength = value.length();
        if (valueLength < 0x80) {
            // Already set
        } else if (valueLength < 0x100) {
            buffer.append((byte) 0x81);
        } else if (valueLength < 0x10000) {
            buffer.append((byte) 0x82); // Dual byte length
            buffer.append((byte) (valueLength >> 8));
        } else if (valueLength < 0x1000000) {
            buffer.append((byte) 0x83); // Triple byte length
            buffer.append((byte) (valueLength >> 16));
            buffer.append((byte) (valueLength >> 8));
        } else {
            return -1;
        }
        buffer.append((byte) valueLength);
        // Each character is stored as one byte
        int count = value.length();
        buffer.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            buffer.data[buffer.length + i] = (byte) value.charAt(i);
        }
        buffer.length += count;
        return 1;
    }

    /**
     * <p>
     * Returns an enumerator that iterates through a collection of TLVs.
     */
    public final Iterator<TagEntry> iterator() {
        return new TlvIterator<TagEntry>(this);
    }

    /**
     * <p>
     * Returns the <i>stringified</i> TLV version of this object.
     */
    public final String toString() {
        // Each byte becomes one character, the same mapping appendString uses, so nested lists
        // keep their exact bytes.
        return ByteCodec.bytesToString(buffer.data, 0, buffer.length);
    }
}
