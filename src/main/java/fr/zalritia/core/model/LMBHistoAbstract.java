/*
 * Builds, stores and describes history entries for seller actions on sales, articles, sellers and
 * orders. Each entry is a model row with columns for date, user, event type, event action, the key
 * of the model it concerns and a JSON params blob. A nested HistoriqueVendeurAction subclass fills
 * that blob in its constructor and declares a static getDescription(Context, LMBHistoAbstract),
 * which the instance methods find by reflection from the stored action id.
 * LMBHistoriqueVendeurHolder keeps a static list of entries, inserts the unsaved ones and deletes
 * rows past their lifetime. A static map caches looked-up records across all entries.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcelable;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every history entry; T is the model type the entry points to, and subclasses fix its
 * class, the params key names and the column that holds its key.
 */
public abstract class LMBHistoAbstract<T extends LMBMetaModel> extends LMBMetaModel implements Parcelable {

    /**
     * Column names shared by all history tables; getDBModel lists them, and PRIMARY is also the
     * key returned by getKeyName.
     */
    public static String PRIMARY = "id_histo";
    public static String DATE = "date";
    public static String ID_USER = "id_user";
    public static String PARAMS = "params";
    public static String ID_HISTO_EVENT_TYPE = "id_histo_event_type";
    public static String ID_HISTO_EVENT_ACTION = "id_histo_event_action";

    /** Les clés liées aux différentes paramètres des méthodes de récupérations de description des actions vendeurs**/
    private static final String KEY_TYPE = "type";
    /**
     * Keys inside the params JSON; each action's constructor writes under these constants and its
     * getDescription reads the same ones back, so renaming one on one side breaks older rows.
     */
    private static final String KEY_REMISE_GLOBALE = "remise_globale";
    private static final String KEY_REGLEMENT = "reglement";
    private static final String KEY_REMISE_LINE = "remise_line";
    private static final String KEY_TVA = "tva";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SUPERVISEUR = "superviseur";

    /**
     * Lookup cache shared by every entry and action, keyed by class simple name plus id, e.g.
     * LMBTarifs with id 12 gives "LMBTarifs12"; entries are never evicted, and a null result is
     * cached too, so later calls return null without querying again.
     */
    private static HashMap<String, Object> objectByID = new HashMap<>();
    /**
     * Set by saveInDatabase only after a successful insert; the holder list is never cleared, so
     * this flag alone keeps an entry from being inserted twice.
     */
    public boolean saved = false;

    /**
     * Sets no column; any data must be filled in by other means before getModel or getDescription
     * can work.
     */
    protected LMBHistoAbstract() {}

    /**
     * Stores only the event type id, which getClassByMap later maps back to the entry class.
     */
    protected LMBHistoAbstract(LMBHistoEventType.EventsType type){
        setData(ID_HISTO_EVENT_TYPE, LMBHistoEventType.getID(type));
    }

    /**
     * Order matters: the type is set first through this(type), then date, current seller id,
     * action id and the model key, and PARAMS last.
     */
    protected LMBHistoAbstract(LMBHistoEventType.EventsType type, HistoriqueVendeurAction eventParam){
        this(type);
        setData(LMBHistoAbstract.DATE, DateUtils.getTimeStamp());
        // The returned instance is discarded; only the static getCurrentId on the next line
        // supplies the user id.
        VendeurHolder.getInstance();
        setData(LMBHistoAbstract.ID_USER, VendeurHolder.getCurrentId());
        // eventAction comes from the action class's simple name, see HistoriqueVendeurAction.
        setData(LMBHistoAbstract.ID_HISTO_EVENT_ACTION, LMBHistoEventAction.getID(eventParam.eventAction));
        // The concerned model's key value goes into the subclass-chosen column, so the entry can
        // be filtered by model without parsing params.
        setData(getKeyObject(), eventParam.model.getKeyValue());
        // Actions that decide nothing changed leave jsonParams null, and the entry is then stored
        // with no PARAMS value.
        if(eventParam.jsonParams != null){
            setData(LMBHistoAbstract.PARAMS, eventParam.jsonParams);
        }
    }

