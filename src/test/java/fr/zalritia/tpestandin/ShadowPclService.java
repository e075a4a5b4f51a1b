package fr.zalritia.tpestandin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the PCL service's native library (libpcltools, com.alnolix.pclservice.PclService): the link to
 * the stand-in terminal (C3Terminal) is up, as serverStatus reports it (0x10: terminal connected).
 */
@Implements(className = "com.alnolix.pclservice.PclService", isInAndroidSdk = false)
public class ShadowPclService {

	@Implementation
	protected boolean serverStatus(byte[] result) {
		result[0] = 0x10;
		return true;
	}
}
