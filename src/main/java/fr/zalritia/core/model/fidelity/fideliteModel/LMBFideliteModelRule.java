/*
 * Base for stored loyalty rules whose acquisition and consumption parameters sit in two JSON text
 * columns. onLoadedFromDatabase parses those columns into BigDecimal fields: the acquisition
 * ratio, the consumption ratio and a free quantity. The fields are then parcelled as plain strings
 * after the LMBMetaModel state, so they must be filled before writeToParcel runs, because
 * toPlainString is called on each.
 */
package fr.zalritia.core.model.fidelity.fideliteModel;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LMBFideliteModelRule extends LMBMetaModel {

    public static final String PRIMARY = "id";
    public static final String ID_FID_PROGRAMME = "id_fid_programme";
    public static final String PARAMS_ACQUISITION = "params_acquisition";
    public static final String PARAMS_CONSOMMATION = "params_consommation";


    /**
     * Keys inside the JSON params columns, unlike the column names above.
     */
    protected static final String RATIO = "ratio";
    protected static final String QTE = "qte";

    protected BigDecimal ratioAcquisition;
    protected BigDecimal ratioConsommation;
    protected BigDecimal qteFree;

    public LMBFideliteModelRule() {
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public void onLoadedFromDatabase() {
        // Each params column holds a JSON string; the acquisition column gives only its ratio.
        ratioAcquisition = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS_ACQUISITION)), RATIO);
        // The consumption JSON is parsed once and then used for both the ratio and the free
        // quantity.
        JSONObject conso = GetterUtil.getJson(getDataAsString(PARAMS_CONSOMMATION));
        ratioConsommation = GetterUtil.getBigDecimal(conso, RATIO);
        qteFree = GetterUtil.getBigDecimal(conso, QTE);
    }

    public BigDecimal getAcquisitionRatio() {
        return ratioAcquisition;
    }

    public BigDecimal getRatioConsommation() {
        return ratioConsommation;
    }

    public BigDecimal getQteFree() {
        return qteFree;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    public long getIdFidProgramme() {
        return getDataAsLong(ID_FID_PROGRAMME);
    }

    @Override
    public Map<String, Object> getParams() {
        // Gives a fresh, empty map on each call, so no extra parameters come from this model.
        return new HashMap<>(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The three values are written in the same order the Parcel constructor reads them back:
        // acquisition, consumption, then free quantity.
        dest.writeString(ratioAcquisition.toPlainString());
        dest.writeString(ratioConsommation.toPlainString());
        dest.writeString(qteFree.toPlainString());
    }

    protected LMBFideliteModelRule(Parcel in) {
        super(in);
        // Rebuilt with new BigDecimal(String) from the plain strings written by writeToParcel,
        // after the parent's state has been read.
        ratioAcquisition = new BigDecimal(in.readString());
        ratioConsommation = new BigDecimal(in.readString());
        qteFree = new BigDecimal(in.readString());
    }
}
