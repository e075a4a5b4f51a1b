package com.alnolix.de.jutils;

import java.util.Arrays;

/**
 * Class to represent a buffer made of bytes.
 */
public class ByteBuffer implements Cloneable
{
	private byte [] buffer_;

	/**
	 * Creates empty ByteBuffer.
	 */
	public ByteBuffer()
	{
		buffer_ = new byte[0];
	}

	/**
	 * Creates ByteBuffer with a single byte containing the value specified (truncated to one byte, use constructor with 'String' to insert several bytes).
	 * @param c 'int' value to fill contents of bytearray.
	 */
	public ByteBuffer(int c)
	{
		buffer_ = new byte[1];
		buffer_[0] = (byte)c;
	}

	/**
	 * Creates byte array from each byte of the string.
	 * @param contentAsByteString Interprets the content of the string to be a containter of bytes.
	 */
	public ByteBuffer(String contentAsByteString)
	{
		// Each char is cut to its low 8 bits, so characters above 255 lose their high byte.
		buffer_ = new byte[contentAsByteString.length()];
		for(int i=0; i<contentAsByteString.length(); i++)
		{
			// implicit conversion through explicit cast
			buffer_[i]=(byte)contentAsByteString.charAt(i);
		}
	}

	/**
	 * Construct from byte[].
	 * @param bytes Content of this byte[] is copied - calling app can re-use it.
	 */
	public ByteBuffer(byte [] bytes)
	{
		buffer_ = new byte[bytes.length];
		System.arraycopy(bytes, 0, buffer_, 0, bytes.length);
	}

	/**
	 * Copy constructor.
	 * <br>
	 * Copy constructor. Creates buffer_ independant of original.
	 * This has to be done manually.
	 * @param b Content of this ByteBuffer is copied.
	 */
	public ByteBuffer(ByteBuffer b)
	{
		this.buffer_ = new byte [b.getLength()];
		// The new array is independent, so later changes to either buffer do not affect the other.
		System.arraycopy(b.getArray(), 0, buffer_, 0, b.getLength());
	}

	/**
	 * Creates byte array that is a copy of parts of a given other bytearray.
	 * <br>
	 * Creates buffer_ independant of original.
	 * This has to be done manually.
	 * @param bytes Content of this byte[] is copied - calling app can re-use it.
	 * @param off offset: Index of first byte to construct ByteBuffer with
	 * @param len length:  Number of bytes to copy into the new ByteBuffer
	 */
	public ByteBuffer(byte [] bytes,int off,int len) throws IndexOutOfBoundsException
	{
		// catch strange behaviour of arraycopy()
		if(off<0)
			throw new IndexOutOfBoundsException("construct: got negative value `"+off+"' as offset");
		if(len<0)
			throw new IndexOutOfBoundsException("construct: got negative value `"+len+"' as length");
		// With very large values off+len can overflow to a negative number and pass this check;
		// arraycopy then throws instead.
		if(off+len>bytes.length)
			throw new IndexOutOfBoundsException("off("+off+") + len("+len+") > bytes.length("+bytes.length+")");

		buffer_ = new byte[len];
		System.arraycopy(bytes, off, buffer_, 0, len);
	}

	/**
	 * Overriding the cloneable bseclass 'Object'.
	 */
	public Object clone()
	{
		return new ByteBuffer(this);
	}

	/**
	 * Allocate memory for new length.
	 * Will truncate
	 * private method - called from append
	 * @param newLength Size that the buffer_ shall be resized to. Content will be truncated if newLength is smaller than current length.
	 */
	protected void reallocBuffer(int newLength)
	{
		// Every growth allocates a new array and copies, so appending n single bytes one by one
		// costs O(n²) copying.
		byte [] newBuffer = new byte [newLength];
		int copy_length = buffer_.length; // in default case...
		if(copy_length>newLength)           // ... set to newLength.
			copy_length=newLength;

		System.arraycopy(buffer_,0,newBuffer,0,copy_length);

		buffer_=newBuffer;
	}

