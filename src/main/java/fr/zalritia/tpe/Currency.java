/*
 * Currency with a symbol, a numeric code kept as a string and as an int, and its number of
 * decimals; EUR is predefined.
 */
package fr.zalritia.tpe;

import java.io.Serializable;

public class Currency implements Serializable{

	public static final Currency EUR = new Currency("EUR", "978", 2);


	public String symbol;
	public String code;
	public int codeInt;
	public int decimals;

	public Currency(String symbol, String code, int decimals) {
		this.symbol = symbol;
		this.code = code;
		this.decimals = decimals;
		this.codeInt = Integer.parseInt(code);
	}

}
