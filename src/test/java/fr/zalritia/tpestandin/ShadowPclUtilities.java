package fr.zalritia.tpestandin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;

import java.util.Collections;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's side of the PCL add-on's IP discovery (com.alnolix.pclutilities.PclUtilities): on a device the IP
 * terminals answer a UDP broadcast, decoded by the native libpclutilapi; here the one terminal on the network is
 * the stand-in (C3Terminal, on 127.0.0.1). Robolectric does not run bound services: the add-on's PCL service
 * (PclService, declared in the manifest) is bound to the client as it is on a device.
 */
@Implements(className = "com.alnolix.pclutilities.PclUtilities", isInAndroidSdk = false)
public class ShadowPclUtilities {

	@RealObject
	private PclUtilities real;

	@Implementation
	protected Set<PclUtilities.IpTerminal> retrieveIpTerminals(android.os.Handler handler) {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PclService.class),
				new ComponentName(app, PclService.class), new PclService().onBind(null));
		return Collections.singleton(real.new IpTerminal("C3", "00:00:00:00:00:01", "127.0.0.1", 0));
	}
}
