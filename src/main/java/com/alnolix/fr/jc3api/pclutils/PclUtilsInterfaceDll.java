/*
 * Wraps a native PCL utilities library through JNA to list and activate companion devices over
 * Bluetooth, USB, RS232 and IP. The params decide which of two native bindings is used: the API
 * version 2 binding or the version 1 binding. Each public method locks the instance and delegates
 * to a private twin. That twin loads its binding lazily into a static field and returns null or
 * false when loading failed. Most listing methods call the native side once to learn a byte size,
 * allocate a zeroed Memory block of that size and call again. They then walk the block entry by
 * entry with the nested Structure classes and turn each entry into a companion object. Strings
 * cross the boundary as NUL-terminated char arrays, built and read by the two static helpers.
 */
package com.alnolix.fr.jc3api.pclutils;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * RS232 listing and activation, IP listing and activation, and the activated-companion query run
 * only under API version 2. Under version 1 they log a warning when a logger is set and return
 * null or false.
 */
public class PclUtilsInterfaceDll extends PclUtilsInterface implements JC3ApiConstants
{
    /**
     * Lengths of the char arrays in the native structures, counted in characters and including the
     * NUL terminator. Changing any of them moves every later field in the JNA layout, so each must
     * match the native structure.
     */
    public final static int  DEVICE_ADDRESS_SIZE = 13;

    public final static int  DEVICE_PORT_SIZE    = 7;

    public final static int  DEVICE_NAME_SIZE    = 248;

    public final static int  DEVICE_MAC_ADDRESS_SIZE = 20;

    public final static int  DEVICE_IP_ADDRESS_SIZE  = 20;

    /**
     * Terminator appended by string2Char and searched for by char2String.
     */
    public final static char CHAR_NULL = '\0';

    /**
     * Copies characters up to, but not including, the first NUL, or the whole array when none is
     * present. For example {'A','B','\0','C'} gives "AB", and an array that starts with NUL gives
     * an empty string. A null array throws NullPointerException when its length is read.
     */
    public static String char2String( char[] cString )
    {
        final StringBuilder stringBuffer = new StringBuilder();

        for ( int index = 0; index < cString.length; index ++ ) {
            if ( CHAR_NULL == cString[ index ] ) break;
            stringBuffer.append( cString[ index ] );
        }

        return stringBuffer.toString();
    }

    /**
     * Builds an array one longer than the string with a trailing NUL, so "COM3" becomes five chars
     * ending in '\0'. Callers that copy the result into a fixed-size field must check the length
     * first, as class2Struct does. A null string throws NullPointerException.
     */
    public static char[] string2Char( String str )
    {
        final char[] strChar = str.toCharArray();

        final char[] strCString = new char[ str.length() + 1 ];

        System.arraycopy( strChar, 0, strCString, 0, strChar.length );

        strCString[ strChar.length ] = CHAR_NULL;

        return strCString;
    }

    // =======================================================================

    public PclUtilsInterfaceDll( JC3ApiInterface.JC3ApiCallbacks jc3ApiCallbacks,
                                 JC3ApiParams jc3ApiParams,
                                 Logger logger )
    {
        super( jc3ApiCallbacks, jc3ApiParams, logger );
    }

    // ==========================================================================

    /**
     * Loads PCL Utilities dll for PCL API version 1
     *
     * @return <code>PclUtilsDll</code> instance
     */
    protected PclUtilsDll getInstance()
    {
        // Loads only while the static field is null. When loading throws UnsatisfiedLinkError the
        // field stays null, so the next call tries again, and callers must treat a null return as
        // "library unavailable".
        if ( null == pclUtilsDll_ ) {

            final String pclDllPath = params_.getPclDllPath();

            if ( null != logger_ ) {
                logger_.info( "PCL Utilities dll path `" + pclDllPath + "'" +
                              ", PCL Utilities dll component `" + params_.getPclUtilsDllComponent() + "'" +
                              ", PCL api version `" + params_.getPclApiVersion() + "'" +
                              ", CWD `" + CWD + "'" );
            }

            try {
                // The search path is set as a JVM-wide system property just before loading, so JNA
                // looks for the component in the configured directory. The property stays set for
                // every later JNA load in the process.
                System.setProperty( "jna.library.path", pclDllPath );
                pclUtilsDll_ = (PclUtilsDll)Native.loadLibrary( params_.getPclUtilsDllComponent(), PclUtilsDll.class );   
            }
            catch( UnsatisfiedLinkError e ) {
                if ( null != logger_ ) {
                    logger_.error( "Failed to load PCL native library", (Throwable)e );
                }
            }
        }

        return pclUtilsDll_;
    }

    /**
     * Static, so once loaded the binding is reused by every instance of this class.
     */
    protected static PclUtilsDll pclUtilsDll_ = null;

    /**
     * Loads PCL Utilities dll for PCL API version 2
     *
     * @return <code>PclUtilsDllV2</code> instance
     */
    protected PclUtilsDllV2 getInstanceV2()
    {
        // Same lazy load-or-retry logic as getInstance, but it binds the version 2 interface and
        // caches it in its own static field.
        if ( null == pclUtilsDllV2_ ) {

            final String pclDllPath = params_.getPclDllPath();

            if ( null != logger_ ) {
                logger_.info( "PCL Utilities dll path `" + pclDllPath + "'" +
                              ", PCL Utilities dll component `" + params_.getPclUtilsDllComponent() + "'" +
                              ", PCL api version `" + params_.getPclApiVersion() + "'" +
                              ", CWD `" + CWD + "'" );
            }

            try {
                System.setProperty( "jna.library.path", pclDllPath );
                pclUtilsDllV2_ = (PclUtilsDllV2)Native.loadLibrary( params_.getPclUtilsDllComponent(), PclUtilsDllV2.class );   
            }
            catch( UnsatisfiedLinkError e ) {
                if ( null != logger_ ) {
                    logger_.error( "Failed to load PCL native library", (Throwable)e );
                }
            }
        }

        return pclUtilsDllV2_;
    }

