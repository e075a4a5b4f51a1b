/*
 * Holds the settings of a SignBox command as a Gson bean. Each field is written under the JSON key
 * named by its @SerializedName constant, and the getters and setters read and write the fields
 * with no checks. Under Gson's default settings a field left null is left out of the JSON.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.SignBoxEncodings;
import com.alnolix.fr.jc3api.json.JsonEnums.SignBoxFileFormats;
import com.alnolix.fr.jc3api.json.JsonEnums.SignBoxLanguages;
import com.alnolix.fr.jc3api.json.JsonEnums.SignBoxScreenTypes;

/**
 * Settings of a SignBox command: the text shown, the check-box label, the screen, the language
 * and the format of the returned signature image.
 */
public class JsonSignBoxSettings
{
	@SerializedName(JsonConstants.SIGNBOX_TEXT)
	private String text;

	/**
	 * Label of the check box shown with the text; it is sent under the SIGNBOX_CHECK key, and a
	 * null value omits the key.
	 */
	@SerializedName(JsonConstants.SIGNBOX_CHECK)
	private String check;

	@SerializedName(JsonConstants.SIGNBOX_SCREENTYPE)
	private SignBoxScreenTypes screenType;

	@SerializedName(JsonConstants.SIGNBOX_LANGUAGE)
	private SignBoxLanguages language;

	/**
	 * File format and encoding of the signature image that comes back; the two are set separately,
	 * and neither setter checks whether they go together.
	 */
	@SerializedName(JsonConstants.SIGNBOX_FILEFORMAT)
	private SignBoxFileFormats fileFormat;

	@SerializedName(JsonConstants.SIGNBOX_ENCODING)
	private SignBoxEncodings encoding;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getCheck()
	{
		return check;
	}

	public void setCheck(String check)
	{
		this.check = check;
	}

	public SignBoxScreenTypes getScreenType()
	{
		return screenType;
	}

	public void setScreenType(SignBoxScreenTypes screenType)
	{
		this.screenType = screenType;
	}

	public SignBoxLanguages getLanguage()
	{
		return language;
	}

	public void setLanguage(SignBoxLanguages language)
	{
		this.language = language;
	}

	public SignBoxFileFormats getFileFormat()
	{
		return fileFormat;
	}

	public void setFileFormat(SignBoxFileFormats fileFormat)
	{
		this.fileFormat = fileFormat;
	}

	public SignBoxEncodings getEncoding()
	{
		return encoding;
	}

	public void setEncoding(SignBoxEncodings encoding)
	{
		this.encoding = encoding;
	}
}
