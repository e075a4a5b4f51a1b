/*
 * Wraps an underlying connection in STX framing. doWrite encloses each payload between STX and
 * ETX, with DLE escaping and an optional XOR LRC, and hands it to writeFrame, which waits out the
 * minimum frame delay and resends until an ACK arrives or the retries run out. doRead serves bytes
 * from readCache_; when that is empty it calls readFrame, which pulls raw bytes one at a time
 * through getNextRawBufferByte (read ahead into readCacheRaw_), strips framing and escapes into
 * readCache_, checks the LRC and answers ACK or NAK. establish syncs with the peer via SOH ENQ and
 * ACK according to the sync mode. Both caches are shared state guarded by the object's monitor,
 * and doClear empties both.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;
import com.alnolix.de.jlog.LevelRestorer;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * STX (Ingenico) protocol.
 */
public class StxProtocolConnection extends ConnectionDecorator {

  /**
   * Protocol trace goes to its own logger, separate from the jcomm.io loggers that establish
   * silences during the sync loop.
   */
  protected Logger stxLog_ = Logger.getLogger("com.alnolix.de.jcomm.stx-proto");
  /**
   * Sync mode, DLE mode, LRC and ACK use, reading policy, retries and frame delay all come from
   * this object; writeFrame may raise its min frame delay at run time.
   */
  private StxProtocolParameters parameters_;
  /**
   * Null when built with a zero min frame delay; writeFrame creates it on the first auto delay
   * increase. Every use is guarded by getMinFrameDelay() != 0.
   */
  private Timer minFrameDelayTimer_;

  /**
   * IO logging (jcomm.io and jcomm.io.ip) is temporarily raised to level CONFIG while establishing.
   */
  final static boolean STX_PROTOCOL_SUPRESS_IO_LOG = true;
  /**
   * Single-byte arrays so they can be passed straight to pedanticWrite, while element 0 serves for
   * comparisons against received bytes.
   */
  final static byte[] ACK = { (byte) 0x06 };
  final static byte[] NAK = { (byte) 0x15 };

  /**
   * Sent repeatedly in sync mode 0; expected from the peer in sync mode 1, both in establish and
   * in readFrame.
   */
  final static byte[] SOHENQ = { (byte) 0x01, (byte) 0x05 };

  @Override
  public void destroy() throws CommException {
    super.destroy();
  }

  public synchronized StxProtocolParameters getParameters() {
    return parameters_;
  }

  /**
   * Creates an instance of this connection.
   *
   * @param referrer
   *          the next connection
   * @param params
   *          the parameter of this connection
   * @throws CommException
   *           is implicitly thrown due to constraints in superclass
   *           constructor.
   */
  public StxProtocolConnection(final Connection referrer, final StxProtocolParameters params) throws CommException {
    super(referrer);

    parameters_ = params;
    // The timer exists only for a nonzero delay, matching the guard used by readFrame and
    // writeFrame before touching it.
    if (getParameters().getMinFrameDelay() != 0) {
      minFrameDelayTimer_ = new Timer("Frame Delay Timer", params.getMinFrameDelay());
    } else {
      minFrameDelayTimer_ = null;
    }

    // readCache_ holds decoded payload bytes that doRead has not yet returned.
    readCache_ = new ByteBuffer();
    readCacheRaw_ = new ByteBuffer(); // raw bytes read ahead from the underlying connection

    decoratorName_ = "StxProtocolConnection(";
    decoratorName_ += params.getName();
    decoratorName_ += ", ";
    decoratorName_ += getConnectionName();
    decoratorName_ += ")";

    stxLog_.finest(decoratorName_ + " constructed");
  }