    protected static PclUtilsDllV2 pclUtilsDllV2_ = null;

    // ==========================================================================

    /**
     * Gets Bluetooth companions paired with the computer
     *
     * @return <code>PclUtilsBtCompanion[]</code> paired BT companions
     */
    public PclUtilsBtCompanion[] pclUtilsGetBtCompanions()
    {
        // Locking on this keeps this listing from overlapping with the other public calls made on
        // the same instance.
        synchronized( this ) {
            return pclUtilsGetBtCompanionsPriv();
        }
    }

    private PclUtilsBtCompanion[] pclUtilsGetBtCompanionsPriv()
    {
        // Only the binding for the configured API version is loaded and the other reference stays
        // null. The method returns null at once when the binding it needs failed to load.
        final PclUtilsDll p_ = ( params_.isPclApiVersion2() ) ? null : getInstance();
        if ( ( ! params_.isPclApiVersion2() ) && ( null == p_ ) ) return null;
        
        final PclUtilsDllV2 pv2_ = ( params_.isPclApiVersion2() ) ? getInstanceV2() : null;
        if ( ( params_.isPclApiVersion2() ) && ( null == pv2_ ) ) return null;

        String traceMsg;

        // One-int in/out slots for the native call. reqSize_ receives the needed byte count and
        // numDevices_ the entry count, and both are read back at index 0. They start at zero so a
        // call that writes nothing reads as empty.
        final IntBuffer reqSize_ = IntBuffer.allocate( 1 );
        reqSize_.put( 0, 0 );

        final IntBuffer numDevices_ = IntBuffer.allocate( 1 );
        numDevices_.put( 0, 0 );

        int result; 

        PclUtilsBtCompanion[] btDevices = null;

        // first call without buffer to get the required size
        if ( params_.isPclApiVersion2() ) {
            result = pv2_.getPairedDevices( null, reqSize_, numDevices_ );
            traceMsg = "getPairedDevices";
        }
        else {
            result = p_.apiGetPairedCompanions( null, reqSize_, numDevices_ );
            traceMsg = "apiGetPairedCompanions";
        }

        if ( null != logger_ ) {
            logger_.debug( traceMsg + " ret = 0x" + LogUtil.getIntToHexStr( result ) +
                           ", size = " + reqSize_.get( 0 ) );
        }

        // The second call happens only when the sizing call returned 8 with a positive size. Any
        // other code, or a size of zero, skips it and ends with the warning and a null result.
        if( ( result == 8 ) && ( reqSize_.get( 0 ) > 0 ) ) {

            // Multiplying by the native size of byte, which is 1, leaves nBytes equal to the
            // reported size. clear zeroes the block so unfilled characters read as NUL.
            final int nBytes = reqSize_.get( 0 ) * Native.getNativeSize( byte.class );
            final Memory buffer_ = new Memory( nBytes );
            buffer_.clear( nBytes );

            if ( params_.isPclApiVersion2() ) {
                result = pv2_.getPairedDevices( buffer_, reqSize_, numDevices_ );
            }
            else {
                result = p_.apiGetPairedCompanions( buffer_, reqSize_, numDevices_ );
            }

            if ( null != logger_ ) {
                logger_.debug( traceMsg + " ret = 0x" + LogUtil.getIntToHexStr( result ) +
                               ", " + numDevices_.get( 0 ) + " entries" );
            }

            // Entries are parsed only when the filling call returned 0 and reported at least one
            // entry.
            if( ( result == 0 ) && ( numDevices_.get( 0 ) > 0 ) ) {

                int index = 0;

                // Entries are read as back-to-back structures. Each one is mapped at the current
                // offset and the offset then grows by that structure's size, so the third entry
                // starts at twice the structure size.
                for ( int n = 0; n < numDevices_.get( 0 ); n ++ ) {

                    final BLUETOOTH_COMPANION_INFO_STRUCT btDevice_ = new BLUETOOTH_COMPANION_INFO_STRUCT( buffer_, index );

                    // The array is created on the first entry with the reported count. When
                    // nothing is parsed it stays null, and the method returns null rather than an
                    // empty array.
                    if( null == btDevices ) {
                        btDevices = new PclUtilsBtCompanion[ numDevices_.get( 0 ) ];
                    }

                    btDevices[ n ] = new PclUtilsBtCompanion( btDevice_.getDeviceName(),
                                                              btDevice_.getDeviceAddress(),
                                                              btDevice_.isDeviceActivated() );

                    // Activated companions are logged at info level and the others at debug level.
                    if ( null != logger_ ) {
                        if ( btDevices[ n ].isDeviceActivated() ) {
                            logger_.info( btDevices[ n ].toString() );
                        }
                        else {
                            logger_.debug( btDevices[ n ].toString() );
                        }
                    }

                    index += btDevice_.size();
                }
            }
        }

        if ( ( null == btDevices ) && ( null != logger_ ) ) {
            logger_.warn( "Failed to get paired BT companions !" );
        }

        return btDevices;
    }

    // ==========================================================================

    /**
     * Activates a Bluetooth companion
     *
     * @param address <code>String</code> XX:XX:XX:XX:XX:XX or XXXXXXXXXXXX MAC Address
     *
     * @return <code>boolean</code> true if the activation was successful, else false
     */
    public boolean pclUtilsActivateBtCompanion( String address )
    {
        // Same per-instance lock as the listing methods.
        synchronized( this ) {
            return pclUtilsActivateBtCompanionPriv( address );
        }
    }

