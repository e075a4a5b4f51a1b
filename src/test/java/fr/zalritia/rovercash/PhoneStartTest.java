package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.math.BigDecimal;
import java.util.List;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import fr.zalritia.commons.activities.login.LoginPortraitActivity;
import fr.zalritia.commons.activities.phone.PCreateClientActivity;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.rovercash.smartphone.ui.activity.caisse.RCPhoneCaisseActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.caisse.RCPhoneEtatCaisseActivity;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;

/**
 * The start on a phone, against the back-office stand-in: connection, synchronisation, seller login, the phone's home
 * screen, whose catalogue tile opens the search screen on the synchronised categories; from there the till closing
 * and the customer file. A class of its own, as the app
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

	/**
	 * Menu > Opérations de caisse > "Fermer la caisse" on a phone, on the back office's drawer that asks for a count at
	 * closing: the detailed count of notes and coins offered, the cash counted on the keypad, the control validated from its summary tab, 30 kept as float; the drawer closes and the
	 * seller is sent back to the login.
	 */
	@Test
	public void tillClosingWithItsCountFromThePhoneMenu() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		Activity state = open(driver, menuRow(home, "Opérations de caisse"), RCPhoneEtatCaisseActivity.class);
		Activity closing = open(driver, StartDriver.find(state.getWindow().getDecorView(), "Fermer la caisse"), RCPhoneCaisseActivity.class);
		View root = closing.getWindow().getDecorView();
		clickText(root, "Contrôle détaillé");
		assertTrue("notes and coins: " + StartDriver.texts(root), StartDriver.texts(root).containsAll(List.of("DÉTAIL DES BILLETS", "DÉTAIL DES PIÈCES")));
		clickText(root, "Contrôle détaillé");
		for (String key : new String[] {"1", "5", "0", "Valider le contrôle", "SYNTHÈSE"}) {
			clickText(root, key);
		}
		assertTrue("summary tab: " + StartDriver.texts(root), StartDriver.texts(root).contains("Écart"));
		for (String key : new String[] {"Valider le contrôle", "Contrôler", "3", "0"}) {
			clickText(root, key);
		}
		open(driver, StartDriver.find(root, "Valider le fond de caisse"), LoginPortraitActivity.class);

		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertEquals(0, new BigDecimal("30").compareTo(TiroirCaisseContenu.getEspecesTheo(LMBDevise.getCurrentDevise().getKeyValue())));
	}

	/** Clients > a customer's file on a phone: its details, then "Sélectionner ce client" puts the customer on the sale. */
	@Test
	public void customerFileFromThePhoneDirectorySelectsTheCustomer() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		clickText(home.getWindow().getDecorView(), "Clients");
		ListView list = home.findViewById(R.id.p_client_list);
		View row = null;
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			View r = list.getAdapter().getView(i, null, list);
			row = StartDriver.find(r, "Sophie Bernard") != null ? r : null;
		}
		Activity file = open(driver, row.findViewById(R.id.annuaire_client_show_zone), PFicheClientActivity.class);
		assertTrue(StartDriver.texts(file.getWindow().getDecorView()).contains("sophie.bernard@example.org"));

		clickText(file.getWindow().getDecorView(), "Sélectionner ce client");
		for (int i = 0; i < 40 && !file.isFinishing(); i++) {
			StartDriver.settle(250);
		}

		assertTrue("file closed", file.isFinishing());
		assertEquals("Sophie", DocHolder.getInstance().getCurrentClient().getPrenom());
	}

	/**
	 * Clients > new customer on a phone: the form's Civilité list holds the back office's civilités; the name typed,
	 * "Créer une fiche client" saves the customer and puts it on the sale.
	 */
	@Test
	public void customerCreatedFromThePhoneDirectory() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		Activity form = open(driver, home.findViewById(R.id.annuaire_add_new_client), PCreateClientActivity.class);
		View root = form.getWindow().getDecorView();
		Spinner civilite = ((View) StartDriver.find(root, "Civilité").getParent()).findViewById(R.id.spinner);
		assertEquals(2, civilite.getAdapter().getCount());
		((EditText) ((View) StartDriver.find(root, "Nom").getParent()).findViewById(R.id.edit_text)).setText("Lefèvre");
		((EditText) ((View) StartDriver.find(root, "Prénom").getParent()).findViewById(R.id.edit_text)).setText("Anaïs");
		clickText(root, "Créer une fiche client");

		assertTrue("form closed", form.isFinishing());
		LMBClient client = (LMBClient) DocHolder.getInstance().getCurrentClient();
		assertTrue(client.getKeyValue() > 0 && client.getId_civilite() > 0);
		assertEquals("Lefèvre Anaïs", client.getNom_complet());
	}

	/** The drawer menu's row showing this text (the menu is a list built by its adapter). */
	static View menuRow(Activity activity, String text) {
		ListView menu = activity.findViewById(R.id.menu_top);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View found = StartDriver.find(menu.getAdapter().getView(i, null, menu), text);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("menu row " + text);
	}

	private static void clickText(View root, String text) throws InterruptedException {
		View v = StartDriver.find(root, text);
		assertTrue("shown: " + text + " in " + StartDriver.texts(root), v != null);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		StartDriver.settle(1000);
	}

	/** Clicks this view (or its first clickable parent) and builds the activity it starts, which must be of this class. */
	static Activity open(StartDriver driver, View v, Class<? extends Activity> expected) throws Exception {
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Intent next = driver.waitForNextActivity(10000);
		assertTrue("started " + expected.getSimpleName() + ": " + next, next != null && next.getComponent().getClassName().equals(expected.getName()));
		Activity activity = Robolectric.buildActivity(expected, next).setup().get();
		StartDriver.settle(2500);
		return activity;
	}
}