	/**
	 * Factory method to create ByteBuffer from ahex.
	 * @param ahex ASCII-Hex. Exaple: '4142'. String must have an even length.
	 * @exception com.alnolix.de.jbase.InvalidValueException Thrown if the ahex string contains invalid characters other
	 * than those defined as hexadecimal or has an odd length.
	 *
	 */
	public static ByteBuffer createFromAhex(String ahex) throws com.alnolix.de.jbase.InvalidValueException
	{
		// Two characters give one byte, e.g. "4142" gives 0x41 0x42.
		if(ahex.length()%2!=0)
			throw new com.alnolix.de.jbase.InvalidValueException("strlen(AHEX)","is odd");

		ByteBuffer retval = new ByteBuffer();
		retval.reallocBuffer(ahex.length()/2);

		for(int i=0;i<(ahex.length()/2);i++)
		{
			int nibH = ahex.charAt(i*2);
			int nibL = ahex.charAt(i*2+1);

			// Only letters up to 'f' and 'F' are accepted; any other character is
			// rejected.
			if(nibH>='0' && nibH<='9')
				nibH=nibH-'0';
			else
				if(nibH>='a' && nibH<='f')
					nibH=nibH-'a'+10; // prevent signedness/unsignedness problem
				else
					if(nibH>='A' && nibH<='F')
						nibH=nibH-'A'+10;
					else
						throw new com.alnolix.de.jbase.InvalidValueException("AHEX contains non-hex characters",ahex);

			if(nibL>='0' && nibL<='9')
				nibL=nibL-'0';
			else
				if(nibL>='a' && nibL<='f')
					nibL=nibL-'a'+10; // prevent signedness/unsignedness problem
				else
					if(nibL>='A' && nibL<='F')
						nibL=nibL-'A'+10;
					else
						throw new com.alnolix.de.jbase.InvalidValueException("AHEX contains non-hex characters",ahex);

			// explicit typecast to assign int to byte:
			retval.buffer_[i]=(byte)(nibH*16+nibL);
		}
		return retval;
	}

	/**
	 * Read a file into ByteBuffer.
	 * Closes file after reading.
	 * @param path Absolute or relative path to the file
	 * @return The content if the file as an internal array in the ByteBuffer
	 * @exception java.io.IOException Thrown if an IOException occurs if the file cannot be found or read.
	 */
	public static ByteBuffer createFromFile(String path) throws java.io.IOException
	{
		ByteBuffer retval = new ByteBuffer();

		java.io.InputStream fis = new java.io.FileInputStream(path);

		try
		{
			// need int to pass as byte[] offset & length, byte is signed.
			int readBytes;

			do
			{
				// Data is read in blocks of 1024 bytes; every block grows the result by a full
				// reallocation.
				byte [] inbuf = new byte[1024];
				readBytes = fis.read(inbuf);
				if(readBytes > 0)
					retval.append(inbuf,0,readBytes);
				if(readBytes == 0)
					throw new java.io.IOException("** BUG ** Java InputStream.read() returned 0");
			}
			while(readBytes >= 0);
		}
		finally
		{
			fis.close();
		}

		return retval;
	}

	/**
	 * Writes file contents with the content of this buffer.
	 *
	 * @param path Absolute or relative path to the file
	 * @exception java.io.IOException Thrown if an if the file cannot be found or written to
     */
	public void writeToFile(String path) throws java.io.IOException
	{
		java.io.OutputStream os = new java.io.FileOutputStream(path);
		try
		{
			os.write(getArray());
		}
		finally
		{
			os.close();
		}
	}
	
	/**
	 * Primary data pointer.
	 * <br>
	 * Get pointer to bytearray that contains data.
	 * Calling programm should get a copy if it needs data to persist in value.
	 * 
	 * @return Pointer to byte[] that contains the buffers content.
	 */
	public byte [] getArray()
	{
		// Returns the internal array itself; changes to it change this buffer until the next
		// operation that reallocates it.
		return buffer_;
	}

	/**
	 * Convenience replacement for getArray().
	 * Same as new ByteBuffer(this).getArray();
	 * @return A new pointer to byte[] that contains a copy of the buffers content.
	 */
	public byte [] toArray()
	{
		return new ByteBuffer(this).getArray();
	}

	/**
	 * Get the length of the ByteBuffer in bytes.
	 * @return Length of buffer in bytes. Empty buffer returns zero.
	 */
	public int getLength()
	{
		return buffer_.length;
	}

