/*
 * Represents a delivery or pickup mode stored in "livraison_modes". Its type, label, delay text,
 * order, active flag, linked article, allowed-store list and shipping fee are all read from its
 * data map. The allowed stores are kept as a JSON array of store ids and resolved against the
 * magasins table. The static lookup collects extra mode ids granted to a commande by its
 * marketing-animation effects, and returns modes of the requested type that are active or among
 * those ids.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBModeLivraison extends LMBMetaModel implements Parcelable {

    public static final String PRIMARY = "id_livraison_mode";
    public static final String SQL_TABLE = "livraison_modes";

    public static final String TYPE = "type";
    public static final String LIB = "lib";
    public static final String DELAI_LIVRAISON_TEXTE = "delai_livraison_texte";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";
    public static final String ID_ARTICLE = "id_article";
    public static final String MAGASINS_AUTORISES = "magasins_autorises";
    public static final String FRAIS_PORT = "frais_port";


    public LMBModeLivraison() {
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{TYPE, LIB, DELAI_LIVRAISON_TEXTE, ORDRE, ACTIF, ID_ARTICLE, MAGASINS_AUTORISES, FRAIS_PORT};
    }

    public long getArticleID() {
        return getDataAsLong(ID_ARTICLE);
    }

    /**
     * String conversion gives the mode's label.
     */
    @Override
    public String toString(){
        return getDataAsString(LIB);
    }

    /**
     * Both checks compare the stored type text with the exact enum constant name.
     */
    public boolean isEnlevement(){
        return getDataAsString(TYPE).equals(ModeLivraisonType.enlevement.name());
    }

    public boolean isLivraison(){
        return getDataAsString(TYPE).equals(ModeLivraisonType.livraison.name());
    }

    public BigDecimal getFraisPort(){
        return getDataAsBigDecimal(FRAIS_PORT);
    }

    /**
     * Reads the allowed-store column as a JSON array of ids. Entries that cannot be read as a long
     * are skipped after their stack trace is printed. When no id remains, an empty list is
     * returned without querying. Example: "[3,7]" becomes "... WHERE id_magasin IN (3,7)".
     */
    public List<LMBMagasin> getMagasins(){
        JSONArray jMagasins = Utils.JSONUtils.getJSONArray(getDataAsString(MAGASINS_AUTORISES));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < jMagasins.length(); i++) {
            try {
                ids.add(jMagasins.getLong(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!ids.isEmpty()) {
            String idsMagasins = StringUtils.join(ids, ",");
            return UIFront.getListOf(LMBMagasin.class, "SELECT * FROM magasins WHERE id_magasin IN (" + idsMagasins + ")");
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public int getIdRefType() {
        return 56;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public String getLibelle(){
        return getDataAsString(LIB);
    }

    public enum ModeLivraisonType{
        enlevement,
        livraison
    }

    protected LMBModeLivraison(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBModeLivraison> CREATOR = new Parcelable.Creator<LMBModeLivraison>() {
        @Override
        public LMBModeLivraison createFromParcel(Parcel in) {
            return new LMBModeLivraison(in);
        }

        @Override
        public LMBModeLivraison[] newArray(int size) {
            return new LMBModeLivraison[size];
        }
    };

    /**
     * First reads the params of every marketing-animation effect of type AUTORISER_MODE_TRANSPORT
     * attached to this commande, and gathers the ids in each params object's "id_livraisons_modes"
     * array. Unreadable ids are skipped.
     */
    public static List<LMBModeLivraison> getAvailablesOnDoc(LMBCommande doc, ModeLivraisonType mode){
        String strEffet = "SELECT params FROM " + doc.getAMTableName() + " am";
            strEffet += " JOIN am_effets_types e ON am.id_am_effet_type = e.id_am_effet_type AND ref_am_effet_type = '" + AMEffetType.EFFETS.AUTORISER_MODE_TRANSPORT.name() + "'";
            strEffet += " WHERE am." + doc.getKeyName() + " = " + doc.getKeyValue();
        List<String> paramsAMEffets = QueryExecutor.rawSelectValues(strEffet);
        List<Long> idModesLivraisons = new ArrayList<>();
        for (String jsonParams : paramsAMEffets) {
            JSONObject object = GetterUtil.getJson(jsonParams);
            JSONArray listIdLivraisons = GetterUtil.getJsonArray(object, "id_livraisons_modes");
            for(int i = 0; i < listIdLivraisons.length(); i++){
                try {
                    idModesLivraisons.add(listIdLivraisons.getLong(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The type is escaped as a quoted literal. The parentheses make the active-or-granted test
        // apply inside the type filter. Example: granted ids [4, 9] give type = 'livraison' AND
        // (actif = 1 OR id_livraison_mode IN (4, 9)), because the list's brackets are swapped for
        // parentheses.
        String livraisonWhere = TYPE + " = " + DatabaseUtils.sqlEscapeString(mode.name());
        String where = livraisonWhere + " AND (" + ACTIF + " = 1";
        where += " OR " + PRIMARY + " IN " + idModesLivraisons.toString().replace("[", "(").replace("]", ")") + ")";

        return UIFront.getListOf(new LMBSimpleSelect<>(LMBModeLivraison.class, where));
    }
}
