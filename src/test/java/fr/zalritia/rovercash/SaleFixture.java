package fr.zalritia.rovercash;

import java.math.BigDecimal;
import java.util.List;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.model.utils.TvaUtils;

/** What the sales tests start from: a fresh lite company (see NewCompanyDatabaseTest) and the basket of the app's DocHolder. */
final class SaleFixture {

	private SaleFixture() {
	}

	static LMBVente newBasket() {
		NewCompanyDatabaseTest.createLiteCompany();
		return (LMBVente) DocHolder.getInstance().getNonNullCurrentDoc();
	}

	/** An article priced TTC with one VAT rate, saved as the free-line popup (PopUpEncaissementLibre) prices it. */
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

	/** The basket's add path (Panier.addDocLine): unit price from the document's tariff, then addDocLineStdImpl. */
	static LMBDocLineStandard add(LMDocument doc, LMBArticle article, int qte) {
		BigDecimal q = new BigDecimal(qte);
		DetailLineHelper helper = new DetailLineHelper(article, q, doc.getIdTarif());
		long id = doc.addDocLineStdImpl((LMDocument.SourceAddArticle) null, article, helper.getPuTtc(), helper.getDetailPu(), q, "", null);
		return doc.getDocLineByID(id);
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
