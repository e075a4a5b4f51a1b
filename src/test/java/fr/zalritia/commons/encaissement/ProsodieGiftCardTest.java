package fr.zalritia.commons.encaissement;

import static fr.zalritia.commons.encaissement.PayFixture.assertAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.backoffice.BackOfficeServer;
import fr.zalritia.commons.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.ingenico.IngenicoDevice;
import fr.zalritia.tpestandin.C3Terminal;

/**
 * Gift card payment with an Ingenico C3, the one terminal that takes Prosodie gift cards (its stand-in: C3Terminal). A class of
 * its own, for one start from the README's per JVM: the app's message daemons, which bring the back office's update
 * of its gift card mode, keep their state in statics and pull nothing after a second start.
 */
@RunWith(RobolectricTestRunner.class)
public class ProsodieGiftCardTest {

	/**
	 * From the start, an Ingenico C3 added from Config > Périphériques > TPE (its stand-in found on the network,
	 * initialised) and the back office's gift card mode made Prosodie: "Carte cadeau" on the checkout goes to the
	 * terminal, which refuses a card whose balance is too small (the refusal shown, nothing recorded), then debits
	 * one that holds enough, and the sale is paid.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void prosodieGiftCardIsDebitedOnTheC3Terminal() throws Exception {
		android.app.Activity home = new StartDriver("Claire", "1234").quiet().runUntil(fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity.class);
		// the back office makes its gift card mode Prosodie (a reglement_mode.update message)
		BackOfficeServer bo = BackOfficeServer.getRunning();
		bo.queueMessage(bo.getCanaux().get(0).getIdConnecteur(), "reglement_mode.update", "{\"id_reglement_mode\":17,\"ref_reglement_mode\":\"\","
				+ "\"lib\":\"Carte cadeau\",\"abrev\":\"KDO\",\"id_reglement_type\":17,\"params\":\"{\\\"operateurs\\\":\\\"prosodie\\\"}\","
				+ "\"actif\":1,\"systeme\":0,\"ordre\":17}");
		C3Terminal terminal = C3Terminal.start();
		terminal.issueGiftCard("6035000000000001", 100);
		terminal.issueGiftCard("6035000000000002", 1000);
		PayFixture.addNetworkTerminal();
		choose("Ingénico");
		choose("Ingénico C3");
		PayFixture.waitFor(() -> PayFixture.dialogWith(R.id.multi_input_container) != null);
		List<EditText> champs = new ArrayList<>();
		collect(PayFixture.dialogWith(R.id.multi_input_container).findViewById(R.id.multi_input_container), champs);
		champs.get(0).setText("127.0.0.1"); // Axis IP, Axis Port, N° TPV
		champs.get(1).setText("9710");
		champs.get(2).setText("00009890");
		if (champs.size() > 3) champs.get(3).setText("127.0.0.1"); // Terminal IP, asked when the scan found none (its port taken by another run)
		PayFixture.dialogWith(R.id.multi_input_container).findViewById(R.id.yes_button).performClick();
		PayFixture.waitFor(() -> PayFixture.dialogText().contains("PSD... OK"));
		tapInDialog("Rapport d'initialisation", "Valider");
		PayFixture.waitFor(() -> RCTpe.getFavori() instanceof IngenicoDevice);
		// the back office's update reaches the app on one of its next pulls of messages (every 15 to 60 s)
		for (long end = System.currentTimeMillis() + 150000; QueryExecutor.rawSelect("SELECT 1 FROM reglements_modes WHERE id_reglement_mode = 17 AND params LIKE '%prosodie%'").isEmpty(); StartDriver.settle(200)) {
			assertTrue("the gift card mode's update was not pulled", System.currentTimeMillis() < end);
		}
		PayFixture.tap(home, "Café expresso");
		LMBVente vente = (LMBVente) fr.zalritia.core.holder.DocHolder.getInstance().getCurrentDoc();
		home.findViewById(R.id.btn_encaisser).performClick();
		android.app.Activity checkout = PayFixture.next();
		terminal.present("6035000000000001");
		PayFixture.tap(checkout, "Carte cadeau");
		android.app.Activity popup = PayFixture.next();
		assertTrue(StartDriver.texts(popup.getWindow().getDecorView()).contains("Ingénico C3"));
		PayFixture.validate(popup);
		PayFixture.waitFor(() -> StartDriver.texts(popup.getWindow().getDecorView()).toString().contains("Provision insuffisante (311-16)"));
		PayFixture.backTo(checkout, popup);
		assertTrue(vente.getReglementList().isEmpty());
		assertEquals(Long.valueOf(100), terminal.balance("6035000000000001"));

		terminal.present("6035000000000002");
		PayFixture.pay(checkout, "Carte cadeau", p -> { });
		PayFixture.waitFor(checkout::isFinishing);
		assertTrue(vente.isPaid());
		Reglement r = vente.getReglementList().get(0);
		assertTrue(r instanceof ReglementCarteCadeau);
		assertAmount("1.50", r.getAmount());
		assertEquals(Long.valueOf(850), terminal.balance("6035000000000002"));

		// a Smartbox gift box whose activation failed on this line: its retry pop-up, as the app shows it, stays up on
		// Back, and its cancel reports the failure (the error shown)
		CoffretSmartbox coffret = new CoffretSmartbox();
		coffret.setActivity(home);
		coffret.setDocument(vente);
		coffret.setDocLine((LMBDocLineStandard) vente.getDocLines().get(0));
		ArticleEffetListener.get().needRetrySmartBoxPopup(coffret);
		Dialog smartbox = PayFixture.dialogWith(R.id.popup_smartbox_button_cancel);
		smartbox.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue("Back leaves the Smartbox pop-up up", smartbox.isShowing());
		smartbox.findViewById(R.id.popup_smartbox_button_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(smartbox.isShowing());
		assertTrue(PayFixture.dialogText().contains(home.getString(R.string.rapprochement_client)));
	}

	/** The button showing {@code button} tapped in the dialog that shows {@code text}. */
	private static void tapInDialog(String text, String button) {
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (d.isShowing() && StartDriver.texts(d.getWindow().getDecorView()).toString().contains(text)) {
				View v = StartDriver.find(d.getWindow().getDecorView(), button);
				while (!v.isClickable()) v = (View) v.getParent();
				v.performClick();
				ShadowLooper.idleMainLooper();
			}
		}
	}

	private static void collect(View v, List<EditText> champs) {
		if (v instanceof EditText) champs.add((EditText) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), champs);
		}
	}

	/** The dialog choice showing this text picked and validated. */
	private static void choose(String text) {
		PayFixture.waitFor(() -> PayFixture.dialogWith(R.id.selectable_container_nice) != null
				&& StartDriver.find(PayFixture.dialogWith(R.id.selectable_container_nice).getWindow().getDecorView(), text) != null);
		Dialog choix = PayFixture.dialogWith(R.id.selectable_container_nice);
		StartDriver.find(choix.getWindow().getDecorView(), text).performClick();
		choix.findViewById(R.id.txtValidate).performClick();
	}

}
