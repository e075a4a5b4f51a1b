/*
 * Runs demo mode end to end under Robolectric on the tablet qualifiers. The first test opens the
 * demo start screen, loads the first bundled demo, sells two units of a demo article in cash, then
 * leaves the demo through the basket's disconnection and a back press on the demo screen. The
 * second test runs the demo base generation and reads the written database file directly. Both
 * grant storage rights first, and the first test sets static state (DocHolder, tablet mode) before
 * any screen is built.
 */
package fr.zalritia.rovercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import java.math.BigDecimal;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.process.BaseDemoGenerationProcess;
import fr.zalritia.commons.process.DemoGenerationProcess;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.profile.ProfileHolder;

/** "Accéder au mode démo" lists the bundled demos; one is loaded and started, takes a sale and is left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class DemoModeTest {

	@Test
	public void bundledDemoStartsTakesASaleAndIsLeft() throws Exception {
		// storage rights granted by the user, as the demo loading asks them
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers Picasso's provider under the authority built from the package name, so Picasso
		// can start inside the test.
		Robolectric.setupContentProvider(PicassoProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".com.squareup.picasso");
		// Set before any screen starts, since the sale below reads its current document from
		// DocHolder.
		DocHolder.setCurrentHolder(new RCDocHolder());
		// the tablet face, as the start sets it on a tablet
		fr.zalritia.core.CommonsCore.setTabletMode();
		DemoStartActivity start = Robolectric.buildActivity(DemoStartActivity.class).setup().get();
		// Lets pending work run so the grid holds its demos before it is read.
		StartDriver.settle(3000);
		GridView grid = start.findViewById(R.id.grid_view_demo);
		assertEquals("both bundled demos", 2, grid.getAdapter().getCount());
		// the list has room under the back row, each demo shown with its button's word
		assertTrue("the list is drawn", grid.getHeight() > 0 && grid.getChildCount() == 2);
		List<String> shown = StartDriver.texts(grid.getChildAt(0));
		assertTrue(shown.toString(), shown.contains(start.getString(R.string.pret_a_porter)) && shown.contains(start.getString(R.string.demo_activity_load)));

		grid.getChildAt(0).findViewById(R.id.vignette_demo_download).performClick();
		Intent next = null;
		// Polls up to 60 times at 500 ms each, so about 30000 ms in all, until an activity start
		// is recorded; next stays null if none comes.
		for (int i = 0; i < 60 && next == null; i++) {
			StartDriver.settle(500);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("the demo started", ProfileHolder.isActiveProfileDemo());
		assertTrue("the basket opened", next != null);

		// The barcode must match one article only; two of it giving 90.00 to pay means 45.00 each,
		// as the basket held nothing else.
		List<LMBArticle> pulls = LMBArticle.simpleSearchCodeBarre("3760001000024");
		assertEquals("the demo catalogue", 1, pulls.size());
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		SaleFixture.add(vente, pulls.get(0), 2);
		assertEquals(0, new BigDecimal("90.00").compareTo(vente.getToPayValue()));
		SaleFixture.payAndValidate(start, vente, SaleFixture.cash(vente), 30);
		// The count comes back as an object, so its string form is compared with "1".
		assertEquals("1", String.valueOf(QueryExecutor.rawSelectValue("SELECT count(*) FROM ventes WHERE id_vente = " + vente.getKeyValue())));

		// "Quitter la démo" (menu), then back on the demo screen it opens
		RCFragmentActivity panier = (RCFragmentActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(RCFragmentActivity.class), next).setup().get();
		StartDriver.settle(1000);
		// This should start DemoStartActivity, which the next two lines check.
		panier.askDeconnectionFromApp();
		Intent demos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DemoStartActivity.class.getName(), demos.getComponent().getClassName());
		// The back press on the demo screen is what leaves the demo, checked after settling.
		Robolectric.buildActivity(DemoStartActivity.class, demos).setup().get().onBackPressed();
		StartDriver.settle(500);
		assertFalse("the demo is left", ProfileHolder.isActiveProfileDemo());
	}

	/** The demo base made from a new lite company leaves out its update level, which each new company's database writes itself. */
	@Test
	public void generatedDemoBaseHoldsNoUpdateLevel() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean[] done = {false};
		// done is asserted right after start returns, so the callback must have run by then.
		new BaseDemoGenerationProcess().start(RuntimeEnvironment.getApplication(), () -> done[0] = true);
		assertTrue("the demo base is made", done[0]);
		// Opened read-only, so the check cannot change the generated file.
		SQLiteDatabase base = SQLiteDatabase.openDatabase(DemoGenerationProcess.DEMO_PATH + "/base.db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = base.rawQuery("SELECT count(*) FROM entreprise_configurations WHERE configuration_key = 'entreprise_update_level'", null)) {
			c.moveToFirst();
			// Zero means no row with that key was kept in the demo base.
			assertEquals(0, c.getInt(0));
		} finally {
			// The cursor is closed by try-with-resources before this runs.
			base.close();
		}
	}
}
