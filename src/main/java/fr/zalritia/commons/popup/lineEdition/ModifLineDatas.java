/*
 * Wraps the document lines being edited in a line-edit popup so that one edit can be applied to
 * all of them at once. A caller packs the lines' ids into a Bundle as a JSON array string under
 * one key. The opened screen rebuilds the object from its Intent by looking each id up in the
 * current document of DocHolder. The first line found becomes the main line and supplies the
 * article, menu and preparation flags. Each update method then loops over every line, mostly
 * delegating to the current document.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ModifLineDatas {

    private static final String LINES_IDS ="lines_ids";

    /**
     * Sends a single line by its key value, through the same JSON array path as the list form.
     */
    public static Bundle getDataBundle(LMBDocLineStandard line) {
        return getDataBundle(line.getKeyValue());
    }

    public static Bundle getDataBundle(long id) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        return getDataBundle(jsonArray);
    }

    public static Bundle getDataBundle(List<LMBDocLineStandard> lines) {
        JSONArray jsonArray = new JSONArray();
        for(LMBDocLineStandard line : lines){
            jsonArray.put(line.getKeyValue());
        }
        return getDataBundle(jsonArray);
    }
    /**
     * All public overloads end here, so the extras hold a JSON array string under LINES_IDS, which
     * getDatas parses back.
     */
    private static Bundle getDataBundle(JSONArray jsonArray) {
        Bundle bundle = new Bundle();
        bundle.putString(LINES_IDS, jsonArray.toString());
        return bundle;
    }

    /**
     * Defaults hasOptions to true, which is passed on to the article's hasPreparations check.
     */
    public static ModifLineDatas getDatas(Intent intent) {
        return getDatas(intent, true);
    }

    /**
     * Returns null when the Intent has no extras. Entries that cannot be read as a long are logged
     * and skipped instead of aborting the whole list.
     */
    public static ModifLineDatas getDatas(Intent intent, boolean hasOptions) {
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            JSONArray jsonArray = GetterUtil.getJsonArray(bundle.getString(LINES_IDS));
            List<LMBDocLineStandard> lines = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    lines.add(DocHolder.getInstance().getCurrentDoc().getDocLineByID(jsonArray.getLong(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new ModifLineDatas(lines, hasOptions);
        }
        return null;
    }

    private final List<LMBDocLineStandard> docLines;
    public LMBDocLineStandard mainLine;
    private final boolean hasPreparation;
    private final boolean isMenu;
    public LMBArticle article;

    /**
     * Requires at least one line: lines.get(0) throws IndexOutOfBoundsException on an empty list.
     * The article, menu flag and preparation flag all come from the first line only.
     */
    private ModifLineDatas(List<LMBDocLineStandard> lines, boolean hasOptions) {
        docLines =  lines;
        mainLine = lines.get(0);
        article = mainLine.loadFullArticle();
        isMenu = mainLine.isMenu();
        hasPreparation = article.hasPreparations(hasOptions);
    }

    public boolean isMenu() {
        return isMenu;
    }

    public boolean isPreparation() {
        return hasPreparation;
    }

    /**
     * Sums the quantities of all lines, so lines of 2 and 3 give 5.
     */
    public BigDecimal getQuantity() {
        BigDecimal res = BigDecimal.ZERO;
        for(LMBDocLineStandard docLine : docLines){
            res = res.add(docLine.getQuantity());
        }
        return res;
    }

    /**
     * Quantity is editable only when exactly one line is being edited.
     */
    public boolean canEditQte() {
        return docLines.size() == 1;
    }

    public void updateLib(String newText) {
        for(LMBDocLineStandard docLine : docLines){
            docLine.setLibelle(newText);
        }
    }

    public void updatePuTTC(BigDecimal pu) {
        for(LMBDocLineStandard docLine : docLines){
            DocHolder.getInstance().getCurrentDoc().updatePuOf(docLine, pu);
        }
    }

    public void updateTVA(LMBTaxe taxe) {
        for(LMBDocLineStandard docLine : docLines){
            DocHolder.getInstance().getCurrentDoc().updateTvaOf(docLine, taxe);
        }
    }

    public void removeTVA() {
        for(LMBDocLineStandard docLine : docLines){
            docLine.removeTva();
        }
    }

    public void removeRemises() {
        for(LMBDocLineStandard docLine : docLines){
            DocHolder.getInstance().getCurrentDoc().removeRemisesOf(docLine);
        }
    }

    /**
     * Lines already on the requested tarif are left untouched, so only lines whose tarif differs
     * are re-priced.
     */
    public void updateTarif(long idTarif){
        for(LMBDocLineStandard docLine : docLines){
            if(docLine.getIdTarif() != idTarif){
                DocHolder.getInstance().getCurrentDoc().updateTarifOf(docLine, idTarif);
            }
        }
    }

    /**
     * Requires the current document to be an LMBCommande and every line an LMBDocLineCdc;
     * otherwise the casts throw ClassCastException.
     */
    public void updateOrdrePreparation(int ordre) {
        for(LMBDocLineStandard docLine : docLines){
            ((LMBCommande) DocHolder.getInstance().getCurrentDoc()).updateOrdrePreparation((LMBDocLineCdc) docLine, ordre);
        }
    }

    public void onUpdatePuOrTvaOf(boolean priceChanged, boolean removeTva) {
        for(LMBDocLineStandard docLine : docLines){
            DocHolder.getInstance().getCurrentDoc().onUpdatePuOrTvaOf(docLine, priceChanged, removeTva);
        }
    }
}
