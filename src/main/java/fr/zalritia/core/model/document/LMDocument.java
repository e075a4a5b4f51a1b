/*
 * Keeps one sale-side document as a column map (inherited from LMBAbstractDocument), alongside
 * in-memory objects for its standard lines, information lines, global discounts, payments, client
 * and seller. The constructors, the Parcel path and onLoadedFromDatabase rebuild those objects
 * from the columns mode, codec_remise_globale and detail_reglements. fillAttributs writes them
 * back before saving, building EDI parameters or parcelling. Most edits to lines, discounts or the
 * client end with updatePrices, which refreshes the global discounts and the stored totals, and
 * many then call trySave. Batch operations such as addLinesFrom and addMenuAndContent turn saving
 * off with enableSave(false) so that only the final state is written.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.holder.CheckVente;
import fr.zalritia.core.printer.TransactionOuvertureCaisse;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.model.utils.DocumentEditQteListener;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.WithRef;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentWrapperNew;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every sale-side document (ticket, order, quote, delivery note, invoice) and of the
 * basket. It holds the standard lines in the content table of the subclass, the information
 * lines in doc_lines_infos, the client and seller, the global discounts (codec_remise_globale),
 * the payments (detail_reglements), the calculation mode (mode) and the amounts.
 */
public abstract class LMDocument<DOC_LINE extends LMBDocLineStandard> extends LMBAbstractDocument<DOC_LINE> implements WithRef, WithLmUuid, CheckVente, TransactionOuvertureCaisse {

    /**
     * Column names of the document row. They are also the keys of its data map, and MONTANT_TTC
     * doubles as a JSON key in getDetails.
     */
    public static final String ID_CLIENT = "id_client";
    public static final String NOM_CLIENT = "nom_client";
    public static final String CLIENT_UUID_LM = "client_uuid_lm";
    public static final String CONTACT_REF_INTERNE = "contact_ref_interne";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ID_TARIF = "id_tarif";
    public static final String MODE = "mode";
    public static final String DATE_SAISIE = "date_saisie";
    public static final String DATE_VALIDATION = "date_validation";
    public static final String MONTANT_HT = "montant_ht";
    public static final String MONTANT_TTC = "montant_ttc";
    public static final String DETAIL_TAXES = "detail_taxes";
    public static final String MONTANT_REGLEMENTS = "montant_reglements";
    public static final String DETAIL_REGLEMENTS = "detail_reglements";
    public static final String REGLEMENTS_ANNULES = "reglements_annules";
    public static final String SIGNATURE_BASE64 = "signature_base64";
    public static final String NOTE = "note";
    public static final String CODEC_REMISE_GLOBALE = "codec_remise_globale";
    public static final String DETAIL_FIDELITES = "detail_fidelites";
    public static final String CODE_BARRE = "code_barre";
    public static final String IS_DEGRADE = "is_degrade";
    public static final String DETAILS_ACTIONS_LMB = "details_actions_lmb";
    public static final String DETAILS_INTERVENTIONS_SUPERVISEUR = "details_interventions_superviseur";
    public static final String LIB_MAGASIN = "lib_magasin";
    public static final String UUID_LM = "uuid_lm";

    /**
     * Starts from the company setting. The map and Parcel constructors and onLoadedFromDatabase
     * replace it with the value stored in the mode column. Field initialisers run after super(),
     * so this default is set before any constructor body.
     */
    protected MODE_CALCUL modeCALCUL = MODE_CALCUL.getCurrent();
    /**
     * Global discounts of the document. They are serialised into codec_remise_globale by
     * fillAttributs and rebuilt from that column by the Parcel constructor and
     * onLoadedFromDatabase. Several readers below treat null as "no discount".
     */
    protected RemisesInstanceObject remisesInstanceObject;
    /**
     * Free-text lines. They are not in the content list; they live in LMBDocLineInfo.SQL_TABLE,
     * filtered by document key and doc type, and are written through the extra inserts, updates
     * and deletes below.
     */
    protected List<LMBDocLineInfo> infoLines = new ArrayList<>();
    /**
     * Payments. They are rebuilt from detail_reglements on load and created lazily by
     * getReglements when null; fillAttributs only writes the payment columns while this field is
     * non-null.
     */
    protected Reglements reglements;
    /**
     * Null until the first setTicketEmisInfos call creates it; each later call appends one entry.
     */
    protected JSONArray strTicketEmisInfos;

    /**
     * Cached client, loaded lazily by getClient from the stored uuid or internal reference.
     */
    private Client client;
    /**
     * Cached seller, loaded lazily by getVendeur from id_vendeur.
     */
    private LMBVendeur vendeur;
    /**
     * While true, getMontantTTC and getMontantHT return the stored amounts (when present) instead
     * of summing the lines; cancel() sets it.
     */
    private boolean cancelling = false;
    private boolean global = true;

    //<editor-fold desc="Constructeurs">
    public LMDocument() {
        super();
        // initEmpty must run before the setData calls so the discounts and payments objects exist
        // for the document being built.
        initEmpty();
        // The entry date is the creation time, written in the formatter used for requests so that
        // parseDate can read it back.
        setData(DATE_SAISIE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(MODE, modeCALCUL);
        // A new document belongs to the seller logged in, when there is one.
        if (!VendeurHolder.getInstance().isNull()) {
            setVendeur(VendeurHolder.getCurrentVendeur());
        }
    }

    public LMDocument(HashMap<String, Object> data) {
        // The map already holds every column; only the in-memory objects are rebuilt here.
        super(data);
        // Lines and information lines start empty here and are not read from the map.
        contentList = new ArrayList<>();
        infoLines = new ArrayList<>();
        // The global discounts start empty here; unlike the Parcel constructor and
        // onLoadedFromDatabase, codec_remise_globale is not read at this point.
        remisesInstanceObject = new RemisesInstanceObject.Doc(this);
        reglements = Reglements.fromJSON(this, getDataAsString(DETAIL_REGLEMENTS));
        // A missing or unknown mode value gives TTC, through MODE_CALCUL.get.
        modeCALCUL = MODE_CALCUL.get(getDataAsString(getModeCalculCol()));
    }

    public LMDocument(LMBVendeur vendeur) {
        this();
        setVendeur(vendeur);
    }

    public LMDocument(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        this(client, vendeur, null, date, modeCalcul, idTarif);
    }

    /**
     * The client is set without its tariff and before the global discounts, so a document built
     * from another one keeps the tariff and the discounts it is given here.
     */
    public LMDocument(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super();
        initEmpty();
        // A null mode falls back to the company setting.
        this.modeCALCUL = modeCalcul == null ? MODE_CALCUL.getCurrent() : modeCalcul;
        // Written through getModeCalculCol so that a subclass storing the mode under another
        // column gets it there.
        setData(getModeCalculCol(), this.modeCALCUL);
        setData(DATE_SAISIE, LMBDateFormatters.getFormatterForRequest().format(date == null ? Calendar.getInstance().getTime() : date));
        // id_tarif is only written when a tariff is given; otherwise the column keeps whatever the
        // map holds.
        if (idTarif != null) {
            setData(ID_TARIF, idTarif);
        }
        // With a null seller the cached seller stays null and id_vendeur is not written.
        setVendeur(vendeur);
        if (client != null) {
            // Assigned directly instead of through setClient, so no active check is made, the
            // client's tariff is not copied, onSelectedForDoc is not called and prices are not
            // recomputed.
            this.client = client;
            setInfosClient(client);
        }
        // Only a Doc instance replaces the empty discounts that initEmpty created; null or any
        // other kind keeps the empty ones.
        if (remises instanceof RemisesInstanceObject.Doc) {
            this.remisesInstanceObject = remises;
        }
    }

    protected LMDocument(Parcel in) {
        // super restores the data map and the content list; the fields below are rebuilt from
        // those columns.
        super(in);
        modeCALCUL = MODE_CALCUL.get(getDataAsString(getModeCalculCol()));
        infoLines = new ArrayList<>();
        // The global discounts come back from codec_remise_globale, which writeToParcel refreshed
        // through fillAttributs before parcelling.
        remisesInstanceObject = RemisesInstanceObject.Doc.fromJSON(this, GetterUtil.getJson(getDataAsString(CODEC_REMISE_GLOBALE)));
        reglements = Reglements.fromJSON(this, getDataAsString(DETAIL_REGLEMENTS));
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        // Lines read from a parcel do not point to this instance, so each one is given back its
        // owner document.
        for (DOC_LINE line : getContentList()) {
            line.setDocument(this);
        }
    }

    /**
     * Keeps a content list that super() may already have created, but always replaces the
     * information lines, discounts and payments with empty ones.
     */
    private void initEmpty() {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        infoLines = new ArrayList<>();
        remisesInstanceObject = new RemisesInstanceObject.Doc(this);
        reglements = new Reglements(this);
    }
    //</editor-fold>

    //<editor-fold desc="Abstract methods">
    public abstract String getEvtModelName();

    public abstract String getNicePrefix();

    public abstract String getRefColName();

    public abstract String getReference();

    public abstract String getLibDoc(Context context, boolean maj);

    public abstract String getStatusesColName();

    public abstract String getSourceType();

    public abstract String getDisplayableLabel();

    public abstract String getHeaderTicketLib(Context context);

    public abstract String getDisplayableStatut(Context context);

    public abstract withDisplayableLib getStatut();

    public abstract List<? extends withDisplayableLib> getPossiblesStatus();

    public abstract boolean isValidated();

    public abstract boolean canAttachSignature();

    public abstract boolean canBePartiallyPaid();

    public abstract boolean hasFidelityManagement();

    public abstract boolean printTva();

    public abstract boolean updateStockOnValidationAllowed();

    public abstract void cancelDocument();

    public abstract List<DocumentOptions> getDocumentOptions();

    public abstract LMBUUID.ID_TYPE getTypeObjectIdForLmUuid();

    /**
     * Column names the subclass uses to tie content lines to the document and to their parent
     * line.
     */
    public abstract String getContentKeyName();

    public abstract String getContentDocKeyRefName();

    public abstract String getContentParentKeyName();

    /**
     * May be null; getAMLines then returns an empty list without querying.
     */
    public abstract String getAMTableName();

    public abstract String getAMKeyName();

    public abstract AMDocLine createAMLine(long idAm, long idLine, long idEffet, JSONObject datas);

    public abstract AMDocLine createAMLine(JSONObject datas);

    /**
     * Builds a line of the subclass's own kind. Every caller in this class copes with a null
     * result: it is reported as NOT_ADDED, returns -1 or is skipped.
     */
    public abstract DOC_LINE requestNewDocLineArticle(LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal pu, String comment);

    public abstract void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener);
    //</editor-fold>

    //<editor-fold desc="Types">
    public enum MODE_CALCUL {
        TTC, HT;