    /**
     * Reads the model id from the params JSON under getMetaModelPrimary(), not from the
     * getKeyObject() column; action constructors store it under model.getKeyName(). Each call
     * queries UIFront without the cache.
     */
    public T getModel() {
        long pkValue = GetterUtil.getLong(getHistoParams(), getMetaModelPrimary());
        return UIFront.getById(new LMBSimpleSelectById(getMetaModelClass(), pkValue));
    }

    /**
     * Column order for persistence; the fifth-to-last slot is the subclass key column.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, DATE, ID_USER, ID_HISTO_EVENT_TYPE, ID_HISTO_EVENT_ACTION, getKeyObject(), PARAMS};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * A new empty map on every call.
     */
    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    /**
     * Resolves the stored action id to its EVENTS_ACTION, takes that action's class and calls its
     * static getDescription. Any failure, such as an unknown id, a missing or non-static method,
     * or an exception thrown while describing, yields the generic sales error string instead.
     */
    public String getDescription(Context context) {
        try{
            LMBHistoEventAction lmbHistoEventAction = LMBHistoEventAction.getByID(getDataAsLong(LMBHistoAbstract.ID_HISTO_EVENT_ACTION));
            Class<?> classType = lmbHistoEventAction.getEventAction().classAction;
            // Resolved by reflection: the action's class must declare a static
            // getDescription(Context, LMBHistoAbstract) with exactly this parameter list.
            Method method = classType.getDeclaredMethod("getDescription", Context.class, LMBHistoAbstract.class);
            // The null receiver works only because the method is static; the target's exceptions
            // arrive wrapped and fall into the catch below.
            return (String) method.invoke(null, context, this);
        } catch (Exception e){
            // Default text shown to the user whenever the description cannot be built.
            String description = CommonsCore.getResourceString(context, R.string.ventes_erreur);
            // Only when the debug flag is on and the device is an emulator, the exception text
            // replaces the generic message.
            if(DebugHolder.DEBUG.get() && AndroidUtils.isEmulator()){
                e.printStackTrace();
                description = e.toString();
            }
            return description;
        }
    }

