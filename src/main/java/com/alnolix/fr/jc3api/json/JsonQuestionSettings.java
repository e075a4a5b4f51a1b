/*
 * Holds the settings shared by every question screen, which Gson maps to and from the annotated
 * JSON member names. Subclasses fix SubType in their constructors, and its protected accessors
 * keep other code from changing it; getOperationName builds a log label from it. The text, help
 * text and logo file setters check their argument and throw IllegalArgumentException, but Gson's
 * default reflective mapping sets fields directly, so parsed JSON skips those checks.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionLanguages;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionLogoFileTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionScreenTypes;
import com.alnolix.fr.jc3api.json.JsonEnums.QuestionSubTypes;

/**
 * Paramètres d'une question : oui/non, satisfaction ou étoiles, selon le sous-type.
 */
public abstract class JsonQuestionSettings {
	@SerializedName("POSOperationId")
	private String POSOperationId;

	@SerializedName("SubType")
	private QuestionSubTypes subType;

	@SerializedName("ScreenType")
	private QuestionScreenTypes screenType;

	@SerializedName("LogoFileType")
	private QuestionLogoFileTypes logoFileType;

	@SerializedName("LogoTarFile")
	private String logoTarFile;

	@SerializedName("Language")
	private QuestionLanguages language;

	@SerializedName("Text")
	private String text;

	@SerializedName("HelpText")
	private String helpText;

	/**
	 * Renvoie le nom de l'opération pour l'affichage en log
	 *
	 * @return chaîne de caractères correspondant au nom de l'opération
	 */
	public String getOperationName() {
		// Example: for a stars settings object the label is "Question / " followed by the
		// serialized name of STARS.
		return "Question / " + JsonUtils.getSerializedName(getSubType());
	}

	public String getPOSOperationId() {
		return POSOperationId;
	}

	public void setPOSOperationId(String value) {
		POSOperationId = value;
	}

	protected QuestionSubTypes getSubType() {
		return subType;
	}

	protected void setSubType(QuestionSubTypes value) {
		subType = value;
	}

	public QuestionScreenTypes getScreenType() {
		return screenType;
	}

	public void setScreenType(QuestionScreenTypes value) {
		screenType = value;
	}

	public QuestionLogoFileTypes getLogoFileType() {
		return logoFileType;
	}

	public void setLogoFileType(QuestionLogoFileTypes value) {
		logoFileType = value;
	}

	public String getLogoTarFile() {
		return logoTarFile;
	}

	public void setLogoTarFile(String value) {
		// Any lowercase letter is rejected, as is a letter without case such as a CJK character,
		// since isUpperCase is false for it; digits, dots and other non-letters pass, so
		// "LOGO1.TAR" is accepted while "Logo.tar" throws. An empty string is accepted, and null
		// fails at value.length().
		for (int i=0; i<value.length(); i++) {
			if (Character.isLetter(value.charAt(i)) && !Character.isUpperCase(value.charAt(i))) {
				throw new IllegalArgumentException("Logo TAR filename shall be defined in upper case");
			}
		}

		logoTarFile = value;
	}

	public QuestionLanguages getLanguage() {
		return language;
	}

	public void setLanguage(QuestionLanguages value) {
		language = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		// The limit counts UTF-16 chars and is inclusive: 255 is accepted, 256 throws and leaves
		// the field unchanged.
		if (value.length() > 255) {
			throw new IllegalArgumentException("Question text too long : 255 characters max");
		}

		text = value;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String value) {
		// Same inclusive 255-char limit as the question text.
		if (value.length() > 255) {
			throw new IllegalArgumentException("Question help text too long : 255 characters max");
		}

		helpText = value;
	}
}
