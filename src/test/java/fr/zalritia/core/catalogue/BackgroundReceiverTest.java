/*
 * Checks that SystemChangeReceiver, registered on the test Application, reports a network change
 * only when the connected state actually changes and reports every date or time change. The test
 * re-registers the singleton on this Application, installs a listener that records each event as a
 * string, then switches ConnectivityManager's shadowed active network and sends broadcasts; send
 * idles the main looper after each one so the receiver reads the state that was just set.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import fr.zalritia.core.internet.SystemChangeReceiver;
import fr.zalritia.core.internet.utils.NetworkUtils;

/** The network/date receiver that the Application registers at start (AbstractApplication.onCreate). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiverTest {

	/** The receiver reads the network state when the broadcast is delivered. */
	private static void send(Application app, String action) {
		app.sendBroadcast(new Intent(action));
		// Without idling, the broadcast would be delivered later, after the next change to the
		// shadowed network.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onlyRealNetworkChangesAndEveryDateChangeReachTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> events = new ArrayList<>();
		SystemChangeReceiver receiver = SystemChangeReceiver.getInstance();
		// The singleton may outlive the Application of an earlier test in this JVM: register it once on this one,
		// as AbstractApplication.onCreate does in a fresh process.
		try {
			// Unregistering throws IllegalArgumentException when the receiver is not registered on
			// this Application, which is then expected and ignored.
			app.unregisterReceiver(receiver);
		} catch (IllegalArgumentException notRegisteredOnThisApplication) {
		}
		// The registered flag is cleared to match the unregister just done, before registering on
		// this Application.
		receiver.setRegisteredState(false);
		SystemChangeReceiver.registerReceiver(app);
		receiver.setOnStateChange(new SystemChangeReceiver.OnNetworkStateChange() {
			@Override
			public void onNetworkStateChanged(int newState) {
				events.add("net " + newState);
			}

			@Override
			public void onDateChanged() {
				events.add("date");
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

		shadowOf(cm).setActiveNetworkInfo(wifi);
		send(app, ConnectivityManager.CONNECTIVITY_ACTION);
		// The first wifi broadcast only sets a known starting state; its event is dropped so the
		// assertion sees changes only.
		events.clear();

		shadowOf(cm).setActiveNetworkInfo(null);
		// Two disconnection broadcasts in a row must give a single "net" event: the second repeats
		// the same state.
		send(app, ConnectivityManager.CONNECTIVITY_ACTION);
		send(app, ConnectivityManager.CONNECTIVITY_ACTION);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		send(app, ConnectivityManager.CONNECTIVITY_ACTION);
		// Both date and time change actions are expected to give a "date" event each.
		send(app, Intent.ACTION_DATE_CHANGED);
		send(app, Intent.ACTION_TIME_CHANGED);

		// Expected order: one disconnection, one reconnection to wifi, then the two date events.
		assertEquals(List.of("net " + NetworkUtils.TYPE_NOT_CONNECTED, "net " + ConnectivityManager.TYPE_WIFI, "date", "date"), events);
	}
}
