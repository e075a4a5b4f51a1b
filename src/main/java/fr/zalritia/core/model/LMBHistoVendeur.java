/*
 * History record type for seller events, stored in historique_vendeur under the id_superviseur key
 * and describing LMBVendeur models by their full name. Its event type ref "VENDEUR" is resolved to
 * a row of historique__events_types through LMBHistoEventType.getID, which creates that row the
 * first time it is needed. trace queues a record in the holder and saves the holder at once.
 */
package fr.zalritia.core.model;

public class LMBHistoVendeur extends LMBHistoAbstract<LMBVendeur> {

    public static final String SQL_TABLE = "historique_vendeur";
    public static final String ID_SUPERVISEUR = "id_superviseur";

    /**
     * Passed to LMBHistoEventType.getID and to the superclass constructors; getEventClass lets
     * getClassType instantiate this class reflectively through the public no-argument constructor.
     */
    public static class EventTypeVendeur extends LMBHistoEventType.EventsType{
        public static final String REF = "VENDEUR";

        @Override
        public String name() {
            return REF;
        }

        @Override
        public Class getEventClass() {
            return LMBHistoVendeur.class;
        }
    }

    @Override
    public String getKeyObject() {
        return ID_SUPERVISEUR;
    }

    @Override
    public Class<LMBVendeur> getMetaModelClass() {
        return LMBVendeur.class;
    }

    @Override
    public String getElementName(LMBMetaModel metaModel) {
        return ((LMBVendeur)metaModel).getNomComplet();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        // May insert the "VENDEUR" event type row on first use; the long id is narrowed to int by
        // the cast.
        return (int)LMBHistoEventType.getID(new EventTypeVendeur());
    }

    public LMBHistoVendeur(HistoriqueVendeurAction action) {
        super(new EventTypeVendeur(), action);
    }

    public LMBHistoVendeur() {
        super(new EventTypeVendeur());
    }

    public static void trace(HistoriqueVendeurAction action){
        // Nothing is recorded when the action carries no JSON parameters or its model has no
        // positive key, such as a model never saved.
        if(action.jsonParams == null || action.model.getKeyValue() <= 0){
            return;
        }
        LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoVendeur(action));
        // Saves immediately after queuing, unlike LMBHistoVente.trace, which only queues.
        LMBHistoriqueVendeurHolder.saveInDatabase();
    }

    @Override
    public String getMetaModelPrimary() {
        return "id_vendeur";
    }

    @Override
    public String getMetaModelContentPrimary() {
        return null;
    }
}