    private boolean pclUtilsActivateBtCompanionPriv( String address )
    {
        // Anything JC3ApiUtils.isMAC rejects makes the method return false before any logging or
        // library loading.
        if ( ! JC3ApiUtils.isMAC( address ) ) return false;

        // Colons are stripped. For example 00:1A:2B:3C:4D:5E becomes 001A2B3C4D5E, and string2Char
        // then turns it into 13 chars, equal to DEVICE_ADDRESS_SIZE.
        if( address.indexOf( ":" ) != -1 ) {
            address = address.replaceAll( ":", "" );
        }

        if ( null != logger_ ) {
            logger_.info( "Activating BT companion on address `" + address + "' ..." );
        }

        boolean result = false;

        // If the needed binding failed to load, result stays false and only the failure message is
        // logged.
        if ( params_.isPclApiVersion2() ) {
            final PclUtilsDllV2 pv2_ = getInstanceV2();
            if ( null != pv2_ ) {
                result = pv2_.activateBTCompanion( string2Char( address ) );
            }
        }
        else { 
            final PclUtilsDll p_ = getInstance();
            if ( null != p_ ) {
                result = p_.apiActivateCompanion( string2Char( address ) );
            }
        }

        if ( null != logger_ ) {
            logger_.info( "BT companion activation " + ( ( result ) ? "succeeded" : "failed" ) +
                          " for address `" + address + "' !" );
        }

        return result;
    }

    // =======================================================================

    public PclUtilsUsbCompanion[] pclUtilsGetUsbCompanions()
    {
        synchronized( this ) {
            return pclUtilsGetUsbCompanionsPriv();
        }
    }

    /**
     * Follows the same two-call protocol and checks as the Bluetooth listing. Entries are laid out
     * as USB_COMPANION_INFO_STRUCT and yield a COM port instead of an address.
     */
    private PclUtilsUsbCompanion[] pclUtilsGetUsbCompanionsPriv()
    {
        final PclUtilsDll p_ = ( params_.isPclApiVersion2() ) ? null : getInstance();
        if ( ( ! params_.isPclApiVersion2() ) && ( null == p_ ) ) return null;
        
        final PclUtilsDllV2 pv2_ = ( params_.isPclApiVersion2() ) ? getInstanceV2() : null;
        if ( ( params_.isPclApiVersion2() ) && ( null == pv2_ ) ) return null;

        String traceMsg;

        final IntBuffer reqSize_ = IntBuffer.allocate( 1 );
        reqSize_.put( 0, 0 );

        final IntBuffer numDevices_ = IntBuffer.allocate( 1 );
        numDevices_.put( 0, 0 );

        int result; 
        PclUtilsUsbCompanion[] usbDevices = null;

        // first call without buffer to get the required size
        if ( params_.isPclApiVersion2() ) {
            result = pv2_.getUSBDevices( null, reqSize_, numDevices_ );
            traceMsg = "getUSBDevices";
        }
        else {
            result = p_.apiGetUsbCompanions( null, reqSize_, numDevices_ );
            traceMsg = "apiGetUsbCompanions";
        }

        if ( null != logger_ ) {
            logger_.debug( traceMsg + " ret = 0x" + LogUtil.getIntToHexStr( result ) +
                           ", size = " + reqSize_.get( 0 ) );
        }

        // Same gate as the Bluetooth listing: a sizing return of 8 with a positive size is needed
        // before the buffer is allocated and filled.
        if( ( result == 8 ) && ( reqSize_.get( 0 ) > 0 ) ) {

            final int nBytes = reqSize_.get( 0 ) * Native.getNativeSize( byte.class );
            final Memory buffer_ = new Memory( nBytes );
            buffer_.clear( nBytes );

            if ( params_.isPclApiVersion2() ) {
                result = pv2_.getUSBDevices( buffer_, reqSize_, numDevices_ );
            }
            else {
                result = p_.apiGetUsbCompanions( buffer_, reqSize_, numDevices_ );
            }

            if ( null != logger_ ) {
                logger_.debug( traceMsg + " ret = 0x" + LogUtil.getIntToHexStr( result ) +
                        ", " + numDevices_.get( 0 ) + " entries" );
            }

            if( ( result == 0 ) && ( numDevices_.get( 0 ) > 0 ) ) {

                int index = 0;

                // The offset advances by the USB structure size for each entry, and the array is
                // created lazily on the first one.
                for( int n = 0; n < numDevices_.get( 0 ); n ++ ) {

                    final USB_COMPANION_INFO_STRUCT usbDevice_ = new USB_COMPANION_INFO_STRUCT( buffer_, index );
                    if( null == usbDevices ) {
                        usbDevices = new PclUtilsUsbCompanion[ numDevices_.get( 0 ) ];
                    }

                    usbDevices[ n ] = new PclUtilsUsbCompanion( usbDevice_.getDeviceName(),
                                                                usbDevice_.getDeviceCOMPort(),
                                                                usbDevice_.isDeviceActivated() );
                    if ( null != logger_ ) {
                        if ( usbDevices[ n ].isDeviceActivated() ) {
                            logger_.info( usbDevices[ n ].toString() );
                        }
                        else {
                            logger_.debug( usbDevices[ n ].toString() );
                        }
                    }

                    index += usbDevice_.size();
                }
            }
        }

        if ( ( null == usbDevices ) && ( null != logger_ ) ) {
            logger_.warn( "Failed to get USB companions !" );
        }

        return usbDevices;
    }

