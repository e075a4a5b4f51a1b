package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

/**
 * Implements communications using a Serial Message System Async derivative (MSA)
 * on top of the STX protocol.
 * <p>
 * The parameters for the underlying stxProtocol are fixed.<br>
 * The address can be configured (defaults to 0) with the "hscprot" handleMessage command.<br>
 * When framing is handled, each written frame starts with the address byte, and each
 * read frame is expected to start with the address byte followed by an acknowledge byte.
 */
public class SerialMsaProtocolConnection extends StxProtocolConnection {

  /**
   * Creates a new SerialMsaProtocolConnection that does not handle framing.
   * The address is initialized to 0.
   * 
   * @param decorated The Connection to be decorated (encapsulated) by this decorator.
   * @throws CommException If an error occurs.
   */
  public SerialMsaProtocolConnection(Connection decorated) throws CommException {
    // Both constructors pass the same fixed STX parameters; only the address and the framing flag
    // differ between them.
    super(decorated,
        new StxProtocolParameters(2,
                                  2,
                                  false, 0, 0L, false,
                                  1));
    this.address_ = 0;
    this.handleFraming_ = false;

    // The name is built after super() has returned, because it reads getParameters() and
    // getConnectionName() from the base class.
    this.decoratorName_ = "SerialMsaProtocolConnection(";
    this.decoratorName_ += this.getParameters().getName();
    this.decoratorName_ += ", ";
    this.decoratorName_ += this.getConnectionName();
    this.decoratorName_ += ")";
  }
  
  /**
   * Create a new SerialMsaProtocolConnection that handles framing.
   * The address is initialized according to the anAddress parameter.
   * 
   * @param decorated The Connection to be decorated (encapsulated) by this decorator.
   * @param anAddress the address byte used as frame header.
   * @throws CommException If an error occurs.
   */
  public SerialMsaProtocolConnection(Connection decorated, byte anAddress) throws CommException {
    super(decorated,
        new StxProtocolParameters(2,
                                  2,
                                  false, 0, 0L, false,
                                  1));
    this.address_ = anAddress;
    this.handleFraming_ = true;

    // The ", address" marker separates a framing instance from a non-framing one in log output.
    this.decoratorName_ = "SerialMsaProtocolConnection(";
    this.decoratorName_ += this.getParameters().getName();
    this.decoratorName_ += ", address";
    this.decoratorName_ += ", ";
    this.decoratorName_ += this.getConnectionName();
    this.decoratorName_ += ")";
  }

  /**
   * Address handling, enables/disables use of the address specified 
   * in constructor when creating new frame.
   */
  protected boolean handleFraming_;
  
  /**
   * Reports if the framing header byte (address byte) will be generated/parsed
   * by this SerialMsaProtocolConnection (true) or not (false).
   * 
   * @return see above.
   */
  public synchronized boolean isHandleFraming() {
    return handleFraming_;
  }
  
  /**
   * The address byte, used as the framing header byte when framing is handled.
   */
  protected byte address_;

  /**
   * Returns the address in use.
   * If this connection is handling framing (see isHandleFraming), this address is used
   * to build and check a frame header.
   * 
   * @return see above.
   */
  public synchronized byte getCurrentAddress() {
    return address_;
  }

  /*
   * Custom implementation of doWrite().
   * This implementation write framing header byte (address byte) only if
   * handleFraming_ is set.
   * 
   * @param buffer the buffer with byte to write to the media.
   * @return The number of bytes written: buffer.length if success, 0 otherwise.
   * @throws CommException If an error occurs.
   */
  @Override
  protected int doWrite(byte [] buffer) throws CommException {
    int written = 0;

    if ( this.isHandleFraming() ) {
      ByteBuffer aBuffer = new ByteBuffer();
      aBuffer.append(this.getCurrentAddress());
      aBuffer.append(buffer);
      // On success the caller gets buffer.length, not the frame length, so the extra address byte
      // stays hidden. A partial write reports 0, even if some bytes went out.
      written = super.doWrite(aBuffer.getArray()) == aBuffer.getLength() ? buffer.length : 0;
    }
    else {
      written = super.doWrite(buffer);
    }
    return written;
  }

