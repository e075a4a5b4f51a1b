package fr.zalritia.commons.clients;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.caisse.OuvertureDeCaisse;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.RCDocHolder;

/** The state the sale and customer screens start from: a fresh lite company, its admin seller logged in, the app's basket. */
final class DocsFixture {

	private DocsFixture() {
	}

	/** RoverCashProfiles' lite path, then the admin seller it saved as the current seller (as the login screen does). */
	static LMBVendeur liteCompany() {
		DocHolder.setCurrentHolder(new RCDocHolder());
		boolean[] configured = {false};
		RoverCashProfiles.handleLiteProfileConfiguration(RuntimeEnvironment.getApplication(), null, () -> configured[0] = true);
		assertTrue("lite profile configured", configured[0]);
		List<LMBVendeur> actifs = UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'");
		VendeurHolder.getInstance().setCurrentVendeur(actifs.get(0));
		VendeurHolder.getInstance().setConnected(true);
		OuvertureDeCaisse.ouvrir();
		return actifs.get(0);
	}

	static LMBVente newBasket() {
		liteCompany();
		return (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
	}

	static LMBArticle article(String lib, String puTtc, String tauxTva) {
		LMBTaxe tva = null;
		for (LMBTaxe t : TvaUtils.getTvaListAndDefaultIndex().first) {
			if (t.getTvaValue().compareTo(new BigDecimal(tauxTva)) == 0) tva = t;
		}
		LMBArticle article = new LMBArticle();
		article.setLibelle(lib);
		article.setPuTTC(new BigDecimal(puTtc));
		article.upsertTVA(tva);
		article.setPuHT(Maths.getHTOf(new BigDecimal(puTtc), tva));
		article.save();
		return article;
	}

	static LMBDocLineStandard add(LMDocument doc, LMBArticle article, int qte) {
		BigDecimal q = new BigDecimal(qte);
		DetailLineHelper helper = new DetailLineHelper(article, q, doc.getIdTarif());
		long id = doc.addDocLineStdImpl((LMDocument.SourceAddArticle) null, article, helper.getPuTtc(), helper.getDetailPu(), q, "", null);
		return doc.getDocLineByID(id);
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
		}.onPaymentAdded(new ReglementEspeces(ReglementMode.getEspecesEntrant(), vente.getToPayValue()), false);
	}

	/** Pays the basket in cash (PaymentAddedListener, as the payment popups) and validates it (DocValidationProcess, as the checkout). */
	static LMBVente validate(LMBVente vente) {
		pay(vente);
		boolean[] done = {false};
		new DocValidationProcess(activity(), vente, new DocValidationProcess.OnDocValidation() {
			@Override
			public void onDocValidated(LMDocument doc) {
				super.onDocValidated(doc);
				done[0] = true;
			}
		});
		for (int i = 0; i < 100 && !done[0]; i++) settle();
		assertTrue("sale validated", done[0]);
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
