/*
 * Records why and how a document line's quantity was formed: an origin, per-instance quantity
 * entries and the cart-add sources. It is saved as JSON through the DetailObject versioning hooks.
 * On reading version 1, the origin chooses which Instance subclass each "instances" element
 * becomes. On writing, toJson adds the sources, the origin name and each instance, rendered by
 * Instance.toString as qte plus the subclass fields from updateJSON. Return instances carry the
 * sale barcode that getListCodeBarreVente and isSameAs use to match two details.
 */
package fr.zalritia.core.model.document.details;

import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>DETAILSQTE</strong>
 * Ce qui est enregistré
 * {
 *     origine : l'origine pour laquelle ce type est utilisé
 *     instances : {
 *
 *         {qte: qte de l'instance, sn: list serials, ...},
 *         {qte: qte de l'instance, source: , }
 *     }
 * }
 */
public class DetailsQte extends DetailObject{

    public static final String INSTANCES = "instances";
    public static final String ORIGINE = "origine";
    /**
     * The JSON key for sources is "ajout_panier", unlike the constant's name.
     */
    public static final String SOURCES = "ajout_panier";

    /**
     * Created lazily by getSources, so it can be null until first read.
     */
    private List<LMDocument.SourceAddArticle> sources;
    private List<Instance> instanceList;
    private Origine origine;

    public enum Origine{
        RETOUR,
        RETOUR_LIBRE,
        ARTICLE_INCONNU,
        AJOUT_PANIER,
        MODE_LIVRAISON
    }

    public DetailsQte(Origine origine) {
        this.origine = origine;
        this.instanceList = new ArrayList<>();
    }

    public DetailsQte(Origine origine, List<Instance> instances) {
        this.origine = origine;
        this.instanceList = instances;
    }

    public DetailsQte(JSONObject jsonObject){
        super(jsonObject);
    }

    public void setOrigine(Origine origine){
        this.origine = origine;
    }

    /**
     * Null or empty sources are dropped; addSources below adds the list unfiltered.
     */
    public void addSource(LMDocument.SourceAddArticle source){
        if(source != null && !source.isEmpty()){
            getSources().add(source);
        }
    }

    public void addSources(List<LMDocument.SourceAddArticle> sources){
        getSources().addAll(sources);
    }

    public List<LMDocument.SourceAddArticle> getSources(){
        if(this.sources == null){
            this.sources = new ArrayList<>();
        }
        return this.sources;
    }


    @Override
    protected int getCurrentVersion() {
        return 1;
    }

    /**
     * Only version 1 is handled; any other version leaves the fields unset.
     */
    @Override
    protected void initDatasForVersion(JSONObject jsonObject, int version) {
        switch (version) {
            case 1:
                initForVersion1(jsonObject);
                break;
        }
    }

    private void initForVersion1(JSONObject jsonObject){
        try {
            // An unknown origin name is ignored and origine keeps its current value.
            this.origine = Origine.valueOf(GetterUtil.getString(jsonObject, ORIGINE));
        }catch (IllegalArgumentException e){

        }
        JSONArray instances = GetterUtil.getJsonArray(jsonObject, INSTANCES);
        this.instanceList = new ArrayList<>();
        for (int i = 0; i < instances.length(); i++) {
            try {
                JSONObject jObject = instances.getJSONObject(i);

                // Only RETOUR, RETOUR_LIBRE and ARTICLE_INCONNU produce instances; elements under
                // other origins are skipped. A bad element is logged and skipped without stopping
                // the loop.
                switch (this.origine) {
                    case RETOUR:
                        this.instanceList.add(new InstanceRetour(jObject));
                        break;

                    case RETOUR_LIBRE:
                        this.instanceList.add(new InstanceRetour(jObject));
                        break;

                    case ARTICLE_INCONNU:
                        this.instanceList.add(new InstanceArticleInconnu(jObject));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.sources = LMDocument.SourceAddArticle.fromJSONArray(Utils.JSONUtils.getJSONArray(jsonObject, SOURCES));
    }

    /**
     * Sources are written only when non-empty. Each instance is rendered to JSON text by
     * Instance.toString and parsed back. Any exception is printed and the partly filled object, or
     * null if super.toJson failed, is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = super.toJson();
            if(!getSources().isEmpty()){
                Utils.JSONUtils.put(jsonObject, SOURCES, LMDocument.SourceAddArticle.toJSONArray(this.sources));
            }
            JSONArray instances = new JSONArray();
            if(this.instanceList != null) {
                for (Instance i : this.instanceList) {
                    instances.put(new JSONObject(i.toString()));
                }
            }
            // The enum is stored by name, which valueOf reads back in initForVersion1.
            jsonObject.put(ORIGINE, this.origine);
            jsonObject.put(INSTANCES, instances);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean is(Origine origine) {
        return this.origine == origine;
    }

    public Origine getOrigine() {
        return origine;
    }

    /**
     * A null list yields a fresh empty list, so additions to the result are then lost.
     */
    public List<Instance> getInstanceList() {
        return instanceList == null ? new ArrayList<>() : instanceList;
    }

    public List<InstanceRetour> getRetourList() {
        if(instanceList == null){
            return new ArrayList<>();
        }
        List<InstanceRetour> res = new ArrayList<>();
        for(Instance instance : instanceList){
            if(instance instanceof InstanceRetour){
                res.add((InstanceRetour)instance);
            }
        }
        return res;
    }

    /**
     * Any exception, such as a null instanceList, yields whatever codes were gathered so far.
     */
    public List<String> getListUuid() {

        List<String> codes = new ArrayList<>();
        try {
            for (Instance instance : instanceList) {
                if(instance instanceof InstanceRetour){
                    codes.add(((InstanceRetour) instance).getUuidLm());
                }
            }
        }catch (Exception e){
        }
        return codes;
    }

    public List<String> getListCodeBarreVente() {
        List<String> codes = new ArrayList<>();
        // Iterates instanceList directly, so a null list throws here.
        for (Instance instance : instanceList) {
            if(instance instanceof InstanceRetour){
                codes.add(((InstanceRetour) instance).getCodeBarreVente());
            }
        }
        return codes;
    }

    public String getCodeBarreVenteOrigine() {
        List<String> codes = getListCodeBarreVente();
        if (!codes.isEmpty()) {
            return codes.get(0);
        }
        return "";
    }

    /**
     * Two details match when they share at least one return sale barcode. Example: {A, B} and {B,
     * C} match, {A} and {C} do not. Two details without return instances never match.
     */
    public boolean isSameAs(DetailsQte other){
        if(other == null){
            return false;
        }
        return hasSameCodeBarres(other) && other.hasSameCodeBarres(this);
    }

    private boolean hasSameCodeBarres(DetailsQte other){
        if(other == null){
            return false;
        }
        for (String codeBarre : getListCodeBarreVente()) {
            for (String otherCodeBarre : other.getListCodeBarreVente()) {
                try {
                    // A null barcode in the other list throws a NullPointerException here, which
                    // is swallowed so the pair is skipped.
                    if (otherCodeBarre.equals(codeBarre)) {
                        return true;
                    }
                }catch (Exception e){
                }
            }
        }
        return false;
    }

    public String getFirstCodeBarreVenteOrigine() {
        List<String> codes = getListCodeBarreVente();
        if (!codes.isEmpty()) {
            return codes.get(0);
        }
        return "";
    }

    public static class InstanceRetour extends Instance {

        public static final String CODE_BARRE_VENTE = "code_barre_vente";
        public static final String SERIALS = "sn";
        public static final String CLIENT = "client";
        public static final String UUID_VENTE = "uuid_vente";
        public static final String UUID = "uuid";
        public static final String ID_MOTIF = "id_motif";

        private String uuidLmVente;
        private String codeBarreVente;
        private String uuidLm;
        private long idMotif;
        private JSONArray serials;
        private JSONObject client;

        /**
         * The quantity is the absolute value of the origin line quantity, so -2 becomes 2. The
         * serials come from the origin line, while the uuid comes from the new line.
         */
        public InstanceRetour(LMBVente doc, LMBDocLineVente docLine, LMBDocLineVente origine, long idMotif) {
            super(origine.getQuantity().abs());
            this.uuidLmVente = doc.getLmUuid();
            this.codeBarreVente = doc.getCodeBarre();
            this.uuidLm = docLine.getLmUuid();
            this.idMotif = idMotif;

            this.serials = new JSONArray();
            for (String sn : origine.getSerialsString()) {
                this.serials.put(sn);
            }

            if(doc.getClient() != null){
                Client client = doc.getClient();
                this.client = new JSONObject();
                // The customer is identified by the first available key: internal reference, then
                // loyalty card number, then a positive id. If none is present, no client is
                // stored.
                if(StringUtils.isNotBlank(client.getRef_interne())){
                    Utils.JSONUtils.put(this.client, "ref_interne", client.getRef_interne());
                }else if(StringUtils.isNotBlank(client.getNum_fidelite())){
                    Utils.JSONUtils.put(this.client, "numero_carte_fidelite", client.getNum_fidelite());
                }else if(client.getKeyValue() > 0){
                    Utils.JSONUtils.put(this.client, "id_client", client.getKeyValue());
                }else{
                    this.client = null;
                }
            }
        }

        public InstanceRetour(JSONObject jsonObject){
            super(jsonObject);
            this.uuidLm = GetterUtil.getString(jsonObject, UUID);
            this.uuidLmVente = GetterUtil.getString(jsonObject, UUID_VENTE);
            this.codeBarreVente = GetterUtil.getString(jsonObject, CODE_BARRE_VENTE);
            this.idMotif = GetterUtil.getLong(jsonObject, ID_MOTIF);
            this.serials = GetterUtil.getJsonArray(jsonObject, SERIALS);
            // The client stays null when absent, matching updateJSON, which writes it only when
            // present.
            this.client = GetterUtil.getJson(jsonObject, CLIENT, null);
        }

        @Override
        public JSONObject updateJSON(JSONObject json) throws JSONException {
            json.put(UUID, uuidLm);
            json.put(UUID_VENTE, uuidLmVente);
            json.put(CODE_BARRE_VENTE, codeBarreVente);
            json.put(ID_MOTIF, idMotif);
            json.put(SERIALS, serials);
            if(this.client != null){
                json.put(CLIENT, client);
            }
            return json;
        }

        public String getUuidLm() {
            return uuidLm;
        }

        public String getCodeBarreVente() {
            return codeBarreVente;
        }

        public boolean hasClient() {
            return client != null;
        }
    }

    public static class InstanceArticleInconnu extends Instance{

        /**
         * The JSON key is "source", unlike the constant's name.
         */
        public static final String CODE_BARRE_SOURCE = "source";

        String codeBarreSource;

        public InstanceArticleInconnu(BigDecimal qte, String codeBarreSource){
            super(qte);
            this.codeBarreSource = codeBarreSource;
        }

        public InstanceArticleInconnu(JSONObject jsonObject){
            super(jsonObject);
            this.codeBarreSource = GetterUtil.getString(jsonObject, CODE_BARRE_SOURCE);
        }

        @Override
        public JSONObject updateJSON(JSONObject json) throws JSONException {
            json.put(CODE_BARRE_SOURCE, codeBarreSource);
            return json;
        }
    }

    public static abstract class Instance {

        public static final String QTE = "qte";

        BigDecimal qte;

        public Instance(BigDecimal qte) {
            this.qte = qte;
        }

        public Instance(JSONObject jsonObject){
            this.qte = GetterUtil.getBigDecimal(jsonObject, QTE);
        }

        /**
         * The shared qte key is set first, then the subclass adds its own fields;
         * DetailsQte.toJson relies on this text being valid JSON.
         */
        public String toString(){
            JSONObject json = new JSONObject();
            try {
                json.put(QTE, qte);
                json = updateJSON(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  json.toString();
        }

        /**
         * Subclasses add their fields to the given object and return it; toString uses the
         * returned object.
         */
        public abstract JSONObject updateJSON(JSONObject json) throws JSONException;

        public BigDecimal getQte() {
            return qte;
        }
    }

    /**
     * initForVersion1 never builds this type; it is read only through its own JSON constructor.
     */
    public static class InstanceAjoutPanier extends Instance{

        public static final String IS_VE_EDIT_QTY =  "is_ve_edit_qty";

        private Boolean isVeEditQty;

        public InstanceAjoutPanier(BigDecimal qte, Boolean isVeEditQty){
            super(qte);
            this.isVeEditQty = isVeEditQty;
        }

        public InstanceAjoutPanier(JSONObject jsonObject){
            super(jsonObject);
            this.isVeEditQty = GetterUtil.getBoolean(jsonObject, IS_VE_EDIT_QTY);
        }

        @Override
        public JSONObject updateJSON(JSONObject json) throws JSONException {
            json.put(IS_VE_EDIT_QTY, isVeEditQty);
            return json;
        }

        public Boolean getVeEditQty(){
            return this.isVeEditQty;
        }
    }


}