  /*
   * Custom implementation of doRead().
   * This implementation read framing header byte (address byte) only if
   * handleFraming_ is set and reading *new* frame data (between STX and ETX).
   * 
   * @param buffer the buffer to fill with data.
   * @param minBytes the minimun number of bytes to read.
   * @return The number of bytes read.
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses,
   *   if and error occurs.
   */
  @Override
  protected int doRead(byte [] buffer, int minBytes) throws CommException {
    // When framing is handled and no frame is open, this reads the STX start, then checks the two
    // header bytes (address, then ACK/NAK) before it returns any payload.
    int read = 0;

    if ( this.isHandleFraming() && !super.inFrame() ) {
      stxLog_.finer("reading new frame (" + minBytes + " bytes)");
      // This inner check is always true here, because the outer condition already requires
      // !inFrame().
      if ( !super.inFrame() ) {
        // read till STX (and nothing else)
        this.readFrame(minBytes + 2);
      }
      // read framing header byte (address byte + ACK/NAK)
      byte [] aByte = new byte[2];
      if ( super.doRead(aByte, 2) != 2 ) {
        stxLog_.warning("short read, no address/ACK");
        throw new ProtocolViolatedException(this.getName(), "short read, no address/ACK");
      }

      // address + ACK/NAK
      byte recvAddress = aByte[0];
      byte expAddress = this.getCurrentAddress();
      
      // A frame from a different address is rejected with a ProtocolViolatedException; it is never
      // passed up as data.
      if ( recvAddress != expAddress ) {
        String strRAddr = "0x";
        String strEAddr = "0x";
        strRAddr += com.alnolix.de.jlog.LogUtil.getByteToHexStr(recvAddress);
        strEAddr += com.alnolix.de.jlog.LogUtil.getByteToHexStr(expAddress);
        stxLog_.warning("SerialMsaProtocolConnection "
            +"bad start (wrong address): " + strRAddr + " (expected: " + strEAddr
            + ")");
        CommException ce = new ProtocolViolatedException(this.getName(), "wrong address");
        ce.appendInfo("got " + strRAddr + " (expected: " + strEAddr + ")");
        throw ce;
      }

      // Only the status bytes 6 and 20 are accepted after the address. Any other byte, including a
      // NAK, ends the read with an exception.
      if ( aByte[1] != 6
          && aByte[1] != 20) {
        String STR_BYTE_ = "0x";
        STR_BYTE_ += com.alnolix.de.jlog.LogUtil.getByteToHexStr(aByte[1]);
        stxLog_.warning("MsaProtocol"+
                        " bad start (or NAK): " + STR_BYTE_);
        CommException ce = new ProtocolViolatedException(this.getName(), "bad start (or NAK)");
        ce.appendInfo("got " + STR_BYTE_);
        throw ce;
      }
      
      // If minBytes is 0, or the frame has already ended, only the header is consumed and 0 is
      // returned.
      if ( minBytes != 0 && super.inFrame() ) {
        stxLog_.finer("reading frame data");
        read = super.doRead(buffer, minBytes);
      }
    }
    else { // no need to intercept some framing bytes
      stxLog_.finer("just reading data");
      read = super.doRead(buffer, minBytes);
    }
    
    return read;
  }

  
  // =========================================================
  // Handling of messages
  // =========================================================

