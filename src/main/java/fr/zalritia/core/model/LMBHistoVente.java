/*
 * History record type for sale events, stored in historique_ventes under the id_vente key with
 * content rows keyed by id_vente_contenu. The event type ref "VENTE" is resolved to a row id
 * through LMBHistoEventType.getID, which inserts the row on first use. getElementName labels the
 * model either as a sale or as a basket depending on its status. trace only queues a record in the
 * holder; saving is left to later holder calls.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

public class LMBHistoVente extends LMBHistoAbstract<LMBVente> {

    public static final String SQL_TABLE = "historique_ventes";
    public static final String ID_VENTE = "id_vente";

    /**
     * getEventClass points getClassType at this class, which must keep its public no-argument
     * constructor.
     */
    public static class EventTypeVente extends LMBHistoEventType.EventsType{
        public static final String REF = "VENTE";

        @Override
        public String name() {
            return REF;
        }

        @Override
        public Class getEventClass() {
            return LMBHistoVente.class;
        }
    }

    @Override
    public String getKeyObject() {
        return ID_VENTE;
    }

    @Override
    public Class<LMBVente> getMetaModelClass() {
        return LMBVente.class;
    }

    @Override
    public String getElementName(LMBMetaModel metaModel) {
        LMDocumentWithCarac vente = (LMDocumentWithCarac) metaModel;
        // Only the validee and aregler statuses produce the sale label; every other status gets
        // the basket label. Example: a sale with key 42 and status aregler yields the vente_
        // resource formatted with "42".
        if(vente != null && (vente.getStatut() == LMBVente.VenteStatus.validee || vente.getStatut() == LMBVente.VenteStatus.aregler)){
            return CommonsCore.getResourceString(R.string.vente_, String.valueOf(metaModel.getKeyValue()));
        } else {
            return CommonsCore.getResourceString(R.string.panier_, String.valueOf(metaModel.getKeyValue()));
        }
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        // The cast narrows the long id to int; the first call may insert the "VENTE" type row.
        return (int)LMBHistoEventType.getID(new EventTypeVente());
    }

    public LMBHistoVente(HistoriqueVendeurAction action) {
        super(new EventTypeVente(), action);
    }

    public LMBHistoVente() {
        super(new EventTypeVente());
    }

    public static void trace(HistoriqueVendeurAction action){
        // Skips actions without JSON parameters or whose model has no positive key.
        if(action.jsonParams == null || action.model.getKeyValue() <= 0){
            return;
        }
        // Queued only: no saveInDatabase call here, so the record stays in the holder until
        // something else saves it.
        LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoVente(action));
    }

    @Override
    public String getMetaModelPrimary() {
        return "id_vente";
    }

    @Override
    public String getMetaModelContentPrimary() {
        return  "id_vente_contenu";
    }
}
