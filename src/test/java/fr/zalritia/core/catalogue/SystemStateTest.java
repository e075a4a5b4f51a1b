/*
 * Tests the system-state screen with no network: it builds its frames in the background, shows the
 * container, and should list the app version and a "not connected" status.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.activities.Accueil;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;

/** The "État du système" screen (Accueil.VerificationSysteme.EtatSystemeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SystemStateTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
	}

	@Test
	public void offlineTillShowsItsVersionAndNoConnection() throws Exception {
		// A plain activity used only to reach the ConnectivityManager; a null active network makes
		// the device offline before the screen is built.
		Activity probe = Robolectric.buildActivity(Activity.class).get();
		shadowOf((ConnectivityManager) probe.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(Accueil.VerificationSysteme.EtatSystemeActivity.class).setup().get();
		View content = activity.findViewById(R.id.container);
		// Polls up to 200 times, sleeping 25 ms and idling the main looper each time (about 5
		// seconds), until the background work shows the container.
		for (int i = 0; i < 200 && content.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("the frames are built in the background, then shown", View.VISIBLE, content.getVisibility());
		List<String> shown = StartDriver.texts(activity.getWindow().getDecorView());
		assertTrue(shown.stream().anyMatch(t -> t.startsWith(activity.getString(R.string.etat_system_version) + " : " + activity.getString(R.string.appname))));
		// The connection status value is expected as the text right after its label.
		int status = shown.indexOf(activity.getString(R.string.connection_status));
		assertTrue(status >= 0);
		assertEquals(activity.getString(R.string.config_entreprise_non_connecte), shown.get(status + 1));
	}
}
