/*
 * Extends the standard plugin with a read cache. readNio pulls at least 1024 bytes at a time from
 * the connection with zero timeouts. Whatever the caller did not ask for stays in readCache_, and
 * later calls are served from it before the connection is read again. read polls readNio, sleeping
 * between passes, until the requested count arrives or the operation timeout runs out. connect
 * empties the cache first, and writes go to the connection with no timeout arguments.
 */
package com.alnolix.fr.jc3api.plugin;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiUtils;

public class JC3ApiCommsPluginNioImpl extends JC3ApiCommsPluginStdImpl
{
    final static protected String COMMS_PLUGIN_NIO_NAME = "nio";
    @Override
    protected String getPluginName()
    {
        return COMMS_PLUGIN_NIO_NAME;
    }


    /**
     * readCache_ contains all the bytes read but not yet given to caller
     */
    protected ByteBuffer readCache_ = new ByteBuffer();

    /**
     * create
     * Prepare the plugin environment
     */
    @Override
    public String create(long _operationTimeout, Object _pluginObject, JC3ApiPluginLogger _pluginLogger)
    {
        return super.create(_operationTimeout, _pluginObject, _pluginLogger);
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    @Override
    public JC3ApiCommsPlugin.JC3ApiCommsPluginConnectResult connect(String _params, long _connectTimeout)
    {
        // The cache is cleared before connecting, even if super.connect then reports already
        // connected or fails, so stale bytes cannot be served on the new connection.
        readCache_.clear();

        return super.connect(_params, _connectTimeout);
    }

    @Override
    public JC3ApiCommsPlugin.JC3ApiCommsPluginDisconnectResult disconnect()
    {
        return super.disconnect();
    }

    public int writeNio(byte[] buffer)
    {
        int bytesOut;

        try
        {
            // The caller's timeout is not passed on; only the buffer goes to the connection.
            bytesOut = connection_.write(buffer);
        }
        catch (CommException e)
        {
            pluginLogger_.error("Write error : " + e);
            return WRITE_ERR_FAILED;
        }

        return bytesOut;
    }

    public int write(byte[] buffer, long operationTimeout)
    {
        // operationTimeout is ignored; see writeNio.
        return writeNio(buffer);
    }

    /**
     * Moves up to maxLen cached bytes into buffer and drops them from the cache
     */
    protected int readFromCache(byte[] buffer, int maxLen)
    {
        int bytesRead;

        int bytesInCache = readCache_.getLength();
        if (bytesInCache == 0)
        {
            return 0;
        }

        // Copies the smaller of the cached count and maxLen: with 1500 bytes cached and maxLen
        // 1024, 1024 are copied and 476 stay cached for the next call.
        if (bytesInCache <= maxLen)
        {
            bytesRead = bytesInCache;
        }
        else
        {
            bytesRead = maxLen;
        }

        // Copies from the front of the cache; the remove below drops exactly those bytes, so the
        // next call starts at the following unread byte.
        System.arraycopy(readCache_.getArray(), 0, buffer, 0, bytesRead);

        readCache_.remove(0, bytesRead);

        return bytesRead;
    }
    /**
     * Serves from the cache when it holds data, otherwise reads at least
     * 1024 bytes from the connection and keeps the surplus in the cache
     */
    public int readNio(byte[] buffer)
    {
        // Cached data is returned without reading the connection, even when it is fewer bytes than
        // buffer can hold.
        if (readCache_.getLength() > 0)
        {
            return readFromCache(buffer, buffer.length);
        }

        long byteReadTimeout = 0;

        int bytesRead;
        byte[] localBuffer;
        int readSize;

        // Small requests still fetch a larger chunk: a 10-byte request reads up to 1024 bytes and
        // leaves the rest cached.
        if (buffer.length < 1024)
        {
            readSize = 1024;
        }
        else
        {
            readSize = buffer.length;
        }

        localBuffer = new byte[readSize];

        try
        {
            // Zero is passed for both timeouts; the waiting for data is done by the polling loop
            // in read().
            bytesRead = connection_.read(localBuffer, readSize, 0, byteReadTimeout);
            if (bytesRead > 0)
            {
                readCache_.append(localBuffer, 0, bytesRead);
                pluginLogger_.debug(
                    "Saved " + bytesRead + " bytes to cache (" + buffer.length + " bytes requested) :" +
                    LogUtil.getBinaryToHexDump(localBuffer, 0, bytesRead));
                // The data goes through the cache so that at most buffer.length bytes are returned
                // and the surplus is kept for the next call.
                return readFromCache(buffer, buffer.length);
            }

            // Zero or any other non-positive count from the connection is returned as is, without
            // touching the cache.
            return bytesRead;
        }
        catch (ConnectionClosedByPeerException e)
        {
            pluginLogger_.error("Read error : " + e);
            return READ_ERR_CLOSED_BY_PEER;
        }
        catch (CommException e)
        {
            pluginLogger_.error("Read error : " + e);
            return READ_ERR_FAILED;
        }

    }

    /**
     * Polls readNio until maxLen bytes are gathered or the timeout elapses
     */
    public int read(byte[] buffer, int maxLen, long _operationTimeout)
    {
        // A maxLen larger than the buffer is rejected before any read, leaving the cache
        // untouched.
        if ( maxLen > buffer.length )
        {
            return READ_ERR_BAD_PARAMS;
        }


        long startTick = JC3ApiUtils.GetTick();
        long timeout = _operationTimeout;

        int totalBytesRead = 0;

        do
        {
            // Each pass asks only for the bytes still missing, so readNio never hands back more
            // than maxLen in total; any surplus stays cached.
            byte[] localBuffer = new byte[maxLen - totalBytesRead];
            int bytesRead = readNio(localBuffer);
            if (bytesRead < 0)
            {
                // A negative result is an error code and is returned directly, even if earlier
                // passes already copied bytes into buffer.
                return bytesRead;
            }
            System.arraycopy(localBuffer, 0, buffer, totalBytesRead, bytesRead);
            totalBytesRead += bytesRead;

            if (totalBytesRead < maxLen)
            {
                // Remaining time is recomputed from the start tick, not from the previous pass, so
                // the total wait stays bounded by _operationTimeout.
                timeout = _operationTimeout - (JC3ApiUtils.GetTick() - startTick);

                if (timeout > 0)
                {
                    long sleepTime;
                    // Sleep policy on the remaining time: above 100 sleep 50; from 20 to 100 sleep
                    // all but 20 (60 left sleeps 40); under 20 retry at once.
                    if (timeout > 100)
                        sleepTime = 50;
                    else if (timeout < 20)
                        sleepTime = 0;
                    else
                        sleepTime = timeout - 20;

                    if (sleepTime > 0)
                    {
                        try
                        {
                            // An interrupt only ends this sleep early; the loop carries on.
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
            }
        }
        while ((totalBytesRead < maxLen) && (timeout > 0));

        // Fewer than maxLen bytes means the timeout ran out; a non-positive _operationTimeout
        // allows a single pass.
        return totalBytesRead;
    }

}
