package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;

/** The tablet configuration hub (menu "Configuration") opened by the lite company's admin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConfigurationHubTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
	}

	@Test
	public void liteCompanyHubListsItsLinesWithoutTheBackOfficeOnes() {
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = activity.findViewById(R.id.layout_configuration_menu);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			lines.add(StartDriver.texts(menu.getAdapter().getView(i, null, menu)).get(0));
		}
		// No connector state (back-office profiles only), no NFC badges, no seller history (licence feature).
		assertEquals(Arrays.asList("Compte", "Informations de l'entreprise", "Sauvegardes", "Préférences générales", "Catalogue",
				"Périphériques", "Modules", activity.getString(R.string.config_menu_mode_demo), "À propos"), lines);
		assertFalse(lines.contains(activity.getString(R.string.etat_connecteur)));
	}

	/** Every line of the hub opens its window (or the screen it starts), one after the other, each window showing its content. */
	@Test
	public void everyLineOpens() {
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = activity.findViewById(R.id.layout_configuration_menu);
		android.view.ViewGroup windows = activity.findViewById(R.id.window_manager);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View line = menu.getAdapter().getView(i, null, menu);
			String title = StartDriver.texts(line).get(0);
			line.performClick();
			ShadowLooper.idleMainLooper();
			boolean started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null;
			assertTrue(title + " opens", started || !StartDriver.texts(windows.findViewById(R.id.config_menu_fragment_layout)).isEmpty());
		}
	}

	/** Préférences générales > Mode d'affichage: each choice on a line of its own, the chosen one marked. */
	@Test
	public void displayPreferencesShowEachChoiceAndMarkTheChosenOne() {
		// the tablet face, as the start sets it on a tablet
		fr.zalritia.core.CommonsCore.setTabletMode();
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View decor = activity.getWindow().getDecorView();
		ListView menu = activity.findViewById(R.id.layout_configuration_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (StartDriver.texts(menu.getChildAt(i)).contains("Préférences générales")) menu.getChildAt(i).performClick();
		}
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		StartDriver.find(decor, "Configurer").performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

		View tablette = StartDriver.find(decor, activity.getString(R.string.display_mode_tablet));
		View telephone = StartDriver.find(decor, activity.getString(R.string.display_mode_phone));
		assertTrue(tablette.getHeight() > 0 && telephone.getHeight() > 0);
		View marque = ((View) tablette.getParent()).findViewById(R.id.img_checked);
		View autre = ((View) telephone.getParent()).findViewById(R.id.img_checked);
		assertTrue("the tablet mode marked", marque.isShown() && marque.getHeight() > 0 && !autre.isShown());
	}

	/** On the phone the hub's lines are plain rows: the list shows them all at once, and a line opens its window over the list. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void phoneHubShowsItsLinesAndOpensOne() {
		android.app.Activity activity = Robolectric.buildActivity(fr.zalritia.rovercash.smartphone.ui.activity.configuration_new.RCPhoneConfigurationActivity.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		ListView menu = activity.findViewById(R.id.phone_config_list);
		assertEquals(menu.getAdapter().getCount(), menu.getChildCount());

		menu.getChildAt(0).performClick();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_window_manager).getVisibility());
	}
}
