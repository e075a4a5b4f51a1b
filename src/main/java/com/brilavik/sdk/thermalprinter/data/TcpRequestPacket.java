/*
 * Builds the fixed 13-byte request for one printer command. The constructor stores the command
 * byte and picks the little-endian response length that matches it. getPacketData then copies the
 * constant header fields, the command and that length into a new array in a set order. A command
 * other than the three known ones gets an empty length, which leaves the last two bytes zero.
 */
package com.brilavik.sdk.thermalprinter.data;

public class TcpRequestPacket {
    /**
     * Equals the sum of all field sizes: 3+2+1+1+2+2+2 = 13. If any field size changes, this value
     * must change with it, or getPacketData will copy out of range or leave trailing zeros.
     */
    private static final int PACKET_SIZE = 13;        // Packet size
    
    private static final int REQUEST_COMMAND_SIZE = 1;

    //-------------------------------------------------------------------------
    // Request command
    //-------------------------------------------------------------------------
    public static final byte COMMAND_PRINTER_STATUS = (byte) 0x00;
    public static final byte COMMAND_PRINTER_RESET  = (byte) 0x40;
    public static final byte COMMAND_BASE_INFO      = (byte) 0x88;
    
    //-------------------------------------------------------------------------
    // Return data length
    //-------------------------------------------------------------------------
    private final static byte[] LENGTH_PRINTER_STATUS = { 0x0008, 0x00 };
    private final static byte[] LENGTH_PRINTER_RESET = { 0x0008, 0x00 };
    /**
     * Stored low byte first: {0x08, 0x00} means 8 and {0x80, 0x00} means 128, which is at least
     * the 115 bytes PrinterBaseInfo needs.
     */
    private final static byte[] LENGTH_BASE_INFO = { (byte) 0x0080, 0x00 };
    
    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------
    // Identification code
    private byte[] mIdentificationCode = { 0x53, 0x49, 0x49 };
    
    // Reserve1
    private byte[] mReserve1 = { 0x00, 0x00 };
    
    // Fixed
    private byte[] mFixed = { (byte) 0xC0 };
    
    // Reserve2
    private byte[] mReserve2 = { 0x00, 0x00 };
    
    // Reserve3
    private byte[] mReserve3 = { 0x00, 0x00 };
    
    // Request command
    private byte[] mRequestCommand = new byte[REQUEST_COMMAND_SIZE];
    
    // Response data length
    private byte[] mResponseDataLength;          // Little endian
    
    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param requestCommand Request command
     */
    public TcpRequestPacket(byte requestCommand)
    {
        mRequestCommand[0] = requestCommand;
        
        // Matching is by exact byte value, and the value chosen here fills the last two bytes of
        // the packet.
        if (requestCommand == COMMAND_PRINTER_STATUS)
        {
            mResponseDataLength = LENGTH_PRINTER_STATUS;
        }
        else if (requestCommand == COMMAND_PRINTER_RESET)
        {
            mResponseDataLength = LENGTH_PRINTER_RESET;
        }
        else if (requestCommand == COMMAND_BASE_INFO)
        {
            mResponseDataLength = LENGTH_BASE_INFO;
        }
        else
        {
            // With an empty array, the final copy in getPacketData copies nothing, so bytes 11 and
            // 12 stay zero.
            mResponseDataLength = new byte[0];
        }
    }
    
    /**
     * Get request data
     * @return Request data
     */
    public byte[] getPacketData()
    {
        // The resulting layout is: identification code at 0-2, reserve1 at 3-4, fixed 0xC0 at 5,
        // command at 6, reserve2 at 7-8, reserve3 at 9-10 and response length at 11-12.
        int offset = 0;
        // A new array is made on each call, so changing the returned bytes does not change later
        // packets.
        byte[] rawData = new byte[PACKET_SIZE];
        
        // Identification code
        System.arraycopy(mIdentificationCode, 0, rawData, offset, mIdentificationCode.length);
        offset += mIdentificationCode.length;
        
        // Reserve1
        System.arraycopy(mReserve1, 0, rawData, offset, mReserve1.length);
        offset += mReserve1.length;
        
        // Fixed
        System.arraycopy(mFixed, 0, rawData, offset, mFixed.length);
        offset += mFixed.length;
        
        // Request command
        System.arraycopy(mRequestCommand, 0, rawData, offset, mRequestCommand.length);
        offset += mRequestCommand.length;
        
        // Reserve2
        System.arraycopy(mReserve2, 0, rawData, offset, mReserve2.length);
        offset += mReserve2.length;

        // Reserve3
        System.arraycopy(mReserve3, 0, rawData, offset, mReserve3.length);
        offset += mReserve3.length;
        
        // Response data length
        System.arraycopy(mResponseDataLength, 0, rawData, offset, mResponseDataLength.length);
        // The offset ends at 13 for a known command and at 11 otherwise.
        offset += mResponseDataLength.length;
        
        return rawData;
    }
    
}
