package fr.zalritia.rovercash;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * The start command (README): runs the app under Robolectric as a device would, against the back-office stand-in
 * started in this JVM. Robolectric creates the manifest's Application (onCreate), this launches the manifest's
 * launcher activity, then follows each activity that the screen on top starts, printing its name and the texts it
 * shows, and acts where a user would (StartDriver): connection to the stand-in, synchronisation, seller login, home
 * screen. The face is a tablet (-Dstart.face=phone for a phone). Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		boolean phone = "phone".equals(System.getProperty("start.face"));
		RuntimeEnvironment.setQualifiers(phone ? StartDriver.PHONE : StartDriver.TABLET);
		BackOfficeData.Seller seller = BackOfficeData.sellers().get(0);
		StartDriver driver = new StartDriver(seller.pseudo, seller.password);
		Class<?> home = phone ? RCPhoneAccueilActivity.class : AccueilActivity.class;
		Activity last = driver.runUntil(home);
		System.out.println("== back office received:");
		Map<String, Integer> calls = new LinkedHashMap<>();
		for (String request : driver.backOffice.getRequests()) {
			calls.merge(request, 1, Integer::sum);
		}
		calls.forEach((request, count) -> System.out.println("   " + request + (count > 1 ? " (x" + count + ")" : "")));
		if (!home.isInstance(last)) {
			throw new AssertionError("the start stopped before the home screen, on " + last);
		}
	}
}
