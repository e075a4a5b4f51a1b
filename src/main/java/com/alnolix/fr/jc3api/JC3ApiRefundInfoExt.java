/*
 * Adds one more reference, the original issuer reference, to the refund data. It is appended after
 * the parent's fields in both the readable line and the tag list, so when set it comes last.
 */
package com.alnolix.fr.jc3api;

import java.util.List;

public class JC3ApiRefundInfoExt extends JC3ApiRefundInfo {
	
	protected String originalIssuerReference_ = null;
	
	public JC3ApiRefundInfoExt() {
	}
	
	@Override
	public String toString() {
		StringBuilder strb = new StringBuilder(super.toString());
		if (originalIssuerReference_ != null) {
			append(strb, "Original Issuer Reference : " + originalIssuerReference_);
		}
		return strb.toString();
	}
	
	public String getOriginalIssuerReference() {
		return originalIssuerReference_;
	}
	
	public void setOriginalIssuerReference(String originalIssuerReference) {
		originalIssuerReference_ = originalIssuerReference;
	}
	
	@Override
	public List<JC3ApiC3TagValue> toTlvTags() {
		// Depends on the parent handing back a new modifiable list on each call; the extra tag
		// goes at its end.
		List<JC3ApiC3TagValue> tlvTagsList = super.toTlvTags();
		if (originalIssuerReference_ != null) {
			tlvTagsList.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ISSUER_REFERENCE, originalIssuerReference_));
		}
		return tlvTagsList;
	}
}