  @Override
  public void establish() throws CommException {
    // The underlying connection must be established before any SOH ENQ or ACK can be exchanged
    // over it.
    assertConnection();
    getConnection().establish();

    if (getParameters().getSyncMode() == 0) {
      // actively send SOH ENQ until an ACK arrives
      stxLog_.finer("sending SOH ENQ quickly in loop...");
      Logger jcommIoLog = Logger.getLogger("com.alnolix.de.jcomm.io");
      Logger jcommIoIpLog = Logger.getLogger("com.alnolix.de.jcomm.io.ip");
      // Each restorer captures the current logger level so the CONFIG level set after the third
      // attempt is undone in the finally block, even when a read or write throws.
      LevelRestorer rl1 = new LevelRestorer(jcommIoLog);
      LevelRestorer rl2 = new LevelRestorer(jcommIoIpLog);
      // Captures the current read timeouts so whatever configureEstablishTimeouts sets is rolled
      // back afterwards.
      TimeoutRestorer tr = new TimeoutRestorer(this);

      try {
        configureEstablishTimeouts();

        byte[] ack_buffer = new byte[1];
        int react = 0;

        // Up to 99,999 attempts; if none yields an ACK, the loop ends without marking the
        // connection established and without an exception.
        for (int i = 1; i < 100000; i++) {
          stxLog_.finer("Loop " + i);

          getConnection().pedanticWrite(SOHENQ);
          react = getConnection().read(ack_buffer, 1);

          if (react == 1) {
            if (ack_buffer[0] == ACK[0]) {
              stxLog_.fine("Received ACK in #" + i);
              setEstablished(true);
              break;
            }
            // Any byte other than ACK is followed by draining up to 1024 further bytes, which are
            // logged as junk before the next SOH ENQ is sent.
            byte[] junkbuf = new byte[1024];
            int junknum = getConnection().read(junkbuf, 1024, 100, 100);
            stxLog_.fine("Junk bytes: " + LogUtil.getByteToHexStr(ack_buffer[0])
                + LogUtil.getBinaryToHexStr(junkbuf, 0, junknum));
          }

          // After the third attempt the IO loggers are lowered to CONFIG so the tight send loop
          // does not flood the log.
          if (i == 3) {
            stxLog_.config("*** temporarily disabling IO logging ***");
            stxLog_.finer("see jcomm/StxProtocolConnection STX_PROTOCOL_SUPRESS_IO_LOG = true");
            jcommIoLog.setLevel(Level.CONFIG);
            jcommIoIpLog.setLevel(Level.CONFIG);
          }
        }
      } finally {
        rl1.restore();
        rl2.restore();
        tr.restore();
      }
    } else if (getParameters().getSyncMode() == 1) {
      // wait for the peer's SOH ENQ and answer with ACK
      stxLog_.finer("waiting for SOH ENQ...");
      // Sync mode 1 is passive: bytes are discarded one at a time until SOH is seen. Only then is
      // the next byte read, and if it is ENQ an ACK is returned.
      TimeoutRestorer tr = new TimeoutRestorer(this);
      try {
        configureEstablishTimeouts();

        byte[] sohenq = new byte[1];
        int readen = 0, react = 0;

        for(int i = 1; i < 10000; i++) { 
          readen = getConnection().read(sohenq, 1, 10044, 10044);
          if(readen == 1 && sohenq[0] == SOHENQ[0]) {
            react = getConnection().read(sohenq, 1);
            if(react == 1 && sohenq[0] == SOHENQ[1]) {
              getConnection().pedanticWrite(ACK);
              stxLog_.fine("Sent ACK in #"+i);
              setEstablished(true);
              break;
            }
          }
        }

      } finally {
        tr.restore();
      }
    } else if (getParameters().getSyncMode() == 2) {
      // Sync mode 2 performs no handshake.
      setEstablished(true);
    } else {
      // Any other mode only logs and returns, leaving the connection not established.
      stxLog_.severe("Bad sync mode, cannot establish!");
    }
  }

  /**
   * Both caches are accessed only under this object's monitor. readCache_ holds decoded payload,
   * and readCacheRaw_ holds undecoded bytes read ahead beyond the current position.
   */
  private ByteBuffer readCache_;
  private ByteBuffer readCacheRaw_; // raw bytes read ahead from the underlying connection

  /**
   * Set and cleared through doHandleMessage; when true, getNextRawBufferByte logs each cache
   * refill.
   */
  private boolean verboseLog_ = false;

