package fr.zalritia.rovercash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.process.DocValidationProcess;

/**
 * What the sales tests start from: a fresh lite company (see NewCompanyDatabaseTest) and the basket of the app's DocHolder;
 * with the articles, lines, payment and validation the other tests' fixtures share.
 */
public final class SaleFixture {

	private SaleFixture() {
	}

	static LMBVente newBasket() {
		NewCompanyDatabaseTest.createLiteCompany();
		return (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
	}

	/** RoverCashProfiles' lite path, then the admin seller it saved logged in (as the login screen leaves it). */
	public static LMBVendeur liteCompanyLoggedIn() {
		DocHolder.setCurrentHolder(new RCDocHolder());
		boolean[] configured = {false};
		RoverCashProfiles.handleLiteProfileConfiguration(RuntimeEnvironment.getApplication(), null, () -> configured[0] = true);
		assertTrue("lite profile configured", configured[0]);
		List<LMBVendeur> actifs = UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'");
		VendeurHolder.getInstance().setCurrentVendeur(actifs.get(0));
		VendeurHolder.getInstance().setConnected(true);
		return actifs.get(0);
	}

	/** An article priced TTC with one VAT rate, saved as the free-line popup (PopUpEncaissementLibre) prices it. */
	public static LMBArticle article(String lib, String puTtc, String tauxTva) {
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

	/** The basket's add path (Panier.addDocLine): unit price from the document's tariff, then addDocLineStdImpl. */
	public static LMBDocLineStandard add(LMDocument doc, LMBArticle article, int qte) {
		BigDecimal q = new BigDecimal(qte);
		DetailLineHelper helper = new DetailLineHelper(article, q, doc.getIdTarif());
		long id = doc.addDocLineStdImpl((LMDocument.SourceAddArticle) null, article, helper.getPuTtc(), helper.getDetailPu(), q, "", null);
		return doc.getDocLineByID(id);
	}

	/** What is due, paid in cash. */
	public static ReglementEspeces cash(LMDocument doc) {
		return new ReglementEspeces(ReglementMode.getEspecesEntrant(), doc.getToPayValue());
	}

	/**
	 * Pays the sale (as the payment popups hand it back, PaymentAddedListener) and validates it as the checkout does
	 * (DocValidationProcess on this screen), waiting for it up to this many seconds.
	 */
	public static void payAndValidate(Activity screen, LMBVente vente, Reglement payment, int seconds) {
		new PaymentAddedListener(null, vente) {
		}.onPaymentAdded(payment, false);
		boolean[] done = {false};
		new DocValidationProcess(screen, vente, new DocValidationProcess.OnDocValidation() {
			@Override
			public void onDocValidated(LMDocument doc) {
				super.onDocValidated(doc);
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (!done[0] && System.currentTimeMillis() < end) {
				StartDriver.settle(100);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertTrue("sale validated", done[0]);
	}

	/** The discount code seeded by the migrations (REMISE, free rate), as the discount screens list it. */
	static VenteCodeRemise codeRemise() {
		List<VenteCodeRemise> codes = UIFront.getListOf(new LMBSimpleSelect<>(VenteCodeRemise.class, "code_remise = 'REMISE'"));
		return codes.get(0);
	}

	static BigDecimal bd(String s) {
		return new BigDecimal(s);
	}
}
