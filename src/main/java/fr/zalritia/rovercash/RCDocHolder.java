/*
 * Holds the current sales document and decides which kind of document a new basket becomes: a
 * sale, order, delivery note or quote. The choice lives in defaultType. It is derived from two
 * configuration variables, but a setCurrentDocTypeX call can override it. instanciateNewDoc
 * consumes the override and then recomputes defaultType. The type and id of the active document
 * are stored as JSON in DOCUMENT_ACTIF. init reads them back, so an unfinished document is
 * restored when the holder starts.
 */
package fr.zalritia.rovercash;

import android.content.Context;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.CheckVente;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RCDocHolder extends DocHolder<RCDocHolder.RCDocTypes> {

	public RCDocHolder() {
		// Only a change to NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS recomputes the type. Setting
		// ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS alone does not.
		RoverCashVariableInstance.NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS.addVariableSetListener(new Runnable() {
			@Override
			public void run() {
				updateCurrentType();
			}
		});
		updateCurrentType();
	}

	private void updateCurrentType(){
		boolean nouveau_panier_as_c = RoverCashVariableInstance.NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS.get();
		boolean saisie_commande_c = RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get();
		// With both variables true, new baskets become orders. If either is false, for example
		// true and false, they become sales.
		defaultType = (nouveau_panier_as_c && saisie_commande_c ? RCDocTypes.commande : RCDocTypes.vente);
	}

	public static RCDocHolder getInstance(){
		// The cast only works if the shared INSTANCE was created as an RCDocHolder. Otherwise it
		// throws ClassCastException.
		return (RCDocHolder) INSTANCE;
	}

	public String getResumePanier(Context context){
		// The same integer article count fills the number in the text and picks the plural form,
		// so 1 selects the singular.
		return context.getString(R.string.articles_panier, String.valueOf(GetterUtil.getInt(getNbArticles())), context.getResources().getQuantityString(R.plurals.articles_plurals, GetterUtil.getInt(getNbArticles())), LMBPriceDisplay.getDisplayablePriceWithDevise(getMontant()));
	}

    @Override
    public void instanciateNewDoc(long id_tarif){
		// This only logs a warning. An in-progress document is still replaced below.
		if(isNotNull() && getCurrent().getStatut() == LMBVente.VenteStatus.encours){
			Log_Dev.vente.w(RCDocHolder.class, "instanciateNewDoc",  "Il y a déjà un doc encours : " + getCurrent().getDocTypeString() + " " + getCurrent().getKeyValue());
		}
        switch (defaultType){
			case vente:
				setCurrent(new LMBVente());
				break;
			case blc:
				setCurrent(new LMBBlc());
				break;
			case commande:
				setCurrent(new LMBCommande());
				break;
			case devis:
				setCurrent(new LMBDevis());
				break;
			default:
				break;
		}

		boolean nouveau_panier_as_c = RoverCashVariableInstance.NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS.get();
		boolean saisie_commande_c = RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get();

		// Resetting after creation makes a one-off setCurrentDocTypeX override apply to a single
		// new document only.
		defaultType = (nouveau_panier_as_c && saisie_commande_c ? RCDocTypes.commande : RCDocTypes.vente);
		getCurrent().setIdTarif(id_tarif);

        getCurrent().doSaveOrUpdate();
        saveAsActiveDoc();
    }

    @Override
    protected void init() {
        LMDocument activeDoc = loadActiveDoc();

		if(activeDoc == null){
			Log_Dev.vente.i(RCDocHolder.class, "init", "active Doc null");
		}

        // Cancelled or validated documents are not restored. If the current document is already
        // the same one, it is left alone.
        if(activeDoc!=null && !activeDoc.isCancelled() && !activeDoc.isValidated()){
            if(isNull() || !activeDoc.isSameAs(getCurrent())){
                setCurrentDocument(activeDoc);
            }
        }
    }

    @Override
    public synchronized Result setCurrentDocument(LMDocument doc) {
        Result result = super.setCurrentDocument(doc);
        // Only a document the base class actually set is persisted, so a refused change never
        // overwrites DOCUMENT_ACTIF.
        if(result == Result.SET) {
            saveAsActiveDoc();
        }
        return result;
    }


    private void saveAsActiveDoc(){
        JSONObject json = new JSONObject();
        try {
            // These keys are the ones loadActiveDoc reads back: the SQL table name and the
            // document key.
            json.put("doc_type", getCurrent().getSQLTable());
            json.put("id", getCurrent().getKeyValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RoverCashVariableInstance.DOCUMENT_ACTIF.set(json.toString());
        Log_Dev.vente.i(getClass(), "saveActiveDoc", "Vente id : " + getCurrent().getKeyValue() + " nombre de lignes : " + getCurrent().getContentList().size() + " prix : " + getCurrent().getMontantTTC());
    }


    private static LMDocument loadActiveDoc(){
        JSONObject json = GetterUtil.getJson(RoverCashVariableInstance.DOCUMENT_ACTIF.get());
        Log_Dev.vente.i(RCDocHolder.class, "loadActiveDoc", json.toString());
        Long id = GetterUtil.getLong(json, "id", 0L);
        // A missing id defaults to 0, so any id that is absent, zero or negative means there is no
        // active document.
        if(id<=0){
            return null;
        }
        String doctype = GetterUtil.getString(json, "doc_type", null);

        if(StringUtils.isBlank(doctype)){
            return null;
        }
        // String.matches must match the whole string, so only the exact table names "ventes",
        // "commandes" and "blcs" are recognised.
        if(doctype.matches("ventes")){
            // The sale's status is read straight from the database first, so a sale cancelled
            // since it was saved is not reopened.
            LMBVente.VenteStatus status = LMBVente.VenteStatus.get(QueryExecutor.rawSelectValue("SELECT vente_statut FROM ventes WHERE id_vente = "+id));
            if(status == LMBVente.VenteStatus.annule){
                return null;
            }
            return UIFront.getById(LMBVente.class, id);
        }
        else if(doctype.matches("commandes")){
            // Orders are loaded through the model class that ModelBridge supplies rather than a
            // fixed class.
            return UIFront.getById(ModelBridge.getInstance().getCommande(), id);
        }
        else if(doctype.matches("blcs")){
            return UIFront.getById(LMBBlc.class, id);
        }
        // Any other table name restores nothing.
        return null;
    }

    @Override
    public void setCurrentDocTypeCommande() {
        // These setters only choose the type for the next instanciateNewDoc, which then resets it
        // from configuration.
        defaultType = RCDocTypes.commande;
    }

    @Override
    public void setCurrentDocTypeBlc() {
        defaultType = RCDocTypes.blc;
    }

    @Override
    public void setCurrentDocTypeVente() {
        defaultType = RCDocTypes.vente;
    }

    /**
     * Each CheckVente query is true for exactly one constant.
     */
    public static enum RCDocTypes implements CheckVente {

        vente, commande, blc, devis;

        @Override
        public boolean isVente() {
            return this == vente;
        }

        @Override
        public boolean isCommande() {
            return this == commande;
        }

        @Override
        public boolean isBonLivraison() {
            return this == blc;
        }

        @Override
        public boolean isDevis() {
            return this == devis;
        }
    }


}