  @Override
  protected synchronized void doHandleMessage(final String type, final String cmd, final ByteBuffer data,
      final ByteBuffer reply) throws CommException {

    // Messages of other types are ignored here. For "stxproto", only "cachelog" and "nocachelog"
    // (case-insensitive) are accepted; anything else throws.
    if (type.compareToIgnoreCase("stxproto") == 0) {
      if (cmd.compareToIgnoreCase("cachelog") == 0) {
        verboseLog_ = true;
      } else if (cmd.compareToIgnoreCase("nocachelog") == 0) {
        verboseLog_ = false;
      } else {
        CommException e = new CommException(getName());
        e.appendInfo(new StringBuffer("handleMessage(\"").append(type).append("\", \"").append(cmd)
            .append("\", ...): command is invalid (not supported)").toString());
        throw e;
      }
    }
  }

  @Override
  protected int doRead(byte[] buffer, final int bufsize) throws CommException {
    // Pending decoded bytes are served before any new frame is read. Example: with 10 bytes cached
    // and bufsize 4, 4 are returned and 6 stay for later calls.
    synchronized(this) {
      stxLog_.finer(new StringBuffer("doRead(").append(bufsize).append("): ").append(readCache_.getLength()).append(" cached").toString());
      if(readCache_.getLength() > 0) {  
        
        // there are cached bytes pending; read from cache!
        
        int allcached = readCache_.getLength();
        int toread_max = allcached > bufsize ? bufsize : allcached;
        System.arraycopy(readCache_.getArray(),0,buffer,0,toread_max);
        readCache_.remove(0, toread_max);
        return toread_max;
      }
    }

    // The frame is read outside the monitor, so synchronized methods such as doClear and
    // getParameters are not held off while the underlying read blocks.
    try {
      readFrame(bufsize);
    } catch (ReadTimeoutException e) {
      // A read timeout becomes a ProtocolViolatedException carrying the partially decoded frame in
      // hex; that partial content is then discarded.
      CommException recoEx = new ProtocolViolatedException(getName(), "bad frame/timeout");
      recoEx.appendInfo(new StringBuffer("Received bad frame/timeout: ").append(readCache_.getAhexString()).toString());
      synchronized (this) {
        readCache_.clear();
      }
      throw recoEx;
    }
    synchronized (this) {
      int available = readCache_.getLength();
      // At most bufsize bytes are returned; any remainder stays cached for the next doRead.
      int toread = available > bufsize ? bufsize : available;

      if (stxLog_.isLoggable(Level.FINER)) {
        stxLog_.finer(new StringBuffer("returning ").append(toread).append(" bytes (").append(bufsize)
            .append(" requested) from cache with ").append(readCache_.getLength()).append(" (+ ")
            .append(readCacheRaw_.getLength()).append(" raw) bytes.").toString());
      }

      System.arraycopy(this.readCache_.getArray(), 0, buffer, 0, toread);

      // remove from buffer:
      this.readCache_.remove(0, toread);

      return toread;
    }
  }

  @Override
  protected int doWrite(final byte[] buffer) throws CommException {

    int actually_written = 0;

    if (buffer.length > 0x7FFFFFFF) {
      InvalidValueException ive = new InvalidValueException("buffer.length for StxProtocolConnection", "> 0x7FFFFFFF");
      throw new CommException(ive, getName());
    }

    // Frame layout is start marker, escaped payload, end marker, then the optional LRC byte.
    ByteBuffer bb = new ByteBuffer();

    // DLE mode 0 frames start with DLE STX, the others with STX only
    if (getParameters().getDleMode() == 0) {
      bb.append((byte) 0x10);
      bb.append((byte) 0x02);
    } else {
      bb.append((byte) 0x02);
    }

    // Mode 0 only doubles DLE bytes, while modes 1 and 2 prefix both ETX and DLE with DLE. Example
    // in mode 2: payload 41 03 42 becomes 02 41 10 83 42 03.
    for (int ii = 0; ii < buffer.length; ii++) {
      if (getParameters().getDleMode() == 0) {
        byte b = buffer[ii];
        if (b == 0x10) {
          // DLE DLE
          bb.append((byte) 0x10);
          bb.append(buffer[ii]);
        } else {
          bb.append(b);
        }
      } else {
        byte b = buffer[ii];
        if (b == 0x03 || b == 0x10) {
          // DLE escape; DLE mode 2 also sets bit 7 of the escaped byte
          bb.append((byte) 0x10);
          if (getParameters().getDleMode() == 2) {
            bb.append(buffer[ii] | 0x80);
          } else {
            bb.append(buffer[ii]);
          }
        } else {
          bb.append(b);
        }
      }
    }

    if (getParameters().getDleMode() == 0) {
      bb.append((byte) 0x10);
      bb.append((byte) 0x03);
    } else {
      bb.append((byte) 0x03);
    }

    // The LRC is the XOR of every byte after the opening STX (or DLE STX) through the closing ETX,
    // matching what readFrame accumulates. Example in mode 1: the frame 02 41 03 gets an LRC of
    // 41^03 = 42.
    if (getParameters().isUseLrc()) {
      if (getParameters().getDleMode() == 0) {
        bb.append(calcLrc(bb.getArray(), 2, bb.getLength() - 2));
      } else {
        bb.append(calcLrc(bb.getArray(), 1, bb.getLength() - 1));
      }
    }

    int ret = writeFrame(bb);

    // The payload length counts as written only if writeFrame reports the whole frame delivered
    // (ACKed, or ACK not used); otherwise 0 is returned.
    if (ret == bb.getLength()) {
      actually_written += buffer.length;
    }

    return actually_written;
  }

