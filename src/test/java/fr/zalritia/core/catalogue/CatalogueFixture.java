package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.rovercash.RCDocHolder;

/** The state the catalogue tests start from: a lite company set up as the app does it, with its admin seller. */
final class CatalogueFixture {

	private CatalogueFixture() {
	}

	static void liteCompany() {
		// A fresh process: the app's singletons that cache the previous company's values start empty.
		MappingManager.getInstance().clearMap();
		ListFavorisHolder.resetInstance();
		DocHolder.setCurrentHolder(new RCDocHolder());
		boolean[] configured = {false};
		RoverCashProfiles.handleLiteProfileConfiguration(RuntimeEnvironment.getApplication(), null, () -> configured[0] = true);
		assertTrue("lite profile configured", configured[0]);
		EntrepriseCache.invalidateForAllProfiles();
	}

	/** A category saved as the category pop-up (PopupManageCategArticle) saves it, once the tree is recalculated. */
	static LMBCategArticle categorie(String lib, long parentId) throws InterruptedException {
		LMBCategArticle categ = new LMBCategArticle();
		categ.setData(LMBCategArticle.LIBELLE, lib);
		boolean[] ended = {false};
		LMBCategArticle.saveNewCateg(categ, parentId, () -> ended[0] = true);
		long until = System.currentTimeMillis() + 10_000;
		while (!ended[0] && System.currentTimeMillis() < until) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("category tree recalculated", ended[0]);
		return categ;
	}

	/** An article at 20% VAT, saved as the article sheet saves it. */
	static LMBArticle article(String lib, String codeBarre, String puHt) {
		return article(lib, codeBarre, puHt, null);
	}

	static LMBArticle article(String lib, String codeBarre, String puHt, LMBCategArticle categ) {
		LMBTaxe tva20 = null;
		for (LMBTaxe t : TvaUtils.getTvaListAndDefaultIndex().first) {
			if (t.getTvaValue().compareTo(new BigDecimal("20")) == 0) tva20 = t;
		}
		LMBArticle article = new LMBArticle();
		article.setLibelle(lib);
		article.setCodeBarre1(codeBarre);
		article.setPuHT(new BigDecimal(puHt));
		// The price block (ArticlePricesBloc) keeps both prices.
		article.setPuTTC(new BigDecimal(puHt).multiply(new BigDecimal("1.2")).setScale(2, java.math.RoundingMode.HALF_UP));
		article.upsertTVA(tva20);
		if (categ != null) article.setCategCategorie(categ);
		article.save();
		return article;
	}

	/** Taps a view as a finger does: on it or the first clickable parent; then the screen answers. */
	static void tap(android.view.View view) {
		while (!view.isClickable()) view = (android.view.View) view.getParent();
		view.performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}
}
