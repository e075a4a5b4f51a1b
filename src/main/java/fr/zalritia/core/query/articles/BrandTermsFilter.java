/*
 * Filters rows by brand name. Each time its SQL is generated, it queries catalogue_marques for
 * brands whose name contains the search terms and inlines their ids as an IN list on id_marque.
 * Only the search terms are parceled, and CREATOR rebuilds the filter from them.
 */
package fr.zalritia.core.query.articles;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.query.AbstractFilter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BrandTermsFilter extends AbstractFilter {

    private String searchTerms;

    public BrandTermsFilter(String searchTerms) {
        super();
        this.searchTerms = searchTerms;
    }


    @Override
    public String generateSqlitePart() {
        // The terms are wrapped in % before escaping, so abc becomes the literal '%abc%' and
        // matches anywhere in the name.
        String strIds = "select id_marque FROM catalogue_marques WHERE lib_marque like "+DatabaseUtils.sqlEscapeString("%"+searchTerms+"%");
        List<String> valeurs = QueryExecutor.rawSelectValues(strIds);
        // Ids are joined with commas, so [3, 7] gives id_marque IN (3, 7); with no matching brand
        // the text is id_marque IN ().
        return "id_marque IN (" + StringUtils.join(valeurs, ", ") + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.searchTerms);
    }

    protected BrandTermsFilter(Parcel in) {
        super(in);
        this.searchTerms = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BrandTermsFilter> CREATOR = new Parcelable.Creator<BrandTermsFilter>() {
        @Override
        public BrandTermsFilter createFromParcel(Parcel source) {
            return new BrandTermsFilter(source);
        }

        @Override
        public BrandTermsFilter[] newArray(int size) {
            return new BrandTermsFilter[size];
        }
    };
}
