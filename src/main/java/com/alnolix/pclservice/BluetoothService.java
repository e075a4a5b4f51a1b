package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The link part of the PCL service: it keeps the terminal link (Bluetooth SPP or USB serial,
 * after the activated companion) and bridges it to the local IP socket of the PCL stack.
 * Data read from the terminal goes through IpTxQueue to the IP side; data read on the IP side
 * goes through IpRxQueue to the terminal.
 */
public abstract class BluetoothService extends Service
{
    private static final String LibraryTag = "PCLSERVICELIB_2.14.02";

    /** Serial Port Profile. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Message of the IP thread: the IP side of the bridge was closed. */
    static final int MSG_IP_CLOSED = 4920;

    final BlockingQueue<byte[]> IpTxQueue = new LinkedBlockingQueue<byte[]>();
    final BlockingQueue<byte[]> IpRxQueue = new LinkedBlockingQueue<byte[]>();

    BluetoothAdapter mBtAdapter;
    volatile boolean mBtConnected;
    String mBtRemoteAddress;
    IpThread mIpThread;
    IpTxThread mIpTxThread;
    IpRxThread mIpRxThread;
    CountDownLatch mLatch;
    PclUtilities mPclUtil;
    Handler mUpdateHandler;

    private BluetoothThread mBtThread;
    private UsbThread mUsbThread;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mUpdateHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == MSG_IP_CLOSED)
                {
                    PclLog.d(LibraryTag, "BluetoothService: IP side closed");
                }
            }
        };
    }

    /**
     * The Bluetooth address of the activated companion, or null when the activated companion is
     * not a Bluetooth one (or none is activated).
     */
    String getBluetoothAddress()
    {
        if (mPclUtil == null)
        {
            return null;
        }
        String companion = mPclUtil.getActivatedCompanion();
        if ((companion != null) && companion.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"))
        {
            return companion.toUpperCase();
        }
        return null;
    }

    /**
     * Starts the link thread for the activated companion: Bluetooth for a Bluetooth address, USB
     * otherwise. False when a link is already running.
     */
    synchronized boolean startLink()
    {
        if ((mBtThread != null) || (mUsbThread != null))
        {
            return false;
        }
        if (getBluetoothAddress() != null)
        {
            if (mBtAdapter == null)
            {
                PclLog.e(LibraryTag, "BluetoothService: no Bluetooth adapter");
                return false;
            }
            mBtThread = new BluetoothThread(this);
            mBtThread.start();
        }
        else
        {
            mUsbThread = new UsbThread(this);
            mUsbThread.start();
        }
        return true;
    }

    /**
     * Stops the link thread; false when none was running.
     */
    synchronized boolean stopLink()
    {
        boolean stopped = false;
        if (mBtThread != null)
        {
            mBtThread.cancel();
            mBtThread = null;
            stopped = true;
        }
        if (mUsbThread != null)
        {
            mUsbThread.cancel();
            mUsbThread = null;
            stopped = true;
        }
        return stopped;
    }

    /** Writes data read on the IP side to the terminal link. */
    private synchronized void writeToLink(byte[] data)
    {
        if (mBtThread != null)
        {
            mBtThread.write(data);
        }
        else if (mUsbThread != null)
        {
            mUsbThread.write(data);
        }
    }

    /**
     * Copies what the terminal sent (IpTxQueue) to the IP side.
     */
    class IpTxThread extends Thread
    {
        private final BlockingQueue<byte[]> mmQueue;
        private volatile boolean mmRunning = true;

        IpTxThread(BlockingQueue<byte[]> queue)
        {
            mmQueue = queue;
        }

        @Override
        public void run()
        {
            PclLog.d(LibraryTag, "IpTxThread: Started");
            mLatch.countDown();
            while (mmRunning)
            {
                try
                {
                    byte[] data = mmQueue.take();
                    if (mIpThread != null)
                    {
                        mIpThread.write(data);
                    }
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
            PclLog.d(LibraryTag, "IpTxThread: Ended");
        }

        void cancel()
        {
            mmRunning = false;
            interrupt();
        }
    }

    /**
     * Copies what the IP side sent (IpRxQueue) to the terminal.
     */
    class IpRxThread extends Thread
    {
        private final BlockingQueue<byte[]> mmQueue;
        private volatile boolean mmRunning = true;

        IpRxThread(BlockingQueue<byte[]> queue)
        {
            mmQueue = queue;
        }

        @Override
        public void run()
        {
            PclLog.d(LibraryTag, "IpRxThread: Started");
            mLatch.countDown();
            while (mmRunning)
            {
                try
                {
                    writeToLink(mmQueue.take());
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
            PclLog.d(LibraryTag, "IpRxThread: Ended");
        }

        void cancel()
        {
            mmRunning = false;
            interrupt();
        }
    }
}
