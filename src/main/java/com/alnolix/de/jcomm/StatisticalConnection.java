package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

/**
 * A <code>StatisticalConnection</code> class gives information about the communication
 * partner, eg. the bytes read or written.
 *
 */
public class StatisticalConnection extends ConnectionDecorator
{

    /**
     * The count of successfully read bytes.
     */
    private int bytesRead_ = 0;

    /**
     * THe count of sucessfully written bytes.
     */
    private int bytesWritten_ = 0;

    /**
     * The indicator for the start/stop watch.
     */
    private boolean active_ = false;

    /**
     * The time the start watch has started.
     */
    private long activated_ = 0;

    /**
     * The active time in milliseconds.
     */
    private long activeTime_ = 0;

    /**
     * Creates a new instance of a <code>StatisticalConnection</code>.
     *
     * @param conn the decorated <code>Connection</code>.
     * @throws CommException any error
     */
    public StatisticalConnection (Connection conn) throws CommException
    {
        super (conn);

        decoratorName_ = "StatisticalConnection (";
        decoratorName_ += getConnectionName();
        decoratorName_ += ")";
    }

    /**
     * Destroy this <code>Connection</code>.
     *
     * @throws CommException on any error while shutting down
     * @see Connection#destroy
     */
    public void destroy() throws CommException
    {
        super.destroy();
    }

    /**
     * Returns the read bytes and written bytes in a String.
     *
     * @return a String with read and written bytes
     */
    public String toString()
    {
        String result = decoratorName_;
        result += " ";
        result += bytesRead_;
        result += " bytes read, ";
        result += bytesWritten_;
        result += " bytes written";
        return result;
    }

    /**
     * Invokes commands for this <code>StatisticalConnection</code>.
     *
     * @param cmdGroup the command group.
     * @param cmd the command.
     * @param cmdParams specific command parameters.
     * @param response the response filled in this method.
     * @throws CommException on any error
     */
    protected synchronized void doHandleMessage (String cmdGroup,
            String cmd,
            ByteBuffer cmdParams,
            ByteBuffer response) throws CommException
    {
        if (cmdGroup.compareToIgnoreCase("stats") == 0)
        {
            if (cmd.compareToIgnoreCase("activate") == 0)
            {
                activate();
            }
            else if (cmd.compareToIgnoreCase("deactivate") == 0)
            {
                deActivate();
            }
            else
            {
                // Invalid command
                CommException ce = new CommException(getName());
                ce.appendInfo("handleMessage(\"" + cmdGroup + "\", \"" + cmd + "\", ...): command is invalid (not supported)");
                throw ce;
            }
        }
    }

    /**
     * Reads bytes from the decorated <code>Connection</code>, returning the number of bytes read.
     *
     * @param buf array of bytes to write read bytes to
     * @param len number of bytes we'd like to read
     * @return the number of bytes read
     * @exception CommException on any error
     */
    protected int doRead (byte[] buf, int len) throws CommException
    {
        // Activate measurements.
        activate();

        int b = super.doRead(buf, len);
        synchronized (this)
        {
            bytesRead_ += b;
            return b;
        }
    }

    /**
     * Clears all message buffer specific to this <code>StatisticalConnection</code>.
     *
     * @throws CommException on error
     */
    protected synchronized void doClear() throws CommException
    {
    }

    /**
     * Writes bytes to the decorated <code>Connection</code>, returning the number of bytes written.
     *
     * @param data the bytes that should be written
     * @return the number of bytes written
     * @exception CommException on any error
     */
    protected int doWrite (byte[] data) throws CommException
    {
        // Activate measurements.
        activate();

        int b = super.doWrite(data);
        synchronized (this)
        {
            bytesWritten_ += b;
            return b;
        }
    }

    /**
     * Returns the count of successfully read bytes.
     *
     * @return the number of bytes read.
     */
    public synchronized int getBytesRead()
    {
        return bytesRead_;
    }

    /**
     * Returns the count of successfully written bytes.
     *
     * @return the number of bytes written
     */
    public synchronized int getBytesWritten()
    {
        return bytesWritten_;
    }

    /**
     * Activates the 'activeTime watch'. Nested activations are ignored, i. e. activate a
     * second time has no sense.
     */
    public synchronized void activate()
    {
        if (active_)
        {
            return;
        }
        activated_ = System.currentTimeMillis();
        active_ = true;
    }

    /**
     * Deactivate current opened 'activeTime watch'.
     */
    public synchronized void deActivate()
    {
        if (! active_)
        {
            return;
        }
        long activeTime = System.currentTimeMillis() - activated_;
        activeTime_ += activeTime;
        active_ = false;
    }

    /**
     * Returns the active time in milliseconds, including the currently running
     * activation if any.
     * 
     * @return the time in milliseconds
     */
    public synchronized long getActiveTime()
    {
        if (! active_)
        {
            return activeTime_;
        }

        // Also include active time.
        long now = System.currentTimeMillis();
        long myActive = now - activated_;
        return activeTime_ + myActive;
    }

    /**
     * Formats a <code>float</code> with bandwidth information, on a human readable way.
     * 
     * @param bps the bytes per second value
     * @return a String containing the transfer bandwidth.
     */
    public static String formatBandwidth (float bps)
    {
        if (bps > 1024 * 1024 * 100) // 100 MB
        {
            return "" + (bps / 1024 / 1024) + " MB/sec";
        }
        else if (bps > 1024 * 100) // 100 kb
        {
            return "" + (bps / 1024) + " KB/sec";
        }
        else if (bps > 100) // 100 b
        {
            return "" + (bps) + " Byte/sec";
        }
        else
        {
            return "" + (bps * 60) + " Byte/min";
        }
    }

    /**
     * Returns the bytes read per second of active time.
     * 
     * @return the bytes read per second.
     */
    public float getBytesReadPerSecond()
    {
        float sec = (float) getActiveTime() / 1000F;
        if (sec < 0.5)
        {
            // Adjust
            sec = 0.5F;
        }
        return ((float) getBytesRead()) / sec;
    }

    /**
     * Returns the bytes written per second of active time.
     * 
     * @return the bytes written per second.
     */
    public float getBytesWrittenPerSecond()
    {
        float sec = (float) getActiveTime() / 1000F;
        if (sec < 0.5)
        {
            // Adjust
            sec = 0.5F;
        }
        return ((float) getBytesWritten()) / sec;
    }

    /**
     * Returns the ostensible bandwidth on a human readable way.
     * 
     * @return a human readable bandwidth.
     */
    public String getBandwidth()
    {
        String res = "";
        res += formatBandwidth(getBytesReadPerSecond());
        res += " in, ";
        res += formatBandwidth(getBytesWrittenPerSecond());
        res += " out";
        return res;
    }

}
