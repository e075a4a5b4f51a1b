/*
 * Models a stored customer that keeps its characteristics in clients_caracs, manages its loyalty
 * account, records purchase lines per document, links itself to external tiers references and
 * fetches sale and order history from a web service. Loading from the database runs loadMetaObject
 * then loadCaracs, and onSaved and onUpdated write lstCaracs back, so that list is the state
 * shared between reads, getParams and saves. The tarif and the tiers flag are looked up once and
 * then kept, while the loyalty account is queried again for as long as it is still null.
 * save(boolean) runs checkParams first, so the full name, dates and contact type are derived
 * before the row is written. A nested model maps the clients_id_tiers table and finds a client by
 * a tiers reference, with an optional external search as fallback.
 */
package fr.zalritia.core.model.clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.clientServeur.CSE_Event;
import fr.zalritia.core.clientServeur.CSEventMaker;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.LMBQueryPoolExecutor;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.Limitable;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCaracManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBClient extends Client implements WithLmUuid, CSEventMaker, Limitable {

    //region Override LMBMetaModel
    //region Constantes
    public static final Parcelable.Creator<LMBClient> CREATOR = new Parcelable.Creator<LMBClient>() {
        @Override
        public LMBClient createFromParcel(Parcel source) {
            return new LMBClient(source);
        }

        @Override
        public LMBClient[] newArray(int size) {
            return new LMBClient[size];
        }
    };
    //endregion

    //region Parcelable
    protected LMBClient(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
    //endregion

    public static class LMBClientTiers extends LMBMetaModel {
        public static final String SQL_TABLE = "clients_id_tiers";
        public static final String UUID_CLIENT = "uuid_client";
        public static final String REF_TIERS = "ref_tiers";
        public static final String REF_CLIENT_TIERS = "ref_client_tiers";
        public static final String UUID_CLIENT_TIERS = "uuid_client_tiers";
        public static final String DATE_AJOUT = "date_ajout";

        @Override
        public String getSQLTable() {
            return SQL_TABLE;
        }

        /**
         * Callback for the tiers lookup: onResult receives the loaded client, and onNotFound is
         * called when no client can be produced.
         */
        public static interface ClientResult {
            void onResult(Client client);

            void onNotFound();
        }

        @Override
        public String[] getDBModel() {
            return new String[]{
                    UUID_CLIENT,
                    REF_TIERS,
                    REF_CLIENT_TIERS,
                    UUID_CLIENT_TIERS,
                    DATE_AJOUT
            };
        }

        /**
         * Convenience overload that allows the external search fallback.
         */
        public static void getClientByRefClientTiers(String refTiers, String refClientTiers, ClientResult listener) {
            getClientByRefClientTiers(refTiers, refClientTiers, true, listener);
        }

        /**
         * Resolution runs in three steps: first the local tiers row gives uuid_client; then the
         * local client with that uuid is loaded; if that fails and searchExterne is set, an
         * external search on that uuid (active clients only) is run. A missing tiers row, a blank
         * uuid or a disabled fallback ends in onNotFound without any search.
         */
        public static void getClientByRefClientTiers(String refTiers, String refClientTiers, boolean searchExterne, ClientResult listener) {
            // Both references go through sqlEscapeString, so quotes inside them cannot break the
            // WHERE clause.
            String sql = "SELECT " + UUID_CLIENT + " FROM " + SQL_TABLE + " WHERE " + REF_CLIENT_TIERS + " = " + DatabaseUtils.sqlEscapeString(refClientTiers) + " AND " + REF_TIERS + " = " + DatabaseUtils.sqlEscapeString(refTiers);
            String uuid_client = QueryExecutor.rawSelectValue(sql);
            if (StringUtils.isNotBlank(uuid_client)) {
                //region Charge client
                Client client = (Client) UIFront.getByUuid(new LMBSimpleSelectByUuid(LMBClient.class, uuid_client), true);

                if (client != null) {
                    listener.onResult(client);
                } else {

                    if (searchExterne) {
                        SearchEngineParam params = new SearchEngineParam();
                        params.addFiltre("client_uuid_lm", uuid_client);
                        params.addFiltre("actif", "1");
                        ClientUtils.rechercheExterne(params, false, new ClientUtils.ClientExterneListener() {
                            @Override
                            public void onResult(List<LMBClient> results) {
                                // Only the first external match is used; any further results are
                                // ignored.
                                if (results.size() > 0) {
                                    listener.onResult(results.get(0));
                                } else {
                                    listener.onNotFound();
                                }
                            }
                        });
                    } else {
                        listener.onNotFound();
                    }
                }
                //endregion
            } else {
                listener.onNotFound();
            }
        }
    }

    //region Attributs
    private LMBTarifs clientTarif;
    /**
     * Cached loyalty account, set either by getCompteFidelite or by addFidelityProgram.
     */
    private LMBFideliteCompteClient compte;
    /**
     * Null means the tiers table has not been checked yet; isLyfPay fills it with the query
     * result, and setLyfPay sets it to true after inserting.
     */
    private Boolean isLyfPay = null;
    //endregion


    //region Constructeur
    public LMBClient() {
        super();
        setActif(true);

    }

    /**
     * Loads the meta object right after the values are copied, but unlike onLoadedFromDatabase it
     * does not load the characteristics.
     */
    public LMBClient(HashMap<String, Object> valueMap) {
        super(valueMap);
        loadMetaObject();
    }
    //endregion

    //region Override Client
    @Override
    public void onLoadedFromDatabase() {
        loadMetaObject();
        loadCaracs();
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        params.put("caracs", getCaracsArrayForEDI());
        return params;
    }

    @Override
    public LMBPays getPays() {
        return UIFront.getById(new LMBSimpleSelectById(LMBPays.class, getId_pays()));
    }

    /**
     * With no loyalty account the count is zero, not null.
     */
    @Override
    public BigDecimal getNbFidelityPoints() {
        if (hasActiveFidelityAccount()) {
            return getCompteFidelite().getNbFidelityPoints();
        } else {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public boolean isSameAs(Client client) {
        return client != null && this.getKeyValue() == client.getKeyValue();
    }

    @Override
    public void onSelectedForDoc(LMDocument doc, boolean applyClientTarif) {
        doc.setData("id_client", getKeyValue());
        doc.setData("nom_client", getDisplayableName());
        if (applyClientTarif) {
            long idTarif = getId_tarif();
            if (idTarif > 0) {
                doc.setIdTarif(idTarif);
            }
        }
    }

    @Override
    public void loadCaracs() {
        // Grouping by id_carac keeps one row per characteristic even if clients_caracs holds
        // several values for it.
        String query = "SELECT caracs.*,caracs.type, clients_caracs.valeur FROM caracs INNER JOIN clients_caracs ON clients_caracs.id_carac=caracs.id_carac WHERE clients_caracs.id_client = " + this.getKeyValue() + " GROUP BY caracs.id_carac";
        List<HashMap<String, Object>> entries = QueryExecutor.rawSelect(query);
        lstCaracs = new ArrayList<>();
        for (HashMap<String, Object> entry : entries) {
            LMBCaracteristique carac = new LMBCaracteristique();
            JSONObject data = new JSONObject(entry);
            String lib = GetterUtil.getString(data, "lib");
            String type = GetterUtil.getString(data, "type");
            String value = GetterUtil.getString(data, "valeur");
            carac.setKeyValue(GetterUtil.getInt(data, "id_carac"));
            carac.setLib(lib);
            carac.setData("type", type);
            ClientCarac clientCarac = new ClientCarac(carac, value);
            lstCaracs.add(clientCarac);
        }
    }

    /**
     * Builds lstCaracs from the "caracs" data string rather than from the join table. Each entry
     * is an object with id_carac and valeur, and the full characteristic is loaded from the
     * database by that id.
     */
    public void loadCaracsFromJson() {
        JSONArray caracs = RoverCashVariable.JSONArrayUtils.castValue(getDataAsString("caracs"));

        lstCaracs = new ArrayList<>();
        for (int i = 0; i < caracs.length(); i++) {
            JSONObject data = Utils.JSONUtils.getJSONObject(caracs, i);
            LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, Utils.JSONUtils.getLong(data, "id_carac")));
            String value = Utils.JSONUtils.getString(data, "valeur");
            ClientCarac clientCarac = new ClientCarac(carac, value);
            lstCaracs.add(clientCarac);
        }
    }

    @Override
    public JSONArray getCaracsArrayForEDI() {
        JSONArray finalCaracs = new JSONArray();
        for (ClientCarac caracCasted : lstCaracs) {
            finalCaracs.put(caracCasted.toJsonObject());
        }
        return finalCaracs;
    }

    @Override
    public void saveCaracs(long clientId) {
        ModelCaracManager.saveCaracs(clientId, getKeyName(), getCaracTableName(), lstCaracs);
    }
    //endregion

    //region Override CSEventMaker
    @Override
    public String getEvtModelName() {
        return "client";
    }
    //endregion

    @Override
    public LMBTarifs getClientTarif() {
        if (clientTarif == null) {
            clientTarif = UIFront.getById(new LMBSimpleSelectById(LMBTarifs.class, getId_tarif()));
        }
        return clientTarif;
    }

    //region Extra selects

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        List<LMBExtraSelect> extraSelects = new ArrayList<>();
        extraSelects.add(new LMBExtraSelect("clients_caracs", new String[]{"id_client", "id_carac", "valeur"}, getKeyName(), "id_client"));
        return extraSelects;
    }
    //endregion

    //region Fidélité

    public LMBFideliteProgramme getMainFidelityProgram() {
        try {
            return getFidelityPrograms().get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Picks the first row of all active programmes, not only those linked to this client, and
     * opens an account on it; nothing happens when no programme is active.
     */
    private void addMainFidelityProgramme() {
        Log_Dev.client.d(getClass(), "addMainFidelityProgramme", "");
        List<LMBFideliteProgramme> programmes = UIFront.getListOf(LMBFideliteProgramme.class, "SELECT * FROM fidelite_programmes WHERE actif = 1");
        if (!programmes.isEmpty()) {
            Log_Dev.client.d(getClass(), "addMainFidelityProgramme", "Ajout du programme " + programmes.get(0).getLibProgramme());
            addFidelityProgram(programmes.get(0));
        }
    }

    /**
     * Creates, saves and sends an account for this client on the given programme and caches it as
     * the current account. A non-blank num_fidelite on the client is copied onto the new account.
     */
    public LMBFideliteCompteClient addFidelityProgram(LMBFideliteProgramme programme) {
        LMBFideliteCompteClient compte = new LMBFideliteCompteClient(this, programme);
        if (StringUtils.isNotBlank(num_fidelite)) {
            compte.setNumeroFideliteProgramme(num_fidelite);
        }
        compte.saveAndSend();
        this.compte = compte;
        return compte;
    }

    @Override
    public String getNum_fidelite() {
        if (hasActiveFidelityAccount()) {
            return getCompteFidelite().getNumeroFideliteProgramme();
        }
        return super.getNum_fidelite();
    }

    @Override
    public void updateNumFideliteCompte(String num_fidelite) {
        if (hasActiveFidelityAccount()) {
            getCompteFidelite().setNumeroFideliteProgramme(num_fidelite);
            getCompteFidelite().saveAndSend();
        } else {
            super.updateNumFideliteCompte(num_fidelite);
        }
    }

    @Override
    public boolean hasActiveFidelityAccount() {
        return getCompteFidelite() != null;
    }

    public List<LMBFideliteProgramme> getFidelityPrograms() {
        // Active programmes joined to the accounts whose id_client is this client.
        String where = " where fidelite_comptes.id_client = " + getKeyValue()
                + " AND fidelite_programmes.actif = 1";
        List<HashMap<String, Object>> progList = QueryExecutor.rawSelect("select fidelite_programmes.* from fidelite_programmes left join fidelite_comptes on fidelite_programmes.id_fid_programme = fidelite_comptes.id_fid_programme" + where);
        if (Log_Dev.client.d()) {
            Log_Dev.client.d(getClass(), "getFidelityPrograms", "Nb programmes:" + progList.size());
        }
        return LMBQueryPoolExecutor.setToList(LMBFideliteProgramme.class, progList);
    }

    /**
     * Loads this client's accounts and keeps the one whose programme id equals the main
     * programme's id. When no account matches, findFirst().get() throws, the error is logged and
     * compte stays null, so later calls query again.
     */
    public LMBFideliteCompteClient getCompteFidelite() {
        if (compte == null) {
            long this_id = getKeyValue();
            List<LMBFideliteCompteClient> listComptesClients = UIFront.getListOf(LMBFideliteCompteClient.class, "SELECT * FROM fidelite_comptes WHERE id_client = " + this_id);
            LMBFideliteProgramme mainProg = getMainFidelityProgram();
            if(listComptesClients != null && !listComptesClients.isEmpty() && mainProg != null){
                long id_mainProg = mainProg.getKeyValue();

                try {
                    compte = listComptesClients.stream().filter(new Predicate<LMBFideliteCompteClient>() {
                        @Override
                        public boolean test(LMBFideliteCompteClient compteClients) {
                            return compteClients.getIdProgramme() == id_mainProg;
                        }
                    }).findFirst().get();

                } catch (Exception e) {
                    Log_Dev.client.w(LMBClient.class, "getCompteFidelite", e.getMessage());
                }
            }
        }
        return compte;
    }
    //endregion

    //region Evenements
    @Override
    public void onSaved(long result) {
        // The superclass save handling runs first, then the characteristics are written under the
        // id returned by the insert.
        super.onSaved(result);
        Log_Dev.client.i(getClass(), "onSaved", getNom_complet());
        saveCaracs(result);
    }

    @Override
    public void onUpdated(boolean local) {
        // Same order as onSaved, using the already known key value.
        super.onUpdated(local);
        Log_Dev.client.i(getClass(), "onUpdated", getNom_complet());
        saveCaracs(getKeyValue());
    }
    //endregion

    private List<ContentValues> getExtraValuesCaracs() {
        List<ContentValues> extraValues = new ArrayList<>();

        try {
            String value = this.getDataAsString("caracs");
            if (!StringUtils.isNotBlank(value)) {
                return extraValues;
            }

            JSONArray caracs = new JSONArrayParcelable(value);
            // A parse error stops the loop and keeps the values already read
            try {
                for (int i = 0; i < caracs.length(); i++) {
                    JSONObject data = caracs.getJSONObject(i);
                    long idCarac = data.getLong("id_carac");
                    String valeur = data.getString("valeur");

                    ContentValues values = new ContentValues(3);
                    values.put("id_carac", idCarac);
                    values.put("id_client", getKeyValue());
                    values.put("valeur", valeur);
                    extraValues.add(values);
                }
            } catch (JSONException e) {
                Log_Dev.client.e(LMBClient.class, "getExtraValuesCaracs", "Unable to parse caracs : " + e.getMessage(), e);
            }

        } catch (JSONException e) {
            Log_Dev.client.e(LMBClient.class, "getExtraValuesCaracs", e);
        }

        return extraValues;
    }

    @Override
    public void createClientAchats(LMDocument document) {
        SimpleDateFormat format = LMBDateFormatters.getFormatterForRequest();
        Date today = Calendar.getInstance().getTime();
        String dateFacture = document.getDataAsString("date_validation");

        // Without a validation date the rows are dated now, formatted with the request formatter.
        if (StringUtils.isBlank(dateFacture)) {
            dateFacture = format.format(today);
        }

        // Rows for this document id are removed first, so calling this again for the same document
        // replaces its purchases instead of duplicating them.
        deleteIfAlreadyExist(document);
        List documentLines = document.getContentList();

        int docLinesSize = documentLines.size();
        for (int i = 0; i < docLinesSize; i++) {
            // Every content line must be an LMBDocLineStandard; the cast throws otherwise.
            LMBDocLineStandard documentLine = (LMBDocLineStandard) documentLines.get(i);

            LMBClientAchat object = new LMBClientAchat();
            object.setData("id_client", getKeyValue());
            object.setData("date", dateFacture);
            object.setData("lib_article", documentLine.getLibelle());
            object.setData("qte", documentLine.getQuantity().toPlainString());
            object.setData("pu_ht", documentLine.getPuHt().toPlainString());
            object.setData("pu_ttc", documentLine.getPuTtc().toPlainString());
            object.setData("montant_ht", documentLine.getMontantHt().toPlainString());
            object.setData("montant_ttc", documentLine.getMontantTtc().toPlainString());
            object.setData("id_article", documentLine.getArticle().getKeyValue());
            object.setData("type_doc", document.getDocTypeString());
            object.setData("id_doc", document.getKeyValue());
            QueryExecutor.insert(object);
        }
    }

    /**
     * Counts the rows for the document first and skips the delete when there are none.
     */
    private static void deleteIfAlreadyExist(LMDocument document) {
        String whereClause = "clients_achats.id_doc = " + document.getKeyValue();
        long count = QueryExecutor.getCountOf(new LMBClientAchat(), whereClause);

        if (0 == count) {
            return;
        }

        QueryExecutor.delete(new LMBClientAchat(), whereClause);
    }

    /**
     * Ids of zero or below return null without querying.
     */
    public LMBClientCategorie getCategClient() {
        if (id_client_categorie <= 0) {
            return null;
        }

        return UIFront.getById(new LMBSimpleSelectById(LMBClientCategorie.class, id_client_categorie));
    }

    @Override
    public LMBFormeJuridique getFormeJuridique() {
        if (id_forme_juridique <= 0) {
            return null;
        }
        return UIFront.getById(new LMBSimpleSelectById(LMBFormeJuridique.class, id_forme_juridique));
    }

    @Override
    public String getLibCateg() {
        LMBClientCategorie category = getCategClient();
        return category != null ? category.getLib() : "N.A";
    }

    //region EDI
    public void checkParams() {
        if (StringUtils.isNotBlank(getNom_organisation())) {
            setNom_complet(getNom_organisation());
            setOrganisation_complet(getNom_organisation());
        } else {
            setNom_complet(getNom() + " " + getPrenom());
        }

        Date today = Calendar.getInstance().getTime();
        // The creation date is set only once, while the modification date is refreshed on every
        // call.
        if (getDate_creation() == null) {
            setDate_creation(today);
        }
        setDate_modification(today);

        // An existing type is kept. Otherwise a client with no organisation name and forme
        // juridique id 0 or less becomes particular, and any other becomes pro.
        if (StringUtils.isBlank(getType_client())) {
            if (!StringUtils.isNotBlank(getNom_organisation()) && getId_forme_juridique() <= 0) {
                setParticular();
            } else {
                setPro();
            }
        }
    }
    //endregion

    @Override
    public void setParticular() {
        // Sets both the field and the data map entry, so reads through either see the same type.
        setType_contact("particulier");
        setData(TYPE_CONTACT, "particulier");
    }

    @Override
    public void setPro() {
        setType_contact("professionnel");
        setData(TYPE_CONTACT, "professionnel");
    }

    @Override
    public Boolean hasSpecialTarif() {
        return getId_tarif() > 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void reloadOriginal(saveListener listener) {
        if (getKeyValue() > 0) {
            Client clientFind = UIFront.getById(new LMBSimpleSelectById(LMBClient.class, getKeyValue()));
            listener.onDone(clientFind);
        } else {
            listener.onDone(new LMBClient());
        }
    }
    //endregion

    //region OVERRIDE CUSTOM
    @Override
    public LMBEvent.Type save(boolean forceUpdate) {
        checkParams();
        return super.save(forceUpdate);
    }

    @Override
    public void save(Context context, boolean forceUpdate, saveListener listener) {
        this.saveAndSend();
        if (getCompteFidelite() == null && forceUpdate) {
            addMainFidelityProgramme();
        }
        listener.onDone(this);
    }

    @Override
    public final boolean isLyfPay() {
        if (isLyfPay == null) {
            // Counts tiers rows for this client's uuid with the fixed tiers reference; the result
            // is cached in the isLyfPay field.
            isLyfPay = QueryExecutor.getCountOf(LMBClientTiers.SQL_TABLE, LMBClientTiers.UUID_CLIENT + " = '" + getLmUuid() + "' AND " + LMBClientTiers.REF_TIERS + " = 'LYFPAY'") > 0;
        }
        return isLyfPay;
    }

    @Override
    public void setLyfPay(String ref_client_tiers, String uuid_client_tiers) {
        if (isLyfPay()) {
            String update = "UPDATE " + LMBClientTiers.SQL_TABLE + " SET ";
            update += LMBClientTiers.REF_CLIENT_TIERS + " = " + DatabaseUtils.sqlEscapeString(ref_client_tiers) + ", ";
            update += LMBClientTiers.UUID_CLIENT_TIERS + " = " + DatabaseUtils.sqlEscapeString(uuid_client_tiers) + " ";
            update += "WHERE " + LMBClientTiers.UUID_CLIENT + " = '" + getLmUuid() + "' AND " + LMBClientTiers.REF_TIERS + " = " + DatabaseUtils.sqlEscapeString("LYFPAY");
            QueryExecutor.rawQuery(update);
        } else {
            isLyfPay = true;
            LMBClientTiers clientTiers = new LMBClientTiers();
            clientTiers.setData(LMBClientTiers.UUID_CLIENT, getLmUuid());
            clientTiers.setData(LMBClientTiers.REF_TIERS, "LYFPAY");
            clientTiers.setData(LMBClientTiers.REF_CLIENT_TIERS, ref_client_tiers);
            clientTiers.setData(LMBClientTiers.UUID_CLIENT_TIERS, uuid_client_tiers);
            clientTiers.setData(LMBClientTiers.DATE_AJOUT, LMBDateFormatters.getFormatterForRequest(true).format(new Date()));
            QueryExecutor.insert(clientTiers);
        }
    }
    //endregion

    //region Historiques

    private class GetHistorique {

        /**
         * Web service request built once in the constructor and sent by execute.
         */
        private final LMBHttpRequestNew request;

        /**
         * Prepares a GET on the given API filtered by this client's uuid and a creation date
         * range. The response is turned into documents of docClass, each linked to this client,
         * and passed to the listener.
         */
        private GetHistorique(Date dateDeb, Date dateFin, ApiUtil.APIs api, final Class docClass, final DocumentListResult listener) {

            // A missing start date means the epoch, so the range has no lower bound in practice.
            if (dateDeb == null) {
                dateDeb = new Date(0);
            }
            // A missing end date means the last second of today.
            if (dateFin == null) {
                Calendar cal = Calendar.getInstance();
                dateFin = DateUtils.getDateAtLastSecondOfDay(cal.getTime());
            }
            String dateD = LMBDateFormatters.getFormatterForRequest(true).format(dateDeb);
            String dateF = LMBDateFormatters.getFormatterForRequest(true).format(dateFin);

            this.request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, api.toString());
            // The same client uuid is sent under both uuid_lm and uuid_lm_client.
            this.request.addParams("uuid_lm", GetterUtil.getString(LMBClient.this.getLmUuid()));
            this.request.addParams("uuid_lm_client", GetterUtil.getString(LMBClient.this.getLmUuid()));
            this.request.addParams("date_creation_debut", dateD);
            this.request.addParams("date_creation_fin", dateF);

            // 201 is treated as a success in addition to the request's default codes.
            this.request.addAcceptedSuccessCode(201);
            this.request.setResponseListener(new httpResponseListenerNew() {
                @Override
                public void onFailed(int responseCode, String response) {
                    String finalUrl = request.getFinalUrl();
                    Log_Dev.request.w(LMBClient.class, "getHistorique." + api.toString(), "onFailed : " + responseCode + ". Message :" + response + "\n" + finalUrl);
                    // onError, on indique qu'il n'ya pas de données.
                    listener.run(new ArrayList<LMDocument>());
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    List<LMDocument> listeDoc = new ArrayList<>();
                    JSONObject body;
                    try {
                        body = response.body;
                        JSONArray data = GetterUtil.getJsonArray(body, "data");

                        Log_Dev.request.d(getClass(), "refreshWhereClause.onSuccess", "body : " + body);

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonDoc = data.getJSONObject(i);
                            LMDocument vente = LMBVenteFactory.createAndFillFromJSON(docClass, jsonDoc);
                            vente.setClient(LMBClient.this);
                            listeDoc.add(vente);
                        }
                        Collections.reverse(listeDoc);

                        listener.run(listeDoc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.run(new ArrayList<LMDocument>());
                    }
                }
            });
        }

        /**
         * Extra filters must be added before execute, since the request is sent there.
         */
        private void addParams(String key, String value) {
            request.addParams(key, value);
        }

        /**
         * Sends the request and then logs the final URL.
         */
        private void execute() {
            request.executeGet();
            String finalUrl = request.getFinalUrl();
            Log_Dev.request.w(LMBClient.class, "getHistorique", "execute : " + finalUrl);
        }
    }

    @Override
    public void getHistoriqueVentes(Date dateDeb, Date dateFin, final DocumentListResult listener) {
        GetHistorique request = new GetHistorique(dateDeb, dateFin, ApiUtil.APIs.ROVERCASH_VENTES, LMBVente.class, listener);
        request.addParams("vente_statut", LMBVente.VenteStatus.validee.toString());

        request.execute();
    }

    @Override
    public void getHistoriqueCommandes(Date dateDeb, Date dateFin, final DocumentListResult listener) {
        GetHistorique request = new GetHistorique(dateDeb, dateFin, ApiUtil.APIs.ROVERCASH_COMMANDES, LMBCommande.class, listener);
        request.execute();
    }

    //endregion

    //region Display
    @Override
    public String toString() {
        return this.getNom_complet();
    }
    //endregion

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CLIENT;
    }

    @Override
    public ClientServerExchange.Event getCSE(LMBEvent.Type eventType) {
        return new CSE_Event.Client(this);
    }

    @Override
    public int getIdRefType() {
        return 3;
    }

    @Override
    public String getModeleName(Context ctx) {
        return ctx.getString(R.string.limit_clients);
    }

    @Override
    public String getRefLimitationBDD() {
        return "limit.nb_clients";
    }

    @Override
    public boolean isAllowToCreate() {
        long countOf = QueryExecutor.getCountOf(this, "actif= 'true'");
        int maxValue = getMaxValue();
        return maxValue == 0 || countOf < maxValue;
    }
}
