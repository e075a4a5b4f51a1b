/*
 * Four instance scopes, each with a label, a quantity flag that only unitaire sets, and an
 * application order running from 0 for unitaire to 3 for globale.
 */
package fr.zalritia.core.remises;

public enum RemiseInstanceType {
	unitaire("instances_unitaires", true, 0),
	ligne("instances_ligne", false, 1),
	multilignes("instances_multilignes", false, 2),
	globale("instances_globales", false, 3);

	public boolean manageQte;
	public String lib;
	public int ordreApplication;

	RemiseInstanceType(String lib, boolean manageQte, int ordreApplication){
		this.lib = lib;
		this.manageQte = manageQte;
		this.ordreApplication = ordreApplication;
	}
}
