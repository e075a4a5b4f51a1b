package fr.zalritia.tpestandin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alnolix.pclservice.PclService;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of the PCL add-on's native discovery decoder (libpclutilapi, com.alnolix.pclutilities.PclUtilities):
 * it reads the announce of the terminal stand-in (C3Terminal: ANNOUNCE|name|MAC) where a device decodes the terminal's
 * TLV tree. A terminal found on the network can then be linked: Robolectric does not run bound services, so the PCL
 * service of the add-on (PclService, declared in the manifest) is bound to its clients as on a device.
 */
@Implements(className = "com.alnolix.pclutilities.PclUtilities", isInAndroidSdk = false)
public class ShadowPclUtilities {

	@Implementation
	protected boolean decodeBroadcastNetworkResponseC(byte[] request, int requestLength, byte[] name, int nameLength, byte[] mac, int macLength) {
		String[] announce = new String(request, 0, requestLength, StandardCharsets.US_ASCII).split("\\|");
		if (announce.length != 3 || !C3Terminal.ANNOUNCE.equals(announce[0])) {
			return false;
		}
		byte[] n = announce[1].getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, name, 0, Math.min(n.length, nameLength));
		String[] octets = announce[2].split(":");
		for (int i = 0; i < Math.min(octets.length, macLength); i++) {
			mac[i] = (byte) Integer.parseInt(octets[i], 16);
		}
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PclService.class),
				new ComponentName(app, PclService.class), new PclService().onBind(null));
		return true;
	}
}
