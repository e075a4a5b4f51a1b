/*
 * Prints the invoice identifier line, e.g. "facture : <barcode>" or "duplicata de facture :
 * <barcode>". Text size and bold come from the block parameters. manageParams turns the size and
 * bold settings into styleList, which must happen before manageJSONWrapper, whose line is built
 * with that list. toJson writes the same two settings back under the same keys. The finished line
 * is tagged as the duplicata title before being added to the wrapper.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GLFactureInfosWrapperBloc extends TicketWrapperBloc {

    private static final String SIZE = "size";
    private static final String BOLD = "bold";

    /**
     * Filled by manageParams and applied to the whole invoice line; each call appends entries.
     */
    private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();
    private enum Size {
        size1,
        size2,
        size3;
    }

    private Size size = Size.size1;
    private boolean isBold = false;

    @Override
    public void manageParams() {
        try {
            // An unrecognised size name throws IllegalArgumentException and falls back to size1
            // with a warning; size1 maps to TextStyle.NONE.
            size = Size.valueOf(GetterUtil.getString(params, SIZE));
        } catch (IllegalArgumentException e) {
            Log_Dev.ticket.w(GLFactureInfosWrapperBloc.class, "manageParams", "Erreur lors de la lecture du param size " + e.getMessage());
            size = Size.size1;
        }
        isBold = GetterUtil.getBoolean(params, BOLD);


        switch (size) {
            case size2:
                styleList.add(JsonWrapper.TextStyle.TAILLE2);
                break;
            case size3:
                styleList.add(JsonWrapper.TextStyle.TAILLE3);
                break;
            default:
                styleList.add(JsonWrapper.TextStyle.NONE);
                break;
        }
        // BOLD is added after the size style, so a bold size3 line carries [TAILLE3, BOLD].
        if (isBold) styleList.add(JsonWrapper.TextStyle.BOLD);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(BOLD, isBold);
            json.put(SIZE, size.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.IdentifiantFacture;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper printerWrapper, LMDocument doc, LMBModelParam modelParam) {
        // Stored so addNumFacture can check the duplicata flag through isDuplicata.
        this.modelParam = modelParam;
        JSONObject jsonLine = addNumFacture(context, doc);
        // The special marker is added even when addNumFacture returned an empty object after a
        // JSON failure.
        Utils.JSONUtils.put(jsonLine, "special", JsonWrapperReader.Special.DUPLICATA_TITLE);
        printerWrapper.put(jsonLine);
        return printerWrapper;
    }

    private JSONObject addNumFacture(Context context, LMDocument doc) {
        String numFacText = "";
        if (isDuplicata(modelParam)) {
            numFacText += context.getString(R.string.duplicata).toLowerCase() + " de ";
        }
        numFacText += context.getString(R.string.facture).toLowerCase();

        List<ColLine> colLines = new ArrayList<>();
        // Both labels are lower-cased resource strings, and the document barcode follows the
        // colon.
        colLines.add(new ColLine(numFacText + " : " + doc.getCodeBarre(), JsonWrapperReader.TextAlign.LEFT, 100, true));
        try {
            return JsonWrapper.createLine(colLines, JsonWrapper.PrintModes.MODE_TEXT, styleList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Only an InfoNfParam can mark a duplicata; any other parameter type, or null, counts as an
     * original.
     */
    private boolean isDuplicata(LMBModelParam lmbModelParam) {
        if (lmbModelParam instanceof InfoNfParam) {
            return ((InfoNfParam) lmbModelParam).isDuplicata();
        }
        return false;
    }
}
