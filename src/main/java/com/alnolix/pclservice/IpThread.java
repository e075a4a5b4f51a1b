package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Message;
import android.system.Os;
import android.system.OsConstants;

import com.alnolix.pclservice.PclService.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;

// ***************************************************************************
//
// The IpThread accepts local connections and forwards their data.
//
// ***************************************************************************

class IpThread extends Thread
{
	private static final String LibraryTag = "PCLSERVICELIB_2.14.02";

	private final BluetoothService bluetoothService;
	private LocalServerSocket mmIpServerSocket = null;
	private LocalSocket mmIpSocket = null;
	private boolean mmIpRunning;
	private static final int RCVPORT = 0x1440;
	private static final Object mIpInStreamLock = new Object();
	private static final Object mIpOutStreamLock = new Object();
	private static final Object mIpSocketLock = new Object();
	private static final Object mIpServerSocketLock = new Object();

	private InputStream mmIpInStream = null;
	private OutputStream mmIpOutStream = null;

	public IpThread(BluetoothService service)
	{
		bluetoothService = service;
	}

	public void run()
	{
		PclLog.d(LibraryTag, "IpThread: Started");

		try
		{
			//============================================================================================
			// Start listening
			//============================================================================================

			// Construct a server object and bind it to the listening endpoint
			mmIpServerSocket = new LocalServerSocket("127.0.0.1." + String.valueOf(RCVPORT));
		}
		catch (IOException e)
		{
			PclLog.w(LibraryTag, "IpThread: new ServerSocket failed");

			// Signal that its work is done
			bluetoothService.mLatch.countDown();
			return;
		}

		// Signal that its work is done
		bluetoothService.mLatch.countDown();

		mmIpRunning = true;

		while (mmIpRunning)
		{
			byte[] readBuffer = new byte[8192];

			//============================================================================================
			// Wait for connections
			//============================================================================================

			if (null == mmIpSocket)
			{
				if (null != mmIpServerSocket)
				{
					try
					{
						// Wait for a connection to be made to the server socket
						PclLog.d(LibraryTag, "IpThread: Calling accept...");
						mmIpSocket = mmIpServerSocket.accept();

					}
					catch (IOException e)
					{
						e.printStackTrace();

						boolean closed = false;

						if (e instanceof SocketException)
							closed = true;

						if (mmIpRunning && !closed)
						{
							try
							{
								sleep(1000);
							}
							catch (InterruptedException e1)
							{
								Thread.currentThread().interrupt();
								PclLog.d(LibraryTag, "IpThread: Interrupted");
								break;
							}
						}
						else
						{
							break;
						}
					}

					synchronized (mIpSocketLock)
					{
						// Check if a local connection has been accepted
						if (mmIpSocket != null)
						{
							PclLog.d(LibraryTag, "IpThread: Connection accepted");

							//============================================================================================
							// Initiate I/O streams
							//============================================================================================

							// Get the shortcuts to the InputStream and OutputStream
							try
							{
								mmIpInStream = mmIpSocket.getInputStream();
								mmIpOutStream = mmIpSocket.getOutputStream();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// Failed to accept
							PclLog.d(LibraryTag, "IpThread: accept failed");
						}
					}
				}
			}

			//============================================================================================
			// Conversation loop
			//============================================================================================

			if (mmIpInStream != null)
			{
				try
				{
					// Read data from the local connection
					// NOTE: Blocking operation waiting for data to arrive. If data is received then continue
					int readLen = mmIpInStream.read(readBuffer);

					// EOS?
					if (-1 == readLen)
					{
						PclLog.d(LibraryTag, "IpThread: End of stream");
						closeIpStreams();

						// Notify the service handler
						Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
					}
					else
					{
						// Queue the read data
						try
						{
							byte[] readData;

							readData = Arrays.copyOf(readBuffer, readLen);
							bluetoothService.IpRxQueue.put(readData);
						}
						catch (InterruptedException e)
						{
							PclLog.d(LibraryTag, "IpThread: InterruptedException(put)");
							closeIpStreams();

							// Notify the service handler
							Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
							bluetoothService.mUpdateHandler.dispatchMessage(msg);
						}
					}
				}
				catch (IOException e)
				{
					// Raised when the read fails, e.g. when the connection is closed
					PclLog.d(LibraryTag, "IpThread: IOException(read) " + e.getMessage());
					closeIpStreams();

					// Notify the service handler
					Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
					bluetoothService.mUpdateHandler.dispatchMessage(msg);
				}
			}
		}

		// Clean close by a user
		clean();

		PclLog.d(LibraryTag, "IpThread: Ended");
	}

	private void clean()
	{
		PclLog.d(LibraryTag, String.format("IpThread: clean"));

		closeLocalSocket();
		closeServerSocket();
	}

	// Send data to the local connection
	public void write(byte[] bytes)
	{
		synchronized (mIpOutStreamLock)
		{
			if (mmIpOutStream != null)
			{
				try
				{
					mmIpOutStream.write(bytes);
					mmIpOutStream.flush();
				}
				catch (IOException e)
				{
					PclLog.d(LibraryTag, "IpThread: write IOException");
				}
			}
		}
	}

	// Stop the thread and close all sockets
	public void cancel()
	{
		PclLog.d(LibraryTag, "IpThread: cancel");

		mmIpRunning = false;
		closeLocalSocket();
		closeServerSocket();

		// Close the existing InStream
		synchronized (mIpInStreamLock)
		{
			if (mmIpInStream != null)
			{
				try
				{
					PclLog.d(LibraryTag, "IpThread: close instream");
					mmIpInStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		PclLog.d(LibraryTag, "IpThread: interrupt");
		interrupt();
	}

	// Call this from the IpThread, when the current connection is closed
	private void closeIpStreams()
	{
		PclLog.d(LibraryTag, "IpThread: closeIpStreams");

		// Close the existing InStream
		synchronized (mIpInStreamLock)
		{
			if (mmIpInStream != null)
			{
				try
				{
					mmIpInStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				mmIpInStream = null;
			}
		}

		// Close the  existing OutStream
		synchronized (mIpOutStreamLock)
		{
			if (mmIpOutStream != null)
			{
				try
				{
					mmIpOutStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				mmIpOutStream = null;
			}
		}

		closeLocalSocket();
	}

	// Close the local socket
	private void closeLocalSocket()
	{
		synchronized (mIpSocketLock)
		{
			if (null != mmIpSocket)
			{
				try
				{
					PclLog.d(LibraryTag, "IpThread: shutdownOutput");
					mmIpSocket.shutdownOutput();
					PclLog.d(LibraryTag, "IpThread: shutdownInput");
					mmIpSocket.shutdownInput();
					PclLog.d(LibraryTag, "IpThread: close socket");
					mmIpSocket.close();

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				mmIpSocket = null;
			}
		}
	}

	// Closes the mmIpServerSocket
	private void closeServerSocket()
	{
		synchronized (mIpServerSocketLock)
		{
			if (null != mmIpServerSocket)
			{
				try
				{
					PclLog.d(LibraryTag, "IpThread: close server socket");
					shutdownServerSocket();
					mmIpServerSocket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void shutdownServerSocket() {
		try {
			PclLog.d(LibraryTag, "IpThread: shutdownServerSocket");
			Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
