/*
 * Resolves the default VAT rate and finds its place in the list of VAT rates. getDefaultTva reads
 * it as JSON from a configuration variable, falling back to a 20 rate when the value is blank or
 * not valid JSON.
 */
package fr.zalritia.core.model.utils;

import android.util.Pair;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TvaUtils {

    private static final float DEFAULT_TVA_AMT = 20F;

    public static LMBTaxe getDefaultTva() {
        String defautTvaStr = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DEFAUT_TVA);
        if (!StringUtils.isBlank(defautTvaStr)) {
            try {
                return LMBTaxe.fromJSONObject(new JSONObject(defautTvaStr));
            } catch (JSONException e) {
                e.printStackTrace();
                return LMBTaxe.newTVA(DEFAULT_TVA_AMT);
            }
        } else {
            return LMBTaxe.newTVA(DEFAULT_TVA_AMT);
        }
    }

    public static Pair<List<LMBTaxe>, Integer> getTvaListAndDefaultIndex() {
        return getTvaListAndTvaIndex(getDefaultTva());
    }

    /**
     * A null default returns the list unchanged with index 0.
     */
    public static Pair<List<LMBTaxe>, Integer> getTvaListAndTvaIndex(LMBTaxe defaultTvaValue) {
        List<LMBTaxe> listTVA = LMBTaxe.getTVAS();
        int indexDefaut = 0;
        if (defaultTvaValue != null) {
            for (int i = 0; i < listTVA.size(); i++) {
                LMBTaxe itemTva = listTVA.get(i);
                if (defaultTvaValue.getTvaValue().compareTo(itemTva.getTvaValue()) == 0) {
                    return new Pair<>(listTVA, i);
                }
            }
            // When no listed rate has the same value, the default is inserted first and index 0 is
            // returned, so the index always points to a rate equal to the default.
            listTVA.add(0, defaultTvaValue);
        }
        return new Pair<>(listTVA, indexDefaut);
    }
}
