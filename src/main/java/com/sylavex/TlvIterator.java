/*
 * Walks a TagList's buffer from front to back, decoding one TLV element per call to next into a
 * new TagEntry that holds its own copy of the value bytes. It reads owner.buffer afresh on every
 * call, so position is a byte offset into whichever buffer the list holds at that moment. Tags and
 * lengths are decoded by the same rules as findNode.
 */
package com.sylavex;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class TlvIterator<T>
        implements Iterator<T> {

    private TagList owner;
    /**
     * Between calls, this always points at the first tag byte of the next element.
     */
    private int position;

    TlvIterator(TagList list) {
        this.owner = list;
        this.position = 0;
    }

    public final boolean hasNext() {
        return (this.position < this.owner.buffer.length);
    }

    public final T next() {
        if (this.position >= owner.buffer.length)
            throw new NoSuchElementException();

        TagEntry node = new TagEntry();

        node.tag = (0xFF & owner.buffer.data[position++]);

        if ((node.tag & 0x1F) == 0x1F) {
            node.tag = (node.tag << 8) + (0xFF & owner.buffer.data[position++]);
            if ((node.tag & 0x80) == 0x80) {
                node.tag = (node.tag << 8) + (0xFF & owner.buffer.data[position++]);
                if ((node.tag & 0x80) == 0x80) {
                    node.tag = (node.tag << 8) + (0xFF & owner.buffer.data[position++]);
                    if ((node.tag & 0x80) == 0x80) {
                        throw new NoSuchElementException("Bad format");
                    }
                }
            }
        }

        node.length = (0xFF & owner.buffer.data[position++]); // Only one byte!

        // When the high bit is set, the low seven bits give how many big-endian length bytes
        // follow. For example, 0x82 0x01 0x00 gives a length of 256.
        if (node.length > 127) {

            int requiredSize = (0x7F & node.length); // Actually, holds the number of bytes to read
            node.length = 0;

            for (int k = 0; k < requiredSize; k++)
                node.length = node.length | ((0xFF & owner.buffer.data[position++]) << (8 * (requiredSize - 1 - k)));
        }

        // A negative value can come from four length bytes whose top bit is set. Checking before
        // the copy turns an overlong length into NoSuchElementException instead of an array copy
        // error.
        if (node.length < 0 || node.length > owner.buffer.length - position) {
            throw new NoSuchElementException("Bad format");
        }

        node.value = new byte[node.length];
        System.arraycopy(owner.buffer.data, position, node.value, 0, node.length);
        position += node.length;

        // The element is always a TagEntry whatever T is; TagList.iterator creates this iterator
        // with T set to TagEntry.
        return (T) node;
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
