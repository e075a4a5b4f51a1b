/*
 * Reads and writes the print, email and bon_fabrication settings for ticket output, each stored as
 * an int flag where 1 means on. The JSON constructor passes each field's current default to
 * GetterUtil as the fallback. toJSON writes the same nested print/email/bon_fabrication layout
 * back out. The boolean getters turn each flag into true only when it equals 1.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigImpressionTicketParams {

    private static final String PRINT = "print";
    private static final String EMAIL = "email";

    private static final String ACTIVE = "active";
    private static final String ACTIVE_DEFAUT = "active_defaut";
    private static final String NB_COPIES = "nb_copies";
    private static final String BON_FABRICATION = "bon_fabrication";

    /**
     * Defaults: print on and preselected with one copy, email available but not preselected,
     * bon_fabrication off.
     */
    private int printActive = 1;
    private int printActiveDefaut = 1;
    private int printNbCopies = 1;
    private int emailActive = 1;
    private int emailActiveDefaut = 0;
    private int bonFabricationActive = 0;
    private int bonFabricationActiveDefaut = 0;

    public ConfigImpressionTicketParams(){}

    public ConfigImpressionTicketParams(JSONObject jo){
        // Each section is read as a nested object and its keys are read against the defaults
        // above, so a value the JSON does not supply keeps its default.
        JSONObject jo_print = GetterUtil.getJson(jo, PRINT);
        printActive = GetterUtil.getInt(jo_print, ACTIVE, printActive);
        printActiveDefaut = GetterUtil.getInt(jo_print, ACTIVE_DEFAUT, printActiveDefaut);
        printNbCopies = GetterUtil.getInt(jo_print, NB_COPIES, printNbCopies);

        JSONObject jo_email = GetterUtil.getJson(jo, EMAIL);
        emailActive = GetterUtil.getInt(jo_email, ACTIVE, emailActive);
        emailActiveDefaut = GetterUtil.getInt(jo_email, ACTIVE_DEFAUT, emailActiveDefaut);

        JSONObject jo_bon_fabrication = GetterUtil.getJson(jo, BON_FABRICATION);
        bonFabricationActive = GetterUtil.getInt(jo_bon_fabrication, ACTIVE, bonFabricationActive);
        bonFabricationActiveDefaut = GetterUtil.getInt(jo_bon_fabrication, ACTIVE_DEFAUT, bonFabricationActiveDefaut);
    }

    public JSONObject toJSON(){
        JSONObject out = new JSONObject();
        JSONObject jo_print = new JSONObject();
        JSONObject jo_email = new JSONObject();
        JSONObject jo_bon_fabrication = new JSONObject();
        try {
            jo_print.put(ACTIVE, printActive);
            jo_print.put(ACTIVE_DEFAUT, printActiveDefaut);
            jo_print.put(NB_COPIES, printNbCopies);

            jo_email.put(ACTIVE, emailActive);
            jo_email.put(ACTIVE_DEFAUT, emailActiveDefaut);

            jo_bon_fabrication.put(ACTIVE, bonFabricationActive);
            jo_bon_fabrication.put(ACTIVE_DEFAUT, bonFabricationActiveDefaut);

            out.put(PRINT, jo_print);
            out.put(EMAIL, jo_email);
            out.put(BON_FABRICATION, jo_bon_fabrication);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public boolean isPrintActive() {
        // Any stored value other than 1, such as 0, 2 or -1, reads as false.
        return printActive == 1;
    }

    public boolean isPrintActiveDefaut() {
        return printActiveDefaut == 1;
    }

    /**
     * Returned as stored with no range check, so 0 or a negative count passes through unchanged.
     */
    public int getPrintNbCopies() {
        return printNbCopies;
    }

    public boolean isEmailActive() {
        return emailActive == 1;
    }

    public boolean isEmailActiveDefaut() {
        return emailActiveDefaut == 1;
    }

    public boolean isBonFabricationActive(){
        return bonFabricationActive == 1;
    }

    public boolean isBonFabricationActiveDefaut(){
        return bonFabricationActiveDefaut == 1;
    }
}
