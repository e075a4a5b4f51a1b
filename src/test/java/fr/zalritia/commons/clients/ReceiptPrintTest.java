package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.BindException;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.epson.eposprint.Print;

import fr.zalritia.backoffice.LicenceServer;
import fr.zalritia.backoffice.StandInTls;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.ticket_modele.GLEnteteTicketWrapperBloc;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.tablet.ui.activity.EncaissementActivity;

/** The sale's ticket printed after checkout (EasyPrintingProcess, as the print options do) on the Epson stand-in. */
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

	/** A validated sale with an 8-character loyalty card: the chain's ticket header prints it. */
	@Test
	public void chainHeaderPrintsAShortLoyaltyCard() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 1);
		LMBVente validee = DocsFixture.validate(vente);
		validee.setNumCarteFidelite("12345678");
		JsonWrapper entete = new GLEnteteTicketWrapperBloc().manageJSONWrapper(DocsFixture.activity(), new JsonWrapper(new JSONArray()), validee, null);
		assertTrue(entete.getArray().toString(), entete.getArray().toString().contains("12345678"));
	}

	/** A ticket model whose header shows the register by its label: the ticket's header prints the register's label. */
	@Test
	public void headerPrintsTheRegisterLabelWhenTheModelAsksIt() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 1);
		LMBVente validee = DocsFixture.validate(vente);
		fr.zalritia.core.config.variable.instance.RoverCashVariableInstance.CAISSE_LIBELLE.set("Comptoir");
		fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele modele = new fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele();
		modele.setData(fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele.JSON_MODELE,
				"[{\"bloc_type\":\"EnteteTicketRC\",\"params\":{\"show_caisse_info\":\"lib\"}}]");
		JsonWrapper ticket = new JsonWrapper(new JSONArray());
		modele.generateWrapper(DocsFixture.activity(), ticket, validee, null);
		assertTrue(ticket.getArray().toString(), ticket.getArray().toString().contains("Caisse Comptoir"));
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

	/**
	 * Behind the free tier (ticket features set here): on the checkout's end screen the user opens the print options,
	 * asks one ticket without prices and the ticket by e-mail, pays and picks "print all" in the gift ticket's line
	 * choice. The gift ticket (no prices) reaches the printer and the ticket goes to the cloud's mail service.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void checkoutPrintsTheGiftTicketAndMailsTheTicket() throws Exception {
		StandInTls.installTrust();
		for (long end = System.currentTimeMillis() + 600_000; LicenceServer.getRunning() == null; Thread.sleep(1000)) {
			try {
				LicenceServer.start();
			} catch (BindException busy) {
				assertTrue("port " + LicenceServer.DEFAULT_PORT + " free", System.currentTimeMillis() < end);
			}
		}
		LMBVente vente = DocsFixture.newBasket();
		// The screen mode the app's start (InitTasksManager) sets from the screen: a tablet.
		CommonsCore.updateOrientationMode(RuntimeEnvironment.getApplication());
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 2);
		DocsFixture.epsonPrinter();
		Fonctionnalites.ticket.ticketSansPrix.set(true);
		Fonctionnalites.ticket.ticketDemat.set(true);
		int before = Print.getPrinted().size();
		int mails = LicenceServer.getRunning().getMails().size();
		ActivityController<EncaissementActivity> controller = Robolectric.buildActivity(EncaissementActivity.class).setup();
		EncaissementActivity ecran = controller.get();
		View root = ecran.getWindow().getDecorView();

		ecran.findViewById(R.id.encaissement_img_options).performClick();
		((Spinner) ((View) StartDriver.find(root, ecran.getString(R.string.p_print_without_price)).getParent()).findViewById(R.id.spinner_quantity)).setSelection(1);
		View envoi = StartDriver.find(root, ecran.getString(R.string.send_email));
		while (!(envoi instanceof ToggleLabelCompoundView)) envoi = (View) envoi.getParent();
		envoi.performClick();
		((EditText) ecran.findViewById(R.id.encaissement_client_impression_txt_email)).setText("client@exemple.fr");
		// Paid in cash (as the payment popup hands it back), then the user is back on the screen.
		DocsFixture.pay(vente);
		controller.pause().stop().restart().start().resume();
		View toutImprimer = null;
		for (int i = 0; i < 100 && toutImprimer == null; i++) {
			DocsFixture.settle();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.select_lines_print_all) != null) toutImprimer = d.findViewById(R.id.select_lines_print_all);
			}
		}
		assertNotNull("the gift ticket's line choice", toutImprimer);
		toutImprimer.performClick();

		List<String> lignes = DocsFixture.printedSince(before);
		List<String> cadeau = lignes.subList(0, lignes.indexOf("CUT"));
		assertTrue(cadeau.toString(), DocsFixture.anyContains(cadeau, "Ticket cadeau") && DocsFixture.anyContains(cadeau, "Vin rouge"));
		assertFalse("no price on the gift ticket: " + cadeau, DocsFixture.anyContains(cadeau, "12.00") || DocsFixture.anyContains(cadeau, "24.00"));
		for (int i = 0; i < 100 && LicenceServer.getRunning().getMails().size() == mails; i++) DocsFixture.settle();
		List<String> envoyes = LicenceServer.getRunning().getMails();
		assertEquals(mails + 1, envoyes.size());
		String mail = envoyes.get(mails);
		assertTrue(mail, mail.contains("client@exemple.fr") && mail.contains("Vin rouge"));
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