    // ==========================================================================

    /**
     * Activates a USB companion
     *
     * @param usbComPort <code>String</code> USB com port as returned by pclUtilsGetUsbCompanions()
     *
     * @return <code>boolean</code> true if the activation was successful, else false
     */
    public boolean pclUtilsActivateUsbCompanion( String usbComPort )
    {
        synchronized( this ) {
            return pclUtilsActivateUsbCompanionPriv( usbComPort );
        }
    }

    /**
     * The port string goes to the library unchanged, with no format check. A null port throws
     * NullPointerException inside string2Char.
     */
    private boolean pclUtilsActivateUsbCompanionPriv( String usbComPort )
    {
        if ( null != logger_ ) {
            logger_.info( "Activating USB companion on port `" + usbComPort + "' ..." );
        }

        boolean result = false;

        if ( params_.isPclApiVersion2() ) {
            final PclUtilsDllV2 pv2_ = getInstanceV2();
            if ( null != pv2_ ) {
                result = pv2_.activateUSBDevice( string2Char( usbComPort ) );
            }
        }
        else { 
            final PclUtilsDll p_ = getInstance();
            if ( null != p_ ) {
                result = p_.apiActivateCompanionCom( string2Char( usbComPort ) );
            }
        }

        if ( null != logger_ ) {
            logger_.info( "USB companion activation " + ( ( result ) ? "succeeded" : "failed" ) +
                          " on port `" + usbComPort + "' !" );
        }

        return result;
    }

    // ==========================================================================

    /**
     * Gets RS232 companions paired with the computer (PCL API v2 only)
     *
     * @return <code>PclUtilsRs232Companion[]</code> paired RS232 companions
     */
    public PclUtilsRs232Companion[] pclUtilsGetRs232Companions()
    {
        synchronized( this ) {
            return pclUtilsGetRs232CompanionsPriv();
        }
    }

    /**
     * Under version 1 no binding is loaded: the warning is logged and null is returned.
     */
    private PclUtilsRs232Companion[] pclUtilsGetRs232CompanionsPriv()
    {
        final PclUtilsDllV2 pv2_ = ( params_.isPclApiVersion2() ) ? getInstanceV2() : null;
        if ( ( params_.isPclApiVersion2() ) && ( null == pv2_ ) ) return null;

        final IntBuffer reqSize_ = IntBuffer.allocate( 1 );
        reqSize_.put( 0, 0 );

        final IntBuffer numDevices_ = IntBuffer.allocate( 1 );
        numDevices_.put( 0, 0 );

        int result; 
        PclUtilsRs232Companion[] rs232Devices = null;

        if ( params_.isPclApiVersion2() ) {

            // first call without buffer to get the required size
            result = pv2_.getRS232Devices( null, reqSize_, numDevices_ );

            if ( null != logger_ ) {
                logger_.debug( "getRS232Devices ret = 0x" + LogUtil.getIntToHexStr( result ) +
                               ", size = " + reqSize_.get( 0 ) );
            }

            // Same gate as the other listings: return code 8 with a positive size is needed before
            // the buffer is made and filled.
            if( ( result == 8 ) && ( reqSize_.get( 0 ) > 0 ) ) {

                final int nBytes = reqSize_.get( 0 ) * Native.getNativeSize( byte.class );
                final Memory buffer_ = new Memory( nBytes );
                buffer_.clear( nBytes );

                if ( params_.isPclApiVersion2() ) {
                    result = pv2_.getRS232Devices( buffer_, reqSize_, numDevices_ );
                }

                if ( null != logger_ ) {
                    logger_.debug( "getRS232Devices ret = 0x" + LogUtil.getIntToHexStr( result ) +
                                   ", " + numDevices_.get( 0 ) + " entries" );
                }

                if( ( result == 0 ) && ( numDevices_.get( 0 ) > 0 ) ) {

                    int index = 0;

                    for( int n = 0; n < numDevices_.get( 0 ); n ++ ) {

                        // RS232 entries are decoded with the USB structure layout (COM port,
                        // activated flag, name), and the offset grows by that structure's size per
                        // entry.
                        final USB_COMPANION_INFO_STRUCT rs232Device_ = new USB_COMPANION_INFO_STRUCT( buffer_, index );

                        if( null == rs232Devices ) {
                            rs232Devices = new PclUtilsRs232Companion[ numDevices_.get( 0 ) ];
                        }

                        rs232Devices[ n ] = new PclUtilsRs232Companion( rs232Device_.getDeviceName(),
                                                                        rs232Device_.getDeviceCOMPort(),
                                                                        rs232Device_.isDeviceActivated() );
                        if ( null != logger_ ) {
                            if( rs232Devices[ n ].isDeviceActivated() ) {
                                logger_.info( rs232Devices[ n ].toString() );
                            }
                            else {
                                logger_.debug( rs232Devices[ n ].toString() );
                            }
                        }

                        index += rs232Device_.size();
                    }
                }
            }

            if ( ( null == rs232Devices ) && ( null != logger_ ) ) {
                logger_.warn( "Failed to get RS232 companions !" );
            }
        }
        else if ( null != logger_ ) {
            logger_.warn( "PCL API version " + params_.getPclApiVersion() + " does not support RS232 !" );
        }

        return rs232Devices;
    }

    // ==========================================================================

    /**
     * Activates a RS232 companion
     *
     * @param rs232ComPort <code>String</code> RS232 com port as returned by pclUtilsGetRs232Companions()
     *
     * @return <code>boolean</code> true if the activation was successful, else false
     */
    public boolean pclUtilsActivateRs232Companion( String rs232ComPort )
    {
        synchronized( this ) {
            return pclUtilsActivateRs232CompanionPriv( rs232ComPort );
        }
    }

