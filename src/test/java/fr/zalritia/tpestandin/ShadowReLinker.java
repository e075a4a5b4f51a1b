package fr.zalritia.tpestandin;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the PCL add-on's native libraries (libpclutilapi, libpcl_serial_port, libpcltools, libtlvtree),
 * which PclUtilities loads through ReLinker: there is none to load under Robolectric; the calls that would reach them
 * are shadowed (ShadowPclUtilities, ShadowPclService).
 */
@Implements(className = "com.getkeepsafe.relinker.ReLinkerInstance", isInAndroidSdk = false)
public class ShadowReLinker {

	@Implementation
	protected void loadLibrary(Context context, String library) {
	}
}
