/*
 * A growable byte buffer: appends write at the current data length and enlarge the backing array
 * when needed, with the data length tracked separately from capacity. Callers read back either
 * copies (slice, getData) or the backing array itself.
 */
package com.alnolix.fr.jc3api;

public class JC3ApiByteBuffer {
	private byte[] buffer_;
	private int dataLength_;

	private int initialLength_;
	private int bufferLength_;

	/**
	 * Private, so instances come only from the sized factory methods below.
	 */
	private JC3ApiByteBuffer(int size) {
		this.buffer_ = new byte[size];
		this.initialLength_ = size;
		this.bufferLength_ = size;
		this.dataLength_ = 0;
	}

	public static JC3ApiByteBuffer get128() {
		return new JC3ApiByteBuffer(128);
	}
	
	public static JC3ApiByteBuffer get256() {
		return new JC3ApiByteBuffer(256);
	}

	public static JC3ApiByteBuffer get512() {
		return new JC3ApiByteBuffer(512);
	}

	public static JC3ApiByteBuffer get1k() {
		return new JC3ApiByteBuffer(1024);
	}

	public static JC3ApiByteBuffer get2k() {
		return new JC3ApiByteBuffer(2048);
	}

	public static JC3ApiByteBuffer get4k() {
		return new JC3ApiByteBuffer(4096);
	}
	public static JC3ApiByteBuffer get8k() {
		return new JC3ApiByteBuffer(8192);
	}

	/**
	 * Capacity grows in steps of the initial size: a 128-byte buffer holding 120 bytes that gets
	 * 300 more needs 420, so it grows to 256, 384, then 512.
	 */
	protected void reallocBuffer(int len) {
		if (bufferLength_ >= dataLength_ + len)
			return;

		while (bufferLength_ < dataLength_ + len)
			bufferLength_ += initialLength_;

		byte [] newb = new byte[bufferLength_];

		System.arraycopy(buffer_, 0, newb, 0, buffer_.length);

		buffer_ = newb;
	}

	/**
	 * Only resets the length; old bytes stay in the array until later appends overwrite them.
	 */
	public void clear() {
		dataLength_ = 0;
	}

	public void append(byte [] c) {
		reallocBuffer(c.length);
		System.arraycopy(c, 0, buffer_, dataLength_, c.length);
		dataLength_ += c.length;
	}

	public void append(byte [] c, int offset, int len) {
		reallocBuffer(len);

		System.arraycopy(c, offset, buffer_, dataLength_, len);
		dataLength_ += len;
	}

	public void append(byte c) {
		reallocBuffer(1);
		buffer_[dataLength_] = c;
		dataLength_ ++;
	}

	public void append(char c) {
		append((byte)c);
	}

	public void append(int c) {
		append((byte)c);
	}

	/**
	 * Each char is cast to a byte, keeping only its low 8 bits.
	 */
	public void append(String s) {
		for (int i = 0; i < s.length(); i++)
			append((byte)s.charAt(i));
	}

	/**
	 * Bounds are checked against the written data, not the capacity.
	 */
	public byte[] slice(int from, int len) {
		if (from > dataLength_)
			throw new IndexOutOfBoundsException("slice from ("+from+") > data length ("+ dataLength_+")");

		if (from + len > dataLength_)
			throw new IndexOutOfBoundsException("slice from ("+from+") + len ("+len+") > data length ("+ dataLength_+")");

		byte [] newBuf = new byte[len];
		System.arraycopy(buffer_, from, newBuf, 0, len);
		return newBuf;
	}
	
	/**
	 * Returns the live backing array, whose length can exceed getDataLength.
	 */
	public byte[] getBuffer() {
		return buffer_;
	}

	public byte[] getData() {
		byte [] returnedBuffer = new byte[dataLength_];
		System.arraycopy(buffer_, 0, returnedBuffer, 0, dataLength_);
		return returnedBuffer;
	}
	
	public int getDataLength() {
		return dataLength_;
	}
	
	public int getBufferLength() {
		return buffer_.length;
	}
}