    /**
     * Under version 1 nothing is called, so result stays false. Both the unsupported warning and
     * the failure message are logged.
     */
    private boolean pclUtilsActivateRs232CompanionPriv( String rs232ComPort )
    {
        if ( null != logger_ ) {
            logger_.info( "Activating RS232 companion on port `" + rs232ComPort + "' ..." );
        }

        boolean result = false;

        if ( params_.isPclApiVersion2() ) {
            final PclUtilsDllV2 pv2_ = getInstanceV2();
            if ( null != pv2_ ) {
                result = pv2_.activateRS232Device( string2Char( rs232ComPort ) );
            }
        }
        else {
            if ( null != logger_ ) {
                logger_.warn( "PCL API version " + params_.getPclApiVersion() + " does not support RS232 !" );
            }
        }

        if ( null != logger_ ) {
            logger_.info( "RS232 companion activation " + ( ( result ) ? "succeeded" : "failed" ) +
                          " on port `" + rs232ComPort + "' !" );
        }

        return result;
    }

    // ==========================================================================

    /**
     * Gets IP companions from the local network (PCL API v2 only)
     *
     * @return <code>PclUtilsIpCompanion[]</code> local IP companions
     */
    public PclUtilsIpCompanion[] pclUtilsGetIpCompanions()
    {
        // Retries the whole listing up to three times while it returns null, sleeping one second
        // before the second and third tries. An interruption during the sleep is swallowed and the
        // next try starts at once.
        synchronized( this ) {
            PclUtilsIpCompanion[] ips = null;
            int retry = 1;
            // retry takes the values 1, 2 and 3, and the loop stops after the third call even if
            // that call still returns null.
            do { 
                if ( null != logger_ ) {
                    logger_.warn( "PCL Get IP companions, try " + retry + "/3 ..." );
                }
                if ( 1 != retry ) {
                    try {
                        Thread.sleep( 1000L );
                    } 
                    catch( InterruptedException e ) {
                        // noop
                    }
                }
                ips = pclUtilsGetIpCompanionsPriv();
                retry ++;
            } while( ( null == ips ) && ( retry <= 3 ) );
            return ips;
        }
    }

    /**
     * Unlike the other listings there is no sizing call. A preallocated buffer is offered, and it
     * is regrown and offered again when the native side returns 8.
     */
    private PclUtilsIpCompanion[] pclUtilsGetIpCompanionsPriv()
    {
        final PclUtilsDllV2 pv2_ = ( params_.isPclApiVersion2() ) ? getInstanceV2() : null;

        if ( ! params_.isPclApiVersion2() ) {
            if ( null != logger_ ) {
                logger_.warn( "PCL API version " + params_.getPclApiVersion() + " does not support IP !" );
            }
            return null;
        }

        // Reached only under version 2, so null here means the version 2 binding failed to load.
        if( null == pv2_ ) return null;

        final IntBuffer reqSize_ = IntBuffer.allocate( 1 );
        final IntBuffer numDevices_ = IntBuffer.allocate( 1 );

        int result; 
        PclUtilsIpCompanion[] ipDevices = null;

        int retry = 1;
        // Entry capacity of the buffer, starting at 16 and doubled after each call.
        int arraySize_ = 16;
        Memory buffer_;

        do {
            // Both slots are rewritten before every call. The byte size is the capacity times the
            // IP structure size and the count slot carries the capacity, so with a structure of S
            // bytes the first try offers 16*S bytes.
            reqSize_.put( 0, arraySize_ * IP_COMPANION_INFO_STRUCT.getSize() );
            numDevices_.put( 0, arraySize_ );

            final int nBytes = reqSize_.get( 0 ) * Native.getNativeSize( byte.class );
            // A fresh zeroed buffer is made on each try, so after the loop buffer_ is the one
            // passed to the last call and the one that gets parsed.
            buffer_ = new Memory( nBytes );
            buffer_.clear( nBytes );

            if ( null != logger_ ) {
                logger_.debug( "getIPDevices (try " + retry + ") " +
                               "memory size = " + reqSize_.get( 0 ) + " bytes " +
                               "for " + numDevices_.get( 0 ) + " entries" );
            }

            result = pv2_.getIPDevices( buffer_, reqSize_, numDevices_ );

            if ( null != logger_ ) {
                logger_.debug( "getIPDevices ret = 0x" + LogUtil.getIntToHexStr( result ) +
                               ", " + numDevices_.get( 0 ) + " entries" );
            }

            // double the array size for the next try
            arraySize_ = 2 * arraySize_;

        } while( ( result == 8 ) && ( retry ++ < 3 ) );

        // The loop repeats only while the call returns 8, and retry++ < 3 allows at most three
        // calls, with capacities 16, 32 and 64. A code 8 on the third call falls through here and
        // ends in null.
        if( ( result == 0 ) && ( numDevices_.get( 0 ) > 0 ) ) {

            int index = 0;

            for( int n = 0; n < numDevices_.get( 0 ); n ++ ) {
                // Each entry is mapped at the running offset, which then grows by the IP structure
                // size. The result array is created on the first entry.
                final IP_COMPANION_INFO_STRUCT ipDevice_ = new IP_COMPANION_INFO_STRUCT( buffer_, index );
                if( null == ipDevices ) {
                    ipDevices = new PclUtilsIpCompanion[ numDevices_.get( 0 ) ];
                }

                ipDevices[ n ] = new PclUtilsIpCompanion( ipDevice_.getDeviceName(),
                                                          ipDevice_.getDeviceIpAddress(),
                                                          ipDevice_.getDeviceMacAddress(),
                                                          ipDevice_.isDeviceSsl(),
                                                          ipDevice_.isDeviceActivated()
                                                        );
                if ( null != logger_ ) {
                    if( ipDevices[ n ].isDeviceActivated() ) {
                        logger_.info( ipDevices[ n ].toString() );
                    }
                    else {
                        logger_.debug( ipDevices[ n ].toString() );
                    }
                }

                index += ipDevice_.size();
            }
        }

        if ( ( null == ipDevices ) && ( null != logger_ ) ) {
            logger_.warn( "Failed to get IP companions from network !" );
        }

        return ipDevices;
    }