        /**
         * Cache shared by every document in the process. It is filled on first use and replaced
         * only by refresh.
         */
        private static MODE_CALCUL current;

        /**
         * The company setting document_base_calcul, read once and kept until refresh.
         */
        public static MODE_CALCUL getCurrent() {
            if (current == null) {
                refresh();
            }
            return current;
        }

        public static void refresh() {
            // Re-reads the company setting. Documents already built keep their own modeCALCUL.
            current = get(RoverCashVariableInstance.DOCUMENT_BASE_CALCUL.get());
        }

        /**
         * Unknown or empty values give TTC.
         */
        public static MODE_CALCUL get(String value) {
            // The comparison ignores case: "ht" or "HT" gives HT, while "", null or "abc" all give
            // TTC.
            if (StringUtils.isNotBlank(value)) {
                for (MODE_CALCUL mode : values()) {
                    if (mode.name().equalsIgnoreCase(value)) {
                        return mode;
                    }
                }
            }
            return TTC;
        }
    }

    /**
     * The constant names are the doc type codes looked up with valueOf, which is case-sensitive:
     * "tic" maps to LMBVente, "TIC" is not found.
     */
    public enum DocTypes {
        tic(LMBVente.class),
        cdc(LMBCommande.class),
        blc(LMBBlc.class),
        dev(LMBDevis.class),
        fac(LMBFacture.class),
        bdp(LMBBonPreparation.class);

        /**
         * Bounded by LMBAbstractDocument, which is why getDocumentByIdAndType checks that the
         * class is an LMDocument before casting.
         */
        public final Class<? extends LMBAbstractDocument> docClass;

        DocTypes(Class<? extends LMBAbstractDocument> docClass) {
            this.docClass = docClass;
        }
    }

    public enum DocumentOptions {
        REMISE_GLOBALE, OPTIONS_GENERALES, MISE_EN_ATTENTE, ANIMATION_MARKETING, LIVRAISON, IMPRESSION, ENVOI
    }

    public enum ResultSetClient {
        SUCCESS(R.string.client_added_to_vente),
        CLIENT_NOT_ACTIF(R.string.client_archived);

        /**
         * String resource id of the message shown to the user for this outcome.
         */
        public final int messageID;

        ResultSetClient(int messageID) {
            this.messageID = messageID;
        }
    }

    public interface OnDeleteDocLineListener {
        /**
         * Called instead of removing the last standard line of the document; the caller decides
         * what to do with the document (abandon it, keep it...).
         */
        void onDeleteLastLine();
    }

    /**
     * Where and how an article was added to the document: mode of entry (typed or scanned), the
     * search function that found it (motif) and the value typed or scanned. Kept on each line in
     * its quantity details.
     */
    public static class SourceAddArticle {

        /**
         * The same key is used for Intent extras and Bundle entries, and the value is always the
         * JSON text of the source.
         */
        public static final String EXTRA_SOURCE = "source_add_article";
        private static final String JSON_MODE_SAISIE = "mode_saisie";
        private static final String JSON_MOTIF = "motif_recherche";
        private static final String JSON_VALEUR = "valeur_saisie";

        public enum ModeSaisie {keyed, scanned}

        private ModeSaisie modeSaisie;
        private String motifRecherche;
        private String valeurSaisie;

        public SourceAddArticle() {
        }

        /**
         * Mode names are matched case-sensitively, so "Scanned" or a missing mode leaves
         * modeSaisie null. Blank strings become null, so isEmpty and toJSON treat them as absent.
         */
        public SourceAddArticle(JSONObject json) {
            String mode = GetterUtil.getString(json, JSON_MODE_SAISIE);
            for (ModeSaisie m : ModeSaisie.values()) {
                if (m.name().equals(mode)) {
                    modeSaisie = m;
                }
            }
            motifRecherche = StringUtils.defaultIfBlank(GetterUtil.getString(json, JSON_MOTIF), null);
            valeurSaisie = StringUtils.defaultIfBlank(GetterUtil.getString(json, JSON_VALEUR), null);
        }

        public ModeSaisie getModeSaisie() {
            return modeSaisie;
        }

        public void setModeSaisie(ModeSaisie modeSaisie) {
            this.modeSaisie = modeSaisie;
        }

        public String getMotifRecherche() {
            return motifRecherche;
        }

        public void setMotifRecherche(String motifRecherche) {
            this.motifRecherche = motifRecherche;
        }

        public String getValeurSaisie() {
            return valeurSaisie;
        }

        public void setValeurSaisie(String valeurSaisie) {
            this.valeurSaisie = valeurSaisie;
        }

        /**
         * True when nothing is known about the addition.
         */
        public boolean isEmpty() {
            return modeSaisie == null && StringUtils.isBlank(motifRecherche) && StringUtils.isBlank(valeurSaisie);
        }

        /**
         * Only non-null fields are written, so a source read back through the JSON constructor has
         * the same values. A blank string set through a setter is written, but it reads back as
         * null.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                if (modeSaisie != null) json.put(JSON_MODE_SAISIE, modeSaisie.name());
                if (motifRecherche != null) json.put(JSON_MOTIF, motifRecherche);
                if (valeurSaisie != null) json.put(JSON_VALEUR, valeurSaisie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Lets callers pass the result straight to toJSON or to the getters without a null check.
         */
        public static SourceAddArticle nonNull(SourceAddArticle source) {
            return source == null ? new SourceAddArticle() : source;
        }

        public static void add(Intent intent, SourceAddArticle source) {
            if (intent != null && source != null) {
                intent.putExtra(EXTRA_SOURCE, source.toJSON().toString());
            }
        }

        public static void add(Bundle bundle, SourceAddArticle source) {
            if (bundle != null && source != null) {
                bundle.putString(EXTRA_SOURCE, source.toJSON().toString());
            }
        }

        public static SourceAddArticle get(Intent intent) {
            // getExtras() can be null when the intent has no extras; get(Bundle) turns that into
            // an empty source.
            return intent == null ? new SourceAddArticle() : get(intent.getExtras());
        }

        /**
         * Never null: a bundle without a source gives an empty one.
         */
        public static SourceAddArticle get(Bundle bundle) {
            if (bundle == null || !bundle.containsKey(EXTRA_SOURCE)) {
                return new SourceAddArticle();
            }
            return new SourceAddArticle(GetterUtil.getJson(bundle.getString(EXTRA_SOURCE)));
        }

        /**
         * A null list gives an empty array and null entries are skipped.
         */
        public static JSONArray toJSONArray(List<SourceAddArticle> sources) {
            JSONArray array = new JSONArray();
            if (sources != null) {
                for (SourceAddArticle source : sources) {
                    if (source != null) array.put(source.toJSON());
                }
            }
            return array;
        }

