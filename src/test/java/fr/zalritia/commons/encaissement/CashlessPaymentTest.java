package fr.zalritia.commons.encaissement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.garvimexstandin.GarviMexDaemon;
import fr.zalritia.garvimexstandin.InstallGarviMexDaemon;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.tpe.garvimex.GarviMexDevice;
import fr.zalritia.tpe.garvimex.LMGarviMexSDK;

/**
 * Cashless payment. The checkout's "Cashless" mode opens the GarviMex popup; once validated, the GarviMex
 * screen binds the daemon (its stand-in, GarviMexDaemon) and waits for a card on the NFC reader; the card tapped, the
 * daemon debits it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CashlessPaymentTest {

	private static final byte[] CARD = {0x04, 0x11, 0x22, 0x33};
	private static final byte[] POOR_CARD = {0x04, 0x44, 0x55, 0x66};

	/** From the start, on the tablet's checkout: a card holding too little refused, then a loaded card pays the coffee. */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void cardTappedOnTheCheckoutPaysTheSale() throws Exception {
		InstallGarviMexDaemon.nfcReaderOn(RuntimeEnvironment.getApplication());
		Activity checkout = PayFixture.checkout("Café expresso");
		// from here on a receiver registered without saying whether it is exported fails, as on Android 14 for a target of 34
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		LMBVente vente = (LMBVente) DocHolder.getInstance().getCurrentDoc();
		GarviMexDaemon daemon = GarviMexDaemon.getRunning();
		daemon.load(POOR_CARD, 100);
		daemon.load(CARD, 2000);

		Activity refused = payWithCard(checkout, POOR_CARD);
		assertEquals(PayFixture.str(fr.zalritia.tpe.R.string.garvimex_popup_no_solde),
				((TextView) refused.findViewById(fr.zalritia.commons.R.id.popup_pay_cb_message)).getText().toString());
		assertEquals(100, daemon.balance(POOR_CARD));
		assertTrue(vente.getReglementList().isEmpty());

		payWithCard(checkout, CARD);
		PayFixture.waitFor(checkout::isFinishing);
		assertEquals(2000 - 150, daemon.balance(CARD));
		Reglement paid = vente.getReglementList().get(0);
		assertEquals("Cashless", paid.getReglementMode().getLibelle());
		PayFixture.assertAmount("1.50", paid.getAmount());
		assertEquals("TIC-00001", vente.getReference());
	}

	@After
	public void exportFlagsUnchecked() {
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	/** "Cashless" tapped and validated, then the card tapped on the reader once the GarviMex screen listens; returns the popup. */
	private static Activity payWithCard(Activity checkout, byte[] card) throws Exception {
		PayFixture.tap(checkout, "Cashless");
		Activity popup = PayFixture.next();
		Object before = LMGarviMexSDK.getInstance() == null ? null : ReflectionHelpers.getField(LMGarviMexSDK.getInstance(), "cashlessCallback");
		PayFixture.validate(popup);
		ActivityController<?> reader = started();
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
		// listening: the reader's foreground dispatch on, and this operation's callback set
		PayFixture.waitFor(() -> nfc.getEnabledActivity() == reader.get()
				&& ReflectionHelpers.getField(LMGarviMexSDK.getInstance(), "cashlessCallback") != before);
		tap(reader, nfc, card);
		PayFixture.backTo(checkout, popup);
		return popup;
	}

	/** What Android's NFC dispatch does for a tag: fills the foreground dispatch's intent and hands it to the screen. */
	private static void tap(ActivityController<?> reader, ShadowNfcAdapter nfc, byte[] id) {
		Tag tag = Tag.createMockTag(id, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0L);
		Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
		intent.fillIn(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id), 0);
		reader.newIntent(intent);
		PayFixture.waitFor(() -> reader.get().isFinishing());
	}

	private static ActivityController<?> started() {
		Intent[] it = {null};
		PayFixture.waitFor(() -> (it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(GarviMexDevice.GarviMexActivity.class.getName(), it[0].getComponent().getClassName());
		return Robolectric.buildActivity(GarviMexDevice.GarviMexActivity.class, it[0]).setup();
	}
}
