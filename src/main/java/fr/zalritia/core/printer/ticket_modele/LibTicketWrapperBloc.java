/*
 * Prints the centered title line of a ticket, styled by the size and bold params. manageParams
 * turns those params into styleList. manageJSONWrapper then chooses the title text from the model
 * type, the duplicate flag and the document state, and adds one line with that style.
 * isDisplayTypeDoc and isDuplicata are protected hooks that a subclass can override to change when
 * the title shows.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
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

public class LibTicketWrapperBloc extends TicketWrapperBloc {

    private static final String SIZE = "size";
    private static final String BOLD = "bold";

    /**
     * The constant names are what the size param holds; size1 prints with no size style.
     */
    private enum Size {size1, size2, size3};

    private Size size = Size.size2;
    private boolean isBold = false;

    /**
     * Built by manageParams and reused for every printed title.
     */
    private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();

    @Override
    public void manageParams() {
        try{
            // A missing or unknown size gives size1, not the field default size2.
            size = Size.valueOf(GetterUtil.getString(params, SIZE));
        } catch (IllegalArgumentException e){
            size = Size.size1;
        }
        isBold = GetterUtil.getBoolean(params, BOLD);
        // For example, size3 with bold true gives [TAILLE3, BOLD]. Entries are appended, so each
        // further manageParams call adds to the list rather than replacing it.
        switch (size){
            case size1:
                styleList.add(JsonWrapper.TextStyle.NONE);
                break;
            case size2:
                styleList.add(JsonWrapper.TextStyle.TAILLE2);
                break;
            case size3:
                styleList.add(JsonWrapper.TextStyle.TAILLE3);
                break;
        }
        if(isBold){
            styleList.add(JsonWrapper.TextStyle.BOLD);
        }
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
        return BlocType.LibTicket;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
        if(isDisplayTypeDoc(doc, modelParam)){
            String docTypeLib = null;
            boolean withSpecial = true;
            // Four model types get a fixed title and skip the special marker; every other type
            // takes the default branch.
            switch (modelType){
                case ticket_cadeau:
                    docTypeLib = CommonsCore.getResourceString(context, R.string.ticket_cadeau);
                    withSpecial = false;
                    break;
                case commande:
                    docTypeLib = CommonsCore.getResourceString(context, R.string.ticket_addition);
                    withSpecial = false;
                    break;
                case ticket_en_attente:
                    docTypeLib = CommonsCore.getResourceString(context, R.string.ticket_en_attente);
                    withSpecial = false;
                    break;
                case note_de_frais:
                    docTypeLib = CommonsCore.getResourceString(context, R.string.note_de_frais);
                    withSpecial = false;
                    break;
                default:
                    // Priority in the default branch is duplicate first, then a cancelling or
                    // cancelled document, then the document's own header text. doc is only read
                    // when the print is not a duplicate.
                    if(isDuplicata(modelParam)){
                        docTypeLib = CommonsCore.getResourceString(context, R.string.duplicata);
                    } else if (doc.isCancelling() || doc.isCancelled()){
                        docTypeLib = CommonsCore.getResourceString(context, R.string.vente_abandonnee);
                    } else {
                        docTypeLib = doc.getHeaderTicketLib(context);
                    }
                    break;
            }
            JSONObject jsonLine = jsonWrapper.addLine(new ColLine(docTypeLib, JsonWrapperReader.TextAlign.CENTER), styleList);
            // The DUPLICATA_TITLE special marker goes only on titles from the default branch.
            if(withSpecial) {
                Utils.JSONUtils.put(jsonLine, "special", JsonWrapperReader.Special.DUPLICATA_TITLE);
            }
        }
        return jsonWrapper;
    }

    protected boolean isDuplicata(LMBModelParam params){
        // False for null or for any param type other than InfoNfParam.
        return (params instanceof InfoNfParam) && ((InfoNfParam) params).isDuplicata();
    }

    protected boolean isDisplayTypeDoc(LMDocument doc, LMBModelParam params){
        return true;
    }
}
