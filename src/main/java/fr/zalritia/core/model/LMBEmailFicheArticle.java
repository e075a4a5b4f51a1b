/*
 * Models an event that sends an article's details to several email addresses. It has no table and
 * no columns, so it exists only as an email_fiche_article event whose parameters carry the article
 * id and the mail list.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Modèle permettant un envoi rapide des informations d'un article à plusieurs mails.
 */
public class LMBEmailFicheArticle extends LMBMetaModel {

    public static final String EVT_MODEL_NAME = "email_fiche_article";
    public static final String ID_ARTICLE = "id_article";
    public static final String LIST_MAILS = "mails";

    @Override
    public String getSQLTable() {
        // An empty table name and an empty column list mean this model is never stored as an SQL
        // row.
        return "";
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>(2);
        map.put(ID_ARTICLE, getDataAsLong(ID_ARTICLE));
        // An empty JSONArrayParcelable is passed as the default for a missing mails entry, and a
        // new one is built on each call.
        map.put(LIST_MAILS, getData(LIST_MAILS, new JSONArrayParcelable()));
        return map;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LMBEmailFicheArticle> CREATOR = new Parcelable.Creator<LMBEmailFicheArticle>() {
        @Override
        public LMBEmailFicheArticle createFromParcel(Parcel in) {
            return new LMBEmailFicheArticle(in);
        }

        @Override
        public LMBEmailFicheArticle[] newArray(int size) {
            return new LMBEmailFicheArticle[size];
        }
    };

    public LMBEmailFicheArticle() {
    }

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR, with the base class
     * reading the data.
     */
    private LMBEmailFicheArticle(Parcel in) {
        super(in);
    }

}
