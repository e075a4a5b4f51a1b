/*
 * Turns a document reference into a 400x400 QR code and can print the reference text centred below
 * it. For ticket_en_attente models the reference comes from getReferenceForTransfert. Otherwise it
 * comes from the bar-code column when the document implements WithBarCode, and from getReference
 * in all other cases. manageParams reads the show_numero flag and toJson writes it back under the
 * same key.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeTicketWrapperBloc extends TicketWrapperBloc {

    private static final String SHOW_NUMERO = "show_numero";
    /**
     * The flag stays true until manageParams replaces it with the configured value.
     */
    private boolean showNumero = true;

    @Override
    public void manageParams() {
        showNumero = GetterUtil.getBoolean(params, SHOW_NUMERO);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_NUMERO, showNumero);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.QRCodeTicket;
    }



    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper jsonWrapper, LMDocument d, LMBModelParam params) {
        String refDoc = null;
        if (modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente)){
            refDoc = d.getReferenceForTransfert();
        }
        else {
            if(d instanceof WithBarCode){
                refDoc = d.getDataAsString(((WithBarCode) d).getBarCodeColName());
            }
            else {
                refDoc = d.getReference();
            }
        }

        Bitmap bm = BarcodeUtils.createBarCode(refDoc, BarcodeFormat.QR_CODE, 400,400);
        // When no bitmap is produced, the reference is passed to addBarCode instead, so the ticket
        // still carries a code.
        if(bm != null) {
            jsonWrapper.addBitmap(bm);
        } else {
            jsonWrapper.addBarCode(refDoc);
        }

        // The text line shows the same refDoc that was chosen for the code.
        if(showNumero){
            ColLine colLine = new ColLine(refDoc, JsonWrapperReader.TextAlign.CENTER);
            jsonWrapper.addLine(colLine);
        }

        return jsonWrapper;
    }
}
