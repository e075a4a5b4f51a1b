/*
 * Walks the RejectionCode entries a FieldSet had set when the iterator was made, in getSetFields
 * order, and refuses removal.
 */
package com.sylavex;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

final class FieldIterator<T> implements Iterator<T> {
    private FieldSet owner;
    private int index;
    private List<RejectionCode> _fields;

    FieldIterator(FieldSet owner) {
        this.owner = owner;
        index = 0;
        // A snapshot: getSetFields builds a new list, so later changes to the owner are not seen.
        _fields = this.owner.getSetFields();
    }

    @Override
    public final boolean hasNext() {
        return index < _fields.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T next() {
        if (this.index < _fields.size()) {
            return (T) _fields.get(this.index++);
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
