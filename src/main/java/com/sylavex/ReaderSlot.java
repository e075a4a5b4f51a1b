/*
 * Declares an int index, starting at zero, and an NspTransfer owner field.
 */
package com.sylavex;

final class ReaderSlot
{
	private int index = 0 ;
	private NspTransfer owner;

	ReaderSlot(NspTransfer owner, int position)
	{
		super();
	}

}
