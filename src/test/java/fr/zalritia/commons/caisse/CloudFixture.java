package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import fr.zalritia.backoffice.BackOfficeData;
import fr.zalritia.backoffice.LicenceServer;
import fr.zalritia.backoffice.StandInTls;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.SauvegardesFragment;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/**
 * The README's start as a user (back-office stand-in, sync, Claire's login, home screen) with a standard licence
 * set here: the free tier hides the closure, the cloud backups and the certification tools. The licence stand-in,
 * which serves the cloud's backup service on the address serveur_licence names, is this JVM's own.
 */
final class CloudFixture {

	final StartDriver driver;
	Activity home;

	private CloudFixture(StartDriver driver, Activity home) {
		this.driver = driver;
		this.home = home;
	}

	static CloudFixture start() throws Exception {
		StandInTls.installTrust();
		LicenceServer.start();
		// The app's holders are per-process singletons: the start is a new process's.
		StartDriver.newProcess();
		BackOfficeData.Seller claire = BackOfficeData.sellers().get(0);
		StartDriver driver = new StartDriver(claire.pseudo, claire.password).quiet();
		CloudFixture app = new CloudFixture(driver, driver.runUntil(AccueilActivity.class));
		assertTrue("home screen reached: " + app.home, app.home instanceof AccueilActivity);
		RoverCashLicense.getInstance().setCurrentLicense(RoverCashLicense.Licences.rc_standard);
		return app;
	}

	static LicenceServer cloud() {
		return LicenceServer.getRunning();
	}

	/** A catalogue article in the basket, paid by cheque (as the cheque popup hands it back) and validated as the checkout does. */
	LMBVente chequeSale() throws Exception {
		DocHolder.getInstance().clearCurrentDoc();
		LMBVente vente = (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
		LMBArticle article = (LMBArticle) UIFront.getListOf(LMBArticle.class, "SELECT * FROM articles LIMIT 1").get(0);
		SaleFixture.add(vente, article, 1);
		vente.setCurrentVendeurIfNull();
		SaleFixture.payAndValidate(home, vente, new ReglementCheque(ReglementMode.getChequesEntrant(), vente.getToPayValue(), "0001234", "Banque Postale", "Claire", null), 60);
		return vente;
	}

	/**
	 * Config > Sauvegardes > "Effectuer une sauvegarde", yes, restart: the app asks to be closed and started again;
	 * here the new process is the database closed, the profile dropped and the launcher started again.
	 */
	void manualBackupThenRestart() throws Exception {
		SauvegardesFragment page = new SauvegardesFragment(home);
		StartDriver.settle(1000);
		page.getView().findViewById(R.id.block_config_sauvegardes).findViewById(R.id.block_save_txt_btn).performClick();
		StartDriver.settle(500);
		yes();
		yes();
		StartDriver.settle(3500);
		StartDriver.newProcess();
		home = driver.runUntil(AccueilActivity.class);
		assertTrue("home screen after the restart: " + home, home instanceof AccueilActivity);
	}

	/** The end of the app's process: what the next test starts from is a new one's (a free licence). */
	static void endProcess() throws ReflectiveOperationException {
		StartDriver.newProcess();
		MappingManager.getInstance().clearMap();
		Field licence = RoverCashLicense.class.getDeclaredField("SINGLETON");
		licence.setAccessible(true);
		licence.set(null, null);
	}

	/** Taps "Oui" on the pop-up showing last. */
	static void yes() throws InterruptedException {
		yes("");
	}

	/** Taps "Oui" on the pop-up showing this text (a title, a message). */
	static void yes(String text) throws InterruptedException {
		Dialog d = dialogWith(R.id.yes_button, text);
		assertNotNull("a yes/no pop-up shows", d);
		d.findViewById(R.id.yes_button).performClick();
		StartDriver.settle(500);
	}

	static Dialog dialogWith(int id) {
		return dialogWith(id, "");
	}

	/** The pop-up showing last that holds this view and shows this text. */
	static Dialog dialogWith(int id, String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(id) != null && (text.isEmpty() || StartDriver.texts(d.getWindow().getDecorView()).contains(text))) {
				return d;
			}
		}
		return null;
	}

	private static String popups() {
		StringBuilder texts = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) texts.append(StartDriver.texts(d.getWindow().getDecorView()));
		}
		return texts.toString();
	}

	static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting: " + what + "; pop-ups: " + popups(), System.currentTimeMillis() < end);
			StartDriver.settle(100);
		}
	}
}
