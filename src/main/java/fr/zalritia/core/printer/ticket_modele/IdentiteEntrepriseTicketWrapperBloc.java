/*
 * Prints the identity block of a ticket, using the bloc's params to choose whether the company or
 * the store (centre_profit) supplies the identity, which contact lines may show and how they are
 * aligned. manageJSONWrapper first loads identity values from the MappingManager singleton into
 * the protected company* fields through getInfosEntreprise and initInfosEntreprise. It then calls
 * addInfosDocument. In this class neither step writes a line into the wrapper, so any printed
 * output comes from overrides of addInfosEntreprise and addInfosDocument. toJson writes back the
 * same keys manageParams reads, so a bloc survives a save and reload.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IdentiteEntrepriseTicketWrapperBloc extends TicketWrapperBloc {

    /**
     * Param keys shared by manageParams and toJson; renaming one stops models saved with the old
     * key from being read back.
     */
    private static final String SOURCE = "source";
    private static final String SHOW_TELEPHONE = "show_telephone";
    private static final String SHOW_EMAIL = "show_email";
    private static final String SHOW_WEBSITE = "show_website";
    private static final String POSITION = "position";

    /**
     * Defaults used until manageParams runs; a missing boolean param also leaves the flag true.
     */
    protected boolean showTelephone = true;
    protected boolean showEmail = true;
    protected boolean showWebSite = true;
    protected JsonWrapperReader.TextAlign position = JsonWrapperReader.TextAlign.CENTER;

    /**
     * Identity values filled by initInfosEntreprise on each manageJSONWrapper call; they stay null
     * before the first call.
     */
    protected String companyName;
    protected String companySiret;
    protected String companyAddress;
    protected String companyCP;
    protected String companyCity;
    protected String companyCountry;
    protected String companyEmail;
    protected String companyPhone;
    protected String companyWebsite;
    protected String companyTva;
    protected String companyApe;

    /**
     * Chooses the key set initInfosEntreprise reads; setSource can override the value parsed from
     * params.
     */
    protected Source source = Source.entreprise;

    @Override
    public void manageParams() {
        try {
            // Source.valueOf needs the exact constant name, "entreprise" or "centre_profit"; any
            // other text logs a warning and falls back to entreprise.
            source = Source.valueOf(GetterUtil.getString(params, SOURCE));
        } catch (IllegalArgumentException e) {
            Log_Dev.ticket.w(getClass(), "manageParams", "Erreur lors de la lecture du param " + SOURCE + " " + e.getMessage());
            source = Source.entreprise;
        }
        showTelephone = GetterUtil.getBoolean(params, SHOW_TELEPHONE, true);
        showEmail = GetterUtil.getBoolean(params, SHOW_EMAIL, true);
        showWebSite = GetterUtil.getBoolean(params, SHOW_WEBSITE, true);
        try {
            // Same pattern as source, but an unknown alignment is dropped without a log and CENTER
            // is used.
            position = JsonWrapperReader.TextAlign.valueOf(GetterUtil.getString(params, POSITION));
        } catch (IllegalArgumentException e) {
            position = JsonWrapperReader.TextAlign.CENTER;
        }
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_TELEPHONE, showTelephone);
            json.put(SHOW_EMAIL, showEmail);
            json.put(SHOW_WEBSITE, showWebSite);
            // The enum's toString is its constant name here, which is what Source.valueOf expects
            // when the params are read again.
            json.put(SOURCE, source.toString());
            json.put(POSITION, position.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.IdentiteEntreprise;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam) {
        // Identity fields are filled before addInfosDocument runs, so an override of
        // addInfosDocument can read them.
        addInfosEntreprise(context, jsonWrapper);
        addInfosDocument(context, doc, jsonWrapper);
        return jsonWrapper;
    }

    /**
     * Builds a fresh map from the current MappingManager values, with eleven company keys and
     * eight store keys. Both sets are read whatever the source; the choice between them is made
     * later in initInfosEntreprise.
     */
    protected HashMap<String, String> getInfosEntreprise(){
        MappingManager mappingManager = MappingManager.getInstance();
        HashMap<String, String> variablesValues = new HashMap<>(11);
        variablesValues.put("informations_entreprise_nom", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_NAME));
        variablesValues.put("informations_entreprise_text_adresse", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS));
        variablesValues.put("informations_entreprise_code_postal", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CP));
        variablesValues.put("informations_entreprise_ville", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CITY));
        variablesValues.put("informations_entreprise_pays", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY));
        variablesValues.put("informations_entreprise_email", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_MAIL));
        variablesValues.put("informations_entreprise_tel", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_PHONE));
        variablesValues.put("informations_entreprise_url", mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE));
        variablesValues.put("informations_entreprise_siret", MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_SIRET));
        variablesValues.put("informations_entreprise_tva_intra", MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_TVA));
        variablesValues.put("informations_entreprise_code_activite", MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_APE));

        variablesValues.put("informations_magasin_lib", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_NAME));
        variablesValues.put("informations_magasin_siret", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_SIRET));
        variablesValues.put("informations_magasin_text_adresse", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_ADDRESS));
        variablesValues.put("informations_magasin_code_postal", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_CP));
        variablesValues.put("informations_magasin_ville", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_CITY));
        variablesValues.put("informations_magasin_pays", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_COUNTRY));
        variablesValues.put("informations_magasin_email", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_MAIL));
        variablesValues.put("informations_magasin_tel", mappingManager.getVariableValue(RoverCashVariableInstance.MAGASIN_PHONE));

        return variablesValues;
    }

    protected void initInfosEntreprise(HashMap<String, String> variablesValues){
        // Source picks which key family fills the eight identity fields; for example,
        // centre_profit sets companyName from informations_magasin_lib instead of
        // informations_entreprise_nom.
        if(source.equals(Source.entreprise)) {
            companyName = GetterUtil.getString(variablesValues, "informations_entreprise_nom");
            companySiret = GetterUtil.getString(variablesValues, "informations_entreprise_siret");
            companyAddress = GetterUtil.getString(variablesValues, "informations_entreprise_text_adresse");
            companyCP = GetterUtil.getString(variablesValues, "informations_entreprise_code_postal");
            companyCity = GetterUtil.getString(variablesValues, "informations_entreprise_ville");
            companyCountry = GetterUtil.getString(variablesValues, "informations_entreprise_pays");
            companyEmail = GetterUtil.getString(variablesValues, "informations_entreprise_email");
            companyPhone = GetterUtil.getString(variablesValues, "informations_entreprise_tel");
        } else {
            companyName = GetterUtil.getString(variablesValues, "informations_magasin_lib");
            companySiret = GetterUtil.getString(variablesValues, "informations_magasin_siret");
            companyAddress = GetterUtil.getString(variablesValues, "informations_magasin_text_adresse");
            companyCP = GetterUtil.getString(variablesValues, "informations_magasin_code_postal");
            companyCity = GetterUtil.getString(variablesValues, "informations_magasin_ville");
            companyCountry = GetterUtil.getString(variablesValues, "informations_magasin_pays");
            companyEmail = GetterUtil.getString(variablesValues, "informations_magasin_email");
            companyPhone = GetterUtil.getString(variablesValues, "informations_magasin_tel");
        }
        // Website, TVA and APE have no store keys, so they always come from the company values
        // whatever the source.
        companyWebsite = GetterUtil.getString(variablesValues, "informations_entreprise_url");
        companyTva = GetterUtil.getString(variablesValues, "informations_entreprise_tva_intra");
        companyApe = GetterUtil.getString(variablesValues, "informations_entreprise_code_activite");
    }

    /**
     * The base version only fills the fields and leaves jsonWrapper untouched; context and
     * jsonWrapper are there for overrides that print lines.
     */
    protected void addInfosEntreprise(Context context, JsonWrapper jsonWrapper) {
        initInfosEntreprise(getInfosEntreprise());
    }

    /**
     * Empty hook run after the identity fields are filled; the base adds nothing for the document.
     */
    protected void addInfosDocument(Context context, LMDocument doc, JsonWrapper jsonWrapper) {}

    /**
     * Constant names are stored as text under the source param, so renaming one makes saved models
     * fall back to entreprise.
     */
    public enum Source {
        centre_profit,
        entreprise
    }

}