    /**
     * Same reflective lookup as getDescription, but for a static getInfos(LMBHistoAbstract). None
     * of the action classes in this class declare that method, so for them it returns null.
     */
    public List<String> getInfos(){
        try{
            LMBHistoEventAction lmbHistoEventAction = LMBHistoEventAction.getByID(getDataAsLong(LMBHistoAbstract.ID_HISTO_EVENT_ACTION));
            Class<?> classType = lmbHistoEventAction.getEventAction().classAction;
            Method method = classType.getDeclaredMethod("getInfos", LMBHistoAbstract.class);
            // Unchecked cast: a getInfos returning another type fails only when the caller uses
            // the elements.
            return (List<String>) method.invoke(null, this);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Parsed from the stored PARAMS value on each call; actions read all their fields through it.
     */
    public JSONObject getHistoParams(){
        return GetterUtil.getJson(getData(PARAMS));
    }

    /**
     * Loads the model from the database and delegates to the subclass naming overload.
     */
    public final String getElementName(){
        T model = getModel();
        return getElementName(model);
    }

    //region CLASS_TYPE
    public abstract Class<T> getMetaModelClass();
    /**
     * Key under which params hold the concerned model's id.
     */
    public abstract String getMetaModelPrimary();
    /**
     * Key under which params hold a document-line snapshot, read back with createDocLine.
     */
    public abstract String getMetaModelContentPrimary();
    /**
     * Column that stores the concerned model's key value.
     */
    public abstract String getKeyObject();
    /**
     * Display name of a model; UPDATE_TRANSFERT_TABLE passes it the target document, not the
     * entry's own model.
     */
    public abstract String getElementName(LMBMetaModel model);

    /**
     * Picks the entry class for a raw row map from its event type id, so rows from different
     * tables can be turned into the right subclass.
     */
    public static Class getClassByMap(HashMap<String, Object> content){
        long event = GetterUtil.getLong(content.get(ID_HISTO_EVENT_TYPE));
        return LMBHistoEventType.getByID(event).getEventType().getEventClass();
    }
    //endregion

    public static abstract class HistoriqueVendeurAction{
        /**
         * Filled from the subclass simple name, so each action class name must match an
         * EVENTS_ACTION constant exactly, or valueOf throws IllegalArgumentException.
         */
        public LMBHistoEventAction.EVENTS_ACTION eventAction;
        /**
         * Dereferenced by the LMBHistoAbstract constructor, so it must be set before the action is
         * passed there.
         */
        public LMBMetaModel model;
        /**
         * Null unless the subclass constructor fills it.
         */
        public JSONObjectParcelable jsonParams;

        /**
         * Leaves all three fields null; model must be set before use, since the entry constructor
         * calls model.getKeyValue().
         */
        public HistoriqueVendeurAction() {
        }

        /**
         * For example, an UPDATE_REMISE_PANIER instance gets EVENTS_ACTION.UPDATE_REMISE_PANIER.
         */
        public HistoriqueVendeurAction(LMBMetaModel p_model) {
            this.model = p_model;
            this.eventAction = LMBHistoEventAction.EVENTS_ACTION.valueOf(getClass().getSimpleName());
        }

    }


    /**
     * Cached lookup used by the static descriptions; UIFront is queried only on the first request
     * for a given class and id.
     */
    private static Object getObjectByID(Class clazz, long id){
        String key = clazz.getSimpleName()+id;
        if(objectByID.containsKey(key)){
            return objectByID.get(key);
        }
        Object object = UIFront.getById(new LMBSimpleSelectById(clazz, id));
        objectByID.put(key, object);
        return object;
    }

    /**
     * Flattens a sale entry plus the action reference into JSON; PARAMS is copied as a string, not
     * a nested object, and a JSONException leaves the fields added so far.
     */
    public static JSONObject toJSONObject(LMBHistoVente vente, LMBHistoEventAction action){
        JSONObject json = new JSONObjectParcelable();
        try{
            json.put(PRIMARY, vente.getDataAsString(PRIMARY));
            json.put(DATE, vente.getDataAsString(DATE));
            json.put(ID_USER, vente.getDataAsString(ID_USER));
            json.put(LMBHistoEventAction.REF_HISTO_EVENT_ACTION, action.getRefEventAction());
            json.put(PARAMS, vente.getDataAsString(PARAMS));
        } catch (JSONException e){
        }
        return json;
    }


    /**
     * Parcelable contract: no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    //region INTERVENTION_SUPERVISEUR

    public static class VENTE_INTERVENTION_SUPERVISEUR extends HistoriqueVendeurAction {
        /**
         * Stores the document key, the supervisor key, a snapshot of the affected line under the
         * line key name and the detailed list of granted permissions.
         */
        public VENTE_INTERVENTION_SUPERVISEUR(LMBMetaModel model, LMBDocLineStandard docLine, LMBVendeur superviseur, List<LMBPermission> permissions) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    superviseur.getKeyName(), superviseur.getKeyValue(),
                    docLine!=null?docLine.getKeyName():"", docLine!=null?new JSONObjectParcelable(docLine.getMapForPersistency()):"",
                    KEY_PERMISSIONS, LMBPermission.Permission.toJsonDetail(permissions));
        }

