package fr.zalritia.commons.clients;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.SaleFixture;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

/** The state the sale and customer screens start from: a fresh lite company, its admin seller logged in, the app's basket. */
final class DocsFixture {

	private DocsFixture() {
	}

	/** RoverCashProfiles' lite path, then the admin seller it saved as the current seller (as the login screen does). */
	static LMBVendeur liteCompany() {
		LMBVendeur admin = SaleFixture.liteCompanyLoggedIn();
		OuvertureDeCaisse.ouvrir();
		return admin;
	}

	/** An active seller with this login, saved. */
	static LMBVendeur seller(String login) {
		LMBVendeur vendeur = new LMBVendeur();
		vendeur.setData(LMBVendeur.LOGIN, login);
		vendeur.setData(LMBVendeur.ACTIF, 1);
		vendeur.save();
		return vendeur;
	}

	static LMBVente newBasket() {
		liteCompany();
		return (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
	}

	static LMBArticle article(String lib, String puTtc, String tauxTva) {
		return SaleFixture.article(lib, puTtc, tauxTva);
	}

	static LMBDocLineStandard add(LMDocument doc, LMBArticle article, int qte) {
		return SaleFixture.add(doc, article, qte);
	}

	/** A private customer saved as the creation screen saves it (LMBClient.save runs checkParams). */
	static LMBClient client(String nom, String prenom) {
		LMBClient client = new LMBClient();
		client.setNom(nom);
		client.setPrenom(prenom);
		client.setActif(true);
		client.save();
		return client;
	}

	/** Pays what is due in cash, as the payment popups hand it back (PaymentAddedListener). */
	static void pay(LMBVente vente) {
		new PaymentAddedListener(null, vente) {
		}.onPaymentAdded(SaleFixture.cash(vente), false);
	}

	/** Pays the basket in cash (PaymentAddedListener, as the payment popups) and validates it (DocValidationProcess, as the checkout). */
	static LMBVente validate(LMBVente vente) {
		SaleFixture.payAndValidate(activity(), vente, SaleFixture.cash(vente), 120);
		return UIFront.getById(new LMBSimpleSelectById(LMBVente.class, vente.getKeyValue()));
	}

	/** A network Epson receipt printer added as AddNewPrinterProcess adds one, then made the favourite (no connection test). */
	static LMBAbstractPrinter epsonPrinter() {
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 192.168.1.50", "192.168.1.50", "");
		printer.save(false);
		printer.setFavori(null);
		return printer;
	}

	/** Waits until the Epson stand-in has received more than {@code before} jobs; returns all its jobs' text lines after that point. */
	static List<String> printedSince(int before) {
		for (int i = 0; i < 100 && com.epson.eposprint.Print.getPrinted().size() <= before; i++) settle();
		List<List<String>> jobs = com.epson.eposprint.Print.getPrinted();
		List<String> lines = new java.util.ArrayList<>();
		for (List<String> job : jobs.subList(Math.min(before, jobs.size()), jobs.size())) lines.addAll(job);
		return lines;
	}

	static boolean anyContains(List<String> lines, String text) {
		for (String l : lines) if (l.contains(text)) return true;
		return false;
	}

	/** The README's start on the tablet, as a new process (StartDriver: sync with the back-office stand-in, Claire logged in): the home screen. */
	static Activity home() throws Exception {
		StartDriver.newProcess();
		// nor the config_apk that ConfigAPK keeps until a restart
		fr.zalritia.core.config.variable.datas.ConfigAPK.reset();
		return new StartDriver("Claire", "1234").quiet().runUntil(AccueilActivity.class);
	}

	/** Taps what shows this text under root (its first clickable parent), as a user does, then lets the screen settle. */
	static void tap(View root, String text) throws InterruptedException {
		View v = StartDriver.find(root, text);
		org.junit.Assert.assertNotNull(text + " shown: " + StartDriver.texts(root), v);
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
		StartDriver.settle(1500);
	}

	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Lets AsyncTasks and posted work finish. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	static void assertAmount(String expected, BigDecimal actual) {
		org.junit.Assert.assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
	}
}
