/*
 * Validates a supplier reception on a background thread and finishes on the UI thread. For each
 * reception line it adds the received quantity to the article stock, spreads that quantity over
 * the line's source order details in order, records the received part on each detail, and reports
 * it through manageRelatedCmd. Any surplus becomes an extra detail without a source order, and the
 * line is saved with its new detail text. The ids of orders for which manageRelatedCmd returned
 * true are handed to onPostExecute. There the reception is marked received, saved and sent, each
 * order is checked for completion, and the listener is told.
 */
package fr.zalritia.core.model.docFournisseur;

import android.os.AsyncTask;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateReceptionTask extends AsyncTask<Void, Void, List<Long>> {

    private LMBReceptionFournisseur receptionToValidate;
    private OnReceptionValidationListener onReceptionSaveListener;

    ValidateReceptionTask(LMBReceptionFournisseur receptionFournisseur, OnReceptionValidationListener listener){
        this.receptionToValidate = receptionFournisseur;
        this.onReceptionSaveListener = listener;
    }

    @Override
    protected List<Long> doInBackground(Void... voids) {
        List<LMBRcpFournisseurLine> lignes = receptionToValidate.getDocFournisseurListe();

        BigDecimal rcpActive;
        BigDecimal qteCmd;
        BigDecimal qteCmdRestante;

        JSONArray detailCmd;
        JSONObject detailCmdSource;
        List<Long> idsCdfsConcerned = new ArrayList<>();

        for(LMBRcpFournisseurLine ligne : lignes) {

            ligne.initRcpRelatedDatas();
            LMBArticle article = ligne.getArticle();
            BigDecimal qteRecue = ligne.getQteRecue();
            // Stock grows by the full received quantity, whatever its split among orders.
            article.addStock(qteRecue);
            MetaFront.queueUpdateOperation(article, false);

            detailCmd = ligne.getDetailSourceAsArray();

            // rcpActive is the part of the received quantity not yet given to a detail.
            rcpActive = qteRecue;
            for(int m = 0; m < detailCmd.length(); m++){

                // Once everything is given out, the remaining details are left untouched.
                if (rcpActive.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }

                try {
                    detailCmdSource = detailCmd.getJSONObject(m);
                    Long idCdFournisseurSource =  GetterUtil.getLong(detailCmdSource, LMBRcpFournisseurLine.DetailCmdSource.idCmdF);

                    if(idCdFournisseurSource > 0) {
                        qteCmd = GetterUtil.getBigDecimal(detailCmdSource, LMBRcpFournisseurLine.DetailCmdSource.qteCmdRestant);

                        // Example: 10 received with details still owing 4 and 8; the first takes
                        // 4, leaving 6, and the second takes 6, leaving 0.
                        if (qteCmd.compareTo(rcpActive) >= 0) {
                            qteCmdRestante = rcpActive;
                            rcpActive = BigDecimal.ZERO;

                        } else {
                            rcpActive = rcpActive.subtract(qteCmd);
                            qteCmdRestante = qteCmd;
                        }

                        // A detail owing 0 gets no recue value, yet manageRelatedCmd is still
                        // called with zero.
                        if(qteCmdRestante.compareTo(BigDecimal.ZERO) > 0){
                            detailCmdSource.put(LMBRcpFournisseurLine.DetailCmdSource.recue, qteCmdRestante);
                        }

                        // An order id is collected once, even when several details point to the
                        // same order.
                        if(LMDocFournisseur.manageRelatedCmd(idCdFournisseurSource, receptionToValidate.getKeyValue(), article.getKeyValue(), qteCmdRestante, true) && !idsCdfsConcerned.contains(idCdFournisseurSource)){
                            idsCdfsConcerned.add(idCdFournisseurSource);
                        }
                    } else {
                        // Détail sans commande source : il prend tout le reste reçu
                        detailCmdSource.put(LMBRcpFournisseurLine.DetailCmdSource.recue, rcpActive);
                        rcpActive = BigDecimal.ZERO;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Example: 10 received but only 7 owed across details leaves 3, stored as a detail
            // with idCmdF -1 and nothing owed.
            if(rcpActive.compareTo(BigDecimal.ZERO) > 0){
                JSONObject newLine = new JSONObjectParcelable();
                try {
                    newLine.put(LMBRcpFournisseurLine.DetailCmdSource.recue, rcpActive);
                    newLine.put(LMBRcpFournisseurLine.DetailCmdSource.qteCmdRestant, 0);
                    newLine.put(LMBRcpFournisseurLine.DetailCmdSource.idCmdF, -1);
                    detailCmd.put(newLine);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The detail text is written back to the line, and the row is updated directly in the
            // database.
            ligne.setDetailsSource(detailCmd.toString());
            ligne.updateRowInDatabase();
        }
        return idsCdfsConcerned;
    }

    @Override
    protected void onPostExecute(List<Long> documentFournisseurs) {
        // Runs on the UI thread after every line has been processed in the background.
        receptionToValidate.setRecue();
        receptionToValidate.saveAndSend();

        for(Long id : documentFournisseurs){
            // Each order touched by this reception is checked for whether all its lines are now
            // done.
            LMBCommandeFournisseur.validateIfAllCmdLinesAreDone(id);
        }

        // The listener is optional and is called last, after the saves and order checks.
        if (onReceptionSaveListener != null) {
            onReceptionSaveListener.onReceptionValidated();
        }
    }


    public interface OnReceptionValidationListener {
        public void onReceptionValidated();
    }
}
