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

/** Job 60: the store's modules (Configuration > Modules) from the README's start, against the publisher cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartDriver.TABLET)
public class ModulesTest {

	/**
	 * Job 60 from the start: the "Modules" line opens the marketplace modules screen, which lists the publisher cloud's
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
}
