package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

/**
 * Wrapper class for RS232 parameter definition constants.
 * 
 * The constructor validates all parameters and throws a CommException
 * for values that are not supported.
 */
public class Rs232Parameters {
  
  /**
   * RS232 parity definition constants.
   */
  public class Rs232Parity {
    public static final int RS232_NO_PARITY   = 0;
    public static final int RS232_EVEN_PARITY = 1;
    public static final int RS232_ODD_PARITY  = 2;
  };
  
  /**
   *  RS232 stop bit definition constants.
   */
  public class Rs232StopBits {
    public static final int RS232_STOP1 = 1;
    public static final int RS232_STOP2 = 2;
  };
  
  /**
   * RS232 flow control definition constants.
   */
  public class Rs232FlowControl {
    public static final int RS232_NO_FLOWCONTROL = 0;
    public static final int RS232_XONXOFF        = 1;
    public static final int RS232_RTSCTS         = 2;
  };
  
  protected int speed_;
  protected int dataBits_;
  protected int parity_;
  protected int stopBits_;
  protected int flowControl_;
  
  /**
   * Default constructor.
   * 
   * @param speed Speed in baud.
   * @param dataBits The number of data bits per byte (5 to 8). 
   * @param parity Parity setting as defined in Rs232Parity.
   * @param stopBits Stop bit setting as defined in Rs232StopBits.
   * @param flowControl Flow control parameter, as defined in Rs232FlowControl.
   * @throws CommException If one of the parameters has an unsupported value.
   */
  public Rs232Parameters(int speed, int dataBits, int parity, int stopBits, int flowControl) 
      throws CommException {
    // Fields are assigned before validation so the checks below can go through the getters; if a
    // check fails the constructor throws and the half-checked object is never returned.
    speed_       = speed;
    dataBits_    = dataBits;
    parity_      = parity;
    stopBits_    = stopBits;
    flowControl_ = flowControl;
    
    // check speed semantically
    switch (getSpeed()) {
      case 300:
      case 600:
      case 1200:
      case 2400:
      case 4800:
      case 9600:
      case 19200:
      case 38400: 
      case 57600:
      case 115200:
      case 230400:
        break;    // Ok
      default: {
        InvalidValueException invalidValue = 
          new InvalidValueException("RS232 baud rate", Integer.toString(getSpeed()));
        throw new CommException(invalidValue, "");
      }
    }
    
    // check dataBits semantically
    switch (getDataBits()) {
      case 5:
      case 6:
      case 7:
      case 8:
        break;    // Ok
      default: {
        InvalidValueException invalidValue = 
          new InvalidValueException("RS232 data bits/byte", Integer.toString(getDataBits()));
        throw new CommException(invalidValue, "");
      }
    }
    
    // check parity semantically
    switch (getParity()) {
      case Rs232Parity.RS232_NO_PARITY:
      case Rs232Parity.RS232_EVEN_PARITY:
      case Rs232Parity.RS232_ODD_PARITY:
        // Ok
        break;
      default: {
        InvalidValueException invalidValue = 
          new InvalidValueException("RS232 parity", Integer.toString(getParity()));
        throw new CommException(invalidValue, "");
      }
    }
    
    // check stopBit semantically
    switch (getStopBits()) {
      case Rs232StopBits.RS232_STOP1:
      case Rs232StopBits.RS232_STOP2:
        // Ok
        break;
      default: {
        InvalidValueException invalidValue = 
          new InvalidValueException("RS232 stop bits", Integer.toString(getStopBits()));
        throw new CommException(invalidValue, "");
      }
    }
    
    // check flowControl semantically
    switch (getFlowControl()) {
      case Rs232FlowControl.RS232_NO_FLOWCONTROL:
      case Rs232FlowControl.RS232_XONXOFF:
      case Rs232FlowControl.RS232_RTSCTS:
        // Ok
        break;
      default: {
        InvalidValueException invalidValue = 
          new InvalidValueException("RS232 flow control", Integer.toString(getFlowControl()));
        throw new CommException(invalidValue, "");
      }
    }
  }
  
  /**
   *  Converts parameters to nice string for logging.
   *  
   *  @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Produces a compact line such as "Rs232Parameters: 9600 8 N 1 no flow control". The default
    // branches below cannot be reached for an object built by the constructor, because it rejects
    // those values.
    String retVal = "Rs232Parameters: ";
    retVal += Integer.toString(this.getSpeed());
    retVal += " ";
    retVal += Integer.toString(this.getDataBits());
    retVal += " ";
    switch (this.getParity()) {
      case Rs232Parity.RS232_NO_PARITY:
          retVal += "N";
          break;
      case Rs232Parity.RS232_EVEN_PARITY:
          retVal += "E";
          break;
      case Rs232Parity.RS232_ODD_PARITY:
          retVal += "O";
          break;
      default:
          retVal += "unknown parity";
          break;
    }
    retVal += " ";
    switch (this.getStopBits()) {
      case Rs232StopBits.RS232_STOP1:
          retVal += "1";
          break;
      case Rs232StopBits.RS232_STOP2:
          retVal += "2";
          break;
      default:
          retVal += "unknown stop bits";
          break;
    }
    retVal += " "; 
    switch (this.getFlowControl()) {
      case Rs232FlowControl.RS232_NO_FLOWCONTROL:
          retVal += "no flow control";
          break;
      case Rs232FlowControl.RS232_XONXOFF:
          retVal += "XON/XOFF";
          break;
      case Rs232FlowControl.RS232_RTSCTS:
          retVal += "RTS/CTS";
          break;
      default:
          retVal += "unknown flow control";
          break;
    }
    
    
    return retVal;
  }
  
  /**
   * Gets the transmission rate in bits/second (baud).
   * @return Speed.
   */
  public int getSpeed() {
    return speed_;
  }
  
  /**
   * Gets the number of data bits per byte.
   * @return The number of data bits per byte (5 to 8).
   */
  public int getDataBits() {
    return dataBits_;
  }
  
  /**
   * Gets the parity setting.
   * @return Parity setting as defined in Rs232Parity.
   */
  public int getParity() {
    return parity_;
  }
  
  /**
   * Gets the stop bit settings.
   * @return Stop bit setting as defined in Rs232StopBits.
   */
  public int getStopBits() {
    return stopBits_;
  }
  
  /**
   * Gets the flow control settings.
   * @return Flow control settings as defined in Rs232FlowControl.
   */
  public int getFlowControl() {
    return flowControl_;
  }
  
} // class
