package fr.zalritia.commons.caisse;

import static fr.zalritia.commons.caisse.CaisseFixture.assertAmount;
import static fr.zalritia.commons.caisse.CaisseFixture.especes;
import static fr.zalritia.commons.caisse.CaisseFixture.euro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;

import fr.zalritia.core.caisse.FermetureDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse.ResultType;
import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;

/** Closing the till (FermetureDeCaisse, as FermetureDeCaisseScreen's validation step calls it). */
@RunWith(RobolectricTestRunner.class)
public class CloseTillTest {

	private static final class Closed {
		FermetureDeCaisse.ResultValidationControle result;
		String error;
		boolean failed;
	}

	private static Closed close(FermetureDeCaisse fermeture, LMBVendeur vendeur, CaisseDetails fond) {
		return CaisseFixture.<Closed>await(done -> fermeture.valider(RuntimeEnvironment.getApplication(), vendeur, fond, null, new FermetureDeCaisse.FermetureValidationListener() {
			@Override
			public void onFinished(FermetureDeCaisse.ResultValidationControle r) {
				Closed c = new Closed();
				c.result = r;
				done.accept(c);
			}

			@Override
			public void onFailed(FermetureDeCaisse.ResultValidationControle r, String message) {
				Closed c = new Closed();
				c.result = r;
				c.error = message;
				c.failed = true;
				done.accept(c);
			}
		}));
	}

	/** Opens the till with this float, as the opening screen does. */
	private static LMBVendeur openWith(String floatCash) {
		LMBVendeur vendeur = CaisseFixture.liteCompany();
		OpenTillTest.Opened o = OpenTillTest.open(new OuvertureDeCaisse(), vendeur, OpenTillTest.cash(floatCash, "1"));
		assertNull(o.error, o.error);
		return vendeur;
	}

	private static FermetureDeCaisse counted(String cash) {
		FermetureDeCaisse f = new FermetureDeCaisse();
		f.getControleDeCaisse().getControleReglementType(especes()).add(euro(), new BigDecimal(cash), 1);
		return f;
	}

	private static CaisseDetails keep(String cash) {
		CaisseDetails fond = new CaisseDetails();
		fond.addEspeceMouv(euro(), new BigDecimal(cash), 1);
		return fond;
	}

	/** Counted 100, keep 30 as next float: 70 are taken out (closing transfer) and the drawer is closed with 30. */
	@Test
	public void closingTakesOutAllButTheFloatKept() {
		LMBVendeur vendeur = openWith("100");

		Closed c = close(counted("100"), vendeur, keep("30"));

		assertFalse(c.error, c.failed);
		assertEquals(TiroirCaisseControle.CaisseControleType.fermeture, c.result.getTiroirCaisseControle().getControleType());
		assertAmount("0", c.result.getTiroirCaisseControle().getErrorAmtEspece(euro()));
		assertEquals(ResultType.PRELEVEMENT_SUCCESS, c.result.getResultValidateProcess().type);
		assertAmount("-70", c.result.getResultValidateProcess().moves.get(0).getMontantDevise());
		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertAmount("30", CaisseFixture.cashInDrawer());
	}

	/** Keeping more than was counted brings the difference in (closing as a cash-in): counted 20, keep 50. */
	@Test
	public void keepingMoreThanCountedBringsTheDifferenceIn() {
		LMBVendeur vendeur = openWith("20");

		Closed c = close(counted("20"), vendeur, keep("50"));

		assertFalse(c.error, c.failed);
		assertEquals(ResultType.APPORT_SUCCESS, c.result.getResultValidateProcess().type);
		assertAmount("30", c.result.getResultValidateProcess().moves.get(0).getMontantDevise());
		assertAmount("50", CaisseFixture.cashInDrawer());
	}

	/** Keeping more cash than counted, with cheques counted too: the cash difference comes in, the cheques go out. */
	@Test
	public void keepingMoreCashThanCountedStillTakesTheChequesOut() {
		LMBVendeur vendeur = openWith("20");
		FermetureDeCaisse fermeture = counted("20");
		long cheques = ReglementType.get(ReglementsTypes.chq_entrant).getKeyValue();
		fermeture.getControleDeCaisse().getControleReglementType(cheques).add(euro(), new BigDecimal("100"), 1);

		Closed c = close(fermeture, vendeur, keep("50"));

		assertFalse(c.error, c.failed);
		for (TiroirCaisseMove move : c.result.getResultValidateProcess().moves) {
			assertAmount(move.getIdReglementType() == cheques ? "-100" : "30", move.getMontantDevise());
		}
		assertEquals(2, c.result.getResultValidateProcess().moves.size());
		assertAmount("50", CaisseFixture.cashInDrawer());
	}

