/*
 * Checks inventories built on LMBInventaire and the stock they change. Each test starts from two
 * articles with stock 4 and 9. Lines are added per article and zone, counts are set, and
 * tryValidate is called. The helper validate then idles the main looper until the completion
 * callback has run. One test shows an uncounted line blocking validation and leaving all stock
 * alone. Multizone inventories are built through CurrentInventaireHolder, and their zone counts
 * are summed into the stock. Screen tests drive the stock-state list, the inventory list and
 * counting screens, and the synthesis dialog. They poll the database or the activity state while
 * idling the looper, since the work they trigger may finish later.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.graphics.componants.ToggleButonRC;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.holder.CurrentInventaireHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.inventaire.LMBZone;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.StockStateActivity;

/** An inventory counted line by line (InventaireDetailActivity) and validated (tryValidate). */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	/**
	 * Recreated in setUp for every test.
	 */
	private LMBArticle stylo, cahier;

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		stylo = CatalogueFixture.article("Stylo", "3000000000042", "1.00");
		cahier = CatalogueFixture.article("Cahier", "3000000000059", "3.00");
		// Starting stocks 4 and 9 are the values the later assertions compare against, either
		// replaced or left unchanged.
		stylo.setStock(new BigDecimal("4"));
		cahier.setStock(new BigDecimal("9"));
	}

	/**
	 * The inventory is saved at once, so it has a key before any line refers to it.
	 */
	private static LMBInventaire newInventaire(LMBInventaire.Type type) {
		LMBInventaire inv = new LMBInventaire("Inventaire test", type);
		inv.save();
		return inv;
	}

	/**
	 * The single-element array lets the callback lambda set a flag the loop can read. The loop
	 * idles the main looper every 20 ms for up to 10 s. It fails if tryValidate reports an error
	 * or the callback never runs.
	 */
	private static void validate(LMBInventaire inv) throws InterruptedException {
		boolean[] ended = {false};
		LMBInventaire.InventaireValidationResult result = inv.tryValidate(() -> ended[0] = true);
		assertNull("validation started", result.error);
		long until = System.currentTimeMillis() + 10_000;
		while (!ended[0] && System.currentTimeMillis() < until) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("validation ended", ended[0]);
	}

	@Test
	public void countedQuantityReplacesTheStockOnValidation() throws Exception {
		LMBInventaire inv = newInventaire(LMBInventaire.Type.COMPLET);
		// Single-zone lines pass -1L where multizone lines pass a zone key.
		LMBInventaireLine line = inv.addInventaireLine(stylo, -1L);
		inv.setQteInventaireLine(line, new BigDecimal("7"));
		assertEquals(1, inv.getNbArticles());

		validate(inv);

		// compareTo is used instead of equals so a difference of scale, such as 7 against 7.00,
		// still counts as equal.
		assertEquals(0, new BigDecimal("7").compareTo(stylo.getStock()));
		assertTrue(inv.isDone());
		// The stored statut must read "done", not just the in-memory state.
		assertEquals("done", QueryExecutor.rawSelectValue("SELECT statut FROM inventaires WHERE id_inventaire = " + inv.getKeyValue()));
	}

	@Test
	public void aLineNeverCountedBlocksValidationAndLeavesStock() {
		LMBInventaire inv = newInventaire(LMBInventaire.Type.PARTIEL);
		LMBInventaireLine compte = inv.addInventaireLine(stylo, -1L);
		inv.setQteInventaireLine(compte, new BigDecimal("2"));
		// The cahier line gets no quantity, which is the case tryValidate must reject.
		LMBInventaireLine oublie = inv.addInventaireLine(cahier, -1L);

		// A null callback is passed, since this path only checks the returned error.
		LMBInventaire.InventaireValidationResult result = inv.tryValidate(null);

		assertTrue(result.error instanceof LMBInventaire.InventaireValidationResult.MissingInvLineError);
		LMBInventaire.InventaireValidationResult.MissingInvLineError missing = (LMBInventaire.InventaireValidationResult.MissingInvLineError) result.error;
		// Only the uncounted line is reported, not the counted stylo line.
		assertEquals(1, missing.emptyLines.size());
		assertEquals(oublie.getKeyValue(), missing.emptyLines.get(0).getKeyValue());
		// Neither stock moves: 4 and 9 are exactly the setUp values.
		assertEquals(0, new BigDecimal("4").compareTo(stylo.getStock()));
		assertEquals(0, new BigDecimal("9").compareTo(cahier.getStock()));
		assertTrue(inv.isToDo());
	}

	/** As InventairesListFragment creates a multizone inventory: a new inventory, then its zones. */
	private static LMBInventaire multiZoneInventory(LMBZone... zones) {
		// The inventory is marked in progress and multizone before any zone is added, in that
		// order.
		LMBInventaire inv = CurrentInventaireHolder.getInstance().requestNewInventaire();
		inv.setInProgress();
		inv.setMultizone(true);
		for (LMBZone zone : zones) {
			inv.addZone(zone);
		}
		return inv;
	}

	@Test
	public void multiZoneStockIsTheSumOfTheZones() throws Exception {
		LMBZone reserve = new LMBZone("Réserve", 1);
		LMBZone rayon = new LMBZone("Rayon", 1);
		// The zones are created in memory and passed to addZone; their keys are used for the lines
		// below.
		LMBInventaire inv = multiZoneInventory(reserve, rayon);
		assertEquals(2, inv.getZones().size());
		inv.setQteInventaireLine(inv.addInventaireLine(cahier, reserve.getKeyValue()), new BigDecimal("5"));
		inv.setQteInventaireLine(inv.addInventaireLine(cahier, rayon.getKeyValue()), new BigDecimal("3"));
		// Two entries in the by-zone grouping, while the Rayon zone alone holds one line.
		assertEquals(2, inv.getInvLinesByZone().size());
		assertEquals(1, inv.getInvLinesByZone(rayon.getKeyValue()).size());

		validate(inv);

		// Worked case: 5 in Réserve plus 3 in Rayon gives 8, which replaces the starting 9 rather
		// than adding to it.
		assertEquals(0, new BigDecimal("8").compareTo(cahier.getStock()));
	}

	/** The stock state (menu "État des stocks") lists the articles in stock with their stored quantities. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void stockStateListsTheStoredQuantities() throws Exception {
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		LMBArticle gomme = CatalogueFixture.article("Gomme", "3000000000066", "0.80", CatalogueFixture.categorie("Papeterie", 0));
		gomme.setStock(new BigDecimal("12"));
		// The quantity is read back from stocks_articles as text and parsed, to show setStock
		// reached the table.
		assertEquals("the stock change is stored", 0, new BigDecimal("12").compareTo(new BigDecimal(QueryExecutor.rawSelectValue(
				"SELECT qte FROM stocks_articles WHERE id_article = " + gomme.getKeyValue()).toString())));

		StockStateActivity activity = Robolectric.buildActivity(StockStateActivity.class).setup().get();
		((ToggleButonRC) activity.findViewById(R.id.param_stock_pos)).setToggle(true);
		android.widget.ListView list = activity.findViewById(R.id.stock_list);
		// the page is read on the adapters' pool, then handed to the main looper
		for (long end = System.currentTimeMillis() + 10_000; list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; ) {
			// The loop sleeps and idles until the adapter has rows or 10 s pass, since the rows
			// arrive through the main looper.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Only one row is expected, Gomme's with quantity 12, once the toggle is on.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue("the list has a height under its toggles", list.getHeight() > 100);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Gomme", ((android.widget.TextView) row.findViewById(R.id.article_lib)).getText().toString());
		assertEquals("12", ((android.widget.TextView) row.findViewById(R.id.article_stock_qte)).getText().toString());
	}

	/**
	 * From the screens, with the inventory licence feature set here: Inventaires > "Nouvel inventaire", the article's
	 * barcode typed on the counting screen (one unit each), "Valider": the stock is what was counted.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
	public void inventoryCountedOnTheScreensChangesTheStock() throws Exception {
		// The inventory licence feature is switched on, then Fonctionnalites.clearAll runs, and
		// only then is ActionAccess asked; the assertion needs that order.
		fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites.setLicenceFonctionnaliteActive("stock.gestion_inventaires");
		fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites.clearAll();
		assertTrue(fr.zalritia.core.ActionAccess.getInstance().inventaire());
		// the seller logged in, as after the login screen
		java.util.List<fr.zalritia.core.model.LMBVendeur> vendeurs = fr.zalritia.core.database.UIFront.getListOf(
				fr.zalritia.core.model.LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'");
		fr.zalritia.core.holder.VendeurHolder.getInstance().setCurrentVendeur(vendeurs.get(0));
		// The seller is both set and marked connected, as after login.
		fr.zalritia.core.holder.VendeurHolder.getInstance().setConnected(true);

		android.app.Activity list = org.robolectric.Robolectric.buildActivity(fr.zalritia.rovercash.tablet.ui.activity.inventaire.RCInventairesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the inventories' list has a height", list.findViewById(R.id.inv_list).getHeight() > 100);
		android.view.View nouveau = list.findViewById(fr.zalritia.commons.R.id.fragment_button);
		assertEquals("Nouvel inventaire", ((android.widget.TextView) nouveau).getText().toString());
		nouveau.performClick();
		// The intent recorded from the "Nouvel inventaire" button must target the detail screen,
		// and the detail screen is then built from it.
		android.content.Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(fr.zalritia.rovercash.tablet.ui.activity.inventaire.RCInventaireDetailActivity.class.getName(), started.getComponent().getClassName());

		android.app.Activity detail = org.robolectric.Robolectric.buildActivity(fr.zalritia.rovercash.tablet.ui.activity.inventaire.RCInventaireDetailActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.EditText code = detail.findViewById(fr.zalritia.commons.R.id.code_barre);
		// The same barcode is typed three times. After each scan, the loop waits up to 5 s until
		// the sum of counted quantities reaches 1, then 2, then 3. That way each scan is stored
		// before the next is typed.
		for (int i = 0; i < 3; i++) {
			code.setText("3000000000042");
			code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
			long until = System.currentTimeMillis() + 5_000;
			int expected = i + 1;
			while (System.currentTimeMillis() < until && QueryExecutor.rawSelectInt("SELECT COALESCE(SUM(qte_inventaire), 0) FROM inv_lines") != expected) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		detail.findViewById(fr.zalritia.commons.R.id.validate_inventaire).performClick();
		long until = System.currentTimeMillis() + 10_000;
		// Validation is waited on by polling isFinishing for up to 10 s.
		while (!detail.isFinishing() && System.currentTimeMillis() < until) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("counting screen closed on validation", detail.isFinishing());
		// Three scans of one unit each replace the stylo's starting stock of 4 with 3.
		assertEquals(0, new BigDecimal("3").compareTo(stylo.getStock()));
	}

	/** In the synthesis tab of a multizone inventory, answering "No" to deleting the article keeps its lines in every zone. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void answeringNoInTheSynthesisKeepsTheArticleInAllZones() throws Exception {
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		VendeurHolder.getInstance().setConnected(true);
		LMBZone reserve = new LMBZone("Réserve", 1);
		LMBZone rayon = new LMBZone("Rayon", 1);
		LMBInventaire inv = multiZoneInventory(reserve, rayon);
		inv.setQteInventaireLine(inv.addInventaireLine(cahier, reserve.getKeyValue()), new BigDecimal("5"));
		inv.setQteInventaireLine(inv.addInventaireLine(cahier, rayon.getKeyValue()), new BigDecimal("3"));

		// The detail screen is built without an intent.
		android.app.Activity detail = Robolectric.buildActivity(fr.zalritia.rovercash.tablet.ui.activity.inventaire.RCInventaireDetailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView list = detail.findViewById(fr.zalritia.commons.R.id.inv_line_list);
		// Clicking the box of the first row opens the deletion question as a dialog.
		list.getAdapter().getView(0, null, list).findViewById(fr.zalritia.commons.R.id.inv_line_box).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(fr.zalritia.commons.R.id.no_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Both zone lines for the cahier must still exist after "No".
		assertEquals(2, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM inv_lines WHERE id_inventaire = " + inv.getKeyValue()));
	}
}
