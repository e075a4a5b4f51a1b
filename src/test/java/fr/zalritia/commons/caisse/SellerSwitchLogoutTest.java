/*
 * Covers two seller-session behaviours on top of the lite company: the switch popup, driven by
 * picking a spinner entry and typing a password, and the idle logout, driven by setting
 * DECONNECT_TIMEOUT and advancing the paused main looper's clock. The timeout tests check
 * VendeurHolder's connection state just before and just after the deadline.
 */
package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.informations.InformationsEntrepriseActivity;
import fr.zalritia.commons.popup.SwitchVendeurPopup;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.security.LMBDigest;

/** Switching seller (SwitchVendeurPopup) and the automatic logout (Accueil.DeconnectionTimeOutManager). */
@RunWith(RobolectricTestRunner.class)
public class SellerSwitchLogoutTest {

	/** Marie picks her name in the seller switch popup and types her password: she becomes the current seller. */
	@Test
	public void switchingSellerMakesThePickedSellerCurrent() throws Exception {
		// The admin seller is kept to check that the current seller really changed.
		LMBVendeur admin = CaisseFixture.liteCompany();
		LMBVendeur marie = new LMBVendeur();
		marie.setData(LMBVendeur.LOGIN, "marie");
		marie.setData(LMBVendeur.NOM_COMPLET, "Marie Curie");
		marie.setData(LMBVendeur.ACTIF, 1);
		// The stored password is the LMBDigest.MD5 form of "5678", while the popup is given the
		// plain text.
		marie.setData("password", LMBDigest.MD5("5678"));
		// Saved before the popup opens, so that its spinner lists her.
		marie.save();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda record the callback.
		boolean[] selected = {false};

		new SwitchVendeurPopup(activity, () -> selected[0] = true).show(activity);
		ShadowLooper.idleMainLooper();
		Dialog popup = ShadowDialog.getLatestDialog();
		Spinner vendeurs = popup.findViewById(R.id.switch_vendeur_login);
		// Looks for Marie's entry by key value; if none matches, the selection stays unchanged and
		// the final assertions fail.
		for (int i = 0; i < vendeurs.getCount(); i++) {
			if (((LMBVendeur) vendeurs.getItemAtPosition(i)).getKeyValue() == marie.getKeyValue()) {
				vendeurs.setSelection(i);
			}
		}
		// Lets the selection change take effect before the password is typed.
		ShadowLooper.idleMainLooper();
		((EditText) popup.findViewById(R.id.switch_vendeur_password)).setText("5678");
		popup.findViewById(R.id.switch_vendeur_connect).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(selected[0]);
		assertEquals(marie.getKeyValue(), VendeurHolder.getCurrentVendeur().getKeyValue());
		assertTrue(admin.getKeyValue() != VendeurHolder.getCurrentVendeur().getKeyValue());
	}

	private static Activity screenWithTimeout(int minutes) throws Exception {
		CaisseFixture.liteCompany();
		// The timeout is a JSON value with a unit; 0 disables it, as the last test checks.
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DECONNECT_TIMEOUT, new JSONObject().put("value", minutes).put("unit", "minutes"));
		return Robolectric.buildActivity(InformationsEntrepriseActivity.class).setup().get();
	}

	/** With a one-minute timeout, a screen left alone logs the seller out after a minute (lite profile: the app closes). */
	@Test
	public void idleScreenLogsOutAfterTheTimeout() throws Exception {
		Activity activity = screenWithTimeout(1);

		// Still connected at 59 s and logged out by 61 s, so the deadline falls within that
		// window.
		ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(VendeurHolder.getInstance().isConnected());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		assertFalse(VendeurHolder.getInstance().isConnected());
		assertTrue(activity.isFinishing());
	}

	/** A user action restarts the countdown. */
	@Test
	public void userActionRestartsTheCountdown() throws Exception {
		Activity activity = screenWithTimeout(1);

		// Looper time is simulated, but the spam guard uses the wall clock, so the real 10.1 s
		// sleep is needed for the action to count.
		ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.SECONDS);
		// Actions closer than 10 s (wall clock) to the last restart are ignored (AVOID_SPAM).
		Thread.sleep(10100);
		activity.onUserInteraction();
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
		// The action at 50 s restarts a full minute, so 20 s later the seller is still connected,
		// although 70 s have passed since the start.
		assertTrue("70 s after start, 20 s after the action", VendeurHolder.getInstance().isConnected());
		// 20 + 41 = 61 s after the action, just past the restarted minute.
		ShadowLooper.idleMainLooper(41, java.util.concurrent.TimeUnit.SECONDS);

		assertFalse(VendeurHolder.getInstance().isConnected());
	}

	/** No timeout configured (0): the seller stays logged in. */
	@Test
	public void noTimeoutNeverLogsOut() throws Exception {
		Activity activity = screenWithTimeout(0);

		// Two hours of looper time with a timeout of 0 would have reached any countdown.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.HOURS);

		assertTrue(VendeurHolder.getInstance().isConnected());
		assertFalse(activity.isFinishing());
	}
}
