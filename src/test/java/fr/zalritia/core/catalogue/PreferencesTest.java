/*
 * Tests company preferences written through MappingManager: a value set is stored as text in
 * entreprise_configurations and read back by a fresh manager once EntrepriseCache is invalidated.
 * A boolean preference accepts only some strings, and erasing a value returns the default. A last
 * test drives ConfigurationActivity on a tablet screen, deleting a payment-mode group from the
 * checkout preferences and checking both the table and the view.
 */
package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;

/** Preference values as the Preferences lines (ConfigNumberLine, toggles) write them through MappingManager. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void companyObjectiveIsStoredInTheCompanyDatabase() {
		MappingManager mm = MappingManager.getInstance();
		// Before any write the daily ticket objective reads its default of 5.
		assertEquals("default objective", Integer.valueOf(5), mm.getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));

		assertTrue(mm.setVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, 12));

		// rawSelectValue returns an Object, so toString() is needed to compare with the stored
		// text "12".
		assertEquals("12", QueryExecutor.rawSelectValue("SELECT " + EntrepriseCache.CONFIGURATION_VALUE + " FROM entreprise_configurations"
				+ " WHERE configuration_key = 'goal_nb_tic_dayly'").toString());
		// Without invalidating the cache, the new manager could return the cached 12 instead of
		// reading the database.
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Integer.valueOf(12), MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
	}

	@Test
	public void aBooleanPreferenceRefusesAnythingButTrueFalseOneZero() {
		MappingManager mm = MappingManager.getInstance();
		// The cast selects the setVariableValue overload used here; "1" is accepted, "oui" is
		// refused and leaves the stored value at true.
		assertTrue(mm.setVariableValue((fr.zalritia.core.config.variable.definition.RoverCashVariable) RoverCashVariableInstance.OPTION_PREPA_2_COLONNES, "1"));
		assertFalse(mm.setVariableValue((fr.zalritia.core.config.variable.definition.RoverCashVariable) RoverCashVariableInstance.OPTION_PREPA_2_COLONNES, "oui"));
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Boolean.TRUE, MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.OPTION_PREPA_2_COLONNES));
	}

	@Test
	public void erasingACompanyValueGivesBackTheDefault() {
		MappingManager mm = MappingManager.getInstance();
		// Writes 30 first so the erase has a company value to remove; afterwards the default 5 is
		// read again.
		mm.setVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, 30);
		assertTrue(mm.eraseVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Integer.valueOf(5), MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
	}

	/** Préférences générales > Encaissement of a company without back office, modes grouped: a group's delete icon puts its modes back in no group. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void checkoutPreferencesDeleteAPaymentGroup() {
		// A seller must be current before the configuration screen is built; get(0) needs at least
		// one active seller.
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
		fr.zalritia.core.CommonsCore.setTabletMode();
		MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.MODES_GROUP_FROM_RC, true);
		// get() throws if no payment mode is named "Chèque" in the fixture.
		ReglementMode cheque = ReglementMode.get().stream().filter(m -> "Chèque".equals(m.getLibelle())).findFirst().get();
		// Puts the cheque mode in group "Papier", so there is a group to delete.
		cheque.setGroupeRC("Papier");
		ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		CatalogueFixture.tap(StartDriver.find(decor, "Préférences générales"));
		View line = StartDriver.find(decor, "Encaissement");
		while (StartDriver.find(line, "Configurer") == null) line = (View) line.getParent();
		CatalogueFixture.tap(StartDriver.find(line, "Configurer"));

		line = StartDriver.find(decor, activity.getString(R.string.config_pref_grouper_modes));
		while (line.findViewById(R.id.imgMenu) == null) line = (View) line.getParent();
		CatalogueFixture.tap(line.findViewById(R.id.imgMenu));
		View papier = StartDriver.find(decor, "Papier");
		// The delete icon sits under the same parent as the "Papier" label.
		CatalogueFixture.tap(((View) papier.getParent()).findViewById(R.id.imgDelete));

		// No mode may keep "Papier" as its group, and its label must be gone from the screen.
		assertFalse("no mode left in the group", QueryExecutor.rawSelectValues("SELECT groupe_rc FROM reglements_modes_groupes_rc").contains("Papier"));
		assertEquals(null, StartDriver.find(decor, "Papier"));
	}

}
