package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.epson.eposprint.Print;

import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.rovercash.R;

/** Job 37: reprinting a ticket from the history (DocActionUtils.reprintTicket opens PrintTicketPopup) needs the DUPLICATA right. */
@RunWith(RobolectricTestRunner.class)
public class ReprintTest {

	private static View validateOf(Activity activity, LMBVente vente) {
		new PrintTicketPopup(activity, vente, false).show();
		DocsFixture.settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog.findViewById(R.id.validate);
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

	/** A ticket never printed yet, reprinted from the history by a seller with the right, comes out as the original ticket. */
	@Test
	public void ticketIsReprintedFromTheHistory() {
		LMBVente vente = validatedSale();
		DocsFixture.epsonPrinter();
		int before = Print.getPrinted().size();

		View validate = validateOf(DocsFixture.activity(), vente);
		assertTrue(validate.isEnabled());
		validate.performClick();

		List<String> lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Vin rouge"));
		// DocumentWrapper.initNF: no print recorded yet, so this is not a duplicate.
		assertFalse(lignes.toString(), DocsFixture.anyContains(upper(lignes), "DUPLICATA"));
	}

	/** Once the ticket was printed, printing it again from the history gives a duplicate, marked so. */
	@Test
	public void secondPrintIsADuplicate() {
		LMBVente vente = validatedSale();
		DocsFixture.epsonPrinter();
		int first = Print.getPrinted().size();
		validateOf(DocsFixture.activity(), vente).performClick();
		DocsFixture.printedSince(first);
		int before = Print.getPrinted().size();

		validateOf(DocsFixture.activity(), vente).performClick();

		List<String> lignes = DocsFixture.printedSince(before);
		assertTrue(lignes.toString(), DocsFixture.anyContains(lignes, "Vin rouge"));
		assertTrue(lignes.toString(), DocsFixture.anyContains(upper(lignes), "DUPLICATA"));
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

		View validate = validateOf(DocsFixture.activity(), vente);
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