  @Override
  protected synchronized void doClear() throws CommException {
    // Both the decoded and the raw read-ahead bytes are dropped, with their contents logged at
    // FINEST first.
    stxLog_.finer(new StringBuffer("clearing ").append(readCache_.getLength()).append(" (")
        .append(readCacheRaw_.getLength()).append(" raw) bytes").toString());
    if (this.readCacheRaw_.getLength() > 0) {
      stxLog_.finest(new StringBuffer("Rawbuffer to be cleared contains: ").append(readCacheRaw_.getAhexString())
          .toString());
    }
    if (this.readCache_.getLength() > 0) {
      stxLog_.finest(new StringBuffer("Protocolbuffer to be cleared contains: ").append(readCache_.getAhexString())
          .toString());
    }
    this.readCache_.clear();
    this.readCacheRaw_.clear();
  }

  /**
   * XORs len bytes starting at offset; a len of 0 yields 0.
   */
  public static byte calcLrc(final byte[] buffer, final int offset, final int len) {
    byte sum = 0;
    for (int i = 0; i < len; i++) {
      sum ^= buffer[offset + i];
    }
    return sum;
  }

  protected void configureInterFrameTimeouts() throws CommException {
    // These short timeouts apply only while reading policy 1 fills the raw cache, bounding the
    // wait for bytes within a frame.
    setReadTimeouts(200, 200);
  }

  /**
   * Empty hook that subclasses may override; callers wrap it in a TimeoutRestorer, so any change
   * made here is undone after the ACK wait.
   */
  protected void configureAckwaitTimeouts() throws CommException {
  }

  /**
   * Empty hook used around the SOH ENQ exchanges; its effect is rolled back by the surrounding
   * TimeoutRestorer.
   */
  protected void configureEstablishTimeouts() throws CommException {
  }

