/*
 * One config field of the admin form: label, JSON key, Android input type (default 1, the plain
 * text class) and whether display mode shows it (default true).
 */
package fr.zalritia.commons.activities.modules;

public class ModuleData {
	String lib;
	int inputType;
	String key;
	boolean show;

	ModuleData(String libelle, String value){
		this(libelle, value, 1);
	}

	ModuleData(String libelle, String value, int input_type){
		this(libelle, value, input_type, true);
	}

	ModuleData(String libelle, String value, int input_type, boolean show){
		this.lib = libelle;
		this.key = value;
		this.inputType = input_type;
		this.show = show;
	}
}
