/*
 * Database record for a ticket print model whose json_modele column holds an ordered JSON array of
 * blocs, each an object with bloc_type and params. initBlocList turns that array into
 * TicketWrapperBloc instances and stamps each with the model type taken from
 * ref_impression_ticket_modele_type. getBlocList builds the list lazily, and generateWrapper feeds
 * it, in order, into one shared JsonWrapper. instanceDefaultModel goes the other way, serializing
 * a bloc list into json_modele with the same keys so initBlocList can read it back.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBImpressionTicketModele extends LMBMetaModel {
    /**
     * Table and column names; getDBModel returns every column here except the primary key.
     */
    public static final String SQL_TABLE = "impression_tickets_modeles";
    public static final String PRIMARY = "id_impression_ticket_modele";
    public static final String REF_IMPRESSION_TICKET_MODELE = "ref_impression_ticket_modele";
    public static final String LIB = "lib";
    public static final String REF_IMPRESSION_TICKET_MODELE_TYPE = "ref_impression_ticket_modele_type";
    public static final String JSON_MODELE = "json_modele";
    public static final String FAVORI = "favori";
    public static final String SYSTEME = "systeme";
    public static final String ACTIF = "actif";

    /**
     * Keys inside each json_modele element, written by instanceDefaultModel and read by
     * initBlocList.
     */
    public static final String BLOC_TYPE = "bloc_type";
    public static final String PARAMS = "params";

    /**
     * In memory only: neither field is among the stored columns, and the Parcel constructor
     * restores neither. An unparceled model therefore has isDefault false and rebuilds its blocs
     * on the first getBlocList call.
     */
    private boolean isDefault = false;
    private List<TicketWrapperBloc> ticketWrapperBlocList;

    public static final Parcelable.Creator<LMBImpressionTicketModele> CREATOR = new Parcelable.Creator<LMBImpressionTicketModele>() {
        @Override
        public LMBImpressionTicketModele createFromParcel(Parcel in) {
            return new LMBImpressionTicketModele(in);
        }

        @Override
        public LMBImpressionTicketModele[] newArray(int size) {
            return new LMBImpressionTicketModele[size];
        }
    };

    public LMBImpressionTicketModele() {
    }

    private LMBImpressionTicketModele(Parcel in) {
        super(in);
    }

    public LMBImpressionTicketModele(HashMap<String, Object> data) {
        super(data);
    }


    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{REF_IMPRESSION_TICKET_MODELE, LIB, REF_IMPRESSION_TICKET_MODELE_TYPE, JSON_MODELE, FAVORI, SYSTEME, ACTIF};
    }

    public enum ImpressionTicketModelType{
        facture,
        commande_RC,
        ticket_RC,
        ticket_AK,
        ticket_cadeau,
        ticket_en_attente,
        commande,
        note_de_frais
    }

    /**
     * An unknown or misspelt type name logs a warning and falls back to ticket_RC, so blocs still
     * receive a type.
     */
    public ImpressionTicketModelType getModelType(){
        try {
            return ImpressionTicketModelType.valueOf(getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE));
        } catch (IllegalArgumentException e) {
            Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getModelType", "Reference du type de modèle " + getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE) + " introuvable");
            return ImpressionTicketModelType.ticket_RC;
        }
    }

    public void init(){
        initBlocList();
    }

    /**
     * Built lazily. Because initBlocList assigns an empty list before parsing, a failed parse is
     * not retried and the list stays empty or partial.
     */
    public List<TicketWrapperBloc> getBlocList() {
        if(ticketWrapperBlocList == null){
            initBlocList();
        }
        return ticketWrapperBlocList;
    }

    /**
     * Replaces the in-memory blocs and stamps each with this model's type. json_modele is not
     * rewritten, so a later init() reloads the stored blocs instead.
     */
    public void setBlocList(List<TicketWrapperBloc> ticketWrapperBlocList) {
        ImpressionTicketModelType modelType = getModelType();
        this.ticketWrapperBlocList = ticketWrapperBlocList;
        for (TicketWrapperBloc ticketWrapperBloc : ticketWrapperBlocList) {
            ticketWrapperBloc.setModelType(modelType);
        }
    }

    /**
     * For example, [{"bloc_type":"LibTicket","params":{"size":"size3"}}] yields one bloc from
     * BlocType.LibTicket.instantiateBloc(), given those params and the model type. An unknown
     * bloc_type is logged and skipped, and a null instance is skipped without a log. A
     * JSONException ends the whole loop but keeps the blocs already added.
     */
    void initBlocList() {
        try {
            ticketWrapperBlocList = new ArrayList<>();
            JSONArray blocArray = new JSONArray(getDataAsString(JSON_MODELE));
            TicketWrapperBloc bloc;
            TicketWrapperBloc.BlocType blocType;
            ImpressionTicketModelType modelType = getModelType();
            for (int i = 0; i < blocArray.length(); i++) {
                JSONObject blocJSON = blocArray.getJSONObject(i);
                try {
                    blocType = TicketWrapperBloc.BlocType.valueOf(GetterUtil.getString(blocJSON, BLOC_TYPE));
                    bloc = blocType.instantiateBloc();
                    if(bloc != null){
                        bloc.setParams(GetterUtil.getJson(blocJSON, PARAMS), modelType);
                        ticketWrapperBlocList.add(bloc);
                    }
                } catch (IllegalArgumentException e) {
                    Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getBlocList", "Reference du type de block " + GetterUtil.getString(blocJSON, BLOC_TYPE) + " introuvable");
                }
            }
        } catch (JSONException e) {
            Log_Dev.ticket.w(LMBImpressionTicketModele.class, "getBlocList", "Impossible de récupérer la liste de bloc " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getLib(){
        return getDataAsString(LIB);
    }
    public String getRefModele(){
        return getDataAsString(REF_IMPRESSION_TICKET_MODELE);
    }
    public String getRefModeleType(){
        return getDataAsString(REF_IMPRESSION_TICKET_MODELE_TYPE);
    }
    public String getModeleJSON(){
        return getDataAsString(JSON_MODELE);
    }
    public boolean isActif(){
        // These flags are stored as integers; only the value 1 counts as true.
        return getDataAsInt(ACTIF) == 1;
    }
    public boolean isSystem(){
        return getDataAsInt(SYSTEME) == 1;
    }
    public boolean isFavori(){
        return getDataAsInt(FAVORI) == 1;
    }

    /**
     * Each bloc appends to the same jsonWrapper in list order. The wrapper each bloc returns is
     * ignored, so a bloc must change the instance passed in.
     */
    public void generateWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam params){
        List<TicketWrapperBloc> blocList = getBlocList();
        for (TicketWrapperBloc blocCursor : blocList) {
            Log_Dev.ticket.d(LMBImpressionTicketModele.class, "generateWrapper", "Traitement du bloc " + blocCursor.getClass().getName() + " en cours");
            blocCursor.manageJSONWrapper(context, jsonWrapper, doc, params);
        }
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Builds an unsaved system model. Each bloc's toJson goes under params and its type name under
     * bloc_type, the shape initBlocList parses. A bloc whose serialization throws is left out. The
     * model is marked favori, actif and systeme, but isDefault is not set.
     */
    public static LMBImpressionTicketModele instanceDefaultModel(String lib, String refModele, ImpressionTicketModelType impressionTicketModelType, List<TicketWrapperBloc> blocList){
        LMBImpressionTicketModele impressionTicketModele = new LMBImpressionTicketModele();
        impressionTicketModele.setData(LIB, lib);
        impressionTicketModele.setData(REF_IMPRESSION_TICKET_MODELE, refModele);
        impressionTicketModele.setData(REF_IMPRESSION_TICKET_MODELE_TYPE, impressionTicketModelType.toString());

        JSONArray jsonModele = new JSONArray();
        for (TicketWrapperBloc bloc : blocList) {
            try {
                JSONObject blocJSON = new JSONObject();
                blocJSON.put(PARAMS, bloc.toJson());
                blocJSON.put(BLOC_TYPE, bloc.getType().toString());
                jsonModele.put(blocJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        impressionTicketModele.setData(JSON_MODELE, jsonModele);
        impressionTicketModele.setData(FAVORI, 1);
        impressionTicketModele.setData(ACTIF, 1);
        impressionTicketModele.setData(SYSTEME, 1);
        return impressionTicketModele;
    }
}
