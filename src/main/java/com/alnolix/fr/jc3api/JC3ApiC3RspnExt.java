/*
 * Models a 1024-character payment response frame that extends the base response with fixed fields
 * from offset 439 onward and a 508-character tag area (cExtension) whose used length is kept in
 * cExtensionLength. Getters decode tags from that area only while iscExtensionParsable holds, and
 * setters append one encoded tag at a time through setTagValueToExtension, which also rewrites the
 * four header fields so the area stays parsable. Values for the application-specific tag are
 * gathered in an instance accumulator until a call marks the last piece, and are then written as
 * one tag. The lite-interface methods map to frame fields, preferring tag values where a token
 * flag or a "Z" authorization number says the plain field is not the real value. When the frame is
 * dumped to a debug log, the values of sensitive tags inside the tag area are located and masked.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Instances are built empty, from a raw byte array, or by copying a plain base response through
 * fromC3Rspn or safecastC3Rspn.
 */
public class JC3ApiC3RspnExt extends JC3ApiC3Rspn implements JC3ApiC3RspnLite {
	/////////
	// Constants
	/////////	
	
	// values
	private final static String EXTENDED_FIELDS_ENABLED = "1";
	/**
	 * Required value of the 4-character cExtendedLength; it equals the span from offset 512 to the
	 * end of the 1024-character frame (1024 - 512 = 512).
	 */
	private final static String EXTENDED_LENGTH_CURRENT = "0512";
	/**
	 * Extension type marker; iscExtensionParsable accepts only this value and every append writes
	 * it.
	 */
	private final static String EXTENSION_TYPE_SIMPLETLV = "^";
	
	
	/////////
	// Internal
	/////////
	
	// internal enum
	protected enum JC3ApiC3RspnExtFields implements JC3ApiC3Frame.JC3ApiC3FrameFields {
		//  name                                      // offset  // length  // sensitive info
		C3RSPN_EXT_FIELD_COTHERAMOUNT                  (   "cOtherAmount",  439, 12, false, false),
		/**
		 * Offsets chain with no gap: 439+12=451, 451+1=452, 452+1=453, 453+4=457, 457+55=512,
		 * 512+1=513, 513+3=516 and 516+508=1024, so the last field ends exactly at
		 * getC3RspnSize(); moving one field means shifting all later ones. Every flag here is
		 * false, so masking inside cExtension works per tag rather than per field.
		 */
		C3RSPN_EXT_FIELD_COFFLINETRNSSTORED			(   "cOfflineTrnsStored", 451, 1, false, false),
		C3RSPN_EXT_FIELD_CEXTENDEDFIELDS                (   "cExtendedFields",  452, 1, false, false),
		C3RSPN_EXT_FIELD_CEXTENDEDLENGTH                (   "cExtendedLength",  453, 4, false, false),
		C3RSPN_EXT_FIELD_FFU				            (   "FFU",  457, 55, false, false),
		C3RSPN_EXT_FIELD_CEXTENSIONTYPE                 (   "cExtensionType",  512, 1, false, false),
		C3RSPN_EXT_FIELD_CEXTENSIONLENGTH               (   "cExtensionLength",  513, 3, false, false),
		C3RSPN_EXT_FIELD_CEXTENSION						(   "cExtension",  516, 508, false, false),
		;
		
		/**
		 * Values returned unchanged by the JC3ApiC3FrameFields getters below.
		 */
		private String name_;
		private int offset_;
		private int length_;
		private boolean sensitive_;
		private boolean enumeration_;

		/**
		 * Enum constructor; each constant fixes its own position, length and flags.
		 */
		private JC3ApiC3RspnExtFields(String name, int offset, int length, boolean sensitive, boolean enumeration) {
			name_ = name;
			offset_ = offset;
			length_ = length;
			sensitive_ = sensitive;
			enumeration_ = enumeration;
		}

		@Override
		public String getName() {
			return name_;
		}
		@Override
		public int getOffset() {
			return offset_;
		}
		@Override
		public int getLength() {
			return length_;
		}
		@Override
		public boolean isSensitive() {
			return sensitive_;
		}
		@Override
		public boolean isEnum() {
			return enumeration_;
		}
	}
	
	

	
	/////////
	// Construct
	/////////
	public JC3ApiC3RspnExt() {
		// Builds an empty frame sized by getC3RspnSize().
		super();
	}
	/**
	 * Wraps a received frame; the base constructor decides whether the array is accepted.
	 */
	public JC3ApiC3RspnExt(byte[] rspn) throws IllegalArgumentException {
		super(rspn);
	}

	@Override
	protected int getC3RspnSize() {
		// Frame length used for this class; it must stay equal to the end of cExtension (516 +
		// 508).
		return 1024;
	}
	
	@Override
	protected String getC3FrameName() {
		// Label that headings in the log dump start with.
		return super.getC3FrameName() + " extended";
	}
	
