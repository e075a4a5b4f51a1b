package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.epson.eposprint.Print;

import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.tablet.ui.activity.EncaissementActivity;

/** Job 36: the sale's ticket printed after checkout (EasyPrintingProcess, as the print options do) on the Epson stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

	private static boolean[] print(LMBVente vente) {
		boolean[] r = {false, false};
		EasyPrintingProcess.printDoc(DocsFixture.activity(), vente, new EasyPrintingProcess.OrderSendListener() {
			public void orderSend() {
				r[0] = true;
			}

			public void noPrinter() {
				r[1] = true;
			}
		});
		return r;
	}

	/** The ticket of a validated sale reaches the receipt printer with its article and total. */
	@Test
	public void ticketIsPrintedWithItsLinesAndTotal() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 2);
		LMBVente validee = DocsFixture.validate(vente);
		DocsFixture.epsonPrinter();
		int before = Print.getPrinted().size();

		boolean[] r = print(validee);
		assertTrue(r[0]);
		List<String> lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Vin rouge"));
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "24,00") || DocsFixture.anyContains(lignes, "24.00"));
		assertTrue(lignes.contains("CUT"));
	}

	/**
	 * The checkout screen validates the paid sale, and its print block ("Ticket de caisse", one copy of the till's
	 * ticket model, which a fresh company does not hold yet) sends the ticket to the favourite printer.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void checkoutPrintsTheTicketOfThePaidSale() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 2);
		DocsFixture.epsonPrinter();
		DocsFixture.pay(vente);
		int before = Print.getPrinted().size();

		Robolectric.buildActivity(EncaissementActivity.class).setup();

		List<String> lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Vin rouge"));
		assertTrue(lignes.contains("CUT"));
	}

	/** With no printer set up, nothing is sent and the screen is told so. */
	@Test
	public void noPrinterIsReported() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin", "12.00", "20"), 1);
		LMBVente validee = DocsFixture.validate(vente);
		int before = Print.getPrinted().size();

		boolean[] r = print(validee);
		assertFalse(r[0]);
		assertTrue(r[1]);
		DocsFixture.settle();
		assertEquals(before, Print.getPrinted().size());
	}
}