    // ==========================================================================

    /**
     * Activates a IP companion (PCL API v2 only). Needs a full PclUtilsIpCompanion object
     * as the activation can be made on three different identifications: device name,
     * MAC address or IP address
     * 
     * @param ipCompanion <code>PclUtilsIpCompanion</code> PclUtilsIpCompanion instance to activate, e.g.
     *                      new PclUtilsIpCompanion( name, ipAddress, macAddress, isSsl, isActivated ) 
     * @return <code>boolean</code> true if the activation was successful, else false
     */
    public boolean pclUtilsActivateIpCompanion( PclUtilsIpCompanion ipCompanion )
    {
        synchronized( this ) {
            return pclUtilsActivateIpCompanionPriv( ipCompanion );
        }
    }

    /**
     * At least one of name, MAC or IP must be non-null and non-empty. Otherwise an error is logged
     * when a logger is set and false is returned without loading the library. A null companion
     * throws NullPointerException.
     */
    private boolean pclUtilsActivateIpCompanionPriv( PclUtilsIpCompanion pclUtilsIpCompanion_ )
    {
        if ( ( ( null != pclUtilsIpCompanion_.getDeviceName() ) && ( pclUtilsIpCompanion_.getDeviceName().length() != 0 ) ) ||
             ( ( null != pclUtilsIpCompanion_.getDeviceMacAddress() ) && ( pclUtilsIpCompanion_.getDeviceMacAddress().length() != 0 ) ) ||
             ( ( null != pclUtilsIpCompanion_.getDeviceIpAddress() ) && ( pclUtilsIpCompanion_.getDeviceIpAddress().length() != 0 ) ) )
        {
            // on met la priorité sur le nom du device si présent, sinon le mac puis le ip
            final String id_ = ( null != pclUtilsIpCompanion_.getDeviceName() )
                             ? "name `" + pclUtilsIpCompanion_.getDeviceName() + "'"
                             : ( null != pclUtilsIpCompanion_.getDeviceMacAddress() )
                             ? "MAC address `" + pclUtilsIpCompanion_.getDeviceMacAddress() + "'"
                             : ( null != pclUtilsIpCompanion_.getDeviceIpAddress() )
                             ? "IP address `" + pclUtilsIpCompanion_.getDeviceIpAddress() + "'"
                             : null;

            if ( null != logger_ ) {
                logger_.info( "Activating IP companion with " + id_ + " ..." );
            }

            boolean result = false;

            if ( params_.isPclApiVersion2() ) {

                // The companion is copied into a by-reference structure so JNA passes the native
                // call a pointer to it. class2Struct throws IllegalArgumentException for a field
                // that is too long, and that exception leaves this method before the library is
                // loaded or called.
                final IP_COMPANION_INFO_STRUCT.ByReference ipCp_ = new IP_COMPANION_INFO_STRUCT.ByReference();

                ipCp_.class2Struct( pclUtilsIpCompanion_ );

                final PclUtilsDllV2 pv2_ = getInstanceV2();
                if ( null != pv2_ ) {
                    result = pv2_.activateIPDevice( ipCp_ );
                }
            }
            else if ( null != logger_ ) {
                logger_.warn( "PCL API version " + params_.getPclApiVersion() + " does not support IP !" );
            }

            if ( null != logger_ ) {
                logger_.info( "IP companion activation " + ( ( result ) ? "succeeded" : "failed" ) + 
                              " for " + id_ + " !" );
            }

            return result;
        }
        else if ( null != logger_ ) {
            logger_.error( "Impossible to activate IP companion (identification missing)" );
        }

        return false;
    }

    // =======================================================================

    public String pclUtilsIpCompanionToPclFormat( final PclUtilsIpCompanion pclUtilsIpCompanion )
    {
        return pclUtilsIpCompanion.getDeviceName();
    }

    /**
     * Rebuilds a companion from a name alone, with null IP and MAC, SSL off and activated set. A
     * round trip through both format methods keeps only the name.
     */
    public PclUtilsIpCompanion pclUtilsIpCompanionFromPclFormat( final String pclFormat )
    {
        return new PclUtilsIpCompanion( pclFormat, null, null, false, true );
    }

    // ==========================================================================

    /**
     * Gets the companion currently activated on the computer for PCL (PCL API v2 only)
     *
     * @param compId <code>StringBuffer</code> receives the identifier of the activated companion
     * @param compType <code>PclMediaTypes[1]</code> receives the media type of the activated companion
     * @see PclMediaTypes
     * @return <code>boolean</code> true if call was successful false otherwise
     */
    public boolean pclUtilsGetActivatedCompanion( final StringBuffer compId, final PclMediaTypes[] compType )
    {
        synchronized( this ) {
            return pclUtilsGetActivatedCompanionPriv( compId, compType );
        }
    }