	/**
	 * Convert to ahex-string.
	 */
	public String getAhexString()
	{
		String retval = "";
		char [] ahex=com.alnolix.de.jlog.LogUtil.getBinaryToHex(buffer_,0,buffer_.length);
		if(ahex!=null)
		{
			retval = new String(ahex);
		}

		return retval;
	}

	/**
	 * Create a string with 'C-escaped' contents of the buffer.
	 * @return Contents of the buffer as printable string.
	 */
	public String getCEscapedString()
	{
		int pos;

		StringBuffer retbuf = new StringBuffer();
		for(pos=0; pos<buffer_.length; pos++)
		{
			char ch   = (char)buffer_[pos];
			// Bytes are signed in Java, so 0xFF arrives as -1 and is mapped back to 255 before the
			// range check.
			int  ibyte= buffer_[pos];
			if(ibyte<0)                      // decode byte signedness
				ibyte=256+ibyte;

			boolean isPrintable = false; // assume the worst...
			if(ibyte>31 && ibyte<127)    // ...but change opinion due to adhoc decoding of byte signedness.
				isPrintable=true;

			// The backslash is doubled so that it cannot be taken for the start of an escape
			// sequence.
			if(ch=='\\')
			{
				retbuf.append("\\\\"); // [2] is 'escape escape'
			}
			else
			{
				if(isPrintable)
				{
					retbuf.append(ch);
				}
				else
				{
					retbuf.append("\\x");
					retbuf.append(com.alnolix.de.jlog.LogUtil.getByteToHexStr(buffer_[pos]));
				}
			}
		}

		return retbuf.toString();
	}

	/**
	 * Create a (long) string that represents the content of the buffer.
	 * @return Contents of the buffer.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("ByteBuffer, hex dump follows:");
		sb.append(com.alnolix.de.jlog.LogUtil.getBinaryToHexDump(buffer_,0,buffer_.length));
		return sb.toString();
	}

	/**
	 * Create new ByteBuffer from a part of the ByteBuffer context
	 *
	 * @param from Zero-based index to start taking data from
	 * @param len Length of ByteBuffer to cut
	 * @return A new ByteBuffer containing data specified by (fromFirstByte,cutLength)
	 */
	public ByteBuffer slice(int from,int len)
	{
		// from equal to the length is allowed and, with len 0, gives an empty buffer.
		if(from>buffer_.length)
			throw new IndexOutOfBoundsException("slice:  from("+from+") > buffer_.length("+buffer_.length+")");
		if((buffer_.length-from)<len)
			throw new IndexOutOfBoundsException("slice:  buffer_.length("+buffer_.length+" - from("+from+") < len("+len+")");

		return new ByteBuffer(this.getArray(),from,len);
	}