        /**
         * The supervisor is read from the literal key "id_vendeur" and loaded without the cache.
         * The line label comes from the stored snapshot rebuilt by createDocLine, so it shows the
         * line as it was when logged.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMBVendeur superviseur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, GetterUtil.getLong(jsonParams, "id_vendeur")));
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLineWCarac = docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            List<LMBPermission.Permission> permissions = LMBPermission.Permission.fromJSONArray(GetterUtil.getJsonArray(jsonParams, KEY_PERMISSIONS));
            StringBuilder sbPermission = new StringBuilder();
            // Joins labels with " / " added only between items, e.g. A, B, C gives "A / B / C"; an
            // empty list gives an empty pair of parentheses.
            for(int i=0;i<permissions.size();i++){
                sbPermission.append(permissions.get(i).getLibPermission(context));
                if(i<permissions.size()-1){
                    sbPermission.append(" / ");
                }
            }
            return "Intervention superviseur : "+superviseur.getLogin()+" "+docLineWCarac.getLibelle()+" ("+sbPermission+")";
        }
    }


    public static class VENDEUR_INTERVENTION_SUPERVISEUR extends HistoriqueVendeurAction {
        /**
         * Here the model is the supervisor; params hold the modified seller's key and the
         * permissions.
         */
        public VENDEUR_INTERVENTION_SUPERVISEUR(LMBVendeur superviseur, LMBVendeur vendeurModifie, List<LMBPermission> permissions) {
            super(superviseur);
            this.jsonParams = JSONObjectParcelable.create(
                    vendeurModifie.getKeyName(), vendeurModifie.getKeyValue(),
                    KEY_PERMISSIONS, LMBPermission.Permission.toJsonDetail(permissions));
        }

