package com.alnolix.de.jutils;

/**
 * Extension of byte buffer that keeps track of its internal validity
 * and completeness and might help in building TLV structs.
 * <br>
 * This class will be inherited from more specialized classes for parsing purpose.
 */
public abstract class ParsingByteBufferBase extends ByteBuffer
{
	/**
	 * Default constructor.
	 **/
	public ParsingByteBufferBase()
	{
		// Subclasses must keep the TLV state consistent with the bytes held by ByteBuffer.
		super();
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c Char to initialise buffer contents with
	 */
	public ParsingByteBufferBase(int c)
	{
		super(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param contentAsByteString String to initialize buffer contents with.
	 */
	public ParsingByteBufferBase(String contentAsByteString)
	{
		super(contentAsByteString);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param _bytes byte[] to initialize buffer contents with.
	 */
	public ParsingByteBufferBase(byte [] _bytes)
	{
		super(_bytes);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param _bytes byte[] to initialize buffer contents with
	 * @param _off Zero based offset. First byte of array to copy
	 * @param _len Number of bytes to copy from the byte[]
	 */
	public ParsingByteBufferBase(byte [] _bytes,int _off,int _len)
	{
		super(_bytes,_off,_len);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param b ByteBuffer that will be used as source to initialize buffer contents with.
	 */
	public ParsingByteBufferBase(ByteBuffer b)
	{
		super(b);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c Byte
	 */
	public ByteBuffer append(byte c)
	{
		// The hook runs before the change, so a subclass can reset its parse state before the
		// bytes move.
		doPrepareRawModification();
		return super.append(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c char
	 */
	public ByteBuffer append(char c)
	{
		doPrepareRawModification();
		return super.append(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c int
	 */
	public ByteBuffer append(int c)
	{
		doPrepareRawModification();
		return super.append(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c String
	 */
	public ByteBuffer append(String c)
	{
		doPrepareRawModification();
		return super.append(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param _bytes byte array
	 */
	public ByteBuffer append(byte [] _bytes)
	{
		doPrepareRawModification();
		return super.append(_bytes);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param _bytes Array of bytes to append
	 * @param _off Zero-based offset. First byte from this array to append
	 * @param _len Number of bytes to add
	 */
	public ByteBuffer append(byte [] _bytes,int _off,int _len)
	{
		doPrepareRawModification();
		return super.append(_bytes,_off,_len);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c ByteBuffer
	 */
	public ByteBuffer append(ByteBuffer c)
	{
		// Needed even though append(ByteBuffer) calls append(byte[]) internally; that call also
		// reaches the hook, so the hook runs twice and must tolerate repeated calls.
		doPrepareRawModification();
		return super.append(c);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c byte array to insert
	 * @param off Zero-based offset. Insertion index into this ByteBuffer
	 */
	public ByteBuffer insert(byte[] c,int off)
	{
		doPrepareRawModification();
		return super.insert(c,off);
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param c ByteBuffer of which content will be inserted into this ByteBuffer
	 * @param off Zero-based offset. Index into this ByteBuffer for insertion
	 */
	public ByteBuffer insert(ByteBuffer c,int off)
	{
		doPrepareRawModification();
		return super.insert(c,off);
	}

	/** Same as parent class ByteBuffer */
	public ByteBuffer clear()
	{
		// clear() and remove() replace the array directly, so without these overrides the hook
		// would not see those changes.
		doPrepareRawModification();
		return super.clear();
	}

	/**
	 * Same as parent class ByteBuffer
	 * @param _off Zero-based offset. First byte in buffer to remove.
	 * @param _len Number of bytes to remove
	 */
	public ByteBuffer remove(int _off, int _len)
	{
		doPrepareRawModification();
		return super.remove(_off,_len);
	}

	/**
	 * Is the TLV-struct full?
	 */
	public abstract int needMoreBytes() throws com.alnolix.de.jbase.InvalidOperationException;

	/**
	 * Gets called if a modification in the raw data occurs.
	 * This must be provided in derived/overridden method.
	 */
	protected abstract void doPrepareRawModification();
}
