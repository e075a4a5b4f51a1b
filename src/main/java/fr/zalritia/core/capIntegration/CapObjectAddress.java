/*
 * Holds one state of a CAP address search: the JSON content keyed by the constants below, the
 * display text from inputOutput, a quality verdict and the next step to run. The next step is read
 * back by name from the content's "step" key. loadForClient builds the first state from a client's
 * postal code, locality, street and number.
 */
package fr.zalritia.core.capIntegration;

import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the state sent with each search and as one suggestion returned by CAP.
 */
public class CapObjectAddress {

    private static class LoyaltyFlags{
        static final int LOCALITY=0;
        static final int LIEU_DIT=1;
        static final int CEDEX=2;
        static final int DOM_TOM=3;
    }


    public static final String COUNTRY_CODE = "countryCode";
    public static final String LANGUAGE_CODE = "languageCode";
    public static final String QUALITY_CODE = "qualityCode" ;
    public static final String LOCALITY_ID = "localityId";


    public static final String LOCALITY = "locality";
    public static final String LOCALITY_SYNONYM = "localitySynonym";
    public static final String LOCALITY_FLAGS = "localityFlags";
    public static final String POSTAL_CODE = "postalCode";
    public static final String LOCALITY_INFOS = "localityInfo-2";
    public static final String STREET_NAME = "streetName" ;
    public static final String STREET_ID = "streetId";
    public static final String STREET_TYPE = "streetType";
    public static final String STREET_FLAGS = "streetFlags";
    public static final String STREET_SYNONYM = "streetSynonym";
    public static final String STREET_NUMBER_ID = "streetNumberId";
    public static final String STREET_NUMBER = "streetNumber";
    public static final String STREET_NUMBER_EXT = "streetNumberExt";
    public static final String BUILDING_NAME = "buildingName";
    public static final String BUILDING_ID = "buildingId";
    public static final String INPUT_OUTPUT = "inputOutput";

    public static final String STREET_INFO1 = "streetInfo-1";
    public static final String STREET_INFO2 = "streetInfo-2";
    public static final String STREET_INFO5 = "streetInfo-5";


    //Content, permet de suivre les étapes accomplies
    private JSONObject content;

    private String inputOutput;

    public static final String STEP = "step";
    private CapAddressStep nextStep;

    private CapQuality capQualite;

    /**
     * An unknown step name falls back to the first step: "SearchStreet" gives SearchStreet, while
     * a name matching no constant gives SearchLocality.
     */
    public CapObjectAddress(CapQuality quality, JSONObject obj){
        this.content = obj;
        inputOutput = GetterUtil.getString(obj, INPUT_OUTPUT);
        capQualite = quality;
        try {
            nextStep = CapAddressStep.valueOf(GetterUtil.getString(obj, STEP));
        } catch(IllegalArgumentException e){
            nextStep = CapAddressStep.SearchLocality;
        }
    }

    public JSONObject getContent() {
        return content;
    }

    public CapAddressStep getNextStep(){
        return nextStep;
    }

    public CapQuality getCodeQualite() {
        return capQualite;
    }

    @Override
    public String toString() {
        return inputOutput;
    }

    public static CapObjectAddress loadForClient(GLClient client){
        JSONObject content = new JSONObject();
        CapObjectAddress res;
        try {
            content.put(POSTAL_CODE, client.getCp());
            content.put(LOCALITY, client.getVille());
            content.put(STREET_NAME, client.getVoie());
            content.put(STREET_NUMBER, client.getNum());
            // Stored as the enum constant. The constructor reads it back through
            // GetterUtil.getString and valueOf, and SearchLocality is also what any unknown name
            // falls back to.
            content.put(STEP, CapAddressStep.SearchLocality);
            // Reuses the quality already saved on the client's address, so a verdict from an
            // earlier search carries over.
            CapQuality quality = client.getGlAddres().getCapQuality();
            res = new CapObjectAddress(quality, content);
        } catch (JSONException e) {
            e.printStackTrace();
            res = new CapObjectAddress(new CapQuality(false), content);
        }
        return res;
    }

}
