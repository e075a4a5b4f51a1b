/*
 * Checks the till history's query in its search types by running HistoQueryManager directly on
 * sales built with DocsFixture. The two history helpers query a window from yesterday to tomorrow,
 * gather the lines from onListLoaded and pump DocsFixture.settle until the load flag is set. The
 * tests then compare document ids, texts or amounts. The last test opens the phone history screen,
 * which needs the query pool started before it and stopped after.
 */
package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.activities.historique.HistoLine;
import fr.zalritia.commons.activities.historique.HistoQueryManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.phone.PHistoriqueVente;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.rovercash.StartDriver;

/** The till history (HistoriqueFragment runs HistoQueryManager with its filters). */
@RunWith(RobolectricTestRunner.class)
public class SalesHistoryTest {

	/**
	 * Ticket search reduced to the document ids of the listed lines, in the order the query
	 * returned them.
	 */
	private static List<Long> history(String ref, long idVendeur) {
		List<Long> ids = new ArrayList<>();
		for (HistoLine l : history(HistoQueryManager.SearchType.TICKETS, ref, idVendeur)) ids.add(l.idDoc);
		return ids;
	}

	/**
	 * Runs one query of the given type; ref filters by reference and idVendeur by seller, the
	 * tests passing "" and 0 where they want no filter. The window spans a day on each side of
	 * now, so sales made in the test fall inside it whatever the time.
	 */
	private static List<HistoLine> history(HistoQueryManager.SearchType type, String ref, long idVendeur) {
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -1);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_MONTH, 1);
		List<HistoLine> lines = new ArrayList<>();
		// An array so the anonymous listener can set the flag; after 60 settle rounds without it
		// the loop stops and whatever was gathered, possibly nothing, is returned.
		boolean[] loaded = {false};
		new HistoQueryManager(DocsFixture.activity(), type, new LMBVente(), from.getTime(), to.getTime(), ref, idVendeur,
				new HistoQueryManager.OnQueryManagerListener() {
					public void onListLoaded(List<HistoLine> list) {
						lines.addAll(list);
						loaded[0] = true;
					}

					public void onProgress(int loaded, int size) {
					}

					public void onPreExecute() {
					}

					public void onResumeLoaded(List<Pair<String, BigDecimal>> resumeLines) {
					}
				}).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
		for (int i = 0; i < 60 && !loaded[0]; i++) DocsFixture.settle();
		return lines;
	}

	/**
	 * Adds one article at 20 % VAT to DocHolder's current doc under the given seller without
	 * validating it; callers clear the current doc between sales.
	 */
	private static LMBVente sale(LMBVendeur vendeur, String lib, String prix) {
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		vente.setVendeur(vendeur);
		DocsFixture.add(vente, DocsFixture.article(lib, prix, "20"), 1);
		return vente;
	}

	/** Validated sales are listed, an abandoned one is not; the seller and reference filters narrow the list. */
	@Test
	public void historyListsValidatedSalesWithItsFilters() {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBVendeur marie = DocsFixture.seller("marie");

		LMBVente a = DocsFixture.validate(sale(admin, "Vin", "12.00"));
		// Cleared so the next sale call works on a new current doc and not on the sale just
		// validated.
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente b = DocsFixture.validate(sale(marie, "Pain", "1.20"));
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente c = sale(admin, "Lait", "0.90");
		// Abandoned, not validated, so the list check below shows that cancelled sales are left
		// out.
		Panier.abandonVente(DocsFixture.activity(), c, null, () -> { });
		DocsFixture.settle();
		assertEquals(LMBVente.VenteStatus.annule, c.getStatut());

		List<Long> tous = history("", 0);
		assertEquals(2, tous.size());
		assertEquals(true, tous.contains(a.getKeyValue()) && tous.contains(b.getKeyValue()));
		// marie's id as the seller filter keeps only b, and a's barcode as the reference filter
		// keeps only a.
		assertEquals(List.of(b.getKeyValue()), history("", marie.getKeyValue()));
		assertEquals(List.of(a.getKeyValue()), history(a.getCodeBarre(), 0));
	}

	/** The article search lists each line of the validated sale: its article, quantity and amount. */
	@Test
	public void articleSearchListsTheSaleLines() {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBVente vente = sale(admin, "Vin", "12.00");
		// Two loaves at 1.20 give the line amount 2.40 expected below.
		DocsFixture.add(vente, DocsFixture.article("Pain", "1.20", "5.5"), 2);
		DocsFixture.validate(vente);

		List<String> lines = new ArrayList<>();
		for (HistoLine l : history(HistoQueryManager.SearchType.ARTICLES, "", 0)) {
			assertEquals(vente.getKeyValue(), l.idDoc);
			// Each line becomes "article quantity amount" and the list is sorted, so the check
			// does not depend on the order the query returns.
			lines.add(l.midRightTxt + " " + l.midLeftTxt + " " + l.rightTxt);
		}
		Collections.sort(lines);
		assertEquals(List.of("Pain 2 " + LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal("2.40")),
				"Vin 1 " + LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal("12.00"))), lines);
	}

	/** With the seller filter, the VAT search counts only that seller's sales, those with a global discount included. */
	@Test
	public void vatSearchWithGlobalDiscountKeepsToTheSeller() {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBVendeur marie = DocsFixture.seller("marie");
		// Takes the first discount code named REMISE from the data set up by liteCompany; get(0)
		// throws if there is none.
		List<VenteCodeRemise> codes = UIFront.getListOf(new LMBSimpleSelect<>(VenteCodeRemise.class, "code_remise = 'REMISE'"));
		VenteCodeRemise remise = codes.get(0);

		LMBVente a = sale(admin, "Vin", "12.00");
		a.addRemiseGlobale(remise, 10f);
		DocsFixture.validate(a);
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente b = sale(marie, "Pain", "24.00");
		b.addRemiseGlobale(remise, 10f);
		DocsFixture.validate(b);

		// Both sales carry the same global discount; under marie's filter only her sale b may come
		// back.
		List<HistoLine> lines = history(HistoQueryManager.SearchType.TVA, "", marie.getKeyValue());
		assertEquals(1, lines.size());
		// 24.00 less 10 % is 21.60 TTC: 18.00 HT and 3.60 VAT at 20 %
		assertEquals(LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal("18.00")), lines.get(0).midRightTxt);
		assertEquals(LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal("3.60")), lines.get(0).rightTxt);
	}

	/** The phone's history, its payments tab: the cash payment of a validated sale shows that sale's ticket number. */
	@Test
	@Config(qualifiers = StartDriver.PHONE)
	public void phonePaymentRowShowsItsSaleTicketNumber() {
		LMBVente vente = DocsFixture.validate(sale(DocsFixture.liteCompany(), "Vin", "12.00"));
		CommonsCore.setPhoneMode();
		// the screen's lookups run on the query pool that the app's start (InitTasksManager) starts
		LMBQueryPoolExecutor.getInstance().start();
		try {
			Activity screen = Robolectric.buildActivity(PHistoriqueVente.class).setup().get();
			ListView list = screen.findViewById(R.id.p_list_histo);
			// Waits for the first list to fill, then switches to the payments tab and waits until
			// the first item is a payment, since the adapter is refilled later.
			for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) DocsFixture.settle();
			screen.findViewById(R.id.histo_mouv).performClick();
			for (int i = 0; i < 40 && !(list.getAdapter().getItem(0) instanceof LMBReglements); i++) DocsFixture.settle();

			View row = list.getAdapter().getView(0, null, list);
			DocsFixture.settle();
			assertEquals(vente.getCodeBarreNumber(), ((TextView) row.findViewById(R.id.p_histo_ticket)).getText().toString());
		} finally {
			LMBQueryPoolExecutor.getInstance().stop();
		}
	}
}
