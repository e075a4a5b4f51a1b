/*
 * Adds a barcode to the ticket output, with the same code optionally repeated as centred text, and
 * writes nothing when the parameters mark a duplicate. For waiting tickets the code is the
 * transfer reference. Otherwise it is read from the document's barcode column when the document
 * implements WithBarCode, and falls back to the plain reference. The show_numero flag is loaded by
 * manageParams and written back by toJson.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBarreTicketWrapperBloc extends TicketWrapperBloc {

    private static final String SHOW_NUMERO = "show_numero";
    private boolean showNumero = true;

    @Override
    public void manageParams() {
        // Overwrites the initial true with whatever GetterUtil returns for the key in the
        // inherited params.
        showNumero = GetterUtil.getBoolean(params, SHOW_NUMERO);
    }

    @Override
    public JSONObject toJson(){
        JSONObject out = new JSONObject();
        try {
            out.put(SHOW_NUMERO, showNumero);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
    @Override
    public BlocType getType() {
        return BlocType.CodeBarreTicket;
    }


    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper wrapper, LMDocument lmDocument, LMBModelParam modelParam) {

        if(!isDuplicata(modelParam)) {
            String code;
            // The waiting-ticket check comes first, so it wins even when the document also
            // implements WithBarCode.
            if (modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente)) {
                code = lmDocument.getReferenceForTransfert();
            } else if (lmDocument instanceof WithBarCode) {
                String barcodeCol = ((WithBarCode) lmDocument).getBarCodeColName();
                code = lmDocument.getDataAsString(barcodeCol);
            } else {
                code = lmDocument.getReference();
            }
            // Both the barcode and its text line carry the DUPLICATA_CODEBARRE special tag in
            // their JSON.
            Utils.JSONUtils.put(wrapper.addBarCode(code), "special", JsonWrapperReader.Special.DUPLICATA_CODEBARRE);
            if (showNumero) {
                Utils.JSONUtils.put(wrapper.addLine(new ColLine(code, JsonWrapperReader.TextAlign.CENTER)), "special", JsonWrapperReader.Special.DUPLICATA_CODEBARRE);
            }
        }

        return wrapper;
    }


    /**
     * Only InfoNfParam carries a duplicate flag; any other parameter type, or null, counts as not
     * a duplicate.
     */
    protected boolean isDuplicata(LMBModelParam params) {
        return params instanceof InfoNfParam ?((InfoNfParam) params).isDuplicata() : false;
    }

}
