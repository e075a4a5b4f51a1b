package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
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

import com.alnolix.fr.jc3api.JC3ApiUtils;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigTPEViewGenerator;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayCardActivityOld;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.tpe.ExampleDevice;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.concert.ConcertDevice;
import fr.zalritia.tpe.ingenico.IngenicoC3;
import fr.zalritia.tpe.ingenico.IngenicoDevice;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpestandin.ConcertTerminal;

/**
 * Payment-terminal configuration: a network terminal added from the terminals window and then paid on, a terminal
 * added is stored (peripheriques_tpe) and its configuration card deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalConfigTest {

	private static List<HashMap<String, Object>> rows(String uuid) {
		return QueryExecutor.rawSelect("SELECT * FROM peripheriques_tpe WHERE uuid = '" + uuid + "'");
	}

	/**
	 * Config > Périphériques > TPE, "Ajouter un TPE" as a user: Wi-Fi/Ethernet, "Concert", the terminal's address and
	 * port (its stand-in); the pairing finds the Concert version the terminal speaks and stores it. A card payment at
	 * the checkout then goes to that terminal for the amount asked and pays the sale.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void concertTerminalAddedFromTheWindowTakesTheCardPayment() throws Exception {
		ConcertTerminal terminal = ConcertTerminal.start();
		LMBVente vente = PayFixture.basket("12.50");
		PayFixture.addNetworkTerminal();
		PayFixture.waitFor(() -> PayFixture.dialogWith(R.id.selectable_container_nice) != null);
		Dialog types = PayFixture.dialogWith(R.id.selectable_container_nice);
		StartDriver.find(types.getWindow().getDecorView(), "Concert").performClick();
		types.findViewById(R.id.txtValidate).performClick();
		// The terminal's address, then its port, as the pairing asks them.
		while (true) {
			for (long end = System.currentTimeMillis() + 30000; PayFixture.dialogWith(R.id.multi_input_container) == null && !(RCTpe.getFavori() instanceof ConcertDevice); ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)) {
				assertTrue("pairing asked nothing more; the terminal was asked " + terminal.getRequests(), System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
			Dialog saisie = PayFixture.dialogWith(R.id.multi_input_container);
			if (saisie == null) break;
			List<EditText> champs = new ArrayList<>();
			collect(saisie.findViewById(R.id.multi_input_container), champs);
			boolean ip = champs.size() > 1 || StartDriver.texts(saisie.getWindow().getDecorView()).toString().contains("IP");
			champs.get(0).setText(ip ? "127.0.0.1" : String.valueOf(terminal.getPort()));
			if (champs.size() > 1) champs.get(1).setText(String.valueOf(terminal.getPort()));
			saisie.findViewById(R.id.yes_button).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, rows(RCTpe.getFavori().getUUID()).size());

		PopupPayCardActivityOld popup = PayFixture.open(PopupPayCardActivityOld.class, PayFixture.choose(vente, ReglementMode.getCarteBancaireEntrant()));
		PayFixture.validate(popup);
		PayFixture.waitFor(popup::isFinishing);
		assertTrue(PayFixture.deliver(popup, vente));
		assertTrue(vente.isPaid());
		List<java.util.Map<String, String>> demandes = terminal.getRequests();
		assertEquals("1250", demandes.get(demandes.size() - 1).get("CB"));
		assertEquals(PaymentDeviceType.CONCERT.name(), vente.getReglementList().get(0).getExtras().get("tpe_type"));
		// The terminal list outlives the test in this JVM.
		RCTpe.delete(RCTpe.getFavori(), false);
		terminal.stop();
	}

	private static void collect(View v, List<EditText> champs) {
		if (v instanceof EditText) champs.add((EditText) v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), champs);
		}
	}

	/**
	 * "Édition simple" in the options of an Ingenico C3 terminal's card, as a user: the Axis address, its port and the
	 * TPV number typed go into the c3config that the terminal's C3 driver reads before each operation, and are stored
	 * with the terminal.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void c3TerminalSimpleEditionWritesTheC3config() throws Exception {
		PayFixture.basket(null);
		IngenicoDevice tpe = new IngenicoDevice();
		tpe.constructJSONObject(new JSONObject().put("name", "Ingenico C3").put("ingenico_type", "C3").put("protocole", "C3")
				.put("connexion", new JSONObject().put("type", "NETWORK").put("address", "127.0.0.1")));
		RCTpe.addPaymentDevice(tpe);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View card = new ConfigTPEViewGenerator(host, new RCPaymentDevice(tpe), device -> { }).generateTpeConfigurationView();
		card.findViewById(R.id.config_init_options).performClick();
		ShadowLooper.idleMainLooper();
		Dialog options = PayFixture.dialogWith(R.id.selectable_container_nice);
		StartDriver.find(options.getWindow().getDecorView(), "Édition simple").performClick();
		options.findViewById(R.id.txtValidate).performClick();
		PayFixture.waitFor(() -> PayFixture.dialogWith(R.id.containerInputs) != null
				&& PayFixture.dialogWith(R.id.containerInputs).findViewById(R.id.containerInputs).isShown());
		Dialog saisie = PayFixture.dialogWith(R.id.containerInputs);
		List<EditText> champs = new ArrayList<>();
		collect(saisie.findViewById(R.id.containerInputs), champs);
		champs.get(0).setText("127.0.0.1");
		champs.get(1).setText("9710");
		champs.get(2).setText("00009890");
		saisie.findViewById(R.id.btnYes).performClick();
		PayFixture.waitFor(() -> StartDriver.texts(saisie.getWindow().getDecorView()).toString().contains("Paramètres sauvegardés"));
		saisie.findViewById(R.id.btnNo).performClick();
		ShadowLooper.idleMainLooper();

		List<String> c3config = new ArrayList<>();
		assertTrue(JC3ApiUtils.readC3ConfigList(IngenicoC3.getC3ConfigDir(), c3config, null));
		assertTrue(c3config.toString(), c3config.contains("AXIS_COM=socket 127.0.0.1 9710"));
		assertTrue(c3config.toString(), c3config.stream().anyMatch(l -> l.replace(" ", "").equals("TPV_NUMBER=00009890")));
		JSONObject stored = GetterUtil.getJson(rows(tpe.getUUID()).get(0), "json");
		assertEquals(9710, stored.getJSONObject("config_monetique").getInt("axis_port"));
		RCTpe.delete(tpe, false);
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

	/** A terminal's choice validated with nothing picked, then closed with the cross: the terminal is told the prompt was cancelled. */
	@Test
	public void choiceValidatedEmptyThenClosedIsCancelled() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] cancelled = {false};
		new UIBuiltIn(host, "Ingenico").onChoice(List.of("Ingénico C3", "Ingénico PCL"), true, new PaymentDevice.Result<Integer>() {
			@Override
			public void run(Integer choice) {
				throw new AssertionError("nothing was chosen");
			}

			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		});
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btnYes).performClick();
		prompt.findViewById(R.id.btnClose).performClick();

		assertTrue(cancelled[0]);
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
