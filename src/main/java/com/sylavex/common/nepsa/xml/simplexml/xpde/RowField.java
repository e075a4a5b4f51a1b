package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * This class defines the content of a RowField.
 *
 */
@SuppressWarnings(value = { "unused" })
public class RowField {
    // id is required when parsing. val is optional, so it may be null even when id is present.
    @Attribute(required = true)
    public String id;

    @Attribute(required = false)
    public String val;

	/**
	 * returns id
	 * @return the id
	 */
	public final String getId() {
		// This is public field access through a getter. The public field can also be changed
		// directly.
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * returns val
	 * @return the val
	 */
	public final String getVal() {
		return this.val;
	}

	/**
	 * @param val the val to set
	 */
	public final void setVal(String val) {
		this.val = val;
	}

}
