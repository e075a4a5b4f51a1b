/*
 * Parses a fixed-layout printer response into three text fields: MAC address, IP address and model
 * name. The constructor does all the work once. It reads each field at a byte offset summed from
 * the length constants, and the getters only return what it stored. If the input is null or
 * shorter than DATA_LENGTH, no field is set and every getter returns null.
 */
package com.brilavik.sdk.thermalprinter.data;

import java.io.UnsupportedEncodingException;

/**
 * The base information of a printer.
 */
public class PrinterBaseInfo
{
    
    //-------------------------------------------------------------------------
    // Constant numbers
    //-------------------------------------------------------------------------
    private static final int COMMAND_LENGTH = 1;
    private static final int MODEL_ID_LENGTH = 1;
    private static final int PRINTER_STATUS_LENGTH = 8;
    private static final int LAN_FIRMWARE_LENGTH = 7;
    private static final int PRINTER_FIRMWARE_LENGTH = 7;
    private static final int MAC_ADDRESS_LENGTH = 12;
    private static final int IP_ADDRESS_LENGTH = 16;
    private static final int MODEL_NAME_LENGTH = 32;
    private static final int RESERVE_LENGTH = 31;
    
    /**
     * Sums every field length to 115 bytes, the smallest input the constructor accepts. The last
     * byte read is at offset 75, so passing this check keeps every index used below in range.
     */
    private static int DATA_LENGTH = COMMAND_LENGTH + MODEL_ID_LENGTH +
        PRINTER_STATUS_LENGTH + LAN_FIRMWARE_LENGTH +
        PRINTER_FIRMWARE_LENGTH +MAC_ADDRESS_LENGTH + IP_ADDRESS_LENGTH +
        MODEL_NAME_LENGTH + RESERVE_LENGTH;
        
    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------
    private String mModelName = null;
    private String mMacAddress = null;
    private String mIpAddress = null;
    
    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    /**
     * Constructor
     * @param responceData Received response data
     */
    public PrinterBaseInfo(byte[] responceData) {
        // Check data length
        if ((responceData == null) ||
            (responceData.length < DATA_LENGTH))
        {
            // Returning here leaves all three fields null, and the getters hand that null straight
            // to callers.
            return;
        }
        
        // MAC Address
        int macAddressStart = COMMAND_LENGTH + MODEL_ID_LENGTH +
            LAN_FIRMWARE_LENGTH + PRINTER_FIRMWARE_LENGTH;
        // The MAC field starts at offset 16 (1+1+7+7). The buffer capacity of 17 fits twelve
        // characters plus five colons.
        StringBuffer sb = new StringBuffer(MAC_ADDRESS_LENGTH + 6 - 1);
        // Reads the 12 bytes as six two-byte text pairs; for example, bytes spelling 0011AABBCCDD
        // become 00:11:AA:BB:CC:DD.
        for (int i = 0;i < MAC_ADDRESS_LENGTH;i += 2)
        {
            // A colon goes before every pair except the first, so there is none at either end.
            if (i != 0)
            {
                sb.append(":");
            }
            
            try {
                sb.append(new String(responceData, macAddressStart + i, 2, "UTF-8"));
            }
            catch (UnsupportedEncodingException unsupEnc) {
                sb.append(new String(responceData, macAddressStart + i, 2));
            }
        }
        mMacAddress = sb.toString();
        
        // IP Address
        int ipAddressStart = COMMAND_LENGTH + MODEL_ID_LENGTH +
            LAN_FIRMWARE_LENGTH + PRINTER_FIRMWARE_LENGTH + MAC_ADDRESS_LENGTH;
        
        // End of the IP address
        int ipAddressEnd = 0;
        // The IP field starts at offset 28 and holds up to 16 bytes. The index of the first zero
        // byte becomes the length to decode; for example, a zero at index 11 gives an 11-character
        // string.
        for(int i = 0;i < IP_ADDRESS_LENGTH;i++)
        {
            if (responceData[ipAddressStart + i] == 0)
            {
                ipAddressEnd = i;
                break;
            }
            else if (i == (IP_ADDRESS_LENGTH - 1))
            {
                // With no zero byte in the field, all 16 bytes are taken. A zero at index 0 gives
                // an empty string, not null.
                ipAddressEnd = IP_ADDRESS_LENGTH;
            }
        }
        
        try {
            mIpAddress = new String(responceData, ipAddressStart, ipAddressEnd, "UTF-8");
        }
        catch (UnsupportedEncodingException unsupEnc) {
            mIpAddress = new String(responceData, ipAddressStart, ipAddressEnd);
        }
        
        // Model Name
        int modelNameStart = COMMAND_LENGTH + MODEL_ID_LENGTH +
            LAN_FIRMWARE_LENGTH + PRINTER_FIRMWARE_LENGTH + MAC_ADDRESS_LENGTH +
            IP_ADDRESS_LENGTH;
            
        // End of the Model Name
        int modelNameLength = 0;
        // The model name starts at offset 44 (28+16) and follows the same zero-terminator rule
        // over up to 32 bytes.
        for(int i = 0;i < MODEL_NAME_LENGTH;i++)
        {
            if (responceData[modelNameStart + i] == 0)
            {
                modelNameLength = i;
                break;
            }
            else if (i == (MODEL_NAME_LENGTH - 1))
            {
                // Reached only when none of the 32 bytes is zero, so the full field is decoded.
                modelNameLength = MODEL_NAME_LENGTH;
            }
        }
        
        try {
            mModelName = new String(responceData, modelNameStart, modelNameLength, "UTF-8");
        }
        catch (UnsupportedEncodingException unsupEnc) {
            mModelName = new String(responceData, modelNameStart, modelNameLength);
        }
    }
    
    /**
     * Get model name
     * @return Model name (null if can't get.)
     */
    public String getModelName()
    {
        return mModelName;
    }
    
    /**
     * Get Mac address
     * @return MAC address (null if can't get.)
     */
    public String getMacAddress()
    {
        // Returns text such as 00:11:AA:BB:CC:DD, or null when the constructor got null or too few
        // bytes.
        return mMacAddress;
    }
    
    /**
     * Get IP address
     * @return IP address (null if can't get.)
     */
    public String getIpAddress()
    {
        return mIpAddress;
    }
}
