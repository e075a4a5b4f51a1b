package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;

/** Job 56: preference values as the Preferences lines (ConfigNumberLine, toggles) write them through MappingManager. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void companyObjectiveIsStoredInTheCompanyDatabase() {
		MappingManager mm = MappingManager.getInstance();
		assertEquals("default objective", Integer.valueOf(5), mm.getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));

		assertTrue(mm.setVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, 12));

		assertEquals("12", QueryExecutor.rawSelectValue("SELECT " + EntrepriseCache.CONFIGURATION_VALUE + " FROM entreprise_configurations"
				+ " WHERE configuration_key = 'goal_nb_tic_dayly'").toString());
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Integer.valueOf(12), MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
	}

	@Test
	public void aBooleanPreferenceRefusesAnythingButTrueFalseOneZero() {
		MappingManager mm = MappingManager.getInstance();
		assertTrue(mm.setVariableValue((fr.zalritia.core.config.variable.definition.RoverCashVariable) RoverCashVariableInstance.OPTION_PREPA_2_COLONNES, "1"));
		assertFalse(mm.setVariableValue((fr.zalritia.core.config.variable.definition.RoverCashVariable) RoverCashVariableInstance.OPTION_PREPA_2_COLONNES, "oui"));
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Boolean.TRUE, MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.OPTION_PREPA_2_COLONNES));
	}

	@Test
	public void erasingACompanyValueGivesBackTheDefault() {
		MappingManager mm = MappingManager.getInstance();
		mm.setVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, 30);
		assertTrue(mm.eraseVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
		EntrepriseCache.invalidateForAllProfiles();
		assertEquals(Integer.valueOf(5), MappingManager.newInstance().getVariableValue(RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
	}
}
