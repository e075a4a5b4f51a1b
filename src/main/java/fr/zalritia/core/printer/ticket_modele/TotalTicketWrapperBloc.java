/*
 * Builds a configurable ticket total block whose size, mode, bold and currency-display options are
 * read from the params JSON in manageParams and written back under the same keys by toJson. The
 * size and bold options become the text styles in styleList, which manageStyleList rebuilds
 * whenever either one changes. On rendering, manageJSONWrapper stores the model param and calls
 * addTotalAndRemise. That writes a styled two-column TTC line and, in ttc_ht mode, a styled HT
 * line. A document that is not validated and can be partly paid gets an unstyled to-pay line, and
 * a nonzero applied discount adds three unstyled discount lines.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalTicketWrapperBloc extends TicketWrapperBloc {

    /**
     * JSON keys shared by manageParams and toJson, so a saved block reads back with the same
     * settings.
     */
    private static final String SIZE = "size";
    private static final String MODE = "mode";
    private static final String BOLD = "bold";
    private static final String SHOW_DEVISE = "show_devise";

    /**
     * Derived from size and isBold and cleared before each rebuild, so styles never pile up across
     * calls.
     */
    private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();

    private boolean showDevise = true;
    private boolean isBold = false;
    private Mode mode = Mode.ttc;
    /**
     * The field default is size2, but manageParams falls back to size1 when the stored value is
     * not a Size name.
     */
    private Size size = Size.size2;

    public enum Size{
        size1,
        size2,
        size3
    }

    public enum Mode{
        ttc,
        ttc_ht
    }

    public TotalTicketWrapperBloc(){
        super();
    }

    /**
     * Rebuilds styleList at once because size drives it; setMode and setShowDevise need no rebuild
     * since those values are read only while rendering.
     */
    public void setSize(Size size){
        this.size = size;
        manageStyleList();
    }

    public void setMode(Mode mode){
        this.mode = mode;
    }

    public void setBold(boolean bold){
        this.isBold = bold;
        manageStyleList();
    }

    public void setShowDevise(boolean showDevise){
        this.showDevise = showDevise;
    }

    @Override
    public void manageParams() {
        try{
            // Size.valueOf throws IllegalArgumentException for a string that is no constant name,
            // e.g. "size4", which is caught and gives size1.
            size = Size.valueOf(GetterUtil.getString(params, SIZE));
        } catch (IllegalArgumentException illegal){
            size = Size.size1;
        }
        try{
            // An unknown mode string falls back to ttc, which prints only the TTC line.
            mode = Mode.valueOf(GetterUtil.getString(params, MODE));
        } catch (IllegalArgumentException illegal){
            mode = Mode.ttc;
        }

        isBold = GetterUtil.getBoolean(params, BOLD);
        showDevise = GetterUtil.getBoolean(params, SHOW_DEVISE);
        // Must come after size and isBold are assigned so the styles match the values just loaded.
        manageStyleList();
    }

    private void manageStyleList(){
        styleList.clear();
        // Exactly one size style comes first, then BOLD if requested, e.g. size3 with bold gives
        // [TAILLE3, BOLD] and size1 without bold gives [NONE].
        switch (size){
            case size1: styleList.add(JsonWrapper.TextStyle.NONE);break;
            case size2: styleList.add(JsonWrapper.TextStyle.TAILLE2);break;
            case size3: styleList.add(JsonWrapper.TextStyle.TAILLE3);break;
        }
        if(isBold){
            styleList.add(JsonWrapper.TextStyle.BOLD);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws JSONException, the trace is printed and the object is returned with only
        // the keys put before the failure.
        try {
            jsonObject.put(SIZE, size.toString());
            jsonObject.put(MODE, mode.toString());
            jsonObject.put(BOLD, isBold);
            jsonObject.put(SHOW_DEVISE, showDevise);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public BlocType getType() {
        return BlocType.Total;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper wrapper, LMDocument doc, LMBModelParam infoNfParam) {
        // Stored in the inherited modelParam field, which addTotalAndRemise reads to record the
        // total line.
        this.modelParam = infoNfParam;
        addTotalAndRemise(c, wrapper, doc);
        return wrapper;
    }

    protected void addTotalAndRemise(Context c, JsonWrapper wrapper, LMDocument document){
        List<ColLine> colLineList = new ArrayList<>();

        // The currency text is passed as a format argument to the label string, and the result is
        // uppercased.
        String labelTotal = CommonsCore.getResourceString(c, R.string.total_ttc, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
        ColLine colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
        colLineList.add(colTotalLabel);
        // showDevise decides whether the currency is printed with the TTC amount; the later to-pay
        // and discount amounts always pass true.
        ColLine colTotal = new ColLine(LMBPriceDisplay.getDisplayablePrice(document.getMontantTTC(), showDevise), JsonWrapperReader.TextAlign.RIGHT, 50);
        colLineList.add(colTotal);

        // Only the TTC and HT lines receive styleList; the to-pay and discount lines are added
        // without styles.
        wrapper.addLines(colLineList, styleList);

        // Read right after the TTC line is added, so the TTC line is recorded as the total even in
        // ttc_ht mode.
        if(modelParam instanceof InfoNfParam){
            ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.MONTANT_TOTAL, wrapper.getLine());
        }

        if(mode.equals(Mode.ttc_ht)) {
            colLineList = new ArrayList<>();
            labelTotal = CommonsCore.getResourceString(c, R.string.total_ht, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
            colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
            colLineList.add(colTotalLabel);
            colTotal = new ColLine(LMBPriceDisplay.getDisplayablePrice(document.getMontantHT(), showDevise), JsonWrapperReader.TextAlign.RIGHT, 50);
            colLineList.add(colTotal);
            wrapper.addLines(colLineList, styleList);
        }

        // The to-pay amount comes from document.getToPayValue(), not from the TTC total.
        if (!document.isValidated() && document.canBePartiallyPaid()) {
            wrapper.jumpLine();

            colLineList = new ArrayList<>();

            labelTotal = CommonsCore.getResourceString(c, R.string.write_to_pay);
            colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
            colLineList.add(colTotalLabel);

            colTotal = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getToPayValue(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
            colLineList.add(colTotal);

            wrapper.addLines(colLineList);
        }

        if (document.haveRemise()) {
            BigDecimal totalRemiseApplied = document.getTotalRemiseApplied();
            // compareTo ignores scale, so a discount of 0.00 is treated as zero and prints
            // nothing.
            if (totalRemiseApplied.compareTo(BigDecimal.ZERO)!=0) {
                wrapper.jumpLine();

                colLineList = new ArrayList<>();

                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_avant_remises);
                // This line splits its columns 60/40 while every other line here splits them
                // 50/50.
                colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 60);
                // TTC plus the applied discount, e.g. TTC 45 and discount 5 print 50 before
                // discounts, -5 as discount and 45 as net to pay.
                colTotal = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC().add(totalRemiseApplied), true), JsonWrapperReader.TextAlign.RIGHT, 40);
                colLineList.add(colTotalLabel);
                colLineList.add(colTotal);

                wrapper.addLines(colLineList);


                colLineList = new ArrayList<>();
                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_remises);
                colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
                colLineList.add(colTotalLabel);

                colTotal = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(totalRemiseApplied.negate(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                colLineList.add(colTotal);

                wrapper.addLines(colLineList);


                colLineList = new ArrayList<>();
                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_net_to_pay);
                colTotalLabel = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
                colLineList.add(colTotalLabel);

                colTotal = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                colLineList.add(colTotal);

                wrapper.addLines(colLineList);

            }
        }
    }
}
