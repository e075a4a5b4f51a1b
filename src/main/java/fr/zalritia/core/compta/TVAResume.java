/*
 * Groups a document's standard lines by tax, keeping for each group the TTC total, the HT base
 * derived from it, and the tax as their difference. A new group gets a letter from its position in
 * the list, with A for the first tax met, and later lines with the same tax are added into it. In
 * the single-document path, global document discounts are then applied to each group: percent
 * discounts directly, fixed ones in proportion to the group's share of the document amount.
 * getTvasLines turns the groups into JSON rows for display.
 */
package fr.zalritia.core.compta;

import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVAResume {

    public static final String TVA_CODE = "tva_code";
    public static final String TAUX_TVA = "taux_tva";
    public static final String BASE_HT = "base_ht";
    public static final String TVA_TOTAL = "tva_total";

    /**
     * A group's letter is its index in this array, so a twelfth distinct tax would go past its
     * end.
     */
    public static String[] tvasCode = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};

    private String code;
    private LMBTaxe tva;
    private BigDecimal baseHT;
    private BigDecimal tvaAmt;
    private BigDecimal ttc;

    /**
     * For example, 12 at 20 gives a base of 10.00 and a tax of 2.00 with two currency decimals.
     */
    public TVAResume(LMBTaxe tva, BigDecimal ttc) {
        this.ttc = ttc;
        this.tva = tva;
        this.baseHT = Maths.getHTOf(ttc, tva);
        this.tvaAmt = this.ttc.subtract(baseHT);
    }

    /**
     * Only the amounts are summed; this group keeps its own tax and letter.
     */
    public void addTvaResume(TVAResume other) {
        this.ttc = this.ttc.add(other.ttc);
        this.baseHT = this.baseHT.add(other.baseHT);
        this.tvaAmt = this.tvaAmt.add(other.tvaAmt);
    }

    public String getCode() {
        return code;
    }

    public LMBTaxe getTva() {
        return tva;
    }

    public BigDecimal getBaseHT() {
        return baseHT;
    }

    public BigDecimal getTvaAmt() {
        return tvaAmt;
    }

    public BigDecimal getTtc() {
        return ttc;
    }

    /**
     * Discounts are chained, each one applied to the TTC already reduced by the previous one, and
     * HT and tax are recomputed afterwards. A fixed discount is scaled by the coefficient, so a
     * group of 60 in a document of 100 gets 0.6 of a fixed 10 and drops to 54.00.
     */
    private void applyGlobalesRemises(List<Remise> remises, BigDecimal coefficient) {
        BigDecimal amtInitial;
        for (Remise remise : remises) {
            if (remise.isRemisePercent()) {
                amtInitial = Maths.getAmtAfterRemise(ttc, remise.getValue(), 1f, true);
            } else {
                amtInitial = Maths.getAmtAfterRemise(ttc, remise.getValue(), coefficient.floatValue(), remise.isRemisePercent());
            }
            this.ttc = amtInitial;
            this.baseHT = Maths.getHTOf(ttc, tva);
            this.tvaAmt = this.ttc.subtract(baseHT);
        }

    }

    public static List<TVAResume> getListOfTvaResume(LMDocument documentVersement) {
        List<TVAResume> result = new ArrayList<>();
        // The loop runs over a copy of the content list; lines of any other type are ignored.
        List<Object> copyDocLine = new ArrayList<>(documentVersement.getContentList());
        for (Object objDocLine : copyDocLine) {
            if (objDocLine instanceof LMBDocLineStandard) {
                LMBDocLineStandard docLine = (LMBDocLineStandard) objDocLine;
                // Return lines that carry a global discount use their TTC amount including it.
                boolean retourWithGlobal = docLine.isRetour() && docLine.haveRemiseGlobale();

                BigDecimal montantToUse = retourWithGlobal ? docLine.getMontantTtcWithGlobale() : docLine.getMontantTtc();
                TVAResume tvaResumeNew = new TVAResume(docLine.getTva(), montantToUse);
                boolean found = false;
                for (int i = 0; i < result.size() && !found; i++) {
                    TVAResume tvaResume = result.get(i);
                    if (tvaResume.tva.isSameAs(tvaResumeNew.tva)) {
                        result.get(i).addTvaResume(tvaResumeNew);
                        found = true;
                    }
                }
                if (!found) {
                    result.add(tvaResumeNew);
                    // The letter is assigned after the add, so the lookup finds the new group at
                    // its own index.
                    result.get(result.indexOf(tvaResumeNew)).setCode(docLine.getTva(), result);
                }
            }
        }

        BigDecimal docTTC = documentVersement.getRemiseMontantApplique();

        List<Remise> remises = documentVersement.getRemises();

        for (TVAResume tvaResume : result) {
            BigDecimal coef = BigDecimal.ZERO;
            if (docTTC.compareTo(BigDecimal.ZERO) != 0) {
                // Rounded to four decimals with mode 4 (HALF_UP). A zero document amount leaves
                // the coefficient at zero, which cancels fixed discounts.
                coef = tvaResume.ttc.divide(docTTC, 4, 4);
            }
            tvaResume.applyGlobalesRemises(remises, coef);
        }

        return result;
    }

    public static List<TVAResume> getListOfTvaResume(List<LMDocument> docs) {
        List<TVAResume> result = new ArrayList<>();
        return getListOfTvaResume(result, docs);
    }

    /**
     * Appends into the list the caller passes, and returns that same list.
     */
    public static List<TVAResume> getListOfTvaResume(List<TVAResume> result, List<LMDocument> docs) {

        BigDecimal remiseMontant;
        List<Remise> globales;
        for (LMDocument documentVersement : docs) {

            remiseMontant = documentVersement.getRemiseMontantApplique();
            globales = documentVersement.getRemises();
            List<?> copyDocLine = documentVersement.getContentList();
            for (Object objDocLine : copyDocLine) {
                if (objDocLine instanceof LMBDocLineStandard) {
                    LMBDocLineStandard docLine = (LMBDocLineStandard) objDocLine;
                    getListOfTvaResume(result, docLine, remiseMontant, globales);
                }
            }
        }
        return result;

    }

    /**
     * Unlike the single-document path, discounts are applied to each line before it is merged,
     * with a coefficient that is the line's share of the document amount.
     */
    public static void getListOfTvaResume(List<TVAResume> result, LMBDocLineStandard docLine, BigDecimal remiseMontant, List<Remise> globales) {
        boolean found;
        found = false;
        TVAResume tvaResumeNew = new TVAResume(docLine.getTva(), docLine.getMontantTtc());
        BigDecimal coef = BigDecimal.ZERO;
        if (remiseMontant.compareTo(BigDecimal.ZERO) != 0) {
            coef = tvaResumeNew.ttc.divide(remiseMontant, 4, 4);
        }
        tvaResumeNew.applyGlobalesRemises(globales, coef);
        for (int i = 0; i < result.size() && !found; i++) {
            TVAResume tvaResume = result.get(i);
            if (tvaResume.tva.isSameAs(tvaResumeNew.tva)) {
                result.get(i)
                        .addTvaResume(tvaResumeNew);
                found = true;
            }
        }
        if (!found) {
            result.add(tvaResumeNew);
            result.get(result.indexOf(tvaResumeNew))
                    .setCode(docLine.getTva(), result);
        }
    }

    private void setCode(LMBTaxe tva, List<TVAResume> list) {
        this.code = getCodeForTva(tva, list);
    }

    /**
     * Returns the letter at the index of the last matching group, "A" for an empty list, and ""
     * for a null tax or a tax with no match.
     */
    public static String getCodeForTva(LMBTaxe tva, List<TVAResume> list){

        if(tva != null) {
            int index = -1;
            for (TVAResume tvaResume1 : list) {
                if (tvaResume1.getTva().isSameAs(tva)) {
                    index = list.indexOf(tvaResume1);
                }
            }
            if (index != -1) {
                return tvasCode[index];
            } else if (list.isEmpty()) {
                return tvasCode[0];
            }
        }
        return "";
    }

    public static JSONArray getTvasLines(LMDocument doc) {

        JSONArray results = new JSONArray();
        List<TVAResume> tvaResumeList = Maths.getTvaResume(doc);
        if (tvaResumeList != null) {
            try {
                for(int i = 0; i < tvaResumeList.size(); i++){
                    JSONObject tvaResume = new JSONObject();
                    TVAResume tva = tvaResumeList.get(i);
                    String tva_taux_suffix ="%";
                    // The rate is shown as its plain value followed by "%", while the base and tax
                    // use the shared price display format.
                    String tva_taux = tva.getTva().getTvaValue().toPlainString()+tva_taux_suffix;
                    String base_ht = LMBPriceDisplay.getDisplayableSimplePrice(tva.getBaseHT());
                    String tva_prix = LMBPriceDisplay.getDisplayableSimplePrice(tva.getTvaAmt());
                    tvaResume.put(TVA_CODE, tva.getCode());
                    tvaResume.put(TAUX_TVA, tva_taux);
                    tvaResume.put(BASE_HT, base_ht);
                    tvaResume.put(TVA_TOTAL, tva_prix);
                    results.put(tvaResume);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