	/////////
	// Access
	/////////
	@Override
	public void dumpToLog(Logger log) {
		// A null logger makes the dump a no-op, with no exception.
		if (log == null) return;
		
		// Nothing is built unless debug is on; base fields are logged first, then the extended
		// fields, then the decoded tags.
		if(log.isDebugEnabled()) {
			super.dumpToLog(log);
			// dump Response fields
			MaskFieldC3RspnExtCallback callback = new MaskFieldC3RspnExtCallback();
			logC3Fields(log, getC3FrameName(), callback, JC3ApiC3RspnExtFields.values());
			
			// dump Application fields
			final String AppTagName = getC3FrameName() + " tags :";
			// Null when the tag area is not parsable, in which case no tag section is logged.
			Map<String, String[]> tags = getExtendedTags();
			if(tags != null)
				JC3ApiC3Tags.logTags(AppTagName, tags, log);
		}
	}
	
	@Override
	protected void setTagValueToExtension(String tag, String value) {
		// Encodes the raw tag name and value into tag text first, then appends it as for any other
		// tag.
		setTagValueToExtension( JC3ApiC3Tags.setTag(tag, value) );
	}
	@Override
	protected String[] getAllTagValuesFromExtension(String tag) {
		String[] values = null;
		// A frame whose header does not pass iscExtensionParsable yields null rather than an empty
		// array.
		if(iscExtensionParsable()) {
			// Only the used prefix of the 508-character area is searched; for a length of "020"
			// just the first 20 characters are read and the padding after them is ignored.
			int eLen = Integer.parseInt(getcExtensionLength());
			values = JC3ApiC3Tags.getTag(tag, getcExtension().substring(0, eLen) );
		}
		return values;
	}
	@Override
	public Map<String, String[]> getExtendedTags() {
		Map<String, String[]> tagMap = null;
		if(iscExtensionParsable()) {
			int eLen = Integer.parseInt(getcExtensionLength());
			// A null callback means the tags are only collected into the returned map.
			tagMap = JC3ApiC3Tags.getAllTags(getcExtension().substring(0, eLen), null);
		}
		return tagMap;
	}	
	
	// create concrete response
	public static JC3ApiC3RspnExt fromC3Rspn(JC3ApiC3Rspn c3rspn) {
		// Returns null for a null input; otherwise a new frame with the base response's serialized
		// bytes at the start of its buffer.
		JC3ApiC3RspnExt ext = null;
		if(c3rspn != null) {
			// convert to buffer
			byte[] bufc3rspn = JC3ApiC3Rspn.toBuffer(c3rspn);
			// get concrete object
			ext = new JC3ApiC3RspnExt();
			// copy
			System.arraycopy(bufc3rspn, 0, ext.getBuffer(), 0, bufc3rspn.length);
			
			//////
			// convert extended optional data
			ext.setApdu(c3rspn.getApdu());
			ext.setJson(c3rspn.getJson());
			ext.setCustomerTicket(c3rspn.getCustomerTicket());
			ext.setMerchantTicket(c3rspn.getMerchantTicket());
			//////
		}
		return ext;
	}
	/**
	 * Returns the same object when it is already extended, so writes through the result also
	 * change the argument; otherwise a separate copy is built, and null stays null.
	 */
	public static JC3ApiC3RspnExt safecastC3Rspn(JC3ApiC3Rspn c3rspn) {
		JC3ApiC3RspnExt ext = null;
		if(c3rspn instanceof JC3ApiC3RspnExt) {
			ext = (JC3ApiC3RspnExt)c3rspn;
		}
		else {
			ext = fromC3Rspn(c3rspn);
		}
		return ext;
	}	
	
	/////////
	// Access Lite 
	/////////
	
	@Override
	public String getcNumAuto() {
		// When the base authorization number starts with "Z", the authorization number tag in the
		// tag area is used instead; if that tag is absent, the "Z" value is returned as is.
		// Example: base "Z12345" with the tag holding "654321" gives "654321".
		String result = super.getcNumAuto();
		String retvag = null;
		if (result.startsWith("Z")) {
			retvag = getcExtensionAuthorizationNumber();
		}
		return retvag != null ? retvag : result;
	}

	@Override
	public boolean isElectronicMealVoucherCard() {
		// The flag found directly or inside the application-specific tag decides: "1" is true, any
		// other value is false; only when no flag is present does the base answer apply.
		String value = getcExtensionElectronicMealVoucherFlag();
		if (value == null) {
			return super.isElectronicMealVoucherCard();
		}
		return value.equals(EXTENDED_FIELDS_ENABLED);
	}

