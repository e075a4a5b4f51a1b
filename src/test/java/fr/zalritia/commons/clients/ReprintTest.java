package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.epson.eposprint.Print;

import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.historique.HistoriqueActivity;

/**
 * A ticket printed again or resent from the sales history, its row tapped (HistoriqueFragment): "Imprimer" opens
 * PrintTicketPopup, which needs the DUPLICATA right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class ReprintTest {

	/** The history's first row tapped: its actions shown. */
	private static View row(Activity history) {
		ListView list = history.findViewById(R.id.doc_list);
		for (int i = 0; i < 60 && list.getChildCount() == 0; i++) DocsFixture.settle();
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		DocsFixture.settle();
		return row;
	}

	/** The row's action of this label clicked; the dialog it opened. */
	private static Dialog tap(View row, String label) {
		View action = StartDriver.find(row, label);
		assertTrue(label + " shown: " + StartDriver.texts(row), action != null && action.isShown());
		action.performClick();
		DocsFixture.settle();
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> upper(List<String> l) {
		return l.stream().map(String::toUpperCase).collect(java.util.stream.Collectors.toList());
	}

	private static LMBVente validatedSale() {
		LMBVente vente = DocsFixture.newBasket();
		DocsFixture.add(vente, DocsFixture.article("Vin rouge", "12.00", "20"), 1);
		return DocsFixture.validate(vente);
	}

	/** The history's row of a new sale (HistoQueryManager, as HistoriqueFragment lists it) shows its reference and the seller who made it. */
	@Test
	public void historyRowShowsTheReferenceAndTheSeller() {
		LMBVente vente = validatedSale();
		java.util.Calendar from = java.util.Calendar.getInstance();
		from.add(java.util.Calendar.DAY_OF_MONTH, -1);
		java.util.Calendar to = java.util.Calendar.getInstance();
		to.add(java.util.Calendar.DAY_OF_MONTH, 1);
		List<fr.zalritia.commons.activities.historique.HistoLine> lignes = new java.util.ArrayList<>();
		boolean[] loaded = {false};
		new fr.zalritia.commons.activities.historique.HistoQueryManager(DocsFixture.activity(), fr.zalritia.commons.activities.historique.HistoQueryManager.SearchType.TICKETS,
				new LMBVente(), from.getTime(), to.getTime(), "", 0, new fr.zalritia.commons.activities.historique.HistoQueryManager.OnQueryManagerListener() {
					public void onListLoaded(List<fr.zalritia.commons.activities.historique.HistoLine> list) {
						lignes.addAll(list);
						loaded[0] = true;
					}

					public void onProgress(int loaded, int size) {
					}

					public void onPreExecute() {
					}

					public void onResumeLoaded(List<android.util.Pair<String, java.math.BigDecimal>> resumeLines) {
					}
				}).executeOnExecutor(fr.zalritia.core.ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
		for (int i = 0; i < 60 && !loaded[0]; i++) DocsFixture.settle();

		assertEquals(1, lignes.size());
		assertEquals(VendeurHolder.getCurrentVendeur().getPseudo(), lignes.get(0).leftTxt);
		assertTrue(lignes.get(0).midLeftTxt, lignes.get(0).midLeftTxt.length() > 0 && vente.getCodeBarre().endsWith(lignes.get(0).midLeftTxt));
	}

	/**
	 * From the start: a coffee sold at the home, then Menu > "Historique de caisse", its row tapped. "Imprimer" prints its
	 * ticket on the paired Epson printer, then a duplicate, marked so; "Renvoyer" (the licence's e-mail ticket feature set
	 * here) sends it to the address typed, through the back office.
	 */
	@Test
	public void ticketIsPrintedAgainAndResentFromTheHistoryRow() throws Exception {
		Activity home = DocsFixture.home();
		DocsFixture.epsonPrinter();
		Fonctionnalites.ticket.ticketDemat.set(true);
		DocsFixture.tap(home.getWindow().getDecorView(), "Café expresso");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		SaleFixture.payAndValidate(home, vente, SaleFixture.cash(vente), 60);
		StartDriver.find(home.getWindow().getDecorView(), "Menu").performClick();
		ListView menu = home.findViewById(R.id.tablet_menu);
		View entry = null;
		for (int i = 0; i < menu.getAdapter().getCount() && entry == null; i++) {
			entry = StartDriver.find(menu.getAdapter().getView(i, null, menu), "Historique de caisse");
		}
		((View) entry.getParent()).performClick();
		Intent toHistory = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		View row = row(Robolectric.buildActivity(HistoriqueActivity.class, toHistory).setup().get());

		int before = Print.getPrinted().size();
		tap(row, "Imprimer").findViewById(R.id.validate).performClick();
		List<String> lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Café expresso") && !DocsFixture.anyContains(upper(lignes), "DUPLICATA"));
		before = Print.getPrinted().size();
		tap(row, "Imprimer").findViewById(R.id.validate).performClick();
		lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Café expresso") && DocsFixture.anyContains(upper(lignes), "DUPLICATA"));

		Dialog envoi = tap(row, "Renvoyer");
		((EditText) envoi.findViewById(R.id.popup_send_mail_mail)).setText("client@exemple.fr");
		envoi.findViewById(R.id.validate).performClick();
		List<BackOfficeServer.Canal> canaux = BackOfficeServer.getRunning().getCanaux();
		BackOfficeServer.Canal canal = canaux.get(canaux.size() - 1);
		for (int i = 0; i < 120 && !canal.getReceivedTypes().contains("caisse_vente.email"); i++) StartDriver.settle(500);
		String mail = canal.getReceivedMessagesJson().get(canal.getReceivedTypes().indexOf("caisse_vente.email"));
		assertTrue(mail, mail.contains("client@exemple.fr") && mail.contains(vente.getLmUuid()));
	}

	/** Without the right, the print button is off and nothing is printed (unless a supervisor may be asked). */
	@Test
	public void sellerWithoutTheRightCannotReprint() {
		LMBVente vente = validatedSale();
		DocsFixture.epsonPrinter();
		LMBVendeur marie = new LMBVendeur();
		marie.setData(LMBVendeur.LOGIN, "marie");
		marie.setData(LMBVendeur.ACTIF, 1);
		marie.setData(LMBPermission.Permission.perm_impression_duplicata.name(), "0");
		marie.save();
		VendeurHolder.getInstance().setCurrentVendeur(marie);
		int before = Print.getPrinted().size();

		View validate = tap(row(Robolectric.buildActivity(HistoriqueActivity.class).setup().get()), "Imprimer").findViewById(R.id.validate);
		// Where the licence allows a supervisor's intervention, the button stays on and the supervisor is asked instead.
		boolean superviseur = fr.zalritia.core.ActionAccess.getInstance().interventionSuperviseur();
		assertEquals(superviseur, validate.isEnabled());
		if (!superviseur) {
			validate.performClick();
			DocsFixture.settle();
			assertEquals(before, Print.getPrinted().size());
		}
	}
}