  protected void readFrame(final int bufsize) throws CommException {

    // bufsize is interpreted as: MAX EXPECTED FRAME LENGTH!

    int readAhead[] = new int[1];
    // readAhead counts the raw bytes still expected and serves as the size hint for each
    // underlying read. It is an array so getNextRawBufferByte can decrement it. Example: policy 1,
    // bufsize 20, DLE mode 0 and LRC gives 2+20+2+1 = 25.
    readAhead[0] = 2;
    if (getParameters().getReadingPolicy() == 1) {
      readAhead[0] += bufsize;
    }

    // DLE mode 0 support

    if (getParameters().getDleMode() == 0) {
      readAhead[0] += 2;
    }

    if (getParameters().isUseLrc()) {
      readAhead[0]++;
    }

    boolean frame_completed = false;

    byte lrc = (byte) 0x00;

    // Each junk byte, SOH exchange or LRC mismatch uses one of up to 99 trials; a good frame ends
    // the loop with break.
    for (int trial = 1; trial < 100; trial++) {

      stxLog_.finer(new StringBuffer("stxconn-Loop ").append(trial).append(" (readAhead ").append(readAhead[0])
          .append(" of ").append(bufsize).append(")").toString());

      byte cc = getNextRawBufferByte(readAhead);

      // SOH is only handled in sync mode 1; in other modes it falls through and is treated as
      // junk.
      if (cc == 0x01) {
        // SOH: answer SOH ENQ in sync mode 1
        if (getParameters().getSyncMode() == 1) {
          readAhead[0] += 2;
          TimeoutRestorer tr = new TimeoutRestorer(this);
          try {
            configureEstablishTimeouts();

            byte cc2 = getNextRawBufferByte(readAhead);

            if (cc2 == 0x05) {
              stxLog_.finer("SOH ENQ --> ACK");
              getConnection().pedanticWrite(ACK);
            } else {
              stxLog_.finer("SOH 0x" + LogUtil.getByteToHexStr(cc2) + " --> NAK");
              // A byte other than ENQ after SOH discards both caches before the NAK is sent.
              clear();
              getConnection().pedanticWrite(NAK);
            }
          } finally {
            tr.restore();
          }
          continue;
        }
      }

      // DLE mode 0: STX is preceded by DLE
      if (getParameters().getDleMode() == 0) {
        // In mode 0, anything but DLE before STX is junk, and clear() discards all buffered raw
        // bytes, not just this one.
        if (cc != 0x10) {
          stxLog_.fine("junk 0x" + LogUtil.getByteToHexStr(cc));
          clear();
          continue;
        }
        cc = getNextRawBufferByte(readAhead);
      }

      if (cc != 0x02) {
        stxLog_.fine(new StringBuffer("junk 0x").append(LogUtil.getByteToHexStr(cc)).append(
            " while waiting for STX! Clearing connection..").toString());
        clear(); // removes event by definition
        continue;
      }

      stxLog_.finer("receiving frame...");
      lrc = (byte) 0x00;
      frame_completed = false;

      do {
        // This throws an unchecked exception, which is not caught by the timeout handler in
        // doRead.
        if (readAhead[0] > bufsize + 5) {
          throw new IndexOutOfBoundsException(new StringBuffer("readAhead (").append(readAhead[0])
              .append(") > bufsize + 5 (").append(bufsize + 5).append(")").toString());
        }

        // read next data...

        cc = getNextRawBufferByte(readAhead);
        // The running LRC includes DLE bytes, escaped bytes before any unmasking, and the
        // terminating ETX, matching calcLrc over the sent frame.
        lrc ^= cc;

        if (cc == 0x10) {
          // we have DLE
          // try to fetch escaped next byte !
          readAhead[0]++;
          // readAhead was raised by one for this escaped byte, so the read hint still covers the
          // rest of the frame.
          byte cc2 = getNextRawBufferByte(readAhead);
          lrc ^= cc2;

          if (getParameters().getDleMode() == 2) {
            // Undoes mode 2's escaping by clearing bit 7, so 0x83 becomes 0x03 again.
            cc2 = (byte) (((byte) 0x7f) & cc2);
          }

          // In modes 1 and 2 an escaped ETX is payload, and only in mode 0 does DLE ETX end the
          // frame.
          if (cc2 == 0x03) {
            // DLE ETX is end-of-frame only in DLE mode 0
            if (getParameters().getDleMode() == 0) {
              stxLog_.finer("DLE/ETX!");

              if (readAhead[0] > 0) readAhead[0]--;

              frame_completed = true;
            } else {
              appendByteToReadCache(cc2);
            }
          } else if (cc2 == 0x10) {
            // DLE DLE -> 0x10
            appendByteToReadCache(cc2);
          } else {
            // Other escaped values are kept as received, without unescaping beyond the mode 2
            // mask.
            stxLog_.fine("Found escaped 0x" + LogUtil.getByteToHexStr(cc2));
            appendByteToReadCache(cc2);
          }
        } else if (cc == 0x03) {
          // a plain ETX ends the frame only in DLE modes 1 and 2
          if (getParameters().getDleMode() == 1
              || getParameters().getDleMode() == 2) {
            stxLog_.finer("ETX!");
            frame_completed = true;
          } else {
            appendByteToReadCache(cc);
          }
        } else {
          appendByteToReadCache(cc);
        }

      } while (!frame_completed);

      if (readCacheRaw_.getLength() > 0) {
        if (stxLog_.isLoggable(Level.FINER)) {
          synchronized (this) {
            stxLog_.finer(new StringBuffer("readCache_ contains ").append(readCache_.getLength())
                .append(", readCacheRaw_ contains ").append(readCacheRaw_.getLength()).append(" bytes").toString());
          }
        }
      }

      // Without an LRC, a frame is accepted as soon as its end marker is seen.
      if (!getParameters().isUseLrc()) {

        if (getParameters().usesAck()) {
          stxLog_.finer("received something --> ACK");
          getConnection().pedanticWrite(ACK);
        }

        break;
      } else {

        // The byte after the end marker is the sender's LRC and is compared with the running XOR.
        byte lrc_cand = getNextRawBufferByte(readAhead);

        if (readAhead[0] > 0) readAhead[0]--;

        if (lrc_cand == lrc) {
          if (getParameters().usesAck()) {
            if (stxLog_.isLoggable(Level.FINER)) {
              stxLog_.finer(new StringBuffer("Received LRC 0x").append(LogUtil.getByteToHexStr(lrc_cand))
                  .append(" OK --> ACK").toString());
            }
            getConnection().pedanticWrite(ACK);
          }
          break;
        } else {
          // On a mismatch, the decoded bytes are dropped and the loop waits for another frame,
          // which after a NAK would be the peer's resend.
          synchronized (this) {
            readCache_.clear();
          }
          if (getParameters().usesAck()) {
            stxLog_.fine(new StringBuffer("Received LRC 0x").append(LogUtil.getByteToHexStr(lrc_cand))
                .append(" does not match 0x").append(LogUtil.getByteToHexStr(lrc)).append(" --> NAK").toString());
            getConnection().pedanticWrite(NAK);
          } else {
            stxLog_.fine(new StringBuffer("Received LRC 0x").append(LogUtil.getByteToHexStr(lrc_cand))
                .append(" does not match 0x").append(LogUtil.getByteToHexStr(lrc))
                .append(" but I am not allowed to send a NAK!").toString());
          }
        }
      }
    }

    // Restarting the timer here makes the next writeFrame wait the minimum delay after this
    // received frame.
    if (getParameters().getMinFrameDelay() != 0) {
      minFrameDelayTimer_.restart(getParameters().getMinFrameDelay());
    }
  }

