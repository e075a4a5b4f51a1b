/*
 * A terminal opening mode stored in the caisses_terminaux_modes_ouverture table, giving its label,
 * abbreviation, description and the payment modes it allows. The allowed modes come from
 * liste_reglements_modes through a Utils.CachedValue. That value is either an object with incoming
 * and outgoing id arrays or a plain id array, which is queried from the database. getAvailables
 * picks the opening modes that a configuration variable allows, with a built-in default when every
 * mode is allowed but none is active. toSqlIdList turns JSON id arrays into the parenthesised
 * lists both queries use.
 */
package fr.zalritia.core.model.caisseControle;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBTerminalModeOuverture extends LMBMetaModel {

    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String DESCRIPTION = "description";
    public static final String ACTIF = "actif";
    public static final String LISTE_REGLEMENTS_MODES = "liste_reglements_modes";

    public static final LMBTerminalModeOuverture DEFAUT_MODE_OUVERTURE = new LMBTerminalModeOuverture();

    static {
        LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE.setKeyValue(-1l);
        LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE.setData(LIB, CommonsCore.getContext().getString(R.string.tous_mode_reglement_actifs));
        LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE.setData(DESCRIPTION, "");
        LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE.setData(ACTIF, 1);
        LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE.setData(LISTE_REGLEMENTS_MODES, "{}");
    }

    public static final String PRIMARY = "id_terminal_caisse_mode_ouverture";
    public static final String SQL_TABLE = "caisses_terminaux_modes_ouverture";

    /**
     * Objects are rebuilt through the private Parcel constructor; writeToParcel only delegates, so
     * the base class decides what is parceled.
     */
    public static final Parcelable.Creator<LMBTerminalModeOuverture> CREATOR = new Parcelable.Creator<LMBTerminalModeOuverture>() {
        @Override
        public LMBTerminalModeOuverture createFromParcel(Parcel in) {
            return new LMBTerminalModeOuverture(in);
        }

        @Override
        public LMBTerminalModeOuverture[] newArray(int size) {
            return new LMBTerminalModeOuverture[size];
        }
    };

    private static final String MODE_ENTRANTS = "entrants";
    private static final String MODE_SORTANTS = "sortants";

    public LMBTerminalModeOuverture() {
        super();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // Column list of the table, with the primary key first.
        return new String[]{
                PRIMARY
                , LIB
                , ABREV
                , DESCRIPTION
                , ACTIF
                , LISTE_REGLEMENTS_MODES
        };
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBTerminalModeOuverture(Parcel in) {
        super(in);
    }

    public LMBTerminalModeOuverture(JSONObject data) {
        super(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Text rendering of the object shows only its label.
        return getLib();
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    public String getDescription() {
        return getDataAsString(DESCRIPTION);
    }

    private Utils.CachedValue<List<ReglementMode>> modesReglements = new Utils.CachedValue<List<ReglementMode>>() {

        @Override
        public List<ReglementMode> inject() {

            // The raw value is logged every time the cached value computes its list.
            Log_Dev.caisse.d(getClass(), "getListModesReglements", LISTE_REGLEMENTS_MODES + " : " + getDataAsString(LISTE_REGLEMENTS_MODES));

            try {
                String liste_reglements_mode = getDataAsString(LISTE_REGLEMENTS_MODES);
                // Throws JSONException when the stored value is not a JSON object, for example the
                // array [3,7], which sends control to the id-array branch below.
                JSONObject listModes = new JSONObject(liste_reglements_mode);
                String entrants = GetterUtil.getString(listModes, MODE_ENTRANTS);
                String sortants = GetterUtil.getString(listModes, MODE_SORTANTS);

                List<ReglementMode> res = new ArrayList<>();
                // Incoming modes come first in the list, followed by outgoing modes.
                res.addAll(getReglements(ReglementType.Direction.entrant, entrants));
                res.addAll(getReglements(ReglementType.Direction.sortant, sortants));
                return res;
            } catch (JSONException e) {
                //liste_reglements_modes sous forme de tableau d'ids
                String reglementModes = getDataAsString(LISTE_REGLEMENTS_MODES);
                // Example: [3,7] becomes (3,7), which gives the condition id_reglement_mode IN
                // (3,7).
                reglementModes = toSqlIdList(reglementModes);
                return UIFront.getListOf(new LMBSimpleSelect(ReglementMode.class, "id_reglement_mode IN " + reglementModes));
            }
        }
    };

    public List<ReglementMode> getListModesReglements() {
        return modesReglements.get();
    }

    /**
     * Reads one direction's id array, for example [2,4] gives ids 2 and 4. Any exception,
     * including a missing or unreadable array, passes null, which allows every mode of that
     * direction.
     */
    private List<ReglementMode> getReglements(ReglementType.Direction direction, String liste_reglements_direction) {
        try {
            JSONArray entrantsArray = new JSONArray(liste_reglements_direction);
            List<Long> idsAllowed = new ArrayList<>();
            for(int i=0;i<entrantsArray.length();i++) {
                idsAllowed.add(fr.zalritia.tpe.utils.Utils.JSONUtils.getLong(entrantsArray, i));
            }
            return getReglements(direction, idsAllowed);
        } catch (Exception e) {
            return getReglements(direction, (List<Long>)null);
        }
    }

    /**
     * A null list allows all modes of the direction, while an empty list allows none. The source
     * list is copied from ReglementMode.get() before the scan, and null entries are skipped.
     */
    private List<ReglementMode> getReglements(ReglementType.Direction direction, List<Long> idsAllowed) {
        boolean all = idsAllowed==null;
        List<ReglementMode> res = new ArrayList<>();
        List<ReglementMode> availables = new ArrayList<>(ReglementMode.get());
        for (ReglementMode currReglement : availables) {
            if (currReglement== null) continue;
            if (currReglement.getDirection() == direction ) {
                if(all || idsAllowed.contains(currReglement.getKeyValue())){
                    res.add(currReglement);
                }
            }
        }
        return res;
    }

    public static List<LMBTerminalModeOuverture> getAvailables (){
        List<LMBTerminalModeOuverture> modeOuverturePossible;
        String modeOuverturePossibleRaw = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MODE_OUVERTURE_AURORISES);
        Log_Dev.caisse.d(LMBTerminalModeOuverture.class, "getAvailable", "Valeur de la variable modes_ouverture_autorises = " + modeOuverturePossibleRaw);
        // String.matches checks the whole string, so only the exact value ALL takes this branch.
        if (modeOuverturePossibleRaw.matches("ALL")) {
            modeOuverturePossible = UIFront.getListOf(new LMBSimpleSelect(LMBTerminalModeOuverture.class, ACTIF + " = 1"));
            // The default is used only in this branch; an explicit id list that matches no active
            // row returns an empty list.
            if(modeOuverturePossible.isEmpty()){
                Log_Dev.caisse.d(LMBTerminalModeOuverture.class, "getAvailable", "Aucun mode d'ouverture de disponible, on renvoit celui \u00e2r default");
                // singletonList is immutable, so callers cannot add to this result.
                modeOuverturePossible = Collections.singletonList(LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE); //Au moins il y a le DEFAUT
            }
        } else {
            // Example: [1,3] becomes (1,3), and only active rows with those keys are returned.
            modeOuverturePossibleRaw = toSqlIdList(modeOuverturePossibleRaw);
            modeOuverturePossible = UIFront.getListOf(new LMBSimpleSelect(LMBTerminalModeOuverture.class, ACTIF + " = 1 AND " + PRIMARY + " IN " + modeOuverturePossibleRaw));
        }
        return modeOuverturePossible;
    }

    /**
     * All or nothing: if any element fails to parse, the ids read so far are cleared, the error is
     * logged and () is returned. Example: [4, 9] gives (4,9). Only numeric values reach the
     * output.
     */
    private static String toSqlIdList(String raw) {
        List<Long> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        } catch (JSONException e) {
            Log_Dev.general.e(LMBTerminalModeOuverture.class, "toSqlIdList", "Liste d'ids invalide : " + raw);
            ids.clear();
        }
        StringBuilder res = new StringBuilder("(");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                res.append(",");
            }
            res.append(ids.get(i).longValue());
        }
        return res.append(")").toString();
    }
}
