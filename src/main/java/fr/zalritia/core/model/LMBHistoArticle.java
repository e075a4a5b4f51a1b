/*
 * History entry for article actions, stored in historique_articles and linked to LMBArticle
 * through id_article. The nested EventTypeArticle names the event type ARTICLE and points back to
 * this class, and getIdRefType resolves that type to an id through LMBHistoEventType. trace
 * records a HistoriqueVendeurAction only in debug mode, and only when the action has JSON params
 * and its model has a positive key.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.articles.LMBArticle;

public class LMBHistoArticle extends LMBHistoAbstract<LMBArticle> {

	public static final String SQL_TABLE = "historique_articles";

	public static final String ID_ARTICLE = "id_article";

	public LMBHistoArticle() {
		super(new EventTypeArticle());
	}

	public LMBHistoArticle(HistoriqueVendeurAction histo) {
		super(new EventTypeArticle(), histo);
	}

	@Override
	public int getIdRefType() {
		return (int) LMBHistoEventType.getID(new EventTypeArticle());
	}

	public static class EventTypeArticle extends LMBHistoEventType.EventsType {
		public static final String REF = "ARTICLE";

		@Override
		public Class getEventClass() {
			return LMBHistoArticle.class;
		}

		@Override
		public String name() {
			return REF;
		}
	}

	@Override
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyObject() {
		return ID_ARTICLE;
	}

	@Override
	public Class<LMBArticle> getMetaModelClass() {
		return LMBArticle.class;
	}

	@Override
	public String getMetaModelContentPrimary() {
		// Articles have no content-row key, unlike orders, which return id_commande_contenu.
		return null;
	}

	@Override
	public String getMetaModelPrimary() {
		return "id_article";
	}

	@Override
	public String getElementName(LMBMetaModel model) {
		return CommonsCore.getResourceString(R.string.article_, String.valueOf(model.getKeyValue()));
	}

	public static void trace(HistoriqueVendeurAction histo) {
		if (!DebugHolder.DEBUG.get()) {
			return;
		}
		if (histo.jsonParams == null || histo.model.getKeyValue() <= 0) {
			return;
		}
		LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoArticle(histo));
	}
}
