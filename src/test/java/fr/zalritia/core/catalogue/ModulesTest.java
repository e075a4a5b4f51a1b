package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.ModulesActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;

/** The store's modules (Configuration > Modules) from the README's start, against the publisher cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class ModulesTest {

	/**
	 * From the start: the "Modules" line opens the marketplace modules screen, which lists the publisher cloud's
	 * categories and the modules of the first; "Ajouter" on a module opens its settings, and validating them, a purchase
	 * of a module not bought, is refused: no module config is stored.
	 */
	@Test
	public void modulesLineListsTheMarketplaceAndRefusesAModuleNotBought() throws Exception {
		new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = activity.findViewById(R.id.layout_configuration_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View line = menu.getAdapter().getView(i, null, menu);
			if (StartDriver.texts(line).contains("Modules")) line.performClick();
		}
		android.content.Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ModulesActivity.class.getName(), started.getComponent().getClassName());
		ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class, started).setup().get();
		View root = modules.getWindow().getDecorView();
		for (int i = 0; i < 100 && !StartDriver.texts(root).contains("Plus d'infos"); i++) StartDriver.settle(100);
		assertTrue(StartDriver.texts(root).toString(), StartDriver.texts(root).containsAll(Arrays.asList("Paiement", "Matériel", "Restauration")));

		View ajouter = StartDriver.find(root, "Ajouter");
		assertTrue(StartDriver.texts((View) ajouter.getParent()).toString().contains("NorvaTec"));
		ajouter.performClick();
		StartDriver.settle(500);
		((EditText) modules.findViewById(R.id.module_edition_value)).setText("123456");
		StartDriver.find(root, "Valider").performClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) StartDriver.settle(100);
		assertEquals("Une erreur est survenue (402)", ShadowToast.getTextOfLatestToast());
		assertEquals(0, QueryExecutor.getCountOf("marketplace_configs", ""));
	}

	/**
	 * The phone's modules screen: back from a category's modules returns to the categories; back with a module's
	 * settings open closes them and shows the category's modules again; back then returns to the categories and, from
	 * there, leaves the screen.
	 */
	@Test
	public void phoneBackFromAModulesSettingsReturnsToItsList() throws Exception {
		new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
		android.app.Activity modules = Robolectric.buildActivity(fr.zalritia.rovercash.smartphone.ui.activity.configuration.PConfigModules.class).setup().get();
		View root = modules.getWindow().getDecorView();
		for (int i = 0; i < 100 && !StartDriver.texts(root).contains("Matériel"); i++) StartDriver.settle(100);
		ListView list = modules.findViewById(R.id.modules_list);
		for (int pass = 0; pass < 2; pass++) {
			View line = StartDriver.find(root, "Matériel");
			while (!line.isClickable()) line = (View) line.getParent();
			line.performClick();
			StartDriver.settle(300);
			if (pass == 0) {
				modules.onBackPressed();
				StartDriver.settle(300);
				assertTrue(StartDriver.texts(list).toString(), StartDriver.texts(list).contains("Paiement"));
			}
		}
		StartDriver.find(root, "Ajouter").performClick();
		StartDriver.settle(500);
		assertEquals(View.GONE, list.getVisibility());

		modules.onBackPressed();
		StartDriver.settle(300);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, modules.findViewById(R.id.admin_container).getVisibility());
		assertTrue(StartDriver.texts(list).toString(), StartDriver.texts(list).contains("Ajouter"));
		modules.onBackPressed();
		StartDriver.settle(300);
		assertTrue(StartDriver.texts(list).toString(), StartDriver.texts(list).contains("Paiement"));
		modules.onBackPressed();
		assertTrue(modules.isFinishing());
	}
}
