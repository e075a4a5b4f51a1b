/*
 * Holds flags in one 64-bit long addressed by 1-based positions, where position p is bit p-1, so
 * positions 1..63 reach bits 0..62; setBit and hasBit check the range before shifting, and hasBit
 * also accepts 0, which reads as unset.
 */
package com.sylavex;

public final class BitFlags64
{
  public long bits;
  
  public BitFlags64()
  {
    this.bits = 0L;
  }
  
  public BitFlags64(final long value)
  {
    this.bits = value;
  }
  
  private boolean includes(final BitFlags64 other)
  {
    return (this.bits & other.bits) == other.bits;
  }
  
  private void reset()
  {
    this.bits = 0L;
  }
  
  private BitFlags64 clearBit(final int position)
  {
    if ((position <= 0) || (position > 63)) {
      throw new IndexOutOfBoundsException();
    }
    // 0xFFFFFFFF is the int -1, widened to -1L, so the XOR inverts the single-bit mask and the AND
    // clears only bit position-1.
    this.bits &= (1L << position - 1 ^ 0xFFFFFFFF);
    return this;
  }
  
  
  public final long getBits()
  {
    return this.bits;
  }
  
  
  public final BitFlags64 setBit(final int position)
  {
    if ((position <= 0) || (position > 63)) {
      throw new IndexOutOfBoundsException();
    }
    this.bits |= 1L << position - 1;
    return this;
  }
  
  
  public final boolean hasBit(final int position)
  {
    if ((position < 0) || (position > 63)) {
      throw new IndexOutOfBoundsException(Integer.toString(position));
    }
    if (position == 0) {
      return false;
    }
    return (1L << position - 1 & this.bits) != 0L;
  }
}