    /**
     * Callers must pass a non-null StringBuffer and an array with at least one element. Both
     * outputs are reset first, to empty and UNKNOWN, so a failed call or a version 1 call leaves
     * them in that state.
     */
    private boolean pclUtilsGetActivatedCompanionPriv( StringBuffer compId, PclMediaTypes[] compType )
    {
        compId.setLength( 0 );

        compType[ 0 ] = PclMediaTypes.UNKNOWN;

        if ( null != logger_ ) {
            logger_.info( "Getting currently activated companion ..." );
        }

        boolean result = false;
        
        if ( params_.isPclApiVersion2() ) {

            // A fixed, zeroed 256-byte buffer receives the identifier. Its byte length is passed
            // with it as the capacity.
            final int nBytes = 256 * Native.getNativeSize( byte.class );
            final Memory buffer_ = new Memory( nBytes );
            buffer_.clear( nBytes );
            final IntBuffer pclMediaType_ = IntBuffer.allocate( 1 );
            pclMediaType_.put( 0, 0 );

            final PclUtilsDllV2 pv2_ = getInstanceV2();
            if ( null != pv2_ ) {
                result = pv2_.getActivatedDevice( buffer_, nBytes, pclMediaType_ );
            }

            if( result ) {
                // nBytes / 2 means 128 characters are read from the start of the buffer, and
                // char2String cuts them at the first NUL. The media type integer is mapped through
                // PclMediaTypes.findPclMediaType.
                compId.append( char2String( buffer_.getCharArray( 0, nBytes / 2 ) ) );
                compType[ 0 ] = PclMediaTypes.findPclMediaType( pclMediaType_.get( 0 ) );
            }
        }
        else if ( null != logger_ ) {
            logger_.warn( "PCL API version " + params_.getPclApiVersion() + " does not support this method !" );
        }

        if ( null != logger_ ) {
            if( result ) {
                logger_.info( "Currently activated companion `" + compId.toString() + "' " +
                              "- PCL Media type " + compType[ 0 ].toString() );
            }
            else {
                logger_.warn( "Failed to get currently activated companion" );
            }
        }

        return result;
    }

    // =======================================================================

    /**
     * Bluetooth companion info structure
     */
    public static class BLUETOOTH_COMPANION_INFO_STRUCT extends Structure
    {
        /**
         * Only sizes the arrays. The layout JNA computes depends on their lengths, so size() on
         * such an instance reflects the native structure.
         */
        public BLUETOOTH_COMPANION_INFO_STRUCT()
        {
            deviceAddress_ = new char[ DEVICE_ADDRESS_SIZE ];
            deviceName_ = new char[ DEVICE_NAME_SIZE ];
        }

        /**
         * Maps the structure onto an existing native block at the given byte offset, and read()
         * copies the block's bytes into the fields. The arrays must be sized before useMemory
         * because their lengths set how many bytes the mapping covers.
         */
        public BLUETOOTH_COMPANION_INFO_STRUCT( Pointer buffer, int offset )
        {
            deviceAddress_ = new char[ DEVICE_ADDRESS_SIZE ];
            Arrays.fill( deviceAddress_, CHAR_NULL );

            deviceActivated_ = false;

            deviceName_ = new char[ DEVICE_NAME_SIZE ];
            Arrays.fill( deviceName_, CHAR_NULL );

            this.useMemory( buffer, offset );
            this.read();
        }

        @Override
        protected List<String> getFieldOrder()
        {
            // JNA lays the fields out in this order. The list must name exactly the public fields
            // and match the native structure, or every later field is read from the wrong offset.
            return Arrays.asList( "deviceAddress_", "deviceActivated_", "deviceName_" );
        }

        public String getDeviceAddress() { return char2String( deviceAddress_ ); }
        public boolean isDeviceActivated() { return deviceActivated_; }
        public String getDeviceName() { return char2String( deviceName_ ); }

        /**
         * JNA maps each char array as native wide characters and the boolean as an int-sized
         * native value, which sets each field's width in the layout.
         */
        public char[] deviceAddress_;
        public boolean deviceActivated_;
        public char[] deviceName_;

        /**
         * Variants that mark the structure to be passed as a pointer or as a copy in native calls.
         */
        public static class ByReference extends BLUETOOTH_COMPANION_INFO_STRUCT implements Structure.ByReference {}
        public static class ByValue extends BLUETOOTH_COMPANION_INFO_STRUCT implements Structure.ByValue {}
    }
    
    // =======================================================================

    /**
     * USB companion info structure
     */
    public static class USB_COMPANION_INFO_STRUCT extends Structure
    {
        public USB_COMPANION_INFO_STRUCT()
        {
            deviceComPort_ = new char[ DEVICE_PORT_SIZE ];
            deviceName_ = new char[ DEVICE_NAME_SIZE ];
        }

        /**
         * Same mapping as the Bluetooth structure, used for both USB and RS232 entries.
         */
        public USB_COMPANION_INFO_STRUCT( Pointer buffer, int offset )
        {
            deviceComPort_ = new char[ DEVICE_PORT_SIZE ];
            Arrays.fill( deviceComPort_, CHAR_NULL );

            deviceActivated_ = false;

            deviceName_ = new char[ DEVICE_NAME_SIZE ];
            Arrays.fill( deviceName_, CHAR_NULL );

            this.useMemory( buffer, offset );
            this.read();
        }

        @Override
        protected List<String> getFieldOrder()
        {
            // COM port, activated flag and name, in this order. The flag's offset depends on
            // DEVICE_PORT_SIZE.
            return Arrays.asList( "deviceComPort_", "deviceActivated_", "deviceName_" );
        }

        public String getDeviceCOMPort() { return char2String( deviceComPort_ ); }
        public boolean isDeviceActivated() { return deviceActivated_; }
        public String getDeviceName() { return char2String( deviceName_ ); }

