/*
 * Models a customer review of an article stored in avis_articles, holding the client id, article
 * id, date, title, body and note. It sends all of its stored data as parameters. Its EDI map gains
 * the client's uuid, found by looking the client up from its id. Reviews can also be passed
 * through Android parcels.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.HashMap;
import java.util.Map;

public class LMBAvisArticle extends LMBMetaModel {

    public static final String PRIMARY = "id_avis_article";
    public static final String SQL_TABLE = "avis_articles";
    public static final String EVT_MODEL_NAME = "avis_article";
    public static final String ID_CLIENT = "id_client";
    public static final String ID_ARTICLE = "id_article";
    public static final String DATE = "date";
    public static final String TITRE = "titre";
    public static final String CORPS = "corps";
    public static final String NOTE = "note";

    public LMBAvisArticle(HashMap<String, Object> map) {
        super(map);
    }

    public LMBAvisArticle() {}

    @Override
    public int getIdRefType() {
        return 33;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public Map<String, Object> getParams() {
        // A new map is filled from getAllDatas, so changes to the returned map do not write back
        // into this review's data.
        Map<String, Object> o = new HashMap<>(0);
        o.putAll(getAllDatas());
        return o;
    }

    @Override
    public Map<String, Object> getMapForEDI(){
        Map<String, Object> params =  super.getMapForEDI();

        LMBClient client = getClient();
        // When no client row matches id_client, client_uuid_lm is sent as an empty string rather
        // than left out.
        params.put("client_uuid_lm", client != null ? client.getLmUuid() : "");

        return params;
    }

    public LMBClient getClient(){
        // Queries the client table for id_client equal to this review's client id and casts the
        // single result to LMBClient.
        long idClient = getDataAsLong(ID_CLIENT);
        return (LMBClient) UIFront.get(LMBClient.class, ID_CLIENT+" = "+ idClient);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String[] getDBModel() {
        return new String[] {
            ID_CLIENT, ID_ARTICLE, DATE, TITRE, CORPS, NOTE
        };
    }

    public static final Parcelable.Creator<LMBAvisArticle> CREATOR
            = new android.os.Parcelable.Creator<LMBAvisArticle>() {
        public LMBAvisArticle createFromParcel(android.os.Parcel in) {
            return new LMBAvisArticle(in);
        }

        public LMBAvisArticle[] newArray(int size) {
            return new LMBAvisArticle[size];
        }
    };

    protected LMBAvisArticle(android.os.Parcel in) {
        super(in);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
