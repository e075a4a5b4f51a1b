package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.epson.eposprint.Print;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.commons.activities.phone.PRecuActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPPaiementActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.RCPhoneConfigurationActivity;

/**
 * A cash sale on the phone face, from the start: the catalogue's search, an article added to the basket, "Encaisser",
 * the cash popup paid beyond the total, then the receipt screen's "Terminer la vente" validating the sale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.PHONE)
// the screens are measured as drawn
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneCashSaleTest {

	private static final BackOfficeData.Seller CLAIRE = BackOfficeData.sellers().get(0);

	/**
	 * 5.00 tapped for 1.50: the cash popup gives the 3.50 change at once in the synced cash mode's quick-change mode
	 * (Rendu monnaie), the sale is paid and the receipt screen opens.
	 */
	@Test
	public void cashSaleFromThePhoneCatalogue() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		View tile = home.findViewById(R.id.p_catalogue_catalogue);
		long now = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent toSearch = driver.waitForNextActivity(5000);
		Activity search = Robolectric.buildActivity(RCPhoneResearchActivity.class, toSearch).setup().get();
		StartDriver.settle(2000);
		tap(search, "Boissons");
		tap(search, "Voir les 4 articles");
		assertNotNull("article listed", StartDriver.find(search.getWindow().getDecorView(), "Café expresso"));
		StartDriver.click(search, R.id.ticket_shopping_bag);
		StartDriver.click(search, R.id.p_footer_main_text);
		shadowOf(home).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		StartDriver.settle(1000);
		assertNotNull("basket shows the article", StartDriver.find(home.getWindow().getDecorView(), "Café expresso"));

		payFiveInCash(driver, home);

		ReglementEspeces especes = (ReglementEspeces) DocHolder.getInstance().getCurrentDoc().getReglementList().get(0);
		assertEquals(0, new BigDecimal("1.50").compareTo(especes.getAmount()));
		assertEquals(0, new BigDecimal("-3.50").compareTo(especes.getTropPercuRapide().amtRendu));

		Intent receipt = driver.waitForNextActivity(10000);
		assertNotNull("receipt screen opened", receipt);
		assertEquals(PRecuActivity.class.getName(), receipt.getComponent().getClassName());

		// "Terminer la vente" validates the sale; the basket starts anew
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		Activity end = Robolectric.buildActivity(PRecuActivity.class, receipt).setup().get();
		StartDriver.settle(2000);
		tap(end, "Terminer la vente");
		// the sale is validated off the main thread; the screen closes once it is done
		for (int i = 0; i < 300 && !end.isFinishing(); i++) StartDriver.settle(100);
		assertTrue("receipt screen closed", end.isFinishing());
		assertEquals("TIC-00001", vente.getReference());
		assertTrue(DocHolder.getInstance().getCurrentDoc() == null || DocHolder.getInstance().getCurrentDoc().isEmpty());
	}

	/**
	 * Menu > Configuration > Périphériques > Imprimantes on a phone: an Epson printer added on the network at 127.0.0.1,
	 * the first one, becomes the favourite. A coffee's barcode typed in the basket's search adds it, it is paid in cash
	 * and "Terminer la vente" on the receipt screen validates the sale, whose ticket prints there with its line, total and change.
	 */
	@Test
	public void ticketPrintsOnThePrinterPairedFromThePhone() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		Activity config = PhoneStartTest.open(driver, PhoneStartTest.menuRow(home, "Configuration"), RCPhoneConfigurationActivity.class);
		for (String step : new String[] {"Périphériques", "Configurer", "Ajouter une imprimante"}) {
			tap(config, step);
		}
		for (String step : new String[] {"Wi-Fi", "Valider", "Epson", "Valider", "127.0.0.1", "Oui", ""}) {
			Dialog popup = ShadowDialog.getLatestDialog();
			if (step.equals("127.0.0.1")) {
				((EditText) popup.findViewById(R.id.input)).setText(step);
			} else {
				// the model proposed is validated by its unlabelled button
				View v = step.isEmpty() ? popup.findViewById(R.id.button) : StartDriver.find(popup.getWindow().getDecorView(), step);
				assertNotNull(step + " in " + StartDriver.texts(popup.getWindow().getDecorView()), v);
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				v.performClick();
				StartDriver.settle(1500);
			}
		}
		assertTrue(StartDriver.texts(config.getWindow().getDecorView()).contains("Imprimante par défaut"));

		int before = Print.getPrinted().size();
		EditText search = home.findViewById(R.id.p_search_bar);
		search.setText(BackOfficeData.ean13(1));
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StartDriver.settle(2000);
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		payFiveInCash(driver, home);
		Intent toReceipt = driver.waitForNextActivity(10000);
		Activity receipt = Robolectric.buildActivity(PRecuActivity.class, toReceipt).setup().get();
		StartDriver.settle(2000);
		tap(receipt, "Terminer la vente");

		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 200 && !lines.contains("CUT"); i++) {
			StartDriver.settle(100);
			List<List<String>> jobs = Print.getPrinted();
			lines.clear();
			for (List<String> job : jobs.subList(Math.min(before, jobs.size()), jobs.size())) {
				lines.addAll(job);
			}
		}
		String ticket = lines.toString();
		assertNotNull(vente.getReference());
		assertTrue(ticket, ticket.contains("Café expresso") && ticket.contains("TOTAL TTC         1.50 €") && ticket.contains("Rendu monnaie"));
	}

	/**
	 * A coffee and a baguette (2.70 €), 1.00 typed in the cash popup: the payment screen shows the cash row and
	 * "Supprimer les règlements" above the whole grid of payment modes. Removing with nothing ticked is refused; the row
	 * ticked by touch and removed gives 2.70 to pay again, with nothing of it left in the drawer. The sale is then paid.
	 */
	@Test
	public void partPaymentShownAndRemovedOnThePhone() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(RCPhoneAccueilActivity.class);
		EditText search = home.findViewById(R.id.p_search_bar);
		for (long article : new long[] {1, 5}) {
			search.setText(BackOfficeData.ean13(article));
			search.onEditorAction(EditorInfo.IME_ACTION_DONE);
			StartDriver.settle(2000);
		}
		tap(home, "Encaisser");
		Intent toPay = driver.waitForNextActivity(5000);
		Activity pay = Robolectric.buildActivity(RCPPaiementActivity.class, toPay).setup().get();
		StartDriver.settle(2000);
		String drawer = "SELECT SUM(montant) FROM tiroir_caisses_moves";
		BigDecimal inDrawer = QueryExecutor.rawSelectBigDecimal(drawer);
		payInCash(driver, pay, "1");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		assertEquals(0, new BigDecimal("1.70").compareTo(vente.getToPayValue()));
		int gridTop = onScreen(pay, pay.findViewById(R.id.scroll_pay_meth))[1];
		View row = pay.findViewById(R.id.reglement_line_lib);
		View remove = pay.findViewById(R.id.encaissement_remove_reglements);
		int rowBottom = onScreen(pay, row)[1] + row.getHeight();
		int removeBottom = onScreen(pay, remove)[1] + remove.getHeight();
		assertTrue("row ends at " + rowBottom + ", button at " + removeBottom + ", grid starts at " + gridTop,
				rowBottom <= gridTop && removeBottom <= gridTop);
		assertNotNull(StartDriver.find(pay.findViewById(R.id.p_paiement_list), "1.00 €"));

		touch(pay, remove);
		assertEquals("Aucun règlement sélectionné", ShadowToast.getTextOfLatestToast());
		touch(pay, row);
		touch(pay, remove);
		View delete = StartDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Supprimer");
		while (!delete.isClickable()) {
			delete = (View) delete.getParent();
		}
		delete.performClick();
		StartDriver.settle(2000);
		assertEquals(0, new BigDecimal("2.70").compareTo(vente.getToPayValue()));
		assertNotNull("cash row shows what is left of it", StartDriver.find(pay.findViewById(R.id.p_paiement_list), "0.00 €"));
		assertEquals(0, inDrawer.compareTo(QueryExecutor.rawSelectBigDecimal(drawer)));

		payInCash(driver, pay, "2.70");
		Activity end = Robolectric.buildActivity(PRecuActivity.class, driver.waitForNextActivity(10000)).setup().get();
		StartDriver.settle(2000);
		tap(end, "Terminer la vente");
		for (int i = 0; i < 300 && !end.isFinishing(); i++) StartDriver.settle(100);
		assertTrue("sale validated", vente.getReference().startsWith("TIC-"));
	}

	/** The grid's "Espèces", the amount typed in its popup, validated, and the popup's result handed back. */
	private static void payInCash(StartDriver driver, Activity pay, String amount) throws InterruptedException {
		View cashMode = StartDriver.find(pay.findViewById(R.id.encaissement_grid_pay_meth), "Espèces");
		while (!cashMode.isClickable()) {
			cashMode = (View) cashMode.getParent();
		}
		cashMode.performClick();
		Intent toCash = driver.waitForNextActivity(5000);
		Activity cash = Robolectric.buildActivity(PopupPayEspecesActivity.class, toCash).setup().get();
		StartDriver.settle(2000);
		((EditText) cash.findViewById(R.id.edt_montant_recu)).setText(amount);
		StartDriver.click(cash, R.id.popup_pay_valider);
		StartDriver.settle(2000);
		shadowOf(pay).receiveResult(toCash, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
		StartDriver.settle(2000);
	}

	/** Where the view stands in its window, checked to lie within the 360x640 screen with a height. */
	private static int[] onScreen(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(activity.getResources().getResourceEntryName(view.getId()) + " on screen", view.getHeight() > 0 && at[1] >= 0
				&& at[1] + view.getHeight() <= activity.getWindow().getDecorView().getHeight());
		return at;
	}

	/** A finger put down and lifted on the middle of the view, through the window. */
	private static void touch(Activity activity, View view) throws InterruptedException {
		int[] at = onScreen(activity, view);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		StartDriver.settle(1000);
	}

	/**
	 * "Encaisser", then "Espèces": 5.00 € tapped for the 1.50 € to pay, the change shown, validated, and the popup's
	 * result handed back to the payment screen.
	 */
	private static void payFiveInCash(StartDriver driver, Activity home) throws InterruptedException {
		tap(home, "Encaisser");
		Intent toPay = driver.waitForNextActivity(5000);
		Activity pay = Robolectric.buildActivity(RCPPaiementActivity.class, toPay).setup().get();
		StartDriver.settle(2000);
		tap(pay, "Espèces");
		Intent toCash = driver.waitForNextActivity(5000);
		Activity cash = Robolectric.buildActivity(PopupPayEspecesActivity.class, toCash).setup().get();
		StartDriver.settle(2000);
		assertTrue(StartDriver.texts(cash.getWindow().getDecorView()).contains("Montant à payer : 1.50 €"));
		StartDriver.find(cash.getWindow().getDecorView(), "5.00 €").performClick();
		assertTrue(StartDriver.texts(cash.getWindow().getDecorView()).contains("3.50"));
		StartDriver.click(cash, R.id.popup_pay_valider);
		StartDriver.settle(2000);
		assertTrue("cash popup closed", cash.isFinishing());
		shadowOf(pay).receiveResult(toCash, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
	}

	/** Taps the clickable row or button showing this text. */
	private static void tap(Activity activity, String text) throws InterruptedException {
		View view = StartDriver.find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " shown: " + StartDriver.texts(activity.getWindow().getDecorView()), view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		StartDriver.settle(2000);
	}
}
