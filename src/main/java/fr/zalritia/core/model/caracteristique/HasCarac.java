/*
 * Contract for models that own a list of characteristics: loading them, setting values, saving
 * them under a model id and exporting them as a JSON array.
 */
package fr.zalritia.core.model.caracteristique;

import java.util.List;

import org.json.JSONArray;

public interface HasCarac<CARAC extends ModelCarac> {

    void saveCaracs(long id_model);

    String getCaracTableName();

    /**
     * True when getValueFor returns something, that is when the model holds a value for this
     * characteristic.
     */
    default boolean hasValueFor(LMBCaracteristique lmbCaracteristique) {
        return getValueFor(lmbCaracteristique) != null;
    }

    CARAC getValueFor(LMBCaracteristique lmbCaracteristique);

    void setCaracValue(CARAC valueOfCarac);

    void setCaracValue(LMBCaracteristique carac, String value);

    void setListCaracs(List<CARAC> caracs);

    void loadCaracs();

    List<CARAC> getListOfCaracs();

    JSONArray getCaracsArrayForEDI();
}