	/** A short count at closing is recorded as a gap, and the float kept is what remains. */
	@Test
	public void shortCountAtClosingIsRecordedAsAGap() {
		LMBVendeur vendeur = openWith("100");

		Closed c = close(counted("90"), vendeur, keep("90"));

		assertFalse(c.error, c.failed);
		assertAmount("-10", c.result.getTiroirCaisseControle().getErrorAmtEspece(euro()));
		assertNull("nothing to transfer", c.result.getResultValidateProcess());
		assertAmount("90", CaisseFixture.cashInDrawer());
		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
	}

	/** A mobile terminal with no drawer chosen, its closing control skipped ("Ignorer"): the closing goes through. */
	@Test
	public void mobileTerminalWithoutADrawerClosesWithItsControlSkipped() {
		LMBVendeur vendeur = openWith("100");
		TerminalCaisseHolder.getInstance().setCaissePartage(TerminalCaisseHolder.TypeTPV.mobile);
		TerminalCaisseHolder.getInstance().setTiroirCaisse(null);
		FermetureDeCaisse fermeture = new FermetureDeCaisse();
		fermeture.ignoreControle();

		Closed c = close(fermeture, vendeur, null);

		assertFalse(c.error, c.failed);
		assertFalse(TerminalCaisseHolder.getInstance().hasTiroir());
	}

	/** The closing's sales summary (SyntheseVentesWrapper) averages the baskets: two coffees of 1.50 make 1.50 TTC, not 2. */
	@Test
	public void salesSummaryAveragesTheBaskets() {
		openWith("100");
		java.util.Date debut = new java.util.Date(System.currentTimeMillis() - 60_000);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			// a new sale, as after a validated one
			DocHolder.getInstance().clearCurrentDoc();
			LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
			SaleFixture.add(vente, SaleFixture.article("Café", "1.50", "10"), 1);
			SaleFixture.payAndValidate(screen, vente, SaleFixture.cash(vente), 60);
		}

		String summary = new SyntheseVentesWrapper(debut, new java.util.Date()).getJsonWrapper(RuntimeEnvironment.getApplication()).getArray().toString();

