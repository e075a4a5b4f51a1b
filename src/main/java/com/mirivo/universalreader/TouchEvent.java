/*
 * Decodes a packed byte array into touch samples, four unsigned bytes per sample, and derives from
 * each sample an action and a bounded elapse value.
 */
package com.mirivo.universalreader;

public final class TouchEvent {
	
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	
	private int mX;
	private int mY;
	private int mPressure;
	private int mElapse;
	
	/**
	 * Each 4-byte group maps to x, y, pressure and elapse, with the fourth byte multiplied by 4,
	 * so a fourth byte of 0x19 gives elapse 100; an empty array yields an empty result.
	 */
	public static TouchEvent[] obtainArray(byte[] content) {
		if (content == null) {
			throw new NullPointerException("The data is null");
		}
		
		if (content.length % 4 != 0) {
			throw new IllegalArgumentException("The data.length % 4 is not a 0");
		}
				
		TouchEvent[] output = new TouchEvent[content.length / 4];
		
		for (int i = 0; i < output.length; i++) {
			output[i] = new TouchEvent(
					(content[i * 4 + 0] & 0xFF),
				    (content[i * 4 + 1] & 0xFF),
					(content[i * 4 + 2] & 0xFF),
					(content[i * 4 + 3] & 0xFF) * 4);
		}
		
		return output;	
	}
	
	public TouchEvent(int x, int y, int pressure, int elapse) {
		mX = x;
		mY = y;
		mPressure = pressure;
		mElapse = elapse;
	}
	
	public int getX() {
		return mX;
	}
	
	public int getY() {
		return mY;
	}
	
	public int getPressure() {
		return mPressure;
	}
	
	/**
	 * Values built by obtainArray range 0..1020, so fourth bytes 251..255 give more than 1000 and
	 * report -1.
	 */
	public int getElapse() {
		return mElapse > 1000 ? -1 : mElapse;
	}
	
	/**
	 * A Y of 255 or more, which obtainArray produces only from byte 0xFF, marks release; any
	 * smaller Y is a press.
	 */
	public int getAction() {
		return (mY < 255) ? ACTION_DOWN : ACTION_UP;
	}
	
	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append("Action=" + getAction());
		res.append(",X=" + getX());
		res.append(",Y=" + getY());
		res.append(",Pressure=" + getPressure());
		res.append(",Elapse=" + getElapse());
		return res.toString();
	}
}
