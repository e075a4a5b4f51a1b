/*
 * Client is an abstract customer record stored in the "clients" table. It keeps values in two
 * places: typed fields and the data map inherited from LMBMetaObject. Some setters write to both,
 * while isParticular, getTypeFacturation and the opt-in flags read only the map. Display helpers
 * choose between a person name and an organisation name from type_contact, or from a forme
 * juridique of -1, and fall back to CLIENT_COMPTOIR_NAME when no client is given. Characteristic
 * values live in lstCaracs and are merged by carac id. Balances arrive through callbacks from
 * three sources: cached credit-note totals (a local SQL sum or LMBClientAvoir), a cached wallet
 * balance from ReglementCompteClient, and a reusable HTTP request that records an action on a
 * document; the Parcel writer and reader must keep the same field order.
 */
package fr.zalritia.core.model.clients;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class Client extends LMBMetaObject implements HasCarac<ClientCarac> {

    /**
     * Resolved once, when the class loads, from a string resource. It is the name shown whenever
     * no client, or no usable map, is available.
     */
    public static final String CLIENT_COMPTOIR_NAME = CommonsCore.getResourceString(R.string.client_comptoir);
    /**
     * Created lazily on the first getSoldeAvoirs call, then reused, so its cached amount and
     * expiry survive across calls on the same client.
     */
    private SoldeAvoirs soldeAvoirs;
    public static final String NUMERO_CARTE_FIDELITE = "numero_carte_fidelite";
    public static final String NUM_FIDELITE = "num_fidelite";
    public static final String ID_VENDEUR_CREATION = "id_vendeur_creation";
    public static final String ID_MAGASIN_CREATION = "id_magasin_creation";
    /**
     * Sent as the from_webservice entry in getParams. It is also carried by setExterne and
     * isExterne.
     */
    protected boolean isExterne = false;

    protected long id_tarif;
    protected String ref_erp;
    protected String ref_interne = "";
    protected String champs_externes;
    protected String note;

    protected Date date_modification;

    protected Date date_creation;

    protected String encours_exigible;
    protected String encours_consomme;
    protected String encours_autorise;


    protected long id_pays;
    protected long id_etat;
    protected String ville;
    protected String cp;
    protected String adresse = "";
    protected String mail;
    protected String tel2;
    protected String tel1;

    protected long id_client_categorie;

    protected String siret;
    protected String nom_organisation;
    protected long id_forme_juridique;
    protected String organisation_complet;
    protected String organisation_complet_ascii;
    protected String prenom = "";
    protected String nom = "";
    protected long id_civilite;
    protected String nom_complet = "";
    protected String nom_complet_ascii = "";
    protected boolean actif;
    protected String type_client;
    protected String type_contact;
    protected String num_fidelite;

    /**
     * Owned by this client and replaced wholesale by setListCaracs. Both constructors reset it to
     * an empty list after the parent constructor runs.
     */
    public List<ClientCarac> lstCaracs = new ArrayList<>();

    public static final String SQL_TABLE = "clients";
    public static final String PRIMARY = "id_client";

    private long id_vendeur_creation;
    private long id_magasin_creation;

    public static final String ID_TARIF = "id_tarif";
    public static final String REF_ERP = "ref_erp";
    public static final String REF_INTERNE = "ref_interne";
    public static final String CHAMPS_EXTERNES = "champs_externes";
    public static final String NOTE = "note";
    public static final String DATE_MODIFICATION = "date_modification";
    public static final String DATE_CREATION = "date_creation";
    public static final String ENCOURS_EXIGIBLE = "encours_exigible";
    public static final String ENCOURS_CONSOMME = "encours_consomme";
    public static final String ENCOURS_AUTORISE = "encours_autorise";
    public static final String ID_PAYS = "id_pays";
    public static final String ID_ETAT = "id_etat";
    public static final String VILLE = "ville";
    public static final String CP = "cp";
    public static final String ADRESSE = "adresse";
    public static final String MAIL = "mail";
    public static final String TEL2 = "tel2";
    public static final String TEL1 = "tel1";
    public static final String ID_CLIENT_CATEGORIE = "id_client_categorie";
    public static final String SIRET = "siret";
    public static final String NOM_ORGANISATION = "nom_organisation";
    public static final String ID_FORME_JURIDIQUE = "id_forme_juridique";
    public static final String ORGANISATION_COMPLET = "organisation_complet";
    public static final String ORGANISATION_COMPLET_ASCII = "organisation_complet_ascii";
    public static final String PRENOM = "prenom";
    public static final String NOM = "nom";
    public static final String ID_CIVILITE = "id_civilite";
    public static final String NOM_COMPLET = "nom_complet";
    public static final String NOM_COMPLET_ASCII = "nom_complet_ascii";
    public static final String ACTIF = "actif";
    public static final String TYPE_CLIENT = "type_client";
    public static final String TYPE_CONTACT = "type_contact";
    public static final String CARTE_COF = "carte_cof";
    public static final String OPTIN_ENTREPRISE = "optin_entreprise";
    public static final String OPTIN_PARTENAIRES = "optin_partenaires";
    public static final String OPTOUT = "optout";
    public static final String TYPE_FACTURATION = "type_facturation";


    public static final String CARAC = "caracs";

    /**
     * Built lazily by getAvoirsDisponibles and then reused, so repeated lookups share the same
     * request object.
     */
    private RequestGetAvoirsDisponibles avoirsDisponibles;

    /**
     * Builds the client from a column map through the parent. The characteristics list starts
     * empty, whatever the map holds.
     */
    public Client(HashMap<String, Object> map) {
        super(map);
        lstCaracs = new ArrayList<>();
    }

    /**
     * A new client starts active, so selectForVente will accept it until setActif(false) is
     * called.
     */
    public Client() {
        super();
        lstCaracs = new ArrayList<>();
        setActif(true);
    }

    /**
     * Values for type_client. PROSPECT's value is kept exactly as written, since it must match the
     * stored data.
     */
    public static class Type {
        public static final String CLIENT = "client";
        public static final String PISTE = "piste";
        public static final String ANCIEN_CLIENT = "ancien_client";
        public static final String PROSPECT = "propect";
    }

    /**
     * Table and key names for the client-to-characteristic link table. getCaracTableName returns
     * this table.
     */
    public static class CaracteristiquesClients {
        public static final String CARACTERISTIQUES_TABLE = "clients_caracs";
        public static final String ID_CLIENT = "id_client";
        public static final String ID_CARAC = "id_carac";
        public static final String VALUE = "valeur";

        public static final String VALUES = "values";
        public static final String ID_CARACS = "id_caracs";
        public static final String CARACS = "caracs";
    }

    @Override
    public void setCaracValue(ClientCarac caracValue) {
        for (ClientCarac carac : lstCaracs) {
            if (carac.getIdCarac() == caracValue.getIdCarac()) {
                carac.setValue(caracValue.getValue());
                return;
            }
        }
        lstCaracs.add(caracValue);
    }

    @Override
    public void setCaracValue(LMBCaracteristique carac, String value) {
        // Wraps the characteristic and value in a new ClientCarac and routes it through the
        // id-based merge above.
        setCaracValue(new ClientCarac(carac, value));
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Column names for the clients table. "uuid_lm" has no constant here, so it appears as a
        // literal. NUMERO_CARTE_FIDELITE and NUM_FIDELITE are separate columns.
        return new String[]{
                NOM_COMPLET
                , NOM_COMPLET_ASCII
                , ID_CIVILITE
                , NOM
                , PRENOM
                , ORGANISATION_COMPLET
                , ORGANISATION_COMPLET_ASCII
                , ID_FORME_JURIDIQUE
                , NOM_ORGANISATION
                , SIRET
                , ID_CLIENT_CATEGORIE
                , TEL1
                , TEL2
                , MAIL
                , ADRESSE
                , CP
                , VILLE
                , ID_ETAT
                , ID_PAYS
                , NUMERO_CARTE_FIDELITE
                , ENCOURS_AUTORISE
                , ENCOURS_CONSOMME
                , ENCOURS_EXIGIBLE
                , DATE_CREATION
                , DATE_MODIFICATION
                , NOTE
                , ACTIF
                , CHAMPS_EXTERNES
                , REF_INTERNE
                , TYPE_CLIENT
                , REF_ERP
                , ID_TARIF
                , TYPE_CONTACT
                , NUM_FIDELITE
                , "uuid_lm"
                , OPTIN_ENTREPRISE
                , OPTIN_PARTENAIRES
                , OPTOUT
                , TYPE_FACTURATION
                , ID_VENDEUR_CREATION
                , ID_MAGASIN_CREATION};
    }

    @Override
    public ContentValues getContentValues() {
        // A blank forme juridique is stored as -1 before the values are built. isParticular and
        // the static map-based getDisplayableName both read -1 as a private person.
        if (StringUtils.isBlank(getDataAsString(ID_FORME_JURIDIQUE))) {
            setData(ID_FORME_JURIDIQUE, -1);
        }
        return super.getContentValues();
    }

    @Override
    public void setListCaracs(List<ClientCarac> list) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in this client.
        this.lstCaracs = list;
    }

    @Override
    public ClientCarac getValueFor(LMBCaracteristique carac) {
        // Matches by the characteristic's key value and returns the stored entry. It returns null
        // when this client has no value for that characteristic.
        for (ClientCarac clientCarac : lstCaracs) {
            if (clientCarac.getCarac().getKeyValue() == carac.getKeyValue()) {
                return clientCarac;
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        // Copies every entry of the data map into a new map, so adding the flag does not change
        // the client's own data.
        Map<String, Object> infosClient = new HashMap<>(getAllDatas());
        infosClient.put("from_webservice", isExterne);
        return infosClient;
    }

    public List<BonAchat> getBonsAchats() {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    public abstract BigDecimal getNbFidelityPoints();

    public abstract boolean hasActiveFidelityAccount();

    @Override
    public List<ClientCarac> getListOfCaracs() {
        return lstCaracs;
    }

    @Override
    public String getCaracTableName() {
        return CaracteristiquesClients.CARACTERISTIQUES_TABLE;
    }

    public abstract boolean isSameAs(Client client);

    public abstract void createClientAchats(LMDocument doc);

    public abstract LMBFormeJuridique getFormeJuridique();

    public abstract LMBPays getPays();

    public abstract void reloadOriginal(saveListener pSaveListener);

    @Override
    public int describeContents() {
        return 0;
    }

    public interface DocumentListResult {
        void run(List<? extends LMDocument> documents);
    }

    public interface DocumentResult {
        void run(LMDocument document);
    }

    public abstract void getHistoriqueVentes(Date depuis, Date jusquA, DocumentListResult callback);

    public abstract void getHistoriqueCommandes(Date depuis, Date jusquA, DocumentListResult callback);

    public abstract void onSelectedForDoc(LMDocument doc, boolean select);

    /**
     * A non-blank type_contact decides alone; matches() needs the whole string to equal
     * "particulier", so "professionnel" or any other text gives false. Only when type_contact is
     * blank does an id_forme_juridique of -1 mark a private person.
     */
    public boolean isParticular() {
        if (StringUtils.isNotBlank(getDataAsString(TYPE_CONTACT))) {
            return getDataAsString(TYPE_CONTACT).matches(TypeContactValues.PARTICULAR);
        }
        return getDataAsInt(ID_FORME_JURIDIQUE) == -1;
    }

    public abstract String getLibCateg();

    public String getTypeFacturation() {
        // Read from the data map, not from a field; there is no typed field for the billing type.
        return getDataAsString(TYPE_FACTURATION);
    }

    public String getTypeFacturationLibelle(Context context) {
        // Maps stored billing codes to display labels. Two codes share the "Immédiate" label, and
        // any unlisted code is returned unchanged, so an unknown value "xyz" displays as "xyz".
        switch (getTypeFacturation()) {
            case "mensuelle":
                return "Mensuelle";
            case "bimensuelle":
                return "Bimensuelle";
            case "trimestrielle":
                return "Trimestrielle";
            case "semestrielle":
                return "Semestrielle";
            case "annuelle":
                return "Annuelle";
            case "hebdomadaire":
                return "Hebdomadaire";
            case "hebdomadaire_fdm":
                return "Hebdomadaire fdm";
            case "quotidienne":
                return "Quotidienne";
            case "facture_immediate":
            case "facturation_immediate":
                return "Immédiate";
            case "ne_pas_facturer":
                return "Ne pas facturer";
            case "a_definir_ulterieurement":
                return "À définir ultérieurement";
            default:
                return getTypeFacturation();
        }
    }

    public long getId_vendeur_creation() {
        return id_vendeur_creation;
    }

    /**
     * Writes both the field and the data map, so the value reaches the ID_VENDEUR_CREATION column
     * as well as the Parcel.
     */
    public void setId_vendeur_creation(long id_vendeur_creation) {
        this.id_vendeur_creation = id_vendeur_creation;
        setData(ID_VENDEUR_CREATION, id_vendeur_creation);
    }

    public long getId_magasin_creation() {
        return id_magasin_creation;
    }

    public void setId_magasin_creation(long id_magasin_creation) {
        this.id_magasin_creation = id_magasin_creation;
        setData(ID_MAGASIN_CREATION, id_magasin_creation);
        // -1 is logged at debug level together with the configured store id, to compare the two
        // values.
        if (id_magasin_creation == -1) {
            Log_Dev.client.d(Client.class, "setId_magasin_creation", "id_magasin_creation = " + id_magasin_creation + ", config = " + RoverCashVariableInstance.MAGASIN_ID.get());
        }
    }

    public static String getDisplayableName(Client client) {
        // A null client displays as CLIENT_COMPTOIR_NAME rather than failing.
        if (client == null) {
            return CLIENT_COMPTOIR_NAME;
        }
        return client.getDisplayableName();
    }

    /**
     * A Client argument uses its own rule. A HashMap is read key by key with the same person or
     * organisation test. Null or any other type gives CLIENT_COMPTOIR_NAME.
     */
    public static String getDisplayableName(Object pClient) {
        if (pClient instanceof Client) {
            return getDisplayableName((Client) pClient);
        } else if (pClient != null && pClient instanceof HashMap) {
            HashMap<String, Object> mapClient = (HashMap) pClient;
            // Unlike isParticular, this checks type_contact and forme juridique together. A map
            // with type_contact "professionnel" but id_forme_juridique -1 is still shown by its
            // person name.
            if (GetterUtil.getString(mapClient, Client.TYPE_CONTACT).matches(Client.TypeContactValues.PARTICULAR)
                    || GetterUtil.getInt(mapClient, Client.ID_FORME_JURIDIQUE) == -1) {
                return GetterUtil.getString(mapClient, Client.NOM_COMPLET, CLIENT_COMPTOIR_NAME);
            } else {
                // For an organisation, a blank organisation_complet falls back to nom_complet, and
                // then to CLIENT_COMPTOIR_NAME if that is missing too.
                String name = GetterUtil.getString(mapClient, Client.ORGANISATION_COMPLET);
                if (StringUtils.isBlank(name)) {
                    return GetterUtil.getString(mapClient, Client.NOM_COMPLET, CLIENT_COMPTOIR_NAME);
                } else {
                    return name;
                }
            }
        }
        return CLIENT_COMPTOIR_NAME;
    }

    /**
     * The test reads the data map, but the names come from the typed fields nom_complet and
     * organisation_complet. Both stores must agree for the right name to appear.
     */
    public String getDisplayableName() {
        if (isParticular()) {
            return getNom_complet();
        } else {
            return getOrganisation_complet();
        }
    }

    /**
     * Builds a display name. isP0 adds a civility or legal-form abbreviation in front when one
     * resolves. Example: nom "dupont", prenom "Marie", isP0 with a civility gives the
     * abbreviation, then "DUPONT Marie". An organisation shows its upper-cased nom_organisation
     * from the data map.
     */
    public String getNameToDisplayRC(Context context, boolean isP0) {
        StringBuilder builder = new StringBuilder();
        if (isParticular()) {
            String nom = getNom();
            String prenom = getPrenom();
            // getNom and getPrenom never return null. When both are blank, the precomposed
            // nom_complet is used as it is.
            if (StringUtils.isBlank(nom) && StringUtils.isBlank(prenom)) {
                builder.append(getNom_complet());
            } else {
                // getCivilite runs a database query on each call, so this branch can query twice.
                if (isP0 && getCivilite() != null) {
                    builder.append(getCivilite().getAbrev(context));
                    builder.append(" ");
                }
                builder.append(nom.toUpperCase());
                builder.append(" ");
                builder.append(prenom);
            }
        } else {
            if (isP0 && getFormeJuridique() != null) {
                builder.append(getFormeJuridique().getAbrev());
                builder.append(" ");
            }
            String nom_organisation = getDataAsString(Client.NOM_ORGANISATION);
            builder.append(nom_organisation.toUpperCase());
        }
        return builder.toString();
    }

    /**
     * Writes the number to both the field and the data map before saveAndSend, so the saved record
     * carries it.
     */
    public void updateNumFideliteCompte(String numCompte) {
        setNum_fidelite(numCompte);
        saveAndSend();
    }

    public boolean isLyfPay() {
        return false;
    }

    public void setLyfPay(String numLyt, String uuidLyt) {
    }


    public String getCarteCOF() {
        return getDataAsString(CARTE_COF);
    }

    public void setCarteCOF(String carteCOF) {
        setData(CARTE_COF, carteCOF);
    }

    /**
     * A cached amount is reused only if it came from LMBClientAvoir and has not expired. Otherwise
     * the remote lookup runs, and its result is cached with a fresh expiry before the listener
     * receives it.
     */
    public void getSoldeAvoirs(LMDocument document, LMBClientAvoir.SoldeResult listener) {
        if (soldeAvoirs == null) {
            soldeAvoirs = new SoldeAvoirs(this);
        }
        if (soldeAvoirs.fromLMB && !soldeAvoirs.isExpired()) {
            listener.onResult(soldeAvoirs.get());
        } else {
            LMBClientAvoir.getSoldeAvoirsFromClient(document, this, new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(BigDecimal pSolde) {
                    soldeAvoirs.setFromLMB(pSolde);
                    listener.onResult(pSolde);
                }
            });
        }
    }

    /**
     * Created once per client. The uuid_lm body parameter is set at creation time from the current
     * getLmUuid().
     */
    public RequestGetAvoirsDisponibles getAvoirsDisponibles() {
        if (avoirsDisponibles == null) {
            avoirsDisponibles = new RequestGetAvoirsDisponibles();
            avoirsDisponibles.addBodyParam("uuid_lm", getLmUuid());
        }
        return avoirsDisponibles;
    }

    /**
     * Caches the credit-note total and records, in fromLMB, whether the current value came from
     * the remote lookup or from the local query.
     */
    private static class SoldeAvoirs extends Utils.CachedValue<BigDecimal> {
        private Client client;
        private boolean fromLMB = false;

        private SoldeAvoirs(Client client) {
            super(10000);
            this.client = client;
        }

        /**
         * The local path clears fromLMB, so getSoldeAvoirs will not reuse this value and will call
         * the remote lookup instead. The query sums montant over this client's rows that meet
         * LMBClientAvoir's availability condition.
         */
        @Override
        public BigDecimal inject() {
            fromLMB = false;
            return QueryExecutor.rawSelectBigDecimal("SELECT SUM(montant) FROM clients_avoirs WHERE id_client = " + client.getKeyValue() + " AND " + LMBClientAvoir.getConditionDisponible());
        }

        /**
         * Stores a remote amount directly, marks it as remote and restarts the expiry window from
         * now. This lets getSoldeAvoirs serve it until it expires.
         */
        public void setFromLMB(BigDecimal pSolde) {
            value = pSolde;
            fromLMB = true;
            expiration = System.currentTimeMillis() + durationMillis;
        }
    }

    private SoldePorteMonnaie soldePorteMonnaie;

    /**
     * Caches the wallet balance, fetched asynchronously for the client uuid given at construction.
     */
    private static class SoldePorteMonnaie extends Utils.CachedValueExterne<BigDecimal> {
        private String uuidClient;

        private SoldePorteMonnaie(String uuidClient) {
            super(20000);
            this.uuidClient = uuidClient;
        }

        @Override
        protected void inject(ValueListener<BigDecimal> listener) {
            ReglementCompteClient.compte(uuidClient, new ReglementCompteClient.SoldeListener() {
                @Override
                public void onResult(BigDecimal pSolde) {
                    listener.onResult(pSolde);
                }

                @Override
                public void onError(ReglementCompteClient.Error error) {

                }
            });
        }
    }

    /**
     * The cache is built once, keyed on the uuid at that moment. Every result is forwarded as is
     * to the caller's listener.
     */
    public void getSoldePorteMonnaie(LMBClientAvoir.SoldeResult listener) {
        if (soldePorteMonnaie == null) {
            soldePorteMonnaie = new SoldePorteMonnaie(getLmUuid());
        }
        soldePorteMonnaie.get(new Utils.CachedValueExterne.ValueListener<BigDecimal>() {
            @Override
            public void onResult(BigDecimal value) {
                listener.onResult(value);
            }
        });
    }

    /**
     * An id of zero or less returns null without a query. A positive id with no matching row
     * returns an empty LMBCivilite, not null.
     */
    public LMBCivilite getCivilite() {
        if (id_civilite <= 0) return null;
        LMBCivilite civilite = new LMBCivilite();
        String query = "SELECT * FROM civilites WHERE id_civilite='" + id_civilite + "';";
        HashMap<String, Object> rawSelectById = QueryExecutor.rawSelectById(query);
        if (rawSelectById != null) {
            civilite.setDatas(rawSelectById);
        }
        return civilite;
    }

    public abstract void save(Context pContext, boolean sendData, saveListener sl);

    /**
     * Callbacks for save and reloadOriginal. The two onDone overloads differ only by an extra
     * message.
     */
    public interface saveListener {
        void onDone(Client client);

        void onDone(Client client, String message);

        void onFailed(String message, String detailedMessage);
    }

    /**
     * An inner class, so it reads the uuid of the client that created it through getLmUuid().
     */
    public class RequestGetAvoirsDisponibles extends LMBHttpRequestNew.CachedRequest {

        private LMDocument document;
        private LMDocument.ActionLMB actionLMB;

        public RequestGetAvoirsDisponibles() {
            super(HttpMethods.GET, ApiUtil.APIs.AVOIRS_CLIENT);
        }

        /**
         * Keeps the document so that buildRequest and the failure handler can attach and flag an
         * action on it. Calling the plain execute() from the parent leaves document as whatever
         * was stored before.
         */
        public void execute(LMDocument document) {
            this.document = document;
            super.execute();
        }

        @Override
        protected LMBHttpRequestNew buildRequest() {
            // With a document, an AVOIR_CLIENT_GET action holding the full URL and the client uuid
            // is added to it before the request is built. Without one, no action is recorded.
            if (document != null) {
                actionLMB = new LMDocument.ActionLMB(LMDocument.ActionLMB.Type.AVOIR_CLIENT_GET);
                actionLMB.addParam("url", ApiUtil.APIs.AVOIRS_CLIENT.getPrefix() + ApiUtil.APIs.AVOIRS_CLIENT.toString());
                actionLMB.addParam("uuid_client", getLmUuid());
                document.addActionLMB(actionLMB);
            }
            return super.buildRequest();
        }

        @Override
        protected void onHttpFailed(int httpCode, String message) {
            // Only the offline network code marks the recorded action as degraded on the document.
            // Any other HTTP failure just passes on to the parent.
            if (httpCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
                if (document != null && actionLMB != null) {
                    document.setActionDegrade(actionLMB);
                }
            }
            // Cleared on failure and on success, so a later execution never degrades an action
            // left over from an earlier call.
            actionLMB = null;
            super.onHttpFailed(httpCode, message);
        }

        @Override
        protected void onHttpSuccess(HttpResponseNew httpResponse) {
            actionLMB = null;
            super.onHttpSuccess(httpResponse);
        }
    }

    public boolean getActif() {
        return actif;
    }

    public long getId_tarif() {
        return id_tarif;
    }

    public void setId_tarif(long id_tarif) {
        this.id_tarif = id_tarif;
    }

    public String getRef_erp() {
        return ref_erp;
    }

    public void setRef_erp(String ref_erp) {
        this.ref_erp = ref_erp;
    }

    public String getRef_interne() {
        return ref_interne;
    }

    public void setRef_interne(String ref_interne) {
        this.ref_interne = ref_interne;
    }

    public String getChamps_externes() {
        return champs_externes;
    }

    public void setChamps_externes(String champs_externes) {
        this.champs_externes = champs_externes;
    }

    public boolean isExterne() {
        return isExterne;
    }

    public void setExterne(boolean externe) {
        isExterne = externe;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate_modification() {
        return date_modification;
    }

    public void setDate_modification(Date date_modification) {
        this.date_modification = date_modification;
    }

    public Date getDate_creation() {
        return date_creation;
    }

    public void setDate_creation(Date date_creation) {
        this.date_creation = date_creation;
    }

    public String getEncours_exigible() {
        return encours_exigible;
    }

    public void setEncours_exigible(String encours_exigible) {
        this.encours_exigible = encours_exigible;
    }

    public String getEncours_consomme() {
        return encours_consomme;
    }

    public void setEncours_consomme(String encours_consomme) {
        this.encours_consomme = encours_consomme;
    }

    public String getEncours_autorise() {
        return encours_autorise;
    }

    public void setEncours_autorise(String encours_autorise) {
        this.encours_autorise = encours_autorise;
    }

    public long getId_pays() {
        return id_pays;
    }

    public void setId_pays(long id_pays) {
        this.id_pays = id_pays;
    }

    public long getId_etat() {
        return id_etat;
    }

    public void setId_etat(long id_etat) {
        this.id_etat = id_etat;
    }

    public String getVille() {
        return ville;
    }

    /**
     * Also written to the data map, unlike most other setters here, so the VILLE column sees the
     * change.
     */
    public void setVille(String ville) {
        this.ville = ville;
        setData(VILLE, ville);
    }

    public String getCp() {
        return cp;
    }

    /**
     * Also written to the data map, so the CP column sees the change.
     */
    public void setCp(String cp) {
        this.cp = cp;
        setData(CP, cp);
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getMail() {
        return mail;
    }

    // Masks the mail's local part and domain name with dots, keeping the first character, the '@' and the extension
    public String getMailConfidentiel() {
        if (mail != null) {
            StringBuilder sb = new StringBuilder(mail);
            // Any exception from the index walk, for example a mail without '@' that runs past the
            // end, returns the fixed placeholder in the catch block instead.
            try {
                int index = 0;
                // Masks from the second character on. The loop stops when the next character is
                // '@', so the character just before '@' stays visible.
                for (int i = 1; i < sb.length(); i++) {
                    if (sb.charAt(i + 1) == '@')
                        break;
                    sb.setCharAt(i, '.');
                    index = i;
                }
                index += 4;
                for (int i = index; i < sb.length(); i++) {
                    if (sb.charAt(i + 1) == '.')
                        break;
                    sb.setCharAt(i, '.');
                }
                return sb.toString();
            } catch (Exception ignored) {
                return "...@...com";
            }
        }
        // A null mail gives an empty string rather than the placeholder.
        return "";
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public long getId_client_categorie() {
        return id_client_categorie;
    }

    public void setId_client_categorie(long id_client_categorie) {
        this.id_client_categorie = id_client_categorie;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getNom_organisation() {
        return nom_organisation;
    }

    public void setNom_organisation(String nom_organisation) {
        this.nom_organisation = nom_organisation;
    }

    public long getId_forme_juridique() {
        return id_forme_juridique;
    }

    public void setId_forme_juridique(long id_forme_juridique) {
        this.id_forme_juridique = id_forme_juridique;
    }

    public String getOrganisation_complet() {
        return organisation_complet;
    }

    public void setOrganisation_complet(String organisation_complet) {
        this.organisation_complet = organisation_complet;
        // The ascii copy is refreshed on each set by stripping accents, so "Société" also stores
        // "Societe".
        this.organisation_complet_ascii = StringUtils.stripAccents(organisation_complet);
    }

    public void setOrganisation_complet_ascii(String organisation_complet_ascii) {
        this.organisation_complet_ascii = organisation_complet_ascii;
    }

    public String getOrganisation_complet_ascii() {
        // Derived from organisation_complet on each call, so a value stored through
        // setOrganisation_complet_ascii is not what this returns.
        return StringUtils.stripAccents(organisation_complet);
    }

    public String getPrenom() {
        // Null is returned as "", which lets getNameToDisplayRC test and upper-case the name
        // without null checks.
        return prenom == null ? "" : prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNom() {
        return nom == null ? "" : nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public long getId_civilite() {
        return id_civilite;
    }

    public void setId_civilite(long id_civilite) {
        this.id_civilite = id_civilite;
    }

    public String getNom_complet() {
        return nom_complet;
    }

    public void setNom_complet(String nom_complet) {
        this.nom_complet = nom_complet;
        // Keeps the ascii field in step, for example "Éloïse" also stores "Eloise".
        this.nom_complet_ascii = StringUtils.stripAccents(nom_complet);
    }

    public void setNom_complet_ascii(String nom_complet_ascii) {
        this.nom_complet_ascii = nom_complet_ascii;
    }

    public String getNom_complet_ascii() {
        // Recomputed from nom_complet, not read from the stored ascii field.
        return StringUtils.stripAccents(nom_complet);
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public String getType_client() {
        return type_client;
    }

    public void setType_client(String type_client) {
        this.type_client = type_client;
    }

    public String getType_contact() {
        return type_contact;
    }

    public void setType_contact(String type_contact) {
        this.type_contact = type_contact;
    }

    public String getNum_fidelite() {
        return num_fidelite;
    }

    public void setNum_fidelite(String num_fidelite) {
        this.num_fidelite = num_fidelite;
        // Written to the data map as well, which saveAndSend and getParams read.
        setData(NUM_FIDELITE, num_fidelite);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first. The Client(Parcel) constructor must read every value below in
        // exactly this order and with the same types.
        super.writeToParcel(dest, flags);
        dest.writeLong(id_tarif);
        dest.writeString(ref_erp);
        dest.writeString(ref_interne);
        dest.writeString(champs_externes);
        dest.writeString(note);
        // A null date is written as -1. The reader turns -1 back into null, so a real date at
        // epoch millisecond -1 would also come back as null.
        dest.writeLong(date_modification != null ? date_modification.getTime() : -1L);
        dest.writeLong(date_creation != null ? date_creation.getTime() : -1L);
        dest.writeString(encours_exigible);
        dest.writeString(encours_consomme);
        dest.writeString(encours_autorise);
        dest.writeLong(id_pays);
        dest.writeLong(id_etat);
        dest.writeString(ville);
        dest.writeString(cp);
        dest.writeString(adresse);
        dest.writeString(mail);
        dest.writeString(tel2);
        dest.writeString(tel1);
        dest.writeLong(id_client_categorie);
        dest.writeString(siret);
        dest.writeString(nom_organisation);
        dest.writeLong(id_forme_juridique);
        dest.writeString(organisation_complet);
        dest.writeString(prenom);
        dest.writeString(nom);
        dest.writeLong(id_civilite);
        dest.writeString(nom_complet);
        // Written as a byte, 1 for active and 0 otherwise, because a boolean is packed into one
        // byte here.
        dest.writeByte(actif ? (byte) 1 : 0);
        dest.writeString(type_client);
        dest.writeString(type_contact);
        dest.writeString(num_fidelite);
        // The opt-in flags travel as ints taken from the data map and are put back into the map on
        // read. No fields hold them.
        dest.writeInt(getDataAsInt(OPTIN_ENTREPRISE));
        dest.writeInt(getDataAsInt(OPTIN_PARTENAIRES));
        dest.writeInt(getDataAsInt(OPTOUT));
        dest.writeLong(id_vendeur_creation);
        dest.writeLong(id_magasin_creation);
    }

    /**
     * Mirrors writeToParcel step by step. Adding or reordering a value on one side without the
     * other shifts every later read.
     */
    protected Client(Parcel in) {
        super(in);
        id_tarif = in.readLong();
        ref_erp = in.readString();
        ref_interne = in.readString();
        champs_externes = in.readString();
        note = in.readString();
        long tmpDate_modification = in.readLong();
        date_modification = tmpDate_modification == -1 ? null : new Date(tmpDate_modification);
        long tmpDate_creation = in.readLong();
        date_creation = tmpDate_creation != -1 ? new Date(tmpDate_creation) : null;
        encours_exigible = in.readString();
        encours_consomme = in.readString();
        encours_autorise = in.readString();
        id_pays = in.readLong();
        id_etat = in.readLong();
        ville = in.readString();
        cp = in.readString();
        adresse = in.readString();
        mail = in.readString();
        tel2 = in.readString();
        tel1 = in.readString();
        id_client_categorie = in.readLong();
        siret = in.readString();
        nom_organisation = in.readString();
        id_forme_juridique = in.readLong();
        organisation_complet = in.readString();
        prenom = in.readString();
        nom = in.readString();
        id_civilite = in.readLong();
        nom_complet = in.readString();
        actif = in.readByte() != 0;
        type_client = in.readString();
        type_contact = in.readString();
        num_fidelite = in.readString();
        // The opt-in ints are restored into the data map, where isOptinEntreprise,
        // isOptinPartenaires and isOptout read them.
        setData(OPTIN_ENTREPRISE, in.readInt());
        setData(OPTIN_PARTENAIRES, in.readInt());
        setData(OPTOUT, in.readInt());
        id_vendeur_creation = in.readLong();
        id_magasin_creation = in.readLong();
    }

    public boolean isFromThisEnseigne() {
        return isFromEnseigne;
    }

    public void setFromEnseigne(boolean fromEnseigne) {
        isFromEnseigne = fromEnseigne;
    }

    /**
     * Defaults to true, so a client counts as belonging to this enseigne unless
     * setFromEnseigne(false) is called.
     */
    boolean isFromEnseigne = true;

    public LMBTarifs getClientTarif() {
        // The base class returns null for the client's tariff.
        return null;
    }

    /**
     * Line one is the street address. Line two joins postcode, city and the country label; the
     * label is empty when getPays returns null.
     */
    public String getFullAdresseOnTwoLines(Context pContext) {
        LMBPays leClientPays = getPays();
        return getAdresse()
                + System.getProperty("line.separator")
                + getCp() + " " + getVille() + " " + (leClientPays != null ? leClientPays.getLib(pContext) : "");
    }

    public String getFullAdresseOnOneLines(Context pContext) {
        LMBPays leClientPays = getPays();
        // The same parts as the two-line form with no line separator between them; the country
        // label is empty when getPays is null.
        return getAdresse()
                + getCp() + " " + getVille() + " " + (leClientPays != null ? leClientPays.getLib(pContext) : "");
    }

    public static class TypeContactValues {
        public static final String PARTICULAR = "particulier";
        public static final String PRO = "professionnel";
    }

    /**
     * Two initials, surname first. Example: nom "Dupont", prenom "élise" gives "DE". Without both
     * names, nom_complet gives its first letter plus the first letter of its second
     * space-separated word, so "Jean Martin" gives "JM".
     */
    public String getParticularClientInitialsToDisplay() {
        String initiale1;
        String initiale2;

        if (StringUtils.isNotBlank(getDataAsString(Client.NOM)) && StringUtils.isNotBlank(getDataAsString(Client.PRENOM))) {
            initiale1 = Character.toString(clientNameFormatter(getDataAsString(Client.NOM)).charAt(0));
            initiale2 = Character.toString(clientNameFormatter(getDataAsString(Client.PRENOM)).charAt(0));
        } else if (StringUtils.isNotBlank(getDataAsString(Client.NOM_COMPLET))) {
            initiale1 = Character.toString(clientNameFormatter(getDataAsString(Client.NOM_COMPLET)).charAt(0));
            String[] nomComplet = getDataAsString(Client.NOM_COMPLET).trim().split(" ");
            // A double space makes the second split element empty, so "Jean  Martin" gives only
            // "J".
            if (nomComplet.length > 1 && StringUtils.isNotBlank(nomComplet[1])) {
                initiale2 = Character.toString(clientNameFormatter(nomComplet[1]).charAt(0));
            } else {
                initiale2 = "";
            }
        } else {
            initiale1 = "";
            initiale2 = "";
        }
        return initiale1 + initiale2;
    }

    private String clientNameFormatter(String pString) {
        // Removes one leading space, strips accents and upper-cases, so " élise" becomes "ELISE"
        // and its initial is "E".
        return StringUtils.upperCase(StringUtils.stripAccents(StringUtils.removeStart(pString, " ")));
    }

    public boolean isActif() {
        return getActif();
    }

    public final LMDocument.ResultSetClient selectForCurrentVente() {
        // Hands this client to the shared DocHolder, which decides the result for the current
        // sale.
        return DocHolder.getInstance().setCurrentClient(this);
    }

    public final LMDocument.ResultSetClient selectForVente(LMDocument doc) {
        return selectForVente(doc, true);
    }

    public final LMDocument.ResultSetClient selectForVente(LMDocument doc, boolean isManualySelected) {
        // An inactive client is rejected before the document is touched.
        if (!getActif()) {
            return LMDocument.ResultSetClient.CLIENT_NOT_ACTIF;
        }
        LMDocument.ResultSetClient result = doc.setClient(this, isManualySelected);
        // The document is queued for update only when the client was set successfully. Any other
        // result leaves the queue alone.
        if (result == LMDocument.ResultSetClient.SUCCESS) {
            MetaFront.queueUpdateOperation(doc, false);
        }
        return result;
    }

    public void setParticular() {
        // Sets both the field and the data map, because isParticular reads only type_contact from
        // the map.
        setType_contact(TypeContactValues.PARTICULAR);
        setData(TYPE_CONTACT, TypeContactValues.PARTICULAR);
    }

    public void setPro() {
        // Mirrors setParticular so that the field and the map agree on type_contact.
        setType_contact(TypeContactValues.PRO);
        setData(TYPE_CONTACT, TypeContactValues.PRO);
    }

    public Boolean hasSpecialTarif() {
        // Ids 0 and 1 count as no special tariff. Id 2 or higher does.
        return getId_tarif() > 1;
    }

    public void onClientRemove(LMDocument doc) {
    }

    public boolean isOptinEntreprise() {
        // True only when the stored int is exactly 1. A missing or 0 value reads as not opted in.
        return GetterUtil.defaultIfNull(getDataAsInt(OPTIN_ENTREPRISE) == 1, false);
    }

    public void setOptinEntreprise(boolean optinEntreprise) {
        setData(OPTIN_ENTREPRISE, optinEntreprise ? 1 : 0);
    }

    public boolean isOptinPartenaires() {
        return GetterUtil.defaultIfNull(getDataAsInt(OPTIN_PARTENAIRES) == 1, false);
    }

    public void setOptinPartenaires(boolean optinPartenaires) {
        setData(OPTIN_PARTENAIRES, optinPartenaires ? 1 : 0);
    }

    public boolean isOptout() {
        // Both 1 and -1 count as opted out, so only other values, such as 0, read as not opted
        // out.
        return GetterUtil.defaultIfNull(getDataAsInt(OPTOUT) == 1 || getDataAsInt(OPTOUT) == -1, true);
    }

    public void setOptout(boolean optout) {
        // Stores 1 or 0 only. A -1 already in the map is replaced by the next call here.
        setData(OPTOUT, optout ? 1 : 0);
    }
}
