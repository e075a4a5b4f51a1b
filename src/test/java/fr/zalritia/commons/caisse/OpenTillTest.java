/*
 * Exercises till opening: open turns the listener callbacks of OuvertureDeCaisse.valider into a
 * single returned result through CaisseFixture.await, and cash builds a ControleDeCaisse of euro
 * cash lines from amount and count pairs. Most tests open once with a float, then run a second
 * OuvertureDeCaisse on the same drawer with a counted or an ignored control, and check the gap
 * that is recorded and the cash left in the drawer. The last test drives the RCCaisseActivity
 * opening screen by button labels and reads the printed report.
 */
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
import java.util.List;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.epson.eposprint.Print;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCCaisseActivity;

/** Opening the till (OuvertureDeCaisse, as OuvertureDeCaisseScreen's validation step calls it). */
@RunWith(RobolectricTestRunner.class)
public class OpenTillTest {

	/**
	 * Holds one outcome: either the controle and fond pair from onFinished, or the message from
	 * onError, never both.
	 */
	static final class Opened {
		TiroirCaisseControle controle;
		/**
		 * Null when no float was brought, as in the second opening of the gap test.
		 */
		OperationsDeCaisse.ResultValidateProcess fond;
		String error;
	}

	/**
	 * The apport is the float to add, and null means none. await hands back the Opened that one of
	 * the two callbacks passes to done.
	 */
	static Opened open(OuvertureDeCaisse ouverture, LMBVendeur vendeur, ControleDeCaisse apport) {
		return CaisseFixture.<Opened>await(done -> ouverture.valider(RuntimeEnvironment.getApplication(), vendeur, apport, new OuvertureDeCaisse.OuvertureValidationListener() {
			@Override
			public void onFinished(TiroirCaisseControle controle, OperationsDeCaisse.ResultValidateProcess fondResult) {
				Opened o = new Opened();
				o.controle = controle;
				o.fond = fondResult;
				done.accept(o);
			}

			@Override
			public void onError(String errorMessage) {
				Opened o = new Opened();
				o.error = errorMessage;
				done.accept(o);
			}
		}));
	}

	/**
	 * Arguments come in amount and count pairs: "50","2","0.50","4" gives 50 x 2 and 0.50 x 4,
	 * which is 102.00. An odd number of arguments throws on the last count. Amounts go through
	 * BigDecimal, so "0.50" stays exact.
	 */
	static ControleDeCaisse cash(String... amountsAndCounts) {
		ControleDeCaisse c = new ControleDeCaisse();
		for (int i = 0; i < amountsAndCounts.length; i += 2) {
			c.getControleReglementType(especes()).add(euro(), new BigDecimal(amountsAndCounts[i]), Integer.parseInt(amountsAndCounts[i + 1]));
		}
		return c;
	}

	/** A new float of two 50 notes and four 0.50 coins: terminal and drawer open, the float is the drawer's cash. */
	@Test
	public void openingWithANewFloatOpensTheTillWithThatCash() {
		LMBVendeur vendeur = CaisseFixture.liteCompany();

		// 2 x 50 + 4 x 0.50 = 102.00, and both the single float move and the drawer's cash must
		// equal it.
		Opened o = open(new OuvertureDeCaisse(), vendeur, cash("50", "2", "0.50", "4"));

		assertNull(o.error, o.error);
		assertEquals(TiroirCaisseControle.CaisseControleType.ouverture, o.controle.getControleType());
		assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
		assertTrue(TerminalCaisseHolder.getInstance().getTiroirCaisse().isOpen());
		assertNotNull(o.fond);
		assertEquals(1, o.fond.moves.size());
		assertAmount("102.00", o.fond.moves.get(0).getMontantDevise());
		assertAmount("102.00", CaisseFixture.cashInDrawer());
	}