        public char[] deviceComPort_;
        public boolean deviceActivated_;
        public char[] deviceName_;

        public static class ByReference extends USB_COMPANION_INFO_STRUCT implements Structure.ByReference {}
        public static class ByValue extends USB_COMPANION_INFO_STRUCT implements Structure.ByValue {}
    }
    
    // =======================================================================

    /**
     * IP companion info structure
     */
    public static class IP_COMPANION_INFO_STRUCT extends Structure
    {
        public IP_COMPANION_INFO_STRUCT()
        {
            deviceIpAddress_ = new char[ DEVICE_IP_ADDRESS_SIZE ];
            deviceMacAddress_ = new char[ DEVICE_MAC_ADDRESS_SIZE ];
            deviceName_ = new char[ DEVICE_NAME_SIZE ];
        }

        public IP_COMPANION_INFO_STRUCT( Pointer buffer, int offset )
        {
            deviceIpAddress_ = new char[ DEVICE_IP_ADDRESS_SIZE ];
            Arrays.fill( deviceIpAddress_, CHAR_NULL );
            deviceMacAddress_ = new char[ DEVICE_MAC_ADDRESS_SIZE ];
            Arrays.fill( deviceMacAddress_, CHAR_NULL );
            deviceActivated_ = false;
            deviceName_ = new char[ DEVICE_NAME_SIZE ];
            Arrays.fill( deviceName_, CHAR_NULL );
            deviceSsl_ = false;

            this.useMemory( buffer, offset );
            this.read();
        }

        /**
         * Builds a throwaway instance only to ask JNA for the structure's byte size. The IP
         * listing multiplies this size by its entry capacity to size the buffer.
         */
        public static int getSize()
        {
            final IP_COMPANION_INFO_STRUCT ipCompanionInfoStruct = new IP_COMPANION_INFO_STRUCT();
            return ipCompanionInfoStruct.size();
        }

        /**
         * Clears each text field, then copies the matching companion value with its NUL
         * terminator; a null value leaves the field all NUL. The limit is the array length minus
         * one: the IP field takes up to 19 characters plus the terminator, and a 20-character
         * value throws IllegalArgumentException. Fields filled before the throw stay overwritten.
         */
        public void class2Struct( final PclUtilsIpCompanion pclUtilsIpCompanion )
        {
            Arrays.fill( deviceIpAddress_, CHAR_NULL );
            if ( null != pclUtilsIpCompanion.getDeviceIpAddress() ) {
                if( pclUtilsIpCompanion.getDeviceIpAddress().length() > ( deviceIpAddress_.length - 1 ) ) {
                    throw new IllegalArgumentException( "IP Address `" + pclUtilsIpCompanion.getDeviceIpAddress() + "' too long" );
                }
                final char[] chars_ = string2Char( pclUtilsIpCompanion.getDeviceIpAddress() );
                System.arraycopy( chars_, 0, deviceIpAddress_, 0, chars_.length );
            }

            Arrays.fill( deviceMacAddress_, CHAR_NULL );
            if ( null != pclUtilsIpCompanion.getDeviceMacAddress() ) {
                if( pclUtilsIpCompanion.getDeviceMacAddress().length() > ( deviceMacAddress_.length - 1 ) ) {
                    throw new IllegalArgumentException( "MAC Address `" + pclUtilsIpCompanion.getDeviceMacAddress() + "' too long" );
                }
                final char[] chars_ = string2Char( pclUtilsIpCompanion.getDeviceMacAddress() );
                System.arraycopy( chars_, 0, deviceMacAddress_, 0, chars_.length );
            }

            // Both flags are copied straight from the companion; they need no length check.
            deviceActivated_ = pclUtilsIpCompanion.isDeviceActivated();

            Arrays.fill( deviceName_, CHAR_NULL );
            if ( null != pclUtilsIpCompanion.getDeviceName() ) {
                if( pclUtilsIpCompanion.getDeviceName().length() > ( deviceName_.length - 1 ) ) {
                    throw new IllegalArgumentException( "Device name `" + pclUtilsIpCompanion.getDeviceName() + "' too long" );
                }
                final char[] chars_ = string2Char( pclUtilsIpCompanion.getDeviceName() );
                System.arraycopy( chars_, 0, deviceName_, 0, chars_.length );
            }

            deviceSsl_ = pclUtilsIpCompanion.isDeviceSsl();
        }

        @Override
        protected List<String> getFieldOrder()
        {
            // Five fields in this order. The two booleans follow the MAC and name arrays, so their
            // offsets depend on those array lengths.
            return Arrays.asList( "deviceIpAddress_", "deviceMacAddress_", "deviceActivated_", "deviceName_", "deviceSsl_" );
        }

        public String getDeviceIpAddress() { return char2String( deviceIpAddress_ ); }
        public String getDeviceMacAddress() { return char2String( deviceMacAddress_ ); }
        public boolean isDeviceActivated() { return deviceActivated_; }
        public String getDeviceName() { return char2String( deviceName_ ); }
        public boolean isDeviceSsl() { return deviceSsl_; }

        public char[] deviceIpAddress_;
        public char[] deviceMacAddress_;
        public boolean deviceActivated_;
        public char[] deviceName_;
        public boolean deviceSsl_;

        /**
         * Variants that mark the structure as passed by pointer or by copy. activateIPDevice
         * receives the by-reference one.
         */
        public static class ByReference extends IP_COMPANION_INFO_STRUCT implements Structure.ByReference {}
        public static class ByValue extends IP_COMPANION_INFO_STRUCT implements Structure.ByValue {}
    }
}
