/*
 * Models a client record held by a remote client service, keeping its raw JSON alongside a
 * structured address, email, phone list and an optional loyalty account parsed from JSON by the
 * nested GLFideliteCompteClient. Address and mail setters write into both the inherited client
 * fields and the structured objects, so the two views stay in step. The loyalty account is fetched
 * asynchronously when the client is selected for a document. compteLoadedResult and a single
 * CompteLoaderListener tell callers when that fetch has ended, and the account then drives the
 * client type, the loyalty number and the characteristics written on documents. Sales history and
 * single sales are fetched over HTTP, and each response is parsed on a separate thread before the
 * result listener is called.
 */
package fr.zalritia.core.model.clients;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.MagasinCarac;
import fr.zalritia.core.model.clients.GLClients.GLAddress;
import fr.zalritia.core.model.clients.GLClients.GLMail;
import fr.zalritia.core.model.clients.GLClients.GLOptIn;
import fr.zalritia.core.model.clients.GLClients.GLOptinManager;
import fr.zalritia.core.model.clients.GLClients.GLPhone;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.document.VenteExterne;
import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLClient extends ClientExterne {


    /**
     * Prefix tested by isClientRH against typeClient. Any type string beginning with it counts as
     * an RH client.
     */
    public static final String GL_CLIENT_RH_ABREV = "rh_";
    /**
     * Reference key of the local characteristic row that holds the client type on a document. It
     * is looked up on each call by getGlTypeClientCarac.
     */
    private static final String GL_TYPE_CLIENT_CARAC_REF = "gl_type_client";
    /**
     * Reference key of the characteristic row that holds the loyalty level in lowercase. It is
     * looked up on each call by getGlTypologieClientCarac.
     */
    private static final String GL_TYPOLOGIE_CLIENT_CARAC_REF = "gl_typologie_client";

    /**
     * Key of the opt-in array inside clientJson, read only once, when loadOptins first builds the
     * manager.
     */
    public static final String OPTINS = "Optins";

    /**
     * Shared formatter used by getMapForEDI to stamp the current time when the client JSON has no
     * enrollment date. The trailing Z is a quoted literal, so the formatter does not write any
     * offset.
     */
    public static SimpleDateFormat clientDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.FRANCE);

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<GLClient> CREATOR = new Parcelable.Creator<GLClient>() {
        @Override
        public GLClient createFromParcel(Parcel in) {
            return new GLClient(in);
        }

        @Override
        public GLClient[] newArray(int size) {
            return new GLClient[size];
        }
    };
    /**
     * Returned both by getEmployeeType and isConfidentiel. It is not written to the parcel, so a
     * client rebuilt from a parcel has it false.
     */
    private boolean employeeType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LMBFormeJuridique getFormeJuridique() {
        // Clients of this kind carry no legal form, so callers get null here.
        return null;
    }

    /**
     * Names of these constants are stored as strings in typeClient. normal is the default, and
     * setFideliteCompte switches to one of the other two through the account's type code.
     */
    public enum GLClientType{
        normal,
        fidelite_gl,
        fidelite_cofinoga
    }

    /**
     * NOT means no load has been tried. DONE is set once an account is found or the service
     * reports none. FAILED is set on a request error, and onSelectedForDoc treats FAILED like NOT
     * and asks again.
     */
    public enum CompteLoadedResult{
        NOT,
        DONE,
        FAILED
    }
    /**
     * Callback for the end of an account load. It is fired by setFideliteCompte, by
     * setCompteHasBeenLoaded, or immediately on registration if loading is already DONE.
     */
    public interface CompteLoaderListener {
        void onDone();
    }
    /**
     * Only one listener is kept: each registration replaces the previous one, and it is not
     * cleared after it fires.
     */
    private CompteLoaderListener compteLoaderListener;
    /**
     * Change flags are set by callers and read back through the is* getters. Nothing in this class
     * sets them.
     */
    private boolean emailChange = false;
    private boolean adressChange = false;
    private boolean telChange = false;

    private GLClient.CompteLoadedResult compteLoadedResult = GLClient.CompteLoadedResult.NOT;
    private Date birthday;
    /**
     * Raw client JSON, empty by default. It feeds getClientInfos, the lazy opt-in manager and the
     * socle part of the EDI map.
     */
    private JSONObjectParcelable clientJson = new JSONObjectParcelable();
    /**
     * Either a GLClientType name or another string such as one starting with the RH prefix. The
     * no-arg constructor sets it to normal, and setFideliteCompte may overwrite it.
     */
    private String typeClient;
    private boolean hasLoyalty;

    private GLMail glMail;

    /**
     * setPhone keeps at most one phone per category, but setPhones replaces the list as given,
     * without that check.
     */
    private List<GLPhone> phones = new ArrayList<>();;

    /**
     * Built lazily from clientJson on the first call to getOptIns or hasOptin. It is not rebuilt
     * when setClientJson later replaces the JSON.
     */
    private GLOptinManager optinManager;

    /**
     * FIDELITE GL
     */
    public static class GLFideliteCompteClient implements Parcelable{
        /**
         * Parsed from the type code of the first readable account identifier by exact constant
         * name. Each code maps to the client type that setFideliteCompte copies into typeClient.
         */
        public enum GL_TYPE_CODE{
            COF_PHYS(GLClientType.fidelite_cofinoga),
            GL_PHYS(GLClientType.fidelite_gl),
            GL_DEMAT(GLClientType.fidelite_gl),
            BHV_PHYS(GLClientType.fidelite_gl),
            BHV_DEMAT(GLClientType.fidelite_gl);

            private GLClientType clientType;
            GL_TYPE_CODE(GLClientType clientType){
                this.clientType = clientType;
            }
        }

        /**
         * Loyalty levels, each with a color resource. -1 marks a level with no color, which makes
         * getColorFromLoyalty fall back to the caller's default.
         */
        public enum GL_CODE_FIDELITE{
            ESSENTIEL(-1),
            PREMIUM(R.color.silver),
            EXCEPTION(R.color.gold);

            private int color;
            GL_CODE_FIDELITE(int color){
                this.color = color;
            }

            public int getColor() {
                return color;
            }
        }

        /**
         * Total of all balance amounts, computed once in the constructor.
         */
        private BigDecimal nbPoints;
        private String idClient, statutCode;
        private String numCompte;
        private GL_TYPE_CODE glClientType;
        private List<BonAchat> coupons;
        private int nbCoupons;
        private BigDecimal couponsValue;
        private GL_CODE_FIDELITE codeFidelite;
        private String id;
        private JSONObject modele;

        /**
         * Status codes that count as active, both for the account itself (isActif) and for the
         * identifier whose type is read in loadNumCompte.
         */
        static final ArrayList<String> COMPTE_ACTIF_STATUS = new ArrayList<>(Arrays.asList("A", "P"));

        public String getId() {
            return id;
        }

        public boolean isActif(){
            return COMPTE_ACTIF_STATUS.contains(statutCode);
        }

        public String getIdClient() {
            return idClient;
        }

        public String getNumCompte() {
            return numCompte;
        }

        public BigDecimal getCouponsValue() {
            return couponsValue;
        }

        public BigDecimal getNbPoints() {
            return nbPoints;
        }

        public int getNbCoupons(){
            return nbCoupons;
        }

        public List<BonAchat> getBonsAchats(){
            return coupons;
        }

        public GL_TYPE_CODE getGlClientType() {
            return glClientType;
        }


        /**
         * modele must be assigned before the load helpers run, because loadNbPoints, loadNumCompte
         * and loadCodeFidelite all read from it rather than from the argument.
         */
        public GLFideliteCompteClient(JSONObject compte) {
            id = GetterUtil.getString(compte, "id");
            modele = compte;
            idClient= GetterUtil.getString(GetterUtil.getJson(compte, "customer"), "clientId");
            loadNbPoints();
            loadNumCompte();
            couponsValue = GetterUtil.getBigDecimal(compte, "valueCoupons");
            nbCoupons = GetterUtil.getInt(compte, "nbCoupons");
            coupons = getBonAchatFrom(compte);
            statutCode = GetterUtil.getString(GetterUtil.getJson(compte, "status"), "code");
            loadCodeFidelite();
        }


        /**
         * Starts from zero and adds each balance's amount. For example, balances of 120 and 30
         * give 150. An entry that cannot be read as an object is skipped and logged, so the total
         * covers only the readable ones.
         */
        private void loadNbPoints() {
            JSONArray balances = GetterUtil.getJsonArray(modele, "balances");
            nbPoints = BigDecimal.ZERO;
            for(int i = 0; i < balances.length(); i++){
                JSONObject jo_balance;
                try {
                    jo_balance = balances.getJSONObject(i);
                    nbPoints = nbPoints.add(GetterUtil.getBigDecimal(jo_balance, "amount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * numCompte is taken from the first readable identifier whatever its status. The type code
         * is read only when that identifier's status is active, so an inactive first identifier
         * leaves glClientType null.
         */
        private void loadNumCompte(){
            JSONArray identifiers = GetterUtil.getJsonArray(modele, "identifiers");
            for(int i = 0; i < identifiers.length(); i++){
                try {
                    JSONObject ci = identifiers.getJSONObject(i);
                    numCompte=GetterUtil.getString(ci, "no");
                    if(COMPTE_ACTIF_STATUS.contains(GetterUtil.getString(GetterUtil.getJson(ci, "status"), "code"))) {
                        try {
                            String code_type = GetterUtil.getString(GetterUtil.getJson(ci, "type"), "code");
                            // valueOf throws IllegalArgumentException for a code with no matching
                            // constant. The empty catch leaves glClientType null in that case.
                            glClientType = GL_TYPE_CODE.valueOf(code_type);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    // Only the first readable identifier is used
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Picks the highest level among recognitions whose dates bracket the present moment.
         * EXCEPTION is taken at once and stops the loop, and PREMIUM is taken otherwise. For
         * example, current recognitions PREMIUM then EXCEPTION give EXCEPTION, while a single
         * current ESSENTIEL recognition matches neither branch and ends at the default below.
         */
        private void loadCodeFidelite(){
            if (modele.has("recognitions")) {
                try {
                    JSONArray recognitions = GetterUtil.getJsonArray(modele, "recognitions");
                    for (int i = 0; i < recognitions.length(); i++) {
                        JSONObject recognizition = recognitions.getJSONObject(i);
                        String start = GetterUtil.getString(recognizition,"startDate");
                        String end = GetterUtil.getString(recognizition,"endDate");
                        Date today = new Date();
                        // This pattern reads a numeric zone offset, unlike the literal Z of
                        // clientDateFormatter. It is rebuilt on each pass.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.FRANCE);
                        Date dateStart = null;
                        Date dateEnd = null;
                        try {
                            dateStart= dateFormat.parse(start);
                            dateEnd = dateFormat.parse(end);
                            // Both comparisons are strict, so a recognition starting or ending at
                            // exactly the current millisecond is not counted.
                            if(dateStart.before(today) && dateEnd.after(today)){
                                JSONObject level = GetterUtil.getJson(recognizition, "level");
                                String code =GetterUtil.getString(level,"code");
                                if(code.equals(GL_CODE_FIDELITE.PREMIUM.toString()) && codeFidelite != GL_CODE_FIDELITE.EXCEPTION){
                                    codeFidelite = GL_CODE_FIDELITE.PREMIUM;
                                }else if(code.equals(GL_CODE_FIDELITE.EXCEPTION.toString())){
                                    codeFidelite = GL_CODE_FIDELITE.EXCEPTION;
                                    break;
                                }

                            }
                        } catch (ParseException e) {
                            // An entry whose dates fail to parse only has its stack trace fetched
                            // and is otherwise skipped.
                            e.getStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // ESSENTIEL is the result when the key is missing, when no recognition is current, or
            // when none of them carries PREMIUM or EXCEPTION.
            if(codeFidelite == null){
                codeFidelite = GL_CODE_FIDELITE.ESSENTIEL;
            }
        }

        private JSONObject getJSON() {
            return modele;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in the order the Parcel constructor reads them, so any change must be made
         * in both places. id, statutCode, codeFidelite and modele are not written and come back
         * null after unparcelling.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.numCompte);
            dest.writeString(this.idClient);
            dest.writeSerializable(this.nbPoints);
            // Stores the constant's ordinal, with -1 for null. Reordering GL_TYPE_CODE constants
            // would change what previously written parcels decode to.
            dest.writeInt(this.glClientType == null ? -1 : this.glClientType.ordinal());
            dest.writeTypedList(this.coupons);
            dest.writeInt(this.nbCoupons);
            dest.writeSerializable(this.couponsValue);
        }

        protected GLFideliteCompteClient(Parcel in) {
            this.numCompte = in.readString();
            this.idClient = in.readString();
            this.nbPoints = (BigDecimal) in.readSerializable();
            int tmpGlClientType = in.readInt();
            // -1 restores null. Any other value indexes values(), mirroring the ordinal written
            // above.
            this.glClientType = tmpGlClientType == -1 ? null : GL_TYPE_CODE.values()[tmpGlClientType];
            this.coupons = in.createTypedArrayList(BonAchat.CREATOR);
            this.nbCoupons = in.readInt();
            this.couponsValue = (BigDecimal) in.readSerializable();
        }

        public static final Parcelable.Creator<GLFideliteCompteClient> CREATOR = new Parcelable.Creator<GLFideliteCompteClient>() {
            @Override
            public GLFideliteCompteClient createFromParcel(Parcel source) {
                return new GLFideliteCompteClient(source);
            }

            @Override
            public GLFideliteCompteClient[] newArray(int size) {
                return new GLFideliteCompteClient[size];
            }
        };
    }

    /**
     * Null until setFideliteCompte runs. hasActiveFidelityAccount only tests for null, without
     * consulting isActif.
     */
    private GLFideliteCompteClient fideliteCompte;
    /**
     * Loading flag that is only stored and read back here, for callers that track the fetch
     * themselves.
     */
    private boolean isFideliteCompteLoading = false;

    /**
     * Default structured address with a placeholder quality. The overridden setCp, setVille and
     * setId_pays write into it, so it must exist before any of them run.
     */
    private GLAddress glAddres = new GLAddress(new CapQuality("XX"));

    public GLClient(){
        typeClient = GLClientType.normal.name();
    }
    /**
     * Reads, after the parent's fields, in the order writeToParcel writes them. A birthday of -1
     * restores null. The loyalty account, mail, address and opt-ins are not read, so they keep
     * their field defaults.
     */
    protected GLClient(Parcel in) {
        super(in);
        this.hasLoyalty = in.readByte() != 0;
        this.typeClient = in.readString();
        this.clientJson = in.readParcelable(JSONObjectParcelable.class.getClassLoader());
        long tmpBirthday = in.readLong();
        this.birthday = tmpBirthday == -1 ? null : new Date(tmpBirthday);
        this.phones = in.createTypedArrayList(GLPhone.CREATOR);
    }

    /**
     * Builds a WHERE clause with the reference key escaped as an SQL string literal and reads one
     * characteristic from the local store. Callers treat null as not configured.
     */
    public static LMBCaracteristique getGlTypeClientCarac(){
        String where = "ref_carac"+" = "+ DatabaseUtils.sqlEscapeString(GL_TYPE_CLIENT_CARAC_REF);
        return (LMBCaracteristique) UIFront.get(new LMBSimpleSelect(LMBCaracteristique.class, where), false);
    }
    public static LMBCaracteristique getGlTypologieClientCarac(){
        String where = "ref_carac"+" = "+ DatabaseUtils.sqlEscapeString(GL_TYPOLOGIE_CLIENT_CARAC_REF);
        return (LMBCaracteristique) UIFront.get(new LMBSimpleSelect(LMBCaracteristique.class, where), false);
    }

    /**
     * Assigns the new address before the setters run. The overridden setters also write into
     * glAddres, so they update this new object rather than the old one.
     */
    public void setGLAddres(GLAddress addres){
        this.glAddres = addres;
        setVille(addres.city);
        setCp(addres.cp);
        setId_pays(addres.idPays);
        setAdresse(addres.getAddressToDisplay());
    }
    /**
     * Also copies the address into the parent's mail field. getMail then prefers glMail while it
     * is set.
     */
    public void setGlMail(GLMail mail){
        this.glMail = mail;
        setMail(mail.getMail());
    }

    @Override
    public String getMail() {
        // The structured mail takes precedence, so the parent's field is only consulted when no
        // GLMail has been set.
        if(glMail != null){
            return glMail.getMail();
        }
        return super.getMail();
    }

    @Override
    public void setCp(String cp) {
        // Each address setter updates both the parent's field and glAddres, so display code and
        // the structured address agree.
        super.setCp(cp);
        glAddres.cp = cp;
    }

    @Override
    public void setId_pays(long id_pays) {
        super.setId_pays(id_pays);
        glAddres.idPays = id_pays;
    }

    @Override
    public void setVille(String ville) {
        super.setVille(ville);
        glAddres.city = ville;
    }

    public void setCapAddressJson(JSONObject response) {
        glAddres.setCapAddressJson(response);
    }

    public GLAddress getGlAddres() {
        return glAddres;
    }
    public GLMail getGlMail() {
        return glMail;
    }

    public String getAddress1(){
        return glAddres.address1;
    }

    public void setAddress1(String address1) {
        // Only trims. Unlike setNum and setVoie, it does not touch num or voie.
        glAddres.address1 = address1.trim();
    }

    public String getNum(){
        return glAddres.num;
    }

    public String getVoie(){
        return glAddres.voie;
    }

    public void setNum(String num) {
        this.glAddres.num = num;
        // Rebuilds address1 from number and street. StringUtils.join treats null as empty, so
        // number "12" and street "rue X" give "12 rue X", and a null number gives " rue X",
        // trimmed to "rue X".
        this.glAddres.address1 = StringUtils.join(Arrays.asList(glAddres.num,glAddres.voie)," ").trim();    }

    public void setVoie(String voie) {
        this.glAddres.voie = voie;
        this.glAddres.address1 = StringUtils.join(Arrays.asList(glAddres.num,glAddres.voie)," ").trim();
    }

    public void setEmailChange(boolean emailChange) {
        this.emailChange = emailChange;
    }
    public void setAdressChange(boolean adressChange) {
        this.adressChange = adressChange;
    }
    public void setTelChange(boolean telChange) {
        this.telChange = telChange;
    }


    @Override
    public String getFullAdresseOnOneLines(Context ctx) {
        LMBPays p = getPays();
        return StringUtils.join(Arrays.asList(glAddres.address1, getCp(), getVille(), (p == null ? "" : p.getLib(ctx))), " ");
    }

    public void setBirthday(Date birthday){
        this.birthday = birthday;
    }
    public Date getBirthDay() {
        return birthday;
    }

    public void setEmployeeType(boolean employeeType) {
        this.employeeType = employeeType;
    }

    public boolean getEmployeeType() {
        return employeeType;
    }

    /**
     * Confidentiality is read from the same flag as the employee type.
     */
    public boolean isConfidentiel() {
        return employeeType;
    }

    /**
     * Stores a new object reparsed from the argument's text, so later edits to the argument do not
     * reach this client. A parse failure is swallowed and keeps the previous JSON.
     */
    public void setClientJson(JSONObject clientJson){
        try {
            this.clientJson = new JSONObjectParcelable(clientJson.toString());
        } catch (JSONException e) {}
    }
    public JSONObject getClientJson() {
        return clientJson;
    }
    /**
     * Joins with spaces the values of the keys present in clientJson, skipping absent keys. For
     * example, keys a and b with only b present return b's value alone.
     */
    public String getClientInfos(String[] keys) {
        List<String> infos = new ArrayList<>();
        for (String key : keys) {
            if(clientJson.has(key)){
                infos.add(GetterUtil.getString(clientJson, key));
            }
        }
        return StringUtils.join(infos, " ");
    }
    public boolean isHasLoyalty() {
        return hasLoyalty;
    }
    public void setHasLoyalty(boolean hasLoyalty) {
        this.hasLoyalty = hasLoyalty;
    }

    /**
     * Reports the loyalty type code name, or "N.A" when there is no account or no readable type
     * code.
     */
    @Override
    public String getLibCateg() {
        try {
            if (getFideliteCompte() == null || getFideliteCompte().getGlClientType() == null) {
                return "N.A";
            }
            return getFideliteCompte().getGlClientType().name();
        } catch (IllegalArgumentException e) {
            return "N.A";
        }
    }

    @Override
    public String getTel1() {
        // getTel never returns null, so a client with no mobile phone yields the placeholder's
        // empty number.
        return getTel(GLPhone.Categorie.MOBILE).number;
    }

    /**
     * Refetches the client by its internal reference and hands the fresh object to the listener.
     * Not-found and error both report failure with empty strings, and a blank reference yields a
     * new default client without any request.
     */
    @Override
    public void reloadOriginal(final Client.saveListener listener) {
        if(StringUtils.isNotBlank(getRef_interne())) {
            GLHttpRequest.ClientRequest.get(getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                @Override
                protected void onError(String error) {
                    listener.onFailed("", "");
                }

                @Override
                protected void onFound(final GLClient client) {
                    listener.onDone(client);
                }

                @Override
                protected void onNotFound() {
                    listener.onFailed("", "");
                }
            });
        }else{
            listener.onDone(new GLClient());
        }
    }

    @Override
    public String getTel2() {
        return getTel(GLPhone.Categorie.FIXE).number;
    }
    /**
     * Replaces the phone of the same category, or drops it when the new number is empty. The
     * return right after remove stops iteration over the modified list, which would otherwise
     * throw ConcurrentModificationException.
     */
    public void setPhone(GLPhone newPhone){
        for(GLPhone phone : phones){
            if(phone.categorie == newPhone.categorie){
                phones.remove(phone);
                if(newPhone.number.length()>0) {
                    phones.add(newPhone);
                }
                return;
            }
        }
        // No phone of that category exists yet, so an empty number simply adds nothing.
        if(newPhone.number.length() > 0) {
            phones.add(newPhone);
        }
    }
    public void setPhones(List<GLPhone> phones){
        this.phones = phones;
    }
    public List<GLPhone> getPhones(){
        return phones;
    }
    /**
     * Returns the first phone of the category, or a new placeholder with an empty number. It is
     * never null, and the placeholder is not added to the list.
     */
    public GLPhone getTel(GLPhone.Categorie categ) {
        for (GLPhone phone : phones) {
            if(phone.categorie == categ){
                return phone;
            }
        }
        return new GLPhone(new CapQuality("XXXXX"), "", "", categ, "FR");
    }

    public boolean isEmailChange() {
        return emailChange;
    }
    public boolean isAdressChange() {
        return adressChange;
    }
    public boolean isTelChange() {
        return telChange;
    }

    @Override
    public boolean hasActiveFidelityAccount() {
        return fideliteCompte != null;
    }

    /**
     * Without a loyalty account this and the following getters return neutral values: zero, an
     * empty list or an empty number.
     */
    public int getNbCoupons(){
        if(fideliteCompte != null){
            return fideliteCompte.getNbCoupons();
        }
        return 0;
    }
    public BigDecimal getCouponsValue(){
        if(fideliteCompte != null){
            return fideliteCompte.couponsValue;
        }
        return BigDecimal.ZERO;
    }

    @Override
    public List<BonAchat> getBonsAchats() {
        if(fideliteCompte != null){
            return fideliteCompte.getBonsAchats();
        }
        return new ArrayList<>();
    }

    public String getNumCompteFidelite(){
        if(fideliteCompte == null){
            return "";
        }
        return fideliteCompte.getNumCompte();
    }

    @Override
    public boolean isSameAs(Client toMatch) {
        // The other client's reference is used as a regular expression that must match the whole
        // of this reference.
        return toMatch != null && this.getRef_interne().matches(toMatch.getRef_interne());
    }

    @Override
    public BigDecimal getNbFidelityPoints() {
        if(fideliteCompte == null){
            return BigDecimal.ZERO;
        }
        return fideliteCompte.nbPoints;
    }

    public void setTypeClient(String typeClient) {
        this.typeClient = typeClient;
    }
    public boolean isClientRH(){
        // Throws NullPointerException if typeClient has been set to null through setTypeClient.
        return typeClient.startsWith(GL_CLIENT_RH_ABREV);
    }
    public String getTypeClient() {
        return typeClient;
    }

    /**
     * If loading is already DONE, the listener fires at once and is not kept. Otherwise, including
     * after FAILED, it is stored and fired later by setFideliteCompte or setCompteHasBeenLoaded.
     */
    public void setOnCompteLoaderListener(CompteLoaderListener compteLoaderListener) {
        if(compteLoadedResult == CompteLoadedResult.DONE){
            compteLoaderListener.onDone();
            return;
        }
        this.compteLoaderListener = compteLoaderListener;
    }

    /**
     * Marks loading DONE, derives typeClient from the type code (for example GL_DEMAT gives
     * fidelite_gl), copies the account number into the data map and num_fidelite, then notifies
     * the listener.
     */
    public void setFideliteCompte(GLFideliteCompteClient fideliteCompte) {
        this.fideliteCompte = fideliteCompte;
        this.compteLoadedResult = CompteLoadedResult.DONE;
        if(fideliteCompte.glClientType != null) {
            setTypeClient(fideliteCompte.glClientType.clientType.name());
        }
        setData("num_fidelite", fideliteCompte.numCompte);
        setNum_fidelite(fideliteCompte.numCompte);

        if(compteLoaderListener != null){
            compteLoaderListener.onDone();
        }
    }
    /**
     * Notifies the stored listener for any result, FAILED and NOT included, so the listener must
     * check the state itself.
     */
    public void setCompteHasBeenLoaded(CompteLoadedResult result){
        compteLoadedResult = result;
        if(compteLoaderListener != null){
            compteLoaderListener.onDone();
        }
    }

    public GLFideliteCompteClient getFideliteCompte() {
        return fideliteCompte;
    }

    public boolean isFideliteCompteLoading() {
        return isFideliteCompteLoading;
    }

    public void setFideliteCompteLoading(boolean fideliteCompteLoading) {
        isFideliteCompteLoading = fideliteCompteLoading;
    }

    @Override
    public LMBPays getPays() {
        // Read from the local store by id_pays on each call, not cached.
        return (LMBPays) UIFront.getById(LMBPays.class, id_pays);
    }

    @Override
    public void save(final Context ctx, boolean offline, final saveListener saveListener) {
        // A save needs a non-blank mail or mobile number, because getTel1 looks only at the mobile
        // category. Otherwise the listener fails with localized messages and no request is made.
        if(StringUtils.isBlank(getMail()) && StringUtils.isBlank(getTel1())){
            saveListener.onFailed(CommonsCore.getResourceString(ctx, R.string.error), CommonsCore.getResourceString(ctx, R.string.must_have_mail_or_phone));
        }else{
            // The remote save's callbacks are forwarded unchanged: field errors become failures,
            // and both success forms become onDone.
            GLHttpRequest.ClientRequest.save(this, new GLHttpRequest.ClientRequest.GLClientUpdateListener() {
                @Override
                public void onFieldError(String fieldError, String message) {
                    saveListener.onFailed(fieldError, message);
                }

                @Override
                public void onSuccess(GLClient unusedButOverride) {
                    saveListener.onDone(unusedButOverride);
                }

                @Override
                public void onSuccess(GLClient unusedButOverride, String message) {
                    saveListener.onDone(unusedButOverride, message);
                }
            });
        }
    }

    public int getColorFromLoyalty(int defaultColor) {
        // Falls back to the default when there is no account or the level has no color. Only
        // PREMIUM and EXCEPTION carry colors.
        if(fideliteCompte == null || fideliteCompte.codeFidelite.getColor()==-1){
            return defaultColor;
        }
        return fideliteCompte.codeFidelite.getColor();
    }

    @Override
    public void onSelectedForDoc(final LMDocument doc, boolean keepLastDeliveryAddress) {
        super.onSelectedForDoc(doc, keepLastDeliveryAddress);
        if(StringUtils.isNotBlank(getNum_fidelite())){
            doc.setData("numero_fidelite", getNum_fidelite());
        }
        if(doc instanceof LMDocumentWithCarac) {
            // A normal client writes no type characteristic at selection time, although
            // loadClientCarac writes it later if an account is found.
            if(!typeClient.matches(GLClientType.normal.name())){
                setTypeClientCaracVente(doc);
            }
            // This sets the level on the client's own characteristics, not on the document.
            setTypologieClientCarac();
        }

        if(compteLoadedResult == GLClient.CompteLoadedResult.NOT || compteLoadedResult == CompteLoadedResult.FAILED){
            // The request is asynchronous, so the characteristics written above reflect the state
            // before the fetch. onCompteFound writes them again from the loaded account.
            GLHttpRequest.CompteFidelityRequest.getById(ref_interne, new GLHttpRequest.CompteFidelityRequest.GLGetCompteListener() {
                @Override
                public void onCompteFound(GLFideliteCompteClient compteFidelite) {
                    compteLoadedResult = CompteLoadedResult.DONE;
                    GLClient.this.setFideliteCompte(compteFidelite);
                    loadClientCarac(doc);
                }

                @Override
                public void noCompteFound() {
                    // A missing account counts as DONE, so it is not requested again, and the
                    // stored listener is not notified here.
                    compteLoadedResult = CompteLoadedResult.DONE;
                }

                @Override
                public void onError(int errCode) {
                    // FAILED makes the next selection retry. As with the no-account case, the
                    // stored listener is not notified.
                    compteLoadedResult = CompteLoadedResult.FAILED;
                }
            });
        }
    }

    @Override
    public void onClientRemove(final LMDocument doc) {
        super.onClientRemove(doc);
        doc.setData("numero_fidelite", "");
        if(doc instanceof LMDocumentWithCarac) {
            LMBCaracteristique glClientTypeCarac = getGlTypeClientCarac();
            if (glClientTypeCarac != null) {
                ((LMDocumentWithCarac) doc).removeCarac(glClientTypeCarac);
            }
            LMBCaracteristique glClientTypologieCarac = getGlTypologieClientCarac();
            if (glClientTypologieCarac != null){
                ((LMDocumentWithCarac) doc).removeCarac(glClientTypologieCarac);
            }
        }
    }

    /**
     * Writes the type characteristic on the document and the level characteristic on the client,
     * after the loyalty account has been loaded.
     */
    public void loadClientCarac(final LMDocument doc){
        setTypeClientCaracVente(doc);
        setTypologieClientCarac();
    }

    public void setTypeClientCaracVente(LMDocument doc){
        // Does nothing for documents without characteristics or when the type characteristic row
        // is not configured locally.
        if(!(doc instanceof HasCarac)){
            return;
        }
        LMBCaracteristique glClientTypeCarac = getGlTypeClientCarac();
        if(glClientTypeCarac != null) {
            ((LMDocumentWithCarac) doc).setCaracValue(glClientTypeCarac, typeClient);
        }
    }
    private void setTypologieClientCarac(){
        // Writes the level name in lowercase, for example EXCEPTION gives "exception". It is
        // skipped until an account with a level is set.
        LMBCaracteristique glClientTypologieCarac = getGlTypologieClientCarac();
        if(glClientTypologieCarac != null && fideliteCompte != null && fideliteCompte.codeFidelite != null) {
            setCaracValue(glClientTypologieCarac, fideliteCompte.codeFidelite.name().toLowerCase());
        }
    }

    /**
     * Builds one voucher per entry from its number and value. An entry that cannot be read as an
     * object is logged and skipped.
     */
    private static List<BonAchat> getBonAchatFrom(final JSONObject json) {
        List<BonAchat> bons = new ArrayList<>();
        JSONArray coupons = GetterUtil.getJsonArray(json, "coupons");
        for(int i = 0; i < coupons.length(); i++){
            JSONObject coupon;
            try {
                coupon = coupons.getJSONObject(i);
                String code = GetterUtil.getString(coupon, "no");
                BigDecimal val = GetterUtil.getBigDecimal(coupon, "value");
                bons.add(new BonAchat(code, val));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bons;
    }

    @Override
    public void setAdresse(String adresse) {
        super.setAdresse(adresse);
    }

    public GLOptinManager getOptIns() {
        // Built once from the Optins array of clientJson and reused afterwards.
        if(optinManager == null){
            loadOptins();
        }
        return optinManager;
    }

    public GLOptinManager.OPTIN_STATE hasOptin(GLOptIn.OptinType type){
        if(optinManager == null){
            loadOptins();
        }
        return optinManager.hasOptin(type);
    }

    private void loadOptins() {
        JSONArray optinJsons = GetterUtil.getJsonArray(clientJson, OPTINS);
        optinManager = new GLOptinManager(optinJsons);
    }

    @Override
    public String getEvtModelName() {
        return "client_gl";
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> mapInfos = new HashMap<>();

        mapInfos.put("id_client_socle", getRef_interne());
        mapInfos.put("id_vendeur", VendeurHolder.getCurrentID());
        mapInfos.put("date_creation_client", GetterUtil.getString(clientJson, "EnrollmentDate", clientDateFormatter.format(new Date() )));
        JSONObject params = new JSONObject();
        Utils.JSONUtils.put(params, "socle", clientJson);
        if( getFideliteCompte() != null ) {
            Utils.JSONUtils.put(params, "clm", getFideliteCompte().getJSON());

        }
        mapInfos.put("params", params);

        return mapInfos;
    }

    public boolean isLoaded() {
        // Load flags declared below are only stored and read back here, for callers that track
        // client loading.
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private boolean isLoaded = false;
    private boolean isLoading  = false;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes after the parent's fields, in the order the Parcel constructor reads them. A null
        // birthday is written as -1.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.hasLoyalty ? (byte) 1 : (byte) 0);
        dest.writeString(this.typeClient);
        dest.writeParcelable(this.clientJson, flags);
        dest.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
        dest.writeTypedList(this.phones);
    }

    @Override
    public void getHistoriqueVentes(final Date startDate, final Date endDate, final Client.DocumentListResult listener) {
        SimpleDateFormat dateFormatter = LMBDateFormatters.getFormatterForRequest(true);
        String start = dateFormatter.format(startDate);
        String end = dateFormatter.format(endDate);
        String method = "/brirolin/client/"+ getRef_interne() +"/ventes";
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, method);
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED);
        request.setRefSign("/brirolin/client/ventes");
        request.addParams("vente_statut", LMBVente.VenteStatus.validee.toString());
        request.addParams("date_creation_debut", start);
        request.addParams("date_creation_fin", end);
        request.addParams("ref_cylande", MagasinCarac.getRefCylande());


        request.setResponseListener(new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String message) {
                Log_Dev.request.d(GLClient.class, "getHistoriqueVentes", "onFailed : "+errorCode+". Message :"+message);
                listener.run(new ArrayList<>());
            }

            @Override
            public void onSuccess(final HttpResponseNew response){
                Utils.ThreadUtils.createAndStart(GLClient.class, "getHistoriqueVentes", new Runnable() {
                    @Override
                    public void run() {
                        List<LMBVente> ventes = new ArrayList<>();
                        try {
                            JSONObject body = response.body;
                            JSONArray data = GetterUtil.getJsonArray(body, "data");
                            Log_Dev.request.d(getClass(), "refreshWhereClause.onSuccess", "body : "+body);
                            for (int i = 0 ; i < data.length() ; i++){
                                JSONObject doc = data.getJSONObject(i);
                                // The date used for filtering is the validation date, falling back
                                // to the creation date, then the entry date.
                                String dateValStr = GetterUtil.getString(doc, "date_validation");
                                if (StringUtils.isBlank(dateValStr)){
                                    dateValStr = GetterUtil.getString(doc, "date_creation");
                                }
                                if (StringUtils.isBlank(dateValStr)){
                                    dateValStr = GetterUtil.getString(doc, "date_saisie");
                                }
                                // Sales outside the range are dropped. A sale with no date, or
                                // with a date that fails to parse, is kept.
                                if (!StringUtils.isBlank(dateValStr)){
                                    try{
                                        Date date = dateFormatter.parse(dateValStr);
                                        if (date.before(startDate) || date.after(endDate)){
                                            continue;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Log_Dev.api.d(GLClient.class, "getHistoriqueVentes", e.getMessage()+" - "+String.valueOf(doc));
                                    }
                                }
                                // Each sale is marked validated and flagged to skip client loading
                                // before the factory builds it. This client is then attached
                                // directly to it.
                                Utils.JSONUtils.put(doc, "vente_statut", "valide");
                                Utils.JSONUtils.put(doc, "skip_load_client", true);
                                LMBVente vente = LMBVenteFactory.createAndFillFromJSON(VenteExterne.class, doc);
                                vente.setClient(GLClient.this);
                                ventes.add(vente);
                            }
                            listener.run(ventes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.run(new ArrayList<LMBVente>());
                        }
                    }
                });
            }
        });
        request.executeGet();
    }

    @Override
    public void getHistoriqueCommandes(final Date startDate, final Date endDate, final Client.DocumentListResult listener) {
        // Orders are served by the same sales history request.
        getHistoriqueVentes(startDate, endDate, listener);
    }

    /**
     * Fetches a sale by barcode and builds it from the first element of the data array. The
     * listener gets null on HTTP failure, on an empty array or on any exception while parsing, and
     * on success it runs on a new thread.
     */
    public static void getVente(final String codebarre, final Client.DocumentResult listener){
        String method = "/brirolin/vente/"  + codebarre;

        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, method);
        request.addAcceptedSuccessCode(HttpURLConnection.HTTP_CREATED);
        request.setRefSign("/brirolin/vente");
        request.setResponseListener(new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String message) {
                Log_Dev.request.d(GLClient.class, "getVente : "+codebarre, "onFailed : "+errorCode+". Message :"+message);
                listener.run(null);
            }

            @Override
            public void onSuccess(final HttpResponseNew response){
                Utils.ThreadUtils.createAndStart(GLClient.class, "getVente", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject body = response.body;
                            JSONArray data = GetterUtil.getJsonArray(body, "data");
                            if (data.length() > 0){
                                JSONObject json = data.getJSONObject(0);
                                Utils.JSONUtils.put(json, "vente_statut", "valide");
                                LMBVente vente = LMBVenteFactory.createAndFillFromJSON(VenteExterne.class, json);
                                listener.run(vente);
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        listener.run(null);
                    }
                });
            }

        });
        request.executeGet();
    }
}
