package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigCashDrawerWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigRFIDWindow;
import fr.zalritia.commons.activities.encaissement.especes.PopupPayMonnayeurActivity;
import fr.zalritia.commons.activities.encaissement.especes.PopupRefundMonnayeurActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.DrawerCallback;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.rfid.RFID;
import fr.zalritia.core.rfid.RFIDDevice;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.ConfigurationActivity;

/**
 * Peripherals. The cash drawer is opened through the favourite printer (DrawerManager, as the checkout opens it on "ENCAISSER");
 * with no printer configured the request reports it instead of opening anything.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralsTest {

	@Test
	public void drawerRequestWithoutPrinterReportsNoPrinter() {
		PayFixture.basket(null);
		LMBPrinterUtils.setFavori("");
		StringBuilder outcome = new StringBuilder();
		DrawerManager.openDrawer("ENCAISSER", null, new DrawerCallback() {
			@Override
			public void onOpenSuccessed() {
				outcome.append("opened");
			}

			@Override
			public void onNoPrinter() {
				outcome.append("no printer");
			}

			@Override
			public void onNotAuthorized() {
				outcome.append("not authorized");
			}
		});
		assertEquals("no printer", outcome.toString());
	}

	/**
	 * A cash machine saved active for the shop's currency (as AddNewMonnayeurProcess saves it) takes over cash:
	 * the checkout opens the cash-machine popup for a sale, and its refund popup for a return.
	 */
	@Test
	public void activeCashMachineTakesOverCashPayments() {
		LMBVente vente = PayFixture.basket("20.00");
		MonnayeurModel glory = new MonnayeurModel();
		glory.setIdDevise(DeviseHolder.getCurrentId());
		glory.setStatutAppairage(true);
		glory.setActif(true);
		glory.save();
		try {
			Intent it = PayFixture.choose(vente, ReglementMode.getEspecesEntrant());
			assertEquals(PopupPayMonnayeurActivity.class.getName(), it.getComponent().getClassName());
			Intent rendu = PayFixture.choose(vente, ReglementMode.getRenduMonnaie());
			assertEquals(PopupRefundMonnayeurActivity.class.getName(), rendu.getComponent().getClassName());
		} finally {
			glory.setActif(false);
			glory.save();
		}
	}

	/**
	 * Périphériques > Tiroirs-caisses on a phone: the terminal's drawer on its starred default line (the phone moves the
	 * "change" link under the title), and tapping its identification opens the identification pop-up.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void drawerWindowOnThePhoneShowsTheDrawerAndIdentifiesIt() {
		PayFixture.basket(null);
		CommonsCore.setPhoneMode();
		Activity host = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View window = new ConfigCashDrawerWindow(host, new TabletConfigurationWindowManager(host, new LinearLayout(host)), 0).getView();
		ViewGroup defaut = window.findViewById(R.id.config_drawer_default);
		assertEquals(View.VISIBLE, defaut.getChildAt(0).findViewById(R.id.star_printer).getVisibility());

		StartDriver.find(defaut, host.getString(R.string.device_not_identified)).performClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog popup = PayFixture.dialogWith(R.id.identify_device_nfc);
		assertTrue(StartDriver.texts(popup.getWindow().getDecorView()).contains(host.getString(R.string.cfg_identifier_nfc)));
	}

	/**
	 * Périphériques > RFID, "Ajouter" with a Bluetooth device paired: the choice offers it, a LAN reader and the virtual
	 * one; the virtual reader picked becomes the terminal's reader, shown with its type.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void rfidReaderChoiceOffersTheLanAndVirtualReaders() {
		PayFixture.basket(null);
		CommonsCore.setTabletMode();
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
		Activity host = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		View window = new ConfigRFIDWindow(host, new TabletConfigurationWindowManager(host, new LinearLayout(host)), 0).getView();
		window.findViewById(R.id.config_rfid_add).performClick();
		ShadowLooper.idleMainLooper();
		android.app.Dialog choix = PayFixture.dialogWith(R.id.selectable_container_nice);
		List<String> offered = StartDriver.texts(choix.getWindow().getDecorView());
		assertTrue(offered.toString(), offered.contains(RFIDDevice.Type.NETWORK.label) && offered.contains(RFIDDevice.Type.VIRTUAL.label));
		try {
			StartDriver.find(choix.getWindow().getDecorView(), RFIDDevice.Type.VIRTUAL.label).performClick();
			choix.findViewById(R.id.txtValidate).performClick();
			PayFixture.waitFor(() -> StartDriver.texts(window).contains(RFIDDevice.Type.VIRTUAL.label));
		} finally {
			RFID.removeDevice();
		}
	}
}
