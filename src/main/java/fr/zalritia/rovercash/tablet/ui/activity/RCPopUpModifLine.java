/*
 * Line-edit popup variant whose checkOptions override always returns false.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import fr.zalritia.commons.popup.lineEdition.PopUpModifLine;

public class RCPopUpModifLine extends PopUpModifLine {

	@Override
	protected boolean checkOptions() {
		return false;
	}

}
