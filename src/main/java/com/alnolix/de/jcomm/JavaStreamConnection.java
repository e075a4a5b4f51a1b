package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Implements Connection to read/write data buffers via java streams.
* NOTE: All java streams must supply the method available() and be able to
* return a real value, not only 0 or 1.
*/
public class JavaStreamConnection
    extends ConcreteConnectionBase
{
    private InputStream         input_;
    private OutputStream        output_;
    protected Logger           streamLogger_;
    private String              name_;

    /**
    * Flags EOF on the input stream. Used in doConcreteRead() to prevent
    * further reading.
    */
    private boolean             eofRead_;

    /**
    * Max delay (in milliseconds) expected with repeated calls of 
    * System.currentTimeMillis() and Thread.sleep(). This estimation is
    * done in the constructor and not updated after that.
    */
    private long                maxDeviation_;

    /** determines the "poll base" (typical observed actual poll intervals).
     */
    private int                 pollBase_;




    /**
     * Default constructor with default timeout values.
     * @param input    Java Stream of input
     * @param output    Java Stream of output
     * @throws CommException
     */
    public JavaStreamConnection(InputStream input, OutputStream output)
    throws CommException
    {
        // Default timeouts: 60 s total and 6 s per byte for both reading and writing.
        super(60000L, 6000L, 60000L, 6000L, null);
        construct(input, output);
    }

    /**
     * Constructor with timeout values.
     * @param input            Java Stream of input
     * @param output            Java Stream of output
     * @param totalReadTimeout total read timeout (in msec)
     * @param byteReadTimeout intercharacter read timeout (in msec)
     * @param totalWriteTimeout total write timeout (in msec)
     * @param byteWriteTimeout intercharacter write timeout (in msec)
     * @throws CommException
     */
    public JavaStreamConnection(InputStream input,
                                OutputStream output,
                                long totalReadTimeout,
                                long byteReadTimeout,
                                long totalWriteTimeout,
                                long byteWriteTimeout)
    throws CommException
    {
        super(totalReadTimeout,
              byteReadTimeout,
              totalWriteTimeout,
              byteWriteTimeout, 
              null);
        construct(input, output);
    }

    /**
    * Constructor called from other internal constructors.
    */
    protected void construct(InputStream input, OutputStream output)
    {
        input_ = input;
        output_ = output;

        streamLogger_ = Logger.getLogger("com.alnolix.de.jcomm.stream");

        streamLogger_.finest ("*** It is recommended to set the logger "
                                + "`com.alnolix.de.jcomm.stream' to level `Fine' "
                                + "or at least `Finer' to avoid poll-logging.");

        name_ = "javastream";
        eofRead_ = false;

        maxDeviation_ = 0L;
        pollBase_ = 10;
        // The poll timing is measured once per connection and never updated, so later load changes
        // are not followed.
        estimatePollBase ();

        // Out-of-range values are only logged; construction still goes on.
        if (maxDeviation_ < 0L  ||  maxDeviation_ > 100L)
        {
            streamLogger_.info ("warning, strange maxDeviation_ ("
                                     + maxDeviation_ + " ms), probably "
                                     + "this won't work well");
        }
        if (pollBase_ < 2  ||  pollBase_ > 100)
        {
            streamLogger_.info ("warning, strange pollBase_ ("
                                     + pollBase_ + " ms), probably "
                                     + "this won't work well");
        }
        // If one sleep can overrun by more than ten poll bases, the poll delays computed from
        // pollBase_ lose their meaning.
        if (pollBase_ * 10 < maxDeviation_)
        {
            streamLogger_.info ("warning, 10 * pollBase_ ("
                                     + pollBase_ * 10 + " ms) is less "
                                     + "than maxDeviation_ ("
                                     +  maxDeviation_ + " ms), probably "
                                     + "this won't work well");
        }
        Logger.getLogger("com.alnolix.de.jcomm.ctrl")
                .finest ("JavaStreamConnection "
                             + name_
                             + " constructed ( poll base = "
                             + pollBase_
                             + " ms)");

    }  // construct

    /**
    * Tries to estimate the delay between repeated calls of 
    * System.currentTimeMillis() and Thread.sleep() that is to be expected
    * in this system. Set pollBase_ to a useful value.
    */
    protected void estimatePollBase ()
    {
        long start;
        long elapsed;
        int  n;
        int  i;

        n = 3;

        // Three sleep(1) calls show how long a 1 ms sleep really takes on this system.
        start = System.currentTimeMillis ();
        for (i = 0;  i < n;  i++)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException try_again)
            {
                // An interrupt cuts the loop short, but elapsed is still divided by n, so the
                // estimate then comes out too small.
                break;
            }
        }
        elapsed = System.currentTimeMillis () - start;

        // The overrun per sleep is the time taken minus the 1 ms asked for, e.g. 33 ms over 3
        // sleeps gives 11 - 1 = 10 ms.
        maxDeviation_ = elapsed/n - 1;

        // Coarse timers get a larger poll base, e.g. 11 ms per sleep selects 10 ms.
        if (elapsed/n < 10)
        {
            pollBase_ = 5;
        }
        else if (elapsed/n < 50)
        {
            pollBase_ = 10;
        }
        else
        {
            pollBase_ = 20;
        }
        // With timers coarser than 1 ms, elapsed can be 0, so 0/3 - 1 gives -1, clamped here to 0.
        if (maxDeviation_ < 0L)
        {
            streamLogger_.info("calculated negative timing deviation ("
                                 + maxDeviation_
                                 + ") - this should be impossible! "
                                 + "Using zero deviation instead.");
            maxDeviation_ = 0L;
        }
        if (maxDeviation_ > 100L)
        {
            streamLogger_.info("calculated timing deviation ("
                                 + maxDeviation_
                                 + ") is larger that 100 ms. This looks "
                                 + "strange. For safety the value is limited "
                                 + "to 100 ms.");
            // The deviation is capped at 100 ms so a single slow sample cannot stretch every poll.
            maxDeviation_ = 100L;
        }
        streamLogger_.finest(" poll base = "
                               + pollBase_
                               + " ms (elapsed = "
                               + elapsed
                               + " ms) --> poll delay between "
                               + pollBase_*2
                               + " and "
                               + pollBase_*25
                               + " ms"
                               + " (timing deviation = "
                               + maxDeviation_
                               + " ms)");

    }  // estimatePollBase



    @Override
    public void destroy ()
    throws CommException
    {
        super.destroy();
        Logger.getLogger("com.alnolix.de.jcomm.ctrl")
            .finest ("JavaStreamConnection destroyed");
    }



    /*
     * Handle a procedure message. See description in ConcreteConnection.
     * The command "stream" is rejected as not supported.
     */
    @Override
    public void handleMessage(String command,
                              String subCommand,
                              ByteBuffer in,
                              ByteBuffer out)
    throws CommException
    {
        // The base class gets the message first; "stream" is refused only after it has been
        // handled there.
        super.handleMessage(command, subCommand, in, out);

        // The check is case insensitive, so "STREAM" is refused as well.
        if (command.compareToIgnoreCase("stream") == 0)
        {
            CommException c  = new CommException(getName());
            c.appendInfo ("handleMessage(\""
                               + command
                               + "\", \""
                               + subCommand
                               + "\", ...): "
                               + "command is invalid (not supported)");
            throw c;
        }
    }

    /**
    * Returns the name of the connection.
    */
    @Override
    public String getName ()
    throws CommException
    {
        return name_;
    }


    /**
    * Query network information from this connection.
    * The type is set to "javastream", address and port are set empty.
    * @param type	    the port type
    * @param address	the address
    * @param port	    the port
    * @param info	    not changed
    * @exception CommException in case of an error
    */
    @Override
    public void getNetworkInfo (StringBuffer type,
                                StringBuffer address,
                                StringBuffer port,
                                StringBuffer info)
    throws CommException
    {
        type.replace   (0, type.length (),   "javastream");
        // A stream has no address or port, so both are cleared; info is left unchanged.
        address.replace(0, address.length(), "");
        port.replace   (0, port.length (),   "");
    }



    /**
    * Returns true if the given buffer is to be written byte by byte,
    * false if it is to be written in one chunk.
    * Short buffers (up to 12 bytes) with a current timeout of at most
    * 10 seconds are written byte by byte.
    */
    protected boolean getWriteMode(byte[] byteVector, ConnectionTimeouts timeouts)
    {
        boolean   writeAll;
        // Byte-by-byte writing is the default and is turned off by either rule below.
        writeAll = true;  

        // If byteVector is longer than 12 then write in one chunk.
        // It is independent on timeouts!

        if (byteVector.length > 12)
        {
            writeAll = false;
            streamLogger_.fine ("getWriteMode long "
                                     + "buffer (" + byteVector.length
                                     + " > 12 bytes) will  write in one chunk!");
        }

        // The current timeout can be the total or the intercharacter one; above 10 s the buffer
        // goes out in one chunk even if it is short.
        if (timeouts.getCurrentTimeout() > 10000L)
        {
            writeAll = false;
            streamLogger_.fine ("getWriteMode long "
                                     + "timeouts ("
                                     + timeouts.getCurrentTimeout()
                                     + " > 10 sec): will write "
                                     + "in one chunk!");
        }
        return  writeAll;
    }



    /**
    * Writes a byte[] data to the port.
    *
    * <pre>
    * Depending on getWriteMode() the buffer is either written
    * byte by byte, stopping when the write timeout expires,
    * or in one chunk.
    * </pre>
    * @param data the bytes to write
    * @return the number of bytes written
    * @throws CommException in case of an IOException
    */
    @Override
    protected int doConcreteWrite(byte[] data)
    throws CommException
    {
        ConnectionTimeouts    wto;             // write timeouts
        int                   i;               // in mode "byte at a time": byte index
        boolean               writeInChunk;    // as-is ("big") or byte at a time
        long                  chunkStart;
        long                  charIntervall;

        //
        wto      = getWriteTimeouts();
        // Despite the name, the result is true for byte-by-byte mode and false for a single chunk.
        writeInChunk = getWriteMode (data, wto);
        chunkStart   = System.currentTimeMillis ();        
        
        if (writeInChunk == false)
        {
            // stream.write() always writes the complete buffer or throws exception

            try
            {
                // we want to be able to measure the time for that big chunk, too

                output_.write(data);
                // Flushing is needed so the measured time covers the actual delivery and not only
                // buffering.
                output_.flush();
                charIntervall = System.currentTimeMillis () - chunkStart;

                if (streamLogger_.isLoggable (Level.FINEST))
                {
                    streamLogger_.finest ("doConcreteWrite in one "
                                             + "chunk: wrote all "
                                             + data.length
                                             + " bytes ("
                                             + LogUtil.getBinaryToHexStr (data, 0, data.length)
                                             + "), elapsed = "
                                             + charIntervall
                                             + "ms");
                }
            }
            catch (IOException x)
            {
                streamLogger_.finest ("doConcreteWrite: IOException: " 
                                            + x);
                throw new CommException(x, getName());
            }
            // A chunk write either completes or throws, so the full length is reported.
            return  data.length;
        }
        else
        {
            int       bytesWritten;
            long      byteStart;
            
            //////////////////////////////////////////////////////////////
            //
            // go through vector byte for byte
            //
            //////////////////////////////////////////////////////////////
            for (i = 0, bytesWritten = 0;
                i < data.length;  i++)
            {
                try
                {
                    byteStart = System.currentTimeMillis ();
                    output_.write(data[i]);
                    // Each byte is flushed on its own so timeouts apply per byte.
                    output_.flush();

                    bytesWritten++;
                    long now = System.currentTimeMillis();
                    charIntervall = now - byteStart;
                    long chunkTime = now - chunkStart;

                    // Only the time spent in each write is charged against the timeout, not the
                    // time in between.
                    wto.reduceLeftTotalTimeoutBy (charIntervall);

                    if (streamLogger_.isLoggable (Level.FINEST))
                    {
                        streamLogger_.finest ("doConcreteWrite in loop "
                                                   + 0
                                                   + ": wrote a byte ("
                                                   + LogUtil.getBinaryToHexStr (data, i, 1)
                                                   + "), elapsed = "
                                                   + charIntervall
                                                   + " ms"
                                                   + " (left intercharacter "
                                                   + "timeout = "
                                                   + wto.getCurrentTimeout()
                                                   + " ms"
                                                   + ", elapsed total = "
                                                   + chunkTime + "ms"
                                                   + ")");
                    }
                }
                catch (IOException x)
                {
                    streamLogger_.finest ("doConcreteWrite: IOException: " 
                                                + x);
                    throw new CommException(x, getName());
                }
                // The timeout is checked only after a byte is written, so at least one byte goes
                // out before stopping.
                if (wto.isTimedout())
                {
                    break;
                }
            }

            if (bytesWritten == data.length)
            {
                streamLogger_.finest(
                        "buffer written completely --> done.");
            }
            // A short count means the timeout ran out; the rest of the buffer was not sent.
            return  bytesWritten;
        }
    }



    /**
     * Reads up to expected bytes from the input stream into data.
     * Polls input_.available() until bytes arrive or the current
     * (total resp. intercharacter) read timeout expires.
     * WARNING: Once a stream throws an IOException, no further access to
     * that stream is possible. No way of handling of errors is known!
     * 
     * @param data   buffer to read into
     * @param expected    number of bytes to read
     * @return       number of bytes read
     * @throws CommException    in case of an error, or
     *               ConnectionClosedByPeerException if EOF was read before
    */
    @Override
    protected int doConcreteRead(byte[] data, int expected)
    throws CommException
    {
        ConnectionTimeouts rto;                   /* read timeouts */
        int                pos;                   /* next byte to be sorted into buffer */
        int                byteavail;             /* # of available bytes */
        int                toRead;                /* number of bytes to read next */
        int                n;
        long               chunkStart;

        // After EOF every later read fails at once instead of polling a closed stream until the
        // timeout.
        if (eofRead_)
        {
            streamLogger_.finest ("doConcreteRead already read EOF --> "
                                       + "throwing ConnectionClosedByPeerException ");
            CommException c = new ConnectionClosedByPeerException(getName());
            c.appendInfo ("Read EOF, closed by peer.");
            throw c;
        }

        //////////////////////////////////////////////////////////////////////////////
        //
        //  read N byte until N byte have been read, EOF or timeout:
        //       a) poll until bytes are available or timed out
        //       b) if nothing to read: return
        //       c) read the available bytes (at most what is still needed)
        //
        /////////////////////////////////////////////////////////////////////////////

        //
        rto = getReadTimeouts();
        pos = 0;
        do
        {
            chunkStart = System.currentTimeMillis ();
            
            if (streamLogger_.isLoggable (Level.FINEST))
            {
                streamLogger_.finest ("doConcreteRead (at pos = "
                                           + pos + " of " + expected + "): "
                                           + "left "
                                           + ((pos == 0)? "total": "intercharacter")
                                           + " timeout = "
                                           + rto.getCurrentTimeout()
                                           + " ms");
            }
            try
            {
                // available() is used so the loop never blocks in read(); a stream that always
                // reports 0 only ever times out.
                byteavail = input_.available();
            }
            catch (IOException x)
            {
                streamLogger_.finest ("doConcreteRead input_.available(): "
                                            + "IOException: " + x);
                throw new CommException(x, getName());
            }
            
            //////////////////////////////////////////////////////////////////////////////
            //
            // poll with growing sleep intervals (multiples of pollBase_)
            // while nothing is available and the timeout is not used up
            //
            ///////////////////////////////////////////////////////////////////////////////
            {
                int      pollCount;
                long     delayed;
                long     available;
                int      pollDelay;

                pollCount = 0;
                delayed   = 0L;
                // The timeout left is read once per round, at the start, and the poll stops when
                // the estimated sleep time reaches it.
                for (available  =  rto.getCurrentTimeout();
                    (byteavail == 0) && (delayed < available);
                     )
                {
                    long    actual;

                    actual = available - delayed;
                    // Near the end the sleep is cut to what is left minus half the typical
                    // overrun, so it does not overshoot the timeout.
                    if (actual < (pollBase_*4 + maxDeviation_))
                    {
                        pollDelay = (int)actual;
                        if (maxDeviation_ != 0)
                        {
                            pollDelay -= (maxDeviation_/2);
                            // Adds 1 ms after the subtraction, e.g. 12 ms left with a 4 ms
                            // deviation gives 12 - 2 + 1 = 11 ms.
                            pollDelay ++;  // for rounding
                        }
                        if (pollDelay < 1)
                        {
                            pollDelay = 1;
                        }
                    }
                    else if (actual < (pollBase_*10))
                    {
                        // The sleep grows with the time left, e.g. with pollBase_ 10: under 100 ms
                        // sleep 20, under 250 ms sleep 50.
                        pollDelay = pollBase_*2;
                    }
                    else if (actual < (pollBase_*25))
                    {
                        pollDelay = pollBase_*5;
                    }
                    else if ((actual >= (pollBase_*100)) && (pollCount >= 5))
                    {
                        pollDelay = pollBase_*25;
                    }
                    else
                    {
                        pollDelay = pollBase_*10;
                    }
                    // new: correction for systematical deviation of Thread.sleep()
                    // and System.currentTimeMillis()

                    {
                        if (streamLogger_.isLoggable (Level.FINEST))
                        {
                            streamLogger_.finest (
                                    "doConcreteRead poll in loop "
                                    + pollCount + ": delayed "
                                + delayed + " ms is less than "
                                + available + " ms, "
                                + actual + " ms left --> sleep("
                                + pollDelay + ")");
                        }
                        try
                        {
                            Thread.sleep(pollDelay);
                            delayed += pollDelay;
                            // Each sleep is assumed to overrun by half the measured deviation;
                            // this is only an estimate, corrected below.
                            delayed += (maxDeviation_/2);           // try to correct systematical deviation (expected to happen with every Thread.sleep())
                        }
                        catch (InterruptedException work_work)
                        {
                            /* nothing to do */
                        }
                    }
                    try
                    {
                        byteavail = input_.available();
                    }
                    catch (IOException x)
                    {
                        streamLogger_.finest ("doConcreteRead "
                                                    + "input_.available(): IOException: " + x);
                        throw new CommException(x, getName());
                    }
                    pollCount ++;

                    /*
                    * Correct the calculated delay by the measured time every 10 polls
                    * and when less than 250 ms of the timeout are left.
                    */
                    if (((pollCount % 10) == 0)   ||   ((available - delayed) < 250))
                    {
                        long    clockDelta;

                        clockDelta = System.currentTimeMillis () - chunkStart;
                        if (streamLogger_.isLoggable (Level.FINEST))
                        {
                            streamLogger_.finest ("doConcreteRead clock "
                                                       + "sync: "
                                                       + " calculated = " + delayed
                                                          +" ms, measured = "
                                                       + clockDelta + " ms"
                                                       + " (deviation since "
                                                       + "last sync = "
                                                       + (clockDelta-delayed) + " ms)");
                        }
                        delayed = clockDelta;
                    }
                }
            }
            {
                // Never take more than the caller still needs, even if more bytes are waiting.
                if ((expected - pos) > byteavail)
                {
                    n = byteavail;    /* read what is there */
                }
                else
                {
                    n = expected - pos; /* read only what we need */
                }
                toRead = n;
            }
            ////////////////////////////////////////////////
            //
            // if nothing to read: return what was read so far
            //
            ////////////////////////////////////////////////
            if (streamLogger_.isLoggable (Level.FINEST))
            {
                streamLogger_.finest ("doConcreteRead "
                                           + "(at pos = "
                                           + pos + " of " + expected
                                           + "): toRead = " + toRead
                                           + " of " + byteavail
                                           + " bytes available");
            }
            // Zero means either nothing arrived before the timeout or the buffer is already full;
            // both return what was read so far.
            if (toRead == 0)
            {
                if (byteavail == 0)
                {
                    streamLogger_.finest("doConcreteRead: "
                                              + "timed out --> done.");
                }
                if (pos == expected)
                {
                    streamLogger_.finest("doConcreteRead: "
                                              + "buffer full --> done.");
                }
                return  pos;
            }
            else if (toRead < 0)
            {
                streamLogger_.warning("Bug in JavaStreamConnection: "
                                          + "calculated negative toRead!");
            }
            if ((pos >= expected)
            &&  (toRead > 0))
            {
                streamLogger_.warning("Bug in JavaStreamConnection: "
                                          + "pos >= bufsize but toRead!");
            }
            ///////////////////////////////////////////////
            //
            // read subByteVector
            //
            ///////////////////////////////////////////////
            try
            {
                n = input_.read(data, pos, toRead);
                // EOF is remembered so the loop ends now and the next call throws
                // ConnectionClosedByPeerException.
                if (n == -1)
                {
                    streamLogger_.finest ("doConcreteRead"
                                               + " input_.read() "
                                               + " returned -1 --> EOF");
                    eofRead_  = true;
                    // Setting n to 0 keeps pos from moving back by one.
                    n = 0;      /* read no more bytes */
                }
            }
            catch (IOException x)
            {
                streamLogger_.finest ("doConcreteRead input_.read(): "
                                            + "IOException: " + x);
                throw new CommException(x, getName());
            }
            pos += n;
            
            ////////////////////////////////////////////////////////////
            //
            // dump the data just read
            //
            ////////////////////////////////////////////////////////////
            if (streamLogger_.isLoggable (Level.FINER))
            {
                streamLogger_.finer ("doConcreteRead: read = "
                                          + n
                                          + " of " + toRead + " to read;"
                                          + " now at pos = "
                                          + pos + " of " + expected
                                          + " (had "
                                          + byteavail + " available, left "
                                          + ((pos == 0)? "total": "intercharacter")
                                          + " timeout = "
                                          + rto.getCurrentTimeout() + "ms"
                                          + "), bytes "
                                          + LogUtil.getBinaryToHexStr (
                                               data,
                                               pos - n, n)
                                          + (eofRead_ ? "EOF": ""));
            }
        long now = System.currentTimeMillis();
        long chunkTime = now - chunkStart;
        // The whole round, polling and reading, is charged against the timeout; after the first
        // byte the intercharacter timeout applies.
        rto.reduceLeftTotalTimeoutBy(chunkTime);

        if (streamLogger_.isLoggable (Level.FINEST))
        {
            streamLogger_.finest ("doConcreteRead after poll (took "
                                       + chunkTime + " ms): left "
                                       + ((pos == 0)? "total": "intercharacter")
                                       + " timeout = "
                                       + rto.getCurrentTimeout() + " ms"
                                       + (eofRead_? " EOF!": ""));
        }
        }
        // The loop ends on timeout, a full buffer or EOF, whichever comes first.
        while ((rto.isTimedout() == false)
               && (pos < expected)
               && (eofRead_ == false));


        if (pos == expected)
        {
            streamLogger_.finest("doConcreteRead: "
                                      + "buffer full --> done.");
        }
        // The bytes read so far are returned; a count below expected is not an error here.
        return  pos;
    }  // doConcreteRead
}