	// Fields
	public String getcOtherAmount() {
	    // Each field accessor reads or writes the frame at the offset and length of its enum
	    // constant.
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_COTHERAMOUNT);
	}
	public void setcOtherAmount(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_COTHERAMOUNT, value);
	}
	public String getcOfflineTrnsStored() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_COFFLINETRNSSTORED);
	}
	public void setcOfflineTrnsStored(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_COFFLINETRNSSTORED, value);
	}
	public String getcExtendedFields() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENDEDFIELDS);
	}
	public void setcExtendedFields(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENDEDFIELDS, value);
	}
	public String getcExtendedLength() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENDEDLENGTH);
	}
	public void setcExtendedLength(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENDEDLENGTH, value);
	}
	@Override
	public String getFFU() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_FFU);
	}
	@Override
	public void setFFU(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_FFU, value);
	}
	public String getcExtensionType() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSIONTYPE);
	}
	public void setcExtensionType(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSIONTYPE, value);
	}
	public String getcExtensionLength() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSIONLENGTH);
	}
	public void setcExtensionLength(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSIONLENGTH, value);
	}
	/**
	 * Start of the tag area within the frame; hide areas use it to turn positions in the area into
	 * frame positions and back.
	 */
	public int getcExtensionOffset() {
	    return JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION.getOffset();
	}
	public String getcExtension() {
	    return getField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION);
	}
	public void setcExtension(String value) {
	    setField(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION, value);
	}

		
	protected boolean iscExtensionParsable() {
		// Conditions are tested in order and && stops at the first failure, so parseInt runs only
		// after isN has confirmed the length is numeric. Example: "1", "0512", "^" and "045" pass,
		// because 45 is not above 508.
		boolean result = getcExtendedFields().equals(EXTENDED_FIELDS_ENABLED) &&
						 getcExtendedLength().equals(EXTENDED_LENGTH_CURRENT) &&
						 getcExtensionType().equals(EXTENSION_TYPE_SIMPLETLV) &&
						 JC3ApiUtils.isN(getcExtensionLength()) &&
						 Integer.parseInt(getcExtensionLength()) <= JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION.getLength()
						 ;
		
		return result;
	}	
	// Extension handling
	protected void setTagValueToExtension(String tagtoadd) {
		// Appends one already encoded tag after the used part of the area. The call does nothing
		// when the tag does not fit in the space left, and an existing tag of the same name is
		// left in place, so a second set adds another occurrence.
		String extensionPartial = "";
		int eLenStart = 0;
		// Only a numeric length is needed to keep existing content; on a fresh frame the length is
		// not numeric, so writing starts at position 0.
		if(JC3ApiUtils.isN(getcExtensionLength())) {
			eLenStart = Integer.parseInt(getcExtensionLength());
			extensionPartial = getcExtension().substring(0, eLenStart );
		}
		String extensionTagged = null;
		
		int tLen = tagtoadd.length();
		// Space still free in the area. Example: 40 characters used gives 508 - 40 = 468 free, so
		// a 12-character tag fits.
		int tLenMax = JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION.getLength() - extensionPartial.length();
		if(tLen <= tLenMax) {
			// + value
			extensionTagged = extensionPartial + tagtoadd;
			//
			setcExtension(extensionTagged);
			//
			int eLen = eLenStart + tLen;
			// The header is rewritten on every successful append so the area passes
			// iscExtensionParsable afterwards, even if it did not before.
			setcExtendedFields(EXTENDED_FIELDS_ENABLED);
			setcExtendedLength(EXTENDED_LENGTH_CURRENT);
			setcExtensionType(EXTENSION_TYPE_SIMPLETLV);
			// Three zero-padded digits to fill the 3-character length field; the largest value,
			// 508, still fits. Example: 40 used plus a 12-character tag writes "052".
			setcExtensionLength( String.format("%03d", eLen));
		}
	}
	protected void setTagValueToExtension(JC3ApiC3Tags tag, String value) {
		setTagValueToExtension( JC3ApiC3Tags.setTag(tag, value) );
	}	
	// handle multiple tag in single call 
	public static void setcExtensionMultipleTags(JC3ApiC3RspnExt rspnExtension, List<JC3ApiC3TagValue> tags, Logger log) {
		// A null or empty list changes nothing; otherwise tags are appended in list order, each
		// with the same size limit as a single append.
		if(tags == null || tags.isEmpty()) return;
		for(JC3ApiC3TagValue tv : tags) {
			rspnExtension.setTagValueToExtension(tv.getTag(), tv.getValue() );
			if (log != null) {
				// Each appended tag and its value is written to the log at info level.
				log.info("Add " + tv.getTag().toString() + " value `" + tv.getValue() + "'");
			}			
		}
	}
	
	// tags set/get
	public String getcExtensionMaximumOfflineTransactions() {
		// Single-value getters return the first occurrence of their tag; setters append a new
		// occurrence.
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS);
	}
	public void setcExtensionMaximumOfflineTransactions(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS, tagValue);
	}
	public String getcExtensionCashbackAmount() {
		String cashback = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT); 
		if (cashback == null) {
			// When the tag is missing from the tag area, the value nested inside the
			// application-specific tag is used.
			cashback = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT);
		}
		return cashback;
	}
	public void setcExtensionCashbackAmount(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, tagValue);
	}
	public String getcExtensionSupplementaryAmount() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT);
	}
	public void setcExtensionSupplementaryAmount(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT, tagValue);
	}
	public String getcExtensionCardholderLanguage() {
		String lang = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE);
		if (lang == null) {
			lang = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE);
		}
		return lang;
	}
	public void setcExtensionCardholderLanguage(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE, tagValue);
	}
	public String getcExtensionPreselectedAcquirer() {
		String acq = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PRE_SELECTED_ACQUIRER);
		if (acq == null) {
			acq = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_PRE_SELECTED_ACQUIRER);
		}
		return acq;
	}
	public void setcExtensionPreselectedAcquirer(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_PRE_SELECTED_ACQUIRER, tagValue);
	}
	public String getcExtensionPanDigestAlgorithm() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PAN_DIGEST_ALGORITHM);
	}
	public void setcExtensionPanDigestAlgorithm(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_PAN_DIGEST_ALGORITHM, tagValue);
	}
	public String getcExtensionPanDigest() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PAN_DIGEST);
	}
	public void setcExtensionPanDigest(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_PAN_DIGEST, tagValue);
	}	
	public String getcExtensionTokenOffline() {
	    // The offline token shares the PAN digest tag, so setting either one changes what both
	    // getters return.
	    return getcExtensionPanDigest();
	}
	public void setcExtensionTokenOffline(String value) {
	    setcExtensionPanDigest(value);
	}
	public String getcExtensionTokenOfflineAlgorithm() {
	    return getcExtensionPanDigestAlgorithm();
	}
	public void setcExtensionTokenOfflineAlgorithm(String value) {
	    setcExtensionPanDigestAlgorithm(value);
	}	
	public JC3ApiConstants.C3TokenOfflineAlgorithms getcExtensionTokenOfflineAlgorithmEnum() {
		// Converts the stored algorithm string to its enum constant via findAlgorithm.
		return JC3ApiConstants.C3TokenOfflineAlgorithms.findAlgorithm(getcExtensionTokenOfflineAlgorithm());
	}
	public void setcExtensionTokenOfflineAlgorithmEnum(JC3ApiConstants.C3TokenOfflineAlgorithms value) {
		// A null enum leaves the tag area as it is.
		if(value != null) {
			setcExtensionTokenOfflineAlgorithm(value.getAlgorithm());
		}
	}	
	public String getcExtensionTokenFlagIndicator() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TOKEN_FLAG_INDICATOR);
	}
	public void setcExtensionTokenFlagIndicator(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_TOKEN_FLAG_INDICATOR, tagValue);
	}
	public String getcExtensionTokenCRM() {
	    // A flag of "1" means cPan holds a token, so cPan is returned; with any other flag or
	    // none, the result is null.
	    String indicator = getcExtensionTokenFlagIndicator();
	    String result = null;
	    if (indicator != null && indicator.equals("1")) {
	    	result = getcPan();
		}
	    return result;
	}
	public void setcExtensionTokenCRM(String token) {
	    // Marks the frame as tokenized and stores the token in the plain PAN field, which getPAN
	    // then skips.
	    setcExtensionTokenFlagIndicator("1"); // 1 -> token
	    setcPan(token);
	}
	public String getcExtensionBinInformationValue() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_BIN_INFORMATION_VALUE);
	}
	public void setcExtensionBinInformationValue(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_BIN_INFORMATION_VALUE, tagValue);
	}
	public String getcExtensionBinInformationDescription() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_BIN_INFORMATION_DESCRIPTION);
	}
	public void setcExtensionBinInformationDescription(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_BIN_INFORMATION_DESCRIPTION, tagValue);
	}
	public String getcExtensionIso2Alternative() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ISO2_ALTERNATIVE);
	}
	public void setcExtensionIso2Alternative(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ISO2_ALTERNATIVE, tagValue);
	}	
	public String getcExtensionCardHolderName() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CARDHOLDER_NAME);
	}
	public void setcExtensionCardHolderName(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_CARDHOLDER_NAME, tagValue);
	}

	/**
	 * Pieces of the application-specific tag gathered across calls on this instance; nothing
	 * reaches the frame until a call passes isLastRepeatingTag true.
	 */
	private String applicationSpecificTag_;
	public String getcExtensionApplicationSpecificTag() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_C3RSPN_APPLICATION_SPECIFIC_TAG);
	}

	public void setcExtensionApplicationSpecificTag(String applicationSpecificTag, boolean isLastRepeatingTag) {
		// Example: ("A", false) then ("B", true) writes one tag holding "AB" and resets the
		// accumulator; pieces passed without a later true call are never written.
		if (applicationSpecificTag_ == null) {
			applicationSpecificTag_ = "";
		}
		applicationSpecificTag_ = applicationSpecificTag_ + applicationSpecificTag;
		if (isLastRepeatingTag) {
			setTagValueToExtension(JC3ApiC3Tags.C3TAG_C3RSPN_APPLICATION_SPECIFIC_TAG, applicationSpecificTag_);
			applicationSpecificTag_ = null;
		}
	}

	public void setcExtensionApplicationSpecificTag(String applicationSpecificTag) {
		// A single piece is written at once as a complete application-specific tag.
		setcExtensionApplicationSpecificTag(applicationSpecificTag, true);
	}

	public String getcExtensionePayAcquirerTransactionID() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_EPAY_ACQUIRER_TRANSACTION_ID);
	}
	public void setcExtensionePayAcquirerTransactionID(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_EPAY_ACQUIRER_TRANSACTION_ID, tagValue);
	}
	public String getcExtensionP2PEKsn() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_P2PE_KSN);
	}
	public void setcExtensionP2PEKsn(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_P2PE_KSN, tagValue);
	}
	public String getcExtensionIso1() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ISO1);
	}
	public void setcExtensionIso1(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ISO1, tagValue);
	}
	public String getcExtensionP2PEBitmap() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_P2PE_BITMAP);
	}
	public void setcExtensionP2PEBitmap(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_P2PE_BITMAP, tagValue);
	}
	public String getcExtensionEncryptedCVV() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ENCRYPTED_CVV);
	}
	public void setcExtensionEncryptedCVV(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ENCRYPTED_CVV, tagValue);
	}
	public String getcExtensionTruncatedPan() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TRUNCATED_PAN);
	}
	public void setcExtensionTruncatedPan(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_TRUNCATED_PAN, tagValue);
	}
	public String getcExtensionFullVASPan() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_FULL_VAS_PAN);
	}
	public void setcExtensionFullVASPan(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_FULL_VAS_PAN, tagValue);
	}
	public String getcExtensionAcquirerID() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_ID);
	}
	public void setcExtensionAcquirerID(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_ID, tagValue);
	}
	public String getcExtensionVUNumber() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_VU_NUMBER);
	}
	public void setcExtensionVUNumber(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_VU_NUMBER, tagValue);
	}
	public String getcExtensionCustomerReference() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CUSTOMER_REFERENCE);
	}
	public void setcExtensionCustomerReference(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_CUSTOMER_REFERENCE, tagValue);
	}
	public String getcExtensionCustomerType() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_CUSTOMER_TYPE);
	}
	public void setcExtensionCustomerType(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_CUSTOMER_TYPE, tagValue);
	}
	public String getcExtensionAuthorizationNumber() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_AUTHORIZATION_NUMBER);
	}
	public void setcExtensionAuthorizationNumber(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_AUTHORIZATION_NUMBER, tagValue);
	}
	public String getcExtensionDueDate() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DUE_DATE);
	}
	public void setcExtensionDueDate(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_DUE_DATE, tagValue);
	}
	public String getcExtensionBalance() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_BALANCE);
	}
	public void setcExtensionBalance(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_BALANCE, tagValue);
	}
	public String getcExtensionApplicationIdentifier() {
		String result = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_APPLICATION_IDENTIFIER);
		if (result == null) {
			result = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_APPLICATION_IDENTIFIER);
		}
		return result;
	}
	public void setcExtensionApplicationIdentifier(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_APPLICATION_IDENTIFIER, tagValue);
	}
	public String getcExtensionApplicationLabel() {
		String result = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_APPLICATION_LABEL);
		if (result == null) {
			result = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_APPLICATION_LABEL);
		}
		return result;
	}
	public void setcExtensionApplicationLabel(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_APPLICATION_LABEL, tagValue);
	}
	public String getcExtensionEFTSessionNumber() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_EFT_SESSION_NUMBER);
	}
	public void setcExtensionEFTSessionNumber(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_EFT_SESSION_NUMBER, tagValue);
	}
	public String getcExtensionIssuerName() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ISSUER_NAME);
	}
	public void setcExtensionIssuerName(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ISSUER_NAME, tagValue);
	}
	public String getcExtensionAcquirerName() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_NAME);
	}
	public void setcExtensionAcquirerName(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_NAME, tagValue);
	}
	public String getcExtensionTerminalBatch() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TERMINAL_BATCH);
	}
	public void setcExtensionTerminalBatch(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_TERMINAL_BATCH, tagValue);
	}
	public String getcExtensionReceiptNumberStart() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_RECEIPT_NUMBER_START);
	}
	public void setcExtensionReceiptNumberStart(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_RECEIPT_NUMBER_START, tagValue);
	}
	public String getcExtensionReceiptNumberEnd() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_RECEIPT_NUMBER_END);
	}
	public void setcExtensionReceiptNumberEnd(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_RECEIPT_NUMBER_END, tagValue);
	}
	public String getcExtensionSIBSA059IssuerName() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_SIBS_A059_ISSUER_NAME);
	}
	public void setcExtensionSIBSA059IssuerName(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_SIBS_A059_ISSUER_NAME, tagValue);
	}
	public String getcExtensionSIBSA092SAN() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_SIBS_A092_SAN);
	}
	public void setcExtensionSIBSA092SAN(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_SIBS_A092_SAN, tagValue);
	}
	public String getcExtensionSIBSA095Amount() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_SIBS_A095_AMOUNT);
	}
	public void setcExtensionSIBSA095Amount(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_SIBS_A095_AMOUNT, tagValue);
	}
	public String getcExtensionTerminalID() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_TERMINAL_ID);
	}
	public void setcExtensionTerminalID(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_TERMINAL_ID, tagValue);
	}
	public String getcExtensionAcquirerHostDown() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_HOST_DOWN);
	}
	public void setcExtensionAcquirerHostDown(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ACQUIRER_HOST_DOWN, tagValue);
	}
	public String getcExtensionPASSCustomerID() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_PASS_CUSTOMER_ID);
	}
	public void setcExtensionPASSCustomerID(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_PASS_CUSTOMER_ID, tagValue);
	}
	public String getcExtensionLoyaltyCustomerIdentifier() {
		String result = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_LOYALTY_CUSTOMER_IDENTIFIER);
		if (result == null) {
			// Without a direct identifier tag, the value is derived from the final select response
			// data, with DF71 as the tag looked up.
			result = getcExtensionLoyaltyCustomerIdentifier(null);
		}
		return result;
	}
	public String getcExtensionLoyaltyCustomerIdentifier(String tagCode) {
		// Only the swipe, smart card and contactless form factors are handled; any other form
		// factor, or none, gives null.
		String result = null;
		JC3ApiConstants.C3LoyaltyFormFactors loyaltFormFactor = getcExtensionLoyaltyFormFactorEnum();
		if(loyaltFormFactor == null) return result;
		//
		if(loyaltFormFactor == JC3ApiConstants.C3LoyaltyFormFactors.C3_LOYALTYFORMFACTOR_SWIPE_CARD
		   || loyaltFormFactor == JC3ApiConstants.C3LoyaltyFormFactors.C3_LOYALTYFORMFACTOR_SMART_CARD
		   || loyaltFormFactor == JC3ApiConstants.C3LoyaltyFormFactors.C3_LOYALTYFORMFACTOR_CONTACTLESS_CARD
		) {
			// get embedded data in right order 
			String[] tags = getcExtensionFinalSelectResponseTags();
			if(tags == null) return result;
			String allTags = "";
			for(String tag : tags) allTags += tag;
			
			// A null tagCode, or any swipe form factor, makes DF71 the tag looked up, even when
			// another code was passed.
			if (tagCode == null || loyaltFormFactor == JC3ApiConstants.C3LoyaltyFormFactors.C3_LOYALTYFORMFACTOR_SWIPE_CARD) {
				// for swipe can support only DF71 so forcing to request DF71
				tagCode = "DF71";
			}
			
			Map<String, String> mapTags = JC3ApiUtils.parseEMVTagsAHexString(allTags);
			if(mapTags != null) {
				String data = mapTags.get(tagCode);
				// The found value must be ASCII hex; it is turned into bytes and then into text.
				if(data != null && JC3ApiUtils.isAhex(data)) {
					try {
						byte[] bytes = ByteBuffer.createFromAhex(data).getArray();
    					result = JC3ApiUtils.bytes2String(bytes);
					} catch (Exception e) {
    					// A failed conversion gives null rather than passing the exception on.
    					result = null;
					}
				}
			}
		}
		return result;
	}
	public void setcExtensionLoyaltyCustomerIdentifier(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_LOYALTY_CUSTOMER_IDENTIFIER, tagValue);
	}
	public String getcExtensionHomeDeliveryReference() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_HOME_DELIVERY_REFERENCE);
	}
	public void setcExtensionHomeDeliveryReference(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_HOME_DELIVERY_REFERENCE, tagValue);
	}
	public String[] getcExtensionMonextTlvBuffer() {
		// Repeatable tags return every occurrence, and their setters use the repeatable append.
		return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_MONEXT_TLV_BUFFER);
	}
	public void setcExtensionMonextTlvBuffer(String tagValue) {
		setRepeatableTagValueToExtension(JC3ApiC3Tags.C3TAG_MONEXT_TLV_BUFFER, tagValue);
	}
	public String getcExtensionMerchantNumber() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER);
	}
	public void setcExtensionMerchantNumber(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER, tagValue);
	}
	public String getcExtensionDonationAmount() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT);
	}
	public void setcExtensionDonationAmount(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT, tagValue);
	}
	public String getcExtensionElectronicMealVoucherMaximumAmount() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ELECTRONIC_MEAL_VOUCHER_MAXIMUM_AMOUNT);
	}
	public void setcExtensionElectronicMealVoucherMaximumAmount(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ELECTRONIC_MEAL_VOUCHER_MAXIMUM_AMOUNT, tagValue);
	}
	public String getcExtensionElectronicMealVoucherFlag() {
		String result = getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_ELECTRONIC_MEAL_VOUCHER_FLAG);
		if (result == null) {
			result = getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_ELECTRONIC_MEAL_VOUCHER_FLAG);
		}
		return result;
	}
	public void setcExtensionElectronicMealVoucherFlag(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_ELECTRONIC_MEAL_VOUCHER_FLAG, tagValue);
	}
	public String getcExtensionMessageStep() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_MESSAGE_STEP);
	}
	public void setcExtensionMessageStep(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, tagValue);
	}
	public JC3ApiConstants.C3MessageSteps getcExtensionMessageStepEnum() {
		// Converts the stored step string to its enum constant via findStep.
		return JC3ApiConstants.C3MessageSteps.findStep(getcExtensionMessageStep());
	}
	public void setcExtensionMessageStepEnum(JC3ApiConstants.C3MessageSteps value) {
		// A null enum leaves the tag area as it is.
		if(value != null) setcExtensionMessageStep(value.getMessageStep());
	}	
	public String getcExtensionHostResponseCode() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_HOST_RESPONSE_CODE);
	}
	public void setcExtensionHostResponseCode(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_HOST_RESPONSE_CODE, tagValue);
	}
	public String[] getcExtensionICCRelatedData() {
		return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_ICC_RELATED_DATA);
	}
	public void setcExtensionICCRelatedData(String tagValue) {
		setRepeatableTagValueToExtension(JC3ApiC3Tags.C3TAG_ICC_RELATED_DATA, tagValue);
	}
	public String[] getcExtensionFinalSelectResponseTags() {
		return getAllTagValuesFromExtension(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAGS);
	}
	public void setcExtensionFinalSelectResponseTags(String tagValue) {
		setRepeatableTagValueToExtension(JC3ApiC3Tags.C3TAG_FINAL_SELECT_RESPONSE_TAGS, tagValue);
	}
	public String getcExtensionLoyaltyFormFactor() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_LOYALTY_FORM_FACTOR);
	}
	public void setcExtensionLoyaltyFormFactor(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_LOYALTY_FORM_FACTOR, tagValue);
	}
	public JC3ApiConstants.C3LoyaltyFormFactors getcExtensionLoyaltyFormFactorEnum() {
		// Converts the stored form factor string to its enum constant via findFormFactor.
		return JC3ApiConstants.C3LoyaltyFormFactors.findFormFactor(getcExtensionLoyaltyFormFactor());
	}
	public void setcExtensionLoyaltyFormFactorEnum(JC3ApiConstants.C3LoyaltyFormFactors value) {
		// A null enum leaves the tag area as it is.
		if(value != null) setcExtensionLoyaltyFormFactor(value.getLoyaltyFormFactor());
	}	
	public String getcExtensionPaymentID() {
		return getFirstTagValueFromExtension(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID);
	}
	public void setcExtensionPaymentID(String tagValue) {
		setTagValueToExtension(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID ,tagValue);
	}
	
	// VAS Specific 
	public String getcExtensionVasSpecificTag(JC3ApiC3Tags tag) {
		// Treats the application-specific tag value as a nested tag string and returns the first
		// occurrence of the requested tag, or null when either is absent.
		String result = null;
		String vasTags = getcExtensionApplicationSpecificTag();
		if (vasTags != null) {
			String[] values = JC3ApiC3Tags.getTag(tag, vasTags);
			if (values != null) {
				result = values[0];
			}
		}
		return result;
	}
	public void setcExtensionVasSpecificTag(JC3ApiC3Tags tag, String tagValue, boolean lastTag) {
		// Encodes one nested tag and adds it to the application-specific accumulator; lastTag true
		// writes the whole block, so VAS values must be set in sequence with only the final call
		// flagged.
		String vasValue = JC3ApiC3Tags.setTag(tag, tagValue);
		setcExtensionApplicationSpecificTag(vasValue, lastTag);
	}
	
	public String getcExtensionVasSerialNumber() {
		return getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_SERIAL_NUMBER);
	}
	public void setcExtensionVasSerialNumber(String tagValue, boolean lastTag) {
		setcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_SERIAL_NUMBER, tagValue, lastTag);
	}

	public String getcExtensionVasDateTimeSale() {
		return getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DATE_TIME_SALE);
	}
	public void setcExtensionVasDateTimeSale(String tagValue, boolean lastTag) {
		setcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DATE_TIME_SALE, tagValue, lastTag);
	}

	public String getcExtensionVasDateTimeDownload() {
		return getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DATE_TIME_DOWNLOAD);
	}
	public void setcExtensionVasDateTimeDownload(String tagValue, boolean lastTag) {
		setcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DATE_TIME_DOWNLOAD, tagValue, lastTag);
	}

	public String getcExtensionVasDiscountCode() {
		return getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DISCOUNT_CODE);
	}
	public void setcExtensionVasDiscountCode(String tagValue, boolean lastTag) {
		setcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_DISCOUNT_CODE, tagValue, lastTag);
	}

	public String getcExtensionVasSupportIdentifier() {
		return getcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER);
	}
	public void setcExtensionVasSupportIdentifier(String tagValue, boolean lastTag) {
		setcExtensionVasSpecificTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, tagValue, lastTag);
	}

	
	/////////
	// Extended Lite
	// add fields managed by C3RspnLite interface
	/////////

	public void addcExtensionHideAreas(final List<JC3ApiUtils.IndexLength> hideareas)  {
		// Appends, as frame positions, the value span of each sensitive tag found in the tag area;
		// a frame that fails iscExtensionParsable adds nothing.
		if(!iscExtensionParsable()) return;
		
		// collect sensitive tags
		final List<JC3ApiC3Tags> listsensitive = new ArrayList<JC3ApiC3Tags>();
		// Sensitivity is read from each tag definition in JC3ApiC3Tags.
		for(JC3ApiC3Tags t: JC3ApiC3Tags.values()) {
			if(t.isSensitive()) listsensitive.add(t);
		}
		
		// call back
		JC3ApiC3Tags.GetTagCallback callback = new JC3ApiC3Tags.GetTagCallback()
		{
			@Override
			public void onTagFound(int index, String tag, String length, String value) {
				// is this tag is sensitive
				for(JC3ApiC3Tags s : listsensitive) {
					if(tag.equals(s.getTag())) {
						// add the value to hide area
						int itag = index + tag.length() + length.length();	
						//
						JC3ApiUtils.IndexLength indexLength = new JC3ApiUtils.IndexLength(getcExtensionOffset() + itag, value.length());
						hideareas.add(indexLength);
						// Stops at the first matching definition so a tag adds one span only.
						break;
					}
				}
			}
		};		
		//
		int eLen = Integer.parseInt(getcExtensionLength());
		// The walk covers only the used length of the area.
		JC3ApiC3Tags.getAllTags(getcExtension().substring(0, eLen), callback);
	}
	
	public static List<JC3ApiUtils.IndexLength> getcExtensionHideAreas(JC3ApiC3RspnExt frame) {
		// A new list for each call, so the callers may change its entries.
		List<JC3ApiUtils.IndexLength> hideareas = new LinkedList<JC3ApiUtils.IndexLength>();
		frame.addcExtensionHideAreas(hideareas);
		return hideareas;
	}
	

	@Override
	public boolean isApproved() {
		// Approval depends only on the numeric C3 error being 0.
		return getcC3ErrorInt() == 0;
	}

	@Override
	public boolean isInitApproved() {
		// Adds the check that both user data fields are equal.
		return isApproved() && getcUserData1().equals(getcUserData2()) ;
	}	
	
	@Override
	public String getErrorCode() {
		return getcC3ErrorStr();
	}

	@Override
	public String getResponseCode() {
		return getcResponseCodeStr();
	}

	/**
	 * Overrides that only call the base keep the lite interface met from this class.
	 */
	@Override
	public String getStrError() {
		return super.getStrError();
	}

	@Override
	public String getCustomerTicket() {
		return super.getCustomerTicket();
	}
	@Override
	public String getMerchantTicket() {
		return super.getMerchantTicket();
	}
	
	@Override
	public String getAmount() {
		return getcAmount();
	}

	@Override
	public String getCurrency() {
		return getcCurrencyCode();
	}

	@Override
	public JC3ApiConstants.C3CardTypes getCardType() {
		return getcCardTypeEnum();
	}

	/**
	 * Goes through the overridden getcNumAuto, so the "Z" rule applies here.
	 */
	@Override
	public String getAuthorizationNumber() {
		return getcNumAuto();
	}

	@Override
	public String getReferenceData() {
		return getcNumDossier();
	}

	@Override
	public String getPAN() {
		// With the token flag "1", cPan holds a token, so the truncated PAN tag is returned
		// instead; that may be null when the tag is absent.
		String token = getcExtensionTokenFlagIndicator();
		if (token != null && token.equals("1")) {
			return getcExtensionTruncatedPan();
		}
		return getcPan();
	}

	@Override
	public String getExpiryDate() {
		return getcDateFinValidite();
	}

	@Override
	public String getTransactionDate() {
		return getcDateTrns();
	}

	@Override
	public String getTransactionTime() {
		return getcHeureTrns();
	}
	
	// Extension+Lite
	@Override
	public String getTokenOffline() {
	    return getcExtensionTokenOffline();
	}
	@Override
	public String getTokenCRM() {
	    // Same rule as getcExtensionTokenCRM.
	    String token = getcExtensionTokenFlagIndicator();
	    String result = null;
	    if (token != null && token.equals("1")) {
	    	result = getcPan();
		}
	    return result;
	}
	@Override
	public String getPaymentID() {
	    return getcExtensionPaymentID();
	}
	/**
	 * Returns this object itself, not a copy.
	 */
	@Override
	public JC3ApiC3RspnExt getFullRspn() {
		return this;
	}	

	/////////
	// Internal Classes
	/////////
	
	protected class MaskFieldC3RspnExtCallback extends JC3ApiC3Frame.MaskFieldDefaultCallback {

		@Override
		public String maskField(Logger log, JC3ApiC3Frame.JC3ApiC3FrameFields field, String fieldvalue) {
			String maskvalue = fieldvalue;
	
			String nameshort = field.getName();
			boolean isExtension = nameshort.equals(JC3ApiC3RspnExtFields.C3RSPN_EXT_FIELD_CEXTENSION.getName());
			if(isExtension) {
				// Spans come back as frame positions; subtracting the area offset turns them into
				// positions inside this field value. Example: 533 - 516 = 17.
				List<JC3ApiUtils.IndexLength> hareas = getcExtensionHideAreas(JC3ApiC3RspnExt.this);
				// With no sensitive tags found, the default masking handles the field.
				if (hareas.size() > 0) {
					// hide area start from the start of the extension (offset from begin of the frame)
					// to be adapt the dynamic zone
					for(JC3ApiUtils.IndexLength h : hareas) {
						h.setIndex(h.getIndex() - getcExtensionOffset());
					}
					//
					try {
						// The value is masked as bytes over each span, with 0 given as the base
						// position because the spans are already relative to the field.
						maskvalue = JC3ApiUtils.bytes2String(JC3ApiUtils.pciMaskBuffer(JC3ApiUtils.string2Bytes(fieldvalue), hareas, 0));						
					} catch (UnsupportedEncodingException e) {
						log.warn("Failed to mask " + field.getName());
						// On a conversion failure an empty string is logged in place of the value,
						// with a warning naming the field.
						maskvalue = "";
					}
				}
				else {
					maskvalue = super.maskField(log, field, fieldvalue);
				}
			}
			else {
				maskvalue = super.maskField(log, field, fieldvalue);
			}
			return maskvalue;
		}
		
	}
}
