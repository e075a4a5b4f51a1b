package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigTPEViewGenerator;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.ExampleDevice;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.RCTpe;

/** Job 58: payment-terminal configuration: a terminal added is stored (peripheriques_tpe) and its configuration card deletes it. */
@RunWith(RobolectricTestRunner.class)
public class TerminalConfigTest {

	private static List<HashMap<String, Object>> rows(String uuid) {
		return QueryExecutor.rawSelect("SELECT * FROM peripheriques_tpe WHERE uuid = '" + uuid + "'");
	}

	/** The stored JSON brings the terminal back as the same driver with the same id, as at the next start-up. */
	@Test
	public void addedTerminalIsStoredAndReloadedAsTheSameDriver() {
		PayFixture.basket(null);
		ExampleDevice tpe = new ExampleDevice();
		RCTpe.addPaymentDevice(tpe);
		RCTpe.setFavori(tpe);

		List<HashMap<String, Object>> saved = rows(tpe.getUUID());
		assertEquals(1, saved.size());
		JSONObject json = GetterUtil.getJson(saved.get(0), "json");
		PaymentDevice relu = RCTpe.instanciate(json);
		assertTrue(relu instanceof ExampleDevice);
		assertEquals(tpe.getUUID(), relu.getUUID());
		assertEquals(tpe.getUUID(), RCPaymentDevice.Utils.getFavori().getUuid());
	}

	/** "Supprimer" on the terminal's card, then "Supprimer" in the question: the terminal leaves the list and the table. */
	@Test
	public void configurationCardDeletesTheTerminal() {
		PayFixture.basket(null);
		ExampleDevice tpe = new ExampleDevice();
		RCTpe.addPaymentDevice(tpe);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] notified = {false};
		View card = new ConfigTPEViewGenerator(host, new RCPaymentDevice(tpe), device -> notified[0] = true).generateTpeConfigurationView();

		card.findViewById(R.id.btnSupprimer).performClick();
		ShadowLooper.idleMainLooper();
		Dialog question = ShadowDialog.getLatestDialog();
		assertNotNull(question);
		question.findViewById(R.id.no_button).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(notified[0]);
		assertNull(RCTpe.getByUUID(tpe.getUUID()));
		assertTrue(rows(tpe.getUUID()).isEmpty());
	}

	/** The terminals window: the favourite on its own starred card, the other terminal in the list, and the offer to change the favourite. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void terminalsWindowShowsTheFavouriteAndTheOthers() {
		PayFixture.basket(null);
		ExampleDevice favori = new ExampleDevice();
		RCTpe.addPaymentDevice(favori);
		RCTpe.setFavori(favori);
		RCTpe.addPaymentDevice(new ExampleDevice());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		View window = new TabletConfigTPEWindow(host, new TabletConfigurationWindowManager(host, new LinearLayout(host)), 0).getView();
		ShadowLooper.idleMainLooper();

		LinearLayout defaut = window.findViewById(R.id.config_tpe_default);
		assertEquals(1, defaut.getChildCount());
		assertEquals(View.VISIBLE, defaut.getChildAt(0).findViewById(R.id.star_tpe).getVisibility());
		assertEquals(host.getString(R.string.switch_default_tpe), ((TextView) window.findViewById(R.id.change_default_tpe)).getText().toString());
		LinearLayout others = window.findViewById(R.id.containerPaymentDevices);
		for (long end = System.currentTimeMillis() + 10000; others.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals(1, others.getChildCount());
	}
}