        /**
         * Entries that are not JSON objects are skipped, so the result can be shorter than the
         * array.
         */
        public static List<SourceAddArticle> fromJSONArray(JSONArray array) {
            List<SourceAddArticle> sources = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) sources.add(new SourceAddArticle(json));
                }
            }
            return sources;
        }
    }

    /**
     * A call made to the back office while the document was being built (avoirs, coupons, wallet,
     * duty-free checks...). Every action is kept in details_actions_lmb; an action that could not
     * be made because the terminal was offline is marked degraded so it can be replayed, and the
     * document is then flagged is_degrade.
     */
    public static class ActionLMB {

        public enum Type {
            AVOIR_CLIENT_GET, AVOIR_CLIENT_CREATE, AVOIR_CLIENT_BURN,
            COUPON_CREATE, COUPON_BURN,
            PORTE_MONNAIE_GET, PORTE_MONNAIE_ACTIVATION, PORTE_MONNAIE_TRANSACTION,
            CONTROLE_DETAXE_EXTERNE, ANNULATION_DETAXE_EXTERNE,
            GL_TICKET_POST
        }

        /**
         * The uuid identifies the action across rewrites; setActionDegrade finds the stored copy
         * by it.
         */
        private final String uuid;
        private final Type type;
        private final String date;
        private final JSONObject params;
        private boolean degrade;

        /**
         * A new action gets a random uuid, the current time in request format, empty params and a
         * non-degraded state.
         */
        public ActionLMB(Type type) {
            this(UUID.randomUUID().toString(), type, LMBDateFormatters.getFormatterForRequest().format(new Date()), new JSONObject(), false);
        }

        private ActionLMB(String uuid, Type type, String date, JSONObject params, boolean degrade) {
            this.uuid = uuid;
            this.type = type;
            this.date = date;
            // Null params are replaced so that addParam and addParams always have an object to
            // write into.
            this.params = params == null ? new JSONObject() : params;
            this.degrade = degrade;
        }

        public Type getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }

        public JSONObject getParams() {
            return params;
        }

        public boolean isDegrade() {
            return degrade;
        }

        public void setDegrade(boolean degrade) {
            this.degrade = degrade;
        }

        /**
         * A JSONException is printed and the action is kept without that parameter.
         */
        public void addParam(String key, String value) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies every key of values into params, overwriting keys that are already there.
         */
        public void addParams(JSONObject values) {
            if (values == null) return;
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    params.put(key, values.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * degrade is written as 1 or 0, and fromJSON reads it back by comparing with 1.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", uuid);
                json.put("type", type.name());
                json.put("date", date);
                json.put("params", params);
                json.put("degrade", degrade ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * A missing type (valueOf on null throws) and an unknown name both give null, and
         * getActionsLMB then drops the entry.
         */
        public static ActionLMB fromJSON(JSONObject json) {
            Type type;
            try {
                type = Type.valueOf(GetterUtil.getString(json, "type"));
            } catch (Exception e) {
                return null;
            }
            // Only a stored degrade of exactly 1 restores a degraded action; 0, a missing value or
            // any other number gives false.
            return new ActionLMB(GetterUtil.getString(json, "uuid"), type, GetterUtil.getString(json, "date"),
                    GetterUtil.getJson(json, "params"), GetterUtil.getInt(json, "degrade") == 1);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Static">
    public static Class<? extends LMBAbstractDocument> getClassForDocType(String docType) {
        // valueOf throws for null or unknown codes, and those fall back to the ticket class: "fac"
        // gives LMBFacture, while "xyz" or null gives LMBVente.
        try {
            return DocTypes.valueOf(docType).docClass;
        } catch (Exception e) {
            return LMBVente.class;
        }
    }

    /**
     * Loads a document from its key and type (DocTypes name); null when the type or the row is
     * unknown.
     */
    public static LMDocument getDocumentByIdAndType(long id, String docType) {
        // Unlike getClassForDocType, an unknown code gives null here rather than the ticket class.
        Class<? extends LMBAbstractDocument> classe;
        try {
            classe = DocTypes.valueOf(docType).docClass;
        } catch (Exception e) {
            return null;
        }
        // DocTypes allows any LMBAbstractDocument, so a class that is not an LMDocument is refused
        // before the cast.
        if (!LMDocument.class.isAssignableFrom(classe)) {
            return null;
        }
        return (LMDocument) UIFront.getById(classe, id, true);
    }

    /**
     * Builds a standard line of the document's own kind from an EDI line.
     */
    public static LMBDocLine fromJson(LMBAbstractDocument doc, JSONObject json) {
        // The document's own fromJsonObject builds the line. Anything other than a standard line,
        // or a document that is not an LMDocument, gives null.
        if (doc instanceof LMDocument) {
            LMDocument document = (LMDocument) doc;
            Object line = document.fromJsonObject(json);
            if (line instanceof LMBDocLineStandard) {
                ((LMBDocLineStandard) line).setDocument(document);
                return (LMBDocLine) line;
            }
        }
        return null;
    }

    /**
     * Loads the document's client (locally, then remotely when needed) off the main thread, sets
     * it on the document and runs onEnd.
     */
    public static void initClientDoc(final LMDocument document, final Runnable onEnd) {
        // One new thread per call. onEnd runs after both a success and an error, and this code
        // does not switch back to the main thread first, so UI work in onEnd must be posted by the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClientUtils.loadClientFromDoc(document, new ClientUtils.loadClientListener() {
                    @Override
                    public void onClientLoaded(Client loaded) {
                        if (loaded != null) {
                            // The field is set directly rather than through setClient, so client
                            // columns, tariff and prices are left as they were; a null result
                            // keeps the current client.
                            document.client = loaded;
                        }
                        if (onEnd != null) onEnd.run();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (onEnd != null) onEnd.run();
                    }
                });
            }
        }).start();
    }
    //</editor-fold>

    //<editor-fold desc="Identité">
    @Override
    public void setRef(String ref) {
        // The reference column is named by the subclass.
        setData(getRefColName(), ref);
    }

    public MODE_CALCUL getModeCalcul() {
        // Falls back to the company setting when no mode was read.
        return modeCALCUL == null ? MODE_CALCUL.getCurrent() : modeCALCUL;
    }

    /**
     * Overridable so that a subclass can store the calculation mode under another column; the
     * constructors and onLoadedFromDatabase read and write through it.
     */
    public String getModeCalculCol() {
        return MODE;
    }

    public String getUuidCol() {
        return UUID_LM;
    }

    public String getContactRefInterneCol() {
        return CONTACT_REF_INTERNE;
    }

    public String getDocType() {
        return getDocTypeString();
    }

    public boolean isVente() {
        return this instanceof LMBVente;
    }

    public boolean isCommande() {
        return this instanceof LMBCommande;
    }

    public boolean isDevis() {
        return this instanceof LMBDevis;
    }

    public boolean isBonLivraison() {
        return this instanceof LMBBlc;
    }

    /**
     * What a drawer opening records about the document that caused it.
     */
    @Override
    public JSONObject getDetails() {
        // A JSONException is printed, and the keys put before it are still returned.
        JSONObject details = new JSONObject();
        try {
            details.put("type_doc", getDocTypeString());
            details.put(getKeyName(), getKeyValue());
            details.put("uuid_lm", getLmUuid());
            details.put("reference", getReference());
            details.put(MONTANT_TTC, getMontantTTC());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    public boolean isNote() {
        return false;
    }

    /**
     * A return is a document whose lines are all returned quantities.
     */
    public boolean isRetour() {
        // An empty or missing content list is not a return. Lines of -1 and -2 make a return;
        // lines of -1 and 0 do not, because 0 is not negative.
        if (getContentList() == null || getContentList().isEmpty()) return false;
        for (DOC_LINE line : getContentList()) {
            if (line.getQuantity().compareTo(BigDecimal.ZERO) >= 0) return false;
        }
        return true;
    }

    /**
     * Differs from isRetour: one line flagged by its own isRetour is enough here, while isRetour
     * needs every quantity to be negative.
     */
    public boolean hasDocLineRetour() {
        if (getContentList() == null) return false;
        for (DOC_LINE line : getContentList()) {
            if (line.isRetour()) return true;
        }
        return false;
    }

    public boolean isRefund() {
        // Only a strictly negative total counts; a zero total is not a refund.
        return getMontantTTC().compareTo(BigDecimal.ZERO) < 0;
    }

    public boolean isSameAs(LMDocument other) {
        // Needs the same concrete class and the same key, so a ticket and an order that share a
        // key value are different documents.
        return other != null && getClass() == other.getClass() && getKeyValue() == other.getKeyValue();
    }

    public String getNiceId() {
        return generateNiceId(this, getKeyValue());
    }

    public String getNiceIdWithoutPrefix() {
        // removeStart only cuts the prefix when the nice id starts with it: "AB12" with prefix
        // "AB" gives "12", and an id without the prefix comes back whole.
        return StringUtils.removeStart(getNiceId(), getNicePrefix());
    }

    public String getLMBReference() {
        return getRefLmb();
    }

    /**
     * The reference the back office knows when it exists, else the bar code, else the local
     * reference.
     */
    public String getReferenceForTransfert() {
        // For example, with no back-office reference and bar code "123", the result is "123"; with
        // neither, the local reference is used.
        if (StringUtils.isNotBlank(getLMBReference())) return getLMBReference();
        if (StringUtils.isNotBlank(getCodeBarre())) return getCodeBarre();
        return getReference();
    }

    public String getCodeBarre() {
        return getDataAsString(CODE_BARRE);
    }

    public void setCodeBarre(String codeBarre) {
        setData(CODE_BARRE, codeBarre);
    }

    public void updateCodeBarre() {
        // Writes only the bar code column with a direct SQL update, escaped through
        // sqlEscapeString. It bypasses doSaveOrUpdate, so other pending changes of the document
        // are not written by this call.
        QueryExecutor.rawQuery("UPDATE " + getSQLTable() + " SET " + CODE_BARRE + " = " + android.database.DatabaseUtils.sqlEscapeString(getCodeBarre())
                + " WHERE " + getKeyName() + " = " + getKeyValue());
    }

    public String getDisplayableDocType(Context context) {
        return getDisplayableLabel();
    }

    public String getDuplicataLabel(Context context) {
        return getHeaderTicketLib(context) + " " + getReference();
    }

    public Date getCreationDate() {
        // Both dates are parsed with the request formatter; a blank or unparsable value gives
        // null.
        return parseDate(getDataAsString(DATE_SAISIE));
    }

    public void setCreationDate(Date date) {
        setData(DATE_SAISIE, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public void updateCreationDate() {
        setCreationDate(Calendar.getInstance().getTime());
    }

    public Date getValidationDate() {
        return parseDate(getDataAsString(DATE_VALIDATION));
    }

    private static Date parseDate(String value) {
        if (StringUtils.isBlank(value)) return null;
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reloads one column of this document from its stored row.
     */
    public void retrieveData(String column) {
        // An unsaved document (key 0 or less) has no row to read, so the call does nothing.
        if (getKeyValue() > 0) {
            retrieveData(getKeyName(), String.valueOf(getKeyValue()), column);
        }
    }

    public long getIdTarif() {
        return getDataAsLong(ID_TARIF);
    }

    public void setIdTarif(long idTarif) {
        setData(ID_TARIF, idTarif);
    }

    public Long getVersion() {
        // In this base class the version is always 0 and setVersion keeps nothing, so
        // incrementVersion only has an effect in subclasses that override both.
        return 0L;
    }

    public void setVersion(Long version) {
    }

    public void incrementVersion() {
        Long version = getVersion();
        // A null version starts the count at 1.
        setVersion(version == null ? 1L : version + 1);
    }

    public String getLib_magasin() {
        return getDataAsString(LIB_MAGASIN);
    }

    public void setMagasin(String libMagasin) {
        setDataVolatile(LIB_MAGASIN, libMagasin);
        setData(LIB_MAGASIN, libMagasin);
    }

    public String getCaisseRefInterne() {
        // The cash register reference comes from the payment terminal module, not from the
        // document's own data.
        return RCTpe.getCaisseRefInterne();
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    public void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean manageAM() {
        return true;
    }

    public boolean hasToBePrint() {
        return true;
    }

    public boolean acceptPayments() {
        return true;
    }

    public boolean canDeleteReglements() {
        // Payments can be removed only until the document is validated.
        return !isValidated();
    }

    public boolean needSignatureForValidate() {
        return false;
    }

    public LMDocument getFinalDocumentToPrint() {
        return this;
    }

    public DocumentWrapper getDocWrapper(LMBImpression.TypeImpressions typeImpression, boolean toPrint, int nbImpression, LMBImpressionTicketModele ticketModele) {
        return new LMBDocumentWrapperNew(this, typeImpression, toPrint, nbImpression, ticketModele) {
            @Override
            protected LMBImpressionTicketModele getTicketModele() {
                // An explicit ticket model wins; otherwise the manager's current model is used
                // each time the wrapper asks.
                if (ticketModele != null) {
                    return ticketModele;
                }
                return TicketModelManager.getInstance().getTicketModele();
            }
        };
    }

    /**
     * The printed ticket kept with the document (column ticket_json), empty when none was kept.
     */
    public JSONArray getTicketJSON() {
        return GetterUtil.getJsonArray(getData("ticket_json"));
    }

    /**
     * Keeps which outputs were chosen when the ticket was handed over (printed, mailed), sent
     * with the document as ticket_emis.
     */
    public void setTicketEmisInfos(Boolean printed, Boolean mailed, boolean duplicata) {
        // Created on the first call, so earlier entries are kept and each call appends one.
        if (strTicketEmisInfos == null) {
            strTicketEmisInfos = new JSONArray();
        }
        JSONObject info = new JSONObject();
        try {
            info.put("date", LMBDateFormatters.getFormatterForRequest().format(new Date()));
            // A null Boolean counts as not done: printed = null and mailed = true give impression
            // 0 and mail 1.
            info.put("impression", printed != null && printed ? 1 : 0);
            info.put("mail", mailed != null && mailed ? 1 : 0);
            info.put("duplicata", duplicata ? 1 : 0);
            info.put("id_vendeur", VendeurHolder.getCurrentId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strTicketEmisInfos.put(info);
    }

    /**
     * Rebuilds the values that are derived from the lines and payments (amounts, taxes, payment
     * details, discounts) before the document is written or sent.
     */
    public void refreshExtraParams() {
        // Kept as an override point for subclasses; here it only refreshes the derived columns.
        fillAttributs();
    }

    public void fillAttributs() {
        // Goes through getMontantTTC, so a cancelling document keeps its stored amount instead of
        // a recomputed one.
        setData(MONTANT_TTC, getMontantTTC());
        setData(MONTANT_HT, getMontantHT());
        setData(DETAIL_TAXES, TVAResume.getTvasLines(this).toString());
        // An empty string is stored when there is no discounts object.
        setData(CODEC_REMISE_GLOBALE, remisesInstanceObject == null ? "" : remisesInstanceObject.toJson().toString());
        // Checks the field rather than calling getReglements, so when no payments object exists
        // the stored payment columns are left unchanged.
        if (reglements != null) {
            setData(MONTANT_REGLEMENTS, getMontantReglementsFromPayments());
            setData(DETAIL_REGLEMENTS, reglements.getJSONDetailReglements().toString());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Client">
    public Client getClient() {
        // Loads only when a uuid or an internal reference is stored. A failed load leaves the
        // field null, so the next call tries again.
        if (client == null && (StringUtils.isNotBlank(getClientUuidLm()) || StringUtils.isNotBlank(getContactRefInterne()))) {
            client = ClientUtils.loadFromDoc(this);
        }
        return client;
    }

    public boolean hasClient() {
        // May trigger a client load through getClient.
        return getClient() != null;
    }

    public long getIdClient() {
        return getDataAsLong(ID_CLIENT);
    }

    public String getClientUuidLm() {
        return getDataAsString(CLIENT_UUID_LM);
    }

    public String getContactRefInterne() {
        return getDataAsString(getContactRefInterneCol());
    }

    public void setContactRefInterne(String ref) {
        setData(getContactRefInterneCol(), ref);
    }

    public String getNomClient() {
        return getDataAsString(NOM_CLIENT);
    }

    public String getClientName(Context context) {
        // The stored name comes first, so no client is loaded just to display it.
        if (StringUtils.isNotBlank(getNomClient())) {
            return getNomClient();
        }
        Client c = getClient();
        // Without a stored name or a loaded client, the counter customer label is shown.
        return c == null ? Client.CLIENT_COMPTOIR_NAME : Client.getDisplayableName(c);
    }

    /**
     * The identifier the marketing conditions use for the client: its uuid, else its internal
     * reference.
     */
    public String getClientIdentifier() {
        // For example, with a blank uuid and internal reference "C42", the identifier is "C42".
        if (StringUtils.isNotBlank(getClientUuidLm())) return getClientUuidLm();
        return getContactRefInterne();
    }

    public void initClientByUuid(String uuid) {
        // The uuid is written before loading because ClientUtils.loadFromDoc receives only the
        // document. A blank uuid clears the cached client but leaves the other client columns as
        // they are.
        setData(CLIENT_UUID_LM, uuid);
        client = null;
        if (StringUtils.isNotBlank(uuid)) {
            client = ClientUtils.loadFromDoc(this);
            // When no client is found, the name, id and internal reference columns keep their
            // previous values.
            if (client != null) setInfosClient(client);
        }
    }

    protected void setInfosClient(Client client) {
        // A null client resets the four client columns to 0 or an empty string.
        if (client != null) {
            setData(ID_CLIENT, client.getKeyValue());
            setData(NOM_CLIENT, Client.getDisplayableName(client));
            setData(CLIENT_UUID_LM, client.getLmUuid());
            setData(getContactRefInterneCol(), client.getRef_interne());
        } else {
            setData(ID_CLIENT, 0);
            setData(NOM_CLIENT, "");
            setData(CLIENT_UUID_LM, "");
            setData(getContactRefInterneCol(), "");
        }
    }

    public ResultSetClient setClient(Client client) {
        return setClient(client, true);
    }

    /**
     * Sets or clears (null) the client. An inactive client is refused. The client's tariff
     * becomes the document's, and the prices are computed again.
     */
    public ResultSetClient setClient(Client newClient, boolean isManualySelected) {
        // An inactive client is refused before anything changes: there is no hook, no callback and
        // the current client is kept.
        if (newClient != null && !newClient.isActif()) {
            return ResultSetClient.CLIENT_NOT_ACTIF;
        }
        Client old = this.client;
        if (newClient == null) {
            beforeRemoveClient();
            // Uses the cached field, so a client that was never loaded gets no onClientRemove or
            // deselection callback.
            if (old != null) {
                old.onClientRemove(this);
                old.onSelectedForDoc(this, false);
            }
        } else {
            // Replacing one client with another only runs beforeAddClient; the previous client is
            // not notified.
            beforeAddClient();
        }
        this.client = newClient;
        setInfosClient(newClient);
        if (newClient != null) {
            // The client's tariff is copied only when it is positive; otherwise the document keeps
            // its current tariff.
            if (newClient.getId_tarif() > 0) {
                setIdTarif(newClient.getId_tarif());
            }
            newClient.onSelectedForDoc(this, isManualySelected);
        }
        // Recomputes discounts and totals but does not save; removeCurrentClient is the variant
        // that also saves.
        updatePrices();
        return ResultSetClient.SUCCESS;
    }

    public ResultSetClient removeCurrentClient() {
        ResultSetClient result = setClient(null);
        trySave();
        return result;
    }

    protected void beforeAddClient() {
    }

    protected void beforeRemoveClient() {
    }
    //</editor-fold>

    //<editor-fold desc="Vendeur">
    public LMBVendeur getVendeur() {
        // Lazy load from id_vendeur; an id of 0 or less gives null.
        if (vendeur == null && getIdVendeur() > 0) {
            vendeur = UIFront.getById(LMBVendeur.class, getIdVendeur());
        }
        return vendeur;
    }

    public long getIdVendeur() {
        return getDataAsLong(ID_VENDEUR);
    }

    public void setVendeur(LMBVendeur vendeur) {
        this.vendeur = vendeur;
        // A null seller clears only the cache and id_vendeur stays, so the next getVendeur loads
        // the former seller again.
        if (vendeur != null) {
            setData(ID_VENDEUR, vendeur.getKeyValue());
        }
    }

    public void setCurrentVendeurIfNull() {
        // Goes through getVendeur, so a stored seller id counts as a seller even before it has
        // been loaded.
        if (getVendeur() == null) {
            setVendeur(VendeurHolder.getCurrentVendeur());
        }
    }

    /**
     * Records that a supervisor allowed the current seller an action he is not permitted
     * (details_interventions_superviseur).
     */
    public void addInterventionSuperviseur(LMBVendeur vendeurCourant, LMBVendeur superviseur, LMBPermission permission) {
        // Re-reads the column at each call and appends, so earlier interventions are kept. A null
        // seller or supervisor is recorded as 0, and a null permission as "".
        JSONArray interventions = GetterUtil.getJsonArray(getDataAsString(DETAILS_INTERVENTIONS_SUPERVISEUR));
        JSONObject intervention = new JSONObject();
        try {
            intervention.put("date", LMBDateFormatters.getFormatterForRequest().format(new Date()));
            intervention.put("id_vendeur", vendeurCourant == null ? 0 : vendeurCourant.getKeyValue());
            intervention.put("id_superviseur", superviseur == null ? 0 : superviseur.getKeyValue());
            intervention.put("permission", permission == null ? "" : permission.getKeyValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        interventions.put(intervention);
        setData(DETAILS_INTERVENTIONS_SUPERVISEUR, interventions.toString());
    }
    //</editor-fold>

    //<editor-fold desc="Actions LMB">
    public List<ActionLMB> getActionsLMB() {
        // Entries that are not objects or whose type is unknown are dropped, so the next write
        // through setActionsLMB removes them from the column.
        List<ActionLMB> actions = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(getDataAsString(DETAILS_ACTIONS_LMB));
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ActionLMB action = json == null ? null : ActionLMB.fromJSON(json);
            if (action != null) actions.add(action);
        }
        return actions;
    }

    private void setActionsLMB(List<ActionLMB> actions) {
        JSONArray array = new JSONArray();
        boolean degrade = false;
        for (ActionLMB action : actions) {
            array.put(action.toJSON());
            // is_degrade is recomputed from the whole list at each write: 1 as soon as one action
            // is degraded, else 0.
            degrade |= action.isDegrade();
        }
        setData(DETAILS_ACTIONS_LMB, array.toString());
        setData(IS_DEGRADE, degrade ? 1 : 0);
    }

    public void addActionLMB(ActionLMB action) {
        // Does not save and does not check the uuid, so adding the same action twice stores two
        // entries.
        List<ActionLMB> actions = getActionsLMB();
        actions.add(action);
        setActionsLMB(actions);
    }

    /**
     * Marks the action as made offline; the document is flagged degraded and saved.
     */
    public void setActionDegrade(ActionLMB action) {
        // The caller's action object is marked first. Every stored entry with the same uuid is
        // replaced by it, and an unknown uuid is appended.
        action.setDegrade(true);
        List<ActionLMB> actions = getActionsLMB();
        boolean found = false;
        for (int i = 0; i < actions.size(); i++) {
            if (StringUtils.equals(actions.get(i).getUuid(), action.getUuid())) {
                actions.set(i, action);
                found = true;
            }
        }
        if (!found) actions.add(action);
        setActionsLMB(actions);
        trySave();
    }
    //</editor-fold>

    //<editor-fold desc="Montants">
    public BigDecimal getMontantTTC() {
        // Uses the stored amount when there is no content list, or when the list is empty,
        // cancelling or cancelled and a stored value exists. A cancelling document with 12.50
        // stored returns 12.50 even if its lines now sum to something else; an empty list with no
        // stored value is computed as 0.
        if (getContentList() == null || ((getContentList().isEmpty() || isCancelling() || isCancelled()) && hasData(MONTANT_TTC))) {
            return GetterUtil.getBigDecimal(getDataAsString(MONTANT_TTC));
        }
        return getMontantWithGlobales(true, true);
    }

    public BigDecimal getMontantHT() {
        // Same rule as getMontantTTC, applied to the amount without taxes.
        if (getContentList() == null || ((getContentList().isEmpty() || isCancelling() || isCancelled()) && hasData(MONTANT_HT))) {
            return GetterUtil.getBigDecimal(getDataAsString(MONTANT_HT));
        }
        return getMontantWithGlobales(true, false);
    }

    public void setMontantTTC(BigDecimal montant) {
        setData(MONTANT_TTC, montant);
    }

    public void setMontantHT(BigDecimal montant) {
        setData(MONTANT_HT, montant);
    }

    /**
     * The amount in the document's calculation mode.
     */
    public BigDecimal getMontant() {
        return getModeCalcul() == MODE_CALCUL.TTC ? getMontantTTC() : getMontantHT();
    }

    /**
     * Sum of the lines, with or without the global discounts spread on them.
     */
    public BigDecimal getMontantWithGlobales(boolean withGlobales, boolean ttc) {
        // Line amounts are added unrounded, and the sum is rounded once at the end. With 2
        // currency decimals, 1.005 + 2.000 = 3.005 rounds HALF_UP to 3.01.
        BigDecimal total = BigDecimal.ZERO;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                if (withGlobales) {
                    total = total.add(ttc ? line.getMontantTtcWithGlobale() : line.getMontantHtWithGlobale());
                } else {
                    total = total.add(ttc ? line.getMontantTtc() : line.getMontantHt());
                }
            }
        }
        return total.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    public BigDecimal getToPayValue() {
        // Goes through getReglements, so a document with no payments object gets one built from
        // detail_reglements.
        return getReglements().getToPayValue();
    }

    public boolean isPaid() {
        // compareTo ignores the scale, so 0.00 counts as paid; an overpaid document has a negative
        // value and is not paid.
        return getToPayValue().compareTo(BigDecimal.ZERO) == 0;
    }

    public BigDecimal getMontantReglementsFromPayments() {
        return getReglements().getPaidValue();
    }

    /**
     * Discount amount (lines and global) applied on the document.
     */
    public BigDecimal getTotalRemiseApplied() {
        // Adds each line's TTC discount amount, child lines included, without rounding to the
        // currency scale.
        BigDecimal total = BigDecimal.ZERO;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                total = total.add(line.getTotalRemiseAmtTTC());
            }
        }
        return total;
    }

    public BigDecimal getRemiseMontantApplique() {
        return remisesInstanceObject == null ? BigDecimal.ZERO : remisesInstanceObject.getMontantApplique();
    }

    public boolean haveRemise() {
        // Any global discount, or any line with its own discount, is enough.
        if (remisesInstanceObject != null && !remisesInstanceObject.isEmpty()) return true;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                if (line.haveRemise()) return true;
            }
        }
        return false;
    }

    /**
     * Applies the global discounts on the lines and stores the new totals.
     */
    public void updatePrices() {
        // The discounts are refreshed first so the lines carry their current share of the global
        // discounts before the totals are summed. Nothing is saved here.
        if (remisesInstanceObject != null) {
            remisesInstanceObject.refresh();
        }
        // Without a content list the stored totals are left as they are.
        if (getContentList() != null) {
            setMontantTTC(getMontantWithGlobales(true, true));
            setMontantHT(getMontantWithGlobales(true, false));
        }
    }
    //</editor-fold>

    //<editor-fold desc="Paiements">
    public Reglements getReglements() {
        // Built lazily from detail_reglements, so setPayments(null) makes the next call rebuild
        // from the stored column.
        if (reglements == null) {
            reglements = Reglements.fromJSON(this, getDataAsString(DETAIL_REGLEMENTS));
        }
        return reglements;
    }

    public List<Reglement> getReglementList() {
        return getReglements().getList();
    }

    public void setPayments(Reglements reglements) {
        // The payments object is given this document so its computations refer to it.
        this.reglements = reglements;
        if (reglements != null) {
            reglements.setDocument(this);
        }
    }

    /**
     * A payment is cancelled by adding its opposite, stored as a payment of its own.
     */
    public void annulationReglement(Reglement reglement) {
        // The opposite payment is copied from the original's detail, so it keeps the same mode and
        // details with both amounts negated. A 20.00 payment therefore leaves 20.00 and -20.00 in
        // the list, and the original stays there too.
        Reglement annulation = Reglement.fromJSON(reglement.toJSONDetail());
        annulation.setAmount(reglement.getAmount().negate());
        annulation.setAmountDevise(reglement.getAmountDevise().negate());
        annulation.setIdReglement(-1);
        annulation.setIdCaisseMoveType(TiroirCaisseMoveType.MOUVEMENT_TYPE.reglement.getId());
        // A fresh uuid keeps the cancelling entry distinct from the payment it cancels.
        LMBUUID.hardGenerateUUID(annulation);
        getReglements().addReglement(annulation);
        // The cancelled payment's detail is also appended to reglements_annules, and the document
        // is then saved.
        JSONArray annules = GetterUtil.getJsonArray(getDataAsString(REGLEMENTS_ANNULES));
        annules.put(reglement.toJSONDetail());
        setData(REGLEMENTS_ANNULES, annules.toString());
        trySave();
    }

    /**
     * When more was given than due, the change is given back as a cash payment of the opposite
     * amount.
     */
    public void completeWithRendu() {
        BigDecimal toPay = getToPayValue();
        // A to-pay value of -2.00 adds a cash payment of -2.00 with the change mode; zero or
        // positive values add nothing.
        if (toPay.compareTo(BigDecimal.ZERO) < 0) {
            getReglements().addReglement(new ReglementEspeces(ReglementMode.getRenduMonnaie(), toPay));
        }
    }

    public List<LMBClientAvoir> getUsedAvoir() {
        List<LMBClientAvoir> avoirs = new ArrayList<>();
        // Only payments that are ReglementAvoir instances with an attached credit note are
        // returned.
        for (Reglement reglement : getReglementList()) {
            // Used credit notes are the positive avoir payments; negative ones are generated.
            if (reglement instanceof ReglementAvoir && reglement.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                LMBClientAvoir avoir = ((ReglementAvoir) reglement).getAvoir();
                if (avoir != null) avoirs.add(avoir);
            }
        }
        return avoirs;
    }

    /**
     * Points spent on this document: the burnt points of all its loyalty details.
     */
    public BigDecimal getNbUsedPoints() {
        BigDecimal points = BigDecimal.ZERO;
        for (DetailFidelite detail : getDetailsFidelite()) {
            // Details without burnt points are skipped rather than counted as zero.
            if (detail.getBurnPoints() != null) {
                points = points.add(detail.getBurnPoints());
            }
        }
        return points;
    }

    /**
     * Loyalty details stored with the document (detail_fidelites), read with
     * DetailFidelite.getDetailsFideliteFrom.
     */
    public List<DetailFidelite> getDetailsFidelite() {
        return DetailFidelite.getDetailsFideliteFrom(getDataAsString(DETAIL_FIDELITES));
    }
    //</editor-fold>

    //<editor-fold desc="Remises">
    public RemisesInstanceObject getRemiseInstances() {
        // May be null; the getters below then return empty lists.
        return remisesInstanceObject;
    }

    public void setRemisesInstanceObject(RemisesInstanceObject.Doc remises) {
        // Replaces the discounts and recomputes the prices without saving.
        this.remisesInstanceObject = remises;
        updatePrices();
    }

    public List<Remise> getRemises() {
        // Returns a new empty list when there is no discounts object, so callers can always
        // iterate.
        return remisesInstanceObject == null ? new ArrayList<Remise>() : remisesInstanceObject.getRemises(RemiseInstanceType.globale);
    }

    public List<Remise> getRemises(Remise.Origine origine) {
        return remisesInstanceObject == null ? new ArrayList<Remise>() : remisesInstanceObject.getRemises(RemiseInstanceType.globale, origine);
    }

    public void setRemises(List<Remise> remises) {
        // Created on demand here, unlike addRemise and removeRemise, which use the existing
        // object.
        if (remisesInstanceObject == null) {
            remisesInstanceObject = new RemisesInstanceObject.Doc(this);
        }
        // The list is copied, so later changes to the caller's list do not reach the document;
        // null clears the global discounts.
        remisesInstanceObject.setRemises(RemiseInstanceType.globale, remises == null ? new ArrayList<Remise>() : new ArrayList<>(remises));
        updatePrices();
    }

    public void addRemise(Remise remise) {
        // The hook runs before the discount is stored; prices are then recomputed and the document
        // saved.
        beforeAddRemiseGlobale(remise);
        remisesInstanceObject.addRemise(RemiseInstanceType.globale, remise);
        updatePrices();
        trySave();
    }

    public void removeRemise(Remise remise) {
        // Each line also carries the global discount as a RemiseInstanceType.globale entry, so it
        // is removed from every line too before the totals are recomputed.
        remisesInstanceObject.removeRemise(RemiseInstanceType.globale, remise);
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                line.removeRemise(RemiseInstanceType.globale, remise);
            }
        }
        updatePrices();
        trySave();
    }

    public void removeRemise(Remise.Origine origine) {
        // Same as removeRemise(Remise), applied to every global discount of the given origin.
        remisesInstanceObject.removeRemises(RemiseInstanceType.globale, origine);
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                line.removeRemise(RemiseInstanceType.globale, origine);
            }
        }
        updatePrices();
        trySave();
    }

    /**
     * Global discount from a discount code with the value chosen by the seller.
     */
    public void addRemiseGlobale(VenteCodeRemise codeRemise, float value) {
        // Going through String.valueOf keeps the typed value: 0.1f gives 0.1, whereas new
        // BigDecimal(0.1f) would give 0.100000001490116119384765625.
        addRemise(new Remise.RemiseManuelle(codeRemise, new BigDecimal(String.valueOf(value))));
    }

    /**
     * Global discount paid with loyalty points.
     */
    public void addRemiseFideliteFor(ConsoAdvantage advantage) {
        addRemise(new Remise.RemiseFidelite(advantage, Remise.RegleApplication.CUMUL, BigDecimal.ZERO));
    }

    public void addRemiseToLine(LMBDocLineStandard line, Remise remise) {
        // The hook runs before the line changes; prices and save follow once.
        beforeUpdatePromOf(line, remise);
        line.addRemise(remise);
        updatePrices();
        trySave();
    }

    public void addRemisesToLines(HashMap<LMBDocLineStandard, Remise> remises) {
        // The hook runs for each line; prices are recomputed and the document saved once, after
        // the whole batch.
        for (Map.Entry<LMBDocLineStandard, Remise> entry : remises.entrySet()) {
            beforeUpdatePromOf(entry.getKey(), entry.getValue());
            entry.getKey().addRemise(entry.getValue());
        }
        updatePrices();
        trySave();
    }

    public void removeRemisesOf(LMBDocLineStandard line) {
        // Removes every discount of the line without calling beforeUpdatePromOf.
        line.removeRemises();
        updatePrices();
        trySave();
    }

    public void updatePromOf(LMBDocLineStandard line, Remise remise) {
        updatePromOf(line, RemiseInstanceType.ligne, remise);
    }

    /**
     * Replaces the manual discount of the given kind on the line.
     */
    public void updatePromOf(LMBDocLineStandard line, RemiseInstanceType type, Remise remise) {
        // The discount with the same reason is removed before the new one is added, so repeated
        // calls with the same reason do not stack.
        beforeUpdatePromOf(line, remise);
        line.removeRemise(type, remise.getRaison());
        line.addRemise(type, remise);
        updatePrices();
        trySave();
    }

    protected void beforeAddRemiseGlobale(Remise remiseGlobale) {
    }

    protected void beforeUpdatePromOf(LMBDocLineStandard docLine, Remise promotion) {
    }
    //</editor-fold>

    //<editor-fold desc="Lignes">
    public List<LMBDocLineInfo> getInfoLines() {
        return infoLines;
    }

    public void setDocLineInfos(List<LMBDocLineInfo> infos) {
        // Each information line is copied into a new LMBDocLineInfo tied to this document, so the
        // source's objects are not shared. Each add saves once.
        this.infoLines = new ArrayList<>();
        if (infos != null) {
            for (LMBDocLineInfo info : infos) {
                addDocLineInfo(new LMBDocLineInfo(this, info.getInformation(), info.getExtraInformation()));
            }
        }
    }

    public void addDocLineInfo(LMBDocLineInfo info) {
        // The current key is used here; onSaved sets it again once the document row has its key.
        info.setIdDocument(getKeyValue());
        infoLines.add(info);
        trySave();
    }

    public void addDocLineInfo(String info) {
        addDocLineInfo(new LMBDocLineInfo(this, info, ""));
    }

    /**
     * Standard lines and information lines together, standard lines first.
     */
    public List<LMBDocLine> getDocLines() {
        // Standard lines come first, then information lines, so positions in this list do not
        // match getContentLine indexes beyond the standard lines.
        List<LMBDocLine> lines = new ArrayList<>();
        if (getContentList() != null) lines.addAll(getContentList());
        lines.addAll(infoLines);
        return lines;
    }

    public DOC_LINE getContentLine(int index) {
        return getLine(index);
    }

    /**
     * Linear search over the standard lines only; null when no line has that key.
     */
    public DOC_LINE getDocLineByID(long id) {
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                if (line.getKeyValue() == id) return line;
            }
        }
        return null;
    }

    public DOC_LINE getDocLineByID(Long id) {
        return id == null ? null : getDocLineByID(id.longValue());
    }

    public int getNextNumLine() {
        // Gaps are not reused: numbers 1 and 3 give 4, and an empty document gives 1.
        int max = 0;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                max = Math.max(max, line.getNumLine());
            }
        }
        return max + 1;
    }

    /**
     * Returns the first line whose article key matches; lines without an article are skipped, and
     * -1 means not found.
     */
    public int indexOf(LMBArticle article) {
        for (int i = 0; i < getSize(); i++) {
            LMBArticle a = getLine(i).getArticle();
            if (a != null && a.getKeyValue() == article.getKeyValue()) return i;
        }
        return -1;
    }

    public Comparator<DOC_LINE> getComparator() {
        return new Comparator<DOC_LINE>() {
            @Override
            public int compare(DOC_LINE l1, DOC_LINE l2) {
                // Orders lines by their line number, the order sortLines applies to the content
                // list.
                return Integer.compare(l1.getNumLine(), l2.getNumLine());
            }
        };
    }

    public void sortLines() {
        if (getContentList() != null) Collections.sort(getContentList(), getComparator());
    }

    /**
     * Quantity of articles, returned quantities counted negatively.
     */
    public BigDecimal getNbArticles() {
        return getNbArticles(false);
    }

    public BigDecimal getNbArticles(boolean positiveOnly) {
        BigDecimal nb = BigDecimal.ZERO;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                // Child lines (components, menu contents) are skipped. With top-level quantities 2
                // and -1 and a child of 1, the result is 1; with positiveOnly it is 2.
                if (line.getIdParentLine() > 0) continue;
                if (positiveOnly && line.getQuantity().compareTo(BigDecimal.ZERO) <= 0) continue;
                nb = nb.add(line.getQuantity());
            }
        }
        return nb;
    }

    /**
     * Number of articles sold (first) and returned (second, as a positive number), sub-lines left
     * out as in getNbArticles.
     */
    public Pair<BigDecimal, BigDecimal> getNbArticlesDetails() {
        // With top-level quantities 2, -1 and -3, the pair is (2, 4).
        BigDecimal positive = BigDecimal.ZERO;
        BigDecimal negative = BigDecimal.ZERO;
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                if (line.getIdParentLine() > 0) continue;
                if (line.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                    positive = positive.add(line.getQuantity());
                } else {
                    negative = negative.add(line.getQuantity().negate());
                }
            }
        }
        return new Pair<>(positive, negative);
    }

    public BigDecimal selectNbArticles() {
        // Reads the stored rows, so the result reflects the last save. Unlike getNbArticles it
        // includes child lines.
        return GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue("SELECT SUM(" + getLine0QteCol() + ") FROM " + getContentTableName() + " WHERE " + getKeyName() + " = " + getKeyValue()));
    }

    public BigDecimal selectNbArticlesPositiveQte() {
        String qte = getLine0QteCol();
        return GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue("SELECT SUM(" + qte + ") FROM " + getContentTableName() + " WHERE " + getKeyName() + " = " + getKeyValue() + " AND " + qte + " > 0"));
    }

    /**
     * The quantity column name is taken from the first in-memory line, and is "qte" when the
     * document has no line.
     */
    private String getLine0QteCol() {
        return getSize() > 0 ? getLine(0).getQteColName() : "qte";
    }

    /**
     * Child lines count too.
     */
    public boolean hasZeroQuantity() {
        if (getContentList() != null) {
            for (DOC_LINE line : getContentList()) {
                if (line.getQuantity().compareTo(BigDecimal.ZERO) == 0) return true;
            }
        }
        return false;
    }

    /**
     * Whether a return line for the same origin line is already in the document.
     */
    public boolean containsDocLineRetourSameOrigine(DOC_LINE docLineRetour) {
        // The base answer is always false; subclasses that handle returns override it.
        return false;
    }

    /**
     * Every serial-numbered line must carry as many serials as its quantity.
     */
    public boolean checkSerialsConsistency() {
        // The base answer is always true; subclasses with serial numbers override it.
        return true;
    }

    public void addLinesFrom(LMDocument source) {
        addLinesFrom(source, true);
    }

    /**
     * Copies the top-level lines (with their compositions) of another document.
     */
    public void addLinesFrom(LMDocument source, boolean save) {
        // Saving is off during the copy so each added line does not write the document.
        enableSave(false);
        // The source lines are copied into a new list first, so the loop is not disturbed if the
        // source's list changes.
        List<LMBDocLineStandard> lines = new ArrayList<LMBDocLineStandard>(source.getContentList());
        for (LMBDocLineStandard line : lines) {
            if (line.getIdParentLine() <= 0) {
                addLineFrom(source, line, line.getQteNbDecimales());
            }
        }
        updatePrices();
        // With save = false, saving stays off after this call returns.
        enableSave(save);
    }

    /**
     * Adds a line built by a subclass: a line equal to an existing one only raises that line's
     * quantity, unless the listener forces the addition.
     */
    @Override
    public long addDocLineStdImpl(final DOC_LINE line, final OnResultAddDocLine onResult) {
        // A null callback is replaced so the outcome calls below need no null checks. A null line
        // is reported as NOT_ADDED and gives -1.
        OnResultAddDocLine result = onResult == null ? new OnResultAddDocLine("LMDocument.addDocLineStdImpl") : onResult;
        if (line == null) {
            result.NOT_ADDED();
            return -1;
        }
        beforeAddLine();
        line.setDocument(this);
        // Only a top-level line that can be concatenated, with forceAdd false, is merged. The
        // first equal top-level line gets the new quantity (existing 2 plus new 1 gives 3), keeps
        // the new line's first source, and the new line is dropped.
        if (!result.forceAdd() && line.getIdParentLine() <= 0 && line.canConcatLine()) {
            for (DOC_LINE existing : getContentList()) {
                if (existing.getIdParentLine() <= 0 && existing.isSameAs(line, false)) {
                    existing.setQuantity(existing.getQuantity().add(line.getQuantity()));
                    existing.addSource(line.getDetailsQte() == null || line.getDetailsQte().getSources().isEmpty() ? null : line.getDetailsQte().getSources().get(0));
                    updatePrices();
                    trySave();
                    result.UPDATED(existing);
                    return existing.getKeyValue();
                }
            }
        }
        // The key returned below is whatever the line holds after trySave; while saving is off it
        // may not be assigned yet.
        addLine(line);
        updatePrices();
        trySave();
        result.ADDED(line);
        return line.getKeyValue();
    }

    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResult) {
        return addDocLineStdImpl(article, BigDecimal.ONE, onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResult) {
        // The unit price and its detail come from the document's tariff for this quantity.
        DetailLineHelper helper = new DetailLineHelper(article, qte, getIdTarif());
        return addDocLineStdImpl(article, helper.getPuTtc(), helper.getDetailPu(), qte, "", onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, List<DocLineCarac> caracs, OnResultAddDocLine onResult) {
        return addDocLineStdImpl(article, qte, getIdTarif(), caracs, onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, long idTarif, List<DocLineCarac> caracs, OnResultAddDocLine onResult) {
        DetailLineHelper helper = new DetailLineHelper(article, qte, idTarif);
        // 0L makes it a top-level line.
        return addDocLineStdImpl(article, helper.getPuTtc(), helper.getDetailPu(), qte, 0L, caracs, onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, OnResultAddDocLine onResult) {
        return addDocLineStdImpl(article, pu, detailPu, qte, "", onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, String comment, OnResultAddDocLine onResult) {
        return addDocLineStdImpl(requestNewDocLineArticle(article, qte, detailPu, pu, comment), onResult);
    }

    public long addDocLineStdImpl(SourceAddArticle source, LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, OnResultAddDocLine onResult) {
        return addDocLineStdImpl(source, article, pu, detailPu, qte, "", onResult);
    }

    public long addDocLineStdImpl(SourceAddArticle source, LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, String comment, OnResultAddDocLine onResult) {
        DOC_LINE line = requestNewDocLineArticle(article, qte, detailPu, pu, comment);
        if (line != null) line.addSource(source);
        return addDocLineStdImpl(line, onResult);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, long idParent, List<DocLineCarac> caracs, OnResultAddDocLine onResult) {
        DOC_LINE line = requestNewDocLineArticle(article, qte, detailPu, pu, "");
        if (line != null) {
            line.setIdParentLine(idParent);
            if (caracs != null) line.setDocLineCaracs(caracs);
        }
        return addDocLineStdImpl(line, onResult);
    }

    /**
     * Adds one unit of an article read by an RFID tag; the tag's EPC is kept as the typed value.
     */
    public long addDocLineStdImplFromEPC(LMBArticle article, String epc, OnResultAddDocLine onResult) {
        SourceAddArticle source = new SourceAddArticle();
        // An RFID read counts as scanned, with "EPC" as the search motive and the EPC as the read
        // value.
        source.setModeSaisie(SourceAddArticle.ModeSaisie.scanned);
        source.setMotifRecherche("EPC");
        source.setValeurSaisie(epc);
        DetailLineHelper helper = new DetailLineHelper(article, BigDecimal.ONE, getIdTarif());
        return addDocLineStdImpl(source, article, helper.getPuTtc(), helper.getDetailPu(), BigDecimal.ONE, "", onResult);
    }

    /**
     * Adds a menu line then one child line per chosen article, all recorded as the menu's
     * variable components. Each child costs the menu's extra charge for its article.
     */
    public long addMenuAndContent(ArticleComposition menu, List<ArticleCaracsCompositions> contents) {
        return addMenuAndContent(menu, new ArrayList<DocLineCarac>(), contents);
    }

    public long addMenuAndContent(final ArticleComposition menu, final List<DocLineCarac> menuCaracs, final List<ArticleCaracsCompositions> contents) {
        LMBArticle menuArticle = menu.getArticle();
        DetailLineHelper helper = new DetailLineHelper(menuArticle, BigDecimal.ONE, getIdTarif());
        enableSave(false);
        // forceAdd keeps the menu from being merged into an identical menu line already in the
        // document. Saving is off until all children are added.
        final long idMenu = addDocLineStdImpl(menuArticle, helper.getPuTtc(), helper.getDetailPu(), BigDecimal.ONE, 0L, menuCaracs, new OnResultAddDocLine("addMenuAndContent") {
            @Override
            public boolean forceAdd() {
                return true;
            }
        });
        DOC_LINE menuLine = getDocLineByID(idMenu);
        // When the returned key finds no line, for example because it was not assigned while
        // saving was off, the last line is taken as the menu just added.
        if (menuLine == null && getSize() > 0) {
            menuLine = getLine(getSize() - 1);
        }
        List<Long> ids = new ArrayList<>();
        if (menuLine != null && contents != null) {
            for (ArticleCaracsCompositions content : contents) {
                // Each chosen article costs the menu's extra charge for it, at quantity 1, under
                // the menu line.
                long id = addArticleAndComposantsInMenu(content.getArticle(), menu.getPlusValue(content.getArticle().getKeyValue()),
                        new DetailPuObject.TarifStandart(1L), BigDecimal.ONE, menuLine.getKeyValue(), content.getCaracs(), content.getCompositions(), null);
                ids.add(id);
            }
            // The child keys are recorded under the ComposantVariable rule of the menu line.
            menuLine.updateRegleCompo(ArticleComposition.Regle.ComposantVariable, ids);
        }
        updatePrices();
        enableSave(true);
        return idMenu;
    }

    /**
     * Adds an article line with its options chosen in the compositions, at top level.
     */
    public long addArticleAndComposants(LMBArticle article, List<DocLineCarac> caracs, List<DocLineOptionCompo> compositions) {
        DetailLineHelper helper = new DetailLineHelper(article, BigDecimal.ONE, getIdTarif());
        return addArticleAndComposantsInMenu(article, helper.getPuTtc(), helper.getDetailPu(), BigDecimal.ONE, 0L, caracs, compositions, null);
    }

    /**
     * Adds a line (under the parent line when idParent is positive) and, for options chosen in
     * DocLineOptionCompo entries, one child line per selected article at its extra charge.
     * DocLineComposition entries are copied as the new line's composition.
     */
    public long addArticleAndComposantsInMenu(LMBArticle article, BigDecimal pu, DetailPuObject detailPu, BigDecimal qte, long idParent, List<DocLineCarac> caracs, List<?> compositions, OnResultAddDocLine onResult) {
        // A null line gives -1 and nothing is added.
        DOC_LINE line = requestNewDocLineArticle(article, qte, detailPu, pu, "");
        if (line == null) {
            return -1;
        }
        line.setIdParentLine(idParent);
        // The given price overrides whatever the line took from detailPu.
        line.setPuTtc(pu);
        if (caracs != null) line.setDocLineCaracs(caracs);
        List<DocLineComposition> docLineCompositions = new ArrayList<>();
        List<DocLineOptionCompo> options = new ArrayList<>();
        if (compositions != null) {
            // The mixed list is split by type: DocLineComposition entries become the line's
            // composition and DocLineOptionCompo entries give child lines; other types are
            // ignored.
            for (Object o : compositions) {
                if (o instanceof DocLineComposition) docLineCompositions.add((DocLineComposition) o);
                else if (o instanceof DocLineOptionCompo) options.add((DocLineOptionCompo) o);
            }
        }
        if (!docLineCompositions.isEmpty()) line.setDocLineCompositions(docLineCompositions);
        // The default callback forces the addition, so the line is never merged into an equal one.
        OnResultAddDocLine result = onResult != null ? onResult : new OnResultAddDocLine("addArticleAndComposantsInMenu") {
            @Override
            public boolean forceAdd() {
                return true;
            }
        };
        long id = addDocLineStdImpl(line, result);
        for (DocLineOptionCompo option : options) {
            for (LMBArticle selected : option.getSelectedsArticles()) {
                // Child prices come from the document's tariff for each selected article, and each
                // child takes the parent's quantity.
                DetailLineHelper helper = new DetailLineHelper(selected, qte, getIdTarif());
                DOC_LINE child = requestNewDocLineArticle(selected, qte, helper.getDetailPu(), helper.getPuTtc(), "");
                if (child == null) continue;
                // A child has a parent, so addDocLineStdImpl never merges it with another line
                // even when the caller's callback does not force the addition.
                child.setIdParentLine(line.getKeyValue());
                long idChild = addDocLineStdImpl(child, result);
                // Each child key is recorded under the option's rule on the parent line.
                line.addInRegleCompo(option.getRegle(), idChild);
            }
        }
        return id;
    }

    /**
     * Removes a standard line with its child lines (components, options). Returns false when the
     * line is not in the document.
     */
    public boolean removeDocLine(DOC_LINE line) {
        if (line == null || !getContentList().contains(line)) {
            return false;
        }
        beforeRemove(line);
        // The child rows are deleted here. The line's own row is not; remove and regroupLine
        // delete it afterwards.
        for (DOC_LINE child : getAllChildrenLines(line)) {
            removeLine(child);
            child.deleteRowInDatabase();
        }
        removeLine(line);
        // No price update or save is done here; callers do it.
        return true;
    }

    /**
     * Removes a line (standard or information). Removing the last standard line is handed to the
     * listener when there is one. Returns the removed line, or null.
     */
    public LMBDocLine remove(LMBDocLine line, OnDeleteDocLineListener listener) {
        if (line == null) {
            return null;
        }
        if (line instanceof LMBDocLineStandard) {
            // With a listener, deleting the only top-level line is handed to it and nothing is
            // removed. A child line of that last line can still be removed.
            if (listener != null && getSize() > 0 && countTopLevelLines() <= 1 && ((LMBDocLineWithCarac) line).getIdParentLine() <= 0) {
                listener.onDeleteLastLine();
                return null;
            }
            if (!removeDocLine((DOC_LINE) line)) {
                return null;
            }
        } else {
            // Information lines are removed by equality from their own list.
            if (!infoLines.remove(line)) {
                return null;
            }
        }
        // The row is deleted after the line has left its list, then prices and save follow.
        line.deleteRowInDatabase();
        updatePrices();
        trySave();
        return line;
    }

    public LMBDocLine remove(long idLine) {
        // Standard lines are searched first, then information lines, where the last match wins; no
        // match gives null, which remove returns as is.
        LMBDocLine line = getDocLineByID(idLine);
        if (line == null) {
            for (LMBDocLineInfo info : infoLines) {
                if (info.getKeyValue() == idLine) line = info;
            }
        }
        return remove(line, null);
    }

    public LMBDocLine remove(LMBDocLine line) {
        return remove(line, null);
    }

    /**
     * Counts lines without a parent, which are the ones the last-line guard in remove considers.
     */
    private int countTopLevelLines() {
        int nb = 0;
        for (DOC_LINE l : getContentList()) {
            if (l.getIdParentLine() <= 0) nb++;
        }
        return nb;
    }

    public boolean updateQtyOf(DOC_LINE line, BigDecimal newQty) {
        beforeUpdateQtyOf(line, newQty);
        BigDecimal oldQty = line.getQuantity();
        line.setQuantity(newQty);
        // Child lines follow their parent in proportion.
        if (oldQty.compareTo(BigDecimal.ZERO) != 0) {
            for (DOC_LINE child : getAllChildrenLines(line)) {
                child.setQuantity(Arrondis.divide(child.getQuantity().multiply(newQty), oldQty));
            }
        }
        updatePrices();
        trySave();
        // Always returns true, so updateLineSettingQte always reaches its listener branch.
        return true;
    }

    /**
     * Sets a line's quantity; a quantity of zero removes the line. Menu lines and lines inside a
     * menu are reported to the listener as such.
     */
    public void updateLineSettingQte(LMBDocLineStandard line, BigDecimal qty, DocumentEditQteListener listener) {
        BigDecimal oldQty = line.getQuantity();
        if (qty.compareTo(BigDecimal.ZERO) == 0) {
            // Goes through remove without a listener, so the last-line guard does not apply and
            // even the last line is removed.
            remove(line, null);
            if (listener != null) {
                if (line.isMenu()) listener.onRemoveMenu(line);
                else if (line.getIdParentLine() > 0) listener.onMenuLineRemove(line);
            }
            return;
        }
        if (updateQtyOf((DOC_LINE) line, qty) && listener != null) {
            // For a component inside a menu, an increase (1 to 2) reports onMenuLineAdded; a
            // decrease or the same quantity reports onMenuLineRemove.
            if (line.getIdParentLine() > 0 && line.isComposant()) {
                if (qty.compareTo(oldQty) > 0) listener.onMenuLineAdded(line);
                else listener.onMenuLineRemove(line);
            } else {
                listener.onAdded();
            }
        }
    }

    public void updateLineAddingQte(LMBDocLineStandard line, BigDecimal qtyToAdd, DocumentEditQteListener listener) {
        // Adding -3 to a quantity of 3 gives 0, which removes the line.
        updateLineSettingQte(line, line.getQuantity().add(qtyToAdd), listener);
    }

    public void updatePuOf(LMBDocLine line, BigDecimal pu) {
        // Information lines have no price, so they are ignored.
        if (line instanceof LMBDocLineStandard) {
            updatePuOf((LMBDocLineStandard) line, pu);
        }
    }

    public void updatePuOf(LMBDocLineStandard line, BigDecimal pu) {
        line.setPuTtc(pu);
        // The hook runs after the price is set and before the totals are recomputed.
        onUpdatePuOrTvaOf(line, true, false);
        updatePrices();
        trySave();
    }

    public void updateTvaOf(LMBDocLineStandard line, LMBTaxe tva) {
        line.upsertTVA(tva);
        onUpdatePuOrTvaOf(line, false, true);
        updatePrices();
        trySave();
    }

    public void updateTarifOf(LMBDocLineStandard line, long idTarif) {
        beforeUpdateTarifOf(line, idTarif);
        line.setIdTarif(idTarif);
        // The tariff is changed first so that the price is read from the article under the new
        // tariff.
        line.refreshPuFromArticle();
        updatePrices();
        trySave();
    }

    public void onUpdatePuOrTvaOf(LMBDocLineStandard docLineStandard, boolean puTTCModified, boolean tvaModified) {
    }

    /**
     * Merges the given lines into one line: the quantities are added to the first, the others are
     * removed.
     */
    public void regroupLine(LMBDocLineStandard target, List<LMBDocLineStandard> others) {
        // The target is skipped if it also appears in others. Target 2 with others 1 and 3 gives
        // 6; the target's children are not rescaled, because setQuantity is used instead of
        // updateQtyOf.
        BigDecimal qty = target.getQuantity();
        for (LMBDocLineStandard other : others) {
            if (other == target) continue;
            qty = qty.add(other.getQuantity());
            removeDocLine((DOC_LINE) other);
            other.deleteRowInDatabase();
        }
        target.setQuantity(qty);
        updatePrices();
        trySave();
    }

    /**
     * Empty hooks for subclasses, each called before the change it names is made.
     */
    protected void beforeAddLine() {
    }

    protected void beforeRemove(LMBDocLineStandard docLine) {
    }

    protected void beforeUpdateQtyOf(LMBDocLineStandard docLine, BigDecimal qty) {
    }

    protected void beforeUpdateTarifOf(LMBDocLineStandard docLine, long idTarif) {
    }

    public void removeRelatedEffetArticle() {
    }
    //</editor-fold>

    //<editor-fold desc="Animations marketing">
    public List<AMDocLine> getAMLines() {
        List<AMDocLine> lines = new ArrayList<>();
        // Runs one query per call, so getAMLine and the filtered getAMLines query the table each
        // time they are used.
        if (getAMTableName() == null) return lines;
        String query = "SELECT * FROM " + getAMTableName() + " WHERE " + getKeyName() + " = " + getKeyValue();
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(query)) {
            // Each row map becomes a JSON object for the subclass; rows it cannot turn into a line
            // (null) are skipped.
            AMDocLine line = createAMLine(new JSONObject(row));
            if (line != null) lines.add(line);
        }
        return lines;
    }

    public List<AMDocLine> getAMLines(AMEffetType.EFFETS effet) {
        List<AMDocLine> lines = new ArrayList<>();
        for (AMDocLine line : getAMLines()) {
            if (AMEffetType.get(line.getIdAMEffetType()) == effet) lines.add(line);
        }
        return lines;
    }

    public AMDocLine getAMLine(long idAm, AMEffetType.EFFETS effet) {
        for (AMDocLine line : getAMLines(effet)) {
            if (line.getIdAM() == idAm) return line;
        }
        return null;
    }

    /**
     * The active marketing lines with their effect: those not applied yet are to apply, the
     * applied ones to keep or undo.
     */
    public List<Pair<AMDocLine, AMEffetType.EFFETS>> getAmLineToApply() {
        List<Pair<AMDocLine, AMEffetType.EFFETS>> result = new ArrayList<>();
        for (AMDocLine line : getAMLines()) {
            if (line.isActif()) {
                // Lines with an unknown effect type are left out.
                AMEffetType.EFFETS effet = AMEffetType.get(line.getIdAMEffetType());
                if (effet != null) result.add(new Pair<>(line, effet));
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Signature">
    public void attachSignature(Bitmap signature) {
        attachSignature(signature, SIGNATURE_BASE64);
    }

    public void attachSignature(Bitmap signature, String column) {
        if (signature == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. NO_WRAP gives a single-line Base64
        // string for the column.
        signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        setData(column, base64);
        // The cache key is table name, document key and column name joined, the same key
        // getAttachedSignature reads. The document is then saved.
        LruSignatureCache.getCache().addBitmapToMemoryCache(getSQLTable() + getKeyValue() + column, base64);
        trySave();
    }

    public boolean hasAttachedSignature() {
        // Only the default signature column is checked.
        return StringUtils.isNotBlank(getDataAsString(SIGNATURE_BASE64));
    }

    public Bitmap getAttachedSignature() {
        String base64 = LruSignatureCache.getCache().getBitmapFromMemCache(getSQLTable() + getKeyValue() + SIGNATURE_BASE64);
        // The cached string is preferred; the column is read only when the cache has nothing for
        // that key.
        if (base64 == null) base64 = getDataAsString(SIGNATURE_BASE64);
        if (StringUtils.isBlank(base64)) return null;
        // DEFAULT decoding also reads the NO_WRAP output written by attachSignature.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    //</editor-fold>

    //<editor-fold desc="Validation annulation">
    /**
     * Writes the validation date; subclasses set their validated status.
     */
    public void setValidated() {
        // Validation time in request format, read back by getValidationDate.
        setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(new Date()));
    }

    public void setCancelled() {
    }

    public void setEnCours() {
    }

    public void validate() {
        // The order matters: the seller is ensured, the prices recomputed, the payments told about
        // validation, and only then are the derived columns rewritten. Nothing is saved and
        // setValidated is not called here.
        setCurrentVendeurIfNull();
        updatePrices();
        if (reglements != null) {
            reglements.onDocumentValidated();
        }
        refreshExtraParams();
    }

    /**
     * Closing only applies to orders.
     */
    public void cloturerCommande() {
    }

    public void cancel() {
        // The flag is set first so that amounts read while article effects are removed come from
        // the stored columns, not from the changing lines.
        setCancelling(true);
        removeRelatedEffetArticle();
    }

    /**
     * A fully paid document can be validated as soon as its payment ends.
     */
    public boolean autoValidate() {
        // A document that takes no payments never validates itself this way.
        return acceptPayments() && isPaid();
    }
    //</editor-fold>

    //<editor-fold desc="Persistance">
    public boolean doSaveOrUpdate() {
        return doSaveOrUpdate(true);
    }

    /**
     * Writes the document and its lines; nothing is written while saving is turned off
     * (enableSave(false)). Returns whether the document was written.
     */
    public synchronized boolean doSaveOrUpdate(boolean forceUpdate) {
        if (!can) {
            return false;
        }
        try {
            // fillAttributs runs first so the stored amounts, taxes, discounts and payments match
            // memory. Any exception is logged and reported as false instead of being thrown.
            fillAttributs();
            save(forceUpdate);
            return true;
        } catch (Exception e) {
            Log_Dev.vente.e(getClass(), "doSaveOrUpdate", e);
            return false;
        }
    }

    public void sendToLMB() {
        // Saves the document and sends it; saveAndSend is inherited.
        saveAndSend(true);
    }

    @Override
    public Map<String, Object> getParams() {
        // Derived columns are refreshed before the base parameters are read, and information lines
        // are added under "infos" as their EDI maps.
        fillAttributs();
        Map<String, Object> params = super.getParams();
        JSONArray infos = new JSONArray();
        for (LMBDocLineInfo info : infoLines) {
            infos.put(new JSONObject(info.getSubMapForEDI()));
        }
        params.put("infos", infos);
        return params;
    }

    @Override
    public void onLoadedFromDatabase() {
        // super runs first so the columns and the content list are loaded before the in-memory
        // objects are rebuilt from them.
        super.onLoadedFromDatabase();
        modeCALCUL = MODE_CALCUL.get(getDataAsString(getModeCalculCol()));
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        for (DOC_LINE line : getContentList()) {
            line.setDocument(this);
        }
        // Discounts and payments are rebuilt from their stored columns, mirroring fillAttributs.
        remisesInstanceObject = RemisesInstanceObject.Doc.fromJSON(this, GetterUtil.getJson(getDataAsString(CODEC_REMISE_GLOBALE)));
        reglements = Reglements.fromJSON(this, getDataAsString(DETAIL_REGLEMENTS));
        loadInfoLines();
    }

    private void loadInfoLines() {
        infoLines = new ArrayList<>();
        // An unsaved document has no rows, so no query is run.
        if (getKeyValue() <= 0) return;
        // The table holds information lines for several document types, so rows are filtered by
        // both the document key and the escaped doc type.
        String query = "SELECT * FROM " + LMBDocLineInfo.SQL_TABLE + " WHERE " + LMBDocLineInfo.ID_DOC + " = " + getKeyValue()
                + " AND " + LMBDocLineInfo.TYPE_DOC + " = " + android.database.DatabaseUtils.sqlEscapeString(getDocTypeString());
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(query)) {
            LMBDocLineInfo info = new LMBDocLineInfo(this, new JSONObject(row));
            // The line's key is taken from the row's primary column.
            info.setKeyValue(GetterUtil.getLong(row, LMBDocLineInfo.PRIMARY));
            infoLines.add(info);
        }
    }

    @Override
    public synchronized List<LMBExtraInsert> getExtraInserts() {
        List<LMBExtraInsert> inserts = super.getExtraInserts();
        for (LMBDocLineInfo info : infoLines) {
            // One insert, one update and one delete entry is produced for each information line;
            // the base class decides which of them apply.
            inserts.add(new LMBExtraInsert(LMBDocLineInfo.SQL_TABLE, infoValues(info), info));
        }
        return inserts;
    }

    @Override
    public synchronized List<LMBExtraUpdate> getExtraUpdates() {
        List<LMBExtraUpdate> updates = super.getExtraUpdates();
        for (LMBDocLineInfo info : infoLines) {
            updates.add(new LMBExtraUpdate(LMBDocLineInfo.SQL_TABLE, infoValues(info), LMBDocLineInfo.ID_DOC, getKeyValue(), info));
        }
        return updates;
    }

    @Override
    public synchronized List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> deletes = super.getExtraDeletes();
        for (LMBDocLineInfo info : infoLines) {
            deletes.add(new LMBExtraDelete(LMBDocLineInfo.SQL_TABLE, LMBDocLineInfo.ID_DOC, getKeyValue(), info));
        }
        return deletes;
    }

    private android.content.ContentValues infoValues(LMBDocLineInfo info) {
        android.content.ContentValues values = new android.content.ContentValues();
        // Null values are stored as SQL null and every other value as its string form.
        for (Map.Entry<String, Object> entry : info.getMapForPersistency().entrySet()) {
            if (entry.getValue() == null) {
                values.putNull(entry.getKey());
            } else {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The document key and type are always set from this document, whatever the line held.
        values.put(LMBDocLineInfo.ID_DOC, getKeyValue());
        values.put(LMBDocLineInfo.TYPE_DOC, getDocTypeString());
        return values;
    }

    @Override
    public void onSaved(long id) {
        super.onSaved(id);
        // Lines and information lines get the key assigned by the save, so later writes point to
        // the right document row.
        refreshContentIdDoc();
        for (LMBDocLineInfo info : infoLines) {
            info.setIdDocument(id);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The derived columns are refreshed first because the Parcel constructor rebuilds the
        // discounts and payments from them.
        fillAttributs();
        super.writeToParcel(dest, flags);
    }
    //</editor-fold>
}
