package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * A MSA Protocol Connection over TCP which frames data
 *  with a four byte length header.
 *
 */
public class TcpMsaProtocolConnection extends ConnectionDecorator
{

public TcpMsaProtocolConnection (Connection connection, byte address)
  throws CommException
{
  super(connection);
  smcConnection_ = null;
  address_ = address;
  handleFraming_ = true;
  readCache_ = new ByteBuffer();

  decoratorName_ = "TcpMsaProtocolConnection(0x";
  decoratorName_ += LogUtil.getByteToHexStr(address_);
  decoratorName_ += ", ";
  decoratorName_ += getConnectionName();
  decoratorName_ += ")";

  hscProtoLogger_.finest(decoratorName_ + " constructed");
}

public TcpMsaProtocolConnection (Connection connection)
  throws CommException
{
  super(connection);
  smcConnection_ = null;
  address_ = 0;
  handleFraming_ = false;
  readCache_ = new ByteBuffer();

  decoratorName_ = "TcpMsaProtocolConnection(trans, ";
  decoratorName_ += getConnectionName();
  decoratorName_ += ")";

  hscProtoLogger_.finest(decoratorName_ + " constructed");
}

public TcpMsaProtocolConnection (Connection hsc, Connection smc)
  throws CommException
{
  super(hsc);
  smcConnection_ = smc;
  address_ = 0x5C; // auto
  handleFraming_ = true;
  readCache_ = new ByteBuffer();

  decoratorName_ = "TcpMsaProtocolConnection(auto, ";
  decoratorName_ += getConnectionName();
  decoratorName_ += ")";

  hscProtoLogger_.finest(decoratorName_ + " constructed");
}

public void
destroy()
  throws CommException
{
  super.destroy();
}

public void
establish()
  throws CommException
{
  // handle smcConnection_'s established state first
  Connection smcConnection = smcConnection_;
  if (smcConnection !=  null) smcConnection.establish();
  
  super.establish();
}

protected void
doHandleMessage(
  String targetName,
  String command,
  ByteBuffer answer,
  ByteBuffer parameters
)
  throws CommException
{
  if (targetName.compareToIgnoreCase("hsctcpprot") == 0)
  {
    if
    (
      command.compareToIgnoreCase("activate") == 0 ||
      command.compareToIgnoreCase("deactivate") == 0
    )
    {
      // these commands are accepted without further handling
    }
    else
    {
      CommException ex = new CommException(getName());
      ex.appendInfo("handleMessage(\"" + targetName + "\", \"" + command + "\", ...): command is invalid (not supported)");
      throw ex;
    }
  }

  if (targetName.compareToIgnoreCase("hscprot") == 0)
  {
    if (command.startsWith("address"))
    {
      byte val = (byte) 0;
      synchronized (this)
      {
        String tmp = command.substring(7, command.length()).trim();
        answer.clear();
        if (tmp.length() > 0)
        {
          try
          {
            val = Long.decode(tmp).byteValue();
            address_ = val;
          }
          catch (NumberFormatException ex)
          {
            hscProtoLogger_.finest("cannot parse query address: " + tmp);
            InvalidValueException newex =
              new InvalidValueException(
                "handleMessageCommand parse hscprot address",
                tmp
              );
            throw new CommException(newex, getName());
          }
        }
        answer.append("0x");
        val = address_;
        answer.append(LogUtil.getByteToHexStr(val));
      }
    }
    else
    {
      CommException ex = new CommException(getName());
      ex.appendInfo("handleMessage(\"" + targetName + "\", \"" + command + "\", ...): command is invalid (not supported)");
      throw ex;
    }
  }
}

// Reads one length-prefixed frame; bytes that do not fit into the
//  caller's buffer are kept in the read cache.
protected int
doRead(byte[] buffer, int size)
  throws CommException
{
  // bytes left over from an earlier frame are returned
  //  before doing any new read from the underlying connection
  if (readCache_.getLength() > 0)
  {
    hscProtoLogger_.finest("read from cache: " + readCache_.getAhexString());
    int cpysize = readCache_.getLength();
    cpysize = (cpysize > size) ? size : cpysize;
    System.arraycopy(readCache_.getArray(), 0, buffer, 0, cpysize);
    readCache_.remove(0, cpysize);
    return cpysize;
  }

  ByteBuffer hdr_rd = new ByteBuffer();
  ByteBuffer frm_rd = new ByteBuffer();
  int rlen = 0;

  // read header
  rlen = getConnection().read(hdr_rd, 4);
  if (rlen == 0)
  {
    return 0;
  }
  if (rlen > 0 && rlen < 4)
  {
    ByteBuffer hdr_rest = new ByteBuffer();
    getConnection().pedanticRead(hdr_rest, 4 - rlen);
    hdr_rd.append(hdr_rest);
    rlen = hdr_rd.getLength();
  }
  if (rlen != 4)
  {
    hscProtoLogger_.fine("Received bad header (len error): " + hdr_rd.getAhexString());
    ProtocolViolatedException ex =
      new ProtocolViolatedException(
        getName(),
        "bad header"
      );
    ex.appendInfo("Received bad header (len error): " + hdr_rd.getAhexString());
    throw ex;
  }

  // frame reading
  // -------------
  // read exactly the number of specified bytes, 
  // 0 read bytes will not hurt us here
  rlen = (hdr_rd.getArray()[0] & 0x000000FF) << 24;
  rlen |= (hdr_rd.getArray()[1] & 0x000000FF) << 16;
  rlen |= (hdr_rd.getArray()[2] & 0x000000FF) << 8;
  rlen |= (hdr_rd.getArray()[3] & 0x000000FF);
  if (rlen < 0)
  {
    hscProtoLogger_.fine("Received bad header (negative len): " + hdr_rd.getAhexString());
    ProtocolViolatedException ex =
      new ProtocolViolatedException(
        getName(),
        "bad header"
      );
    ex.appendInfo("Received bad header (negative len): " + hdr_rd.getAhexString());
    throw ex;
  }
  getConnection().pedanticRead(frm_rd, rlen);

  hscProtoLogger_.finest("Received: " + frm_rd.getAhexString());

  // if required, check and strip the address and ACK bytes
  if (handleFraming_)
  {
    if (frm_rd.getLength() < 2)
    {
      hscProtoLogger_.warning("short read, no address/ACK");
      ProtocolViolatedException ex =
        new ProtocolViolatedException(
          getName(),
          "no address/ACK"
        );
      ex.appendInfo("short read, no address/ACK, len = " + frm_rd.getLength());
      throw ex;
    }

    if (frm_rd.getArray()[0] != address_)
    {
      String errdata = null;
      errdata =
        LogUtil.getByteToHexStr(frm_rd.getArray()[0]) + " "
        + LogUtil.getByteToHexStr(frm_rd.getArray()[1])
        + " (expected: " + LogUtil.getByteToHexStr(address_) + ")"
      ;
      hscProtoLogger_.warning("TcpMsaProtocol bad start (wrong address): " + errdata);
      ProtocolViolatedException ex =
        new ProtocolViolatedException(
          getName(),
          "HSC wrong address"
        );
      ex.appendInfo(errdata);
      throw ex;
    }

    // capture negative ACK as well...
    if
    (
      (frm_rd.getArray()[1] != ((byte) 0x06)) &&
      (frm_rd.getArray()[1] != ((byte) 0x14))
    )
    {
      String errdata = null;
      errdata =
        LogUtil.getByteToHexStr(frm_rd.getArray()[0]) + " "
        + LogUtil.getByteToHexStr(frm_rd.getArray()[1])
      ;
      hscProtoLogger_.warning("TCPProtocol bad start (or NAK): " + errdata);
      ProtocolViolatedException ex =
        new ProtocolViolatedException(
          getName(),
          "bad start"
        );
      ex.appendInfo(errdata);
      throw ex;
    }
    // exclude the address (and the ACK) byte from further processing
    frm_rd.remove(0, 2);
  }

  int cpysize = frm_rd.getLength();
  cpysize = (cpysize > size) ? size : cpysize;

  // copy as many bytes as buffer can hold
  System.arraycopy(frm_rd.getArray(), 0, buffer, 0, cpysize);
  // remove that many bytes from data source
  frm_rd.remove(0, cpysize);
  // copy the remaining bytes to the internal read cache
  readCache_.append(frm_rd);

  return cpysize;
}

// The length field is extended by one for the address byte
//  which comes in front of the payload data.
protected int
doWrite(byte[] buffer)
  throws CommException
{
  int size = buffer.length;

  // if required, add some extra space for the address field in the length field
  if (handleFraming_) size += 1;
  // set up the packet: length header, optional address, payload
  ByteBuffer data = new ByteBuffer();

  data.append((size >> 24) & 0x000000FF);
  data.append((size >> 16) & 0x000000FF);
  data.append((size >> 8) & 0x000000FF);
  data.append((size) & 0x000000FF);

  if (handleFraming_) data.append(address_);

  data.append(buffer);
  int ret = 0;

  try {
    ret = super.doWrite(data.getArray());
  } catch  (ConnectionClosedByPeerException e) {
    hscProtoLogger_.fine("Retrying sending after ConnectionClosedByPeerException, "
                  + "in case the underlying layer reconnected.");
    ret = super.doWrite(data.getArray());
  }

  if (ret != data.getLength()) return 0;

  return buffer.length;
}

protected void
doClear()
  throws CommException
{
  readCache_.clear();
}


protected Connection
getConnection ()
{
  if (!handleFraming_ || (address_ == ((byte) 0x5C)))
  {
    return (super.getConnection());
  }
  else
  {
    Connection smcconn = smcConnection_;
    if (smcconn == null)
    {
      return (super.getConnection());
    }
    else
    {
      return (smcconn);
    }
  }
}

// Optional second connection; it is used instead of the decorated
//  connection when framing is handled and the address is not the auto address.

protected Logger hscProtoLogger_ = Logger.getLogger("com.alnolix.de.jcomm.hsctcpproto");
protected Connection smcConnection_ = null;

protected byte address_;
protected boolean handleFraming_;
protected ByteBuffer readCache_;

}
