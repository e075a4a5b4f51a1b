/*
 * Pairs a composition rule with a list of long ids and converts it to and from JSON and Parcel.
 * The JSON key for the ids depends on the rule: ComposantsSans uses "ref_articles" and every other
 * rule uses "lines". toJsonObject and fromString make the same choice, so a written entry reads
 * back under the same key.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocLineComposition implements Parcelable {



    public static final String REF_REGLE = "ref_regle";
    public static final String REF_ARTICLES = "ref_articles";
    public static final String LINES = "lines";

    private ArticleComposition.Regle regle;
    /**
     * The list is kept by reference in both the constructor and setIds.
     */
    private List<Long> ids;

    public DocLineComposition(ArticleComposition.Regle regle, List<Long> ids){
        this.regle = regle;
        this.ids = ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public ArticleComposition.Regle getRegle() {
        return regle;
    }

    public List<Long> getIds() {
        return ids;
    }

    public JSONObject toJsonObject(){
        JSONObject json = new JSONObject();

        try {
            // fromString reads this back with Regle.valueOf, so the two agree only while toString
            // returns the constant's name.
            json.put(REF_REGLE            , regle.toString());
            json.put(regle == ArticleComposition.Regle.ComposantsSans ? REF_ARTICLES : LINES  , ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static JSONArray toJSonArray(List<DocLineComposition> regles) {
        JSONArray json = new JSONArrayParcelable();
        if(regles!=null) {
            for (DocLineComposition regle : regles) {
                json.put(regle.toJsonObject());
            }
        }
        return json;
    }

    /**
     * An exception while reading one rule drops that whole rule and the loop continues; this
     * covers an unknown name in valueOf. A single id that fails to convert is printed and skipped.
     */
    public static List<DocLineComposition> fromString(String regles) {
        JSONArray reglesArray = GetterUtil.getJsonArray(regles);

        List<DocLineComposition> retour = new ArrayList<>();
        Regle regle;
        JSONArray arrayDocLine;
        JSONObject arrayRegle;
        List<Long> idDocLine;
        for(int i = 0; i< reglesArray.length(); i++) {
            try {
                arrayRegle = reglesArray.getJSONObject(i);
                regle = Regle.valueOf(GetterUtil.getString(arrayRegle, REF_REGLE));
                idDocLine = new ArrayList<>();
                arrayDocLine = GetterUtil.getJsonArray(arrayRegle, regle == Regle.ComposantsSans ? REF_ARTICLES : LINES);
                for(int j = 0; j< arrayDocLine.length() ; j++) {
                    try {
                        idDocLine.add(GetterUtil.getLong(arrayDocLine.get(j)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                retour.add(new DocLineComposition(regle, idDocLine));
            }catch (Exception e){}
        }


        return retour;
    }


    /***************PARCELABLE****************************/
    public static final Parcelable.Creator<DocLineComposition> CREATOR
            = new Parcelable.Creator<DocLineComposition>() {
        public DocLineComposition createFromParcel(Parcel in) {
            return new DocLineComposition(in);
        }
        public DocLineComposition[] newArray(int size) {
            return new DocLineComposition[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The rule is written as its ordinal, with -1 for null, and the constructor maps it back
        // through Regle.values(), so reordering the enum constants changes what stored parcels
        // mean.
        dest.writeInt(regle == null ? -1 : regle.ordinal());
        dest.writeList(ids);
    }

    protected DocLineComposition(Parcel in) {
        int tmpRegle = in.readInt();
        this.regle = tmpRegle == -1 ? null : Regle.values()[tmpRegle];
        this.ids = new ArrayList<Long>();
        in.readList(this.ids, Long.class.getClassLoader());
    }
}
