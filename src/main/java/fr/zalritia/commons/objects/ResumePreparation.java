/*
 * Builds summary cards that total the quantities of a list of prepared options. getResumeFromList
 * walks each option's characteristics and composition lines and sums their quantities into two
 * insertion-ordered maps, each going from a label to a map of value to quantity. It then wraps
 * every entry as a ResumePreparation. When the base class calls initContenu, each card inflates
 * one row per value through ResumeItems, showing the value and a "+qty" badge when its total is
 * positive.
 */
package fr.zalritia.commons.objects;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineOptionCompo;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResumePreparation<T> extends EditPreparation<T>{

    /**
     * Values shown on this card, mapped to their summed quantities; when built by
     * getResumeFromList they are in first-seen order.
     */
    private Map<T, BigDecimal> mapResume;

    /**
     * The returned list holds all characteristic cards first, then all component cards, each group
     * in the order its labels were first met.
     */
    public static List<EditPreparation> getResumeFromList(Activity activity, List<OptionPreparation> list){


        LinkedHashMap<String, LinkedHashMap<String, BigDecimal>> followCarac = new LinkedHashMap();
        LinkedHashMap<String, LinkedHashMap<String, BigDecimal>> followComposant = new LinkedHashMap();

        for (OptionPreparation option : list){
            if(!option.getDocLineCaracs().isEmpty()){
                for (DocLineCarac carac : option.getDocLineCaracs()){
                    // Every possible value of the characteristic is visited, not only the chosen
                    // ones, so an unchosen value still gets an entry that adds zero. Example:
                    // options of qty 2 and 3 on Size with values S and M, the first choosing S and
                    // the second M, give Size → S:2, M:3.
                    for(String val : carac.getCarac().getLibValues()){
                        BigDecimal decimal = BigDecimal.ZERO;
                        if(carac.getValues().contains(val)) {
                            decimal = option.qty;
                        }
                        LinkedHashMap<String, BigDecimal> map = getMap(followCarac, carac.getLib());
                        map.put(val, decimal.add(GetterUtil.getBigDecimal(map.get(val))));
                        // getMap does not store a new inner map, so this put is what registers it
                        // under the characteristic label.
                        followCarac.put(carac.getLib(), map);
                    }
                }
            }

            List<DocLineOptionCompo> docLineOptionCompos = option.getDocLineOptionCompos();
            if(!docLineOptionCompos.isEmpty()) {
                for (DocLineOptionCompo compo : docLineOptionCompos){
                    // Lines using the Components rule are left out of the summary.
                    if(compo.getRegle() == ArticleComposition.Regle.Composants){
                        continue;
                    }
                    List<LMBArticle> articles = compo.getAllArticles();
                    for (LMBArticle a : articles){
                        BigDecimal decimal = BigDecimal.ZERO;
                        if(compo.getSelectedsArticles().contains(a)){
                            decimal = option.qty;
                        }

                        LinkedHashMap<String, BigDecimal> map = getMap(followComposant, a.getLibelle());
                        // The inner key is the rule's localized label, so an article card sums
                        // quantities per rule, and an article reached through two different rules
                        // gets two rows.
                        map.put(compo.getRegle().getLib(activity), decimal.add(GetterUtil.getBigDecimal(map.get(compo.getRegle().getLib(activity)))));
                        followComposant.put(a.getLibelle(), map);
                    }
                }
            }
        }

        List<EditPreparation> toAdd = new ArrayList<>();
        for(String key : followCarac.keySet()){
            toAdd.add(new ResumePreparation(activity, key, followCarac.get(key)));
        }
        for(String key : followComposant.keySet()){
            toAdd.add(new ResumePreparation(activity, key, followComposant.get(key)));
        }

        return toAdd;
    }

    /**
     * Returns the existing inner map for key, or a fresh empty one that the caller must put back
     * itself.
     */
    private static LinkedHashMap<String, BigDecimal> getMap(LinkedHashMap<String, LinkedHashMap<String, BigDecimal>> map, String key){
        LinkedHashMap<String, BigDecimal> result = map.get(key);
        if(result == null){
            result = new LinkedHashMap<>();
        }
        return result;
    }

    public ResumePreparation(Activity activity, String libelle, Map<T, BigDecimal> mapResume) {
        super(activity, libelle);
        this.mapResume = mapResume;
    }

    @Override
    protected void initContenu(LinearLayout llContenu) {
        // Adds one row per value, in the map's iteration order.
        for(T key : mapResume.keySet()){
            View v = new ResumeItems(key, mapResume.get(key)).generateView(activity);
            llContenu.addView(v);
        }
    }

    private static class ResumeItems<T>{
        private T value;
        private BigDecimal qty;
        public ResumeItems(T elem, BigDecimal qty){
            this.value = elem;
            this.qty = qty;
        }

        public View generateView(Activity activity){
            View v = LayoutInflater.from(activity).inflate(R.layout.vente_option_resume, null);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right and bottom margins of 5dp separate adjacent rows.
            p.setMargins(0, 0, (int)DisplayUtils.convertDpToPixel(5, activity), (int)DisplayUtils.convertDpToPixel(5, activity));
            v.setLayoutParams(p);

            // Values whose total is zero, never chosen, show only their label; the quantity view
            // keeps whatever the layout gives it.
            if(qty.compareTo(BigDecimal.ZERO)>0) {
                ((TextView) v.findViewById(R.id.option_resume_qty)).setText("+" + GetterUtil.getInt(qty));
            }
            ((TextView)v.findViewById(R.id.options_resume_libelle)).setText(GetterUtil.getString(value));

            return v;
        }



    }
}
