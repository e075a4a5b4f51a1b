/*
 * Parses a robot's reply about adding a product into a product code, an outcome status and a
 * description message. The constructor reads the three JSON fields in order and stops at the first
 * JSONException. toString() renders all three fields for logging.
 */
package fr.zalritia.core.pharmatek;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotNewProduct extends RobotFonctions{

    private long productCode;
    private String descriptionMessage;
    private NewProductStatut state;

    private static final String DESCRIPTION_CODE = "DescriptionCode";
    private static final String DESCRIPTION_MESSAGE = "DescriptionMessage";
    private static final String DESCRIPTION_STATUS = "DescriptionStatus";

    RobotNewProduct(JSONObject json) {
        super();

        try {
            // json.get throws JSONException when the key is absent, and the value is converted
            // through its string form.
            this.productCode = GetterUtil.getLong(json.get(DESCRIPTION_CODE).toString());
            // getInt accepts the status as a number or a numeric string and throws JSONException
            // otherwise. After a caught error, the fields set so far keep their
            // values and the rest stay null or 0.
            this.state = NewProductStatut.getStateFor(json.getInt(DESCRIPTION_STATUS));
            this.descriptionMessage = (String) json.get(DESCRIPTION_MESSAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum NewProductStatut{
        INSERTED(0),
        UPDATED(1),
        FAILED(2);

        private int code;

        NewProductStatut(int code) {
            this.code = code;
        }

        /**
         * Codes 0 and 1 map to INSERTED and UPDATED; 2 and any other code, such as 5, map to
         * FAILED.
         */
        static NewProductStatut getStateFor(int i){
            switch (i){
                case 0 :
                    return INSERTED;
                case 1:
                    return UPDATED;
                case 2:
                default:
                    return FAILED;
            }
        }
    }

    @Override
    public String toString() {
        return "Product productCode : "+productCode + " Statu : "+state.toString() + "| decription : "+descriptionMessage;
    }
}
