/*
 * Models a characteristic row of the caracs table. Its type-specific settings and list of allowed
 * values live as JSON in the parametre column. onLoadedFromDatabase resolves the Type from the
 * type column and then unpacks that JSON into typed fields. getContentValues calls getParams,
 * which rebuilds the JSON from those fields, so before a save the fields win over whatever PARAMS
 * held. writeToParcel sends the base data followed by these fields in a fixed order, and the
 * Parcel constructor must read them back in the same order. Static helpers build new instances and
 * run queries by usage or by reference.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column-name constants below are keys into the base model's data map. The private fields further
 * down are the in-memory form of the PARAMS JSON: loadValues fills them and getParams writes them
 * back.
 */
public class LMBCaracteristique extends LMBMetaModel implements WithLmUuid {

    public static final String SQL_TABLE = "caracs";
    public static final String PRIMARY = "id_carac";

    public static final String ACTIF = "actif";
    public static final String LIBELLE = "lib";
    public static final String TYPE = "type";
    public static final String UNIT = "unit";
    public static final String USAGE = "usage";
    public static final String DEFAUT_DECLINAISON = "defaut_declinaison";
    public static final String REF_CARAC = "ref_carac";
    public static final String PARAMS = "parametre";
    public static final String SAISIE_OBLIGATOIRE = "saisie_obligatoire";
    public static final String IMPRIME = "imprime";
    public static final String FORCE_SAISIE = "force_saisie";
    public static final String REF_ERP = "ref_erp";
    public static final String REF_LMB_ESCOMPTABILITE = "rms_escomptabilite";
    public static final String LIB_TABLE_REF_CARAC = "ak_libelle_table";
    public static final String NB_COUVERTS_REF_CARAC = "ak_nombre_couverts";

    public static final String PERSONNALISATION_GLOBALE = "personnalisation_globale";

    public static final String VALUE_ESCOMPTABILITE_POINT_ROUGE = "3";
    public static final String VALUE_ESCOMPTABILITE_POINT_BLEU = "2";
    public static final int USAGE_CARAC = 0;
    public static final int USAGE_DECLIN = 1;

    /**
     * getUsage maps the usage column back with valueOf, so the text in that column must equal one
     * of these constant names exactly.
     */
    public enum Usages{
        article, client, doc, vente_contenu, option_personnalisation_vente
    }

    public enum MarqueurVisuel {
        COULEUR("Couleur"),
        ICONE("Icone"),
        AUCUN("Aucun");
        /**
         * This display text, not the constant name, is what getParams writes under
         * marqueur_visuel, for example "Couleur" rather than "COULEUR".
         */
        private String name;

        MarqueurVisuel(String name){
            this.name = name;
        }

        /**
         * Matches case-insensitively, so "couleur" gives COULEUR, and any unmatched text falls
         * back to AUCUN; a null str throws NullPointerException because equalsIgnoreCase is called
         * on it.
         */
        public static MarqueurVisuel from(String str) {
            for (MarqueurVisuel item : MarqueurVisuel.values()) {
                if (str.equalsIgnoreCase(item.name)) {
                    return item;
                }
            }
            return AUCUN;
        }
    }

    /**
     * Each constant carries a label resource, a single-choice flag and the type-column strings it
     * accepts; the first string in each array is the one written back.
     */
    public enum Type {
        INPUT_SIMPLE(R.string.texte_court, true, new String[]{"input_simple"}),
        INPUT_LONG(R.string.texte_long, true, new String[]{"textarea", "input_long"}),
        INPUT_NUMBER(R.string.nombre, true, new String[]{"number"}),
        DATE(R.string.date_carac, true, new String[]{"date"}),
        PERIOD(R.string.period, true, new String[]{"periode"}),
        CHOIX_SIMPLE(R.string.choix_simple, true, new String[]{"radio_simple", "select_simple"}),
        /**
         * CHOIX_MULTIPLE is the only constant whose uniqueChoice is false.
         */
        CHOIX_MULTIPLE(R.string.choix_multiple, false, new String[]{"choix_multiple", "select_multiple"});
        int displayLib;
        public boolean uniqueChoice;
        String[] refTypes;

        Type(int displayLib, boolean uniqueChoice, String[] refTypes) {
            this.displayLib = displayLib;
            this.uniqueChoice = uniqueChoice;
            this.refTypes = refTypes;
        }

        /**
         * For example, INPUT_LONG writes "textarea" and CHOIX_SIMPLE writes "radio_simple".
         */
        public String getTypeCaracRef() {
            return this.refTypes[0];
        }

