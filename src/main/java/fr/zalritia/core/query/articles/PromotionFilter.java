/*
 * Produces fragments for promotional prices. generateSqlitePart tests that the current local time
 * lies between articles_tarifs_promo.date_debut and date_fin, with both sides passed through
 * SQLite's Datetime function. getFromClause supplies the LEFT JOIN that brings
 * articles_tarifs_promo in for one tariff id, so the condition needs a query built with that join.
 * getSelect supplies a matching column prefix. Parceling carries no fields of its own.
 */
package fr.zalritia.core.query.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.query.AbstractFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@Deprecated
public class PromotionFilter extends AbstractFilter {

    private static final String DATETIME = " Datetime";

    public PromotionFilter() {
        super();
    }

    @Override
    public String generateSqlitePart() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        // The time is formatted once per call, so both bounds compare against the same instant.
        String now = formatter.format(Calendar.getInstance().getTime());
        StringBuilder builder = new StringBuilder();
        String date_debut = "articles_tarifs_promo.date_debut";
        String date_fin = "articles_tarifs_promo.date_fin";
        //TODO : Vérifier ces dates avec les heures dans la requête ! (ex: pour une date fin à 23h au lieu de une journée ?)
        builder.append("("); //OPEN

        builder.append(DATETIME);
        // Wrapping both sides in Datetime compares the stored value and now in the same form, and
        // the start and end bounds are both inclusive.
        builder.append("(" + date_debut + ") <= ");
        builder.append(DATETIME);
        builder.append("('" + now + "')");

        builder.append(" AND ");

        builder.append(DATETIME);
        builder.append("(" + date_fin + ") >= ");
        builder.append(DATETIME);
        builder.append("('" + now + "')");

        builder.append(")"); //CLOSE

        return  builder.toString();
    }


    public static String getFromClause(long id_tarif){
        StringBuilder builder = new StringBuilder();
        builder.append(" LEFT JOIN ");
        builder.append("articles_tarifs_promo");
        builder.append(" ON ");
        builder.append("articles.id_article");
        builder.append(" = ");
        builder.append("articles_tarifs_promo.id_article");
        builder.append(" AND ");
        builder.append("articles_tarifs_promo.id_tarif");
        // The tariff id is concatenated directly. Because this is a LEFT JOIN, articles without a
        // promotion for that tariff stay in the result with NULL promo columns.
        builder.append(" = " + id_tarif);
        return builder.toString();
    }

    public static String getSelect(){
        StringBuilder builder = new StringBuilder();
        // The trailing comma and space mean another column must follow this prefix in the caller's
        // select list.
        builder.append("date_debut, ");
        builder.append("date_fin, ");
        return builder.toString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected PromotionFilter(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PromotionFilter> CREATOR = new Parcelable.Creator<PromotionFilter>() {
        @Override
        public PromotionFilter createFromParcel(Parcel source) {
            return new PromotionFilter(source);
        }

        @Override
        public PromotionFilter[] newArray(int size) {
            return new PromotionFilter[size];
        }
    };
}