  protected synchronized boolean inFrame() {
    // True while decoded bytes are waiting to be returned by doRead.
    return readCache_.getLength() > 0;
  }

  /**
   * Refills the raw cache only when it is empty, reading up to readAhead[0] bytes, then pops one
   * byte. It throws ProtocolReadTimeoutException if no byte could be obtained.
   */
  protected byte getNextRawBufferByte(final int readAhead[]) throws CommException {
    if (getRawCacheLength() == 0) {
      int rahp = readAhead[0];
      // A zero hint is raised to 1 so bytes that follow a completed frame can still be fetched.
      if (rahp == 0) rahp = 1; // frame completed.. but there might be
      // some pending ENQ Enter/Exit bytes..
      if (isVerboseLog()) {
        stxLog_.finer(new StringBuffer("filling cache with up to ").append(rahp).append(" for ").append(readAhead[0])
            .append(" bytes").toString());
      }
      if (getParameters().getReadingPolicy() == 1) {
        // read up to "rahp" bytes with inter-frame timeouts

        TimeoutRestorer tr = new TimeoutRestorer(this);
        try {
          configureInterFrameTimeouts();

          ByteBuffer temp = new ByteBuffer();
          getConnection().read(temp, rahp);
          synchronized (this) {
            this.readCacheRaw_.append(temp);
          }
        } finally {
          tr.restore();
        }

        // If the short inter-frame timeouts yielded nothing, one byte is tried with the normal
        // timeouts before giving up.
        if (getRawCacheLength() == 0) {
          if (isVerboseLog()) {
            stxLog_.finer("filling cache with ONE byte at least but"
                + " with  normal timeouts");
          }
          byte[] temp2 = new byte[1];
          if (getConnection().read(temp2, 1) > 0) {
            synchronized (this) {
              readCacheRaw_.append(temp2);
            }
          }
        }
      } else {
        ByteBuffer temp = new ByteBuffer();
        getConnection().read(temp, rahp);
        synchronized (this) {
          this.readCacheRaw_.append(temp);
        }
      }
    }

    if (getRawCacheLength() == 0) {
      stxLog_.finest("failed to fill cache - inter-frame-timeout");
      throw new ProtocolReadTimeoutException(getName());
    }

    synchronized (this) {
      byte cc = this.readCacheRaw_.getArray()[0];
      this.readCacheRaw_.remove(0, 1);
      // The counter never goes below zero, even after the expected bytes are used up.
      if (readAhead[0] > 0) readAhead[0]--;
      return cc;
    }
  }

