package com.sylavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The TLV lists of the card terminal's requests (XpdeRequestBuilder, TransactionFlow): each append adds a whole entry
 * or nothing.
 */
public class TagListTest {

	/** A negative number's '-' is no hex digit: the append is refused and the next entry still reads back. */
	@Test
	public void negativeNumberIsRefusedAndTheListStaysReadable() {
		TagList list = new TagList();
		assertEquals(-1, list.appendLong(0xDFE271, -5L));
		assertEquals(1, list.appendLong(0xDFE270, 24L));
		assertEquals(0x24, list.findNode(0xDFE270).value[0]);
	}
}
