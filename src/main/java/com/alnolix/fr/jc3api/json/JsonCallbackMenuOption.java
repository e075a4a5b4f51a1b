package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

/**
 * One option of a menu callback: its id and the label shown.
 */
public class JsonCallbackMenuOption {

	@SerializedName("id")
	private int id;

	@SerializedName("label")
	private String label;

	public JsonCallbackMenuOption() {
	}

	public JsonCallbackMenuOption(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
