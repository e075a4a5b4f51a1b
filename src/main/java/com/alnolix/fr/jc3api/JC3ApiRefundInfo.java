/*
 * Carries the references of an earlier transaction that a refund points back to, each held as a
 * string that stays null until set. toString lists the set fields in a readable line, and
 * toTlvTags turns each set field into a tag/value pair, both in the same fixed order. The date and
 * time is the one field with a format rule. It is stored as fourteen digits in yyyyMMddHHmmss
 * form, either checked from a given string or produced from a Date.
 */
package com.alnolix.fr.jc3api;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JC3ApiRefundInfo {
	
	/**
	 * One formatter is shared by every instance and by both setOriginalDateAndTime overloads, so
	 * parsing and formatting agree on the same layout: four-digit year, then month, day, 24-hour
	 * hour, minute and second as two digits each.
	 */
	protected final static DateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	
	protected String originalSystemTraceAuditNumber_ = null;
	protected String originalDateAndTime_ = null;
	protected String originalAcquiringInstitutionIdentificationCode_ = null;
	protected String originalAuthorizationNumber_ = null;
	protected String originalTransactionAmount_ = null;
	
	public JC3ApiRefundInfo() {
	}
	
	/**
	 * Protected so that a subclass can extend the same line with the same ", " separator, as
	 * JC3ApiRefundInfoExt does.
	 */
	protected void append(StringBuilder builder, String str) {
		if (builder.length() > 0) {
			builder.append(", ");
		}
		builder.append(str);
	}
	
	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder();
		if (originalSystemTraceAuditNumber_ != null) {
			append(strb, "Original System Trace Audit Number : " + originalSystemTraceAuditNumber_);
		}
		if (originalDateAndTime_ != null) {
			append(strb, "Original Date and Time : " + originalDateAndTime_);
		}
		if (originalAcquiringInstitutionIdentificationCode_ != null) {
			append(strb, "Original Acquiring Institution Identification Code : " + originalAcquiringInstitutionIdentificationCode_);
		}
		if (originalAuthorizationNumber_ != null) {
			append(strb, "Original Authorization number : " + originalAuthorizationNumber_);
		}
		if (originalTransactionAmount_ != null) {
			append(strb, "Original Transaction amount : " + originalTransactionAmount_);
		}
		return strb.toString();
	}
	
	public String getOriginalSystemTraceAuditNumber() {
		return originalSystemTraceAuditNumber_;
	}
	
	public void setOriginalSystemTraceAuditNumber(String originalSystemTraceAuditNumber) {
		originalSystemTraceAuditNumber_ = originalSystemTraceAuditNumber;
	}
	
	public String getOriginalDateAndTime() {
		return originalDateAndTime_;
	}
	
	/**
	 * The parse result is discarded; the call only makes text the formatter cannot parse raise
	 * ParseException before the field is assigned, so the previous value stays in place on
	 * failure.
	 */
	public void setOriginalDateAndTime(String originalDateAndTime) throws ParseException {
		DATE_AND_TIME_FORMAT.parse(originalDateAndTime); /* throws */
		originalDateAndTime_ = originalDateAndTime;
	}

	/**
	 * Produces the stored string with the shared pattern, so a Date always lands in the same
	 * layout that the string overload accepts.
	 */
	public void setOriginalDateAndTime(Date originalDateAndTime) {
		originalDateAndTime_ = DATE_AND_TIME_FORMAT.format(originalDateAndTime);
	}

	public String getOriginalAcquiringInstitutionIdentificationCode() {
		return originalAcquiringInstitutionIdentificationCode_;
	}
	
	public void setOriginalAcquiringInstitutionIdentificationCode(String originalAcquiringInstitutionIdentificationCode) {
		originalAcquiringInstitutionIdentificationCode_ = originalAcquiringInstitutionIdentificationCode;
	}
	
	public String getOriginalAuthorizationNumber() {
		return originalAuthorizationNumber_;
	}
	
	public void setOriginalAuthorizationNumber(String originalAuthorizationNumber) {
		originalAuthorizationNumber_ = originalAuthorizationNumber;
	}
	
	public String getOriginalTransactionAmount() {
		return originalTransactionAmount_;
	}
	
	public void setOriginalTransactionAmount(String originalTransactionAmount) {
		originalTransactionAmount_ = originalTransactionAmount;
	}
	
	/**
	 * Builds a fresh, modifiable list on each call, which lets a subclass append to it; with no
	 * field set the list is empty.
	 */
	public List<JC3ApiC3TagValue> toTlvTags() {
		List<JC3ApiC3TagValue> tlvTagsList = new ArrayList<JC3ApiC3TagValue>();
		if (originalSystemTraceAuditNumber_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ORIGINAL_SYSTEM_TRACE_AUDIT_NUMBER, originalSystemTraceAuditNumber_));
		}
		if (originalDateAndTime_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ORIGINAL_DATE_AND_TIME, originalDateAndTime_));
		}
		if (originalAcquiringInstitutionIdentificationCode_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ORIGINAL_ACQUIRING_INSTITUTION_IDENTIFICATION_CODE, originalAcquiringInstitutionIdentificationCode_));
		}
		if (originalAuthorizationNumber_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ORIGINAL_AUTHORIZATION_NUMBER, originalAuthorizationNumber_));
		}
		if (originalTransactionAmount_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ORIGINAL_TRANSACTION_AMOUNT, originalTransactionAmount_));
		}
		return tlvTagsList;
	}
}
