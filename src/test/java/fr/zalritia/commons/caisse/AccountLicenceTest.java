package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigCompteWindow;
import fr.zalritia.core.RoverCashLicense;

/** Config > Compte and the licence rules, in the free tier (no licence: the licence server stand-in always refuses). */
@RunWith(RobolectricTestRunner.class)
public class AccountLicenceTest {

	/** The account window shows the free ("découverte") licence, offers only the Lite offer, and no online-account buttons. */
	@Test
	public void accountWindowShowsTheFreeLicenceAndOnlyTheLiteOffer() {
		CaisseFixture.liteCompany();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TabletConfigurationWindowManager manager = new TabletConfigurationWindowManager(activity, new LinearLayout(activity));
		TabletConfigCompteWindow window = new TabletConfigCompteWindow(activity, manager);

		manager.setCurrentWindow(window);
		ShadowLooper.idleMainLooper();
		View view = window.getView();

		assertEquals(RoverCashLicense.Licences.decouverte, RoverCashLicense.getCurrentLicence());
		assertEquals(activity.getString(R.string.config_version_decouverte), ((TextView) view.findViewById(R.id.config_lbl_version)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.block_config_version_lite).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.block_config_version_std).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.block_config_version_pro).getVisibility());
		assertTrue("no account access, no company add without a connected licence", window.getButtons().isEmpty());
	}

	/** What the free tier refuses: till open/close management, terminal closure, exports. */
	@Test
	public void freeTierRefusesTheLicensedCases() {
		CaisseFixture.liteCompany();
		RoverCashLicense licence = RoverCashLicense.getInstance();

		assertTrue(licence.isRoverCashAnonymous());
		assertFalse(licence.isLicenseConnected());
		assertFalse(licence.hasToHandle(RoverCashLicense.Cas.OPEN_CLOSE_CAISSE));
		assertFalse(licence.hasToHandle(RoverCashLicense.Cas.CLOTURE));
		assertFalse(licence.hasToHandle(RoverCashLicense.Cas.EXPORTS));
	}

	/** A licence name the server sends in another form is read loosely; anything unknown stays free. */
	@Test
	public void licenceNameIsReadLooselyAndUnknownStaysFree() {
		CaisseFixture.liteCompany();
		RoverCashLicense licence = RoverCashLicense.getInstance();

		licence.refreshLicense("RoverCash Standard");
		assertEquals(RoverCashLicense.Licences.rc_standard, licence.getLicense());
		assertTrue(licence.hasToHandle(RoverCashLicense.Cas.EXPORTS));

		licence.refreshLicense("Gold");
		assertEquals(RoverCashLicense.Licences.decouverte, licence.getLicense());
	}
}
