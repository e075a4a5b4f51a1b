/*
 * Reports a drawer opening outcome: opened, no printer, or not authorized.
 */
package fr.zalritia.core.printer;

public interface DrawerCallback {
	void onOpenSuccessed();
	void onNoPrinter();
	void onNotAuthorized();
}
