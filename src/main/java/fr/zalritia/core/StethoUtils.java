/*
 * Accepts an Application, but install does nothing.
 */
package fr.zalritia.core;

import android.app.Application;

public class StethoUtils {

	public static void install(Application application) {

	}
}
