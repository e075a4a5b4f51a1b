/*
 * Base class for receipt printers that adds combinable bit flags for alignment and text
 * attributes, plus a helper that turns those flags and a size into a prefix string built from
 * EscapeSequence entries. Subclasses prepend the result to the text they send.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.bixolon.EscapeSequence;

public abstract class LMBPOSPrinter<T extends LMBPrinterService> extends LMBAbstractPrinter<T> {

	/**
	 * The font, style and alignment values are single bits and are meant to be OR-ed together, for
	 * example ATTRIBUTE_BOLD | ATTRIBUTE_UNDERLINE gives 0x18.
	 */
	public static int ATTRIBUTE_NORMAL = 0;
	public static int ATTRIBUTE_FONT_A = 0x01;
	public static int ATTRIBUTE_FONT_B = 0x02;
	public static int ATTRIBUTE_FONT_C = 0x04;
	public static int ATTRIBUTE_BOLD = 0x08;
	public static int ATTRIBUTE_UNDERLINE = 0x10;
	public static int ATTRIBUTE_REVERSE = 0x20;
	public static int ALIGNMENT_LEFT = 1;
	public static int ALIGNMENT_CENTER = 2;
	public static int ALIGNMENT_RIGHT = 4;


	public LMBPOSPrinter(DEVICE_MARQUE marque, PrinterModel printerModel) {
		super(marque, printerModel);
	}

	public LMBPOSPrinter(CONNEXION_TYPE connexion, DEVICE_MARQUE deviceMarque, String macAdress) {
		super(connexion, deviceMarque, macAdress);
	}

	/**
	 * Example: alignment 2, attribute 0x18 and size 2 give entries 0, 5, 7, 9, 18 and 26 in that
	 * order. Entry 0 always comes first, then one entry per set bit in a fixed order. If several
	 * alignment bits are set, all of their entries are appended.
	 */
	protected String getStrWithOptions(int alignement, int attribute, int size) {
		String sequence = EscapeSequence.getString(0);
		if ((alignement & ALIGNMENT_LEFT) == ALIGNMENT_LEFT) {
			sequence += EscapeSequence.getString(4);
		}
		if ((alignement & ALIGNMENT_CENTER) == ALIGNMENT_CENTER) {
			sequence += EscapeSequence.getString(5);
		}
		if ((alignement & ALIGNMENT_RIGHT) == ALIGNMENT_RIGHT) {
			sequence += EscapeSequence.getString(6);
		}
		if ((attribute & ATTRIBUTE_FONT_A) == ATTRIBUTE_FONT_A) {
			sequence += EscapeSequence.getString(1);
		}
		if ((attribute & ATTRIBUTE_FONT_B) == ATTRIBUTE_FONT_B) {
			sequence += EscapeSequence.getString(2);
		}
		if ((attribute & ATTRIBUTE_FONT_C) == ATTRIBUTE_FONT_C) {
			sequence += EscapeSequence.getString(3);
		}
		if ((attribute & ATTRIBUTE_BOLD) == ATTRIBUTE_BOLD) {
			sequence += EscapeSequence.getString(7);
		}
		if ((attribute & ATTRIBUTE_UNDERLINE) == ATTRIBUTE_UNDERLINE) {
			sequence += EscapeSequence.getString(9);
		}
		if ((attribute & ATTRIBUTE_REVERSE) == ATTRIBUTE_REVERSE) {
			sequence += EscapeSequence.getString(11);
		}
		// Sizes 1 to 8 each append a pair of entries, the second index being the first plus 8. Any
		// other value, including 0, uses the size 1 pair.
		switch (size) {
			case 1:
				sequence += EscapeSequence.getString(17);
				sequence += EscapeSequence.getString(25);
				break;
			case 2:
				sequence += EscapeSequence.getString(18);
				sequence += EscapeSequence.getString(26);
				break;
			case 3:
				sequence += EscapeSequence.getString(19);
				sequence += EscapeSequence.getString(27);
				break;
			case 4:
				sequence += EscapeSequence.getString(20);
				sequence += EscapeSequence.getString(28);
				break;
			case 5:
				sequence += EscapeSequence.getString(21);
				sequence += EscapeSequence.getString(29);
				break;
			case 6:
				sequence += EscapeSequence.getString(22);
				sequence += EscapeSequence.getString(30);
				break;
			case 7:
				sequence += EscapeSequence.getString(23);
				sequence += EscapeSequence.getString(31);
				break;
			case 8:
				sequence += EscapeSequence.getString(24);
				sequence += EscapeSequence.getString(32);
				break;
			default:
				sequence += EscapeSequence.getString(17);
				sequence += EscapeSequence.getString(25);
				break;
		}
		return sequence;
	}
}