	/**
	 * Append an 8-bit byte to end of ByteBuffer.
	 * Grow array by 1 byte.
	 * @param c Byte
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(byte c)
	{
		reallocBuffer(getLength()+1);
		buffer_[buffer_.length-1]=c;
		return this;
	}

	/**
	 * Append an 8-bit (ANSI) character to end of ByteBuffer.
	 * Grow array by 1 byte.
	 * @param c ASCII-charater.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(char c)
	{
		reallocBuffer(getLength()+1);
		buffer_[buffer_.length-1]=(byte)c;
		return this;
	}

	/**
	 * Append an 8-bit byte (truncated Integer) to end of ByteBuffer.
	 * Grow array by 1 byte.
	 * @param c Integer.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(int c)
	{
		reallocBuffer(getLength()+1);
		buffer_[buffer_.length-1]=(byte)c;
		return this;
	}

	/**
	 * Concatenate a string (ASCII) to buffer_.
	 * Grow array by number of bytes needed
	 * @param c String to append. If this is not ANSI-only, the bytes 0-255 of the 16-bit word are used as string.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(String c)
	{
		return append(new ByteBuffer(c));
	}

	/**
	 * Concatenate a byte[] to buffer_.
	 * Grow array by number of bytes needed
	 * @param bytes Bytearray to use.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(byte [] bytes)
	{
		int prev_len = getLength();

		reallocBuffer(prev_len + bytes.length);
		System.arraycopy(bytes,0,buffer_,prev_len,bytes.length);
		return this;
	}

	/**
	 * Append 'len' bytes from offset 'off' of bytearray 'bytes'.
	 * @param bytes Bytearray to append
	 * @param off Zero-based offset. First byte to add to new ByteBuffer contents.
	 * @param len Length of array section to copy, in bytes.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(byte [] bytes, int off, int len)
	{
		// catch strange behaviour of arraycopy()
		if(off<0)
			throw new IndexOutOfBoundsException("append: got negative value `"+off+"' as offset");
		if(len<0)
			throw new IndexOutOfBoundsException("append: got negative value `"+len+"' as length");
		if(off+len>bytes.length)
			throw new IndexOutOfBoundsException("off("+off+") + len("+len+") > bytes.length("+bytes.length+")");

		int prev_len = getLength();

		reallocBuffer(prev_len + len);
		System.arraycopy(bytes, off, buffer_, prev_len, len);
		return this;
	}

	/**
	 * Concatenate a ByteBuffer to buffer_.
	 * Grow array by number of bytes needed
	 * @param bytes ByteBuffer to append
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer append(ByteBuffer bytes)
	{
		return append(bytes.getArray());
	}

	/**
	 * This inserts a byte[] into the buffer.
	 * @param bytes Byte[] to insert
	 * @param off Zero-based position within array at which to insert the byte[]
     */
	public ByteBuffer insert(byte[] bytes, int off)
	{
		if(off<0)
				throw new IndexOutOfBoundsException("insert: got negative offset ("+off+")");
		if (off>getLength())
			throw new IndexOutOfBoundsException("insert: offset("+off+") exeedes length("+getLength()+")");
		if (bytes.length==0)
			return this;

		reallocBuffer(getLength()+bytes.length);
		// After reallocation the tail moves right by bytes.length; e.g. length 5, inserting 2 at
		// off 1 moves 4 bytes from index 1 to index 3.
		System.arraycopy(getArray(),off,getArray(),off+bytes.length,getLength()-(bytes.length+off));
		System.arraycopy(bytes,0,getArray(),off,bytes.length);
		return this;
	}

	/***
	 * This inserts a ByteBuffer into the buffer
	 * @param bytes ByteBuffer to insert
	 * @param off Zero based position within ByteBuffer at which to insert the ByteBuffer
	 */
	public ByteBuffer insert (ByteBuffer bytes,int off)
	{
		return insert(bytes.getArray(),off);
	}

	/**
	 * Overwrite ByteBuffer internal data with a zero-length array.
	 */
	public ByteBuffer clear()
	{
		this.buffer_=new byte[0];
		return this;
	}

	/**
	 * Cut caller-specified length of bytes from internal buffer.
	 * @param off Zero-based index of first byte of data to remove.
	 * @param len Length of bytes to cut.
	 * @return Reference to Bytebuffer for method chaining.
	 */
	public ByteBuffer remove(int off, int len)
	{
		// catch strange behaviour of arraycopy()
		if(off<0)
			throw new IndexOutOfBoundsException("remove: got negative value `"+off+"' as offset");
		if(len<0)
			throw new IndexOutOfBoundsException("remove: got negative value `"+len+"' as length");

		if(buffer_.length<(off+len))
			throw new IndexOutOfBoundsException("remove:  offset("+off+") + len("+len+") bytes > buffer_.length("+buffer_.length+")");

		ByteBuffer newBuf = new ByteBuffer(this.getArray(), 0, off);
		// The kept prefix and suffix are copied into a new array, replacing the old one.
		newBuf.append(this.getArray(),off+len,this.getLength()-(off+len));
		this.buffer_=newBuf.buffer_;

		return this;
	}

	/**
	 * Compare with a bytearray.
	 * @param bytes Bytearray to compare this against.
	 * @return True if content of bytes is equal to content of object, otherwise false.
	 */
	public boolean equals(byte[] bytes)
	{
		// These are overloads, not an override of Object.equals; hashCode is unchanged, so hashed
		// collections compare by identity.
		return Arrays.equals(getArray(),bytes);
	}

	/**
	 * Compare with another ByteBuffer.
	 * @param bytebuf : ByteBuffer to compare this against
	 * @return True if contents are equal, otherwise false.
	 */
	public boolean equals(ByteBuffer bytebuf)
	{
		return equals(bytebuf.getArray());
	}
}
