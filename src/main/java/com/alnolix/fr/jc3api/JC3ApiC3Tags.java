/*
 * Defines the C3 tag dictionary and the codec for the tag-length-value strings built from it. Each
 * constant holds a tag string, a label, a length range, a value format and sensitive and
 * constructed flags. setTag encodes one record as tag, two-character length and value. getAllTags
 * scans a whole string into a map of tag to values, looking each tag up with findTag and checking
 * it through tagValidation, and the getTag overloads reparse the string and pick one key. Two
 * static flags, shared by all callers, turn length and format checks on for encoding and decoding
 * separately, and logTags prints a parsed map with sensitive values masked.
 */
package com.alnolix.fr.jc3api;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public enum JC3ApiC3Tags {
	C3TAG_C3_WORKING_DIRECTORY				("A"   , "C3 working directory"                    ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_TERMINAL_IP_ADDRESS				("B"   , "Terminal IP address"                      ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_PURCHASE_DETAIL_C					("C"   , "Purchase detail C"                        ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_PURCHASE_DETAIL_D					("D"   , "Purchase detail D"                        ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_EPAY_TICKET_NUMBER				("E"   , "ePay ticket number"                       ,   1,  15, JC3ApiC3TagFormats.FORMAT_n),
	/**
	 * Shares E with the ticket number above. A parsed E value is therefore validated against the
	 * ticket number's 1..15 range, while encoding through this constant checks 1..20.
	 */
	C3TAG_EPAY_TICKET_BARCODE				("E"   , "ePay ticket barcode"                      ,   1,  20, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_RETAILER_TRANSACTION_REFERENCE	("F"   , "Retailer transaction reference"           ,   1,  40, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_MAXIMUM_OFFLINE_AMOUNT			("G"   , "Maximum offline amount"                   ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS		("H"   , "Maximum offline transactions"             ,   6,   6, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_MAXIMUM_DATABASE_NUMBER_OF_DAYS	("I"   , "Maximum database number of days"          ,   4,   4, JC3ApiC3TagFormats.FORMAT_n),
	/**
	 * A minimum of 0 lets an empty value pass the length check and, through the early return in
	 * isFormatValid, the format check; the response-side tag h below does the same.
	 */
	C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG	("J"   , "C3 command - Application specific tag"    ,   0,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_CASHBACK_AMOUNT					("K"   , "Cashback amount"                          ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_SUPPLEMENTARY_AMOUNT				("L"   , "Supplementary amount"                     ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_CARDHOLDER_LANGUAGE				("M"   , "Cardholder language"                      ,   2,   2, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_PRE_SELECTED_ACQUIRER				("N"   , "Pre-selected Acquirer"                    ,   3,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_PAN_DIGEST_ALGORITHM				("a"   , "Pan digest algorithm"                     ,   1,   1, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_PAN_DIGEST						("b"   , "Pan Digest"                               ,  40,  64, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_TOKEN_FLAG_INDICATOR				("c"   , "Token flag indicator"                     ,   1,   1, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_BIN_INFORMATION_VALUE				("d"   , "BIN information value"                    ,  14,  14, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_BIN_INFORMATION_DESCRIPTION		("e"   , "BIN information description"             ,   1,  64, JC3ApiC3TagFormats.FORMAT_an),
	/**
	 * The trailing true marks the value sensitive: tagValidation replaces it with *** in error
	 * messages and logTags masks it. Only this constant, the cardholder name and ISO1 are flagged.
	 */
	C3TAG_ISO2_ALTERNATIVE					("f"   , "ISO2 alternative"                         ,   1,  19, JC3ApiC3TagFormats.FORMAT_nlp, true),
	C3TAG_CARDHOLDER_NAME					("g"   , "Cardholder name"                          ,   1,  45, JC3ApiC3TagFormats.FORMAT_c, true),
	C3TAG_C3RSPN_APPLICATION_SPECIFIC_TAG	("h"   , "C3 response - Application specific tag"  ,   0,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_EPAY_ACQUIRER_TRANSACTION_ID		("i"   , "ePay acquirer transaction ID"             ,   1,  20, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_P2PE_KSN							("j"   , "P2PE KSN"                                 ,   1,  41, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_ISO1								("k"   , "ISO1"                                     ,   3,  79, JC3ApiC3TagFormats.FORMAT_z1, true),
	C3TAG_P2PE_BITMAP						("l"   , "P2PE bitmap"                              ,   4,   4, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ENCRYPTED_CVV						("m"   , "Encrypted CVV"                            ,   3,   4, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_TRUNCATED_PAN						("n"   , "Truncated PAN"                            ,   1,  19, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_FULL_VAS_PAN						("o"   , "Full VAS PAN"                             ,   1,  19, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ACQUIRER_ID						("zaa" , "Acquirer ID"                              ,   6,  11, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_VU_NUMBER							("zab" , "VU Number"                                ,  15,  15, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_CUSTOMER_REFERENCE				("zac" , "Customer reference"                        ,   1,   7, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_CUSTOMER_TYPE						("zad" , "Customer type"                            ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_AUTHORIZATION_NUMBER				("zae" , "Authorization number"                     ,   0,  16, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_DUE_DATE							("zaf" , "Due date"                                 ,   6,   6, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_BALANCE							("zag" , "Balance"                                  ,   1,  99, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_APPLICATION_IDENTIFIER			("zah" , "Application identifier"                   ,  10,  32, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_APPLICATION_LABEL					("zai" , "Application label"                        ,   1,  16, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_EFT_SESSION_NUMBER				("zaj" , "EFT session number"                       ,   1,  99, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ISSUER_NAME						("zak" , "Issuer name"                              ,   1,  99, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_ACQUIRER_NAME						("zal" , "Acquirer name"                            ,   1,  99, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_TERMINAL_BATCH					("zam" , "Terminal batch"                           ,   1,  99, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_RECEIPT_NUMBER_START				("zan" , "Receipt number start"                     ,   4,   4, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_RECEIPT_NUMBER_END				("zao" , "Receipt number end"                       ,   4,   4, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_SIBS_A059_ISSUER_NAME				("zap" , "SIBS A059 Issuer name"                    ,   1,  20, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_SIBS_A092_SAN						("zaq" , "SIBS A092 SAN"                            ,   1,  20, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_SIBS_A095_AMOUNT					("zar" , "SIBS A095 Amount"                         ,   1,  20, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_TERMINAL_ID						("zas" , "Terminal ID"                              ,   8,   8, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_ACQUIRER_HOST_DOWN				("zav" , "Acquirer host down"                       ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_PASS_CUSTOMER_ID					("zaw" , "PASS Customer ID"                         ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_DISABLE_DCC						("zba" , "Disable DCC"                              ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_DISABLE_CASHBACK					("zbb" , "Disable Cashback"                         ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ACCOUNT_VERIFY_OFFLINE			("zbc" , "Account verify offline"                   ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	/**
	 * Uses the two-argument constructor, so it is the only constructed tag: range 0..99, format b,
	 * and toString prints it with (C) and no format or range.
	 */
	C3TAG_SALE_ITEM							("zbd" , "Sale Item"                                                                              ),
	C3TAG_PRODUCT_TYPE						("zbe" , "Product type"                             ,   1,   1, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_PRODUCT_ID						("zbf" , "Product ID"                               ,   1,   6, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_MINIMUM_QUANTITY					("zbg" , "Minimum quantity"                         ,   1,   3, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_PRODUCT_ALLOWANCE					("zbh" , "Product allowance"                        ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_XCH_SALE_REFERENCE_ID				("zca" , "Sale Reference ID"                        ,   1,  35, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_XCH_PAYMENT_ID					("zcb" , "Payment ID"                               ,   1,  20, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_XCH_ORDER_STATE					("zcg" , "Order state"                              ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_XCH_ORDER_AMOUNT					("zch" , "Order amount"                             ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_XCH_ORDER_AMOUNT_CURRENCY			("zci" , "Order amount currency"                    ,   3,   3, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_XCH_ORDER_DATA_1					("zcr" , "Order data 1"                             ,   1,  35, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_XCH_ORDER_DATA_2					("zcs" , "Order data 2"                             ,   1,  35, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_XCH_ORDER_DATA_3					("zct" , "Order data 3"                             ,   1,  35, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_XCH_ORDER_DATA_4					("zcu" , "Order data 4"                             ,   1,  35, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_UNIT_PRICE						("zda" , "Unit price"                               ,   6,   6, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_QUANTITY							("zdb" , "Quantity"                                 ,   1,   8, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ITEM_AMOUNT						("zdc" , "Item amount"                              ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_PRODUCT_LABEL						("zdd" , "Product label"                            ,   1,  16, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_UNIT_OF_MEASURE					("zde" , "Unit of measure"                          ,   1,   1, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_TEXT_TO_DISPLAY					("zdf" , "Text to display"                          ,   1,  16, JC3ApiC3TagFormats.FORMAT_b),
	C3TAG_TEXT_TO_DISPLAY_CHARSET			("zdg" , "Text to display charset"                  ,   1,  20, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_ISSUER_REFERENCE					("zdj" , "Issuer reference"                         ,   1,  64, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_LOYALTY_CUSTOMER_IDENTIFIER		("zdl" , "Loyalty Customer Identifier"              ,   1,  64, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_MERCHANT_NUMBER					("zdn" , "Merchant number"                          ,   7,   9, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_HOME_DELIVERY_REFERENCE			("zdt" , "Home Delivery reference"                  ,   1,  64, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_MONEXT_TLV_BUFFER					("zdu" , "Monext TLV buffer"                        ,   1,  99, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_DONATION_AMOUNT					("zdw" , "Donation amount"                          ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_DISABLE_DONATION					("zdx" , "Disable Donation"                         ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ELECTRONIC_MEAL_VOUCHER_MAXIMUM_AMOUNT	("zdy" , "Electronic Meal Voucher maximum amount" ,   12,   12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ELECTRONIC_MEAL_VOUCHER_FLAG		("zdz" , "Electronic Meal Voucher flag"             ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_MESSAGE_STEP						("zea" , "Message step"                             ,   1,   1, JC3ApiC3TagFormats.FORMAT_a),
	C3TAG_DEBIT_CARD_ONLY					("zec" , "Debit Card only"                          ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_DISABLE_CONTACTLESS				("zed" , "Disable Contactless"                      ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_HOST_RESPONSE_CODE				("zee" , "Host Response code"                       ,   2,   2, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_ICC_RELATED_DATA					("zfe" , "ICC Related data"                         ,   1,  99, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_ORIGINAL_SYSTEM_TRACE_AUDIT_NUMBER ("zfh" , "Original System Trace Audit Number",   6,   6, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ORIGINAL_DATE_AND_TIME			("zfi" , "Original Date and Time"                   ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ORIGINAL_ACQUIRING_INSTITUTION_IDENTIFICATION_CODE ("zfj" , "Original Acquiring Institution Identification Code",   1,  11, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_ORIGINAL_AUTHORIZATION_NUMBER		("zfk" , "Original Authorization number"            ,   6,   6, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_ORIGINAL_TRANSACTION_AMOUNT		("zfl" , "Original Transaction amount"              ,  12,  12, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_PKE_SPECIFIC_OPERATIONS			("zfm" , "PKE Specific operations"                  ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_DISABLE_INSTALLMENT				("zfn" , "Disable Installment"                      ,   1,   1, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_FINAL_SELECT_RESPONSE_TAGS		("zfo" , "Final Select Response tags"               ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_FINAL_SELECT_RESPONSE_TAG_CONDITION ("zfp" , "Final Select Response tag condition"     ,   1,  99, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_LOYALTY_USE_CASE					("zgd" , "Loyalty Use case"                         ,   2,   2, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_LOYALTY_FORM_FACTOR              	("zge" , "Loyalty Form factor"                      ,   2,   2, JC3ApiC3TagFormats.FORMAT_c),
	C3TAG_IPS_SERIAL_NUMBER					("A"   , "IPS Serial Number"                        ,   1,  32, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_DATE_TIME_SALE				("B"   , "IPS Date time sale"                       ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_DATE_TIME_DOWNLOAD			("C"   , "IPS Date time download"                   ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_OPERATOR_REFERENCE			("D"   , "IPS Operator reference"                   ,   1,   8, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_IPS_ELNA_REFERENCE				("E"   , "IPS ELNA reference"                       ,   1,  18, JC3ApiC3TagFormats.FORMAT_an),
	C3TAG_IPS_CLIENT_ID_TO_DEBIT			("F"   , "IPS Client ID to debit"                   ,   1,  20, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_SUPPORT_IDENTIFIER			("G"   , "IPS Support identifier"                   ,   1,  48, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_PHONE_NUMBER					("H"   , "IPS Phone number"                         ,   1,  15, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_IPS_PHONE_CARD_NUMBER				("I"   , "IPS Phone card number"                    ,   1,  48, JC3ApiC3TagFormats.FORMAT_n),
	/**
	 * The VAS group likewise reuses A, B, C, D and G, which findTag resolves to the first group's
	 * constants.
	 */
	C3TAG_VAS_SERIAL_NUMBER					("A"   , "VAS Serial Number"                        ,   1,  32, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_VAS_DATE_TIME_SALE				("B"   , "VAS Date time sale"                       ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_VAS_DATE_TIME_DOWNLOAD			("C"   , "VAS Date time download"                   ,  14,  14, JC3ApiC3TagFormats.FORMAT_n),
	C3TAG_VAS_DISCOUNT_CODE				   	("D"   , "VAS Discount code"                        ,   1,  99, JC3ApiC3TagFormats.FORMAT_ans),
	C3TAG_VAS_SUPPORT_IDENTIFIER			("G"   , "VAS Support identifier"                   ,   1,  99, JC3ApiC3TagFormats.FORMAT_ans);


	/**
	 * Process-wide switches read by tagValidation for every constant. Both start off, so only the
	 * 99-character ceiling is enforced until setTagValidationEncode or setTagValidationDecode
	 * turns checks on.
	 */
	private static boolean TAG_VALIDATION_ENCODE = false;
	private static boolean TAG_VALIDATION_DECODE = false;
	/**
	 * True only for the constant built by the two-argument constructor; within this class it
	 * affects only how toString renders the tag.
	 */
	private boolean         constructed_;
	private String          tag_;
	private String          label_;
	private int             min_;
	private int             max_;
	/**
	 * Selects the character-class check in isFormatValid and supplies the format label printed by
	 * toString.
	 */
	private JC3ApiC3TagFormats     fmt_;
	/**
	 * Read by tagValidation and logTags to keep the value out of messages and logs.
	 */
	private boolean         sensitive_;

	/**
	 * Every constant reaches this constructor; it leaves constructed_ false, which the
	 * two-argument constructor overrides afterwards.
	 */
	JC3ApiC3Tags (
		final String  tag_,
		final String  label_,
		final int     min_,
		final int     max_,
		final JC3ApiC3TagFormats  fmt_,
		final boolean sensitive_)
	{
		this.tag_       = tag_;
		this.label_     = label_;
		this.min_       = min_;
		this.max_       = max_;
		this.fmt_       = fmt_;
		this.sensitive_ = sensitive_;
		constructed_    = false;
	}

	/**
	 * Primitive tag that is not sensitive.
	 */
	JC3ApiC3Tags (
		final String tag_,
		final String label_,
		final int    min_,
		final int    max_,
		final JC3ApiC3TagFormats fmt_)
	{
		this (tag_, label_, min_, max_, fmt_, false);
	}
	
	/**
	 * Constructed tag: the fixed range 0..99 matches the encoding ceiling and format b passes any
	 * content, so validation reduces to the length check. constructed_ is set after the delegated
	 * call because that call resets it to false.
	 */
	JC3ApiC3Tags (
		final String tag_,
		final String label_)
	{
		this (tag_, label_, 0, 99, JC3ApiC3TagFormats.FORMAT_b, false);
		this.constructed_ = true;
	}

	/**
	 * Affects every later setTag(JC3ApiC3Tags, String) call in the process, since the flag is
	 * static and shared by all constants.
	 */
	public static void
	setTagValidationEncode(boolean enable)
	{
		TAG_VALIDATION_ENCODE = enable;
	}

	/**
	 * Affects every later getAllTags and getTag call, which run tagValidation with encoding false
	 * for each recognised tag.
	 */
	public static void
	setTagValidationDecode(boolean enable)
	{
		TAG_VALIDATION_DECODE = enable;
	}
	
	// @return "a", "b", etc.
	public String
	getTag ()
	{
		return tag_;
	}
	
	// @return "Order data 1", etc.
	public String
	getLabel ()
	{
		return label_;
	}
	
	// @return 1, 2, etc.
	public int
	getMinLen ()
	{
		return min_;
	}

	/**
	 * Every constant declares a maximum of at most 99, the largest value a two-character length
	 * field can carry.
	 */
	public int
	getMaxLen ()
	{
		return max_;
	}

	// return the format
	public JC3ApiC3TagFormats
	getFormat ()
	{
		return fmt_;
	}

	public boolean
	isSensitive ()
	{
		return sensitive_;
	}

	public boolean
	isConstructed ()
	{
		return constructed_;
	}

	// @return a description of the tag with its format, length range and label
	@Override
	public String
	toString ()
	{
		// Constructed tags have no meaningful format or range, so only tag and label are printed,
		// e.g. tag (C) zbd (Sale Item).
		if (constructed_)
		{
			return String.format ("tag (C) %s (%s)", tag_, label_);
		}
		
		// A fixed length prints as one number and a range as min..max, appended straight after the
		// format label. For Cardholder language (2,2) the part is 2; for Authorization number
		// (0,16) it is 0..16.
		final String s1 = min_ == max_ ?
			String.format ("%d",    min_) :
			String.format ("%d..%d", min_, max_);
		return String.format  ("tag (P) %s %s%s (%s)", tag_, fmt_.getLabel (), s1, label_);
	}

	// true if the specified value has valid length
	public static boolean
	isLengthValid (final JC3ApiC3Tags table, final String value)
	{
		/* null */
		if (value == null)
		{
			return false;
		}

		/* length check */
		if (value.length () < table.getMinLen ())
		{
			return false;
		}
		// Both bounds are inclusive: for Pan Digest (40..64), lengths 40 and 64 pass while 39 and
		// 65 fail.
		return value.length () <= table.getMaxLen ();
	}
	
	// true if the specified value has valid format
	public static boolean
	isFormatValid (final JC3ApiC3Tags table, final String value)
	{
		/* null */
		if (value == null)
		{
			return false;
		}

		/* zero-length */
		if (value.length () == 0)
		{
			/* value may have zero-length */
			if (table.getMinLen () == 0)
			{
				// Only a zero-minimum tag short-circuits here. In tagValidation an empty value for
				// a tag with a positive minimum is already rejected by the length check before
				// this method runs.
				return true;
			}
		}

		/* format check */
		switch (table.getFormat ())
		{
		case FORMAT_a:	return JC3ApiUtils.isA    (value);
		case FORMAT_as:	return JC3ApiUtils.isAs   (value);
		case FORMAT_an:	return JC3ApiUtils.isAn   (value);
		case FORMAT_ans:	return JC3ApiUtils.isAns  (value);
		case FORMAT_anp:	return JC3ApiUtils.isAnp  (value);
		case FORMAT_ansc:	return JC3ApiUtils.isAnsc (value);
		case FORMAT_b:	return true; // always valid
		case FORMAT_c:	return JC3ApiUtils.isC    (value);
		case FORMAT_nlp:	return JC3ApiUtils.isNlp  (value);
		case FORMAT_n:	return JC3ApiUtils.isN    (value);
		case FORMAT_nrp:	return JC3ApiUtils.isNrp  (value);
		case FORMAT_ns:	return JC3ApiUtils.isNs   (value);
		case FORMAT_p:	return JC3ApiUtils.isP    (value);
		case FORMAT_s:	return JC3ApiUtils.isS    (value);
		case FORMAT_z1:	return JC3ApiUtils.isZ1   (value);
		case FORMAT_z2:	return JC3ApiUtils.isZ2   (value);
		}
		// Reached only for a format with no case above; such a value is reported invalid.
		return false;
	}

	/**
	 * Does nothing for a null tag or value. The 99-character ceiling is always enforced, even when
	 * validation is off, because the length field has only two digits. Length and format are
	 * checked only when the flag for the given direction is on. Failures throw
	 * IllegalArgumentException with the value, or a placeholder for a sensitive tag, in the message.
	 */
	public static void
	tagValidation (
		final JC3ApiC3Tags table,
		final String      value,
		final boolean     encoding)
	{
		/* nop */
		if ((table == null) || (value == null))
		{
			return;
		}
	
		// The mask is chosen once so that all three error messages hide a sensitive value the same
		// way.
		final String shown = table.isSensitive () ? "***" : value;

		// Runs before the flag test, so a 100-character value throws even with both flags off.
		// Values parsed by getAllTags come from a two-character length and never exceed 99, so in
		// practice this throw comes from encoding.
		if (value.length () > 99)
		{
			throw new IllegalArgumentException ("Value `" + shown + "' exceeds 99 bytes for " + table.toString ());
		}
		
		/* nop */
		if (encoding)
		{
			if (!TAG_VALIDATION_ENCODE)
			{
				return;
			}
		}
		else
		{
			if (!TAG_VALIDATION_DECODE)
			{
				return;
			}
		}
	
		// Length is checked before format, so a wrong-length value is reported as a length error
		// and an empty value for a positive-minimum tag never reaches isFormatValid.
		if (!isLengthValid  (table, value))
		{
			throw new IllegalArgumentException ("Value `" + shown + "' has an invalid length for " + table.toString ());
		}
	
		if (!isFormatValid (table, value))
		{
			throw new IllegalArgumentException ("Value `" + shown + "' has an invalid format for " + table.toString ());
		}
	}

	// find the specified tag
	public static JC3ApiC3Tags
	findTag (final String tag)
	{
		// Linear scan in declaration order that returns the first match, so a duplicated string
		// such as A always yields C3TAG_C3_WORKING_DIRECTORY. A null argument matches nothing and
		// gives null, because equals is called on the constant's tag.
		for (final JC3ApiC3Tags iter : JC3ApiC3Tags.values ())
		{
			if (iter.getTag ().equals (tag))
			{
				return iter;
			}
		}
		return null;
	}

	/**
	 * Renders a value length as the length field that getAllTags reads back as exactly two
	 * characters that must pass isN.
	 */
	public static String
	setLength (final int length)
	{
		return JC3ApiUtils.formatN2 (length);
	}

	// set the specified tag
	public static String
	setTag (
		final String tag,
		final String value)
	{
		/* null */
		if ((tag == null) || (value == null))
		{
			// Unlike the table overload, this one applies no length or format check and no
			// masking, and a null tag or value yields null.
			return null;
		}

		/* checks tag length */
		if ((tag.length () != 1) &&
		    (tag.length () != 3))
		{
			// getAllTags reads back a record correctly only when a 3-character tag starts with z
			// and a 1-character tag does not, since it takes 3 characters after a z and 1
			// otherwise.
			throw new IllegalArgumentException ("Tag `" + tag + "' invalid length");
		}

		if (value.length () > 99)
		{
			throw new IllegalArgumentException ("Value `" + value + "' exceeds 99 bytes for tag " + tag);
		}
		// For tag M and value fr the record is M, then the length field for 2, then fr; getAllTags
		// reads the length from the two characters after the tag.
		return tag + setLength (value.length ()) + value;
	}

	// set the specified tag
	public static String
	setTag (
		final JC3ApiC3Tags table,
		final String       value)
	{
		/* null */
		if ((table == null) || (value == null))
		{
			return null;
		}
	
		/* validate the value */
		JC3ApiC3Tags.tagValidation (table, value, true);
		// Validation runs first and may throw IllegalArgumentException, so no record is built for
		// a failing value; the layout matches the string overload.
		return table.getTag () + setLength (value.length ()) + value;
	}

	// log all the specified tags, sensitive values masked
	public static void
	logTags (
		final String               title,
		final Map<String, String[]> map,
		final Logger                logger)
	{
		if ((map == null) ||
		    (logger == null))
		{
			return;
		}
	
		if (title != null)
		{
			logger.debug (title);
		}
	
		// Keys are sorted in natural String order, so upper-case letters print before lower-case
		// ones and z-prefixed tags last, whatever order they were parsed in.
		final String[] keyset = map.keySet ().toArray (new String[] {});
		Arrays.sort (keyset);
	
		for (final String iter0 : keyset)
		{
			final String[]      value = map.get    (iter0);
			// Unknown tags are still logged, labelled tag (?) with the raw key, but are never
			// masked, since sensitivity comes only from the table.
			final JC3ApiC3Tags  table = findTag (iter0);
			final String desc = table != null ?
				table.toString () :
				"tag (?) " + iter0;
	
			// A tag that appeared several times in getAllTags output has several values, each
			// logged on its own line.
			for (final String iter1 : value)
			{
				String tmp = iter1;
	
				if ((table != null) && table.isSensitive ())
				{
					try
					{
						tmp = JC3ApiUtils.pciMaskStringWhole (tmp);
					}
					catch (final UnsupportedEncodingException e)
					{
						logger.warn ("Failed to mask " + table.toString ());
						// If masking fails, the value is skipped rather than logged unmasked, and
						// the loop moves to the next value.
						continue;
					}
				}
				
				// The length shown is that of the logged text, so for a sensitive tag it is the
				// masked string's length.
				logger.debug (desc + " " + JC3ApiUtils.formatN2 (tmp.length ()) + " " + tmp);
			}
		}
	}

	/**
	 * Receives each record as getAllTags reads it, in input order and after any decode validation
	 * has passed. It gets the offset where the record's tag starts, the tag, the raw two-character
	 * length field and the value.
	 */
	public interface GetTagCallback
	{
		public void onTagFound (
			int    index,
			String tag,
			String length,
			String value);
	}

	private static boolean
	canRead(
		final int offset,
		final int size,
		final int total_size)
	{
		// A read of size characters at offset fits when it ends at or before total_size. A size of
		// 0 fits while offset is at most total_size, which lets a 00 length parse as an empty
		// value.
		return (offset + size) <= total_size;
	}

	/**
	 * Returns null for null input, for input shorter than 3 characters, and when no complete
	 * record is read; otherwise a LinkedHashMap in order of first appearance, each tag mapped to
	 * its values in input order. Parsing stops at the first short or non-numeric length or
	 * truncated value and keeps the records already read. An IllegalArgumentException from decode
	 * validation aborts the whole call.
	 */
	public static Map<String, String[]>
	getAllTags (
		final String           value,
		final GetTagCallback   callback)
	{
		/* null check */
		if (value == null)
		{
			return null;
		}

		final int value_length         = value.length ();
		int       length               = 0;
		int       index                = 0;
		int       index_start_relative = 0;
		String    tag                  = null;
		String    tag_length_str       = null;
		int       tag_length           = 0;
		Map<String, String[]> map = null;

		// Each pass needs at least 3 characters, the shortest header of a 1-character tag plus a
		// 2-digit length. Fewer leftover characters, e.g. the trailing 12 in M02fr12, are dropped
		// without error.
		for(
			index = index_start_relative = 0, length = value_length;
			canRead (index, 3, length);
			index_start_relative = index)
		{
			/* read tag base: tags starting with "z" have 3 characters, others 1 */
			{
				// The first character sets the tag width; the loop condition already guarantees 3
				// characters here, so a 3-character tag read cannot run past the end.
				final int size = value.substring (index, index + 1).equals ("z") ? 3 : 1;

				tag = value.substring (index, index + size);
				index += size;
			}

			/* read tag length */
			{
				final int size = 2;

				// Example: for zae0 the tag takes 3 characters and only 1 remains for the length,
				// so parsing stops here.
				if (!canRead (index, size, length))
				{
					break;
				}
				tag_length_str = value.substring (index, index + size);
				index += size;

				// A non-numeric length field ends parsing instead of reaching parseInt.
				if (!JC3ApiUtils.isN (tag_length_str))
				{
					break;
				}
				tag_length = Integer.parseInt (tag_length_str);
			}

			/* read tag value */
			{
				final int size = tag_length;

				// A declared length longer than what remains, e.g. M05ab, stops parsing and
				// discards that record.
				if (!canRead (index, size, length))
				{
					break;
				}

				// Created only here, so an input with no complete record returns null rather than
				// an empty map.
				if (map == null)
				{
					map = new LinkedHashMap<String, String[]> ();
				}
				final String value_tmp = value.substring (index, index + size);
				final JC3ApiC3Tags  table  = JC3ApiC3Tags.findTag (tag);

				// Unknown tags are kept without any check. Known tags are validated against the
				// first constant declared with that string, and a failure throws out of
				// getAllTags, losing the map and skipping the callback for this record.
				if (table != null)
				{
					tagValidation (table, value_tmp, false);
				}
				if (callback != null)
				{
					callback.onTagFound (index_start_relative, tag, tag_length_str, value_tmp);
				}

				{
					// Repeated tags grow their array by one copy per occurrence, e.g. E011E0223
					// gives E mapped to {1, 23}; the size test only skips a lookup on an empty
					// map.
					final String[] valueTmp =
						map.size () > 0 ?
							map.get (tag) : null;

					if (valueTmp == null)
					{
						map.put (tag, new String[] { value_tmp });
					}
					else
					{
						final String[] valueTmp2 = new String[valueTmp.length + 1];
						System.arraycopy (valueTmp, 0, valueTmp2, 0, valueTmp.length);
						valueTmp2[valueTmp.length] = value_tmp;
						map.put (tag, valueTmp2);
					}
				}

				// Moves past the value to the next record's tag; index_start_relative takes this
				// position in the loop's update step.
				index += size;
			}
		}
		return map;
	}

	public static String[]
	getTag (
		final String         tag,
		final String         value,
		final GetTagCallback callback)
	{
		/* null check */
		if ((tag == null) || (value == null))
		{
			return null;
		}
	
		// Each call parses the whole string again and runs the callback for every record, not only
		// the requested one.
		final Map<String, String[]> map = JC3ApiC3Tags.getAllTags (value, callback);
	
		// Null both when the string has no complete record and when the tag is absent from it.
		return map == null ?
			null : map.get (tag);
	}

	public static String[]
	getTag (
		final String tag,
		final String value)
	{
		/* null check */
		return (tag == null) || (value == null) ?
			null :
			JC3ApiC3Tags.getTag (tag, value, null);
	}
	
	
	/**
	 * Searches by the constant's tag string, so constants sharing that string, such as
	 * C3TAG_IPS_SERIAL_NUMBER and C3TAG_C3_WORKING_DIRECTORY, return the same values.
	 */
	public static String[]
	getTag (
		final JC3ApiC3Tags   table,
		final String         value,
		final GetTagCallback callback)
	{
		/* null check */
		return (table == null) || (value == null) ?
			null :
			JC3ApiC3Tags.getTag (table.getTag (), value, callback);
	}
	

	public static String[]
	getTag (
		final JC3ApiC3Tags table,
		final String       value)
	{
		/* null check */
		return (table == null) || (value == null) ?
			null :
			JC3ApiC3Tags.getTag (table, value, null);
	}	
}
