/*
 * Pairs a C3 option tag with a string value, keeping both the resolved tag constant and the raw
 * tag id string.
 */
package com.alnolix.fr.jc3api;

/**
 * Tag / Value pair for C3 options
 *
 */
public class JC3ApiC3TagValue {

    // Attributes
    protected JC3ApiC3Tags tag_;
    // Raw tag id
    protected String tagStr_;
    protected String value_;

    // Ctor
    public JC3ApiC3TagValue(JC3ApiC3Tags tag, String value) {
        // The raw id is read from the constant, so a null tag fails here with a
        // NullPointerException.
        setTag(tag);
        setTagStr(tag.getTag());
        setValue(value);
    }

    public JC3ApiC3TagValue(String tag, String value) {
        // The constant is resolved with JC3ApiC3Tags.findTag, while tagStr_ keeps the caller's
        // string exactly as passed.
        setTag(JC3ApiC3Tags.findTag(tag));
        setTagStr(tag);
        setValue(value);
    }

    public JC3ApiC3Tags getTag() {
        return tag_;
    }

    public void setTag(JC3ApiC3Tags tag) {
        this.tag_ = tag;
    }

	public String getTagStr() {
		return tagStr_;
	}

	public void setTagStr(String tagStr) {
		this.tagStr_ = tagStr;
	}

    public String getValue() {
        return value_;
    }

    public void setValue(String value) {
        this.value_ = value;
    }

}
