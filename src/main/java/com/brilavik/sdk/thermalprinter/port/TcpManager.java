package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.data.PrinterBaseInfo;
import com.brilavik.sdk.thermalprinter.data.TcpRequestPacket;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TcpManager extends ManagerBase {
	//==================================================================
	// **[TcpManager] Static Field 
	//==================================================================
	/** The class name. */
	private static final String CLASS_NAME = "TcpManager";
	/** The print port no. */
	public static final int PRINT_PORT_NO = 9100;
	/** The status port no. */
	public static final int STATUS_PORT_NO = 26100;
	/** The constant of socket type(print). */
	public static final int SOCKET_TYPE_PRINT = 0;
	/** The constant of socket type(status). */
	public static final int SOCKET_TYPE_STATUS = 1;
	/** The reconnect time before closed. */
	private static final int reconnectTimeBeforeClosed = 15000;
	/** The broadcast address. */
	private static final String BROADCAST_ADDRESS = "255.255.255.255";
	
	/**
	 * The Constant IP_ADDRESS_V4_REGEX.
	 */
	public static final String IP_ADDRESS_V4_REGEX = "^(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." +
			"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." +
			"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\." +
			"(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$";
	
	//==================================================================
	// **[TcpManager] Field 
	//==================================================================
	/** The status input sync. */
	private final Object mStatusInputSync = new Object(); 
	/** The status output sync. */
	private final Object mStatusOutputSync = new Object();

	/** The disconnected. */
	private boolean mDisconnected;
	/** The data destruction. */
	private boolean mDataDestruction;

	/** The socket keeping sync. */
	private final Object mSocketKeepingSync;
	/** The status socket keeping sync. */
	private final Object mStatusSocketKeepingSync;
	
	/** The socket last date. */
	private long mSocketLastDate;
	/** The status socket last date. */
	private long mStatusSocketLastDate;
	/** The state of execlusive control (print socket). */
	private boolean mSocketExeclusiveControl;
	/** The state of execlusive control (status socket). */
	private boolean mStatusSocketExeclusiveControl;
	
	/** The socket. */
	private Socket mSocket = null;
	/** The status socket. */
	private Socket mStatusSocket = null;
	/** The input stream. */
	private BufferedInputStream mInputStream = null;
	/** The status input stream. */
	private BufferedInputStream mStatusInputStream = null;
	/** The output stream. */
	private BufferedOutputStream mOutputStream = null;
	/** The status output stream. */
	private BufferedOutputStream mStatusOutputStream = null;
	/** The broadcast send thread. */
	private BroadcastSendThread mBroadcastSendThread;
	/** The broadcast timer. */
	private Timer mBroadcastTimer;
	/** The broadcast timer task. */
	private BroadcastTimerTask mBroadcastTimerTask;
	/** The IP address saved in connect. */
	private String mIpAddress = null;
	/** The SocketKeeping time. */
	private int mSocketKeepingTime;
	/** The send thread. */
	private SendThread mSendThread;

	//==================================================================
	// **[TcpManager] Constructor 
	//==================================================================
	/**
	 * Instantiates a new tcp manager.
	 * 
	 * @param socketKeepingTime the socket keeping time.
	 */
	public TcpManager(int socketKeepingTime) {
		mSocketKeepingTime = socketKeepingTime;
		mSocketKeepingSync = new Object();
		mStatusSocketKeepingSync = new Object();
		mLastSendSize = 0;
		mPrinterList = new ArrayList<PrinterInfo>();
		mBroadcastSendThread = null;
		mBroadcastTimer = null;
		mBroadcastTimerTask = null;
		mSocketLastDate = 0;
		mStatusSocketLastDate = 0;
		mSocketExeclusiveControl = false;
		mStatusSocketExeclusiveControl = false;
		mSendThread = null;
	}

	//==================================================================
	// **[ManagerBase(public)] Function
	//================================================================== 
	/**
	 * Connect.
	 * 
	 * @param target the connect target.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void connect(Object target) throws PrinterException {
		String address = (target instanceof String) ? (String) target : null;
		LogCatUtil.debug(CLASS_NAME, "connect", 0, address);
		if (!(target instanceof String)) {
			LogCatUtil.debug(CLASS_NAME, "connect", 2, "Printer address is invalid.");
			throw new PrinterException(
					-9999,
					"Parameter is invalid.:"
							+ "address is not String class.");
		}
		if (!checkIpAddress(address)) {
			LogCatUtil.debug(CLASS_NAME, "connect", 2, "Printer address is invalid.");
			throw new PrinterException(
					-9999,
					"Parameter is invalid.:"
							+ String.format("%s = ", "address")
							+ address);
		}		
		// Print socket is already open.
		if ((mSocket != null) && (getConnectState() != 0)) {
			throw new PrinterException(-11, "Port already open.");
		}
		
		setConnectState(2);
		
		ConnectThread connectThread = new ConnectThread(address, PRINT_PORT_NO, SOCKET_TYPE_PRINT);
		connectThread.start();
		try {
			connectThread.join();
		} catch (InterruptedException e) {
			// On interrupt, the thread's partial socket and streams are adopted first, so
			// connectionFailed can close them.
			mSocket = connectThread.getSocket();
			mInputStream = connectThread.getInputStream();
			mOutputStream = connectThread.getOutputStream();
			synchronized (mSocketKeepingSync) {
				connectionFailed(SOCKET_TYPE_PRINT);
			}
			throw new PrinterException(-1, "Failed to get handle.");
		}

		PrinterException printerException = connectThread.getException();
		if (printerException != null) {
			throw printerException;
		}
		mSocket = connectThread.getSocket();
		mInputStream = connectThread.getInputStream();
		mOutputStream = connectThread.getOutputStream();
		mIpAddress = address;
		setConnectState(3);
		mLastSendSize = 0;
		
		LogCatUtil.debug(CLASS_NAME, "connect", 1);
	}
	
	/**
	 * Connect.
	 * 
	 * @param target the connect target.
	 * @param encrypt true/false.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void connect(Object target, boolean encrypt) throws PrinterException {
		throw new PrinterException(-1, "Failed to get handle.");
	}

	/**
	 * Close.(public)
	 * 
	 * @param forceClose is force close socket.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void close(boolean forceClose) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "close", 0);
		// The socket is already closed.
		if (getConnectState() == 0) {
			throw new PrinterException(-12, "Port closed.");
		}
		mDataDestruction = forceClose;
		mDisconnected = false;
		// Teardown runs on a separate thread, so close returns before the sockets are closed.
		// isDisconnected reports true only after both sockets are released and the state is 0.
		Thread closeThread = new Thread(new Runnable(){
			@Override
			public void run() {
				LogCatUtil.debug(CLASS_NAME, "close::run", 0);
				
				synchronized (mSocketKeepingSync) {
					if (mSocketLastDate != 0) {
						mSocketLastDate = 0;
					}
					mSocketExeclusiveControl = false;
					closeInputStream(mInputStream);
					closeOutputStream(mOutputStream);
					// With forceClose, SO_LINGER is set to 0, so close discards unsent data
					// instead of waiting for it to go out.
					closeSocket(mSocket, mDataDestruction);
					mInputStream = null;
					mOutputStream = null;
					mSocket = null;
				}
			
				synchronized (mStatusSocketKeepingSync) {
					if (mStatusSocketLastDate != 0) {
						mStatusSocketLastDate = 0;
					}
					closeInputStream(mStatusInputStream);
					closeOutputStream(mStatusOutputStream);
					closeSocket(mStatusSocket, mDataDestruction);
				}
				setConnectState(0);
				mDisconnected = true;
				LogCatUtil.debug(CLASS_NAME, "close::run", 1);
			}
		});
		closeThread.start();

		LogCatUtil.debug(CLASS_NAME, "close", 1);
	}
	
	/**
	 * Start discovery printer.
	 * 
	 * @param listener The start discovery process is notified to this listener.
	 * @param retry the max retry count.
	 * @param timeout the max timeout count(unit:ms).
	 * @throws PrinterException The printer exception.
	 */
	@Override
	public void startDiscoveryPrinter(PrinterListener listener, int retry, int timeout) throws PrinterException {
		synchronized (mDiscoveryPrinterSync) {
			if (!mIsDiscoveryPrinter) {
				mIsDiscoveryPrinter = true;
				mPrinterList = new ArrayList<PrinterInfo>();					
				mListener = listener;
				// Start broadcast send thread. 
				mBroadcastSendThread = new BroadcastSendThread(timeout, retry);
				mBroadcastSendThread.start();
				// Set timeout.
				mBroadcastTimer = new Timer();
				mBroadcastTimerTask = new BroadcastTimerTask(mBroadcastSendThread);
				// The overall deadline covers the first send plus every retry. For example,
				// timeout 1000 ms with retry 2 gives 3000 ms before the timer task ends the
				// broadcast thread.
				mBroadcastTimer.schedule(mBroadcastTimerTask, timeout * (retry + 1));				
			}
		}
	}
	
	/**
	 * Cancel discovery printer.
	 */
	@Override
	public void cancelDiscoveryPrinter() {
		synchronized (mDiscoveryPrinterSync) {
			if (mIsDiscoveryPrinter) {
				// Cancel timer task.
				if (mBroadcastTimer != null) {
					// The task state is set to cancelled before the timer is cancelled, so a run
					// that has already started does not end the thread a second time.
					mBroadcastTimerTask.setStatus(BroadcastTimerTask.STATE_CANCELLED);
					mBroadcastTimer.cancel();
					mBroadcastTimer = null;
					mBroadcastTimerTask = null;
				}
				// Cancel broadcast send.
				if ((mBroadcastSendThread != null) &&
					(!mBroadcastSendThread.isCompleate())) {
					// end(true) closes the datagram socket to unblock receive and makes the
					// listener get the cancelled event.
					mBroadcastSendThread.end(true);
					mBroadcastSendThread = null;
				}
				mIsDiscoveryPrinter = false;
			}
		}
	}
	
	
	/**
	 * Send(public).
	 * 
	 * @param targetId the send target.
	 * @param buffer the send data.
	 * @param timeout the timeout.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void send(int targetId, byte[] buffer, int timeout) throws PrinterException {
		mLastSendSize = 0;
		
		// If the send data is null or size 0, throw exception.
		if ((buffer == null) || (buffer.length == 0)) {
			throw new PrinterException(-101,
					"The data whose data size is 0 byte was specified.");
		}
		
		send(targetId, buffer, 0, buffer.length, timeout);
	}
	
	/**
	 * Send(public).
	 * 
	 * @param targetId the send target.
	 * @param buffer the send data.
	 * @param offset Data offset.
	 * @param size The data size to send.
	 * @param timeout the timeout.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void send(int targetId, byte[] buffer, int offset, int size, int timeout) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "send", 0);
		
		mLastSendSize = 0;
		
		// If the send data is null or size 0, throw exception.
		if ((buffer == null) || (buffer.length == 0)) {
			throw new PrinterException(-101,
					"The data whose data size is 0 byte was specified.");
		}
		// Socket is already open. Targets 6 and 12 use the status socket.
		if (targetId != 6 && targetId != 12) {
			if ((mOutputStream == null)) {
				throw new PrinterException(-12, "Port closed.");
			}
		} else {
			if ((mStatusOutputStream == null)) {
				throw new PrinterException(-12, "Port closed.");
			}
		}
		// If the timeout param is zero or less than zero, throw exception.
		if (timeout <= 0) {
			throw new PrinterException(-201, "Send timeout.");
		}
		if (targetId != 6 && targetId != 12) {
			synchronized (mOutputSync) {
				// The deadline is absolute, so the time spent waiting for the lock does not count
				// against the timeout.
				long endTime = (new Date()).getTime() + timeout;
				// Start the send process by the thread.
				mSendThread = new SendThread(mOutputStream, buffer, offset, size, SOCKET_TYPE_PRINT);
				mSendThread.start();
				try {
					waitForSendCompletion(mSendThread, SOCKET_TYPE_PRINT, endTime);
				} finally {
					// Save the last send size.
					mLastSendSize = mSendThread.getSendSize();
					mSendThread = null;
				}		
			}
		} else {
			synchronized (mStatusOutputSync) {
				long endTime = (new Date()).getTime() + timeout;
				// Start the send process by the thread.
				mSendThread = new SendThread(mStatusOutputStream, buffer, offset, size, SOCKET_TYPE_STATUS);
				mSendThread.start();
				try {
					waitForSendCompletion(mSendThread, SOCKET_TYPE_STATUS, endTime);
				} finally {
					mSendThread = null;
				}					
			}
		}
		
		LogCatUtil.debug(CLASS_NAME, "send", 1);
	}

	/**
	 * Wait for send completion.
	 * 
	 * @param sendThread the send thread.
	 * @param socketType the socket type.
	 * @param endTime the end time.
	 * @throws PrinterException the printer exception.
	 */
	private void waitForSendCompletion(SendThread sendThread, int socketType, long endTime) throws PrinterException {
		// Wait send process thread compleate.
		while (!sendThread.isComplete() ) {
			long currentTime = (new Date()).getTime();
			if ((endTime <= currentTime)) {
				// Cancel only stops further chunks. A write already blocked in the send thread
				// continues after the timeout exception is thrown.
				sendThread.cancel();
				LogCatUtil.debug(CLASS_NAME, "waitForSendCompletion", 2, "Send timeout.");
				throw new PrinterException(-201, "Send timeout.");
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		PrinterException printerException = sendThread.getException();
		if (printerException != null) {
			throw printerException;
		}
	}
	
	/**
	 * Receive(public).
	 * 
	 * @param targetId the receive target.
	 * @param timeout the timeout.
	 * @return the received data.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public byte[] receive(int targetId, int timeout) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "receive", 0);
		
		byte[] receiveData = null;
		// Socket is already open.
		if (targetId != 6 && targetId != 12) {
			if((mInputStream == null)) {
				throw new PrinterException(-12, "Port closed.");
			}
		} else {
			if((mStatusInputStream == null)) {
				throw new PrinterException(-12, "Port closed.");
			}
		}
		// If the timeout param is zero or less than zero, throw exception.
		if (timeout <= 0) {
			throw new PrinterException(-201, "Receive timeout.");
		}
		if (targetId != 6 && targetId != 12) {
			synchronized (mInputSync) {
				long endTime = (new Date()).getTime() + timeout;

				// Start the receive process by the thread.
				ReceiveThread receiveThread = new ReceiveThread(mInputStream, SOCKET_TYPE_PRINT);
				receiveThread.start();
				receiveData = getReceiveData(receiveThread, endTime);
			}
		} else {
			synchronized (mStatusInputSync) {
				long endTime = (new Date()).getTime() + timeout;

				// Start the receive process by the thread.
				ReceiveThread receiveThread = new ReceiveThread(mStatusInputStream, SOCKET_TYPE_STATUS);
				receiveThread.start();
				receiveData = getReceiveData(receiveThread, endTime);
			}
		}

		LogCatUtil.debug(CLASS_NAME, "receive", 1);
		return receiveData;
	}

	/**
	 * Get receive data.
	 * 
	 * @param receiveThread the receive thread.
	 * @param endTime the end time.
	 * @return the received data.
	 * @throws PrinterException the printer exception.
	 */
	private byte[] getReceiveData(ReceiveThread receiveThread, long endTime) throws PrinterException {
		// Wait receive process thread compleate.
		while (!receiveThread.isCompleate()) {
			long currentTime = (new Date()).getTime();
			if ((endTime <= currentTime)) {
				// Cancelling ends the receive thread at its next 10 ms poll, and any data it reads
				// afterwards is discarded.
				receiveThread.cancel();
				LogCatUtil.debug(CLASS_NAME, "getReceiveData", 2, "Receive timeout.");
				throw new PrinterException(-201, "Receive timeout.");
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		PrinterException printerException = receiveThread.getException();
		if (printerException != null) {
			throw printerException;
		}

		return receiveThread.getReceiveData();
	}
	
	
	/**
	 * Delete receive data(public).
	 * 
	 * @param targetId The delete target.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void deleteReceiveData(int targetId) throws PrinterException {
		// Socket is already open.
		if (mInputStream == null) {
			return;
		}
		
		if (targetId != 6 && targetId != 12) {
			synchronized (mInputSync) {
				// Start the receive process by the thread.
				DeleteReceiveDataThread deleteReceiveDataThread = new DeleteReceiveDataThread(mInputStream, SOCKET_TYPE_PRINT);
				deleteReceiveDataThread.start();
				delReceiveData(deleteReceiveDataThread, SOCKET_TYPE_PRINT);
			}
		} else {
			synchronized (mStatusInputSync) {
				// Start the receive process by the thread.
				DeleteReceiveDataThread deleteReceiveDataThread = new DeleteReceiveDataThread(mStatusInputStream,
						SOCKET_TYPE_STATUS);
				deleteReceiveDataThread.start();
				delReceiveData(deleteReceiveDataThread, SOCKET_TYPE_STATUS);
			}
		}
	}

	/**
	 * Del receive data.
	 * 
	 * @param receiveThread the delete receive data thread.
	 * @param socketType the socket type.
	 * @throws PrinterException the printer exception.
	 */
	private void delReceiveData(DeleteReceiveDataThread receiveThread, int socketType) throws PrinterException {
		try {
			receiveThread.join();
		} catch (InterruptedException e) {
			connectionLost(socketType);
			throw new PrinterException(-12, "Port closed.");
		}

		PrinterException printerException = receiveThread.getException();
		if (printerException != null) {
			throw printerException;
		}
	}

	/**
	 * Close connection(public).
	 * 
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void closeConnection() throws PrinterException {
		closeConnection(SOCKET_TYPE_PRINT);
	}
	
	/**
	 * Close connection.
	 * 
	 * @param socketType the type of socket.
	 */
	private void closeConnection(int socketType) {
		if (socketType == SOCKET_TYPE_STATUS) {
			closeInputStream(mStatusInputStream);
			closeOutputStream(mStatusOutputStream);
			closeSocket(mStatusSocket, false);
			
			mStatusSocketLastDate = 0;
			mStatusSocketExeclusiveControl = false;
			
		} else {
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream); 
			closeSocket(mSocket, false);
			
			mSocketLastDate = 0;
			mSocketExeclusiveControl = false;
		}
	}

	/**
	 * Connection failed.
	 * 
	 * When connection failed, Socket is closed and the object is cancel.
	 * 
	 * @param socketType the type of socket.
	 */
	private void connectionFailed(int socketType) {
		// The status socket is always torn down, even when only the print connection failed.
		if (socketType != SOCKET_TYPE_STATUS) {
			if (mSocketLastDate != 0) {
				mSocketLastDate = 0;			
			}
			mSocketExeclusiveControl = false;
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			closeSocket(mSocket, false);
			
			setConnectState(0);
		}

		if (mStatusSocketLastDate != 0) {
			mStatusSocketLastDate = 0;			
		}
		mStatusSocketExeclusiveControl = false;
		closeInputStream(mStatusInputStream);
		closeOutputStream(mStatusOutputStream);
		closeSocket(mStatusSocket, false);
	}

	/**
	 * Connection lost.
	 * 
	 * When connection lost, Socket is closed and the object is cancel.
	 * 
	 * @param socketType the type of socket.
	 */
	private void connectionLost(int socketType) {
		if (socketType != SOCKET_TYPE_STATUS) {
			synchronized (mSocketKeepingSync) {
				mSocketExeclusiveControl = false;
				if (mSocketLastDate != 0) {
					mSocketLastDate = 0;			
				}
			}
			closeInputStream(mInputStream);
			closeOutputStream(mOutputStream);
			closeSocket(mSocket, false);
			
			mInputStream = null;
			mOutputStream = null;
			mSocket = null;
			setConnectState(0);
		}
		
		synchronized (mStatusSocketKeepingSync) {
			mStatusSocketExeclusiveControl = false;
			if (mStatusSocketLastDate != 0) {
				mStatusSocketLastDate = 0;			
			}
		}
		closeInputStream(mStatusInputStream);
		closeOutputStream(mStatusOutputStream);
		closeSocket(mStatusSocket, false);
	}

	/**
	 * Close socket.
	 * 
	 * @param socket the socket object.
	 * @param soLinger true(set socket SO_LINGER) or false.
	 */
	private synchronized void closeSocket(Socket socket, boolean soLinger) {
		if (socket != null) {
			try {
				if (soLinger) {
					// Set SO_LINGER to 0.
					socket.setSoLinger(true, 0);
				}
				// Close socket.
				socket.close();
			} catch (IOException e) {
			} finally {
				// Any socket other than mSocket clears the status slot. Callers must pass either
				// the current print socket or the status socket.
				if (socket == mSocket) {
					mSocket = null;
				} else {
					mStatusSocket = null;
				}
			}
		}
	}

	/**
	 * Close input stream.
	 * 
	 * @param inputStream the input stream object.
	 */
	private synchronized void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			} finally {
				// The same rule applies here: a stream that is not the print stream is treated as
				// the status stream.
				if (inputStream == mInputStream) {
					mInputStream = null;
				} else {
					mStatusInputStream = null;
				}
			}
		}
	}

	/**
	 * Close output stream.
	 * 
	 * @param outputStream the output stream object.
	 */
	private synchronized void closeOutputStream(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			} finally {
				if (outputStream == mOutputStream) {
					mOutputStream = null;
				} else {
					mStatusOutputStream = null;
				}
			}
		}
	}
	
	/**
	 * The preprocessor method to use.
	 * 
	 * @param socketType the target id.
	 * @return true(discarding received data) or false.
	 * @throws PrinterException The printer exception.
	 */
	@Override
	public boolean preprocessor(int socketType) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "preprocessor", 0);
	
		boolean isDiscardData = false;
		
		// Connection is closed.
		if (mIpAddress == null) {
			throw new PrinterException(-12, "Port closed.");
		}
		if (socketType != 6 && socketType != 12) {
			synchronized (mSocketKeepingSync) {
				long currentTime = (new Date()).getTime();
				// Keep the existing socket.
				if (((currentTime - mSocketLastDate) <= (mSocketKeepingTime - reconnectTimeBeforeClosed))
					|| mSocketExeclusiveControl) {
					mSocketLastDate = 0;
				} else {
					// Target 2 never reconnects here. It only marks the print socket as
					// exclusively held.
					if (socketType != 2) {
						closeConnection(SOCKET_TYPE_PRINT);
						// Connect.
						ConnectThread connectThread = new ConnectThread(mIpAddress, PRINT_PORT_NO, SOCKET_TYPE_PRINT);
						connectThread.start();
						// Wait for the connection.
						preprocess(connectThread, SOCKET_TYPE_PRINT);
						// true tells the caller that the socket was newly opened, so received data
						// can be discarded.
						isDiscardData = true;
					}
				}
				// This exclusive flag stays set until postprocessor clears it. While it is set, a
				// nested preprocessor call always keeps the socket.
				mSocketExeclusiveControl = true;
			}
		} else {
			synchronized (mStatusSocketKeepingSync) {
				long currentTime = (new Date()).getTime();
				// Keep the existing socket.
				if (((currentTime - mStatusSocketLastDate) <= (mSocketKeepingTime - reconnectTimeBeforeClosed))
					|| mStatusSocketExeclusiveControl) {
					mStatusSocketLastDate = 0;
				} else {
					if (socketType != 2) {
						closeConnection(SOCKET_TYPE_STATUS);
						// Connect.
						ConnectThread connectThread = new ConnectThread(mIpAddress, STATUS_PORT_NO, SOCKET_TYPE_STATUS);
						connectThread.start();
						// Wait for the connection.
						preprocess(connectThread, SOCKET_TYPE_STATUS);
					}
				}
				mStatusSocketExeclusiveControl = true;
			}
		}
		
		LogCatUtil.debug(CLASS_NAME, "preprocessor", 1);
		return isDiscardData;
	}
	
	/**
	 * Preprocess.
	 * 
	 * @param connectThread the connect thread.
	 * @param socketType the type of socket.
	 * @throws PrinterException the printer exception.
	 */
	private void preprocess(ConnectThread connectThread, int socketType) throws PrinterException {
		try {
			connectThread.join();
		} catch (InterruptedException e) {
			// Socket is set for disconnect processing.
			setSocketStream(connectThread, socketType);
			connectionFailed(socketType);
			throw new PrinterException(-1, "Failed to get handle.");
		}

		PrinterException printerException = connectThread.getException();
		if (printerException != null) {
			throw printerException;
		}
		if (socketType == SOCKET_TYPE_STATUS) {
			// Save Socket.
			mStatusSocket = connectThread.getSocket();
			mStatusInputStream = connectThread.getInputStream();
			mStatusOutputStream = connectThread.getOutputStream();
		} else {
			// Save Socket.
			mSocket = connectThread.getSocket();
			mInputStream = connectThread.getInputStream();
			mOutputStream = connectThread.getOutputStream();
		}
	}
	
	/**
	 * Set socket stream.
	 * 
	 * @param connectThread the connect thread.
	 * @param socketType the socket type.
	 * @throws PrinterException the printer exception.
	 */
	private void setSocketStream(ConnectThread connectThread, int socketType) throws PrinterException {
		if (socketType == SOCKET_TYPE_STATUS) {
			// Save Socket.
			mStatusSocket = connectThread.getSocket();
			mStatusInputStream = connectThread.getInputStream();
			mStatusOutputStream = connectThread.getOutputStream();
		} else {
			// Save Socket.
			mSocket = connectThread.getSocket();
			mInputStream = connectThread.getInputStream();
			mOutputStream = connectThread.getOutputStream();
		}
	}
	
	/**
	 * The postprocessor method to use.
	 * 
	 * @param socketType the target id.
	 * @throws PrinterException The printer exception.
	 */
	@Override
	public void postprocessor(int socketType) throws PrinterException {
		LogCatUtil.debug(CLASS_NAME, "postprocessor", 0);
		
		if (socketType != 6 && socketType != 12) {
			synchronized (mSocketKeepingSync) {
				// The idle timestamp starts only when it is not already running and a socket
				// exists. preprocessor compares against this timestamp to decide whether to
				// reconnect.
				if ((mSocketLastDate == 0) && (mSocket != null)) {
					mSocketLastDate = (new Date().getTime());
				}
				mSocketExeclusiveControl = false;
			}
		} else {
			synchronized (mStatusSocketKeepingSync) {
				if ((mStatusSocketLastDate == 0) && (mStatusSocket != null)) {
					mStatusSocketLastDate = (new Date().getTime());
				}
				mStatusSocketExeclusiveControl = false;
			}
		}
		
		LogCatUtil.debug(CLASS_NAME, "postprocessor", 1);
	}

	
	//==================================================================
	// **[ManagerBase(private)] Function
	//================================================================== 
	/**
	 * Check IP address.
	 * 
	 * @param address the IP address.
	 * @return true(IP pattern match) or false.
	 */
	private boolean checkIpAddress(String address) {
		// The pattern accepts only dotted-decimal IPv4 with each part from 0 to 255. Host names
		// and IPv6 addresses are rejected before any lookup.
		Pattern p = Pattern.compile(IP_ADDRESS_V4_REGEX);
		Matcher m = p.matcher(address);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check send process.
	 * 
	 * @return true(send process complete) or false.
	 */
	@Override
	public boolean isSendProcessComplete() {
		SendThread sendThread = mSendThread;
		if (sendThread == null) {
			return true;
		} else {
			return sendThread.isComplete();
		}
	}

	/**
	 * Checks if disconnected.
	 * 
	 * @return true if disconnected, false otherwise.
	 */
	@Override
	public boolean isDisconnected() {
		return mDisconnected;
	}

	/**
	 * Reset.
	 * 
	 * @param target the connect target.
	 * @throws PrinterException the printer exception.
	 */
	@Override
	public void reset(int target) throws PrinterException {
	}


	//==================================================================
	// **[SocketKeepingTimerTask] Class
	//================================================================== 
	/**
	 * The Class SocketKeepingTimerTask.
	 */
	public class SocketKeepingTimerTask extends TimerTask {
		/** The Constant class name.(SocketKeepingTimerTask) */
		private static final String CLASS_NAME = "SocketKeepingTimerTask";
		/** The scheduled state. */
		public static final int STATE_SCHEDULED = 0;
		/** The complete state. */
		public static final int STATE_COMPLETE = 1;
		/** The cancelled state. */
		public static final int STATE_CANCELLED = 2;
		/** The socket keeping sync. */
		private final Object mSocketKeepingSync;
		/** The socket type. */
		private int mSocketType;
		/** The state of timer task. */
		private int mState;

		/**
		 * New socket keeping timer task.
		 * 
		 * @param socketKeeepingSync the socket keeping sync.
		 * @param socketType the socket type.
		 */
		public SocketKeepingTimerTask(Object socketKeeepingSync, int socketType) {
			mSocketKeepingSync = socketKeeepingSync;
			mSocketType = socketType;
			mState = STATE_SCHEDULED;
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			// The task takes the same lock as preprocessor and close, and it closes the socket
			// only if it has not been cancelled already.
			synchronized (mSocketKeepingSync) {
				if (mState == STATE_SCHEDULED) {
					closeConnection(mSocketType);
					mState = STATE_COMPLETE;
				}
			}
		}

		/**
		 * Gets the status.
		 * 
		 * @return the status.
		 */
		public int getStatus() {
			return this.mState;
		}

		/**
		 * Sets the status.
		 * 
		 * @param status
		 *            the status.
		 */
		public void setStatus(int status) {
			this.mState = status;
		}
	}
	
	//==================================================================
	// **[BroadcastTimerTask] Class
	//================================================================== 
	/**
	 * The Class BroadcastTimerTask.
	 */
	public class BroadcastTimerTask extends TimerTask {
		/** The Constant class name. (BroadcastTimeoutTask) */
		private static final String CLASS_NAME = "BroadcastTimeoutTask";

		public static final int STATE_SCHEDULED = 0;
		public static final int STATE_COMPLETE = 1;
		public static final int STATE_CANCELLED = 2;
		private BroadcastSendThread mThread;
		private int mState = STATE_SCHEDULED;

		/**
		 * Instantiates a new broadcast timer task.
		 */
		public BroadcastTimerTask(BroadcastSendThread broadcastSendThread) {
			mThread = broadcastSendThread;
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			// The timer ends discovery as not cancelled, so the listener gets event code 1.
			if (mState == STATE_SCHEDULED) {
				if (!mThread.isCompleate()) {
					mThread.end(false);
				}
				mState = STATE_COMPLETE;
			}
		}

		/**
		 * Gets the status.
		 * 
		 * @return the status.
		 */
		public int getStatus() {
			return this.mState;
		}

		/**
		 * Sets the status.
		 * 
		 * @param status
		 *            the status.
		 */
		public void setStatus(int status) {
			this.mState = status;
		}
	}
	
	//==================================================================
	// **[BroadcastSendThread] Class
	//================================================================== 
	/**
	 * The Class BroadcastSendThread.
	 */
	public class BroadcastSendThread extends Thread {
		/** The class name. */
		private static final String CLASS_NAME = "BroadcastSendThread";
		/** The timeout value. */
		private int mTimeout;
		/** The retry count. */
		private int mRetry;
		/** The socket object. */
		DatagramSocket mSocket;
		/** The state flag of thread. */
		private boolean mCompleate;
		/** The state flag of thread. */
		private boolean mEnd;
		private boolean mCancel;
		/** The occurred in the exception. */
		private PrinterException mException;

		/**
		 * Instantiates a new broadcast send thread.
		 * 
		 * @param timeout the timeout.
		 * @param retry the retry count.
		 */
		public BroadcastSendThread(int timeout, int retry) {
			mTimeout = timeout;
			mRetry = retry;
			mSocket = null;
			mCompleate = false;
			mEnd = false;
			mCancel = false;
			mException = null;
		}

		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			TcpRequestPacket request = new TcpRequestPacket((byte) -120);
			byte[] sendBuffer = request.getPacketData();
			byte[] receiveBuffer = new byte[256];
			
			DatagramPacket sendPacket = null;
			DatagramPacket receivePacket = null;

			try {
				// With retry = 2 there are up to 3 broadcasts, which matches the timer delay of
				// timeout * (retry + 1) set in startDiscoveryPrinter.
				retry: for (int i = 0; i <= mRetry; i++) {
					if (mEnd) {
						break;
					}
					try {
						// Creation of the send packet(broadcast add and status port no).
						if (sendPacket == null) {
							InetSocketAddress address = new InetSocketAddress(BROADCAST_ADDRESS, STATUS_PORT_NO);
							sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, address);
						}
						if (receivePacket == null) {
							receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
						}
						if (mSocket == null) {
							mSocket = new DatagramSocket();
							// Set timeout.
							mSocket.setSoTimeout(mTimeout);
						}
						// Send request(broadcast).
						mSocket.send(sendPacket);
					} catch (IOException | RuntimeException e) {
						LogCatUtil.debug(CLASS_NAME, "run", 2,
								"Broadcast failed.\n" + e.getMessage());
						mException = new PrinterException(-12, "Port closed.");
						break;
					}
					// Receive response.
					byte[] sData = new byte[256];
					byte[] refInfomation = new byte[128];
					int sDataSize = -1;
					int infomationSpace = 0;
					int infomationSize = 0;
					boolean isExistSData = false;
					while (true) {
						if (mEnd) {
							// continue retry moves to the next broadcast round, and that round
							// breaks at once because mEnd is still set.
							continue retry;
						}
						try {
							// Receive string data from the socket.
							mSocket.receive(receivePacket);
							int size = receivePacket.getLength();
							isExistSData = false;
							// Response parsing runs as a byte-level state machine: while
							// infomationSpace is above zero it copies payload bytes, otherwise it
							// looks for an 'S' and collects a 13-byte header. Header state and
							// payload state carry across packets, so a record may span more than
							// one datagram.
							for (int j = 0; j < size; j++) {
								// inforamation space.
								if (infomationSpace > 0) {
									infomationSpace--;
									if (isExistSData) {
										// Save information.
										refInfomation[infomationSize++] = receiveBuffer[j];
										if (infomationSpace == 0) {
											// Create printer information.
											PrinterBaseInfo baseInfo = new PrinterBaseInfo(refInfomation);
											// Get model name, address(mac) and address(ip).
											String modelName = baseInfo.getModelName();
											String address = baseInfo.getMacAddress();
											String ipAddress = baseInfo.getIpAddress();
											// Check duplication of MACaddress.
											if (!checkDuplicateDevice(modelName, address, ipAddress)) {
												PrinterInfo info = new PrinterInfo(modelName, address, ipAddress);
												mPrinterList.add(info);
											}
										}
									}
								} else {
									// Check head of information existence.
									if (sDataSize != -1) {
										sData[sDataSize++] = receiveBuffer[j];
										if (sDataSize == 6) {
											// Check add universal broadcast responce.
											if (receiveBuffer[j] == (byte) 0xC1) {
												isExistSData = true;
											}
										} else if (sDataSize == 7) {
											if (receiveBuffer[j] != (byte) 0x88) {
												isExistSData = false;
											}
										} else if (sDataSize == 13) {
											// The number of information bytes. 
											infomationSpace = (receiveBuffer[12] & 0x0FF) * 256
													+ (receiveBuffer[11] & 0x0FF) - sDataSize;
											sDataSize = -1;
											infomationSize = 0;
										}
									} else {
										// Check head of information existence.
										if (receiveBuffer[j] == 'S') {
											sDataSize = 0;
											sData[sDataSize++] = receiveBuffer[j];
											isExistSData = false;
										}
									}
								}
							}
						} catch (SocketTimeoutException e) {
							// Keep waiting for responses.
						} catch (IOException | IllegalBlockingModeException e) {
							LogCatUtil.debug(CLASS_NAME, "run", 2,
									"Broadcast failed.\n" + e.getMessage());
							mException = new PrinterException(-12, "Port closed.");
							// After an I/O error, such as the socket being closed by end(), the
							// next round is tried. If mSocket was set to null, that round creates
							// a new socket unless mEnd is set.
							continue retry;
						} catch (ArrayIndexOutOfBoundsException e) {
							// Discard the broken response.
							sDataSize = -1;
							infomationSpace = 0;
							infomationSize = 0;
						} catch (RuntimeException e) {
							LogCatUtil.debug(CLASS_NAME, "run", 2,
									"Broadcast failed.\n" + e.getMessage());
							mException = new PrinterException(-12, "Port closed.");
							break retry;
						}
					}
				}
			} finally {
				DatagramSocket socket = mSocket;
				if (socket != null) {
					socket.close();
				}
				// Notification.
				if (mListener != null) {
					PrinterEvent event = null;
					if (!mCancel) {
						event = new PrinterEvent(this, 1);
					} else {
						event = new PrinterEvent(this, 2);
					}
					mListener.finishEvent(event);
				}
				mListener = null;
			}
			mCompleate = true;
			
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Check duplicate device.
		 * 
		 * @param modelName the model name string.
		 * @param macAddress the address(mac) string.
		 * @param ipAddress the address(ip) string.
		 * @return true(duplicate or invalid) or false.
		 */
		private boolean checkDuplicateDevice(String modelName, String macAddress, String ipAddress) {
			// A record with any missing field counts as a duplicate, so it is never added to the
			// printer list.
			if ((modelName == null) || (macAddress == null) || (ipAddress == null)) {
				return true;
			} else {
				PrinterInfo info;
				int size = mPrinterList.size();
				for (int i = 0; i < size; i++) {
					info = mPrinterList.get(i);
					// A duplicate is matched by MAC address only. A repeat reply updates the
					// stored IP address instead of adding a second entry.
					if (macAddress.equals(info.getMacAddress())) {
						info.setIpAddress(ipAddress);
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * Checks if is compleate.
		 * 
		 * @return true, if is compleate
		 */
		public boolean isCompleate() {
			return this.mCompleate;
		}

		/**
		 * End.
		 */
		public void end(boolean cancel) {
			DatagramSocket socket = mSocket;
			if (socket != null) {
				socket.close();
				mSocket = null;
			}
			mEnd = true;
			mCancel = cancel;
		}

		/**
		 * Gets the exception.
		 * 
		 * @return the exception
		 */
		public PrinterException getException() {
			return this.mException;
		}
	}

	//==================================================================
	// **[DeleteReceiveDataThread] Class
	//================================================================== 
	/**
	 * The Class DeleteReceiveDataThread.
	 */
	public class DeleteReceiveDataThread extends Thread {
		/** The class name. */
		private static final String CLASS_NAME = "DeleteReceiveDataThread";
		/** The input stream. */
		private BufferedInputStream mInputStream;
		/** The socket type. */
		private int mSocketType;
		/** The occurred in the exception. */
		private PrinterException mException;

		/**
		 * Instantiates a new delete receive data thread.
		 * 
		 * @param inputStream the input stream.
		 * @param socketType the socket type.
		 */
		public DeleteReceiveDataThread(BufferedInputStream inputStream, int socketType) {
			mInputStream = inputStream;
			mSocketType = socketType;
			mException = null;
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				// For the available method, can not distinguish between
				// a data and disconnected state.
				int available = mInputStream.available();
				// The drain reads only the bytes already buffered and never blocks waiting for
				// more.
				byte[] buffer = new byte[available];
				if (available > 0) {
					mInputStream.read(buffer);
				}
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "write", 2, "Receive data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12, "Port closed.");
			}
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Gets the exception.
		 * 
		 * @return the exception
		 */
		public PrinterException getException() {
			return mException;
		}
	}

	//==================================================================
	// **[ReceiveThread] Class
	//================================================================== 
	/**
	 * The Class ReceiveThread.
	 */
	public class ReceiveThread extends Thread {
		/** The class name. */
		private static final String CLASS_NAME = "ReceiveThread";
		/** The input stream. */
		private BufferedInputStream mInputStream;
		/** The socket type. */
		private int mSocketType;
		/** The occurred in the exception. */
		private PrinterException mException;
		/** The state flag of thread. */
		private boolean mCompleate;
		private boolean mCancel;
		/** The receive data from the printer. */
		private byte[] mReceiveData;

		/**
		 * Instantiates a new receive thread.
		 * 
		 * @param inputStream
		 *            the input stream
		 * @param socketType
		 *            the socket type
		 */
		public ReceiveThread(BufferedInputStream inputStream, int socketType) {
			mInputStream = inputStream;
			mSocketType = socketType;
			mException = null;
			mCompleate = false;
			mCancel = false;
			mReceiveData = null;
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				while (!mCancel) {
					// For the available method, can not distinguish between
					// a data and disconnected state.
					int available = mInputStream.available();
					// mReceiveData is replaced on every poll. If the thread is cancelled before
					// data arrives, the caller can get an empty array instead of null.
					byte[] buffer = mReceiveData = new byte[available];
					if (available > 0) {
						mInputStream.read(buffer);
						// One read returns only the bytes available at that moment. A reply split
						// across segments may come back over several receive calls.
						break;
					}
					try {
						ReceiveThread.sleep(10);
					} catch (InterruptedException e) {
					}					
				}
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2, "Receive data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12, "Port closed.");
			}
			mCompleate = true;
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Checks if is compleate.
		 * 
		 * @return true object is completed, false otherwise.
		 */
		public boolean isCompleate() {
			return this.mCompleate;
		}

		/**
		 * Cancel.
		 */
		public void cancel() {
			mCancel = true;
		}

		/**
		 * Gets the exception.
		 * 
		 * @return the exception
		 */
		public PrinterException getException() {
			return this.mException;
		}

		/**
		 * Gets the receive data.
		 * 
		 * @return the receive data
		 */
		public byte[] getReceiveData() {
			return mReceiveData;
		}
	}

	//==================================================================
	// **[SendThread] Class
	//================================================================== 
	/**
	 * The Class SendThread.
	 */
	public class SendThread extends Thread {
		/** The class name. */
		private static final String CLASS_NAME = "SendThread";
		/** The buffer. */
		private final byte[] mBuffer;
		/** The send offset. */
		private int mOffset;
		/** The send size. */
		private final int mSize;
		/** The output stream. */
		private final BufferedOutputStream mOutputStream;
		/** The socket type. */
		private int mSocketType;
		/** The occurred in the exception. */
		private PrinterException mException;
		/** The state flag of thread. */
		private boolean mComplete;
		/** The state flag of thread. */
		private boolean mCancel;		
		/** Total size of transmitted data. */
		private int mSendTotalSize;		

		/**
		 * Instantiates a new send thread.
		 * @param outputStream the output stream.
		 * @param buffer the send data.
		 * @param offset the data offset.
		 * @param size the data size to send.
		 * @param socketType the socket type.
		 */
		public SendThread(BufferedOutputStream outputStream, byte[] buffer, int offset, int size, int socketType) {
			mOutputStream = outputStream;
			mBuffer = buffer;
			mOffset = offset;
			mSize = size;
			mSocketType = socketType;
			mException = null;
			mComplete = false;
			mCancel = false;
	        mSendTotalSize = 0;				
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				while (mSendTotalSize < mSize && !mCancel) {
					// Send to the printer.
					int newSendSize = mSize - mSendTotalSize;
					// Data is written in chunks of at most 1460 bytes, each one flushed before the
					// cancel flag is checked again. This matches the buffer size given to
					// BufferedOutputStream in ConnectThread. For example, 3000 bytes go out as
					// 1460, 1460 and 80.
					if (1460 < newSendSize) {
						newSendSize = 1460;
					}
					mOutputStream.write(mBuffer, mOffset + mSendTotalSize, newSendSize);
					// Flush data of the output stream.
					mOutputStream.flush();
					// Update send size.
					mSendTotalSize += newSendSize;
				}
				
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2, "Send data failed.\n" + e.getMessage());
				connectionLost(mSocketType);
				mException = new PrinterException(-12, "Port closed.");
			}

			mComplete = true;
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Checks if is compleate.
		 * 
		 * @return true object is completed, false otherwise.
		 */
		public boolean isComplete() {
			return this.mComplete;
		}

		/**
		 * Cancel.
		 */
		public void cancel() {
			mCancel = true;
		}
		
		/**
		 * Gets the exception.
		 * 
		 * @return the exception
		 */
		public PrinterException getException() {
			return this.mException;
		}

		/**
		 * Gets the send size.
		 * 
		 * @return the send size
		 */
		public int getSendSize() {
			return mSendTotalSize;
		}
	}

	//==================================================================
	// **[ConnectThread] Class
	//================================================================== 
	/**
	 * The Class connectThread.
	 */
	public class ConnectThread extends Thread {
		/** The class name. */
		private static final String CLASS_NAME = "ConnectThread";
		/** Connect timeout. */
		private static final int CONNECT_TIMEOUT = 60 * 1000;
		/** IP address. */
		private final String mIpAddress;
		/** Port no. */
		private final int mPortNo;
		/** The socket. */
		private Socket mSocket;
		/** The input stream. */
		private BufferedInputStream mInputStream;
		/** The output stream. */
		private BufferedOutputStream mOutputStream;
		/** The socket type. */
		private int mSocketType;
		/** The occurred in the exception. */
		private PrinterException mException;

		/**
		 * Instantiates a new connect thread.
		 * 
		 * @param ipAddress
		 *            the IP address.
		 * @param portNo
		 *            the port no.
		 * @param socketType
		 *            the socket type
		 */
		public ConnectThread(String ipAddress, int portNo, int socketType) {
			mIpAddress = ipAddress;
			mPortNo = portNo;
			mSocket = null;
			mInputStream = null;
			mOutputStream = null;
			mSocketType = socketType;
			mException = null;
		}

		/**
		 * Run.
		 */
		@Override
		public void run() {
			LogCatUtil.debug(CLASS_NAME, "run", 0);
			try {
				InetAddress ipAddr = InetAddress.getByName(mIpAddress);
				// Create the socket.
				InetSocketAddress address = new InetSocketAddress(ipAddr, mPortNo);
				mSocket = new Socket();
				// Connect with the connect timeout.
				mSocket.connect(address, CONNECT_TIMEOUT);
				mInputStream = new BufferedInputStream(mSocket.getInputStream());
				mOutputStream = new BufferedOutputStream(mSocket.getOutputStream(), 1460);
			} catch (UnknownHostException | RuntimeException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2, "Connection failed. " + e.getMessage());
				mException = new PrinterException(-1, "Failed to get handle.");
			} catch (IOException e) {
				LogCatUtil.debug(CLASS_NAME, "run", 2, "Connection failed. " + e.getMessage());
				// These closes run while mSocket and the streams of the outer class may still
				// point at the previous connection. A local socket that does not match them clears
				// the status slot.
				closeInputStream(mInputStream);
				closeOutputStream(mOutputStream);
				closeSocket(mSocket, false);
				connectionFailed(mSocketType);
				mException = new PrinterException(-21, "Failed to connect.");
			}
			LogCatUtil.debug(CLASS_NAME, "run", 1);
		}

		/**
		 * Gets the socket.
		 * 
		 * @return the socket.
		 */
		public Socket getSocket() {
			return this.mSocket;
		}

		/**
		 * Gets the input stream.
		 * 
		 * @return the input stream.
		 */
		public BufferedInputStream getInputStream() {
			return this.mInputStream;
		}

		/**
		 * Gets the output stream.
		 * 
		 * @return the output stream.
		 */
		public BufferedOutputStream getOutputStream() {
			return this.mOutputStream;
		}

		/**
		 * Gets the exception.
		 * 
		 * @return the exception
		 */
		public PrinterException getException() {
			return this.mException;
		}
	}	
}
