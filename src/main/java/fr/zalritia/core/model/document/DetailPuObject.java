/*
 * Describes where a unit price came from and round-trips it through JSON. fromJSON reads the
 * origin name and dispatches to one of four nested subclasses. Their JSON constructors go through
 * DetailObject, so initDatasForVersion fills the mode of calculation and each subclass's own field
 * before the origin is assigned. toJson builds upward: the base adds the version, this class adds
 * origin, calculation mode and an empty instances array, and each subclass appends its reference
 * or initial price.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPuObject  extends DetailObject {

    private static final String ORIGINE = "origine";
    private static final String MODE_DE_CALCUL = "mode_de_calcul";
    private static final String INSTANCES = "instances";
    /**
     * Only version 1 is parsed by initDatasForVersion; payloads with any other stored version keep
     * default field values.
     */
    private static final int CURRENT_PU_VERSION = 1;


    public enum Origine {
        TARIF_STANDARD,
        TARIF_PROMOTION,
        TARIF_COTATION,
        TARIF_MANUEL;
    }

    private Origine origine;
    private String modeCalcul;

    /**
     * Used by the value constructors of the nested classes; the mode of calculation starts empty
     * and the version comes from getCurrentVersion.
     */
    private DetailPuObject(Origine origine){
        this.origine = origine;
        this.modeCalcul = "";
    }

    /**
     * super(json) parses the fields first, so origine is still null while initForVersion1 runs and
     * is set only afterward.
     */
    private DetailPuObject(Origine origine, JSONObject json) {
        super(json);
        this.origine = origine;
    }

    /**
     * Spec√©cialiser ici selon version
     *
     * @param json
     * @param codecVersion
     */
    @Override
    protected void initDatasForVersion(JSONObject json, int codecVersion) {
        // For any other version, modeCalcul stays null because this constructor path never assigns
        // it.
        if (codecVersion == CURRENT_PU_VERSION){
            initForVersion1(json);
        }
    }

    /**
     * Subclasses extend this by calling super first and then reading their own key; the fields
     * they fill must have no initializer, or it would run after this call and overwrite the parsed
     * value.
     */
    protected void initForVersion1(JSONObject json) {
        this.modeCalcul = GetterUtil.getString(json, MODE_DE_CALCUL);
    }

    public JSONObject toJson(){
        JSONObject data = super.toJson();
        try {
            data.put(ORIGINE, origine);
            data.put(MODE_DE_CALCUL, modeCalcul);
            // The instances array is always written empty.
            data.put(INSTANCES, new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public Origine getOrigine(){
        return origine;
    }

    public boolean isTarifStandart(){
        return origine == Origine.TARIF_STANDARD;
    }


    /**
     * Returns null when the stored origin string is non-null but names no Origine constant, since
     * valueOf then throws IllegalArgumentException.
     */
    public static DetailPuObject fromJSON(JSONObject json){
        try {
            Origine orig = Origine.valueOf(GetterUtil.getString(json, ORIGINE));
            switch (orig){
                case TARIF_MANUEL: return new TarifManuel(json);
                case TARIF_COTATION: return new TarifCotation(json);
                case TARIF_STANDARD: return new TarifStandart(json);
                case TARIF_PROMOTION: return new TarifPromo(json);
                default: return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Classes filles
     */
    public static class TarifStandart extends DetailPuObject {
        public static final String ID_TARIF = "id_tarif";
        private long idTarif;

        public TarifStandart(long idTarif) {
            super(Origine.TARIF_STANDARD);
            this.idTarif = idTarif;
        }

        public TarifStandart(JSONObject json) {
            super(Origine.TARIF_STANDARD, json);
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = super.toJson();
            try {
                data.put(ID_TARIF, idTarif);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void initForVersion1(JSONObject json) {
            super.initForVersion1(json);
            this.idTarif = GetterUtil.getLong(json, ID_TARIF);
        }
    }

    public static class TarifPromo extends DetailPuObject {

        public static final String ID_REMISE = "id_remise";
        private long idRemise;

        public TarifPromo() {
            super(Origine.TARIF_PROMOTION);
        }

        public TarifPromo(long idRemise) {
            super(Origine.TARIF_PROMOTION);
            this.idRemise = idRemise;
        }

        public TarifPromo(JSONObject json) {
            super(Origine.TARIF_PROMOTION, json);
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = super.toJson();
            try {
                // id_remise is written only when positive, so a promotion from the no-arg
                // constructor, whose idRemise stays 0, carries no id_remise key.
                if(idRemise > 0) data.put(ID_REMISE, idRemise);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void initForVersion1(JSONObject json) {
            super.initForVersion1(json);
            this.idRemise = GetterUtil.getLong(json, ID_REMISE);
        }
    }

    public static class TarifCotation extends DetailPuObject {

        public static final String ID_COTATION = "id_cotation";
        private long idCotation;

        /**
         * Only a JSON constructor exists, so a quotation-origin price is built only from stored
         * data.
         */
        public TarifCotation(JSONObject json) {
            super(Origine.TARIF_COTATION, json);
        }

        @Override
        protected void initForVersion1(JSONObject json) {
            super.initForVersion1(json);
            this.idCotation = GetterUtil.getLong(json, ID_COTATION);
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = super.toJson();
            try {
                data.put(ID_COTATION, idCotation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    public static class TarifManuel extends DetailPuObject {

        private static final String PU_INITIAL_TTC = "pu_initial_ttc";

        private BigDecimal puInitialTTC;

        public TarifManuel(JSONObject json) {
            super(Origine.TARIF_MANUEL, json);
        }

        /**
         * Keeps the given initial unit price including tax, which toJson later writes under
         * pu_initial_ttc.
         */
        public TarifManuel(BigDecimal puTTC) {
            super(Origine.TARIF_MANUEL);
            this.puInitialTTC = puTTC;
        }

        @Override
        protected void initForVersion1(JSONObject json) {
            super.initForVersion1(json);
            this.puInitialTTC = GetterUtil.getBigDecimal(json, PU_INITIAL_TTC);
        }

        @Override
        public JSONObject toJson() {
            JSONObject data = super.toJson();
            try {
                data.put(PU_INITIAL_TTC, puInitialTTC);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Returned by toJson through DetailObject and by the no-arg base constructor, so every price
     * detail is stamped version 1.
     */
    @Override
    protected int getCurrentVersion() {
        return CURRENT_PU_VERSION;
    }
}
