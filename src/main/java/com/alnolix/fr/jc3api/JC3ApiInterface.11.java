package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrListener;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite {

	public static class JC3ApiCallbacksMethods {

		/**
		 * Looks a callback method up by name and exact parameter types. Any lookup failure yields
		 * null instead of an exception, so callers must check for null.
		 */
		private static Method getMethod(String methodName, Class<?> ... parameterTypes) {

			Method method = null;

			try {

				method = JC3ApiCallbacks.class.getMethod(methodName, parameterTypes);

			} catch (Exception e) {

				method = null;
			}

			return method;
		}


		/**
		 * Returns the display(String, int) callback method, or null if the lookup fails.
		 */
		public static Method display() {
			return getMethod("display",String.class,int.class);
		}

		public static Method getString() {
			return getMethod("getString", StringBuffer.class, int.class, String.class);
		}

		public static Method keyAvailable() {
			return getMethod("keyAvailable");
		}

		public static Method getKey() {
			return getMethod("getKey");
		}

		public static Method getSecurity() {
			return getMethod("getSecurity");
		}

		public static Method getSalesConfirmation() {
			return getMethod("getSalesConfirmation");
		}

		public static Method printTicket() {
			return getMethod("printTicket",String.class);
		}
	}

	/**
	 * This interface provides callback methods.
	 * <p/>
	 * <h1>Use</h1>
	 * <p/>
	 * JC3ApiCallbacks interface is used to provide:
	 * <li>integration specific implementation of methods provided in this
	 * interface</li>
	 * <li>an object implementing this interface to the C3-API</li>
	 * <p/>
	 */
	public static interface JC3ApiCallbacks {

		public void display(String message, int attribute);

		public int getString(StringBuffer buffer, int maxlen, String optionsString);

		public boolean keyAvailable();

		public int getKey();

		public int getSecurity();

		public int getSalesConfirmation();

		public void printTicket(String ticket);
	}

	/**
	 * Abstract class extending JC3ApiCallbacks with extended callbacks whose
	 * default implementation is not supported (throws
	 * UnsupportedOperationException). An integrator implements extended
	 * callbacks by overriding the related methods.
	 */
	public static abstract class JC3ApiCallbacksExt implements JC3ApiCallbacks {

		/**
		 * Throws UnsupportedOperationException unless a subclass overrides it; the same holds for
		 * every extended callback below.
		 */
		public int getMenu(IntBuffer rqt, String menuName, String menuPrompt, int[] ids, String[] names) {
			throw new UnsupportedOperationException();
		}

		public int getCashback(LongBuffer voucherType, long voucherAmount) {
			throw new UnsupportedOperationException();
		}

		public int getDiscount(LongBuffer voucherType, Map<String, String> data) {
			throw new UnsupportedOperationException();
		}

		public int getFinalAmount(LongBuffer finalAmount, String finalAmountCurrencyCode, String finalAmountMsg) {
			throw new UnsupportedOperationException();
		}

		public void displayImage(byte[] imageData, String imageName) {
			throw new UnsupportedOperationException();
		}

		public void clearScreen() {
			throw new UnsupportedOperationException();
		}

		public void barcodeEvent(String barcode, C3BarcodeSymbologies barcodeSymbology) {
			throw new UnsupportedOperationException();
		}
	}

	public static class JC3ApiCallbacksExtMethods {

		/**
		 * Same lookup as JC3ApiCallbacksMethods.getMethod, but against JC3ApiCallbacksExt, so the
		 * extended callbacks resolve. Returns null on any failure.
		 */
		private static Method getMethod(String methodName, Class<?> ... parameterTypes) {

			Method method = null;

			try {

				method = JC3ApiCallbacksExt.class.getMethod(methodName, parameterTypes);

			} catch (Exception e) {

				method = null;
			}

			return method;
		}

		public static Method getMenu() {
			// The parameter types must match getMenu's signature exactly, including the array
			// types, or null is returned.
			return getMethod("getMenu", IntBuffer.class, String.class, String.class, int[].class, String[].class);
		}

		public static Method getCashback() {
			return getMethod("getCashback", LongBuffer.class, long.class);
		}

		public static Method getDiscount() {
			// Map is given as the raw class because generic type arguments are erased at run time.
			return getMethod("getDiscount", LongBuffer.class, Map.class);
		}

		public static Method getFinalAmount() {
			return getMethod("getFinalAmount", LongBuffer.class, String.class, String.class);
		}

		public static Method displayImage() {
			return getMethod("displayImage", byte[].class, String.class);
		}

		public static Method clearScreen() {
			return getMethod("clearScreen");
		}

		public static Method barcodeEvent() {
			return getMethod("barcodeEvent",String.class, C3BarcodeSymbologies.class);
		}


	}

	// attributes
	protected JC3ApiParams params_;

	protected C3Operations c3Operation_;
    /**
     * Voids a charity VAS operation. The donation amount goes in its own tag, formatted by
     * formatN12l, while c3CmdeAmount is passed as the operation amount.
     */
    public JC3ApiC3Rspn processC3VasCharityCancellation(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		long vasDonationAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTicketNumber, 
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT, JC3ApiUtils.formatN12l(vasDonationAmount)));

        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_CHARITY,
                JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                c3CmdeAmount, 
                vasPrintOutTransactionDate,
                vasPrintOutTransactionTime,
                vasServiceTicketNumber,
                null,
                null,
                null,
                null,
                null,
                null,      
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                tlv);

    }
    public JC3ApiC3Rspn processC3VasCharityDuplicata(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		String vasServiceTicketNumber, 
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

        // A duplicate needs no amount or date, so 0 and a fixed "000" fill those slots and no
        // extra tags are sent.
        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_CHARITY,
                JC3ApiConstants.VasOperations.VAS_OPERATION_DUPLICATA, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                0,
                "000", 
                vasServiceTicketNumber,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                null
                );

    }
    public JC3ApiC3Rspn processC3VasGiftChequeDebit(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTlv,
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	// The service data is wrapped under the VAS support identifier tag, and that tag is then
    	// carried inside the application-specific tag.
    	String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);
    	
    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_GIFTCHEQUE,
                JC3ApiConstants.VasOperations.VAS_OPERATION_DEBIT, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                c3CmdeAmount, 
                vasPrintOutTransactionDate,
                vasPrintOutTransactionTime,
                null,
                null,
                null,
                null,
                null,
                null,
                null,     
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                tlv);

    }
    public JC3ApiC3Rspn processC3VasGiftChequeCancellation(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTicketNumber, 
    		String vasServiceTlv,
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	// Same nesting as the gift cheque debit: the support identifier tag goes inside the
    	// application-specific tag.
    	String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);
    	
    	
    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

    	return processC3VasOperation(
    			JC3ApiConstants.VasServices.VAS_SERVICE_GIFTCHEQUE,
    			JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
    			JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
    			c3CmdeOperationsSequenceId, 
    			c3CmdeServiceSequenceId, 
    			c3CmdeAmount, 
    			vasPrintOutTransactionDate,
    			vasPrintOutTransactionTime,
    			vasServiceTicketNumber,
    			null,
    			null,
    			null,
    			null,
    			null,
    			null, 
    			vasEntryModeAscii,
    			vasSupportIdentifierAscii,
    			tlv);

    }





    /**
     * Perform a VAS alipay sale transaction. Will be Deprecated,use processC3VasQRCodeWalletDebit
     * 
     * @param c3CmdeOperationsSequenceId
     *            , C3 Ascii OperationSequence ID
     * @param c3CmdeServiceSequenceId
     *            , C3 Ascii ServiceSequence ID
     * @param c3CmdeAmount
     *            , C3Operation amount
     * @param vasEntryModeAscii
     *            , signature mode
     * @param vasSupportIdentifierAscii
     *            , payment identifiers
     * @return a RSPN object containing the response.
     * 
     */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayDebit(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasPrintOutTransactionDate,
			String vasPrintOutTransactionTime,
			String vasServiceTlv,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// Same nesting as the gift cheque debit, sent to the QR code wallet service with EAN128
		// entry mode.
		String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);

		
		List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
		tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_DEBIT, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasPrintOutTransactionDate,
				vasPrintOutTransactionTime,
				null,
				null,
				null,
				null,
				null,
				null,
				null,     
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlv);

	}

	/*
	 * Perform a VAS QRCodeWallet sale transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount , C3Operation amount
	 * @param vasEntryModeAscii , signature mode
	 * @param vasSupportIdentifierAscii , payment identifiers
	 * @return a RSPN object containing the response.

	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletDebit(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasPrintOutTransactionDate,
			String vasPrintOutTransactionTime,
			String vasServiceTlv,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// Delegates to the deprecated Alipay method, so both produce the same command.
		return processC3VasAlipayDebit(c3CmdeOperationsSequenceId, c3CmdeServiceSequenceId, 
				c3CmdeAmount, vasPrintOutTransactionDate, vasPrintOutTransactionTime, vasServiceTlv,
				vasEntryModeAscii, vasSupportIdentifierAscii );

	}

	/**
	 * Perform a VAS alipay Refund transaction. Will be Deprecated, use processC3VasQRCodeWalletRefund
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// A refund sends no extra tags. The original ticket date, time and number identify the
		// sale being refunded.
		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_REFUND, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null,       
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				null);

	}

	/**
	 * Perform a VAS QRCodeWalletRefundt transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayRefund(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);
	}

	/**
	 * Perform a VAS alipay Refund transaction. Will be Deprecated, use processC3VasQRCodeWalletRefund
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// The merchant-number tag list is built only for a non-null vasMerchantNumber; otherwise
		// null is passed and no extra tag is sent.
		List<JC3ApiC3TagValue> tlvs = null;
                
		if( vasMerchantNumber !=null) {
			tlvs = new ArrayList<JC3ApiC3TagValue>();
			tlvs.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER,vasMerchantNumber));
		}

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_REFUND, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null, 
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlvs);        	                

	}
	/**
	 * Perform a VAS QRCodeWalletRefundt transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		return processC3VasAlipayRefund(				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasMerchantNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}
	/**
	 * Perform a VAS alipay Cancellation transaction. Will be Deprecated, use processC3VasQRCodeWalletCancellation
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */


	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId,
			long c3CmdeAmount,
			String vasOriginalPrintOutTransactionDate,
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii,
			String vasSupportIdentifierAscii) {

		// A cancellation uses the void operation with no entry mode and no extra tags.
		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null,   
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				null);

	}
	/**
	 * Perform a VAS QRCodeWalletCancellation transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayCancellation(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}

	/**
	 * Perform a VAS alipay Cancellation transaction. Will be Deprecated, use processC3VasQRCodeWalletCancellation
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId,
			long c3CmdeAmount,
			String vasOriginalPrintOutTransactionDate,
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii,
			String vasSupportIdentifierAscii) {

		// As in the refund overload, the merchant tag is added only when a merchant number is
		// given.
		List<JC3ApiC3TagValue> tlvs = null;

		if( vasMerchantNumber !=null) {
			tlvs = new ArrayList<JC3ApiC3TagValue>();
			tlvs.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER,vasMerchantNumber));
		}   	

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null, 
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlvs);        	                 

	}
	/**
	 * Perform a VAS QRCodeWalletCancellation transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayCancellation(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasMerchantNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}
	/**
	 * Perform a CPA operation to unlock the maintenance mode.
	 *
	 * @return a RSPN object containing the response.
	 */
	public JC3ApiC3Rspn processC3CpaUnlockMaintenanceMode(String unlockCode, String cpuId) {
		JC3ApiC3Rspn c3Rspn;

		// c3Operation_ is set before the command is built, so getC3Cmde sees this operation and
		// the field keeps it afterwards.
		c3Operation_=C3Operations.C3_OPERATION_GENERIC_CPA_UNLOCK_MAINTENANCE_MODE;

		c3Rspn = processC3Cmde(getC3Cmde(unlockCode, cpuId, c3Operation_));

		return c3Rspn;
	}
	/**
	 * Perform a GAX staff discount card operation.
	 *
	 * @return a RSPN object containing the response.
	 */
	public JC3ApiC3Rspn processC3GaxStaffDiscountCard(String staffCardNumber, String staffIdentifier) {
		JC3ApiC3Rspn c3Rspn;

		// The operation field is set first, as in the unlock method, so the command is built for
		// the staff discount card operation.
		c3Operation_=C3Operations.C3_OPERATION_GENERIC_GAX_STAFF_DISCOUNT_CARD;

		c3Rspn = processC3Cmde(getC3Cmde(staffCardNumber, staffIdentifier, c3Operation_));

		return c3Rspn;
	}
        
    @Override
    public JC3ApiInterface getFullInterface() {
        // This class already is the full interface, so it returns itself.
        return this;
    }
    

    public abstract String getInterfaceName();

    ////////////////////////////////////////////////////////////
    // Lite interfaces
    ////////////////////////////////////////////////////////////
    @Override
    public JC3ApiC3RspnLite initialize(String versionId) {
        if (versionId == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // Rejects a null versionId, and any call while the params do not report extended mode,
        // with an internal-error lite response before processC3Init runs. The cast assumes
        // processC3Init returns a JC3ApiC3RspnExt in extended mode; any other response type fails
        // here with ClassCastException.
        return (JC3ApiC3RspnExt) processC3Init(versionId);
    }

    @Override
    public JC3ApiC3RspnLite getVersion(String configuration) {
        if (configuration == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // Same guards as initialize. The cast to JC3ApiC3RspnExt relies on processC3Version
        // returning the extended response type.
        return (JC3ApiC3RspnExt) processC3Version(configuration);
    }

    @Override
    public JC3ApiC3RspnLite purchase(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // An amount of -1 counts as a missing parameter, so -1 cannot be sent as a real amount.
        // Zero and other negative values pass this check unchanged.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // The external id is sent only when it is non-null and non-empty; an empty string is
        // treated the same as null.
        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        // The Currency is turned into a currency code here; the trailing null is passed through to
        // processC3Debit.
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Debit( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // The cross-channel info is cleared after the debit so the sale reference does not leak
        // into the next operation. The clear is skipped if processC3Debit throws, leaving the
        // reference set.
        setXChannelInfo(null);

        return ret;
    }

    @Override
    public JC3ApiC3RspnLite refund(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // Same rules as purchase: a null sequence id or currency, or an amount of -1, gives the
        // missing-parameter error before the mode check.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Refund( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // Cleared right after the refund, as in purchase, so the reference applies to this one
        // refund only.
        setXChannelInfo(null);

        return ret;
    }

    @Override
    public JC3ApiC3RspnLite cancel(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // Same rules as purchase and refund, applied before the cancellation is sent.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Cancellation( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // Cleared right after the cancellation, as in purchase, so the reference applies to this
        // one call only.
        setXChannelInfo(null);

        return ret;
    }

    public boolean halt() {
        // Always returns true here; the method does no other work.
        return true;
    }

    public abstract C3NetInterface getC3NetInterface();

    public abstract PclApiInterface getPclApiInterface();

    public abstract PclUtilsInterface getPclUtilsInterface();

    public abstract boolean processC3Noop();

    public abstract boolean processC3IsPclConnected();

    public abstract int processC3GetBatteryLevel(String xServerId);

    public abstract boolean processC3GetTerminalComponents(String xServerId, String configurationExtension);

    public abstract JC3ApiC3Rspn processC3Cmde(JC3ApiC3Cmde c3Cmde);

    public abstract boolean processC3BcrConfigure(String xServerId, PclApiBcrSettings bcrSettings);

    public abstract boolean processC3BcrOpen(String xServerId, int connectionType, PclApiBcrSettings bcrSettings, PclApiBcrListener barcodeEventListener);

    public abstract boolean processC3BcrClose(String xServerId);

    public abstract boolean processC3BcrStartScan(String xServerId);

    public abstract boolean processC3BcrStopScan(String xServerId);
}
