package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.SauvegardesFragment;
import fr.zalritia.core.RoverCashLicense;

/**
 * Job 14: the terminal closure (Config > Sauvegardes > Clôture, GestionClotureTerminalPopup) needs a licence above
 * starter and a back-office (LMB) profile (RoverCashLicense.Cas.CLOTURE). In the free tier it is refused: the backups
 * page does not offer it.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalClosureTest {

	@Test
	public void closureIsNotOfferedInTheFreeTier() {
		CaisseFixture.liteCompany();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		View page = new SauvegardesFragment(activity).getView();

		assertFalse(RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.CLOTURE));
		assertEquals(View.GONE, page.findViewById(R.id.block_config_cloture_caisse).getVisibility());
	}
}
