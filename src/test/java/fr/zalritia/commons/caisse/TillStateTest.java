package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.epson.eposprint.Print;

import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.charting.data.PieEntry;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.caisse.RCEtatCaisseActivity;
import fr.zalritia.tpe.CardType;

/** The till state screen (Menu > Opérations de caisse) from the README's start, after the day's first sales. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class TillStateTest {

	/**
	 * A coffee paid in cash and one by card: the drawer's float (150.00) and the cash sale show as cash in euros, the card
	 * under the other values, and the chart splits the two; AJOUTER 20 prints the cash-in report from that balance and the
	 * screen then holds 171.50; OUVRIR opens the drawer for a reason picked from the back office's.
	 */
	@Test
	public void tillStateShowsTheSalesAndACashInFromIt() throws Exception {
		Activity home = new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 127.0.0.1", "127.0.0.1", "");
		printer.save(false);
		printer.setFavori(null);
		// cash in and out come with the licence's cash management feature
		Fonctionnalites.caisse.gestionCaisse.set(true);
		sell(home, SaleFixture::cash);
		sell(home, v -> new ReglementCard(ReglementMode.getCarteBancaireEntrant(), CardType.none, v.getToPayValue()));

		View root = tillState(home).getWindow().getDecorView();
		List<String> shown = StartDriver.texts(root);
		assertTrue(shown.toString(), shown.containsAll(List.of("ESPÈCES", "ESPÈCES EN EUROS", "151.50 €", "AUTRES VALEURS", "CARTE BANCAIRE", "1.50 €")));
		List<String> slices = new ArrayList<>();
		for (PieEntry e : ((PieChart) root.findViewById(R.id.chartSynthese)).getData().getDataSet().getEntries()) {
			slices.add(e.getData() + "=" + e.getValue());
		}
		assertEquals("[Carte Bancaire=1.5, Espèces=151.5]", slices.toString());

		for (String key : new String[] {"AJOUTER", "2", "0", "Valider l'apport"}) {
			CaisseFixture.click(root, key);
		}
		for (int i = 0; i < 60 && !Print.getPrinted().toString().contains("RAPPORT D'APPORT"); i++) {
			CaisseFixture.settle(500);
		}

		String report = Print.getPrinted().toString();
		assertTrue(report, report.matches("(?s).*RAPPORT D'APPORT.*Solde initial +151\\.50 €.*MONTANT DE L'APPORT +20\\.00 €.*Solde final +171\\.50 €.*"));
		Activity till = tillState(home);
		assertTrue(StartDriver.texts(till.getWindow().getDecorView()).contains("171.50 €"));

		// OUVRIR: the drawer opened for a reason the back office gives, then the screen closes
		CaisseFixture.click(till.getWindow().getDecorView(), "OUVRIR");
		View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		CaisseFixture.click(reasons, "Faire de la monnaie");
		CaisseFixture.click(reasons, "Valider");
		assertTrue(till.isFinishing());
	}

	/** The favourite coffee tapped on the home into a new sale, paid as the payment popups hand it back and validated. */
	private static void sell(Activity home, Function<LMBVente, Reglement> payment) {
		CaisseFixture.click(home.getWindow().getDecorView(), "Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		SaleFixture.payAndValidate(home, vente, payment.apply(vente), 60);
	}

	/** Menu > "Opérations de caisse": the screen it opens, once its sections are filled. */
	private static Activity tillState(Activity home) {
		CaisseFixture.click(home.getWindow().getDecorView(), "Menu");
		ListView menu = home.findViewById(R.id.tablet_menu);
		View row = null;
		for (int i = 0; i < menu.getAdapter().getCount() && row == null; i++) {
			row = StartDriver.find(menu.getAdapter().getView(i, null, menu), "Opérations de caisse");
		}
		assertNotNull("menu row", row);
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RCEtatCaisseActivity.class.getName(), next.getComponent().getClassName());
		Activity till = Robolectric.buildActivity(RCEtatCaisseActivity.class, next).setup().get();
		PieChart chart = till.findViewById(R.id.chartSynthese);
		for (int i = 0; i < 60 && (chart.getData() == null || !StartDriver.texts(till.getWindow().getDecorView()).contains("AUTRES VALEURS")); i++) {
			CaisseFixture.settle(500);
		}
		return till;
	}
}
