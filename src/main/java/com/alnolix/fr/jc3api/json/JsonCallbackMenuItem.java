/*
 * Holds a menu title and options, with helpers that split the options into parallel id and label
 * arrays for the menu callback.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public class JsonCallbackMenuItem {
	@SerializedName("title")
	private String title;
	@SerializedName("options")
	private JsonCallbackMenuOption[] options;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JsonCallbackMenuOption[] getOptions() {
		return options;
	}

	public void setOptions(JsonCallbackMenuOption[] options) {
		this.options = options;
	}

	/**
	 * Index i of both the id and the label array comes from options[i], and both helpers return
	 * null when options is null.
	 */
	public int[] getOptionsIds() {
		if (options == null)
			return null;
		int[] ids = new int[options.length];
		for (int i = 0; i < options.length; i++) {
			ids[i] = options[i].getId();
		}
		return ids;
	}

	public String[] getOptionsLabels() {
		if (options == null)
			return null;
		String[] labels = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			labels[i] = options[i].getLabel();
		}
		return labels;
	}

}
