/*
 * Performs a cash drawer check: it compares amounts counted by the user, per payment type and
 * currency, with the theoretical drawer content, then records the result. Counted values go into
 * `controle` through addControle or the ignore overloads. The theoretical map is built lazily from
 * the local tiroir_caisses_contenu table, unless addControleTheoriqueFromLMB supplied it first.
 * valider serialises both maps with toJSON. For a shared drawer it posts them to the remote API;
 * otherwise it saves locally and calls createMovesEcart, which writes discrepancy moves and prunes
 * drawer content. Most readers call getTheoriquesReglementType first so that `theorique` is
 * non-null before use.
 */
package fr.zalritia.core.caisse;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.R;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils.JSONUtils;
import fr.zalritia.tpe.utils.Utils.ThreadUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both maps are keyed by payment type id, and each value groups its elements by currency id. The
 * control type written by valider comes from getControleType, which a subclass can override.
 */
public  class ControleDeCaisse {

    /**
     * Counted amounts per payment type. addControle replaces an entry for the same type rather
     * than merging, and ignore() swaps the whole map.
     */
    private Map<Long, ControleReglementType> controle;
    /**
     * Stays null until the first getTheoriquesReglementType call or until
     * addControleTheoriqueFromLMB. Once it is non-null, initControleTheorique never runs again, so
     * a supplied value is not overwritten by the database.
     */
    private Map<Long, ControleReglementType> theorique = null;

    /**
     * Set by either ignore overload and never cleared. In valider it forces the local save path
     * even for a shared drawer, and it triggers switchAuto.
     */
    private boolean isIgnored = false;

    /**
     * Only set by addControleTheoriqueFromLMB and only read by its getter.
     */
    private boolean isTheoriqueFromLMB = false;

    /**
     * Stored as given and written into detail_controle under ignored_types; ignore(long) does not
     * add to it.
     */
    private List<Long> ignoredTypes = new ArrayList<>();

    /**
     * Holds at most one comment per payment type and currency pair, because setMotifEcart updates
     * or removes an existing pair instead of appending.
     */
    private List<MotifEcart> motifsEcarts;

    /**
     * JSON keys shared by toJSON.
     */
    private static final String MOUVEMENTS = "mouvements";
    private static final String QUANTITE = "quantite";
    private static final String TOTALS = "totals";
    private static final String IGNORED_TYPES = "ignored_types";

    /**
     * `theorique` is left null here so that the first access queries the drawer content.
     */
    public ControleDeCaisse() {
        controle = new HashMap<>();
        motifsEcarts = new ArrayList<>();
    }

    /**
     * Keys by the element's own type id, so a second control for the same type replaces the first.
     * The full counted map is logged only when caisse debugging or the holder's device check is
     * on.
     */
    public void addControle(ControleReglementType controle){
        this.controle.put(controle.getReglementTypeID(), controle);
        if(Log_Dev.caisse.d() || DebugHolder.GT.isMyTablette()){
            Log_Dev.caisse.d(ControleDeCaisse.class, "addControle", "Le détail controlé a changé : "+getLogFrom(this.controle));
        }
    }

    /**
     * Replaces any theoretical map already loaded; the map returned by the argument is used
     * directly, not copied.
     */
    public void addControleTheoriqueFromLMB(TiroirCaisseFromLMB theoriqueLMB){
        isTheoriqueFromLMB = true;
        this.theorique = theoriqueLMB.getControleTheorique();
    }

    public boolean isTheoriqueFromLMB(){
        return isTheoriqueFromLMB;
    }