        /**
         * Exact, case-sensitive comparison, unlike findType. setTypeCarac uses it so that an
         * accepted alias such as "select_simple" is kept instead of being replaced by
         * "radio_simple".
         */
        public boolean containsRef(String ref) {
            for (String refType : this.refTypes) {
                if (refType.equals(ref)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scans the constants in declaration order and ignores case. An unknown ref gives
         * INPUT_SIMPLE, and so does null, because equalsIgnoreCase(null) returns false.
         */
        public static Type findType(String ref) {
            for (Type type : Type.values()) {
                for (String refType : type.refTypes) {
                    if (refType.equalsIgnoreCase(ref)) {
                        return type;
                    }
                }
            }
            return INPUT_SIMPLE;
        }

        public String getLib(Context context) {
            return context.getResources().getString(displayLib);
        }

        /**
         * Only DATE converts the text, parsing it with the request formatter and falling back to
         * the current time on ParseException; every other type returns the string unchanged.
         */
        public Object getDefaultObject(String defaultValue) {
            switch (this) {
                case DATE:
                    try {
                        return LMBDateFormatters.getFormatterForRequest(true).parse(defaultValue);
                    } catch (ParseException e) {
                        return Calendar.getInstance().getTime();
                    }
            }
            return defaultValue;
        }
    }

    /**
     * Its reference string is written to the TYPE column by the constructor and by the factories
     * before any specific type is applied.
     */
    private static final Type TYPE_DEFAUT = Type.INPUT_SIMPLE;

    private MarqueurVisuel marqueurVisuel;
    /**
     * Kept as 0 or 1; isAfficherLibelle compares it to 1 and getParams writes the int into the
     * JSON.
     */
    private Integer afficherLibelle;
    private Type typeCarac;
    /**
     * Stays null after the no-arg constructor until loadValues, setValues or one of the init
     * methods runs. getParams skips rebuilding PARAMS while it is null, and iterating methods such
     * as getValues and writeToParcel throw NullPointerException.
     */
    private List<Valeur> values;

    /**
     * These stay null until loadValues reaches the matching type branch or a setter is called; the
     * date bounds are kept as raw strings and never parsed here.
     */
    private Integer nbRows;
    private Integer minLength;
    private Integer maxLength;
    private Integer dec;
    private Double minValue;
    private Double maxValue;
    private String minDate;
    private String maxDate;
    private String minStart;
    private String maxStart;
    private String minEnd;
    private String maxEnd;
    private String defaultValue;
    private String defaultStart;
    private String defaultEnd;

    /**
     * Gson maps the JSON keys value, lib_value and marqueur onto these fields, and getParams
     * serialises back to the same shape.
     */
    public static class Valeur{
        @SerializedName("value")
        private String value;
        @SerializedName("lib_value")
        private String libValue;
        @SerializedName("marqueur")
        private String marqueur;

        private Valeur(String value, String libValue, String marqueur) {
            this.value = value;
            this.libValue = libValue;
            this.marqueur = marqueur;
        }

        public String getValue() {
            return value;
        }

        public String getLibValue() {
            return libValue;
        }

        public String getMarqueur() {
            return marqueur;
        }
    }

    public static class Params {
        public static final String VALEURS = "valeurs";
        public static final String MIN_VALUE = "min_value";
        public static final String MAX_VALUE = "max_value";
        public static final String DEC = "dec";
        public static final String NB_ROWS = "nb_rows";
        public static final String MARQUEUR_VISUEL = "marqueur_visuel";
        public static final String AFFICHER_LIBELLE = "afficher_libelle";
        public static final String MAXLENGTH = "maxlength";
        public static final String MINLENGTH = "minlength";
        public static final String DEFAULT_VALUE = "default_value";
        /**
         * Period defaults are stored under "date_min" and "date_max", while the DATE bounds use
         * the distinct keys "min_date" and "max_date".
         */
        public static final String DEFAULT_START = "date_min";
        public static final String DEFAULT_END = "date_max";
        public static final String MIN_DATE = "min_date";
        public static final String MAX_DATE = "max_date";
        public static final String MIN_START = "min_debut";
        public static final String MAX_START = "max_debut";
        public static final String MIN_END = "min_fin";
        public static final String MAX_END = "max_fin";
        public static final String VALUE = "value";
        public static final String LIB_VALUE = "lib_value";
        public static final String MARQUEUR = "marqueur";
    }

    /**
     * Leaves typeCarac and values null; they are filled on load, by the factories or by setters.
     */
    public LMBCaracteristique() {
        this.marqueurVisuel = MarqueurVisuel.AUCUN;
        this.afficherLibelle = 0;
    }

    /**
     * The TYPE column gets the input_simple reference while the typeCarac field is set to
     * CHOIX_SIMPLE. getTypeCarac returns CHOIX_SIMPLE because the field is non-null, and the two
     * disagree until setTypeCarac or a reload. The usage is stored as the enum object here,
     * whereas createCarac stores its toString().
     */
    public LMBCaracteristique(Usages usage, String libelle){
        this();
        this.setData(LIBELLE, libelle);
        this.setData(TYPE, TYPE_DEFAUT.getTypeCaracRef());
        this.setData(USAGE, usage);
        this.setData(DEFAUT_DECLINAISON, 1);
        this.setData(SAISIE_OBLIGATOIRE, 0);
        this.values = new ArrayList<>();
        this.typeCarac = Type.CHOIX_SIMPLE;
    }

    /**
     * Must run after the base load, because loadValues reads the TYPE and PARAMS entries from the
     * data map that call fills.
     */
    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        loadValues();
    }

    /**
     * When values is non-null, PARAMS is overwritten from the fields, so any edit made directly to
     * the PARAMS data is lost on save.
     */
    @Override
    public ContentValues getContentValues() {
        // Refreshes the "parametre" data before building the content values
        getParams();
        return super.getContentValues();
    }

    /**
     * Resolves the type first because the switch below depends on it. The values, marker, label
     * flag and default are read for every type, and then only the current type's own keys. Choice
     * types have no branch, so their length and bound fields keep whatever they held.
     */
    private void loadValues() {
        loadTypeCarac();
        JSONObject params = GetterUtil.getJson(getDataAsString(PARAMS));
        JSONArray valeuursArray = GetterUtil.getJsonArray(params, Params.VALEURS);
        initValeurs(valeuursArray);
        marqueurVisuel = MarqueurVisuel.from(GetterUtil.getString(params, Params.MARQUEUR_VISUEL));
        this.setAfficherLibelle(GetterUtil.getBoolean(params, Params.AFFICHER_LIBELLE, false));
        defaultValue = GetterUtil.getString(params, Params.DEFAULT_VALUE);
        if (getTypeCarac() != null) {
            switch (getTypeCarac()) {
                case INPUT_NUMBER:
                    loadInputNumber(params);
                    break;
                case INPUT_SIMPLE:
                    loadInputSimple(params);
                    break;
                case INPUT_LONG:
                    loadInputLong(params);
                    break;
                case DATE:
                    loadInputDate(params);
                    break;
                case PERIOD:
                    loadInputPeriod(params);
                    break;
            }
        }
    }

    /**
     * Replaces the list rather than appending to it. An element that is not a JSON object makes
     * getJSONObject throw; that element is logged and skipped, so the list can end up shorter than
     * the array.
     */
    private void initValeurs(JSONArray valeuursArray) {
        this.values = new ArrayList<>();
        for(int i = 0; i < valeuursArray.length(); i++){
            Valeur valeur = null;
            try {
                valeur = new Gson().fromJson(valeuursArray.getJSONObject(i).toString(), Valeur.class);
                values.add(valeur);
            } catch (JSONException e) {
                Log_Dev.general.e(getClass(), "getCaracteristiqueFromJson", "Error while handling new set of carac");
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an array of plain strings. Each string becomes both value and label with no marker,
     * so ["Rouge","Bleu"] gives two entries whose value equals their label.
     */
    public void initValeursFromDocLineCarac(JSONArray valeuursArray) {
        this.values = new ArrayList<>();
        for(int i = 0; i < valeuursArray.length(); i++){
            Valeur valeur = null;
            try {
                valeur = new Valeur(valeuursArray.getString(i), valeuursArray.getString(i), null);
                values.add(valeur);
            } catch (JSONException e) {
                Log_Dev.general.e(getClass(), "getCaracteristiqueFromJson", "Error while handling new set of carac");
                e.printStackTrace();
            }
        }
    }

    /**
     * The bounds are read as integers and widened to double. min defaults to 0 and max to -1 when
     * the key is absent, while dec has no default passed.
     */
    private void loadInputNumber(JSONObject params) {
        this.setDec(GetterUtil.getInt(params, Params.DEC));
        this.setMinValue((double) GetterUtil.getInt(params, Params.MIN_VALUE, 0));
        this.setMaxValue((double) GetterUtil.getInt(params, Params.MAX_VALUE, -1));
    }

    /**
     * With minLength defaulting to 0, check accepts an empty string for a simple text that has no
     * stored minimum.
     */
    private void loadInputSimple(JSONObject params) {
        this.setMinLength(GetterUtil.getInt(params, Params.MINLENGTH, 0));
        this.setMaxLength(GetterUtil.getInt(params, Params.MAXLENGTH, -1));
    }

    /**
     * Unlike loadInputSimple, no defaults are passed here.
     */
    private void loadInputLong(JSONObject params) {
        this.maxLength = GetterUtil.getInt(params, Params.MAXLENGTH);
        this.nbRows = GetterUtil.getInt(params, Params.NB_ROWS);
    }


    private void loadInputDate(JSONObject params) {
        this.minDate = GetterUtil.getString(params, Params.MIN_DATE);
        this.maxDate = GetterUtil.getString(params, Params.MAX_DATE);
    }

    private void loadInputPeriod(JSONObject params) {
        this.minStart = GetterUtil.getString(params, Params.MIN_START);
        this.maxStart = GetterUtil.getString(params, Params.MAX_START);
        this.minEnd = GetterUtil.getString(params, Params.MIN_END);
        this.maxEnd = GetterUtil.getString(params, Params.MAX_END);
        this.defaultStart = GetterUtil.getString(params, Params.DEFAULT_START);
        this.defaultEnd = GetterUtil.getString(params, Params.DEFAULT_END);
    }

    /**
     * A blank type column leaves typeCarac as it was, possibly null. findType itself maps any
     * non-blank unknown text to INPUT_SIMPLE.
     */
    private void loadTypeCarac() {
        String type = getDataAsString(TYPE);
        try {
            if (StringUtils.isNotBlank(type)) {
                this.typeCarac = Type.findType(type);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's list itself, so later addValue and removeValue calls change that same
     * list.
     */
    public void setValues(List<Valeur> values) {
        this.values = values;
    }

    public void setMarqueurVisuel(MarqueurVisuel marqueurVisuel) {
        this.marqueurVisuel = marqueurVisuel;
    }

    public MarqueurVisuel getMarqueurVisuel() {
        return marqueurVisuel;
    }

    public Boolean isAfficherLibelle() {
        return afficherLibelle == 1;
    }

    /**
     * A null argument throws NullPointerException on unboxing.
     */
    public void setAfficherLibelle(Boolean afficherLibelle) {
        this.afficherLibelle = afficherLibelle ? 1 : 0;
    }

    /**
     * Returns raw values in list order.
     */
    public List<String> getValues() {
        List<String> strVal = new ArrayList<>();
        for (Valeur valeur : values){
            strVal.add(valeur.getValue());
        }
        return strVal;
    }

    /**
     * Falls back to the raw value when a label is null or empty, so the result has the same size
     * and order as getValues and indexes line up.
     */
    public List<String> getLibValues() {
        List<String> strVal = new ArrayList<>();
        for (Valeur valeur : values) {
            if (valeur.libValue != null && !valeur.libValue.isEmpty()) {
                strVal.add(valeur.libValue);
            } else {
                strVal.add(valeur.getValue());
            }
        }
        return strVal;
    }

    /**
     * Joins with commas, so values S, M, L give "S,M,L"; commas inside a value are not escaped.
     */
    public String getValuesStr() {
        List<String> strVal = new ArrayList<>();
        for (Valeur valeur : values){
            strVal.add(valeur.getValue());
        }
        return StringUtils.join(strVal, ",");
    }

    /**
     * String.matches treats the argument as a regular expression matched against the whole label,
     * so "R.*" finds "Rouge". The label is returned, or "" when nothing matches; an entry with a
     * null label throws NullPointerException.
     */
    public String getValeur(String value) {
        for(Valeur valeur : values) {
            if(valeur.libValue.matches(value)) {
                return valeur.libValue;
            }
        }
        return "";
    }

    /**
     * The value doubles as its label with no marker, and duplicates are not checked; values must
     * already be non-null.
     */
    public void addValue(String value){
        Valeur valeur = new Valeur(value, value, null);
        values.add(valeur);
    }

    /**
     * Removes every entry whose value is exactly equal, going through the iterator so that removal
     * during the loop does not raise ConcurrentModificationException.
     */
    public void removeValue(String value){
        Iterator<Valeur> iterator = values.iterator();
        while (iterator.hasNext()) {
            Valeur valeur = iterator.next();
            if(valeur.value.equals(value)){
                iterator.remove();
            }
        }
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return "caracteristique";
    }
    
    public boolean isInputSimple(){
        return this.typeCarac != null && this.typeCarac == Type.INPUT_SIMPLE;
    }

    public boolean isInputLong() {
        return this.typeCarac != null && this.typeCarac == Type.INPUT_LONG;
    }

    public boolean isChoixMultiple(){
        return this.typeCarac != null && this.typeCarac == Type.CHOIX_MULTIPLE;
    }

    public boolean isChoixSimple(){
        return this.typeCarac != null && this.typeCarac == Type.CHOIX_SIMPLE;
    }

    /**
     * True for both choice types, whatever their uniqueChoice flag.
     */
    public boolean isChoix() {
        return this.typeCarac != null && (this.typeCarac == Type.CHOIX_SIMPLE || this.typeCarac == Type.CHOIX_MULTIPLE);
    }

    public int getDefautDeclinaison(){
        return getDataAsInt(DEFAUT_DECLINAISON);
    }

    /**
     * Resolves lazily from the TYPE column; it can still return null when that column is blank.
     */
    public Type getTypeCarac() {
        if(null == typeCarac){
            loadTypeCarac();
        }
        return typeCarac;
    }

    public boolean isObligatoire(){
        return getDataAsInt(SAISIE_OBLIGATOIRE) == 1;
    }

    /**
     * Rewrites the TYPE column only when its current text is not one of the new type's references,
     * so "textarea" survives a switch to INPUT_LONG. A null argument throws NullPointerException.
     */
    public void setTypeCarac(Type typeCarac) {
        if(!typeCarac.containsRef(getDataAsString("type"))) {
            setData(TYPE, typeCarac.getTypeCaracRef());
        }
        this.typeCarac = typeCarac;
    }

    public void setObligatoire(boolean b) {
        setData(SAISIE_OBLIGATOIRE, b ? 1 : 0);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for unknown text and NullPointerException for
     * null; isPersonnalisable passes both on.
     */
    public Usages getUsage() {
        return Usages.valueOf(getDataAsString(USAGE));
    }

    public boolean isPersonnalisable() {
        return getUsage().equals(Usages.option_personnalisation_vente);
    }

    public void setLib(String libelle) {
        setData(LIBELLE, libelle);
    }

    public String getLib() {
        return getDataAsString(LIBELLE);
    }

    public boolean isImprime() {
        return getDataAsInt(IMPRIME) == 1;
    }

    public boolean isForceSaisie() {
        return getDataAsInt(FORCE_SAISIE) == 1;
    }

    public boolean isPersonnalisationGlobale() {
        return getDataAsInt(PERSONNALISATION_GLOBALE) == 1;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public String getDefaultStart() {
        return defaultStart;
    }

    public void setDefaultStart(String defaultStart) {
        this.defaultStart = defaultStart;
    }

    public String getDefaultEnd() {
        return defaultEnd;
    }

    public void setDefaultEnd(String defaultEnd) {
        this.defaultEnd = defaultEnd;
    }

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public String getMinStart() {
        return minStart;
    }

    public void setMinStart(String minStart) {
        this.minStart = minStart;
    }

    public String getMaxStart() {
        return maxStart;
    }

    public void setMaxStart(String maxStart) {
        this.maxStart = maxStart;
    }

    public String getMinEnd() {
        return minEnd;
    }

    public void setMinEnd(String minEnd) {
        this.minEnd = minEnd;
    }

    public String getMaxEnd() {
        return maxEnd;
    }

    public void setMaxEnd(String maxEnd) {
        this.maxEnd = maxEnd;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Integer getNumDec() {
        return dec;
    }

    public void setDec(Integer dec) {
        this.dec = dec;
    }

    public Integer getNbRows() {
        return nbRows;
    }

    public void setNbRows(Integer nbRows) {
        this.nbRows = nbRows;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Reads the field directly rather than calling getTypeCarac, so it throws NullPointerException
     * while typeCarac has not been resolved.
     */
    public Object getDefaultObject() {
        return typeCarac.getDefaultObject(defaultValue);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isActif(){
        return getDataAsInt(ACTIF) == 1;
    }

    /**
     * For INPUT_NUMBER, empty input counts as zero and only the minimum is compared. With a
     * minimum of 5, both "3" and "" fail, and non-numeric text throws NumberFormatException. For
     * INPUT_SIMPLE only the minimum length is compared; other types return true. The toast is
     * posted to the main looper so this can be called from any thread. A null minimum or minimum
     * length throws NullPointerException on unboxing.
     */
    public boolean check(String value, boolean showToast) {
        if (getTypeCarac().equals(Type.INPUT_NUMBER)) {
            BigDecimal bdValeur = value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
            if (bdValeur.compareTo(BigDecimal.valueOf(getMinValue())) < 0) {
                if (showToast) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(CommonsCore.getContext(), R.string.val_min_option_perso_pas_atteinte, Toast.LENGTH_SHORT).show();
                    });
                }
                return false;
            }
        } else if (getTypeCarac().equals(Type.INPUT_SIMPLE) && value.length() < getMinLength()) {
            if (showToast) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(CommonsCore.getContext(), R.string.qte_min_carac_pas_atteinte, Toast.LENGTH_SHORT).show();
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Usage article gives 10 and client gives 34; every other usage, or a missing one, also gives
     * 10.
     */
    @Override
    public int getIdRefType() {
        String usage = getDataAsString(USAGE);
        if (StringUtils.equals(usage, Usages.article.name())) {
            return 10;
        }
        if (StringUtils.equals(usage, Usages.client.name())) {
            return 34;
        }
        return 10;
    }

    /**
     * Compares labels by regular-expression matching, with this object's label as the pattern and
     * the other's label as the input; a null label on the other object throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof LMBCaracteristique){
            return ((LMBCaracteristique) o).getLib().matches(this.getLib());
        }
        return false;
    }

    /**
     * For INPUT_SIMPLE the value list is emptied first, so no choice values are saved for it. When
     * values is null, PARAMS is left untouched. A JSONException is only printed and the partly
     * built JSON is still stored. A null typeCarac with non-null values throws
     * NullPointerException at the switch. The full data map is returned.
     */
    @Override
    public Map<String, Object> getParams(){

        if(this.typeCarac == Type.INPUT_SIMPLE){
            this.values = new ArrayList<>();
        }

        if(values != null) {

            JSONObject json = new JSONObjectParcelable();

            JSONArray jsonArray = new JSONArray();

            Gson gson = new Gson();
            try {
                String valuesJSON;
                for (Valeur valeur : this.values) {
                    valuesJSON = gson.toJson(valeur, Valeur.class);
                    jsonArray.put(new JSONObject((valuesJSON)));
                }
                json.put(Params.VALEURS, jsonArray);
                json.put(Params.MARQUEUR_VISUEL, this.marqueurVisuel.name);
                json.put(Params.AFFICHER_LIBELLE, this.afficherLibelle.intValue());
                // A null default is written as an empty string.
                json.put(Params.DEFAULT_VALUE, StringUtils.stripToEmpty(defaultValue));

                // Choice types add no extra keys beyond the common ones above.
                switch (typeCarac) {
                    case INPUT_NUMBER:
                        getParamsInputNumber(json);
                        break;
                    case INPUT_SIMPLE:
                        getParamsInputSimple(json);
                        break;
                    case INPUT_LONG:
                        getParamsInputLong(json);
                        break;
                    case DATE:
                        getParamsInputDate(json);
                        break;
                    case PERIOD:
                        getParamsInputPeriod(json);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            setData(PARAMS, json);
        }
        return this.getAllDatas();
    }

    /**
     * org.json's put removes the key when the value is null, so unset bounds are simply absent
     * from the JSON; the same holds in the methods below.
     */
    public void getParamsInputSimple(JSONObject json) throws JSONException {
        json.put(Params.MINLENGTH, this.getMinLength());
        json.put(Params.MAXLENGTH, this.getMaxLength());
    }

    public void getParamsInputLong(JSONObject json) throws JSONException {
        json.put(Params.MAXLENGTH, this.getMaxLength());
        json.put(Params.NB_ROWS, this.getNbRows());
    }

    public void getParamsInputNumber(JSONObject json) throws JSONException {
        json.put(Params.DEC, this.getNumDec());
        json.put(Params.MIN_VALUE, this.getMinValue());
        json.put(Params.MAX_VALUE, this.getMaxValue());
    }

    /**
     * Parses the stored PARAMS entry, which reflects the last load or getParams call, not later
     * changes to the fields.
     */
    public JSONObject getParametres(){
        return GetterUtil.getJson(getData(PARAMS));
    }

    public void getParamsInputDate(JSONObject json) throws JSONException {
        json.put(Params.MIN_DATE, this.getMinDate());
        json.put(Params.MAX_DATE, this.getMaxDate());
    }

    public void getParamsInputPeriod(JSONObject json) throws JSONException {
        json.put(Params.MIN_START, this.getMinStart());
        json.put(Params.MAX_START, this.getMaxStart());
        json.put(Params.MIN_END, this.getMinEnd());
        json.put(Params.MAX_END, this.getMaxEnd());
        json.put(Params.DEFAULT_START, this.getDefaultStart());
        json.put(Params.DEFAULT_END, this.getDefaultEnd());
    }

    public List<Valeur> getValeurs(){
        return values;
    }

    /**
     * Output follows the order of the requested list. A value requested twice appears twice, and
     * values with no match are skipped.
     */
    public List<Valeur> getSelectedValeurs(List<String> carac_values) {
        List<Valeur> valeurs = new ArrayList<>();
        for (String value : carac_values) {
            for (Valeur valeur : values) {
                if (value.equals(valeur.getValue())) {
                    valeurs.add(valeur);
                }
            }
        }
        return valeurs;
    }

    /**
     * LIB_TABLE_REF_CARAC, NB_COUVERTS_REF_CARAC, REF_LMB_ESCOMPTABILITE and PRIMARY do not appear
     * in this list.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                LIBELLE,
                TYPE,
                UNIT,
                USAGE,
                DEFAUT_DECLINAISON,
                REF_CARAC,
                PARAMS,
                REF_ERP,
                SAISIE_OBLIGATOIRE,
                getUuidCol(),
                PERSONNALISATION_GLOBALE,
                IMPRIME,
                FORCE_SAISIE,
                ACTIF
        };
    }

    @Override
    public String toString() {
        return getDataAsString(LIBELLE);
    }

    public static LMBCaracteristique createCarac(Usages usage, String libelle, boolean isCharPers){
        return createCarac(usage, libelle, isCharPers, TYPE_DEFAUT);
    }

    /**
     * The TYPE column first gets the default reference, then setTypeCarac replaces it unless that
     * reference already belongs to typeCarac. DEFAUT_DECLINAISON is 0 here, whereas the public
     * constructor sets 1.
     */
    public static LMBCaracteristique createCarac(Usages usage, String libelle, boolean isCharPers, Type typeCarac) {
        LMBCaracteristique lmbCaracteristique = new LMBCaracteristique();
        lmbCaracteristique.setData(LIBELLE, libelle);
        lmbCaracteristique.setData(TYPE, TYPE_DEFAUT.getTypeCaracRef());
        lmbCaracteristique.setData(USAGE,  usage.toString());
        lmbCaracteristique.setData(DEFAUT_DECLINAISON, 0);
        lmbCaracteristique.setData(SAISIE_OBLIGATOIRE, 0);
        lmbCaracteristique.setValues(new ArrayList<>());
        lmbCaracteristique.setTypeCarac(typeCarac);
        return lmbCaracteristique;
    }

    /**
     * Leaves typeCarac and values null. getTypeCarac later resolves INPUT_SIMPLE from the column,
     * but values stays null until set, so getParams will not write PARAMS.
     */
    public static LMBCaracteristique createCaracForDeclin(String libelle) {
        LMBCaracteristique lmbCaracteristique = new LMBCaracteristique();
        lmbCaracteristique.setData(LIBELLE, libelle);
        lmbCaracteristique.setData(TYPE, Type.INPUT_SIMPLE.getTypeCaracRef());
        lmbCaracteristique.setData(USAGE, Usages.article.toString());
        lmbCaracteristique.setData(DEFAUT_DECLINAISON, 1);
        return lmbCaracteristique;
    }

    /**
     * The constructor has already set typeCarac to CHOIX_SIMPLE, and the TYPE column stays
     * input_simple. The net effect of these lines is to change DEFAUT_DECLINAISON from 1 to 0.
     */
    public static LMBCaracteristique createSimpleCarac(Usages usage, String libelle) {
        LMBCaracteristique lmbCaracteristique = new LMBCaracteristique(usage, libelle);
        lmbCaracteristique.setData(TYPE, TYPE_DEFAUT.getTypeCaracRef());
        lmbCaracteristique.setData(DEFAUT_DECLINAISON, 0);
        return lmbCaracteristique;
    }

    /**
     * Resolves the type from the map, with unknown text giving INPUT_SIMPLE, but does not parse
     * PARAMS; values and bounds stay null until loadValues runs through onLoadedFromDatabase.
     */
    public LMBCaracteristique(HashMap<String, Object> caracteristique) {
        super(caracteristique);
        setTypeCarac(Type.findType(getDataAsString(TYPE)));
    }

    /**
     * Returns true for blank text, "()" and "[]", and for the string object "null".
     */
    public static boolean isValueEmpty(Object value) {
        String val = GetterUtil.getString(value);
        return StringUtils.isBlank(val) || val.equals("()") || val.equals("[]") || value.equals("null");
    }

    /**
     * The usage enum name is placed between single quotes in the where clause.
     */
    public static List<LMBCaracteristique> getListOfCaracs(Usages usage) {
        return UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, LMBCaracteristique.USAGE + " = '" + usage + "'"));
    }

    public static List<LMBCaracteristique> getListOfCaracsActif(Usages usage) {
        return UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, LMBCaracteristique.USAGE + " = '" + usage + "' AND " + ACTIF + " = 1"));
    }

    /**
     * With false, rows are kept where the flag != 1; in SQLite a NULL flag makes that comparison
     * NULL, so such rows are left out too.
     */
    public static List<LMBCaracteristique> getListOfCaracs(Usages usage, boolean isSaisieObligatoire) {
        String whereSaisieObligatoire = " AND " + LMBCaracteristique.SAISIE_OBLIGATOIRE + (isSaisieObligatoire ? " = 1" : " != 1");
        return UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, LMBCaracteristique.USAGE + " = '" + usage + "'" + whereSaisieObligatoire));
    }

    /**
     * sqlEscapeString adds its own quotes, and NOCASE sorts the labels case-insensitively.
     */
    public static List<LMBCaracteristique> selectOptionsPreparationCaracs() {
        String usage = DatabaseUtils.sqlEscapeString(Usages.option_personnalisation_vente.toString());
        return UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, LMBCaracteristique.USAGE + " = " + usage + " ORDER BY " + LIBELLE + " COLLATE NOCASE"));
    }

    /**
     * Only the primary key is selected, and -1 means no row was found. A null ref becomes the text
     * "null" through String.valueOf and is searched as that literal.
     */
    public static long getIdCaracByRef(String refCarac){
        LMBSimpleSelect simpleSelect = new LMBSimpleSelect(LMBCaracteristique.class, "ref_carac = " + DatabaseUtils.sqlEscapeString(String.valueOf(refCarac)));
        simpleSelect.setColsToSelect(LMBCaracteristique.PRIMARY);
        LMBCaracteristique caracteristique = (LMBCaracteristique) UIFront.get(simpleSelect, false);
        if(caracteristique == null){
            return -1;
        } else {
            return caracteristique.getKeyValue();
        }
    }

    /**
     * Returns null unless exactly one row matches, so duplicated references also give null.
     */
    public static LMBCaracteristique getCaracWithRef(String refExterne) {
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("caracs", "ref_carac", new UniqueValuable(refExterne)));
        List<LMBCaracteristique> carac = UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class, searchEngine.generateWhereClause()));
        if (carac.size() == 1) {
            return carac.get(0);
        }
        return null;
    }

    public String getRefCarac() {
        return getDataAsString(REF_CARAC);
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CARACTERISTIQUE;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<LMBCaracteristique> CREATOR = new Parcelable.Creator<LMBCaracteristique>() {
        @Override
        public LMBCaracteristique createFromParcel(Parcel in) {
            return new LMBCaracteristique(in);
        }

        @Override
        public LMBCaracteristique[] newArray(int size) {
            return new LMBCaracteristique[size];
        }
    };

    /**
     * Field order must match the Parcel constructor exactly. Enums are sent as ordinals, with -1
     * for null, so reordering constants changes what a written ordinal maps to. A null marker is
     * sent as "", so it comes back as "" rather than null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(typeCarac == null ? -1 : typeCarac.ordinal());
        dest.writeInt(values.size());
        { // Serialisation de la classe interne Valeur
            for (Valeur valeur : values) {
                dest.writeString(valeur.getValue());
                dest.writeString(valeur.getLibValue());
                String marqueur = valeur.getMarqueur();
                if (marqueur == null) {
                    marqueur = "";
                }
                dest.writeString(marqueur);
            }
        }
        // writeValue is used for the boxed fields because it handles null, which writeInt could
        // not.
        dest.writeValue(afficherLibelle);
        dest.writeInt(marqueurVisuel == null ? -1 : marqueurVisuel.ordinal());
        dest.writeString(defaultValue);
        dest.writeValue(nbRows);
        dest.writeValue(minLength);
        dest.writeValue(maxLength);
        dest.writeValue(dec);
        dest.writeValue(minValue);
        dest.writeValue(maxValue);
        dest.writeString(defaultStart);
        dest.writeString(defaultEnd);
        dest.writeString(minDate);
        dest.writeString(maxDate);
        dest.writeString(minStart);
        dest.writeString(maxStart);
        dest.writeString(minEnd);
        dest.writeString(maxEnd);
    }

    /**
     * Reads the fields back in the same order that writeToParcel wrote them.
     */
    protected LMBCaracteristique(Parcel in) {
        super(in);
        {
            int tmpTypeCarac = in.readInt();
            this.typeCarac = tmpTypeCarac == -1 ? null : Type.values()[tmpTypeCarac];
        }
        this.values = new ArrayList<>();
        { // Desérialisation de la classe interne Valeur
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, which keeps the value, label and marker
                // reads in their written order.
                values.add(new Valeur(in.readString(), in.readString(), in.readString()));
            }
        }
        this.afficherLibelle = (Integer) in.readValue(Integer.class.getClassLoader());
        {
            int tmpMarqueurVisuel = in.readInt();
            // A written -1 gives null here, unlike the constructors, which default the marker to
            // AUCUN.
            this.marqueurVisuel = tmpMarqueurVisuel == -1 ? null : MarqueurVisuel.values()[tmpMarqueurVisuel];
        }
        this.defaultValue = in.readString();
        this.nbRows = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minLength = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxLength = (Integer) in.readValue(Integer.class.getClassLoader());
        this.dec = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minValue = (Double) in.readValue(Double.class.getClassLoader());
        this.maxValue = (Double) in.readValue(Double.class.getClassLoader());
        this.defaultStart = in.readString();
        this.defaultEnd = in.readString();
        this.minDate = in.readString();
        this.maxDate = in.readString();
        this.minStart = in.readString();
        this.maxStart = in.readString();
        this.minEnd = in.readString();
        this.maxEnd = in.readString();
    }
}
