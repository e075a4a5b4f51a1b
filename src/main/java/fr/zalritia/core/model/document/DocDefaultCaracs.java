/*
 * Gathers characteristic values from document lines to offer as defaults for a new article. Both
 * entry points fill one map keyed by characteristic. They take variant values and
 * sales-personalisation values from each line, depending on two configuration switches. They then
 * turn each entry into an option or an article characteristic according to its usage.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articlesDeclinaisons.Declinaison;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class DocDefaultCaracs {

    /**
     * DocLine liste déclinaisons et personnalisation
     * @param doc
     * @return List<ModelArticleCarac>
     */
    public static List<ModelArticleCarac> getDefaultCaracs(@Nullable LMDocument doc) {
        if (doc == null) return new ArrayList<>();
        List<LMBDocLineStandard> lines = doc.getContentList();
        HashMap<LMBCaracteristique, String> articleCaracsMap = new HashMap<>();
        // Lines are read in list order, and a later value for the same characteristic replaces an
        // earlier one; within one line the personalisation values go in after the variant values
        // and so win.
        for (LMBDocLineStandard line : lines) {
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_DECLINAISONS)){
                putMapArticleCaracs(articleCaracsMap, line);
            }
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_PERSONNALISATION)){
                putMapDocLineCaracs(articleCaracsMap, line);
            }
        }
        // The result follows HashMap iteration order, not line order.
        return setAllArticleCaracs(articleCaracsMap);
    }

    /**
     * Same gathering as getDefaultCaracs but over the lines returned by getAllChildrenLines for
     * the line with idLine; unlike that method, it does not check doc for null.
     */
    public static List<ModelArticleCarac> getLineCaracs(LMDocument doc, long idLine) {
        LMBDocLineStandard selectedLine = doc.getDocLineByID(idLine);
        List<LMBDocLineStandard> lines = (List<LMBDocLineStandard>) doc.getAllChildrenLines(selectedLine);
        HashMap<LMBCaracteristique, String> articleCaracsMap = new HashMap<>();

        for (LMBDocLineStandard line : lines) {
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_DECLINAISONS)) {
                putMapArticleCaracs(articleCaracsMap, line);
            }
            if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AJOUT_ARTICLE_REPRENDRE_PERSONNALISATION)){
                putMapDocLineCaracs(articleCaracsMap, line);
            }
        }
        return setAllArticleCaracs(articleCaracsMap);
    }

    private static void putMapArticleCaracs(HashMap<LMBCaracteristique, String> articleCaracsMap, LMBDocLineStandard line) {
        // Lines whose article has no variant data add nothing here.
        Declinaison declinaison = line.getArticle().getDeclinaisons();
        if(declinaison != null) {
            for (ArticleCarac articleCarac : declinaison.getCaracs()) {
                // Characteristics with no values are skipped, and so are those whose insert string
                // is blank, so an existing map entry is never cleared by an empty one.
                if (articleCarac.getValues().isEmpty()) {
                    continue;
                }
                String values = articleCarac.getValuesToInsert();
                if (StringUtils.isNotBlank(values)) {
                    articleCaracsMap.put(articleCarac.getCarac(), values);
                }
            }
        }
    }

    private static void putMapDocLineCaracs(HashMap<LMBCaracteristique, String> articleCaracsMap, LMBDocLineStandard line) {
        for (DocLineCarac docLineCarac : line.getDocLineCaracs()) {
            if (docLineCarac.getValues().isEmpty()) {
                continue;
            }

            String values = docLineCarac.getValuesToInsert();
            if (StringUtils.isNotBlank(values)) {
                articleCaracsMap.put(docLineCarac.getCarac(), values);
            }
        }
    }

    private static List<ModelArticleCarac> setAllArticleCaracs(HashMap<LMBCaracteristique, String> articleCaracsMap) {
        List<ModelArticleCarac> all = new ArrayList<>();
        for(Map.Entry<LMBCaracteristique, String> entry: articleCaracsMap.entrySet()){
            // Entries whose characteristic has the option_personnalisation_vente usage become
            // OptionPersonnalisationVente objects; every other usage becomes an ArticleCarac, both
            // rebuilt from the stored value string.
            if(entry.getKey().getUsage().equals(LMBCaracteristique.Usages.option_personnalisation_vente)){
                all.add(new OptionPersonnalisationVente(entry.getKey(),
                        ModelArticleCarac.getValuesFromString(entry.getValue()), "0"));
            } else {
                all.add(new ArticleCarac(entry.getKey(),
                        ModelArticleCarac.getValuesFromString(entry.getValue())));
            }
        }
        return all;
    }
}