	/** A count below what the drawer should hold records the gap (an error move) and leaves the counted cash. */
	@Test
	public void shortCountAtOpeningRecordsTheGap() {
		LMBVendeur vendeur = CaisseFixture.liteCompany();
		// The first opening puts 20 in the drawer, which becomes the amount the second count is
		// compared with.
		open(new OuvertureDeCaisse(), vendeur, cash("20", "1"));
		assertAmount("20", CaisseFixture.cashInDrawer());

		OuvertureDeCaisse second = new OuvertureDeCaisse();
		// The count goes on the second opening's own control, and no float is passed, so the only
		// money movement can come from the gap.
		second.getControleDeCaisse().getControleReglementType(especes()).add(euro(), new BigDecimal("15"), 1);
		Opened o = open(second, vendeur, null);

		assertNull(o.error, o.error);
		assertNull("no float given", o.fond);
		// Counted 15 minus expected 20 gives -5.
		assertAmount("-5", o.controle.getErrorAmtEspece(euro()));
		// The gap is stored as a drawer move whose source_type is 'controle'; there must be
		// exactly one, with the same -5.
		List<String> ecarts = QueryExecutor.rawSelectValues("SELECT montant_devise FROM tiroir_caisses_moves WHERE source_type = 'controle'");
		assertEquals(1, ecarts.size());
		assertAmount("-5", new BigDecimal(ecarts.get(0)));
		assertAmount("15", CaisseFixture.cashInDrawer());
	}

	/** Ignoring the count takes the drawer's cash as counted: no gap. */
	@Test
	public void ignoredCountRecordsNoGap() {
		LMBVendeur vendeur = CaisseFixture.liteCompany();
		open(new OuvertureDeCaisse(), vendeur, cash("20", "1"));

		OuvertureDeCaisse second = new OuvertureDeCaisse();
		// An ignored control takes the expected 20 as counted, so the gap is 0 and the drawer
		// keeps 20.
		second.getControleDeCaisse().ignore();
		Opened o = open(second, vendeur, null);

		assertNull(o.error, o.error);
		assertAmount("0", o.controle.getErrorAmtEspece(euro()));
		assertAmount("20", CaisseFixture.cashInDrawer());
	}

	/**
	 * The opening screen on an empty drawer (count and float optional): count ignored, a float of 50 typed and
	 * validated; the opening report printed shows the float.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void openingReportPrintsTheFloatBroughtToAnEmptyDrawer() {
		CaisseFixture.liteCompany();
		// A closed terminal makes the till screen show the opening steps.
		TerminalCaisseHolder.getInstance().setTerminalOpen(false);
		CommonsCore.updateOrientationMode(RuntimeEnvironment.getApplication());
		LMBTiroirCaisse tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse();
		// These params make both the opening count and the float optional. The drawer is saved and
		// then reloaded so the holder works with the saved params.
		tiroir.setData("params", "{\"caisse_ouverture_controle_fond\":\"optionnelle\",\"caisse_ouverture_apport_fond\":\"optionnelle\"}");
		tiroir.save();
		TerminalCaisseHolder.getInstance().loadCurrentTiroirCaisse();
		// A network printer at the loopback address; the text it prints is read back through
		// Print.getPrinted.
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 127.0.0.1", "127.0.0.1", "");
		printer.save(false);
		printer.setFavori(null);
		Activity opening = Robolectric.buildActivity(RCCaisseActivity.class).setup().get();
		// Lets the till activity finish loading before its buttons are looked up by their text.
		CaisseFixture.settle(2500);
		View root = opening.getWindow().getDecorView();

		// "Ignorer" skips the count and "Ajouter" opens the float entry; the keys 5 and 0 then
		// type 50 before the float is validated.
		CaisseFixture.click(root, "Ignorer");
		CaisseFixture.click(root, "Ajouter");
		for (String key : new String[]{"5", "0", "Valider l'apport"}) {
			CaisseFixture.click(root, key);
		}
		// Polls for up to 60 x 500 ms of settling until the report header appears.
		for (int i = 0; i < 60 && !Print.getPrinted().toString().contains("RAPPORT D'APPORT"); i++) {
			CaisseFixture.settle(500);
		}

		String report = Print.getPrinted().toString();
		// The (?s) flag lets .* run across lines, so the header, the float amount and the final
		// balance must all appear, in that order, each as 50.00 €.
		assertTrue(report, report.matches("(?s).*RAPPORT D'APPORT.*MONTANT DE L'APPORT +50\\.00 €.*Solde final +50\\.00 €.*"));
		assertTrue(TerminalCaisseHolder.getInstance().isTerminalOpen());
		assertAmount("50", CaisseFixture.cashInDrawer());
	}
}
