/*
 * Drives a customer order through a step-by-step checkout: delivery mode, departure stock,
 * customer signature, deposit, and finally switching the order to en cours. next() checks these
 * steps in order and asks the UI callback to show the first one that is not yet met, or finishes
 * the cycle. Each answer from the UI comes back through setModeLivraison, setStockDepart,
 * setSignature or checkAcompte; these update and save the order, then call next() again. The
 * volatile "pass_acompte" flag, reset in the constructor, records that the deposit step was
 * skipped. Allowed stocks and delivery modes are read lazily from configuration and cached on the
 * instance.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class CycleDeCommande {

    public interface UICycleDeCommande {
        void onErrorDejaEnCours();
        void onClientNull();

        void afficherModeLivraison();
        void addArticleLivraison(LMBCommande commande, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener);
        void afficherStockDepart();
        void afficherSignature();
        void afficherAcompte();

        void afficherFin();
    }

    private LMBCommande commande;
    private UICycleDeCommande listener;
    /**
     * Allowed home-delivery modes and store-pickup modes, filled together by
     * getLivraisonsAutorisees. Both stay null until first requested.
     */
    private List<LMBModeLivraison> livraisonDomiciles;
    private List<LMBModeLivraison> livraisonMagasins;
    /**
     * Allowed departure stocks, computed by getStocksDepart on first call. They are reused while
     * non-null, so a later change of delivery mode does not recompute them.
     */
    private List<LMBStock> stocksDepart;

    public CycleDeCommande(LMBCommande commande, UICycleDeCommande listener) {
        // Prints the order-cycle configuration values to stderr only when
        // DebugHolder.AF.isMyTablette() is true.
        if (DebugHolder.AF.isMyTablette()) {
            System.err.println("ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS : " + RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS.get());
            System.err.println("NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS : " + RoverCashVariableInstance.NOUVEAUX_PANIERS_AS_COMMANDES_CLIENTS.get());
            System.err.println("DEFAULT_MODE_TRANSPORT_COMMANDES_CLIENTS : " + RoverCashVariableInstance.DEFAULT_MODE_TRANSPORT_COMMANDES_CLIENTS.get());
            System.err.println("MODE_TRANSPORT_COMMANDES_CLIENTS : " + RoverCashVariableInstance.MODE_TRANSPORT_COMMANDES_CLIENTS.get());
            System.err.println("DEFAULT_STOCKS_DEPART_COMMANDES_CLIENTS : " + RoverCashVariableInstance.DEFAULT_STOCKS_DEPART_COMMANDES_CLIENTS.get());
            System.err.println("STOCKS_DEPART_COMMANDES_CLIENTS : " + RoverCashVariableInstance.STOCKS_DEPART_COMMANDES_CLIENTS.get());
            System.err.println("IMPOSER_PAIEMENT_ACOMPTE : " + RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE.get());
            System.err.println("IMPOSER_PAIEMENT_ACOMPTE_VALUE : " + RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE_VALUE.get());
            System.err.println("DEMANDER_SIGNATURE_CLIENT : " + RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT.get());
        }

        this.commande = commande;
        // Resets the skip-deposit flag so each new cycle asks for the deposit again, unless
        // something is already paid.
        commande.setDataVolatile("pass_acompte", false);
        this.listener = listener;

    }

    /**
     * CREATE is sent only when next() returns true: the order was still being entered and had a
     * client. A pending UI step also returns true.
     */
    public void start(){
        if(next()){
            commande.send(LMBEvent.Type.CREATE);
        }
    }

    private boolean next(){
        // Only an order still in ensaisie status can go through the cycle. Otherwise the current
        // document is cleared and the UI is told the order is already in progress.
        if (commande.getStatut() != LMBCommande.CmdStatus.ensaisie) {
            DocHolder.getInstance().clearCurrentDoc();
            listener.onErrorDejaEnCours();
            return false;
        }

        if (commande.getClient() == null) {
            listener.onClientNull();
            return false;
        }

        // The delivery-mode step is unmet when no mode is set, or when the mode is a pickup with
        // no store id (id <= 0).
        LMBModeLivraison livraison = commande.getModeLivraison();

        if(livraison == null){
            listener.afficherModeLivraison();
            return true;
        }
        else if (livraison.isEnlevement() && commande.getMagasinLivraisonID() <= 0) {
            listener.afficherModeLivraison();
            return true;
        }

        // With several allowed stocks the user must choose. With exactly one, it is set and saved
        // automatically and the cycle goes on. A null or empty list leaves the stock unset and
        // also goes on.
        if(commande.getIdStockDepart() <= 0){
            List<LMBStock> stocksDepart = getStocksDepart();
            if (stocksDepart != null) {
                if (stocksDepart.size() > 1) {
                    listener.afficherStockDepart();
                    return true;
                } else if (stocksDepart.size() == 1) {
                    commande.setIdStockDepart(stocksDepart.get(0).getKeyValue());
                    commande.doSaveOrUpdate(true);
                }
            }
        }


        // Asks for a signature only when the configuration requires one and none is attached yet.
        if (RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT.get()
                && !commande.hasAttachedSignature()) {
            listener.afficherSignature();
            return true;
        }

        // Shows the deposit step while the paid amount is exactly zero and the step has not been
        // skipped. Example: paid 0 and pass_acompte false calls afficherAcompte. Once checkAcompte
        // has set the flag, next() passes this step.
        boolean bPassAcompte = GetterUtil.getBoolean(commande.getDataVolatile("pass_acompte"), false);
        if (!bPassAcompte && commande.getReglements().getPaidValue().compareTo(BigDecimal.ZERO) == 0) {
            listener.afficherAcompte();
            return true;
        }

        // All steps are met: the order becomes en cours and is saved, the UI shows the end screen,
        // and the current document is released.
        commande.setEnCours();
        commande.doSaveOrUpdate(true);

        listener.afficherFin();
        DocHolder.getInstance().clearCurrentDoc();
        return true;
    }

    /**
     * Saves the order and releases the current document without touching its status.
     */
    public void end(){
        Log_Dev.commande.i(CycleDeCommande.class, "end", commande.toString());
        commande.doSaveOrUpdate(true);
        DocHolder.getInstance().clearCurrentDoc();
    }

    /**
     * Returns the validation messages from check, empty on success. On success the optional
     * comment becomes an info line. If the mode has a linked article id, a new in-memory article
     * carrying that id is built. For home delivery it is priced at the shipping fee, takes the
     * taxes of the stored article, and derives its HT price from the TTC price. For pickup it is
     * labelled with the store name. The valorisation flag is set to false and every veEdit value
     * to 0 before the UI adds it; the cycle then resumes in onDone.
     */
    public List<String> setModeLivraison(ModeLivraisonHolder holder){
        List<String> erreurs = holder.check(commande);
        if (erreurs.isEmpty()) {
            if(StringUtils.isNotBlank(holder.commentaire)){
                commande.addDocLineInfo(holder.commentaire);
            }
            LMBModeLivraison modeLivraison = commande.getModeLivraison();
            long articleLivraison = modeLivraison.getArticleID();
            if(articleLivraison > 0){
                LMBArticle article = new LMBArticle();
                if (modeLivraison.isLivraison()) {
                    article.setLibelle(modeLivraison.getLibelle());
                    article.setPuTTC(holder.fraisPort);
                    LMBArticle articleInf = (LMBArticle) UIFront.getById(LMBArticle.class, articleLivraison);
                    if(articleInf != null) {
                        article.setListeTaxesVente(articleInf.getTaxes());
                        article.setPuHT(Maths.getHTOf(article.getPuTTC(), article.getTaxes()));
                    }
                }
                else {
                    article.setLibelle("Enlèvement magasin : " + holder.magasin.getLibelle());
                }
                article.setKeyValue(articleLivraison);
                article.setValorisationMustBeEdited(false);
                article.setVeEditLib(0);
                article.setVeEditQte(0);
                article.setVeEditPrix(0);
                article.setVeEditTVA(0);
                article.setVeEditDescription(0);
                listener.addArticleLivraison(commande, article, new LMBAbstractDocument.RCResultAddArticleListener() {
                    @Override
                    public void onDone(long docLineID) {
                        // Marks the new line as coming from the delivery mode and flags it
                        // is_article_livraison, so removePreviousArticleLivraison can find and
                        // drop it if the mode changes later. Then it saves and resumes the cycle.
                        LMBDocLineStandard newDocLine = commande.getDocLineByID(docLineID);
                        newDocLine.getDetailsQte().setOrigine(DetailsQte.Origine.MODE_LIVRAISON);
                        newDocLine.addInfos_supp("is_article_livraison", true);
                        newDocLine.updateRowInDatabase();
                        commande.doSaveOrUpdate(true);
                        next();
                    }
                });
            }
            else{
                commande.doSaveOrUpdate(true);
                next();
            }
        }
        return erreurs;
    }

    /**
     * Returns a message to display. An empty string means the stock was stored and the cycle moved
     * on. setSignature and checkAcompte follow the same convention.
     */
    public String setStockDepart(long idStock){
        if(idStock <= 0){
            return "Vous devez sélectionner un stock de départ";
        }
        commande.setIdStockDepart(idStock);
        commande.doSaveOrUpdate(true);
        next();
        return "";
    }

    public String setSignature(Bitmap signature){
        if(signature == null){
            return "Une signature du document est obligatoire.";
        }
        // The signature is attached and saved before next(), so the signature step is then seen as
        // met.
        commande.attachSignature(signature);
        commande.doSaveOrUpdate(true);
        next();
        return "";
    }

    /**
     * When a deposit is imposed, returns an error while the paid amount is zero or less; once
     * something is paid, the cycle continues. When no deposit is imposed, pass_acompte is set so
     * next() skips the step even with nothing paid. In both successful cases montant_acompte is
     * cleared before continuing.
     */
    public String checkAcompte(){
        if(RoverCashVariableInstance.IMPOSER_PAIEMENT_ACOMPTE.get()){
            if (commande.getReglements().getPaidValue().compareTo(BigDecimal.ZERO) <= 0) {
                return "Un acompte est obligatoire.";
            }
        }
        else{
            commande.setDataVolatile("pass_acompte", true);
        }
        commande.setDataVolatile("montant_acompte", null);
        next();
        return "";
    }


    public List<LMBStock> getStocksDepart() {
        if(stocksDepart == null) {
            LMBModeLivraison modeLivraison = commande.getModeLivraison();
            // For a pickup, the only departure stock is the pickup store's stock, in a fixed-size
            // one-element list.
            if(modeLivraison != null && commande.getModeLivraison().isEnlevement()){
                stocksDepart = Arrays.asList(commande.getMagasinLivraison().getStock());
            }
            else {
                JSONArray jsonStocksDepart = RoverCashVariableInstance.STOCKS_DEPART_COMMANDES_CLIENTS.get();
                List<Long> idAutorises = new ArrayList<>();
                // An empty STOCKS_DEPART_COMMANDES_CLIENTS configuration falls back to the current
                // stock id from StocksHolder.
                if (jsonStocksDepart.length() == 0) {
                    idAutorises.add(StocksHolder.getIdStock());
                } else {
                    for (int i = 0; i < jsonStocksDepart.length(); i++) {
                        idAutorises.add(Utils.JSONUtils.getLong(jsonStocksDepart, i));
                    }
                }
                if (idAutorises.size() > 0) {
                    // Example: configured ids [3, 7] give the clause "id_stock IN (3, 7)".
                    String idClause = StringUtils.join(idAutorises, ", ");
                    stocksDepart = UIFront.getListOf(new LMBSimpleSelect<>(LMBStock.class, "id_stock IN (" + idClause + ")"));
                }
                // A null result is only logged; next() then treats the stock step as needing no
                // choice.
                if(stocksDepart == null){
                    Log_Dev.commande.w(CycleDeCommande.class, "getStocksDepart", "stocksDepart null: config:"+jsonStocksDepart.toString()+", idAutorises:"+ StringUtils.join(idAutorises, ", "));
                }
            }
        }
        return stocksDepart;
    }

    /**
     * Rebuilds both cached lists whenever either is null. Ids come from
     * MODE_TRANSPORT_COMMANDES_CLIENTS; an empty configuration leaves both lists empty. The log
     * text is always built, but it is only emitted, with dumps of the magasins and livraison_modes
     * tables, when info logging is enabled for commande.
     */
    private void getLivraisonsAutorisees(){
        if(livraisonDomiciles == null || livraisonMagasins == null) {
            livraisonMagasins = new ArrayList<>();
            livraisonDomiciles = new ArrayList<>();
            JSONArray jsonModeDeTransport = RoverCashVariableInstance.MODE_TRANSPORT_COMMANDES_CLIENTS.get();
            String log = "Commande " + commande;
            log += "\nMODE_TRANSPORT_COMMANDES_CLIENTS : "+jsonModeDeTransport.toString();

            List<Long> idAutorises = new ArrayList<>();
            for (int i = 0; i < jsonModeDeTransport.length(); i++) {
                idAutorises.add(Utils.JSONUtils.getLong(jsonModeDeTransport, i));
            }
            if (idAutorises.size() > 0) {
                // Example: ids [2, 5] give "id_livraison_mode IN (2, 5)", which is ANDed with each
                // type clause below.
                String idClause = "id_livraison_mode IN (" + StringUtils.join(idAutorises, ", ") + ")";
                // The type name goes through DatabaseUtils.sqlEscapeString, which quotes it as an
                // SQL string literal.
                String typeClause = "type = " + DatabaseUtils.sqlEscapeString(LMBModeLivraison.ModeLivraisonType.livraison.name());
                livraisonDomiciles = UIFront.getListOf(new LMBSimpleSelect<>(LMBModeLivraison.class, typeClause + " AND " + idClause));

                if(Log_Dev.commande.i()){
                    if(!livraisonDomiciles.isEmpty()) {
                        log += "\n- Livraisons domicile :";
                        for (LMBModeLivraison livraisonDomicile : livraisonDomiciles) {
                            log += "\n-- " + livraisonDomicile.getLibelle();
                        }
                    }
                    else{
                        log += "\nAucun livraison à domicile";
                    }
                }

                typeClause = "type = " + DatabaseUtils.sqlEscapeString(LMBModeLivraison.ModeLivraisonType.enlevement.name());
                List<LMBModeLivraison> livraisonEnlevement = UIFront.getListOf(new LMBSimpleSelect<>(LMBModeLivraison.class, typeClause + " AND " + idClause));
                // Pickup modes with no attached store are left out of the allowed pickup list.
                for (LMBModeLivraison livraison : livraisonEnlevement) {
                    if(!livraison.getMagasins().isEmpty()) {
                        livraisonMagasins.add(livraison);
                    }
                }

                if(Log_Dev.commande.i()){
                    if(!livraisonMagasins.isEmpty()) {
                        log += "\n- Livraisons magasin :";
                        for (LMBModeLivraison livraisonDomicile : livraisonMagasins) {
                            log += "\n-- " + livraisonDomicile.getLibelle();
                        }
                    }
                    else{
                        log += "\nAucun livraison magasin";
                    }
                }
            }
            else{
                log += "\nAucun mode transport de commande autorisé";
            }

            if(Log_Dev.commande.i()){
                log += "\n"+ fr.zalritia.core.utils.Utils.dumpTable("magasins");
                log += "\n"+ fr.zalritia.core.utils.Utils.dumpTable("livraison_modes");
                Log_Dev.commande.i(getClass(), "getLivraisonAutorisees", log);

            }
        }
    }

    public List<LMBModeLivraison> getLivraisonDomicilesAutorisees() {
        getLivraisonsAutorisees();
        return livraisonDomiciles;
    }

    public List<LMBModeLivraison> getLivraisonMagasinsAutorisees() {
        getLivraisonsAutorisees();
        return livraisonMagasins;
    }

    /**
     * Takes the mode id from the order, falling back to DEFAULT_MODE_TRANSPORT_COMMANDES_CLIENTS,
     * and returns null when both are <= 0. This is separate from commande.getModeLivraison(),
     * which next() uses.
     */
    public LMBModeLivraison getModeLivraison(){
        long idModeLivraison = commande.getIdLivraisonMode();
        if(idModeLivraison <= 0){
            idModeLivraison = RoverCashVariableInstance.DEFAULT_MODE_TRANSPORT_COMMANDES_CLIENTS.get();
        }

        return  idModeLivraison > 0 ?(LMBModeLivraison) UIFront.getById(new LMBSimpleSelectById<>(LMBModeLivraison.class, idModeLivraison)) : null;
    }

    /**
     * Form values the UI fills before calling setModeLivraison. fraisPort starts at zero, so a
     * delivery with no fee entered gets a price of 0.
     */
    public static class ModeLivraisonHolder {
        public LMBModeLivraison modeLivraison;
        public LMBMagasin magasin;
        public BigDecimal fraisPort = BigDecimal.ZERO;
        public String adresse;
        public String ville;
        public String codePostal;
        public String telephone;
        public String commentaire;

        /**
         * Sets the order's store from MAGASIN_ID before any validation, so it is set even when
         * errors are returned. Home delivery requires address, postcode and city, and gathers all
         * missing messages at once; pickup requires a store. Values reach the order only when
         * their checks pass. A mode that is neither delivery nor pickup is not written to the
         * order, but it still clears the previous delivery lines and replaces the note.
         */
        private List<String> check(LMBCommande commande) {
            List<String> erreurs = new ArrayList<>();
            commande.setMagasinID(RoverCashVariableInstance.MAGASIN_ID.get());


            if(modeLivraison == null){
                erreurs.add("Vous devez renseigner un mode de livraison.");
                return erreurs;
            }
            if (modeLivraison.isLivraison()) {
                if(StringUtils.isBlank(adresse)){
                    erreurs.add("Vous devez renseigner une adresse.");
                }
                if(StringUtils.isBlank(codePostal)){
                    erreurs.add("Vous devez renseigner un code postal.");
                }
                if(StringUtils.isBlank(ville)){
                    erreurs.add("Vous devez renseigner la ville");
                }
                if(!erreurs.isEmpty()) {
                    return erreurs;
                }

                commande.setModeLivraison(modeLivraison);
                commande.setLivraisonAdresse(adresse);
                commande.setLivraisonCp(codePostal);
                commande.setLivraisonVille(ville);
                commande.setTelephoneClient(telephone);
            }
            else if(modeLivraison.isEnlevement()){
                if(magasin == null){
                    erreurs.add("Vous devez renseigner un magasin.");
                }
                if(!erreurs.isEmpty()) {
                    return erreurs;
                }

                commande.setModeLivraison(modeLivraison);
                commande.setMagasinLivraisonID(magasin.getKeyValue());
            }
            // Removal runs before the new note is stored, so it still compares against the
            // previous note.
            removePreviousArticleLivraison(commande);
            commande.setLivraisonNote(commentaire);
            return erreurs;
        }

        /**
         * Removes, from the order and the database, every line flagged is_article_livraison. It
         * also removes the info line whose text equals the current delivery note, which is the
         * comment line setModeLivraison added in an earlier pass.
         */
        private void removePreviousArticleLivraison(LMBCommande commande) {
            String currentComment = commande.getLivraisonNote();
            for (LMBDocLine docLine : commande.getDocLines()) {

                if(docLine instanceof LMBDocLineStandard && GetterUtil.getBoolean(((LMBDocLineStandard) docLine).getInfoSupp("is_article_livraison"))) {
                    commande.remove(docLine);
                    docLine.deleteRowInDatabase();
                }
                if(StringUtils.isNotBlank(currentComment)
                        && docLine instanceof LMBDocLineInfo
                        && ((LMBDocLineInfo) docLine).getInformation().equals(currentComment)){

                    commande.remove(docLine);
                    docLine.deleteRowInDatabase();
                }
            }
        }
    }
}
