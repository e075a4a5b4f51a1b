/*
 * Models one line of a supplier reception in achats_brf_contenu and links the received article to
 * the supplier orders it fills. The details field holds a JSON array with one object per source
 * order, each carrying the received quantity, the quantity still to receive on that order and the
 * order id, all as strings. Constructors built from an order line seed that array with one entry,
 * updateDetailSourceWithNewCmdLine appends other orders without duplicates, and
 * initRcpRelatedDatas builds it from a query when it is blank. getRelatedsDocIds reads the order
 * ids back out of the array, and getDocFournisseurRelated returns the attached reception or loads
 * it by id.
 */
package fr.zalritia.core.model.docFournisseur;

import android.util.Pair;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBRcpFournisseurLine extends LMDocFournisseurLine {

    public static final String SQL_TABLE = "achats_brf_contenu";
    public static final String PRIMARY = "id_brf_contenu";
    /**
     * For this table, the ordered-quantity column holds the quantity still pending on the source
     * orders.
     */
    public static final String QTE_COMMANDE_NAME = "qte_cdf_restant";
    public static final String ID_RECEPTION_FOURNISSEUR = "id_brf";

    public static final String DETAILS = "details_cdf_source";

    public LMBRcpFournisseurLine(JSONObject jsonObject) {
        super(jsonObject);
    }
    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseur, LMBArticle article) {
        // The three-argument form is called with a quantity of one.
        this(docFournisseur, article, BigDecimal.ONE);
    }
    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseur, LMBArticle article, BigDecimal qte) {
        super(docFournisseur, article, article.getPaHT(), BigDecimal.ZERO, qte);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseur, LMBCmdFournisseurLine cmdlFine){
        // Built from an order line, the fourth argument is that line's ordered minus received
        // quantity, so 10 ordered and 4 received gives 6, and the last argument is zero. The
        // details array then starts with that order alone.
        super(docFournisseur, cmdlFine.getArticle(), cmdlFine.getPaHt(), cmdlFine.getQteCommandee().subtract(cmdlFine.getQteRecue()), BigDecimal.ZERO);
        initDetailsSourceWithCmd(cmdlFine);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseur, LMBArticle article, BigDecimal paHt, BigDecimal qte, BigDecimal qtes_cmd, int id_source_cmdL, String details) {
        super(docFournisseur, article, paHt, qte, qtes_cmd, id_source_cmdL, details);
    }

    public JSONArray getDetailSourceAsArray(){
        JSONArray out = new JSONArray();
        try {
            // When details is not a valid JSON array, the empty array created above is returned.
            out = new JSONArray(details);
        } catch (JSONException e) {
            // Détails absents ou invalides : on renvoie un tableau vide
        }
        return out;
    }
    public void setDetailsSource(String detailSource){
       details = detailSource;
    }

    public void updateDetailSourceWithNewCmdLine(LMBCmdFournisseurLine cmdFourniss) {
        JSONArray detailSource = getDetailSourceAsArray();
        boolean isAlreadyInclude = false;
        // Compares the order id of each entry with the order line's document id. An entry whose id
        // cannot be read is logged and skipped.
        for(int i = 0; i <detailSource.length(); i++){
            try {
                JSONObject jsonObject = (JSONObject) detailSource.get(i);
                Long idCmd = GetterUtil.getLong(jsonObject.get(DetailCmdSource.idCmdF));
                if(idCmd == cmdFourniss.getIdDocFournisseur()){
                    isAlreadyInclude = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only an order not yet listed gets an entry, so calling again with the same order leaves
        // details unchanged.
        if(!isAlreadyInclude){
            detailSource.put(getDetailSourceForCmd(cmdFourniss));
            setDetailsSource(detailSource.toString());
        }
    }

    private void initDetailsSourceWithCmd(LMBCmdFournisseurLine cmdFourniss) {
        JSONArray cmds = new JSONArrayParcelable();
        cmds.put(getDetailSourceForCmd(cmdFourniss));
        details = cmds.toString();
    }

    private JSONObjectParcelable getDetailSourceForCmd(LMBCmdFournisseurLine cmdFourniss){
        JSONObjectParcelable cmd = new JSONObjectParcelable();
        try {
            // Each entry starts with zero received, plus the remaining quantity (ordered minus
            // received) and the order id, all stored as strings.
            cmd.put(DetailCmdSource.recue, "0");
            cmd.put(DetailCmdSource.qteCmdRestant, String.valueOf(cmdFourniss.getQteCommandee().subtract(cmdFourniss.getQteRecue())) );
            cmd.put(DetailCmdSource.idCmdF, String.valueOf(cmdFourniss.getIdDocFournisseur()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    //Cette méthode va se charger de récupérer toutes les infos potentiellements lié à une ligne.
    //Par exemple les commandes fournisseurs où l'article est présent.
    public void initRcpRelatedDatas(){

        // Runs only when details is null, empty or whitespace and the reception has a supplier, so
        // existing details are never rebuilt.
        if(!StringUtils.isNotBlank(details) && docFournisseur.getFournisseur() != null){
            List<Pair<Long,BigDecimal>> listeCmdF = DocFournisseurQuery.getRelatedCmdFournisseurAndQteCmd(docFournisseur.getFournisseur(), article);
            //On a récupéré en plus du fournisseur du doc, l'id des cmd concernée et les qte en cours.
            //On doit maintenant créer le Json adéquat
            BigDecimal qteTotalCmd = BigDecimal.ZERO;
            JSONArrayParcelable cmdLines = new JSONArrayParcelable();
            // Adds one entry per related order with its pending quantity, and sums those
            // quantities into the line's ordered quantity; pending quantities of 3 and 5 give 8,
            // and no related orders gives 0.
            for(Pair pair : listeCmdF){
                qteTotalCmd = qteTotalCmd.add((BigDecimal) pair.second);
                JSONObjectParcelable cmd = new JSONObjectParcelable();
                try {
                    cmd.put(LMBRcpFournisseurLine.DetailCmdSource.recue, "0");
                    cmd.put(LMBRcpFournisseurLine.DetailCmdSource.qteCmdRestant, ((BigDecimal) pair.second).toString());
                    cmd.put(LMBRcpFournisseurLine.DetailCmdSource.idCmdF, ((Long) pair.first).toString());
                    cmdLines.put(cmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setQteCommandee(qteTotalCmd);
            details= cmdLines.toString();
        }
    }

    @Override
    public List<Long> getRelatedsDocIds() {
        List<Long> out = new ArrayList<>();
        try {
            // Rebuilds the list of order ids from details. An array that does not parse yields an
            // empty list, and an entry that fails is logged and skipped.
            JSONArray parsedDetails = new JSONArray(details);
            for(int i = 0; i < parsedDetails.length(); i++){
                try {
                     Long id = GetterUtil.getLong(parsedDetails.getJSONObject(i),  DetailCmdSource.idCmdF);
                     out.add(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public void deleteRowInDatabase() {
        super.deleteRowInDatabase();
    }

    /**
     * Key names shared by every writer and reader of the details array.
     */
    public static class DetailCmdSource{
        public static String recue = "qte_recue";
        public static String qteCmdRestant = "qte_cmd_restant";
        public static String idCmdF ="id_cmdF";
    }

    @Override
    public String getTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        // The key comes from the id field, not from a named data column.
        return id;
    }

    @Override
    public String getDocFournisseurKeyName() {
        return ID_RECEPTION_FOURNISSEUR;
    }

    @Override
    public String getQteCommandeColName() {
        return QTE_COMMANDE_NAME;
    }

    @Override
    public String getDetailColName() {
        return DETAILS;
    }

    @Override
    public LMDocFournisseur getDocFournisseurRelated() {
        // Returns the attached reception when there is one; otherwise it loads the reception by
        // idDocFournisseur on each call without keeping it.
        if(docFournisseur != null){
            return docFournisseur;
        } else {
            LMBSimpleSelectById query =  new LMBSimpleSelectById(LMBReceptionFournisseur.class, idDocFournisseur);
            return (LMDocFournisseur) UIFront.getById(query);
        }
    }
}
