package com.sylavex.common.client.model;

/**
 * Plain mutable holder; no check is made on the code, the fraction or the numeric code.
 */
public class Currency {

	private String alphaCode;

	private int fraction;

	private int numericalCode;

	public Currency(final String alphaCode, final int fraction, final int numericalCode) {
		this.alphaCode = alphaCode;
		this.fraction = fraction;
		this.numericalCode = numericalCode;
	}

	/**
	 * @return the alphaCode
	 */
	public String getAlphaCode() {
		return alphaCode;
	}

	/**
	 * @return the fraction
	 */
	public int getFraction() {
		return fraction;
	}

	/**
	 * @return the numericalCode
	 */
	public int getNumericalCode() {
		return numericalCode;
	}

	/**
	 * @param alphaCode
	 *        the alphaCode to set
	 */
	public void setAlphaCode(final String alphaCode) {
		this.alphaCode = alphaCode;
	}

	/**
	 * @param fraction
	 *        the fraction to set
	 */
	public void setFraction(final int fraction) {
		this.fraction = fraction;
	}

	/**
	 * @param numericalCode
	 *        the numericalCode to set
	 */
	public void setNumericalCode(final int numericalCode) {
		this.numericalCode = numericalCode;
	}

	@Override
	public String toString() {
		// Example output: alphaCode "EUR", fraction 2 and numericalCode 978 print as "EUR/2/978".
		return alphaCode + '/' + fraction + '/' + numericalCode;
	}
}
