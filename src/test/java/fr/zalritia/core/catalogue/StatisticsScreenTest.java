package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import fr.zalritia.rovercash.tablet.ui.activity.statistiques.StatistiqueActivity;

/** The tablet statistics screen in the free tier (no licence: the detailed statistics are refused). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StatisticsScreenTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
		VendeurHolder.getInstance().setCurrentVendeur((LMBVendeur) UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'").get(0));
	}

	@Test
	public void freeTierShowsTurnoverButNotTheDetailedStatistics() throws Exception {
		StatistiqueActivity activity = Robolectric.buildActivity(StatistiqueActivity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ListView tabs = activity.findViewById(R.id.stat_activity_list);
		// drawn: the statistics listed beside their chart (or its no-result notice), each given a height
		assertTrue(tabs.getHeight() > 100 && activity.findViewById(R.id.stat_activity_no_result).getHeight() > 100);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
			shown.addAll(StartDriver.texts(tabs.getAdapter().getView(i, null, tabs)));
		}
		// No licence: no margins, clients, category or brand statistics; the attendance ones need the back office.
		assertEquals(Arrays.asList(activity.getString(R.string.stat_activity_ca_ht), activity.getString(R.string.stat_activity_ca_ttc),
				activity.getString(R.string.stat_activity_nb_tic), activity.getString(R.string.stat_activity_panier)), shown);
	}
}
