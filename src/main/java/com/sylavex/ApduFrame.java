package com.sylavex;

/**
 * A protocol frame whose last byte may hold a checksum.
 */

public final class ApduFrame {

	/**
	 * Single-byte control frames with no checksum: 6 is ACK and 21 (0x15) is NAK.
	 */
	public  static final ApduFrame ACK_FRAME;
	public  static final ApduFrame  NAK_FRAME;
    
    /** The application data contained in the ApduFrame */
    public byte[] data;


    static {
    	ACK_FRAME = new ApduFrame(false,new int[]{6});
    	NAK_FRAME = new  ApduFrame(false,new int[]{21});

    }
    
    // Constructor
    /**
     * Creates an APDU object with or without the checkum (ACK and NAK)
     * Computes the checksum if needed
     * @param checksum if the checksum should be computed and set 
     * @param rawData data without the correct checksum
     */
    public ApduFrame (boolean checksum, byte[] rawData) {
    	super();
    	// Stores the caller's array itself, not a copy. When a checksum is requested, it
    	// overwrites the array's last byte.
    	data = rawData;  //init with data
    	if(checksum)
    		data[data.length -1] = HexUtil.computeChecksum(data); //setting the checksum
    	
    }
    
    public ApduFrame (boolean checksum,int... rawData) {
    	super();
    	this.data = new byte[rawData.length];
    	for (int i = 0; i < rawData.length; i++) {
    		// Only the low 8 bits of each int are kept, so 0x1FF becomes (byte)0xFF. Values of 128
    		// and above become negative bytes.
    		this.data[i] = (byte) (rawData[i] & 0xFF);
		}
    	// The last element is a slot for the checksum, and its input value is replaced.
    	if(checksum)
    		data[rawData.length -1] = HexUtil.computeChecksum(data); //setting the checksum
    	
    }
    
    /**
     * Creates a frame from raw bytes, checksum included.
     * @param dataToSend
     */
	public ApduFrame(byte[] dataToSend) {
    	super();
    	data = dataToSend;
    }
	
	private int getCommandByte() {
		// Reads data[3], so a 3-byte frame throws ArrayIndexOutOfBounds even though the guard
		// passes.
		if(getLength() > 2)
			return data[3];
		return -1;
	}
	
	private byte[] getHeaderBytes() {
		if(getLength() > 2)
			return new byte[]{data[1],data[2]};
		return null;
	}	

	private byte getChecksum() {
		// Throws on a null or empty frame.
		return data[data.length -1];
	}
	
    /**
     * Getter method to get the frame length.
     * @return the number of bytes of the frame, 0 if there is no data
     */
    public final int getLength() {
    	if(data !=  null)
    		return data.length;
		return 0;
    }

    /**
     * Compute the checksum of the current frame and returns true if it is equals to the included checksum
     * @return true if checksum equals computed checksum, false otherwise
     */
    public final boolean isChecksumValid() {
		// Throws if data is null or empty. The checksum is computed over the whole array, the
		// checksum byte included, as HexUtil.computeChecksum receives it.
		return HexUtil.computeChecksum(data) == data[data.length-1];
	}

	/* 
	 * Two frames are equal when they hold the same bytes
	 */
	@Override
	public final boolean equals(Object other) {

        // hashCode is not overridden to match, so equal frames may land in different hash buckets.
        if (other == this)
            return true;

        if (other instanceof ApduFrame) {	
        	if (((ApduFrame) other).getLength() == this.getLength()) {
	            for (int i = 0; i < this.getLength(); i++) {
	                if (this.data[i] != ((ApduFrame) other).data[i])
	                    return false;
	            }
	            return true;
        	}
        }
        return false;

    }   
	
}