		assertTrue(summary, summary.matches("(?s).*Panier moyen TTC.{0,200}?1\\.50 .*"));
	}

	/** Till state > CONTRÔLER: the summary tab lists each payment type and validates the control. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void controlScreenShowsItsTabsAndValidatesFromTheSummary() {
		openWith("100");
		Activity till = CaisseFixture.tillState();
		View root = till.getWindow().getDecorView();

		CaisseFixture.click(root, "CONTRÔLER");
		CaisseFixture.click(root, "SYNTHÈSE");
		assertNotNull(fr.zalritia.rovercash.StartDriver.find(root, "Écart"));
		CaisseFixture.click(root, "Valider le contrôle");

		assertNotNull(fr.zalritia.rovercash.StartDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Contrôle validé"));
	}

	/** Till state > "Fermer la caisse" on the tablet: float kept 30 of 100, the drawer closes and the sales summary is printed. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void closingFromTheTillStatePrintsTheSummary() {
		View root = closingFromTheTillState(null);
		keepFloatOf30(root);

		assertTrue("summary printed", summaryPrinted());
		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertAmount("30", CaisseFixture.cashInDrawer());
	}

	/** A drawer that asks for a count at closing: cash counted on its tab, cheques and summary tabs, then the float kept; the control report is printed. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void closingWithACountGoesThroughTheControlTabs() {
		View root = closingFromTheTillState("\"caisse_fermeture_controle_fond\":\"obligatoire\"");
		CaisseFixture.click(root, "1");
		CaisseFixture.click(root, "0");
		CaisseFixture.click(root, "0");
		CaisseFixture.click(root, "Chèque");
		assertNotNull(fr.zalritia.rovercash.StartDriver.find(root, "Titres de paiement à contrôler"));
		CaisseFixture.click(root, "SYNTHÈSE");
		assertNotNull(fr.zalritia.rovercash.StartDriver.find(root, "Écart"));
		CaisseFixture.click(root, "Valider le contrôle");
		keepFloatOf30(root);

		assertTrue("summary printed", summaryPrinted());
		String printed = com.epson.eposprint.Print.getPrinted().toString();
		assertTrue(printed, printed.contains("TEXT:RAPPORT DE CLÔTURE") && printed.matches("(?s).*TEXT:Total controle +100.00 \\S+\\n.*"));
		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertAmount("30", CaisseFixture.cashInDrawer());
	}

	/** A drawer whose closing lists the amounts to withdraw: "Contrôler" lists the cash with its 100, "Valider" withdraws it and closes the drawer. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void closingWithdrawsTheListedAmounts() {
		View root = closingFromTheTillState("\"caisse_fermeture_preferences_prelevement\":\"saisie_fonds_preleves\"");
		CaisseFixture.click(root, "Contrôler");
		View especes = fr.zalritia.rovercash.StartDriver.find(root, "Espèces");
		assertTrue("the cash row shown", especes != null && especes.getHeight() > 0);
		assertNotNull(fr.zalritia.rovercash.StartDriver.find(root, "100.00 €"));
		CaisseFixture.click(root, "Valider");
		for (int i = 0; i < 60 && TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen(); i++) {
			CaisseFixture.settle(500);
		}

		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
	}

	/** Back from the withdrawal list, then "Contrôler" again: the 40 taken from the cash row are withdrawn once, 60 stay in the drawer. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void withdrawalListOpenedTwiceWithdrawsOnce() {
		View root = closingFromTheTillState("\"caisse_fermeture_preferences_prelevement\":\"saisie_fonds_preleves\"");
		CaisseFixture.click(root, "Contrôler");
		withdrawCash(root, "40");
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		CaisseFixture.click(root, "Contrôler");
		withdrawCash(root, "40");
		CaisseFixture.click(root, "Valider");
		for (int i = 0; i < 60 && TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen(); i++) {
			CaisseFixture.settle(500);
		}

		assertFalse(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertAmount("60", CaisseFixture.cashInDrawer());
	}

	/** Opens the till with 100, pairs a printer and opens the closing from the till state's "Fermer la caisse", the drawer's params given these closing settings (none when null). */
	private static View closingFromTheTillState(String fermetureParams) {
		openWith("100");
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 192.168.1.50", "192.168.1.50", "");
		printer.save(false);
		printer.setFavori(null);
		Activity till = CaisseFixture.tillState();
		if (fermetureParams != null) {
			LMBTiroirCaisse tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse();
			tiroir.setData("params", tiroir.getDataAsString("params").replace("{", "{" + fermetureParams + ","));
			tiroir.save();
			TerminalCaisseHolder.getInstance().loadCurrentTiroirCaisse();
		}

		CaisseFixture.click(till.getWindow().getDecorView(), "Fermer la caisse");
		CaisseFixture.settle(1500);
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RCCaisseActivity.class.getName(), next.getComponent().getClassName());
		Activity closing = Robolectric.buildActivity(RCCaisseActivity.class, next).setup().get();
		CaisseFixture.settle(2500);
		return closing.getWindow().getDecorView();
	}

	/** The float step: "Contrôler", 30 kept, validated; waits for the print. */
	private static void keepFloatOf30(View root) {
		CaisseFixture.click(root, "Contrôler");
		CaisseFixture.click(root, "3");
		CaisseFixture.click(root, "0");
		CaisseFixture.click(root, "Valider le fond de caisse");
		for (int i = 0; i < 60 && !summaryPrinted(); i++) {
			CaisseFixture.settle(500);
		}
	}

	/** Turns the cash row of the withdrawal list on and types this amount in its "Montant". */
	private static void withdrawCash(View root, String amount) {
		((ViewGroup) fr.zalritia.rovercash.StartDriver.find(root, "Espèces").getParent()).getChildAt(0).performClick();
		CaisseFixture.settle(800);
		ViewGroup montant = (ViewGroup) fr.zalritia.rovercash.StartDriver.find(root, "Montant").getParent();
		((EditText) montant.getChildAt(1)).setText(amount);
	}

	private static boolean summaryPrinted() {
		return com.epson.eposprint.Print.getPrinted().toString().contains("TEXT:Synthèse des ventes");
	}
}
