package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.LongBuffer;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Implementation of JC3ApiInterface that uses the C3 dll.
 * 
 */
public class JC3ApiInterfaceDll extends JC3ApiInterface2
{
	/* Control variables */

	protected long lastNoKey_ = JC3ApiUtils.GetTick();
	protected boolean c3OperationUnbreakable_ = false;
	
	
	/* Constructors */
	
	/**
	 * Public constructor.
	 * @param callbacks Callback methods for C3 events.
	 * @param params Extra params.
	 * @param logger A log4j Logger instance.
	 */
	public JC3ApiInterfaceDll(
			JC3ApiInterface.JC3ApiCallbacks callbacks,
			JC3ApiParams params,
			Logger logger)
	{
		super(callbacks, params, logger);
	}

	/**
	 * Public constructor.
	 * @param callbacks Callback methods for C3 events.
	 * @param params Extra params. 
	 */
	public JC3ApiInterfaceDll(
			JC3ApiInterface.JC3ApiCallbacks callbacks,
			JC3ApiParams params)
	{
		super(callbacks, params);
	}
	

	/* Interface methods */

	/**
	 * @return The interface name.
	 * @see JC3ApiInterface#getInterfaceName()
	 */
	@Override
	public String getInterfaceName()
	{
		return "C3DLL";
	}
	
	/**
	 * @return The PclApi interface. 
	 * @see JC3ApiInterface2#getPclApiInterface()
	 */
	@Override
	public PclApiInterface getPclApiInterface()
	{
		PclApiInterface pclApi = 
			JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);

