/*
 * Menu callback message. Its constructor wraps the title and options into one JsonCallbackMenuItem
 * under the menu member and sets the app inherited from JsonCallback.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.SerializedName;

public class JsonCallbackMenu extends JsonCallback {
	@SerializedName("menu")
	private JsonCallbackMenuItem menu;

	public JsonCallbackMenuItem getMenu() {
		return menu;
	}

	public void setMenu(JsonCallbackMenuItem menu) {
		this.menu = menu;
	}

	public JsonCallbackMenu(String app, String title, JsonCallbackMenuOption[] options) {
		super();
		JsonCallbackMenuItem jsonCallbackMenuItem = new JsonCallbackMenuItem();
		jsonCallbackMenuItem.setTitle(title);
		jsonCallbackMenuItem.setOptions(options);
		setApp(app);
		setMenu(jsonCallbackMenuItem);
	}

}
