/*
 * History entry for order actions, stored in historique_commandes and linked to LMBCommande by
 * id_commande, with id_commande_contenu as the key of its content rows. EventTypeCommande names
 * the type COMMANDE and points back to this class for LMBHistoEventType. Unlike the article
 * history, trace here does not depend on debug mode.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBCommande;

public class LMBHistoCommande extends LMBHistoAbstract<LMBCommande> {

	public static final String SQL_TABLE = "historique_commandes";

	public static final String ID_COMMANDE = "id_commande";

	public LMBHistoCommande() {
		super(new EventTypeCommande());
	}


	public LMBHistoCommande(HistoriqueVendeurAction histo) {
		super(new EventTypeCommande(), histo);
	}

	@Override
	public int getIdRefType() {
		return (int) LMBHistoEventType.getID(new EventTypeCommande());
	}

	public static class EventTypeCommande extends LMBHistoEventType.EventsType {
		public static final String REF = "COMMANDE";

		@Override
		public Class getEventClass() {
			return LMBHistoCommande.class;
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
		return ID_COMMANDE;
	}

	@Override
	public Class<LMBCommande> getMetaModelClass() {
		return LMBCommande.class;
	}

	@Override
	public String getMetaModelPrimary() {
		return "id_commande";
	}

	@Override
	public String getMetaModelContentPrimary() {
		return "id_commande_contenu";
	}

	@Override
	public String getElementName(LMBMetaModel model) {
		return CommonsCore.getResourceString(R.string.commande_, String.valueOf(model.getKeyValue()));
	}

	public static void trace(HistoriqueVendeurAction histo) {
		// An action with no JSON params, or whose model key is 0 or negative, is dropped; any
		// other is added to LMBHistoriqueVendeurHolder.
		if (histo.jsonParams == null || histo.model.getKeyValue() <= 0) {
			return;
		}
		LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoCommande(histo));
	}
}
