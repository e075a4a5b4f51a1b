/*
 * Prints a VAT summary table on a ticket: a header row, then one row per VAT summary that Maths
 * computes from the document, with an optional code column. The show_code setting is read from the
 * block params in manageParams and written back by toJson, and it changes both the columns shown
 * and their widths. manageJSONWrapper stores the model param before building rows because each row
 * is also recorded as a TOTAL_TVA line when that param is an InfoNfParam.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVATicketWrapperBloc extends TicketWrapperBloc {

    private static final String SHOW_CODE = "show_code";

    /**
     * Starts as true but is overwritten by manageParams with whatever GetterUtil returns for
     * show_code.
     */
    protected boolean showCode = true;

    @Override
    public void manageParams() {
        showCode = GetterUtil.getBoolean(params, SHOW_CODE);
    }

    @Override
    public JSONObject toJson() {
        JSONObject toRet = new JSONObject();
        try {
            toRet.put(SHOW_CODE, showCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toRet;
    }

    @Override
    public BlocType getType() {
        return BlocType.TVA;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper wrapper, LMDocument doc, LMBModelParam params) {
        // Must be set before addTvaResumeLines runs, since that method reads the field rather than
        // taking the params as an argument.
        this.modelParam = params;

        addTvaResumeLines(c, wrapper, doc);
        return wrapper;
    }

    protected void addTvaResumeLines(Context c, JsonWrapper wrapper, LMDocument doc) {
        List<ColLine> lines = new ArrayList<>();
        if (showCode) {
            lines.add(new ColLine(CommonsCore.getResourceString(c, R.string.code), JsonWrapperReader.TextAlign.LEFT, 25f));
        }
        lines.add(new ColLine(CommonsCore.getResourceString(c, R.string.taux_tva), JsonWrapperReader.TextAlign.LEFT, 25f));
        // With the code column there are four columns of 25 each; without it the widths are 25, 40
        // and 35, so both layouts total 100.
        lines.add(new ColLine(CommonsCore.getResourceString(c, R.string.amt_ht), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25f : 40f));
        lines.add(new ColLine(CommonsCore.getResourceString(c, R.string.wrapper_amt_tva), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25f : 35f));
        wrapper.addLines(lines);

        // An empty summary list leaves only the header row.
        List<TVAResume> tvaResumes = Maths.getTvaResume(doc);
        for (TVAResume resume : tvaResumes) {
            List<ColLine> tvaResumeLines = new ArrayList<>();
            if (showCode) {
                tvaResumeLines.add(new ColLine(resume.getCode(), JsonWrapperReader.TextAlign.LEFT, 25f));
            }
            // Trailing zeros are stripped and toPlainString avoids exponent form, so 20.00 prints
            // as "20%" and 5.50 as "5.5%".
            tvaResumeLines.add(new ColLine(resume.getTva().getTvaValue().stripTrailingZeros().toPlainString() + "%", JsonWrapperReader.TextAlign.LEFT, 25f));
            tvaResumeLines.add(new ColLine(" " + LMBPriceDisplay.getDisplayableSimplePrice(resume.getBaseHT()), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25f : 40f));
            tvaResumeLines.add(new ColLine(LMBPriceDisplay.getDisplayableSimplePrice(resume.getTvaAmt()), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25f : 35f));
            wrapper.addLines(tvaResumeLines);
            // Uses getLine to take the row just added and records it as a TOTAL_TVA line, once per
            // summary row and never for the header.
            if (modelParam instanceof InfoNfParam) {
                ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.TOTAL_TVA, wrapper.getLine());
            }
        }
    }
}
