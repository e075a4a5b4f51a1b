/*
 * Keeps a set of RejectionCode flags packed in a 20-byte array, one bit per code: the code's
 * category picks the byte and its subCode the bit. setField, clearField and isFieldSet each map
 * subCode 1 to 8 onto masks 0x01 to 0x80. getSetFields tests every code from
 * RejectionCode.copyValues, and iteration runs through FieldIterator over that list. The hex
 * constructor and toString convert the same array to and from text.
 */
package com.sylavex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FieldSet implements Iterable<RejectionCode> {
    /**
     * Byte category-1 holds that category's flags, so a category outside 1 to 20 makes the array
     * index throw.
     */
    private byte[] bytes = new byte[20];

    public FieldSet() {}

    public FieldSet(String hexaString) {
        byte[] _bytes = ByteUtils.hexToBytes(hexaString);
        // Copies the parsed bytes to the front and leaves the rest zero; more than 20 bytes makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(_bytes, 0, this.bytes, 0, _bytes.length);
    }

    public final List<RejectionCode> getSetFields() {
        List<RejectionCode> setFields = new ArrayList<>();
        // Builds a new list on each call, keeping the order that copyValues gives.
        for (RejectionCode field : RejectionCode.copyValues()) {
            if (this.isFieldSet(field)) {
                setFields.add(field);
            }
        }
        return setFields;
    }

    public final void setField(RejectionCode field) {
        // e.g. category 3, subCode 5 ORs 0x10 into bytes[2]; a subCode outside 1 to 8 changes
        // nothing.
        switch (field.subCode) {
        case 1:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 1);
            break;
        case 2:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 2);
            break;
        case 3:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 4);
            break;
        case 4:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 8);
            break;
        case 5:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 0x10);
            break;
        case 6:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 0x20);
            break;
        case 7:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 0x40);
            break;
        case 8:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] | 0x80);
            break;
        default:
            break;
        }
    }

    public final void clearField(RejectionCode field) {
        // Each mask is the complement of the matching setField bit, so only that flag is cleared;
        // the cast back to byte drops the int's upper bits.
        switch (field.subCode) {
        case 1:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xfe);
            break;
        case 2:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xfd);
            break;
        case 3:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xfb);
            break;
        case 4:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xf7);
            break;
        case 5:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xef);
            break;
        case 6:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xdf);
            break;
        case 7:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0xbf);
            break;
        case 8:
            this.bytes[field.category - 1] = (byte) (this.bytes[field.category - 1] & 0x7f);
            break;
        default:
            break;
        }
    }

    public final boolean isFieldSet(RejectionCode field) {
        switch (field.subCode) {
        case 1:
            return (this.bytes[field.category - 1] & 1) != 0;
        case 2:
            return (this.bytes[field.category - 1] & 2) != 0;
        case 3:
            return (this.bytes[field.category - 1] & 4) != 0;
        case 4:
            return (this.bytes[field.category - 1] & 8) != 0;
        case 5:
            return (this.bytes[field.category - 1] & 0x10) != 0;
        case 6:
            return (this.bytes[field.category - 1] & 0x20) != 0;
        case 7:
            return (this.bytes[field.category - 1] & 0x40) != 0;
        default:
            // Any subCode other than 1 to 7 lands here and tests 0x80, so an out-of-range subCode
            // reads the same bit as subCode 8.
            return (this.bytes[field.category - 1] & 0x80) != 0;
        }
    }

    @Override
    public final Iterator<RejectionCode> iterator() {
        return new FieldIterator<>(this);
    }

    @Override
    public final String toString() {
        // Encodes all 20 bytes, cleared ones included, so the text length does not depend on which
        // flags are set.
        return ByteUtils.bytesToHex(this.bytes);
    }
}
