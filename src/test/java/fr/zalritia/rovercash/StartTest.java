package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONObject;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.commons.agenda.LMBGetEventListTask;
import fr.zalritia.commons.agenda.LMBPostEventTask;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.agenda.AgendaActivity;
import fr.zalritia.rovercash.tablet.ui.activity.articleEdition.RCArticleEditionActivity;
import fr.zalritia.rovercash.tablet.ui.activity.ficheArticle.RCFicheArticleActivity;

/**
 * The start on a tablet, against the back-office stand-in: connection, synchronisation, seller login, home screen.
 * The app keeps its active profile in static state, so the second test finds the terminal already synchronised.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = StartDriver.TABLET)
public class StartTest {

	private static final BackOfficeData.Seller CLAIRE = BackOfficeData.sellers().get(0);

	@Test
	public void startReachesTheHomeScreenWithTheBackOfficeCatalogue() throws Exception {
		// quiet() turns off the printing of each screen and its texts and returns the same driver,
		// so runUntil's only output here is the activity it ends on.
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(AccueilActivity.class);

		assertTrue("home screen reached: " + home, home instanceof AccueilActivity);
		List<String> texts = StartDriver.texts(home.getWindow().getDecorView());
		assertTrue("catalogue shown: " + texts, texts.contains("Boissons") && texts.contains("Boulangerie"));
		BackOfficeServer.Canal canal = driver.backOffice.getCanaux().get(driver.backOffice.getCanaux().size() - 1);
		assertTrue("init asked with the typed code", canal.getInitRequestJson().contains(BackOfficeServer.DEFAULT_CODE));
		assertTrue("the app acknowledged the sync messages", canal.getLastIdMessageAcknowledged() > 0);
		assertFalse("the app pushed its messages", canal.getReceivedTypes().isEmpty());

		// the till opened on the drawer linked to the terminal, its float counted
		assertEquals(BackOfficeData.ID_TIROIR, TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue());
		// rawSelectValue gives the column as text, so the float is checked with contains against
		// the drawer's stored detail, not parsed.
		assertTrue("float on the drawer", QueryExecutor.rawSelectValue("SELECT detail_theorique FROM tiroir_caisses_controles WHERE id_tiroir_caisse = "
				+ BackOfficeData.ID_TIROIR).contains(BackOfficeData.FOND_DE_CAISSE));
		// the favourites
		assertTrue("favourites shown: " + texts, texts.contains("Café expresso") && texts.contains("Croissant"));

		// a barcode typed in the basket's search adds its article (universal search)
		EditText search = home.findViewById(R.id.filter_search);
		// The EAN-13 built for article 7 is typed in the basket search, and the DONE editor action
		// starts the universal search as the keyboard's key would.
		search.setText(BackOfficeData.ean13(7));
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		List<LMBDocLine> lines = null;
		// Polls the current document for up to 60 s; if nothing is added, lines is left as the
		// empty list last read, and the size assertion below fails with 0.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
			StartDriver.settle(200);
			lines = DocHolder.getInstance().getNonNullCurrentDoc().getDocLines();
			if (!lines.isEmpty()) {
				break;
			}
		}
		assertEquals(1, lines.size());
		// The single line must hold article 7, the one whose barcode was typed, and not some other
		// search hit.
		assertEquals(7, lines.get(0).getArticle().getKeyValue());

		// cash: notes and coins for the amounts offered, overpayment allowed and given back as change; a tip mode
		assertFalse(Maths.getUsefullPaymentAmountsFor(new BigDecimal("3.90")).isEmpty());
		// The incoming cash mode must accept overpayment and list the change-giving mode among its
		// refund modes, compared by key value since the objects may differ.
		ReglementMode especes = ReglementMode.getEspecesEntrant();
		assertTrue(especes.getAutoriserTropPercu());
		assertTrue(especes.getModesRemboursementTropPercu().stream().anyMatch(m -> m.getKeyValue() == ReglementMode.getRenduMonnaie().getKeyValue()));
		assertNotNull(ReglementMode.getPourboire());

		// an article created on the back office is kept there and stored with the id it gave
		LMBArticle nouveau = new LMBArticle();
		nouveau.setLibelle("Brioche");
		// The reference takes either the created article or the error message, so a single wait
		// covers both outcomes and the assertion shows which came.
		AtomicReference<Object> created = new AtomicReference<>();
		LMBHttpRequestNew.createArticle(nouveau, new LMBHttpRequestNew.ArticleSaveListener<LMBArticle>() {
			@Override
			public void onSuccess(LMBArticle article) {
				created.set(article);
			}

			@Override
			public void onError(String message) {
				created.set(message);
			}
		});
		awaitSet(created);
		assertTrue("created: " + created.get(), created.get() instanceof LMBArticle);
		assertEquals(BackOfficeData.lastArticleId() + 1, ((LMBArticle) created.get()).getKeyValue());
		assertEquals("Brioche", QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = " + (BackOfficeData.lastArticleId() + 1)));
		assertTrue(driver.backOffice.getArticlesCreesJson().get(0).contains("Brioche"));

		// the customer search asks the back office, which answers from its customers
		SearchEngineParam params = new SearchEngineParam();
		params.addFiltre("id_client_categorie", 2);
		AtomicReference<List<LMBClient>> found = new AtomicReference<>();
		ClientUtils.rechercheExterne(params, true, found::set);
		awaitSet(found);
		assertEquals(1, found.get().size());
		assertEquals(3, found.get().get(0).getKeyValue());
	}

	/**
	 * Returns as soon as the reference is set or after 60 s; on timeout it returns quietly and the
	 * caller's assertion meets null.
	 */
	private static void awaitSet(AtomicReference<?> ref) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60_000; ref.get() == null && System.currentTimeMillis() < end; ) {
			StartDriver.settle(200);
		}
	}

	/** A badge Julien already holds, given to Claire, is refused as Julien's, and Claire's session stays hers. */
	@Test
	public void badgeAlreadyHeldIsRefusedWithoutLoggingItsHolderIn() throws Exception {
		new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet().runUntil(AccueilActivity.class);
		BackOfficeData.Seller julien = BackOfficeData.sellers().get(1);
		// Registers the NFC badge for the second seller first, so that the same badge saved for
		// Claire below hits an existing holder.
		LMBVendeurLogin.setLogin(julien.id, LMBVendeurLogin.RefType.nfc, "04A1B2C3");
		// The seller session as it stands after Claire's login, compared after the refused save to
		// show it did not switch.
		String session = RoverCashVariableInstance.SESSION_VENDEUR.get();

		RoverCashLogin.NFCResult result = RoverCashLogin.saveNFC(ProfileHolder.getInstance().getActiveProfile(), CLAIRE.id, "04A1B2C3");

		assertEquals(RoverCashLogin.NFCResult.ID_ALREADY_EXISTS, result);
		// The result carries the id of the seller already holding the badge, not of the seller
		// asked for.
		assertEquals(julien.id, result.idVendeur);
		assertEquals(session, RoverCashVariableInstance.SESSION_VENDEUR.get());
	}

	/** At the start, the till opens on the drawer the back office linked, with the float it reported. */
	@Test
	public void tillOpensOnTheBackOfficeDrawerWithItsFloat() throws Exception {
		new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet().runUntil(AccueilActivity.class);

		TerminalCaisseHolder till = TerminalCaisseHolder.getInstance();
		assertTrue(till.isTerminalOpen());
		assertEquals(1, till.getTiroirCaisseAvailable().size());
		assertEquals(1L, till.getTiroirId().longValue());
		// compareTo ignores scale, so a theoretical cash of 150.00 equals 150 where equals would
		// not.
		assertEquals(0, new BigDecimal("150").compareTo(TiroirCaisseContenu.getEspecesTheo(LMBDevise.getCurrentDevise().getKeyValue())));
	}

	/** The agenda lists the back office's event of the day, and an event created there is kept and listed. */
	@Test
	public void agendaListsTheBackOfficeEventsAndKeepsAPostedOne() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(AccueilActivity.class);
		// jour is today at midnight and fin is 23:59:59, one second before the next midnight, so
		// the listing covers exactly today.
		Date jour = DateUtils.truncate(new Date(), Calendar.DATE);
		Date fin = DateUtils.addSeconds(DateUtils.addDays(jour, 1), -1);

		AtomicReference<Object> posted = new AtomicReference<>();
		// The posted event is today at 14:00 with 30 as its duration, validated status, a title
		// and a place; the listener sets true only on success.
		LMBPostEventTask.createEvent(home, new LMBEvenement(null, DateUtils.addHours(jour, 14), 30, LMBEvenement.STATUT_VALIDE, "Réunion fournisseur", "Salle 2"),
				new LMBPostEventTask.OnPostEventResultListener() {
					public void onTaskAccomplished() { posted.set(true); }
					public void onFailRequest() { posted.set("échec"); }
					public void onFailNoConnection() { posted.set("pas de connexion"); }
				});
		awaitSet(posted);
		assertEquals(true, posted.get());

		AtomicReference<Object> listed = new AtomicReference<>();
		new LMBGetEventListTask(home, jour, fin, new LMBGetEventListTask.OnGetEventResultListener() {
			public void onTaskAccomplished(List<LMBEvenement> evenements) { listed.set(evenements); }
			public void onFailRequest() { listed.set("échec"); }
			public void onFailNoConnection() { listed.set("pas de connexion"); }
		}).execute();
		awaitSet(listed);
		assertTrue("listed: " + listed.get(), listed.get() instanceof List);
		List<?> evenements = (List<?>) listed.get();
		assertEquals(2, evenements.size());
		assertEquals(BackOfficeData.EVENEMENT_TITRE, ((LMBEvenement) evenements.get(0)).getTitre());
		LMBEvenement reunion = (LMBEvenement) evenements.get(1);
		assertEquals("Réunion fournisseur", reunion.getTitre());
		assertEquals(DateUtils.addHours(jour, 14), reunion.getDate());
		assertEquals(30, reunion.getDuree());
		// The reference must come back filled, since the edit and delete below reach the event on
		// the back office through it.
		assertTrue(reunion.getRef() != null && !reunion.getRef().isEmpty());

		// on the agenda screen, the event's view in the day grid clicked: Modifier, a new title, validated;
		// then Supprimer, confirmed. The back office keeps the edit, then drops the event.
		Activity agenda = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		// The agenda is built directly rather than started from the home, then given 2 s for its
		// day grid to load the events.
		StartDriver.settle(2000);
		// The detail text begins with the title and then " (" and a status, so the prefix matches
		// this event only and not its edited title.
		eventView(agenda, "Réunion fournisseur (").performClick();
		StartDriver.settle(1000);
		StartDriver.click(agenda, R.id.agenda_btn_modifier);
		// The latest dialog is the edit pop-up that Modifier opened; its title field and validate
		// button are reached in its window.
		View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) popup.findViewById(R.id.agenda_create_event_popup_titre)).setText("Réunion fournisseur déplacée");
		popup.findViewById(R.id.agenda_create_event_validate).performClick();
		for (long end = System.currentTimeMillis() + 60_000; !driver.backOffice.getEvenementsJson().toString().contains("déplacée") && System.currentTimeMillis() < end; ) {
			StartDriver.settle(200);
		}
		// Still two events: the edit replaced the posted one instead of adding a third, and it
		// keeps index 1.
		assertEquals(2, driver.backOffice.getEvenementsJson().size());
		assertTrue(driver.backOffice.getEvenementsJson().get(1), driver.backOffice.getEvenementsJson().get(1).contains("\"titre\":\"Réunion fournisseur déplacée\""));

		// the day reloaded from the edited event's hour still shows the back office's morning event
		View deplacee = eventView(agenda, "Réunion fournisseur déplacée (");
		assertNotNull(eventView(agenda, BackOfficeData.EVENEMENT_TITRE + " ("));
		deplacee.performClick();
		StartDriver.settle(1000);
		StartDriver.click(agenda, R.id.agenda_btn_supprimer);
		// Supprimer asks for a confirmation; its yes button, in the latest dialog, sends the
		// deletion.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.yes_button).performClick();
		for (long end = System.currentTimeMillis() + 60_000; driver.backOffice.getEvenementsJson().size() > 1 && System.currentTimeMillis() < end; ) {
			StartDriver.settle(200);
		}
		assertEquals(1, driver.backOffice.getEvenementsJson().size());
		assertTrue(driver.backOffice.getEvenementsJson().get(0).contains(BackOfficeData.EVENEMENT_TITRE));
	}

	/** The event's view in the agenda's day grid, once it is shown there with its detail text (title and status). */
	private static View eventView(Activity agenda, String detail) throws Exception {
		// Each pass scans every page of the agenda pager and every view in its day grid; the
		// loop's update step settles 200 ms, so a grid that is still loading gets another look.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; StartDriver.settle(200)) {
			ViewGroup pager = agenda.findViewById(R.id.agenda_pager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup grille = pager.getChildAt(i).findViewById(R.id.relative_layout_views);
				for (int j = 0; j < grille.getChildCount(); j++) {
					TextView texte = grille.getChildAt(j).findViewById(R.id.view_evenement_detail);
					// Grid children without a detail text are skipped, and isShown leaves out
					// views on pages that are not shown.
					if (texte != null && texte.getText().toString().startsWith(detail) && grille.getChildAt(j).isShown()) {
						return grille.getChildAt(j);
					}
				}
			}
		}
		// Failing here, rather than returning null, makes a test stop on the first event that
		// never appears.
		throw new AssertionError("no event shown in the day grid as " + detail);
	}

	/** A campaign's counter condition update is sent to the back office, which keeps it. */
	@Test
	public void marketingConditionUpdateIsKeptByTheBackOffice() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		driver.runUntil(AccueilActivity.class);

		LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR, "am-cond-1", new JSONObject().put("valeur", 3));
		for (long end = System.currentTimeMillis() + 60_000; driver.backOffice.getAmUpdatesJson().isEmpty() && System.currentTimeMillis() < end; ) {
			StartDriver.settle(200);
		}
		List<String> updates = driver.backOffice.getAmUpdatesJson();
		assertEquals(1, updates.size());
		// The kept body must name the condition uuid, carry the value 3 and mention
		// updateAmCompteur, the kind of counter update.
		assertTrue(updates.get(0), updates.get(0).contains("\"uuid_am_condition\":\"am-cond-1\"") && updates.get(0).contains("\"valeur\":3")
				&& updates.get(0).contains("updateAmCompteur"));
	}

	/**
	 * The article sheet opened by a long press on the home's tile, "Modifier", a new label and "Enregistrer": the
	 * label is stored, and the home, told of the edited article, stays up.
	 */
	@Test
	public void articleEditedFromItsSheetKeepsTheHomeUp() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(AccueilActivity.class);
		// find returns the tile's TextView; climbing the parents reaches the view that handles the
		// long press.
		View tile = StartDriver.find(home.getWindow().getDecorView(), "Baguette tradition");
		while (!tile.isLongClickable()) {
			tile = (View) tile.getParent();
		}
		tile.performLongClick();
		// The long press only records the started intent; the sheet is built from that intent by
		// hand so that it runs as the app started it.
		Activity sheet = Robolectric.buildActivity(RCFicheArticleActivity.class, driver.waitForNextActivity(5000)).setup().get();
		StartDriver.settle(1000);
		// The edition screen is reached through the sheet's Modifier button, and its label field
		// is found by the label it shows.
		Activity edition = PhoneStartTest.open(driver, sheet.findViewById(R.id.menu_btn_modifier), RCArticleEditionActivity.class);
		((EditText) StartDriver.find(edition.getWindow().getDecorView(), "Baguette tradition")).setText("Baguette de campagne");
		StartDriver.click(edition, R.id.save);

		// Robolectric does not hand the result between these hand-built activities, so the
		// edition's result code and intent are given to the sheet directly, as returning from it
		// would.
		Shadows.shadowOf(sheet).receiveResult(edition.getIntent(), Shadows.shadowOf(edition).getResultCode(), Shadows.shadowOf(edition).getResultIntent());
		StartDriver.settle(2000);
		// Article 5 is the Baguette tradition tile's article, so its stored label shows whether
		// the save went through.
		assertEquals("Baguette de campagne", QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = 5"));
		assertFalse(home.isFinishing());
	}

	/**
	 * Café expresso made to ask for the customer when added (a client_identifie effect): tapped on the home, its pop-up
	 * waits while the sheet of another article, opened by a long press, runs its own effects; the pop-up closed, the
	 * coffee is still added.
	 */
	@Test
	public void articleAskingForTheCustomerIsAddedAfterAnotherSheetOpened() throws Exception {
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password).quiet();
		Activity home = driver.runUntil(AccueilActivity.class);
		long cafe = QueryExecutor.rawSelectLong("SELECT id_article FROM articles WHERE lib = 'Café expresso'");
		// Effect 90, of type client_identifie and requiring an email, is inserted and linked to
		// the coffee, so adding the coffee opens the customer pop-up; the finally block removes
		// both rows again.
		QueryExecutor.rawQuery("INSERT INTO articles_effets (id_article_effet, lib, effet_type, params, actif) VALUES (90, 'Client', 'client_identifie', '{\"required_fields\":[\"email\"]}', 1)");
		fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO articles_effets_associes (id_article, id_article_effet) VALUES (?, 90)", new Object[]{cafe});
		try {
			View tile = StartDriver.find(home.getWindow().getDecorView(), "Café expresso");
			while (!tile.isClickable()) {
				tile = (View) tile.getParent();
			}
			tile.performClick();
			android.app.Dialog asks = null;
			// The customer pop-up is told apart from any other shown dialog by its lien_btn view;
			// the poll stops once one is found or after 30 s.
			for (long end = System.currentTimeMillis() + 30_000; asks == null && System.currentTimeMillis() < end; StartDriver.settle(200)) {
				for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d.findViewById(R.id.lien_btn) != null) asks = d;
				}
			}
			assertNotNull("the customer pop-up shown", asks);

			tile = StartDriver.find(home.getWindow().getDecorView(), "Baguette tradition");
			while (!tile.isLongClickable()) {
				tile = (View) tile.getParent();
			}
			tile.performLongClick();
			// The other article's sheet is built from its intent and not kept; only its effects,
			// running while the pop-up waits, matter here.
			Robolectric.buildActivity(RCFicheArticleActivity.class, driver.waitForNextActivity(5000)).setup();
			StartDriver.settle(1000);
			// Cancelling the pop-up must still let the coffee be added; the loop below waits up to
			// 30 s for its line.
			asks.findViewById(R.id.cancel).performClick();
			boolean added = false;
			for (long end = System.currentTimeMillis() + 30_000; !added && System.currentTimeMillis() < end; StartDriver.settle(200)) {
				added = DocHolder.getInstance().getNonNullCurrentDoc().getDocLines().stream().anyMatch(l -> ((LMBDocLine) l).getArticle().getKeyValue() == cafe);
			}
			assertTrue("Café expresso added", added);
		} finally {
			// The lines are copied before removal, since removing from the list being iterated
			// would break the loop; then the effect rows are deleted.
			for (Object l : new java.util.ArrayList<Object>(DocHolder.getInstance().getNonNullCurrentDoc().getDocLines())) {
				DocHolder.getInstance().getNonNullCurrentDoc().remove((LMBDocLine) l);
			}
			QueryExecutor.rawQuery("DELETE FROM articles_effets_associes WHERE id_article_effet = 90");
			QueryExecutor.rawQuery("DELETE FROM articles_effets WHERE id_article_effet = 90");
		}
	}

	/** The first start's onboarding slides, restored by the system after it ended the process, show their texts again. */
	@Test
	public void onboardingSlidesComeBackAfterTheProcessEnded() {
		// The first activity is run to the end with its state saved in a bundle, as the system
		// does before it ends a process.
		Bundle saved = new Bundle();
		Robolectric.buildActivity(RoverCashFirstActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
		// Rebuilding from the saved bundle must show the first slide's text again, not a blank or
		// a later slide.
		Activity restored = Robolectric.buildActivity(RoverCashFirstActivity.class).setup(saved).get();
		assertEquals(restored.getString(R.string.onboarding_text_slide_1), ((TextView) restored.findViewById(R.id.txt_libelle_slide)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// Appending 9 makes the password wrong while the seller stays right.
		StartDriver driver = new StartDriver(CLAIRE.pseudo, CLAIRE.password + "9").quiet();
		// runUntil stops on the login screen before acting on it, so nothing is typed until login
		// is called below.
		Activity login = driver.runUntil(LoginLandscapeActivity.class);
		assertTrue("login screen reached: " + login, login instanceof LoginLandscapeActivity);

		driver.login(login);

		// No activity may start within 3 s of the wrong password; waitForNextActivity gives null
		// then.
		assertNull("no screen opens after a wrong password", driver.waitForNextActivity(3000));
		assertFalse(login.isFinishing());
		// The password field is still there, so the login screen stays up for another try.
		assertNotNull(login.findViewById(R.id.tablet_login_password));
	}
}