        /**
         * Shows only the joined permission labels, built the same way as the sale variant.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            List<LMBPermission.Permission> permissions = LMBPermission.Permission.fromJSONArray(GetterUtil.getJsonArray(jsonParams, KEY_PERMISSIONS));
            StringBuilder sbPermission = new StringBuilder();
            for(int i=0;i<permissions.size();i++){
                sbPermission.append(permissions.get(i).getLibPermission(context));
                if(i<permissions.size()-1){
                    sbPermission.append(" / ");
                }
            }
            return "Intervention superviseur : "+sbPermission;
        }
    }
    //endregion



    //region ANNULATION_REGLEMENT

    public static class VENDEUR_ANNULATION_REGLEMENT extends HistoriqueVendeurAction {
        /**
         * The payment is stored as its full JSON detail, so the description needs no database
         * lookup for it.
         */
        public VENDEUR_ANNULATION_REGLEMENT(LMDocument document, Reglement reglement) {
            super(document);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    KEY_REGLEMENT, reglement.toJSONDetail());
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            // Rebuilds the payment from the snapshot; the label and amount shown are those from
            // logging time.
            Reglement reglement = Reglement.fromJSON(GetterUtil.getJson(jsonParams, KEY_REGLEMENT));
            return "Annulation de règlement : "+reglement.getLibelle()+" ("+ LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmountDevise(), reglement.getDevise())+")";
        }
    }
    //endregion

    //region TRANSFERT_TABLE
    public static class UPDATE_TRANSFERT_TABLE extends HistoriqueVendeurAction {

        /**
         * Keys used only by this transfer action.
         */
        private static final String KEY_COMMANDE_FROM = "commande_from";
        private static final String KEY_COMMANDE_TO = "commande_to";
        private static final String KEY_DOC_LINES = "doc_lines";
        private static final String KEY_QTE_TRANSFERT = "qte_transfert";

        /**
         * Each transferred line is saved as its persistency map plus the moved quantity under
         * qte_transfert. HashMap iteration order is unspecified, so doc_lines order is not
         * predictable.
         */
        public UPDATE_TRANSFERT_TABLE(LMBMetaModel commandeFrom, LMBMetaModel commandeTo, HashMap<LMBDocLineCdc, Integer> linesTransfert) {
            super(commandeFrom);

            JSONArray jsonLines = new JSONArray();
            for(Map.Entry<LMBDocLineCdc, Integer> entry : linesTransfert.entrySet()){
                LMBDocLineCdc line = entry.getKey();
                int qteTransfert = entry.getValue();
                try{
                    JSONObject docJSON = new JSONObject(line.getMapForPersistency());
                    docJSON.put(KEY_QTE_TRANSFERT, qteTransfert);
                    jsonLines.put(docJSON);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The model is commandeFrom, so its key value appears both under its own key name and
            // under commande_from.
            this.jsonParams = JSONObjectParcelable.create(
                    this.model.getKeyName(), this.model.getKeyValue(),
                    KEY_COMMANDE_FROM, commandeFrom.getKeyValue(),
                    KEY_COMMANDE_TO, commandeTo.getKeyValue(),
                    KEY_DOC_LINES, jsonLines);
        }

        /**
         * Describes only the destination, loaded fresh from the database and named by the entry
         * subclass.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMBMetaModel document = UIFront.getById(new LMBSimpleSelectById(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, KEY_COMMANDE_TO)));
            String modelElementName = histo.getElementName(document);

            return "Transfert d'articles vers "+modelElementName;
        }
    }
    //endregion

    //region UPDATE_PUHT_ARTICLE
    public static class UPDATE_PUHT_ARTICLE extends HistoriqueVendeurAction {
        /**
         * The price is stored already formatted with currency, so the description shows the text
         * from logging time.
         */
        public UPDATE_PUHT_ARTICLE(LMBMetaModel model, BigDecimal price) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    "pu_ht", LMBPriceDisplay.getDisplayablePriceWithDevise(price));
        }

        /**
         * The article is fetched through the cache, so its label is the current record's, while
         * the price is the logged text.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMBArticle article = (LMBArticle) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            String price = GetterUtil.getString(jsonParams, "pu_ht");
            return CommonsCore.getResourceString(context, R.string.p_name_article)+" "+ article.getLibelle()+" - "+CommonsCore.getResourceString(context, R.string.article_prix_ht)+" : "+price;
        }
    }
    //endregion

    //region UPDATE_PUTTC_ARTICLE
    public static class UPDATE_PUTTC_ARTICLE extends HistoriqueVendeurAction {
        /**
         * Same as the HT variant, but stores and shows the tax-inclusive unit price under pu_ttc.
         */
        public UPDATE_PUTTC_ARTICLE(LMBMetaModel model, BigDecimal price) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    "pu_ttc", LMBPriceDisplay.getDisplayablePriceWithDevise(price));
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMBArticle article = (LMBArticle) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            String price = GetterUtil.getString(jsonParams, "pu_ttc");
            return CommonsCore.getResourceString(context, R.string.p_name_article)+" "+ article.getLibelle()+" - "+CommonsCore.getResourceString(context, R.string.article_prix_ttc)+" : "+price;
        }
    }
    //endregion

    //region DELETE_PANIER
    public static class DELETE_PANIER extends HistoriqueVendeurAction {

        /**
         * Params hold only the cart key.
         */
        public DELETE_PANIER(LMBMetaModel model) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue());
        }

        /**
         * The returned text is the fixed deletion string, whatever the document contains.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac document = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            return CommonsCore.getResourceString(context, R.string.ventes_suppression);
        }
    }
    //endregion

    //region UPDATE_TARIF_LINE
    public static class UPDATE_TARIF_LINE extends HistoriqueVendeurAction {

        /**
         * Params are filled only when the new tariff id differs from the line's current one;
         * otherwise jsonParams stays null and the entry has no PARAMS.
         */
        public UPDATE_TARIF_LINE(LMBMetaModel model, LMBDocLineStandard docLine, long id_tarif) {
            super(model);
            if((float)id_tarif != docLine.getIdTarif())
                this.jsonParams = JSONObjectParcelable.create(
                        model.getKeyName(), model.getKeyValue(),
                        docLine.getKeyName(), new JSONObjectParcelable(docLine.getMapForPersistency()),
                        "id_tarif", id_tarif);
        }

        /**
         * Concatenates the tariff change text (from the tariff's toString) with the line label
         * text.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine = docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            LMBTarifs tarif = (LMBTarifs) getObjectByID(LMBTarifs.class, GetterUtil.getLong(jsonParams, "id_tarif"));
            return CommonsCore.getResourceString(context, R.string.ventes_tarif_modification, tarif.toString())+CommonsCore.getResourceString(context, R.string.ventes_ligne, docLine.getLibelle());
        }
    }
    //endregion

    //region UPDATE_TARIF_PANIER
    public static class UPDATE_TARIF_PANIER extends HistoriqueVendeurAction {
        /**
         * Stores only the cart key and the new tariff id.
         */
        public UPDATE_TARIF_PANIER(LMBMetaModel model, Long id_tarif) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    "id_tarif", id_tarif);
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            // The tariff is fetched through the shared cache by its id.
            LMBTarifs tarif = (LMBTarifs) getObjectByID(LMBTarifs.class, GetterUtil.getLong(jsonParams, "id_tarif"));
            return CommonsCore.getResourceString(context, R.string.ventes_tarif_modification, tarif.toString());
        }
    }
    //endregion

    //region UPDATE_ATTENTE_REPRISE_PANIER
    public static class UPDATE_ATTENTE_REPRISE_PANIER extends HistoriqueVendeurAction {

        /**
         * A true type selects the hold text and false the recall text, as getDescription shows.
         */
        public UPDATE_ATTENTE_REPRISE_PANIER(LMBMetaModel model, boolean type) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    KEY_TYPE, type);
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            boolean type = GetterUtil.getBoolean(jsonParams, KEY_TYPE);
            return CommonsCore.getResourceString(context, type?R.string.ventes_attente:R.string.ventes_rappel);
        }
    }
    //endregion

    //region UPDATE_REMISE_PANIER
    public static class UPDATE_REMISE_PANIER extends HistoriqueVendeurAction {

        /**
         * Stores the discount's display text, so the description needs no lookup.
         */
        public UPDATE_REMISE_PANIER(LMBMetaModel model, Remise remise) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    KEY_REMISE_GLOBALE, remise.getDisplayableValue());
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            String remise = GetterUtil.getString(jsonParams, KEY_REMISE_GLOBALE);
            return CommonsCore.getResourceString(context, R.string.ventes_remise, remise);
        }
    }
    //endregion

    //region DELETE_LINE
    public static class DELETE_LINE extends HistoriqueVendeurAction {
        /**
         * Stores the line snapshot plus its label, quantity and TTC amount; the description uses
         * only the snapshot's label.
         */
        public DELETE_LINE(LMBMetaModel model, LMBDocLineStandard doc) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    doc.getKeyName(), new JSONObjectParcelable(doc.getMapForPersistency()),
                    "lib", doc.getLibelle(),
                    "qte", doc.getQuantity(),
                    "montant_ttc", doc.getMontantTtc());
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine = docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            return CommonsCore.getResourceString(context, R.string.ventes_ligne_suppression, docLine.getLibelle());
        }
    }
    //endregion

    //region UPDATE_VENDEUR_LINE
    public static class UPDATE_VENDEUR_LINE extends HistoriqueVendeurAction {

        /**
         * The line's current seller is the first entry of its seller details, or -1 when there are
         * none. Params are set only when that differs, e.g. no details and id_vendeur 5 gives -1
         * != 5, so it is logged.
         */
        public UPDATE_VENDEUR_LINE(LMBMetaModel model, LMBDocLineVente docLine, long id_vendeur) {
            super(model);
            long docLineIdVendeur = -1;
            if(docLine.getDetailVendeur().size()>0){
                docLineIdVendeur = docLine.getDetailVendeur().get(0).getIdVendeur();
            }
            if(docLineIdVendeur != id_vendeur)
                this.jsonParams = JSONObjectParcelable.create(
                        model.getKeyName(), model.getKeyValue(),
                        docLine.getKeyName(), new JSONObjectParcelable(docLine.getMapForPersistency()),
                        "id_vendeur", id_vendeur);
        }

        /**
         * The seller is loaded without the cache; String.valueOf guards the text against a null
         * pseudo.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine = docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            LMBVendeur vendeur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, GetterUtil.getLong(jsonParams, "id_vendeur")));
            return CommonsCore.getResourceString(context, R.string.ventes_vendeur_modification, String.valueOf(vendeur.getPseudo()))+CommonsCore.getResourceString(context, R.string.ventes_ligne, docLine.getLibelle());
        }
    }
    //endregion

    //region UPDATE_REMISE_LINE
    public static class UPDATE_REMISE_LINE extends HistoriqueVendeurAction {

        /**
         * Stores the line snapshot and the discount display text under remise_line.
         */
        public UPDATE_REMISE_LINE(LMBMetaModel model, LMBDocLineStandard docLine, Remise remise) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    docLine.getKeyName(), new JSONObjectParcelable(docLine.getMapForPersistency()),
                    KEY_REMISE_LINE, remise.getDisplayableValue());
        }

        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine = docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            return CommonsCore.getResourceString(context, R.string.ventes_ligne_remise, GetterUtil.getString(jsonParams, KEY_REMISE_LINE))+CommonsCore.getResourceString(context, R.string.ventes_ligne, docLine.getLibelle());
        }
    }
    //endregion

    //region UPDATE_PUTTC_TVA_LINE
    public static class UPDATE_PUTTC_TVA_LINE extends HistoriqueVendeurAction {

        /**
         * Stores the line snapshot, the formatted TTC price under pu_ttc and the tax object under
         * tva.
         */
        public UPDATE_PUTTC_TVA_LINE(LMBMetaModel model, LMBDocLineStandard docLineStdModif, BigDecimal puttc, LMBTaxe tvaModif) {
            super(model);
            this.jsonParams = JSONObjectParcelable.create(
                    model.getKeyName(), model.getKeyValue(),
                    docLineStdModif.getKeyName(), new JSONObjectParcelable(docLineStdModif.getMapForPersistency()),
                    "pu_ttc", LMBPriceDisplay.getDisplayablePriceWithDevise(puttc),
                    KEY_TVA, tvaModif);
        }

        /**
         * Each part is added only if its key is present, then the line label is always appended,
         * so an entry with neither gives just the line text.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine =  docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            String description = "";
            if(jsonParams.has("pu_ttc")){
                description += CommonsCore.getResourceString(context, R.string.ventes_ligne_pu_ttc, GetterUtil.getString(jsonParams, "pu_ttc"));
            }
            if(jsonParams.has(KEY_TVA)){
                description += CommonsCore.getResourceString(context, R.string.ventes_ligne_tva, GetterUtil.getString(jsonParams, KEY_TVA));
            }
            return description + CommonsCore.getResourceString(context, R.string.ventes_ligne, docLine.getLibelle());
        }
    }
    //endregion

    //region UPDATE_QUANTITY_LINE
    public static class UPDATE_QUANTITY_LINE extends HistoriqueVendeurAction {

        /**
         * Only decreases are recorded, as the signed difference: 5 down to 3 stores -2. An equal
         * or higher quantity leaves jsonParams null.
         */
        public UPDATE_QUANTITY_LINE(LMBMetaModel model, LMBDocLineStandard docLineStdModif, BigDecimal newQuantity) {
            super(model);
            BigDecimal lastQte = docLineStdModif.getQuantity();
            if(newQuantity.compareTo(lastQte) < 0){
                this.jsonParams = JSONObjectParcelable.create(
                        model.getKeyName(), model.getKeyValue(),
                        docLineStdModif.getKeyName(), new JSONObjectParcelable(docLineStdModif.getMapForPersistency()),
                        "qte", newQuantity.subtract(lastQte));
            }
        }

        /**
         * The stored difference is read as an int and shown as is, e.g. -2, followed by the line
         * label.
         */
        public static String getDescription(Context context, LMBHistoAbstract histo) {
            JSONObject jsonParams = histo.getHistoParams();
            LMDocumentWithCarac docCarac = (LMDocumentWithCarac) getObjectByID(histo.getMetaModelClass(), GetterUtil.getLong(jsonParams, histo.getMetaModelPrimary()));
            LMBDocLineWithCarac docLine =  docCarac.createDocLine(GetterUtil.getJson(jsonParams, histo.getMetaModelContentPrimary()));
            int qantity = GetterUtil.getInt(jsonParams, "qte");
            String description = CommonsCore.getResourceString(context, R.string.ventes_ligne_qty_down, String.valueOf(qantity));
            return description + CommonsCore.getResourceString(context, R.string.ventes_ligne, docLine.getLibelle());
        }
    }
    //endregion

    //region HistoriqueVendeurHolder
    public abstract static class HistoriqueVendeurHolder {
        /**
         * Shared by every subclass; the base getInstance returns it as is, so it stays null until
         * a subclass getInstance creates it.
         */
        protected static HistoriqueVendeurHolder SINGLETON = null;

        public static HistoriqueVendeurHolder getInstance(){
            return SINGLETON;
        }

        /**
         * Maps a text reference to its event type.
         */
        public abstract LMBHistoEventType.EventsType getEventTypeByRef(String ref);
    }
    //endregion

    //region LMBHistoriqueVendeurHolder
    public static class LMBHistoriqueVendeurHolder extends HistoriqueVendeurHolder {

        /**
         * Static list of entries created in this process; nothing here removes entries, and
         * saveInDatabase relies on each saved flag.
         */
        private static List<LMBHistoAbstract> historique = new ArrayList<>();

        /**
         * Hides the base getInstance and creates the holder lazily on first call.
         */
        public static HistoriqueVendeurHolder getInstance() {
            if (SINGLETON == null) {
                SINGLETON = new LMBHistoriqueVendeurHolder();
            }
            return SINGLETON;
        }

        @Override
        public LMBHistoEventType.EventsType getEventTypeByRef(String ref) {
            // ref must be non-null, since equals is called on it; any reference other than the
            // four listed returns null.
            if (ref.equals("VENTE")) {
                return new LMBHistoVente.EventTypeVente();
            } else if (ref.equals("ARTICLE")) {
                return new LMBHistoArticle.EventTypeArticle();
            } else if (ref.equals("VENDEUR")) {
                return new LMBHistoVendeur.EventTypeVendeur();
            } else if (ref.equals("COMMANDE")) {
                return new LMBHistoCommande.EventTypeCommande();
            }
            return null;
        }

        /**
         * Returns the live list, so callers see and may change the shared entries.
         */
        public static List<LMBHistoAbstract> getHistorique() {
            return historique;
        }

        public static void addHistorique(LMBHistoAbstract historique) {
            LMBHistoriqueVendeurHolder.historique.add(historique);
        }

        /**
         * For each event type, selects ids in its table whose date plus lifetime hours has passed:
         * date 1000 and lifetime 2 expire once now exceeds 1000 + 7200 = 8200. The join on the
         * event type table supplies lifetime.
         */
        public static void garbageByLifeTime() {
            // Both date and this timestamp are compared as seconds, since lifetime is multiplied
            // by 3600.
            int timestamp = DateUtils.getTimeStamp();
            List<LMBHistoEventType> listEventType = LMBHistoEventType.getEventTypes();
            for(LMBHistoEventType eventType : listEventType){
                LMBHistoAbstract histoEventType = eventType.getClassType();
                List idsToDelete = QueryExecutor.rawSelectValues("SELECT id_histo FROM " + histoEventType.getSQLTable() +
                        " LEFT JOIN historique__events_types ON "+histoEventType.getSQLTable()+".id_histo_event_type = historique__events_types.id_histo_event_type" +
                        " WHERE date + (lifetime * 3600) < "+timestamp);
                if(idsToDelete.size()>0){
                    // Ids are joined after a leading 0, e.g. ids 4 and 7 give IN (0, 4,7).
                    QueryExecutor.rawQuery("DELETE FROM " + histoEventType.getSQLTable() + " WHERE id_histo IN (0, "+ StringUtils.join(idsToDelete, ",")+")");
                }
            }
        }

        /**
         * Inserts every entry not yet saved and marks it only on success; a failed insert is
         * logged and retried on the next call.
         */
        public static void saveInDatabase(){
            List<LMBHistoAbstract> historique = getHistorique();
            if (historique != null) {
                for (LMBHistoAbstract histo : historique) {
                    if (!histo.saved) {
                        try {
                            QueryExecutor.insert(histo);
                            histo.saved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


    }
    //endregion

}
