/*
 * Lists two field size styles, basic and big.
 */
package fr.zalritia.commons.graphics.view.fillFieldStyle;

public enum FIELDS_STYLES {
	BASIC,
	BIG,

}
