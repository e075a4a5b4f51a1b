package com.mirivo.barcode;

import java.io.IOException;

/**
 * Class representing Newland barcode scanning engine.
 */
public abstract class Newland {
	
	/**
	 * Turn on scope scaling.
	 *
	 * @param mode value of scope scaling
	 */
	public void turnOnScopeScaling(int mode) throws IOException {
		// Two commands in one write, each ending in ';'. The mode value is appended in decimal.
		String scopo_scaling = "NLS0322010;NLS0322020=" + mode + ";";
		init(scopo_scaling.getBytes());
	}

	/**
	 * Turn off scope scaling.
	 */
	public void turnOffScopeScaling() throws IOException {
		String scopo_scaling = "NLS0322000;";
		init(scopo_scaling.getBytes());
	}
		
	/**
	 * Send init commands to barcode engine.
	 */
	protected abstract void init(byte[] settings) throws IOException;
}
