package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * The start on a tablet, against the back-office stand-in: connection, synchronisation, seller login, home screen.
 * The app keeps its active profile in static state, so the second test finds the terminal already synchronised.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = StartDriver.TABLET)
public class StartTest {

	private static final BackOfficeData.Seller CLAIRE = BackOfficeData.sellers().get(0);

	@Test
	public void startReachesTheHomeScreenWithTheBackOfficeCatalogue() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(AccueilActivity.class);

		assertTrue("home screen reached: " + home, home instanceof AccueilActivity);
		List<String> texts = StartDriver.texts(home.getWindow().getDecorView());
		assertTrue("catalogue shown: " + texts, texts.contains("Boissons") && texts.contains("Boulangerie"));
		BackOfficeServer.Canal canal = driver.backOffice.getCanaux().get(driver.backOffice.getCanaux().size() - 1);
		assertTrue("init asked with the typed code", canal.getInitRequestJson().contains(BackOfficeServer.DEFAULT_CODE));
		assertTrue("the app acknowledged the sync messages", canal.getLastIdMessageAcknowledged() > 0);
		assertFalse("the app pushed its messages", canal.getReceivedTypes().isEmpty());
	}

	/** Job 11 at the start: the till opens on the drawer the back office linked, with the float it reported. */
	@Test
	public void tillOpensOnTheBackOfficeDrawerWithItsFloat() throws Exception {
		new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet().runUntil(AccueilActivity.class);

		TerminalCaisseHolder till = TerminalCaisseHolder.getInstance();
		assertTrue(till.isTerminalOpen());
		assertEquals(1, till.getTiroirCaisseAvailable().size());
		assertEquals(1L, till.getTiroirId().longValue());
		assertEquals(0, new BigDecimal("150").compareTo(TiroirCaisseContenu.getEspecesTheo(LMBDevise.getCurrentDevise().getKeyValue())));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password + "9").quiet();
		Activity login = driver.runUntil(LoginLandscapeActivity.class);
		assertTrue("login screen reached: " + login, login instanceof LoginLandscapeActivity);

		driver.login(login);

		assertNull("no screen opens after a wrong password", driver.waitForNextActivity(3000));
		assertFalse(login.isFinishing());
		assertNotNull(login.findViewById(R.id.tablet_login_password));
	}
}