    /**
     * Makes the counted values equal the theoretical ones so that valider finds no discrepancy for
     * this control. Non-cash types share the same ControleReglementType objects with `theorique`,
     * so a later change to one map shows in the other. Cash is rebuilt as one element of quantity
     * 1 per currency. For example, theoretical cash elements of 20 and 5.50 in one currency become
     * a single 25.50 x1 element.
     */
    public void ignore(){
        Log_Dev.caisse.d(ControleDeCaisse.class, "ignore", "Controle ignoré" );
        this.isIgnored = true;
        // Loads `theorique` if needed; the copy on the next line would throw on null without it.
        getTheoriquesReglementType();
        this.controle = new HashMap<>(theorique);
        for(Map.Entry<Long, ControleReglementType> entry : theorique.entrySet()){
            if(entry.getValue().getReglementTypeID() == ReglementType.getEspeceEntrantID()){
                // Cash is re-added as a single total per currency
                ControleReglementType theoriqueEspece = getTheoriqueReglementType(ReglementType.getEspeceEntrantID());
                ControleReglementType espeePlusOuMoins = new ControleReglementType(ReglementType.getEspeceEntrantID());
                for(Map.Entry<Long, BigDecimal> totaux : theoriqueEspece.getTotalsByDevises().entrySet()){
                    espeePlusOuMoins.add(totaux.getKey(), totaux.getValue(), 1);
                }
                this.controle.put(ReglementType.getEspeceEntrantID(), espeePlusOuMoins);
            }else{
                this.controle.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Keeps the caller's list reference; later changes by the caller show up in valider's output.
     */
    public void setIgnored(List<Long> types) {
        ignoredTypes = types;
    }

    public List<Long> getIgnoredTypes(){
        return ignoredTypes;
    }

    /**
     * Copies the theoretical entry for one type into the counted map, or an empty entry if none
     * exists. It marks the whole control as ignored, which switches valider to the local path.
     */
    public void ignore(long id_reglement_type){
        isIgnored = true;
        controle.put(id_reglement_type, getTheoriqueReglementType(id_reglement_type));
        Log_Dev.caisse.d(ControleDeCaisse.class, "ignore", "Type ignoré : "+id_reglement_type );
    }

    public boolean isIgnored(){
        return isIgnored;
    }

    /**
     * Returns a fresh list in HashMap order, so callers can modify it without touching the map.
     */
    public List<ControleReglementType> getControlesReglementType(){
        return new ArrayList<>(controle.values());
    }

    /**
     * Lazy accessor: the first call runs the database query, and later calls reuse the map.
     */
    public List<ControleReglementType> getTheoriquesReglementType(){
        if(theorique == null){
            initControleTheorique();
        }
        return new ArrayList<>(theorique.values());
    }

    /**
     * Loads the theoretical content from tiroir_caisses_contenu for the active incoming payment
     * types plus outgoing cash. It joins reglements to get each payment's uuid.
     */
    private void initControleTheorique(){
        theorique = new HashMap<>();
        List<Long> ids_cr_in = ReglementType.getEntrantsActifID();
        ids_cr_in.add(ReglementType.getEspeceSortantID());
        String query = "SELECT c.*, r.uuid_reglement FROM tiroir_caisses_contenu c" +
                " LEFT JOIN reglements r ON c.id_reglement = r.id_reglement" +
                " WHERE c.id_reglement_type IN (" + StringUtils.join(ids_cr_in, ", ") +
                ")";
        // Without a drawer on the terminal the query is not filtered, so content from all drawers
        // is counted.
        if(TerminalCaisseHolder.getInstance().hasTiroir()){
            query += " AND c.id_tiroir_caisse = "+TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
        }
        long espece_in_id = ReglementType.getEspeceEntrantID();
        long espece_out_id = ReglementType.getEspeceSortantID();
        for(HashMap<String, Object> result : QueryExecutor.rawSelect(query)){
            long id_reglement_type = GetterUtil.getLong(result.get("id_reglement_type"));
            // Outgoing cash is counted together with incoming cash
            if(id_reglement_type == espece_out_id){
                id_reglement_type = espece_in_id;
            }
            if(!theorique.containsKey(id_reglement_type)){
                theorique.put(id_reglement_type, new ControleReglementType(id_reglement_type));
            }
            // An unknown currency id falls back to the current currency only for rounding; the raw
            // id is still used as the map key below.
            long id_devise = GetterUtil.getLong(result.get("id_devise"));
            LMBDevise devise = LMBDevise.getByID(id_devise);
            if(devise == null){
                devise = DeviseHolder.getInstance().getCurrentDevise();
            }
            // Rounds HALF_UP to the currency's decimals. For example, with 2 decimals, 12.345
            // becomes 12.35 and 12.344 becomes 12.34.
            BigDecimal montant = GetterUtil.getBigDecimal(result.get("montant_devise")).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            ControleReglementType controle = theorique.get(id_reglement_type);
            long id_reglement = GetterUtil.getLong(result.get("id_reglement"));
            String uuid_reglement = GetterUtil.getString(result.get("uuid_reglement"));
            // Non-cash rows tied to a stored payment that has a uuid are kept as individual
            // payments. All other rows, including all cash, are aggregated per currency as
            // quantity 1 elements.
            if(id_reglement_type != espece_in_id && id_reglement > 0 && StringUtils.isNotBlank(uuid_reglement)){
                try {
                    // The barcode is read from the row's infos_supp JSON under code_barre_ticket,
                    // and the operator label shown is derived from that barcode.
                    String code_barre = GetterUtil.getString(GetterUtil.getJson(result.get("infos_supp")), "code_barre_ticket");
                    controle.addReglement(uuid_reglement, id_reglement, id_reglement_type, montant, id_devise, code_barre, ReglementChequeCadeau.getOperateur(code_barre).getLib());
                } catch (NoEspecesException e) {
                    e.printStackTrace();
                }
            }else {
                controle.add(id_devise, montant, 1);
            }
        }
        if(Log_Dev.caisse.d() || DebugHolder.GT.isMyTablette()){
            Log_Dev.caisse.d(ControleDeCaisse.class, "initControleTheorique", "Controle théorique trouvé : "+getLogFrom(theorique));
        }
    }

    /**
     * Builds a debug string of the totals per type and currency. Any exception is swallowed and
     * whatever was built so far is returned.
     */
    private String getLogFrom(Map<Long, ControleReglementType> type){
        String result = "";
        try {
            for (Long id_reglement_type : type.keySet()) {
                result += "id type de règlement : " + id_reglement_type + " /// ";
                Map<Long, BigDecimal> map = type.get(id_reglement_type).getTotalsByDevises();
                for (Long id_devise : map.keySet()) {
                    BigDecimal total = map.get(id_devise);
                    result += "id devise : " + id_devise + " total : " + total.toPlainString() + " // ";
                }
                result += " - ";
            }
        }catch (Exception e){}
        return result;
    }

    /**
     * Creates and stores an empty entry when the type is absent; see the two-argument overload.
     */
    public ControleReglementType getControleReglementType(long reglementTypeId) {
        return getControleReglementType(reglementTypeId, false);
    }

    /**
     * With orNull false, a missing type is inserted as an empty entry. That entry then appears in
     * getAllReglementsTypesID and in the serialised control. Pass true to look up without side
     * effects.
     */
    public ControleReglementType getControleReglementType(long reglementTypeId, boolean orNull){
        if(!controle.containsKey(reglementTypeId)){
            if(orNull) return null;
            controle.put(reglementTypeId, new ControleReglementType(reglementTypeId));
        }
        return controle.get(reglementTypeId);
    }


    /**
     * Unlike the counted lookup, a missing type yields a new empty object that is not stored in
     * `theorique`.
     */
    public ControleReglementType getTheoriqueReglementType(long reglementTypeId) {
        getTheoriquesReglementType();
        if(theorique.containsKey(reglementTypeId)){
            return theorique.get(reglementTypeId);
        }else{
            return new ControleReglementType(reglementTypeId);
        }
    }

    /**
     * Counted type ids come first, then theoretical-only ids, with no duplicates. createMovesEcart
     * iterates this list.
     */
    public List<Long> getAllReglementsTypesID(){
        List<Long> ids = new ArrayList<>();
        for(Long id_reglement_type : controle.keySet()){
            ids.add(id_reglement_type);
        }
        getTheoriquesReglementType();
        for(Long id_reglement_type : theorique.keySet()){
            if(!ids.contains(id_reglement_type)){
                ids.add(id_reglement_type);
            }
        }
        return ids;
    }

    /**
     * Union of currencies seen in the counted and theoretical entries of one type. The counted
     * lookup uses orNull so that no empty entry is created.
     */
    public List<Long> getAllDevisesID(long id_reglement_type){
        List<Long> ids = new ArrayList<>();
        ControleReglementType ctrl = getControleReglementType(id_reglement_type, true);
        if(ctrl != null){
            for(Long id_devise : ctrl.getTotalsByDevises().keySet()){
                if(!ids.contains(id_devise)) ids.add(id_devise);
            }
        }
        ControleReglementType th = getTheoriqueReglementType(id_reglement_type);
        for(Long id_devise : th.getTotalsByDevises().keySet()){
            if(!ids.contains(id_devise)) ids.add(id_devise);
        }
        return ids;
    }

    /**
     * An empty message removes an existing comment for the pair and adds nothing when there is
     * none. A non-empty message adds a new comment or overwrites the existing one. msg must not be
     * null because isEmpty is called on it.
     */
    public void setMotifEcart(long id_reglement_type, long id_devise, String msg){
        MotifEcart toUpdate = null;
        for(MotifEcart motifEcart : motifsEcarts){
            if(motifEcart.idDevise == id_devise && motifEcart.idReglementType == id_reglement_type){
                toUpdate = motifEcart;
                break;
            }
        }
        if(toUpdate == null){
            if(!msg.isEmpty())
                motifsEcarts.add(new MotifEcart(id_reglement_type, id_devise, msg));
        }else{
            if(!msg.isEmpty())
                toUpdate.commentaire = msg;
            else
                motifsEcarts.remove(toUpdate);
        }
    }

    /**
     * Returns an empty string when no comment exists for the pair, never null.
     */
    public String getMotifEcart(long id_reglement_type, long id_devise){
        for(MotifEcart motifEcart : motifsEcarts){
            if(motifEcart.idDevise == id_devise && motifEcart.idReglementType == id_reglement_type){
                return motifEcart.commentaire;
            }
        }
        return "";
    }

    /**
     * Runs the synchronous valider on a new thread. It posts both outcomes to the main looper, so
     * the listener always runs on the UI thread even though the database and network work does
     * not.
     */
    public void valider(final Context context, LMBVendeur vendeur, ControleListener listener) {

        ThreadUtils.createAndStart(getClass(),"valider", new Runnable() {
            @Override
            public void run() {
                valider(context, vendeur, new IControleValidation() {
                    @Override
                    public void onSucess(TiroirCaisseControle controle) {
                        new Handler(Looper.getMainLooper()).post(
                                () -> listener.onFinished(controle)
                        );
                    }

                    @Override
                    public void onFailed(TiroirCaisseControle controle, String message) {
                        new Handler(Looper.getMainLooper()).post(
                                () -> listener.onError(controle, message)
                        );
                    }
                });
            }
        });
    }

    /**
     * Builds and records the control synchronously; callbacks fire on the calling thread, or on
     * the HTTP listener's thread for the remote path.
     */
    public void valider(final Context context, LMBVendeur vendeur, IControleValidation iControleValidation) {
        // Ensures `theorique` is loaded; toJSON(theorique) below would fail on null.
        getTheoriquesReglementType();
        final TiroirCaisseControle tiroir_controle = new TiroirCaisseControle();
        // -1 marks a terminal without a drawer.
        tiroir_controle.setData("id_tiroir_caisse", TerminalCaisseHolder.getInstance().hasTiroir() ?
                TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : -1L);
        tiroir_controle.setControleType(getControleType());
        tiroir_controle.setData("date_controle", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        JSONObject detailControle = toJSON(controle);
        // The ignored type list is added only to the counted detail, not to the theoretical one.
        JSONUtils.put(detailControle, IGNORED_TYPES, new JSONArray(ignoredTypes));
        tiroir_controle.setData("detail_controle", detailControle);
        tiroir_controle.setData("detail_theorique", toJSON(theorique));
        tiroir_controle.setData("id_user", vendeur.getKeyValue());
        JSONObject infoSupp = new JSONObject();

        JSONArray motifEcarts = new JSONArray();
        for(MotifEcart motifEcart : motifsEcarts){
            JSONUtils.put(motifEcarts, motifEcart.toJSON());
        }
        JSONUtils.put(infoSupp, "motifs_ecarts", motifEcarts);

        tiroir_controle.setData("infos_supp", infoSupp);
        // Remote path: only when the control is not ignored and the drawer is shared. Here the
        // control is posted to the CAISSE_CONTROLE API, and this method neither saves locally nor
        // creates discrepancy moves.
        if(!isIgnored && TerminalCaisseHolder.getInstance().isCaissePartage()){
            try {
                new LMBCaisseHttpRequest(ApiUtil.APIs.CAISSE_CONTROLE.toString(), TerminalCaisseHolder.getInstance().getTiroirId(), new httpResponseListenerNew() {

                    @Override
                    public void onFailed(int CodeErreur, String message) {
                        // Converts the HTTP error code and raw message into a user-facing text for
                        // the failure callback.
                        String msg = LMBCaisseHttpRequest.getMessage(context, CodeErreur, message);
                        Log_Dev.caisse.e(ControleDeCaisse.class, "valider", "Une erreur est survenue lors de l'envois du controle de la caisse "+tiroir_controle+" à LMB, code : "+CodeErreur+" message"+message);
                        iControleValidation.onFailed(tiroir_controle, msg);
                    }

                    @Override
                    public void onSuccess(HttpResponseNew resp) {
                        iControleValidation.onSucess(tiroir_controle);
                    }
                }).executePost(tiroir_controle);
            } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
                Log_Dev.caisse.e(ControleDeCaisse.class, "valider", "Le terminal n'a pas de tiroir caisse");
                iControleValidation.onFailed(tiroir_controle, context.getString(R.string.aucun_tiroir_sur_terminal));
            }
        }else{
            // Local path, taken for an ignored control or a non-shared drawer.
            if(isIgnored){
                tiroir_controle.switchAuto();
            }
            tiroir_controle.saveAndSend();
            // Moves are created after the control is saved so that each move can reference it.
            createMovesEcart(tiroir_controle);
            iControleValidation.onSucess(tiroir_controle);
        }
    }

    /**
     * For each type and currency whose totals differ, creates an erreur move of counted minus
     * theoretical. For example, theoretical 100.00 and counted 95.50 give a move of -4.50.
     * Afterwards it deletes cash content rows of any currency whose amounts sum to zero.
     */
    private void createMovesEcart(TiroirCaisseControle controle){
        for(long id_reglement_type : getAllReglementsTypesID()){
            for(long id_devise : getAllDevisesID(id_reglement_type)){
                ControleReglementType theoriqueReg = getTheoriqueReglementType(id_reglement_type);
                BigDecimal totalTheorique = theoriqueReg.getTotalByDevise(id_devise);
                // Called without orNull, so a type present only in `theorique` is added to
                // `controle` as an empty entry, with a zero total.
                ControleReglementType controleReg = getControleReglementType(id_reglement_type);
                BigDecimal totalControle = controleReg.getTotalByDevise(id_devise);
                if(totalTheorique.compareTo(totalControle) != 0){
                    LMBDevise devise = LMBDevise.getByID(id_devise);
                    TiroirCaisseMove move = TiroirCaisseMove.create(totalControle.subtract(totalTheorique), devise, TiroirCaisseMoveType.MOUVEMENT_TYPE.erreur, controle, id_reglement_type);
                    // When the theoretical side lists individual payments, the drawer rows of
                    // payments absent from the count are deleted. The move is then inserted
                    // directly into tiroir_caisses_moves instead of going through saveAndSend.
                    if(!theoriqueReg.getReglements().isEmpty()){

                        // Remove the drawer content of payments missing from the control
                        List<Long> ids_reglements = controleReg.getReglementsID();
                        // Adding 0 keeps the NOT IN list non-empty, which SQL requires, and also
                        // keeps rows with no linked payment.
                        ids_reglements.add(0L);
                        String query = "DELETE FROM tiroir_caisses_contenu WHERE id_reglement_type = "+id_reglement_type+" AND id_reglement NOT IN ("+ StringUtils.join(ids_reglements, ",")+")";
                        if(TerminalCaisseHolder.getInstance().hasTiroir()){
                            query += " AND id_tiroir_caisse = "+TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
                        }
                        QueryExecutor.rawQuery(query);
                        // Extends any uuid list already present in the move's extra info rather
                        // than replacing it.
                        JSONArray uuids_reglements = (JSONArray) move.getInfoSupp("uuid_reglements");
                        if(uuids_reglements == null) uuids_reglements = new JSONArray();
                        for(ControleReglement reglement : theoriqueReg.getReglements()){
                            // Only payments missing from the count are listed, matching the rows
                            // deleted above.
                            if(!controleReg.getReglementsID().contains(reglement.getReglementID())){
                                JSONUtils.put(uuids_reglements, reglement.getUuidReglement());
                            }
                        }
                        move.addInfoSupp("uuid_reglements", uuids_reglements);

                        ContentValues values = move.getContentValues();
                        DatabaseMaster.getInstance().insert("tiroir_caisses_moves", null, values);
                    }else{
                        move.saveAndSend();
                    }

                }
            }
        }
        // Remove cash entries whose total per currency is zero
        long id_reglement_type = ReglementType.getEspeceEntrantID();
        // This pass sums the montant column, not montant_devise, which is the column used for the
        // theoretical totals.
        String query = "SELECT * FROM tiroir_caisses_contenu WHERE id_reglement_type = "+id_reglement_type;
        if(TerminalCaisseHolder.getInstance().hasTiroir()){
            query += " AND id_tiroir_caisse = "+TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
        }
        List<HashMap<String, Object>> results = QueryExecutor.rawSelect(query);
        Map<Long, BigDecimal> totauxParDevises = new HashMap<>();
        Map<Long, List<Long>> tranches_contenu_by_devises = new HashMap<>();
        for(HashMap<String, Object> result : results){
            long id_tranche = GetterUtil.getLong(result, "id_tiroir_caisse_contenu");
            long id_devise = GetterUtil.getLong(result, "id_devise");
            BigDecimal montant = GetterUtil.getBigDecimal(result, "montant");
            if(!totauxParDevises.containsKey(id_devise)){
                totauxParDevises.put(id_devise, BigDecimal.ZERO);
            }
            // Running total per currency. For example, rows of +30 and -30 in one currency give 0,
            // so both rows are deleted, while a currency whose rows sum to 10 is kept.
            totauxParDevises.put(id_devise, totauxParDevises.get(id_devise).add(montant));
            if(!tranches_contenu_by_devises.containsKey(id_devise)){
                tranches_contenu_by_devises.put(id_devise, new ArrayList<>());
            }
            tranches_contenu_by_devises.get(id_devise).add(id_tranche);
        }
        List<Long> ids_to_delete = new ArrayList<>();
        for(Map.Entry<Long, BigDecimal> entry : totauxParDevises.entrySet()){
            long id_devise = entry.getKey();
            if(entry.getValue().compareTo(BigDecimal.ZERO) == 0){
                for(Long tranche_id : tranches_contenu_by_devises.get(id_devise)){
                    ids_to_delete.add(tranche_id);
                }
            }
        }
        // Skips the delete when nothing matched, which also avoids an empty IN list.
        if(!ids_to_delete.isEmpty()) {
            QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_contenu WHERE " +
                    "id_reglement_type = " + id_reglement_type +
                    " AND id_tiroir_caisse_contenu IN (" + StringUtils.join(ids_to_delete, ", ") + ")");
        }
    }

    /**
     * Control type written into the record; a subclass can return another type.
     */
    protected TiroirCaisseControle.CaisseControleType getControleType(){
        return TiroirCaisseControle.CaisseControleType.controle;
    };

    /**
     * For each theoretical currency with a non-zero total, adds a zero, quantity 0 element to the
     * counted entry when its total is zero, so that the currency appears in the counted detail.
     * getControleReglementType creates missing counted types on the way.
     */
    private void ajuster(){
        for(Map.Entry<Long, ControleReglementType> entry : theorique.entrySet()){
            long id_reglement_type = entry.getKey();
            ControleReglementType theoriqueReglementType = entry.getValue();
            for(Map.Entry<Long, List<ControleReglementElement>> deviseThEntry : theoriqueReglementType.get().entrySet()){
                long id_devise = deviseThEntry.getKey();
                BigDecimal total_devise = theoriqueReglementType.getTotalByDevise(id_devise);
                if(total_devise.compareTo(BigDecimal.ZERO) != 0){
                    ControleReglementType controle = getControleReglementType(id_reglement_type);
                    BigDecimal ctrl_total_devise = controle.getTotalByDevise(id_devise);
                    if(ctrl_total_devise.compareTo(BigDecimal.ZERO) == 0)
                        controle.add(id_devise, BigDecimal.ZERO, 0);
                }
            }
        }
    }


    /**
     * Serialises a type map into one detail object per currency, each with codec_version 1,
     * id_devise, a mouvements array and a totals array. It also builds a top-level reglements
     * array that is present only when some type lists individual payments. The order of details
     * follows HashMap iteration, not insertion.
     */
    private static JSONObject toJSON(Map<Long, ControleReglementType> types){
        JSONObject detail_json = new JSONObject();
        Map<Long, JSONObject> detailsParDevise = new HashMap<>();
        JSONArray reglements_controle = null;
        for(Map.Entry<Long, ControleReglementType> entry : types.entrySet()){
            long id_reglement_type = entry.getKey();
            ControleReglementType controle_reglement_type = entry.getValue();
            Map<Long, List<ControleReglementElement>> mouvements = controle_reglement_type.get();
            if(mouvements.entrySet().size() == 0){
                // No movement: zero total in the current currency
                if(!detailsParDevise.containsKey(LMBDevise.getCurrentDevise().getKeyValue())){
                    JSONObject elem = new JSONObject();
                    JSONUtils.put(elem, "codec_version", 1);
                    JSONUtils.put(elem, "id_devise", LMBDevise.getCurrentDevise().getKeyValue());
                    JSONUtils.put(elem, MOUVEMENTS, new JSONArray());
                    JSONUtils.put(elem, TOTALS, new JSONArray());
                    detailsParDevise.put(LMBDevise.getCurrentDevise().getKeyValue(), elem);
                }
                // A type without elements still contributes a total entry of 0, so every type in
                // the map appears in some totals array.
                JSONArray totaux = JSONUtils.getJSONArray(detailsParDevise.get(LMBDevise.getCurrentDevise().getKeyValue()), TOTALS);
                JSONObject total = new JSONObject();
                JSONUtils.put(total, "id_reglement_type", id_reglement_type);
                JSONUtils.put(total, "montant", BigDecimal.ZERO);
                JSONUtils.put(totaux, total);
            }else{
                // Each currency of a type adds its elements to that currency's mouvements array
                // and one total entry per type to its totals array.
                for(Map.Entry<Long, List<ControleReglementElement>> elements : mouvements.entrySet()){
                    long id_devise = elements.getKey();
                    if(!detailsParDevise.containsKey(id_devise)){
                        JSONObject elem = new JSONObject();
                        JSONUtils.put(elem, "codec_version", 1);
                        JSONUtils.put(elem, "id_devise", id_devise);
                        JSONUtils.put(elem, MOUVEMENTS, new JSONArray());
                        JSONUtils.put(elem, TOTALS, new JSONArray());
                        detailsParDevise.put(id_devise, elem);
                    }
                    JSONObject detailByDevise = detailsParDevise.get(id_devise);
                    JSONArray mouvementsJSON = JSONUtils.getJSONArray(detailByDevise, MOUVEMENTS);
                    for(ControleReglementElement element : elements.getValue()){
                        JSONObject mouvement = new JSONObject();
                        JSONUtils.put(mouvement, "id_devise", id_devise);
                        JSONUtils.put(mouvement, "id_reglement_type", id_reglement_type);
                        // toPlainString avoids exponent notation: a value stored as 1E+2 is
                        // written as "100".
                        JSONUtils.put(mouvement, "montant", element.getMontant().toPlainString());
                        JSONUtils.put(mouvement, QUANTITE, element.getQuantite());
                        JSONUtils.put(mouvement, "operateur_reglement", element.getOperateur());
                        JSONUtils.put(mouvement, "code_barre_reglement", element.getCodeBarre());
                        JSONUtils.put(mouvementsJSON, mouvement);
                    }
                    JSONArray totaux = JSONUtils.getJSONArray(detailByDevise, TOTALS);
                    JSONObject total = new JSONObject();
                    JSONUtils.put(total, "id_reglement_type", id_reglement_type);
                    // Totals are put as BigDecimal, while element amounts above are written as
                    // strings.
                    JSONUtils.put(total, "montant", controle_reglement_type.getTotalByDevise(id_devise));
                    JSONUtils.put(totaux, total);
                }
            }

            // Payments from all types are merged into one array, without a reference to their type
            // beyond what each payment's own JSON contains.
            if(!controle_reglement_type.getReglements().isEmpty()){
                if(reglements_controle == null){
                    reglements_controle = new JSONArray();
                }
                for(ControleReglement reglement : controle_reglement_type.getReglements()){
                    JSONUtils.put(reglements_controle, reglement.toJSON());
                }

            }
        }
        if(reglements_controle != null){
            JSONUtils.put(detail_json, "reglements", reglements_controle);
        }

        JSONArray details = new JSONArray();

        for(JSONObject detail_by_devise : detailsParDevise.values()){
            JSONUtils.put(details, detail_by_devise);
        }

        JSONUtils.put(detail_json, "details", details);
        JSONUtils.put(detail_json, "codec_version", 1);
        return detail_json;
    }

    /**
     * Explanation for a discrepancy on one payment type and currency; it is serialised into
     * infos_supp.motifs_ecarts by valider.
     */
    private static class MotifEcart {
        private long idReglementType;
        private long idDevise;
        private String commentaire;

        private MotifEcart(long idReglementType, long idDevise, String commentaire){
            this.idReglementType = idReglementType;
            this.idDevise = idDevise;
            this.commentaire = commentaire;
        }

        private JSONObject toJSON(){
            JSONObject json = new JSONObject();
            JSONUtils.put(json, "id_reglement_type", idReglementType);
            JSONUtils.put(json, "id_devise", idDevise);
            JSONUtils.put(json, "commentaire", commentaire);
            return json;
        }
    }

    /**
     * Result callback of the synchronous valider; both methods receive the control record built so
     * far, even on failure.
     */
    public interface IControleValidation{
        void onSucess(TiroirCaisseControle controle);

        void onFailed(TiroirCaisseControle controle, String message);
    }

    /**
     * Callback of the asynchronous valider; always invoked on the main thread.
     */
    public interface ControleListener {
        void onFinished(TiroirCaisseControle controle);
        void onError(TiroirCaisseControle controle, String message);
    }

    /**
     * Checked exception declared by payment-adding code; initControleTheorique catches it and
     * skips the row.
     */
    public static class NoEspecesException extends Exception{
        public NoEspecesException() {
            super("Pas d'espèces ici");
        }
    }



}