  /*
   * Custom handling of the commands for controlling the connection.<br>
   * The commands are first passed to super(). For "hsctcpprot" only activate and
   * deactivate are accepted. For "hscprot" only the address command is supported,
   * which sets (when a value is given) and returns the address.
   * 
   * @param id A string that identifies an object in the layer.
   * @param subSystem An optional string that identifies a sub part of the object.
   * @param input The input data for the command.
   * @param output The result of the command.
   * @throws CommException
   */
  @Override
  protected void doHandleMessage(String id, String subSystem, ByteBuffer input,
      ByteBuffer output) throws CommException {

    // The base class handles the command first, so its own checks and side effects always run
    // before the checks here.
    super.doHandleMessage(id, subSystem, input, output);

    // A "hsctcpprot" command other than Activate or Deactivate throws, even when the base class
    // has already accepted it.
    if (id.compareToIgnoreCase("HsCTCPProt") == 0) {
      if (subSystem.compareToIgnoreCase("Activate") != 0
          && subSystem.compareToIgnoreCase("Deactivate") != 0) {
        CommException ce = new CommException(this.getName());
        ce.appendInfo("handleMessage(\"" + id + "\", \"" + subSystem
            + "\", ...): command is invalid (not supported)");
        throw ce;
      }
    }

    // Both ids are compared case-insensitively; "hscprot" and "HsCprot" match the same command.
    if (id.compareToIgnoreCase("HsCprot") == 0) {
      // Syntax:
      // <Id><Blank><"SubSystem"><Blank><Parameter>
      // for example: "hsCProt address 255"
    
      // MSA protocol address.
      if (subSystem.startsWith("address")) {
        // The lock is on this, which is the same lock as the synchronized getters, so readers
        // never see a half-done address update.
        synchronized (this) {
          // Index 7 is the length of "address", so the rest is the optional value. For example,
          // "address 0x1F" gives "0x1F", and a bare "address" gives "".
          String queryAddress = subSystem.substring(7, subSystem.length()).trim();
          output.clear();
  
          if (queryAddress.length() > 0) {
            try {
              // Long.decode accepts decimal, 0x hex and leading-0 octal. byteValue keeps only the
              // low 8 bits, so 255 is stored as the byte -1 and 256 as 0.
              this.address_ = Long.decode(queryAddress).byteValue();
            } catch (NumberFormatException nfe) {
              this.stxLog_.finest("cannot parse query address: " + queryAddress);
              InvalidValueException ive = 
                new InvalidValueException("handleMessageCommand parse hscprot address", queryAddress);
              throw new CommException(ive, this.getName());
            }
          }
          // The address is always written to output as hex, whether or not a new value was set, so
          // the command also works as a query.
          String addressStr = "0x";
          addressStr += com.alnolix.de.jlog.LogUtil.getByteToHexStr(this.address_);
          output.append(addressStr);
        }
      }
      else {
        CommException ce = new CommException(this.getName());
        ce.appendInfo("handleMessage(\"" + id + "\", \"" + subSystem
            + "\", ...): command is invalid (not supported)");
        throw ce;
      }
    }
  }

  /**
   * Handles establishment of the MSA connection.<br>
   * 
   * An empty frame with no address is sent and a NAK is expected in turn.
   * This is tried up to 4 times, then a failure occurs.
   * 
   * @throws CommException See abstract base class.
   */
  @Override
  public void establish() throws CommException {
    super.establish();

    // The connection stays marked as not established until the MSA handshake below succeeds, even
    // when super.establish() succeeded.
    setEstablished(false);
    
    // Framing is turned off during the handshake so that doWrite and doRead do not add or expect
    // an address header. The finally block restores the saved value.
    boolean savedHandleFraming_ = this.handleFraming_;

    // Adjusting (and saving) temporarily timeouts used here.
    TimeoutRestorer readTimeoutRestorer = new TimeoutRestorer(this);
    
    try {
      setWriteTimeouts(3000, 1000);
      setReadTimeouts(3000, 1000);
      
      this.handleFraming_ = false;

      final int establishRetries = 4;
      boolean established = false;
      // The probe is one byte, 0x5c. A reply of 0x5c followed by 0x15 counts as success.
      final byte [] data = new byte[] {0x5c};
      // The loop makes at most 4 tries, each with 3000 ms timeouts and 1000 ms inter-byte
      // timeouts, and it stops at the first matching reply.
      for (int i=1; i <= establishRetries && !established; ++i) {
        this.stxLog_.finer("Establishing Serial MSA protocol, sending empty frame and expecting NAK... "
                           + "(try " + i + " of " + establishRetries + ")");
        doWrite(data);
        try {
          byte [] buffer = new byte[2];
          if ( doRead(buffer, 2) == buffer.length
              && buffer[0] == 0x5c
              && buffer[1] == 0x15) {
          
            this.stxLog_.finer("OK, sent empty frame and got NAK, MSA established!");
            established = true;
            try {
              setEstablished(true);
            } catch (CommException ignored) {}
          
          }
          else clear();
        } catch (CommException ignored) {}

        if (!established) this.stxLog_.warning("MSA establish failed at try " + i + " of " 
            + establishRetries + ", retrying...");
      }

      if (!established) {
        CommException ce = new ProtocolViolatedException(getName(),
              "establish failed");
        ce.appendInfo("Unable to establish Serial MSA protocol");
        throw ce;
      } 
    }
    finally {
      readTimeoutRestorer.restore();
      this.handleFraming_ = savedHandleFraming_;
    }
  }
}
