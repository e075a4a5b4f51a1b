/*
 * Holds a button's text or drawable resource, an optional colour and its click listener. The text
 * constructors leave drawableResId at 0, and the drawable constructor leaves lib null; colorId is
 * -1 whenever no colour is passed.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.view.View;

public class WindowManagerButton {

	private int drawableResId;
	private int colorId;
	private String lib;
	private View.OnClickListener listener;

	public WindowManagerButton(String pLib, View.OnClickListener pListener){
		this(pLib, pListener, -1);
	}

	public WindowManagerButton(String pLib, View.OnClickListener pListener, int pColorId){
		lib = pLib;
		listener = pListener;
		colorId = pColorId;
	}

	public WindowManagerButton(int pResId, View.OnClickListener pListener){
		drawableResId = pResId;
		listener = pListener;
		colorId = -1;
	}

	public String getLib() {
		return lib;
	}

	public int getDrawableResId() {
		return drawableResId;
	}

	public int getColorId() {
		return colorId;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