		return pclApi;
	}

	/**
	 * @return The PclUtils interface.
	 * @see JC3ApiInterface2#getPclUtilsInterface()
	 */
	@Override
	public PclUtilsInterface getPclUtilsInterface()
	{
		PclUtilsInterface pclUtils = 
			JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
		
		return pclUtils;	
	}

	/**
	 * @return The C3Net interface (always null for this implementation). 
	 * @see JC3ApiInterface2#getC3NetInterface()
	 */
	@Override
	public C3NetInterface getC3NetInterface()
	{
		// Non implemented
		return null;
	}

	/**
	 * Do the job, i.e send a command to the C3 dll and get the response.
	 * @param c3Cmde The JC3ApiC3Cmde instance which represents the command data
	 *  to pass to the C3 dll. 
	 * @return The JC3ApiC3Rspn instance which represents the response data as
	 *  provided by the C3 dll (if the response data is not available or if an 
	 *  error occurs, returns null).
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde)
	{
		/*
		 * TPVMESSIN et TPVMESSOUT
		 */
		JC3ApiC3Dll.TPVMESSIN_EXTENDED tpvMessIn = null;
		JC3ApiC3Dll.TPVMESSOUT_EXTENDED tpvMessOut = null;
		
		/*
		 * Callbacks
		 */
		JC3ApiC3Dll.GetSecurity getSecurityCallback = null;
		JC3ApiC3Dll.GetSalesConfirmation getSalesConfirmationCallback = null;
		JC3ApiC3Dll.GenericCallback genericCallback = null;
		JC3ApiC3Dll.GetKey getKeyCallback = null;
		JC3ApiC3Dll.GetString getStringCallback = null;
		JC3ApiC3Dll.Display displayCallback = null;
		JC3ApiC3Dll.PrintTicket printTicketCallback = null;
		
		String dllPath = params_.getC3DllPath();
		String startDir = ".";
		
		if (params_.isC3DllApiVersion2() || params_.isC3DllApiVersion3()) {
			// Versions 2 and 3 receive a working directory. Without an explicit one it defaults to
			// the dll path. Version 1 keeps ".", which is also where result files are looked up.
			startDir = params_.hasC3DllStartDir() ? 
					params_.getC3DllStartDir() : dllPath;
		}
		
		FileOutputStream fos = null;

		/*
		 * GENERATE THE REQUEST
		 */
		
		// C3 operation
		
		// The flag is set here for each command from its operation. Afterwards only the display
		// callback clears it, so it stays set until a qualifying display mode is seen.
		c3OperationUnbreakable_ = (c3Operation_ != null && c3Operation_.isUnbreakableOperation());
		
		// Execution of an APDU command
		
		byte[] transparentData = null;
		
		if (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC) {
			if (c3Cmde.getApdu() != null) {
				transparentData = c3Cmde.getApdu();
			}
		}
		else
		
		// JSON message for POI initiated flow
		
		if (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON) {
			if (c3Cmde.getJson() != null) {
				try {
					transparentData = JC3ApiUtils.string2Bytes(c3Cmde.getJson());
		        }
		        catch (UnsupportedEncodingException e) {
					logger_.error("Failed to convert JSON data : " + e);
					return null;
		        }
			}
		}
		else
		
		// Print ticket in transparent mode
		
		if (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT || c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP) {
			if (c3Cmde.getTicket() != null) {
				transparentData = c3Cmde.getTicket();
			}
		}
		
		// The data file is written before the native call, so it exists by the time that call
		// runs. The file name comes from the command's user data and must resolve inside startDir.
		if (transparentData != null) {
			String cUSERDATA1 = c3Cmde.getcUserData1().trim();
			
			try {
				File transparentFile = resolveInStartDir(startDir, cUSERDATA1);
				
				if (transparentFile == null) {
					logger_.error("Transparent data file `" + cUSERDATA1 + "' is outside of `" + startDir + "'");
					return null;
				}
				
				fos = new FileOutputStream(transparentFile);
				fos.write(transparentData);
			}
			catch (IOException e) {
				logger_.error("Failed to write transparent data : " + e);
				return null;
			}
			finally {
				// The stream is closed even when the write fails. A failure to close is ignored,
				// since the outcome is already decided.
				if (fos != null) {
					try { fos.close(); } catch (IOException e) { }
				}
			}
		}

		// Extended mode or not

		int requestLength = params_.isC3ApiExtended() ? 1024 : 384;
		
		// set tpvMessIn
		
		tpvMessIn = new JC3ApiC3Dll.TPVMESSIN_EXTENDED();

		System.arraycopy(c3Cmde.getBuffer(), 0, tpvMessIn.c3cmde, 0, requestLength);
		
		tpvMessOut = new JC3ApiC3Dll.TPVMESSOUT_EXTENDED();
		
		// The response area is pre-filled with spaces, so any bytes the native side leaves
		// untouched read as blanks rather than zeros.
		Arrays.fill(tpvMessOut.c3rspn, (byte) ' ');
		
		
		//
		// SET THE CALLBACKS
		//
		getSecurityCallback = new JC3ApiC3Dll.GetSecurity() {
				@Override
				public int callback()
				{
					// 0x41 is returned when no callbacks object is set.
					int ret = 0x41; // default when no callbacks are set
					
					if (callbacks_ != null) {
						ret = callbacks_.getSecurity();
					}
					
					return ret;
				}
			};
			
		getSalesConfirmationCallback = new JC3ApiC3Dll.GetSalesConfirmation() {
				@SuppressWarnings("synthetic-access")
				@Override
				public int callback()
				{
					int ret = 0x41; // default when no callbacks are set
					
					if (callbacks_ != null) {
						ret = callbacks_.getSalesConfirmation();
					}
					
					return ret;
				}
			};			

		genericCallback = new JC3ApiC3Dll.GenericCallback() {
				@SuppressWarnings("synthetic-access")
				@Override
				public int callback(Pointer sendGenericCallbackBuffer,
						int sendGenericCallbackBufferLength,
						Pointer receiveGenericCallbackBuffer,
						Pointer receiveGenericCallbackBufferSize)
				{
					// Fill response with error
					receiveGenericCallbackBuffer.setString(0, "3001");
					receiveGenericCallbackBuffer.setString(4, "0000");
					receiveGenericCallbackBufferSize.setInt(0, 8);
					
					if (callbacks_ == null || 
							!(callbacks_ instanceof JC3ApiInterface.JC3ApiCallbacksExt) ||
							sendGenericCallbackBufferLength <= 1) {
						return 0;
					}

					JC3ApiInterface.JC3ApiCallbacksExt callbacksExt = (JC3ApiInterface.JC3ApiCallbacksExt) callbacks_;
					
					// Expected request layout: byte 0 is the action type, bytes 2-5 hold a
					// four-digit length equal to the total length minus 6, byte 6 is the tag,
					// bytes 7-10 hold a four-digit value length and the value starts at byte 11.
					ByteBuffer buf = new ByteBuffer(sendGenericCallbackBuffer.getByteArray(0, sendGenericCallbackBufferLength));

					
					// only action type 'M' is supported
					if (buf.getArray()[0] != 77) {
						logger_.warn("C3DLL EXT GENERIC CALLBACK - ACTION TYPE NOT SUPPORTED !");
						return 0;
					}
					else if (sendGenericCallbackBufferLength < 6) {
						logger_.warn("C3DLL EXT GENERIC CALLBACK - BUFFER TOO SHORT !");
						return 0;
					}
					else {
						try {
							String strTGenericCallbackBufferLen = JC3ApiUtils.bytes2String(buf.slice(2, 4).getArray());
							
							if (JC3ApiUtils.isN(strTGenericCallbackBufferLen)) {
								int tGenericCallbackBufferLen = Integer.parseInt(strTGenericCallbackBufferLen);
								
								if (tGenericCallbackBufferLen >= 6) {
									// The declared length must match the received length exactly.
									// For example, a 23-byte buffer needs "0017" here.
									if (sendGenericCallbackBufferLength == tGenericCallbackBufferLen + 6) {
										// only tag 'm' (get final amount) is supported
										if (buf.getArray()[6] != 109) {
											logger_.warn("C3DLL EXT GENERIC CALLBACK - GET FINAL AMOUNT - TAG NOT SUPPORTED !");
											return 0;
										}
										
										String strTGetFinalAmountLen = JC3ApiUtils.bytes2String(buf.slice(7, 4).getArray());
										
										if (JC3ApiUtils.isN(strTGetFinalAmountLen)) {
											int tGetFinalAmountLen = Integer.parseInt(strTGetFinalAmountLen);
											
											if (tGetFinalAmountLen >= 1) {
												// The value must fit inside the buffer: with a value
												// length of 12, at least 23 bytes are needed.
												if (sendGenericCallbackBufferLength >= 11 + tGetFinalAmountLen) {
													String currencyNumericCode = JC3ApiUtils.bytes2String(buf.slice(1, 1).getArray());
													String amount = JC3ApiUtils.bytes2String(buf.slice(11, tGetFinalAmountLen).getArray());

													logger_.info("C3DLL EXT GENERIC CALLBACK - GET FINAL AMOUNT");
													
													// The -1 preset tells us whether the callback wrote
													// an amount. A negative value is answered with a
													// zero length even when the status is success.
													LongBuffer finalAmount = LongBuffer.allocate(1);
													
													finalAmount.put(0, -1);
													
													int ret = callbacksExt.getFinalAmount(finalAmount, currencyNumericCode, amount);

													receiveGenericCallbackBuffer.setString(0, ret == 0x12 ? "0000" : "3003");
													
													if (ret == 0x12 && finalAmount.get(0) >= 0) {
														String strFinalAmount = JC3ApiUtils.formatN12l(finalAmount.get(0));
														// The reply length counts the tag byte plus its
														// four-digit length field plus the value. If
														// formatN12l yields 12 characters, this reads "0017"
														// and the total size set below is 25.
														String strTSendGenericCallbackBufferLen = JC3ApiUtils.formatN4(5 + strFinalAmount.length());
														receiveGenericCallbackBuffer.setString(4, strTSendGenericCallbackBufferLen);

														// Reply layout: status in 0-3, length in 4-7, tag in
														// 8, value length in 9-12, value from 13.
														receiveGenericCallbackBuffer.setString(8, "b");
														receiveGenericCallbackBuffer.setString(9, JC3ApiUtils.formatN4(strFinalAmount.length()));
														receiveGenericCallbackBuffer.setString(13, strFinalAmount);
														
														receiveGenericCallbackBufferSize.setInt(0, 13 + strFinalAmount.length());
													}
													else {
														receiveGenericCallbackBuffer.setString(4, "0000");
														receiveGenericCallbackBufferSize.setInt(0, 8);
													}
													
													return 0;
												}
											}
										}
									}
								}
							}
						}
						catch (UnsupportedEncodingException e) {
							// fall through
						}
					}
					
					logger_.warn("C3DLL EXT GENERIC CALLBACK - FAILED TO PARSE REQUEST !");
					
					return 0;
				}
			};			

		getKeyCallback = new JC3ApiC3Dll.GetKey() {
				@Override
				public short callback()
				{
					short ret = 0x43; // no key
					
					if (callbacks_ != null) {
						int key = callbacks_.getKey();
						
						if (key == 0x43) {
							// the callback returned no key : limit the speed
							// of the C3 dll loop
							
							long curTick = JC3ApiUtils.GetTick();
							// Throttles polling to about one no-key answer every 100 ms. If the
							// last one was 30 ms ago, this sleeps 70 ms.
							if (curTick - lastNoKey_ < 100) {
								try {
		                            Thread.sleep(100 - (curTick - lastNoKey_));
	                            }
	                            catch (InterruptedException e) { }
							}
							
							// The tick is taken after sleeping, so the next interval is measured
							// from the end of this pause.
							lastNoKey_ = JC3ApiUtils.GetTick();
						}
						else {
							logger_.info("C3DLL GETKEY (" + JC3ApiConstants.C3Keys.getInfo(key) + ")");

							// While the operation is unbreakable, real key presses are swallowed
							// and reported as no key, so the native loop cannot be interrupted.
							if (c3OperationUnbreakable_) {
								logger_.warn("C3DLL GETKEY : skipping (" + JC3ApiConstants.C3Keys.getInfo(key) + ") ! Operation `" + c3Operation_.getLabel() + "' is unbreakable");
								return 0x43;
							}
						}
						
						ret = (short) key;
					}
					else {
						// if the callbacks instance is null, sleep for some time
						
						try {
		                    // Without callbacks, this pause keeps the native key polling loop from
		                    // spinning.
		                    Thread.sleep(100);
	                    }
	                    catch (InterruptedException e) { }
					}
					
					return ret;
				}
			};

		getStringCallback = new JC3ApiC3Dll.GetString() {
				@Override
				public int callback(Pointer bufData, int lenMax, String unused)
				{
					int ret = 0x41; // default when no callbacks are set

					StringBuffer dataBuf = new StringBuffer();
					
					if (callbacks_ != null) {
						ret = callbacks_.getString(dataBuf, lenMax, unused);
						
						// The buffer is written only for a 0x12 result, and it is cut to lenMax
						// characters so the native buffer is never given more than it announced.
						if (ret == 0x12) {
							if (dataBuf.length() > lenMax) {
								dataBuf.delete(lenMax, dataBuf.length());
							}
							
							bufData.setString(0, dataBuf.toString());
						}
					}
					
					return ret;
				}
			};

		displayCallback = new JC3ApiC3Dll.Display() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void callback(String text, int lenMax, short mode)
				{
					// display modes 5, 6 and 7 are not supported
					if (mode == 7 || mode == 6 || mode == 5) {
						logger_.warn("C3DLL DISPLAY MODE (" + JC3ApiConstants.C3DisplayModes.getInfo(mode) + ") not supported");
						return;
					}
					
					if (callbacks_ != null) {
						String displayedText = text;
						
						// Text is cut to lenMax characters. When lenMax is not smaller than the
						// text length, the substring still returns the full text.
						if (lenMax <= text.length()) {
							displayedText = text.substring(0, lenMax);
						}

						callbacks_.display(displayedText, mode);
					}
					
					
					// Modes 5-7 already returned above, so only modes 0-2 leave the flag set. Any
					// other display mode ends the unbreakable phase and lets keys through again.
					if (c3OperationUnbreakable_ && 
							mode != 0 && 
							mode != 1 && 
							mode != 2 && 
							mode != 5 && 
							mode != 6 &&
							mode != 7) {
						c3OperationUnbreakable_ = false;
					}
				}
			};

		printTicketCallback = new JC3ApiC3Dll.PrintTicket() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void callback(String text)
				{
					if (callbacks_ != null) {
						callbacks_.printTicket(text);
					}
				}
			};


		/*
		 * DO C3 CMDE
		 */
		
		logger_.info("C3 dll path `" + dllPath + "', C3 dll component `" + params_.getC3DllComponent()
				+ "', C3 api version `" + params_.getC3DllApiVersion() + "', C3 dll start dir `" + startDir + "', CWD `"
				+ CWD + "'");
		
		// This must be set before getInstance() loads the library, so that JNA searches the
		// configured dll directory.
		System.setProperty("jna.library.path", dllPath);
		
		JC3ApiC3Dll jc3Api = getInstance();
		
		if (jc3Api == null) {
			return null;
		}

		if (params_.isC3DllApiVersion1()) {
			/*
			 * Call the C3 dll
			 */
			jc3Api.c3dll(
				tpvMessIn,
				tpvMessOut,
				getSecurityCallback,
				getKeyCallback,
				getStringCallback,
				displayCallback,
				printTicketCallback);
		}
		else if (params_.isC3DllApiVersion2()) {
			/*
			 * Call the C3 dll
			 */
			jc3Api.c3dll_v2(
				tpvMessIn,
				tpvMessOut,
				getSecurityCallback,
				getKeyCallback,
				getStringCallback,
				displayCallback,
				printTicketCallback,
				getSalesConfirmationCallback,
				startDir);
		}
		else if (params_.isC3DllApiVersion3()) {
			/*
			 * Call the C3 dll
			 */
			jc3Api.c3dll_v3(
					tpvMessIn,
					tpvMessOut,
					getSecurityCallback,
					getKeyCallback,
					getStringCallback,
					displayCallback,
					printTicketCallback,
					getSalesConfirmationCallback,
					genericCallback,
					startDir);
		}
		else {
			logger_.warn("C3 Dll API version not supported");
			return null;
		}

		/*
		 * Parse response
		 */
		JC3ApiC3Rspn c3Rspn = null;
		
		if (!params_.isC3ApiExtended()) {
			byte [] c3Rspn512 = new byte [512];
			// The non-extended response uses only the first 512 bytes of the output area.
			System.arraycopy(tpvMessOut.c3rspn, 0, c3Rspn512, 0, 512);

			c3Rspn = new JC3ApiC3Rspn(c3Rspn512);
		} else {
			c3Rspn = new JC3ApiC3RspnExt(tpvMessOut.c3rspn);
		}

		/*
		 * Load data files (if any)
		 */
		
		/*
		 * APDU
		 */
	
		if (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN || c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC) {
			loadApdu(true, startDir, c3Rspn);
		}
		
		/*
		 * JSON
		 */

		if (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON) {
			loadJson(true, startDir, c3Rspn);
		}

		
		/*
		 * Ticket(s) - customer and merchant
		 */
		
		// customer's ticket
		loadTicket(true, true, startDir, c3Rspn);
		// merchant's ticket
		loadTicket(false, true, startDir, c3Rspn);

		logger_.info("C3DLL END - " + c3Rspn.getStrError());

		return c3Rspn;
	}
	
	/**
	 * Load the ticket data (customer or merchant) from the corresponding file.
	 * 
	 * @param isCustomer Indicates if it is the customer's ticket (true) or the merchant's ticket (false).
	 * @param deleteAfter Indicates if the file should be deleted after being loaded.
	 * @param startDir The C3 directory.
	 * @param c3Rspn The JC3ApiC3Rspn instance which contains the C3 response data and in which to store the retrieved ticket.
	 */
	protected void loadTicket(boolean isCustomer, boolean deleteAfter, String startDir, JC3ApiC3Rspn c3Rspn)
	{
		if (!c3Rspn.isTicketAvailable()) {
			return;
		}
		
		String ticketFilePath = 
			startDir + FS + "ticket" + (isCustomer ? "" : ".com");
		
		File ticketFile = new File(ticketFilePath);
		
		String ticket = null;
		
		if (!ticketFile.exists()) {
			logger_.warn("Ticket file `" + ticketFile.getPath() + "' not available");
			return;
		}
		
		try {
			ticket = JC3ApiUtils.bytes2String(
				ByteBuffer.createFromFile(ticketFile.getPath()).getArray());
			
			if (isCustomer) {
				c3Rspn.setCustomerTicket(ticket);
			}
			else {
				c3Rspn.setMerchantTicket(ticket);
			}
		}
		catch (IOException e) {
			logger_.warn("IOException : " + e);
		}
		finally {
			// Deletion also runs when reading failed, so a stale ticket is never picked up by a
			// later operation.
			if (deleteAfter) {
				if (!ticketFile.delete()) {
					logger_.warn("Failed to delete ticket file `" + ticketFile.getPath() + "'");
				}
			}
		}
	}

	/**
	 * Load the APDU data from the corresponding file.
	 * 
	 * @param deleteAfter Indicates if the APDU file should be deleted after being loaded.
	 * @param startDir The C3 directory.
	 * @param c3Rspn The JC3ApiC3Rspn instance which contains the C3 response data and in which to store the retrieved APDU.
	 */
	protected void loadApdu(boolean deleteAfter, String startDir, JC3ApiC3Rspn c3Rspn)
	{
		String cUSERDATA2 = c3Rspn.getcUserData2().trim();
		
		// An empty name means no APDU file was produced, and it is skipped silently.
		if (cUSERDATA2.length() == 0) {
			return;
		}

		File apduFile;
		
		try {
			apduFile = resolveInStartDir(startDir, cUSERDATA2);
		}
		catch (IOException e) {
			logger_.warn("IOException : " + e);
			return;
		}
		
		if (apduFile == null) {
			logger_.warn("APDU file `" + cUSERDATA2 + "' is outside of `" + startDir + "'");
			return;
		}
		
		byte [] apdu = null;
		
		if (!apduFile.exists()) {
			logger_.warn("APDU file `" + apduFile.getPath() + "' not available");
			return;
		}
		
		try {
			apdu = ByteBuffer.createFromFile(apduFile.getPath()).getArray();
			
			c3Rspn.setApdu(apdu);
		}
		catch (IOException e) {
			logger_.warn("IOException : " + e);
		}
		finally {
			if (deleteAfter) {
				if (!apduFile.delete()) {
					logger_.warn("Failed to delete APDU file `" + apduFile.getPath() + "'");
				}
			}
		}
	}

	/**
	 * Load the JSON data from the corresponding file.
	 * 
	 * @param deleteAfter Indicates if the JSON file should be deleted after
	 *  being loaded.
	 * @param startDir The C3 directory.
	 * @param c3Rspn The JC3ApiC3Rspn instance which contains the C3 response 
	 *  data and in which to store the retrieved JSON.
	 */
	protected void loadJson(boolean deleteAfter, String startDir,
			JC3ApiC3Rspn c3Rspn)
	{
		String cUSERDATA2 = c3Rspn.getcUserData2().trim();
		
		// An empty name means no JSON file was produced, and it is skipped silently.
		if (cUSERDATA2.length() == 0) {
			return;
		}

		File jsonFile;
		
		try {
			jsonFile = resolveInStartDir(startDir, cUSERDATA2);
		}
		catch (IOException e) {
			logger_.warn("IOException : " + e);
			return;
		}
		
		if (jsonFile == null) {
			logger_.warn("JSON file `" + cUSERDATA2 + "' is outside of `" + startDir + "'");
			return;
		}
		
		if (!jsonFile.exists()) {
			logger_.warn("JSON file `" + jsonFile.getPath() + "' not available");
			return;
		}
		
		try {
			c3Rspn.setJson(JC3ApiUtils.bytes2String(
				ByteBuffer.createFromFile(jsonFile.getPath()).getArray()));
		}
		catch (IOException e) {
			logger_.warn("IOException : " + e);
		}
		finally {
			if (deleteAfter) {
				if (!jsonFile.delete()) {
					logger_.warn("Failed to delete JSON file `" + jsonFile.getPath() + "'");
				}
			}
		}
	}


	/**
	 * Build the file for a name relative to the C3 directory.
	 * 
	 * @param startDir The C3 directory.
	 * @param fileName The file name.
	 * @return The file, or null if it does not lie inside the C3 directory.
	 * @throws IOException If the paths cannot be resolved.
	 */
	private File resolveInStartDir(String startDir, String fileName) throws IOException
	{
		// The separator is added before canonicalising so that an empty startDir still resolves to
		// a directory path rather than to a bare file name.
		File base = new File(startDir + FS).getCanonicalFile();
		File file = new File(startDir + FS + fileName);
		
		// Path.startsWith compares whole name components, so a sibling such as "c3dir2" does not
		// pass as lying inside "c3dir", and ".." segments are removed by the canonical form first.
		// The returned File keeps the non-canonical path built from startDir.
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			return null;
		}
		
		return file;
	}

	/**
	 * @return The JC3ApiC3Dll instance, or null if the native library could not be loaded.
	 */
	protected JC3ApiC3Dll getInstance()
	{
		JC3ApiC3Dll jc3Api = null;
		
		try {
			// An UnsatisfiedLinkError is logged and turned into null, which makes doProcessC3Cmde
			// return null without calling the dll.
			jc3Api = (JC3ApiC3Dll) Native.loadLibrary(params_.getC3DllComponent(), JC3ApiC3Dll.class);
		} catch (UnsatisfiedLinkError e) {
			logger_.error("Failed to load C3 native library", e);
			return null;
		}
		
		return jc3Api;
	}

}
