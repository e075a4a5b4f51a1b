package fr.zalritia.rovercash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;

/**
 * The start on a phone, against the back-office stand-in: connection, synchronisation, seller login, the phone's home
 * screen, whose catalogue tile opens the search screen on the synchronised categories. A class of its own, as the app
 * keeps its active profile in static state (one JVM per test class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.PHONE)
public class PhoneStartTest {

	private static final BackOfficeData.Seller CLAIRE = BackOfficeData.sellers().get(0);

	@Test
	public void startReachesThePhoneHomeAndItsCatalogue() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		assertTrue("phone home screen reached: " + home, home instanceof RCPhoneAccueilActivity);
		assertTrue("seller shown", StartDriver.texts(home.getWindow().getDecorView()).contains(CLAIRE.pseudo));

		// the catalogue tile answers a touch, as a finger gives it
		View tile = home.findViewById(R.id.p_catalogue_catalogue);
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent next = driver.waitForNextActivity(5000);
		assertTrue("search opened: " + next, next != null && next.getComponent().getClassName().equals(RCPhoneResearchActivity.class.getName()));
		Activity search = Robolectric.buildActivity(RCPhoneResearchActivity.class, next).setup().get();
		StartDriver.settle(3000);

		List<String> texts = StartDriver.texts(search.getWindow().getDecorView());
		assertTrue("categories shown: " + texts, texts.contains("Catégories d'articles") && texts.contains("Boissons") && texts.contains("Boulangerie"));
	}
}
