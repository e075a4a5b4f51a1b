package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * The document shown above the check boxes of an InfoCheckBox command.
 */
public class JsonInfoCheckBoxDocument
{
	@SerializedName(JsonConstants.INFOCHECKBOX_TEXT)
	private String text;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
