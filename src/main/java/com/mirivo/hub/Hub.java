/*
 * Hub drives a device over a pair of byte streams using framed packets, in the layout drawn below.
 * Either constructor starts a background receiver thread that splits incoming bytes into packets.
 * Event packets fill per-slave byte queues or call the SlaveConnection listener on new threads.
 * Any other packet is copied into mResponse and wakes the caller blocked in transmit. Every
 * command method goes through transmit, which is synchronized, so only one command waits for a
 * reply at a time; slave data is read from getDataInputStream's queue and sent through
 * getDataOutputStream.
 */
package com.mirivo.hub;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Hub implements Closeable
{
    /**
     * getSlaveType returns the raw response byte, so callers compare it with these codes and other
     * values can still appear.
     */
    public final static int SLAVE_TYPE_USB = 1;
    public final static int SLAVE_TYPE_RS232 = 2;
    
    /**
     * Compared against the raw byte that getSlaveState returns.
     */
    public final static int SLAVE_STATE_DISCONNECTED = 0;
    public final static int SLAVE_STATE_READY = 1;    
    public final static int SLAVE_STATE_UNKNOWN = 2;
    public final static int SLAVE_STATE_ERROR = 3;

    // Error codes.
    public final static int ERROR_INVALID_LENGTH = 0x02;
    /**
     * Like the rest of this group, these match the nonzero status byte that transmit turns into a
     * HubException.
     */
    public final static int ERROR_SLAVE = 0x03;
    public final static int ERROR_INVALID_COMMAND = 0x04;
    public final static int ERROR_TIMEOUT = 0x05;
    public final static int ERROR_COMMUNICATION = 0x13;
    public final static int ERROR_NVRAM = 0x14;

    // Events codes.
    public final static int EVENT_SLAVE_CONNECTED = 0x01;
    /**
     * Event codes arrive in the status byte of a packet whose command byte is zero; processEvent
     * ignores any code outside this group.
     */
    public final static int EVENT_SLAVE_DISCONNECTED = 0x02;
    public final static int EVENT_SLAVE_DATA_RECEIVED = 0x03;
    public final static int EVENT_SLAVE_OVERCURRENT = 0x04;
    
    
    /**
     * Each command code is written into byte 1 of a request by transmit.
     */
    private final static int COMMAND_DATA_WRITE = 0x01;
    private final static int COMMAND_GET_SLAVE_TYPE = 0x02;
    private final static int COMMAND_CHECK_SLAVE_CONNECTION = 0x03;
    private final static int COMMAND_WRITE_DATA_NVRAM = 0x04;
    private final static int COMMAND_READ_DATA_NVRAM = 0x05;
    private final static int COMMAND_CONFIGURE_RS232_SETTINGS = 0x20;
    private final static int COMMAND_GET_DEVICE_DESCRIPTOR = 0x10;
    private final static int COMMAND_GET_STRING_DESCRIPTOR = 0x11;
    private final static int COMMAND_SET_APPLE_CHARGE = 0x12;
    
    // Packet format
    //  0       1           2           3           4           5        6...n+5            n+6        
    // +-----+-----------+-----------+-----------+-----------+-----------+------------------+
    // |START| COMMAND   | EVENT     |Data len hi|Data len lo| Slave ID  | Data[1...n]      |
    // +-----+-----------+-----------+-----------+-----------+-----------+------------------+
    //        
    private final static int MAX_PACKET_SIZE = 2048;
    /**
     * Caps each slave's queue; addReceiverBuffer drops the oldest byte to make room once the cap
     * is reached.
     */
    private final static int MAX_RECEIVE_BUFFER_SIZE = 8192;
    /**
     * This is the header length, so the largest payload is 2048 - 6 = 2042 bytes.
     */
    private final static int MIN_PACKET_SIZE = 6;

    /**
     * Milliseconds that transmit waits for a reply.
     */
    private final static int DEVICE_TIMEOUT = 5000;
    /**
     * Static, so setDebug switches tracing for every Hub instance at once.
     */
    private static boolean sDEBUG = false; 

    /**
     * Holds the first IOException that ended the receiver thread; the data input stream rethrows
     * it from available and read.
     */
    private IOException mLastError;
    private OutputStream mBaseOutputStream;
    private InputStream mBaseInputStream;
    private ReceiverThread mReceiver;
    private SlaveConnection mSlaveConnection;
    
    /**
     * Maps each slave ID to its queue of received bytes; the map also serves as the lock and
     * wait/notify monitor for readers.
     */
    private final Map<Integer, LinkedList<Byte>> mReceiverBuffers = new HashMap<Integer, LinkedList<Byte>>();
    /**
     * The receiver copies the latest reply here; byte 0 equal to '<' marks an unconsumed reply,
     * and transmit resets it to zero.
     */
    private final byte[] mResponse = new byte[MAX_PACKET_SIZE];
    
    private class ReceiverThread extends Thread
    {
        @Override
        public void run()
        {
            // Bytes of a partial packet are kept here across reads; bufferSize counts the valid
            // bytes from index 0.
            final byte[] receiveBuffer = new byte[MAX_PACKET_SIZE];
            
            try
            {                
                int bufferSize = 0;
                while (true)
                {
                    // Reads only into the free tail; read returns 0 after a 10 ms sleep when
                    // nothing arrived, so this loop polls.
                    bufferSize += read(receiveBuffer, bufferSize, MAX_PACKET_SIZE - bufferSize);
                    while (bufferSize >= MIN_PACKET_SIZE) 
                    {
                        // Big-endian length from bytes 3 and 4: for example, 0x01 0x02 gives 258,
                        // so the whole packet is 264 bytes.
                        final int dataLength = ((receiveBuffer[3] & 0xFF) << 8) + (receiveBuffer[4] & 0xFF);
                        // A length above 2042 can never fit in the buffer; the exception ends the
                        // thread through the catch below.
                        if (dataLength > (MAX_PACKET_SIZE - MIN_PACKET_SIZE))
                            throw new IOException("Invalid data size");
                        
                        final int packetSize = dataLength + MIN_PACKET_SIZE;
                        // Only part of the packet has arrived, so read more before parsing.
                        if (bufferSize < packetSize)
                            break;

                        // Response or event
                        int commandId = (receiveBuffer[1] & 0xFF); 
                        int statusId = (receiveBuffer[2] & 0xFF);

                        // A packet with a nonzero command byte, or with both bytes zero, is
                        // handled as a response.
                        if (commandId == 0 && statusId > 0)
                        {
                            // Process event.
                            processEvent(statusId, receiveBuffer, packetSize);                            
                        }
                        else
                        {
                            // It's a command response; hand it to the waiting transmit call.
                            synchronized (mResponse)
                            {
                                // Copying from offset 0 keeps the start byte, which transmit
                                // checks for '<' to know a reply has arrived.
                                System.arraycopy(receiveBuffer, 0, mResponse, 0, packetSize);
                                mResponse.notify();
                            }
                        }
                        
                        // Remove packet from buffer
                        bufferSize -= packetSize;
                        // Shifting the rest down keeps the next packet at index 0, where the
                        // header parsing above expects it.
                        System.arraycopy(receiveBuffer, packetSize, receiveBuffer, 0, bufferSize);                                                
                        
                        // Stops parsing once an error has been recorded.
                        if (mLastError != null)
                        {
                            break;
                        }
                    }
                    
                    if (mLastError != null)
                    {
                        break;
                    }
                }
                
            }
            catch (IOException e) 
            {
                // The thread then ends; only the first error is kept in mLastError.
                e.printStackTrace();
                
                if (mLastError == null)
                {
                    mLastError = e;
                }
            }
        }
    };
    
    
    /**
     * Input and output share one descriptor, and the receiver starts at once, so events can arrive
     * before a listener is set.
     */
    public Hub(final FileDescriptor fd)
    {
        if (fd == null)
            throw new IllegalArgumentException("The parameter 'fd' can not be null");
        
        mBaseInputStream = new FileInputStream(fd);
        mBaseOutputStream = new FileOutputStream(fd);
        mReceiver = new ReceiverThread();
        mReceiver.start();
    }
    
    /**
     * Same setup as the descriptor constructor, but using the caller's streams.
     */
    public Hub(final InputStream inputStream, final OutputStream outputStream) {
        if (inputStream == null) 
            throw new IllegalArgumentException("The parameter 'inputStream' can not be null");
        
        if (outputStream == null)
            throw new IllegalArgumentException("The parameter 'outputStream' can not be null");
    
        mBaseInputStream = inputStream;
        mBaseOutputStream = outputStream;
        mReceiver = new ReceiverThread();
        mReceiver.start();
    }
    
    /**
     * Errors while closing are ignored, and the receiver thread is not stopped here; it ends only
     * when a read throws or reports end of stream.
     */
    @Override
    public synchronized void close() throws IOException 
    {
        if (mBaseInputStream != null) 
        {
            try {
                mBaseInputStream.close();
            }
            catch (IOException e) {}
        }
        
        if (mBaseOutputStream != null) 
        {
            try {
                mBaseOutputStream.close();
            }
            catch (IOException e) {}
        }    
    }
    
    public static void setDebug(boolean debug) {
        sDEBUG = debug;
    }
    
    /**
     * Each byte becomes two uppercase hex digits and a space, so 0x3E gives "3E " and -1 gives "FF
     * "; masking the shifted value with 0x0F strips the sign extension.
     */
    private final static String byteArrayToHexString(byte[] pretext, int off, int length)
    {
        final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        final char[] result = new char[length * 3];
        int resultIndex = 0;
        for (int byteIndex = 0; byteIndex < length; ++byteIndex) {
            final int b = pretext[off + byteIndex];
            result[resultIndex++] = HEX_DIGITS[(b >> 4) & 0x0F];
            result[resultIndex++] = HEX_DIGITS[b & 0x0F];
            result[resultIndex++] = ' ';
        }

        return new String(result, 0, resultIndex);
    }

    /**
     * Does nothing unless setDebug(true) was called; otherwise prints the prefix, the hex bytes
     * and the length in parentheses.
     */
    private final static void debug(final String str, byte[] data, int off, int length)
    {
        if (!sDEBUG) 
            return;

        System.out.println(str + byteArrayToHexString(data, off, length) + "(" + length + ")");
    }
    
    /**
     * Flushing pushes the whole frame out before transmit starts waiting for the reply.
     */
    private void write(byte[] data) throws IOException {
        mBaseOutputStream.write(data);
        mBaseOutputStream.flush();
        debug(">> ", data, 0, data.length);
    }

    /**
     * End of stream (-1) becomes an IOException that ends the receiver; a zero-byte read sleeps 10
     * ms so the polling loop does not spin.
     */
    private int read(byte[] buffer, int offset, int length) throws IOException 
    {
        int numBytes = mBaseInputStream.read(buffer, offset, length);
        if (numBytes < 0)
            throw new IOException("The end of stream has been reached");

        if (numBytes > 0) 
        {
            debug("<< ", buffer, offset, numBytes);
        }
        else
        {
            try 
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException e) 
            {
                e.printStackTrace();
            }
        }
        
        return numBytes;
    }

    /**
     * The slave ID comes from byte 5; for a data event the payload starts at offset 6 and is
     * length - 6 bytes, so length must be the full packet size.
     */
    private void processEvent(int code, byte[] data, int length)
    {
        final int slaveId = (data[5] & 0xFF);

        switch (code)
        {
        case EVENT_SLAVE_CONNECTED:
            raiseSlaveConnected(slaveId);
            break;

        case EVENT_SLAVE_DISCONNECTED:
            // The queue is removed before the callback, so readers blocked on this slave wake up
            // and throw "Connection is closed".
            deleteReceiverBuffer(slaveId);
            raiseSlaveDisconnected(slaveId, false);
            break;
            
        case EVENT_SLAVE_DATA_RECEIVED:
            addReceiverBuffer(slaveId, data, MIN_PACKET_SIZE, length - MIN_PACKET_SIZE);
            break;

        case EVENT_SLAVE_OVERCURRENT:
            // Handled like a disconnect, but the listener gets the overcurrent flag set to true.
            deleteReceiverBuffer(slaveId);
            raiseSlaveDisconnected(slaveId, true);
            break;
        }
    }

    /**
     * The listener is read once into a local, and the callback runs on a new thread so the
     * receiver is not held up; synchronizing on the listener keeps its callbacks from overlapping,
     * but their order is not fixed.
     */
    private void raiseSlaveConnected(int slaveId) 
    {
        final SlaveConnection connection = mSlaveConnection;
        if (connection != null)
        {
            new Thread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    synchronized(connection) 
                    {
                        connection.onSlaveConnected(slaveId);
                    }
                }
            }).start();
        }
    }
    
    private void raiseSlaveDisconnected(int slaveId, boolean overcurrent)
    {
        final SlaveConnection connection = mSlaveConnection;
        if (connection != null)
        {
         
            new Thread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    synchronized(connection) 
                    {
                        connection.onSlaveDisconnected(slaveId, overcurrent);
                    }
                }
            }).start();
        }
    }
    
    /**
     * Returns false when the slave already has a queue, which getDataInputStream reports as
     * "Busy", so each slave has at most one open input stream.
     */
    private boolean createReceiverBuffer(int slaveId)
    {
        synchronized (mReceiverBuffers)
        {
            if (mReceiverBuffers.containsKey(slaveId))
                return false;
            
            mReceiverBuffers.put(slaveId, new LinkedList<Byte>());
            return true;
        }
    }
    
    /**
     * notifyAll wakes readers so they notice the queue is gone.
     */
    private void deleteReceiverBuffer(int slaveId) 
    {
        synchronized (mReceiverBuffers) 
        {
            mReceiverBuffers.remove(slaveId);
            mReceiverBuffers.notifyAll();
        }
    }
    
    /**
     * Data for a slave with no open input stream is dropped. At the cap, the oldest byte goes for
     * each new one: with 8190 queued and 5 arriving, 3 old bytes are dropped and 8192 remain.
     */
    private void addReceiverBuffer(int slaveId, byte[] buffer, int offset, int length) 
    {
        synchronized (mReceiverBuffers)
        {
            LinkedList<Byte> receiverBuffer = mReceiverBuffers.get(slaveId);
            if (receiverBuffer != null)
            {
                for (int k = 0; k < length; ++k)
                {
                    if (receiverBuffer.size() == MAX_RECEIVE_BUFFER_SIZE)
                    {
                        receiverBuffer.removeFirst();
                    }
                    receiverBuffer.add(buffer[offset + k]);
                }
            }
            
            mReceiverBuffers.notifyAll();
        }
    }

    /**
     * Builds the frame as '>', the command, a zero status, a big-endian length, the slave ID and
     * the data; write(int) keeps the low 8 bits, so a length of 300 becomes 0x01 0x2C.
     */
    private synchronized byte[] transmit(int commandId, int slaveId, byte[] data, int offset, int length) throws IOException {
        final ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
        sendBuffer.write('>');
        sendBuffer.write(commandId);
        sendBuffer.write(0x00);
        sendBuffer.write(length >> 8);
        sendBuffer.write(length);
        sendBuffer.write(slaveId);
        sendBuffer.write(data, offset, length);
        
        synchronized(mResponse) 
        {
            // Clearing the marker before sending means any '<' seen later was stored after this
            // point.
            mResponse[0] = 0x00;
        }
        
        write(sendBuffer.toByteArray());
        
        // Skips the wait when the reply has already arrived; otherwise the wait ends on notify or
        // after 5000 ms.
        if (mResponse[0] != '<') 
        {
            try {
                synchronized(mResponse) 
                {
                    mResponse.wait(DEVICE_TIMEOUT);
                }
            } 
            catch(InterruptedException e) 
            {
                e.printStackTrace();
            }           
        }
        
        synchronized(mResponse) 
        {
            // No reply in time gives a plain IOException rather than a HubException.
            if (mResponse[0] != '<')
            {
                throw new IOException("Timeout");
            }

            // Resetting the marker keeps the next call from mistaking this reply for its own.
            mResponse[0] = 0x00;
            // A nonzero status byte is thrown as a HubException carrying the unsigned code.
            if (mResponse[2] != 0)
            {
                throw new HubException(mResponse[2] & 0xFF);
            }
            
            // The reply's own length field selects the payload bytes from offset 6, copied into a
            // new array through the reused buffer.
            int receiveSize = ((mResponse[3] & 0xFF) << 8) + (mResponse[4] & 0xFF);
            sendBuffer.reset();
            sendBuffer.write(mResponse, MIN_PACKET_SIZE, receiveSize);
            return sendBuffer.toByteArray();
        }
    }
      
    private synchronized byte[] transmit(int commandId, int slaveId, byte[] data) throws IOException {
        return transmit(commandId, slaveId, data, 0, data.length);
    }
      
    /**
     * Sends a header-only request whose length field is 0.
     */
    private synchronized byte[] transmit(int commandId, int slaveId) throws IOException {
        return transmit(commandId, slaveId, new byte[0]);
    }
    
    /**
     * A null listener stops callbacks; each event reads the field once.
     */
    public void setSlaveConnectionListener(SlaveConnection connection)
    {
        mSlaveConnection = connection;
    }
    
    /**
     * Returns the first reply byte as 0-255.
     */
    public int getSlaveType(int slaveId) throws IOException {
        final byte[] response = transmit(COMMAND_GET_SLAVE_TYPE, slaveId);
        return response[0] & 0xFF;
    }
    
    public int getSlaveState(int slaveId) throws IOException 
    {
        final byte[] response = transmit(COMMAND_CHECK_SLAVE_CONNECTION, slaveId);
        return response[0] & 0xFF;
    }
    
    /**
     * The device takes at most 128 bytes per NVRAM write.
     */
    public void writeNVRAM(int slaveId, byte[] data) throws IOException 
    {
        if (data.length > 128)
            throw new IllegalArgumentException("The data length is invalid");
        
        transmit(COMMAND_WRITE_DATA_NVRAM, slaveId, data);
    }
    
    public byte[] readNVRAM(int slaveId) throws IOException 
    {
        return transmit(COMMAND_READ_DATA_NVRAM, slaveId);
    }
    
    /**
     * The rate is sent as 4 big-endian bytes: 115200 is 0x0001C200, giving 00 01 C2 00.
     */
    public void setBaudRate(int slaveId, int baudRate) throws IOException {
        byte[] data = new byte[4];
        data[0] = (byte) (baudRate >> 24);
        data[1] = (byte) (baudRate >> 16);
        data[2] = (byte) (baudRate >> 8);
        data[3] = (byte) baudRate;
        
        transmit(COMMAND_CONFIGURE_RS232_SETTINGS, slaveId, data);
    }
    
    public byte[] getUsbDeviceDescriptor(int slaveId) throws IOException {
        return transmit(COMMAND_GET_DEVICE_DESCRIPTOR, slaveId);
    }

    /**
     * The reply bytes are decoded with the platform default charset.
     */
    public String getUsbStringDescriptor(int slaveId) throws IOException {
        return new String(transmit(COMMAND_GET_STRING_DESCRIPTOR, slaveId));
    }
    
    /**
     * Only the low 16 bits are sent, big-endian and addressed to slave ID 0: 500 becomes 0x01
     * 0xF4.
     */
    public void setAppleChargeCurrent(int current) throws IOException {
        byte[] data = new byte[2];
        data[0] = (byte) (current >> 8);
        data[1] = (byte) current;
        
        transmit(COMMAND_SET_APPLE_CHARGE, 0x00, data);
    }
    
    
    /**
     * Each call returns a new stream and registers nothing. Bytes stay buffered until the buffer
     * fills, flush is called, or the stream is closed, which flushes before closing the inner
     * stream.
     */
    public OutputStream getDataOutputStream(final int slaveId) throws IOException 
    {
        // Buffering to 2042 bytes, the largest payload, lets writes be grouped into packets
        // without exceeding MAX_PACKET_SIZE; larger direct writes are split into several packets.
        return new BufferedOutputStream(new OutputStream() 
        {
            // Affects only this stream; other streams for the same slave still write.
            private boolean mClosed = false;
            
            @Override
            public void write(int b) throws IOException {
              write(new byte[] { (byte) b });
            }
            
            @Override
            public void write(byte[] buffer) throws IOException {
                write(buffer, 0, buffer.length);
            }
        
            @Override
            public void write(byte buffer[], int offset, int count) throws IOException {
                if (mClosed)
                    throw new IOException("The stream is closed");
        
                // Splits the data into chunks of at most 2042 bytes: 5000 bytes go out as 2042,
                // 2042 and 916. Each chunk waits for its reply, so an error status throws after
                // earlier chunks were already sent.
                do
                {
                    final int chunk = Math.min(count, MAX_PACKET_SIZE - MIN_PACKET_SIZE);
                    transmit(COMMAND_DATA_WRITE, slaveId, buffer, offset, chunk);
                    offset += chunk;
                    count -= chunk;
                }
                while (count > 0);
            }
        
            @Override
            public void close() throws IOException {              
                // Only marks the stream closed; no command is sent to the device.
                mClosed = true;
            }
        }, MAX_PACKET_SIZE - MIN_PACKET_SIZE);
    }

    
    /**
     * Data events that arrive before this call are dropped, and a second call for the same slave
     * fails as "Busy" until the first stream is closed or the slave disconnects.
     */
    public InputStream getDataInputStream(final int slaveId) throws IOException 
    {
        if (!createReceiverBuffer(slaveId))
            throw new IOException("Busy");
        
        return new InputStream() 
        {
            private boolean mClosed = false;
            
            // Remembers the queue this stream registered, so close will not remove one a newer
            // stream created after a disconnect.
            private final LinkedList<Byte> mOwnBuffer;
            
            {
                synchronized (mReceiverBuffers)
                {
                    mOwnBuffer = mReceiverBuffers.get(slaveId);
                }
            }
            
            // Throws when the stream is closed, the receiver has failed, or the slave's queue was
            // removed by a disconnect or overcurrent; otherwise returns the number of queued
            // bytes.
            @Override
            public int available() throws IOException {
                if (mClosed)
                    throw new IOException("The stream is closed");
            
                if (mLastError != null)
                    throw mLastError;
                    
                synchronized (mReceiverBuffers)
                {
                    LinkedList<Byte> receiverBuffer = mReceiverBuffers.get(slaveId);
                    if (receiverBuffer == null) 
                        throw new IOException("Connection is closed");
                    
                    return receiverBuffer.size();
                }
            }
            
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // Waits in steps of at most 100 ms, waking early on the map's notifyAll; it leaves
                // only when data arrives or available throws.
                while (available() == 0) 
                {
                    try {
                        synchronized (mReceiverBuffers) 
                        {
                            mReceiverBuffers.wait(100);
                        }
                    } 
                    catch (InterruptedException e) 
                    {
                        e.printStackTrace();
                    }
                }
            
                synchronized (mReceiverBuffers)
                {
                    LinkedList<Byte> receiverBuffer = mReceiverBuffers.get(slaveId);
                    if (receiverBuffer == null) 
                        throw new IOException("Connection is closed");
                    
                    // Takes at most length bytes: with 10 queued and length 4, it returns 4 and
                    // leaves 6.
                    final int count = Math.min(receiverBuffer.size(), length);
                    for (int k = 0; k < count; ++k)
                    {
                        buffer[offset + k] = receiverBuffer.removeFirst();
                    }
                    
                    return count;
                }
            }
            
            @Override
            public int read(byte[] buffer) throws IOException {
                return read(buffer, 0, buffer.length);
            }
            
            @Override
            public int read() throws IOException {
                byte[] buffer = new byte[1];
                // Returns a value from 0 to 255 and never -1; errors come back as exceptions
                // instead.
                while (read(buffer) != 1) {
                    // Loop
                }
                return buffer[0] & 0xFF;
            }
            
            @Override
            public void close() throws IOException {
                synchronized (mReceiverBuffers)
                {
                    // The identity check stops this stream from deleting a queue that a later
                    // stream registered for the same slave.
                    if (mReceiverBuffers.get(slaveId) == mOwnBuffer)
                        deleteReceiverBuffer(slaveId);
                }
                mClosed = true;
            }
        };
    }
  
}
