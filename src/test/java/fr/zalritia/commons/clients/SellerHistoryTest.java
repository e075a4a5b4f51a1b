/*
 * Checks how a supervisor's intervention is written to the seller history table and shown on
 * screen. The record tests call LMBHistoVendeur.trace with a VENDEUR_INTERVENTION_SUPERVISEUR
 * entry and compare the table's row count, read by histo, before and after. The screen tests first
 * activate the vendeur.historique_actions licence row, clear Fonctionnalites and set
 * ACTIVE_HISTORIQUE_VENDEUR, in that order. They then open the tablet or phone history activity
 * and search its views with the find and collect walkers. Each test starts from
 * DocsFixture.liteCompany, which gives the admin seller.
 */
package fr.zalritia.commons.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVendeur;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;

/** Seller activity history; what it records is a supervisor's intervention (IdentificationSuperviseurComponent traces it). */
@RunWith(RobolectricTestRunner.class)
public class SellerHistoryTest {

	/**
	 * Every row of the seller history table, unfiltered; the tests compare its size before and
	 * after a trace.
	 */
	private static List<LMBHistoVendeur> histo() {
		return UIFront.getListOf(LMBHistoVendeur.class, "SELECT * FROM " + LMBHistoVendeur.SQL_TABLE);
	}

	/** A supervisor granting a right to the logged-in seller is recorded for the supervisor, with the right granted. */
	@Test
	public void supervisorInterventionIsRecorded() {
		LMBVendeur admin = DocsFixture.liteCompany();
		LMBVendeur marie = DocsFixture.seller("marie");
		fr.zalritia.core.holder.VendeurHolder.getInstance().setCurrentVendeur(marie);
		// Counted first so the check does not depend on rows the setup may already have written.
		int avant = histo().size();

		// The perm_supprimer_ticket permission rows, passed as the rights granted in the
		// intervention.
		List<LMBPermission> perms = UIFront.getListOf(LMBPermission.class, "SELECT * FROM permissions WHERE ref_permission = '" + LMBPermission.Permission.perm_supprimer_ticket.name() + "'");
		// admin goes in as the supervisor and marie as the user; the checks below read them back
		// from ID_SUPERVISEUR and ID_USER.
		LMBHistoVendeur.trace(new LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR(admin, marie, perms));

		List<LMBHistoVendeur> lignes = histo();
		assertEquals(avant + 1, lignes.size());
		// The last row the query returns is taken as the one just traced.
		LMBHistoVendeur h = lignes.get(lignes.size() - 1);
		assertEquals(admin.getKeyValue(), h.getDataAsLong(LMBHistoVendeur.ID_SUPERVISEUR));
		assertEquals(marie.getKeyValue(), h.getDataAsLong(LMBHistoAbstract.ID_USER));
		String description = LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR.getDescription(RuntimeEnvironment.getApplication(), h);
		assertTrue(description, description.startsWith("Intervention superviseur : "));
	}

	/** A supervisor not saved yet leaves no trace. */
	@Test
	public void unsavedSupervisorLeavesNoTrace() {
		LMBVendeur admin = DocsFixture.liteCompany();
		int avant = histo().size();
		// The supervisor here is a new LMBVendeur never saved, with an empty permission list; the
		// row count must not change.
		LMBHistoVendeur.trace(new LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR(new LMBVendeur(), admin, List.of()));
		assertEquals(avant, histo().size());
	}

