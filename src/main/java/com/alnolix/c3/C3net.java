package com.alnolix.c3;

import com.alnolix.fr.jc3api.JC3ApiConstants;

public final class C3net implements JC3ApiConstants {

	/**
	 * Es wird hier nicht nur diese Klasse sondern auch jni direkt
	 * geladen
	 */
	static {
		// Loading happens once, when the class is first initialised, so the native start method is
		// bound before any instance exists.
		System.loadLibrary("c3_rpm_net");
	}

	private static C3net instance_ = null;
	
	/**
	 * C3net wird als Singleton behandelt. Daher kann diese
	 * Methode benutzt werden, um die Instanz zu bekommen. 
	 * @return Die globale C3net-Instanz
	 */
	public static C3net getInstance() {
		// Not synchronized: two threads calling this at once may each create an instance.
		if(instance_==null) {
			instance_ = new C3net();
		}
		return instance_;
	}
	
	private C3net() {
	}	
	
    public native int start(final String info);
}
