/*
 * Awards points per line according to the principal catalogue category of each article. A JSON
 * object maps category id strings to points per unit. fromParams builds that map from an array of
 * {id_catalogue_categorie, nb_points} entries. toJsonArray writes it back in the same shape,
 * wrapped in one rule object with ref_regle and params, which is the form
 * LMBFideliteProgramme.loadAcquisitionRule reads back. getNbPointsToWin delegates to
 * getAcquisitionResumeFor. The map also travels through a Parcel as its JSON text.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionCategArticle extends FideliteAcquisitionRule {
    public static final String REF_CATEG_ARTICLE = "article_categ_spe";
    private static final String ID_CATEG = "id_catalogue_categorie";
    private static final String NB_POINTS = "nb_points";

    /**
     * Keys are category ids as strings, because JSONObject keys are strings. Values are the raw
     * nb_points values as they were read.
     */
    private JSONObject idCategAndPoints;


    public AcquisitionCategArticle(JSONObject idCategAndPoints) {
        this.idCategAndPoints = idCategAndPoints;
    }

    /**
     * An entry that lacks either key is skipped after its stack trace is printed. A repeated
     * category id overwrites the earlier entry. An empty array yields an empty map, which awards
     * no points.
     */
    public static AcquisitionCategArticle fromParams(JSONArray params){
        JSONObject idCategAndPoint = new JSONObject();
        JSONObject param;
        for(int i=0; i<params.length(); i++){
            try {
                param = params.getJSONObject(i);
                // The category id is turned into a string so that it matches the string returned
                // by the category query in getAcquisitionResumeFor.
                idCategAndPoint.put(GetterUtil.getString(param.get(ID_CATEG)), param.get(NB_POINTS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new AcquisitionCategArticle(idCategAndPoint);
    }

    @Override
    protected String getRefKey() {
        return REF_CATEG_ARTICLE;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray json = new JSONArrayParcelable();
        JSONObject ruleObj = new JSONObjectParcelable();
        try {
            ruleObj.put("ref_regle", getRefKey());

            JSONArray params = new JSONArray();
            final Iterator<String> iterator = idCategAndPoints.keys();
            String categ;
            Object points;
            JSONObject categObj;
            while(iterator.hasNext()){
                categ = iterator.next();
                // An entry whose value cannot be read is dropped from the output silently, so the
                // other categories are still written.
                try{
                    points = idCategAndPoints.get(categ);
                    categObj = new JSONObject();
                    categObj.put(ID_CATEG, categ);
                    categObj.put(NB_POINTS, points);
                    params.put(categObj);
                }catch (JSONException e){
                }
            }

            ruleObj.put("params", params);
            json.put(ruleObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public BigDecimal getNbPointsToWin(LMDocument doc) {
        return getAcquisitionResumeFor(doc).getWonPoints();
    }

    @Override
    public ResumeAcquisition getAcquisitionResumeFor(LMDocument doc) {

        List<LMBDocLineStandard> lines =  doc.getContentList();
        long idArticle;
        BigDecimal acquisitionPoints = BigDecimal.ZERO;
        String idCategArticle;
        for(LMBDocLineStandard line : lines){
            idArticle = line.getArticle().getKeyValue();
            // Only the article's principal category is read. An article that also sits in other
            // categories earns points only through the principal one.
            idCategArticle = QueryExecutor.rawSelectValue("SELECT id_catalogue_categorie FROM articles_categories WHERE principal = 1 AND id_article = " +line.getArticle().getKeyValue());
            // A line is skipped when the article has no principal category or its category has no
            // entry in the map.
            if(StringUtils.isNotBlank(idCategArticle) && idCategAndPoints.has(idCategArticle)){
                try {
                    // The value is read as a string and then converted, so numeric and string
                    // values both work. For example, category "12" mapped to 1.5 with quantity 4
                    // adds 6.
                    BigDecimal points = GetterUtil.getBigDecimal(idCategAndPoints.getString(idCategArticle));
                    acquisitionPoints = acquisitionPoints.add((line.getQuantity()).multiply(points));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return new ResumeAcquisition(acquisitionPoints, "");
    }

    /**
     * The parent state is written, followed by idCategAndPoints as a JSON string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(idCategAndPoints.toString());
    }

    /**
     * Reads in the same order writeToParcel writes: parent state first, then the map's JSON
     * string.
     */
    protected AcquisitionCategArticle(Parcel in) {
        super(in);
        try {
            idCategAndPoints = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AcquisitionCategArticle> CREATOR = new Creator<AcquisitionCategArticle>() {
        @Override
        public AcquisitionCategArticle createFromParcel(Parcel in) {
            return new AcquisitionCategArticle(in);
        }

        @Override
        public AcquisitionCategArticle[] newArray(int size) {
            return new AcquisitionCategArticle[size];
        }
    };

}