  protected synchronized int getRawCacheLength() {
    return this.readCacheRaw_.getLength();
  }

  protected synchronized void appendByteToReadCache(final byte cc) {
    readCache_.append(cc);
  }

  protected synchronized boolean isVerboseLog() {
    return verboseLog_;
  }

  protected int writeFrame(final ByteBuffer frame) throws CommException {

    if (getParameters().getMinFrameDelay() != 0) {
      // Blocks until the minimum delay since the last frame sent or received has passed.
      if (!minFrameDelayTimer_.isExpired()) {
        stxLog_.finer(new StringBuffer("Extra delay of ").append(minFrameDelayTimer_.getTimeRemaining()).append(" ms")
            .toString());
        minFrameDelayTimer_.waitUntilExpired();
      }
    }

    int ret = 0;

    // The frame is sent up to retries+1 times; with retries 2 that is at most three sends.
    for (int retry = 0; retry <= getParameters().getRetries(); retry++) {
      stxLog_.finer(new StringBuffer("Try ").append(retry).append("/").append(getParameters().getRetries()).toString());

      getConnection().pedanticWrite(frame.getArray());

      // Without ACK use, the first write counts as success and no answer is read.
      if (!getParameters().usesAck()) {
        ret = frame.getLength();
        break;
      }

      // lese Ack
      byte[] ack_buffer = new byte[1];

      TimeoutRestorer tr = new TimeoutRestorer(this);

      int len;

      try {
        configureAckwaitTimeouts();

        // Junk bytes are skipped; the loop ends on ACK, on NAK, or when a read returns something
        // other than one byte.
        while (true) {
          len = getConnection().read(ack_buffer, 1);
          if (len == 1 && ack_buffer[0] != ACK[0] && ack_buffer[0] != NAK[0]) {
            // skip junk until ACK or NAK
          } else {
            break;
          }
        }

      } finally {
        tr.restore();
      }

      // Only a silent first attempt triggers the auto increase. Example: a delay of 0 becomes 50
      // ms, and the timer is created at that point.
      if (len == 0 && retry == 0) {
        stxLog_.finer("no response!");
        if (getParameters().isAutoDelayIncrease()) {
          getParameters().setMinFrameDelay(getParameters().getMinFrameDelay() + 50);
          if (minFrameDelayTimer_ == null) {
            minFrameDelayTimer_ = new Timer("Frame Delay Timer", getParameters().getMinFrameDelay());
          }
          stxLog_.fine(new StringBuffer("Auto delay increase: increased to ")
              .append(getParameters().getMinFrameDelay()).append(" ms").toString());
        }
      } else if (len == 1 && ack_buffer[0] == ACK[0]) {
        stxLog_.finer("ACK received.");
        ret = frame.getLength();
        break;
      } else if (len == 1 && ack_buffer[0] == NAK[0]) {
        stxLog_.fine("NAK received!");
      } else {
        // Reached when a later attempt returns no byte or the read count is not 1; the underlying
        // connection is cleared before the next send.
        stxLog_.fine("junk character " + LogUtil.getByteToHexStr(ack_buffer[0]) + " received!");
        getConnection().clear();
      }
    }

    if (getParameters().getMinFrameDelay() != 0) {
      // Restarting after every write attempt sequence enforces the delay before the next frame,
      // whether it was acknowledged or not.
      minFrameDelayTimer_.restart(getParameters().getMinFrameDelay());
    }

    // Returns 0 when no attempt was acknowledged, which doWrite reports as nothing written.
    return ret;
  }
}
