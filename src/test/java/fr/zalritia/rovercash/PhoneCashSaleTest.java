package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.commons.activities.phone.PRecuActivity;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPPaiementActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;

/**
 * A cash sale on the phone face, from the start: the catalogue's search, an article added to the basket, "Encaisser",
 * the cash popup paid beyond the total, then the receipt screen opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.PHONE)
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

		ReglementEspeces especes = (ReglementEspeces) DocHolder.getInstance().getCurrentDoc().getReglementList().get(0);
		assertEquals(0, new BigDecimal("1.50").compareTo(especes.getAmount()));
		assertEquals(0, new BigDecimal("-3.50").compareTo(especes.getTropPercuRapide().amtRendu));

		Intent receipt = driver.waitForNextActivity(10000);
		assertNotNull("receipt screen opened", receipt);
		assertEquals(PRecuActivity.class.getName(), receipt.getComponent().getClassName());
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