	/**
	 * With the seller-history licence feature (set here) and the history switched on, Config's "Historique vendeur"
	 * screen lists today's supervisor intervention.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void historyScreenListsTheSupervisorIntervention() {
		LMBVendeur admin = DocsFixture.liteCompany();
		// Licence row activated, then Fonctionnalites cleared, before the feature check is
		// asserted below.
		fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive("vendeur.historique_actions");
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		fr.zalritia.core.config.variable.instance.RoverCashVariableInstance.ACTIVE_HISTORIQUE_VENDEUR.set(true);
		LMBVendeur marie = new LMBVendeur();
		marie.setData(LMBVendeur.LOGIN, "marie");
		marie.setData(LMBVendeur.NOM_COMPLET, "Marie Curie");
		marie.setData(LMBVendeur.ACTIF, 1);
		marie.save();
		List<LMBPermission> perms = UIFront.getListOf(LMBPermission.class, "SELECT * FROM permissions WHERE ref_permission = '" + LMBPermission.Permission.perm_supprimer_ticket.name() + "'");
		// Traced before the screen is built, so the list loads it on opening.
		LMBHistoVendeur.trace(new LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR(admin, marie, perms));

		assertTrue(fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.vendeur.vendeurHistorique.get());
		android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
				fr.zalritia.rovercash.tablet.ui.activity.historique.vendeur.HistoriqueVendeurActivity.class).setup().get();
		android.widget.ListView list = screen.findViewById(fr.zalritia.commons.R.id.histo_vendeur_action_list);
		// Waits at most 40 settle rounds for the adapter to hold rows; the next assertion then
		// fails with a message if it never did.
		for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) DocsFixture.settle();
		assertTrue("history listed", list.getAdapter() != null && list.getAdapter().getCount() > 0);
		StringBuilder shown = new StringBuilder();
		// Each row is built through the adapter and all its texts are appended, so the label is
		// found wherever the row layout places it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			collect(row, shown);
		}
		assertTrue(shown.toString(), shown.toString().contains("Intervention superviseur"));
	}

	/** The period's calendar, opened from the "from" date of the seller history, marks today in the first month. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void periodCalendarMarksToday() {
		DocsFixture.liteCompany();
		// Tablet mode is set before the activity is built, as the app's start does.
		fr.zalritia.core.CommonsCore.setTabletMode(); // as the start does on a tablet
		fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive("vendeur.historique_actions");
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		fr.zalritia.core.config.variable.instance.RoverCashVariableInstance.ACTIVE_HISTORIQUE_VENDEUR.set(true);
		android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
				fr.zalritia.rovercash.tablet.ui.activity.historique.vendeur.HistoriqueVendeurActivity.class).setup().get();
		// Clicking the from-date field opens a popup window; its current_month view is then
		// searched for today's day number.
		screen.findViewById(fr.zalritia.commons.R.id.historique_periode_selecteur).findViewById(fr.zalritia.commons.R.id.layout_histo_date_from).performClick();
		android.view.View month = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(fr.zalritia.commons.R.id.current_month);
		List<android.view.View> today = new java.util.ArrayList<>();
		// find gathers every TextView whose text is exactly today's day number; only one may match
		// in the current month.
		find(month, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)), today);
		assertEquals(1, today.size());
		CharSequence text = ((android.widget.TextView) today.get(0)).getText();
		// Today counts as marked when its text is Spanned with at least one ForegroundColorSpan
		// over it.
		assertTrue("today is marked", text instanceof android.text.Spanned
				&& ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class).length > 0);
	}

	/**
	 * Depth-first walk adding to out each TextView whose text equals text exactly, children
	 * visited in index order.
	 */
	private static void find(android.view.View v, String text, List<android.view.View> out) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) out.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), text, out);
		}
	}

	/**
	 * On the phone, the basket's search display switched on (the preferences write it to the EPC search mode too): the
	 * seller history still picks its seller from the spinner, the seller search popup being off.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = fr.zalritia.rovercash.StartDriver.PHONE)
	public void phoneHistoryKeepsTheSellerSpinnerWithEpcSearchOn() {
		DocsFixture.liteCompany();
		fr.zalritia.core.CommonsCore.setPhoneMode();
		// EPC_SEARCH_MODE set to true through MappingManager before the phone screen is built.
		fr.zalritia.core.config.MappingManager.getInstance().setVariableValue(fr.zalritia.core.config.variable.instance.RoverCashVariableInstance.EPC_SEARCH_MODE, true);

		android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
				fr.zalritia.commons.activities.phone.configuration.windows.PHistoriqueVendeurActivity.class).setup().get();
		// The spinner must be visible even with the EPC search mode on.
		assertEquals(android.view.View.VISIBLE, screen.findViewById(fr.zalritia.commons.R.id.histo_vendeur_spinner).getVisibility());
	}

	/**
	 * Depth-first walk appending each TextView's text followed by " | ", so texts of different
	 * views stay apart in out.
	 */
	private static void collect(android.view.View v, StringBuilder out) {
		if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append(" | ");
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}
}
